/*
 * Finds the employee discount that applies to a sold item and holds the employee-points settings,
 * all in static state shared by every caller. Discounts are read from the database into three maps
 * (by item, by brand and by product type) and kept until reload clears them. Every public method
 * first calls load, which fills any empty map, re-orders the maps and re-reads every points
 * setting from SMoKEProperties. Because settings are re-read on each call, getters return what the
 * property store holds, and each setter updates the field and the matching property together.
 */
package com.solvitor.modules.payrollModule.data.employeeDiscount;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class EmployeeDiscountCalculator {
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Product-type discounts keyed by minimum retail, with clashing keys moved up by
	 * putByMinRetail; null until load runs and again after reload.
	 */
	private static LinkedHashMap<Double, EmployeeDiscount> discountsProductType = null;
	/**
	 * Discounts that carry an item id, keyed by item name.
	 */
	private static LinkedHashMap<String, EmployeeDiscount> discountsItem = null;
	/**
	 * Discounts with a brand id but no item id, keyed the same way as the product-type map.
	 */
	private static LinkedHashMap<Double, EmployeeDiscount> discountsBrand = null;
	/**
	 * These initial values last only until the first load call, which replaces each one with the
	 * stored property or load's own default, such as 5 for max accumulation or 60 days for the
	 * recent-item wait.
	 */
	private static double employeePointsPerHour = 1;
	private static int employeePointsMaxAccumulation = 1;
	private static int employeePointsRequiredHours = 1;
	private static int employeePointsHoursInLastXDays = 1;
	/**
	 * Days that must pass after a purchase before points may be used on that item again; consulted
	 * only when employeePointsAllowUsageOnRecentItem is false.
	 */
	private static int employeePointsUsageRestrictionOnRecentItemAllowAfterXDays = 1;
	private static boolean employeePointsAllowUsageOnRecentItem = true;
	private static boolean employeePointsRequireReview = true;
	private static int employeePointsReviewLength = 30;

	/**
	 * Checks whether points may be used on the item, throwing an exception
	 * with an explanation if the item was purchased too recently.
	 */
	public static boolean checkRestrictions(int accountId, int itemId)
			throws Exception {
		// The method either returns true or throws, so a caller learns of a refusal only through
		// the exception message.
		boolean allowed = true;
		load();
		if (!employeePointsAllowUsageOnRecentItem) {//If usage is restricted
			//get the last time the item was bought
			DateTime lastSmoked = SmokeUtils.getDB().getLastTimePurchased(accountId, itemId);
			LOGGER.info(""+lastSmoked);
			// With no earlier purchase of the item there is nothing to restrict.
			if(null != lastSmoked) {
				//check to see if that was enough days ago
				int days = Utils.getDaysComparedToToday(lastSmoked);
				// Example: with a threshold of 60 and days of 45, the exception says to wait 15
				// more days; at 60 or more days the item passes.
				if(days < employeePointsUsageRestrictionOnRecentItemAllowAfterXDays) {
					allowed = false;
					throw new Exception("This item was purchased on "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(lastSmoked.getMillis())+".\n\n"+
							"Points are restricted for use if you purchased this item in the last "+employeePointsUsageRestrictionOnRecentItemAllowAfterXDays+" days.\n\n"+
							"You must wait "+(employeePointsUsageRestrictionOnRecentItemAllowAfterXDays-days)+" more days to be able to use your points on this item.");
				}
			}
		}
		return allowed;
	}

	/**
	 * Gets discount from TransactionItem that contains productData
	 */
	public static EmployeeDiscount getDiscount(TransactionItem item) {
		// The item's retail price becomes retailStick, the value checked against product-type
		// price ranges.
		return getDiscount(item.getItemId(), item.getBrandId(),
				item.getProductType(), item.getItemRetail());
	}

	/**
	 * Gets discount from productData
	 */
	public static EmployeeDiscount getDiscount(int itemId, int brandId,
			Integer productType, double retailStick) {
		// Stays null when nothing matches, so callers must handle a null result.
		EmployeeDiscount ed = null;
		load();
		// Item matches are checked first and brand matches second, and a brand discount only
		// applies when no item discount matched; within each map the last match in key order wins.
		for (EmployeeDiscount edi : discountsItem.values()) {
			if (edi.getItemId().equals(itemId)) {
				ed = edi;
				LOGGER.info("ITEM DISCOUNT FOUND");
				LOGGER.info(ed);
			}
		}
		for (EmployeeDiscount edb : discountsBrand.values()) {
			// Brand discounts never carry an item id, because load sends those to discountsItem.
			// So once a brand matches, a later brand match can still replace it.
			if (edb.getBrandId().equals(brandId) && (ed == null || ed.getItemId() == null)) {
				ed = edb;
				LOGGER.info("BRAND DISCOUNT FOUND");
				LOGGER.info(ed);
			}
		}
		// Product-type discounts are a fallback, tried only when neither an item nor a brand
		// matched.
		if(null == ed) {
			if (productType != null) {
				boolean productTypeFound = false;
				for (EmployeeDiscount edpt : discountsProductType.values()) {
					// Both bounds are inclusive: a range of 5.00 to 10.00 matches a retail of
					// exactly 10.00. When ranges overlap, the match latest in map order wins.
					if (edpt.getProductTypeId().equals(productType)) {
						productTypeFound = true;
						if (retailStick >= edpt.getMinRetail()
								&& retailStick <= edpt.getMaxRetail()) {
							ed = edpt;
							LOGGER.info("PRODUCT TYPE DISCOUNT FOUND");
							LOGGER.info(ed);
						}
					}
				}
				// Only the reason is logged; the method still returns null.
				if(ed == null){
					if(!productTypeFound){
						LOGGER.error("Product Type was not found for item in the product type discounts.");
					} else{
						LOGGER.error("Product Type was found for item in the product type discounts, but the price was not in the ranges.");
					}
				}
			} else {
				LOGGER.info("PRODUCT TYPE IS NULL. NOTIFIY SUPPORT.");
			}
		}
		return ed;
	}

	/**
	 * Loads discounts from the database and point settings from properties
	 */
	private static void load() {
		// The database is read only when a map is null, that is on first use or after reload.
		if(discountsProductType == null || discountsItem == null || discountsBrand == null) {
			LinkedList<EmployeeDiscount> discounts = SmokeUtils.getDB()
					.getEmployeeDiscounts();
			// The maps are rebuilt from empty, so a discount removed from the database is dropped
			// after reload.
			discountsProductType = new LinkedHashMap<Double, EmployeeDiscount>();
			discountsItem = new LinkedHashMap<String, EmployeeDiscount>();
			discountsBrand = new LinkedHashMap<Double, EmployeeDiscount>();
	
			for (EmployeeDiscount ed : discounts) {
				if (ed.getItemId() != null) {
					// Item discounts are keyed by item name, so two sharing a name keep only the
					// later one; the others are keyed by minimum retail, moved up when taken.
					discountsItem.put(ed.getItemName(), ed);
				} else if (ed.getBrandId() != null) {
					putByMinRetail(discountsBrand, ed);
				} else if (ed.getProductTypeId() != null) {
					putByMinRetail(discountsProductType, ed);
				} else {
					// A discount with no item, brand or product-type id goes into no map, so
					// getDiscount can never return it.
					System.err
							.println("NO ITEM OR PRODUCT TYPE SET FOR EMPLOYEE DISCOUNT!");
				}
	
			}
		}
		// Re-ordering and the property reads below run on every call, not only after a database
		// read.
		discountsProductType = Utils.sortByKey(discountsProductType);
		discountsBrand = Utils.sortByKey(discountsBrand);
		discountsItem = Utils.sortByKey(discountsItem);
		// A missing property counts as true, which leaves the recent-item check in
		// checkRestrictions off.
		employeePointsAllowUsageOnRecentItem = SMoKEProperties.getBooleanValueTrueIfMissing("employee_points_allow_usage_on_recent_item");
		employeePointsPerHour = load(1.0, "employee_points_per_hour");
		employeePointsMaxAccumulation = load(5, "employee_points_max_accumulation");
		employeePointsRequiredHours = load(20, "employee_points_required_hours");
		employeePointsHoursInLastXDays = load(30, "employee_points_hours_in_last_x_days");
		employeePointsUsageRestrictionOnRecentItemAllowAfterXDays = load(60, "employee_points_allow_usage_on_recent_item_after_x_days");
		employeePointsReviewLength = load(30, "PROPERTY_EMPLOYEE_POINTS_REVIEW_LENGTH");
		employeePointsRequireReview = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_EMPLOYEE_POINTS_REQUIRE_REVIEW");
	}

	/**
	 * Keeps discounts with equal minimum retail apart by moving the key to the next larger double
	 * until it is free. Example: three discounts at 5.0 get keys 5.0, Math.nextUp(5.0) and the
	 * double after that, so all three survive in their load order.
	 */
	private static void putByMinRetail(LinkedHashMap<Double, EmployeeDiscount> map, EmployeeDiscount ed) {
		double key = ed.getMinRetail();
		while (map.containsKey(key)) {
			key = Math.nextUp(key);
		}
		map.put(key, ed);
	}

	/**
	 * Logs the property name and default, then reads an integer property, using the default when
	 * it is missing.
	 */
	private static Integer load(int defaultValue, String propName){
		LOGGER.info("LOADING: "+propName+" [Default:"+defaultValue+"]");
		return SMoKEProperties.getIntegerValueSpecifyValueIfMissing(propName, defaultValue);
	}

	/**
	 * Double version, used only for points per hour.
	 */
	private static Double load(double defaultValue, String propName){
		LOGGER.info("LOADING: "+propName+" [Default:"+defaultValue+"]");
		return SMoKEProperties.getDoubleValueSpecifyValueIfMissing(propName, defaultValue);
	}
	/**
	 * Values come back in the order load left the map.
	 */
	public static Collection<EmployeeDiscount> getDiscountsProductType() {
		load();
		return discountsProductType.values();
	}

	public static Collection<EmployeeDiscount> getDiscountsItem() {
		load();
		return discountsItem.values();
	}

	public static Collection<EmployeeDiscount> getDiscountsBrand() {
		load();
		return discountsBrand.values();
	}

	/**
	 * Clearing all three maps makes load query the database again.
	 */
	public static void reload() {
		discountsItem = null;
		discountsBrand = null;
		discountsProductType = null;
		load();
	}

	/**
	 * This setter and the ones below call load before assigning, so a later load reads back the
	 * value just written to the property.
	 */
	public static void setEmployeePointsPerHour(double employeePointsPerHour) {
		load();
		EmployeeDiscountCalculator.employeePointsPerHour = employeePointsPerHour;
		SMoKEProperties.setValue("employee_points_per_hour", employeePointsPerHour);
	}

	public static void setEmployeePointsMaxAccumulation(
			int employeePointsMaxAccumulation) {
		load();
		EmployeeDiscountCalculator.employeePointsMaxAccumulation = employeePointsMaxAccumulation;
		SMoKEProperties.setValue("employee_points_max_accumulation", employeePointsMaxAccumulation);
	}

	public static void setEmployeePointsRequiredHours(int employeePointsRequiredHours) {
		load();
		EmployeeDiscountCalculator.employeePointsRequiredHours = employeePointsRequiredHours;
		SMoKEProperties.setValue("employee_points_required_hours", employeePointsRequiredHours);
	}

	public static void setEmployeePointsHoursInLastXDays(int employeePointsHoursInLastXDays) {
		load();
		EmployeeDiscountCalculator.employeePointsHoursInLastXDays = employeePointsHoursInLastXDays;
		SMoKEProperties.setValue("employee_points_hours_in_last_x_days", employeePointsHoursInLastXDays);
	}

	public static void setEmployeePointsUsageRestrictionOnRecentItemAllowAfterXDays(int employeePointsUsageRestrictionOnRecentItemAllowAfterXDays) {
		load();
		EmployeeDiscountCalculator.employeePointsUsageRestrictionOnRecentItemAllowAfterXDays = employeePointsUsageRestrictionOnRecentItemAllowAfterXDays;
		SMoKEProperties.setValue("employee_points_allow_usage_on_recent_item_after_x_days", employeePointsUsageRestrictionOnRecentItemAllowAfterXDays);
	}

	/**
	 * Passing false turns on the purchase-date check in checkRestrictions.
	 */
	public static void setEmployeePointsAllowUsageOnRecentItem(boolean employeePointsAllowUsageOnRecentItem) {
		load();
		EmployeeDiscountCalculator.employeePointsAllowUsageOnRecentItem = employeePointsAllowUsageOnRecentItem;
		SMoKEProperties.setValue("employee_points_allow_usage_on_recent_item", employeePointsAllowUsageOnRecentItem);
	}

	public static void setEmployeePointsRequireReview(boolean employeePointsRequireReview) {
		load();
		EmployeeDiscountCalculator.employeePointsRequireReview = employeePointsRequireReview;
		SMoKEProperties.setValue("PROPERTY_EMPLOYEE_POINTS_REQUIRE_REVIEW", employeePointsRequireReview);
	}

	public static void setEmployeePointsReviewLength(int employeePointsReviewLength) {
		load();
		EmployeeDiscountCalculator.employeePointsReviewLength = employeePointsReviewLength;
		SMoKEProperties.setValue("PROPERTY_EMPLOYEE_POINTS_REVIEW_LENGTH", employeePointsReviewLength);
	}

	public static double getEmployeePointsPerHour() {
		load();
		return employeePointsPerHour;
	}

	public static int getEmployeePointsMaxAccumulation() {
		load();
		return employeePointsMaxAccumulation;
	}

	public static int getEmployeePointsRequiredHours() {
		load();
		return employeePointsRequiredHours;
	}

	/**
	 * Like the other getters this calls load() before returning the value.
	 */
	public static int getEmployeePointsHoursInLastXDays() {
		load();
		return employeePointsHoursInLastXDays;
	}

	public static int getEmployeePointsUsageRestrictionOnRecentItemAllowAfterXDays() {
		load();
		return employeePointsUsageRestrictionOnRecentItemAllowAfterXDays;
	}

	public static boolean isEmployeePointsAllowUsageOnRecentItem() {
		load();
		return employeePointsAllowUsageOnRecentItem;
	}

	public static boolean isEmployeePointsRequireReview() {
		load();
		return employeePointsRequireReview;
	}

	/**
	 * Defaults to 30 when the property is missing.
	 */
	public static int getEmployeePointsReviewLength() {
		load();
		return employeePointsReviewLength;
	}


}
