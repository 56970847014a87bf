/*
 * Collects, in the background, every brand with active items that has at least one item needing
 * inventory, paired with that count, for the caller to read through `getBrands` once the task
 * completes.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.BrandForInventory;

import java.util.LinkedHashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskInventoryLoadingAllBrandsWithItems extends TaskForProgressBar {

	private static final Logger LOGGER = LogManager.getLogger();

	public TaskInventoryLoadingAllBrandsWithItems() {
		super("Loading brands needing inventory...");
	}
	
	@Override
	public Void doInBackground() {
		try {
			LOGGER.info("Loading brands needing inventory");
			for (Brand brand : SMoKEMetaData.getBrandsWithActiveItems().values()) {
				int count = brand.getCountForItemsThatNeedInventoried(true);
				// Brands whose count is zero are left out, so the set lists only brands with
				// pending work.
				if (count > 0) {
					brands.add(new BrandForInventory(brand, count));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		setComplete();
		return null;
	}

	/**
	 * Holds whatever was gathered before any exception, since failures are only printed.
	 */
	public LinkedHashSet<BrandForInventory> getBrands() {
		return brands;
	}
	
	/*************************
	 * *** VARIABLES			 
	 *************************/
	private LinkedHashSet<BrandForInventory> brands = new LinkedHashSet<>();
}
