/*
 * Runs a background loop that drains a shared queue of outgoing messages and sends each one
 * through Email.sendEmail. Other threads call sendMessageExternal, sendTextMessageToUsers or
 * sendTextMessageToOwner, which only enqueue; run() calls trigger() every sleepTime milliseconds
 * to empty the queue. On development stations a constant decides whether anything is actually
 * sent, and messages flagged for the developer are sent regardless. After stop(), the loop keeps
 * going until the queue is empty and then sets complete.
 */
package com.solvitor.smoke.pos.data.threads;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.messaging.Email;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.data.misc.PhoneServiceProvider;
import com.solvitor.smoke.pos.data.misc.PhoneServiceProviderFactory;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadSendEmail implements ThreadSolvitorBAEInterface
{

	private static final Logger LOGGER = LogManager.getLogger();

	public static final String NAME = "messaging_thread";

	/**
	 * Written by caller threads and polled by the run loop, so it must stay a concurrent queue.
	 */
	private Queue<MessageExternal> emails = new ConcurrentLinkedQueue<>();

	private boolean doThangs = true;
	private boolean complete = false;

	private boolean sendMessages = true;

	private static final int INIT_SLEEP_TIME = 500;
	private		   int	 sleepTime	 = INIT_SLEEP_TIME;


	@Override
	public void run()
	{
		// sendMessages stays true on non-development stations; only dev stations consult the
		// constant.
		if (Utils.isThisStationDev())
		{
			// If we are on a development machine then find out if the variable tells us we can or can't send messages.
			sendMessages = ConstantsForDevelopment.SEND_INVOICES_AND_EMAILS_ON_DEV_MACHINES;
		}

		// The queue check lets messages queued before stop() still go out; the loop ends only when
		// stopped and the queue is empty.
		while ((doThangs) || (emails.size() > 0))
		{
			trigger();
			try
			{
				Thread.sleep(sleepTime);
			}
			catch (InterruptedException e)
			{
				// An interrupt is printed and the loop carries on; it does not stop the thread.
				e.printStackTrace();
			}
		}
		complete = true;
	}


	@Override
	public boolean trigger()
	{
		boolean success = false;
		while (!emails.isEmpty())
		{
			MessageExternal message = emails.poll();
			if (message != null)
			{
				// send the message
				if (sendMessages || message.isMessageToDev())
				{
					// A type 1 message with no service provider is sent once per known provider;
					// success then holds only the result of the last send.
					if ((message.getType() == 1) && (message.getServiceProvider() == null))
					{
						// If the guy did not provide a service provider to send the message to then send the message
						// to all service providers.
						// This is so we ensure that the message always gets to the guy.
						for (PhoneServiceProvider serviceProvider : PhoneServiceProviderFactory.getServiceProviders().values())
						{
							message.setServiceProvider(serviceProvider.getSms());
							success = Email.sendEmail(message);
						}
					}
					else if ((message.getType() == 1) && (message.getServiceProvider() != null))
					{
						// A value without "@" is resolved to a full domain address through the
						// factory; one containing "@" is used as it is.
						if (!message.getServiceProvider().contains("@"))
						{
							String domainAddress = PhoneServiceProviderFactory.getDomainAddressForTextMessage(message.getSubject(), message.getMessageText(), message.getServiceProvider());
							message.setServiceProvider(domainAddress);
						}
						success = Email.sendEmail(message);
					}
					else
					{
						success = Email.sendEmail(message);
					}
				}
				else
				{
					LOGGER.trace("*********************************");
					LOGGER.trace("*********************************");
					LOGGER.trace("**                             **");
					LOGGER.trace("**  NOT SENDING THIS MESSAGE!  **");
					LOGGER.trace("**                             **");
					LOGGER.trace("    Message Session: " + message.getSessionToUse());
					for (String to : message.getAddresses())
					{
						LOGGER.trace("      To: " + to);
					}
					LOGGER.trace("      Subject: " + message.getSubject());
					LOGGER.trace("*********************************");
					LOGGER.trace("*********************************");
					// Skipping here also skips updateReferenceTable, so suppressed messages leave
					// the reference table untouched.
					continue;
				}
				message.updateReferenceTable(success);
			}
		}
		// Returns the outcome of the last message sent in this drain, or false if the queue was
		// empty or every message was suppressed.
		return success;
	}


	public void sendMessageExternal(MessageExternal email)
	{
		addEmailToQueue(email);
	}


	/**
	 * A message type whose session is -99 sends straight away through the SMS module and bypasses
	 * the queue. Any other session builds one queued message per address, each with a single
	 * recipient, and a null map is filled from the message type. The users reached are returned in
	 * either case.
	 */
	public Collection<HBUser> sendTextMessageToUsers(String messageTag, String subject, String messageText, HashMap<String, HBUser> map, int messageTextOrEmail)
	{
		MessageType mt = SMoKEMetaData.getMessageType(messageTag);
		ArrayList<HBUser> users = new ArrayList<>();

		if (mt.getSessionToUse() == -99)
		{
			HashMap<Long, HBUser> phoneNumbers = MessageType.getPhoneNumbersForMessageTypes(mt, map);
			for (HBUser u : phoneNumbers.values())
			{
				users.add(u);
			}
			SmokeUtils.sendSMSviaSMSModuleUsingUsers(messageText, users, messageTag);
		}
		else
		{
			if (map == null)
			{
				map = MessageType.getEmailsForMessageTypes(mt, subject, messageText, messageTextOrEmail);
			}

			for (Map.Entry<String, HBUser> entry : map.entrySet())
			{
				String address = entry.getKey();
				HBUser u = entry.getValue();
				users.add(u);


				LinkedHashSet<String> to = new LinkedHashSet<>();
				to.add(address);
				// The first argument is true only when messageTextOrEmail is 0.
				MessageExternal message = new MessageExternal(messageTextOrEmail == 0, to, null, null, subject, messageText);
				message.setSessionToUse(mt.getSessionToUse());
				if (mt != null)
				{
					message.setReferences("messageTypes", mt.getId());
				}
				addEmailToQueue(message);

			}
		}

		return users;
	}


	/**
	 * Queues a message to the owner's report address.
	 * @param sessionToUse
	 * @param subject
	 * @param messageText
	 */
	public void sendTextMessageToOwner(int sessionToUse, String subject, String messageText)
	{
		String address = SystemAccess.getOwner().getEmailForReport(subject, messageText, 1);
		LinkedHashSet<String> to = new LinkedHashSet<>();
		to.add(address);
		MessageExternal message = new MessageExternal(false, to, null, null, subject, messageText);

		message.setSessionToUse(sessionToUse);
		addEmailToQueue(message);
	}


	private void addEmailToQueue(MessageExternal message)
	{
		emails.add(message);
	}


	@Override
	public void stop()
	{
		// Dropping the pause to 1 ms makes the remaining queue drain almost at once before run()
		// finishes.
		sleepTime = 1;
		doThangs = false;
	}


	@Override
	public boolean isComplete()
	{
		return complete;
	}


	@Override
	public boolean stillDoingThangs()
	{
		return doThangs;
	}


	@Override
	public String getThreadName()
	{
		return NAME;
	}
}
