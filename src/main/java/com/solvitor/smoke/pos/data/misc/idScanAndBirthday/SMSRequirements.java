/*
 * Decides whether a customer account may get an SMS welcome text, and builds the enrollment status
 * text shown for it. The constructor refreshes phone provider data when the account lacks it,
 * records whether the number is a cell with a provider, and runs the consent check once. Birthday
 * details and the enrollment message are built on first use and cached in fields.
 * reloadBirthdayDetails and reloadEnrollmentDetails swap in a new account and drop the matching
 * cache, so the next getter rebuilds it. allowWelcomeText and getMessage combine the birthday,
 * consent, cell-phone and enrollment checks, and consent is re-evaluated on every call.
 */
package com.solvitor.smoke.pos.data.misc.idScanAndBirthday;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SMSRequirements 
	{
    private static final Logger LOGGER = LogManager.getLogger();

	private HBAccount account = null;
	private Integer userId = null;
	
	private boolean birthdayIsGood = false;
	/**
	 * Null means not yet decided, though the constructor always sets it before any getter runs.
	 */
	private Boolean phoneNumberIsCellWithServiceProvider = null;
	/**
	 * isSmsConsentReceived overwrites this on every call, so a value from setSmsConsentReceived
	 * lasts only until the next such call.
	 */
	private Boolean smsConsentReceived = null;
	/**
	 * Cached birthday details; null makes isBirthdayIsGood rebuild them from the current account.
	 */
	private AccountBirthdayMethodDetails abmd = null;
	
	/***************************************************************************/
	
	public SMSRequirements(HBAccount account, Integer userId)
		{
		this.account = account;
		this.userId = userId;
		
		// The database lookup runs only for accounts still missing cell provider or type data.
		if (account.cellProviderAndTypeNeeded())
			{
			account.updatePhoneNumberProvider(SmokeUtils.getDB(),userId);
			}
		// The account is asked again after the update, so the flag reflects any provider data just
		// fetched.
		setPhoneNumberIsCell(!account.cellProviderAndTypeNeeded());
		
		// Run here so that an opted-in account with no stored consent date gets that date written
		// as soon as this object is built.
		isSmsConsentReceived();
		}
	/***************************************************************************/
	public boolean reloadBirthdayDetails(HBAccount account)
		{
		this.account = account;
		// Without clearing the cache, isBirthdayIsGood would keep the previous account's details.
		abmd = null;
		return isBirthdayIsGood();
		}
	/***************************************************************************/
	public boolean isBirthdayIsGood()
		{
		// Reset before evaluation, so the field is false until abmd has answered.
		birthdayIsGood = false;
		if (abmd == null)
			{
			int countScannedOrVerified = account.getIDScansAndEmployeeVerifiedBirthdays();
			// Built from the scan and verification count, the first and last scan and the stored
			// birthday. Later calls reuse it until a reload clears abmd.
			abmd = new AccountBirthdayMethodDetails( account.getIDScansAndEmployeeVerifiedBirthdaysFirstScan(),
													 account.getIDScansAndEmployeeVerifiedBirthdaysLastScan(),
													 account.getBirthday(),
													 countScannedOrVerified);
			}
		birthdayIsGood = abmd.isAllGood();
		return birthdayIsGood;
		}
	/***************************************************************************/
	
		public boolean isPhoneNumberIsCellWithProvider()
			{
			//if not already set
			if (phoneNumberIsCellWithServiceProvider == null)
				{
				// The number counts as a cell with a provider exactly when the account no longer
				// needs provider and type data.
				phoneNumberIsCellWithServiceProvider = !account.cellProviderAndTypeNeeded();
				if (phoneNumberIsCellWithServiceProvider == null)
					phoneNumberIsCellWithServiceProvider = false;
				}
			return phoneNumberIsCellWithServiceProvider;
			}
		public void setPhoneNumberIsCell(boolean phoneNumberIsCellWithServiceProvider)
			{
			this.phoneNumberIsCellWithServiceProvider = phoneNumberIsCellWithServiceProvider;
			}
	/***************************************************************************/


		public boolean isSmsConsentReceived()
			{
			// A missing flag and a missing consent date both fall through to the opt-in check
			// below. A stored flag with a date is returned as it is.
			smsConsentReceived = account.getSmsConsentToReceive();
			if (smsConsentReceived == null || account.getSmsConsentToReceiveDate() == null)
				{
				smsConsentReceived = false;
				
				// an opted in customer whose consent has a status date counts as consented;
				// that date is stored on the account as the consent date
				
				if (account.isOptedIn(false))
						
					{
					SMSConsent consent = account.getConsent();
					if (consent != null)
						{
						
						DateTime smsConsentToReceiveDate = consent.getStatusDateDT();
						if (smsConsentToReceiveDate != null)
							{
							smsConsentReceived = true;
							// The status date is written through the database under userId, so the
							// account carries a consent date from then on.
							account.setSmsConsentToReceive(SmokeUtils.getDB(),userId,smsConsentToReceiveDate);
							}
						}
					}
				}
			return smsConsentReceived;
			}
	/***************************************************************************/
	public void setSmsConsentReceived(boolean smsConsentReceived)
		{
		this.smsConsentReceived = smsConsentReceived;
		}
	/***************************************************************************/
	public AccountBirthdayMethodDetails getBirthdayMethodDetails()
		{
		// Called for its side effect of building abmd when the cache is empty, so the details
		// returned here are never null.
		isBirthdayIsGood();
		return abmd;
		}
	/***************************************************************************/
	KeyValuePair enrollmentMessage = null;
	/**
	 * Stays null until getEnrollmentMessage runs. That method sets it to false or true on each
	 * rebuild, so isEnrolled can unbox it.
	 */
	Boolean enrolled = null;
	Color enrollmentColor = Constants.RED;
	/**
	 * Only the message is cleared; getEnrollmentMessage resets enrolled and the color itself when
	 * it rebuilds.
	 */
	public void reloadEnrollmentDetails(HBAccount account)
		{
		this.account = account;
		enrollmentMessage = null;
		}
	/***************************************************************************/
	public KeyValuePair getEnrollmentMessage(DatabaseAccessLocal db)
		{
		// The cached message is returned as long as it is set, so db is used only on a rebuild.
		if (enrollmentMessage == null)
			{
			// Defaults are red and not enrolled. Only a delivered invite turns the color yellow,
			// and only status 4 sets enrolled and green.
			enrollmentColor = Constants.RED;
			enrolled = false;
			SMSConsent smsConsent = account.getSMSConsent(db);
			Integer accountSMSConsent = null;
			if (smsConsent != null)
				{
				accountSMSConsent = smsConsent.getStatus();
				}
			
			// A status value not matched by any branch leaves enrollmentMessage null. The method
			// then returns null and tries again on the next call.
			if (accountSMSConsent == null)
				{
				//	no consent status, so invite them to SMS
				enrollmentMessage = new KeyValuePair("NOT INVITED","Recommendation: Send Welcome Text!");
				}
			else if (accountSMSConsent == 0)
				{
				//	Lets invite them to SMS?
				enrollmentMessage = new KeyValuePair("NOT INVITED","Recommendation: Send Welcome Text!");
				}
			else if (accountSMSConsent == 1)
				{
				//	they were invited, maybe think about re-inviting them to SMS?
				ToroSmsMessage sms = null;
				// smsConsent is always non-null here, because a non-null status can only come from
				// it.
				if (smsConsent != null)
					{
					sms = smsConsent.getSMS();
					}
				if (sms == null)
					{
					// we haven't successfully invited them with SMS
					// are they in graylist?
					enrollmentMessage = new KeyValuePair("GRAY LISTED","Recommendation: Check Gray List or invite again!");
					}
				else if (sms.isUndeliveredOrFailed())
					{
					// the last invite we tried to send to them was not delivered or failed
					enrollmentMessage = new KeyValuePair("FAILED INVITE","Recommendation: Invite failed to send. Send invite again!");
					}
				else
					{
					// We successfully sent out an invite (just need them to reply with 'START' to opt in)
					enrollmentMessage = new KeyValuePair("INVITED"," Customer was invited.<br>Recommendation: Have the customer send '" + "START" + "' to " + Utils.formatPhoneNumber(SMSModule.getPhoneNumber()) + " or send invite again!");
					enrollmentColor = Constants.YELLOW;
					}
				}
			else if (accountSMSConsent == 4)
				{
				// they did 'start' and opted in.
				enrollmentMessage = new KeyValuePair("OPTED IN","Awesome! Fully Enrolled!");
				enrolled = true;
				enrollmentColor = Constants.GREEN;
				}
			
			
			else if (accountSMSConsent == 3)
				{
				// they are in graylist
				enrollmentMessage = new KeyValuePair("GRAY LISTED","Recommendation: Check Gray List or invite again!");
				}
			
			
			else if (accountSMSConsent == 2)
				{
				// customer replied 'STOP' and opted out
				// get the optout message, falling back to the database
				
				ToroSmsMessage sms = smsConsent.getSMS();
				
				// smsConsent is non-null here for the same reason as in the invited branch.
				sms = smsConsent.getSMS();
				if (null == sms)
					{
					// Falls back to the stored opt-out reply when the consent carries no message.
					sms = db.smsGetOptOutReply(account);
					}
				
				// The note line uses the reply text and its time if a reply was found, otherwise
				// the consent notes, otherwise nothing.
				String text = "";
				if (null != sms)
					{
					text = "NOTE: Customer replied '" + sms.getText() + "' on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(sms.getTimeMillis());
					}
				else if (smsConsent.getNotes() != null && smsConsent.getNotes().length() > 0)
					{
					text = "NOTE: Customer Opt Out Notes: " + smsConsent.getNotes();
					}
				
				String string = text;
				// The recommendation is always appended, on its own line when a note precedes it.
				// For example, with only notes the result is 'NOTE: Customer Opt Out Notes:
				// ...<br>Recommendation: ...'.
				if (string.length() > 0)
					string += "<br>";
				string += "Recommendation: Have customer send a '" + "START" + "' message to " + Utils.formatPhoneNumber(SMSModule.getPhoneNumber()) + ".";
				
				enrollmentMessage = new KeyValuePair("OPTED OUT",string);
				
				}
			}
		return enrollmentMessage;
		}
	/***************************************************************************/
	public Color getEnrollmentColor()
		{
		// Fills the enrollment cache first, so the color matches the current message.
		getEnrollmentMessage(SmokeUtils.getDB());
		return enrollmentColor;	
		}
	/***************************************************************************/
	public boolean isEnrolled()
		{
		getEnrollmentMessage(SmokeUtils.getDB());
		return enrolled;
		}
	/***************************************************************************/
		
		
	public boolean allowWelcomeText()
		{
		// Goes through getBirthdayMethodDetails so the birthday details are built if the cache is
		// empty.
		boolean birthdayIsGood = getBirthdayMethodDetails().isAllGood();
		// Consent is re-evaluated on each call, which may also write the consent date to the
		// account.
		boolean smsConsentReceived = isSmsConsentReceived();
		boolean isCellPhoneWithProvider = isPhoneNumberIsCellWithProvider();
		boolean isEnrolled = isEnrolled();
		boolean smsAllowed = SMSReady.checkModuleMessageSending();
		// Every check must pass and the customer must not be enrolled yet. A good birthday,
		// consent, cell number and working module on an opted-in account still gives false.
		boolean allowWelcomeText = birthdayIsGood && smsConsentReceived && isCellPhoneWithProvider && !isEnrolled && smsAllowed;
		
		// Each input is logged separately, so a refused welcome text can be traced to the check
		// that failed.
		LOGGER.info("birthdayIsGood = "+birthdayIsGood);
		LOGGER.info("smsConsentReceived = "+smsConsentReceived);
		LOGGER.info("isCellPhoneWithProvider = "+isCellPhoneWithProvider);
		LOGGER.info("isEnrolled = "+isEnrolled);
		LOGGER.info("isAllowedToSendSMS = "+smsAllowed);
		LOGGER.info("allowWelcomeText (only when all are true, but not enrolled) = "+allowWelcomeText);
		
		return allowWelcomeText;
		}
		
	/***************************************************************************/
	/***************************************************************************/
	
	public KeyValuePair getMessage()
		{
		
		Color c = Constants.RED;
		AccountBirthdayMethodDetails abmd = getBirthdayMethodDetails();
		boolean birthdayIsGood = abmd.isAllGood();
		boolean smsConsentReceived = isSmsConsentReceived();
		boolean isCellPhoneWithProvider = isPhoneNumberIsCellWithProvider();
		boolean isEnrolled = isEnrolled();
		
		String message = "ERROR LOADING ENROLLMENT - ERROR ENR-3251";
		// A bad birthday takes priority: its own message is shown in red whatever the SMS state
		// is.
		if (!birthdayIsGood)
			{
			message = abmd.getMessage();
			}
		else
			{
			// Green only when cell, consent and enrollment all hold. Any gap shows the completion
			// prompt, still in red.
			if (isCellPhoneWithProvider && smsConsentReceived && isEnrolled)
				{
				message = "Customer is enrolled in your SMS Module and Loyalty Program.";
				c = Constants.GREEN;
				}
			else
				message = "Click 'COMPLETE SMS ENROLLMENT' to finish their SMS Module subscription.";
			}
		// The message is the key and its Color is the value.
		return new KeyValuePair(message,c);
		
		}
		
		}
