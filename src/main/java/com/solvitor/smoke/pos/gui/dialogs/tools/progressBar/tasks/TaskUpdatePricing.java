/*
 * Recalculates item pricing and collects an ItemPriceUpdate for every sku whose recalculated
 * retail differs from the retail loaded from itemSku. doInBackground first loads item ids from the
 * cigar table and a sku-id-to-retail map. It then calls getItemPriceUpdates once per item,
 * updating progress and checking cancellation between items. When saveChanges is set,
 * updatePricing is asked to persist the new prices. Results collect in itemPriceUpdates, which
 * getItemPriceUpdates() exposes and outputToCSV writes to a file.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemPriceUpdate;
import com.solvitor.smoke.pos.data.item.ItemSku;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.joda.time.DateTime;

/**
 * Recalculates the pricing of items and collects the sku prices that differ
 * from the stored retail prices, optionally saving the changes.
 */
public class TaskUpdatePricing extends TaskForProgressBar {
	/**
	 * Passed to HBItem.updatePricing; when true, setup also switches the titles to the "Updating"
	 * wording.
	 */
	boolean saveChanges = false;

	/**
	 * When true, inactive items and inactive skus are left out of both queries and skipped in the
	 * comparison.
	 */
	boolean onlyLoadActive = false;

	/**
	 * Keyed by item sku id; doInBackground replaces it with a fresh map each run.
	 */
	private HashMap<Integer, ItemPriceUpdate> itemPriceUpdates = new HashMap<Integer, ItemPriceUpdate>();

	private static String TITLE_PREFIX_LOADING = "Loading the Pricing of ";
	private static String TITLE_PREFIX_UPDATING = "Updating the Pricing of ";
	private static String TITLE_SUFFIX = "Items...";

	private static String MINOR_TASK_LOADING = " Price Updates Located";
	private static String MINOR_TASK_UPDATING = " Price Updates Applied";

	private String title = TITLE_PREFIX_LOADING;
	private String minorTask = MINOR_TASK_LOADING;

	/**
	 * SQL text appended right after "where id > 0", so it must begin with "and"; null applies no
	 * filter.
	 */
	private String where = null;

	public TaskUpdatePricing(boolean onlyLoadActiveParam) {
		super(TITLE_PREFIX_LOADING + TITLE_SUFFIX);
		// The saveChanges field is still false here, so this constructor only loads price changes
		// and never saves them.
		setup(saveChanges, onlyLoadActiveParam, null);
	}

	public TaskUpdatePricing(boolean saveChangesParam, HashSet<Integer> ids) {
		super(TITLE_PREFIX_LOADING + TITLE_SUFFIX);

		String where = null;
		// A null or empty set adds no filter, so every item is processed. For ids {3, 7} the
		// fragment joins them with commas inside " and id in (...) ".
		if (ids != null && ids.size() > 0) {
			where = " and id in (" + Utils.convertCollectionToString(ids, ",") + ") ";
		}

		setup(saveChangesParam, false, where);
	}

	public TaskUpdatePricing(boolean saveChangesParam, String where) {
		super(TITLE_PREFIX_LOADING + TITLE_SUFFIX);
		setup(saveChangesParam, false, where);
	}

	private void setup(boolean saveChangesParam, boolean onlyLoadActiveParam, String whereParam) {
		setLogTaskUpdates(false);
		setMinorTaskDescription("Initializing...");
		setShowPercentage(true);
		this.saveChanges = saveChangesParam;
		this.onlyLoadActive = onlyLoadActiveParam;
		this.where = whereParam;

		if (saveChanges) {
			title = TITLE_PREFIX_UPDATING;
			minorTask = MINOR_TASK_UPDATING;
		}
	}

	@Override
	public Void doInBackground() {
		try {
			DatabaseAccessLocal db = SmokeUtils.getDB();
			String qItems = getQueryItems(onlyLoadActive, where);
			setMinorTaskDescription("Loading Items...");
			LinkedList<Integer> items = db.getIntegersLinkedList(qItems, null);

			setMinorTaskDescription("Loading Current Pricing for " + items.size() + " Items...");
			LOGGER.info("Updating pricing on " + items.size() + " items...");

			HashMap<Integer, Double> ogPricing = getOGPricing(db, onlyLoadActive, where);

			itemPriceUpdates = new HashMap<Integer, ItemPriceUpdate>();
			// The total is one more than the item count. With 4 items the bar gets 0 through 3 of
			// 5 and the header shows 5; setComplete finishes it afterwards.
			int total = items.size() + 1;
			int count = 0;

			setMajorTaskDescription(title + total + " " + TITLE_SUFFIX);
			for (Integer itemId : items) {
				if (saveChanges) {
					title = TITLE_PREFIX_UPDATING;
				}
				// Shows how many differences have been found so far, before the current item is
				// processed.
				setMinorTaskDescription(itemPriceUpdates.size() + minorTask);
				// Cancellation is checked before each item; updates already collected are kept.
				if (canceled) {
					break;
				}
				setProgressBarValue(count++, total);

				HBItem item = db.itemGetFromId(itemId);
				// The pricing map loaded once above is passed in, so the helper does not query it
				// again for each item.
				HashMap<Integer, ItemPriceUpdate> ipusForItem = getItemPriceUpdates(db, onlyLoadActive, saveChanges, where,
						ogPricing, item, null);
				itemPriceUpdates.putAll(ipusForItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showMessageError(e);
		}

		setComplete();
		return null;
	}

	private static String getQueryItems(boolean onlyLoadActive, String where) {
		// The "id > 0" base lets the active filter and the where fragment both be appended with
		// "and".
		String qItems = "select id from cigar where id > 0";
		if (onlyLoadActive) {
			qItems += " and active = 1 ";
		}
		if (where != null) {
			qItems += where;
		}
		return qItems;
	}

	private static HashMap<Integer, Double> getOGPricing(DatabaseAccessLocal db, boolean onlyLoadActive, String where) {
		String qPricing = "select id, retail from itemSku ";
		if (where != null) {
			// The item query is reused as a subquery, so prices are loaded only for the same set
			// of items.
			qPricing += " where itemId in (" + getQueryItems(onlyLoadActive, where) + ")";
		}
		// Without a where fragment there is no "where" clause yet, so the active filter must start
		// one; otherwise it is joined with "and".
		if (onlyLoadActive) {
			if (where != null) {
				qPricing += " and itemSku.active = 1 ";
			} else {
				qPricing += " where itemSku.active = 1 ";
			}
		}
		LOGGER.info("" + qPricing);

		// Maps itemSku id to its stored retail.
		return db.getIntegerDoubleHashMap(qPricing, null);
	}

	/**
	 * Updates the pricing of the item and returns the price changes of its skus,
	 * keyed by item sku id. Loads the original pricing if none is given.
	 */
	public static HashMap<Integer, ItemPriceUpdate> getItemPriceUpdates(DatabaseAccessLocal db, boolean onlyLoadActive,
			boolean saveChanges, String where, HashMap<Integer, Double> ogPricing, HBItem item, Object extra) {
		HashMap<Integer, ItemPriceUpdate> ipus = new HashMap<Integer, ItemPriceUpdate>();

		// Recalculates the sku retail values on the item, and persists them when saveChanges is
		// true, before they are compared.
		item.updatePricing(db, saveChanges);
		// When no map is given, it is loaded for every matching item, not just this one.
		if (ogPricing == null) {
			ogPricing = getOGPricing(db, onlyLoadActive, where);
		}

		// then get only the skus that need updating.
		for (ItemSku is : item.getItemSkus().values()) {
			if (!is.isActive() && onlyLoadActive) {
				continue;
			}

			double ogPricingRetail = Utils.getDoubleFromMap(is.getId(), ogPricing, true);
			double newRetail = is.getRetail();
			// Exact comparison; a sku whose price is unchanged produces no entry.
			if (newRetail == ogPricingRetail) {
				continue;
			}

			// The difference is rounded with Utils.round. For example, 5.00 raised to 5.50 records
			// 5.00, 5.50 and their difference.
			ItemPriceUpdate ipu = new ItemPriceUpdate(null, is.isActive(), new DateTime(), item.getId(), is.getId(),
					ogPricingRetail, newRetail, Utils.round(newRetail - ogPricingRetail));
			ipu.setItemName(item.getName());
			ipu.setBrandName(item.getBrandName());
			ipu.setManfSku(is.getManfSku());
			ipu.setPackagingTypeWithQuantity(is.getPackagingTypeWithQuantity());
			ipus.put(ipu.getItemSkuId(), ipu);
		}

		return ipus;
	}

	/**
	 * Writes the header and one row per update to a timestamped CSV file under ./temp and opens it
	 * with the system's default program. No file is created when there are no updates.
	 */
	private void outputToCSV() {

		LinkedList<String> rows = new LinkedList<String>();

		rows.add(ItemPriceUpdate.getCSVHeader());
		for (ItemPriceUpdate e : itemPriceUpdates.values()) {
			String row = e.getCSV();
			rows.add(row);
			LOGGER.info(row);
		}

		if (rows.size() > 1) {
			File f = new File("./temp/priceChanges-" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_FOR_FILE_NAME
					.format(System.currentTimeMillis()) + ".csv");
			Utils.writeCollection(f, rows);
			Utils.openAFileWithSystemDefaultProgram(f);
		}
	}

	/**
	 * Returns the live map, which doInBackground fills as it runs.
	 */
	public HashMap<Integer, ItemPriceUpdate> getItemPriceUpdates() {
		return itemPriceUpdates;
	}

}
