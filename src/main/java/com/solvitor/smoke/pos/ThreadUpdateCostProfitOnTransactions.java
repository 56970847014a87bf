/*
 * Runs a background polling loop that, on the main station only, keeps picking the highest-id
 * transaction flagged not updated, recomputes its cost, profit and subtotal from its line items,
 * and saves it. run drives the loop by calling trigger, and stop ends it by clearing the shared
 * doThangs flag, which trigger also checks before any database work. complete is set once run
 * returns, so isComplete reports whether the thread has finished.
 */
package com.solvitor.smoke.pos;

import com.solvitor.modules.instagramModule.data.StillDoingThangsThreadCallback;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.gui.threads.ThreadSolvitorBAEInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadUpdateCostProfitOnTransactions implements ThreadSolvitorBAEInterface, StillDoingThangsThreadCallback{
	private static final Logger LOGGER = LogManager.getLogger();
	
	public static String NAME = "THREAD UPDATE TRANSACTION COST AND PROFIT";
	
	private boolean doThangs = true;
	private boolean complete = false;
	
	public static void main(String...args) {
		ThreadUpdateCostProfitOnTransactions t = new ThreadUpdateCostProfitOnTransactions();
		new Thread(t).start();
	}
	
	public ThreadUpdateCostProfitOnTransactions() {
		// Non-main stations start with the flag false, so run skips the loop entirely and just
		// marks itself complete.
		doThangs = SmokeUtils.getStation().isMainStation();
	}

	@Override
	public void run() {
		
		if (doThangs) {
			LOGGER.info(NAME+" STARTED");
			
			int sleepTime = 1500;

			while (doThangs) {
				boolean success = this.trigger();
				// Backs off to ten seconds when no unflagged transaction was found, and returns to
				// the 1.5 second pace as soon as one is processed.
				if (!success) {
					sleepTime=10000;
				}else {
					sleepTime = 1500;
				}
				
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			LOGGER.info(NAME+" STOPPED");
		}
		complete = true;
	}

	@Override
	public void stop() {
		doThangs = false;
	}

	@Override
	public boolean stillDoingThangs() {
		return doThangs;
	}
	
	@Override
	public boolean isComplete() {
		return complete;
	}
	
	
	@Override
	public boolean trigger() {
		boolean success = false;
		if (doThangs) {
			// Picks the newest pending transaction first; a null result means none is pending,
			// which makes trigger report failure.
			Integer transactionId = SmokeUtils.getDB().getIntegerResult("select max(id) from transaction where updated = false", null);
			if (transactionId != null) {
				LOGGER.info("Updating Cost and Profit for Transaction #"+transactionId);
				Transaction trans = SmokeUtils.getTransactionById(transactionId);
				
				double cost = 0.0; 
				double profit = 0.0; 
				double subtotal = 0.0;
				for (TransactionItem item : trans.getItems()) {
					cost+=item.getCost();
					profit+=item.getProfit();
					subtotal+=item.getTotal();
					
					// Each line item is written back as well, with 0 passed as the second argument
					// for every item.
					SmokeUtils.getDB().transactionLineItemUpdate(item, 0);
				}
				// The three sums are plain totals over the items, e.g. items costing 2.0 and 3.5
				// give a cost of 5.5.
				trans.setCostProfitTotal(cost, profit, subtotal);
				
				trans.updateOrInsert(SmokeUtils.getDB());
				
				success = true;
			}else {
				success = false;
			}
		}
		return success;
	}

	@Override
	public String getThreadName() {
		return NAME;
	}
	

}
