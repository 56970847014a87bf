/*
 * Ranks items by sales and writes each rank to the database, once per active product type. Every
 * set overload ends in the list-based set. That method clears all stored positions, then for each
 * product type loads sales over the span covering all given intervals. It assigns ranks 1, 2, 3
 * and so on in the returned map's iteration order, then stores a null rank for active items that
 * had no sales. The sales map and the active-item set live in static fields shared across calls,
 * so getSales returns what the last processed product type left.
 */
package com.solvitor.smoke.pos.data.report;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.ItemSales;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Interval;

public class ItemSalesPositionAlgorithm
{
	private final static Logger LOGGER = LogManager.getLogger();

	private static HashMap<ItemSales, Integer> sales = 
			new HashMap<ItemSales, Integer>();
	private static HashSet<Integer> allActiveItems = 
			new HashSet<Integer>();
	private static DatabaseAccessLocal db = SmokeUtils.getDB();
	
	/**
	 * Ranks over the span from lastXDays days before now up to now.
	 */
	public static void set(int lastXDays)
	{
		DateTime end = new DateTime();
		DateTime start = end.minusDays(lastXDays);
		
		Interval interval = new Interval(start, end);
		
		set(interval);
	}
	
	/**
	 * Wraps the single interval with sort option 0, no ignored brands and ascending order.
	 */
	public static void set(Interval interval)
	{
		LinkedList<Interval> intervals = new LinkedList<Interval>();
		intervals.add(interval);
		
		set(intervals, 0, null, false);
	}
	
	public static void set(LinkedList<Interval> intervals, int sortBy, 
			ArrayList<Integer> brandsToIgnore, boolean sortDescending)
	{
		// reset all items to null
		db.setItemPositionsToNull();
		
		for(Integer productType : ProductType.getProductTypesActiveOnly().keySet())
		{
			// product type 0 stands for all products
			if(productType.intValue() == 0)
				productType = null;
			
			// min starts at now and max at 0, so the search span runs from the earliest start (no
			// later than now) to the latest end; e.g. intervals 10–20 and 30–40 ms give 10–40. The
			// list must be non-empty, since otherwise the end of 0 falls before the start and
			// Joda's Interval constructor rejects it.
			long min = System.currentTimeMillis();
			long max = 0;
			
			for(Interval possibleInterval : intervals)
			{
				if(possibleInterval.getStartMillis() < min)
					min = possibleInterval.getStartMillis();
				if(possibleInterval.getEndMillis() > max)
					max = possibleInterval.getEndMillis();
			}
			
			String productTypeString = "ALL PRODUCTS";
			
			if(productType != null)
			{
				ProductType pt = ProductType.getProductTypeFromId(productType);
				
				if(pt != null)
					productTypeString = pt.getName();
			}
			
			Interval searchInterval = new Interval(min, max);
			
			LOGGER.info(productTypeString + " Setting Item Rank for Interval -> "
					+ Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES
					.format(searchInterval.getStartMillis()) + " - "
					+ Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES
					.format(searchInterval.getEndMillis()));
			
			LOGGER.info("Loading " + productTypeString + " sales for interval");
			
			// Each product type replaces the static sales map. The individual intervals are passed
			// along with the combined span.
			sales = db.getAllTransactionLineItems(searchInterval, intervals, 
					sortBy, brandsToIgnore, sortDescending, productType);
			
			LOGGER.info(productTypeString + " " + sales.size() + " sales returned");
			
			allActiveItems = db.getAllActiveItems(brandsToIgnore, productType);
			
			LOGGER.info(allActiveItems.size() + " active items");
	
			int count = 1;
			int size = sales.entrySet().size();
			
			// set position for the items with sales,
			// 'count' increments by 1 for every entry
			for(Map.Entry<ItemSales, Integer> entry : sales.entrySet())
			{
				if(count % 50 == 0)
					LOGGER.info("Setting Item Ranks - " + count 
							+ "/" + size);
				
				// set the item position/rank
				db.setItemPosition(count, entry.getKey().getItemId(), productType);
				
				count++;
				
				// Removing each ranked item leaves only active items without sales for the
				// null-rank pass below.
				allActiveItems.remove(entry.getKey().getItemId());
			}
			
			// active items left without sales all get a null position
			LOGGER.info("Setting item ranks for items with no sales with inventory "
					+ "to next ranking (these are all equal in rank) - " 
					+ allActiveItems.size() + " items");
			
			for(int id : allActiveItems)
				db.setItemPosition(null, id, productType);
		}
	}

	public static HashMap<ItemSales, Integer> getSales()
	{
		return sales;
	}
}
