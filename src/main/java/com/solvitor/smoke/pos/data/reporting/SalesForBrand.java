/*
 * Aggregates sales quantity and amount for one brand, either given at construction or summed from
 * SalesForItem records merged by item id. getMetaData describes the table columns for one of two
 * metadata indices, and getV builds a matching row. The row's percentage cells divide by overall
 * totals, which setTotals or setQuantityAndAmount must supply beforehand. The sensitive index adds
 * raw quantity and amount columns that the basic index hides.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class SalesForBrand extends HBObject implements Comparable<SalesForBrand>
{	
	/**
	 * Both indices derive from the identity hash of the class, so they can differ between runs;
	 * the sensitive index is simply one above the basic one.
	 */
	public static int MDI_BASIC = SalesForBrand.class.hashCode();
	public static int MDI_BASIC_SHOW_SENSITIVE_INFORMATION = SalesForBrand.class.hashCode() + 1;
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	private String brandName;
	private int brandId;
	/**
	 * Keyed by item id, holding one merged SalesForItem per item for this brand.
	 */
	private HashMap<Integer, SalesForItem> salesForItemByBrand = new HashMap<Integer, SalesForItem>();
	private int quantity = 0;
	private double amount = 0.0;
	public SalesForBrand(String brandName, int brandId)
	{
		this.brandName = brandName;
		this.brandId = brandId;
	}
	public SalesForBrand(String brandName, int brandId, int quantity, double amount)
	{
		this.brandName = brandName;
		this.brandId = brandId;
		this.quantity = quantity;
		this.amount = amount;
	}
	public int getBrandId()
	{
		return brandId;
	}
	public int getQuantity()
	{
		return quantity;
	}
	public double getAmount()
	{
		return amount;
	}
	public int compareTo(SalesForBrand o)
	{
		// Orders by ascending amount, so sorting puts the lowest-selling brand first.
		return new Double(amount).compareTo(new Double(o.amount));
	}
	public void addSalesForBrand(SalesForItem sfi)
	{
		quantity += sfi.getQuantity();
		amount += sfi.getAmount();
		// The first record for an item is rebuilt into a new SalesForItem from its values, so
		// later merges change that object rather than the caller's.
		SalesForItem sfiInMap = salesForItemByBrand.get(sfi.getItemId());
		if(sfiInMap == null)
			sfiInMap = new SalesForItem(sfi.getItemId(), sfi.getBrandId(), sfi.getProductType(), sfi.getQuantity(), sfi.getAmount());
		else
			sfiInMap.addSalesForItem(sfi);
		salesForItemByBrand.put(sfi.getItemId(), sfiInMap);
	}
	public String toString()
	{
		return brandName;
	}
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		// Any other index yields null, so callers must pass one of the two constants.
		if(metaDataIndex != MDI_BASIC && metaDataIndex != MDI_BASIC_SHOW_SENSITIVE_INFORMATION)
			return null;
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		// Brand Name
		HBTableColumn t1 = new HBTableColumn("Brand", SalesForBrand.class, null, Integer.valueOf(2), Integer.valueOf(300));
		// Quantity
		HBTableColumn t3 = new HBTableColumn("Quantity", Integer.class, null, Integer.valueOf(0), Integer.valueOf(100));
		// Quantity Percentage
		HBTableColumn t3a = new HBTableColumn("Quantity %", Double.class, Integer.valueOf(3), Integer.valueOf(0), Integer.valueOf(100));
		// Amount
		HBTableColumn t4 = new HBTableColumn("Amount", Double.class, Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(200));
		// Amount Percentage
		HBTableColumn t4a = new HBTableColumn("Amount %", Double.class, Integer.valueOf(3), Integer.valueOf(0), Integer.valueOf(100));
		t1.setAsObjectColumn();
		data.addColumn(t1);
		// Columns added here must follow the same order and conditions as the cells in getV, or
		// values land under the wrong headers.
		if(metaDataIndex == MDI_BASIC_SHOW_SENSITIVE_INFORMATION)
		{
			data.addColumn(t3);
		}
		data.addColumn(t3a);
		if(metaDataIndex == MDI_BASIC_SHOW_SENSITIVE_INFORMATION)
		{
			data.addColumn(t4);
		}
		data.addColumn(t4a);	
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		data.setSetAutoCreateRowSorter(true);
		return data;
	}
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector();
		if(metaDataIndex == MDI_BASIC || metaDataIndex == MDI_BASIC_SHOW_SENSITIVE_INFORMATION)
		{
			v.addElement(this);
			if(metaDataIndex == MDI_BASIC_SHOW_SENSITIVE_INFORMATION)
			{
				v.addElement(quantity);
			}
			// Gives the share of the overall totals; for example, quantity 5 of an overall 20
			// gives 0.25. The overall totals must be set before this is called.
			v.addElement((double)quantity / (double)overallBrandQuantity);
			if(metaDataIndex == MDI_BASIC_SHOW_SENSITIVE_INFORMATION)
			{
				v.addElement(amount);
			}
			v.addElement(amount / overallBrandAmount);
		}
		return v;
	}
	private double overallBrandAmount = 0.0;
	private int overallBrandQuantity = 0;
	public void setTotals(double overallBrandAmount, int overallBrandQuantity)
	{
		this.overallBrandAmount = overallBrandAmount;
		this.overallBrandQuantity = overallBrandQuantity;
	}
	/**
	 * Sets the overall totals to this brand's own values, so both percentage cells come out as 1.0
	 * for nonzero values.
	 */
	public void setQuantityAndAmount(int quantity, double amount)
	{
		this.quantity = quantity;
		this.overallBrandQuantity = quantity;
		this.amount = amount;
		this.overallBrandAmount = amount;
	}
	public String getLine(int count)
	{
		// For example, count 3 gives "3) " followed by the brand name, then an indented second
		// line with the quantity, " @ " and the amount formatted as currency.
		return count + ") " + toString() + "\n   " + quantity + " @ " + Constants.CURRENCY.format(amount);
	}
}
