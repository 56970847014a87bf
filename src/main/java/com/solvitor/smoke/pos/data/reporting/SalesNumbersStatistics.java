/*
 * Collects one number per period for a year. It keeps a running total, a count of periods with
 * positive sales, and the highest and lowest numbers, together with the period label and day
 * details where each occurred. Only numbers flagged in addNumber take part in the min and max,
 * while every number feeds the total and average.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.misc.reporting.DayInformation;

import java.util.ArrayList;

public class SalesNumbersStatistics {
	int year = -1;
	ArrayList<Double> numbers = new ArrayList<Double>();
	int daysOfSales = 0;
	/**
	 * Starts at the largest double so the first flagged number becomes the minimum. max starts at
	 * 0, so only positive numbers can become the maximum.
	 */
	double min = Double.MAX_VALUE;
	double max = 0.0;
	double total = 0.0;
	String minPeriodString = null;
	String maxPeriodString = null;
	DayInformation minDayInformation = null;
	DayInformation maxDayInformation = null;
	
	public SalesNumbersStatistics(int year) {
		this.year = year;
	}
	
	public void addNumber(DayInformation dayInformation, String periodString,
			double number, boolean useTowardsMaxMin) {
		// Strict comparisons keep the earliest period when values tie. Example: flagged 0, 50 and
		// 30 give max 50, min 0, total 80 and count 2.
		if (useTowardsMaxMin) {
			if (number > this.max) {
				this.max = number;
				maxPeriodString = periodString;
				maxDayInformation = dayInformation;
			}
			if (number < this.min) {
				this.min = number;
				minPeriodString = periodString;
				minDayInformation = dayInformation;
			}
		}
		total += number;
		numbers.add(number);
		// Zero and negative numbers count towards the total and average but not towards days of
		// sales.
		if (number > 0.0)
			daysOfSales++;
	}

	public int getYear() {
		return year;
	}

	public double getAverage() {
		return Utils.round(Utils.averageList(numbers));
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public double getTotal() {
		return Utils.round(total);
	}

	public String getMinPeriodString(boolean returnNotAvailableIfNull) {
		// The minimum stays null until a flagged number sets it; the flag swaps null for a
		// readable message.
		if (returnNotAvailableIfNull && minPeriodString == null)
			return "Not available yet.";
		return minPeriodString;
	}

	public String getMaxPeriodString(boolean returnNotAvailableIfNull) {
		if (returnNotAvailableIfNull && maxPeriodString == null)
			return "Not available yet.";
		return maxPeriodString;
	}
	
	/**
	 * Counts only positive numbers, not every number added.
	 */
	public int getCount() {
		return daysOfSales;
	}

	public DayInformation getMinDayInformation() {
		return minDayInformation;
	}

	public DayInformation getMaxDayInformation() {
		return maxDayInformation;
	}

	@Override
	public String toString() {
		return "SalesNumbersStatistics [year=" + year + ", numbers=" + numbers + ", daysOfSales="
				+ daysOfSales + ", min=" + min + ", max=" + max + ", total=" + total
				+ ", minPeriodString=" + minPeriodString + ", maxPeriodString=" + maxPeriodString
				+ ", minDayInformation=" + minDayInformation + ", maxDayInformation="
				+ maxDayInformation + "]";
	}
}
