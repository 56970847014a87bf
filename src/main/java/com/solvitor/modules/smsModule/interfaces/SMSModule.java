/*
 * Connects the point-of-sale system to Twilio for texting customers. init reads credentials from
 * store properties, starts the Twilio client and loads message services from the local database
 * into static maps. It then points each service and the store phone numbers at fixed TwiML
 * documents, and buys numbers until there is one per hundred opted-in customers. All state is
 * static and shared, so init must succeed before sending, downloading or service lookups work, and
 * createSubAccount clears that state to force a fresh init. downloadMessages pulls the account's
 * messages into the database, handles invitation, opt-in, opt-out and gray-list replies, and sends
 * a welcome sequence on opt-in.
 */
package com.solvitor.modules.smsModule.interfaces;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.hellasbae.systemmanager.updater.fileServer.HBFileUploader;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.smsModule.dataObjects.SMS;
import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.modules.smsModule.dataObjects.SMSAvailablePhoneNumber;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.dataObjects.SMSMessage;
import com.solvitor.modules.smsModule.dataObjects.SMSMessageService;
import com.solvitor.modules.smsModule.dataObjects.SMSMessageServicePhoneNumber;
import com.solvitor.modules.smsModule.data.SMSResult;
import com.solvitor.modules.smsModule.dataObjects.TMSCustomersSMSStoreNumbersStatistics;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskCallback;
import com.twilio.Twilio;
import com.twilio.base.ResourceSet;
import com.twilio.exception.ApiException;
import com.twilio.rest.api.v2010.Account;
import com.twilio.rest.api.v2010.account.Call;
import com.twilio.rest.api.v2010.account.IncomingPhoneNumber;
import com.twilio.rest.api.v2010.account.Message;
import com.twilio.rest.api.v2010.account.MessageReader;
import com.twilio.rest.api.v2010.account.availablephonenumbercountry.Local;
import com.twilio.rest.messaging.v1.Service;
import com.twilio.type.PhoneNumber;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SMSModule
{
	private static final Logger	LOGGER = LogManager.getLogger();

	/**
	 * Module id passed to the license check, to outage exceptions and to outage reports.
	 */
	public static final int		MODULE_SMS = 2;

	/**
	 * Also serves as the "credentials loaded" flag: init reads the properties only while this is
	 * null, and createSubAccount nulls it to force a reload.
	 */
	public static String	ACCOUNT_SID = null;
	public static String	AUTH_TOKEN = null;

	/**
	 * Ordered area codes to try when buying numbers; null until loadAreaCodes runs inside init.
	 */
	private static LinkedHashSet<String>	AREA_CODE_FOR_NUMBERS = null;

	public static final String		TWIML_DO_NOTHING = "http://files.store.example/twilio/TWIML-DoNothing.xml";
	public static final String		TWIML_REJECT_ALL_CALLS = "http://files.store.example/twilio/TWIML-RejectAllCalls.xml";

	/**
	 * Ten to the tenth. A parsed non-store number above this has it subtracted, so 15551234567
	 * (parsed from "+15551234567") becomes the ten-digit 5551234567.
	 */
	public static final long	EXTENSION = 10000000000L;

	/**
	 * Key: Message Service Type
	 * Value: SMS Message Service Object
	 */
	private static LinkedHashMap<String, SMSMessageService>	MESSAGE_SERVICES_BY_TYPE = new LinkedHashMap<>();
	/**
	 * Key: Message Service SID
	 * Value: SMS Message Service Object
	 */
	private static LinkedHashMap<String, SMSMessageService>	MESSAGE_SERVICES_BY_SID = new LinkedHashMap<>();
	/**
	 * All numbers attached to the store's Twilio account.
	 */
	private static HashSet<Long>	ALL_NUMBERS = new HashSet<>();

	/**
	 * Maps a Twilio message status ordinal to its name; SMS records store the ordinal, and this is
	 * filled each time credentials are loaded.
	 */
	public static HashMap<Integer, String>	MESSAGE_STATUS = new HashMap<>();

	private final static boolean	SMS_MODULE_TEST_CREDENTIALS = false;

	/**
	 * Set only at the end of the initialization path; downloadMessages,
	 * downloadMessagesCurrentlyOnServer and isUsable check it before touching Twilio.
	 */
	private static boolean	smsModuleInitialized = false;

	/**
	 * Cached number statistics, built lazily by getSMSNumberStats and rebuilt only when a refresh
	 * is requested.
	 */
	private static TMSCustomersSMSStoreNumbersStatistics	smsNumberStats = null;

	/**
	 * Cached value of the twilio_store_preferred_number property; left null when init has to
	 * create that property.
	 */
	private static Long		PREFERRED_STORE_NUMBER = null;
	private final static String	TWILIO_FOLDER = "twilio";

	/**
	 * Initializes while honouring the module license.
	 */
	public static boolean init() throws ExceptionSolvitorBAEModuleOutage
	{
		return initializeNEVER_CALL_DIRECTLY(false);
	}

	/**
	 * Users that SystemAccess reports as dev skip the license check; everyone else behaves as in
	 * init().
	 */
	public static boolean init(HBUser user) throws ExceptionSolvitorBAEModuleOutage
	{
		return initializeNEVER_CALL_DIRECTLY(SystemAccess.userIsDev(user));
	}

	/**
	 * Returns true only when this call runs the Twilio setup through to the end. It throws an
	 * outage when the credential properties are missing or blank, or when the account for them
	 * cannot be fetched.
	 */
	private static boolean initializeNEVER_CALL_DIRECTLY(boolean ignoreLicenseAgreements) throws ExceptionSolvitorBAEModuleOutage
	{
		boolean success = false;

		// Credentials are read only on the first pass; an empty string counts as missing, so both
		// properties must be non-empty to continue.
		if (ACCOUNT_SID == null)
		{
			loadAreaCodes();

			try
			{
				ACCOUNT_SID = SMoKEProperties.getProperty("twilio_account_sid").getValue();
				AUTH_TOKEN = SMoKEProperties.getProperty("twilio_auth_token").getValue();

				if ((ACCOUNT_SID != null) && (ACCOUNT_SID.length() == 0))
					ACCOUNT_SID = null;

				if ((AUTH_TOKEN != null) && (AUTH_TOKEN.length() == 0))
					AUTH_TOKEN = null;

				if ((ACCOUNT_SID == null) || (AUTH_TOKEN == null))
					throw new ExceptionSolvitorBAEModuleOutage(MODULE_SMS, "SMSModule.init()", "138:SHOT:BUST", null, "Must setup your Account SID and Authentication Token prior to sending and receiving messages.");
			}
			catch (ExceptionPropertyMissing e)
			{
				throw new ExceptionSolvitorBAEModuleOutage(MODULE_SMS, "SMSModule.init()", "114:ROPE:BEAR", e, "Must setup your Account SID and Authentication Token prior to sending and receiving messages.");
			}

			for (Message.Status s : Message.Status.values())
				MESSAGE_STATUS.put(s.ordinal(), s.name());
		}

		LOGGER.info(SmokeUtils.isConnectedToInternet());

		// Without an internet connection, and without either the license or the dev override,
		// nothing below runs and false is returned.
		if ((SmokeUtils.isConnectedToInternet()) && (ignoreLicenseAgreements || ModuleFactory.allowModuleToBeUsed(MODULE_SMS)))
		{
			LOGGER.info("INITIALIZING SMS MODULE...");

			if (!smsModuleInitialized)
			{
				if ((ACCOUNT_SID != null) && (AUTH_TOKEN != null) && (ACCOUNT_SID.length() > 0) && (AUTH_TOKEN.length() > 0))
				{
					// Twilio.init sets the process-wide client credentials that later Twilio calls
					// in this class use, until Twilio.init runs again.
					Twilio.init(ACCOUNT_SID, AUTH_TOKEN);
					success = true;

					if (success)
					{
						// Fetching the account verifies the credentials; getAccountByAccountSID
						// logs an ApiException and returns null, which becomes the outage below.
						Account a = SMSModule.getAccountByAccountSID(SMSModule.ACCOUNT_SID);

						if (a == null)
							throw new ExceptionSolvitorBAEModuleOutage(MODULE_SMS, "SMSModule.init()", "138:SHOT:BUST", null, "Could not retrieve the account for the Account SID and Authentication Token.");

						LOGGER.info("ACCOUNT NAME: " + a.getFriendlyName());
						LOGGER.info("ACCOUNT SID: " + SMSModule.ACCOUNT_SID);

						// Must run before the service update loop and before
						// getMessageServiceByType further down, because both read the maps it
						// fills.
						loadServices();

						LOGGER.info("SMS MODULE INITIALIZED!");

						// UPDATE the message services
						for (SMSMessageService smsMS : MESSAGE_SERVICES_BY_SID.values())
						{
							LOGGER.info(" UPDATING SERVICE: " + smsMS.getServiceFriendlyName());

							// Every loaded service has its inbound request URL reset to
							// TWIML_DO_NOTHING on each successful initialization.
							Service service = Service.updater(smsMS.getMessageServiceSid()).setInboundRequestUrl(TWIML_DO_NOTHING).update();

							LOGGER.info(" SERVICE NAME: " + service.getFriendlyName());
							LOGGER.info(" SERVICE SID: " + service.getSid());
							LOGGER.info(" SERVICE URL: " + service.getInboundRequestUrl());
						}

						// Only on the main station, and only when isSMoKEManayunk is false, are
						// the numbers' voice URLs switched to reject-all calls; that work runs on
						// a background thread, so init does not wait for it.
						if ((!SystemAccess.isSMoKEManayunk()) && (SmokeUtils.getStation().isMainStation()))
						{
							// no call forwarding for now, reject all calls
							String defaultURL = TWIML_REJECT_ALL_CALLS;
							SMSModule.updateTwilioPhoneNumbersWithVoiceURL(defaultURL, false);
						}
					}
				}
				else
				{
					LOGGER.error("SMS MODULE NOT INITIALIZED!");
					LOGGER.error("NEED ACCOUNT_SID AND AUTH_TOKEN.");
				}
			}

			if (success)
			{
				try
				{
					// If the property is missing or its value is null, the catch inserts the
					// property with an empty value and leaves the cached number null. A
					// NumberFormatException from that insert is only printed.
					PREFERRED_STORE_NUMBER = SMoKEProperties.getProperty("twilio_store_preferred_number").getLongValue();

					if (PREFERRED_STORE_NUMBER == null)
						throw new ExceptionPropertyMissing("Setup Preferred Store Number.");
				}
				catch (ExceptionPropertyMissing ex)
				{
					try
					{
						Long defaultNumber = null;

						SMoKEProperty sp = new SMoKEProperty("SMS Module", "twilio_store_preferred_number", "", "The preferred number for the store.", 0, true);
						SMoKEProperties.updateOrInsertProperty(sp, true);

						PREFERRED_STORE_NUMBER = defaultNumber;
					}
					catch (NumberFormatException ex2)
					{
						ex2.printStackTrace();
					}
				}

				// First build of the stats without forcing a refresh, so the opted-in count is
				// queried only when no stats exist yet.
				getSMSNumberStats(false, false);
				LOGGER.info("Store SMS Numbers: " + smsNumberStats.getStoreSMSNumbers());
				LOGGER.info("Opted In Customers: " + smsNumberStats.getOptedInCustomers());
				LOGGER.info("Store SMS Numbers Needed: " + smsNumberStats.getStoreSMSNumbersNeeded());
				LOGGER.info("Need more Store SMS Numbers: " + smsNumberStats.needNumbers());

				/*
				 * AUTO PURCHASE NUMBERS if we need them.
				 */
				int failedAttempts = 0;
				SMSMessageService smsMessageServiceCustomers = SMSModule.getMessageServiceByType("CUSTOMERS");

				if ((SmokeUtils.getStation().isMainStation()) && (smsMessageServiceCustomers != null))
				{
					// Buys one number per pass into the CUSTOMERS service, refreshing only the
					// store-number count after each attempt. It stops once enough numbers exist or
					// after five failed purchases; successful purchases do not count toward that
					// limit. For example, 250 customers and 1 number means two purchases.
					while ((smsNumberStats.needNumbers()) && (failedAttempts < 5))
					{
						boolean successfulPurchase = buyNumber(smsMessageServiceCustomers);
						if (!successfulPurchase)
							failedAttempts++;

						getSMSNumberStats(true, false);

						LOGGER.info("Store SMS Numbers: " + smsNumberStats.getStoreSMSNumbers());
						LOGGER.info("Opted In Customers: " + smsNumberStats.getOptedInCustomers());
						LOGGER.info("Store SMS Numbers Needed: " + smsNumberStats.getStoreSMSNumbersNeeded());
						LOGGER.info("Need more Store SMS Numbers: " + smsNumberStats.needNumbers());
					}
				}

				// Only logged: success stays true here, and isUsable is what reports the module
				// unusable while numbers are short.
				if (smsNumberStats.needNumbers())
					LOGGER.error("Disabling SMS Module until " + smsNumberStats.getStoreSMSNumbersNeeded() + " Store SMS Numbers are purchased");
			}

			smsModuleInitialized = success;

			// The automatic sender thread starts after each successful initialization.
			if (smsModuleInitialized)
			{
				ThreadSendAutoSMS threadSendAutoSMS = new ThreadSendAutoSMS();
				Thread t = new Thread(threadSendAutoSMS);
				t.setName("thread_SMS_Auto_Sender");
				t.start();
			}
		}

		return success;
	}

	/**
	 * Runs ThreadCallForwardingUpdater on a new named thread and returns at once, so callers get
	 * no result or error back from the update.
	 */
	public static void updateTwilioPhoneNumbersWithVoiceURL(String url, boolean onlyCallerIdNumber)
	{
		ThreadCallForwardingUpdater t = new ThreadCallForwardingUpdater(url, onlyCallerIdNumber);
		Thread threadSMSDownloader = new Thread(t);
		threadSMSDownloader.setName(t.getThreadName());
		threadSMSDownloader.start();
	}

	/**
	 * Rebuilds the set on each call from the comma-separated property, keeping its order and
	 * skipping empty entries; for example, "555,,556" yields 555 then 556. With no entries, it
	 * falls back to the store's own area code.
	 */
	public static void loadAreaCodes()
	{
		AREA_CODE_FOR_NUMBERS = new LinkedHashSet<String>();
		// These numbers are ordered in that we try that area code first, then consider another later.

		String s = SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("twilio_area_code_for_numbers");
		String[] areaCodes = s.split(",");
		for (String areaCode : areaCodes)
			if (!areaCode.isEmpty())
				AREA_CODE_FOR_NUMBERS.add(areaCode);

		if (AREA_CODE_FOR_NUMBERS.size() == 0)
		{
			loadStoreAreaCode();
		}
	}
	
	/**
	 * Uses the first three characters of the store phone number as the area code, for example 555
	 * from "5551234567". It saves that code as the property so later loads read it back. A missing
	 * store or phone number is only logged; a non-numeric prefix sends a text to support instead.
	 */
	private static void loadStoreAreaCode()
	{
		Store store = SmokeUtils.getStore();
		
		if (store == null)
		{
			LOGGER.error("SmokeUtils could not retrieve store.");
		}
		else if (store.getStorePhoneNumber() == null)
		{
			LOGGER.error("Store Phone Number is not set.");
		}
		else
		{
			String areaCodeString = store.getStorePhoneNumber().substring(0, 3);

			try
			{
				Integer areaCode = Integer.parseInt(areaCodeString);
				
				SMoKEProperty sp = new SMoKEProperty("SMS Module", "twilio_area_code_for_numbers", areaCode.toString(), "The area code to use when auto purchasing numbers.", 0, true);
				SMoKEProperties.updateOrInsertProperty(sp, true);

				// The property stores the integer's text, while the set gets the value passed
				// through padLeftInt with width 3 and fill "0".
				AREA_CODE_FOR_NUMBERS.add(Utils.padLeftInt(areaCode, 3, "0"));
			}
			catch (NumberFormatException ex2)
			{
				SmokeUtils.sendTextMessageToSupport("INVALID STORE PHONE NUMBER", store.getName() + " does not have a store number set. Auto purchasing SMS numbers is failing.");
			}
		}
	}

	/**
	 * Walks the area codes in order and buys the first number Twilio lists for a code, skipping
	 * the remaining codes once a purchase succeeds. On success, it reloads the service's numbers
	 * and adds them to ALL_NUMBERS so isStoreNumber recognises the new one. An outage is rethrown
	 * to init; other ExceptionSmokeBasic errors are printed, and the next area code is tried.
	 */
	private static boolean buyNumber(SMSMessageService smsMessageService) throws ExceptionSolvitorBAEModuleOutage
	{
		boolean success = false;

		if ((AREA_CODE_FOR_NUMBERS != null) && (AREA_CODE_FOR_NUMBERS.size() > 0))
		{
			for (String areaCodeString : AREA_CODE_FOR_NUMBERS)
			{
				if (!success)
				{
					ResourceSet<Local> resources = searchForPhoneNumbers(Integer.parseInt(areaCodeString));
					ArrayList<SMSAvailablePhoneNumber> numbers = new ArrayList<SMSAvailablePhoneNumber>();

					for (Local resource : resources)
					{
						PhoneNumber number = resource.getPhoneNumber();
						SMSAvailablePhoneNumber tapn = new SMSAvailablePhoneNumber(number);
						numbers.add(tapn);
					}

					if (numbers.size() > 0)
					{
						SMSAvailablePhoneNumber tapn = numbers.get(0);
						try
						{
							String newNumber = phoneNumberPurchaseAndAttachToMessageService(smsMessageService, tapn);
							
							if (newNumber != null)
							{
								smsMessageService.reloadNumbers();
								appendNumbers(smsMessageService.getNumbers().keySet());
								
								success = true;
							}
						}
						catch (ExceptionSolvitorBAEModuleOutage e)
						{
							throw e;
						}
						catch (ExceptionSmokeBasic e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}

		return success;
	}

	/**
	 * Starts from now and keeps the earliest purchase or release date of any message service
	 * number. It then scans months forward from six months before the first day of sales. The
	 * first month with outbound texts offers its start, and a month with only inbound texts offers
	 * its end; either replaces the result only if earlier. For example, sales beginning in July
	 * start the scan in January.
	 */
	private static DateTime getFirstSMSUsageDate()
	{
		LinkedList<SMSMessageServicePhoneNumber> numbers = SmokeUtils.getDB().smsMessageServicePhoneNumberGet(null, false);
		DateTime dateTime = new DateTime();
		for (SMSMessageServicePhoneNumber tmsPN : numbers)
		{
			if ((tmsPN.getDateReleased() != null) && (tmsPN.getDateReleased().isBefore(dateTime)))
				dateTime = tmsPN.getDateReleased();

			if ((tmsPN.getDatePurchased() != null) && (tmsPN.getDatePurchased().isBefore(dateTime)))
				dateTime = tmsPN.getDatePurchased();
		}

		DateTime firstDayOfSales = SmokeUtils.getFirstDayOfSales();

		// get the month
		Month m = Month.getMonth(firstDayOfSales);

		// step back six months
		for (int i = 0; i < 6; i++)
			m = m.getPreviousMonth();

		// Stops at the first month that has any texts, or once a month would start after the
		// current time.
		while (m.getStartMillis() < System.currentTimeMillis())
		{
			Integer smsOutbound = SmokeUtils.getDB().smsGetCount(m.getInterval(), false);
			Integer smsInbound = SmokeUtils.getDB().smsGetCount(m.getInterval(), true);

			if ((smsOutbound != null) && (smsOutbound > 0))
			{
				if (m.getStart().isBefore(dateTime))
					dateTime = m.getStart();
				break;
			}
			else if ((smsInbound != null) && (smsInbound > 0))
			{
				if (m.getEnd().isBefore(dateTime))
					dateTime = m.getEnd();
				break;
			}
			else
			{
				m = m.getNextMonth();
			}
		}

		return dateTime;
	}

	public static void main(String... args)
	{
	}

	/**
	 * Replaces both maps with fresh ones read from the database. ALL_NUMBERS is only added to and
	 * never cleared, so numbers from earlier loads remain. When two rows share a type or SID, the
	 * later row wins.
	 */
	private static void loadServices() throws ExceptionSolvitorBAEModuleOutage
	{
		MESSAGE_SERVICES_BY_TYPE = new LinkedHashMap<>();
		MESSAGE_SERVICES_BY_SID = new LinkedHashMap<>();

		LinkedList<SMSMessageService> services = SmokeUtils.getDB().smsMessageServiceGet(null);
		
		for (SMSMessageService tms : services)
		{
			MESSAGE_SERVICES_BY_TYPE.put(tms.getMessageServiceType(), tms);
			MESSAGE_SERVICES_BY_SID.put(tms.getMessageServiceSid(), tms);
			
			ALL_NUMBERS.addAll(tms.getNumbers().keySet());
		}
	}
	
	/**
	 * Returns null when no service of that type has been loaded, for example before init has run.
	 */
	public static SMSMessageService getMessageServiceByType(String messageServiceType)
	{
		return MESSAGE_SERVICES_BY_TYPE.get(messageServiceType);
	}
	
	public static SMSMessageService getMessageServiceBySid(String messageServiceSid)
	{
		return MESSAGE_SERVICES_BY_SID.get(messageServiceSid);
	}


	public static void appendNumbers(Set<Long> set)
	{
		ALL_NUMBERS.addAll(set);
	}
	
	/**
	 * Exact match against the Long values added by loadServices and appendNumbers; the download
	 * methods call this with the raw parsed number, before any EXTENSION stripping.
	 */
	public static boolean isStoreNumber(Long number)
	{
		return ALL_NUMBERS.contains(number);
	}

	/**
	 * For each message with a sender, an SMS row already matched by message SID only gets its
	 * status and error refreshed. New messages are built, saved and, when addressed to a store
	 * number, checked for consent keywords. Nothing happens until the module is initialized.
	 */
	public static void downloadMessages(DatabaseAccessLocal db, TaskCallback taskCallback)
	{
		if (smsModuleInitialized)
		{
			// reads every message on the account, not limited by time or number
			ResourceSet<Message> messages = Message.reader().read();

			int messagesDownloaded = 0;
			for (Message message : messages)
			{
				if (message.getFrom() != null)
				{
					// The counter advances only when a callback is given, so the "Messages
					// Received" log below also depends on the callback.
					if (taskCallback != null)
					{
						messagesDownloaded++;
						taskCallback.setMinorTaskDescription(messagesDownloaded + " Messages Received");
					}

					SMS sms = db.smsGetIdByMessageSid(message.getSid());

					if (null != sms)
					{
						sms.updateMessage(db, message.getErrorCode(), message.getErrorMessage(), message.getStatus().ordinal());
						sms.updateOrInsert(db);
					}
					else
					{
						boolean isRead = false;

						LOGGER.info("Message SID: " + message.getSid());
						LOGGER.info("Message To: " + message.getTo());
						LOGGER.info("Message From: " + message.getFrom());

						// Long.parseLong accepts the leading plus sign of an E.164 number.
						Long to = Long.parseLong(message.getTo());
						Long from = Long.parseLong(message.getFrom().toString());

						boolean incoming = false;

						// A message sent to a store number is incoming, and the sender is then
						// normalised with EXTENSION. A message sent from a store number is
						// outgoing, is marked read, and has its customer recipient normalised
						// instead.
						if (isStoreNumber(to))
						{
							incoming = true;
						}
						else if (to > EXTENSION)
						{
							to = to - EXTENSION;
						}

						if (isStoreNumber(from))
						{
							isRead = true;
						}
						else if (from > EXTENSION)
						{
							from = from - EXTENSION;
						}

						// Look up the message service by the sid.
						Integer messageServiceId = null;
						SMSMessageService tms = MESSAGE_SERVICES_BY_SID.get(message.getMessagingServiceSid());

						if (null != tms)
							messageServiceId = tms.getId();

						// check replaces emoji with text and trims, before the body is saved and
						// before keyword matching.
						String body = check(message.getBody());

						sms = new SMS(null, message.getSid(), new Timestamp(message.getDateSent().getMillis()), to, from, body,
								message.getStatus().ordinal(), isRead, messageServiceId, incoming, message.getErrorCode(), message.getErrorMessage());
						sms.updateOrInsert(db);

						if (incoming)
						{
							LOGGER.info("SMS RECEIVED FROM " + from + " - " + body);

							// trim and upper
							String bodyUpperCase = body.toUpperCase().trim();

							// check if responding to an invitation SMS
							if (SMS.isInvitationMessage(body))
							{
								// Links the first consent whose notes hold this SMS's message SID
								// to the saved SMS id, then clears the notes so that consent
								// cannot match again.
								LinkedList<SMSConsent> consents = db.smsConsentGet(1, sms.getTo(), false);

								for (SMSConsent consent : consents)
									if ((consent.getNotes() != null) && (consent.getNotes().equals(sms.getMessageSid())))
									{
										consent.setSMSId(sms.getId());
										consent.setNotes(null);
										consent.updateOrInsert(db);
										break;
									}
							}
							else if (SMS.isOptInMessage(bodyUpperCase))
							{
								LinkedList<SMSConsent> smsConsents = db.smsConsentGet(null, sms.getFrom(), true);

								boolean wasOptedOut = false;
								// The first consent returned is treated as the latest. A status of
								// 2, the code an opt-out reply records below, makes this opt-in
								// record code 3 (the gray-list code) instead of 4.
								if (smsConsents.size() > 0)
								{
									SMSConsent smsConsentLatest = smsConsents.get(0);
									if (smsConsentLatest.getStatus() == 2)
									{
										wasOptedOut = true;
									}
								}

								if (wasOptedOut)
									sms.setAsConsentSMS(db, 3, null, null);
								else
									sms.setAsConsentSMS(db, 4, null, null);
								
								// WELCOME TEXT
								LinkedList<HBAccount> results1 = db.getAccount("phonenumber", String.valueOf(from));

								if (results1.size() == 1)// SEND WELCOME TEXT
								{
									SMSMessage tm = new SMSMessage(from,
										"Thank you! You can text here anytime with questions, so add me to your contacts. Thank you, " + SmokeUtils.getStore().getName(),
										"CUSTOMERS");

									sendMessage_NEVER_CALL_THIS_DIRECTLY_ALWAYS_ACCESS_VIA_COPILOT(tm);

									try
									{
										Thread.sleep(10000);
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}

									sendWelcomeAndAutomatedStopMessage(true, results1.get(0).getId(), from);
								}
								else if (results1.size() == 0)
								{
									// no account for this number: nothing is sent
								}
							}
							else if (SMS.isOptOutMessage(bodyUpperCase))
							{
								sms.setAsConsentSMS(db, 2, null, null);
							}
							else if (SMS.isGrayListMessage(bodyUpperCase))
							{
								sms.setAsConsentSMS(db, 3, null, null);
							}
						}
					}

					// Applies to new and existing messages alike; deleteMessageFromSMSModuleOnline
					// only logs a failed delete.
					if (sms.deleteFromSMSModuleOnline())
						deleteMessageFromSMSModuleOnline(sms.getMessageSid());
				}

				// Both statements sit inside the message loop, so they run after every message
				// read, not once at the end.
				if (messagesDownloaded > 0)
					LOGGER.info(messagesDownloaded + " Messages Received!");

				if (taskCallback != null)
					taskCallback.setProgressBarValue(100);
			}
		}
	}

	/**
	 * Sends the rewards welcome text when requested and a rewards program exists. It then waits
	 * ten seconds and sends the STOP reminder through the CUSTOMERS service. The caller is blocked
	 * for at least ten seconds; an interruption is printed and the reminder is still sent.
	 */
	public static void sendWelcomeAndAutomatedStopMessage(boolean sendWelcomeMessage, Integer accountId, Long phoneNumber)
	{
		if (sendWelcomeMessage)
		{
			RewardsProgram rp = SmokeUtils.rewardsProgramGetAndMaybeReload(false);

			if (rp != null)
				rp.sendWelcomeText(accountId);
		}

		try
		{
			Thread.sleep(10000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		SMSMessage tm2 = new SMSMessage(phoneNumber, "One last thing, you can write STOP to get off our list, but you won't get your rewards or event notifications.",
			"CUSTOMERS");
		sendMessage_NEVER_CALL_THIS_DIRECTLY_ALWAYS_ACCESS_VIA_COPILOT(tm2);
	}

	/**
	 * Parses and normalises numbers like downloadMessages, but only for messages whose status
	 * ordinal is in the filter. It returns unsaved SMS objects and skips consent handling. The
	 * list is empty when the module is not initialized.
	 */
	public static LinkedList<SMS> downloadMessagesCurrentlyOnServer(HashSet<Integer> statusFilter)
	{
		LinkedList<SMS> smss = new LinkedList<SMS>();

		if (smsModuleInitialized)
		{
			// reads every message on the account, not limited by time or number
			ResourceSet<Message> messages = Message.reader().read();

			int count = 0;
			for (Message message : messages)
			{
				if (statusFilter.contains(message.getStatus().ordinal()))
				{
					boolean isRead = false;

					Long to = Long.parseLong(message.getTo());
					Long from = Long.parseLong(message.getFrom().toString());

					boolean customerIncomingText = false;

					if (isStoreNumber(to))
					{
						customerIncomingText = true;
					}
					else if (to > EXTENSION)
					{
						to = to - EXTENSION;
					}

					if (isStoreNumber(from))
					{
						isRead = true;
					}
					else if (from > EXTENSION)
					{
						from = from - EXTENSION;
					}

					// Look up the message service by the sid.
					Integer messageServiceId = null;
					SMSMessageService tms = MESSAGE_SERVICES_BY_SID.get(message.getMessagingServiceSid());

					if (null != tms)
						messageServiceId = tms.getId();

					String body = check(message.getBody());

					SMS sms = new SMS(null, message.getSid(), new Timestamp(message.getDateSent().getMillis()), to, from, body, message.getStatus().ordinal(),
							isRead, messageServiceId, customerIncomingText, message.getErrorCode(), message.getErrorMessage());

					smss.add(sms);
				}
			}
		}

		return smss;
	}

	// replaces emoji with their meaning from the database
	private static String check(String text)
	{
		// Each surrogate pair is replaced by the database meaning stored under "U+" plus the
		// lowercase hex of its code point; for example, code point 0x1F600 is looked up as
		// "U+1f600". Both chars of the pair are consumed. Any other char, including a lone
		// surrogate, is copied unchanged, and the result is trimmed.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (((i < (text.length() - 1)) && (Character.isSurrogatePair(c, text.charAt(i + 1)))))
			{
				int codePoint = text.codePointAt(i);
				String hex = "U+" + Integer.toHexString(codePoint);
				String emoji = SmokeUtils.getDB().getEmojiMeaning(hex);
				i++;
				sb.append(emoji);
			}
			else
				sb.append(c);
		}

		return sb.toString().trim();
	}

	public static ResourceSet<Message> getMessages(Long toNumber, Long fromNumber, DateTime dateSent)
	{
		// Each filter is applied only when its argument is non-null; with all three null, every
		// message is read.
		MessageReader reader = Message.reader();

		if (toNumber != null)
			reader.setTo(new PhoneNumber(toNumber.toString()));

		if (fromNumber != null)
			reader.setFrom(new PhoneNumber(fromNumber.toString()));

		if (dateSent != null)
			reader.setDateSent(dateSent);

		return reader.read();
	}

	/**
	 * Returns Twilio's delete result; an ApiException is logged and reported as false.
	 */
	public static boolean deleteMessageFromSMSModuleOnline(String messageSid)
	{
		try
		{
			return Message.deleter(messageSid).delete();
		}
		catch (ApiException ex)
		{
			LOGGER.error(ex);
			return false;
		}
	}
	
	/**
	 * An ApiException is logged and turned into null.
	 */
	public static Message getMessage(String messageSid)
	{
		try
		{
			return Message.fetcher(messageSid).fetch();
		}
		catch (ApiException ex)
		{
			LOGGER.error(ex);
			return null;
		}
	}

	/**
	 * USES key and token to create sub-account and set STORE Application Key
	 * and Token to the same.
	 * Sub-Account will now be the default.
	 */
	public static Account createSubAccount(String masterSid, String masterAuthToken, String subAccountName) throws ExceptionSmokeBasic
	{
		// Switches the process-wide Twilio client to the master credentials; it stays that way
		// until the init call below re-initializes with the sub-account's credentials.
		Twilio.init(masterSid, masterAuthToken);

		Account subaccount = Account.creator().setFriendlyName(subAccountName).create();

		String aSID = subaccount.getSid();
		String aToken = subaccount.getAuthToken();

		LOGGER.info("New Sub Account Created!");
		LOGGER.info("Name: " + subaccount.getFriendlyName());
		LOGGER.info("SID: " + subaccount.getSid());

		// Existing credential properties are updated; if either is missing, both are created
		// fresh, and both are saved either way.
		SMoKEProperty spASID = null;
		SMoKEProperty spAuthToken = null;
		try
		{
			spASID = SMoKEProperties.getProperty("twilio_account_sid");
			spAuthToken = SMoKEProperties.getProperty("twilio_auth_token");

			spASID.setValue(aSID);
			spAuthToken.setValue(aToken);
		}
		catch (ExceptionPropertyMissing e)
		{
			spASID = new SMoKEProperty("SMS Module", "twilio_account_sid", aSID, "Account SID for the Store", 0, true);
			spAuthToken = new SMoKEProperty("SMS Module", "twilio_auth_token", aToken, "Auth Token for the Store", 0, true);
		}

		SMoKEProperties.updateOrInsertProperty(spASID, true);
		SMoKEProperties.updateOrInsertProperty(spAuthToken, true);

		// Clearing both flags makes init reread the properties and rerun Twilio.init with the new
		// sub-account. An outage is reported rather than thrown, so the sub-account is still
		// returned.
		SMSModule.ACCOUNT_SID = null;
		smsModuleInitialized = false;

		try
		{
			SMSModule.init();
		}
		catch (ExceptionSolvitorBAEModuleOutage ex)
		{
			ModuleFactory.reportOutage(ex, "SMSModule.createSubAccount()");
		}

		return subaccount;
	}

	/**
	 * Logs and swallows an ApiException and returns null; init treats that null as bad
	 * credentials.
	 */
	public static Account getAccountByAccountSID(String accountSID) throws ApiException
	{
		Account account = null;

		try
		{
			account = Account.fetcher(accountSID).fetch();
			LOGGER.info("RETREIVED ACCOUNT: " + account.getFriendlyName());
		}
		catch (ApiException ex)
		{
			LOGGER.error(ex.getMessage());
		}

		return account;
	}

	public static ResourceSet<Account> getAccountsByState(String state)
	{
		// Passes the state followed by "_" as the friendly-name filter.
		return getAccountsByFriendlyName(state + "_");
	}

	public static ResourceSet<Account> getAccountsByFriendlyName(String friendlyName)
	{
		return Account.reader().setFriendlyName(friendlyName).read();
	}

	public static void calculateCallUsage()
	{
		// Reads calls over a fixed start and end time and only logs their SIDs.
		ResourceSet<Call> calls = Call.reader().setStartTime(new DateTime(2018, 1, 15, 0, 0)).setEndTime(new DateTime(2019, 8, 30, 0, 0)).read();

		for (Call record : calls)
			LOGGER.info(record.getSid());
	}

	public static void suspendSubaccount(String accountSID)
	{
		Account account = Account.updater(accountSID).setStatus(Account.Status.SUSPENDED).update();

		LOGGER.info("ACCOUNT SUSPENDED " + account.getFriendlyName());
	}

	public static void reactiveSubaccount(String accountSID)
	{
		Account account = Account.updater(accountSID).setStatus(Account.Status.ACTIVE).update();

		LOGGER.info("ACCOUNT REACTIVATED " + account.getFriendlyName());
	}

	public static void permanentlyCloseSubaccount(String accountSID, boolean one, boolean two, boolean three)
	{
		// The account is closed only for the flags true, false, true; any other combination does
		// nothing.
		if ((one) && (!two) && (three))
		{
			Account account = Account.updater(accountSID).setStatus(Account.Status.CLOSED).update();

			LOGGER.info("ACCOUNT PERMANENTLY CLOSED: " + account.getFriendlyName());
		}
	}

	public static Service serviceCreate(String serviceName)
	{
		// The new service gets the same inbound URL that init sets. loadServices reloads from the
		// database, so the service appears in the maps only if it is stored there.
		Service service = Service.creator(serviceName).setInboundRequestUrl(TWIML_DO_NOTHING).create();

		LOGGER.info("CREATED SERVICE NAME: " + service.getFriendlyName());
		LOGGER.info("CREATED SERVICE SID: " + service.getSid());

		try
		{
			loadServices();
		}
		catch (ExceptionSolvitorBAEModuleOutage e)
		{
			ModuleFactory.reportOutage(e, "SMSModule.serviceCreate() -> SMSModule.loadServices()");
		}

		return service;
	}

	public static Service serviceGetByServiceSID(String serviceSID) throws ExceptionSolvitorBAEModuleOutage
	{
		LOGGER.info("FETCHING SERVICE SID: " + serviceSID);

		Service service = null;

		try
		{
			// An ApiException becomes an outage carrying Twilio's message; the purchase method
			// relies on this to stop before buying.
			service = Service.fetcher(serviceSID).fetch();

			LOGGER.info("FETCHED SERVICE NAME: " + service.getFriendlyName());
			LOGGER.info("FETCHED SERVICE SID: " + service.getSid());

			return service;
		}
		catch (ApiException e)
		{
			LOGGER.error(e.getMessage());
			throw new ExceptionSolvitorBAEModuleOutage(MODULE_SMS, "SMSModule.phoneNumberPurchaseAndAttachToMessageService()", "900:SAIL:HOLA", e, "SMS Module Disabled.<br><br>" + e.getMessage());
		}
	}

	public static SMSResult sendMessage_NEVER_CALL_THIS_DIRECTLY_ALWAYS_ACCESS_VIA_COPILOT(SMSMessage smsMessage)
	{
		// Sends through the SID of the service loaded for the message's type, which requires
		// loadServices to have registered that type. The result counts as successful whenever
		// Twilio returns a message, with the error message appended to the status text when there
		// is an error code.
		SMSResult smsR = new SMSResult(smsMessage.getNumber());
		Message message = Message.creator(smsMessage.getNumberObject(), MESSAGE_SERVICES_BY_TYPE.get(smsMessage.getMessageServiceType()).getMessageServiceSid(),
			smsMessage.getMessage()).create();

		if (message != null)
		{
			Message.Status status = message.getStatus();
			String messageStatus = status.toString();

			if (message.getErrorCode() != null)
			{
				messageStatus = messageStatus + " | " + message.getErrorMessage();
			}

			smsR.setMessageSID(message.getSid());
			smsR.setResult(true, messageStatus);
		}
		else
		{
			smsR.setResult(false, "No result returned. On a trip to Never-Never Land!");
		}

		return smsR;
	}

	public static void setPhoneNumberForCustomerSubscriptionUserDefined(Long newPrimaryNumber)
	{
		// Fetches or creates the property, saves the new value, then updates the cache read by
		// getPhoneNumberForCustomerSubscriptionUserDefined.
		SMoKEProperty sp = null;
		try
		{
			sp = SMoKEProperties.getProperty("twilio_store_preferred_number");
		}
		catch (ExceptionPropertyMissing ex)
		{
			try
			{
				sp = new SMoKEProperty("SMS Module", "twilio_store_preferred_number", "", "The preferred number for the store.", 0, true);
				SMoKEProperties.updateOrInsertProperty(sp, true);
			}
			catch (NumberFormatException ex2)
			{
				ex2.printStackTrace();
			}
		}
		sp.setValue(newPrimaryNumber);
		SMoKEProperties.updateOrInsertProperty(sp, true);

		PREFERRED_STORE_NUMBER = newPrimaryNumber;
	}

	public static Long getPhoneNumberForCustomerSubscriptionUserDefined()
	{
		return PREFERRED_STORE_NUMBER;
	}

	public static String buildTWIMLDoNothing()
	{
		// Builds a minimal TwiML document containing only an empty Response element.
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("\r\n");
		sb.append("  <Response>");
		sb.append("\r\n");
		sb.append("  </Response>");

		return sb.toString();
	}

	public static boolean needStoreSMSNumbers(boolean refreshSMSNumberStats, boolean refreshOptedInCount)
	{
		// Delegates to getSMSNumberStats with the same refresh flags.
		TMSCustomersSMSStoreNumbersStatistics stats = getSMSNumberStats(refreshSMSNumberStats, refreshOptedInCount);
		return stats.needNumbers();
	}

	// Initializes the module if needed; usable only when enough store numbers exist.
	public static boolean isUsable()
	{
		// If init fails, the outage is reported and the module is unusable. Once initialized, it
		// refreshes the store-number count (not the opted-in count) and is usable only when no
		// more numbers are needed.
		boolean usable = ModuleFactory.allowModuleToBeUsed(SMSModule.MODULE_SMS);

		if (usable)
		{
			if (!smsModuleInitialized)
			{
				try
				{
					init();
				}
				catch (ExceptionSolvitorBAEModuleOutage ex)
				{
					ModuleFactory.reportOutage(ex, "SMSModule.isUsable()");
					usable = false;
				}
			}

			if (smsModuleInitialized)
				usable = !needStoreSMSNumbers(true, false);
		}

		return usable;
	}

	public static TMSCustomersSMSStoreNumbersStatistics getSMSNumberStats(boolean refreshSMSNumberStats, boolean refreshOptedInCount)
	{
		// Rebuilds only when no stats exist or a refresh is requested. The opted-in count is
		// recomputed only when no stats exist or refreshOptedInCount is also true; otherwise only
		// the store-number count changes.
		if ((smsNumberStats == null) || (refreshSMSNumberStats))
		{
			if ((smsNumberStats == null) || (refreshOptedInCount))
			{
				HashMap<Long, SMSAccount> allAccounts = SmokeUtils.getDB().getAccountsNameAndNumber();

				// Every account returned by getAccountsNameAndNumber counts as an opted-in
				// customer.
				int optedInCustomers = allAccounts.size();

				// Ceiling of customers divided by 100: 250 gives 2 plus 1, so 3; 200 gives 2; 0
				// gives 0.
				int storeSMSNumbersNeeded = optedInCustomers / 100;

				if (optedInCustomers % 100 > 0)
					storeSMSNumbersNeeded += 1;

				// Placeholder zero, replaced below by the CUSTOMERS service's number count when
				// that service exists.
				int storeSMSNumbers = 0;

				LOGGER.trace("optedInCustomers = " + optedInCustomers);
				LOGGER.trace("storeSMSNumbersNeeded = " + storeSMSNumbersNeeded);

				smsNumberStats = new TMSCustomersSMSStoreNumbersStatistics(storeSMSNumbers, optedInCustomers, storeSMSNumbersNeeded);
			}

			SMSMessageService smsMessageService = SMSModule.getMessageServiceByType("CUSTOMERS");

			if (smsMessageService == null)
			{
				smsNumberStats.setErrorMessage("Can't find 'Customers' Message Service. Visit Setup.");
			}
			else
			{
				Integer storeSMSNumbers = smsMessageService.getNumbersCount();

				smsNumberStats.setStoreSMSNumbers(storeSMSNumbers);

				// For example, 250 customers and 2 numbers produce "Must purchase 1 more numbers".
				if (smsNumberStats.needNumbers())
					smsNumberStats.setErrorMessage(
						"<html>Must purchase " + (smsNumberStats.getStoreSMSNumbersNeeded() - storeSMSNumbers) + " more numbers before you can do a campaign.<br><br>" +
							"This is based on the rule of 1 store number per 100 customers.<br><br>" + "You have " + smsNumberStats.getOptedInCustomers() +
							" customers and " + storeSMSNumbers + " numbers.");
			}
		}

		return smsNumberStats;
	}

	public boolean phoneNumberDelete(String phoneNumberSID)
	{
		// Deletes the incoming phone number with this SID and returns Twilio's result.
		return IncomingPhoneNumber.deleter(phoneNumberSID).delete();
	}

	public static ResourceSet<Local> searchForPhoneNumbers(int areaCode)
	{
		// Lists US local numbers in the area code that support SMS, MMS and voice; buyNumber takes
		// the first one.
		return Local.reader("US").setSmsEnabled(true).setMmsEnabled(true).setVoiceEnabled(true).setAreaCode(areaCode).read();
	}

	/**
	 * Purchases the number and links it to the message service.
	 *
	 * @param tms the message service to attach the number to
	 * @param tapn the available number to purchase
	 * @return the new number, or null if it was not found on the service
	 * @throws ExceptionSolvitorBAEModuleOutage if the message service cannot be fetched
	 * @throws ExceptionSmokeBasic if Twilio rejects the purchase or the link
	 */
	public static String phoneNumberPurchaseAndAttachToMessageService(SMSMessageService tms, SMSAvailablePhoneNumber tapn) throws ExceptionSolvitorBAEModuleOutage, ExceptionSmokeBasic
	{
		// The value of the new number, null is fail.
		String newNumber = null;

		String serviceSID = tms.getMessageServiceSid();
		// The service is fetched before buying, so an outage here stops the method before any
		// number is purchased.
		Service service = serviceGetByServiceSID(serviceSID);

		PhoneNumber availableNumber = tapn.getPhoneNumber();

		try
		{
			IncomingPhoneNumber incomingPhoneNumber = IncomingPhoneNumber.creator(availableNumber).create();

			String incomingPhoneNumberSID = incomingPhoneNumber.getSid();

			com.twilio.rest.messaging.v1.service.PhoneNumber linkedPhoneNumber =
					com.twilio.rest.messaging.v1.service.PhoneNumber.creator(serviceSID, incomingPhoneNumberSID).create();

			// Reads back the service's numbers and returns the endpoint only when the new link's
			// SID is among them; otherwise newNumber stays null.
			ResourceSet<com.twilio.rest.messaging.v1.service.PhoneNumber> phoneNumbers = com.twilio.rest.messaging.v1.service.PhoneNumber.reader(service.getSid()).read();

			for (com.twilio.rest.messaging.v1.service.PhoneNumber phoneNumber : phoneNumbers)
			{
				if (phoneNumber.getSid().equals(linkedPhoneNumber.getSid()))
					newNumber = linkedPhoneNumber.getPhoneNumber().getEndpoint();
			}

			return newNumber;
		}
		catch (ApiException ex)
		{
			throw new ExceptionSmokeBasic(ex.getMessage());
		}
	}

	public static void updatePhoneNumbersToUseThisTwimlSolvitorBAEFileServer(String fileSuffix, String twiml, boolean onlyCallerIdNumber)
	{
		// Writes the TwiML to a temp file named with the store tag and suffix, uploads it to the
		// twilio folder on the file server, then applies the returned URL as the numbers' voice
		// URL on a background thread. A failed write, or an upload error (printed), leaves the
		// numbers unchanged.
		String storeTag = SmokeUtils.getStore().getTag();
		File tempFile = new File("./data/temp/" + storeTag + fileSuffix + ".xml");

		boolean fileWritten = Utils.writeString(tempFile.getAbsolutePath(), twiml);

		if (fileWritten)
		{
			String url = null;
			try
			{
				url = HBFileUploader.upload(TWILIO_FOLDER, tempFile);
			}
			catch (ExceptionSmokeBasic e)
			{
				e.printStackTrace();
			}

			if (url != null)
			{
				SMSModule.updateTwilioPhoneNumbersWithVoiceURL(url, onlyCallerIdNumber);
				LOGGER.info(twiml);
				LOGGER.info("URL: " + url);
			}
		}
	}
}
