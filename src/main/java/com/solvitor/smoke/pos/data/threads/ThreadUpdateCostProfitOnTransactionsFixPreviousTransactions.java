package com.solvitor.smoke.pos.data.threads;

import com.solvitor.modules.instagramModule.data.StillDoingThangsThreadCallback;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Recalculates cost and profit of line items sold in multi-item SKUs, one batch of older transactions per run,
 * and then updates the affected transactions.
 */
public class ThreadUpdateCostProfitOnTransactionsFixPreviousTransactions implements ThreadSolvitorBAEInterface, StillDoingThangsThreadCallback
{

	/**
	 * Reads its own flag at run time, defaulting to true when the property is missing.
	 */
	private static final Logger LOGGER = LogManager.getLogger();

	public static String NAME = "THREAD UPDATE TRANSACTION COST AND PROFIT PREVIOUS TRANSACTIONS";

	private DatabaseAccessLocal db = null;

	private boolean doThangs = true;
	private boolean complete = false;


	public static void main(String... args)
	{
		ThreadUpdateCostProfitOnTransactionsFixPreviousTransactions t = new ThreadUpdateCostProfitOnTransactionsFixPreviousTransactions();
		new Thread(t).start();
	}


	/**
	 * Only the main station does the work.
	 */
	public ThreadUpdateCostProfitOnTransactionsFixPreviousTransactions()
	{
		this.doThangs = SmokeUtils.getStation().isMainStation();
	}


	@Override
	public void run()
	{
		String propertyNameDoThangs = "cost_and_profit_reset_needed";
		// Keeps the main-station check from the constructor; the main station runs while this
		// property is true.
		doThangs = doThangs && SMoKEProperties.getBooleanValueTrueIfMissing(propertyNameDoThangs);

		if (doThangs)
		{
			db = SmokeUtils.getDB();
			String propertyNameCurrentId = "cost_and_profit_reset_current_id";
			Integer highId = SMoKEProperties.getIntegerValueNullIfMissing(propertyNameCurrentId);
			if (highId == null)
			{
				highId = db.getIntegerResult("select max(id) from transaction");
				if (highId == null)
				{
					// With no transactions, turns itself off permanently by saving the flag as
					// false.
					doThangs = false;
					SMoKEProperties.setValue(propertyNameDoThangs, doThangs);
					SMoKEProperties.setValue(propertyNameCurrentId, "NO TRANSACTIONS. NOT NEEDED.");
				}
				else if (highId < 0)
				{
					doThangs = false;
					SMoKEProperties.setValue(propertyNameDoThangs, doThangs);
				}
				else
				{
					SMoKEProperties.setValue("cost_and_profit_reset_starting_id", highId);
					SMoKEProperties.setValue(propertyNameCurrentId, highId);
				}
			}

			// Reset cost and profit of the multi-item SKU line items and mark their transactions for updating.
			// We run small bits of 2k transactions at a time.
			if (doThangs)
			{
				// highId is not null here; doThangs would be false otherwise.
				String queryCountStillNeedingUpdated = "select count(*) from transaction where updated = false and id >= " + highId;
				Integer countStillNeedingUpdated = db.getIntegerResult(queryCountStillNeedingUpdated);
				if (countStillNeedingUpdated == null)
				{
					countStillNeedingUpdated = 0;
				}
				// step back 2000 ids, less those still waiting for an update.
				int lowId = highId - Math.max(0, 2000 - countStillNeedingUpdated);

				// Order matters: cost is scaled first, so profit on the next line uses the new
				// cost. Re-running over the same window would scale cost again.
				db.executeUpdateOrDelete("update transactionlineitem set cost = (cost*quantity) where pid >= " + lowId + " and pid <= " + highId + " and (itemSkuItemsPerSku > 1 or itemSkuQuantity > 1)");
				db.executeUpdateOrDelete("update transactionlineitem set profit = total-cost where pid >= " + lowId + " and pid <= " + highId + " and (itemSkuItemsPerSku > 1 or itemSkuQuantity > 1)");
				db.executeUpdateOrDelete("update transactionlineitem set updated = false where pid >= " + lowId + " and pid <= " + highId + " and (itemSkuItemsPerSku > 1 or itemSkuQuantity > 1)");
				// Marks the affected transactions as not updated so the loop below recomputes
				// them.
				db.executeUpdateOrDelete("update transaction set updated = false where id in (select distinct(pid) from transactionlineitem where (itemSkuItemsPerSku > 1 or itemSkuQuantity > 1) ) and id >= " + lowId + " and id <= " + highId);

				// Saves the id just below lowId so the next run continues beneath this batch.
				SMoKEProperties.setValue(propertyNameCurrentId, lowId - 1);

				LOGGER.info(NAME + " STARTED");
			}

			while (doThangs)
			{
				boolean success = trigger();

				if (success)
				{
					try
					{
						Thread.sleep(300);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// Ends once no transaction is left unupdated; this pass takes any id, not only
					// the batch.
					LOGGER.info("TRANSACTION COST AND PROFIT ARE ALL UPDATED UP TO ID " + highId);
					break;
				}
			}
			LOGGER.info(NAME + " STOPPED");
		}
		complete = true;
	}


	@Override
	public void stop()
	{
		doThangs = false;

	}


	@Override
	public boolean stillDoingThangs()
	{
		return doThangs;
	}


	@Override
	public boolean isComplete()
	{
		return complete;
	}


	@Override
	public boolean trigger()
	{
		return checkCurrentTransactions();
	}


	/**
	 * Recalculates the newest transaction that is not yet updated.
	 * @return true if a transaction was updated
	 */
	private boolean checkCurrentTransactions()
	{
		boolean success = false;
		if (doThangs)
		{
			// Takes the newest unupdated transaction of any id, not only this batch.
			Integer transactionId = SmokeUtils.getDB().getIntegerResult("select max(id) from transaction where updated = false");

			if (transactionId != null)
			{
				LOGGER.info("Updating Cost and Profit for Transaction #" + transactionId);
				Transaction trans = SmokeUtils.getTransactionById(transactionId);

				double cost = 0.00;
				double profit = 0.00;
				double subtotal = 0.00;

				for (TransactionItem item : trans.getItems())
				{
					cost += item.getCost();
					profit += item.getProfit();
					subtotal += item.getTotal();
					// update transaction line items as we load the profit and cost numbers.
					db.transactionLineItemUpdate(item, 0);
				}
				trans.setCostProfitTotal(cost, profit, subtotal);

				trans.updateOrInsert(SmokeUtils.getDB());
				success = true;
			}
			else
			{
				success = false;
			}
		}
		return success;
	}


	@Override
	public String getThreadName()
	{
		return NAME;
	}
}
