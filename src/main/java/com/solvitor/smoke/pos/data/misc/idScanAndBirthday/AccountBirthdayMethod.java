/*
 * Describes how an account's birthday was obtained: by employee verification or by ID scan, which
 * user did it, and when. toString renders this as one line, e.g. "ID SCANNED by <short user name>
 * on <date and time>".
 */
package com.solvitor.smoke.pos.data.misc.idScanAndBirthday;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;

import org.joda.time.DateTime;

public class AccountBirthdayMethod
{
	/**
	 * Indexed directly by type, so type must be 0, 1 or 2 or toString throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] TYPES = { "Unknown", "EMPLOYEE VERIFIED", "ID SCANNED" };
	private static final int TYPE_UNKNOWN = 0;

	public static final int TYPE_EMPLOYEE_AGE_VERIFICATION = 1;
	public static final int TYPE_ID_SCAN = 2;

	private DateTime dateObtained = null;
	private Integer userIdWhoAcquired = null;
	private int type = TYPE_UNKNOWN;

	/**
	 * The pair's key is read as the acquiring user's id and its value as the date obtained.
	 */
	public AccountBirthdayMethod( int type, KeyValuePair kvp )
	{
		this.type = type;
		this.userIdWhoAcquired = kvp.getKeyAsInteger();
		this.dateObtained = kvp.getValueAsDateTime();
	}

	@Override
	public String toString()
	{
		return TYPES[ type ] + " by " + SMoKEMetaData.getUserNameShort( userIdWhoAcquired ) + " on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format( dateObtained.getMillis() );
	}
}
