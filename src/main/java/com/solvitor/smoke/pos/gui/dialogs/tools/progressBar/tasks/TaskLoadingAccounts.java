/*
 * Runs one account query with the given text, parameters, extra conditions and ordering, logging
 * how many accounts came back and how long the query took; the result is read through getAccounts.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskLoadingAccounts extends TaskForProgressBar {
	private static final Logger LOGGER = LogManager.getLogger();
	
	private String query = null;
	private Object [] params = null;
	private ArrayList<String> conditions = null;
	private String [] orderBy = null;
	/**
	 * Starts as an empty map, so getAccounts returns an empty map rather than null before the task
	 * runs or when the query throws.
	 */
	private LinkedHashMap<Integer, HBAccount> accounts = new LinkedHashMap<Integer, HBAccount>();
	
	public TaskLoadingAccounts(
			String query, 
			Object [] params, 
			ArrayList<String> conditions, 
			String [] orderBy){
		super("Loading accounts...");
		this.query = query;
		this.params = params;
		this.conditions = conditions;
		this.orderBy = orderBy;
	}
	
	@Override
	public Void doInBackground() {
		try{
			// The timestamp is taken just before the query, so the logged milliseconds cover only
			// the database call.
			long start = System.currentTimeMillis();
			LOGGER.info("Loading accounts...");
			this.accounts = SmokeUtils.getDB().getAccounts(query, params, conditions, orderBy);
			LOGGER.info(accounts.size() + " accounts loaded! [" + (System.currentTimeMillis()-start)+"ms]");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		setComplete();
		return null;
	}
	
	public LinkedHashMap<Integer, HBAccount> getAccounts(){
		return accounts;
	}
}
