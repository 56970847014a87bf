package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**This class takes in an inventory which has been taken previously and executes a query
 * for any purchases, sales, returns, and other data since the inventory was completed.
 * This data is then run through to compile a list of what the quantity on hand (QOH) SHOULD
 * be for itemsku ish (sku) specified. This data can be compared to quantities in the store
 * to identify errors in inventory or lost stock.
 * 
 * QOH.java
 * <br>Purpose: Calculate qoh (quantity on hand)
 */
public class QOH {
	/**************************************************************
	 ****************** V A R I A B L E S
	 **************************************************************/
	//LOGGER
	private static final Logger LOGGER = LogManager.getLogger();
	
	//qoh data
	private Integer itemId = null;
	
	//also load the counts for the statuses excluded from the qoh
	private boolean loadAllStatusesOfPurchaseOrdersWholesaleInvoicesAndReturns = false;
	
	//PURCHASE ORDERS, WHOLESALE INVOICES, RETURNS
	public static final String[] typesIncludedInQOH_PO = {"RECEIVED", "VERIFIED"};
	/**
	 * Only the statuses listed here add to the QOH totals. Each list is queried one status at a
	 * time, so every status gets its own count in the status maps.
	 */
	public static final String[] typesIncludedInQOH_WI = {"ORDERED", "INVOICED", "PARTIAL PAYMENT", "PAID"};
	public static final String[] typesIncludedInQOH_RET = {"RETURNED", "VERIFIED"};
	
	/**
	 * Statuses left out of the QOH. They are only queried when all statuses are requested, and
	 * then only for the informational "Excluded" strings. They never change any total.
	 */
	private static final String[] typesExcludedInQOH_PO = {"PENDING", "MANUAL", "ORDERED"};
	private static final String[] typesExcludedInQOH_WI = {"BACKORDERED", "DRAFT"};
	private static final String[] typesExcludedInQOH_RET = {"PENDING"};
	
	/**
	 * Default start is January 1 of the first sales year. It is used as the date of the zero-count
	 * system inventory when the item has never been inventoried.
	 */
	private DateTime startDate = new DateTime(SmokeUtils.getFirstYearOfSales(),1,1,0,0);
	private DateTime endDate = null;
	
	private Inventory inventory = null;
	
	/**LAST KNOWN QOHs - USED AS BASE FOR ALL INVENTORIES/QOH*/
	private int lastKnownQOH = 0;
	
	/**RBs - RECORD BALANCES USED IN THE QOH CALCULATION*/
	private int purchases = 0;
	private int wholesaleOrders = 0;
	private int orderReturns = 0;
	private int sales = 0;
	private HashMap<Integer, HashMap<String, Integer>> purchaseOrderWholesaleInvoiceReturnMap = new HashMap<Integer, HashMap<String, Integer>>();
	private int customerReturnResellable = 0;
	private int skuTransfers = 0;
	private int damagedItems = 0;
	private int accountItems = 0;
	private int manualAdjustments = 0;
	
	/**what the qoh shows it should be*/
	private int qoh = 99999999;
	
	
	
	/**************************************************************
	 ****************** C O N S T R U C T O R S
	 **************************************************************/
	public QOH(Integer itemId, DateTime endDate, boolean loadAllStatusesOfPurchaseOrdersWholesaleInvoicesAndReturns){
		// Exceptions are caught and shown to the user instead of being rethrown. On failure the
		// object keeps its default field values.
		try {
			setStartDateAndStartingInventory(itemId, null, endDate, loadAllStatusesOfPurchaseOrdersWholesaleInvoicesAndReturns);
		} catch (ExceptionSmokeBasic e) {e.printStackTrace();	Utils.showMessageError(e);	}
	}
	
	public QOH(Integer itemId, Inventory startingInventory, DateTime endDate, boolean loadAllStatusesOfPurchaseOrdersWholesaleInvoicesAndReturns){
		try {
			setStartDateAndStartingInventory(itemId, startingInventory, endDate, loadAllStatusesOfPurchaseOrdersWholesaleInvoicesAndReturns);
		} catch (ExceptionSmokeBasic e) {e.printStackTrace();	Utils.showMessageError(e);	}
	}
	
	public QOH(Integer itemId, DateTime endDate){
		try {
			setStartDateAndStartingInventory(itemId, null, endDate, false);
		} catch (ExceptionSmokeBasic e) {e.printStackTrace();	Utils.showMessageError(e);	}
	}
	
	public QOH(Integer itemId, Inventory startingInventory, DateTime endDate){
		try {
			setStartDateAndStartingInventory(itemId, startingInventory, endDate, false);
		} catch (ExceptionSmokeBasic e) {e.printStackTrace();	Utils.showMessageError(e);	}
	}
	
	
	/**Inventories taken are determined by timestamp.*/
	public void setStartDateAndStartingInventory(Integer itemId, Inventory inventoryParameter, DateTime endDateParameter, boolean loadAllStatusesOfPurchaseOrdersWholesaleInvoicesAndReturns) throws ExceptionSmokeBasic {
		this.itemId = itemId;
		this.loadAllStatusesOfPurchaseOrdersWholesaleInvoicesAndReturns = loadAllStatusesOfPurchaseOrdersWholesaleInvoicesAndReturns;
		this.endDate = endDateParameter;
		boolean showLogging = false;
		if(showLogging){ LOGGER.debug("Checking QOH for Item ID "+itemId); }
		
		DatabaseAccessLocal db = SmokeUtils.getDB();
		
		/**CHECK FOR END DATE - IF NONE IS PRESENT, USE CURRENT*/
		if(this.endDate == null){
			// A null end date means "up to now".
			this.endDate = new DateTime();
			if(showLogging){ LOGGER.debug("NO END DATE PASSED IN - USING NOW!"); }
		}
		
		/**CHECK FOR INVENTORIES FOR ITEM WITH DATES*/
		if(inventoryParameter != null){
			if(showLogging){ 
				LOGGER.debug("STARTING INVENTORY PASSED IN");
				LOGGER.debug("Last known Inventory Id "+inventoryParameter.getId());
			}
			InventoryEntry ir = inventoryParameter.getInventoryEntryForItem(itemId);
			
			if(ir != null){
				if(showLogging){ LOGGER.debug("Last known Inventory Entry Id "+ir.getId()); }
				this.lastKnownQOH = ir.getActualItemCount();
			}
			else{
				LOGGER.error("Could not find an inventory entry. Contact Support!");
			}
			
			//update start date
			this.startDate = inventoryParameter.getDatetime();
			if(showLogging){ LOGGER.debug("Using last known inventory as start date. Start = "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(startDate.getMillis())); }
		}
		/**CHECK FOR LAST KNOWN INVENTORY*/
		else{
			if(showLogging){ LOGGER.debug("NO STARTING INVENTORY PASSED IN - CHECKING FOR LAST KNOWN INVENTORY"); }
			
			// Passing the end date keeps an inventory taken after the range from being used as the
			// baseline.
			inventoryParameter = db.getLastInventoryEntryForItem(itemId, this.endDate);
			
			//CHECK FOR LACK OF INVENTORY. CREATE ONE. SYSTEM-CREATED INVENTORIES USE -1 FOR USER ID
			if(inventoryParameter == null){
				if(showLogging){
					LOGGER.debug("NO PREVIOUS INPUTTED INVENTORY LOCATED. CREATING A RECORD FOR ZERO INVENTORY FOR JANUARY 1ST IN THE FIRST YEAR OF SALES. DATE USED = "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(startDate.getMillis()));
				}
				//inventory entry goes under there
				Inventory inventory = new Inventory(this.startDate, -1, "SYSTEM STARTING ENTRY");
				inventory.updateOrInsert(db);
				//insert inventory entry
				InventoryEntry ie = new InventoryEntry(null, itemId, inventory.getId(), 0, 0, 0);
				ie.updateOrInsert(db);
				
				// Looks the inventory up again so the stored record, with its id and entries,
				// becomes the baseline.
				inventoryParameter = db.getLastInventoryEntryForItem(itemId, this.endDate);
			}
			
			if(inventoryParameter != null){
				if(showLogging){ LOGGER.debug("Last known Inventory Id "+inventoryParameter.getId()); }
				//lookup the last known inventory ir
				InventoryEntry ir = inventoryParameter.getInventoryEntryForItem(itemId);
				
				if(ir != null){
					if(showLogging){ LOGGER.debug("Last known Inventory Entry Id "+ir.getId()); }
					this.lastKnownQOH = ir.getActualItemCount();
				}else{
					LOGGER.error("Could not find an inventory entry. Contact Support!");
				}
				
				//save the start date for future searches
				this.startDate = inventoryParameter.getDatetime();
				if(showLogging){ LOGGER.debug("Using last known inventory as start date. Start = "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(startDate.getMillis())); }
			}
			else
				LOGGER.error("Item never inventoried. Adding auto inventory failed. This should not happen. Contact Support.");
		}
		
		//finalize inventory assignment
		this.inventory = inventoryParameter;
		
		//do calculations
		calculate(showLogging);
	}
	
	public void calculate(boolean showLogging) throws ExceptionSmokeBasic{
		DatabaseAccessLocal db = SmokeUtils.getDB();
		
		//do general retrievals
		if(showLogging){
			LOGGER.info("Checking inventory for range = "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(startDate.getMillis())+" - "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(endDate.getMillis()));
		}
		
		//retrieve data - record balance (RB) = data that takes into account during qoh
		sales = db.getSalesForSpecificItemSku(this.startDate, this.endDate, this.itemId);
		
		//set all to 0
		purchases = wholesaleOrders = orderReturns = 0;
		manualAdjustments = 0;
		
		//set up blank map to retrieve all types excluded from qoh for informationals
		purchaseOrderWholesaleInvoiceReturnMap = new HashMap<Integer, HashMap<String, Integer>>();

		//set up map to hold all purchase order statuses and their counts
		HashMap<String, Integer> poStats = new HashMap<String, Integer>();
		//set up map to hold all wholesale invoice statuses and their counts
		HashMap<String, Integer> wiStats = new HashMap<String, Integer>();
		//set up map to hold all return statuses and their counts
		HashMap<String, Integer> rStats = new HashMap<String, Integer>();
		
		//order types: 0 = purchase order, 2 = wholesale order, 1 = return
		
		//PURCHASE ORDERS (po)
		for(String type : typesIncludedInQOH_PO){
			ArrayList<String> types = new ArrayList<String>();
			types.add(type);
			int count = db.getOrderDetailsQuantityTotalForSpecificItem(0, startDate, endDate, itemId, types);
			poStats.put(type, count);
			purchases += count;
		}
		
		// Excluded statuses are only recorded in the map. They never touch purchases.
		if(this.loadAllStatusesOfPurchaseOrdersWholesaleInvoicesAndReturns){
			//PURCHASE ORDERS (po)
			for(String type : typesExcludedInQOH_PO){
				ArrayList<String> types = new ArrayList<String>();
				types.add(type);
				int count = db.getOrderDetailsQuantityTotalForSpecificItem(0, startDate, endDate, itemId, types);
				poStats.put(type, count);
			}
		}
		// Map keys use the same order type codes as the queries: 0 purchase, 2 wholesale, 1
		// return.
		purchaseOrderWholesaleInvoiceReturnMap.put(0, poStats);
		
		
		//WHOLESALE ORDERS (wo)
		for(String type : typesIncludedInQOH_WI){
			ArrayList<String> types = new ArrayList<String>();
			types.add(type);
			int count = db.getOrderDetailsQuantityTotalForSpecificItem(2, startDate, endDate, itemId, types);
			wiStats.put(type, count);
			wholesaleOrders += count;
		}
		
		if(this.loadAllStatusesOfPurchaseOrdersWholesaleInvoicesAndReturns){
			//WHOLESALE ORDERS (wo)
			for(String type : typesExcludedInQOH_WI){
				ArrayList<String> types = new ArrayList<String>();
				types.add(type);
				int count = db.getOrderDetailsQuantityTotalForSpecificItem(2, startDate, endDate, itemId, types);
				wiStats.put(type, count);
			}
		}
		purchaseOrderWholesaleInvoiceReturnMap.put(2, wiStats);
			
		//RETURN ORDERS (ro)
		for(String type : typesIncludedInQOH_RET){
			ArrayList<String> types = new ArrayList<String>();
			types.add(type);
			int count = db.getOrderDetailsQuantityTotalForSpecificItem(1, startDate, endDate, itemId, types);
			rStats.put(type, count);
			orderReturns += count;
		}
				
		if(this.loadAllStatusesOfPurchaseOrdersWholesaleInvoicesAndReturns){
			//RETURN ORDERS (ro)
			for(String type : typesExcludedInQOH_RET){
				ArrayList<String> types = new ArrayList<String>();
				types.add(type);
				int count = db.getOrderDetailsQuantityTotalForSpecificItem(1, startDate, endDate, itemId, types);
				rStats.put(type, count);
			}
		}
		purchaseOrderWholesaleInvoiceReturnMap.put(1, rStats);
		
		
		//do non POWIR calculations
		customerReturnResellable = db.getCustomerReturnsForSpecificItems(startDate, endDate, itemId);
		skuTransfers = db.getSkuTransfers(startDate, endDate, itemId);
		damagedItems = db.damagedItemsGetCountForItemIdAndDateRange(startDate, endDate, itemId);
		accountItems = db.getAccountItemsUnpaid(startDate, endDate, itemId);
		
		//sum manual adjustments of later inventories (start +1ms skips the starting inventory)
		LinkedList<Inventory> inventories = db.getInventory(this.startDate.plusMillis(1), this.endDate, itemId);
		
		for(Inventory inventory : inventories){
			HashMap<Integer, InventoryEntry> entries = db.getInventoryEntries(inventory.getId(), itemId);
			for(InventoryEntry ie : entries.values()){
				// Later inventories add their recorded difference, not their counted quantity, so
				// each correction is applied on top of the running total.
				manualAdjustments += ie.getDifference();
			}
		}
		
		
		//check if it is a quantity inventory item
		boolean doInventory = db.itemGetBooleanData("doInventory", itemId);

		//final calculation
		if(doInventory)
			qoh = (manualAdjustments + lastKnownQOH + purchases - sales - wholesaleOrders - orderReturns + customerReturnResellable + skuTransfers - accountItems - damagedItems);
		else
			qoh = 0;
		
		//debug
		if(showLogging){
			LOGGER.debug("last known qoh = "+lastKnownQOH);
			LOGGER.debug("sales = "+sales);
			LOGGER.debug("purchases = "+purchases);
			LOGGER.debug("wholesaleOrders = "+wholesaleOrders);
			LOGGER.debug("orderReturns = "+orderReturns);
			LOGGER.debug("customerReturnResellable = "+customerReturnResellable);
			LOGGER.debug("skuTransfers = "+skuTransfers);
			LOGGER.debug("damaged Items = "+damagedItems);
			LOGGER.debug("accountItems = "+accountItems);
			LOGGER.debug("manualAdjustments = "+manualAdjustments);
			LOGGER.debug("qoh = "+qoh);
			LOGGER.debug("qoh = manualAdjustments + lastInventory + purchases - sales - wholesaleOrders - orderReturns + customerReturnResellable + skuTransfers - accountItems - badItems");
		}
		
	}
	
	
	
	/**************************************************************
	 ****************** S T A T I C  M E T H O D S
	 **************************************************************/
	public static Logger getLogger() {return LOGGER;}
	
	
	/**************************************************************
	 ****************** G E T T E R S
	 **************************************************************/
	/**@return the itemId*/
	public Integer getItemId() {return itemId;}

	/** @return the lastKnownQOH */
	public int getLastKnownQOH() {return lastKnownQOH;}

	/** @return the qoh */
	public int getQOH() {return qoh;}

	/**@return the startDate*/
	public DateTime getStartDate() {return startDate;}

	/**@return the endDate*/
	public DateTime getEndDate() {return endDate;}

	/**@return the sales*/
	public int getSales() {return sales;}

	/**@return the purchases*/
	public int getPurchases() {return purchases;}

	/**@return the wholesaleOrders*/
	public int getWholesaleOrders() {return wholesaleOrders;}

	/**@return the orderReturns*/
	public int getOrderReturns() {return orderReturns;}

	/**@return the purchase order statuses excluded from the qoh with their counts*/
	public String getPurchasesExcluded() {
		//build
		StringBuffer sb = new StringBuffer();
		
		// Lists only excluded statuses whose count is above 0, e.g. " | PENDING: 3 | ". Returns an
		// empty string when there are none, including when excluded statuses were not loaded.
		HashMap<String, Integer> map = this.purchaseOrderWholesaleInvoiceReturnMap.get(0);
		
		for(String s : typesExcludedInQOH_PO){
			Integer count = map.get(s);
			if(count != null && count > 0)
				sb.append(" | "+s+": "+count);
		}
		
		if(sb.length() > 0)
			sb.append(" | ");
		
		return sb.toString();
	}

	/**@return the wholesale order statuses excluded from the qoh with their counts*/
	public String getWholesaleOrdersExcluded() {
		//build
		StringBuffer sb = new StringBuffer();
		
		// Key 2 is the wholesale map. The output format is the same as for purchases.
		HashMap<String, Integer> map = this.purchaseOrderWholesaleInvoiceReturnMap.get(2);
		
		for(String s : typesExcludedInQOH_WI){
			Integer count = map.get(s);
			if(count != null && count > 0)
				sb.append(" | "+s+": "+count);
		}
		
		if(sb.length() > 0)
			sb.append(" | ");
		
		return sb.toString();
	}

	/**@return the return statuses excluded from the qoh with their counts*/
	public String getReturnsExcluded() {
		//build
		StringBuffer sb = new StringBuffer();
		
		// Key 1 is the returns map. The output format is the same as for purchases.
		HashMap<String, Integer> map = this.purchaseOrderWholesaleInvoiceReturnMap.get(1);
		
		for(String s : typesExcludedInQOH_RET){
			Integer count = map.get(s);
			if(count != null && count > 0)
				sb.append(" | "+s+": "+count);
		}
		if(sb.length() > 0)
			sb.append(" | ");
		return sb.toString();
	}

	/**@return the customerReturnResellable*/
	public int getCustomerReturnResellable() {return customerReturnResellable;}

	/**@return the skuTransfers*/
	public int getSkuTransfers() {return skuTransfers;}

	/**@return the damagedItems*/
	public int getDamagedItems() {return damagedItems;}

	/**@return the accountItems*/
	public int getAccountItems() {return accountItems;}

	/**@return the manualAdjustments*/
	public int getManualAdjustments() {return manualAdjustments;}

	/**@return the inventory*/
	public Inventory getInventory() {return inventory;}

	/**
	 * Static lookups with null start and end dates, not limited to any inventory range.
	 */
	public static int getWholesaleBackorder(Integer issItemId){
		return getWholesaleCountForType(issItemId, "BACKORDERED");
	}
	
	public static int getWholesaleDraft(Integer issItemId){
		return getWholesaleCountForType(issItemId, "DRAFT");
	}
	
	private static int getWholesaleCountForType(Integer issItemId, String type){
		//prep objects
		int wholesaleCount = 0;
		ArrayList<String> types = new ArrayList<String>();
		types.add(type);
		
		try {
			// Returns 0 if the query throws, after the error is shown.
			wholesaleCount = SmokeUtils.getDB().getOrderDetailsQuantityTotalForSpecificItem(2, null, null, issItemId, types);
		} catch (ExceptionSmokeBasic e) {e.printStackTrace();	Utils.showMessageError(e);	}
		
		return wholesaleCount;
	}
	

	int onWholesaledDraft = 0;
	int onWholesaledBackorder = 0;
		
	/**
	 * Sums only the wholesale statuses that count toward QOH, over the given interval.
	 */
	public static int getWholesaledInventorySold(Integer issItemId, HBInterval analyticInterval) {
		//set up data
		ArrayList<String> types = new ArrayList<String>();
		for(String type : typesIncludedInQOH_WI)
			types.add(type);
		
		//retrieve data
		return getWholesaledInventoryForTypes(issItemId, analyticInterval, types);
	}
	
	private static int getWholesaledInventoryForTypes(Integer issItemId, HBInterval analyticInterval, ArrayList<String>typesToGet){
		//prep objects
		int wholesaleCount = 0;
		
		//tabulate
		for(String type : typesToGet){
			ArrayList<String> types = new ArrayList<String>();
			types.add(type);
			
			try {
				// A status whose query throws adds nothing, and the remaining statuses are still
				// summed.
				wholesaleCount += SmokeUtils.getDB().getOrderDetailsQuantityTotalForSpecificItem(2, analyticInterval.getStart(), analyticInterval.getEnd(), issItemId, types);
			} catch (ExceptionSmokeBasic e) {e.printStackTrace();	Utils.showMessageError(e);	}
		}
		
		return wholesaleCount;
	}
	
	
	/**
	 * Records a correction as a new inventory with a single entry. Example: current 8, new 10, so
	 * the difference is 2. A later QOH run can use this inventory as its starting point, or add
	 * its difference as a manual adjustment.
	 */
	public static void setNewQOH(DatabaseAccessLocal db, DateTime dt, int userId, String reasonForInventoryChange, int itemId, int qohCurrent, int qohNew){
		/**PREP THE DATA*/
		int difference = qohNew - qohCurrent;
		//set up new inventory
		Inventory inventory = new Inventory(dt, userId, reasonForInventoryChange);
		inventory.updateOrInsert(db);
		//do inventory records
		InventoryEntry ie = new InventoryEntry(null, itemId, inventory.getId(), qohCurrent, qohNew, difference);
		ie.updateOrInsert(db);
				
		LOGGER.info(ie.getId()+" -> "+ie.getItemName());
	}
	
	
}
