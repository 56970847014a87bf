/*
 * Command-line tool that gathers brands, marks each one available in the master database, and then
 * downloads and inserts their cigars. The constructor always resolves the given names into
 * BrandInfo entries keyed by master brand id. Depending on the method code, it then adds the
 * active master brands or every brand parsed from saved brand-list pages. main runs
 * makeMasterBrandsAvailable before downloadBrandsAndCigarsToMasterDatabase.
 */
package com.solvitor.smoke.pos.common.tools.dataScraper;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MasterDatabaseSyncToolImportToMasterDatabase {
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Method codes: LOAD_SPECIFIC_BRANDS_ONLY uses only the given names, and the other two add
	 * more brands to them.
	 */
	private static final int LOAD_ALL = 0;
	private static final int LOAD_MASTER_BRANDS_THAT_ARE_ACTIVE = 1;
	private static final int LOAD_SPECIFIC_BRANDS_ONLY = 2;

	private int METHOD = LOAD_SPECIFIC_BRANDS_ONLY;

	/**
	 * While false, downloadBrandsAndCigarsToMasterDatabase skips fetching the brand-list pages.
	 */
	private boolean getUpdatedBrandList = false;

	private LinkedHashMap<Integer, BrandInfo> brandInfos = new LinkedHashMap<Integer, BrandInfo>();

	public static void main(String... strings) {
		try {
			ArrayList<String> brands = new ArrayList<String>();
			brands.add("A.J. Fernandez");
			MasterDatabaseSyncToolImportToMasterDatabase tool = new MasterDatabaseSyncToolImportToMasterDatabase(brands, LOAD_SPECIFIC_BRANDS_ONLY);
			tool.makeMasterBrandsAvailable();

			tool.downloadBrandsAndCigarsToMasterDatabase();

			LOGGER.info("DONE");

		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
		}

	}

	public MasterDatabaseSyncToolImportToMasterDatabase(ArrayList<String> brands, int method) throws ExceptionSmokeBasic {
		this.brandInfos = BrandInfo.buildMap(brands);
		this.METHOD = method;

		if (METHOD != LOAD_SPECIFIC_BRANDS_ONLY) {
			if (METHOD == LOAD_MASTER_BRANDS_THAT_ARE_ACTIVE) {
				LinkedHashMap<Integer, MasterBrand> brandsActive = SmokeUtils.getDatabaseGlobal().api_masterBrandGetAll(true);
				for (MasterBrand mb : brandsActive.values()) {
					BrandInfo bi = new BrandInfo(mb);
					// Keying by id means a brand already added from the given names is replaced
					// rather than duplicated.
					brandInfos.put(bi.getId(), bi);
				}
			} else if (METHOD == LOAD_ALL) {
				File[] files = new File("C:/smoke-pos-cigar-files/brandList").listFiles();

				LOGGER.info("PROCESSING " + files.length + " BRAND LIST FILES.");

				for (File file : files) {
					try {
						String html = URLUtils.loadHTMLFromFile(file);
						HashSet<String> brandsFromFile = ScraperUtils.parseBrandsList(html);
						LOGGER.info(brandsFromFile.size() + " brands loaded from file.");
						// Parsed names are appended to the caller's list, so the given names are
						// resolved a second time by the buildMap below; a file that fails to load
						// is logged and skipped.
						brands.addAll(brandsFromFile);
					} catch (IOException e) {
						LOGGER.info("COULD NOT LOAD FILE. FILENAME = " + file.getAbsolutePath());
						e.printStackTrace();
					}
				}
				brands = ScraperUtils.cleanBrands(brands);
				LinkedHashMap<Integer, BrandInfo> brandInfosAll = BrandInfo.buildMap(brands);
				brandInfos.putAll(brandInfosAll);
			}
		}
		LOGGER.info("brands to load -> " + brandInfos.size());
	}

	public void makeMasterBrandsAvailable() {
		DatabaseAccessGlobal dbSupprt = SmokeUtils.getDatabaseGlobal();
		for (BrandInfo bi : this.brandInfos.values()) {
			MasterBrand mb = bi.getMasterBrand();
			// Every collected brand is saved as available, whether it already existed or was just
			// created.
			mb.setAvailable(true);
			mb.updateOrInsert(dbSupprt);
		}
	}

	public void downloadBrandsAndCigarsToMasterDatabase() {
		if (getUpdatedBrandList) {
			ScraperUtils.fetchBrandListPages(true);
		}

		boolean refreshBrand = true;
		UpdateCigarsForBrand.downloadAndInsertAnyNewCigars(refreshBrand, brandInfos, (HBUser) SystemAccess.getSolvitorBAEUser());
	}
}
