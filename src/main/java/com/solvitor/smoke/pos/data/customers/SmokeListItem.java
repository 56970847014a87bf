/*
 * Holds one item's purchase summary (brand, name, quantity, total spent and discount, first and
 * last purchase times, days since last) and maps it to a table row. createFromResultSet builds an
 * instance from a query row. getMetaData and getV give the column layout and the matching cell
 * values, and getItem lazily loads the full item record through a database handle. Both layout
 * methods branch on the metadata index: MDI_EMPLOYEE yields seven cells, and any other index
 * yields five.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class SmokeListItem extends HBObject {
	
	/**
	 * Both constants come from the class object's hash code, so their number is not fixed; they
	 * are only compared with each other. The +1 keeps them distinct even if it wraps on overflow.
	 */
	public static final int MDI_EMPLOYEE = SmokeListItem.class.hashCode();
	public static final int MDI_CUSTOMER = SmokeListItem.class.hashCode() + 1;
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_EMPLOYEE;
	}

	private int itemId = -1;
	private String brandName = null;
	private String itemName = null;
	private int quantity = 0;
	private double totalSpent = 0;
	private double totalDiscount = 0;
	private DateTime firstTime = null;
	private DateTime lastTime = null;
	private int daysSinceLastTime = 0;
	
	public SmokeListItem(int itemId, String brandName, String productName, int quantity, double totalSpent, double totalDiscount, DateTime firstTime, DateTime lastTime, int daysSinceLastTime) {
		this.itemId = itemId;
		this.brandName = brandName;
		this.itemName = productName;
		this.quantity = quantity;
		this.totalSpent = totalSpent;
		this.totalDiscount = totalDiscount;
		this.firstTime = firstTime;
		this.lastTime = lastTime;
		this.daysSinceLastTime = daysSinceLastTime;
	}

	public double getTotalDiscount() {
		return this.totalDiscount;
	}
	
	public double getAveragePricePaidForItem() {
		// The quantity guard avoids dividing by zero; a zero or negative quantity returns 0. E.g.
		// totalSpent 10.00 over quantity 3 is 3.333…, which is then passed to Utils.round.
		if (quantity > 0) return Utils.round(this.totalSpent/this.quantity);
		return 0;
	}
	
	@Override
	public Integer getItemId() {
		return this.itemId;
	}
	
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	
	public String getBrandName() {
		return this.brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	@Override
	public String getItemName() {
		return this.itemName;
	}

	public void setItemName(String productName) {
		this.itemName = productName;
	}

	public int getQuantity() {
		return this.quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getTotalSpent() {
		return this.totalSpent;
	}

	public void setTotalSpent(double totalPrice) {
		this.totalSpent = totalPrice;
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
		return this.itemName;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The brand is a plain string cell, followed by the row object itself as the item column,
		// whose text comes from toString.
		v.add(this.brandName);
		v.add(this);
		if (metaDataIndex == MDI_EMPLOYEE) {
			v.addElement(this.quantity);
			// Raw totalSpent is stored unrounded, unlike the computed total in SmokeListBrand;
			// totalDiscount never appears in the row.
			v.add(this.totalSpent);
		}
		// Added for every index, so customer rows go from item straight to the dates.
		v.add(this.firstTime);
		v.add(this.lastTime);
		v.add(this.daysSinceLastTime);
		
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn brandColumn = new HBTableColumn("<html><center>Brand<br>Name</html>", String.class, null, 2, 200);
		HBTableColumn itemColumn = new HBTableColumn("<html><center>Item<br>Name</html>", SmokeListItem.class, null, 2, 200);
		HBTableColumn firstColumn = new HBTableColumn("First Purchase", DateTime.class, 67, 0, 100);
		HBTableColumn lastColumn = new HBTableColumn("Last Purchase", DateTime.class, 67, 0, 100);
		HBTableColumn daysColumn = new HBTableColumn("<html><center>Days Since<br>Last Purchase</html>", Integer.class, null, 0, 60);

		// The item column, in second position, is the one flagged as the object column, matching
		// the row object that getV adds second.
		itemColumn.setAsObjectColumn();
		
		data.addColumn(brandColumn);
		data.addColumn(itemColumn);
		// Must use the same condition as getV so the cell count matches the column count (seven or
		// five).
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
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}
	
	/**
	 * Cache for getItem; stays null until a lookup returns an item.
	 */
	private HBItem item = null;
	
	public HBItem getItem(DatabaseAccessLocal db) {
		// Loaded once: later calls return the cached item even if a different db is passed, while
		// a null lookup result is retried on the next call.
		if (item == null) {
			item = db.itemGetFromId(getItemId());
		}
		return item;
	}

	/**
	 * Every label read here must exist in the query's result, or an SQLException is thrown. Per
	 * JDBC, getInt and getDouble return 0 for SQL NULL, so null counts or totals read as 0 rather
	 * than failing.
	 */
	public static SmokeListItem createFromResultSet(ResultSet rs) throws SQLException {
		int itemId = rs.getInt("itemId");
		String brandName = rs.getString("brandName");
		String itemName = rs.getString("itemName");
		int quantity = rs.getInt("quantity");
		double totalSpent = rs.getDouble("totalSpent");
		double totalDiscount = rs.getDouble("totalDiscount");
		DateTime firstTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "firstTime");
		DateTime lastTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "lastTime");
		int daysSinceLastTime = rs.getInt("daysSinceLastTime");

		return new SmokeListItem(itemId, brandName, itemName, quantity, totalSpent, totalDiscount, firstTime, lastTime, daysSinceLastTime);
	}
	
}
