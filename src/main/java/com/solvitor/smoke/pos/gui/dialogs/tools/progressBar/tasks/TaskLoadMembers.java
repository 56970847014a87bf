/*
 * Fills a table with the accounts belonging to the given membership levels, optionally keeping
 * only those whose membership has expired, while reporting progress for each account.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class TaskLoadMembers extends TaskForProgressBar {
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBTable table = null;
	private LinkedList<Integer> memberships = null;
	private boolean onlyShowThoseNotUpToDate = false;

	public TaskLoadMembers(HBTable table, LinkedList<Integer> memberships, boolean onlyShowThoseNotUpToDate) {
		super("Loading...", "");
		this.table = table;
		this.memberships = memberships;
		this.onlyShowThoseNotUpToDate = onlyShowThoseNotUpToDate;
	}

	@Override
	public Void doInBackground() {

		try{
			// Shows 1 of 100 before the account query runs, so the bar is not empty while waiting;
			// the real total replaces 100 once the account count is known.
			this.setProgressBarValue(1);
			this.setTotalToProcess(100);
			this.setAmountProcessed(1);

			// clear the table
			table.clear();
			// --------------------------------------- Accounts ----------------------------------------------------------
			LinkedHashMap<Integer, HBAccount> accounts = db.getAccountsForMembershipLevels(memberships);
			this.setMajorTaskDescription("Loading " + accounts.size() + " Accounts...");
			this.setTotalToProcess(accounts.size());
			// Starts at 1 so the last account reports the full total, for example 40 of 40.
			int counter = 1;
			for(HBAccount account: accounts.values()) {
				this.setAmountProcessed(account.toString(), false, counter++);
				// With this flag set, only accounts whose isMembershipExpired() returns true are
				// added.
				if(onlyShowThoseNotUpToDate){
					if(account.isMembershipExpired()){
						table.addRow(account);
					}
				}else{
					LOGGER.info("Loading " + account);
					table.addRow(account);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		// Also runs after a caught exception, such as a null table, so the progress dialog still
		// finishes.
		setComplete();
		return null;
	}

	@Override
	public boolean getShowPercentage() {
		return true;
	}

}
