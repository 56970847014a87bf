/*
 * Closes the credit-card batch for one account in the background with Processor.closeBatch. It
 * records a success flag and any error message, which callers read through
 * didBatchCloseSuccessfully and getErrorMessage once the task has completed.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.user.HBUser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskClosingBatch extends TaskForProgressBar {

	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Starts true, then takes the processor's result, or false when closeBatch throws
	 * ExceptionSmokeBasic.
	 */
	private boolean batchClosedSuccessfully = true;
	/**
	 * Set only when closeBatch throws ExceptionSmokeBasic; it stays null when the processor simply
	 * returns false.
	 */
	private String errorMessage = null;
	
	private Integer creditCardAccountId = null;
	
	public TaskClosingBatch(HBUser u, int creditCardAccountid) {
		super("Closing Credit Card Batch...");
		
		this.creditCardAccountId = creditCardAccountid;
	}
	
	@Override
	public Void doInBackground() {
		try {
			if (null == creditCardAccountId) {
				errorMessage = "Credit Card Account Id was not received.";
			} else {
				long start = System.currentTimeMillis();
				
				LOGGER.info("USAePay - Attempting to close batch...");

				try {
					// Passes null as the first argument and false as the last.
					batchClosedSuccessfully = Processor.closeBatch(null, creditCardAccountId, false);
				} catch (ExceptionSmokeBasic e) {
					e.printStackTrace();
					
					batchClosedSuccessfully = false;
					errorMessage = e.getMessageWithOutHTML();
				}
				// didBatchCloseSuccessfully reports the processor's result, and false after an
				// exception. Check getErrorMessage as well.
				if (batchClosedSuccessfully)
					LOGGER.info("Credit Card Processor - Batch Closed Successfully! [" + (System.currentTimeMillis() - start) + "ms]");
				else					
					LOGGER.info("Credit Card Processor - Batch Close Failed! [" + (System.currentTimeMillis() - start) + "ms]");				
			}
		} catch (Exception ex) {
			// Other exceptions are only printed and leave both fields as they were.
			ex.printStackTrace();
		} 

		// Runs whether or not the close succeeded, so callers should check the flag and the
		// message.
		this.setComplete();
		return null;
	}

	public boolean didBatchCloseSuccessfully() {
		return batchClosedSuccessfully;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
}
