/*
 * Returns a new HashSet on each call, holding one brand name.
 */
package com.solvitor.smoke.pos.common.tools.dataScraper.archives;

import java.util.HashSet;

public class Brands {
	
	public static HashSet<String> getBrands() {
		
		HashSet<String> brandsAtSmoke = new HashSet<String>();
		
		brandsAtSmoke.add("La Gloria Cubana");
		return brandsAtSmoke;
		
	}

}
