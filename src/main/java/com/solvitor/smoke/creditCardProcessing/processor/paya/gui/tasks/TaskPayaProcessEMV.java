/*
 * Runs one card-present EMV payment as a progress-bar task: doInBackground calls
 * requestPaymentAndWait, which builds a CCPPaymentRequest from the device key, amount and
 * transaction API id and blocks on the Paya processor's doTransactionEMV. It then folds either the
 * returned status or a thrown ExceptionSmokeBasic into one EMVPaymentRequestStatusResponse. The
 * progress text moves from waiting, to processing, to the response's major and minor strings, and
 * then the inherited complete flag is set. Callers read the outcome through getResult once
 * complete is true.
 */
package com.solvitor.smoke.creditCardProcessing.processor.paya.gui.tasks;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.CreditCardProcessorPaya;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPPaymentRequest;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPPaymentStatus;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskPayaProcessEMV extends TaskForProgressBar
{
	private static final Logger LOGGER = LogManager.getLogger();

	private EMVPaymentRequestStatusResponse result = null;
	
	private CreditCardProcessorPaya paya = null;
	private CreditCardDevice creditCardDevice = null;

	private Integer accountId = null;

	private double amount = 0;

	private String transactionApiId = null;
	
	public TaskPayaProcessEMV(CreditCardProcessorPaya paya_, CreditCardDevice creditCardDevice_, Integer creditCardAccountId_, double amount_, String transactionApiId_)
	{
		super("Connecting to Device...");

		creditCardDevice = creditCardDevice_;
		accountId = creditCardAccountId_;
		amount = amount_;
		paya = paya_;
		transactionApiId = transactionApiId_;
		
		// The response is keyed by the processor's own account id, not by creditCardAccountId_,
		// and it exists from construction, so getResult never returns null; a null paya_ fails
		// here.
		result = new EMVPaymentRequestStatusResponse(paya.getCreditCardAccountId());
	}
	
	@Override
	public Void doInBackground()
	{
		requestPaymentAndWait();
		return null;
	}

	public String getSettings()
	{
		StringBuffer sb = new StringBuffer("<html>");
		
		// The account is looked up from the device's account id rather than the accountId field;
		// when none is found, the fallback text below is logged in place of the account settings.
		CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardDevice.getCreditCardAccountId());
		
		String s = "Credit Card Account not found! [id=" + creditCardDevice.getCreditCardAccountId() + "] ERR-PAYA-156";
		if(cca != null)
		{
			s = cca.getSettings();
		}
		
		sb.append(s);
		sb.append("Credit Card Device -> " + creditCardDevice.getName() + "<br>");
		sb.append("Device Key -> " + creditCardDevice.getDeviceKey() + "<br>");
		
		sb.append("</html>");
		return sb.toString();
	}
	
	public void requestPaymentAndWait()
	{
		LOGGER.info("STARTING -> "+ super.getMajorTaskDescription());
		LOGGER.info(getSettings());
		LOGGER.info("Requesting Payment of " + Constants.CURRENCY.format(amount));
		LOGGER.info("  Device Key -> '" + creditCardDevice.getDeviceKey() + "'");
		LOGGER.info("  Device Name -> '" + creditCardDevice.getName() + "'");
		
		// The amount is captured here, so a setAmount call after this point does not change the
		// request being sent.
		CCPPaymentRequest paymentRequest = new CCPPaymentRequest(creditCardDevice.getDeviceKey(), amount, transactionApiId);
		
		long start = System.currentTimeMillis();
		try
		{
			setMajorAndMinorTaskDescription("Waiting on customer to dip or tap credit card...", "Smile.");
			CCPPaymentStatus paymentStatus = paya.doTransactionEMV(paymentRequest);
			
			long end = System.currentTimeMillis();
			long diff = end-start;
			// The cast binds before the division, so 12345 ms becomes 12345 / 1000 = 12 whole
			// seconds.
			int diffSeconds = (int) diff / 1000;
			LOGGER.info("Response Received - " + diffSeconds + " Seconds");

			// parse the response
			setMajorAndMinorTaskDescription("Processing result...", "Seriously, smile.");
			result.update(paymentStatus);
		}
		catch(ExceptionSmokeBasic ecb)
		{
			long end = System.currentTimeMillis();
			long diff = end-start;
			int diffSeconds = (int) diff / 1000;
			LOGGER.error("Error Received - " + diffSeconds + " Seconds");
			// Only ExceptionSmokeBasic is caught; any other exception leaves the result unfilled,
			// complete false and the display still showing the waiting text.
			result.setException(ecb);
		}
		
		// Applying the result text first makes the COMPLETE log line report the result's major
		// description; the second call, after complete is set, refreshes the display again.
		updateGUI();
		
		LOGGER.info("COMPLETE -> "+ super.getMajorTaskDescription());
		complete = true;
		updateGUI();
	}
	
	public void updateGUI()
	{
		setMajorAndMinorTaskDescription(result.getMajor(), result.getMinor());
	}
	
	@Override
	public boolean getShowPercentage()
	{
		return false;
	}

	public double getAmount()
	{
		return amount;
	}

	public Integer getAccountId()
	{
		return accountId;
	}

	public void setAmount(double amount_)
	{
		amount = amount_;
	}

	public EMVPaymentRequestStatusResponse getResult()
	{
		return result;
	}

	public CreditCardDevice getCreditCardDevice()
	{
		return creditCardDevice;
	}
}
