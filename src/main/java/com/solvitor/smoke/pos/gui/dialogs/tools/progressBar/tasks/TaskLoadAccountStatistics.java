/*
 * Builds a table of per-account statistics over two comparison periods in the background,
 * reporting progress once per account. It loads either the given accounts or all accounts. When
 * both periods use passed-in dates, one query first finds which accounts had any transaction in
 * the span covering all four period dates. It then fills in each kept account's start dates and
 * adds an AccountStatistic row. The period start fields are shared and overwritten on each pass,
 * so every row takes the values set in its own iteration.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.AccountStatistic;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import org.joda.time.DateTime;

public class TaskLoadAccountStatistics extends TaskForProgressBar{
	
	
	//date types: 1 = since the account's first sale, 0 = since membership start, anything else = passed-in dates
	private int dateTypePeriod1 = 1;
	/**
	 * Uses the same codes as the first period: 1, 0, or anything else for passed-in dates.
	 */
	private int dateTypePeriod2 = 1;
	private DatabaseAccessLocal db = null;
	
	/**
	 * Only filters when both periods use passed-in dates; if either uses per-account dates, every
	 * account is added.
	 */
	private boolean excludeAccountsWithNoSales = true;
	/**
	 * Null means every account from the database is loaded instead.
	 */
	private HashSet<Integer> accountIds = null;
	
	private HBTable table = null;
	
	private String model1Label = null;
	private DateTime model1start = null;
	private DateTime model1end = null;
	private String model2Label = null;
	private DateTime model2start = null;
	private DateTime model2end = null;
	
	private ArrayList<Integer> productTypeIds = null;
	/**
	 * Looked up once at construction and passed to each account's first-sale and membership-start
	 * lookups.
	 */
	private DateTime firstSaleForStore = null;
	
	public TaskLoadAccountStatistics(HashSet<Integer> accountIds, int dateTypePeriod1, int dateTypePeriod2, boolean excludeAccountsWithNoSales, HBTable table,
			String model1Label, DateTime model1start, DateTime model1end,
			String model2Label, DateTime model2start, DateTime model2end,
			ArrayList<Integer> productTypeIds) {
		super("Loading...","");
		this.accountIds = accountIds;
		this.dateTypePeriod1 = dateTypePeriod1;
		this.dateTypePeriod2 = dateTypePeriod2;
		this.excludeAccountsWithNoSales = excludeAccountsWithNoSales;
		this.table = table;
		this.model1Label = model1Label;
		this.model1start = model1start;
		this.model1end = model1end;
		this.model2Label = model2Label;
		this.model2start = model2start;
		this.model2end = model2end;
		this.productTypeIds = productTypeIds;
		
		this.firstSaleForStore= SmokeUtils.getFirstDayOfSales();
		db = SmokeUtils.getDB();
	}

	@Override
	public Void doInBackground() {
		setProgressBarValue(1);
		try{
			
			// A placeholder total until the account count is known; it is replaced once the
			// accounts are loaded.
			setTotalToProcess(100);
			setAmountProcessed(1);
			
			// Cleared first so rows from an earlier run are not kept.
			table.clear();
			
			LinkedList<HBAccount> accounts = new LinkedList<>();
			// One lookup per id; the set cannot hold duplicates, so no account is loaded twice.
			if(accountIds != null){
				for(Integer accountId : accountIds){
					HBAccount account = db.accountGetById(accountId);
					accounts.add(account);
				}
			}else{
				//<editor-fold defaultstate="collapsed" desc="//get all of the accounts">
				accounts = db.getAccount(null,null, true);
				//</editor-fold>
			}
			
			setMajorTaskDescription("Loading " + accounts.size()+ " Accounts...");
			setTotalToProcess(accounts.size());
			
			HashSet<Integer> idsWithTransactions = new HashSet<>();
			// Holds the negation of the test in the loop, so the set is filled exactly when the
			// loop will read it; otherwise it stays empty and unused.
			if(dateTypePeriod1 != 1 && dateTypePeriod1 != 0 
					&& dateTypePeriod2 != 1 && dateTypePeriod2 != 0){
				//lookup the accounts with transactions in the overall date range
				DateTime earliest = new DateTime(); //right now...
				// Earliest starts at now and latest 100 years back, so the checks below keep the
				// minimum and maximum of the four dates; e.g. periods Jan–Mar and Apr–Jun give a
				// range from the Jan start to the Jun end.
				DateTime latest = new DateTime().minusYears(100);
				
				if(model1start.isBefore(earliest)){
					earliest = model1start;
				}
				if(model2start.isBefore(earliest)){
					earliest = model2start;
				}
				if(model1end.isBefore(earliest)){
					earliest = model1end;
				}
				if(model2end.isBefore(earliest)){
					earliest = model2end;
				}
				
				if(model1start.isAfter(latest)){
					latest = model1start;
				}
				if(model2start.isAfter(latest)){
					latest = model2start;
				}
				if(model1end.isAfter(latest)){
					latest = model1end;
				}
				if(model2end.isAfter(latest)){
					latest = model2end;
				}
								
				String query = "select distinct(accountId) as id from transaction where transaction.dateTime >= ? and transaction.dateTime <= ?";
				
				// Each id in the set had at least one transaction somewhere in the combined range,
				// not necessarily inside either period.
				idsWithTransactions = db.getIds(query, earliest, latest);
			}
			
			int counter = 1;			
			for(HBAccount a: accounts){
				// After cancelling, the loop keeps running but adds no more rows.
				if(!canceled){
					setAmountProcessed(a.toString(),true,counter++);
					
					boolean add = true;
					if(excludeAccountsWithNoSales){
						if(dateTypePeriod1 == 1 
								|| dateTypePeriod1 == 0 
								|| dateTypePeriod2 == 1 
								|| dateTypePeriod2 == 0){
							//no need, add  no matter what
						}else{
							//else only add if there is a transaction
							add = idsWithTransactions.contains(a.getId());
						}
					}
					
					// Codes 1 and 0 replace a period's start with this account's own date; end
					// dates always stay as passed in.
					if(add){
						//<editor-fold defaultstate="collapsed" desc="//calculate the correct dates, regardless of what was passed in">
						//per-account start dates have to be reset for every user
						if (dateTypePeriod1 == 1){
							//need to set this for every user
							model1start = a.getFirstSale(firstSaleForStore);
						}else if (dateTypePeriod1 == 0){
							//need to set this for every user
							model1start = a.getMembershipStartDate(firstSaleForStore);
						}
						
						//----
						
						if (dateTypePeriod2 == 1){
							//need to set this for every user
							model2start = a.getFirstSale(firstSaleForStore);
						}else if (dateTypePeriod2 == 0){
							//need to set this for every user
							model2start = a.getMembershipStartDate(firstSaleForStore);
						}
						//</editor-fold>
						
						AccountStatistic as = new AccountStatistic(a.getId(),
								model1Label,model1start,model1end,
								model2Label,model2start,model2end,productTypeIds);
						
						table.addRow(as);
					}
				}
							
			}
			
		}catch(Exception ex){
			// An exception ends the loop; rows already added stay in the table.
			ex.printStackTrace();
		}
		
		// Reached even after an exception, so the progress dialog always finishes.
		setComplete();
		
		return null;	
	}

	@Override
	public boolean getShowPercentage() {
		// Works because the total is set to the number of accounts.
		return true;
	}
	
}
