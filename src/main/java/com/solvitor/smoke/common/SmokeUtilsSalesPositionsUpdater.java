package com.solvitor.smoke.common;

import com.solvitor.Utils;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.ItemSales;
import com.solvitor.smoke.pos.data.misc.Month;
import com.solvitor.smoke.pos.data.report.DayInformation;
import com.solvitor.smoke.pos.data.report.ItemSalesPositionAlgorithm;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.reporting.Quarter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Interval;

public class SmokeUtilsSalesPositionsUpdater {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Makes sure the current month, quarter and year periods exist, then fills day_information out
	 * to the end of this year.
	 */
	public static void insertSalesPositionPeriodIfTheyDontExist () {
		
		// Just create a period for the current month, quarter, and year
		SmokeUtilsSalesPositionsUpdater.checkCurrentMonth();
		SmokeUtilsSalesPositionsUpdater.checkCurrentQuarter();
		SmokeUtilsSalesPositionsUpdater.checkCurrentYear();
		
		// Check day information table
		SmokeUtilsSalesPositionsUpdater.checkDayInformationForYear();
		
	}
	
	private static void checkDayInformationForYear () {
		// get current date
		DateTime now = new DateTime();
		// get last date of this year
		DateTime lastDOY = Utils.getLastDateOfYear(now.getYear());
		// get the last day_information record, and create a new one until we hit
		// the latest date of the year
		DayInformation di = SmokeUtils.getDB().dayInformationGetLast();
		// With no day_information rows yet, the loop starts from the first date of this year, and
		// that first date is inserted before the loop.
		if (di == null) {
			di = new DayInformation(Utils.getFirstDateOfYear(new DateTime().getYear()), null);
			di.updateOrInsert(SmokeUtils.getDB());
		}
		// Each pass inserts the day after the last one, so the table ends on the last date of the
		// year and reruns add nothing.
		while (di.getDate().isBefore(lastDOY)) {
			DateTime dt = di.getDate().plusDays(1);
			di = new DayInformation(dt, null);
			di.updateOrInsert(SmokeUtils.getDB());
		}
	}
	
	private static void checkCurrentMonth () {
		// setup vars
		Month m = Month.getCurrentMonth();
		String mType = "MONTHLY";
		String mDescription = m.getDescription();
		Interval mInterval = m.getInterval();
		
		// now, lets check if this period exists, if not, create it
		Integer mPeriodId = SmokeUtils.getDB().salesPositionPeriodGetId(mType, mDescription);
		if (null == mPeriodId) {
			mPeriodId = SmokeUtils.getDB().salesPositionPeriodInsert(mType, mDescription, mInterval);
		}
	}
	
	private static void checkCurrentQuarter () {
		// quarter
		// setup vars
		Quarter q = Quarter.getCurrentQuarter();
		String qType = "QUARTERLY";
		String qDescription = q.getQuarterString();
		Interval qInterval = q.getInterval();
		
		// now, lets check if this period exists, if not, create it
		Integer qPeriodId = SmokeUtils.getDB().salesPositionPeriodGetId(qType, qDescription);
		if (null == qPeriodId) {
			qPeriodId = SmokeUtils.getDB().salesPositionPeriodInsert(qType, qDescription, qInterval);
		}
	}
	
	private static void checkCurrentYear () {
		String aType = "ANNUALLY";
		String aDescription = Utils.getDescriptionForCurrentYear();
		Interval aInterval = Utils.getIntervalForCurrentYear();
		
		// now, lets check if this period exists, if not, create it
		Integer aPeriodId = SmokeUtils.getDB().salesPositionPeriodGetId(aType, aDescription);
		if (null == aPeriodId) {
			aPeriodId = SmokeUtils.getDB().salesPositionPeriodInsert(aType, aDescription, aInterval);
		}
	}
	
	private static void saveSalesPositionForMonth (int year, int month, Integer productType, String progressString) {
		String type = "MONTHLY";
		String desc = Month.getDescriptionForMonth(year, month);
		Interval i = Month.getInterval(year, month);
		saveSalesPositionForInterval(type, desc, i, productType, progressString);
	}
	
	private static void saveSalesPositionForQuarter (Quarter q, Integer productType, String progressString) {
		String type = "QUARTERLY";
		saveSalesPositionForInterval(type, q.getQuarterString(), q.getInterval(), productType, progressString);
	}
	
	private static void saveSalesPositionForYear (int year, Integer productType, String progressString) {
		String type = "ANNUALLY";
		String desc = Utils.getDescriptionForYear(year);
		Interval i = Utils.getIntervalForYear(year);
		saveSalesPositionForInterval(type, desc, i, productType, progressString);
	}
	
	/**
	 * Rebuilds one period's sales positions for one product type: items with sales first, then
	 * active items without sales.
	 */
	private static void saveSalesPositionForInterval (
		String type, String description, Interval interval, Integer productType, String progressString
	) {
		
		// Costs are cached by item id and quantity sold, so the same pair only calls
		// getAverageCostForItem once in this run.
		HashMap<String, Double> mapOfCosts = new HashMap<String, Double>();
		
		// setup vars
		// first, check if the period we are trying to insert exists
		String productTypeString = "ALL PRODUCTS";
		if (productType != null) {
			ProductType pt = ProductType.getProductTypeFromId(productType);
			if (pt != null) {
				productTypeString = pt.getName();
			}
		}
		if (progressString != null && progressString.length() > 0 ) {
			productTypeString += " [" + progressString + "]";
		}
		
		LOGGER.info(
			type
			+ " - " + description
			+ " | " + productTypeString
			+ " | Saving sales position for item"
		);
		Integer periodId = SmokeUtils.getDB().salesPositionPeriodGetId(type, description);
		if (null == periodId) {
			periodId = SmokeUtils.getDB().salesPositionPeriodInsert(type, description, interval);
		} else {
			// Only the rows for this product type are deleted, so other product types in the same
			// period stay in place.
			SmokeUtils.getDB().executeUpdateOrDelete(
				"delete from salesposition where periodid = " + periodId + " and productType = " + productType
			);
		} 
		
		// now, we have a periodId regardless of whether it already exists or not
		// setup some vars
		LinkedList<Interval> allIntervals = new LinkedList<Interval>();
		allIntervals.add(interval);
		ArrayList<Integer> brandsToIgnore = new ArrayList<Integer>();
		
		boolean sortDescending = false;
		int sortBy = 0;
		Integer productTypeToLoad = null;
		// productType is unboxed here, so the null that gives "ALL PRODUCTS" above would throw at
		// this point; only types above PRODUCT_TYPE_UNKNOWN narrow the load.
		if (productType > Constants.PRODUCT_TYPE_UNKNOWN) {
			productTypeToLoad = productType;
		}
		
		LOGGER.info(
			type
			+ " - " + description
			+ " | " + productTypeString
			+ " | Retrieving transaction line items"
		);
		// get all the items for these dates
		HashMap<ItemSales, Integer> sales = SmokeUtils.getDB().getAllTransactionLineItems (
			interval, allIntervals, sortBy, brandsToIgnore, sortDescending, productTypeToLoad
		);
		
		LOGGER.info(
			type
			+ " - " + description
			+ " | " + productTypeString
			+ " | Transaction line items retrieved"
		);
		
		LOGGER.info(
			type
			+ " - " + description
			+ " | " + productTypeString
			+ " | Retrieving active items"
		);
		// a lot of times, the items we are looking for will not have any sales
		// we still want these items to have a spot on this report, so we will
		// get all the product_ids and insert them if they aren't in the sales list
		HashSet<Integer> allActiveCigarsWithInventory = SmokeUtils.getDB().getAllActiveItems(brandsToIgnore, productTypeToLoad);

		LOGGER.info(
			type
			+ " - " + description
			+ " | " + productTypeString
			+ " | Active items retrieved"
		);
		LOGGER.info(
			type
			+ " - " + description
			+ " | " + productTypeString 
			+ " | Setting groups for items and active costs"
		);
		
		// now we can insert these transactions into the sales position table
		int count = 1;
		int total = sales.size();
		// The groups are cut by the running count: with 9 sales, counts 1 to 2 fall in group 1
		// because 2.97 is the bound, 3 to 5 in group 2 with bound 5.94, and 6 to 9 in group 3.
		double group1 = total * 0.33;
		double group2 = total * 0.66;
		for (Map.Entry<ItemSales, Integer> e : sales.entrySet()) {
			ItemSales is = e.getKey();
			
			LOGGER.trace(
				type
				+ " - " + description
				+ " | " + productTypeString 
				+ " | Setting groups for items and average costs ["+count+"/"+sales.size()+"] - Item ID: " + is.getItemId()
			);
			
			// just to make the group values more easily readable, I am making all 3 groups
			// the same length - in 3's
			int group = -1;
			if (count <= group1) {
				group = 1;
			} else if (count <= group2){
				group = 2;
			} else {
				group = 3;
			}
			
			// get the total profit and profitPercentage for this item
			String key = is.getItemId() + "|" + is.getTotalSold();
			Double averageCost = mapOfCosts.get(key);
			if (null == averageCost) {
				averageCost = SmokeUtils.getAverageCostForItem(is.getItemId(), is.getTotalSold(), interval.getEnd(), true)
					.getAverageCost();
				mapOfCosts.put(key, averageCost);
			}
			double totalCost = averageCost * is.getTotalSold();
			double profit = is.getTotalRetail() - totalCost;
			// A zero total retail gives NaN or infinity, and the check below stores that as 0.0.
			double profitPercentage = Utils.round(profit / is.getTotalRetail());
			if (! Utils.isValidDouble(profitPercentage)) { profitPercentage = 0.0; }
			
			// commit the db sales position insert
			SmokeUtils.getDB().salesPositionInsert(periodId, e.getKey().getItemId(), is.getTotalSold(), profit, profitPercentage, productType);
			
			// increase our count
			count++;
			
			// remove the active item from the set since this item has sales
			allActiveCigarsWithInventory.remove(e.getKey().getItemId());
		}
		
		LOGGER.info(
			type
			+ " - " + description
			+ " | " + productTypeString
			+ " | Groups for items and active costs are set"
		);
		
		LOGGER.info(
			type
			+ " - " + description
			+ " | " + productTypeString
			+ " | Inserting sales positions"
		);
		// insert the remaining active items without sales in this period
		int countActive = 1;
		// Only items with no sales in the period are left here, and they are inserted with zero
		// quantity, profit and percentage.
		for (int id : allActiveCigarsWithInventory) {
			
			LOGGER.trace(
				type
				+ " - " + description
				+ " | " + productTypeString
				+ " | Inserting sales positions ["+(countActive++)+"/"+allActiveCigarsWithInventory.size()+"] - Item ID: " + id
			);
			
			// Items that have never sold, or whose first sale is not before the end of the period,
			// get no row.
			DateTime dt = SmokeUtils.getDB().getFirstSaleForItem(id);
			if (
				dt != null // just another check... redundant
				&& interval.getEnd().isAfter(dt) // should be a given because of our loading earlier
			) {
				// we have this item in inventory, its one of the types we want, it does not have a sale
				// in this time period but has a sale somewhere historically... insert it
				SmokeUtils.getDB().salesPositionInsert(periodId, id, 0, 0.0, 0.0, productType);
			}
		}
	}
	
	public static void setSalesPosition () {
		// this will basically update all sales position tables

		DateTime today = SmokeUtils.getDayForReporting();
		// Reprocessing the last 8 days means a month, quarter or year that ended in that window is
		// rebuilt once more after it closes.
		DateTime eightDaysEarlier = today.minusDays(8);
		
		SmokeUtilsSalesPositionsUpdater.setSalesPositions(eightDaysEarlier, today);
	}
	
	public static void setSalesPositions (DateTime start, DateTime end) {
		// this will basically update all sales position tables
		System.gc(); // get the garbage collector to clean up mem because this is a very in-depth scan
		
		int size = ProductType.getProductTypesActiveOnly().size();
		Month m = Month.getMonth(start);
		int i = 1;
		// This also covers the period that contains end, so a partial current month, quarter or
		// year is rebuilt too.
		while (m.getEnd().isBefore(end) || m.contains(end)) {
			for (Integer productType : ProductType.getProductTypesActiveOnly().keySet()) {
				// The progress counter keeps rising across months, so with 4 types and 2 months it
				// reads 1/4 up to 8/4.
				SmokeUtilsSalesPositionsUpdater.saveSalesPositionForMonth(m.getYear(), m.getMonthNum(), productType, (i++) + "/" + size);
			}
			m = m.getNextMonth();
		}
		
		System.gc(); // get the garbage collector to clean up mem because this is a very in-depth scan
		
		// same for quarters
		i = 1;
		Quarter q = Quarter.getQuarterForDate(start);
		while (q.getEnd().isBefore(end) || q.contains(end)) {
			// save each active product type for each quarter
			for (Integer productType : ProductType.getProductTypesActiveOnly().keySet()) {
				SmokeUtilsSalesPositionsUpdater.saveSalesPositionForQuarter(q, productType, (i++) + "/" + size);
			}
			q = q.getNextQuarter();
		}
		
		System.gc(); // get the garbage collector to clean up mem because this is a very in-depth scan
		
		// now for the year
		i = 1;
		// Whole years are rebuilt from the start year to the end year, including a year that is
		// still in progress.
		int year = start.getYear();
		while (year <= end.getYear()) {
			for (Integer productType : ProductType.getProductTypesActiveOnly().keySet()) {
				SmokeUtilsSalesPositionsUpdater.saveSalesPositionForYear(year, productType, (i++) + "/" + size);
			}
			year++;
		}
		
		System.gc(); // get the garbage collector to clean up mem because this is a very in-depth scan

		// Item rankings run last, after every period table has been rebuilt.
		SmokeUtilsSalesPositionsUpdater.setSalesPositionForAmbigiousInterval();
	}
	
	private static void setSalesPositionForAmbigiousInterval () {
		AmbiguousInterval iri = SMoKEMetaData.getItemRankingInterval();
		LOGGER.info("  Setting item rankings...");
		LOGGER.info("    Item ranking interval type = " + iri.getType());
		// Any exception here is only logged with its message, so a ranking failure does not fail
		// the rebuild before it.
		try {
			Interval interval = iri.getInterval();
			if (interval != null) {
				LOGGER.info("    " + iri.getDisplay());
				LOGGER.info(
					"    Interval Start = "
					+ Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(interval.getStartMillis())
				);
				LOGGER.info(
					"    Interval End = "
					+ Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(interval.getEndMillis())
				);
				ItemSalesPositionAlgorithm.set(interval);
			} else {
				LOGGER.error("    No Interval Determined. Failed to set Item Rankings! Contact Support!");
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

}
