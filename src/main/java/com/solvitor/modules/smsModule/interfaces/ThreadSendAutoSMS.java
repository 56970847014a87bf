/*
 * Runs a one-shot job: the constructor builds a RewardsBirthdayProgram, and run calls its
 * sendMessages once, logs the returned count and marks itself complete. stillDoingThangs is the
 * inverse of complete. stop does nothing, and trigger returns false without sending anything.
 */
package com.solvitor.modules.smsModule.interfaces;

import com.solvitor.smoke.pos.data.customers.RewardsBirthdayProgram;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadSendAutoSMS implements ThreadSolvitorBAEInterface {
	private static final Logger LOGGER = LogManager.getLogger();
	public static final String NAME = "thread_SMS_Auto_Sender";
	
	private boolean complete = false;
	private RewardsBirthdayProgram autoSMSTool = null;

	public ThreadSendAutoSMS() {
		LOGGER.info("Send Auto SMS - Initializing");
		// Built in the constructor, so any setup cost is paid when the thread object is created
		// rather than when run starts.
		autoSMSTool = new RewardsBirthdayProgram();
		LOGGER.info("Send Auto SMS - Initilized");
	}
	
	@Override
	public void run() {
		LOGGER.info("Send Auto SMS - Sending Messages");
		int count = autoSMSTool.sendMessages();
		LOGGER.info("Send Auto SMS - " + count + " Messages Sent");
		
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
