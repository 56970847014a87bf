package com.solvitor.smoke.pos.datascraper;

import com.solvitor.Utils;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Updates or inserts the cigars of the downloaded brand pages.
 */
public class UpdateCigarsForBrand {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * 
	 * @param redownloadPages If set to true, download the brand pages again before processing the local copies.
	 * @param brand Brand name to scrap.
	 * @param brandId Brand id mapped to the brand name.
	 * @param user
	 * 
	 * @return The number of cigars that are new.
	 */
	public static int downloadAndInsertAnyNewCigars(boolean redownloadPages, final String brand, final Integer brandId, HBUser user) {
		// Wraps a single brand so it uses the list-based method below.
		ArrayList<String> brands = new ArrayList<>();
		brands.add(brand);
		HashMap<String, Integer> map = new HashMap<>();
		map.put(brand, brandId);
		return downloadAndInsertAnyNewCigars(redownloadPages, brands, map, user);
	}
	
	/**
	 * Download and insert any new cigars.
	 * @param redownloadPages If set to true, download the brand pages again before processing the local copies.
	 * @param brandStrings Brand names to scrap.
	 * @param map
	 * @param user
	 * @return The number of cigars that are new.
	 */
	public static int downloadAndInsertAnyNewCigars(boolean redownloadPages, ArrayList<String> brandStrings, HashMap<String, Integer> map, HBUser user) {
		int count = 0;
		int updatedCount = 0;
		int totalCount = 0;
		
		DatabaseAccessLocal db = SmokeUtils.getDB();
		
		LOGGER.info("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		LOGGER.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		LOGGER.info("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		LOGGER.info("can probably change and connect directly to hellasbae_new");
		LOGGER.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		LOGGER.info("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		LOGGER.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		
		LinkedList<BrandInfo> brandInfos = new LinkedList<BrandInfo>();
		
		// brandStrings is used only for the download. The folders processed are those of the brand
		// ids in map, or every folder under brands when map is null.
		if (redownloadPages) {
			brandInfos = ScraperUtils.fetchBrandPages(brandStrings);
			
			StringBuffer sb = new StringBuffer();
			for (BrandInfo bi : brandInfos) {
				// Writes one line per brand: lookup name, URL, file name and brand id, separated
				// by "|".
				sb.append(bi.getLookupName()+"|"+bi.getUrl()+"|"+bi.getFileName()+"|"+bi.getBrand().getId()+Utils.NEWLINE);
			}
			Utils.writeString("C:/smoke-pos-cigar-files//brands/brandInfos.txt", sb.toString());
		}
		
		File[] files = new File("C:/smoke-pos-cigar-files//brands/").listFiles();
		
		int brandCount = 0;
		// Every entry in the folder counts toward the total, including files such as
		// brandInfos.txt, so the progress numbers can exceed the number of brands.
		int brandTotal = files.length;
		
		// Each brand folder is named with the brand id first, followed by "-".
		for (File f : files) {
			brandCount++;
			BrandInfo brandInfo = null;
		    if(f.isDirectory()) {
		    	String[] split = f.getName().split("-");
		    	// Throws NumberFormatException if a folder name does not start with a number
		    	// followed by "-".
		    	Integer brandId = Integer.parseInt(split[0]);
		    	if (map != null && !map.containsValue(brandId)) {
		    		continue;
		    	}
		    	// The brand must exist in the metadata, or a null Brand is passed to BrandInfo.
		    	Brand b = (Brand) SMoKEMetaData.getBrands().get(brandId);
		    	brandInfo = new BrandInfo(b);
		    	// Parse the downloaded brand pages into cigars.
		    	int i = 0;
		    	HashMap<Integer, HBItem> cigars = CigarCreator.loadCigarsFromBrandListHTML(brandInfo, f);
		    	if (cigars != null) {
		    		// totalCount keeps growing across brands, so the i/totalCount progress mixes a
		    		// per-brand index with a running total.
		    		totalCount += cigars.size();
			    	for (HBItem cigar : cigars.values()) {
			    		i++;
			    		
			    		LOGGER.info(brandCount + "/" + brandTotal + " -> BRAND " + brandId + ": "+brandInfo.getLookupName() + " - " + i + "/" + totalCount+" lookup id = "+cigar.getLookupId());
			    		// The brand prefix is removed before the name lookup below, so names match
			    		// those stored without the brand.
			    		ScraperUtils.removeBrandNameFromCigarName(brandInfo.getLookupName(), cigar);
			    		
			    		// Searched in two ways: 1. by lookup id, 2. by name + brand.
			    		HBItem cigarExistsByLookupId = db.itemGet("select * from cigar where lookupid = ?", cigar.getLookupId(), null);
			    		
			    		
			    		// A match on lookup id takes priority. The brand and name are overwritten
			    		// only when the brand id differs, and starter SKUs are added only when
			    		// none exist.
			    		if (cigarExistsByLookupId != null) {
			    			// CIGAR ALREADY EXISTS IN DB - UPDATE IT
		    				boolean save = false;
		    				if (!cigarExistsByLookupId.getBrandId().equals(cigar.getBrandId())) {
		    					LOGGER.info("CIGAR FOUND BY LOOKUP ID, BUT WRONG BRAND ID -> lookupid="+
		    								cigar.getLookupId()+" -> "+
		    								cigarExistsByLookupId.getName()+" brandId = "+cigarExistsByLookupId.getBrandId()+
		    								" -> New brandId = "+cigar.getBrandId());
		    					cigarExistsByLookupId.setBrandId(cigar.getBrandId());
		    					cigarExistsByLookupId.setName(cigar.getName());
		    					save = true;
		    				}
		    				if (cigarExistsByLookupId.getItemSkus().size() == 0) {
		    					cigarExistsByLookupId.createStarterItemSkus(db);
		    					save = true;
		    				}

		    				if (save) {
		    					cigarExistsByLookupId.updateOrInsert(db);
		    				}
			    			// Counted as updated even when nothing was saved.
			    			updatedCount++;
			    		} else {
			    			// search for existing cigar by name + brand  from the cigar table 
				    		// update existing with the lookup id if found.
				    		HBItem cigarExistsByNameAndBrand = db.itemGet("select * from cigar where name = ? and brandid = ?", cigar.getName(), new Integer(cigar.getBrandId()));
				    		// A name and brand match adopts the scraped lookup id, so the next run
				    		// finds the cigar by lookup id.
				    		if (cigarExistsByNameAndBrand != null) {
				    			// update cigarExistsByNameAndBrand
				    			cigarExistsByNameAndBrand.setLookupId(cigar.getLookupId());
			    				if (cigarExistsByNameAndBrand.getItemSkus().size() == 0) {
			    					cigarExistsByNameAndBrand.createStarterItemSkus(db);
			    				}
				    			cigarExistsByNameAndBrand.updateOrInsert(db);
				    			updatedCount++;
				    		} else {
				    			// insert new cigar
				    			cigar.setReprintLabel(false);
				    			// The item is saved before its SKUs are created, so SKU creation
				    			// happens on a stored item.
				    			cigar.updateOrInsert(db);
				    			if (cigar.getItemSkus().size() == 0) {
				    				cigar.createStarterItemSkus(db);
			    				}
					    		count++;
				    		}
			    		}
			    		
			    		LOGGER.info("BRAND: " + brandInfo.getLookupName() + " - " + i + "/" + totalCount +" lookup id = "+cigar.getLookupId() +" Complete -> Updated = "+ updatedCount + " | New = "+ count);
			    	}
		    	}
		    }
		}
		
		LOGGER.info("Total Cigars With Lookup ID = " + totalCount);

		// Returns only the inserted cigars. Updated cigars are only logged.
		return count;
	}
	
}
