/*
 * Returns a new one-entry brand-name set per call; callers may modify it.
 */
package com.solvitor.smoke.dataScraperOLD;

import java.util.HashSet;

public class Brands {

	public static HashSet<String> getBrands() {
		HashSet<String> brandsAtSmoke = new HashSet<String>();

		brandsAtSmoke.add("La Gloria Cubana");

		return brandsAtSmoke;
	}
}
