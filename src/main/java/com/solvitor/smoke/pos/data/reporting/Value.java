/*
 * Wraps one report cell amount together with the amount in the previous column, and renders it as
 * text showing growth against that earlier value. toString uses plain integer formatting when
 * noFormatting is set and currency formatting otherwise. It appends the percentage and absolute
 * change only when the previous value is nonzero.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;

import java.util.Objects;

import org.joda.time.DateTime;

public class Value {

	DateTime	dateTime					= null;
	String		label							= null;
	Double		value							= null;
	/**
	 * Zero means there is nothing to compare against, and toString then shows only the amount.
	 */
	Double		previousColumnValue	= 0.0;
	boolean		noFormatting				= false;
	boolean		makeBold						= false;

	public Value(int value, int previousColumnValue) {
		super();
		this.value = (double) value;
		this.previousColumnValue = (double) previousColumnValue;
	}

	public Value(double value, double previousColumnValue) {
		super();
		this.value = value;
		this.previousColumnValue = previousColumnValue;
	}

	public Value(int value, int previousColumnValue, boolean noFormatting) {
		super();
		this.value = (double) value;
		this.previousColumnValue = (double) previousColumnValue;
		this.noFormatting = noFormatting;
	}

	public Value(DateTime dateTime, String label, Double value, Double previousColumnValue, boolean makeBold) {
		super();
		this.dateTime = dateTime;
		this.label = label;
		this.value = value;
		this.previousColumnValue = previousColumnValue;
		this.makeBold = makeBold;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public boolean isMakeBold() {
		return makeBold;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		String l = "";

		if (label != null) {
			l = label + " - ";
		}

		if (noFormatting) {
			if (value != null) {
				if (previousColumnValue == 0) {
					l += (int) value.doubleValue();
				} else {
					l += (int) value.doubleValue() + " (" + getGrowthPercentage() + "% / " + getGrowthDifference() + ")";
				}
			} else {
				l += "0";
			}
		} else {
			if (value != null) {
				if (previousColumnValue == 0) {
					l += Constants.CURRENCY.format(value);
				} else {
					// For example, 120 against 100 gives 1.2 - 1 = 0.2, times 100 is about 20,
					// rounded to one place, plus a difference of 20 passed through CURRENCY.
					l += Constants.CURRENCY.format(value) + " (" + getGrowthPercentage() + "% / " + Constants.CURRENCY.format(Integer.valueOf(getGrowthDifference())) + ")";
				}
			} else {
				l += "$0.00";
			}
		}
		return l;
	}

	private int getGrowthDifference() {
		// Casting truncates toward zero after subtracting, so 10.75 against 10.00 gives 0.
		return (int) (value - previousColumnValue);
	}

	public boolean isGrowth() {
		return value > previousColumnValue;
	}

	private double getGrowthPercentage() {
		// Prevents a division by zero. toString checks the same condition first, so it never
		// reaches this branch.
		if (previousColumnValue == 0) {
			return 100.0;
		}
		return Utils.round(((value.doubleValue() / previousColumnValue.doubleValue()) - 1) * 100.0, 1);
	}

	public Double getAmount() {
		return value;
	}

	public boolean isEqual() {
		// Compares the boxed Doubles by value rather than identity, so 5.0 matches 5.0 and two
		// nulls also count as equal.
		return Objects.equals(value, previousColumnValue);
	}

}
