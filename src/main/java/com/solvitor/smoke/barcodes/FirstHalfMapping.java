package com.solvitor.smoke.barcodes;

import java.util.HashMap;

/**
 * Maps each digit position of the first half to the table (A, B or C) to use
 */
public class FirstHalfMapping {
	
	public static final int A = 0;
	public static final int B = 1;
	public static final int C = 2;

	/**
	 * The six digit positions are numbered 1 to 6, and each value is A, B or C.
	 */
	int number = -1;
	HashMap<Integer,Integer> map = new HashMap<Integer,Integer>();

	public FirstHalfMapping(int number, int map1Value, int map2Value, int map3Value, int map4Value, int map5Value, int map6Value) {
		this.number = number;
		map.put(1, map1Value);
		map.put(2, map2Value);
		map.put(3, map3Value);
		map.put(4, map4Value);
		map.put(5, map5Value);
		map.put(6, map6Value);
	}
	
	/**
	 * A position outside 1 to 6 has no entry, so unboxing the null throws NullPointerException.
	 */
	public int getTableToUse(int i) {
		return map.get(i);
	}

}
