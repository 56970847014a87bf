/*
 * Holds one stored payment method as string fields that are set and read through accessors. The
 * only logic is isDefault, which treats a sort order of "0" as the default method.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer;

public class CCPPaymentMethod
{
	/**
	 * All fields start null and stay null until their setter is called.
	 */
	private String key = null;
	private String type = null;
	
	private String cardholder = null;
	private String methodName = null;
	private String expires = null;
	private String ccnum4last = null;
	private String cardType = null;
	private String avsStreet = null;
	private String avsPostalcode = null;
	private String sortord = null;					//"0" = default payment method.
	private String added = null;
	private String updated = null;
	
	public String getKey()
	{
		return key;
	}
	public String getType()
	{
		return type;
	}
	public String getCardholder()
	{
		return cardholder;
	}
	public String getMethodName()
	{
		return methodName;
	}
	public String getExpires()
	{
		return expires;
	}
	public String getCcnum4last()
	{
		return ccnum4last;
	}
	public String getCardType()
	{
		return cardType;
	}
	public String getAvsStreet()
	{
		return avsStreet;
	}
	public String getAvsPostalcode()
	{
		return avsPostalcode;
	}
	public String getSortord()
	{
		return sortord;
	}
	public String getAdded()
	{
		return added;
	}
	public String getUpdated()
	{
		return updated;
	}
	
	public void setKey(String key)
	{
		this.key = key;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public void setCardholder(String cardholder)
	{
		this.cardholder = cardholder;
	}
	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}
	public void setExpires(String expires)
	{
		this.expires = expires;
	}
	public void setCcnum4last(String ccnum4last)
	{
		this.ccnum4last = ccnum4last;
	}
	public void setCardType(String cardType)
	{
		this.cardType = cardType;
	}
	public void setAvsStreet(String avsStreet)
	{
		this.avsStreet = avsStreet;
	}
	public void setAvsPostalcode(String avsPostalcode)
	{
		this.avsPostalcode = avsPostalcode;
	}
	public void setSortord(String sortord)
	{
		this.sortord = sortord;
	}
	public void setAdded(String added)
	{
		this.added = added;
	}
	public void setUpdated(String updated)
	{
		this.updated = updated;
	}
	
	/**
	 * A null sort order gives false. The comparison is on exact text, so values such as "00" or "
	 * 0" do not count as default.
	 */
	public boolean isDefault()
	{
		return (sortord != null && sortord.equals("0"));
	}
}
