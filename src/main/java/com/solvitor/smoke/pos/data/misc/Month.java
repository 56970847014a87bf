/*
 * Represents a calendar month, shown by its name, with an optional year (-1 until set), and turns
 * it into a date interval and text labels. Constructors look up the month name by position in the
 * 12 entries from getMonths, so monthNum must be in 1–12, or the array index fails. The interval
 * is computed once per object and then reused by the start, end and contains queries.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Interval;

public class Month
{
	private static final Logger LOGGER = LogManager.getLogger();
	private int					monthNum	= -1;
	private int					year		= -1;
	private String				month		= null;
	/**
	 * Stays null until getInterval is first called, then holds that result for all later calls.
	 */
	private Interval			interval	= null;

	public Month(int monthNum)
	{
		this.monthNum = monthNum;
		this.month = getMonths()[monthNum - 1].getMonth();
	}

	private Month(int monthNum, String month)
	{
		this.monthNum = monthNum;
		this.month = month;
	}

	public Month(int monthNum, int year)
	{
		this.monthNum = monthNum;
		this.month = getMonths()[monthNum - 1].getMonth();
		this.year = year;
	}

	public int getMonthNum()
	{
		return this.monthNum;
	}

	public String getMonth()
	{
		return this.month;
	}

	/**
	 * Wraps across years: January of 2020 gives December of 2019. A month made without a year
	 * keeps -1 here, so the wrap gives -2.
	 */
	public Month getPreviousMonth()
	{
		int pMonthNum = this.monthNum - 1;
		int pYear = year;
		if (pMonthNum == 0)
		{
			pYear = pYear - 1;
			pMonthNum = 12;
		}

		return new Month(pMonthNum, pYear);
	}

	public Month getNextMonth()
	{
		int nMonthNum = this.monthNum + 1;
		int nYear = year;
		if (nMonthNum == 13)
		{
			nYear = nYear + 1;
			nMonthNum = 1;
		}

		return new Month(nMonthNum, nYear);
	}

	@Override
	public String toString()
	{
		return this.month;
	}

	/**
	 * Builds 12 new objects each time, named by formatting the first day of each month in a fixed
	 * year with the shared month format.
	 */
	public static Month[] getMonths()
	{
		Month[] months = new Month[12];
		for (int i = 1; i <= 12; i++)
		{
			String monthString = Constants.TIME_FORMAT_MONTH.format(new DateTime(2015, i, 1, 1, 1).getMillis());
			months[i - 1] = new Month(i, monthString);
		}
		return months;
	}

	public String getMonthSalesString()
	{
		return getMonthSalesString(year);
	}

	public String getMonthSalesString(int year)
	{
		return getMonthString(year) + " Sales";
	}

	public String getMonthString(int year)
	{
		// Uses the month name, not its number, so it differs from getDescriptionForMonth.
		return year + "-" + month;
	}

	public static Month getMonth(int monthOfYear, int year)
	{
		return new Month(monthOfYear, year);
	}

	public String getDescription()
	{
		return getDescriptionForMonth(this);
	}

	public static String getDescriptionForCurrentMonth()
	{
		DateTime now = new DateTime();
		return getDescriptionForMonth(now.getYear(), now.getMonthOfYear());
	}

	public static String getDescriptionForMonth(int y, int m)
	{
		// Pads the month number to two digits: year 2020, month 3 gives "2020-03".
		return y + "-" + StringUtils.leftPad(String.valueOf(m), 2, "0");
	}

	public static String getDescriptionForMonth(Month m)
	{
		return getDescriptionForMonth(m.getYear(), m.getMonthNum());
	}

	// A month of -1 yields the interval for the whole year
	public static Interval getInterval(int year, int month)
	{
		// Whole year: from the first date of January to the last day of December, as Utils
		// computes them.
		if (month == -1)
		{
			DateTime start = Utils.getFirstDateOfMonth(year, 1);
			DateTime december = Utils.getFirstDateOfMonth(year, 12);
			DateTime end = Utils.getLastDayOfMonth(december, true);

			return new Interval(start, end);
		}
		else
		{
			DateTime start = Utils.getFirstDateOfMonth(year, month);
			DateTime end = Utils.getLastDayOfMonth(start, true);

			return new Interval(start, end);
		}
	}

	public Interval getInterval()
	{
		if (interval == null)
		{
			interval = getInterval(year, monthNum);
		}
		return interval;
	}

	public static Interval getIntervalForCurrentMonth()
	{
		DateTime now = new DateTime();
		return getInterval(now.getYear(), now.getMonthOfYear());
	}

	public static Interval getIntervalForMonth(DateTime d)
	{
		return getInterval(d.getYear(), d.getMonthOfYear());
	}

	public static Month getMonth(DateTime dt)
	{
		int monthNum = dt.getMonthOfYear();
		int year = dt.getYear();

		Month m = new Month(monthNum, year);
		return m;
	}

	public int getYear()
	{
		return year;
	}

	public DateTime getStart()
	{
		return getInterval().getStart();
	}

	public long getStartMillis()
	{
		return getInterval().getStartMillis();
	}

	public DateTime getEnd()
	{
		return getInterval().getEnd();
	}

	public long getEndMillis()
	{
		return getInterval().getEndMillis();
	}

	public boolean contains(DateTime date)
	{
		return getInterval().contains(date);
	}

	public static Month getCurrentMonth()
	{
		return getMonth(new DateTime());
	}

	public boolean contains(long millis)
	{
		return getInterval().contains(millis);
	}

	/**
	 * Uses -1 as the month number, so its interval takes the whole-year branch for its year of -1.
	 * It has no position in getMonths, so getPreviousMonth and getNextMonth on it throw.
	 */
	public static Month getAllMonthsObject()
	{
		return new Month(-1, "ALL MONTHS");
	}
}
