/*
 * Buffers outgoing SMS records in memory and saves them from a polling loop. Callers on any thread
 * pass messages to sendTextMessage, which adds them to a concurrent queue. run wakes every 100 ms,
 * and trigger drains that queue into the local database. When a pass reports no successful save,
 * run instead forwards stored message texts to the server, with each message's retry rule deciding
 * whether it is tried. stop ends the loop after its current pass.
 */
package com.solvitor.modules.smsModule.data.threads;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadSMSQueue implements ThreadSolvitorBAEInterface
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	public static final String NAME = "THREAD - SMS Queue";
	
    private boolean doThangs = true;
    private boolean complete = false;
    
    /**
     * Default used only when the sms_welcome_message property is missing or empty; the store name
     * is cut to 34 characters before it is embedded.
     */
    private String WELCOME_MESSAGE = "Hi! Welcome to " + Utils.stringShorten(SmokeUtils.getStore().getName(), 34) + " Loyalty Rewards Program!";
    private boolean WELCOME_MESSAGE_SEND_AS_MMS = false;
    
    private DatabaseAccessLocal db = new DatabaseAccessLocal("THREAD QUEUING SMS MESSAGES"); 
    private Queue<SmsSent> queue = new ConcurrentLinkedQueue<SmsSent>();
    
    public ThreadSMSQueue()
	{
		String welcome = SMoKEProperties.getStringValueNullIfMissingOrEmpty("sms_welcome_message");
		
		if(welcome != null)
		{
			WELCOME_MESSAGE = welcome;
		}
		else
		{				
			// The default is saved before the suffix is appended below, so the stored property
			// never contains the suffix, and later constructions read it back as the base text.
			SMoKEProperties.setValue("sms_welcome_message", WELCOME_MESSAGE);
		}
		
		WELCOME_MESSAGE += SMSModule.getMessageSuffixWelcome();
		
		WELCOME_MESSAGE_SEND_AS_MMS = SMoKEProperties.getBooleanValueFalseIfMissing("sms_welcome_message_send_as_mms");
		
		LOGGER.info(WELCOME_MESSAGE);
	}
    
    int sleepTime = 100;

	@Override
	public void run()
	{				
		while(doThangs)
		{
			// trigger returns false both when the queue was empty and when the last saved message
			// failed, so either case falls through to the server update.
			boolean nothing = !trigger();
			
			if(nothing)
			{
				updateServerWithMessageText();
			}
			
			try
			{
				Thread.sleep(sleepTime);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		complete = true;
	}
	
	@Override
	public boolean trigger()
	{
		boolean success = false;
		
		// On a development station the queue is left untouched unless the development flag allows
		// sending, so messages pile up until it does.
		while(!queue.isEmpty() && (!Utils.isThisStationDev() || ConstantsForDevelopment.SMS_MODULE_MESSAGES_SEND))
		{
			SmsSent message = queue.poll();
			
			if(message != null)
			{								
				HBResults hbr = message.updateOrInsert(db);
				// Only the outcome of the last message drained in this pass is kept.
				success = hbr.successful();				
			}
		}
		
		return success;
	}
	
	public boolean sendTextMessage(SmsSent message)
	{
		return queue.add(message);			
	}
	
	public boolean sendWelcomeTextMessage(HBUser u, HBAccount a)
	{
		SmsSent smsMessage = new SmsSent(Long.valueOf(a.getPhoneNumber()), WELCOME_MESSAGE, null, a.getCellProvider(), WELCOME_MESSAGE_SEND_AS_MMS);
		
		smsMessage.tagAsWelcomeMessage( u.getId() );
			
		return sendTextMessage(smsMessage);
	}
	
	public void sendWelcomeTextMessageOnlineCustomer(HBUser u, HBAccount a)
	{
		
	}
	
	private void updateServerWithMessageText()
	{
		LinkedList<SmsSent> ssts = db.smsGetMessagesNeedingSentToServer();
		
		for(SmsSent sst : ssts)
		{
			// Messages whose retry check fails are skipped this pass and come back on a later
			// query.
			if(sst.attemptAgain())
			{
				if(SMSModule.letServerKnowAboutSentTextMessageText(sst))
				{
					sst.serverNotificationSuccess(db);
				}
				else
				{
					sst.serverNotificationFailed(db);	
				}
			}
		}
	}

	@Override
	public void stop()
	{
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
