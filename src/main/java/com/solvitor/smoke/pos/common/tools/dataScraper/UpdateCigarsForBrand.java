/*
 * Scrapes cigar records for one or more brands out of downloaded HTML listing pages and stores the
 * items that come back without an id. The single-brand overload wraps one BrandInfo in a map keyed
 * by master brand id and passes it to the map overload. When asked to, that overload refreshes the
 * brand pages through ScraperUtils and writes one pipe-separated record per brand to a text file.
 * It then parses every file in each brand's download folder with CigarCreator, strips the brand
 * name from each cigar name and inserts the items that have no id. It logs and returns the running
 * counts.
 */
package com.solvitor.smoke.pos.common.tools.dataScraper;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateCigarsForBrand {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * The map key is read from the BrandInfo's master brand, so that brand must be present, or the
	 * put throws.
	 */
	public static int downloadAndInsertAnyNewCigars(boolean redownloadPages, String brandName, HBUser user) throws ExceptionSmokeBasic {
		
		LinkedHashMap<Integer, BrandInfo> brandInfos = 
				new LinkedHashMap<Integer, BrandInfo>();
		BrandInfo bi = new BrandInfo(brandName, true);
		brandInfos.put(bi.getMasterBrand().getId(), bi);
		return downloadAndInsertAnyNewCigars(redownloadPages, brandInfos, user);
		
	}
	
	/**
	 * Returns the number of items parsed across all files, not the number inserted. An
	 * ExceptionSmokeBasic is printed, and the counts reached so far are still logged and returned.
	 */
	public static int downloadAndInsertAnyNewCigars(boolean redownloadPages,
			LinkedHashMap<Integer, BrandInfo> brandInfos, HBUser user) {
		int countItemsNew = 0;
		int countUpdated = 0;
		int countTotal = 0;
		try {
			
			DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();
			
			// When this is false, the files already in each download folder are parsed as they
			// are.
			if (redownloadPages) {
				ScraperUtils.fetchBrandPages(brandInfos);
				
				//Write the brand records into a file
				StringBuffer sb = new StringBuffer();
				// Each line holds the lookup name, URL, file name and master brand id, separated
				// by pipes; the first separator is followed by a space.
				for (BrandInfo bi : brandInfos.values()) {
					sb.append(bi.getLookupName() + 
							"| " +
							bi.getUrl() +
							"|" +
							bi.getFileName() +
							"|" +
							bi.getMasterBrand().getId() +
							Utils.NEWLINE);
				}
				Utils.writeString("C:/smoke-pos-cigar-files/" + "/brands/brandInfos.txt", sb.toString());
			}
			
			int brandCount = 0;
			int brandToStartWith = 0;

			for (BrandInfo bi : brandInfos.values()) {
				brandCount++;
				
				int fileIndex = 0;
				// File.listFiles gives null when the path is not a readable directory, so each
				// brand's download folder has to exist before the length is read.
				File[] files = bi.getDownloadFolder().listFiles();
				int filesTotal = files.length;
				for (File f : files) {
					
					fileIndex++;
					LOGGER.info(fileIndex + "/" + filesTotal + " -> " + f.getAbsolutePath());
					
					// Item numbers carry on from the total before this file. For example, with 10
					// items already counted and 5 in this file, the items log as 11/15 through
					// 15/15.
					int i = countTotal;
					HashMap<Integer, MasterItem> masterItems = 
							CigarCreator.loadCigarsFromBrandListHTML(dbSupport, bi, f);
					// A null map skips the file and leaves every count unchanged.
					if (masterItems != null) {
						countTotal = countTotal + masterItems.size();
						for (MasterItem masterItem : masterItems.values()) {
							
							i++;
							LOGGER.info("[" + brandCount + "/" + brandInfos.size() + " BRANDS] [ID:" + bi.getId() + "] " +
									bi.getBrandName() + " -> " +
									"[" + i + "/" + countTotal + " ITEMS FOR BRAND] [ID:" + masterItem.getId() + "] " +
									masterItem.getName());
							
							// The name is trimmed before the id check, so inserted items are
							// stored with the shortened name.
							ScraperUtils.removeBrandNameFromCigarName(bi.getLookupName(), masterItem);
							
							// An item without an id is written and counted as new. One that
							// already has an id is only counted as updated, and nothing is written
							// for it here.
							if (masterItem.getId() == null) {
								masterItem.updateOrInsert(dbSupport);
								countItemsNew++;	
							}
							else {
								countUpdated++;
							}

							LOGGER.info("[" + i + "/" + countTotal + "] " +
									"[Updated = " + countUpdated + "] " +
									"[New = " + countItemsNew + "]");
							
						}
					}
				}
			}
		}
		catch (ExceptionSmokeBasic e) {
			e.printStackTrace();	
		}
		LOGGER.info("[" + countTotal + " ITEMS TOTAL] "
				+ "[Updated = " + countUpdated + "] "
				+ "[New = " + countItemsNew + "]");
		return countTotal;
		
	}
	
	private static void insertIntoLocalDB(HBItem cigar) {
		
	}

}
