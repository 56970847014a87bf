/*
 * Builds, in its constructor, the TwiML that forwards an incoming call to the contacts currently
 * receiving calls. It reads the dial timeout and optional pre- and post-dial message ids from
 * properties, finds those messages among the stored automated voice messages, and gets the caller
 * id from the voice module. The document plays the pre-dial message, dials all chosen numbers at
 * once, then plays the post-dial message. The getters only return what the constructor stored.
 */
package com.solvitor.modules.voiceModule.data;

import com.solvitor.modules.voiceModule.TW_VoiceModule;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class TwimlCallForwarding
{
  /**
   * Stays the do-nothing response when no caller id can be obtained.
   */
  private String twiml = TW_VoiceModule.buildTWIMLDoNothing();
  private LinkedList<CallForwardingContact> cfcs = new LinkedList<CallForwardingContact>();
  
  public TwimlCallForwarding ()
  {
    Integer timeout = null;
    Integer avmIdPostDial = null;
    Integer avmIdPreDial = null;
    
    try
    {
      // A missing property leaves its value null, which drops the timeout attribute or the
      // matching message.
      timeout = SMoKEProperties.getProperty("twilio_call_forwarding_timeout").getIntegerValue();
    }
    catch (ExceptionPropertyMissing ex) { }
    
    try
    {
      avmIdPostDial = SMoKEProperties.getProperty("twilio_call_fowarding_post_automated_voice_message").getIntegerValue();
    }
    catch (ExceptionPropertyMissing ex) { }
    
    try
    {
      avmIdPreDial = SMoKEProperties.getProperty("twilio_call_fowarding_post_automated_voice_message_pre_dial").getIntegerValue();
    }
    catch (ExceptionPropertyMissing ex) { }
    
    // An id of -100 is handled exactly like an unset id.
    if (avmIdPreDial != null && avmIdPreDial.equals(-100))
      avmIdPreDial = null;
    
    TwimlAutomatedVoiceMessage avmPreDial = null;
    
    LinkedHashMap<Integer, TwimlAutomatedVoiceMessage> avms = SmokeUtils.getDB().twimlAutomatedVoiceMessageGet(true);
    // The loop does not stop at a match, so if several messages had the id, the last one would be
    // used.
    for (TwimlAutomatedVoiceMessage avm: avms.values())
    {
      if (avmIdPreDial != null)
        if (avmIdPreDial.equals(avm.getId()))
        {
          avmPreDial = avm;
        }
    }
    
    if (avmIdPostDial != null && avmIdPostDial.equals(-100))
      avmIdPostDial = null;
    
    TwimlAutomatedVoiceMessage avmPostDial = null;
    
    for (TwimlAutomatedVoiceMessage avm: avms.values())
    {
      if (avmIdPostDial != null)
        if (avmIdPostDial.equals(avm.getId()))
        {
          avmPostDial = avm;
        }
    }
    
    HashSet<Long> numbers = new HashSet<Long>();
    Long callerId = null;
    try
    {
      callerId = TW_VoiceModule.getNumber();
    }
    catch (ExceptionSolvitorBAEModuleOutage ex)
    {
      // An outage leaves callerId null, so the do-nothing TwiML is kept.
      ex.printStackTrace();
    }
    
    if (null != callerId)
    {
      StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      sb.append("<Response>");
      
      if (avmPreDial != null)
      {
        sb.append(avmPreDial.getContentTwiml());
      }
      
      sb.append("<Dial ");
      // With a timeout of 20 this writes timeout="20" ahead of the callerId attribute.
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
        sb.append("URL TO VOICEMAIL");
        sb.append("\" ");

        sb.append("method=\"");
        sb.append("GET");
        sb.append("\" ");
      }
      sb.append (
          "callerId=\"+" + callerId.toString() + "\">");
      
      LinkedList<CallForwardingContact> cfcsAll = SmokeUtils.getDB().callForwardingContactGet(true);
      
      for (CallForwardingContact cfc: cfcsAll)
      {
        // The set keeps each phone number once: if two receiving contacts share a number, only the
        // first in database order is dialed and recorded in cfcs.
        if (cfc.isReceivingCalls() && !numbers.contains(cfc.getPhoneNumber()))
        {
          numbers.add(cfc.getPhoneNumber());
          cfcs.add(cfc);
          // Each contact number gets a +1 prefix, while the caller id above gets only +.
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
    // Returns the same list the constructor filled, holding only the contacts that were dialed.
    return cfcs;
  }
}
