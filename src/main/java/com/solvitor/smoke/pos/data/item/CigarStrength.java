/*
 * Key-value entry for a cigar strength, with id constants from unknown (1) to full (6) and a log
 * line of the form "Cigar Strength -> id -> value".
 */
package com.solvitor.smoke.pos.data.item;

public class CigarStrength extends KeyValueData {

	//--Static Variables
	public final static int UNKNOWN 		= 1;
	public final static int MILD 			= 2;
	public final static int MILD_MEDIUM 	= 3;
	public final static int MEDIUM 			= 4;
	public final static int MEDIUM_FULL 	= 5;
	public final static int FULL 			= 6;
	
	//--Constructors
	public CigarStrength(int id, String value) {
		super(id, value);
	}

	//--Logging
	public String log() {return "Cigar Strength -> " + id + " -> " + value;}

}
