/*
 * Carries the values for a payment method that is still to be created. All of them are passed once
 * through the constructor, and there are no setters. Values are kept exactly as given, with no
 * checks.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer;

public class CCPPaymentMethodToCreate
{
	private String paymentMethodName = null;
	private String cardHolderName = null;
	/**
	 * The number is kept as plain text, exactly as it was passed in.
	 */
	private String number = null;
	private String expiration = null;
	private String avsStreet = null;
	private String avsPostalcode = null;
	/**
	 * Both are boxed types, so null is possible and is a different case from false or zero.
	 */
	private Boolean isDefault = null;
	private Integer sortOrd = null;

	public CCPPaymentMethodToCreate(String paymentMethodName, String cardHolderName, String number, String expiration, String avsStreet, String avsPostalcode, Boolean isDefault, Integer sortOrd)
	{
		this.paymentMethodName = paymentMethodName;
		this.cardHolderName = cardHolderName;
		this.number = number;
		this.expiration = expiration;
		this.avsStreet = avsStreet;
		this.avsPostalcode = avsPostalcode;
		this.isDefault = isDefault;
		this.sortOrd = sortOrd;
	}

	public String getPaymentMethodName()
	{
		return paymentMethodName;
	}

	public String getCardHolderName()
	{
		return cardHolderName;
	}

	public String getNumber()
	{
		return number;
	}

	public String getExpiration()
	{
		return expiration;
	}

	public String getAvsStreet()
	{
		return avsStreet;
	}

	public String getAvsPostalcode()
	{
		return avsPostalcode;
	}

	public Boolean getIsDefault()
	{
		return isDefault;
	}

	public Integer getSortOrd()
	{
		return sortOrd;
	}
}
