/*
 * Accumulates per-SKU sales records for one interval, keeping a running quantity and total as each
 * record is added. getV exposes the array itself, the quantity and the total as one table row.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Vector;

public class ItemSalesArray 
{
	private IntervalForPeriod interval = null;
	private int quantity = 0;
	private double total = 0.0;
	/**
	 * Keyed by SKU id; LinkedHashMap keeps insertion order, so getItemSales returns the records in
	 * the order they were added.
	 */
	private LinkedHashMap<Integer, ItemSalesSimple> itemSalesSimples = new LinkedHashMap();
	
	public ItemSalesArray(IntervalForPeriod interval)
	{
		this.interval = interval;
	}
	public void addItemSales(ItemSalesSimple iss)
	{
		quantity += iss.getQuantity();
		total += iss.getTotal();
		// A second record with the same SKU replaces the first in the map, but both have already
		// been added to the running sums.
		itemSalesSimples.put(iss.getItemSkuId(), iss);
	}
	public int getQuantity()
	{
		return quantity;
	}
	public double getTotal()
	{
		// The rounded value is stored back into total, so getV shows the rounded figure only after
		// this has been called.
		total = Utils.round(total);
		return total;
	}
	public Collection<ItemSalesSimple> getItemSales()
	{
		return itemSalesSimples.values();
	}
	public boolean containsItem(int itemSkuId)
	{
		return itemSalesSimples.containsKey(itemSkuId);
	}
	public IntervalForPeriod getInterval()
	{
		return interval;
	}
	public Vector<Object> getV()
	{
		Vector<Object> v = new Vector();
		v.add(this);
		v.add(quantity);
		v.addElement(total);
		return v;
	}
	public String toString()
	{
		return itemSalesSimples.size() + " item skus";
	}
}
