/*
 * Sends the automatic SMS campaigns once per run: birthday messages first, then anniversary and
 * significant-other messages, logging how many of each were sent. Both sending tools are built in
 * the constructor, so their setup cost is paid before the thread starts. After one pass, run
 * clears doThangs and sets complete itself, and it never reads doThangs, so stop cannot cut a pass
 * short.
 */
package com.solvitor.modules.smsModule.data.threads;

import com.solvitor.smoke.pos.data.customers.RewardsBirthdayProgram;
import com.solvitor.smoke.pos.data.customers.SMSCampaignAutoTool;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadSMSSendAutoCampaigns implements ThreadSolvitorBAEInterface
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	public static final String NAME = "thread_SMS_Auto_Send_Campaigns";
	
	private boolean complete = false;
	private boolean doThangs = true;
	
	private RewardsBirthdayProgram autoSMS_Birthday = null;
	private SMSCampaignAutoTool autoSMS_AnniversarySignificantOtherBirthday = null;
	
    public ThreadSMSSendAutoCampaigns()
	{
    	LOGGER.info("Send Auto SMS - Initializing");
    	
		this.autoSMS_Birthday = new RewardsBirthdayProgram();
		this.autoSMS_AnniversarySignificantOtherBirthday = new SMSCampaignAutoTool();
		
		LOGGER.info("Send Auto SMS - Initilized");
	}

	@Override
	public void run()
	{				
		LOGGER.info("Send Auto SMS - Sending Birthday Messages");
		
		int count = this.autoSMS_Birthday.sendMessages();
		
		LOGGER.info("Send Auto SMS - " + count + " Birthday Messages Sent");
		
		int countAnniversarySignificantOtherBirthday = this.autoSMS_AnniversarySignificantOtherBirthday.sendMessages();
		
		LOGGER.info("Send Auto SMS - " + countAnniversarySignificantOtherBirthday + " Anniversary/Significant Other Messages Sent");
		
		doThangs = false;
		complete = true;
	}
	
	@Override
	public boolean isComplete()
	{
		return complete;
	}

	@Override
	public String getThreadName()
	{
		return NAME;
	}

	@Override
	public void stop()
	{
		doThangs = false;
	}

	@Override
	public boolean stillDoingThangs()
	{
		return doThangs;
	}
	
	@Override
	public boolean trigger()
	{
		// Returns false without sending; all the work happens in run.
		return false;
	}
}
