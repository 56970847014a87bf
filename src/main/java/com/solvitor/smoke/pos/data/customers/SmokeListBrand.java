/*
 * Holds one brand's purchase summary and turns it into a table row: quantity, unit retail price,
 * first and last purchase times, and days since the last purchase. getMetaData builds the column
 * layout and getV builds the matching cell values. Both branch on the same metadata index, so
 * MDI_EMPLOYEE gives six cells (brand, quantity, total, first, last, days) and any other index
 * gives four. The index constants are reused from SmokeListItem, so both row types share one pair
 * of values.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class SmokeListBrand extends HBObject {
	
	public static final int MDI_EMPLOYEE = SmokeListItem.MDI_EMPLOYEE;
	public static final int MDI_CUSTOMER = SmokeListItem.MDI_CUSTOMER;
	/**
	 * Defaults to the employee layout, the one that includes the quantity and total columns.
	 */
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_EMPLOYEE;
	}

	private int brandId = -1;
	private String brandName = null;
	private int quantity = 0;
	private double retailItem = 0;
	private DateTime firstTime = null;
	private DateTime lastTime = null;
	/**
	 * Taken as given by the caller; nothing here recomputes it from lastTime.
	 */
	private int daysSinceLastTime = 0;
	
	public SmokeListBrand(int brandId, String brandName, int quantity, double retailItem, DateTime firstTime, DateTime lastTime, int daysSinceLastTime) {
		this.brandId = brandId;
		this.brandName = brandName;
		this.quantity = quantity;
		this.retailItem = retailItem;
		this.firstTime = firstTime;
		this.lastTime = lastTime;
		this.daysSinceLastTime = daysSinceLastTime;
	}

	public int getBrandId() {
		return this.brandId;
	}
	
	public String getBrandName() {
		return this.brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public int getQuantity() {
		return this.quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getRetailItem() {
		return this.retailItem;
	}

	public void setRetailItem(double retailItem) {
		this.retailItem = retailItem;
	}

	public DateTime getFirstTime() {
		return this.firstTime;
	}

	public void setFirstTime(DateTime firstTime) {
		this.firstTime = firstTime;
	}

	public DateTime getLastTime() {
		return this.lastTime;
	}

	public void setLastTime(DateTime lastTime) {
		this.lastTime = lastTime;
	}

	public int getDaysSinceLastTime() {
		return this.daysSinceLastTime;
	}

	public void setDaysSinceLastTime(int daysSinceLastTime) {
		this.daysSinceLastTime = daysSinceLastTime;
	}
	
	@Override
	public String toString() {
		return this.brandName;
	}

	/**
	 * Multiplies quantity by the unit retail price and rounds the product with Utils.round, e.g. 3
	 * × 4.99 = 14.97 before rounding; a zero quantity gives 0.
	 */
	public double getTotal() {
		return Utils.round(this.quantity * this.retailItem);
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The row object itself fills the first cell, which getMetaData flags as the object
		// column; toString gives it the brand name as text, or null when no name is set.
		v.add(this);
		// Cell order here must follow the column order in getMetaData exactly, or values land
		// under the wrong headers and column types.
		if (metaDataIndex == MDI_EMPLOYEE) {
			v.addElement(this.quantity);
			v.add(this.getTotal());
		}
		// These three cells are added for every index, so customer rows start with brand and jump
		// straight to the dates.
		v.add(this.firstTime);
		v.add(this.lastTime);
		v.add(this.daysSinceLastTime);
		
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn brandColumn = new HBTableColumn("<html><center>Brand<br>Name</html>", SmokeListItem.class, null, 2, 200);
		HBTableColumn firstColumn = new HBTableColumn("First Purchase", DateTime.class, 67, 0, 100);
		HBTableColumn lastColumn = new HBTableColumn("Last Purchase", DateTime.class, 67, 0, 100);
		HBTableColumn daysColumn = new HBTableColumn("<html><center>Days Since<br>Last Purchase</html>", Integer.class, null, 0, 60);

		// Flagged as the object column to match the row object that getV places first.
		brandColumn.setAsObjectColumn();
		
		data.addColumn(brandColumn);
		// Same condition as in getV; changing one without the other misaligns cells and headers.
		if (metaDataIndex == MDI_EMPLOYEE) {
			HBTableColumn tQuantity = new HBTableColumn("Quantity", Integer.class, null, 0, 60);
			HBTableColumn tTotal = new HBTableColumn("Total Spent", Double.class, null, 4, 60);

			data.addColumn(tQuantity);
			data.addColumn(tTotal);
		}
		data.addColumn(firstColumn);
		data.addColumn(lastColumn);
		data.addColumn(daysColumn);

		data.setFontSize(12);
		// Only one row can be selected at a time.
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}
}
