/*
 * Loads inventory-number records for one brand's items and sorts them by their natural order. A
 * query filter is chosen from four flags, and the result list is read back through
 * `getItemSkusForInventory` after completion.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItemInventoryNumbers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskInventoryLoadingItemsForBrand extends TaskForProgressBar {

	private static final Logger LOGGER = LogManager.getLogger();

	public TaskInventoryLoadingItemsForBrand(boolean loadCigarsNeedingInventoried, boolean loadAll, boolean loadActiveOnly, boolean loadAllActiveAtOnePoint, Brand brand) {
		super("Loading item skus for brand...");
		
		this.loadCigarsNeedingInventoried = loadCigarsNeedingInventoried;
		this.loadAll = loadAll;
		this.loadActiveOnly = loadActiveOnly;
		this.loadAllActiveAtOnePoint = loadAllActiveAtOnePoint;
		
		this.brand = brand;	
	}
	
	@Override
	public Void doInBackground() {
		try {
			LOGGER.info("Loading brands needing inventory");

			// A null value means no condition on that column. The flags are checked in order and
			// the first true one wins: needing inventory sets `doInventory` true and
			// `inventoryComplete` false, while `loadAll`, or no flag at all, adds nothing.
			Boolean active = null, doInventory = null, inventoryComplete = null;
			if (loadCigarsNeedingInventoried) {
				doInventory = true;
				inventoryComplete = false;
			} else if (loadAll) {
				// Do Nothing - Load Everything
			} else if (loadActiveOnly) {
				active = true;
			} else if (loadAllActiveAtOnePoint) {
				doInventory = true;
			}
			
			// Only the brand id is a bound parameter. The extra conditions are appended as literal
			// `true`/`false` text from the Boolean values above.
			String query = "select id, name, receiptName, active, doInventory, inventoryComplete from cigar where brandid = ? ";
			
			
			if (null != active) {
				query += " and active = " + active;
			}
		
			if (null != doInventory) {
				query += " and doInventory = " + doInventory;
			}
			
			if (null != inventoryComplete) {
				query += " and inventoryComplete = " + inventoryComplete;
			}

			// A null brand runs no query and leaves the list empty. Sorting an empty list is
			// harmless.
			if (null != brand) {
				LinkedHashMap<Integer, HBItemInventoryNumbers> map = SmokeUtils.getDB().getInventoryNumberObjects(query, brand.getId());
				items.addAll(map.values());
			}

			// Relies on `HBItemInventoryNumbers` being `Comparable`.
			Collections.sort(items);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		setComplete();
		return null;
	}

	public ArrayList<HBItemInventoryNumbers> getItemSkusForInventory() {
		return items;
	}

	/********************
	 * *** VARIABLES
	 ********************/
	private boolean loadCigarsNeedingInventoried = false, loadAll = false, loadActiveOnly = false, loadAllActiveAtOnePoint = false;
	private Brand brand = null;
	private ArrayList<HBItemInventoryNumbers> items = new ArrayList<>();
}
