/*
 * Loads unhandled master item suggestions from the global database and groups them into one
 * container per master item, optionally filtered by field key and by the brand of the master item.
 * Loading runs in three passes: grouping the suggestions, preloading each container's master
 * brand, then adding one row per container if a table was given. Progress is reported every twenty
 * entries. Callers read the grouped map through getSuggestionContainers once the task has run, as
 * TaskAcceptSuggestions.main does.
 */
package com.solvitor.smoke.pos.masterDatabase.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemSuggestion;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemSuggestionContainerForMasterItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class TaskLoadSuggestions extends TaskForProgressBar
{

	public static void main(String... args)
	{
		TaskLoadSuggestions t = new TaskLoadSuggestions(null, null, 2);
		t.run();
	}

	private HashMap<Integer, MasterItemSuggestionContainerForMasterItem> masterItems = new HashMap<>();

	private Integer key = null;
	private HBTable tableSuggestions = null;
	private Integer minimumSuggestions = 1;
	private MasterBrand masterBrand = null;

	public TaskLoadSuggestions(HBTable tableSuggestions, MasterBrand masterBrand, Integer minimumSuggestions)
	{
		this(null, tableSuggestions, masterBrand, minimumSuggestions);
	}

	public TaskLoadSuggestions(Integer key, HBTable tableSuggestions, MasterBrand masterBrand,
			Integer minimumSuggestions)
	{
		super("Loading Master Item Suggestions...");
		this.key = key;
		this.tableSuggestions = tableSuggestions;
		this.minimumSuggestions = minimumSuggestions;
		// The minimum passed in is replaced here, so the HAVING filter in doInBackground always
		// requires at least two suggestions per item and key.
		this.minimumSuggestions = 2;
		this.masterBrand = masterBrand;

		super.setShowPercentage(true);
		super.setLogTaskUpdates(false);
	}

	@Override
	public Void doInBackground()
	{
		try
		{
			DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();

			// Counts unhandled suggestions per master item and field key; the optional key and
			// brand conditions narrow the rows before grouping, and the minimum is bound to the
			// single placeholder.
			String q = "select masterItemId, valueKey, count(*) as suggCount from masterItemSuggestion where handled = false ";
			if (key != null) q += " and valueKey = " + key + " ";
			if (masterBrand != null) q += " and masterItemId in (select id from masterItem where brandId = "
					+ masterBrand.getId() + ")";
			q += " group by masterItemId, valueKey having suggCount >= ?";
			HashSet<Integer> itemsMeetingMinimum = dbSupport.getIntegersHashSet(q, minimumSuggestions);

			LOGGER.info("Loading suggestions for " + itemsMeetingMinimum.size() + " items...");

			// Fetches the suggestions themselves, limited to the ids from the grouped query and to
			// the key when one was given.
			LinkedHashMap<Integer, MasterItemSuggestion> miss = dbSupport.masterItemSuggestionGetKeyAsKey2(key, null,
					null, null, itemsMeetingMinimum, true);
			LOGGER.info("Grouping " + miss.size() + " Suggestions to their Master Item");

			int count = 0;
			// Adding one keeps the total above zero when nothing was found; with 45 suggestions
			// the total is 46 and the bar updates at 20 and 40.
			int total = miss.size() + 1;

			setMinorTaskDescription("Loading Suggestions...");
			for (MasterItemSuggestion mis : miss.values())
			{
				// Cancel is only checked in this pass; the brand and table passes run to the end.
				if (canceled) break;

				// Lookup is by the suggestion's master item id but storage is by the container's
				// id, so the two must match for later suggestions of the same item to join one
				// container.
				MasterItemSuggestionContainerForMasterItem misv = masterItems.get(mis.getMasterItemId());

				if (misv == null) misv = new MasterItemSuggestionContainerForMasterItem(mis);
				else misv.addSuggestion(mis);

				masterItems.put(misv.getId(), misv);

				count++;

				if (count % 20 == 0)
				{
					setProgressBarValue(count, total);
					
					String s = masterItems.size() + " Items Loaded | " + count + "/" + total + " Suggestions Sorted";
					setMinorTaskDescription(s);
					LOGGER.info(s);
				}
			}

			count = 0;
			total = masterItems.size() + 1;

			String s = "Loading " + masterItems.size() + " Items";
			LOGGER.info(s);
			setMajorTaskDescription(s);
			setMinorTaskDescription("");
			setProgressBarValue(0, 1);

			for (MasterItemSuggestionContainerForMasterItem misv : masterItems.values())
			{
				// preload the master brand of each container
				misv.getMasterBrand();

				count++;

				if (count % 20 == 0)
				{
					setProgressBarValue(count, total);

					s = (count) + "/" + (total - 1) + " Items Loaded";
					LOGGER.info(s);
					setMinorTaskDescription(s);
				}
			}

			if (tableSuggestions != null)
			{
				count = 0;

				// need to wait for all of the brand detail to load...
				for (MasterItemSuggestionContainerForMasterItem misv : masterItems.values())
				{
					// Rows are added only after every master brand is preloaded, and the progress
					// total is still the container count plus one from the previous pass.
					tableSuggestions.addRow(misv);

					count++;
					if (count % 20 == 0)
					{
						setProgressBarValue(count, total);
						setMinorTaskDescription(count + "/" + (total - 1) + " Items Added to Table");
					}
				}
			}

			LOGGER.info("DONE");

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		setComplete();
		return null;
	}

	private MasterBrand masterBrandGet(DatabaseAccessGlobal dbSupport, HBItem hbi)
	{
		Brand b = hbi.getBrand();

		// get by id, get by name else create new.
		MasterBrand mb = null;

		if (mb == null && b.getMasterBrandId() != null) mb = dbSupport.api_masterBrandGetById(b.getMasterBrandId());

		if (mb == null && b.getLookupName() != null && b.getLookupName().length() > 0)
		{
			mb = dbSupport.api_masterBrandGetByLookupName(b.getLookupName());

			if (mb != null)
			{
				b.setMasterBrandId(mb.getId());
				b.updateOrInsert(SmokeUtils.getDB());
			}
		}

		if (mb == null) mb = b.createMasterBrand();
		return mb;
	}

	public HashMap<Integer, MasterItemSuggestionContainerForMasterItem> getSuggestionContainers()
	{
		return masterItems;
	}
}
