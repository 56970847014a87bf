/*
 * Holds a fixed set of pricing inputs and results for one item: two markup origins, the OTP tax
 * percentage and amount, two rounding amounts, and stick and box costs and prices with the sticks
 * per box. The constructor copies every argument and the getters return them unchanged. There is
 * no calculation and no setter method.
 */
package com.solvitor.smoke.pos.data.item;

public class Pricing
{
	PricingMarkupOrigin	markupToMSRP						= null;
	/**
	 * Filled from the constructor's markupToRetailX and returned by getMarkupToRetail.
	 */
	PricingMarkupOrigin	markupToStorePricing				= null;

	double				otpTaxPercentage					= 0;
	double				otpTaxAmount						= 0;

	double				roundToQuartersAmount				= 0;
	double				roundToEndIn9Amount					= 0;

	double				costStick							= 0;
	double				costBox								= 0;
	double				msrpStick							= 0;
	double				smokeRetailStick					= 0;
	double				smokeRetailBox						= 0;
	int					sticksPerBox						= 0;

	public Pricing(PricingMarkupOrigin markupToMSRPX, PricingMarkupOrigin markupToRetailX, double otpTaxPercentageX, double otpTaxAmountX, double roundToQuartersAmountX, double roundToEndIn9AmountX, double costStickX, double costBoxX, double msrpStickX, double smokeRetailStickX, double smokeRetailBoxX, int sticksPerBoxX)
	{
		this.markupToMSRP = markupToMSRPX;
		this.markupToStorePricing = markupToRetailX;

		otpTaxPercentage = otpTaxPercentageX;
		otpTaxAmount = otpTaxAmountX;

		roundToQuartersAmount = roundToQuartersAmountX;
		roundToEndIn9Amount = roundToEndIn9AmountX;

		costStick = costStickX;
		costBox = costBoxX;
		msrpStick = msrpStickX;
		smokeRetailStick = smokeRetailStickX;
		smokeRetailBox = smokeRetailBoxX;
		sticksPerBox = sticksPerBoxX;
	}

	// ***********************************************************************************************
	// ***********************************************************************************************

	public PricingMarkupOrigin getMarkupToMSRP()
	{
		return markupToMSRP;
	}

	public PricingMarkupOrigin getMarkupToRetail()
	{
		return markupToStorePricing;
	}

	public double getOtpTaxPercentage()
	{
		return otpTaxPercentage;
	}

	public double getOtpTaxAmount()
	{
		return otpTaxAmount;
	}

	public double getRoundToQuartersAmount()
	{
		return roundToQuartersAmount;
	}

	public double getRoundToEndIn9Amount()
	{
		return roundToEndIn9Amount;
	}

	// ***********************************************************************************************

	public double getMasterSkuCostPerItem()
	{
		return costStick;
	}

	public double getCostBox()
	{
		return costBox;
	}

	public double getMsrpStick()
	{
		return msrpStick;
	}

	public double getSmokeRetailStick()
	{
		return smokeRetailStick;
	}

	public double getSmokeRetailBox()
	{
		return smokeRetailBox;
	}

	public int getSticksPerBox()
	{
		return sticksPerBox;
	}
}
