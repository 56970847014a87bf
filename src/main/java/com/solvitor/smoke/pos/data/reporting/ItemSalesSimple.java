/*
 * Holds one item SKU's sold quantity and total, set once in the constructor. getV turns it into a
 * table row of the object, the quantity and the total formatted as currency, and toString shows
 * the name.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Constants;

import java.util.Vector;

public class ItemSalesSimple 
{
	int itemId = -1;
	int itemSkuId = -1;
	String name = null;
	int quantity = 0;
	double total = 0.0;
	
	public ItemSalesSimple(int itemId, int itemSkuId, String name, int quantity, double total)
	{
		this.itemId = itemId;
		this.itemSkuId = itemSkuId;
		this.name = name;
		this.quantity = quantity;
		this.total = total;
	}
	public int getItemId()
	{
		return itemId;
	}
	public int getItemSkuId()
	{
		return itemSkuId;
	}
	public String getName()
	{
		return name;
	}
	public int getQuantity()
	{
		return quantity;
	}
	public double getTotal()
	{
		return total;
	}
	public Vector<Object> getV()
	{
		Vector v = new Vector();
		v.add(this);
		v.addElement(quantity);
		// The total goes in as a formatted string, unlike ItemSalesArray.getV, which adds the raw
		// double.
		v.addElement(Constants.CURRENCY.format(total));
		return v;
	}
	public String toString()
	{
		return name;
	}
}
