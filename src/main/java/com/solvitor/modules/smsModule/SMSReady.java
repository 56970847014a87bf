/*
 * Decides, in three stacked levels, whether the SMS module can be shown, whether messages can be
 * sent, and whether campaigns can be sent, and turns each answer into an SMSButtonVariables state
 * and message for the UI. The check methods call down the chain: the campaign check calls the
 * message check, which calls the module check, and a failure lower down makes the upper level
 * reuse the lower level's button state. Property flags, module activation, store status, store,
 * industry approval and the location map are kept in static fields after first load, and the
 * Refresh variants re-fetch only the flags and module activation. Button clicks come back as
 * numeric action commands and are routed to warnings, dialogs or the legacy notification flow.
 */
package com.solvitor.modules.smsModule;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.ModuleForStore;
import com.solvitor.modules.apiProperties.PropertiesRestAPI;
import com.solvitor.modules.smsModule.data.SMSButtonVariables;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.modules.smsModule.gui.DialogSMSInbox;
import com.solvitor.modules.smsModule.gui.DialogSMSModuleStatus;
import com.solvitor.modules.smsModule.gui.DialogSMSRegisterStore;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleUnavailable;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SMSReady
{
	protected static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Action codes carried as the button's action command string; sendingMessagesClicked parses
	 * the string back to an int and compares it with these, and codes 1, 2, 3, 5, 6 and 7 all just
	 * show the current sending-messages text.
	 */
	public static final int BUTTON_ACTION_NOTIFY_SUPPORT_UNABLE_TO_RETRIEVE_SUPPORT_ERR_CR_13 = 1;
	public static final int BUTTON_ACTION_SERVER_MAINTENANCE = 2;
	public static final int BUTTON_ACTION_TORO_API_KEY = 3;
	public static final int BUTTON_ACTION_REGISTRATION = 4;
	public static final int BUTTON_ACTION_INTERNET_DOWN = 5;
	public static final int BUTTON_ACTION_INDUSTRY_NOT_ALLOWED = 6;
	public static final int BUTTON_ACTION_MISSING_DATABASE_CONNECTION = 7;
	public static final int BUTTON_ACTION_MESSAGES = 8;
	public static final int BUTTON_ACTION_NEEDS_LEGACY = 9;
	public static final int BUTTON_ACTION_STATUS = 10;
	public static final int BUTTON_ACTION_RESTART_TORO = 11;
	public static final int BUTTON_ACTION_NUMBER_NEEDS_LINKED = 12;
	public static final int BUTTON_ACTION_CAMPAIGN_DECLINED = 13;

	/**
	 * Names of global boolean properties read through get(); each is fetched from
	 * PropertiesRestAPI with false as the default.
	 */
	public static final String MODULE_MESSAGE_1_ENABLED = "MODULE_MESSAGE_1_ENABLED";
	public static final String MODULE_MESSAGE_2_ALLOWED_SENDING = "MODULE_MESSAGE_2_ALLOWED_SENDING";
	public static final String MODULE_MESSAGE_3_ALLOWED_SENDING_CAMPAIGNS = "MODULE_MESSAGE_3_ALLOWED_SENDING_CAMPAIGNS";

	private static final HashMap<String, Boolean> PROP_MAP = new HashMap<>();
	private static final String ACTIVE = "ACTIVE";
	private static final String INACTIVE = "INACTIVE";

	/**
	 * Tri-state: null means not yet evaluated, so the module gate and SMSModule.init() run only on
	 * first use or when refresh is true.
	 */
	private static Boolean MODULE_ACTIVE = null;
	private static Store STORE = null;
	/**
	 * Store status cached after the first successful lookup; it is only assigned in
	 * getSMSStoreStatusCheckForNull, so refresh calls do not re-read it.
	 */
	private static SmsStoreStatus SSS = null;
	private static DatabaseAccessGlobal dbG;

	/**
	 * Result of the last check at each level; each check resets its flag to false first and sets
	 * it true only on its fully passing branch.
	 */
	private static boolean messageModuleAvailable = false;
	private static boolean messageModuleAllowedSendingMessages = false;
	private static boolean messageModuleAllowedSendingCampaigns = false;

	/**
	 * Button state per level; when a lower level fails, the upper field is pointed at the lower
	 * level's object so the user sees the root cause.
	 */
	private static SMSButtonVariables moduleStatusButtonVariables = null;
	private static SMSButtonVariables sendingMessagesButtonVariables = null;
	private static SMSButtonVariables sendingCampaignsButtonVariables = null;

	/**
	 * The plain entry points reuse cached flags and module activation; the Refresh variants pass
	 * refresh=true to re-fetch them.
	 */
	public static boolean checkModule()
	{
		return checkModule(false);
	}

	public static boolean checkModuleMessageSending()
	{
		return checkModuleMessageSending(false);
	}

	public static boolean checkModuleMessageSendingCampaigns()
	{
		return checkModuleMessageSendingCampaigns(false);
	}

	public static boolean checkModuleRefresh()
	{
		return checkModule(true);
	}

	public static boolean checkModuleMessageSendingRefresh()
	{
		return checkModuleMessageSending(true);
	}

	public static boolean checkModuleMessageSendingCampaignsRefresh()
	{
		return checkModuleMessageSendingCampaigns(true);
	}

	/**
	 * Campaign sending requires message sending first. The campaign flag is read with
	 * refresh=false, so a cached value is reused even when called through
	 * checkModuleMessageSendingCampaignsRefresh; only the lower levels honour refresh.
	 */
	private static boolean checkModuleMessageSendingCampaigns(boolean refresh)
	{
		sendingCampaignsButtonVariables = new SMSButtonVariables();
		messageModuleAllowedSendingCampaigns = false;

		if (checkModuleMessageSending(refresh))
		{
			if (get(MODULE_MESSAGE_3_ALLOWED_SENDING_CAMPAIGNS, false))
			{
				SmsStoreStatus sss = getSMSStoreStatusCheckForNull();
				if (sss != null)
				{
					if (sss.isAllowedSendingCampaign())
					{
						// Even when the server allows campaigns, campaigns stay off until
						// SMSModule reports the legacy notification campaign as sent.
						if(!SMSModule.legacyNotificationCampaign_hasBeenSent())
						{
							sendingMessagesButtonVariables.needsLegacyNotification();
							LOGGER.error("LEGACY CAMPAIGN REQUIRED!");
						} else
						{
							messageModuleAllowedSendingCampaigns = true;
							sendingCampaignsButtonVariables.setCampaignsActive();
						}
					}
					else
					{
						// The server has not yet released campaigns for this store: a campaign may
						// be composed but not sent.
						sendingCampaignsButtonVariables.setServerMaintenance("You can create your campaign, but cannot be sent yet.<br><br>Go ahead and build the campaign so when it is your turn in the queue, you can send it immediately.");
					}
				}
				else
				{
					sendingCampaignsButtonVariables.setUnableToRetrieveStore();
				}
			}
			else
			{
				sendingCampaignsButtonVariables.setServerMaintenance("SMS Module is unavailable due to Server Maintenance. ERR-SMC-45");
			}
		}
		else
		{
			sendingCampaignsButtonVariables = sendingMessagesButtonVariables;
		}
		return messageModuleAllowedSendingCampaigns;
	}


	/**
	 * Unlike the campaign check, this skips the legacy-sent test, so callers can learn whether the
	 * legacy notification campaign itself may go out. It forces a refresh of message sending and
	 * the campaign flag, and as a side effect replaces sendingMessagesButtonVariables.
	 */
	public static boolean checkModuleMessageSendingCampaignsLegacyIsAllowed()
	{
		boolean legacyAllowed = false;

		if (checkModuleMessageSending(true) && get(MODULE_MESSAGE_3_ALLOWED_SENDING_CAMPAIGNS, true))
		{
			SmsStoreStatus sss = getSMSStoreStatusCheckForNull();
			if (sss != null)
			{
				if (sss.isAllowedSendingCampaign())
				{
					legacyAllowed = true;
				}
			}
		}
		return legacyAllowed;
	}

	/**
	 * Steps run in order: module available, global sending flag, store status found, registration
	 * complete, API key assigned, server permits sending; the first failing step decides the
	 * button state. Example: a registered store with no key gets setNeedsAccessKey and the method
	 * returns false.
	 */
	private static boolean checkModuleMessageSending(boolean refresh)
	{
		sendingMessagesButtonVariables = new SMSButtonVariables();
		messageModuleAllowedSendingMessages = false;

		if (checkModule(refresh))
		{
			if (get(MODULE_MESSAGE_2_ALLOWED_SENDING, refresh))
			{
				SmsStoreStatus sss = getSMSStoreStatusCheckForNull();
				if (sss != null)
				{
					if (sss.isRegistrationComplete())
					{
						if (sss.isToroApiKeyAssigned())
						{
							if (sss.isAllowedSendingMessage())
							{
								sendingMessagesButtonVariables.setMessagesActive();
								messageModuleAllowedSendingMessages = true;
							}
							else
							{
								sendingMessagesButtonVariables.setServerMaintenance("SMS Module is unavailable due to Server Maintenance. ERR-SM-15");
							}
						}
						else
						{
							sendingMessagesButtonVariables.setNeedsAccessKey();
						}
					}
					else
					{
						sendingMessagesButtonVariables.setNeedsRegistered();
					}
				}
				else
				{
					sendingMessagesButtonVariables.setUnableToRetrieveStore();
				}
			}
			else
			{
				sendingMessagesButtonVariables.setServerMaintenance("SMS Module is unavailable due to Server Maintenance. ERR-SM-25");
			}
		}
		else
		{
			sendingMessagesButtonVariables = moduleStatusButtonVariables;
		}
		return messageModuleAllowedSendingMessages;
	}

	/**
	 * Lowest level: internet, industry approval, global database, global enabled flag, then module
	 * usability. The global database handle is stored in dbG as a side effect.
	 */
	private static boolean checkModule(boolean refresh)
	{
		moduleStatusButtonVariables = new SMSButtonVariables();
		messageModuleAvailable = false;

		if(SmokeUtils.isConnectedToInternet())
		{
			if(isAllowedForIndustry())
			{
				dbG = SmokeUtils.getDatabaseGlobal();
				if (dbG != null)
				{

					if(get(MODULE_MESSAGE_1_ENABLED, refresh))
					{
						if(isMessageModuleUsable(refresh))
						{
							moduleStatusButtonVariables.setModuleActive();
							messageModuleAvailable = true;
						}
						else
						{
							// Enabled globally, but the store's module gate or SMSModule.init()
							// did not pass.
							moduleStatusButtonVariables.setNeedsRegistered("SMS Module needs added to your Account. Contact Support.");
						}
					}
					else
					{
						moduleStatusButtonVariables.setServerMaintenance("SMS Module is unavailable due to Server Maintenance.");
					}
				}
				else
				{
					moduleStatusButtonVariables.noAccessToGlobalDB();
				}
			}
			else
			{
				moduleStatusButtonVariables.industryUnavailable();
			}
		}
		else
		{
			moduleStatusButtonVariables.noInternet();
		}

		return messageModuleAvailable;
	}

	// Global property flags are cached until a refresh is requested
	private static boolean get(String propName, boolean refresh)
	{
		// Example: the first get(X, false) fetches and caches; a later get(X, false) returns the
		// cached value; get(X, true) always fetches. The fetched value is cached whatever it is,
		// so a false flag also stays until a refresh.
		Boolean b = PROP_MAP.get(propName);
		if (refresh || b == null)
		{
			b = PropertiesRestAPI.getGlobalPropertyAsBoolean(propName, false);
			PROP_MAP.put(propName, b);
		}
		return b;
	}

	private static boolean isMessageModuleUsable(boolean refresh)
	{
		// The gate runs first so SMSModule.init() is attempted only when the store may use the
		// module; an outage during init is reported and cached as false until the next refresh.
		if ((MODULE_ACTIVE == null) || refresh)
		{
			MODULE_ACTIVE = isMessageModuleUsableDontStartSMSModule();

			if (MODULE_ACTIVE)
			{
				try
				{
					MODULE_ACTIVE = SMSModule.init();
				}
				catch (ExceptionSolvitorBAEModuleOutage ex)
				{
					ModuleFactory.reportOutage(ex, "SMSModule.isUsable()");
					MODULE_ACTIVE = false;
				}
			}
		}
		return MODULE_ACTIVE;
	}

	/**
	 * Queries only the module gate for id 28, without calling SMSModule.init().
	 */
	public static Boolean isMessageModuleUsableDontStartSMSModule()
	{
		return ModuleFactory.allowModuleToBeUsed(28);
	}

	private static SmsStoreStatus getSMSStoreStatusCheckForNull()
	{
		// Returns null when offline and nothing is cached yet; callers treat null as being unable
		// to retrieve the store. The lookup uses the cached store's id.
		if ((SSS == null) && SmokeUtils.isConnectedToInternet())
		{
			Store store = getStore();
			SSS = SmokeUtils.getDatabaseGlobal().smsStoreStatusGetById(store.getId());
		}
		return SSS;
	}

	private static Store getStore()
	{
		if (STORE == null)
		{
			STORE = SmokeUtils.getStore();
		}
		return STORE;
	}

	/**
	 * Approval is read from the store once and kept for the life of the process; it is only
	 * assigned in isAllowedForIndustry(boolean).
	 */
	private static Boolean allowedForIndustry = null;

	/**
	 * Calls with throwError=false, which does not throw, so the catch exists only for the checked
	 * exception.
	 */
	public static boolean isAllowedForIndustry()
	{
		boolean b = false;
		try{
			b = isAllowedForIndustry(false);
		}
		catch(ToroExceptionSMSBasic e)
		{

		}
		return b;
	}

	/**
	 * With throwError=true an unapproved industry raises an exception naming the store's industry
	 * through Store.INDUSTRY_NAMES; otherwise the cached approval is returned.
	 */
	public static boolean isAllowedForIndustry(boolean throwError) throws ToroExceptionSMSBasic
	{
		if (allowedForIndustry == null)
		{
			allowedForIndustry = SmokeUtils.getStore().isIndustrySMSApproved();
		}

		if (allowedForIndustry == false)
		{
			if (throwError)
			{
				throw new ToroExceptionSMSBasic("Sorry, your industry of '" + Store.INDUSTRY_NAMES[SmokeUtils.getStore().getIndustry()] + "' has not been approved for the SMS Module yet.<br><br>We are actively working on this. Check back soon.");
			}

		}
		return allowedForIndustry;
	}


	/**
	 * Maps a check result to the ACTIVE or INACTIVE label.
	 */
	public static String convert(boolean status)
	{
		if (status)
		{
			return ACTIVE;
		}
		else
		{
			return INACTIVE;
		}
	}

	private static boolean SUPPORT_NOTIFIED_OF_API_KEY_MISSING = false;

	/**
	 * Returns the NO_API_KEY placeholder when there is no status or the status has no key. In the
	 * no-key case, support gets a text at most once per process, guarded by
	 * SUPPORT_NOTIFIED_OF_API_KEY_MISSING.
	 */
	public static String getToroSmsApiKey(boolean refresh)
	{
		String apiKey = "NO_API_KEY";
		SmsStoreStatus sss = getSMSStoreStatusCheckForNull();
		if (sss != null)
		{
			if (sss.getToroApiKey() == null)
			{
				if (SUPPORT_NOTIFIED_OF_API_KEY_MISSING == false)
				{
					SmokeUtils.sendTextMessageToSupport("TORO SMS API KEY MISSING", "TORO SMS API KEY MISSING");
					SUPPORT_NOTIFIED_OF_API_KEY_MISSING = true;
				}
			}
			else
			{
				apiKey = sss.getToroApiKey();
			}
		}
		return apiKey;
	}

	/**
	 * When the state is null, for example after forceRefresh, the matching check runs without
	 * refresh so the getter always returns a filled state.
	 */
	public static SMSButtonVariables getModuleStatusButtonVariables()
	{
		if(null==moduleStatusButtonVariables)
		{
			checkModule(false);
		}
		return moduleStatusButtonVariables;
	}

	public static SMSButtonVariables getSendingMessagesButtonVariables()
	{
		if(null==sendingMessagesButtonVariables)
		{
			checkModuleMessageSending(false);
		}
		return sendingMessagesButtonVariables;
	}

	public static SMSButtonVariables getSendingCampaignsButtonVariables()
	{
		if(null==sendingCampaignsButtonVariables)
		{
			checkModuleMessageSendingCampaigns(false);
		}
		return sendingCampaignsButtonVariables;
	}

	/**
	 * A null command does nothing. An empty or non-numeric command falls back to the
	 * sending-messages text. A number matching no code does nothing.
	 */
	public static void sendingMessagesClicked(HBUser u, String actionCommand)
	{
		if(actionCommand!=null)
		{
			Integer ac = null;
			if(actionCommand!=null&&actionCommand.length()>0)
			{
				try
				{
					ac = Integer.parseInt(actionCommand);
				}
				catch (NumberFormatException e)
				{

				}
			}

			if(ac!=null)
			{
				if(ac.equals(BUTTON_ACTION_NOTIFY_SUPPORT_UNABLE_TO_RETRIEVE_SUPPORT_ERR_CR_13))
				{
					showSendingMessagesText();
				}
				else if(ac.equals(BUTTON_ACTION_SERVER_MAINTENANCE))
				{
					showSendingMessagesText();
				}
				else if(ac.equals(BUTTON_ACTION_TORO_API_KEY))
				{
					showSendingMessagesText();
				}
				else if(ac.equals(BUTTON_ACTION_REGISTRATION))
				{
					registerStore(u);
				}
				else if(ac.equals(BUTTON_ACTION_INTERNET_DOWN))
				{
					showSendingMessagesText();
				}
				else if(ac.equals(BUTTON_ACTION_INDUSTRY_NOT_ALLOWED))
				{
					showSendingMessagesText();
				}
				else if(ac.equals(BUTTON_ACTION_MISSING_DATABASE_CONNECTION))
				{
					showSendingMessagesText();
				}
				else if(ac.equals(BUTTON_ACTION_MESSAGES))
				{
					messages(u);
				}
				else if(ac.equals(BUTTON_ACTION_NEEDS_LEGACY))
				{
					notifyLegacyCustomers(u);
				}
				else if(ac.equals(BUTTON_ACTION_STATUS))
				{
					smsStatus(u);
				}
				else if(ac.equals(BUTTON_ACTION_RESTART_TORO))
				{
					restartNeeded();
				}
				else if(ac.equals(BUTTON_ACTION_NUMBER_NEEDS_LINKED))
				{
					numberLinked();
				}
				else if(ac.equals(BUTTON_ACTION_CAMPAIGN_DECLINED))
				{
					campaignDeclined();
				}
			}
			else
			{
				showSendingMessagesText();
			}
		}
	}

	private static void campaignDeclined()
	{
		// Shown for the campaign-declined action; it has only text and starts no work itself.
		Utils.showMessageWarning(SmokeUtils.getActiveWindow(), "Your campaign was declined!<br><br>This happens typically as a mistake on the service provider end.<br><br>" + SMoKEMetaData.getSystemName() + " is already working this on your behalf.<br><br>Resolution can take up to 7 business days.");
	}

	private static void numberLinked()
	{
		Utils.showMessageWarning(SmokeUtils.getActiveWindow(), "Restart " + SMoKEMetaData.getSystemName() + ".<br><br>This should link your number.<br><br>If this continues after a restart, contact Support via WhatsApp!");
	}

	private static void restartNeeded()
	{
		Utils.showMessageWarning(SmokeUtils.getActiveWindow(), "Restart " + SMoKEMetaData.getSystemName() + "!");
	}

	private static void smsStatus(HBUser u)
	{
		// A missing user is resolved through SystemAccess for this dialog class; if none results,
		// no dialog opens.
		if(u==null)
		{
			u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSMSModuleStatus.class);
		}

		if(null!=u)
		{
			DialogSMSModuleStatus d = new DialogSMSModuleStatus(u);
			d.setLocationRelativeTo(MiscFunctions.getActiveWindow());
			d.setVisible(true);
		}
	}

	private static void registerStore(HBUser u)
	{
		// Same user resolution as smsStatus; the dialog is given the current store from
		// SmokeUtils, not the cached STORE.
		if(u==null)
		{
			u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSMSRegisterStore.class);
		}

		if(null!=u)
		{
			DialogSMSRegisterStore d = new DialogSMSRegisterStore(u, SmokeUtils.getStore());
			d.setLocationRelativeTo(MiscFunctions.getActiveWindow());
			d.setVisible(true);
		}
	}

	private static void showSendingMessagesText()
	{
		// Shows the message of the sending-messages state, re-running that check first if
		// forceRefresh cleared it.
		Utils.showMessageWarning(MiscFunctions.getActiveWindow(), getSendingMessagesButtonVariables().getMessage());
	}

	/**
	 * Only an admin user may send; nothing is shown when the campaign was already sent or is not
	 * allowed, and sending happens only after the user answers yes.
	 */
	public static void notifyLegacyCustomers(HBUser u)
	{
		if(u==null)
		{
			u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSMSInbox.class);
		}

		if(u!=null)
		{
			if(u.isAdminUser())
			{
				if (!SMSModule.legacyNotificationCampaign_hasBeenSent())
				{
					if (SMSModule.legacyNotificationCampaign_isAllowed())
					{
						boolean send = Utils
						        .getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "Notify?",
						                "This is the final step!<br><br>We need to notify the existing OPTED IN customers of your new phone number.<br><br>Would you like to send this now?<br><br>Once sent, you will be able to use the SMS Module again!");

						if (send)
						{
							SMSModule.legacyNotificationCampaign_send();
						}
					}
				}
			}
			else
			{
				Utils.showMessageError("Next action must be performed by an Admin User");
			}
		}
	}

	/**
	 * Building the inbox can fail as module-unavailable; that exception's message is shown in a
	 * plain dialog instead.
	 */
	private static void messages(HBUser u)
	{

		if(u==null)
		{
			u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(DialogSMSInbox.class);
		}

		if(null!=u)
		{
			try{
				DialogSMSInbox d = new DialogSMSInbox(u);
				d.setLocationRelativeTo(MiscFunctions.getActiveWindow());
				d.setVisible(true);
			}
			catch(ExceptionSolvitorBAEModuleUnavailable e)
			{
				JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
			}
		}
	}

	/**
	 * Returns null unless the store has module 28 and all its agreements are acknowledged; an
	 * earlier start date is replaced by the fixed billing start in UTC.
	 */
	public static DateTime getBillingStartDate()
	{
		DateTime started = null;
		ModuleForStore mfs = ModuleFactory.getModulesForStore().get(28);
		if(mfs!=null&&ModuleFactory.allAgreementsAcknowledgedForModule(28, true))
		{
			started = mfs.getStartDate();
			// start dates before the end of 2023 are billed from 2024-01-01 UTC
			if (started.isBefore(new DateTime(2023, 12, 31, 0, 0)))
			{
				started = new DateTime(2024, 1, 1, 0, 0, 0).withZone(DateTimeZone.forID("UTC"));
			}
		}
		return started;
	}

    /**
     * Clears only the three button states so the getters re-check; cached flags, module
     * activation, store status, store and industry approval are kept.
     */
    public static void forceRefresh()
	{
		moduleStatusButtonVariables = null;
		sendingMessagesButtonVariables = null;
		sendingCampaignsButtonVariables = null;
	}

	/**
	 * Location-to-store map loaded once from the global database; looking up an id it lacks
	 * returns null.
	 */
	private static HashMap<Integer, Integer> locationIdToStoreId = null;

	private static HashMap<Integer, Integer> getLocationIdToStoreId()
	{
		if(locationIdToStoreId == null)
		{
			locationIdToStoreId = SmokeUtils.getDatabaseGlobal().locationIdToStoreIdMap();
		}
		return locationIdToStoreId;
	}

	public static Integer getStoreIdUsingLocationId(Integer locationId)
	{
		return getLocationIdToStoreId().get(locationId);
	}
}
