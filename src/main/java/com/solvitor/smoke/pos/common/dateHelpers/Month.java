/*
 * Represents a calendar month, optionally tied to a year, and gives its display name, neighbouring
 * months, text labels and the time interval it covers. Names come from getMonths, which formats a
 * date in each month with a shared month formatter, so every public constructor builds all twelve
 * names to look up one. The interval is computed on first use and cached, and a month number of -1
 * stands for a whole year.
 */
package com.solvitor.smoke.pos.common.dateHelpers;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Month {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * monthNum runs 1 to 12, or is -1 for the all-months object; year stays -1 when no year is
	 * given.
	 */
	private int monthNum = -1;
	private int year = -1;
	private String month = null;
	private HBInterval interval = null;
	
	/**
	 * monthNum must be 1 to 12, or the array lookup throws ArrayIndexOutOfBoundsException.
	 */
	public Month(int monthNum) {
		this.monthNum = monthNum;
		this.month = getMonths()[monthNum-1].getMonth(); 
	}
	
	/**
	 * Used by getMonths so that building the names does not call back into getMonths.
	 */
	private Month(int monthNum, String month) {
		this.monthNum = monthNum;
		this.month = month;
	}
	
	public Month(int monthNum, int year) {
		this.monthNum = monthNum;
		this.month = getMonths()[monthNum-1].getMonth();
		this.year = year;
	}

	public int getMonthNum() {
		return monthNum;
	}

	public String getMonth() {
		return month;
	}
	
	/**
	 * Wraps across the year: January 2020 gives December 2019.
	 */
	public Month getPreviousMonth() {
		int pMonthNum = this.monthNum-1;
		int pYear = this.year;
		
		if (pMonthNum == 0) {
			pYear--;
			pMonthNum = 12;
		}
		
		return new Month(pMonthNum, pYear);
	}
	
	/**
	 * Wraps forward: December 2020 gives January 2021.
	 */
	public Month getNextMonth() {
		int nMonthNum = this.monthNum+1;
		int nYear = this.year;
		
		if (nMonthNum == 12+1) {
			nYear++;
			nMonthNum = 1;
		}
		
		return new Month(nMonthNum, nYear);
	}
	
	@Override
	public String toString() {
		return this.month;
	}
	
	public static Month[] getMonths() {
		Month[] months = new Month[12];
		
		for (int i = 1; i <= 12; i++) {
			// The year 2015 only fixes a date to format; the formatter's month output is what is
			// kept.
			String monthString = Constants.TIME_FORMAT_MONTH.format(new DateTime(2015, i, 1, 1, 1).getMillis());
			months[i-1] = new Month(i, monthString);
		}
		
		return months;
	}
	
	public String getMonthSalesString() {
		return getMonthSalesString(this.year);
	}
	
	public String getMonthSalesString(int year) {
		return getMonthString(year)+" Sales";
	}
	
	/**
	 * Joins the year with the month name, unlike getDescriptionForMonth, which uses the padded
	 * number.
	 */
	public String getMonthString(int year) {
		return year+"-"+this.month;
	}
	
	public static Month getMonth(int monthOfYear, int year) {
		return new Month(monthOfYear, year);
	}
	
	public String getDescription() {
		return getDescriptionForMonth(this);
	}
	
	public static String getDescriptionForCurrentMonth() {
		DateTime now = new DateTime();
		return getDescriptionForMonth(now.getYear(), now.getMonthOfYear());
	}
	
	/**
	 * Pads the month to two digits: 2024 and 3 give 2024-03.
	 */
	public static String getDescriptionForMonth(int y, int m) {
		return y + "-" + StringUtils.leftPad(String.valueOf(m), 2, "0");
	}
	
	public static String getDescriptionForMonth(Month m) {
		return getDescriptionForMonth(m.getYear(), m.getMonthNum());
	}
	
	/**
	 * A month of -1 selects the whole year, from the first day of January to the last day of
	 * December.
	 */
	public static HBInterval getInterval(int year, int month) {
		if (month == -1) {
			DateTime start = Utils.getFirstDateOfMonth(year, 1);
			DateTime december = Utils.getFirstDateOfMonth(year, 12);
			DateTime end = Utils.getLastDayOfMonth(december, true);
			return new HBInterval(start, end);
		}
		else {
			DateTime start = Utils.getFirstDateOfMonth(year, month);
			DateTime end = Utils.getLastDayOfMonth(start, true);
			return new HBInterval(start, end);
		}
	}
	
	/**
	 * The interval is cached after the first call; year and monthNum never change after
	 * construction, so the cache stays valid.
	 */
	public HBInterval getInterval() {
		if (this.interval == null) {
			this.interval = getInterval(this.year, this.monthNum);
		}
		return interval;
	}
	
	
	public static HBInterval getIntervalForCurrentMonth() {
		DateTime now = new DateTime();
		return getInterval(now.getYear(), now.getMonthOfYear());
	}
	
	public static HBInterval getIntervalForMonth(DateTime d) {
		return getInterval(d.getYear(), d.getMonthOfYear());
	}
	
	public static Month getMonth(DateTime dt) {
		int monthNum = dt.getMonthOfYear();
		int year = dt.getYear();
		return new Month(monthNum, year);
	}

	public int getYear() {
		return year;
	}
	
	public DateTime getStart() {
		return getInterval().getStart();
	}

	public long getStartMillis() {
		return getInterval().getStartMillis();
	}

	public DateTime getEnd() {
		return getInterval().getEnd();
	}

	public long getEndMillis() {
		return getInterval().getEndMillis();
	}

	public boolean contains(DateTime date) {
		return getInterval().contains(date);
	}
	
	public static Month getCurrentMonth() {
		return getMonth(new DateTime());
	}

	public boolean contains(long millis) {
		return getInterval().contains(millis);
	}
	
	public static Month getAllMonthsObject() {
		return new Month(-1, "ALL MONTHS");
	}



	/**
	 * Parses a short month name with the default locale, so Mar gives 3; text that does not parse
	 * makes Joda throw IllegalArgumentException.
	 */
	public static int getMonth(String monthString) {
		DateTimeFormatter format = DateTimeFormat.forPattern("MMM");
		DateTime parsed = format.parseDateTime(monthString);
		return parsed.getMonthOfYear();
	}
}
