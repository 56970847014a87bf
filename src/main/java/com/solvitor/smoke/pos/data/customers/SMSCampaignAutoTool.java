/*
 * Sends automatic SMS or MMS greetings to customer accounts for anniversaries, significant-other
 * birthdays, Father's Day and Mother's Day. Callers can toggle each campaign, its MMS flag and its
 * text. Settings come from properties at construction, falling back to the field defaults, and
 * each setter writes both the field and the same property key. sendMessages checks internet
 * access, station role and SMS module readiness, then calls sendSMSAutoCampaignForType for each
 * active campaign; that method looks up a completion entry for today and the type before sending
 * and writes one afterwards. sendMessage sends one greeting for a single important date and
 * reports any failure as text.
 */
package com.solvitor.smoke.pos.data.customers;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSCampaignAuto;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SMSCampaignAutoTool
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * These defaults apply only when the matching property is missing, because the constructor
	 * overwrites each field. The default texts append the store name when the object is created.
	 */
	private boolean activeAnniversary = true;
	private boolean sendMMSAnniversary = false;
	private String messageAnniversary = "Just a friendly reminder, today is your anniversary! Happy Anniversary! -" + SmokeUtils.getStore().getName();

	private boolean activeSignificantOtherBirthday = true;
	private boolean sendMMSSignificantOtherBirthday = false;
	private String messageSignificantOtherBirthday = "Just a friendly reminder, today is your significant other's birthday! Happy Birthday to them! -" + SmokeUtils.getStore().getName();

	private boolean activeFathersDay = true;
	private boolean sendMMSFathersDay = false;
	private String messageFathersDay = "Happy Father's Day! We hope you have an amazing day! -" + SmokeUtils.getStore().getName();

	private boolean activeMothersDay = true;
	private boolean sendMMSMothersDay = false;
	private String messageMothersDay = "Happy Mother's Day! We hope you have an amazing day! -" + SmokeUtils.getStore().getName();
	
	public SMSCampaignAutoTool()
	{
		// When a property is unset, campaigns default to active and MMS defaults to off. Each
		// message keeps the field's default text when its property is absent.
		activeAnniversary = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_SMS_AUTO_ACTIVE_ANNIVERSARY");
		sendMMSAnniversary = SMoKEProperties.getBooleanValueFalseIfMissing("PROPERTY_SMS_AUTO_SEND_MMS_ANNIVERSARY");
		messageAnniversary = SMoKEProperties.getStringValueSpecifyValueIfMissing("PROPERTY_SMS_AUTO_MESSAGE_ANNIVERSARY", messageAnniversary);

		activeSignificantOtherBirthday = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_SMS_AUTO_ACTIVE_SIGNIFICANT_OTHER");
		sendMMSSignificantOtherBirthday = SMoKEProperties.getBooleanValueFalseIfMissing("PROPERTY_SMS_AUTO_SEND_MMS_SIGNIFICANT_OTHER_BIRTHDAY");
		messageSignificantOtherBirthday = SMoKEProperties.getStringValueSpecifyValueIfMissing("PROPERTY_SMS_AUTO_MESSAGE_SIGNIFICANT_OTHER", messageSignificantOtherBirthday);

		activeFathersDay = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_SMS_AUTO_ACTIVE_FATHERS_DAY");
		sendMMSFathersDay = SMoKEProperties.getBooleanValueFalseIfMissing("PROPERTY_SMS_AUTO_SEND_MMS_FATHERS_DAY");
		messageFathersDay = SMoKEProperties.getStringValueSpecifyValueIfMissing("PROPERTY_SMS_AUTO_MESSAGE_FATHERS_DAY", messageFathersDay);

		activeMothersDay = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_SMS_AUTO_ACTIVE_MOTHERS_DAY");
		sendMMSMothersDay = SMoKEProperties.getBooleanValueFalseIfMissing("PROPERTY_SMS_AUTO_SEND_MMS_MOTHERS_DAY");
		messageMothersDay = SMoKEProperties.getStringValueSpecifyValueIfMissing("PROPERTY_SMS_AUTO_MESSAGE_MOTHERS_DAY", messageMothersDay);
	}
	
	/**
	 * Builds the message for the account's phone number and cell provider and hands it to the SMS
	 * module queue. A true result means it was queued; sendSMSAutoCampaignForType counts these and
	 * sendMessage reports on them.
	 */
	private boolean sendSMS(HBAccount account, String message, String tag, boolean sendMMS)
	{
		LOGGER.info("Sending a birthday coupon to " + account.toString());
		SmsSent sms = new SmsSent(Long.valueOf(account.getPhoneNumber()), message, tag, account.getCellProvider(), sendMMS);
		LOGGER.info(sms.getText());
		boolean success = SMSModule.queueSms(sms);
		if(success) {
			LOGGER.info("BIRTHDAY MESSAGE SENT TO " + account.toString());
		} else {
			LOGGER.error("FAILED TO SEND BIRTHDAY COUPON TO " + account.toString());
		}		
		
		return success;
	}
	
	/**
	 * Returns how many messages were queued across all campaigns in this call. The count is 0
	 * without internet, when the SMS module is not ready, or on a station that is neither the main
	 * station nor a development station with the development send flag set.
	 */
	public int sendMessages()
	{
		int count = 0;
		if(SmokeUtils.isConnectedToInternet()) {
			boolean proceed = false;
			if(Utils.isThisStationDev()) {
				if(ConstantsForDevelopment.SMS_MODULE_MESSAGES_SEND) {
					proceed = true;
				}
			} else {
				proceed = SmokeUtils.getStation().isMainStation();
			}
			if(proceed) {
				if(SMSReady.checkModuleMessageSending()) {
					// SEND ANNIVERSARIES
					if(activeAnniversary) {
						// Type numbers 3, 2, 4 and 5 index AccountImportantDate.TAGS in
						// sendSMSAutoCampaignForType. The holiday types 4 and 5 also select the
						// mothers-or-fathers branch there.
						count += sendSMSAutoCampaignForType(3, messageAnniversary, sendMMSAnniversary);
					}
					
					// SEND SIGNIFICANT OTHER BIRTHDAYS
					if(activeSignificantOtherBirthday) {
						count += sendSMSAutoCampaignForType(2, messageSignificantOtherBirthday, sendMMSSignificantOtherBirthday);
					}
					
					// Both sides of the holiday checks are reduced to start of day, so only the
					// date matters. For example, a computed Father's Day at any hour on today's
					// date equals now here.
					DateTime now = Utils.getStartOfDayForDate(DateTime.now());
					
					// SEND FATHER'S DAY - NOT DONE WITH ANNIVERSARIES
					if(activeFathersDay) {
						DateTime dt = SmokeUtils.getDB().eventDayOccurrenceFathersDay(now.getYear());
						// A null holiday date for the year skips that campaign.
						if(dt != null) {
							dt = Utils.getStartOfDayForDate(dt);
							if(dt.equals(now)) {
								count += sendSMSAutoCampaignForType(4, messageFathersDay, sendMMSFathersDay);
							}
						}
					}

					// SEND MOTHER'S DAY - NOT DONE WITH ANNIVERSARIES
					if(activeMothersDay) {
						DateTime dt = SmokeUtils.getDB().eventDayOccurrenceMothersDay(now.getYear());
						if(dt != null) {
							dt = Utils.getStartOfDayForDate(dt);
							if(dt.equals(now)) {
								count += sendSMSAutoCampaignForType(5, messageMothersDay, sendMMSMothersDay);
							}
						}
					}

				}
			}
		}
		
		return count;
	}
	
	private int sendSMSAutoCampaignForType(int type, String message, boolean sendMMS)
	{
		int count = 0;
		// date is today at start of day. Both the completion lookup and the record written at the
		// end use it together with the type.
		DateTime date = Utils.getStartOfDayForDate(new DateTime());
		SMSCampaignAuto campaignComplete = SmokeUtils.getDB().smsCampaignAuto(date, type);
		// Sending happens only when no completion record exists yet for this date and type;
		// otherwise the count stays 0.
		if(campaignComplete == null) {
			String tag = AccountImportantDate.TAGS[type];
			
			if(type == 4 || type == 5) {
				// SEND MESSAGE TO ALL MOTHERS OR FATHERS
				String field = "isFather";
				if(type == 5) {
					field = "isMother";
				}
				
				LinkedList<HBAccount> accounts = SmokeUtils.getDB().getAccount(field, 1);
				for(HBAccount account : accounts) {
					// An account must exist, have a mobile number and be opted in; any other
					// account is skipped without counting.
					if(account != null && account.numberIsMobile() && account.isOptedIn()) {
						boolean success = sendSMS(account, message, tag, sendMMS);
						if(success) {
							count++;
						}
					}
				}
			} else {
				// FOR ANNIVERSARIES AND SIGNIFICANT OTHER BIRTHDAYS
				LOGGER.info("RETRIEVING CUSTOMER ANNIVERSARIES...");
				// Anniversaries and significant-other birthdays come from the important dates
				// stored under this type. Each one is resolved to its account by id before the
				// same filter applies.
				LinkedHashMap<Integer, AccountImportantDate> dates = SmokeUtils.getDB().getAccountImportantDates(type, 0, 0);
				for(AccountImportantDate aid : dates.values()) {
					HBAccount account = SmokeUtils.getDB().accountGetById(aid.getAccountId());
					if(account != null && account.numberIsMobile() && account.isOptedIn()) {
						boolean success = sendSMS(account, message, tag, sendMMS);
						if(success) {
							count++;
						}
					}
				}
			}
		}
		// The completion record is written after every call, including when a record already
		// existed and nothing was sent.
		campaignComplete = new SMSCampaignAuto(null, date, type);
		campaignComplete.updateOrInsert(SmokeUtils.getDB());
		return count;
	}
	
	/**
	 * Returns null when the message was queued, otherwise a reason. Checks run in order (internet,
	 * module readiness, account, then date kind), and the first one that fails sets the text. The
	 * sendMMS argument is used as given instead of the stored MMS flags.
	 */
	public String sendMessage(AccountImportantDate aid, boolean sendMMS)
	{
		String success = null;
		
		if(SmokeUtils.isConnectedToInternet()) {
			if(SMSReady.checkModuleMessageSending()) {
				HBAccount account = SmokeUtils.getDB().accountGetById(aid.getAccountId());
				// The "not opted in" text also covers a missing account or a number that is not
				// mobile.
				if(account != null && account.numberIsMobile() && account.isOptedIn()) {
					// SEND ANNIVERSARIES
					if(aid.getName().equals(AccountImportantDate.D_ANNIVERSARY)) {
						if(activeAnniversary) {
							boolean sent = sendSMS(account, messageAnniversary, AccountImportantDate.T_ANNIVERSARY, sendMMS);
							if(!sent) {
								success = "Message Not Sent.";
							}
						} else {
							success = "Anniversary Program is not active.";
						}
					} else if(aid.getName().equals(AccountImportantDate.D_BIRTHDAY_SIGNIFICANT_OTHER)) {
						if(activeSignificantOtherBirthday) {
							boolean sent = sendSMS(account, messageSignificantOtherBirthday, AccountImportantDate.T_BIRTHDAY_SIGNIFICANT_OTHER, sendMMS);
							if(!sent) {
								success = "Message Not Sent.";
							}
						} else {
							success = "Significant Other Birthday Program is not active.";
						}
					} else {
						success = "Date is not an Anniversary or Significant Other Birthday.";
					}
				} else {
					success = "Account is not opted in.";
				}
			} else {
				success = "SMS Module is not usable.";
			}
		} else {
			success = "Not connected to Internet.";
		}
		return success;
	}

	public boolean isSendAsMMSAnniversary()
	{
		return sendMMSAnniversary;
	}

	public boolean isSendAsMMSSignificantOtherBirthday()
	{
		return sendMMSSignificantOtherBirthday;
	}
	
	public boolean isSendAsMMSMothersDay()
	{
		return sendMMSMothersDay;
	}

	public boolean isSendAsMMSFathersDay()
	{
		return sendMMSFathersDay;
	}

	/**
	 * Each setter updates the field and persists it under the same property key the constructor
	 * reads, so the value carries over to a new instance.
	 */
	public void setSendMMSAnniversary(boolean sendMMS)
	{
		this.sendMMSAnniversary = sendMMS;
		SMoKEProperties.setValue("PROPERTY_SMS_AUTO_SEND_MMS_ANNIVERSARY", sendMMS);
	}

	public void setSendMMSSignificantOtherBirthday(boolean sendMMS)
	{
		this.sendMMSSignificantOtherBirthday = sendMMS;
		SMoKEProperties.setValue("PROPERTY_SMS_AUTO_SEND_MMS_SIGNIFICANT_OTHER_BIRTHDAY", sendMMS);
	}
	
	public void setSendMMSFathersDay(boolean sendMMS)
	{
		this.sendMMSFathersDay = sendMMS;
		SMoKEProperties.setValue("PROPERTY_SMS_AUTO_SEND_MMS_FATHERS_DAY", sendMMS);
	}

	public void setSendMMSMothersDay(boolean sendMMS)
	{
		this.sendMMSMothersDay = sendMMS;
		SMoKEProperties.setValue("PROPERTY_SMS_AUTO_SEND_MMS_MOTHERS_DAY", sendMMS);
	}

	public boolean isActiveAnniversary()
	{
		return activeAnniversary;
	}

	public boolean isActiveSignificantOtherBirthday()
	{
		return activeSignificantOtherBirthday;
	}

	public boolean isActiveFathersDay()
	{
		return activeFathersDay;
	}

	public boolean isActiveMothersDay()
	{
		return activeMothersDay;
	}

	public void setActiveAnniversary(boolean active)
	{
		this.activeAnniversary = active;
		SMoKEProperties.setValue("PROPERTY_SMS_AUTO_ACTIVE_ANNIVERSARY", active);
	}

	public void setActiveSignificantOtherBirthday(boolean active)
	{
		this.activeSignificantOtherBirthday = active;
		SMoKEProperties.setValue("PROPERTY_SMS_AUTO_ACTIVE_SIGNIFICANT_OTHER", active);
	}

	public void setActiveFathersDay(boolean active)
	{
		this.activeFathersDay = active;
		SMoKEProperties.setValue("PROPERTY_SMS_AUTO_ACTIVE_FATHERS_DAY", active);
	}

	public void setActiveMothersDay(boolean active)
	{
		this.activeMothersDay = active;
		SMoKEProperties.setValue("PROPERTY_SMS_AUTO_ACTIVE_MOTHERS_DAY", active);
	}

	public void setMessageAnniversary(String messageAnniversary)
	{
		this.messageAnniversary = messageAnniversary;
		SMoKEProperties.setValue("PROPERTY_SMS_AUTO_MESSAGE_ANNIVERSARY", messageAnniversary);
	}

	public void setMessageSignificantOtherBirthday(String messageSignificantOtherBirthday)
	{
		this.messageSignificantOtherBirthday = messageSignificantOtherBirthday;
		SMoKEProperties.setValue("PROPERTY_SMS_AUTO_MESSAGE_SIGNIFICANT_OTHER", messageSignificantOtherBirthday);
	}

	public void setMessageFathersDay(String message)
	{
		messageFathersDay = message;
		SMoKEProperties.setValue("PROPERTY_SMS_AUTO_MESSAGE_FATHERS_DAY", message);
	}

	public void setMessageMothersDay(String message)
	{
		messageMothersDay = message;
		SMoKEProperties.setValue("PROPERTY_SMS_AUTO_MESSAGE_MOTHERS_DAY", message);
	}

	public String getMessageAnniversary()
	{
		return messageAnniversary;
	}

	public String getMessageSignificantOtherBirthday()
	{
		return messageSignificantOtherBirthday;
	}

	public String getMessageFathersDay()
	{
		return messageFathersDay;
	}

	public String getMessageMothersDay()
	{
		return messageMothersDay;
	}
}
