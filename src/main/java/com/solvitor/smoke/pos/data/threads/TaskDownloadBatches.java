/*
 * Downloads closed credit card batches from the card processor and stores any that the local
 * database lacks. doInBackground runs the work only when the internet is reachable, and only on
 * the main station, because it copies that station flag into doThangs before calling trigger. It
 * then marks the task complete whether or not an exception was thrown. trigger checks doThangs
 * again before each step, so a stop call from another thread ends the pass at the next check.
 */
package com.solvitor.smoke.pos.data.threads;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPCreditCardAccountTotals;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskDownloadBatches extends TaskForProgressBar
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Runs a single pass on a new thread.
	 */
	public static void main(String... args)
	{			
		TaskDownloadBatches taskDownloadBatches = new TaskDownloadBatches();
		
		Thread thread = new Thread(taskDownloadBatches);
		
		thread.start();
	}
	
	/**
	 * Starts true, but doInBackground overwrites it with whether this is the main station, and
	 * stop clears it.
	 */
	private boolean doThangs = true;
	/**
	 * Pause before each closed batch; it stays 0 here, so there is no delay.
	 */
	private int sleep = 0;
	
	@Override
	public Void doInBackground()
	{
		try
		{
			if(SmokeUtils.isConnectedToInternet())
			{
				this.doThangs = SmokeUtils.getStation().isMainStation();
				trigger();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		this.setComplete();
		
		return null;
	}

	/**
	 * Always returns true, even when it does nothing or catches an exception.
	 */
	public boolean trigger()
	{
		if (doThangs)
		{
			try
			{
				DatabaseAccessLocal db = SmokeUtils.getDB();
				
				long start = System.currentTimeMillis();
				
				LOGGER.info("Credit Card Processor - Getting Batch Totals...");
				
				CreditCardAccount cca = Processor.getCardPresentAccount();
				
				// The flag is read as true when the property is missing, so the first run asks the
				// processor for every batch.
				boolean getAll = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_ALL_BATCHES_STILL_NEED_DOWNLOADED_ONCE");
				
				LinkedHashMap<String, CCPBatchStatus>  batches = Processor.getBatches(cca.getId(), getAll);
				
				if(batches != null && this.doThangs)
				{
					for(CCPBatchStatus b : batches.values())
					{
						// Open batches are skipped; only closed ones are looked up and stored.
						if(!b.isOpen())
						{
							Thread.sleep(this.sleep);
							
							LOGGER.info("Checking for Batch - Key: " + b.getBatchKey());
							
							if (this.doThangs)
							{
								// Existence is checked by batchKey, so a batch already stored is
								// not fetched again; only new ones cost a totals request.
								boolean exists = db.doesRowExist("creditcardbatch", "batchKey", b.getBatchKey());

								if (!exists && this.doThangs)
								{
									CCPCreditCardAccountTotals ccat = Processor.getTotalsForBatch(cca.getId(), b.getBatchRefNum());

									// Totals are attached to the batch before it is written, so
									// the stored row carries them.
									b.setData(ccat);

									b.updateOrInsert(db);
								}
							}
						}
					}
				}

				// Only a pass that was not stopped and got a batch list clears the flag, so later
				// runs ask for the recent batches only.
				if (doThangs && batches != null)
				{
					// We've gone through and tried to grab all of the batches.
					SMoKEProperties.setValue("PROPERTY_ALL_BATCHES_STILL_NEED_DOWNLOADED_ONCE", Boolean.valueOf(false));
				}
				
				LOGGER.info(batches.size() + " Batches Retrieved");
				LOGGER.info("Credit Card Processor - Batch Totals Received! [" + (System.currentTimeMillis() - start) + "ms]");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return true;
	}

	@Override
	public void stop()
	{
		this.doThangs = false;
	}

	@Override
	public boolean isComplete()
	{
		return this.complete;
	}
	
	public TaskDownloadBatches()
	{
		super("Downloading Closed Batches");
	}
}
