/*
 * Runs a card-present payment on a USAePay device as a progress-bar task. It first asks the
 * processor to start a payment for the device and amount, then polls that payment's status until
 * the result object stops waiting. Every status and recorded exception goes into the single
 * EMVPaymentRequestStatusResponse created in the constructor. updateGUI turns that result into the
 * progress text. cancel may be called while polling runs, and once it succeeds its message
 * replaces the major text. After polling ends, or after a start or key error is caught, the task
 * sets complete and refreshes the display.
 */
package com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.tasks;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.CreditCardProcessorUSAePay;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPPaymentRequest;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPPaymentStatus;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskUSAePayProcessEMV extends TaskForProgressBar {
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * This is the upper bound used by the payment-start retry loop.
	 */
	public final static int ATTEMPT_COUNT = 10;
	/**
	 * The pause in milliseconds after every status poll, whether the poll succeeded or failed.
	 */
	public static final long SLEEP_BETWEEN_STATUS_CALLS = 500; //milliseconds
	
	private EMVPaymentRequestStatusResponse result = null;
	
	private CreditCardProcessorUSAePay usaEpay = null;
	private CreditCardDevice creditCardDevice = null;
	private Integer accountId = null;
	private double amount = 0;
	/**
	 * Set by cancel; while it is non-null, updateGUI shows it in place of the result's major text.
	 */
	private String cancelMessage = null;
	
	public TaskUSAePayProcessEMV(CreditCardProcessorUSAePay usaEpay, CreditCardDevice creditCardDevice, Integer accountId, double amount){
		super("Connecting to Device...");
		this.creditCardDevice = creditCardDevice;
		this.accountId = accountId;
		this.amount = amount;
		this.usaEpay = usaEpay;
		// usaEpay must be non-null here. result is never replaced, so callers holding getResult
		// see the same object that polling keeps updating.
		this.result = new EMVPaymentRequestStatusResponse(usaEpay.getCreditCardAccountId());
	}
	
	@Override
	public Void doInBackground() {
		startPaymentAndPollStatus();
		return null;
	}
	
	public String getSettings(){
		StringBuffer sb = new StringBuffer("<html>");
		
		// The account is looked up by the device's account id, not by accountId. If no account is
		// found, an error line is shown in place of the account settings.
		CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardDevice.getCreditCardAccountId());
		String s = "Credit Card Account not found! [id=" + creditCardDevice.getCreditCardAccountId() + "] ERR-USAEPAY-156";
		if(cca != null){
			s = cca.getSettings();
		}
		sb.append(s);
		
		sb.append("Credit Card Device -> " + creditCardDevice.getName() + "<br>");
		sb.append("Device Key -> " + creditCardDevice.getDeviceKey()  + "<br>");
		
		sb.append("</html>");
		String x = sb.toString();
		return x;
	}

	public void startPaymentAndPollStatus(){
		LOGGER.info("STARTING -> " + super.getMajorTaskDescription());
		LOGGER.info(this.getSettings());
		
		CCPPaymentRequest ccpPaymentRequest = new CCPPaymentRequest(this.creditCardDevice.getDeviceKey(), this.amount, null);
		
		LOGGER.info("Requesting Payment of " + Constants.CURRENCY.format(this.amount));
		LOGGER.info("  Device Key -> '" + this.creditCardDevice.getDeviceKey() + "'");
		LOGGER.info("  Device Name -> '" + this.creditCardDevice.getName() + "'");
		
		CCPPaymentStatus ccpPaymentStatus = null;
		int attempts = 0;
		// The counter is incremented before each try, so the loop runs for attempts 0 through 10.
		// That means paymentStart is called up to 11 times, back to back, with no pause between
		// calls.
		while(ccpPaymentStatus == null && attempts <= ATTEMPT_COUNT){
			attempts++;
			
			try{
				ccpPaymentStatus = usaEpay.paymentStart(ccpPaymentRequest);
				// A successful start clears any error recorded by an earlier failed attempt.
				result.clearException();
				updateGUI();
			}
			catch(ExceptionSmokeBasic e){
				e.printStackTrace();
				result.setException(e);
				updateGUI();
			}
			catch (IOException e) {
				e.printStackTrace();
				result.setException(e);
				updateGUI();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		try{
			// When every attempt has failed, the message is the last recorded error, or a generic
			// one if none was recorded. In both cases the outer catch records it and refreshes the
			// GUI.
			if(ccpPaymentStatus == null){
				if(result.getError() == null) {
					throw new ExceptionSmokeBasic("Unable to initiate payment.", false);
				}
				else {
					throw new ExceptionSmokeBasic(result.getError(), false);
				}
			}
			
			result.clearException();
			attempts = 0;
			
			String key = ccpPaymentStatus.getKey();
			
			LOGGER.info("Request Sent");
			LOGGER.info("PaymentStatusResponse.getKey(): " + key);
			// Polling needs the request key, so a missing key ends the task with an error.
			if(key == null) {
				throw new ExceptionSmokeBasic("Unable to retrieve payment request key.", false);
			}
			
			result.update(ccpPaymentStatus);
			
			String lastStatus = "";
			
			// Only result.waitForDifferentResult decides when polling stops. Poll errors are
			// recorded in result but do not end the loop.
			while(result.waitForDifferentResult()){
				try {
					ccpPaymentStatus = usaEpay.paymentGetStatus(key);
					result.update(ccpPaymentStatus);
					String s = result.getStatus();
					// The GUI refreshes only when the status string changes, not on every 500 ms
					// poll.
					if(!lastStatus.equals(s)) {
						updateGUI();
						lastStatus = s;
					}
					
					attempts++;
				}
				catch(ExceptionSmokeBasic e){
					e.printStackTrace();
					result.setException(e);
				}
				catch (IOException e) {
					e.printStackTrace();
					result.setException(e);
				}
				
				try{
					Thread.sleep(SLEEP_BETWEEN_STATUS_CALLS);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			
			LOGGER.info(ccpPaymentStatus);
		}
		catch(ExceptionSmokeBasic e){
			e.printStackTrace();
			result.setException(e);
			updateGUI();
		}
		
		LOGGER.info("COMPLETE -> " + super.getMajorTaskDescription());
		this.complete = true;
		this.updateGUI();
	}
	
	public CCPPaymentStatus cancel(String cancelMessage, String requestKey) throws ExceptionSmokeBasic, IOException{
		// cancelMessage is set only if paymentCancel returns without throwing, so a failed cancel
		// leaves the displayed text unchanged.
		CCPPaymentStatus psr = this.usaEpay.paymentCancel(requestKey);
		this.cancelMessage = cancelMessage;
		return psr;
	}
	
	public void updateGUI(){
		String major = cancelMessage;
		if(major == null) {
			major = this.result.getMajor();
		}
		super.setMajorAndMinorTaskDescription(major, this.result.getMinor());
	}
	
	@Override
	public boolean getShowPercentage(){
		return false;
	}
	
	public double getAmount(){
		return this.amount;
	}
	
	public Integer getAccountId(){
		return this.accountId;
	}
	
	public void setAmount(double amount){
		this.amount = amount;
	}

	public EMVPaymentRequestStatusResponse getResult() {
		return this.result;
	}

	public String getRequestKey() {
		if(this.result != null) {
			return this.result.getRequestKey();
		}
		return null;
	}

	public CreditCardDevice getCreditCardDevice() {
		return this.creditCardDevice;
	}
}
