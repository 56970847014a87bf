/*
 * Holds one fixed line of a detailed sales report: a description, an amount and a percent value,
 * printed as "description = amount [percent]".
 */
package com.solvitor.smoke.pos.data.reporting;

public class DetailedReportItem{
	private String description = null;
	private double amount = 0;
	private double percent = 0;
	
	public DetailedReportItem(String description_, double amount_, double percent_){
		description=description_;
		amount = amount_;
		percent = percent_;
	}

	public String getDescription() {
		return description;
	}

	public double getAmount() {
		return amount;
	}

	public double getPercent() {
		return percent;
	}
	
	public String toString(){
		return description+" = "+amount+" ["+percent+"]";
	}

}
