/*
 * Key-value entry for a cigar shape, holding an id and value.
 */
package com.solvitor.smoke.pos.data.item;

public class CigarShape extends KeyValueData {

	//--Constructors
	public CigarShape(int id, String value) {
		super(id, value);
	}

}
