/*
 * Builds an inventory listing in a table in the background and keeps running wholesale,
 * wholesale-value, special-tax, retail and unit totals. The constructor turns the include and
 * exclude tags into item id sets with database lookups. doInBackground loads items filtered by
 * active state, pricing, product type and brand, then drops items that fail the tag check. Each
 * remaining item is added either as a bare row or, in full mode, with its average cost and QOH
 * while the totals are updated. Callers read getProfitCalculator and getWholesaleValue after the
 * task completes.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.tools.ProfitCalculator;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.HBItemAverageCost;
import com.solvitor.smoke.pos.data.item.ItemIdNameCost;
import com.solvitor.smoke.pos.data.item.ItemQOHCostRetail;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskGettingInventoryTotal extends TaskForProgressBar {

	private static final Logger LOGGER = LogManager.getLogger();

	private HBTable table = null;
	private LinkedHashSet<Integer> productTypes = new LinkedHashSet<>();
	private LinkedHashSet<Integer> brands = new LinkedHashSet<>();
	/**
	 * Union of the item ids carrying any include tag; when empty, tags place no limit on which
	 * items are listed.
	 */
	private HashSet<Integer> itemIdsAllowed = null;
	/**
	 * Item ids carrying any exclude tag; checkTags rejects these even when they are also in the
	 * allowed set.
	 */
	private HashSet<Integer> itemIdsRejected = null;
	private boolean activeOnly = false;
	private boolean anyItemWithPricing = false;
	private boolean ignoreNegativeInventoryItems = false;
	private boolean ignoreZeroInventoryItems = false;

	/**
	 * Running totals; in full mode totalCount adds each item's QOH, but in barcode-only mode it
	 * adds one per row.
	 */
	private double wholesale = 0.0;
	private double wholesaleValue = 0.0;
	private double specialTaxes = 0.0;
	private double retail = 0.0;
	private int totalCount = 0;
	private boolean barcodesOnly = false;

	public TaskGettingInventoryTotal(HBTable table, LinkedHashSet<Integer> productTypes,
			LinkedHashSet<Integer> brands, LinkedHashSet<Integer> tagsInclude, LinkedHashSet<Integer> tagsExclude,
			boolean activeOnly, boolean anyItemWithPricing, boolean ignoreNegativeInventoryItems,
			boolean ignoreZeroInventoryItems, boolean barcodesOnly) {
		super("Gathering Inventory...");
		this.table = table;
		this.productTypes = productTypes;
		this.brands = brands;
		this.activeOnly = activeOnly;
		this.anyItemWithPricing = anyItemWithPricing;
		this.ignoreNegativeInventoryItems = ignoreNegativeInventoryItems;
		this.ignoreZeroInventoryItems = ignoreZeroInventoryItems;
		itemIdsAllowed = new HashSet<>();
		// Each tag costs one database lookup on the constructing thread; ids shared by several
		// tags collapse into one set entry.
		for (Integer tagId : tagsInclude) {
			itemIdsAllowed.addAll(SmokeUtils.getDB().tagGetIds(tagId));
		}
		itemIdsRejected = new HashSet<>();
		for (Integer tagId : tagsExclude) {
			itemIdsRejected.addAll(SmokeUtils.getDB().tagGetIds(tagId));
		}
		this.barcodesOnly = barcodesOnly;
	}// constructor

	@Override
	public Void doInBackground() {
		try {
			// Clearing first means a rerun of the task replaces the rows instead of appending to
			// them.
			table.clear();
			LinkedHashMap<Integer, ItemIdNameCost> items = SmokeUtils.getDB().getItems(activeOnly, anyItemWithPricing,
					productTypes, brands, null, false);
			int count = 0;
			for (Map.Entry<Integer, ItemIdNameCost> itemEntry : items.entrySet()) {
				// Setting stop does not break the loop; the remaining entries are still iterated
				// but skipped.
				if (stop == false) {
					count++;
					// The status updates for each of the first nine items, then only on every
					// tenth one (10, 20, 30 …), so long lists are not slowed by constant updates.
					if (count <= 9) {
						LOGGER.info("Gathering Inventory [" + count +
							"/" + items.size() + "]");
						LOGGER.info("#->" + totalCount + " | $->" + wholesale);
						setMajorTaskDescription("Gathering Inventory [" + count +
							"/" + items.size() + " @ " + Constants.CURRENCY.format(wholesale) + "]");
					}
					if (count % 10 == 0) {
						LOGGER.info("Gathering Inventory [" + count +
							"/" + items.size() + "]");
						LOGGER.info("#->" + totalCount + " | $->" + wholesale);
						setMajorTaskDescription("Gathering Inventory [" + count +
							"/" + items.size() + " @ " + Constants.CURRENCY.format(wholesale) + "]");
					}

					ItemIdNameCost item = itemEntry.getValue();
					// check tags
					if (checkTags(item)) {
						// Barcode-only rows carry no cost, tax, retail or QOH, so the money totals
						// stay at zero.
						if (barcodesOnly) {
							ItemQOHCostRetail i = new ItemQOHCostRetail(item.getId(), item.getProductType(),
									item.getBrandName(), item.getItemName(), null, null, null, null, null);
							totalCount++;
							table.addRow(i);
						}
						else {
							// The average-cost lookup supplies both the QOH used by the skip
							// filters and the preferred wholesale cost.
							HBItemAverageCost itemAverageCost = SmokeUtils.getAverageCostForItem(item.getId(), false);
							boolean add = true;
							if (ignoreNegativeInventoryItems) {
								if (itemAverageCost.getQOH().intValue() < 0) {
									add = false;
								}
							}
							if (ignoreZeroInventoryItems) {
								if (itemAverageCost.getQOH().intValue() == 0) {
									add = false;
								}
							}
							if (add) {
								// Prefers the item's average cost and falls back to the master SKU
								// cost per item when there is none.
								Double itemWholesaleCost = 0.0;
								if ((itemAverageCost != null)
										&& (itemAverageCost.getAverageCost() != null)) {
									itemWholesaleCost = itemAverageCost.getAverageCost();
								}
								else {
									itemWholesaleCost = item.getMasterSkuCostPerItem();
								}

								double specialTax = item
										.getMasterSkuSpecialTaxPerItem();

								ItemQOHCostRetail i = new ItemQOHCostRetail(itemEntry.getKey(),
										item.getProductType(),
										item.getBrandName(), item.getItemName(), itemWholesaleCost, specialTax,
										item.getMasterSkuCostPerItem(), item.getMasterSkuRetailPerItem(),
										itemAverageCost.getQOH());

								// Each added row's totals feed the task totals, which
								// getProfitCalculator later reads.
								wholesaleValue += i.getTotalWholesaleValue();
								wholesale += i.getTotalWholesale();
								specialTaxes += i.getTotalSpecialTax();
								retail += i.getTotalRetail();
								totalCount += itemAverageCost.getQOH().intValue();
								table.addRow(i);
								table.selectLastRow();
							}
						}
					}
				}
			}// for
		} catch (Exception ex) {
			// Any exception ends the whole loop, so the totals cover only the items handled before
			// it; setComplete still runs below.
			ex.printStackTrace();
		}
		setComplete();
		return null;
	}// doInBackground

	/**
	 * Verifies this Item meets the allowed/rejected Tags criteria.
	 */
	private boolean checkTags(ItemIdNameCost item) {
		// An item passes when the allowed set is empty or holds its id, and its id is not in the
		// rejected set. For example, allowed {5}, rejected {5}: item 5 is rejected.
		boolean add = true;
		// check against Tags
		if (itemIdsAllowed.size() > 0) {
			add = false;
			if (itemIdsAllowed.contains(item.getItemId())) {
				add = true;
			}
		}
		if (add) {
			if (itemIdsRejected.size() > 0) {
				if (itemIdsRejected.contains(item.getItemId())) {
					add = false;
				}
			}
		}
		return add;
	}// checkTags

	// -------------------------------------------------------------------------
	// GETTERS
	// -------------------------------------------------------------------------

	private ProfitCalculator profitCalculator = null;

	/**
	 * Built once from the totals on first call and cached, so calling it before the task finishes
	 * freezes partial totals.
	 */
	public ProfitCalculator getProfitCalculator() {
		if (profitCalculator == null) {
			profitCalculator = new ProfitCalculator(0, totalCount, wholesale, specialTaxes, retail);
		}
		return profitCalculator;
	}// getProfitCalculator

	// -------------------------------------------------------------------------

	/**
	 * @return the wholesaleValue
	 */
	public double getWholesaleValue() {
		return wholesaleValue;
	}// getWholesaleValue

}// TaskGettingInventoryTotal
