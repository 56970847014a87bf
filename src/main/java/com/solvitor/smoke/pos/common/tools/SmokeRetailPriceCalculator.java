/*
 * Maps a price to the next entry in a database table of quarter-step prices. The table is built
 * from the current percentage sales taxes and rebuilt when a price runs past its end. A static map
 * caches it; the map is loaded lazily and replaced after each rebuild.
 */
package com.solvitor.smoke.pos.common.tools;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.SalesTax;

import java.util.LinkedHashMap;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SmokeRetailPriceCalculator {
	
	private static final Logger LOGGER = LogManager.getLogger();

	private static LinkedHashMap<Double, Double> prices = new LinkedHashMap<Double, Double>();

	
	public static double getSmokePrice(double price){
		
		
		// An empty table in the database leads to a reload on every call.
		if(prices.size() == 0)
			loadPrices();
		
		// Returns the first key, in the map's iteration order, that is strictly greater than
		// price.
		for(Double d: prices.keySet()){
			if(d > price)
				return d;
		}
		
		if(price < 500){
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Price is higher than the preloaded calculations in the database.<br><br>Reloading them now to the proper amount.<br><br>Please be patient and let this complete.<br><br>Another message will pop up when complete.");
			// The rebuild limit is price plus its percentage tax plus 5, e.g. price 100 at 8% tax
			// gives 113.
			recalculateEndInQuarterAfterTaxPrices(Utils.round(Double.valueOf(price+(price*getTotalTaxPercentage())+5)));
			loadPrices();
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "Prices loaded!");
			for(Double d: prices.keySet()){
				if(d > price)
					return d;
			}
		}else{
			// Prices of 500 or more skip the table and get price plus rounded tax, e.g. 600 at 8%
			// gives 648.
			Double newPrice = getRoundedPrice(price);
			if(newPrice != null)
				return newPrice;
		}
		
		
		// Reached when even the rebuilt table holds no larger key.
		return 0;
	}

	
	private static double getTotalTaxPercentage() {
		double totalTaxPercentage = 0;
		for(SalesTax st : SMoKEMetaData.getSalesTaxMap().values()){
			// tax type 1 is a percentage tax
			if(st.getTaxType() == 1)
				totalTaxPercentage += st.getTax();
		}
		return totalTaxPercentage;
	}

	
	private static void loadPrices(){
		LOGGER.info("Loading Smoke Prices...");
		DatabaseAccessLocal db = SmokeUtils.getDB();
		prices = db.loadPrices();
		LOGGER.info("Smoke Prices Loaded...");
	}
	
	
	public static void recalculateEndInQuarterAfterTaxPrices(double max) {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		LOGGER.info("Reloading database with prices up to "+max+". This will take a few moments.");
		db.executeUpdateOrDelete("truncate smokeprices");
		// Truncates the table, then writes one row per quarter up to max, each post-tax value
		// paired with its pre-tax amount, e.g. 1.00 at 8% gives 1/1.08, about 0.926.
		for(double i = .25; i <=max; i+= .25){
			i = Utils.round(Double.valueOf(i));
			Double preTaxAmount = getPreTaxAmount(i);
			db.addSmokePrice(preTaxAmount,i);
			// Logs progress at each whole hundred.
			if(i%100 == 0)
				LOGGER.info("Reloading database with prices. "+i+"/"+max);
		}

		return;
	}

	
	private static Double getPreTaxAmount(double postTaxAmount) {
		return postTaxAmount/(1+getTotalTaxPercentage());
	}
	
	
	private static Double getRoundedPrice(double i){
		double tax = i * getTotalTaxPercentage();
		tax = Utils.round(Double.valueOf(tax));
		double total = Utils.round(Double.valueOf(tax+i));
		return total;
	}

}
