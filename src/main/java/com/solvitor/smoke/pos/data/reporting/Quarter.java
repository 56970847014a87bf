/*
 * Models one calendar quarter of a year, fixing its first and last month and day and building
 * start, end and an HBInterval from them at construction. Static helpers find the quarter that
 * holds a date by building each of the four in turn and testing containment. Instance methods step
 * to neighbouring quarters, order quarters by start, and count days through the quarter against
 * the current time.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class Quarter implements Comparable<Quarter>
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	private int year = 0;
	private int quarter = 0;
	private int startMonth = 0;
	private int startDay = 0;
	private int endMonth = 0;
	private int endDay = 0;
	private DateTime start = null;
	private DateTime end = null;
	private HBInterval interval = null;
	public Quarter(int year, int quarter)
	{
		this.year = year;
		this.quarter = quarter;
		setDates(quarter);
	}
	/**
	 * Quarter 1 runs January 1 to March 31, 2 April 1 to June 30, 3 July 1 to September 30, and 4
	 * October 1 to December 31. year must already be set, because the dates are built from it.
	 */
	private void setDates(int quarter)
	{
		switch(quarter)
		{
		case 1:
			startMonth = 1;
			startDay = 1;
			endMonth = 3;
			endDay = 31;
			break;
		case 2:
			startMonth = 4;
			startDay = 1;
			endMonth = 6;
			endDay = 30;
			break;
		case 3:
			startMonth = 7;
			startDay = 1;
			endMonth = 9;
			endDay = 30;
			break;
		case 4:
			startMonth = 10;
			startDay = 1;
			endMonth = 12;
			endDay = 31;
			break;
		}
		start = Utils.getStartOfDayForDate(year, startMonth, startDay);
		end = Utils.getEndOfDayForDate(year, endMonth, endDay);
		interval = new HBInterval(start, end);
	}
	public boolean contains(DateTime date)
	{
		// Both bounds are inclusive, so a date exactly on the interval's start or end millisecond
		// counts as inside.
		if( (date.getMillis() >= interval.getStartMillis()) && 
		    (date.getMillis() <= interval.getEndMillis()))
			return true;
		return false;
	}
	public static int getQuarterNumberForDate(DateTime date)
	{
		Quarter q1 = new Quarter(date.getYear(), 1);
		if(q1.contains(date))
			return 1;
		Quarter q2 = new Quarter(date.getYear(), 2);
		if(q2.contains(date))
			return 2;
		Quarter q3 = new Quarter(date.getYear(), 3);
		if(q3.contains(date))
			return 3;
		Quarter q4 = new Quarter(date.getYear(), 4);
		if(q4.contains(date))
			return 4;
		// 0 means the date fell in none of the four intervals.
		return 0;
	}
	public static Quarter getQuarterForQuarterNumber(int year, int quarter)
	{
		return new Quarter(year, quarter);
	}
	public static Quarter getQuarterForMonth(int year, int month)
	{
		// Uses day 1 of the month at 01:01, which lies inside whichever quarter holds that month;
		// for example, month 5 lands in quarter 2.
		return getQuarterForDate(new DateTime(year, month, 1, 1, 1));
	}
	public static Quarter getQuarterForDate(DateTime date)
	{
		LOGGER.info(date);
		Quarter q1 = new Quarter(date.getYear(), 1);
		LOGGER.info(q1.getInterval());
		if(q1.contains(date))
			return q1;
		Quarter q2 = new Quarter(date.getYear(), 2);
		if(q2.contains(date))
			return q2;
		Quarter q3 = new Quarter(date.getYear(), 3);
		if(q3.contains(date))
			return q3;
		Quarter q4 = new Quarter(date.getYear(), 4);
		if(q4.contains(date))
			return q4;
		// Returns null when no quarter contains the date, matching the 0 result of
		// getQuarterNumberForDate.
		return null;
	}
	public int getYear()
	{
		return year;
	}
	public int getStartMonth()
	{
		return startMonth;
	}
	public int getStartDay()
	{
		return startDay;
	}
	public int getEndMonth()
	{
		return endMonth;
	}
	public int getEndDay()
	{
		return endDay;
	}
	public DateTime getStart()
	{
		return start;
	}
	public DateTime getEnd()
	{
		return end;
	}
	public String toString()
	{
		return getQuarterString();
	}
	public int getQuarter()
	{
		return quarter;
	}
	public String getQuarterSalesString()
	{
		return getQuarterString() + " Sales";
	}
	public String getQuarterString()
	{
		// The year comes from start, so quarter 3 of a year renders as that year followed by
		// "-Q3".
		return start.getYear() + "-Q" + quarter;
	}
	public HBInterval getInterval()
	{
		return interval;
	}
	public static Quarter getCurrentQuarter()
	{
		return Quarter.getQuarterForDate(new DateTime());
	}
	public Quarter getPreviousQuarter()
	{
		// Quarter 1 wraps to quarter 4 of the previous year.
		if(quarter == 1)
			return new Quarter(year - 1, 4);
		return new Quarter(year, quarter - 1);
	}
	public Quarter getNextQuarter()
	{
		// Quarter 4 wraps to quarter 1 of the next year.
		if(quarter == 4)
			return new Quarter(year + 1, 1);
		return new Quarter(year, quarter + 1);
	}
	@Override
	public int compareTo(Quarter o)
	{
		return start.compareTo(o.start);
	}
	/**
	 * Equality is decided by year and quarter number only.
	 */
	public boolean equals(Quarter q)
	{
		return year == q.getYear() && quarter == q.getQuarter();
	}
	public int getDaysInQuarter()
	{
		// Days.daysBetween counts whole days only, dropping any fractional remainder between start
		// and end.
		Days d = Days.daysBetween(start, end);
		return d.getDays();
	}
	public int getRemainingDaysInQuarter()
	{
		return getDaysInQuarter() - getDaysIntoQuarter();
	}
	public int getDaysIntoQuarter()
	{
		// Measured against the current time, so for a past quarter this exceeds getDaysInQuarter
		// and getRemainingDaysInQuarter turns negative; for a future quarter this value itself is
		// negative.
		Days dUntilNow = Days.daysBetween(start, new DateTime());
		return dUntilNow.getDays();
	}
}
