/*
 * Gathers one credit card account's transactions from a set of batch keys into a single totals
 * object. The constructor looks the account up by id; an unknown id leaves it null, so
 * doInBackground does nothing and the getter returns null. When the requested date is the current
 * business day, the processor's current batch is also added, but only if it is still open. Errors
 * are shown in a message box rather than thrown, so a caller may read partial totals, and
 * setComplete is always called at the end.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPCreditCardAccountTotals;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class TaskGettingBatchTotals extends TaskForProgressBar {
	private static final Logger LOGGER = LogManager.getLogger();
	
	private CCPCreditCardAccountTotals batchTotals = null;
	private Integer creditCardAccountId = null;
	private CreditCardAccount cca = null;
	private HashSet<String> batchKeys = null;
	private DateTime date = null;
	/**
	 * Kept as UNKNOWN in log lines when the account id is not in the processor's account map.
	 */
	private String accountName = "UNKNOWN";
	
	public TaskGettingBatchTotals(Integer creditCardAccountId, HashSet<String> batchKeys, DateTime date){
		super("Downloading Credit Card Batch...");
		
		this.cca = Processor.getCreditCardAccounts().get(creditCardAccountId);
		
		if (this.cca != null){
			this.accountName = this.cca.getName();
			this.setMinorTaskDescription(this.accountName);						
		}
		
		LOGGER.info(this.accountName + " -> Downloading Batch Totals...");
		
		this.creditCardAccountId = creditCardAccountId;
		this.batchKeys = batchKeys;
		this.date = date;
		
		// A null date falls back to the reporting day.
		if (this.date == null){
			this.date = SmokeUtils.getDayForReporting();
		}
	}

	@Override
	public Void doInBackground() {
		try {	
			if (this.cca != null){
				try {
					long start = System.currentTimeMillis();
					
					LOGGER.info(this.accountName + " -> Getting Batch Totals...");
					
					// Rebuilt on every run, so results from an earlier run are discarded.
					this.batchTotals = new CCPCreditCardAccountTotals(this.creditCardAccountId, null, null);
					
					for (String batchKey : this.batchKeys){
						// Skips a key whose transactions are already in the totals, so no batch is
						// fetched twice.
						if (!this.batchTotals.containsBatch(batchKey)){
							CCPCreditCardAccountTotals batchTotalsForBatch = Processor.getTotalsForBatch(this.creditCardAccountId, batchKey);

							this.batchTotals.addBatchTransactions(batchTotalsForBatch.getTransactions());
						}
					}
					
					DateTime now = new DateTime();
					
					// Before 08:00 the business day is still the previous day: at 02:00 on the
					// 5th, the comparison date becomes the 4th.
					if (now.getHourOfDay() < 8) {
						now = now.minusDays(1);
					}
					
					// Only year, month and day are compared, so the time of day on the requested
					// date does not matter.
					if (this.date.getYear() == now.getYear()				&&
						this.date.getMonthOfYear() == now.getMonthOfYear() 	&&
						this.date.getDayOfMonth() == now.getDayOfMonth()){
											
						CCPCreditCardAccountTotals batchTotalsCurrent = Processor.getTotalsForCurrentBatch(this.creditCardAccountId);
						
						// The current batch is added only if it has a key, is not among the
						// batches already collected, and the processor reports a status that is
						// open; a null status skips it.
						if (batchTotalsCurrent.getBatchKey() != null){
							if (!this.batchTotals.containsBatch(batchTotalsCurrent.getBatchKey())){
								
								CCPBatchStatus bs = Processor.batchGetStatus(this.creditCardAccountId, batchTotalsCurrent.getBatchKey());
								
								if (bs != null){
									if (bs.isOpen()){
										this.batchTotals.addBatchTransactions(batchTotalsCurrent.getTransactions());
									}
								}
							}
						}
					}
					
					LOGGER.info(this.accountName + " -> " + this.batchTotals.getBatchKeys().size() + " BATCHES RETRIEVED.");
					
					for (String batchKey : this.batchTotals.getBatchKeys()){
						LOGGER.info(this.accountName + " -> BATCH KEY: " + batchKey);
					}
										
					LOGGER.info(this.accountName + " -> Batch Totals Received! [" + (System.currentTimeMillis() - start) + "ms]");		
				} catch (ExceptionSmokeBasic e){
					Utils.showMessageError(e);
				} catch (Exception e){
					Utils.showMessageError(e);
				} 
			}		
					
		} catch (Exception ex) {
			Utils.showMessageError(ex);
			ex.printStackTrace();
		}
		
		this.setComplete();
		
		return null;
	}

	/**
	 * Null until doInBackground has run for a known account; it may be partly filled if a batch
	 * request failed.
	 */
	public CCPCreditCardAccountTotals getCCPCreditCardAccountTotals() {
		return this.batchTotals;
	}
}
