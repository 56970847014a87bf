/*
 * Holds the data read from one ID scan and judges it against up to two age limits from the shop
 * metadata. The data is the name, address, birthday, expiration, age, source type and acquiring
 * user. getDisplayMessage builds the HTML verdict and, as a side effect, sets the underage flag
 * that isFailure and isSuccessful report. Read those two only after getDisplayMessage has run;
 * before that the result counts as successful.
 */
package com.solvitor.smoke.pos.data.misc.idScanAndBirthday;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;

import org.joda.time.DateTime;

public class IDScanResult
{
	private String name = null;
	private String address = null;
	private String city = null;
	private String state = null;
	private String zip = null;
	private boolean underage = false;
	private DateTime dateTime = null;
	private DateTime expirationDate = null;
	private int age = -1;
	private String type = null;
	private Integer userIdWhoAcquired = null;

	public IDScanResult( String name, String address, String city, String state, String zip, DateTime dateTime, DateTime expirationDate, int age, String type, Integer userIdWhoAcquired )
	{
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

	public String getDisplayMessage()
	{
		String message = "<html><center>";
		Integer fontSize = 6;
		boolean ageCheck1 = false;
		boolean ageCheck2 = false;

		// A restriction with no configured age counts as passed. With neither configured, every
		// age passes, even the default -1.
		if ( SMoKEMetaData.getAgeRestriction1Age() != null )
			ageCheck1 = this.age >= SMoKEMetaData.getAgeRestriction1Age();
		else
			ageCheck1 =	true;
		
		if ( SMoKEMetaData.getAgeRestriction2Age() != null )
			ageCheck2 = this.age >= SMoKEMetaData.getAgeRestriction2Age();
		else
			ageCheck2 =	true;

		// Overwrites the field itself, so getName returns "Customer" after the first display call.
		if ( name == null || name.length() == 0 )
			name = "Customer";

		String ageString = name + " is " + age;

		// The headline is green only when both checks pass; any failure makes it yellow. Example:
		// limits 18 and 21 with age 19 give a yellow headline, a green line for the first
		// restriction and a red line naming minimum age 21.
		if ( ageCheck1 && ageCheck2 )
		{
			message += Utils.makeTextBoldWithColor( ageString, fontSize, false, Constants.GREEN, false );
		}
		else if ( ageCheck1 && ageCheck2 )
		{
			message += Utils.makeTextBoldWithColor( ageString, fontSize, false, Constants.RED, false );
		}
		else
		{
			message += Utils.makeTextBoldWithColor( ageString, fontSize, false, Constants.YELLOW, false );
		}

		String lineBreak = "<br>";
		
		// A line is added only for each restriction that has a configured age.
		if ( SMoKEMetaData.getAgeRestriction1Age() != null )
		{
			if ( ageCheck1 )
				message += lineBreak + Utils.makeTextBoldWithColor( SMoKEMetaData.getAgeRestriction1Title() + " is allowed!", fontSize, false, Constants.GREEN, false );
			else
				message += lineBreak + Utils.makeTextBoldWithColor( SMoKEMetaData.getAgeRestriction1Title() + " is NOT allowed! Minimum Age is " + SMoKEMetaData.getAgeRestriction1Age() + "!", fontSize, false, Constants.RED, false );
		}
		
		if ( SMoKEMetaData.getAgeRestriction2Age() != null )
		{
			if ( ageCheck2 )
				message += lineBreak + Utils.makeTextBoldWithColor( SMoKEMetaData.getAgeRestriction2Title() + " is allowed!", fontSize, false, Constants.GREEN, false );
			else
				message += lineBreak + Utils.makeTextBoldWithColor( SMoKEMetaData.getAgeRestriction2Title() + " is NOT allowed! Minimum Age is " + SMoKEMetaData.getAgeRestriction2Age() + "!", fontSize, false, Constants.RED, false );
		}

		// Underage is assumed until both checks pass; this method is the only place the flag is
		// written.
		underage = true;

		// Starts with its own line break, so it follows the last restriction line directly.
		String closeMessage = "<br>Press ESCAPE to close.";
		if ( ageCheck1 && ageCheck2 )
		{
			underage = false;
			message += Utils.makeTextBoldWithColor( closeMessage, fontSize, false, Constants.GREEN, false );
		}
		else if ( ageCheck1 && ageCheck2 )
		{
			message += Utils.makeTextBoldWithColor( closeMessage, fontSize, false, Constants.RED, false );
		}
		else
		{
			message += Utils.makeTextBoldWithColor( closeMessage, fontSize, false, Constants.YELLOW, false );
		}

		message += "</html>";

		return message;
	}

	public String getName()
	{
		return name;
	}

	public DateTime getBirthday()
	{
		// dateTime holds the birthday; this trims it to the start of that day.
		return Utils.getStartOfDayForDate( dateTime );
	}

	public DateTime getDateTime()
	{
		return dateTime;
	}

	public DateTime getExpirationDate()
	{
		return expirationDate;
	}

	public int getAge()
	{
		return age;
	}

	public String getType()
	{
		return type;
	}

	@Override
	public String toString()
	{
		return "Birthday =" + this.dateTime + " [age=" + age + "]";
	}

	public Integer getUserIdWhoAcquired()
	{
		return userIdWhoAcquired;
	}

	public void setType( String type )
	{
		this.type = type;
	}

	public boolean isFailure()
	{
		return underage;
	}

	public boolean isSuccessful()
	{
		return !underage;
	}

	public boolean wasScannedOrVerifiedByEmployee()
	{
		boolean b = false;

		// Only the exact type "2D Scanner" counts; a null type or any other value returns false.
		if ( getType() != null && getType().equals( "2D Scanner" ) )
			b = true;

		return b;
	}
}
