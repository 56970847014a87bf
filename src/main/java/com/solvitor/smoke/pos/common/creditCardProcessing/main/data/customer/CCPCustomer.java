/*
 * Wraps a customer key string, which toString returns unchanged.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer;

public class CCPCustomer
{
	private String key = null;

	public CCPCustomer(String key)
	{
		this.key = key;
	}
	
	@Override
	public String toString()
	{
		return key;
	}
}
