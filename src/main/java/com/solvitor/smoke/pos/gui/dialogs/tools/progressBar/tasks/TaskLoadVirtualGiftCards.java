/*
 * Loads every account, ordered as ACCOUNTS_ORDER_BY_CREDIT_LAST_NAME specifies, then walks them
 * computing each virtual gift card balance and logging the nonzero ones at trace level. The loaded
 * map is exposed through getAccounts.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.helpers.QueryConstants;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.util.LinkedHashMap;

public class TaskLoadVirtualGiftCards extends TaskForProgressBar {
	
	public static final boolean SHOW_LOGGING_OF_PROGRESS_IN_CONSOLE = false;
	
	private LinkedHashMap<Integer, HBAccount> accounts = null;

	/**
	 * Null until doInBackground has loaded the accounts, and it stays null if that load throws.
	 */
	public LinkedHashMap<Integer, HBAccount> getAccounts() {
		return accounts;
	}

	/**
	 * New task to load the accounts and their virtual gift card balances
	 */
	public TaskLoadVirtualGiftCards() {
		super("Loading Virtual Gift Cards");
		this.turnoffDoneChime();
		this.setLogTaskUpdates(false);
		this.setMinorTaskDescription("Initializing...");
		this.setShowPercentage(true);
	}

	@Override
	public Void doInBackground() {
		
		try{
			int i = 0;
			this.setProgressBarValue(i++);
			LOGGER.info("LOADING ACCOUNTS FROM DB...");
	
			//go get all the accounts
			accounts = SmokeUtils.getDB().getAccounts("select * from account", null, null, QueryConstants.ACCOUNTS_ORDER_BY_CREDIT_LAST_NAME);
			LOGGER.info("Accounts Loaded. Calculating balances.");
			
			// One more than the account count. With 3 accounts, the loop passes 1, 2 and 3 against
			// a total of 4 before setComplete runs.
			int total = accounts.size()+1;
			for(HBAccount account : accounts.values()) {
				this.setProgressBarValue(i++, total);
				this.setMinorTaskDescription(account.toString());
				double balance = account.getVirtualGiftCardBalance(false);
				if(balance != 0) {
					LOGGER.trace(account.getId() + "\t" + account.getFirstName() + "\t" + account.getLastName() + "\t" + account.getPhoneNumber() + "\t" + balance);
				}
			}
			LOGGER.info("Accounts Displayed.");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		setComplete();
		return null;
	}
	
	@Override
	public String toString(){
		return "TASK - Load Virtual Gift Cards";
	}
}
