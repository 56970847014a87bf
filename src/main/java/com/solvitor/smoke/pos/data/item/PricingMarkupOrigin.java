package com.solvitor.smoke.pos.data.item;

/**
 * A markup percentage with the level it was taken from ("S" item sku, "I" item, "B" brand, "PT"
 * product type) and the amount it works out to once pricing has applied it.
 */
public class PricingMarkupOrigin {

	private String level = null;
	/**
	 * percentage may be null. amount stays 0 until setAmount is called.
	 */
	private Double percentage = null;
	private double amount = 0;

	public PricingMarkupOrigin(String level, Double percentage) {
		this.level = level;
		this.percentage = percentage;
	}

	public String getLevel() {
		return level;
	}

	public Double getPercentage() {
		return percentage;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	@Override
	public String toString() {
		// For example "B 25.0"; the amount is not shown.
		return level + " " + percentage;
	}
}
