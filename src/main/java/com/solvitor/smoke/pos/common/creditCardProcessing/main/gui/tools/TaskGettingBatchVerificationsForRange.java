/*
 * Fills a table with credit card batch verifications for a date range, optionally keeping only
 * rows that do not match. The table is cleared first. A property, true when missing, blocks the
 * load with a warning until it becomes false. Otherwise the verifications are first linked to
 * their batches across the whole batch history, then loaded for the range and added row by row
 * with progress updates.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CreditCardBatchVerification;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;

public class TaskGettingBatchVerificationsForRange extends TaskForProgressBar {
	
	private HBTable table = null;
	private DateTime dateStart = null;
	private DateTime dateEnd = null;
	private boolean ignoreMatches = false;
	
	public TaskGettingBatchVerificationsForRange(HBTable table, DateTime dateStart, DateTime dateEnd, boolean ignoreMatches){
		super("Retrieving Batch Verifications");
		
		this.table = table;
		this.dateStart = dateStart;
		this.dateEnd = dateEnd;
		this.ignoreMatches = ignoreMatches;
	}

	@Override
	public Void doInBackground() {
		try {
			// Cleared before the property check, so the warning path leaves the table empty.
			this.table.clear();
			
			// A missing property counts as true, which shows the warning instead of loading
			// anything.
			boolean getAll = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_ALL_BATCHES_STILL_NEED_DOWNLOADED_ONCE");
			
			LOGGER.info("MASS AMOUNT DOWNLOADED -> " + getAll);			
			
			if (!getAll){
				DatabaseAccessLocal db = SmokeUtils.getDB();
				
				long start = System.currentTimeMillis();

				LOGGER.info("Credit Card Processor - Getting Batch Totals...");								
										
				this.setMinorTaskDescription("Linking Batches to " + SMoKEMetaData.getSystemName());
				
				this.link(db);
				
				this.setMinorTaskDescription("Loading Batch Verifications");
				
				LinkedHashMap<DateTime, CreditCardBatchVerification> ccbvs = db.creditCardBatchVerificationGet(this.dateStart, this.dateEnd);
				
				// The total is every loaded verification, including rows that ignoreMatches later
				// filters out, so progress still reaches the full count.
				this.setTotalToProcess(ccbvs.size());
				
				int count = 1;
				for (CreditCardBatchVerification ccbv : ccbvs.values()){	
					// When ignoreMatches is set, a row is added only if batchMatches is null or
					// false; a row that matches is counted but not shown.
					if (ignoreMatches){
						Boolean matches = ccbv.batchMatches();			
						
						if (matches == null || !matches){
							this.table.addRow(ccbv);
							
							this.setAmountProcessed("Verifications Loading", true, count);
						}
					}else{
						this.table.addRow(ccbv);
					}
					
					count++;
					
					this.setAmountProcessed("Verifications Loading", true, count);
				}												
				
				LOGGER.info("Credit Card Processor - Batch Totals Received! [" + (System.currentTimeMillis() - start) + "ms]");
			}else{
				Utils.showMessageWarning(SmokeUtils.getActiveWindow(), "Batch Verifications are not fully downloaded. Try again tomorrow.");
			}
									
		} catch (Exception ex) {		
			ex.printStackTrace();
		}
		
		this.setComplete();
		
		return null;
	}
	
	/**
	 * Loads verifications from the earliest stored batch up to now, with the extra true flag, and
	 * calls getBatch with the database for each one before the range is read.
	 */
	private void link(DatabaseAccessLocal db){
		DateTime start = db.creditCardBatchGetFirst();
		
		LinkedHashMap<DateTime, CreditCardBatchVerification> ccbvs = db.creditCardBatchVerificationGet(start, DateTime.now(), true);
		
		for (CreditCardBatchVerification ccbv : ccbvs.values()){
			ccbv.getBatch(db);
		}
		
		for (CreditCardBatchVerification ccbv : ccbvs.values()){
			ccbv.getBatch(db);
		}
	}
}
