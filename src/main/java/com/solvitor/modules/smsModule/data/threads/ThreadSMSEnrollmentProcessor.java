package com.solvitor.modules.smsModule.data.threads;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.SMSCampaignMessage;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.util.LinkedHashMap;

/**
 * Polls every second and handles each unprocessed SMS: incoming ones as opt-in, opt-out, keyword,
 * hours or gray list, and outgoing ones as campaign replies.
 */
public class ThreadSMSEnrollmentProcessor implements ThreadSolvitorBAEInterface {

	public static final String THREAD_NAME = "ThreadSMSEnrollmentProcessor";

	private boolean doThangs = true;

	private boolean complete = false;

	private DatabaseAccessLocal db = SmokeUtils.getDB();

	@Override
	public void run() {

		while (doThangs) {

			trigger();

			if (doThangs) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

		complete = true;

	}

	@Override
	public void stop() {
		doThangs = false;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public boolean stillDoingThangs() {
		return doThangs;
	}

	@Override
	public boolean trigger() {
		boolean success = false;

		// The whole batch is fetched on every pass, and trigger always returns true.
		LinkedHashMap<String, ToroSmsMessage> messagesUnprocessed = SMSModule.getMessagesUnprocessed();

		for (ToroSmsMessage m : messagesUnprocessed.values()) {

			process(m);

		}

		success = true;

		return success;
	}

	private void process(ToroSmsMessage message) {

		// The branch order sets priority: opt-in is checked before opt-out, single-word keywords,
		// hours and gray list.
		if (message.getIncoming()) {

			String bodyUpperCase = message.getBodyUpperCase();

			if (bodyUpperCase != null) {

				LOGGER.info("Processing Message ID: " + message.getMessageId());
				LOGGER.info("  " + message.getFrom() + " -> " + message.getText());

				if (SMSModule.isMessageOptIn(bodyUpperCase)) {

					processMessageOptIn(message);

				}

				else if (SMSModule.isMessageOptOut(bodyUpperCase)) {

					processMessageOptOut(message);

				}

				else if (SMSModule.processSingleWordMessage(message)) {
					// handled as a single word message
				}

				else if (SMSModule.isMessagePotentiallyHours(bodyUpperCase)) {

					processMessageHours(message);

				}

				else if (SMSModule.isMessageGrayList(bodyUpperCase)) {

					processMessageGrayList(message);

				}

				else {

					// An unmatched incoming message is left unread for a person to see.
					SMSModule.messageSetProcessedNotRead(message);

				}

			} else {

				// Incoming messages with no body are marked processed so they are not fetched
				// again.
				LOGGER.info("NO TEXT - SETTING AS PROCESSED - Message ID: " + message.getMessageId());

				SMSModule.messageSetProcessed(message);

			}

		} else {

			LOGGER.info("Message ID: " + message.getMessageId());
			LOGGER.info("  " + message.getTo() + " -> " + message.getText());

			if (SMSModule.isCampaignMessage(message)) {

				processMessageCampaign(message);

			}

			// Every outgoing message is marked processed whether or not it belongs to a campaign.
			SMSModule.messageSetProcessed(message);

		}

	}

	private void processMessageHours(ToroSmsMessage message) {

		if (SMSModule.isMessageHoursRequest(message.getBodyUpperCase())) {

			SMSModule.sendSMS_Hours(message.getFrom());

			// A real hours request is answered and marked; otherwise the message is left unread
			// for a person to see.
			message.setProcessedNotRead();

			SMSModule.messageApplyChanges(message);

		} else {

			SMSModule.messageSetProcessedNotRead(message);

		}
	}

	private void processMessageCampaign(ToroSmsMessage message) {

		SMSCampaignMessage.process(db, message);

	}

	private void processMessageGrayList(ToroSmsMessage message) {

		// A number is gray-listed unless it belongs to an opted-in account and the reply is a
		// positive one.
		boolean grayListNumber = true;

		Long from = message.getFrom();

		HBAccount a = db.accountGetByPhoneNumber(from);

		if (a != null) {

			if (a.isOptedIn()) {

				String bodyUpperCase = message.getText().toUpperCase().trim();

				if (SMSModule.isGrayListPositive(bodyUpperCase)) {
					grayListNumber = false;
				}

			}

		}

		if (grayListNumber) {

			SMSConsent.createConsentGrayList(-1, message, from, "OPTED IN");

		} else {

			SMSModule.messageSetProcessed(message);

		}

	}

	private void processMessageOptOut(ToroSmsMessage message) {

		// -1 is passed as the first argument to every consent created here.
		SMSConsent.createConsentOptOut(-1, message, message.getFrom(), "OPTED OUT");

		String text = SMSModule.getMessageOutOutComplete();

		SmsSent smsMessage = new SmsSent(message.getFrom(), text, null, db.cellProviderGetForPhoneNumber(message.getFrom()), false);

		SMSModule.queueSms(smsMessage);

	}

	private void processMessageOptIn(ToroSmsMessage message) {

		SMSConsent.createConsentOptIn(-1, message, message.getFrom(), "OPTED IN");

		HBAccount a = db.accountGetByPhoneNumber(message.getFrom());

		if (a != null) {

			String text = "Thank you! You can text here anytime with questions, so add us to your contacts. Thank you, " + SmokeUtils.getStore().getName();

			SmsSent smsMessage = new SmsSent(message.getFrom(), text, "URGENT", a.getCellProvider(), false);

			smsMessage.tagAsMenuConversation();

			SMSModule.queueSms(smsMessage);

		} else {

			// No account matches this number, so the sender is asked to verify in person.
			processNewAccount(message);

		}

	}

	private void processNewAccount(ToroSmsMessage message) {

		Store s = SmokeUtils.getStore();

		SmsSent smsMessage = new SmsSent(message.getFrom(), "Thank you for opting in! Unfortunately, we need to verify your ID in person. Please swing by the store for account verification. Thank you, " + s.getName(), null, false);

		SMSModule.queueSms(smsMessage);

		SMSModule.messageSetProcessed(message);

	}

	@Override
	public String getThreadName() {
		return THREAD_NAME;
	}

}
