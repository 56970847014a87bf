/*
 * Builds, once in the constructor, a TwiML response that forwards a call to every contact
 * currently receiving calls, with an optional voice message before and after the Dial. A dial
 * timeout and the two message ids come from properties, and the messages are picked from those
 * loaded from the database. Without a caller id for the customer, the default do-nothing TwiML is
 * kept and the contact list stays empty. The getters only return what the constructor built.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.modules.smsModule.interfaces.SMSModule;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class TwimlCallForwarding {
	private String twiml = SMSModule.buildTWIMLDoNothing();
	private LinkedList<CallForwardingContact> cfcs = new LinkedList<>();
	
	public TwimlCallForwarding()
	{
		Integer timeout = null;
		Integer avmIdPostDial = null;
		Integer avmIdPreDial = null;
		
		// Each property is optional. A missing one leaves its value null, which drops the timeout
		// attribute or that message.
		try {
			timeout = SMoKEProperties.getProperty("twilio_call_forwarding_timeout").getIntegerValue();
		} catch (ExceptionPropertyMissing e1) {}
		
		try {
			avmIdPostDial = SMoKEProperties.getProperty("twilio_call_fowarding_post_automated_voice_message").getIntegerValue();
		} catch (ExceptionPropertyMissing e1) {}
		
		try {
			avmIdPreDial = SMoKEProperties.getProperty("twilio_call_fowarding_post_automated_voice_message_pre_dial").getIntegerValue();
		} catch (ExceptionPropertyMissing e1) {}
		
		// A stored id of -100 is handled the same as a missing one.
		if ((avmIdPreDial != null) && avmIdPreDial.equals(-100))
		{
			avmIdPreDial = null;
		}
		
		TwimlAutomatedVoiceMessage avmPreDial = null;
		
		LinkedHashMap<Integer, TwimlAutomatedVoiceMessage> avms = SmokeUtils.getDB().twimlAutomatedVoiceMessageGet(true);
		// The loop has no break, so if several messages share the id the last one wins. An id with
		// no match leaves that message out.
		for (TwimlAutomatedVoiceMessage avm : avms.values())
		{
			if ((avmIdPreDial != null) && avmIdPreDial.equals(avm.getId()))
			{
				avmPreDial = avm;
			}
		}
		
		if ((avmIdPostDial != null) && avmIdPostDial.equals(-100))
		{
			avmIdPostDial = null;
		}
		
		TwimlAutomatedVoiceMessage avmPostDial = null;
		for (TwimlAutomatedVoiceMessage avm : avms.values())
		{
			if ((avmIdPostDial != null) && avmIdPostDial.equals(avm.getId()))
			{
				avmPostDial = avm;
			}
		}
		
		HashSet<Long> numbers = new HashSet<>();
		Long callerId = SMSModule.getPhoneNumberForCustomerSubscriptionUserDefined();
		
		if (null != callerId)
		{
			
			StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			sb.append("<Response>");

			if (avmPreDial != null)
			{
				sb.append(avmPreDial.getContentTwiml());
			}
			
			sb.append("<Dial ");

			if (timeout != null)
			{
				sb.append("timeout=\"");
				sb.append(timeout.toString());
				sb.append("\" ");
			}
			
			boolean voicemail = false;
			if (voicemail)
			{
				sb.append("action=\"");
				sb.append("http://files.store.example/twilio/TWIML-voicemail.xml");
				sb.append("\" ");
				sb.append("method=\"");
				sb.append("GET");
				sb.append("\" ");
			}
					  
			// The caller id gets a leading plus, so 15550001111 is written as "+15550001111".
			sb.append("callerId=\"+" + callerId.toString() + "\">");
			
			LinkedList<CallForwardingContact> cfcsAll = SmokeUtils.getDB().callForwardingContactGet(true);
			
			for (CallForwardingContact cfc : cfcsAll)
			{
				// The set keeps each phone number once. A second contact with the same number is
				// neither dialled nor returned by getCallForwardingContacts.
				if (cfc.isReceivingCalls() && (!numbers.contains(cfc.getPhoneNumber())))
				{
					numbers.add(cfc.getPhoneNumber());
					cfcs.add(cfc);
					sb.append("<Number>+1");
					sb.append(cfc.getPhoneNumber());
					sb.append("</Number>");
				}
			}
			
			sb.append("</Dial>");
			
			if (avmPostDial != null)
			{
				sb.append(avmPostDial.getContentTwiml());
			}
			
			sb.append("</Response>");
			
			twiml = sb.toString();
		}
	}
	
	public String getTwiml()
	{
		return twiml;

	}
	public LinkedList<CallForwardingContact> getCallForwardingContacts()
	{
		return this.cfcs;
	}

}
