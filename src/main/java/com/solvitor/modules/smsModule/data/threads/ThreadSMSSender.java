/*
 * Sends SMS messages pending in the local database one at a time, paced to the store's
 * messages-per-second rate. run loops on trigger, which takes the next pending message, updates
 * campaign progress in the shared store status, sends it through the SMS module, and records
 * consent or errors on the message. checkSleep derives the pause between passes from the rate
 * after every 20-odd sends, unless an override has been set. Only the instance whose NAME matches
 * the stored current-thread property sends. The constructor writes that property, so a later
 * writer of a different name displaces this one.
 */
package com.solvitor.modules.smsModule.data.threads;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpiringMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadSMSSender implements ThreadSolvitorBAEInterface
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Static, so it is computed once per class load and shared by every instance in the same JVM;
	 * it mixes a generated code with the load time in milliseconds.
	 */
	public static final String NAME = "THREAD - SMS Sender - " + Utils.generateCouponCode(null, 4, 4) + " - " + System.currentTimeMillis();
	
	private Map<Integer, Integer> mapOfLastSecond = ExpiringMap.builder().expiration(1, TimeUnit.SECONDS).build();
		
	
	private int totalMessagesThisThreadHasSent = 1;
	private boolean doThangs = true;
    private boolean complete = false;
    private boolean sendMessages = true;
    
    private DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
    private SmsStoreStatus sss = SmokeUtils.getStore().getSMSStoreStatus(true);
    
    private DatabaseAccessLocal db = new DatabaseAccessLocal("THREAD SENDING SMS MESSAGES");
	
   
    
    private static final double DEFAULT_MPS = 0.5;
	private static final int CHECK_EVERY_X_MESSAGES = 20;
	
    public ThreadSMSSender()
	{
    	setCurrentSMSThread();
	}
   
    private boolean currentThread = true;
    private Integer storeId = null;
    /**
     * Starts far above CHECK_EVERY_X_MESSAGES, so the first call to checkSleep fetches the store's
     * rate.
     */
    private int countSinceLastCheck = 9999;
    private double mps = DEFAULT_MPS;
    /**
     * Pause in milliseconds between loop passes, despite the name; it stays at one second until
     * checkSleep replaces it.
     */
    private int sleepSeconds = 1000;
    /**
     * When non-null, replaces the rate-based pause: 10000 when sending is off, 5000 once this
     * instance loses the current-thread check.
     */
    private Integer sleepOverride = null;
    
	@Override
	public void run()
	{				
		sendMessages = SMSReady.checkModuleMessageSending();
		
		int count = getSMSCountWaitingToBeSent();			
				
		// After stop, the loop keeps running until the waiting count reaches zero, so queued
		// messages are drained; with sending off nothing drains, so it ends at its next check.
		while(doThangs || (sendMessages && count > 0))
		{	
			/*
			 * Check if this store should be send messages
			 */
			if(sendMessages)
			{
				/*
				 * Check if this is the current thread for sending messages.
				 * No need to load it into the DB if this is not the current thread.
				 */
				if(isCurrentSMSThread())
				{					
					boolean messageSent = trigger();
					
					if(!messageSent)
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					
					count = getSMSCountWaitingToBeSent();
					
					if(count > 0)
					{
						LOGGER.trace("  " + count + " MESSAGES IN QUEUE");						
					}
				}
				else
				{
					// isCurrentSMSThread has already cleared sendMessages, and zeroing count means
					// only doThangs now keeps the loop alive.
					count = 0;
				}
			}			
			else
			{	
				sleepOverride = 10000;
				
				LOGGER.trace("NO MESSAGES BEING SENT");
				LOGGER.trace("  " + count + " MESSAGES IN QUEUE");
				
				if(!currentThread)
				{					
					LOGGER.trace("Only 1 instance of TORO can send messages and this is not the newest instance.");
					
					count = 0;
				}
			}					
			
			try
			{
				checkSleep();
				
				Thread.sleep(sleepSeconds);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		complete = true;
	}
	
	private double checkSleep()
	{
		// Once set, the override wins on every later call, and the rate-based branch is skipped
		// from then on.
		if(sleepOverride != null)
		{
			sleepSeconds = sleepOverride;
			
			LOGGER.info("THREAD NAME -> " + NAME);		
			LOGGER.info("            MPS -> " + mps + " | SLEEP -> " + sleepSeconds);
			LOGGER.info("  SEND MESSAGES -> " + sendMessages + " | CURRENT THREAD -> " + currentThread + " | KEEP ALIVE -> " + doThangs);
		}
		else if(countSinceLastCheck > CHECK_EVERY_X_MESSAGES)
		{
			mps = getMPS();
			
			sleepSeconds = getSleep(mps);
			
			countSinceLastCheck = 0;					
			
			LOGGER.info("THREAD NAME -> " + NAME);		
			LOGGER.info("            MPS -> " + mps + " | SLEEP -> " + sleepSeconds);
			LOGGER.info("  SEND MESSAGES -> " + sendMessages + " | CURRENT THREAD -> " + currentThread + " | KEEP ALIVE -> " + doThangs);
		}
		
		return mps;
	}
	
	private double getMPS()
	{
		double mps = DEFAULT_MPS;
		
		/*
		 * Update the store's MPS rate.
		 */
		Double mpsRetrieved = SmsStoreStatus.getMPS(getStoreId());		
		
		// A missing rate falls back to DEFAULT_MPS and texts support, which repeats at each
		// recompute while the rate stays unavailable.
		if(mpsRetrieved == null)
		{
			mps = DEFAULT_MPS;
			
			String message = SmokeUtils.getStore().getIdStateName() + "\nFailed to retrieve MPS Rate.\nDefaulting to 1!";
			
			SmokeUtils.sendTextMessageToSupport("STORE MPS RETRIEVAL FAILED", message);
		}
		else
		{
			mps = mpsRetrieved;
		}
		
		return mps;
	}
	
	private int campaignCount = 0;
	private int campaignTotal = 0;

	@Override
	public boolean trigger()
	{
		boolean success = false;
				
		if( !Utils.isThisStationDev() || ConstantsForDevelopment.SMS_MODULE_MESSAGES_SEND )
		{
			SmsSent message = getNextMessageToSend();
			
			if(message != null)
			{
				try
				{
					/*
					 * Load Campaign tracking stats.
					 */
					if(message.isCampaign())
					{
						sendingCampaign = true;
						campaignCount++;
						
						// A zero total marks the first campaign message since the last completion,
						// so the pending total is loaded and progress restarts from zero before
						// being published.
						if(campaignTotal == 0)
						{
							campaignTotal = db.campaignMessagesNeedingSent();
							campaignCount = 0;
							
							sss.setCampaignCurrentlySending(true, campaignTotal, campaignCount);
							
							sss.updateOrInsert(dbG);
						}
						
						// With a total of 100, for example, the status is written at the start and
						// again at counts 25, 50 and 75.
						if(campaignCount % 25 == 0)
						{
							sss.setCampaignCurrentlySending(true, campaignTotal, campaignCount);
							
							sss.updateOrInsert(dbG);
						}
					}
					else
					{
						// Completion is only noticed when a non-campaign message is sent after
						// campaign messages and none remain pending; then the campaign is marked
						// done and the counters reset.
						if(sendingCampaign)
						{
							int campaignMessagesNeedingSent = db.campaignMessagesNeedingSent();
							
							if(campaignMessagesNeedingSent == 0)
							{
								SmokeUtils.campaignIsComplete(dbG, sss);
								
								campaignCount = 0;
								campaignTotal = 0;
							}
						}
					}
					
					LOGGER.info("Sending Message to " + message.getPhoneNumber() + " [URGENCY -> " + message.getUrgency() + "]");
									
					String messageId = null;
					
					try
					{
						messageId = SMSModule.send_NEVER_CALL_DIRECTLYX(db, message);
						// Every send that returns without throwing counts toward the next rate
						// recheck, whether or not it produced an id.
						countSinceLastCheck++;
						
						if( (messageId != null) )
						{
							LOGGER.info("Message sent to " + message.getPhoneNumber() + " - " + messageId);
													
							totalMessagesThisThreadHasSent++;
						}
						else
						{
							LOGGER.error("Message NOT sent to " + message.getPhoneNumber() + " - " + message.getText());
						}
					}
					catch(ToroExceptionSMSBasic e)
					{
						String s = Utils.getNonKeyboardChars(message.getText());
						
						message.setBadCharacter(db, s);
						
						e.printStackTrace();
					}
					
					/*
					 * Log consent.
					 */
					if(messageId != null)
					{
						// Consent is logged only for invite messages that got a message id back.
						if(message.isInviteMessage())
						{						
							SMSConsent.createConsentInvited(db, messageId, message.getPhoneNumber(), message.getWhoSentInviteMessage());						
						}
					}				
				}
				catch(Exception ex)
				{
					SmokeUtils.sendTextMessageToSupport("ERROR IN SMS - " + SmokeUtils.getStore().getIdStateName(), "ERROR IN SMS SENDING THREAD" + "\n\n" + ex.getMessage());
					
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					ex.printStackTrace(pw);
					String sStackTrace = sw.toString(); // stack trace as a string
					
					message.setError(db, sStackTrace);
					
					ex.printStackTrace();
				}
			}
		}
		
		return success;
	}	
	
	private boolean sendingCampaign = false;
	
	private static int getSleep(double mps)
	{
		// Works out to 1000 / mps milliseconds: 0.5 gives 2000 and 2 gives 500. A rate of zero
		// gives positive infinity, which the int cast turns into Integer.MAX_VALUE.
		return (int)( (60d / (60d * mps)) * 1000d );
	}
	
	
	private void setCurrentSMSThread()
	{
		SMoKEProperties.setValue("PROPERTY_SMS_CURRENT_THREAD_NAME", NAME);
	}
	
	/**
	 * Checks if this thread is the one sending messages.
	 * Only 1 thread is allow to send messages at a time.
	 * 
	 * @return
	 * TRUE -- This is the only thread that can send messages.
	 */
	private boolean isCurrentSMSThread()
	{
		String currentThreadName = db.getPropertyString("PROPERTY_SMS_CURRENT_THREAD_NAME", "");
		
		boolean isCurrentSmsThread = NAME.equals(currentThreadName);
		
		// Losing the check turns off sendMessages until forceSend sets it again; currentThread and
		// the 5-second override stay as set.
		if(!isCurrentSmsThread)
		{
			sendMessages = false;
			sleepOverride = 5000;
			currentThread = false;
		}
		
		return isCurrentSmsThread;
	}
	
	private int getSMSCountWaitingToBeSent()
	{
		return db.smsSentGetCount(0);
	}
	
	private SmsSent getNextMessageToSend()
	{
		LinkedList<SmsSent> messages = db.smsGetNextToSend();
		
		if(messages.size() > 0)
		{
			// Only the first message returned is used on each pass.
			return messages.get(0);
		}
		
		return null;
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
	
	private Integer getStoreId()
    {
    	if(storeId == null)
    	{
    		storeId = SmokeUtils.getStoreId();
    	}
    	
    	return storeId;
    }
	
	/**
	 * Switches sending back on, but it leaves currentThread and any sleep override as they are.
	 */
	public void forceSend()
	{
		sendMessages = true;
	}
	
	public void checkMPS()
	{
		countSinceLastCheck = CHECK_EVERY_X_MESSAGES + 1;
	}
}
