/*
 * Key-value entry for a cigar body, with constants naming body ids from unknown (1) through full
 * (6) in rising order.
 */
package com.solvitor.smoke.pos.data.item;

public class CigarBody extends KeyValueData {

	//--Static Variables
	public final static int UNKNOWN 		= 1;
	public final static int MILD 			= 2;
	public final static int MILD_MEDIUM 	= 3;
	public final static int MEDIUM 			= 4;
	public final static int MEDIUM_FULL 	= 5;
	public final static int FULL 			= 6;
	
	//--Constructors
	public CigarBody(int id, String value) {
		super(id, value);
	}

}
