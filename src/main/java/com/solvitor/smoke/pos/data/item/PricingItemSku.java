/*
 * Holds the computed price of one item SKU and derives labels and profit figures from it.
 * Instances carry cost, MSRP and retail values, markup origins, special tax results and a round-up
 * amount. Profit, margin and percentage treat the special tax total as part of cost. The static
 * getRoundUpAmount applies the store's rounding method to a retail price and returns the rounded
 * price with the amount added. getRoundUpLabel describes that same method, and both read it from
 * SmokeUtils.getItemPriceRoundingMethod.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.common.tools.SmokeRetailPriceCalculator;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PricingItemSku
{
	private static final Logger LOGGER = LogManager.getLogger( );
	private PricingMarkupOrigin			markupToMSRP							= null;
	private PricingMarkupOrigin			markupToRetail							= null;
	private ArrayList<SpecialTaxResult>	specialTaxes							= new ArrayList<>();

	private double						roundUpAmount							= 0;
	private double						roundToQuartersAmountX					= 0;
	private double						roundToEndInSpecificNumberAmountX		= 0;

	private double						costSKU									= 0;
	private double						msrpSKU									= 0;
	private double						retailSKU								= 0;

	public PricingItemSku(PricingMarkupOrigin markupToMSRPX, PricingMarkupOrigin markupToRetailX, ArrayList<SpecialTaxResult> specialTaxesX, double roundUpAmountX, double costSKUX, double msrpSKUX, double retailSKUX)
	{
		this.markupToMSRP = markupToMSRPX;
		this.markupToRetail = markupToRetailX;
		this.specialTaxes = specialTaxesX;

		this.roundUpAmount = roundUpAmountX;

		this.costSKU = costSKUX;
		this.msrpSKU = msrpSKUX;
		this.retailSKU = retailSKUX;
	}

	// ***********************************************************************************************
	// ***********************************************************************************************

	public PricingMarkupOrigin getMarkupToMSRP()
	{
		return markupToMSRP;
	}

	public PricingMarkupOrigin getMarkupToRetail()
	{
		return markupToRetail;
	}

	public double getRoundUpAmountValue()
	{
		return roundUpAmount;
	}

	public String getRoundUpAmount()
	{
		// Joins the label and the amount. For example, the quarter method with 0.15 gives "Round
		// To Quarters Amount = " followed by 0.15 in the currency format.
		String s = getRoundUpLabel();
		s += " = ";
		s += Constants.CURRENCY.format(roundUpAmount);
		return s;
	}

	public String getRoundUpLabel()
	{
		String roundingMethod = SmokeUtils.getItemPriceRoundingMethod();
		String s = "";
		// A method that matches none of the three names gives an empty label.
		if (roundingMethod.equals("CUSTOM"))
		{

			s = "Round To End in Specific Amount";
		}
		else if (roundingMethod.equals("ROUND_UP_TO_QUARTER"))
		{
			s = "Round To Quarters Amount";
		}
		else if (roundingMethod.equals("ROUND_UP_TO_END_IN_TWO_DIGITS"))
		{
			String twoDigits = "Set Amount";
			try
			{
				twoDigits = SMoKEProperties.getStringValue("PROPERTY_PRICING_ROUND_END_IN_TWO_DIGITS");
			}
			catch (ExceptionPropertyMissing e)
			{
				e.printStackTrace();
			}
			s = "Round to End in ";
			// Each comma-separated entry is shown as cents, so the property "9,49" gives "Round to
			// End in .09, .49". One-digit entries are padded with a leading zero, and entries of
			// any length other than two after padding are left out.
			String[] twoDigitsSplit = twoDigits.split(",");
			for (String twoDigitNumber : twoDigitsSplit)
			{
				if (twoDigitNumber.length() == 1)
				{
					twoDigitNumber = Utils.padLeft(2, twoDigitNumber, "0");
				}
				if (twoDigitNumber.length() == 2)
				{
					s += "." + twoDigitNumber + ", ";
				}
			}
			// Drops the trailing ", " added after the last entry.
			s = Utils.stringRemoveCharactersFromEnd(s, 2);
		}
		return s;
	}

	// ***********************************************************************************************

	public double getCostSKU()
	{
		return costSKU;
	}

	public double getMsrpSKU()
	{
		return msrpSKU;
	}

	public double getRetailSKU()
	{
		return retailSKU;
	}

	// ***********************************Special Taxes************************************************
	public ArrayList<SpecialTaxResult> getSpecialTaxes()
	{
		return specialTaxes;
	}

	public double getSpecialTaxTotal()
	{
		double totalSpecialTax = 0;
		for (SpecialTaxResult st : specialTaxes)
		{
			// Null amounts are skipped, so they add nothing to the total.
			if (st.getAmount() != null)
			{
				totalSpecialTax += st.getAmount();
			}
		}

		return totalSpecialTax;
	}

	public String getSpecialTaxLabel()
	{
		String label = " Special Tax";
		int count = specialTaxes.size();
		// Only a single tax gives the singular; zero taxes read " Special Taxes = " followed by
		// the total.
		if (count != 1)
		{
			label += "es";
		}
		label += " = " + Constants.CURRENCY.format(getSpecialTaxTotal());
		return label;
	}

	// ***********************************************************************************************

	public double getProfit()
	{
		// Special taxes count as cost: a retail of 10.00, a cost of 6.00 and taxes of 1.50 give a
		// profit of 2.50.
		return getRetailSKU() - getCostSKU() - getSpecialTaxTotal();
	}

	public double getProfitMargin()
	{
		return SmokeUtils.calculatProfitMargin(getCostSKU() + getSpecialTaxTotal(), getRetailSKU());
	}

	public double getProfitPercentage()
	{
		return SmokeUtils.calculatProfitPercentage(getCostSKU() + getSpecialTaxTotal(), getRetailSKU());
	}

	// ***********************************************************************************************
	// ***********************************************************************************************

	public static KeyValuePair getRoundUpAmount(DatabaseAccessLocal db, ItemSku itemSku, Double currentRetailSKU)
	{
		// The key is the resulting retail price and the value is the amount added. With an
		// unmatched method or no custom profile, the price comes back unchanged with 0.
		KeyValuePair kvp = new KeyValuePair(currentRetailSKU, 0.00);
		
		double roundToQuartersAmount = 0;
		double roundToEndInSpecificNumberAmount = 0;
		double roundUpAmount = 0;

		String roundingMethod = SmokeUtils.getItemPriceRoundingMethod();

		if (roundingMethod.equals("CUSTOM"))
		{
			CustomRoundingProfile crp = CustomRoundingProfileFactory.getPricing(db, itemSku, currentRetailSKU);
			if (crp != null)
			{
				// The profile returns the amount to add, and the sum is rounded to give the new
				// price.
				roundToEndInSpecificNumberAmount = crp.applyCustomRoundingProfileRules(currentRetailSKU);
				currentRetailSKU = Utils.round(currentRetailSKU + roundToEndInSpecificNumberAmount);
				roundUpAmount = roundToEndInSpecificNumberAmount;
				kvp = new KeyValuePair(currentRetailSKU, roundUpAmount);
			}
			else
			{
				LOGGER.info( "No Custom Rounding Profile Located" );				
			}
		}
		else if (roundingMethod.equals("ROUND_UP_TO_QUARTER"))
		{
			double retailSKUAfterQuarters = SmokeRetailPriceCalculator.getSmokePrice(currentRetailSKU);
			// The amount added is the rounded difference between the quarter price and the input.
			roundToQuartersAmount = Utils.round(retailSKUAfterQuarters - currentRetailSKU);
			currentRetailSKU = retailSKUAfterQuarters;
			roundUpAmount = roundToQuartersAmount;
			kvp = new KeyValuePair(currentRetailSKU, roundUpAmount);
		}
		else if (roundingMethod.equals("ROUND_UP_TO_END_IN_TWO_DIGITS"))
		{
			String twoDigitsString = "";
			try
			{
				twoDigitsString = SMoKEProperties.getStringValue("PROPERTY_PRICING_ROUND_END_IN_TWO_DIGITS");
			}
			catch (ExceptionPropertyMissing e)
			{
				e.printStackTrace();
			}
			ArrayList<Integer> twoDigitNumbers = new ArrayList<>();
			if (twoDigitsString != null){
				String[] twoDigitsStringSplit = twoDigitsString.split( ",");
				for (String s : twoDigitsStringSplit)
				{
					try
					{
						// Integer.parseInt does not trim, so an entry with surrounding spaces,
						// such as " 49", is skipped along with non-numbers.
						twoDigitNumbers.add(Integer.parseInt(s));
					}
					catch (NumberFormatException e)
					{
						// entries that are not numbers are skipped
					}
				}
			}

			if (twoDigitNumbers.size() == 0)
			{
				// With no usable entries, the target ending defaults to 99.
				twoDigitNumbers.add(99);
			}
			int[] twoDigitFinalNumberOptions = Utils.convertIntegerCollectionToPrimitiveArray(twoDigitNumbers);
			
			KeyValuePair kvpX = Utils.getPenniesToAddToEndInTwoDigits(twoDigitFinalNumberOptions, currentRetailSKU);

			if (kvpX != null)
			{
				roundUpAmount = (double)kvpX.getValue();
			}
			else
			{
				// If the helper finds no amount, 0.99 is added instead.
				roundUpAmount = .99;
			}
			currentRetailSKU = Utils.round(currentRetailSKU + roundUpAmount);
			kvp = new KeyValuePair(currentRetailSKU, roundUpAmount);
		}
		return kvp;
	}
}
