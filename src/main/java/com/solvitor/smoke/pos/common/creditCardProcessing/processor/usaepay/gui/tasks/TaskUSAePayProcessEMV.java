/*
 * Runs one card-present payment on a terminal as a background progress-bar task. It asks the
 * processor to start a payment for the amount on the device, retrying up to eleven times, then
 * polls that request's status every half second until the shared result object says to stop.
 * Processor and I/O errors are written into result, an EMVPaymentRequestStatusResponse, and
 * updateGUI turns it into the progress text. doInBackground drives the run and marks the task
 * complete even when it fails. cancel can be called with the key from getRequestKey, after which
 * its message replaces the major description.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.CreditCardProcessorUSAePay;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPPaymentRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPPaymentStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.io.IOException;

public class TaskUSAePayProcessEMV
extends TaskForProgressBar {
	/**
	 * Bounds the start loop: attempts is incremented after the check, so up to ATTEMPT_COUNT + 1
	 * calls (11) are made, with no pause between them.
	 */
	public final static int	ATTEMPT_COUNT				= 10;
	/**
	 * Milliseconds slept after each status poll, whether that poll succeeded or failed.
	 */
	public final static long	SLEEP_BETWEEN_STATUS_CALLS	= 500;

	/**
	 * Shared state for the run, holding the status, error and request key read by updateGUI,
	 * getRequestKey and callers of getResult.
	 */
	private EMVPaymentRequestStatusResponse result = null;

	private CreditCardProcessorUSAePay usaEpay = null;
	private CreditCardDevice			creditCardDevice = null;
	/**
	 * Only reported by getAccountId and the log output; the result object is keyed with the
	 * processor's own account id instead.
	 */
	private Integer					accountId = null;

	private double					amount = 0.00;
	/**
	 * Set by cancel; once non-null it replaces the result's major text in every later updateGUI
	 * call.
	 */
	private String					cancelMessage = null;

	public TaskUSAePayProcessEMV(CreditCardProcessorUSAePay usaEpay, CreditCardDevice creditCardDevice, Integer accountId, double amount) {
		super("Connecting to Device...");
		LOGGER.info("Building Task - Constructor - Stage 1");
		this.creditCardDevice = creditCardDevice;
		this.accountId = accountId;
		this.amount = amount;
		this.usaEpay = usaEpay;
		LOGGER.info("Building Task - Constructor - Stage 2");
		this.result = new EMVPaymentRequestStatusResponse(usaEpay.getCreditCardAccountId());
		LOGGER.info("Building Task - Constructor - Stage 3");
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("TaskUSAePayProcessEMV").append(" [")
			.append("result=").append(result)
			.append(", usaEpay=").append(usaEpay)
			.append(", creditCardDevice=").append(creditCardDevice)
			.append(", accountId=").append(accountId)
			.append(", amount=").append(amount)
			.append(", cancelMessage=").append(cancelMessage)
			.append("]")
			;
		return sb.toString();
	}

	/** -------------- **/
	/** -- METHODS  -- **/
	/** -------------- **/

	public void debug() {
		LOGGER.info("Progress Bar ->            started -> " + started);
		LOGGER.info("Progress Bar ->  task.isComplete() -> " + isComplete());
		LOGGER.info("Progress Bar -> task.wasCanceled() -> " + wasCanceled());
		LOGGER.info("Progress Bar -> task.isCancelled() -> " + isCancelled());
		LOGGER.info("Progress Bar ->      task.isDone() -> " + isDone());
		LOGGER.info("Progress Bar ->             result -> " + result);
		LOGGER.info("Progress Bar ->            usaEpay -> " + usaEpay);
		LOGGER.info("Progress Bar ->   creditCardDevice -> " + creditCardDevice);
		LOGGER.info("Progress Bar ->          accountId -> " + accountId);
		LOGGER.info("Progress Bar ->             amount -> " + amount);
		LOGGER.info("Progress Bar ->      cancelMessage -> " + cancelMessage);
	}

	/**
	 * Set when doInBackground begins and read only by debug.
	 */
	private boolean started = false;

	/**
	 * Any Exception escaping the payment run is printed and swallowed so setComplete is still
	 * reached; the return value is null, so callers read the outcome from getResult.
	 */
	@Override
	public Void doInBackground() {
		try {
			started = true;
			LOGGER.info("STARTING STUFF AND THANGS");
			startPaymentAndPollStatus();
			LOGGER.info("STUFF AND THANGS ARE DONE");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setComplete();
		return null;
	}

	/**
	 * Builds an HTML summary for the log; if Processor does not know the device's account id, a
	 * not-found message with that id replaces the account settings.
	 */
	public String getSettings() {
		StringBuffer sb = new StringBuffer("<html>");
		CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardDevice.getCreditCardAccountId()); 
		String s = "Credit Card Account not found! [id=" + creditCardDevice.getCreditCardAccountId() + "] ERR-USAEPAY-156";
		if (cca != null) {
			s = cca.getSettings();
		}
		sb.append(s);
		sb.append("Credit Card Device -> " + creditCardDevice.getName() + "<br>");
		sb.append("Device Key -> " + creditCardDevice.getDeviceKey() + "<br>");
		sb.append("</html>");
		return sb.toString();
	}
	private void startPaymentAndPollStatus() {
		CCPPaymentStatus ccpPaymentStatus = null;
		int attempts = 0;
		LOGGER.info("STARTING -> " + super.getMajorTaskDescription());
		LOGGER.info(getSettings());
		CCPPaymentRequest ccpPaymentRequest = new CCPPaymentRequest(creditCardDevice.getDeviceKey(), amount, null);
		LOGGER.info("Requesting Payment of " + Constants.CURRENCY.format(amount));
		LOGGER.info("  Device Key -> '" + creditCardDevice.getDeviceKey() + "'");
		LOGGER.info("  Device Name -> '" + creditCardDevice.getName() + "'");
		// Stops at the first non-null status. Processor and I/O errors are stored in result and
		// shown, while other exceptions are only printed and leave no message in result.
		while (
				ccpPaymentStatus == null &&
				attempts <= ATTEMPT_COUNT) {
			attempts++;
			LOGGER.info("Attempting to contact USAePay - Attempt #" + attempts);
			LOGGER.info("Status = " + ccpPaymentStatus);
			try {
				ccpPaymentStatus = usaEpay.paymentStart(ccpPaymentRequest);
				// A success clears any error stored by an earlier failed attempt.
				result.clearException();
				updateGUI();
			} catch (ExceptionSmokeBasic e) {
				e.printStackTrace();
				result.setException(e);
				updateGUI();
			} catch (IOException e) {
				e.printStackTrace();
				result.setException(e);
				updateGUI();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// When every attempt failed, the last stored error becomes the message, or a generic
			// one if none was stored; the outer catch puts it back into result.
			if (ccpPaymentStatus == null) {
				if (result.getError() == null) {
					throw new ExceptionSmokeBasic("Unable to initiate payment.", false);
				} else {
					throw new ExceptionSmokeBasic(result.getError(), false);
				}
			} else {
				result.clearException();
			}
			attempts = 0;
			String key = ccpPaymentStatus.getKey();
			LOGGER.info("Request Sent");
			LOGGER.info("PaymentStatusResponse.getKey(): " + key);
			// Without a key there is nothing to poll or cancel, so the run ends here with an
			// error.
			if (key == null) {
				throw new ExceptionSmokeBasic("Unable to retrieve payment request key.", false);
			}
			result.update(ccpPaymentStatus);
			String lastStatus = "";
			// poll the payment status until the result says to stop waiting
			while (result.waitForDifferentResult()) {
				try {
					// Errors here are stored but do not leave the loop directly; whether polling
					// continues is left to waitForDifferentResult.
					ccpPaymentStatus = usaEpay.paymentGetStatus(key);
					result.update(ccpPaymentStatus);
					String s = result.getStatus();
					// Progress text is refreshed only when the status string changes; for example,
					// ten polls reporting the same status produce one update.
					if (!lastStatus.equals(s)) {
						updateGUI();
						lastStatus = s;
					}
					attempts++;
				} catch (ExceptionSmokeBasic e) {
					e.printStackTrace();
					result.setException(e);
				} catch (IOException e) {
					e.printStackTrace();
					result.setException(e);
				}
				try {
					long sleepTime = SLEEP_BETWEEN_STATUS_CALLS;
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			LOGGER.info(ccpPaymentStatus);
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
			result.setException(e);
			updateGUI();
		}

		LOGGER.info("COMPLETE -> " + super.getMajorTaskDescription());
		// Reached after both success and the caught error path, so the final state is always
		// pushed to the GUI.
		complete = true;
		updateGUI();
	}

	/**
	 * cancelMessage is set only after the processor call returns, so a failed cancel throws and
	 * leaves the progress text unchanged.
	 */
	public CCPPaymentStatus cancel(String cancelMessage, String requestKey) throws ExceptionSmokeBasic, IOException {
		CCPPaymentStatus psr = usaEpay.paymentCancel(requestKey);
		this.cancelMessage = cancelMessage;
		return psr;
	}

	public void updateGUI() {
		// A cancel message takes precedence over the result's major text; the minor text always
		// comes from result.
		String major = cancelMessage;
		if (major == null) {
			major = result.getMajor();
		}
		setMajorAndMinorTaskDescription(major, result.getMinor());
	}

	@Override
	public boolean getShowPercentage() {
		return false;
	}

	/** ------------------ **/
	/** -- GETTERS/SETS -- **/
	/** ------------------ **/

	public double getAmount() {
		return amount;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public EMVPaymentRequestStatusResponse getResult() { return result; }

	/**
	 * Returns the request key held in result, or null if result is null.
	 */
	public String getRequestKey() {
		if (result != null) {
			return result.getRequestKey();
		} else {
			return null;
		}
	}

	public CreditCardDevice getCreditCardDevice() { return this.creditCardDevice; }
}
