/*
 * Represents one row of an item's average-cost breakdown. The row is either a purchase-order line
 * (PO number, date, quantity, unit cost) or a captioned summary row with no PO number or date.
 * getV builds the cells in the same order as the columns getMetaData declares for the same
 * metadata index. MDI_BASIC adds a Date column and a date cell, while the other index omits both.
 * getCosts expands the entry into its unit cost repeated once per item, and compareTo orders
 * entries by date and then by order detail id.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeErrorInReport;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class HBItemAverageCostEntry extends HBObject implements Comparable<HBItemAverageCostEntry>
	{
	/**
	 * Both indices derive from this class's hash code, and the second is that value plus one, so
	 * the two always differ from each other.
	 */
	public static final int MDI_BASIC = HBItemAverageCostEntry.class.hashCode();
	public static final int MDI_BASIC_NO_ENTRIES = HBItemAverageCostEntry.class.hashCode() + 1;
	@Override public int getBasicMetaDataIndex() { return MDI_BASIC; }
	private int orderDetailId = -1;
	private String caption = null;
	private Integer poNumber = null;
	private DateTime dateTime = null;
	private Integer itemsOnOrderDetail = null;
	private Double costPerItem = null;
	private Double totalCost = null;
	/**
	 * Used for purchase-order lines. The unit cost is rounded here, but totalCost is stored as
	 * passed; a null totalCost is filled in later by getTotalCostForEntry.
	 */
	public HBItemAverageCostEntry(Integer poNumber, DateTime dateTime, Integer itemsOnOrderDetail, Double costPerItem, Double totalCost, int orderDetailId)
		{
		this.poNumber = poNumber;
		this.dateTime = dateTime;
		this.itemsOnOrderDetail = itemsOnOrderDetail;
		this.costPerItem = Utils.round(costPerItem);
		this.totalCost = totalCost;
		this.orderDetailId = orderDetailId;
		}
	/**
	 * Used for caption rows. poNumber and dateTime stay null and orderDetailId stays -1, so getV
	 * shows the caption, makeBackgroundGray returns true, and compareTo treats the row as undated.
	 */
	public HBItemAverageCostEntry(String caption, Integer itemsOnOrderDetail, Double costPerItem, Double totalCost)
		{
		this.caption = caption;
		this.itemsOnOrderDetail = itemsOnOrderDetail;
		this.costPerItem = Utils.round(costPerItem);
		this.totalCost = totalCost;
		}
	/**
	 * A quantity of 3 at 2.5 gives [2.5, 2.5, 2.5], and a quantity of zero or less gives an empty
	 * list. Quantities above 1,000,000 throw instead of building the list.
	 */
	public ArrayList<Double> getCosts() throws ExceptionSmokeErrorInReport
		{
		ArrayList<Double> costs = new ArrayList<Double>();
		if (itemsOnOrderDetail > 1000000) throw new ExceptionSmokeErrorInReport("Entry exceeds 1,000,000. Contact Support!");
		for (int i = 0 ; i < itemsOnOrderDetail ; i++) costs.add(costPerItem);
		return costs;
		}
	@Override public Vector<Object> getV(int metaDataIndex)
		{
		Vector<Object> v = new Vector<Object>();
		// The first cell falls back to the caption only when there is no PO number.
		if (poNumber == null) v.addElement(caption);
		else v.addElement(poNumber);
		// Only MDI_BASIC has a Date column, so the date cell is added only then; otherwise the
		// cells would shift one column to the right.
		if (metaDataIndex == MDI_BASIC) v.addElement(dateTime);
		// The entry itself fills the Quantity object column, and toString renders it as the
		// quantity.
		v.addElement(this);
		v.addElement(costPerItem);
		v.addElement(getTotalCostForEntry());
		return v;
		}
	@Override public boolean makeBackgroundGray() { return (caption != null); }
	@Override public String toString() { return String.valueOf(itemsOnOrderDetail); }
	@SuppressWarnings("unused")
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
		{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		Integer width = 100;
		if (metaDataIndex == MDI_BASIC)
			{
			// With width 100, the PO column is 220 wide and the Date column is 200 wide.
			HBTableColumn t0 = new HBTableColumn("PO #", String.class, null, null, (width * 2) + 20);
			HBTableColumn t1 = new HBTableColumn("Date", DateTime.class, 67, 0, (width * 2));
			data.addColumn(t0);
			data.addColumn(t1);
			}
		else
			{
			HBTableColumn t0 = new HBTableColumn("No Purchase Orders", String.class, null, null, (width * 2));
			data.addColumn(t0);
			}
		// Declared with this class as its type and marked as an object column, matching the entry
		// object that getV places in this position.
		HBTableColumn t2 = new HBTableColumn("<html><center>Quantity</html>", HBItemAverageCostEntry.class, null, 0, width);
		HBTableColumn t3 = new HBTableColumn("<html><center>Cost Per Item</html>", Double.class, 0, 4, width);
		HBTableColumn t4 = new HBTableColumn("<html><center>Total Cost</html>", Double.class, 0, 4, width);
		t2.setAsObjectColumn();
		data.addColumn(t2);
		data.addColumn(t3);
		data.addColumn(t4);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		data.setFontSize(18);
		return data;
		}
	public Integer getPoNumber() { return poNumber; }
	/**
	 * On the first call, a null total is computed as costPerItem times quantity and cached
	 * unrounded. Rounding is applied on every read; for example, 3 × 2.5 stores and returns 7.5.
	 */
	public Double getTotalCostForEntry() { if (totalCost == null) totalCost = (costPerItem * itemsOnOrderDetail); return Utils.round(totalCost); }
	@Override public int compareTo(HBItemAverageCostEntry o)
		{
		// An entry compared with an undated one always reports greater, and an undated entry
		// compared with a dated one reports less. Entries with equal dates are ordered by
		// ascending orderDetailId.
		if (o.dateTime == null) return(1);
		if (dateTime == null) return(-1);
		if (dateTime.equals(o.dateTime)) return(new Integer(orderDetailId).compareTo(new Integer(o.orderDetailId)));
		return dateTime.compareTo(o.dateTime);
		}
	}
