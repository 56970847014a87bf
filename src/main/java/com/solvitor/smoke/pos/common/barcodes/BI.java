/*
 * Stores one digit together with three replacement strings under keys 0, 1 and 2; getChar returns
 * the string for a key, or null for any other key.
 */
package com.solvitor.smoke.pos.common.barcodes;

import java.util.HashMap;

public class BI {
	
	int number = -1;
	HashMap<Integer, String> map = new HashMap<Integer, String>();
	
	
	public BI(int number, String first, String second, String third) {
		this.number = number;
		map.put(0, first);
		map.put(1, second);
		map.put(2, third);
	}
		
	public int getNumber() {
		return number;
	}
	
	public String getChar(int mapKey) {
		return map.get(mapKey);
	}
	
	
	
}
