/*
 * Holds the net amount, amount with tax, profit and profit percentage for a sales figure, and lets
 * callers pick one of the first three as a whole number.
 */
package com.solvitor.smoke.pos.data.reporting;

public class SalesProfit {
	double amount = 0.0;
	double amountWithTax = 0.0;
	double profit = 0.0;
	double profitPercentage = 0.0;
	
	public SalesProfit(double amount, double amountWithTax, double profit, double profitPercentage) {
		this.amount = amount;
		this.amountWithTax = amountWithTax;
		this.profit = profit;
		this.profitPercentage = profitPercentage;
	}


	public double getAmount() {
		return amount;
	}

	public double getAmountWithTax() {
		return amountWithTax;
	}

	public double getProfit() {
		return profit;
	}

	public double getProfitPercentage() {
		return profitPercentage;
	}

	// type: 1 = net amount, 2 = amount with tax, 3 = profit
	public int getNumberToUse(int type) {
		int number = 0;
		// The int cast truncates toward zero, so profit 12.9 gives 12 and -3.7 gives -3. Any type
		// other than 1, 2 or 3 returns 0.
		if (type == 3) {
			number = (int) getProfit();
		} else if (type == 1) {
			number = (int) getAmount();
		} else if (type == 2) {
			number = (int) getAmountWithTax();
		}
		return number;
	}
}
