/*
 * Computes and stores per-item sales positions for monthly, quarterly and annual periods, one set
 * per active product type, and makes sure the current period rows and one day-information row per
 * day of the current year exist. setSalesPositions walks the months, quarters and years that cover
 * a date range. For each period and product type, saveSalesPositionForInterval finds or creates
 * the period row, deletes that product type's earlier rows for it, and inserts one row per sold
 * item with quantity, profit and margin. It also inserts a zero row for each remaining item from
 * getAllActiveItems whose first sale precedes the interval end. All state lives in the database
 * reached through SmokeUtils.getDB(); after the periods, the ranking interval from metadata is
 * passed to ItemSalesPositionAlgorithm.
 */
package com.solvitor.smoke.pos.common.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.reporting.DayInformation;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSales;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesPositionAlgorithm;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.Quarter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SmokeUtilsSalesPositionsUpdater {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Makes sure period rows exist for the current month, quarter and year, then appends the
	 * missing day-information rows for the current year.
	 */
	public static void insertSalesPositionPeriodIfTheyDontExist() {
		checkCurrentMonth();
		checkCurrentQuarter();
		checkCurrentYear();
		checkDayInformationForYear();
	}

	/**
	 * Appends one day information row per day after the last stored date up to the last day of the
	 * current year; with no stored row it starts with the first day of the year.
	 */
	private static void checkDayInformationForYear() {
		DateTime now = new DateTime();
		DateTime lastDOY = Utils.getLastDateOfYear(now.getYear());
		DayInformation di = SmokeUtils.getDB().dayInformationGetLast();
		if (di == null) {
			// Starting one day before the first day of the year makes the first loop step below
			// produce the first day itself.
			di = new DayInformation(Utils.getFirstDateOfYear(new DateTime().getYear()).minusDays(1), null);
		}
		// If the last stored date is already at or after the last day of the year, the loop does
		// not run and nothing is written.
		while (di.getDate().isBefore(lastDOY)) {
			DateTime dt = di.getDate().plusDays(1);
			di = new DayInformation(dt, null);
			di.updateOrInsert(SmokeUtils.getDB());
		}
	}

	private static void checkCurrentMonth() {
		Month m = Month.getCurrentMonth(); // current month
		String mType = "MONTHLY";
		String mDescription = m.getDescription();
		HBInterval mInterval = m.getInterval();
		Integer mPeriodId = SmokeUtils.getDB().salesPositionPeriodGetId(mType, mDescription);
		// The row is inserted only when no period with this type and description exists, so
		// repeated runs create no duplicates; the quarter and year checks below follow the same
		// lookup-then-insert pattern.
		if (null == mPeriodId) {
			mPeriodId = SmokeUtils.getDB().salesPositionPeriodInsert(mType, mDescription, mInterval);
		}
	}

	private static void checkCurrentQuarter() {
		Quarter q = Quarter.getCurrentQuarter(); // current quarter
		String qType = "QUARTERLY";
		String qDescription = q.getQuarterString();
		HBInterval qInterval = q.getInterval();
		Integer qPeriodId = SmokeUtils.getDB().salesPositionPeriodGetId(qType, qDescription);
		if (null == qPeriodId) {
			qPeriodId = SmokeUtils.getDB().salesPositionPeriodInsert(qType, qDescription, qInterval);
		}
	}

	private static void checkCurrentYear() {
		String aType = "ANNUALLY";
		String aDescription = Utils.getDescriptionForCurrentYear();
		HBInterval aInterval = Utils.getIntervalForCurrentYear();
		Integer aPeriodId = SmokeUtils.getDB().salesPositionPeriodGetId(aType, aDescription);
		if (null == aPeriodId) {
			aPeriodId = SmokeUtils.getDB().salesPositionPeriodInsert(aType, aDescription, aInterval);
		}
	}

	private static void saveSalesPositionForMonth(int year, int month, Integer productType, String progressString) {
		String type = "MONTHLY";
		String desc = Month.getDescriptionForMonth(year, month);
		HBInterval i = Month.getInterval(year, month);
		saveSalesPositionForInterval(type, desc, i, productType, progressString);
	}

	private static void saveSalesPositionForQuarter(Quarter q, Integer productType, String progressString) {
		saveSalesPositionForInterval("QUARTERLY", q.getQuarterString(), q.getInterval(), productType, progressString);
	}

	private static void saveSalesPositionForYear(int year, Integer productType, String progressString) {
		String type = "ANNUALLY";
		String desc = Utils.getDescriptionForYear(year);
		HBInterval i = Utils.getIntervalForYear(year);
		saveSalesPositionForInterval(type, desc, i, productType, progressString);
	}

	/**
	 * The type and description pair identifies the period row; the interval bounds the sales read
	 * and the cost lookup.
	 */
	private static void saveSalesPositionForInterval(String type, String description, HBInterval interval, Integer productType, String progressString) {

		// <ItemId|TotalSold, AverageCost>
		HashMap<String, Double> mapOfAverageCosts = new HashMap<String, Double>();

		String productTypeString = "ALL PRODUCTS";
		if (productType != null) {
			ProductType pt = ProductType.getProductTypeFromId(productType);
			if (pt != null) {
				productTypeString = pt.getName();
			}
		}
		
		// The progress text, such as "2/5", only decorates the log lines.
		if (progressString != null && progressString.length() > 0) {
			productTypeString += " [" + progressString + "]";
		}

		LOGGER.info(type + " - " + description + " | " + productTypeString + " | " + "Saving sales position for item");

		Integer periodId = SmokeUtils.getDB().salesPositionPeriodGetId(type, description);
		// A new period has no position rows yet; an existing one has the rows for this product
		// type deleted first, so the inserts below replace them rather than add to them.
		if (null == periodId) {
			periodId = SmokeUtils.getDB().salesPositionPeriodInsert(type, description, interval);

		} else {
			SmokeUtils.getDB().executeUpdateOrDelete("delete from salesposition where periodid = " + periodId + " and productType = " + productType);
		}

		LinkedList<HBInterval> allIntervals = new LinkedList<HBInterval>();
		allIntervals.add(interval);
		ArrayList<Integer> brandsToIgnore = new ArrayList<Integer>();
		boolean sortDescending = false;
		int sortBy = 0;
		Integer productTypeToLoad = null;
		// Product types at or below PRODUCT_TYPE_UNKNOWN leave the filter null when loading sales
		// and items.
		if (productType > Constants.PRODUCT_TYPE_UNKNOWN) {
			productTypeToLoad = productType;
		}

		LOGGER.info(type + " - " + description + " | " + productTypeString + " | " + "Retrieving transaction line items");

		// Only one interval is requested, no brands are excluded, and the sort uses key 0
		// ascending.
		HashMap<ItemSales, Integer> sales = SmokeUtils.getDB().getAllTransactionLineItems(interval, allIntervals, sortBy, brandsToIgnore, sortDescending, productTypeToLoad);

		LOGGER.info(type + " - " + description + " | " + productTypeString + " | " + "Transaction line items retrieved");
		LOGGER.info(type + " - " + description + " | " + productTypeString + " | " + "Retrieving active items");
		
		HashSet<Integer> allActiveCigarsWithInventory = SmokeUtils.getDB().getAllActiveItems(brandsToIgnore, productTypeToLoad);

		LOGGER.info(type + " - " + description + " | " + productTypeString + " | " + "Active items retrieved");

		// Thresholds split the entries into thirds by position: with 10 entries group1 is 3.3 and
		// group2 is 6.6, so counts 1 to 3 get group 1, 4 to 6 group 2 and 7 to 10 group 3.
		int total = sales.size();
		double group1 = total * 0.33;
		double group2 = total * 0.66;

		int count = 1;
		LOGGER.info(type + " - " + description + " | " + productTypeString + " | " + "Setting groups for items and active costs");
		for (Map.Entry<ItemSales, Integer> e : sales.entrySet()) {

			ItemSales is = e.getKey();

			LOGGER.trace(type + " - " + description + " | " + productTypeString + " | " + "Setting groups for items and average costs" + " [" + (count) + "/" + sales.size() + "]" + " - " + "Item ID: " + is.getItemId());

			int group = -1;
			if (count <= group1) {

				group = 1;
			} else if (count <= group2) {
				group = 2;
			} else {
				group = 3;
			}

			// The average cost depends on both the item and the quantity, so the cache key
			// combines them and a lookup is reused only when both match.
			String key = is.getItemId() + "|" + is.getTotalSold();
			Double averageCost = mapOfAverageCosts.get(key);
			if (null == averageCost) {
				averageCost = SmokeUtils.getAverageCostForItem(is.getItemId(), is.getTotalSold(), interval.getEnd(), true).getAverageCost();
				mapOfAverageCosts.put(key, averageCost);
			}

			// Example: an average cost of 2.50 and 4 sold give a cost of 10.00; with a retail
			// total of 14.00 the profit is 4.00 and the margin is 4/14, rounded by Utils.round.
			double totalCost = averageCost * is.getTotalSold();
			double profit = is.getTotalRetail() - totalCost;
			double profitPercentage = Utils.round(profit / is.getTotalRetail());
			// A zero retail total makes the division give NaN or infinity; any value
			// Utils.isValidDouble rejects is stored as 0.0.
			if (!Utils.isValidDouble(profitPercentage)) {
				profitPercentage = 0.0;
			}
			SmokeUtils.getDB().salesPositionInsert(periodId, e.getKey().getItemId(), is.getTotalSold(), profit, profitPercentage, productType);

			count++;
			// Removing each sold item leaves only the items without sales in this interval for the
			// loop below.
			allActiveCigarsWithInventory.remove(e.getKey().getItemId());
		}

		LOGGER.info(type + " - " + description + " | " + productTypeString + " | " + "Groups for items and active costs are set");

		LOGGER.info(type + " - " + description + " | " + productTypeString + " | " + "Inserting sales positions");
		int countActive = 1;
		for (int id : allActiveCigarsWithInventory) {
			LOGGER.trace(type + " - " + description + " | " + productTypeString + " | " + "Inserting sales positions" + " [" + (countActive++) + "/" + allActiveCigarsWithInventory.size() + "]" + " - " + "Item ID: " + id);
			DateTime dt = SmokeUtils.getDB().getFirstSaleForItem(id);
			// Items with no recorded sale, or whose first sale is not before the interval end, get
			// no zero row.
			if (dt != null && interval.getEnd().isAfter(dt)) {
				SmokeUtils.getDB().salesPositionInsert(periodId, id, 0, 0.0, 0.0, productType);
			}
		}
	}

	public static void setSalesPosition() {
		// Recomputes the periods touched by the last eight days up to the reporting day.
		DateTime today = SmokeUtils.getDayForReporting();
		DateTime eightDaysEarlier = today.minusDays(8);
		setSalesPositions(eightDaysEarlier, today);
	}

	/**
	 * Months are processed first, then quarters, then years, and finally the item ranking
	 * interval.
	 */
	public static void setSalesPositions(DateTime start, DateTime end) {
		System.gc();

		int i = 0;
		// The number of active product types is the denominator of the progress label.
		int size = ProductType.getProductTypesActiveOnly().size();
		Month m = Month.getMonth(start);
		i = 1;
		// A period is processed while it ends before the end date or contains it: for 15 January
		// to 3 March this covers January, February and March.
		while (m.getEnd().isBefore(end) || m.contains(end)) {
			for (Integer productType : ProductType.getProductTypesActiveOnly().keySet()) {
				saveSalesPositionForMonth(m.getYear(), m.getMonthNum(), productType, (i++) + "/" + size);
			}
			m = m.getNextMonth();
		}
		System.gc();
		i = 1;
		Quarter q = Quarter.getQuarterForDate(start);
		while (q.getEnd().isBefore(end) || q.contains(end)) {
			for (Integer productType : ProductType.getProductTypesActiveOnly().keySet()) {
				saveSalesPositionForQuarter(q, productType, (i++) + "/" + size);
			}

			q = q.getNextQuarter();
		}
		System.gc();
		i = 1;
		// Each calendar year from the start year to the end year, inclusive, is recomputed.
		for (int year = start.getYear(); year <= end.getYear(); year++) {
			for (Integer productType : ProductType.getProductTypesActiveOnly().keySet()) {
				saveSalesPositionForYear(year, productType, (i++) + "/" + size);
			}
		}
		System.gc();
		setSalesPositionForAmbigiousInterval();

	}

	/**
	 * Reads the ranking interval from metadata and hands it to ItemSalesPositionAlgorithm; a null
	 * interval is only logged, and any exception is logged by its message so the caller continues.
	 */
	public static void setSalesPositionForAmbigiousInterval() {
		AmbiguousInterval iri = SMoKEMetaData.getItemRankingInterval();
		LOGGER.info("  Setting item rankings...");
		LOGGER.info("    Item ranking interval type = " + iri.getType());
		try {

			HBInterval interval = iri.getInterval();
			if (interval != null) {
				LOGGER.info("    " + iri.getDisplay());
				LOGGER.info("    Interval Start = " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(interval.getStartMillis()));
				LOGGER.info("    Interval End = " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(interval.getEndMillis()));
				ItemSalesPositionAlgorithm.set(interval);
			} else {
				LOGGER.error("    No Interval Determined. Failed to set Item Rankings! Contact Support!");
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}
}
