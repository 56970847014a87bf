package com.solvitor.modules.smsModule.interfaces;

import com.solvitor.modules.smsModule.dataObjects.SMSMessage;
import com.solvitor.modules.smsModule.data.SMSResult;
import com.twilio.exception.ApiException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The one way the older module's threads send a text: it hands the message to the provider and
 * turns a refusal by the provider into a failed result instead of an exception.
 */
public class SMSCoPilot
{
	private static final Logger LOGGER = LogManager.getLogger(SMSCoPilot.class);

	public SMSResult sendSMS(SMSMessage message)
	{
		SMSResult result = null;
		try
		{
			// Only the provider's ApiException becomes a failed result; any other exception still
			// reaches the caller.
			result = SMSModule.sendMessage_NEVER_CALL_THIS_DIRECTLY_ALWAYS_ACCESS_VIA_COPILOT(message);
		}
		catch (ApiException e)
		{
			LOGGER.error("SMS to " + message.getNumber() + " refused: " + e.getMessage());
			// The failed result carries the number, and the provider's message as its reason.
			result = new SMSResult(message.getNumber());
			result.setResult(false, e.getMessage());
		}
		return result;
	}
}
