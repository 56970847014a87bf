/*
 * Pairs a day of week and a year with a transaction count and an average transaction value,
 * identified by a string key built from year and day.
 */
package com.solvitor.smoke.pos.data.reporting;

public class DailySalesAverageTransactionAndTransactionCount {
	private int dow = -1;
	private int year= -1;
	private int transCount = 0;
	private double averageTransaction = 0;
	
	public DailySalesAverageTransactionAndTransactionCount(int dow_, int year_, int transCount_, double averageTransaction_){
		dow = dow_;
		year = year_;
		transCount = transCount_;
		averageTransaction = averageTransaction_;
	}

	public int getTransCount() {
		return transCount;
	}

	public void setTransCount(int transCount) {
		this.transCount = transCount;
	}

	public double getAverageTransaction() {
		return averageTransaction;
	}

	public void setAverageTransaction(double averageTransaction) {
		this.averageTransaction = averageTransaction;
	}
	
	
	public String getKey(){
		return buildKey(year, dow);
	}
	
	/**
	 * Example: year 2015 and dow 3 give "2015-3". Because the method is static, callers can build
	 * a lookup key without an instance.
	 */
	public static String buildKey(int year, int dow){
		return year+"-"+dow;
	}
}
