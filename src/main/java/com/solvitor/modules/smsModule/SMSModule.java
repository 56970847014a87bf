package com.solvitor.modules.smsModule;

import com.bandwidth.iris.sdk.IrisClientException;
import com.bandwidth.iris.sdk.model.OrderError;
import com.bandwidth.iris.sdk.model.OrderResponse;
import com.bandwidth.iris.sdk.model.SipPeer;
import com.bandwidth.iris.sdk.model.Site;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvitor.modules.apiProperties.PropertiesRestAPI;
import com.solvitor.modules.smsModule.api.BW_API_Rest_Messages;
import com.solvitor.modules.smsModule.api.BW_API_Rest_Numbers;
import com.solvitor.modules.smsModule.api.ToroMessageRestAPI;
import com.solvitor.modules.smsModule.api.interceptors.SMSInterceptorAuthorization;
import com.solvitor.modules.smsModule.billing.SmsMDR;
import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.modules.smsModule.data.SMSCampaign;
import com.solvitor.modules.smsModule.data.SmsMenu;
import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.modules.smsModule.data.api.CellProviderLookup;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.modules.smsModule.data.api.phoneNumberLookup.NumberLookupResponse;
import com.solvitor.modules.smsModule.data.api.xml.SipPeerResponse;
import com.solvitor.modules.smsModule.data.api.xml.SiteResponseWithRecommendations;
import com.solvitor.modules.smsModule.data.tcr.Campaign;
import com.solvitor.modules.smsModule.data.threads.TaskForProgressBarSMSUpdateCellProviders;
import com.solvitor.modules.smsModule.data.threads.ThreadSMSEnrollmentProcessor;
import com.solvitor.modules.smsModule.data.threads.ThreadSMSQueue;
import com.solvitor.modules.smsModule.data.threads.ThreadSMSSendAutoCampaigns;
import com.solvitor.modules.smsModule.data.threads.ThreadSMSSender;
import com.solvitor.modules.smsModule.data.twilSMS;
import com.solvitor.modules.smsModule.dataObjects.SMSThread;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSWithAddressRecommendations;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextArea;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * The SMS module: the store's texting through the SMS carrier (registration of the store, its
 * location and its number, sending) and the SMS message server (the messages sent and received,
 * their read, processed and visible state). Messages go out through a local queue (ThreadSMSQueue
 * writes them to the smssent table, ThreadSMSSender sends them); incoming messages are handled by
 * ThreadSMSEnrollmentProcessor.
 */
public class SMSModule
{
	private static final Logger LOGGER = LogManager.getLogger(SMSModule.class);

	/**
	 * Module id of the SMS module in the module factory (licence and billing).
	 */
	public static final int MODULE_SMS = 28;

	/**
	 * Messages to T-Mobile numbers the carrier allows the store each day.
	 */
	public static final int TMOBILE_MESSAGES_PER_DAY = 1900;

	/**
	 * Text must be shorter than this: 2047 characters at most.
	 */
	public static final int MESSAGE_LENGTH_MAX = 2048;

	/**
	 * Settings (SMoKEProperties) that hold the base URLs of the outside services, so a run can point
	 * them elsewhere.
	 */
	public static final String PROPERTY_SMS_MESSAGE_SERVER_URL = "sms_message_server_url";
	public static final String PROPERTY_SMS_CARRIER_DASHBOARD_URL = "sms_carrier_dashboard_url";
	public static final String PROPERTY_SMS_CARRIER_NUMBERS_URL = "sms_carrier_numbers_url";
	public static final String PROPERTY_SMS_CARRIER_MESSAGING_URL = "sms_carrier_messaging_url";

	/**
	 * Global properties with the carrier account of the module.
	 */
	private static final String GLOBAL_BW_ACCOUNT_ID = "BW_ACCOUNT_ID";
	private static final String GLOBAL_BW_API_USERNAME = "BW_API_USERNAME";
	private static final String GLOBAL_BW_API_PASSWORD = "BW_API_PASSWORD";
	private static final String GLOBAL_BW_MESSAGING_APPLICATION_ID = "BW_MESSAGING_APPLICATION_ID";
	private static final String GLOBAL_FORCE_REGISTRATION = "MODULE_MESSAGE_FORCE_REGISTRATION";
	private static final String GLOBAL_FORCE_REGISTRATION_DATE = "MODULE_MESSAGE_FORCE_REGISTRATION_DATE";
	private static final String GLOBAL_HOLIDAY = "MODULE_MESSAGE_HOLIDAY";
	private static final String GLOBAL_HOLIDAY_CUTOFF = "MODULE_MESSAGE_HOLIDAY_CUTOFF";

	/**
	 * Keywords of the carriers for joining and leaving; they are answered whole.
	 */
	private static final List<String> KEYWORDS_OPT_IN = Arrays.asList("START", "UNSTOP", "SUBSCRIBE");
	private static final List<String> KEYWORDS_OPT_OUT = Arrays.asList("STOP", "STOPALL", "UNSUBSCRIBE", "CANCEL", "END", "QUIT");
	private static final List<String> KEYWORDS_HELP = Arrays.asList("HELP", "INFO");
	/**
	 * Words inside a longer message that may mean the customer wants no more messages.
	 */
	private static final List<String> WORDS_OPT_OUT = Arrays.asList("STOP", "STOPALL", "UNSUBSCRIBE", "CANCEL", "QUIT", "REMOVE", "OPT OUT", "OPTOUT");
	/**
	 * Phrases with an opt-out word that are not meant as one, e.g. "I'll stop by later".
	 */
	private static final List<String> PHRASES_GRAY_LIST_POSITIVE = Arrays.asList("STOP BY", "STOPPING BY", "STOP IN", "STOPPING IN", "STOP OVER", "DON'T STOP", "DONT STOP", "NEVER STOP", "WON'T STOP", "WONT STOP");
	private static final List<String> WORDS_HOURS = Arrays.asList("HOUR", "OPEN", "CLOSE");
	private static final List<String> WORDS_QUESTION = Arrays.asList("?", "WHAT", "WHEN", "HOW LATE", "TIME", "ARE YOU");

	/**
	 * Parts of a multi-part message give up room to the header that joins them, hence 153 and 67
	 * instead of 160 and 70.
	 */
	private static final int GSM_SINGLE_SEGMENT = 160;
	private static final int GSM_MULTI_SEGMENT = 153;
	private static final int UNICODE_SINGLE_SEGMENT = 70;
	private static final int UNICODE_MULTI_SEGMENT = 67;
	/**
	 * Text made only of these characters is counted with the GSM sizes. Any other character
	 * switches the whole text to the Unicode sizes.
	 */
	private static final String GSM_CHARACTERS = "@\u00A3$\u00A5\u00E8\u00E9\u00F9\u00EC\u00F2\u00C7\n\u00D8\u00F8\r\u00C5\u00E5\u0394_\u03A6\u0393\u039B\u03A9\u03A0\u03A8\u03A3\u0398\u039E\u00C6\u00E6\u00DF\u00C9 !\"#\u00A4%&'()*+,-./0123456789:;<=>?\u00A1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00C4\u00D6\u00D1\u00DC\u00A7\u00BFabcdefghijklmnopqrstuvwxyz\u00E4\u00F6\u00F1\u00FC\u00E0^{}\\[~]|\u20AC";

	private static ThreadSMSQueue threadSMSQueue = null;
	private static ThreadSMSSender threadSMSSender = null;
	/**
	 * Lets init start the sender and the main-station threads only once per run.
	 */
	private static boolean threadsStarted = false;

	private static ToroMessageRestAPI toroMessageRestAPI = null;
	private static BW_API_Rest_Messages bwApiRestMessages = null;
	private static BW_API_Rest_Numbers bwApiRestNumbers = null;
	private static OkHttpClient bwClient = null;

	private static SmsStoreStatus smsStoreStatus = null;
	private static SmsRegisteredStore smsRegisteredStore = null;
	private static LinkedHashMap<Long, SMSAccount> optedInAccounts = null;
	private static Integer tMobileProviderId = null;
	/**
	 * Kept for the whole run, keyed by order id. Only completed orders are put here.
	 */
	private static HashMap<String, OrderResponse> completedOrders = new HashMap<>();

	// =================================================================================================================
	// ===						START
	// =================================================================================================================

	/**
	 * Starts the module when the store may use it (licence of module 28) and is online: reads the
	 * store's SMS status and starts the sending threads once. Incoming messages are processed by
	 * the main station only. Returns false when the module may not be used.
	 */
	public static synchronized boolean init() throws ExceptionSolvitorBAEModuleOutage
	{
		boolean success = false;
		// Without internet access or a usable module, nothing starts and init returns false.
		if (SmokeUtils.isConnectedToInternet() && SMSReady.isMessageModuleUsableDontStartSMSModule())
		{
			// Reloads the status on every init, so a changed registration is seen.
			SmsStoreStatus sss = getSMSStoreStatus(true);
			if (sss == null)
			{
				throw new ExceptionSolvitorBAEModuleOutage(MODULE_SMS, "SMSModule.init()", "SMS:STORE:STATUS", null, "Unable to retrieve the SMS status of your store.");
			}

			// Called outside the threadsStarted check, so every init also restarts a queue thread
			// that stopped.
			getThreadSMSQueue();

			if (!threadsStarted)
			{
				threadSMSSender = new ThreadSMSSender();
				startThread(threadSMSSender, ThreadSMSSender.NAME);

				if (SmokeUtils.getStation().isMainStation())
				{
					startThread(new ThreadSMSEnrollmentProcessor(), ThreadSMSEnrollmentProcessor.THREAD_NAME);
					startThread(new ThreadSMSSendAutoCampaigns(), ThreadSMSSendAutoCampaigns.NAME);
				}
				threadsStarted = true;
			}
			LOGGER.info("SMS MODULE INITIALIZED!");
			success = true;
		}
		return success;
	}

	private static void startThread(Runnable r, String name)
	{
		Thread t = new Thread(r);
		t.setName(name);
		// Daemon threads do not keep the program running at exit.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The queue thread runs on every station, started on first use and again if it stopped.
	 */
	private static synchronized ThreadSMSQueue getThreadSMSQueue()
	{
		// A finished or idle queue thread is replaced by a new one. The old reference is dropped.
		if (threadSMSQueue == null || threadSMSQueue.isComplete() || !threadSMSQueue.stillDoingThangs())
		{
			threadSMSQueue = new ThreadSMSQueue();
			startThread(threadSMSQueue, ThreadSMSQueue.NAME);
		}
		return threadSMSQueue;
	}

	// =================================================================================================================
	// ===						SETTINGS AND CLIENTS
	// =================================================================================================================

	/**
	 * The base URL of the SMS message server; null until the setting names one, and then the
	 * server is not used.
	 */
	public static String getSMSMessageServerURL()
	{
		return SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_SMS_MESSAGE_SERVER_URL);
	}

	public static String getBW_DashboardURL()
	{
		// The carrier's public API address is the default when the setting is missing.
		return SMoKEProperties.getStringValueSpecifyValueIfMissing(PROPERTY_SMS_CARRIER_DASHBOARD_URL, "https://dashboard.bandwidth.com/api/v1/");
	}

	public static String getBW_NumbersURL()
	{
		return SMoKEProperties.getStringValueSpecifyValueIfMissing(PROPERTY_SMS_CARRIER_NUMBERS_URL, "https://numbers.bandwidth.com/api/v1/");
	}

	private static String getBW_MessagingURL()
	{
		return SMoKEProperties.getStringValueSpecifyValueIfMissing(PROPERTY_SMS_CARRIER_MESSAGING_URL, "https://messaging.bandwidth.com/api/v2/");
	}

	public static String getBW_AccountId()
	{
		return PropertiesRestAPI.getGlobalProperty(GLOBAL_BW_ACCOUNT_ID, null);
	}

	/**
	 * The carrier login as "user:password" for basic authorization.
	 */
	public static String getAuth()
	{
		// A missing username or password becomes an empty string.
		String user = PropertiesRestAPI.getGlobalProperty(GLOBAL_BW_API_USERNAME, "");
		String password = PropertiesRestAPI.getGlobalProperty(GLOBAL_BW_API_PASSWORD, "");
		return user + ":" + password;
	}

	public static synchronized BW_API_Rest_Messages getBW_API_REST_MESSAGES()
	{
		if (bwApiRestMessages == null)
		{
			bwApiRestMessages = new BW_API_Rest_Messages();
		}
		return bwApiRestMessages;
	}

	private static synchronized BW_API_Rest_Numbers getBW_API_REST_NUMBERS()
	{
		if (bwApiRestNumbers == null)
		{
			bwApiRestNumbers = new BW_API_Rest_Numbers();
		}
		return bwApiRestNumbers;
	}

	private static synchronized ToroMessageRestAPI getToroMessageRestAPI()
	{
		if (toroMessageRestAPI == null)
		{
			toroMessageRestAPI = new ToroMessageRestAPI();
		}
		return toroMessageRestAPI;
	}

	private static synchronized OkHttpClient getBW_Client()
	{
		if (bwClient == null)
		{
			// Limited to HTTP/1.1. Every request made with this client passes through
			// SMSInterceptorAuthorization.
			bwClient = new OkHttpClient.Builder()
					.protocols(Arrays.asList(Protocol.HTTP_1_1))
					.addInterceptor(new SMSInterceptorAuthorization())
					.build();
		}
		return bwClient;
	}

	private static String getBW_AccountURL()
	{
		// For account 123 this is the dashboard URL followed by "accounts/123/".
		return getBW_DashboardURL() + "accounts/" + getBW_AccountId() + "/";
	}

	/**
	 * The message server is used only when a setting names it, and only while the store may send
	 * messages, since it answers only to the store's key.
	 */
	private static boolean isMessageServerAvailable()
	{
		// Both the URL setting and the store's permission to send are required.
		return getSMSMessageServerURL() != null && SMSReady.checkModuleMessageSending();
	}

	// =================================================================================================================
	// ===						STORE STATUS AND REGISTRATION
	// =================================================================================================================

	/**
	 * The store's SMS status in the global database, kept until reload is asked; created there when
	 * the store has none. Null when offline.
	 */
	public static synchronized SmsStoreStatus getSMSStoreStatus(boolean reload)
	{
		if (smsStoreStatus == null || reload)
		{
			smsStoreStatus = SmokeUtils.getStore().getSMSStoreStatus(true);
		}
		return smsStoreStatus;
	}

	/**
	 * The store's SMS registration, kept until reload is asked; a new one (not saved yet) when the
	 * store has none. Null when offline.
	 */
	public static synchronized SmsRegisteredStore getSMSRegisteredStore(boolean reload)
	{
		if (smsRegisteredStore == null || reload)
		{
			smsRegisteredStore = SmokeUtils.getStore().getSMSRegisteredStore(true);
		}
		return smsRegisteredStore;
	}

	/**
	 * Copies the registration into the store's SMS status and saves it.
	 */
	public static void smsStoreStatusUpdate(SmsRegisteredStore srs)
	{
		SmsStoreStatus sss = getSMSStoreStatus(true);
		// Nothing is saved when either the status or the registration is null.
		if (sss != null && srs != null)
		{
			sss.updateRegistration(srs);
			// The cached registration becomes the one passed in, without a reload.
			smsRegisteredStore = srs;
		}
	}

	/**
	 * The store's texting number; null until one was ordered and received.
	 */
	public static Long getPhoneNumber()
	{
		Long number = null;
		SmsRegisteredStore srs = getSMSRegisteredStore(false);
		if (srs != null)
		{
			number = srs.getBwPhoneNumber();
		}
		return number;
	}

	public static boolean hasPhoneNumber()
	{
		return getPhoneNumber() != null;
	}

	/**
	 * The registration ids of the store, one per line, for messages to support.
	 */
	public static String getStoreDetails()
	{
		String s = "";
		SmsRegisteredStore srs = getSMSRegisteredStore(false);
		if (srs != null)
		{
			s += "Name: " + srs.getFormattedName() + "\n";
			s += "Site: " + srs.getBwSiteId() + "\n";
			s += "Location: " + srs.getBwLocationId() + "\n";
			s += "Brand: " + srs.getBwTCR_BrandId() + "\n";
			s += "Campaign: " + srs.getBwCampaignRegistryId() + "\n";
			s += "Phone Number: " + srs.getBwPhoneNumber() + "\n";
			s += "Order: " + srs.getBwPhoneNumberOrderId() + "\n";
			s += "Number Linked: " + srs.isNumberLinked() + "\n";
		}
		return s;
	}

	/**
	 * When the campaign was submitted to the registry, as the registry reports it; null without a
	 * campaign.
	 */
	public static DateTime getCampaignSubmissionDate()
	{
		DateTime submitted = null;
		SmsRegisteredStore srs = getSMSRegisteredStore(false);
		if (srs != null)
		{
			try
			{
				Campaign c = srs.tcrCampaignGet(false);
				if (c != null && c.getCreateDate() != null)
				{
					// DateTime.parse throws IllegalArgumentException on an unreadable date. That
					// is caught below, and null is returned.
					submitted = DateTime.parse(c.getCreateDate());
				}
			}
			catch (ToroExceptionSMSBasic e)
			{
				LOGGER.error(e.getMessageWithOutHTML());
			}
			catch (IllegalArgumentException e)
			{
				LOGGER.error("Campaign submission date not readable. " + e.getMessage());
			}
		}
		return submitted;
	}

	/**
	 * Weekdays from the day after the submission through today; 0 without a submission.
	 */
	public static int getCampaignSubmissionBusinessDaysSince()
	{
		int businessDays = 0;
		DateTime submitted = getCampaignSubmissionDate();
		if (submitted != null)
		{
			// Starts the day after submission. A Friday submission counted on Monday gives 1. A
			// submission made today gives 0.
			DateTime day = submitted.withTimeAtStartOfDay().plusDays(1);
			DateTime today = DateTime.now().withTimeAtStartOfDay();
			while (!day.isAfter(today))
			{
				int dayOfWeek = day.getDayOfWeek();
				if (dayOfWeek != DateTimeConstants.SATURDAY && dayOfWeek != DateTimeConstants.SUNDAY)
				{
					businessDays++;
				}
				day = day.plusDays(1);
			}
		}
		return businessDays;
	}

	/**
	 * Why campaigns cannot be sent now, as the campaign status tells it.
	 */
	public static String getCampaignScheduleMessage()
	{
		return SMSReady.getSendingCampaignsButtonVariables().getMessage();
	}

	/**
	 * Whether stores are pressed to register for SMS (global setting).
	 */
	public static boolean forceRegistration()
	{
		return PropertiesRestAPI.getGlobalPropertyAsBoolean(GLOBAL_FORCE_REGISTRATION, false);
	}

	/**
	 * From when the rewards program needs the SMS registration (global setting); 1 January 2024
	 * when none is set.
	 */
	public static DateTime getForcedDate()
	{
		DateTime forced = parseDateTime(PropertiesRestAPI.getGlobalProperty(GLOBAL_FORCE_REGISTRATION_DATE, null));
		if (forced == null)
		{
			forced = new DateTime(2024, 1, 1, 0, 0);
		}
		return forced;
	}

	/**
	 * The next holiday for which registrations are expedited (global setting), or null.
	 */
	public static String getHoliday()
	{
		return PropertiesRestAPI.getGlobalProperty(GLOBAL_HOLIDAY, null);
	}

	/**
	 * Until when registrations are expedited for the holiday (global setting), or null.
	 */
	public static DateTime getHolidayCutoff()
	{
		return parseDateTime(PropertiesRestAPI.getGlobalProperty(GLOBAL_HOLIDAY_CUTOFF, null));
	}

	private static DateTime parseDateTime(String s)
	{
		DateTime dt = null;
		// Blank or unreadable text gives null. Unreadable text is logged.
		if (s != null && s.strip().length() > 0)
		{
			try
			{
				dt = DateTime.parse(s.strip());
			}
			catch (IllegalArgumentException e)
			{
				LOGGER.error("Not a date: " + s);
			}
		}
		return dt;
	}

	// =================================================================================================================
	// ===						CARRIER: SITE, LOCATION, NUMBER, CAMPAIGN
	// =================================================================================================================

	/**
	 * Creates the store's sub-account (site) at the carrier with the store's address. An address
	 * the carrier cannot verify comes back as ToroExceptionSMSWithAddressRecommendations.
	 */
	public static Site subaccountCreateForStore(SmsRegisteredStore srs) throws ToroExceptionSMSBasic
	{
		// element() escapes every value for XML.
		String xml = "<Site>"
				+ element("Name", srs.getFormattedName())
				+ element("Description", SmokeUtils.getStore().getIdStateName())
				+ "<Address>"
				+ element("HouseNumber", srs.getStoreStreetNumber())
				+ element("StreetName", srs.getStoreStreet())
				+ element("City", srs.getStoreCity())
				+ element("StateCode", srs.getStoreState())
				+ element("Zip", srs.getStoreZip())
				+ element("Country", srs.getStoreCountry())
				+ element("AddressType", "Service")
				+ "</Address>"
				+ "</Site>";

		Response response = bwPost(getBW_AccountURL() + "sites", xml);
		// bodyOf closes the response. The status code is still read from it afterwards.
		String body = bodyOf(response);
		SiteResponseWithRecommendations srwr = fromXml(body, SiteResponseWithRecommendations.class);

		// An empty reply body parses to null.
		if (srwr == null)
		{
			throw new ToroExceptionSMSBasic("Failed to create the account. Code: " + response.code());
		}
		// Checked before the success code, so the caller gets the address the carrier recommends.
		if (srwr.getAddressErrorDescription() != null && srwr.getAddressErrorDescription().getRecommendedAddress() != null)
		{
			throw new ToroExceptionSMSWithAddressRecommendations(srwr);
		}
		if (!response.isSuccessful() || srwr.getSite() == null)
		{
			// Prefers the carrier's own status message over the bare HTTP code.
			if (srwr.getResponseStatus() != null)
			{
				throw new ToroExceptionSMSBasic(srwr.getResponseStatus());
			}
			throw new ToroExceptionSMSBasic("Failed to create the account. Code: " + response.code());
		}
		return srwr.getSite();
	}

	/**
	 * Creates the store's location (SIP peer) in the site, turns on SMS and MMS for it and links it
	 * to the messaging application.
	 */
	public static SipPeer locationCreate(Integer siteId) throws ToroExceptionSMSBasic
	{
		if (siteId == null)
		{
			throw new ToroExceptionSMSBasic(ToroExceptionSMSBasic.TORO_ERROR_LOCATION_CREATE_NO_SITE_ID_PASSED_IN);
		}

		String siteURL = getBW_AccountURL() + "sites/" + siteId;
		Response siteResponse = bwGet(siteURL);
		SiteResponseWithRecommendations srwr = fromXml(bodyOf(siteResponse), SiteResponseWithRecommendations.class);
		if (!siteResponse.isSuccessful() || srwr == null || srwr.getSite() == null)
		{
			throw new ToroExceptionSMSBasic(ToroExceptionSMSBasic.TORO_ERROR_LOCATION_CREATE_NO_SITE_RETRIEVED);
		}

		SmsRegisteredStore srs = getSMSRegisteredStore(false);
		// Without a registration, the site id becomes the peer name.
		String peerName = srs != null ? srs.getFormattedName() : String.valueOf(siteId);
		String xml = "<SipPeer>" + element("PeerName", peerName) + element("IsDefaultPeer", "true") + "</SipPeer>";

		Response created = bwPost(siteURL + "/sippeers", xml);
		String createdBody = bodyOf(created);
		if (!created.isSuccessful())
		{
			SipPeerResponse spr = fromXml(createdBody, SipPeerResponse.class);
			if (spr != null && spr.getResponseStatus() != null)
			{
				throw new ToroExceptionSMSBasic(spr.getResponseStatus());
			}
			throw new ToroExceptionSMSBasic("Failed to create the location. Code: " + created.code());
		}

		// The new location's id is the last part of the Location header.
		String location = created.header("Location");
		String peerId = location == null ? null : location.substring(location.lastIndexOf("/") + 1);
		String peerURL = siteURL + "/sippeers/" + peerId;

		String sms = "<SipPeerSmsFeature><SipPeerSmsFeatureSettings>"
				+ element("TollFree", "false") + element("ShortCode", "false") + element("Protected", "false")
				+ element("Zone1", "true") + element("Zone2", "false") + element("Zone3", "false") + element("Zone4", "false") + element("Zone5", "false")
				+ "</SipPeerSmsFeatureSettings><HttpSettings/></SipPeerSmsFeature>";
		Response smsResponse = bwPost(peerURL + "/products/messaging/features/sms", sms);
		// Closed before the check, since only the status code is needed.
		close(smsResponse);
		if (!smsResponse.isSuccessful())
		{
			throw new ToroExceptionSMSBasic(ToroExceptionSMSBasic.TORO_ERROR_LOCATION_CREATE_FAILED_TO_ENABLE_SMS);
		}

		String mms = "<MmsFeature><MmsSettings>" + element("Protocol", "HTTP") + "</MmsSettings>"
				+ "<Protocols><HTTP><HttpSettings/></HTTP></Protocols></MmsFeature>";
		Response mmsResponse = bwPost(peerURL + "/products/messaging/features/mms", mms);
		close(mmsResponse);
		if (!mmsResponse.isSuccessful())
		{
			throw new ToroExceptionSMSBasic(ToroExceptionSMSBasic.TORO_ERROR_LOCATION_CREATE_FAILED_TO_ENABLE_MMS);
		}

		String application = "<ApplicationsSettings>"
				+ element("HttpMessagingV2AppId", PropertiesRestAPI.getGlobalProperty(GLOBAL_BW_MESSAGING_APPLICATION_ID, ""))
				+ "</ApplicationsSettings>";
		Response applicationResponse = bwPut(peerURL + "/products/messaging/applicationSettings", application);
		close(applicationResponse);
		if (!applicationResponse.isSuccessful())
		{
			throw new ToroExceptionSMSBasic(ToroExceptionSMSBasic.TORO_ERROR_LOCATION_CREATE_FAILED_TO_ENABLE_SMS);
		}

		// Read back so the caller gets the location as the carrier holds it after the features
		// were set.
		Response peerResponse = bwGet(peerURL);
		SipPeerResponse spr = fromXml(bodyOf(peerResponse), SipPeerResponse.class);
		if (spr == null || spr.getSipPeer() == null)
		{
			throw new ToroExceptionSMSBasic("Location " + peerId + " was created, but could not be read back. Contact Support!");
		}
		return spr.getSipPeer();
	}

	/**
	 * Orders numbers of the area code for the store's site and location. A refused order throws
	 * IrisClientException with the carrier's error.
	 */
	public static OrderResponse phoneNumberOrderCreate(String areaCode, int quantity) throws IrisClientException, ToroExceptionSMSBasic
	{
		SmsRegisteredStore srs = getSMSRegisteredStore(false);
		if (srs == null || srs.getBwSiteId() == null)
		{
			throw new ToroExceptionSMSBasic(ToroExceptionSMSBasic.TORO_ERROR_LOCATION_CREATE_NO_SITE_ID_PASSED_IN);
		}

		String xml = "<Order>"
				+ element("Name", srs.getFormattedName() + " " + areaCode)
				+ element("SiteId", String.valueOf(srs.getBwSiteId()))
				+ (srs.getBwLocationId() == null ? "" : element("PeerId", String.valueOf(srs.getBwLocationId())))
				+ "<AreaCodeSearchAndOrderType>"
				+ element("AreaCode", areaCode)
				+ element("Quantity", String.valueOf(quantity))
				+ "</AreaCodeSearchAndOrderType>"
				+ "</Order>";

		Response response = bwPost(getBW_AccountURL() + "orders", xml);
		OrderResponse or = fromXml(bodyOf(response), OrderResponse.class);
		if (!response.isSuccessful() || or == null || or.getOrder() == null)
		{
			String errorCode = null;
			String description = "Order failed.";
			if (or != null && or.getResponseStatus() != null)
			{
				errorCode = or.getResponseStatus().getErrorCode();
				description = or.getResponseStatus().getDescription();
			}
			// Carries the carrier's error code and description when the reply has them. Otherwise
			// "Order failed." with the HTTP code.
			throw new IrisClientException(description, errorCode, response.code());
		}
		return or;
	}

	/**
	 * Reads a number order. A completed order does not change any more, so it is read once unless
	 * refresh is asked. An order that failed because the area code has no numbers throws error 14,
	 * after which a new order may be placed.
	 */
	public static OrderResponse phoneNumberOrderGet(String orderId, boolean refresh) throws ToroExceptionSMSBasic
	{
		OrderResponse or = null;
		if (orderId != null)
		{
			// refresh skips the cache. The fresh result is cached again only when complete.
			or = refresh ? null : completedOrders.get(orderId);
			if (or == null)
			{
				Response response = bwGet(getBW_AccountURL() + "orders/" + orderId);
				or = fromXml(bodyOf(response), OrderResponse.class);
				if (or != null && "COMPLETE".equals(or.getOrderStatus()))
				{
					completedOrders.put(orderId, or);
				}
			}

			// Only a failed order with no numbers is checked. Other failures are returned to the
			// caller.
			if (or != null && "FAILED".equals(or.getOrderStatus()) && (or.getTelephoneNumbers() == null || or.getTelephoneNumbers().isEmpty()))
			{
				List<OrderError> errors = or.getErrorList();
				boolean noNumbers = errors == null || errors.isEmpty();
				if (!noNumbers)
				{
					String description = errors.get(0).getDescription();
					// No errors at all, or a first error mentioning "available", counts as no
					// numbers in the area code.
					noNumbers = description != null && description.toLowerCase().contains("available");
				}
				if (noNumbers)
				{
					throw new ToroExceptionSMSBasic(ToroExceptionSMSBasic.TORO_ERROR_NUMBER_PURCHASE_FAILED);
				}
			}
		}
		return or;
	}

	public static String phoneNumberOrderGetStatus(String orderId, boolean refresh) throws ToroExceptionSMSBasic
	{
		String status = null;
		OrderResponse or = phoneNumberOrderGet(orderId, refresh);
		if (or != null)
		{
			status = or.getOrderStatus();
		}
		return status;
	}

	/**
	 * Links the store's number to its campaign; "COMPLETE" once linked, otherwise the status of
	 * the link order.
	 */
	public static String phoneNumberLinkToCampaign(SmsRegisteredStore srs) throws ToroExceptionSMSBasic
	{
		return getBW_API_REST_MESSAGES().tcrCampaignLinkPhoneNumber(srs);
	}

	public static boolean isPhoneNumberLinked(Long phoneNumber, String campaignId) throws ToroExceptionSMSBasic
	{
		return getBW_API_REST_MESSAGES().tcr_campaignGetAttachedPhoneNumbers(phoneNumber, campaignId);
	}

	// =================================================================================================================
	// ===						BILLING REPORTS (MDR)
	// =================================================================================================================

	public static SmsMDR mdrCreate(int year, int month) throws ToroExceptionSMSBasic
	{
		return getBW_API_REST_MESSAGES().mdrCreate(year, month);
	}

	/**
	 * A report still being made gets its status refreshed; a finished one is downloaded.
	 */
	public static SmsMDR mdrUpdateStatus(SmsMDR mdr) throws ToroExceptionSMSBasic
	{
		// Whether the report is ready tells mdrGet to download it rather than only refresh its
		// status.
		return getBW_API_REST_MESSAGES().mdrGet(mdr, mdr.isReadyForDownload());
	}

	// =================================================================================================================
	// ===						CELL PROVIDERS
	// =================================================================================================================

	/**
	 * Looks up the carrier and line type of a number. An earlier lookup of the number is used
	 * again unless a new one is forced; a new lookup is waited for up to about ten seconds. Null
	 * when the lookup could not be placed (also while the store may not use the SMS module).
	 */
	public static CellProviderLookup getPhoneNumberProvider(DatabaseAccessLocal db, Integer accountId, long phoneNumber, Integer userId, boolean forceNewLookup)
	{
		if (db == null)
		{
			db = SmokeUtils.getDB();
		}

		CellProviderLookup cpl = null;
		try
		{
			if (!forceNewLookup)
			{
				// The latest stored lookup is reused, even one that is not complete yet.
				cpl = db.cellProviderLookupGetLatest(phoneNumber);
			}

			// the carrier is asked only while the store may use the SMS module
			boolean smsModuleUsable = SMSReady.checkModule();
			if (cpl == null && smsModuleUsable)
			{
				NumberLookupResponse nlr = getBW_API_REST_NUMBERS().phoneNumberLookup(phoneNumber);
				if (nlr != null)
				{
					cpl = new CellProviderLookup(phoneNumber, accountId, userId, nlr);
					cpl.updateOrInsert(db);
				}
			}

			int tries = 0;
			// At most 10 polls, 1 second apart. That is the ten-second wait.
			while (smsModuleUsable && cpl != null && !cpl.isComplete() && tries < 10)
			{
				Thread.sleep(1000);
				cpl = getBW_API_REST_NUMBERS().phoneNumberLookupRequest(cpl);
				tries++;
			}

			if (cpl != null)
			{
				// Saved again after polling, also when the lookup did not complete in time.
				cpl.updateOrInsert(db);
			}
		}
		catch (ToroExceptionSMSBasic e)
		{
			LOGGER.error(e.getMessageWithOutHTML());
		}
		catch (InterruptedException e)
		{
			LOGGER.error(e);
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
		}
		return cpl;
	}

	/**
	 * Active accounts with a ten-digit number whose carrier or line type is not known yet.
	 */
	public static LinkedList<Integer> cellProvidersGetAccountIdsWithout(DatabaseAccessLocal db)
	{
		// Only ten-digit numbers are looked up.
		return db.getIntegersLinkedList("select id from account where isActive = 1 and phoneNumber is not null and length(phoneNumber) = 10 and (cellProvider is null or isCellPhone is null)", null);
	}

	/**
	 * Looks up the carrier of every account that lacks one; true when any account got one.
	 */
	public static boolean cellProvidersEnsureAllAccountsAreCompleteNoDialog(DatabaseAccessLocal db)
	{
		LinkedList<Integer> before = cellProvidersGetAccountIdsWithout(db);
		for (Integer accountId : before)
		{
			HBAccount a = db.accountGetById(accountId);
			if (a != null)
			{
				a.updatePhoneNumberProvider(db, -1);
			}
		}
		// The second query is skipped when nothing needed a lookup. True only when the list got
		// shorter.
		LinkedList<Integer> after = before.isEmpty() ? before : cellProvidersGetAccountIdsWithout(db);
		return after.size() < before.size();
	}

	/**
	 * The same with a progress bar; with askFirst the user is told how many accounts need it and
	 * asked before it starts.
	 */
	public static void cellProvidersEnsureAllAccountsAreCompleteWithDialog(DatabaseAccessLocal db, boolean askFirst, HBUser user)
	{
		int count = cellProvidersGetAccountIdsWithout(db).size();
		if (count == 0)
		{
			Utils.showMessageInformation("Every account already has its cell provider.");
		}
		else if (!askFirst || Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "Cell Providers?", count + " accounts need their cell provider looked up.<br><br>Look them up now?"))
		{
			DialogProgressBar d = new DialogProgressBar(user, new TaskForProgressBarSMSUpdateCellProviders());
			d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
			d.setVisible(true);
		}
	}

	/**
	 * The id of T-Mobile among the cell providers found so far, or null when no number of it was
	 * looked up yet.
	 */
	public static synchronized Integer getTMobile()
	{
		if (tMobileProviderId == null)
		{
			// Cached once found. While no provider matches, every call reads the providers again.
			HashMap<Integer, String> providers = SmokeUtils.getDB().cellProviderGet();
			for (Integer id : providers.keySet())
			{
				String provider = providers.get(id);
				// Ignores case and spaces, e.g. "T-Mobile USA" becomes "T-MOBILEUSA" and matches.
				if (provider != null && provider.toUpperCase().replace(" ", "").contains("T-MOBILE"))
				{
					tMobileProviderId = id;
					break;
				}
			}
		}
		return tMobileProviderId;
	}

	// =================================================================================================================
	// ===						OPTED IN COUNTS AND LIMITS
	// =================================================================================================================

	private static synchronized LinkedHashMap<Long, SMSAccount> getOptedInAccounts(boolean reload)
	{
		if (optedInAccounts == null || reload)
		{
			optedInAccounts = SmokeUtils.getDB().getOptedInAccounts();
		}
		return optedInAccounts;
	}

	public static int getOptedInCount(boolean reload)
	{
		return getOptedInAccounts(reload).size();
	}

	public static int getOptedInCountTMobile(boolean reload)
	{
		int count = 0;
		for (SMSAccount a : getOptedInAccounts(reload).values())
		{
			if (a.isProviderTMobile())
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Messages sent since midnight to numbers of T-Mobile.
	 */
	public static int getTMobileMessageCountForToday()
	{
		int count = 0;
		Integer tMobile = getTMobile();
		if (tMobile != null)
		{
			// Counts from local midnight. The provider column holds the cell provider id.
			Integer sent = SmokeUtils.getDB().getIntegerResult("select count(*) from smssent where sentDate >= ? and provider = ?", DateTime.now().withTimeAtStartOfDay(), tMobile, true);
			if (sent != null)
			{
				count = sent;
			}
		}
		return count;
	}

	public static int getTMobileMessageRemainingForToday()
	{
		// Never below 0. With 1950 sent it is 0.
		return Math.max(0, TMOBILE_MESSAGES_PER_DAY - getTMobileMessageCountForToday());
	}

	// =================================================================================================================
	// ===						SENDING
	// =================================================================================================================

	/**
	 * Puts the message in the local queue; ThreadSMSSender sends it.
	 */
	public static boolean queueSms(SmsSent sms)
	{
		boolean queued = false;
		// A message without a number is not queued, and false is returned.
		if (sms != null && sms.getPhoneNumber() != null)
		{
			queued = getThreadSMSQueue().sendTextMessage(sms);
		}
		return queued;
	}

	/**
	 * Queues the welcome (invitation) text for the account; false, with the reason shown, when the
	 * store may not send messages or the account has no number.
	 */
	public static boolean sendWelcomeText(Component component, HBUser user, HBAccount account)
	{
		boolean sent = false;
		if (!SMSReady.checkModuleMessageSending())
		{
			Utils.showMessageWarning(component, SMSReady.getSendingMessagesButtonVariables().getMessage());
		}
		else if (account == null || account.getPhoneNumber() <= 0)
		{
			Utils.showMessageWarning(component, "The account has no phone number.");
		}
		else
		{
			sent = getThreadSMSQueue().sendWelcomeTextMessage(user, account);
		}
		return sent;
	}

	/**
	 * After a manual opt in: sends the account its welcome coupon when wanted, then reminds the
	 * number how to leave the list.
	 */
	public static void sendWelcomeCoupon(boolean sendCoupon, HBAccount account, long phoneNumber)
	{
		if (sendCoupon && account != null)
		{
			RewardsProgram rp = RewardsProgramFactory.getRewardsProgram(account.getRewardsProgramId());
			if (rp != null)
			{
				rp.sendWelcomeText(account.getId());
			}
		}

		// The reminder goes out whether or not a coupon was sent.
		SmsSent stop = new SmsSent(phoneNumber, "One last thing, you can write STOP to get off our list, but you won't get your rewards or event notifications.", null, false);
		stop.tagAsStopHelp();
		queueSms(stop);
	}

	/**
	 * Sends the store's hours to the number.
	 */
	public static void sendSMS_Hours(Long phoneNumber)
	{
		SmsSent sms = new SmsSent(phoneNumber, SmsMenu.getHours(true), null, false);
		sms.tagAsMenuConversation();
		queueSms(sms);
	}

	/**
	 * Sends one queued message through the carrier from the store's number and saves it as sent.
	 * Returns the carrier's message id, or null when the carrier could not be reached or answered
	 * with a server error (the message stays queued). Text the carrier refuses, or text that is
	 * too long, throws.
	 */
	public static String send_NEVER_CALL_DIRECTLYX(DatabaseAccessLocal db, SmsSent message) throws ToroExceptionSMSBasic
	{
		String messageId = null;
		String text = message.getText();
		// Same limit as isTextValid. Checked before any request is made.
		if (text.length() >= MESSAGE_LENGTH_MAX)
		{
			throw new ToroExceptionSMSBasic(ToroExceptionSMSBasic.TORO_ERROR_CODE_MESSAGE_IS_TOO_LONG);
		}
		Long from = getPhoneNumber();
		if (from == null)
		{
			throw new ToroExceptionSMSBasic(ToroExceptionSMSBasic.TORO_ERROR_NO_PHONE_NUMBER);
		}

		ObjectMapper om = new ObjectMapper();
		ObjectNode body = om.createObjectNode();
		body.put("applicationId", PropertiesRestAPI.getGlobalProperty(GLOBAL_BW_MESSAGING_APPLICATION_ID, ""));
		// Numbers are kept without a country code, so "+1" is added, e.g. 5551234567 becomes
		// "+15551234567".
		body.put("from", "+1" + from);
		ArrayNode to = body.putArray("to");
		to.add("+1" + message.getPhoneNumber());
		body.put("text", text);
		if (message.getTag() != null)
		{
			body.put("tag", message.getTag());
		}
		if (message.isMMS())
		{
			// An empty media array marks the message as MMS.
			body.putArray("media");
		}

		String url = getBW_MessagingURL() + "users/" + getBW_AccountId() + "/messages";
		Response response = null;
		try
		{
			Request request = new Request.Builder()
					.url(url)
					.post(RequestBody.create(om.writeValueAsString(body), Utils.MEDIA_TYPE_JSON))
					.build();
			response = getBW_Client().newCall(request).execute();
			String json = response.body().string();

			if (response.isSuccessful())
			{
				JsonNode sent = om.readTree(json);
				messageId = sent.path("id").asText(null);
				// Uses the carrier's segment count. If the reply has none, the local count is
				// used.
				int segmentCount = sent.path("segmentCount").asInt(getSegmentCount(text));
				message.setSent(messageId, segmentCount, json);
				// Saved as sent only after the carrier accepted it.
				message.updateOrInsert(db);
			}
			else if (response.code() >= 400 && response.code() < 500)
			{
				throw new ToroExceptionSMSBasic("Message refused. Code: " + response.code() + "<br>" + json);
			}
			else
			{
				LOGGER.error("CARRIER ERROR " + response.code() + " -> " + json);
			}
		}
		catch (IOException e)
		{
			// A network failure also returns null, leaving the message queued.
			LOGGER.error("FAILED TO SEND TO " + message.getPhoneNumber(), e);
		}
		finally
		{
			// The response is closed on every path.
			close(response);
		}
		return messageId;
	}

	/**
	 * Gives the message server the text of a sent message (the carrier's reply saved with it).
	 */
	public static boolean letServerKnowAboutSentTextMessageText(SmsSent sms)
	{
		boolean told = false;
		if (getSMSMessageServerURL() != null)
		{
			// Needs only the URL setting, unlike the message reads, which also need permission to
			// send.
			told = getToroMessageRestAPI().updateMessageText(sms.getJSON());
		}
		return told;
	}

	// =================================================================================================================
	// ===						LEGACY NOTIFICATION
	// =================================================================================================================

	/**
	 * Whether the customers were told of the store's new number.
	 */
	public static boolean legacyNotificationCampaign_hasBeenSent()
	{
		SmsStoreStatus sss = getSMSStoreStatus(false);
		return sss != null && sss.isLegacyCampaignSent();
	}

	public static boolean legacyNotificationCampaign_isAllowed()
	{
		return SMSReady.checkModuleMessageSendingCampaignsLegacyIsAllowed();
	}

	/**
	 * Tells every opted-in customer the store's new texting number, and records that it was sent.
	 */
	public static void legacyNotificationCampaign_send()
	{
		Long number = getPhoneNumber();
		if (number == null)
		{
			Utils.showMessageError("Your store has no phone number yet.");
		}
		else if (legacyNotificationCampaign_isAllowed() && !legacyNotificationCampaign_hasBeenSent())
		{
			Store store = SmokeUtils.getStore();
			String text = "Hi! " + store.getName() + " is texting you from a new number: " + Utils.formatPhoneNumber(number)
					+ ". Save it to your contacts to keep getting your rewards and specials.\n\nReply 'STOP' to unsubscribe.";
			String tag = SmsSent.createCampaignTagForCampaignId(SMSCampaign.LEGACY_CAMPAIGN_ID);

			int count = 0;
			// Reloads the opted-in list so recent opt-ins are told too.
			for (SMSAccount a : getOptedInAccounts(true).values())
			{
				if (queueSms(new SmsSent(a.getPhoneNumber(), text, tag, false)))
				{
					count++;
				}
			}
			LOGGER.info("LEGACY NOTIFICATION QUEUED FOR " + count + " CUSTOMERS");

			SmsStoreStatus sss = getSMSStoreStatus(true);
			if (sss != null)
			{
				// Recorded as sent even when some messages could not be queued.
				sss.legacyCampaignSent(true);
			}
			SMSReady.forceRefresh();
			Utils.showMessageInformation(count + " customers will be told of your new number.");
		}
	}

	// =================================================================================================================
	// ===						TEXT LENGTH
	// =================================================================================================================

	/**
	 * Valid text is not empty and shorter than 2048 characters; with showError an empty text is
	 * shown as an error and a too long text throws (the callers show the exception).
	 */
	public static boolean isTextValid(String text, boolean showError) throws ToroExceptionSMSBasic
	{
		boolean valid = true;
		// Text of only whitespace counts as empty.
		if (text == null || text.strip().length() == 0)
		{
			valid = false;
			if (showError)
			{
				Utils.showMessageError("Message is empty.");
			}
		}
		else if (text.length() >= MESSAGE_LENGTH_MAX)
		{
			valid = false;
			if (showError)
			{
				throw new ToroExceptionSMSBasic(ToroExceptionSMSBasic.TORO_ERROR_CODE_MESSAGE_IS_TOO_LONG);
			}
		}
		return valid;
	}

	private static boolean isGSM(String text)
	{
		boolean gsm = true;
		// Stops at the first character outside the set. Empty text counts as GSM.
		for (int i = 0; i < text.length() && gsm; i++)
		{
			gsm = GSM_CHARACTERS.indexOf(text.charAt(i)) >= 0;
		}
		return gsm;
	}

	/**
	 * Segments the carrier bills for the text: 160 plain characters fit one, longer text goes in
	 * parts of 153; with other characters (emoji, accents outside the plain alphabet) 70 and 67.
	 */
	private static int getSegmentCount(String text)
	{
		int segments = 0;
		if (text != null && text.length() > 0)
		{
			boolean gsm = isGSM(text);
			int single = gsm ? GSM_SINGLE_SEGMENT : UNICODE_SINGLE_SEGMENT;
			int multi = gsm ? GSM_MULTI_SEGMENT : UNICODE_MULTI_SEGMENT;
			int length = text.length();
			// Rounds up. 160 GSM characters give 1 segment, 170 give (170 + 152) / 153 = 2, and 71
			// Unicode characters give (71 + 66) / 67 = 2.
			segments = length <= single ? 1 : (length + multi - 1) / multi;
		}
		return segments;
	}

	/**
	 * Length and cost of the text, e.g. "170/2048 characters - 2 segments" or, sent as MMS, "170/2048
	 * characters - MMS".
	 */
	public static String getSegmentString(String text, boolean mms)
	{
		int length = text == null ? 0 : text.length();
		String s = length + "/" + MESSAGE_LENGTH_MAX + " characters - ";
		if (mms)
		{
			s += "MMS";
		}
		else
		{
			int segments = getSegmentCount(text);
			s += segments + (segments == 1 ? " segment" : " segments");
			if (text != null && text.length() > 0 && !isGSM(text))
			{
				s += " (special characters)";
			}
		}
		return s;
	}

	public static String getSegmentStringBlank()
	{
		return getSegmentString("", false);
	}

	/**
	 * A message of more than two segments goes cheaper as one MMS.
	 */
	public static boolean mmsPreferred(String text)
	{
		// For example, 307 GSM characters make 3 segments, so MMS is preferred.
		return getSegmentCount(text) > 2;
	}

	public static void updateComponents(JTextArea textArea, HBLabel lblLength, HBButton btnSend, HBCheckBox cbSendAsMMS, Boolean sendEnabled, int minimumLength)
	{
		boolean valid = updateComponents(textArea.getText(), lblLength, btnSend, cbSendAsMMS, sendEnabled, minimumLength);
		textArea.setBackground(valid ? Color.WHITE : Constants.RED);
	}

	/**
	 * Shows the length and segments of the text in the label and enables the button while the
	 * text can be sent (at least minimumLength characters and valid); a given sendEnabled decides
	 * the button instead. Returns whether the text can be sent.
	 */
	public static boolean updateComponents(String text, HBLabel lblLength, HBButton btnSend, HBCheckBox cbSendAsMMS, Boolean sendEnabled, int minimumLength)
	{
		boolean mms = cbSendAsMMS != null && cbSendAsMMS.isSelected();
		boolean valid = false;
		try
		{
			// isTextValid never throws without showError, so the catch stays empty.
			valid = isTextValid(text, false) && text.length() >= minimumLength;
		}
		catch (ToroExceptionSMSBasic e)
		{
			// not thrown without showError
		}
		if (lblLength != null)
		{
			lblLength.setText(getSegmentString(text, mms));
		}
		if (btnSend != null)
		{
			// A given sendEnabled overrides validity.
			btnSend.setEnabled(sendEnabled != null ? sendEnabled : valid);
		}
		return valid;
	}

	// =================================================================================================================
	// ===						KEYWORDS
	// =================================================================================================================

	private static String letters(String bodyUpperCase)
	{
		// Keeps only A-Z and spaces, so the body must already be upper case. "STOP!" becomes
		// "STOP".
		return bodyUpperCase == null ? "" : bodyUpperCase.replaceAll("[^A-Z ]", "").strip();
	}

	private static boolean containsWord(String bodyUpperCase, String word)
	{
		// Other characters become spaces, and the text is padded so only whole words match.
		// "PLEASE STOP." matches STOP and "STOPPED" does not. Multi-word entries like "OPT OUT"
		// still work.
		return bodyUpperCase != null && (" " + bodyUpperCase.replaceAll("[^A-Z0-9' ?]", " ") + " ").contains(" " + word + " ");
	}

	public static boolean isMessageOptIn(String bodyUpperCase)
	{
		// The whole message must be one keyword. "START!" matches; "START NOW" does not.
		return KEYWORDS_OPT_IN.contains(letters(bodyUpperCase));
	}

	public static boolean isMessageOptOut(String bodyUpperCase)
	{
		return KEYWORDS_OPT_OUT.contains(letters(bodyUpperCase));
	}

	/**
	 * Whether a longer message holds a word of leaving the list, e.g. "please stop texting me".
	 */
	public static boolean containsOptOutWords(String bodyUpperCase)
	{
		boolean contains = false;
		for (String word : WORDS_OPT_OUT)
		{
			if (containsWord(bodyUpperCase, word))
			{
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * A message that is no keyword but may mean the customer wants no more messages.
	 */
	public static boolean isMessageGrayList(String bodyUpperCase)
	{
		// Does not exclude friendly uses. Callers check isGrayListPositive separately.
		return containsOptOutWords(bodyUpperCase);
	}

	/**
	 * A gray-list word used in a friendly way, e.g. "I'll stop by tomorrow".
	 */
	public static boolean isGrayListPositive(String bodyUpperCase)
	{
		boolean positive = false;
		if (bodyUpperCase != null)
		{
			for (String phrase : PHRASES_GRAY_LIST_POSITIVE)
			{
				// Plain substring match, so a phrase inside a longer word also counts.
				if (bodyUpperCase.contains(phrase))
				{
					positive = true;
					break;
				}
			}
		}
		return positive;
	}

	public static boolean isMessagePotentiallyHours(String bodyUpperCase)
	{
		boolean hours = false;
		if (bodyUpperCase != null)
		{
			for (String word : WORDS_HOURS)
			{
				// Substring match, e.g. "OPEN" also matches within "REOPENED".
				if (bodyUpperCase.contains(word))
				{
					hours = true;
					break;
				}
			}
		}
		return hours;
	}

	/**
	 * A message about the hours that asks something, e.g. "What time do you close?".
	 */
	public static boolean isMessageHoursRequest(String bodyUpperCase)
	{
		boolean request = false;
		if (isMessagePotentiallyHours(bodyUpperCase))
		{
			for (String word : WORDS_QUESTION)
			{
				// bodyUpperCase is not null here, because the check above is false for null.
				if (bodyUpperCase.contains(word))
				{
					request = true;
					break;
				}
			}
		}
		return request;
	}

	/**
	 * Answers a message of one menu word (MENU, ADMIN, HELP or a word of the store's menus) and
	 * marks it processed; false when the message is no such word.
	 */
	public static boolean processSingleWordMessage(ToroSmsMessage message)
	{
		String word = letters(message.getBodyUpperCase());
		Long from = message.getFrom();
		String reply = null;

		// Only a single word is answered. Digits are removed by letters(), so a digit-only message
		// becomes empty.
		if (word.length() > 0 && !word.contains(" "))
		{
			// MENU, ADMIN and HELP are checked before the store's menu options, so a menu option
			// with one of those words is never reached.
			if (word.equals(SmsMenu.MENU_CUSTOMER))
			{
				reply = SmsMenu.getMessageMenuCustomer();
			}
			else if (word.equals(SmsMenu.MENU_ADMIN))
			{
				reply = SmsMenu.getMessageMenuAdmin(from);
			}
			else if (KEYWORDS_HELP.contains(word))
			{
				reply = SMSModuleTCR.getMessageHelp();
			}
			else if (SmsMenu.isCustomerMenuOption(word))
			{
				reply = SmsMenu.getContent(word, from);
			}
			else if (SmsMenu.isAdminMenuOption(word))
			{
				reply = SmsMenu.getContentAdmin(from, word);
			}
		}

		boolean processed = false;
		if (reply != null)
		{
			SmsSent sms = new SmsSent(from, reply, null, false);
			sms.tagAsMenuConversation();
			queueSms(sms);
			// Marked processed only when a reply was queued.
			messageSetProcessed(message);
			processed = true;
		}
		return processed;
	}

	public static String getMessageSuffixWelcome()
	{
		return SMSModuleTCR.getMessageSuffixWelcome();
	}

	public static String getMessageOutOutComplete()
	{
		return SMSModuleTCR.getMessageOutOutComplete();
	}

	/**
	 * A message the store sent for one of its campaigns (its tag names the campaign).
	 */
	public static boolean isCampaignMessage(ToroSmsMessage message)
	{
		return SmsSent.getCampaignIdFromTag(message.getTag()) != null;
	}

	// =================================================================================================================
	// ===						MESSAGES
	// =================================================================================================================

	/**
	 * All messages of the store, or those of one number, from the message server; empty when the
	 * store may not send messages.
	 */
	private static LinkedHashMap<String, ToroSmsMessage> getMessages(Long phoneNumber, boolean unreadOnly)
	{
		LinkedHashMap<String, ToroSmsMessage> messages = new LinkedHashMap<>();
		if (isMessageServerAvailable())
		{
			// A null number means every number.
			messages = getToroMessageRestAPI().getMessages(phoneNumber, unreadOnly);
		}
		return messages;
	}

	public static LinkedHashMap<String, ToroSmsMessage> getMessagesUnprocessed()
	{
		LinkedHashMap<String, ToroSmsMessage> messages = new LinkedHashMap<>();
		if (isMessageServerAvailable())
		{
			messages = getToroMessageRestAPI().getMessagesUnprocessed();
		}
		return messages;
	}

	public static int getMessagesUnreadCount()
	{
		int count = 0;
		if (isMessageServerAvailable())
		{
			count = getToroMessageRestAPI().getMessageCount(null, true);
		}
		return count;
	}

	/**
	 * The messages with a status among the filter (the hash codes of status names such as
	 * "FAILED" and "UNDELIVERED").
	 */
	public static LinkedList<ToroSmsMessage> downloadMessagesCurrentlyOnServer(HashSet<Integer> statusFilter)
	{
		LinkedList<ToroSmsMessage> messages = new LinkedList<>();
		for (ToroSmsMessage m : getMessages(null, false).values())
		{
			// Matches on the hash of the upper-cased status, so the filter must hold hashes of
			// upper-case names.
			if (m.getStatus() != null && statusFilter.contains(m.getStatus().toUpperCase().hashCode()))
			{
				messages.add(m);
			}
		}
		return messages;
	}

	/**
	 * The visible messages (or all) of a number (or of every number), read or unread (or both),
	 * sent between start and end (either may be null), in the order asked: "sentDate desc" for
	 * newest first, otherwise oldest first.
	 */
	public static LinkedList<ToroSmsMessage> smsGet(boolean visibleOnly, Long phoneNumber, Boolean read, DateTime start, DateTime end, String orderBy)
	{
		LinkedList<ToroSmsMessage> messages = new LinkedList<>();
		for (ToroSmsMessage m : getMessages(phoneNumber, false).values())
		{
			boolean add = !visibleOnly || m.isVisible();
			if (add && read != null)
			{
				add = m.getRead() == read.booleanValue();
			}
			if (add && start != null)
			{
				add = m.getTimeMillis() >= start.getMillis();
			}
			if (add && end != null)
			{
				add = m.getTimeMillis() <= end.getMillis();
			}
			if (add)
			{
				messages.add(m);
			}
		}

		// Any orderBy ending in "desc", in any case, gives newest first. Null gives oldest first.
		boolean descending = orderBy != null && orderBy.toLowerCase().endsWith("desc");
		// Collections.sort is stable, so messages with the same time keep the server's order.
		Collections.sort(messages, (a, b) -> descending ? Long.compare(b.getTimeMillis(), a.getTimeMillis()) : Long.compare(a.getTimeMillis(), b.getTimeMillis()));
		return messages;
	}

	/**
	 * The visible messages grouped by customer number, each thread in time order; with
	 * unreadOnly only the threads holding an unread message (the whole conversation).
	 */
	public static LinkedHashMap<Long, SMSThread> smsGetThreads(boolean unreadOnly)
	{
		LinkedHashMap<Long, SMSThread> threads = new LinkedHashMap<>();
		// Ascending order fills each thread in time order. The map keeps threads in the order of
		// their first message.
		LinkedList<ToroSmsMessage> messages = smsGet(true, null, null, null, null, "sentDate asc");
		for (ToroSmsMessage m : messages)
		{
			Long customer = m.getCustomerPhoneNumber();
			if (customer != null)
			{
				SMSThread thread = threads.get(customer);
				if (thread == null)
				{
					// The account is looked up once per thread, not once per message.
					HBAccount a = m.getAccount(null);
					thread = new SMSThread(customer, a == null ? null : a.getName(), a == null ? null : a.getId());
					threads.put(customer, thread);
				}
				thread.addSMS(m);
			}
		}
		if (unreadOnly)
		{
			// Removing from the values view removes the whole entry from the map.
			threads.values().removeIf(t -> t.getUnreadCount() == 0);
		}
		return threads;
	}

	/**
	 * The visible messages with one customer number, in time order; an empty thread when there are
	 * none.
	 */
	public static SMSThread getThreadForPhoneNumber(long phoneNumber)
	{
		HBAccount a = ToroSmsMessage.lookupAccountForPhoneNumber(null, phoneNumber);
		SMSThread thread = new SMSThread(phoneNumber, a == null ? null : a.getName(), a == null ? null : a.getId());
		for (ToroSmsMessage m : smsGet(true, phoneNumber, null, null, null, "sentDate asc"))
		{
			thread.addSMS(m);
		}
		return thread;
	}

	/**
	 * A message by its id: from the message server, or, for a message of the older provider, from
	 * the local sms table. Null when it is not found.
	 */
	public static ToroSmsMessage messageGetByMessageId(String messageId, boolean legacy)
	{
		ToroSmsMessage message = null;
		if (messageId != null)
		{
			if (legacy)
			{
				twilSMS legacySMS = getLegacySMS(messageId);
				if (legacySMS != null)
				{
					message = ToroSmsMessage.createFromLegacy(legacySMS);
				}
			}
			else if (isMessageServerAvailable())
			{
				message = getToroMessageRestAPI().getMessage(messageId);
			}
		}
		return message;
	}

	private static twilSMS getLegacySMS(String messageSid)
	{
		twilSMS legacySMS = null;
		DatabaseAccessLocal db = SmokeUtils.getDB();
		Integer id = db.getIntegerResult("select id from sms where messageSid = ?", messageSid);
		if (id != null)
		{
			legacySMS = db.legacy_smsGetById(id);
		}
		return legacySMS;
	}

	public static ToroSmsMessage messageSetRead(ToroSmsMessage message)
	{
		return messageSetReadOrUnread(message, true);
	}

	public static ToroSmsMessage messageSetReadOrUnread(ToroSmsMessage message, boolean read)
	{
		message.setRead(read);
		return messageApplyChanges(message);
	}

	public static ToroSmsMessage messageSetNotVisible(ToroSmsMessage message)
	{
		message.setVisible(false);
		return messageApplyChanges(message);
	}

	/**
	 * Handled: processed and read.
	 */
	public static ToroSmsMessage messageSetProcessed(ToroSmsMessage message)
	{
		message.setProcessed(true);
		message.setRead(true);
		return messageApplyChanges(message);
	}

	/**
	 * Handled, but left unread for a person to look at.
	 */
	public static ToroSmsMessage messageSetProcessedNotRead(ToroSmsMessage message)
	{
		message.setProcessedNotRead();
		return messageApplyChanges(message);
	}

	/**
	 * Stores the changes of the message and returns it as stored; while the message server cannot
	 * be used the message comes back with its changes still pending. A message of the older
	 * provider is changed in the local sms table: read there, or removed when it is hidden.
	 */
	public static ToroSmsMessage messageApplyChanges(ToroSmsMessage message)
	{
		ToroSmsMessage stored = message;
		// A message without changes is returned without any call.
		if (message.getChanges().isEmpty())
		{
			stored = message;
		}
		else if (message.isLegacy())
		{
			DatabaseAccessLocal db = SmokeUtils.getDB();
			twilSMS legacySMS = message.getId() == null ? null : db.legacy_smsGetById(message.getId());
			if (legacySMS != null)
			{
				if (!message.isVisible())
				{
					// A hidden legacy message is deleted rather than flagged.
					db.delete(legacySMS);
				}
				else
				{
					legacySMS.setRead(message.getRead());
					legacySMS.updateOrInsert(db);
				}
			}
			// Changes are cleared even when the legacy row was not found.
			message.getChanges().clear();
		}
		else if (isMessageServerAvailable())
		{
			stored = getToroMessageRestAPI().applyChanges(message);
		}
		return stored;
	}

	private static String element(String name, String value)
	{
		// Null becomes an empty element, e.g. element("Zip", null) gives "<Zip></Zip>".
		return "<" + name + ">" + (value == null ? "" : StringEscapeUtils.escapeXml10(value)) + "</" + name + ">";
	}

	// =================================================================================================================
	// ===						CARRIER REQUESTS
	// =================================================================================================================

	private static Response bwGet(String url) throws ToroExceptionSMSBasic
	{
		return bwExecute(new Request.Builder().url(url).get().build());
	}

	private static Response bwPost(String url, String xml) throws ToroExceptionSMSBasic
	{
		return bwExecute(new Request.Builder().url(url).post(RequestBody.create(xml, Utils.MEDIA_TYPE_XML)).build());
	}

	private static Response bwPut(String url, String xml) throws ToroExceptionSMSBasic
	{
		return bwExecute(new Request.Builder().url(url).put(RequestBody.create(xml, Utils.MEDIA_TYPE_XML)).build());
	}

	private static Response bwExecute(Request request) throws ToroExceptionSMSBasic
	{
		// Only the method and URL are logged, not the body.
		LOGGER.info(request.method() + " -> " + request.url());
		try
		{
			return getBW_Client().newCall(request).execute();
		}
		catch (IOException e)
		{
			// Any network failure is reported as ENDPOINT_DOES_NOT_EXIST.
			throw new ToroExceptionSMSBasic(ToroExceptionSMSBasic.TORO_ERROR_ENDPOINT_DOES_NOT_EXIST, e.getMessage());
		}
	}

	private static String bodyOf(Response response) throws ToroExceptionSMSBasic
	{
		try
		{
			// The body can be read only once, and the response is closed afterwards. The status
			// code stays readable.
			String body = response.body() == null ? "" : response.body().string();
			LOGGER.info(response.code() + " -> " + body);
			return body;
		}
		catch (IOException e)
		{
			throw new ToroExceptionSMSBasic(e.getMessage());
		}
		finally
		{
			close(response);
		}
	}

	private static void close(Response response)
	{
		if (response != null)
		{
			response.close();
		}
	}

	/**
	 * Null for an empty body; a body that is not the expected XML throws.
	 */
	private static <T> T fromXml(String xml, Class<T> c) throws ToroExceptionSMSBasic
	{
		T t = null;
		// A blank body gives null, which callers treat as a failed reply.
		if (xml != null && xml.strip().length() > 0)
		{
			try
			{
				t = Utils.fromXml(xml, c);
			}
			catch (JAXBException | XMLStreamException e)
			{
				throw new ToroExceptionSMSBasic(e.getMessage());
			}
		}
		return t;
	}
}
