/*
 * Collects one account's purchases counted toward a single card item, keyed by entry id. A running
 * cost total is rounded by Utils.round after each addition, and the quantity is the number of
 * distinct entry ids held.
 */
package com.solvitor.smoke.pos.data.misc.promotion.punchcard;

import com.solvitor.smoke.pos.common.Utils;

import java.util.LinkedHashMap;

public class PunchcardItemEntry
{
	private int punchCardItemId = -1;
	private double totalCost = 0.00d;
	private LinkedHashMap<Integer, PunchcardItemEntryDetails> entries = new LinkedHashMap<Integer, PunchcardItemEntryDetails>();
	public PunchcardItemEntry(int punchCardItemId)
	{
		this.punchCardItemId = punchCardItemId;
	}
	public void addEntry(int punchCardItemEntryId, int transactionId, int itemId, double cost)
	{
		entries.put(punchCardItemEntryId, new PunchcardItemEntryDetails(transactionId, itemId, cost));
		totalCost += cost;
		totalCost = Utils.round(totalCost);
	}
	public int getPunchCardItemId()
	{
		return punchCardItemId;
	}
	public int getQuantity()
	{
		return entries.size();
	}
	public double getTotalCost()
	{
		return totalCost;
	}
}
