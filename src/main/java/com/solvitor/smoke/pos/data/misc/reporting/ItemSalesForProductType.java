/*
 * Sums count, cost, special taxes and retail for one product type over a number of days, then
 * hands them to a ProfitCalculator whose values fill every cell after the first in the table row.
 * The first cell is the object itself, which shows through toString as the product type name. Rows
 * with a null product type id are drawn with a gray background.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import com.solvitor.smoke.pos.common.tools.ProfitCalculator;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

@SuppressWarnings("serial")
public class ItemSalesForProductType extends HBObject {

	public static final int MDI_BASIC = ItemSalesForProductType.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	
	private Integer productTypeId = null;
	private String productTypeName = null;
	private int days = 0;
	private int itemCount = 0;
	private double cost = 0;
	private double specialTaxes = 0;
	private double retail = 0;
	

	public ItemSalesForProductType(
			Integer productTypeId,
			String productTypeName,
			int days 
			) 
	{
		this.productTypeId = productTypeId;
		this.productTypeName = productTypeName;
		this.days = days;
	}


	/**
	 * Only sums the raw figures; profit, margins, averages and burn rate all come from the
	 * ProfitCalculator.
	 */
	public void addItemData(ItemSalesWithBrandAndCompany is) {
		this.retail += is.getRetail();
		this.cost += is.getCost();
		this.specialTaxes += is.getSpecialTaxes();
		this.itemCount += is.getItemCount();
	}
	
	/**
	 * The calculator is built once from the totals present at the first call and reused
	 * afterwards, so items added after the first getV do not show in later rows.
	 */
	private ProfitCalculator profitCalculator = null;
	private ProfitCalculator getProfitCalculator() {
		if (profitCalculator == null) {
			profitCalculator = new ProfitCalculator(this.days, this.itemCount, this.cost, this.specialTaxes, this.retail);
		}
		return profitCalculator;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>(); 
		ProfitCalculator pc = getProfitCalculator();
		v.addElement(this);
		v.addAll(pc.getV());
		
		return v;
	}

	@Override
	public String toString() {
		// A null name shows as the text "null".
		return String.valueOf(this.productTypeName);
	}

	/**
	 * Returns null for any other index; the table starts with the product type object column,
	 * followed by ten value columns that must line up with the cells the calculator supplies.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex != MDI_BASIC)
			return null;
		
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn t1 = new HBTableColumn("<html><center>PT<br>Id", Integer.class, null, 0, 20);
		HBTableColumn t2 = new HBTableColumn("<html><center>Product<br>Type", ItemSalesForProductType.class, null, null, 200);
		HBTableColumn t3 = new HBTableColumn("<html><center>Items Sold<br>Count", Integer.class, null, 0, 100);
		HBTableColumn t4 = new HBTableColumn("<html><center>Cost", Double.class, 0, 4, 100);
		HBTableColumn t5 = new HBTableColumn("<html><center>Retail", Double.class, 0, 4, 100);
		HBTableColumn t6 = new HBTableColumn("<html><center>Profit", Double.class, 0, 4, 100);
		HBTableColumn t7 = new HBTableColumn("<html><center>Profit<br>Margin", Double.class, 3, 4, 100);
		HBTableColumn t8 = new HBTableColumn("<html><center>Profit<br>Percentage", Double.class, 3, 4, 100);
		HBTableColumn t9 = new HBTableColumn("<html><center>Average<br>Cost", Double.class, 0, 4, 100);
		HBTableColumn t10 = new HBTableColumn("<html><center>Average<br>Retail", Double.class, 0, 4, 100);
		HBTableColumn t11 = new HBTableColumn("<html><center>Average<br>Profit", Double.class, 0, 4, 100);
		HBTableColumn t12 = new HBTableColumn("<html><center>Burn Rate<br>For Period", Double.class, 8, 4, 100);
		
		t2.setAsObjectColumn();
		
		data.addColumn(t2);
		data.addColumn(t3);
		data.addColumn(t4);
		data.addColumn(t5);
		data.addColumn(t6);
		data.addColumn(t7);
		data.addColumn(t8);
		data.addColumn(t9);
		data.addColumn(t10);
		data.addColumn(t11);
		data.addColumn(t12);
		data.setSortable();
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}

	@Override
	public boolean makeBackgroundGray() {
		return (this.productTypeId == null);
	}
	
	
}
