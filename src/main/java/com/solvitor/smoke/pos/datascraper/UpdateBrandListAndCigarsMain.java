/*
 * Command-line job that rebuilds the brand list from saved brand-list pages and passes it to
 * UpdateCigarsForBrand to add or update cigars. Both download flags are fixed false in main, so by
 * default it reads only local files, and the constructor does all the work.
 */
package com.solvitor.smoke.pos.datascraper;

import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateBrandListAndCigarsMain {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	public static void main(String ... args) {
		boolean downloadBrandListFromInternet = false;
		boolean downloadPagesFromInternet = false;

		
		HBUser user = (HBUser) SystemAccess.getSolvitorBAEUser();
		new UpdateBrandListAndCigarsMain(downloadBrandListFromInternet, downloadPagesFromInternet, user);
	}
	
	/**
	 * Every file in the folder is parsed, and a file that fails is logged and skipped. Names are
	 * merged across files, and cleanBrands removes repeats between them. A null brand-id map is
	 * passed, so every brand folder is processed downstream.
	 */
	public UpdateBrandListAndCigarsMain(boolean downloadBrandListFromInternet, boolean downloadPagesFromInternet, HBUser user) {
		if (downloadBrandListFromInternet) {
			ScraperUtils.fetchBrandListPages(true);
		}
		
		ArrayList<String> brands = new ArrayList<>();
		// If the folder does not exist, listFiles returns null and the length access below throws.
		File[] files = new File("C:/smoke-pos-cigar-files/brandList").listFiles();
		LOGGER.info("PROCESSING "+files.length+" BRAND LIST FILES.");
		for (File brandListFile : files) {
			try {
				String html = URLUtils.loadHTMLFromFile(brandListFile);
				HashSet<String> brandsFromFile = ScraperUtils.parseBrandsList(html);
				LOGGER.info(brandsFromFile.size() + " brands loaded from file.");
				brands.addAll(brandsFromFile);
			} catch (IOException e) {
				LOGGER.info("COULD NOT LOAD FILE. FILENAME = "+brandListFile.getAbsolutePath());
				e.printStackTrace();
			}
		}

		brands = ScraperUtils.cleanBrands(brands);

		UpdateCigarsForBrand.downloadAndInsertAnyNewCigars(downloadPagesFromInternet, brands, null, user);
		// Logs the number of cleaned brand names that were passed on.
		LOGGER.info(Integer.valueOf(brands.size()));
	}
	
}
