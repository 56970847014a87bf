/*
 * Sums per-brand sales totals from item-level rows and shows them as one table row, with a column
 * layout that can include or drop the company columns. Callers create one instance per brand and
 * feed it ItemSalesWithBrandAndCompany rows through addItemData. The table then takes its columns
 * from getMetaData and each row's values from getV, so both must list columns in the same order
 * for the same metadata index.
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

public class ItemSalesForBrand extends HBObject
{
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	/**
	 * Metadata indices come from the class hash code, so their values can differ between runs and
	 * only equality with these constants matters. The without-company index is the basic one plus
	 * one.
	 */
	public static final int MDI_BASIC = 
		ItemSalesForBrand.class.hashCode();
	public static final int MDI_WITHOUT_COMPANY = 
		ItemSalesForBrand.class.hashCode() + 1;
	
	Integer companyId = null;
	String companyName = null;
	Integer brandId = null;
	String brandName = null;
	/**
	 * The running totals start at zero and only grow through addItemData; nothing resets them.
	 */
	int itemCount = 0;
	double cost = 0;
	double retail = 0;

	public ItemSalesForBrand(Integer companyId, String companyName, 
			Integer brandId, String brandName)
	{
		super();
		this.companyId = companyId;
		this.companyName = companyName;
		this.brandId = brandId;
		this.brandName = brandName;
	}

	/**
	 * Adds the item's retail, cost and count to this brand's totals without checking the item's
	 * brand or company against this object.
	 */
	public void addItemData(ItemSalesWithBrandAndCompany item)
	{
		retail += item.getRetail();
		cost += item.getCost();
		itemCount += item.getItemCount();
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		// The order mirrors getMetaData: company id (basic only), this object in the hidden
		// brand-id object column, company name (basic only), then brand name, count, cost, retail
		// and profit.
		Vector<Object> v = new Vector<Object>();
		
		if(metaDataIndex == MDI_BASIC)
			v.addElement(companyId);
		
		v.addElement(this);
		
		if(metaDataIndex == MDI_BASIC)
			v.addElement(companyName);
		
		v.addElement(brandName);
		v.addElement(itemCount);
		v.addElement(cost);
		v.addElement(retail);
		// Profit is retail minus cost, passed through Utils.round; e.g. 120.0 - 80.5 gives 39.5.
		v.addElement(Utils.round(retail - cost));
		
		return v;
	}

	@Override
	public String toString()
	{
		// The object column displays this text, so the row stands for its brand id; a null brandId
		// becomes the string "null".
		return String.valueOf(brandId); 
	}

	public static HBTableMetaData getMetaData(HBUser user, 
			CallbackHBTable callback, int metaDataIndex)
	{
		// Any index other than the two defined by this class yields null instead of a table
		// layout.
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
						ItemSalesForBrand.class, null, 0, 20);

		HBTableColumn tCompanyName = 
				new HBTableColumn("<html><center>Company<br>Name", 
						String.class, null, null, 200);
		HBTableColumn brandNameColumn = 
				new HBTableColumn("<html><center>Brand<br>Name", 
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
		
		// The brand-id column holds the row object itself (see getV) and is hidden from view.
		brandIdColumn.setAsObjectColumn();
		brandIdColumn.setHidden();

		// add
		if(metaDataIndex == MDI_BASIC)
			data.addColumn(tCompanyId);
		data.addColumn(brandIdColumn);
		if(metaDataIndex == MDI_BASIC)
			data.addColumn(tCompanyName);
		data.addColumn(brandNameColumn);
		data.addColumn(itemsSoldColumn);
		data.addColumn(costColumn);
		data.addColumn(retailColumn);
		data.addColumn(profitColumn);
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}
	
}
