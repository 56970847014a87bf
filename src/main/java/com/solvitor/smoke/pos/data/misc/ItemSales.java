/*
 * Collects the sales of one item for a sales report and turns them into table rows. The HBItem
 * constructor fills item, brand, cost and stock figures from metadata and database lookups, while
 * the other constructor takes every value directly. addSale then records each sale and keeps
 * running totals. getVector and getVectorForPerformance split the sales over the intervals given
 * at construction, giving a total and a daily average per interval.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;

import java.util.LinkedList;
import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;

public class ItemSales implements Comparable<ItemSales> {

	private int position = -1;
	private String itemName = null;
	private int itemId = -1;
	private int brandId = -1;
	private String brandName = null;
	private LinkedList<TransactionLineItemSimple> transactions = new LinkedList<TransactionLineItemSimple>( );
	private int itemsPerSku = 0;
	private double cost = 0;
	private int itemQOH = 0;
	private int onUnreceivedOrders = 0;
	private int onBackOrders = 0;
	private double desiredBackstock = 0;
	private double desiredDisplay = 0;
	private long firstSale = 0;

	/**
	 * Both constructors replace this list with the caller's list by direct assignment, so the
	 * intervals are shared rather than copied.
	 */
	private LinkedList<Interval> intervalsForColumns = new LinkedList<Interval>( );


	public ItemSales(HBItem item, LinkedList<Interval> intervalsForColumns) {
		this.position = item.getPosition( );
		this.itemName = item.getName( );
		this.itemId = item.getItemId( );
		// This throws if the brand id has no entry in the metadata brand map. brandId is taken
		// from the item.
		this.brandId = item.getBrandId( );
		this.brandName = ((Brand) SMoKEMetaData.getBrands( ).get(item.getBrandId( ))).getName( );
		itemsPerSku = item.getMasterSku( ).getItemsPerSku( );
		cost = SmokeUtils.getAverageCostForItem(itemId, item.getQOH( ), null, true).getAverageCost( );
		itemQOH = item.getQOH( );

		// Missing database values for ordered and back-ordered stock become 0, so these int fields
		// never need a null.
		Integer onUnreceivedOrdersObject = SmokeUtils.getDB( ).onUnreceivedOrdersGetForItemId(item.getItemId( ));
		if (onUnreceivedOrdersObject == null) {
			this.onUnreceivedOrders = 0;
		} else {
			this.onUnreceivedOrders = onUnreceivedOrdersObject;
		}

		Integer onBackOrdersObject = SmokeUtils.getDB( ).backordersGetForItemId(item.getItemId( ));
		if (onBackOrdersObject == null) {
			this.onBackOrders = 0;
		} else {
			this.onBackOrders = onBackOrdersObject;
		}

		// The desired stock levels are not looked up here; both hold -999, which getVector puts
		// into the row as is.
		desiredBackstock = -999;
		desiredDisplay = -999;
		firstSale = 0;
		this.intervalsForColumns = intervalsForColumns;
	}

	/**
	 * Takes every value directly without database access; brandId comes last, after the intervals.
	 */
	public ItemSales(int position, String itemName, int itemId, String brandName, int itemsPerSku, double cost, int itemQOH, int onUnreceivedOrders, int onBackOrders, double desiredBackstock, double desiredDisplay, long firstSale, LinkedList<Interval> intervalsForColumns, int brandId) {
		this.position = position;
		this.itemName = itemName;
		this.itemId = itemId;
		this.brandId = brandId;
		this.brandName = brandName;
		this.itemsPerSku = itemsPerSku;
		this.cost = cost;
		this.itemQOH = itemQOH;
		this.onUnreceivedOrders = onUnreceivedOrders;
		this.onBackOrders = onBackOrders;
		this.desiredBackstock = desiredBackstock;
		this.desiredDisplay = desiredDisplay;
		this.firstSale = firstSale;

		this.intervalsForColumns = intervalsForColumns;
	}

	private int totalSold = 0;
	private double totalRetail = 0;

	/**
	 * Each call adds to the running totals and records the sale with its date in epoch
	 * milliseconds, which the per-interval counting uses.
	 */
	public void addSale(long date, int quantity, double retail) {
		totalSold += quantity;
		totalRetail += retail;
		transactions.add(new TransactionLineItemSimple(date, quantity));
		if (date < firstSale) {
			firstSale = date;
		}
	}

	public int getTotalSold( ) {
		return totalSold;
	}

	public double getTotalRetail( ) {
		return totalRetail;
	}

	private int getDaysSinceFirstSale( ) {
		return 0;
	}

	private int getDaysSinceFirstSaleForLargestPeriod( ) {

		return 0;

	}

	/**
	 * Joda intervals include the start and exclude the end, so for an interval from day 1 midnight
	 * to day 8 midnight, a sale at day 8 midnight is not counted.
	 */
	private int getTotalInInterval(Interval interval) {
		int quantity = 0;
		for (TransactionLineItemSimple t : transactions) {
			if (interval.contains(t.getDate( ))) {
				quantity += t.getQuantity( );
			}
		}
		return quantity;
	}

	public String getItemName( ) {
		return itemName;
	}

	// Days of the interval from the first sale on, inclusive; 0 if the first sale is after the interval.
	private int getDaysOfSalesInInterval(Interval interval) {
		if(firstSale < interval.getStartMillis( )){
			return (int)interval.toDuration( ).getStandardDays( ) + 1;
		}
		if(firstSale > interval.getEndMillis( )){
			return 0;
		}
		Interval i = new Interval(firstSale, interval.getEndMillis( ));
		return (int)i.toDuration( ).getStandardDays( ) + 1;
	}

	/**
	 * The divisor is the number of whole days in the interval, not the days since the first sale:
	 * 10 sold over a 7-day interval gives 10 / 7.0, about 1.43, before Utils.round. An interval
	 * shorter than a day counts 0 days and gives an average of 0.
	 */
	public TotalAndAverage getTotalAndAverage(Interval interval) {
		int total = getTotalInInterval(interval);
		int daysOfSalesInInterval = Days.daysIn(interval).getDays( );
		double average = 0;
		if (daysOfSalesInInterval > 0) {// normal and most common
			average = Utils.round(total / (double)(daysOfSalesInInterval));
		} else if (daysOfSalesInInterval == 0) {
			average = 0;
		} else if (daysOfSalesInInterval < 0) {
			average = -3;
			System.err.println("WTF JUST HAPPENED.");
		}
		return new TotalAndAverage(total, average);
	}

	public String getBrandName( ) {
		return brandName;
	}

	public int getItemQOH( ) {
		return itemQOH;
	}

	public int getOnUnreceivedOrders( ) {
		return onUnreceivedOrders;
	}

	public int getOnBackOrders( ) {
		return onBackOrders;
	}


	@Override
	public String toString( ) {
		return brandName + " " + itemName;
	}

	@Override
	public int compareTo(ItemSales o) {
		// The arguments are swapped, so sorting puts names in descending order, with "Zig" before
		// "Ace"; a null name on either side throws.
		return o.getItemName( ).compareTo(itemName);
	}

	public Vector<Object> getVector( ) {
		// Row layout: position, an empty cell, the object shown as brand and name, two day counts,
		// a total and average pair per interval, two fixed 999 values, stock on hand, unreceived,
		// backordered, items per SKU, desired display, desired backstock and a trailing 0. Three
		// intervals give 20 cells, and later positions shift with the interval count.
		Vector<Object> v = new Vector<Object>( );
		v.add(position);
		v.add("");
		v.add(this);

		v.add(getDaysSinceFirstSale( ));
		v.add(getDaysSinceFirstSaleForLargestPeriod( ));

		for(Interval i : intervalsForColumns) {
			TotalAndAverage ta = getTotalAndAverage(i);
			v.add(ta.getTotal( ));
			v.add(ta.getAverage( ));
		}

		v.add(999);
		v.add(999);
		v.add(itemQOH);
		v.add(onUnreceivedOrders);
		v.add(onBackOrders);

		v.add(itemsPerSku);
		v.add(desiredDisplay);
		v.add(desiredBackstock);
		v.add(0);
		return v;

	}

	public Vector<Object> getVectorForPerformance(int count) {
		// A shorter row: the count, the object, two day counts, a pair per interval, two 999
		// values, stock on hand and items per SKU, so three intervals give 14 cells.
		Vector<Object> v = new Vector<Object>( );

		new DateTime( );


		v.add(count);
		v.add(this);
		v.add(getDaysSinceFirstSale( ));
		v.add(getDaysSinceFirstSaleForLargestPeriod( ));

		for(Interval i : intervalsForColumns) {
			TotalAndAverage ta = getTotalAndAverage(i);
			v.add(ta.getTotal( ));
			v.add(ta.getAverage( ));
		}

		v.add(999);
		v.add(999);
		v.add(itemQOH);
		v.add(itemsPerSku);

		return v;
	}

	/**
	 * Non-static, so each instance is created through an ItemSales and keeps a reference to it.
	 */
	public class TotalAndAverage {
		int total = 0;
		double average = 0;

		public TotalAndAverage(int total, double average) {
			this.total = total;
			this.average = average;
		}

		public int getTotal( ) {
			return total;
		}

		public double getAverage( ) {
			return average;
		}

		@Override
		public String toString( ) {
			return "[total=" + total + ", average=" + average + "]";
		}
	}

	public class TransactionLineItemSimple {
		long date = 0;
		int quantity = 0;

		public TransactionLineItemSimple(long date, int quantity) {
			this.date = date;
			this.quantity = quantity;
		}

		public long getDate( ) {
			return date;
		}

		public int getQuantity( ) {
			return quantity;
		}

		@Override
		public String toString( ) {
			return Constants.TIME_FORMAT_FULL_DATE.format(date) + " Q=" + quantity;
		}
	}

	/**
	 * Returns the average cost computed at construction from the item's stock on hand, or the
	 * value passed to the second constructor.
	 */
	public double getBoxCost( ) {
		return cost;
	}

	public int getBrandId( ) {
		return brandId;
	}

	public int getPosition( ) {
		return position;
	}

	public Integer getItemId( ) {
		return itemId;
	}

}
