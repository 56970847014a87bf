/*
 * Derives sales figures for one item group from a quantity, total cost, special taxes, total
 * retail and a day count. Every value is computed once in the constructor and logged, then only
 * read through the getters or as a flat vector from getV.
 */
package com.solvitor.smoke.pos.common.tools;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.Days;

public class ProfitCalculator {
	
	private static final Logger LOGGER = LogManager.getLogger();

	private int quantity=0;
	
	private double cost = 0;
	private double specialTaxes = 0;
	private double retail = 0;
	private double profit = 0;
	
	private double profitMargin = 0;
	private double profitPercentage = 0;
	
	private double averagePerItemCost = 0;
	private double averagePerItemRetail = 0;
	private double averagePerItemProfit = 0;
	
	private double burnRateForPeriod = 0;
	
	/**
	 * Counts the whole days in the interval with Joda Days.daysIn and passes them to the main
	 * constructor for the burn rate.
	 */
	public ProfitCalculator(HBInterval interval, int quantity, double cost, double specialTaxes, double retail){
		this(Days.daysIn(interval).getDays(),quantity,cost,specialTaxes,retail);
	}
	
	public ProfitCalculator(int days,int quantity , double cost, double specialTaxes, double retail){
		this.quantity = quantity;
		this.cost = cost;
		this.specialTaxes = specialTaxes;
		this.retail = retail;
		
		// Profit subtracts cost only, while the margin and percentage below are computed on cost
		// plus special taxes.
		this.profit     = retail - cost;
		
		this.profitMargin      		     = SmokeUtils.calculatProfitMargin(cost+specialTaxes,retail);
		this.profitPercentage          = SmokeUtils.calculatProfitPercentage(cost+specialTaxes,retail);
		// Rounded to three places; the per-item profit below divides this rounded value, e.g. a
		// profit of 10.0 over a quantity of 4 gives 2.5.
		this.profit         		     = Utils.round(profit,3);
		// A quantity of zero makes these double divisions give Infinity or NaN rather than throw.
		this.averagePerItemCost        = Utils.round(cost/quantity,2);
		this.averagePerItemRetail      = Utils.round(retail/quantity,2);
		this.averagePerItemProfit      = Utils.round(profit/quantity,2);
		
		// Burn rate stays 0 unless days is positive; e.g. 30 units over 7 days gives 30/7, about
		// 4.29, before Utils.round.
		if(days > 0){
			this.burnRateForPeriod = Utils.round(Double.valueOf(((double)this.quantity/(double)days)));
		}
		LOGGER.info(getV());
	}
	
	
	public int getQuantity() {
		return quantity;
	}
	public double getCost() {
		return cost;
	}

	public double getRetail() {
		return retail;
	}
	public double getProfit() {
		return profit;
	}
	public double getSpecialTaxes() {
		return specialTaxes;
	}
	public double getProfitMargin() {
		return profitMargin;
	}
	public double getProfitPercentage() {
		return profitPercentage;
	}
	public double getAveragePerItemCost() {
		return averagePerItemCost;
	}
	public double getAveragePerItemRetail() {
		return averagePerItemRetail;
	}
	public double getAveragePerItemProfit() {
		return averagePerItemProfit;
	}
	


	
	public double getBurnRateForPeriod() {
		return burnRateForPeriod;
	}


	/**
	 * Holds ten values in a fixed order, quantity first and burn rate last, with special taxes
	 * left out; any code that reads the vector by position depends on this order.
	 */
	public Vector<Object> getV() {
		Vector<Object> v = new Vector<Object>();
		

		v.addElement(this.quantity);
		v.addElement(this.cost);
		v.addElement(this.retail);
		v.addElement(this.profit);
		v.addElement(this.profitMargin);
		v.addElement(this.profitPercentage);
		v.addElement(this.averagePerItemCost);
		v.addElement(this.averagePerItemRetail);
		v.addElement(this.averagePerItemProfit);
		v.addElement(this.burnRateForPeriod);
		
		return v;
	}
	
	
	
	

}
