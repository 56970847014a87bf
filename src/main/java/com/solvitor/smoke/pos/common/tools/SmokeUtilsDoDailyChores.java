/*
 * Command-line entry point that only asks SmokeUtils for the first day of sales.
 */
package com.solvitor.smoke.pos.common.tools;

import com.solvitor.smoke.pos.common.SmokeUtils;

import org.joda.time.DateTime;

public class SmokeUtilsDoDailyChores {

	public static void main(String... args){
		DateTime startDate = new DateTime();
		SmokeUtils.getFirstDayOfSales();
	}

}
