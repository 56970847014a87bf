/*
 * Maps brand names as they appear in scraped lists to the names used for the master-database
 * search, filling a static alias table on first use and returning the input unchanged when it has
 * no alias.
 */
package com.solvitor.smoke.pos.common.tools.dataScraper;

import java.util.HashMap;

public class BrandLookup {

	private static HashMap<String, String> map = null;

	private static void init() {
		if (BrandLookup.map == null) {
			BrandLookup.map = new HashMap<String, String>();
			BrandLookup.map.put("A J Fernandez", "A.J. Fernandez");
			BrandLookup.map.put("Freyja (Las Cumbres Tabaco)", "Freyja");
			BrandLookup.map.put("Sindicato", "Sindicato Cigars");
			BrandLookup.map.put("Casa Bella (Sindicato Cigars)", "Sindicato Cigars");
		}
	}

	public static String getBrandToUse(String lookupName) {
		init();
		String brandName = map.get(lookupName);
		if (brandName == null) {
			brandName = lookupName;
		}
		return brandName;
	}

}
