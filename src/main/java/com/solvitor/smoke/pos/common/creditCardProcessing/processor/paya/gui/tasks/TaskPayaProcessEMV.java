/*
 * Runs one Paya EMV card payment as a progress-bar task: doInBackground calls
 * requestPaymentAndWait, which builds a CCPPaymentRequest from the device key, amount and
 * transaction API id, blocks on doTransactionEMV, and stores the returned status or an
 * ExceptionSmokeBasic in result. Any other exception is caught in doInBackground and stored the
 * same way. After either path the task sets the inherited complete flag and copies the result's
 * major and minor text into the task description, so callers read the outcome from getResult once
 * the task is complete.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.CreditCardProcessorPaya;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPPaymentRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPPaymentStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskPayaProcessEMV extends TaskForProgressBar {
	private static final Logger LOGGER = LogManager.getLogger();
	private EMVPaymentRequestStatusResponse result = null;
	private CreditCardProcessorPaya paya = null;
	private CreditCardDevice creditCardDevice = null;
	private Integer accountId = null;
	private double amount = 0.00;
	private String transactionApiId = null;

	public TaskPayaProcessEMV(CreditCardProcessorPaya paya,
			CreditCardDevice creditCardDevice, Integer accountId,
			double amount, String transactionApiId) {
		// This description shows until requestPaymentAndWait replaces it.
		super("Connecting to Device...");
		this.creditCardDevice = creditCardDevice;
		this.accountId = accountId;
		this.amount = amount;
		this.paya = paya;
		this.transactionApiId = transactionApiId;
		// result is created here, keyed by the processor's account id, and never reassigned, so
		// getResult and updateGUI see an object even before the payment runs.
		this.result = new EMVPaymentRequestStatusResponse(
				paya.getCreditCardAccountId());
	}

	@Override
	public Void doInBackground() {
		// Any exception other than ExceptionSmokeBasic is printed here. In that case the result
		// carries the error and the task is marked complete, as requestPaymentAndWait does for its own.
		try {
			requestPaymentAndWait();
		} catch (Exception ex) {
			ex.printStackTrace();
			result.setException(ex);
			complete = true;
			updateGUI();
		}
		return null;
	}
	
	public String getSettings(){
		StringBuffer sb = new StringBuffer("<html>");
		String s = "";
		// The not-found message is built first and is replaced only when the lookup by the
		// device's account id returns an account.
		CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardDevice.getCreditCardAccountId());
		s = "Credit Card Account not found! [id=" + creditCardDevice.getCreditCardAccountId() +"] ERR-PAYA-156";
		if(cca != null){
			s = cca.getSettings();
		}
		
		sb.append(s);
		// The output is HTML with <br> separators; requestPaymentAndWait writes it to the log.
		sb.append("Credit Card Device -> " + creditCardDevice.getName() + "<br>");
		sb.append("Device Key -> " + creditCardDevice.getDeviceKey() +"<br>");
		sb.append("</html>");
		return sb.toString();
	}

	public void requestPaymentAndWait() {
		LOGGER.info("STARTING -> " + super.getMajorTaskDescription());
		LOGGER.info(getSettings());
		LOGGER.info("Requesting Payment of "
				+ Constants.CURRENCY.format(amount));
		LOGGER.info("  Device Key -> '" + creditCardDevice.getDeviceKey()
				+ "'");
		LOGGER.info("  Device Name -> '" + creditCardDevice.getName()
				+ "'");

		// The amount is read here, so setAmount only changes the request if it is called before
		// this point.
		CCPPaymentRequest paymentRequest = new CCPPaymentRequest(
				creditCardDevice.getDeviceKey(), amount, transactionApiId);

		long start = System.currentTimeMillis();
		try {
			setMajorAndMinorTaskDescription(
					"Waiting on customer to dip or tap credit card...",
					"Smile.");
			// send off request and wait.
			CCPPaymentStatus paymentStatus = paya
					.doTransactionEMV(paymentRequest);

			long end = System.currentTimeMillis();

			long diff = end - start;
			// The cast applies to diff before the division, so the seconds are truncated: 90,500
			// ms gives 90.
			int diffSeconds = (int) diff / 1000;
			LOGGER.info("Response Received - " + diffSeconds + " Seconds");
			setMajorAndMinorTaskDescription("Processing result...",
					"Seriously, smile.");

			// result.update folds the device's status into result; the task description follows it
			// through updateGUI below.
			result.update(paymentStatus);
		} catch (ExceptionSmokeBasic e) {
			long end = System.currentTimeMillis();

			long diff = end - start;
			int diffSeconds = (int) diff / 1000;
			LOGGER.error("Error Received - " + diffSeconds + " Seconds");
			result.setException(e);
		}
		// updateGUI copies result's major and minor text into the task; it runs again after
		// complete is set, so the final text is posted once the task reads as complete.
		updateGUI();
		LOGGER.info("COMPLETE -> " + super.getMajorTaskDescription());
		complete = true;
		updateGUI();
	}

	public void updateGUI() {
		setMajorAndMinorTaskDescription(result.getMajor(), result.getMinor());
	}

	@Override
	public boolean getShowPercentage() {
		return false;
	}

	public double getAmount() {
		return amount;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public EMVPaymentRequestStatusResponse getResult() {
		return result;
	}

	public CreditCardDevice getCreditCardDevice() {
		return creditCardDevice;
	}
}
