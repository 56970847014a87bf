/*
 * Gathers items for a quick inventory count. At the start of the background run it reads
 * per-category limits from properties, with defaults, then fills a negative-stock map, an
 * oldest-inventory map and a best-seller map in that order. Items are fetched through a static
 * cache shared by every instance of this task.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.QOH;

import java.util.Collection;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskInventoryLoadingQuickInventoryItems extends TaskForProgressBar {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Set from properties when the task runs. When the properties are missing, the three counts
	 * default to 5, the day window to 30, and `ignore` to true.
	 */
	Integer cNegative = null;
	Integer cOldestInventory = null;
	Integer cBestSellers = null;
	Integer ignoreDays = null;
	boolean ignore = true;

	public TaskInventoryLoadingQuickInventoryItems() {
		super("Loading Items for Quick Inventory...");
	}
	
	@Override
	public Void doInBackground() {
		try {
			cNegative = SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_INVENTORY_QUICK_COUNT_NEGATIVE", 5);
			cOldestInventory = SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_INVENTORY_QUICK_COUNT_OLDEST_INVENTORY", 5);
			cBestSellers = SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_INVENTORY_QUICK_COUNT_BEST_SELLERS", 5);
			ignoreDays = SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_INVENTORY_QUICK_COUNT_IGNORE_IF_INVENTORY_COMPLETED_IN_LAST_XXX_DAYS_VALUE", 30);
			ignore = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_INVENTORY_QUICK_COUNT_IGNORE_IF_INVENTORY_COMPLETED_IN_LAST_XXX_DAYS");
			
			loadNegative(cNegative);
			loadOldest(cOldestInventory);
			loadBestSellers(cBestSellers, ignore, ignoreDays);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
		setComplete();
		return null;
	}
	
	
    /******************
     * LOAD NEGATIVE
     ******************/
	private HashMap<Integer, HBItem> itemsNegative = new HashMap<>();
    public HashMap<Integer, HBItem> getItemsNegative () { return itemsNegative; }

    /**
     * Scans the item ids of every cigar product type and keeps items whose quantity on hand is
     * below zero. Items already in the oldest or best-seller maps are skipped, and a null limit
     * skips the scan.
     */
    private void loadNegative(Integer c) {
    	if (c != null) {
    		int count = 0;
		    for (Integer ptId : ProductType.getCigarProductTypes()) {
		    	// Cancelling does not break the loops; remaining types and items are passed over
		    	// without work.
		    	if (!canceled) { 		 	
		    		ProductType pt = ProductType.getProductTypeFromId(ptId);
				    Collection<Integer> itemIds = pt.getItemIds(true);
				    for (Integer itemId : itemIds) {
				    	if (!canceled) {
				    		if (!itemsOld.containsKey(itemId) && !itemsBestSellers.containsKey(itemId)) {
				    			setMinorTaskDescription("Loading Negative Inventory Items [" + itemsNegative.size() + "/" + c + " Found | " + count + " Items Scanned]");
				    			
				    			// Check QOH
						    	QOH qoh = new QOH(itemId, null);
						    	if (qoh.getQOH() < 0) {
						    		itemsNegative.put(itemId, getItem(itemId));
						    	}
				    		}
				    	}
					    	
				    	// The limit is checked after each item, counted or skipped. With a limit
				    	// of 5 the scan returns right after the fifth negative item, and a limit
				    	// of 0 returns after the first item.
				    	if (itemsNegative.size() == c) { return; }
				    	
				    	// Counts every item visited, including skipped ones, and is shown in the
				    	// progress text.
				    	count++;
				    }
		    	}
		    }
    	}
    }
    
    /******************
     * LOAD OLDEST INVENTORY
     ******************/
	private HashMap<Integer, HBItem> itemsOld = new HashMap<>();
	public HashMap<Integer, HBItem> getItemsOld () { return itemsOld; }

    private void loadOldest(Integer c) {
    }
    
    
    /******************
     * LOAD BEST SELLERS
     ******************/
	private HashMap<Integer, HBItem> itemsBestSellers = new HashMap<>();
	public HashMap<Integer, HBItem> getItemsBestSellers () { return itemsBestSellers; }

    private void loadBestSellers(Integer c, boolean ignore, Integer ignoreDays) {
    }
	
    /************
     * UTILS
     ************/
	private static DatabaseAccessLocal db = SmokeUtils.getDB();
    private static HashMap<Integer, HBItem> MAP_ITEMS = new HashMap<>();
    /**
     * Looks up the static map first and queries the database only on a miss, storing the result.
     * The cache lives for the whole class, not per task.
     */
    public static HBItem getItem(int itemId) {
        HBItem i = MAP_ITEMS.get(itemId);

        if (i == null) {
            i = db.itemGetFromId(itemId);
            MAP_ITEMS.put(itemId, i);
        }

        return i;
    }
    
}
