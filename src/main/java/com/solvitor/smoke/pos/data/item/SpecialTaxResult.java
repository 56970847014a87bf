/*
 * Holds what SpecialTax.calculate produced: the tax that was evaluated, its computed amount, and
 * the HTML explanation built during the calculation.
 */
package com.solvitor.smoke.pos.data.item;

public class SpecialTaxResult
{
	private SpecialTax specialTax = null;
	private Double amount = null; // null when the tax is not applied
	private String reason = null;
	
	public SpecialTaxResult(SpecialTax specialTax, Double amount, String reason)
	{
		this.specialTax = specialTax;
		this.amount = amount;
		this.reason = reason;
	}
	
	public SpecialTax getSpecialTax() { return specialTax; }
	public Double getAmount() { return amount; }
	public String getReason() { return reason; }
}
