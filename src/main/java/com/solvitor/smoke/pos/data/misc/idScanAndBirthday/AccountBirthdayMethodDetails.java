/*
 * Turns an account's birthday and its scan history into a display verdict: an HTML message, a
 * colour and an allGood flag, all fixed in the constructor. Only a birthday at least 21 whole
 * years back that was scanned or verified at least once gives green and allGood.
 */
package com.solvitor.smoke.pos.data.misc.idScanAndBirthday;

import com.solvitor.smoke.pos.common.Constants;

import java.awt.Color;

import org.joda.time.DateTime;
import org.joda.time.Years;

public class AccountBirthdayMethodDetails
{
	private DateTime birthday = null;
	private Color color = null;
	private String message = "";
	private boolean allGood = false;

	public AccountBirthdayMethodDetails( AccountBirthdayMethod abmFirst, AccountBirthdayMethod abmLast, DateTime birthday, int countScannedOrVerified )
	{
		this.birthday = birthday;
		this.color = Constants.RED;

		// The cases are tried in order: no birthday, then no scan or verification, then age. The
		// first match sets the message, and the colour stays red.
		if ( birthday == null )
			this.message = "This account has not received an ID Verification.<br><br>Recommendation: Click 'Update Birthday' button and scan the ID.";
		else if ( countScannedOrVerified == 0 )
			this.message = "This account has a birthday attached, but it was not scanned.<br><br>Birthday must be scanned in to be eligible for SMS messages.<br><br>Recommendation: Click 'Update Birthday' and scan the ID.";
		else
		{
			int age = 0;
			if ( birthday != null )
			{
				// Counts whole elapsed years, so the day before the 21st birthday still yields 20
				// and fails.
				Years ageYears = Years.yearsBetween( birthday, new DateTime() );
				age = ageYears.getYears();
			}

			if ( age >= 21 )
			{
				// abmFirst and abmLast are dereferenced only here, so the other paths accept null
				// for them.
				this.message = "Customer is " + age + "!<br>" + "First Scan: " + abmFirst.toString() + "<br>" + "Last Scan: " + abmLast.toString();
				this.color = Constants.GREEN;
				this.allGood = true;
			}
			else
			{
				message = "Birthday stored on file is not 21 years old.";
			}
		}
	}

	public String getMessage()
	{
		return message;
	}

	public boolean isAllGood()
	{
		return allGood;
	}

	public Color getColor()
	{
		return color;
	}

	public DateTime getBirthday()
	{
		return birthday;
	}

	public String getBirthdayAsText()
	{
		// Gives the date with dashes after a center tag, or the placeholder text when no birthday
		// is set.
		if ( birthday != null )
			return "<center>" + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format( birthday.getMillis() );

		return "NOT SET YET";

	}
}
