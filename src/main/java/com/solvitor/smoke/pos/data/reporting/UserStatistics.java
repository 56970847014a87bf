/*
 * Holds one named user's reporting figures: an ordered list of statistics, plus separate today,
 * yesterday and specific-day totals. getV flattens these into a table row of name, statistics,
 * null padding, then the specific-day and today values.
 */
package com.solvitor.smoke.pos.data.reporting;

import java.util.LinkedList;
import java.util.Vector;

public class UserStatistics {

	private String					name		= null;
	/**
	 * Kept in insertion order, because getStatistic reads it by position. getStatistics returns
	 * this same list, so callers can change it.
	 */
	private LinkedList<Double>		statistics	= new LinkedList<Double>();
	private double					today		= 0;
	private double					yesterday	= 0;
	private double					specificDay	= 0;

	public UserStatistics(String name) {
		super();
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public LinkedList<Double> getStatistics() {
		return statistics;
	}

	public void addStatistic(double statistic) {
		statistics.add(statistic);
	}

	public double getStatistic(int index) {
		return statistics.get(index);
	}

	public Vector<Object> getV(int columns) {
		Vector<Object> v = new Vector<Object>();
		v.add(name);
		for (Double d : statistics) {
			v.add(d);
		}

		// The loop runs up to and including columns. For example, 3 cells with columns 5 adds
		// three nulls, giving 6 cells. Padding is skipped when the row already has more than
		// columns cells.
		if (v.size() <= columns) {
			for (int i = v.size(); i <= columns; i++) {
				v.add(null);
			}
		}
		// When padding ran, the row holds columns+1 cells here. These two values then land at
		// indices columns+1 and columns+2, for example 6 and 7 with columns 5.
		v.add(specificDay);
		v.add(today);
		return v;
	}

	public double getToday() {
		return today;
	}

	public void setToday(double today) {
		this.today = today;
	}

	public double getSpecificDay() {
		return specificDay;
	}

	public void setSpecificDay(double specificDay) {
		this.specificDay = specificDay;
	}

	public double getYesterday() {
		return yesterday;
	}

	public void setYesterday(double yesterday) {
		this.yesterday = yesterday;
	}

	@Override
	public String toString() {
		return "UserStatistics [name=" + name + ", statistics=" + statistics + ", today=" + today + ", yesterday=" + specificDay + "]";
	}

}
