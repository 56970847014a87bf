/*
 * Holds the transaction, item and cost of a single purchase counted toward a card item;
 * PunchcardItemEntry keeps one per entry id.
 */
package com.solvitor.smoke.pos.data.misc.promotion.punchcard;

public class PunchcardItemEntryDetails
{
	int transactionId = -1;
	int itemId = -1;
	double cost = -1;
	public PunchcardItemEntryDetails(int transactionId, int itemId, double cost)
	{
		this.transactionId = transactionId;
		this.itemId = itemId;
		this.cost = cost;
	}

	public int getTransactionId()
	{
		return transactionId;
	}

	public int getItemId()
	{
		return itemId;
	}

	public double getCost()
	{
		return cost;

	}
}
