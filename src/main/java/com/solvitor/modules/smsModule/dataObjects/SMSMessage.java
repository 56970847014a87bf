/*
 * Carries one outgoing text: the destination as a long and as a Twilio PhoneNumber built from its
 * decimal digits, the body, and the message-service type it goes through. A message can be tagged
 * as a welcome message together with the sending user's id, which callers read back through
 * isWelcomeMessage and whoSentWelcomeMessage.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.twilio.type.PhoneNumber;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SMSMessage
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	private Long number = null;
	private PhoneNumber numberObject = null;
	private String message = null;
	private String messageServiceType = null;
	
	private boolean welcomeMessage = false;
	private Integer welcomeMessageSentByUserId = null;
	
	public SMSMessage(long number, String message, String messageServiceType)
	{
		this.number = number;
		// The Twilio object gets the digits with no plus sign, so 15551234567 becomes
		// "15551234567".
		this.numberObject = new PhoneNumber( String.valueOf(number) );
		this.message = message;
		this.messageServiceType = messageServiceType;		
	}
	
	public Long getNumber()
	{
		return number;
	}

	public PhoneNumber getNumberObject()
	{
		return numberObject;
	}

	public String getMessage()
	{
		return message;
	}

	public String getMessageServiceType()
	{
		return messageServiceType;
	}

	@Override
	public String toString()
	{
		return String.valueOf(number);
	}
	
	public void tagAsWelcomeMessage(Integer userId)
	{
		this.welcomeMessage = true;
		welcomeMessageSentByUserId = userId;
	}
	
	public boolean isWelcomeMessage()
	{
		return welcomeMessage;
	}
	
	public Integer whoSentWelcomeMessage()
	{
		return welcomeMessageSentByUserId;
	}
}
