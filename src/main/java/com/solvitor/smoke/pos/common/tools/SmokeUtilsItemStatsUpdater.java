/*
 * Rebuilds per-item daily stats rows. For each day it loads the items bought and sold, each with
 * the value the database returns for it, and deletes that day's itemStats rows. It then inserts
 * fresh rows with quantity on hand, average cost, retail and profit percentage. Rows are matched
 * on the exact timestamp formatted from the given DateTime.
 */
package com.solvitor.smoke.pos.common.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.item.QOH;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SmokeUtilsItemStatsUpdater {

	private static final Logger LOGGER = LogManager.getLogger();

	public static void updateItemStats(DateTime start, DateTime end) {

		DateTime tempDay = start;
		// Includes end; each step adds one day and keeps the time of day, and a start after end
		// does nothing.
		while(tempDay.getMillis() <= end.getMillis()){
			updateItemStats(tempDay);
			tempDay = tempDay.plusDays(1);
		}
	}


	public static HashMap<Integer, Double> updateItemStats(DateTime dateTime) {
		HashMap<Integer, Double> itemCosts = new HashMap<>();
		LOGGER.info("UPDATING ITEM STATS FOR " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dateTime.getMillis()));
		HashMap<Integer, Double> itemsSoldForDay = SmokeUtils.getDB().getItemsBoughtAndSoldForDay(dateTime);
		
		SmokeUtils.getDB().executeUpdateOrDelete("delete from itemStats where dateTime = '"+ Constants.TIME_FORMAT_SQL_TIMESTAMP.format(dateTime.getMillis())+"'");
		
		for (Map.Entry<Integer, Double> e : itemsSoldForDay.entrySet()) {
			double cost = updateItemStats(dateTime, e.getKey(), e.getValue());
			itemCosts.put(e.getKey(), cost);
		}

		return itemCosts;
	}

	
	/**
	 * Returns the average cost so that the day-level method can report it for each item.
	 */
	private static double updateItemStats(DateTime dateTime, Integer itemId, Double retail) {
		SmokeUtils.getDB().executeUpdateOrDelete("delete from itemStats where itemId = "+itemId+" and dateTime = '"+ Constants.TIME_FORMAT_SQL_TIMESTAMP.format(dateTime.getMillis())+"'");
		
		int qoh = new QOH(itemId, dateTime).getQOH();
		double averageCost = SmokeUtils.getAverageCostForItem(itemId, qoh, dateTime, true).getAverageCost();

		if(retail == null)
			LOGGER.info("RETAIL IS NULL FOR ITEM ID "+itemId);
		
		Double profitPercentage = null;
		// Profit percentage stays null for a null or non-positive retail; e.g. retail 50 and
		// average cost 30 give 0.4.
		if (retail != null && retail > 0) {
			double profitForDay = retail - averageCost;
			profitPercentage = Utils.round(Double.valueOf(profitForDay / retail));
		}

		SmokeUtils.getDB().itemStatsInsert(itemId, dateTime, qoh, averageCost, retail, profitPercentage);
		return averageCost;
	}

}
