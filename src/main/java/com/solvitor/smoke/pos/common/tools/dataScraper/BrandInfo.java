/*
 * Resolves a scraped brand name to a MasterBrand record and derives a cigargeeks search URL and a
 * download folder name for it. Two constructors search the master database, by lookup name after
 * alias translation through BrandLookup or by brand name, and create and save a new brand when
 * nothing matches; more than one match is an error. The third constructor takes a MasterBrand
 * directly. The file name is the master brand's id joined to a cleaned name, and buildMap turns a
 * list of names into BrandInfo entries keyed by that id.
 */
package com.solvitor.smoke.pos.common.tools.dataScraper;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class BrandInfo {
	private static final Logger LOGGER = LogManager.getLogger();

	private String lookupName = null; // CigarGeeks
	private String url = null;
	private String fileName = null;
	private MasterBrand masterBrand = null;

	/**
	 * Looks the brand up by its lookup name; a new master brand is created if none is found.
	 * 
	 * @param brandNameFullInternet
	 * @param NEW_BRANDS_NOT_IN_MASTER_DB
	 * @throws ExceptionSmokeBasic
	 */
	public BrandInfo(String brandNameFullInternet, boolean NEW_BRANDS_NOT_IN_MASTER_DB) throws ExceptionSmokeBasic {
		try {
			lookupName = brandNameFullInternet;

			String cleanedName = cleanName(this.lookupName);

			// The URL and file name come from the raw name, not the alias, so for "A J Fernandez"
			// the URL uses "A+J+Fernandez" while the database is searched for "A.J. Fernandez".
			this.url = buildURLforBrand(cleanedName);
			this.fileName = Utils.cleanFilename(cleanedName);
			LOGGER.error(lookupName);
			if (lookupName.equals("ATL Cigar Co.")) {
				LOGGER.info("ATL YO");
			}
			String linkedLookupName = BrandLookup.getBrandToUse(this.lookupName);
			String searchText = linkedLookupName.trim();
			// A blank alias becomes a null search value rather than an empty string.
			if (searchText.length() == 0) {
				searchText = null;
			} else {
				searchText = searchText.replaceAll("'", "\\'");
			}
			// The search runs with the third argument true first and is repeated with it false
			// only when that finds nothing; exactly one match is used, several are logged and
			// rejected, and none leads to a new brand.
			LinkedHashMap<Integer, MasterBrand> brands = SmokeUtils.getDatabaseGlobal().api_masterBrandGetAllX("lookupName", searchText, true, false);
			if (brands.size() == 0) {
				brands = SmokeUtils.getDatabaseGlobal().api_masterBrandGetAllX("lookupName", searchText, false, false);
			}
			if (brands.size() == 1) {
				this.masterBrand = brands.values().iterator().next();
			} else if (brands.size() > 1) {
				String s = brands.size() + " brands located for '" + linkedLookupName + "'";
				LOGGER.error(s);
				for (MasterBrand b : brands.values()) {
					LOGGER.error("  " + b.getId() + " - " + b.getBrandName());
				}
				throw new ExceptionSmokeBasic(s);
			} else {
				// The new brand takes the unaliased lookup name as both its brand name and its
				// lookup name, and it is saved before its id is read below.
				this.masterBrand = new MasterBrand(null, this.lookupName, new DateTime(), "", null, null, null, null, null, true, this.lookupName);
				this.masterBrand.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			}
			if (masterBrand == null) {
				throw new ExceptionSmokeBasic("COULD NOT CREATE MASTER BRAND.");
			}
			// For id 42 and "Rocky Patel" the name becomes "42-" followed by the cleaned form of
			// "Rocky+Patel".
			this.fileName = masterBrand.getId() + "-" + this.fileName;

		} catch (URISyntaxException ex) {
			throw new ExceptionSmokeBasic(ex.getMessage());
		}
	}

	/**
	 * Builds the brand info from an existing master brand.
	 * 
	 * @param masterBrand
	 * @throws ExceptionSmokeBasic
	 */
	public BrandInfo(MasterBrand masterBrand) throws ExceptionSmokeBasic {
		setMasterBrand(masterBrand);
	}

	/**
	 * Looks the brand up by its brand name; a new master brand is created if none is found.
	 * 
	 * @param EXISITNG_BRAND_FIND_BY_NAME
	 * @param brandName
	 * @throws ExceptionSmokeBasic
	 */
	public BrandInfo(boolean EXISITNG_BRAND_FIND_BY_NAME, String brandName) throws ExceptionSmokeBasic {
		LinkedHashMap<Integer, MasterBrand> brands = SmokeUtils.getDatabaseGlobal().api_masterBrandGetAllX("brandName", brandName, true, false);
		if (brands.size() == 0) {
			brands = SmokeUtils.getDatabaseGlobal().api_masterBrandGetAllX("brandName", brandName, false, false);
		}
		if (brands.size() == 1) {
			this.masterBrand = brands.values().iterator().next();
		} else if (brands.size() > 1) {
			String s = brands.size() + " brands located for '" + brandName + "'";
			LOGGER.error(s);
			for (MasterBrand b : brands.values()) {
				LOGGER.error("  " + b.getId() + " - " + b.getBrandName());
			}
			throw new ExceptionSmokeBasic(s);
		} else {
			this.masterBrand = new MasterBrand(null, brandName, new DateTime(), "", null, null, null, null, null, true, brandName);
			this.masterBrand.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		}
		if (masterBrand != null) {
			setMasterBrand(masterBrand);
		} else {
			throw new ExceptionSmokeBasic("COULD NOT CREATE MASTER BRAND.");
		}

	}

	/**
	 * Copies everything from the master brand, so here the file name comes from its brand name
	 * while the URL comes from its lookup name; a null brand is rejected.
	 */
	private void setMasterBrand(MasterBrand masterBrand) throws ExceptionSmokeBasic {
		try {
			if (masterBrand == null) {
				throw new ExceptionSmokeBasic("COULD NOT CREATE MASTER BRAND.");
			}

			this.masterBrand = masterBrand;
			this.lookupName = masterBrand.getLookupName();
			this.url = buildURLforBrand(cleanName(this.lookupName));
			this.fileName = masterBrand.getId() + "-" + Utils.cleanFilename(this.masterBrand.getBrandName());
		} catch (URISyntaxException ex) {
			throw new ExceptionSmokeBasic(ex.getMessage());
		}
	}

	public int getId() {
		Integer id = null;
		MasterBrand mb = getMasterBrand();
		if (mb != null) {
			id = mb.getId();
		}
		return id;
	}

	/**
	 * Filled on the first call to getBrandName and kept afterwards; while the master brand's name
	 * is null it stays null and is read again on the next call.
	 */
	private String brandName = null;

	public String getBrandName() {
		if (brandName == null) {
			MasterBrand mb = getMasterBrand();
			if (mb != null) {
				this.brandName = mb.getBrandName();
			}
		}
		return brandName;
	}

	/**
	 * Percent signs are escaped before the other codes are inserted, so the "%" in "%26" is not
	 * escaped again; "Me & You" becomes "Me+%26+You".
	 */
	private String cleanName(String brand) {
		brand = brand.replaceAll(" ", "+");
		brand = brand.replaceAll("%", "%25");
		brand = brand.replaceAll("&", "%26");
		brand = brand.replaceAll("/", "%2F");
		brand = brand.replaceAll("`", "%60");
		brand = brand.replaceAll("\t", "%09");
		return brand;
	}

	public static String buildURLforBrand(String brand) throws URISyntaxException {
		URI uri = new URI("http://cigargeeks.com/cigardb/default.asp?action=srchrslt&cigar_brand=" + brand);
		// toASCIIString percent-encodes any non-ASCII characters left in the name, and characters
		// the URI parser rejects raise URISyntaxException.
		return uri.toASCIIString();
	}

	public String getLookupName() {
		return lookupName;
	}

	public String getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public MasterBrand getMasterBrand() {
		return masterBrand;
	}

	public String getKey() {
		return lookupName;
	}

	/**
	 * Each name goes through the find-by-name constructor, so missing brands are created; names
	 * that resolve to the same id leave one entry holding the last one, and any exception stops
	 * the whole build.
	 */
	public static LinkedHashMap<Integer, BrandInfo> buildMap(ArrayList<String> brandNames) throws ExceptionSmokeBasic {
		LinkedHashMap<Integer, BrandInfo> brandInfos = new LinkedHashMap<Integer, BrandInfo>();
		for (String brandName : brandNames) {
			BrandInfo bi = new BrandInfo(true, brandName);
			brandInfos.put(bi.getMasterBrand().getId(), bi);
		}
		return brandInfos;
	}

	public File getDownloadFolder() {
		return new File("C:/smoke-pos-cigar-files//brands/" + getFileName() + "/");
	}

}
