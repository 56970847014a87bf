/*
 * Maps one digit to six table codes (A=0, B=1, C=2) stored under keys 1 to 6. getTableToUse
 * unboxes the stored value, so a key outside 1 to 6 throws NullPointerException.
 */
package com.solvitor.smoke.pos.common.barcodes;

import java.util.HashMap;

public class FirstHalfMapping {

	public static final int A = 0;
	public static final int B = 1;
	public static final int C = 2;

	int number = -1;
	HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
	
	
	public FirstHalfMapping(int number, int d1, int d2, int d3, int d4, int d5, int d6) {
		this.number = number;
		map.put(1, d1);
		map.put(2, d2);
		map.put(3, d3);
		map.put(4, d4);
		map.put(5, d5);
		map.put(6, d6);
	}

	public int getTableToUse(int charIndex) {
		return map.get(charIndex);
	}

}
