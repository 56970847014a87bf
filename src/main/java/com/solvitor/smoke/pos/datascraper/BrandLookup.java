/*
 * Maps brand lookup names that differ from the stored brand name onto that stored name, filling
 * the fixed table on first use; names not in the table are returned unchanged.
 */
package com.solvitor.smoke.pos.datascraper;

import java.util.HashMap;

public class BrandLookup {

	
	private static HashMap<String, String> map = null;
	
	
	
	private static void init() {
		if (map == null) {
			map = new HashMap<String, String>();
			
			map.put("A J Fernandez", "A.J. Fernandez");
			map.put("Freyja (Las Cumbres Tabaco)", "Freyja");
			map.put("Sindicato", "Sindicato Cigars");
			map.put("Casa Bella (Sindicato Cigars)", "Sindicato Cigars");
			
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
