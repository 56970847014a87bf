/*
 * Holds the display text for one day of store hours and, when built from a date, the time interval
 * the store is open that day. The date-based constructor labels the day. It then either builds an
 * empty interval for a closed day, or parses the opening and closing times onto that date, pushing
 * early-morning closings to the following day. The string-only constructor leaves the interval
 * null.
 */
package com.solvitor.smoke.pos.data.store;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalTime;

public class StoreHoursForDay
{

	private Interval interval = null;
	private String name = null;
	private String date = null;
	private String hours_open = null;
	private String hours_closed = null;
	private String exception = null;

	public StoreHoursForDay(DateTime dateTime, String hours_open, String hours_closed, String exception)
	{
		// Only a dateTime exactly equal to today's start of day, in both instant and chronology,
		// is labelled TODAY; any later time today shows the weekday name.
		if (dateTime.equals(Utils.getStartOfDayForToday()))
			name = "TODAY";
		else
			name = Constants.TIME_FORMAT_DAY_OF_WEEK.format(dateTime.getMillis());
		date = Constants.TIME_FORMAT_MONTH_DAY.format(dateTime.getMillis());
		this.hours_open = hours_open;
		this.hours_closed = hours_closed;
		this.exception = exception;

		// setup intervals for this day

		if (hours_open.equals("CLOSED"))
		{
			// Start and end are the same instant, giving a zero-length interval; hours_closed is
			// not read on this path.
			interval = new Interval(Utils.getStartOfDayForDate(dateTime), Utils.getStartOfDayForDate(dateTime));
		}
		else
		{
			// Both strings must match TIME_FORMAT_TIME_OBJECT or parsing throws. Only the hour and
			// minute are kept, and the seconds are set to 0.
			LocalTime startTime = Constants.TIME_FORMAT_TIME_OBJECT.parseLocalTime(hours_open);
			LocalTime endTime = Constants.TIME_FORMAT_TIME_OBJECT.parseLocalTime(hours_closed);

			// YEAR, MONTH, DAY_OF_MONTH
			DateTime start = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(),
					startTime.getHourOfDay(), startTime.getMinuteOfHour(), 0);
			DateTime end = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(),
					endTime.getHourOfDay(), endTime.getMinuteOfHour(), 0);

			if (endTime.getHourOfDay() < 9) // closing before 9:00 belongs to the next day
				end = end.plusDays(1);

			// Joda's Interval throws when end is before start. Example: open 10:00 and close 09:30
			// fails, because hour 9 is not moved to the next day. Open 18:00 and close 02:00
			// works, with the end becoming 02:00 the next day.
			interval = new Interval(start, end);
		}

	}

	public StoreHoursForDay(String name, String date, String hours_open, String hours_closed, String exception)
	{
		this.name = name;
		this.date = date;
		this.hours_open = hours_open;
		this.hours_closed = hours_closed;
		this.exception = exception;
	}

	/**
	 * Null for objects built with the string-only constructor.
	 */
	public Interval getInterval()
	{
		return interval;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getHours_open()
	{
		return hours_open;
	}

	public void setHours_open(String hours_open)
	{
		this.hours_open = hours_open;
	}

	public String getHours_closed()
	{
		return hours_closed;
	}

	public void setHours_closed(String hours_closed)
	{
		this.hours_closed = hours_closed;
	}

	public String getException()
	{
		return exception;
	}

	public void setException(String exception)
	{
		this.exception = exception;
	}

	@Override
	public String toString()
	{
		return "StoreHoursMethod2Day [name=" + name + ", date=" + date + ", hours_open=" + hours_open
				+ ", hours_closed=" + hours_closed + ", exception=" + exception + "]";
	}
}
