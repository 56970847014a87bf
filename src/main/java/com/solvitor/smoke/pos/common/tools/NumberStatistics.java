/*
 * Holds a precomputed minimum, maximum, average, sum and count for a set of numbers; it does no
 * arithmetic itself.
 */
package com.solvitor.smoke.pos.common.tools;

public class NumberStatistics {
	
	Number min = 0;
	Number max = 0;
	Number avg = 0;
	Number sum = 0;
	int count = 0;
	
	/**
	 * count is unboxed here, so it must not be null.
	 */
	public NumberStatistics(Number min, Number max, Number avg, Number sum, Integer count) {
		this.min = min;
		this.max = max;
		this.avg = avg;
		this.sum = sum;
		this.count = count;
	}
	
	public Number getMin() {
		return min;
	}
	public Number getMax() {
		return max;
	}
	public Number getAvg() {
		return avg;
	}
	public Number getSum() {
		return sum;
	}
	/**
	 * The int getters require the stored Number to be an Integer, and the double getters require a
	 * Double; any other subclass throws ClassCastException.
	 */
	public int getMinIntValue() {
		return ((Integer)min).intValue();
	}
	public int getMaxIntValue() {
		return ((Integer)max).intValue();
	}
	public int getAvgIntValue() {
		return ((Integer)avg).intValue();
	}
	public int getSumIntValue() {
		return ((Integer)sum).intValue();
	}
	public double getMinDoubleValue() {
		return ((Double)min).doubleValue();
	}
	public double getMaxDoubleValue() {
		return ((Double)max).doubleValue();
	}
	public double getAvgDoubleValue() {
		return ((Double)avg).doubleValue();
	}
	public double getSumDoubleValue() {
		return ((Double)sum).doubleValue();
	}
}
