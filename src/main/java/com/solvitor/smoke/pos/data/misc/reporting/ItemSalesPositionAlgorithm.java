/*
 * Recomputes each item's sales rank for every active product type and writes it to the database.
 * The set overloads all lead to the list version. It first clears every position, then, for each
 * type, loads sales over the span covering all intervals and numbers them from 1. Active items
 * without sales get a null position. Results are kept in static fields shared across calls, so
 * getSales returns the map for the last type processed.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ItemSalesPositionAlgorithm {

	private static final Logger LOGGER = LogManager.getLogger();
	
	private static HashMap<ItemSales, Integer> sales = new HashMap<ItemSales, Integer>();
	private static HashSet<Integer> allActiveItems = new HashSet<Integer>();
	private static DatabaseAccessLocal db = SmokeUtils.getDB();
	
	public static void set(int lastXDays) {
		DateTime end = new DateTime();
		DateTime start = end.minusDays(lastXDays);
		set(new HBInterval(start, end));
	}
	
	public static void set(HBInterval interval) {
		LinkedList<HBInterval> intervals = new LinkedList<HBInterval>();
		intervals.add(interval);
		set(intervals, 0, null, false);
	}
	
	public static void set(LinkedList<HBInterval> intervals, int sortBy, ArrayList<Integer> brandsToIgnore, boolean sortDescending) {
		db.setItemPositionsToNull();
		for (Integer productType : ProductType.getProductTypesActiveOnly().keySet()) {
			
			// Id 0 is passed to the database calls as null, and the log labels that pass as all
			// products.
			if (productType == 0) productType = null; 
			
			// Starting min at now and max at zero widens the span to the earliest start and the
			// latest end; with an empty list the span runs from now to zero.
			long min = System.currentTimeMillis();
			long max = 0;
			for (HBInterval interval : intervals) {
				if (interval.getStartMillis() < min) min = interval.getStartMillis();
				if (interval.getEndMillis() > max) max = interval.getEndMillis();
			}
			String productTypeString = "ALL PRODUCTS";
			if (productType != null) {
				ProductType pt = ProductType.getProductTypeFromId(productType);
				if (pt != null) {
					productTypeString = pt.getName();
				}
			}
			HBInterval searchInterval = new HBInterval(min, max);
			LOGGER.info(productTypeString + " " + "Setting Item Rank for Interval -> " + 
					Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(searchInterval.getStartMillis()) +
					" - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(searchInterval.getEndMillis()));
			LOGGER.info("Loading " + productTypeString + " sales for interval");
			//Load sales for period
			sales = db.getAllTransactionLineItems(searchInterval, intervals, sortBy, brandsToIgnore, sortDescending, productType);
			LOGGER.info(productTypeString + " " + sales.size() + " sales returned");
			
			//Load all active items
			allActiveItems = db.getAllActiveItems(brandsToIgnore, productType);
			LOGGER.info(allActiveItems.size() + " active items");
			
			//Insert values into items for position
			int count = 1;
			int size = sales.entrySet().size();
			// Ranks follow the iteration order of the map the database returns. Each ranked item
			// is removed from the active set, so only unsold active items remain for the null
			// pass. Progress is logged every 50 items.
			for (Map.Entry<ItemSales, Integer> e : sales.entrySet()) {
				if (count % 50 == 0) LOGGER.info("Setting Item Ranks - " + count + "/" + size);
				db.setItemPosition((Integer)count, e.getKey().getItemId(), productType);
				count++;
				allActiveItems.remove(e.getKey().getItemId());
			}
			
			LOGGER.info("Setting item ranks for items with no sales with inventory to next ranking (these are all equal in rank) - " + allActiveItems.size() + " items");
			
			//Active items without sales all get the same (null) position
			for (int id : allActiveItems) {
				db.setItemPosition(null, id, productType);
			}
		}
		
	}

	public static HashMap<ItemSales, Integer> getSales() {
		return sales;
	}
	
}
