/*
 * Sums per-company sales totals and purchase-order figures into one table row. Callers create one
 * instance per company, then feed it item rows through addItemData and orders through
 * addPurchaseOrder; the orders go into an internal CompanyPurchaseOrders. getV reads that object's
 * PO count and all-time total alongside the summed counts and money. It lists them in the same
 * column order that getMetaData declares.
 */
package com.solvitor.smoke.pos.data.report;

import com.solvitor.Utils;
import com.solvitor.smoke.pos.data.inventory.CompanyPurchaseOrders;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ItemSalesForCompany extends HBObject
{
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	/**
	 * Derived from the class hash code, so the value can change between runs; compare only against
	 * this constant.
	 */
	public static final int MDI_BASIC = 
		ItemSalesForCompany.class.hashCode();

	private int companyId = -1;
	private String companyName = null;
	private int itemCount = 0;
	private double cost = 0;
	private double retail = 0;
	/**
	 * Each instance owns its own purchase-order collection, created with a null first argument,
	 * and only addPurchaseOrder adds to it.
	 */
	private CompanyPurchaseOrders cpo = 
			new CompanyPurchaseOrders(null, 2013);

	public ItemSalesForCompany(int companyId, String companyName)
	{
		super();
		this.companyId = companyId;
		this.companyName = companyName;
	}

	public void addPurchaseOrder(OrderSuperClass order)
	{
		cpo.addPurchaseOrder(order);
	}
	
	/**
	 * Sums the item's retail, cost and count, with no check that the item belongs to this company.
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
		// There is a single layout: the row object in the company-id column, then name, PO count,
		// PO total, items sold, cost, retail and profit, matching getMetaData.
		Vector<Object> v = new Vector<Object>();
		
		v.addElement(this);
		v.addElement(companyName);
		v.addElement(cpo.getTotalPOCount());
		v.addElement(cpo.getAllTimeTotalWithShippingAndDiscount());
		v.addElement(itemCount);
		v.addElement(cost);
		v.addElement(retail);
		// Profit is the rounded difference of retail and cost; e.g. 300.0 - 210.0 gives 90.0.
		v.addElement(Utils.round(retail - cost));
		
		return v;
	}

	@Override
	public String toString()
	{
		// The object column displays this text, so the row shows its company id.
		return String.valueOf(companyId); 
	}

	public static HBTableMetaData getMetaData(HBUser user, 
			CallbackHBTable callback, int metaDataIndex)
	{
		// Only the basic index is supported; any other index yields null.
		if(metaDataIndex != MDI_BASIC)
			return null;
		
		HBTableMetaData data = new HBTableMetaData(user, callback, 
				metaDataIndex);

		HBTableColumn companyIdColumn = 
				new HBTableColumn("<html><center>Company<br>Id",  
						Integer.class, null, 0, 20);
		HBTableColumn companyNameColumn = 
				new HBTableColumn("<html><center>Company<br>Name", 
						String.class, null, null, 200);
		HBTableColumn poCountColumn = 
				new HBTableColumn("<html><center>PO<br>Count", 
						Integer.class, null, 0, 100);
		HBTableColumn poTotalColumn = 
				new HBTableColumn("<html><center>PO<br>Total", 
						Double.class, 0, 4, 100);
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
		
		// Unlike the brand table, this object column is not hidden, so the company id stays
		// visible.
		companyIdColumn.setAsObjectColumn();

		// add
		data.addColumn(companyIdColumn);
		data.addColumn(companyNameColumn);
		data.addColumn(poCountColumn);
		data.addColumn(poTotalColumn);
		data.addColumn(itemsSoldColumn);
		data.addColumn(costColumn);
		data.addColumn(retailColumn);
		data.addColumn(profitColumn);
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}

	/**
	 * The int field is boxed on return, so the result is never null.
	 */
	public Integer getCompanyId()
	{
		return companyId;
	}
}
