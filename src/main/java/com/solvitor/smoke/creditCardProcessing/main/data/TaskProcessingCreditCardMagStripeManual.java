/*
 * Runs one card charge as a background progress-bar task and keeps the outcome for the caller.
 * doInBackground passes the card input and amount to Processor.doTransaction. On approval it keeps
 * the reference number, batch key, auth code and transaction key; in every other case it stores an
 * HTML error text. It then marks the progress bar complete. Callers read the results through the
 * getters once the task has finished.
 */
package com.solvitor.smoke.creditCardProcessing.main.data;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskProcessingCreditCardMagStripeManual extends TaskForProgressBar {

	private static final Logger LOGGER = LogManager.getLogger();
	
	private CCPInput cci = null;
	private double amount = 0d;
	private String err = null;
	private Integer accountId = null;

	/**
	 * Starts as "-1" and changes only when the result is Approved, so a caller sees "-1" whenever
	 * no approval came back.
	 */
	private String refNumber = "-1";
	private String authCode = null;
	private String tranKey = null;
	private String batchKey = null;
	
	public TaskProcessingCreditCardMagStripeManual(CCPInput cci, double amount, Integer accountId) {
		super("Processing Card...");
		this.cci = cci;
		this.amount = amount;
		this.accountId = accountId;
		LOGGER.debug("Credit Card Processor - Processing Card - Constructor Built");
	}

	@Override
	public Void doInBackground()
	{
		try {
			LOGGER.info("Credit Card Processor - Processing Card Task Started - " + cci.getLastFour() + " - " + Constants.CURRENCY.format(amount));
			LOGGER.info("Credit Card Processor - Credit Card Account Id - " + cci.getCreditCardAccountId());
			
			//Call "do transaction" from the processor
			Integer creditCardAccountId = null;
			if (cci != null) creditCardAccountId = cci.getCreditCardAccountId();
			// The account id comes from the card input itself, so the value in the result depends
			// only on cci.
			CCPTransaction tr = Processor.doTransaction(creditCardAccountId, cci, amount, null);
			
			//If the result isn't null...
			if (null != tr) {
				
				//Log the result
				LOGGER.info("Credit Card Processor - Result Received - " + tr.getResult());

				//If it was approved, keep the reference number, batch key, auth code and transaction key
				if (tr.getResult().equals("Approved")) {
				
					refNumber = tr.getRefNum();
					batchKey = tr.getBatchKey();
					
					//A missing auth code is reported as an error
					authCode = tr.getAuthCode();
					// The approval fields above and below are still kept when the auth code is
					// empty. The caller then gets a reference number and transaction key together
					// with an error.
					if (authCode == null || authCode.length() == 0) {
						LOGGER.error("Credit Card Processor - Result Received - Auth Code is Null");
						err = "<html>Credit Card Processor Result Received<br>Auth Code is Null</html>";
					}
					
					tranKey = tr.getKey();
					
				} else {
					
					//ERROR - Card not approved
					LOGGER.error("Credit Card Processor - Processing Error - Card " + tr.getResult());
					// The processor's result word is wrapped in HTML like the other messages. For
					// example, a result of "Declined" gives "<html>Card Declined</html>".
					err = "<html>Card " + tr.getResult() + "</html>";
				}
			} else {
				LOGGER.error("Credit Card Processor - Processing Error - Result is Null");
				err = "<html>Credit Card Processor Processing Error<br>Result is Null</html>";
			}
			
		} catch (Exception e) {
			LOGGER.error("Credit Card Processor - Processing Error - " + e.getMessage());
			// The exception message is passed on unchanged as the error. The fixed text is used
			// only when the message is null.
			String error = e.getMessage();
			if (error == null) error = "UNKNOWN PROCESSING ERROR! Contact Support! ERR-35181";
			err = error;
		}
		LOGGER.info("Credit Card Processor - Processing Card Task Finished");
		// This runs on every path, including after a caught exception, because nothing inside the
		// try or catch returns early.
		setComplete();
		LOGGER.info("Credit Card Processor - Progress Bar set to Complete");
		return null;
	}
	
	/**
	 * The value is null only when the result was Approved and carried a non-empty auth code. Any
	 * failure, decline or missing auth code leaves text here.
	 */
	public String getError()
	{
		return err;
	}
	
	public String getRefNumber()
	{
		return refNumber;
	}
	
	public String getTranKey()
	{
		return tranKey;
	}
	
	public String getAuthCode()
	{
		return authCode;
	}
	
	public String getBatchKey()
	{
		return batchKey;
	}
}
