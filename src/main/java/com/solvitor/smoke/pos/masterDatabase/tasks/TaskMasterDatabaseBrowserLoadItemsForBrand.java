/*
 * Fills a table and an output list with master database items for one brand, optionally narrowed
 * by a search text, availability and a set of master item ids. Before showing them, it links local
 * items to their master items by lookup id and fetches local information for each item. If the
 * brand yields nothing and checkWithoutBrand is set, the same search runs without the brand, and
 * the user is asked whether to load those results instead. Results are read through
 * getItemsForBrand after the run.
 */
package com.solvitor.smoke.pos.masterDatabase.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemLocalInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class TaskMasterDatabaseBrowserLoadItemsForBrand extends TaskForProgressBar
{

	/**
	 * Both connections are taken when the task is constructed, not when it runs.
	 */
	private DatabaseAccessLocal dbLocal = SmokeUtils.getDB();
	private DatabaseAccessGlobal dbMaster = SmokeUtils.getDatabaseGlobal();
	private LinkedList<MasterItem> itemsForBrand = new LinkedList<>();// output variable...
	private HBTable tableToLoad = null;
	private HashSet<Integer> masterIdsToLoadX = new HashSet<>();
	private String search = null;
	private MasterBrand b = null;

	private boolean availableOnly = false;
	private boolean showOnlyActiveItemsInStore = false;
	private boolean onlyShowCostDifferenceIfActiveLocally = false;
	private boolean checkWithoutBrand = false;

	public TaskMasterDatabaseBrowserLoadItemsForBrand(HBTable tableItems, HashSet<Integer> masterIdsToLoad,
			String search, MasterBrand brand,
			boolean availableOnly, boolean showOnlyActiveItemsInStore, boolean onlyShowCostDifferenceIfActiveLocally,
			boolean checkWithoutBrand)
	{
		super("Loading...", "");

		this.tableToLoad = tableItems;
		this.masterIdsToLoadX = masterIdsToLoad;
		this.search = search;
		this.b = brand;
		this.availableOnly = availableOnly;
		this.showOnlyActiveItemsInStore = showOnlyActiveItemsInStore;
		this.onlyShowCostDifferenceIfActiveLocally = onlyShowCostDifferenceIfActiveLocally;
		this.checkWithoutBrand = checkWithoutBrand;
	}

	@Override
	public Void doInBackground()
	{
		try
		{
			// Clearing first means a new run replaces the table contents instead of adding to
			// them.
			if (tableToLoad != null) tableToLoad.clear();

			LinkedHashMap<Integer, MasterItem> items = new LinkedHashMap<>();

			// With no ids given, showing only active store items limits the search to the master
			// item ids of local items in the matching local brand; if no local brand matches, the
			// ids stay null.
			if (masterIdsToLoadX == null && showOnlyActiveItemsInStore && b != null)
			{
				// get local list for brand.
				Brand localBrand = dbLocal.getBrand(b);
				if (localBrand != null) masterIdsToLoadX = dbLocal.getIds("select masterItemId from cigar where brandId = "
						+ localBrand.getId());
			}

			// When b is null, items stays empty and only the checkWithoutBrand branch below can
			// load items.
			if (b != null)
			{
				Integer itemCount = dbMaster.searchItemsGetCountOnly(availableOnly, search, b.getId(), masterIdsToLoadX);
				setMajorTaskDescription("Loading " + itemCount + " Items for " + b.getBrandName());

				items = dbMaster.masterItemGet(b.getId(), availableOnly, search, masterIdsToLoadX);
			}

			if (items.size() > 0)
			{
				ArrayList<Integer> masterIds = makeSureAllLocalItemsHaveTheMasterItemId(items);

				// local information keyed by master item id.
				HashMap<Integer, MasterItemLocalInformation> localInformations = dbLocal
						.masterItemLocalInformationGet(masterIds);

				// Set after the sync, because the sync replaces the total with its own count of
				// local items.
				setTotalToProcess(items.size());

				int i = 0;
				// Only this path attaches local information and fills the output list; the other
				// adds all rows to the table at once and leaves getItemsForBrand empty.
				if (onlyShowCostDifferenceIfActiveLocally)
				{
					for (MasterItem item : items.values())
					{
						i++;

						// Every tenth item updates progress and scrolls the table to its newest
						// row, for example at items 10, 20 and 30.
						if (i % 10 == 0)
						{
							setAmountProcessed(i);
							if (tableToLoad != null) tableToLoad.selectLastRow();
						}

						item.setLocalInformation(localInformations.get(item.getId()));
						itemsForBrand.add(item);

						if (tableToLoad != null) tableToLoad.addRow(item);
					}
				} else if (tableToLoad != null) tableToLoad.addRows(true, items.values());
			} else if (checkWithoutBrand)
			{
				// The count and load repeat with a null brand id, keeping the search, availability
				// and id filters.
				Integer itemCount = dbMaster.searchItemsGetCountOnly(availableOnly, search, null, masterIdsToLoadX);
				setMajorTaskDescription("Loading " + itemCount + " Items" + (b != null ? " for " + b.getBrandName() : ""));
				items = dbMaster.masterItemGet(null, availableOnly, search, masterIdsToLoadX);

				if (items.size() > 0)
				{

					ArrayList<Integer> masterIds = makeSureAllLocalItemsHaveTheMasterItemId(items);

					// local information keyed by master item id.
					HashMap<Integer, MasterItemLocalInformation> localInformations = dbLocal
							.masterItemLocalInformationGet(masterIds);

					setTotalToProcess(items.size());

					// Local information is attached here whatever
					// onlyShowCostDifferenceIfActiveLocally says, but only if the user agrees;
					// declining leaves the table and output list empty.
					if (Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "Items Found!",
							"No items were found within " + (b != null ? b.getBrandName() : "this brand") + "!"
									+ "<br><br>However, " + items.size()
									+ " were found when not restricting to this brand."
									+ "<br><br>Would you like to load those?"))
					{

						int i = 0;
						for (MasterItem item : items.values())
						{
							i++;
							if (i % 10 == 0)
							{
								setAmountProcessed(i);
								if (tableToLoad != null) tableToLoad.selectLastRow();
							}

							item.setLocalInformation(localInformations.get(item.getId()));
							itemsForBrand.add(item);

							if (tableToLoad != null) tableToLoad.addRow(item);
						}
					}
				}
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Called after any exception too, so the progress dialog always finishes.
		setComplete();
		return null;
	}

	/**
	 * 
	 * WARNING - this will not correct imported items which weren't imported with the lookup id.
	 * 
	 * update the local cigars so that they use the master items.
	 * 
	 * @param items
	 * @return the ids of the given master items
	 */
	private ArrayList<Integer> makeSureAllLocalItemsHaveTheMasterItemId(LinkedHashMap<Integer, MasterItem> items)
	{
		// The caller's task descriptions are saved so they can be restored once the sync finishes.
		String major = getMajorTaskDescription();
		String minor = getMinorTaskDescription();

		ArrayList<Integer> masterIds = new ArrayList<>();

		setMajorTaskDescription("Syncing local items with Master Database");

		// Maps each lookup id to its master item id; if two items share a lookup id, the later one
		// wins.
		HashMap<Integer, Integer> lookupIds = new HashMap<>();
		for (MasterItem item : items.values())
		{
			masterIds.add(item.getId());

			if (item.getLookupId() != null) lookupIds.put(item.getLookupId(), item.getId());
		}

		// Finds local items that have a matching lookup id but no master item id yet, keyed by
		// lookup id.
		HashMap<Integer, Integer> localItemsThatNeedMasterItemIds = dbLocal
				.getIntegersHashMap(
						"select lookupId, id from cigar where masterItemId is null and lookupId in ("
								+ Utils.convertCollectionToString(lookupIds.keySet(),
										false, ",") + ")",
						null);

		if (localItemsThatNeedMasterItemIds.size() > 0)
		{
			setMinorTaskDescription("Syncing " + localItemsThatNeedMasterItemIds.size() + " Local Items");
			setTotalToProcess(localItemsThatNeedMasterItemIds.size());

			int i = 0;
			for (Map.Entry<Integer, Integer> e : localItemsThatNeedMasterItemIds.entrySet())
			{

				Integer lookupId = e.getKey();
				Integer localId = e.getValue();
				Integer masterId = lookupIds.get(lookupId);

				String queryUpdateMasterItemId = "update cigar set masterItemId = ? where id = ?";

				// Each match gets its master item id in its own update, with progress every tenth
				// row.
				dbLocal.executeUpdateOrDelete(queryUpdateMasterItemId, masterId, localId);

				i++;

				if (i % 10 == 0) setAmountProcessed(i);
			}

		}

		setMajorTaskDescription(major);
		setMinorTaskDescription(minor);
		return masterIds;
	}

	public LinkedList<MasterItem> getItemsForBrand()
	{
		return itemsForBrand;
	}

	@Override
	public boolean getShowPercentage()
	{
		// Always shows the percentage, whatever the base class would return.
		return true;
	}
}
