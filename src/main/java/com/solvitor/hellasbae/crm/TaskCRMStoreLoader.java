/*
 * Runs as a progress-bar task that queries the global database for lead stores using the filters
 * passed to the constructor. It adds each store to the given table as a row and counts the stores
 * and the active ones. The constructor only stores the filters and the table. doInBackground does
 * the work and fills total and active. Read getActiveLabel after the task completes; before that,
 * both counts are still zero.
 */
package com.solvitor.hellasbae.crm;

import com.solvitor.hellasbae.crm.data.CRMLeadStore;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.joda.time.DateTime;

/**
 * Loads the lead stores that match the viewer's filters into its table, and counts the active
 * ones for the label under it.
 */
public class TaskCRMStoreLoader extends TaskForProgressBar {

	/**
	 * Table that receives one row per loaded store; rows are added to it and never cleared here.
	 */
	private HBTable table = null;
	private boolean activeOnly = true;
	private LinkedList<Integer> status1 = null;
	private LinkedList<Integer> status2 = null;
	private LinkedList<Integer> status3 = null;
	private LinkedList<Integer> priority = null;
	private LinkedList<Integer> discoveryMethods = null;
	private String search = null;
	private DateTime taskDatesBeforeThisDate = null;

	/**
	 * Counted in doInBackground: total gets every row added and active only the stores whose
	 * isActive is true.
	 */
	private int total = 0;
	private int active = 0;

	public TaskCRMStoreLoader(HBTable table, boolean activeOnly, LinkedList<Integer> status1, LinkedList<Integer> status2, LinkedList<Integer> status3,
			LinkedList<Integer> priority, LinkedList<Integer> discoveryMethods, String search, DateTime taskDatesBeforeThisDate) {
		super("Loading Stores...", "");
		this.table = table;
		this.activeOnly = activeOnly;
		this.status1 = status1;
		this.status2 = status2;
		this.status3 = status3;
		this.priority = priority;
		this.discoveryMethods = discoveryMethods;
		this.search = search;
		this.taskDatesBeforeThisDate = taskDatesBeforeThisDate;
	}

	@Override
	public Void doInBackground() {
		try {
			// Shows 1 of 100 while the database query runs, before the real count is known.
			setProgressBarValue(1);
			setTotalToProcess(100);
			setAmountProcessed(1);

			// Loaded the way the full store list is loaded (CRMLeadStore.get), with the filters.
			LinkedHashMap<Integer, CRMLeadStore> stores = SmokeUtils.getDatabaseGlobal().crmLeadStoreGet(activeOnly, status1, status2, status3, priority,
					discoveryMethods, search, true, false, taskDatesBeforeThisDate);

			setMajorTaskDescription("Loading " + stores.size() + " Stores...");
			// Resets the total to the number of stores found, so the bar then advances one step
			// per row.
			setTotalToProcess(stores.size());
			// Starts at 1 so the first store reports 1 of N and the last reports N of N.
			int counter = 1;
			for (CRMLeadStore store : stores.values()) {
				setAmountProcessed(store.toString(), false, counter++);
				table.addRow(store);
				total++;
				if (store.isActive()) {
					active++;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setComplete();
		return null;
	}

	/**
	 * e.g. "120 Stores (95 Active)".
	 */
	public String getActiveLabel() {
		return total + " Stores (" + active + " Active)";
	}

	@Override
	public boolean getShowPercentage() {
		return true;
	}
}
