package com.solvitor.modules.voiceModule.tools;

import com.solvitor.modules.voiceModule.TW_VoiceModule;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;
import com.twilio.exception.ApiException;
import com.twilio.http.HttpMethod;
import com.twilio.rest.api.v2010.account.IncomingPhoneNumber;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Points the voice URL of the voice module's number at the given URL with GET, then logs the
 * voice URL now in effect. Does nothing when the module has no number.
 */
public class ThreadCallForwardingUpdater implements ThreadSolvitorBAEInterface
{
	private static final Logger LOGGER = LogManager.getLogger(ThreadCallForwardingUpdater.class);
	public static final String NAME = "thread_voice_call_forwarding_updater";

	/**
	 * Set only in the finally block of run, so isComplete and stillDoingThangs flip together once
	 * the update has been tried, however it ended.
	 */
	private boolean complete = false;
	private String url = null;

	public ThreadCallForwardingUpdater(String url)
	{
		this.url = url;
	}

	@Override
	public void run()
	{
		try
		{
			String numberSid = TW_VoiceModule.getNumberSidX();
			if (numberSid != null)
			{
				// The change is sent before the fetch, so the URL logged below is the one the
				// service holds after the update, not just the one requested.
				IncomingPhoneNumber.updater(numberSid)
					.setVoiceUrl(url)
					.setVoiceMethod(HttpMethod.GET)
					.update();

				IncomingPhoneNumber incomingPhoneNumber = IncomingPhoneNumber.fetcher(numberSid).fetch();
				if (incomingPhoneNumber != null)
				{
					LOGGER.info(TW_VoiceModule.getNumber() + " - " + incomingPhoneNumber.getVoiceUrl());
				}
			}
		}
		catch (ExceptionSolvitorBAEModuleOutage e)
		{
			// Outages and API errors are logged and swallowed; the thread still ends as complete
			// and callers get no failure back.
			LOGGER.error(e.getMessageWithOutHTML());
		}
		catch (ApiException e)
		{
			LOGGER.error(e.getMessage());
		}
		finally
		{
			// Set whatever happened, so callers waiting on isComplete do not hang.
			complete = true;
		}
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
	}

	@Override
	public boolean trigger()
	{
		return false;
	}

	@Override
	public boolean stillDoingThangs()
	{
		return !complete;
	}
}
