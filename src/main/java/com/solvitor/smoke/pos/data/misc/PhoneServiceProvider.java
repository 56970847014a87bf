/*
 * Holds one phone carrier's name with two address suffixes for email-to-text gateways: one for
 * short messages and one for long ones. createFromResultSet maps a database row into it.
 */
package com.solvitor.smoke.pos.data.misc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PhoneServiceProvider {

	public static final String UNKNOWN = "UNKNOWN";

	private String name = null;
	private String sms = null;
	private String mms = null;

	public PhoneServiceProvider(String name, String sms, String mms) {
		this.name = name;
		this.sms = sms;
		this.mms = mms;
	}

	public String getName() {
		return name;
	}

	public String getSms() {
		return sms;
	}

	public String getMms() {
		return mms;
	}

	public static PhoneServiceProvider createFromResultSet(ResultSet rs) throws SQLException {
		// emailAddress becomes the short (sms) suffix and longEmailAddress the long (mms) suffix.
		String phoneServiceProvider = rs.getString("phoneServiceProvider");
		String emailAddress = rs.getString("emailAddress");
		String longEmailAddress = rs.getString("longEmailAddress");
		return new PhoneServiceProvider(phoneServiceProvider, emailAddress, longEmailAddress);
	}

}
