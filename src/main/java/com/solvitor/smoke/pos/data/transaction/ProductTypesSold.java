/*
 * Accumulates sold item SKUs under one product type, keeping a running quantity and money total
 * that feed a three-column tally table. Rows are filled through addItemSkuSold, then getV turns
 * each one into the row object, the quantity and the total, matching the columns built by
 * getMetaData. A row built with no product type id stands for the grand total: it prints as
 * "Total" and is drawn with a gray background.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

/**
 * container for storing the product types and their sale totals to the tally table
 */
public class ProductTypesSold extends HBObject
{
	/**
	 * Class does not override hashCode, so this is the identity hash of the class object; it
	 * serves only as a key that getV and getMetaData compare against.
	 */
	public static final int MDI_BASIC = ProductTypesSold.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private double total = 0;
	private int quantity = 0;
	private LinkedList<ItemsSkusSold> items = new LinkedList<ItemsSkusSold>();

	public ProductTypesSold(Integer productType)
	{
		super(productType);
	}

	// Builds the row without a product type, which is displayed as "Total"
	public ProductTypesSold(int quantity, double total)
	{
		super(null);
		this.quantity = quantity;
		this.total = total;
	}

	/**
	 * Totals grow with every call and are never recomputed from the list, so adding the same
	 * ItemsSkusSold twice counts it twice; e.g. adding items with quantity 2 and total 7.00, then
	 * quantity 1 and total 3.50, leaves quantity 3 and total 10.50.
	 */
	public void addItemSkuSold(ItemsSkusSold iss)
	{
		items.add(iss);
		total += iss.getTotal();
		quantity += iss.getQuantity();
	}

	public double getTotal()
	{
		return total;
	}

	public double getQuantity()
	{
		return quantity;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();

		// Any other index yields an empty vector; the row object goes first so the object column
		// can display it through toString.
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(quantity);
			v.addElement(total);
		}

		return v;
	}

	@Override
	public String toString()
	{
		if (id != null)
		{
			return ProductType.getProductTypeFromId(id).getName();
		}
		return "Total";
	}

	@Override
	public boolean makeBackgroundGray()
	{
		return (id == null) ? true : false;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn productTypeColumn = new HBTableColumn("Product Type", String.class, null, 2, 200);
			HBTableColumn totalSoldColumn = new HBTableColumn("Total Sold", Integer.class, null, 0, 100);
			HBTableColumn totalCostColumn = new HBTableColumn("Total Cost", Double.class, 0, 4, 100);

			productTypeColumn.setAsObjectColumn();

			data.addColumn(productTypeColumn);
			data.addColumn(totalSoldColumn);
			data.addColumn(totalCostColumn);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}

		return null;
	}

	public LinkedList<ItemsSkusSold> getItemSkusSold()
	{
		return items;
	}

	public Integer getProductTypeId()
	{
		return id;
	}

}
