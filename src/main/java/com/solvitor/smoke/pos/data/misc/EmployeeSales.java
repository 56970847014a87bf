/*
 * Accumulates one user's sales per item id, keeping the quantity and dollar totals in two parallel
 * maps. addItemSales updates both maps for one sale. addSales folds another EmployeeSales into
 * this one key by key and ignores the other object's userId.
 */
package com.solvitor.smoke.pos.data.misc;

import java.util.HashMap;
import java.util.Map;

public class EmployeeSales
{
	int userId = -1;
	HashMap<Integer, Integer> itemSalesQuantity = new HashMap<>();
	HashMap<Integer, Double> itemSalesDollars = new HashMap<>();

	public EmployeeSales(int userId)
	{
		this.userId = userId;
	}

	/**
	 * Returns the live map rather than a copy, so changes made by callers alter these totals.
	 */
	public HashMap<Integer, Integer> getItemSalesQuantity()
	{
		return itemSalesQuantity;
	}

	public HashMap<Integer, Double> getItemSalesDollars()
	{
		return itemSalesDollars;
	}

	public void addItemSales(int itemId, int quantity, double dollars)
	{
		addItemSalesQuantity(itemId, quantity);
		addItemSalesDollars(itemId, dollars);
	}

	private void addItemSalesQuantity(int itemId, int quantity)
	{
		// A missing item starts from 0. For example, addItemSales(5, 2, 3.5) twice leaves a
		// quantity of 4 and 7.0 dollars for item 5.
		Integer quantityFromMap = itemSalesQuantity.get(itemId);
		if (quantityFromMap == null)
		{
			quantityFromMap = 0;
		}
		quantityFromMap += quantity;
		itemSalesQuantity.put(itemId, quantityFromMap);
	}

	private void addItemSalesDollars(int itemId, double dollars)
	{
		Double dollarsFromMap = itemSalesDollars.get(itemId);
		if (dollarsFromMap == null)
		{
			dollarsFromMap = 0.0;
		}
		dollarsFromMap += dollars;
		itemSalesDollars.put(itemId, dollarsFromMap);
	}

	public int getUserId()
	{
		return userId;
	}

	public void addSales(EmployeeSales value)
	{
		// Quantities and dollars are merged in separate passes, so an item present in only one of
		// the other object's maps updates only the matching map here.
		for (Map.Entry<Integer, Integer> e : value.getItemSalesQuantity().entrySet())
		{
			addItemSalesQuantity(e.getKey(), e.getValue());
		}
		for (Map.Entry<Integer, Double> e : value.getItemSalesDollars().entrySet())
		{
			addItemSalesDollars(e.getKey(), e.getValue());
		}
	}

}
