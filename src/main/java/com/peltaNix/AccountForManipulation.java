package com.peltaNix;

import com.solvitor.smoke.pos.common.Utils;

/**
 * Holds one customer row keyed by a phone number cut to its last 10 digits.
 */
class AccountForManipulation {
	/**
	 * Column indexes into a CSV row; index 0 is not read.
	 */
	public static final int cFName = 1, cLName = 2, cEmail = 3, cPN = 4;
	String fName = null, lName = null, email = null, pn = null;

	public AccountForManipulation(String pn) {
		setPN(pn);
	}

	/**
	 * Rows with 5 or fewer columns leave every field null, including pn.
	 */
	public AccountForManipulation(String[] line) {
		if (line.length > 5) {
			fName = line[1];
			lName = line[2];
			email = line[3];
			pn = line[4];
			setPN(pn);
		}
	}

	/**
	 * Keeps the last 10 characters, so "15551234567" becomes "5551234567".
	 */
	private void setPN(String pnParam) {
		pn = Utils.cleanPhoneNumber(pnParam);
		if (pn.length() > 10)
			pn = pn.substring(pn.length() - 10);
	}

	@Override
	public String toString() {
		return "Account [" + pn + " | fName=" + fName + " | lName=" + lName + " | email=" + email + "]";
	}

	public String getPn() {
		return pn;
	}

	int points = 0;

	/**
	 * Throws NumberFormatException if lp is not an integer.
	 */
	public void setPoints(String lp) {
		points = Integer.parseInt(lp);
	}

	public int getPoints() {
		return points;
	}

	/**
	 * Returns phone number, first name, last name, email address, and points on a
	 * single line
	 * 
	 * @return phone number, first name, last name, email address, and points on a
	 *         single line
	 */
	public String getCSV() {
		// Fields are joined without quoting, so commas inside values shift columns.
		return pn + "," + fName + "," + lName + "," + email + "," + points;
	}
}
