/*
 * Queues outgoing text messages and sends them one at a time from a background loop. Callers add
 * messages through sendTextMessage or the two welcome helpers. The queue is a
 * ConcurrentLinkedQueue, so other threads can add while run drains it. Every 500 ms run calls
 * trigger, which empties the queue and sleeps before each send to space messages out overall and
 * per phone number. Messages tagged as welcome messages also write an SMSConsent row. After stop,
 * run keeps looping until the queue is empty and then marks itself complete.
 */
package com.solvitor.modules.smsModule.interfaces;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.dataObjects.SMSMessage;
import com.solvitor.modules.smsModule.data.SMSResult;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class ThreadSendSMS implements ThreadSolvitorBAEInterface {
	private static final Logger LOGGER = LogManager.getLogger();
	public static final String NAME = "thread_SMS_Sender";

	private Queue<SMSMessage> messages = new ConcurrentLinkedQueue<SMSMessage>();
	private SMSCoPilot smsCoPilot = new SMSCoPilot();
	private boolean go = true;
	private boolean complete = false;
	private DatabaseAccessLocal db = new DatabaseAccessLocal("INSERTING WELCOME MESSAGE SMS CONSENT");
	/**
	 * These initializers read the store name when the object is built; the constructor then
	 * replaces WELCOME_MESSAGE, while WELCOME_MESSAGE_ONLINE keeps the full name.
	 */
	private String WELCOME_MESSAGE = "Hi! Welcome to " + SmokeUtils.getStore().getName() + " Loyalty Rewards Program! Reply with START to join.";
	private String WELCOME_MESSAGE_ONLINE = "Thank you for your order! Reply START for order updates, coupons and specials. Thank you, " + SmokeUtils.getStore().getName();
	
	public ThreadSendSMS() {
		String storeName = SmokeUtils.getStore().getName();
		// Names over 80 characters are cut to their first 78.
		if ( storeName.length() > 80 ) {
			storeName = storeName.substring(0, 78);
		}
		WELCOME_MESSAGE = "Hi! Welcome to the " + storeName + " Loyalty Rewards Program! Reply with START to join.";
		
		try {
			SMoKEProperty smsProperty = SMoKEProperties.getProperty("sms_welcome_message");
			if ( smsProperty != null ) {
				// A configured property replaces the whole default text, store name included, and
				// " Reply with START to join." is appended to it.
				WELCOME_MESSAGE = smsProperty.getStringValue() + " Reply with START to join.";
			}
		} catch (ExceptionPropertyMissing e) {
			LOGGER.error("Could not find 'sms_welcome_message' property.");
			LOGGER.error("Using default welcome message.");
			LOGGER.error(WELCOME_MESSAGE);
		}
	}
	
	@Override
	public void run() {
		int sleepTime = 500;
		boolean sendMessages = true;
		// Keeps looping after stop while messages remain, so queued messages are still sent before
		// complete is set.
		while ( go || messages.size() > 0 ) {
			if ( sendMessages ) {
				trigger();
			} else {
				sleepTime = 60000;
				LOGGER.trace("NO MESSAGES BEING SENT");
				LOGGER.trace("  " + messages.size() + " MESSAGES IN QUEUE");
				LOGGER.trace("  CLEARING MESSAGES");
				int count = 1;
				for ( SMSMessage queuedMessage : messages ) {
					LOGGER.trace("    Message #" + (count++));
					LOGGER.trace("      To: " + queuedMessage.getNumber());
					LOGGER.trace("      Message: " + queuedMessage.getMessage());
				}
				messages.clear();
			}
			
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		complete = true;
	}
	
	/**
	 * Maps each phone number to the time a message to it was last sent, and is used to enforce the
	 * per-number gap.
	 */
	private HashMap<Long, DateTime> lastMessageSentToAccount = new HashMap<>();
	private DateTime lastSMSSent = new DateTime().minusSeconds(60);
	/**
	 * Both gaps are in seconds and are slept out one second at a time in trigger.
	 */
	private static int TIME_BETWEEN_SMS = 20;
	private static int TIME_BETWEEN_SMS_PER_PHONE_NUMBER = 45;

	@Override
	public boolean trigger() {
		boolean success = false;
		// On a dev station the queue is not drained, so messages stay queued.
		while ( !messages.isEmpty() && !Utils.isThisStationDev() ) {
			SMSMessage message = messages.poll();
			if ( message != null ) {
				DateTime now = new DateTime();
				DateTime lastMessageToThisCustomer = lastMessageSentToAccount.get(message.getNumber());
				
				int seconds = Seconds.secondsBetween(lastSMSSent, now).getSeconds();
				// The wait is the full 20 seconds unless the last send was under 20 seconds ago; a
				// send 5 seconds ago gives a wait of 15.
				int wait = TIME_BETWEEN_SMS;
				if ( seconds < TIME_BETWEEN_SMS ) {
					wait = TIME_BETWEEN_SMS - seconds;
				}
				
				int secondsForCustomer;
				if ( lastMessageToThisCustomer != null ) {
					secondsForCustomer = Seconds.secondsBetween(lastMessageToThisCustomer, now).getSeconds();
					if ( secondsForCustomer < TIME_BETWEEN_SMS_PER_PHONE_NUMBER ) {
						// This replaces the overall wait rather than adding to it. For example, 10
						// seconds since the last message to this number gives 35, and 30 seconds
						// gives 15.
						wait = TIME_BETWEEN_SMS_PER_PHONE_NUMBER - secondsForCustomer;
					}
				}
				
				for ( int i = 0; i < wait; i++ ) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Recorded before the send and whether or not it succeeds, so a failed send still
				// delays the next message to this number.
				lastMessageSentToAccount.put(message.getNumber(), new DateTime());
				
				SMSResult result = smsCoPilot.sendSMS(message);
				
				// Welcome messages record an SMS consent entry for the number
				if ( message.isWelcomeMessage() ) {
					// The consent row is written even when sending fails, with a null SID if no
					// result came back.
					SMSConsent smsConsent = new SMSConsent(null, message.getNumber(), 1, new DateTime(), message.whoSentWelcomeMessage(), null, result != null ? result.getMessageSID() : null);
					smsConsent.updateOrInsert(db);
				}
			}
		}
		
		return success;
	}
	
	public void sendTextMessage(SMSMessage message) {
		messages.add(message);
	}

	public void sendWelcomeTextMessage(HBUser user, HBAccount account) {
		// Welcome messages go out on the "CUSTOMERS" message service, the same type the
		// call-forwarding updater looks up.
		SMSMessage smsMessage = new SMSMessage(account.getPhoneNumber(), WELCOME_MESSAGE, "CUSTOMERS");
		// Tagged with the sending user's id, and trigger writes a consent row after sending tagged
		// messages.
		smsMessage.tagAsWelcomeMessage(user.getId());
		sendTextMessage(smsMessage);
	}
	
	public void sendWelcomeTextMessageOnlineCustomer(HBUser user, HBAccount account) {
		SMSMessage smsMessage = new SMSMessage(account.getPhoneNumber(), WELCOME_MESSAGE_ONLINE, "CUSTOMERS");
		smsMessage.tagAsWelcomeMessage(user.getId());
		sendTextMessage(smsMessage);
	}
	
	@Override
	public void stop() {
		go = false;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public boolean stillDoingThangs() {
		return go;
	}

	@Override
	public String getThreadName() {
		return NAME;
	}
}
