/*
 * Represents one item SKU as a row in a ranking table of brand, name, cost, retail, profit and
 * quantity on hand, within the HBObject table framework. getMetaData builds the column layout only
 * for MDI_BASIC, and getV produces a row whose eight cells match those columns position by
 * position, with the object itself first. All figures, profit included, are supplied by the caller
 * and stored as given.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class ItemIdItemSkuIdNameCostRetailQOH extends HBObject {

	/**
	 * Class.hashCode is an identity hash, so this value can differ between JVM runs and is only
	 * meaningful when compared with this same constant at run time.
	 */
	public static final int MDI_BASIC = ItemIdItemSkuIdNameCostRetailQOH.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private Integer itemId = null;
	private Integer itemSkuId = null;
	private int itemRanking = 0;
	private String itemName = null;
	private String brandName = null;
	private double itemCost = 0.0d;
	private double itemRetail = 0.0d;
	/**
	 * Profit is passed in separately and not computed from itemCost and itemRetail, so it may
	 * differ from retail minus cost.
	 */
	private double itemProfit = 0.0d;
	private int itemQOH = 0;
	private String packagingTypeWithQuantity = null;
	
	public ItemIdItemSkuIdNameCostRetailQOH(
			Integer itemId,
			Integer itemSkuId,
			int itemRanking,
			String itemName,
			String brandName,
			String packagingTypeWithQuantity,
			double itemCost,
			double itemRetail,
			double itemProfit,
			int itemQOH) {
		this.itemId = itemId;
		this.itemSkuId = itemSkuId;
		this.itemRanking = itemRanking;
		this.itemName = itemName;
		this.brandName = brandName;
		this.packagingTypeWithQuantity = packagingTypeWithQuantity;
		this.itemCost = itemCost;
		this.itemRetail = itemRetail;
		this.itemProfit = itemProfit;
		this.itemQOH = itemQOH;		
	}
	
	/**
	 * Returns the metadata index constant, not row data.
	 */
	public static int getVectorData() {
		return MDI_BASIC;
	}
	
	@Override
	public Integer getItemId() {
		return itemId;
	}
	
	@Override
	public Integer getItemSkuId() {
		return itemSkuId;
	}
	
	public int getItemRanking() {
		return itemRanking;
	}
	
	@Override
	public String getItemName() {
		return itemName;
	}
	
	public String getBrandName() {
		return brandName;
	}
	
	public double getItemCost() {
		return itemCost;
	}

	public double getItemRetail() {
		return itemRetail;
	}

	public double getItemProfit() {
		return itemProfit;
	}

	public int getItemQOH() {
		return itemQOH;
	}		

	@Override
	public String toString() {
		// The first column holds the object itself, so this text, the item id, is what that column
		// shows; a null itemId prints as "null".
		return String.valueOf(itemId);
	}
	
	@Override
	public Vector<Object> getV(int vectorIndex) {
		Vector<Object> v = new Vector<Object>();
		v.add(this);
		v.add(itemRanking);
		v.add(brandName);
		v.add(itemName);
		v.add(itemCost);
		v.add(itemRetail);
		v.add(itemProfit);
		v.add(itemQOH);
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if(metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			// The ID column is one pixel wide and is marked below as the object column, matching
			// the object placed first in getV.
			HBTableColumn t0 = new HBTableColumn("<html>&nbsp;<br>ID</html>", ItemIdItemSkuIdNameCostRetailQOH.class, null, 0, 1);
			HBTableColumn t1 = new HBTableColumn("<html>Item<br>Ranking</html>", Integer.class, null, 0, 75);
			HBTableColumn t2 = new HBTableColumn("Brand Name", String.class, null, SwingConstants.LEFT, 375);
			HBTableColumn t3 = new HBTableColumn("Item Name", String.class, null, SwingConstants.LEFT, 375);
			HBTableColumn t4 = new HBTableColumn("Cost", Double.class, 0, SwingConstants.RIGHT, 145);
			HBTableColumn t5 = new HBTableColumn("Retail", Double.class, 0, SwingConstants.RIGHT, 145);
			HBTableColumn t6 = new HBTableColumn("Profit", Double.class, 2, SwingConstants.RIGHT, 145);
			HBTableColumn t7 = new HBTableColumn("Quantity", Double.class, 1, 0, 145);
			
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);			
			return data;
		}
		// Any index other than MDI_BASIC yields null, so callers must check the result before
		// using it.
		return null;
	}

	@Override
	public String getPackagingTypeWithQuantity() {
		return this.packagingTypeWithQuantity;
	}	
}
