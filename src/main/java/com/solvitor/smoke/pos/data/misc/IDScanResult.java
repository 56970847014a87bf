/*
 * Holds the details read from a scanned ID and turns the holder's age into an HTML message colored
 * by the store's age limits. getDisplayMessage checks the age against up to two configured
 * restrictions and writes one line per restriction. It also sets the underage flag that isFailure
 * and isSuccessful report, so those two are only meaningful after getDisplayMessage has run.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;

import org.joda.time.DateTime;

public class IDScanResult {
	private String		name				= null;
	private String		address				= null;
	private String		city				= null;
	private String		state				= null;
	private String		zip					= null;
	/**
	 * Stays false until getDisplayMessage sets it, so isSuccessful returns true before that call.
	 */
	private boolean		underage			= false;

	/**
	 * toString labels this value as the birthday.
	 */
	private DateTime	dateTime			= null;
	private DateTime	expirationDate		= null;
	private int			age					= -1;
	private String		type				= null;

	private Integer		userIdWhoAcquired	= null;

	public IDScanResult(String name, String address, String city, String state, String zip, DateTime dateTime, DateTime expirationDate, int age, String type,
			Integer userIdWhoAcquired) {
		this.name = name;
		this.address = address;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.dateTime = dateTime;
		this.expirationDate = expirationDate;
		this.age = age;
		this.type = type;
		this.userIdWhoAcquired = userIdWhoAcquired;
	}

	public String getDisplayMessage() {
		String message = "<html><center>";
		Integer fontSize = 6;

		// Each check passes automatically when its restriction has no age configured.
		boolean ageCheck1 = false;
		boolean ageCheck2 = false;

		if (SMoKEMetaData.getAgeRestriction1Age() != null) {
			ageCheck1 = (age >= SMoKEMetaData.getAgeRestriction1Age());
		} 
		else {
			ageCheck1 = true;
		}

		if (SMoKEMetaData.getAgeRestriction2Age() != null) {
			ageCheck2 = (age >= SMoKEMetaData.getAgeRestriction2Age());
		}
		else {
			ageCheck2 = true;
		}

		// This overwrites the stored name, so for a blank name getName returns "Customer" after
		// this call.
		if (name == null || name.length() == 0) {
			name = "Customer";
		}
		String ageString = name + " is " + age;

		// Green when both checks pass, red when both fail, yellow when exactly one fails; for
		// example, limits 18 and 21 with age 19 give yellow.
		if (ageCheck1 && ageCheck2) {
			message = message + Utils.makeTextBoldWithColor(ageString, fontSize, false, Constants.GREEN, false);
		}
		else if (!ageCheck1 && !ageCheck2) {
			message = message + Utils.makeTextBoldWithColor(ageString, fontSize, false, Constants.RED, false);
		}
		else {
			message = message + Utils.makeTextBoldWithColor(ageString, fontSize, false, Constants.YELLOW, false);
		}

		String lineBreak = "<br>";

		// A line is added only for a restriction that has an age configured, and a failing
		// restriction's line states its minimum age.
		if (SMoKEMetaData.getAgeRestriction1Age() != null) {
			if (ageCheck1) {
				message = message + lineBreak + Utils.makeTextBoldWithColor(SMoKEMetaData.getAgeRestriction1Title() + " is allowed!", fontSize, false,
						Constants.GREEN, false);
			}
			else {
				message = message + lineBreak
						+ Utils.makeTextBoldWithColor(SMoKEMetaData.getAgeRestriction1Title() + " is NOT allowed! Minimum Age is " + SMoKEMetaData.getAgeRestriction1Age() + "!", fontSize, false, Constants.RED, false);
			}
		}

		if (SMoKEMetaData.getAgeRestriction2Age() != null) {
			if (ageCheck2) {
				message = message + lineBreak + Utils.makeTextBoldWithColor(SMoKEMetaData.getAgeRestriction2Title() + " is allowed!", fontSize, false,
						Constants.GREEN, false);
			}
			else {
				message = message + lineBreak
						+ Utils.makeTextBoldWithColor(SMoKEMetaData.getAgeRestriction2Title() + " is NOT allowed! Minimum Age is " + SMoKEMetaData.getAgeRestriction2Age() + "!", fontSize, false, Constants.RED, false);
			}
		}

		// Underage unless both checks pass, so a single failed restriction counts as a failure
		// even though its color is yellow.
		underage = true;
		String closeMessage = "<br>Press ESCAPE to close.";

		if (ageCheck1 && ageCheck2) {
			underage = false;
			message = message + Utils.makeTextBoldWithColor(closeMessage, fontSize, false, Constants.GREEN, false);
		}
		else if (!ageCheck1 && !ageCheck2) {
			message = message + Utils.makeTextBoldWithColor(closeMessage, fontSize, false, Constants.RED, false);
		}
		else {
			message = message + Utils.makeTextBoldWithColor(closeMessage, fontSize, false, Constants.YELLOW, false);
		}

		message = message + "</html>";

		return message;
	}

	public String getName() {
		return name;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public DateTime getExpirationDate() {
		return expirationDate;
	}

	public int getAge() {
		return age;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return "Birthday =" + dateTime + " [age=" + age + "]";
	}

	public Integer getUserIdWhoAcquired() {
		return userIdWhoAcquired;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isFailure() {
		return underage;
	}

	public boolean isSuccessful() {
		return !underage;
	}
}
