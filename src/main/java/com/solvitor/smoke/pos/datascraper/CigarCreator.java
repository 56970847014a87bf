/*
 * Reads saved cigar listing pages from per-brand folders under a fixed local directory and turns
 * them, through Parser, into HBItem maps or lists of cigar ids, caching the results as serialized
 * files. Brands whose pages list no cigars are appended to an error-list file, which
 * loadCigarIdsFromHTML empties before each run. An instance holds a database handle and per-table
 * caches, so that getId resolves a text value to a row id with at most one read or insert per
 * value. putCigarsInDatabase walks a brand set and passes each loaded cigar of that brand to
 * insertCigar.
 */
package com.solvitor.smoke.pos.datascraper;

import com.solvitor.Utils;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.dataScraperOLD.Brands;
import com.solvitor.smoke.pos.data.item.HBItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CigarCreator {

	private static final Logger LOGGER = LogManager.getLogger();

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
	
	private static final String SQL_INSERT_COUNTRY_LINK = "insert into cigarCountry (cigarId, countryId) values (?,?)";
	
	private static final String SQL_INSERT_FILLER_LINK = "insert into cigarFiller (cigarId, countryId) values (?,?)";
	
	private static final String SQL_INSERT_BINDER_LINK = "insert into cigarBinder (cigarId, countryId) values (?,?)";

	private static final String SQL_INSERT_WRAPPER_LINK = "insert into cigarWrapper (cigarId, countryId) values (?,?)";


	
	// 0 - from html files, the normal way
	public static final int LOAD_FROM_HTML_FILES = 0;
	// 1 - from the serialized version that was created from the html files.
	public static final int LOAD_FROM_SERIALIZED_FILE = 1;

	
	private DatabaseAccessLocal db = null;
	private HashMap<String, Integer> brands = new HashMap<String, Integer>();
	
	/**
	 * Value-to-id caches, one for each lookup table, passed as the map argument of getId.
	 */
	private HashMap<String, Integer> countries = new HashMap<String, Integer>();
	private HashMap<String, Integer> strength = new HashMap<String, Integer>();
	private HashMap<String, Integer> body = new HashMap<String, Integer>();
	private HashMap<String, Integer> shape = new HashMap<String, Integer>();
	private HashMap<String, Integer> color = new HashMap<String, Integer>();
	
	
	
	
	public CigarCreator() {
		db = SmokeUtils.getDB();
	}
	
	
	
	private HashMap<String, HashMap<Integer, HBItem>> cigars = null;

	
	
	private HashSet<String> loadBrandsAtSmoke() {
		
		return Brands.getBrands();
	}
	
	

	/**
	 * Overwrites the error-brand file with an empty string, so a run lists only the brands it
	 * finds empty.
	 */
	public static void emptyErrorBrands() {
		Utils.writeString("C:/smoke-pos-cigar-files/brandListerrBrands.txt", "");
	}
	


	public static void updateErrorBrandsList(String brand) {
		updateList(brand, "C:/smoke-pos-cigar-files/brandListerrBrands.txt");
	}

	
	
	/**
	 * Each call reads the whole file, appends one line and rewrites it. Duplicates are not
	 * checked, so a brand reported twice appears twice.
	 */
	private static void updateList(String brand, String filename) {
		
		ArrayList<String> list = Utils.loadFileToArray(filename);
		
		list.add(brand);
		
		Utils.writeCollection(filename, list);
	}
	
	


	/**
	 * Parses every file in the brand folder, using the id of bi's Brand, so bi must hold a Brand.
	 * Results are merged by cigar id, and a cigar that appears on several pages keeps the entry
	 * from the last page read. The method returns null, not an empty map, when nothing was parsed.
	 */
	public static HashMap<Integer, HBItem> loadCigarsFromBrandListHTML(BrandInfo bi, File brandFolder) {
		
		HashMap<Integer, HBItem> cigarsList = new HashMap<Integer, HBItem>();

		File[] files = brandFolder.listFiles();
		if ((files != null) && (files.length > 0)) {

			if (bi.getLookupName().startsWith("Dean")) {
				LOGGER.info("X");
			}
			
			LOGGER.info("BRAND: " + bi.getLookupName() + " - " + files.length + " files");
			
			for (File cigars : files) {
				String html = null;

				try {
					html = URLUtils.loadHTMLFromFile(cigars);
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch(NullPointerException npe) {
					System.err.println("counldn't find a folder for brand - " + bi.getLookupName());
					System.exit(-1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				cigarsList.putAll(Parser.parseCigarTableForBrand(bi.getBrand().getId(), bi.getLookupName(), html));
			}
		} else {
			System.err.println("no files in folder " + brandFolder.getAbsolutePath());
		}
		// This branch is also reached when listFiles returned null or an empty array, which is why
		// files is null-checked in the message.
		if (cigarsList.size() == 0) {
			cigarsList = null;
			LOGGER.info("BRAND: " + bi.getLookupName() + " - " + (files == null ? 0 : files.length) + " files - NO cigars loaded");
		} else {
			// files cannot be null here, because a non-empty result requires at least one file to
			// have been parsed.
			LOGGER.info("BRAND: " + bi.getLookupName() + " - " + files.length + " files - " + cigarsList.size() + " cigars loaded");
		}
		return cigarsList;
	}

	



	/**
	 * Strips a leading "brand " prefix from each cigar name in place. With key "Padron", the name
	 * "Padron 1964" becomes "1964", while a name equal to "Padron" alone is left as is. The whole
	 * map is then serialized and the same map is returned.
	 */
	private static HashMap<String, HashMap<Integer, HBItem>> removeBrandFromCigarName(HashMap<String, HashMap<Integer, HBItem>> cigars) {
		
		for(Map.Entry<String, HashMap<Integer, HBItem>> e : cigars.entrySet()) {
			String b = e.getKey();
			
			for(HBItem c : e.getValue().values()) {
				
				if (c.getName().startsWith(b + " ")) {
					String cName = c.getName();
					
					cName = cName.substring(b.length()+1);
					
					c.setName(cName);
					
					LOGGER.info(cName);
				}
			}
		}
		
		
		try {
			// Writes the file that loadCigarsFromSerializedFile reads back.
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
		}
		
		return null;
	}
	


	/**
	 * Brands are visited in HashSet order. A brand with no entry in brandAndCigars is logged and
	 * skipped.
	 */
	public void putCigarsInDatabase(HashSet<String> brandsAtSmoke, HashMap<String, HashMap<Integer, HBItem>> brandAndCigars) {
		
		for (String brand : brandsAtSmoke) {

			LOGGER.info("Adding brand to database - " + brand);
			
			HashMap<Integer, HBItem> cigars = brandAndCigars.get(brand);
			
			if (null != cigars) {
				LOGGER.info(cigars.size() + " cigars for brand");
				
				for (HBItem cigar : cigars.values()) {
				// insert into the database
					insertCigar(cigar);
				}
			}
		}
	}
	
	
	/**
	 * Returns null for a null lookupValue. Otherwise it checks the in-memory map, then runs the
	 * SELECT, then inserts through insertKeyValuePair when no row matches. On SQLException the id
	 * stays null, and because a cached null reads back as missing, the next call for that value
	 * queries the database again.
	 */
	private Integer getId(HashMap<String, Integer> map, String lookupValue, String querySelect, String queryInsert) {
		
		Integer id = null;
		
				
		if (null != lookupValue) {
			// check to see if in the map already
			id = map.get(lookupValue);
			
			if (null == id) {
				
				// now query the database
				PreparedStatement ps = null;
				ResultSet rs = null;
				
				
				try {
					ps = this.db.getConnection().prepareStatement(querySelect);
					
					ps.setString(1, lookupValue);
					
					rs = ps.executeQuery();
					// If several rows match, only the first row's id is used.
					if (rs.next()) {
						id = rs.getInt(1);
					} else {
						id = this.db.insertKeyValuePair(lookupValue, queryInsert);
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
	 * Inserts one (cigar id, country id) row into the link table named by query. Each call
	 * prepares and closes its own statement, and SQL errors are printed, not thrown.
	 */
	private void insertCountryLink(String query, int id, int country) {
		PreparedStatement ps = null;
		
		try {
			ps = this.db.getConnection().prepareStatement(query);
			
			ps.setInt(1, id);
			ps.setInt(2, country);
			
			ps.execute();
		} catch(SQLException e) {
			e.printStackTrace();
		} finally {
			if(null != ps) {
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
	 * Any value other than the two LOAD_ constants returns null.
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
		}
		
		return null;
	}

	
	/**
	 * Each subfolder's name is taken as the brand name. The ids from all of its pages are
	 * collected in page order with duplicates kept, then the map is sorted by key and serialized.
	 */
	private static HashMap<String, ArrayList<Integer>> loadCigarIdsFromHTML() {

		// The error list is emptied first because Parser appends empty brands to it during this
		// loop.
		emptyErrorBrands();
		File allBrandsFolder = new File("C:/smoke-pos-cigar-files//brands/");
		File[] allBrands = allBrandsFolder.listFiles();

		HashMap<String, ArrayList<Integer>> allCigars = new HashMap<String, ArrayList<Integer>>();

		LOGGER.info(allBrands.length + " BRANDS...");
		
		for(File brandFolder : allBrands) {
			
			String brand = brandFolder.getName();
			
			ArrayList<Integer> cigarsList = new ArrayList<Integer>();

			try {
				File[] files = brandFolder.listFiles();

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
			} catch(NullPointerException ex) {
				ex.printStackTrace();
				System.exit(1);
			}
		}
		
		allCigars = (HashMap<String, ArrayList<Integer>>) Utils.sortByKey(allCigars);
		

		try {
			Utils.saveSerializedObject(allCigars, "C:/smoke-pos-cigar-files/cigarsIds.ser");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		
		return allCigars;
	}
}
