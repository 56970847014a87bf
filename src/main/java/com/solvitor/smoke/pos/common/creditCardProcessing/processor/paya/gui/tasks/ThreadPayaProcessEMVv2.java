/*
 * Performs one Paya EMV card payment on a background thread and reports through a callback instead
 * of a progress-bar task. The constructor copies its inputs from PayaPaymentParams and creates
 * result; run logs the settings, sends a CCPPaymentRequest through doTransactionEMV, and stores
 * either the returned status or any exception in result. The finally block clears doThangs, sets
 * complete and calls callback.done on every path, so the callback should read getResult when done
 * arrives.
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
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadPayaProcessEMVv2 implements ThreadSolvitorBAEInterface {
	private static final Logger LOGGER = LogManager.getLogger();
	public static final String NAME = "thread_paya_process_emv_v2";
	private boolean complete = false;
	private boolean doThangs = true;
	private CallbackPayaProcessEMVv2 callback = null;
	private EMVPaymentRequestStatusResponse result = null;
	private CreditCardProcessorPaya paya = null;
	private CreditCardDevice creditCardDevice = null;
	private Integer accountId = null;
	private double amount = 0.00;
	private String transactionApiId = null;

	public ThreadPayaProcessEMVv2(CallbackPayaProcessEMVv2 callback,
			PayaPaymentParams params) {
		this.callback = callback;
		this.creditCardDevice = params.getCreditCardDevice();
		this.accountId = params.getAccountId();
		this.amount = params.getAmount();
		this.paya = params.getPaya();
		this.transactionApiId = params.getTransactionApi();
		// paya must be non-null here, because its account id seeds result before any payment is
		// sent.
		this.result = new EMVPaymentRequestStatusResponse(
				paya.getCreditCardAccountId());
	}
	
	public String getSettings(){
		StringBuffer sb = new StringBuffer("<html>");
		String s = "";
		CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardDevice.getCreditCardAccountId());
		// The not-found message stays only when the lookup by the device's account id returns
		// null.
		s = "Credit Card Account not found! [id=" + creditCardDevice.getCreditCardAccountId() +"] ERR-PAYA-156";
		if(cca != null){
			s = cca.getSettings();
		}
		
		sb.append(s);
		sb.append("Credit Card Device -> " + creditCardDevice.getName() + "<br>");
		sb.append("Device Key -> " + creditCardDevice.getDeviceKey() +"<br>");
		sb.append("</html>");
		return sb.toString();
	}

	@Override
	public void run() {
		LOGGER.info(getSettings());
		LOGGER.info("Requesting Payment of "
				+ Constants.CURRENCY.format(amount));
		LOGGER.info("  Device Key -> '" + creditCardDevice.getDeviceKey()
				+ "'");
		LOGGER.info("  Device Name -> '" + creditCardDevice.getName()
				+ "'");

		// The amount is read here, so setAmount only changes the request if it is called before
		// run reaches this point.
		CCPPaymentRequest paymentRequest = new CCPPaymentRequest(
				creditCardDevice.getDeviceKey(), amount, transactionApiId);

		long start = System.currentTimeMillis();
		try {
			// This is the only status text sent through update; the outcome is read from result
			// after done.
			callback.update("Waiting on customer to dip or tap credit card...", "Smile.");
			// send off request and wait.
			CCPPaymentStatus paymentStatus = paya
					.doTransactionEMV(paymentRequest);

			long end = System.currentTimeMillis();

			long diff = end - start;
			// The cast applies to diff before the division, so the seconds are truncated: 45,900
			// ms gives 45.
			int diffSeconds = (int) diff / 1000;
			LOGGER.info("Response Received - " + diffSeconds + " Seconds");
			
			result.update(paymentStatus);
		} catch (Exception e) {
			long end = System.currentTimeMillis();

			long diff = end - start;
			int diffSeconds = (int) diff / 1000;
			LOGGER.error("Error Received - " + diffSeconds + " Seconds");
			result.setException(e);
		} finally {
			// This runs on success and failure alike, so isComplete and stillDoingThangs both
			// report that the work has ended.
			doThangs = false;
			complete = true;

			// done is called last, after complete is true and result holds the outcome.
			callback.done();
		}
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

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public String getThreadName() {
		return NAME;
	}
	
	@Override
	public void stop() {
		// This only clears doThangs; run never reads it, so a payment already waiting on the
		// device keeps waiting.
		doThangs = false;
	}

	@Override
	public boolean stillDoingThangs() {
		return doThangs;
	}

	@Override
	public boolean trigger() {
		return false;
	}
}
