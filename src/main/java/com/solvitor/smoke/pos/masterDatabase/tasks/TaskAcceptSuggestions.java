/*
 * Applies stored master item suggestions one field at a time: each container is asked to process
 * one field against agreement thresholds, and only when that succeeds are its suggestions for that
 * field handled. The containers come from TaskLoadSuggestions, so they must be loaded before this
 * task runs. As main shows, one loaded map can be shared by several runs, one per field.
 */
package com.solvitor.smoke.pos.masterDatabase.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemSuggestionContainerForMasterItem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaskAcceptSuggestions extends TaskForProgressBar
{

	public static void main(String... args)
	{
		// Insertion order is kept, so fields run from 0 up to 9; for example field 4 needs six
		// agreeing stores while field 8 needs five.
		LinkedHashMap<Integer, Integer> mapping = new LinkedHashMap<>();
		// field to process, then how many stores must agree with the best value
		mapping.put(0, 4);
		mapping.put(1, 4);
		mapping.put(2, 4);
		mapping.put(3, 4);
		mapping.put(4, 6);
		mapping.put(5, 4);
		mapping.put(6, 4);
		mapping.put(7, 4);
		mapping.put(8, 5);
		mapping.put(9, 4);

		// get all with multiples.
		TaskLoadSuggestions t = new TaskLoadSuggestions(null, null, 2);
		// Suggestions are loaded once, and the same containers are reused for every field below.
		t.run();
		HashMap<Integer, MasterItemSuggestionContainerForMasterItem> masterItems = t.getSuggestionContainers();
		// masterItems will still contain stuff in answered slices....

		for (Map.Entry<Integer, Integer> e : mapping.entrySet())
		{
			int key = e.getKey();
			int storesToAgreeWithBestSuggestion = e.getValue();
			// Each field gets its own task over the shared containers, and the last argument sets
			// the agreement needed when a value is the only suggestion.
			TaskAcceptSuggestions t2 = new TaskAcceptSuggestions(masterItems, key, storesToAgreeWithBestSuggestion, 2);
			t2.run();
		}
	}

	private int fieldToProcess = 6;
	private int storesToAgreeWithBestSuggestion = 5;
	private int storesToAgreeIfOnlySuggestion = 2;
	private HashMap<Integer, MasterItemSuggestionContainerForMasterItem> masterItems = new HashMap<>();

	public TaskAcceptSuggestions(HashMap<Integer, MasterItemSuggestionContainerForMasterItem> masterItems,
			int fieldToProcess,
			int storesToAgreeWithBestSuggestion, int storesToAgreeIfOnlySuggestion)
	{
		super("Loading Master Item Suggestions...");
		this.masterItems = masterItems;

		this.fieldToProcess = fieldToProcess;
		this.storesToAgreeWithBestSuggestion = storesToAgreeWithBestSuggestion;
		this.storesToAgreeIfOnlySuggestion = storesToAgreeIfOnlySuggestion;

		super.setShowPercentage(true);
		super.setLogTaskUpdates(false);
	}

	@Override
	public Void doInBackground()
	{
		try
		{
			DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();

			// now process...

			for (MasterItemSuggestionContainerForMasterItem misc : masterItems.values())
			{
				if (misc.getMasterItem().getId() == 14707) LOGGER.info("");

				// A false result skips handleSuggestions for this field of this item.
				boolean success = misc.process(dbSupport, fieldToProcess, storesToAgreeWithBestSuggestion,
						storesToAgreeIfOnlySuggestion);

				// this can only mark the ones that are done...
				if (success) misc.handleSuggestions(dbSupport, fieldToProcess);
			}

			LOGGER.info("DONE");
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Reached after an exception too, since the catch only prints the trace, so the task is
		// always marked complete.
		setComplete();
		return null;
	}

}
