/*
 * Holds one day's sales and profit figures, inherited from SalesProfit, together with that day's
 * date. The full constructor also records the calendar fields, product type and weather.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.weather.Weather;

import org.joda.time.DateTime;

public class DailySales extends SalesProfit {
	private DateTime date = null;
	private int dow = -1;
	private int doy = -1;
	private int productType = -1;
	private Weather weather = null;
	
	public DailySales(DateTime date_, double amount_, double amountWithTax_, double profit_, double profitPercentage_,
			int dow_, int doy_, int productType_, Weather weather_) {
		super(amount_,amountWithTax_,profit_,profitPercentage_);
		date = date_;
		dow = dow_;
		doy = doy_;
		productType = productType_;
		weather = weather_;
	}
	
	/**
	 * This shorter form leaves dow, doy and productType at -1 and weather null.
	 */
	public DailySales( DateTime date_, double amount_, double amountWithTax_, double profit_, double profitPercentage_) {
		super(amount_,amountWithTax_,profit_,profitPercentage_);
		date = date_;
	}
		
	public DateTime getDate() {
		return date;
	}
	
	/**
	 * getYear and getLabel both need a non-null date.
	 */
	public int getYear() {
		return date.getYear();
	}
	
	public String getLabel(){
		return Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis());
	}
	
	public Weather getWeather() {
		return weather;
	}
}
