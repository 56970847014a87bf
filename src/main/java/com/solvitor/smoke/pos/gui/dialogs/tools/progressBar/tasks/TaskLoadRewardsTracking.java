/*
 * Loads the outstanding rewards totals into a table and sums their current points, which
 * getTotalOutstandingPoints returns once the task has run.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.RewardsTotal;

import java.util.LinkedList;

public class TaskLoadRewardsTracking extends TaskForProgressBar {
	
	private HBTable table = null;
	private Double total = 0d; // total outstanding rewards point balance
	
	/**
	 * New task to load the outstanding rewards points
	 */
	public TaskLoadRewardsTracking(HBTable table) {
		super("Loading Outstanding Rewareds Points");
		this.table = table;
		this.turnoffDoneChime();
		this.setMinorTaskDescription("Initializing...");
		this.setShowPercentage(true);
	}

	@Override
	public Void doInBackground() {
		
		try{
			int i = 0;
			// i++ sets the bar to 0; i is not used again.
			this.setProgressBarValue(i++);
			LOGGER.info("LOADING ACCOUNTS FROM DB...");
			
			table.clear();
	
			//go get the rewards totals
			LinkedList<RewardsTotal> rts = SmokeUtils.getDB().rewardsTotalGet(table);
			for(RewardsTotal rt : rts) {
				table.addRow(rt);
				// Running sum over all rows: rows of 120 and 30 points give 150. If loading fails
				// part-way, the sum covers only the rows added so far.
				total += rt.getCurrentPoints();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		setComplete();
		return null;
	}
	
	@Override
	public String toString(){
		return "TASK - Load Outstanding Rewards Points";
	}

	/**
	 * Returns the total outstanding rewards points!
	 */
	public Double getTotalOutstandingPoints() {
		return total;
	}
}
