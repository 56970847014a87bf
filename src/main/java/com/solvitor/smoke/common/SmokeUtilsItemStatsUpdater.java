package com.solvitor.smoke.common;

import com.solvitor.Utils;
import com.solvitor.smoke.pos.data.item.QOH;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Recomputes the itemStats rows for one day or a range of days, deleting each day's rows before
 * inserting fresh ones.
 */
public class SmokeUtilsItemStatsUpdater {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	public static void updateItemStats (DateTime start, DateTime end) {
		DateTime tempDay = start;
		// Both ends are inclusive, and each step adds whole days to start, so a range of 3 days
		// from midnight runs 4 times when end falls at midnight too.
		while (tempDay.getMillis() <= end.getMillis()) {
			SmokeUtilsItemStatsUpdater.updateItemStats(tempDay);
			tempDay = tempDay.plusDays(1);
		}
	}
	
	/**
	 * Updates the item stats for a given date.
	 * @param dateTime the date to update at.
	 * @return A map containing the item id as the key, and its cost as the value
	 */
	public static HashMap<Integer, Double> updateItemStats (DateTime dateTime) {
		HashMap<Integer, Double> itemCosts = new HashMap<Integer, Double>();
		LOGGER.info(
			"UPDATING ITEM STATS FOR " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dateTime.getMillis())
		);
		// load up a map of <ItemId, Retail> for this day, before removing the current itemStats for this day
		HashMap<Integer, Double> itemsSoldForDay = SmokeUtils.getDB().getItemsBoughtAndSoldForDay(dateTime);
		// remove any existing entries for this day
		SmokeUtils.getDB().executeUpdateOrDelete(
			"delete from itemStats where dateTime = '" + Constants.TIME_FORMAT_SQL_TIMESTAMP.format(dateTime.getMillis()) + "'"
		);
		// now, cycle through this map
		for (Map.Entry<Integer, Double> e : itemsSoldForDay.entrySet()) {
			// The cost returned for each item id is collected so callers get every item bought or
			// sold that day with its average cost.
			double cost = SmokeUtilsItemStatsUpdater.updateItemStats(dateTime, e.getKey(), e.getValue());
			itemCosts.put(e.getKey(), cost);
		}
		return itemCosts;
	}
	
	/**
	 * Updates the given itemId for a specific dateTime.
	 * @return the average cost of the item
	 */
	private static double updateItemStats (DateTime dateTime, Integer itemId, Double retail) {
		
		// This repeats the day-wide delete for a single item, so calling this per-item update
		// directly still leaves at most one row per item and day.
		SmokeUtils.getDB().executeUpdateOrDelete(
			"delete from itemStats where itemId = " + itemId + " and dateTime = '" + Constants.TIME_FORMAT_SQL_TIMESTAMP.format(dateTime.getMillis()) + "'"
		);
		// create an instance of a qoh and update it
		int qoh = new QOH(itemId, dateTime).getQOH();
		
		// set the cost per item
		double averageCost = SmokeUtils.getAverageCostForItem(itemId, qoh, dateTime, true).getAverageCost();
		if (retail == null) { LOGGER.info("RETAIL IS NULL FOR ITEM ID " + itemId); }
		Double profitPercentage = null;
		// A null or zero retail leaves profitPercentage null, which keeps a division by zero out
		// of the stored row.
		if (retail != null && retail > 0) {
			double profitForDay = (retail - averageCost);
			// With retail 10.0 and average cost 7.5, this is 2.5 / 10.0, so 0.25 goes through
			// Utils.round.
			profitPercentage = Utils.round(profitForDay / retail);
		}
		
		// insert everything into the table
		SmokeUtils.getDB().itemStatsInsert(itemId, dateTime, qoh, averageCost, retail, profitPercentage);
		
		return averageCost;
	}

}
