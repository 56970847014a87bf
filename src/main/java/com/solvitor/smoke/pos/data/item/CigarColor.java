/*
 * Key-value entry for a cigar color, holding an id and value.
 */
package com.solvitor.smoke.pos.data.item;

public class CigarColor extends KeyValueData {

	//--Constructors
	public CigarColor(int id, String value) {
		super(id, value);
	}

}
