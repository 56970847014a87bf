/*
 * Accumulates a count and an amount, and formats the count as a share of a separately set total
 * and the amount as a rounded average per count.
 */
package com.solvitor.smoke.pos.common.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;

public class StatIntDoubleCounter {

	int count = 0;
	double amount = 0.0;
	
	int countTotal = 0;
	Double amountTotal = null;
	
	
	public StatIntDoubleCounter(int count, double amount) {
		super();
		this.count = count;
		this.amount = amount;
	}
	
	public StatIntDoubleCounter() {
		
	}
	
	/**
	 * A null argument leaves its accumulator unchanged.
	 */
	public void addValues(Integer countParam, Double amountParam){
		if (countParam != null){
			count += countParam;
		}
		if (amountParam != null){
			amount += amountParam;
		}
	}
	
	public void setCountTotal(int countTotal) {
		this.countTotal = countTotal;
	}
	
	public void setAmountTotal(Double amountTotal) {
		this.amountTotal = amountTotal;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Returns the accumulated amount; amountTotal is read only by toString.
	 */
	public double getAmountTotal() {
		return amount;
	}
	
	/**
	 * Example: a count of 3 with a countTotal of 12 gives "3 [" plus PERCENTAGE formatting of 0.25
	 * plus "]"; a count of zero or less gives null.
	 */
	public String getCountWithPercentage(){
		if (count > 0){
			return count + " [" + Constants.PERCENTAGE.format((double) count / countTotal) + "]";
		}
		return null;
	}
	
	/**
	 * An amount of zero or less gives null instead of an average.
	 */
	public Double getAmountAverage(){
		if (amount > 0){
			return Utils.round(amount/count);
		}
		return null;
	}

	@Override
	public String toString() {
		return "StatIntDoubleCounter [count=" + count + ", amount=" + amount
				+ ", countTotal=" + countTotal + ", amountTotal="
				+ amountTotal + "]";
	}

}
