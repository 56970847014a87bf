package com.solvitor.smoke.common;

import org.joda.time.DateTime;

/**
 * Entry point for chores run at startup.
 */
public class SmokeUtilsDoDailyChores
{

	public static void main(String... args)
	{
		// The DateTime is built and discarded.
		new DateTime();
		SmokeUtils.getFirstDayOfSales();

	}
}
