/*
 * Maps a price to a retail price using a price table loaded from the database and cached in
 * memory, returning the first table key above the price. When no key is above it, prices under 500
 * trigger a rebuild of the table through recalculateEndInQuarterAfterTaxPrices and a reload.
 * Larger prices get tax added directly instead. Tax is the sum of the percentage-type sales taxes.
 */
package com.solvitor.smoke.common;

import com.solvitor.Utils;
import com.solvitor.smoke.pos.data.item.SalesTax;

import java.util.LinkedHashMap;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SmokeRetailPriceCalculator
{
	private final static Logger LOGGER = LogManager.getLogger();

	private static LinkedHashMap<Double, Double> prices = new LinkedHashMap<Double, Double>();

	public static double getSmokePrice(double price)
	{
		if(prices.size() == 0)
		{
			loadPrices();
		}

		for(double d: prices.keySet())
		{
			if(d > price)
			{
				return d;
			}
		}

		// Price is beyond the precalculated table, so rebuild it up to this price
		if(price < 500)
		{
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Price is higher than the preloaded calculations in the database.<br><br>Reloading them now to the proper amount.<br><br>Please be patient and let this complete.<br><br>Another message will pop up when complete.");
			// The rebuild reaches past the taxed price by 5; at a price of 100 and a total tax of
			// 0.08 the table is filled up to 113.
			recalculateEndInQuarterAfterTaxPrices(Utils.round(price + (price * getTotalTaxPercentage()) + 5));
			loadPrices();
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "Prices loaded!");
			for(double d: prices.keySet())
			{
				if(d > price)
				{
					return d;
				}
			}
		}
		else
		{
			// The amount is too high for pre calculated prices
			Double newPrice = getRoundedPrice(price);
			if(newPrice != null)
			{
				return newPrice;
			}
		}

		// Reached when even the rebuilt table has no key above the price.
		return 0;
	}

	private static double getTotalTaxPercentage()
	{
		double totalTaxPercentage = 0;
		for(SalesTax st: SMoKEMetaData.getSalesTaxMap().values())
		{
			// only percentage-type taxes (type 1)
			if(st.getTaxType() == 1)
			{
				totalTaxPercentage += st.getTax();
			}
		}
		return totalTaxPercentage;
	}

	private static void loadPrices()
	{
		LOGGER.info("Loading Smoke Prices...");
		DatabaseAccessLocal db = SmokeUtils.getDB();
		prices = db.loadPrices();

	}

	/**
	 * This MUST be ran if the tax rates change
	 */
	public static void recalculateEndInQuarterAfterTaxPrices(double max)
	{
		DatabaseAccessLocal db = SmokeUtils.getDB();
		LOGGER.info("Reloading database with prices up to " + max + ". This will take a few moments.");
		db.executeUpdateOrDelete("truncate smokeprices");

		// Walks quarter steps 0.25, 0.50 and so on up to max, rounding i each time so the next
		// step starts from the rounded value; each step is stored together with its pre-tax
		// amount.
		for(double i = 0.25; i <= max; i += 0.25)
		{
			i = Utils.round(i);
			Double preTaxAmount = getPreTaxAmount(i);

			db.addSmokePrice(preTaxAmount, i);
			if(i % 100 == 0)
			{
				LOGGER.info("Reloading database with prices. " + i + "/" + max);
			}
		}
	}

	private static Double getPreTaxAmount(double postTaxAmount)
	{
		// The total tax is a fraction, so 10.80 at 0.08 gives 10.00.
		return (postTaxAmount / (1 + getTotalTaxPercentage()));
	}

	private static Double getRoundedPrice(double i)
	{
		// Tax is rounded on its own before it is added: 600 at 0.08 gives a tax of 48 and a total
		// of 648.
		double tax = i * getTotalTaxPercentage();
		tax = Utils.round(tax);
		double total = Utils.round(tax + i);
		return total;
	}
}
