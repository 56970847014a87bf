/*
 * Recalculates cost, profit and subtotal for transactions still marked not updated, one
 * transaction per trigger() call. Only the main station does the work. run() first seeds
 * properties shared with the previous-transactions fixer and fixes a lower id bound, then loops
 * calling trigger() with a short pause. Each trigger picks the highest pending id above that
 * bound, sums its line items, saves each line item and then the transaction.
 */
package com.solvitor.smoke.pos.data.threads;

import com.solvitor.modules.instagramModule.data.StillDoingThangsThreadCallback;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadUpdateCostProfitOnTransactions implements ThreadSolvitorBAEInterface, StillDoingThangsThreadCallback
{

	private static final Logger LOGGER = LogManager.getLogger();

	public static String NAME = "THREAD UPDATE TRANSACTION COST AND PROFIT";

	private DatabaseAccessLocal db = null;

	private boolean doThangs = true;
	private boolean complete = false;


	public static void main(String... args)
	{
		ThreadUpdateCostProfitOnTransactions t = new ThreadUpdateCostProfitOnTransactions();
		new Thread(t).start();
	}


	/**
	 * Only the main station does the work.
	 */
	public ThreadUpdateCostProfitOnTransactions()
	{
		// On other stations doThangs is false, so run() only sets complete.
		this.doThangs = SmokeUtils.getStation().isMainStation();
	}

	/**
	 * Transactions with an id at or below this value are never picked by trigger(); it is fixed
	 * once in setStartingTransaction.
	 */
	private int lowestTransactionToUpdate = 0;


	@Override
	public void run()
	{

		if (doThangs)
		{
			db = SmokeUtils.getDB();
			LOGGER.info(NAME + " STARTED");

			setStartingTransaction();

			int sleepTime = 1500;
			while (doThangs)
			{
				// Whatever trigger returns, the pause ends up 300 ms, so at most about three
				// transactions are handled per second.
				boolean success = trigger();
				if (!success)
				{
					sleepTime = 1500;
				}
				else
				{
					LOGGER.info("TRANSACTION UPDATED!");
					sleepTime = 10000;
				}
				sleepTime = 300;

				try
				{
					Thread.sleep(sleepTime);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			LOGGER.info(NAME + " STOPPED");
		}
		complete = true;
	}


	/**
	 * Seeds the starting and current id properties only when they are missing, using 0 when the
	 * table is empty. ThreadUpdateCostProfitOnTransactionsFixPreviousTransactions reads the same
	 * current id property.
	 */
	private void setStartingTransaction()
	{
		String propStartingId = "cost_and_profit_reset_starting_id";
		String propCurrentId = "cost_and_profit_reset_current_id";

		Integer highId = SMoKEProperties.getIntegerValueNullIfMissing(propStartingId);

		if (highId == null)
		{
			highId = db.getIntegerResult("select max(id) from transaction");
			if (highId == null)
			{
				SMoKEProperties.setValue(propStartingId, 0);
			}
			else
			{
				SMoKEProperties.setValue(propStartingId, highId);
			}
		}

		Integer currentId = SMoKEProperties.getIntegerValueNullIfMissing(propCurrentId);

		if (currentId == null)
		{
			currentId = db.getIntegerResult("select max(id) from transaction where updated = false");
			if (currentId == null)
			{
				SMoKEProperties.setValue(propCurrentId, 0);
			}
			else
			{
				SMoKEProperties.setValue(propCurrentId, currentId);
			}
		}

		// Lower bound for trigger(); only transactions with an id above this are picked.
		Integer lowest = db.getIntegerResult("select min(id) from transaction where updated = false");
		// Subtracting 1 lets the lowest pending id itself qualify under the "id >" test; with a
		// minimum pending id of 120, the bound becomes 119.
		if (lowest != null)
		{
			lowestTransactionToUpdate = lowest - 1;
		}
		else
		{
			Integer highest = db.getIntegerResult("select max(id) from transaction");
			if (highest == null)
			{
				lowestTransactionToUpdate = 0;
			}
			else
			{
				// With nothing pending, only transactions newer than today's highest id will be
				// picked.
				lowestTransactionToUpdate = highest;
			}
		}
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
		boolean success = false;
		if (doThangs)
		{
			// Taking max(id) works through pending transactions from newest down toward the bound.
			Integer transactionId = SmokeUtils.getDB().getIntegerResult("select max(id) from transaction where id > " + lowestTransactionToUpdate + " and updated = false");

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
				// The totals are plain sums of item cost, profit and total across every item in
				// the transaction.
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
