/*
 * Represents one item's sales within a brand and company as a table row, and is also the input
 * unit that ItemSalesForBrand and ItemSalesForCompany sum up. Instances are built with counts and
 * money already totalled, and addData can fold further rows into one. getMetaData declares the
 * columns, with or without the company columns, and getV returns values in the same order for the
 * same index. Rows without an item id are drawn on a gray background.
 */
package com.solvitor.smoke.pos.data.report;

import com.solvitor.Utils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ItemSalesWithBrandAndCompany extends HBObject
{
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	/**
	 * Both indices come from the class hash code, so their numbers can vary between runs; the
	 * without-company index is basic plus one.
	 */
	public static final int MDI_BASIC = 
		ItemSalesWithBrandAndCompany.class.hashCode();
	public static final int MDI_WITHOUT_COMPANY = 
		ItemSalesWithBrandAndCompany.class.hashCode() + 1;
	
	Integer companyId = null;
	String companyName = null;
	Integer brandId = null;
	String brandName = null;
	Integer itemId = null;
	String itemName = null;
	int itemCount = 0;
	Integer itemsPerSku = null;
	double cost = 0;
	double retail = 0;

	public ItemSalesWithBrandAndCompany(Integer companyId, 
			String companyName, Integer brandId, 
			String brandName, Integer itemId, 
			String itemName, int itemCount, 
			Integer itemsPerSku, double cost, 
			double retail)
	{
		super();
		this.companyId = companyId;
		this.companyName = companyName;
		this.brandId = brandId;
		this.brandName = brandName;
		this.itemId = itemId;
		this.itemName = itemName;
		this.itemCount = itemCount;
		this.itemsPerSku = itemsPerSku;
		this.cost = cost;
		this.retail = retail;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		// The order mirrors getMetaData: company id (basic only), brand id, this object in the
		// item-id object column, company name (basic only), then brand name, item name, count,
		// cost, retail and profit.
		Vector<Object> v = new Vector<Object>();
		
		if(metaDataIndex == MDI_BASIC)
			v.addElement(companyId);
		
		v.addElement(brandId);
		v.addElement(this);
		
		if(metaDataIndex == MDI_BASIC)
			v.addElement(companyName);
		
		v.addElement(brandName);
		v.addElement(itemName);
		v.addElement(itemCount);
		v.addElement(cost);
		v.addElement(retail);
		// Profit is the rounded difference of retail and cost; e.g. retail 45.0 and cost 30.25
		// give 14.75.
		v.addElement(Utils.round(retail - cost));
		
		return v;
	}

	@Override
	public String toString()
	{
		// The object column displays this text, so a row without an item id shows an empty cell
		// instead of "null".
		if(itemId != null)
			return String.valueOf(itemId);
		
		return "";
	}

	public static HBTableMetaData getMetaData(HBUser user, 
			CallbackHBTable callback, int metaDataIndex)
	{
		// Indices other than the two defined here yield null.
		if((metaDataIndex != MDI_BASIC)
				&& (metaDataIndex != MDI_WITHOUT_COMPANY))
			return null;
		
		HBTableMetaData data = new HBTableMetaData(user, callback, 
				metaDataIndex);

		HBTableColumn tCompanyId = 
				new HBTableColumn("<html><center>Company<br>Id",  
						Integer.class, null, 0, 20);
		HBTableColumn brandIdColumn = 
				new HBTableColumn("<html><center>Brand<br>Id",  
						Integer.class, null, 0, 20);
		HBTableColumn itemIdColumn = 
				new HBTableColumn("<html><center>Item<br>Id",  
						ItemSalesWithBrandAndCompany.class, null, 0, 20);

		HBTableColumn tCompanyName = 
				new HBTableColumn("<html><center>Company<br>Name", 
						String.class, null, null, 200);
		HBTableColumn brandNameColumn = 
				new HBTableColumn("<html><center>Brand<br>Name", 
						String.class, null, null, 200);
		HBTableColumn itemNameColumn = 
				new HBTableColumn("<html><center>Item<br>Name", 
						String.class, null, null, 200);
		HBTableColumn itemsSoldColumn = 
				new HBTableColumn("<html><center>Items Sold<br>Count", 
						Integer.class, null, 0, 100);
		HBTableColumn costColumn = 
				new HBTableColumn("<html><center>Cost", 
						Double.class, 0, 4, 100);
		HBTableColumn retailColumn = 
				new HBTableColumn("<html><center>Retail", 
						Double.class, 0, 4, 100);
		HBTableColumn profitColumn = 
				new HBTableColumn("<html><center>Profit", 
						Double.class, 0, 4, 100);
		
		// The item-id column holds the row object, and it is hidden along with both other id
		// columns, so only names and figures are visible.
		itemIdColumn.setAsObjectColumn();
		tCompanyId.setHidden();
		brandIdColumn.setHidden();
		itemIdColumn.setHidden();

		// add
		if(metaDataIndex == MDI_BASIC)
			data.addColumn(tCompanyId);
		// Company id and company name are added only for the basic index, which keeps column
		// positions aligned with the values from getV.
		data.addColumn(brandIdColumn);
		data.addColumn(itemIdColumn);
		if(metaDataIndex == MDI_BASIC)
			data.addColumn(tCompanyName);
		data.addColumn(brandNameColumn);
		data.addColumn(itemNameColumn);
		data.addColumn(itemsSoldColumn);
		data.addColumn(costColumn);
		data.addColumn(retailColumn);
		data.addColumn(profitColumn);
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}

	public int getItemCount()
	{
		return itemCount;
	}

	public double getCost()
	{
		return cost;
	}

	public double getRetail()
	{
		return retail;
	}

	public Integer getCompanyId()
	{
		return companyId;
	}

	public String getCompanyName()
	{
		return companyName;
	}

	@Override
	public Integer getItemId()
	{
		return itemId;
	}

	@Override
	public String getItemName()
	{
		return itemName;
	}

	public Integer getBrandId()
	{
		return brandId;
	}

	public String getBrandName()
	{
		return brandName;
	}

	@Override
	public boolean makeBackgroundGray()
	{
		// Any row built with a null item id is drawn gray, which sets it apart from rows that
		// carry an item id.
		return itemId == null;
	}
	
	/**
	 * Adds another row's count, retail and cost to this one while leaving names and ids unchanged,
	 * so the result keeps this row's identity; e.g. counts of 3 and 5 give 8.
	 */
	public void addData(ItemSalesWithBrandAndCompany item)
	{
		itemCount += item.getItemCount();
		retail += item.getRetail();
		cost += item.getCost();
	}
}
