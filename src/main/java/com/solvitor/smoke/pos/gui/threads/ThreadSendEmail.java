/*
 * Holds outgoing messages that other threads queue through the send methods, and sends them from
 * run(), which calls trigger() and then sleeps. This repeats until stop() has been called and the
 * queue is empty. trigger() drains the queue. Type 1 messages get an SMS gateway address: with no
 * provider set, every known provider's gateway is tried in turn, and a provider without '@' is
 * resolved into a domain address. After each send, a message that names a table and reference id
 * has that row's emailSent set to 1 or 0. When sending is off (a dev station with the development
 * flag off), queued messages are logged at trace level and discarded.
 */
package com.solvitor.smoke.pos.gui.threads;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.Utils;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.misc.PhoneServiceProvider;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.tools.Email;
import com.solvitor.smoke.pos.tools.MessageExternal;
import com.solvitor.smoke.pos.common.messaging.MessageType;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadSendEmail implements ThreadSolvitorBAEInterface {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * A concurrent queue, since other threads fill it through the send methods while run() drains
	 * it.
	 */
	private Queue<MessageExternal> emails = new ConcurrentLinkedQueue<MessageExternal>();

	public final static String NAME = "messaging_thread";
	private boolean go = true;
	private boolean complete = false;
	/**
	 * Changed only in run(), and only on a dev station.
	 */
	private boolean sendMessages = true;

	private final static int INIT_SLEEP_TIME = 500;

	/**
	 * Pause between drains. stop() drops it to 1 ms so the remaining messages go out quickly.
	 */
	private int sleepTime = INIT_SLEEP_TIME;

	public ThreadSendEmail() {
		super();
	}

	@Override
	public void run() {
		if (Utils.isThisStationDev()) {
			sendMessages = ConstantsForDevelopment.SEND_MESSAGES_ON_DEV_MACHINES;
		}

		// The loop keeps going after stop() while messages remain, so anything queued before
		// shutdown is still processed.
		while (go || emails.size() > 0) {
			trigger();
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		complete = true;
	}

	@Override
	public boolean trigger() {
		// Reflects only the last send attempt, and stays false when the queue was already empty.
		boolean success = false;
		if (sendMessages) {
			while (!emails.isEmpty()) {
				MessageExternal message = emails.poll();
				// poll() can return null if the queue emptied between the isEmpty check and the
				// poll.
				if (message != null) {
					if (message.getType() == 1 && message.getServiceProvider() == null) {
						// No provider known: try every provider's SMS gateway
						for (PhoneServiceProvider serviceProvider : SMoKEMetaData.getServiceProviders().values()) {
							message.setServiceProvider(serviceProvider.getSms());
							// Each provider gets its own send, and success and the provider field
							// end up holding the last one tried. Example: with three providers
							// there are three sends, and the third send's result is recorded.
							success = Email.sendEmail(message);
						}
					} else if (message.getType() == 1 && message.getServiceProvider() != null) {
						// A provider that already contains '@' is used as the full address,
						// unchanged.
						if (!message.getServiceProvider().contains("@")) {
							String domainAddress = SmokeUtils.getDomainAddressForTextMessage(message.getSubject(),
									message.getMessageText(), message.getServiceProvider());
							message.setServiceProvider(domainAddress);
						}

						success = Email.sendEmail(message);
					} else {
						success = Email.sendEmail(message);
					}
					// BooleanUtils.toInteger turns the send result into 1 or 0 for the column.
					if (message.getTableName() != null && message.getReferenceId() != null) {
						SmokeUtils.getDB()
								.executeUpdateOrDelete("update " + message.getTableName() + " set emailSent = "
										+ BooleanUtils.toInteger(success) + " where id = " + message.getReferenceId());
					}
				}
			}
		} else {
			if (emails.size() > 0) {
				LOGGER.trace("NO MESSAGES BEING SENT");
				LOGGER.trace("  " + emails.size() + " MESSAGES IN QUEUE");
				LOGGER.trace("  CLEARING MESSAGES");
				int count = 1;
				// Every queued message's session, recipients and subject are traced before the
				// whole queue is cleared.
				for (MessageExternal ms : emails) {
					LOGGER.trace("    Message #" + count++);
					LOGGER.trace("      Message Session: " + ms.getSessionToUse());
					for (String to : ms.getAddresses()) {
						LOGGER.trace("      To: " + to);
					}
					LOGGER.trace("      Subject: " + ms.getSubject());
				}
				emails.clear();
			}
		}
		return success;
	}

	public void sendMessageExternal(MessageExternal email) {
		// ConcurrentLinkedQueue rejects null, so a null message throws NullPointerException here.
		emails.add(email);
	}

	/**
	 * Queues one single-recipient message per key of map, looking up the addresses for the message
	 * type when map is null. A messageTextOrEmail of 0 passes true as the first MessageExternal
	 * argument. Returns the map's values.
	 */
	public Collection<String> sendTextMessageToUsers(String messageTag, String subject, String messageText,
			HashMap<String, String> map, int messageTextOrEmail) {

		MessageType mt = SMoKEMetaData.getMessageType(messageTag);
		if (map == null) {
			map = SmokeUtils.getEmailsForReports(mt, subject, messageText, messageTextOrEmail);
		}

		for (String address : map.keySet()) {
			LinkedList<String> to = new LinkedList<String>();
			to.add(address);
			MessageExternal message = new MessageExternal(messageTextOrEmail == 0, to, null, null,
					subject, messageText);
			message.setSessionToUse(mt.getSessionToUse());
			emails.add(message);
		}
		return map.values();
	}

	/**
	 * Queues one message to the owner's report address, looked up with 1 as its last argument, and
	 * passes false as the first MessageExternal argument.
	 */
	public void sendTextMessageToOwner(int sessionToUse, String subject, String messageText) {
		HBUser owner = SystemAccess.getOwner();
		String address = owner.getEmailForReport(subject, messageText, 1);

		LinkedList<String> to = new LinkedList<String>();
		to.add(address);

		MessageExternal message = new MessageExternal(false, to, null, null, subject, messageText);
		message.setSessionToUse(sessionToUse);
		emails.add(message);
	}

	@Override
	public void stop() {
		// The sleep is shortened before go is cleared, so the drain after stop() does not wait the
		// full 500 ms.
		sleepTime = 1;
		go = false;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public String getThreadName() {
		return NAME;
	}

}
