/*
 * Works out the unit cost of one item's stock on hand as of a given time, together with the total
 * value of that stock. The constructor does all of the work. It first gets the quantity on hand,
 * either as passed in or computed through QOH. It then either reads a stored cost from item stats,
 * falling back to the master sku cost, or spreads the on-hand count across order details and
 * values any remainder at master sku cost. The results are left in entries, averageCost, qoh and
 * totalCost for the getters, and getTotalEntry sums them up as a single entry.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeErrorInReport;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class HBItemAverageCost {
	private static final Logger LOGGER = LogManager.getLogger();
	
	private LinkedList<HBItemAverageCostEntry> entries = new LinkedList<HBItemAverageCostEntry>();
	private Double averageCost = null;
	private Integer qoh = null;
	private Double totalCost = 0D;
	
	/**
	 * Passes null for both the quantity and the time, so the quantity on hand is computed and the
	 * calculation is made as of now.
	 */
	public HBItemAverageCost(Integer itemId, boolean useLastCalculatedCost) throws ExceptionSmokeErrorInReport {
		this(itemId, null, null, useLastCalculatedCost);
	}
	
	public HBItemAverageCost(Integer itemId, Integer qohPassedIn, DateTime dateTime, boolean useLastCalculatedCost) {
		LOGGER.trace("CALCULATE AVERAGE COST - START");
		DatabaseAccessLocal db = SmokeUtils.getDB();
		
		qoh = qohPassedIn;
		if ( qoh == null ) {
			LOGGER.trace("QOH - RETRIEVING FOR ITEM");
			qoh = new QOH(itemId, null).getQOH();
			LOGGER.trace("QOH - RETRIEVED - " + qoh);
		} else {
			LOGGER.trace("QOH - PASSED IN - " + qoh);
		}
		
		if ( dateTime == null )
			dateTime = new DateTime();
		
		LOGGER.trace("USE LAST CALCULATED COST - " + useLastCalculatedCost);
		if ( useLastCalculatedCost ) {
			LOGGER.trace("LAST CALCULATED COST - RETRIEVING - ITEMID: " + itemId + " - DATE TIME: " + dateTime);
			// Uses the stored item-stats cost for the item at dateTime and falls back to the
			// master sku cost when none exists; entries stays empty on this path.
			averageCost = db.itemStatsGetCost(itemId, dateTime);
			if ( averageCost == null ) {
				LOGGER.trace("LAST CALCULATED COST - WAS NULL - GETTING COST FROM MASTER SKU");
				averageCost = db.getCostFromMasterSkuForItem(itemId);
				LOGGER.trace("LAST CALCULATED COST - COST FROM MASTER SKU: " + averageCost);
			} else 
				LOGGER.trace("LAST CALCULATED COST: " + averageCost);
			
			if ( averageCost != null ) {
				totalCost = Utils.round(averageCost * qoh.intValue());
				LOGGER.trace("TOTAL COST: " + totalCost);
			}
		} else {
			// Counts the on-hand units that still need a cost; each order detail used subtracts
			// its units from this count.
			int counter = qoh;
			
			LOGGER.trace("RETREIVING ORDER DETAILS");
			
			// Copies the QOH purchase-order types in their declared order so that the
			// order-details query is limited to those types.
			LinkedHashSet<String> types = new LinkedHashSet<String>();
			for ( String type : QOH.typesIncludedInQOH_PO )
				types.add(type);
			
			try {
				LinkedList<OrderDetails> ods = db.orderDetailsGet(0, null, itemId, null, null, dateTime, false, types, null, true);
				if ( qoh > 0 && null != ods && ods.size() > 0 ) {
					LOGGER.trace("ORDER DETAILS COUNT: " + ods.size());
					for ( OrderDetails od : ods ) {
						DateTime poDate = db.getPurchaseOrderById(od.getParentId()).getDateToUseForCalculatingInventory();
						
						// A detail's unit count is skus times items per sku, and its cost per unit
						// is the total amount divided by that count. That division happens before
						// the zero check, but the result is only used when the count is positive.
						int itemsOnOrderDetail = od.getQuantity() * od.getItemsPerSku();
						double costPerUnit = od.getTotalAmount() / itemsOnOrderDetail;
						
						LOGGER.trace("COUNTER: " + counter);
						LOGGER.trace("poDate: " + poDate);
						LOGGER.trace("itemsOnOrderDetail: " + itemsOnOrderDetail);
						LOGGER.trace("costPerUnit: " + costPerUnit);
						
						if ( itemsOnOrderDetail > 0 ) {
							HBItemAverageCostEntry e = null;
							
							// For example, with 30 on hand and details of 20 units at 2.00 and 25
							// units at 3.00, the first detail is taken whole and leaves 10. The
							// second detail then contributes only 10 units at 3.00, the count
							// reaches 0, and the loop stops. Which details end up valuing the
							// stock therefore depends on the order in which orderDetailsGet
							// returns them.
							if ( itemsOnOrderDetail <= counter ) {
								LOGGER.trace("CASE 1 EXECUTING");
								
								e = new HBItemAverageCostEntry(od.getParentId(), poDate, itemsOnOrderDetail, costPerUnit, null, od.getId());
								
								LOGGER.trace("OVERALL BEFORE = " + totalCost);
								LOGGER.trace("ENTRY = " + e.getTotalCostForEntry());
								totalCost = totalCost + e.getTotalCostForEntry();
								LOGGER.trace("OVERALL AFTER = " + totalCost);
								LOGGER.trace("");
								
								entries.add(e);
								counter = counter - itemsOnOrderDetail;
							} else if ( counter > 0 ) {
								LOGGER.trace("CASE 2 EXECUTING");
								
								e = new HBItemAverageCostEntry(od.getParentId(), poDate, counter, costPerUnit, null, od.getId());
								
								LOGGER.trace("OVERALL BEFORE = " + totalCost);
								LOGGER.trace("ENTRY = " + e.getTotalCostForEntry());
								totalCost = totalCost + e.getTotalCostForEntry();
								
								entries.add(e);
								
								LOGGER.trace("OVERALL AFTER = " + totalCost);
								LOGGER.trace("");
								
								counter = 0;
								break;
							} else {
								LOGGER.trace("CASE 3 EXECUTING");
								break;
							}
						}
					}
					
					// items not covered by order details are valued at the master sku cost
					if ( counter > 0 ) {
						double averageCostForRemainder = getMasterSkuCostPerItem(itemId);
						double totalCostForRemainder = Utils.round(averageCostForRemainder * counter);
						totalCost = totalCost + totalCostForRemainder;
						// Puts the master-sku remainder at the front of entries, ahead of the
						// order-detail entries.
						entries.addFirst(new HBItemAverageCostEntry("Master Sku Cost/Item", counter, averageCostForRemainder, totalCostForRemainder));
					}
					
					ArrayList<Double> list = new ArrayList<Double>();
					for (HBItemAverageCostEntry e : entries) {
						// If one entry fails to return its costs, an error message naming the
						// brand and item is shown and that entry's values are left out of the
						// average.
						try {
							list.addAll(e.getCosts());
						} catch (ExceptionSmokeErrorInReport ex) {
							HashMap<String, String> map = SmokeUtils.getDB().getItemNameAndBrandNameBrandId(itemId);
							String itemName = map.get(Constants.FIELD_ITEM_NAME);
							String brandName = map.get(Constants.FIELD_BRAND_NAME);
							Utils.showMessageError("Issue with Inventory on " + brandName + " " + itemName + ". QOH passed in " + qohPassedIn + ".");
						}
					}
					LOGGER.info("CALCULATING AVERAGE COST FOR LIST OF " + list.size() + " NUMBERS");
					// In this path totalCost holds the order entry sums plus the master sku
					// remainder.
					averageCost = Utils.round(Utils.averageList(list));
					LOGGER.info("AVERAGE COST CALCULATED: " + averageCost);
				} else {
					if ( qoh <= 0 )
						LOGGER.trace("QOH <= 0. QOH: " + qoh);
					if ( null == ods )
						LOGGER.trace("ORDER DETAILS WERE NULL.");
					if ( null != ods && ods.size() <= 0 ) 
						LOGGER.trace("ORDER DETAILS COUNT: " + ods.size());
					
					// Reached when the quantity on hand is 0 or less, or when no order details
					// were found; the total is then the master sku cost times the quantity on
					// hand, which is 0 or negative in the first case.
					double cost = getMasterSkuCostPerItem(itemId);
					averageCost = cost;
					totalCost = Utils.round(averageCost * qoh);
				}
			} catch (ExceptionSmokeBasic e) {
				Utils.showMessageError(e);
			}
		}
		
		// Falls back to the same 9999.99 that getMasterSkuCostPerItem uses, so averageCost is
		// never null once construction is done.
		if ( averageCost == null ) {
			averageCost = 9999.99;
		}
		
		String s = "Item ID " + itemId + " - Average Cost as of " +
				Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dateTime.getMillis()) +
				": " + Constants.CURRENCY.format(averageCost);
		
		if ( useLastCalculatedCost )
			s += " [last calculated information]";
		else
			s += " [live calculation]";
	}

	/**
	 * Returns the master sku cost for the item, or 9999.99 when the database has none.
	 */
	private double getMasterSkuCostPerItem(int itemId) {
		LOGGER.trace("JUST USING MASTER SKU COST...");
		double cost = 9999.99;
		Double costOfMaster = SmokeUtils.getDB().getCostFromMasterSkuForItem(itemId);
		if ( costOfMaster != null )
			cost = costOfMaster;
		return cost;
	}

	public LinkedList<HBItemAverageCostEntry> getEntries() {
		return entries;
	}

	public Integer getQOH() {
		return qoh;
	}

	public Double getAverageCost() {
		return averageCost;
	}

	public Double getTotalCost() {
		return totalCost;
	}

	/**
	 * The caption reads Master Sku Cost/Item whenever entries is empty, and that includes the
	 * last-calculated path even though its cost came from item stats.
	 */
	public HBItemAverageCostEntry getTotalEntry() {
		String caption = "Overall";
		if ( entries == null || entries.size() == 0 )
			caption = "Master Sku Cost/Item";
		
		return new HBItemAverageCostEntry(caption, qoh, averageCost, totalCost);
	}
	
	@Override
	public String toString() {
		if ( averageCost != null )
			return Constants.CURRENCY.format(averageCost);
		else
			return "UNKNOWN";
	}
}
