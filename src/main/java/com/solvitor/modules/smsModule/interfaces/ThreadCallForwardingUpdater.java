/*
 * Sets the voice URL, requested with GET, on the Twilio incoming numbers of the "CUSTOMERS"
 * message service. It then fetches each of those numbers and logs its current voice URL. The
 * constructor flag chooses whether only the user-defined caller-ID number or every number is
 * updated. run does one pass and sets complete; stop does nothing and trigger returns false
 * without doing any work.
 */
package com.solvitor.modules.smsModule.interfaces;

import com.solvitor.modules.smsModule.dataObjects.SMSMessageService;
import com.solvitor.modules.smsModule.dataObjects.SMSMessageServicePhoneNumber;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;
import com.twilio.http.HttpMethod;
import com.twilio.rest.api.v2010.account.IncomingPhoneNumber;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadCallForwardingUpdater implements ThreadSolvitorBAEInterface {
	private static final Logger LOGGER = LogManager.getLogger();
	public static final String NAME = "thread_call_forwarding_updater";
	
	private boolean complete = false;
	private String url = null;
	/**
	 * When true and no caller-ID number is configured, no number is updated, though the
	 * fetch-and-log pass still runs.
	 */
	private boolean onlyCallerIdNumber = true;
	
	public ThreadCallForwardingUpdater(String url, boolean onlyCallerIdNumber) {
		this.url = url;
		this.onlyCallerIdNumber = onlyCallerIdNumber;
	}
	
	@Override
	public void run() {
		SMSMessageService smsMessageService = SMSModule.getMessageServiceByType("CUSTOMERS");
		if ( null != smsMessageService ) {
			Long callerIdNumber = SMSModule.getPhoneNumberForCustomerSubscriptionUserDefined();
			for ( SMSMessageServicePhoneNumber pn : smsMessageService.getNumbers().values() ) {
				if ( onlyCallerIdNumber ) {
					// Both conditions must hold, so a null caller-ID number skips every update in
					// this mode.
					if ( callerIdNumber != null && pn.getPhoneNumber().equals(callerIdNumber) ) {
						@SuppressWarnings("unused")
						IncomingPhoneNumber incomingPhoneNumber = IncomingPhoneNumber.updater(
										pn.getSid())
										  .setVoiceUrl(url)
										  .setVoiceMethod(HttpMethod.GET)
										  .update();
					}
				} else {
					@SuppressWarnings("unused")
					IncomingPhoneNumber incomingPhoneNumber = IncomingPhoneNumber.updater(
									pn.getSid())
									  .setVoiceUrl(url)
									  .setVoiceMethod(HttpMethod.GET)
									  .update();
				}
			}
			
			// Reads back every number, including ones not updated in the pass above, so the log
			// shows each number's voice URL after the change.
			for ( SMSMessageServicePhoneNumber pn : smsMessageService.getNumbers().values() ) {
				IncomingPhoneNumber incomingPhoneNumber = IncomingPhoneNumber.fetcher(pn.getSid()).fetch();
				if ( null != incomingPhoneNumber ) {
					LOGGER.info(pn.getPhoneNumber() + " - " + incomingPhoneNumber.getVoiceUrl());
				}
			}
		}
		
		// Set even when the service is missing, so isComplete and stillDoingThangs flip after any
		// call to run.
		complete = true;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public boolean stillDoingThangs() {
		return !complete;
	}

	@Override
	public String getThreadName() {
		return NAME;
	}

	@Override
	public void stop() {
		
	}

	@Override
	public boolean trigger() {
		return false;
	}
}
