/*
 * Holds one day's sales amount with its date and day-of-week label.
 */
package com.solvitor.smoke.pos.data.reporting;

import java.sql.Date;

public class DailySalesTotal {
	double amount = 0;
	Date date = null;
	String dow = null;
	
	public DailySalesTotal(Date date_, String dow_, double amount_){
		amount = amount_;
		date = date_;
		dow = dow_;
	}
	
	/**
	 * Prints a tab-separated line ending in a newline, in date, amount, dow order.
	 */
	public String toString(){
		return date+"\t"+amount+"\t"+dow+"\n";
	}
	
	public Date getDate(){
		return date;
	}
	
	public String getDOW(){
		return dow;
	}
	
	public double getAmount(){
		return amount;
	}
}
