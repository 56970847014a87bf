/*
 * Loads scraped cigar data from saved HTML pages or serialized files under a fixed local folder,
 * and holds the SQL and lookup caches for writing cigars into the local database. loadCigarIds
 * chooses between parsing every brand folder for cigar ids and reading back the serialized file
 * that the parsing path writes. loadCigarsFromBrandListHTML turns one brand's saved page into
 * master items through Parser. getId resolves a lookup value to an id through a per-instance
 * cache, then a select, then an insert. insertCountryLink writes one row into one of the four
 * cigar-country link tables.
 */
package com.solvitor.smoke.pos.common.tools.dataScraper;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.tools.dataScraper.archives.Brands;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CigarCreator {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Eleven placeholders, bound in column order from id to brandId.
	 */
	private static final String SQL_INSERT_CIGAR = "insert into cigar (id, name, length, ringGauge, color, strength, body, shape, notes, rating, brandId) values (?,?,?,?,?,?,?,?,?,?,?)";

	private static final String SQL_SELECT_COUNTRY_ID = "select id from country where abbreviation = ?";
	private static final String SQL_INSERT_COUNTRY = "insert into COUNTRY (abbreviation) values (?)";

	private static final String SQL_SELECT_STRENGTH_ID = "select id from strength where value = ?";
	private static final String SQL_INSERT_STRENGTH = "insert into STRENGTH(value) values (?)";

	private static final String SQL_SELECT_BODY_ID = "select id from body where value = ?";
	private static final String SQL_INSERT_BODY = "insert into BODY(value) values (?)";

	private static final String SQL_SELECT_SHAPE_ID = "select id from SHAPE where value = ?";
	private static final String SQL_INSERT_SHAPE = "insert into SHAPE(value) values (?)";

	private static final String SQL_SELECT_COLOR_ID = "select id from COLOR where value = ?";
	private static final String SQL_INSERT_COLOR = "insert into COLOR (value) values (?)";

	/**
	 * All four link tables take the same (cigarId, countryId) pair, so insertCountryLink can run
	 * any of these statements.
	 */
	private static final String SQL_INSERT_COUNTRY_LINK = "insert into cigarCountry (cigarId, countryId) values (?,?)";
	private static final String SQL_INSERT_FILLER_LINK = "insert into cigarFiller (cigarId, countryId) values (?,?)";
	private static final String SQL_INSERT_BINDER_LINK = "insert into cigarBinder (cigarId, countryId) values (?,?)";
	private static final String SQL_INSERT_WRAPPER_LINK = "insert into cigarWrapper (cigarId, countryId) values (?,?)";

	/**
	 * Codes for loadCigarIds; any other value makes it return null.
	 */
	public static final int LOAD_FROM_HTML_FILES = 0;
	public static final int LOAD_FROM_SERIALIZED_FILE = 1;

	private DatabaseAccessLocal db = null;

	/**
	 * Caches from a lookup value to its table id, filled by getId; a value whose lookup failed is
	 * stored as null, which reads like absence, so it is queried again on the next call.
	 */
	private HashMap<String, Integer> brands = new HashMap<String, Integer>();
	private HashMap<String, Integer> countries = new HashMap<String, Integer>();
	private HashMap<String, Integer> strength = new HashMap<String, Integer>();
	private HashMap<String, Integer> body = new HashMap<String, Integer>();
	private HashMap<String, Integer> shape = new HashMap<String, Integer>();
	private HashMap<String, Integer> color = new HashMap<String, Integer>();

	public CigarCreator() {
		this.db = SmokeUtils.getDB();
	}

	private HashMap<String, HashMap<Integer, HBItem>> cigars = null;

	private HashSet<String> loadBrandsAtSmoke() {
		return Brands.getBrands();
	}

	/**
	 * Called at the start of loadCigarIdsFromHTML, so the error list holds only entries added
	 * after that clear.
	 */
	public static void emptyErrorBrands() {
		Utils.writeString("C:/smoke-pos-cigar-files/brandListerrBrands.txt", "");
	}

	/**
	 * appends the brand to the error brands file
	 * 
	 * @param brand
	 */
	public static void updateErrorBrandsList(String brand) {
		updateList(brand, "C:/smoke-pos-cigar-files/brandListerrBrands.txt");
	}

	/**
	 * Reads the whole file, appends one entry and rewrites it, so each call costs a full rewrite
	 * and a repeated brand is listed again.
	 */
	private static void updateList(String brand, String filename) {
		ArrayList<String> list = Utils.loadFileToArray(filename);
		list.add(brand);
		Utils.writeCollection(filename, list);
	}

	public static LinkedHashMap<Integer, MasterItem> loadCigarsFromBrandListHTML(DatabaseAccessGlobal dbSupport, BrandInfo bi, File cigars)
			throws ExceptionSmokeBasic {
		LinkedHashMap<Integer, MasterItem> cigarsList = new LinkedHashMap<Integer, MasterItem>();

		String html = null;
		try {

			// When the file cannot be read the error is only printed and html stays null, which is
			// still passed to the parser; a NullPointerException here ends the process with status
			// -1.
			html = URLUtils.loadHTMLFromFile(cigars);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();

		} catch (NullPointerException npe) {
			System.err.println("counldn't find a folder for brand - " + bi.getLookupName());
			System.exit(-1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		cigarsList.putAll(Parser.getMasterItemsFromHTML(dbSupport, bi.getMasterBrand(), html));

		return cigarsList;
	}

	/**
	 * Strips a leading brand name plus a space from each item's name in place, so brand "Padron"
	 * turns "Padron 1964 Anniversary" into "1964 Anniversary", while a name equal to the brand
	 * alone is left as is; the updated map is then saved to cigars.ser, and a failed save is only
	 * printed.
	 */
	private static HashMap<String, HashMap<Integer, HBItem>> removeBrandFromCigarName(HashMap<String, HashMap<Integer, HBItem>> cigars) {

		for (Map.Entry<String, HashMap<Integer, HBItem>> e : cigars.entrySet()) {
			String b = e.getKey();
			for (HBItem c : e.getValue().values()) {
				if (c.getName().startsWith(b + " ")) {
					String cName = c.getName();
					cName = cName.substring(b.length() + 1);
					c.setName(cName);
					LOGGER.info(cName);
				}
			}
		}
		try {
			Utils.saveSerializedObject(cigars, "C:/smoke-pos-cigar-files/cigars.ser");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return cigars;

	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, HashMap<Integer, HBItem>> loadCigarsFromSerializedFile() {
		try {
			return (HashMap<String, HashMap<Integer, HBItem>>) Utils.loadSerializedObject("C:/smoke-pos-cigar-files/cigars.ser");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only brands in brandsAtSmoke are processed; cigars for other brands in the map are ignored,
	 * and a brand with no entry is logged with 0.
	 */
	public void putCigarsInDatabase(HashSet<String> brandsAtSmoke, HashMap<String, HashMap<Integer, HBItem>> brandAndCigars) {
		for (String brand : brandsAtSmoke) {
			LOGGER.info("Adding brand to database - " + brand);

			HashMap<Integer, HBItem> cigars = brandAndCigars.get(brand);
			LOGGER.info((null != cigars ? cigars.size() : 0) + " cigars for brand");

			if (null != cigars) {

				for (HBItem cigar : cigars.values()) {
					insertCigar(cigar);
				}
			}
		}
	}

	/**
	 * A null lookup value returns null without touching the cache; an SQLException is printed and
	 * leaves the id null.
	 */
	private Integer getId(HashMap<String, Integer> map, String lookupValue, String querySelect, String queryInsert) {
		Integer id = null;
		if (null != lookupValue) {
			id = map.get(lookupValue);
			if (null == id) {
				PreparedStatement ps = null;
				ResultSet rs = null;
				try {
					ps = db.getConnection().prepareStatement(querySelect);
					ps.setString(1, lookupValue);

					rs = ps.executeQuery();
					if (rs.next()) {
						id = rs.getInt(1);
					} else {
						// A value not yet in the table is inserted through the database helper,
						// and the id it returns is cached like a found one.
						id = db.insertKeyValuePair(lookupValue, queryInsert);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (null != ps) {
						try {
							ps.close();
							ps = null;
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					if (null != rs) {
						try {
							rs.close();
							rs = null;
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
			map.put(lookupValue, id);
		}
		return id;

	}

	private void insertCigar(HBItem cigar) {
	}

	/**
	 * Binds the cigar id, then the country id; an SQL error is only printed, so the caller carries
	 * on as if the link had been written.
	 */
	private void insertCountryLink(String query, int id, int country) {
		PreparedStatement ps = null;
		try {
			ps = db.getConnection().prepareStatement(query);
			ps.setInt(1, id);
			ps.setInt(2, country);
			ps.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * loads the cigar ids per brand either from the html files or from the serialized file
	 * 
	 * @param loadingMethod
	 * @return
	 */
	public static HashMap<String, ArrayList<Integer>> loadCigarIds(int loadingMethod) {
		HashMap<String, ArrayList<Integer>> cigarIds = null;

		if (loadingMethod == LOAD_FROM_HTML_FILES) {
			cigarIds = loadCigarIdsFromHTML();
		} else if (loadingMethod == LOAD_FROM_SERIALIZED_FILE) {
			cigarIds = loadCigarIdsFromSerializedFile();
		}
		return cigarIds;
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, ArrayList<Integer>> loadCigarIdsFromSerializedFile() {
		try {
			return (HashMap<String, ArrayList<Integer>>) Utils.loadSerializedObject("C:/smoke-pos-cigar-files/cigarsIds.ser");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, ArrayList<Integer>> loadCigarIdsFromHTML() {
		emptyErrorBrands();
		File allBrandsFolder = new File("C:/smoke-pos-cigar-files//brands/");
		File[] allBrands = allBrandsFolder.listFiles();
		HashMap<String, ArrayList<Integer>> allCigars = new HashMap<String, ArrayList<Integer>>();
		File[] files = null;

		LOGGER.info(allBrands.length + " BRANDS...");
		for (File brandFolder : allBrands) {

			String brand = brandFolder.getName();
			ArrayList<Integer> cigarsList = new ArrayList<Integer>();
			try {
				// A non-directory entry under brands makes listFiles return null, so files.length
				// throws and the handler below ends the process with status 1; a file that fails
				// to read is skipped, and the rest of that brand still counts.
				files = brandFolder.listFiles();
				LOGGER.info("BRAND: " + brand + " - " + files.length);
				for (File cigars : files) {
					try {
						String html = URLUtils.loadHTMLFromFile(cigars);
						cigarsList.addAll(Parser.parseCigarListForCigarIds(brand, html));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				allCigars.put(brand, cigarsList);
			} catch (NullPointerException ex) {
				ex.printStackTrace();
				System.exit(1);
			}

		}
		allCigars = (HashMap<String, ArrayList<Integer>>) Utils.sortByKey(allCigars);
		try {
			// Saving the sorted map lets LOAD_FROM_SERIALIZED_FILE reuse it without parsing the
			// pages again; a failed save is only printed.
			Utils.saveSerializedObject(allCigars, "C:/smoke-pos-cigar-files/cigarsIds.ser");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return allCigars;
	}

}
