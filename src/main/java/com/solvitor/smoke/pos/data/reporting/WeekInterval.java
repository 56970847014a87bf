/*
 * Pairs a year and week number with an HBInterval, all set once in the constructor and only read
 * afterwards.
 */
package com.solvitor.smoke.pos.data.reporting;

public class WeekInterval {

	int			weekNumber	= 0;
	int			year				= 0;
	HBInterval	interval		= null;

	public WeekInterval(int year, int weekNumber, HBInterval interval) {
		super();
		this.year = year;
		this.weekNumber = weekNumber;
		this.interval = interval;
	}

	public int getYear() {
		return year;
	}

	public int getWeekNumber() {
		return weekNumber;
	}

	public HBInterval getInterval() {
		return interval;
	}

}
