/*
 * Wraps the calls that register and look up a brand and a campaign through the REST messages
 * client from SMSModule, and builds the fixed texts for SMS opt-in, help and opt-out. Registration
 * first checks the store object's readiness and throws a ToroExceptionSMSBasic with a numeric code
 * if it is not ready. Otherwise the store object returned by the client replaces the one passed
 * in. Message builders read the current store from SmokeUtils on each call and join the shared
 * reply phrases.
 */
package com.solvitor.modules.smsModule;

import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.modules.smsModule.data.tcr.Brand;
import com.solvitor.modules.smsModule.data.tcr.Campaign;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.store.Store;

import java.util.List;

public class SMSModuleTCR
{
	/**
	 * Callers must use the returned store object rather than their argument. The readiness check
	 * is called with true; if it fails, code 4 is thrown and no request is made.
	 */
	public static SmsRegisteredStore registerTCR_Brand(SmsRegisteredStore smsRegisteredStore) throws ToroExceptionSMSBasic
	{
		if (smsRegisteredStore.tcrBrandReadyForRegistry(true))
			smsRegisteredStore=SMSModule.getBW_API_REST_MESSAGES().tcrBrandCreate(smsRegisteredStore);
		else
		{
			// store not ready for brand registration
			throw new ToroExceptionSMSBasic(4);
		}
		return smsRegisteredStore;
	}
	
	/**
	 * Same flow as registerTCR_Brand, using the campaign readiness check and code 13 on failure.
	 */
	public static SmsRegisteredStore registerTCR_Campaign(SmsRegisteredStore smsRegisteredStore) throws ToroExceptionSMSBasic
	{
		if (smsRegisteredStore.tcrCampaignReadyForRegistry())
			smsRegisteredStore=SMSModule.getBW_API_REST_MESSAGES().tcrCampaignCreate(smsRegisteredStore);
		else
		{
			// store not ready for campaign registration
			throw new ToroExceptionSMSBasic(13);
		}
		return smsRegisteredStore;
	}


	public static Brand tcrBrandGet(SmsRegisteredStore smsRegisteredStore) throws ToroExceptionSMSBasic
	{
		return tcrBrandGet(smsRegisteredStore.getBwTCR_BrandId());
	}
	
	/**
	 * A null brandId returns null without a request; otherwise returns whatever the client
	 * returns.
	 */
	public static Brand tcrBrandGet(String brandId) throws ToroExceptionSMSBasic
	{
		Brand brand=null;
		
		if (brandId!=null)
		{
			brand=SMSModule.getBW_API_REST_MESSAGES().tcr_brandGet(brandId);
		}
		return brand;
	}

	/**
	 * Passes brandId to the client with no null check of its own and returns the client's result.
	 */
	public static boolean tcrBrandDelete(String brandId)
	{
		return SMSModule.getBW_API_REST_MESSAGES().tcr_brandDelete(brandId);
	}

	public static List<Brand> tcrBrandGetAll() throws ToroExceptionSMSBasic
	{
		return SMSModule.getBW_API_REST_MESSAGES().tcr_brandGetAll();
	}
	
	/**
	 * Returns null without a request when the store has no campaign registry id.
	 */
	public static Campaign tcrCampaignGet(SmsRegisteredStore smsRegisteredStore) throws ToroExceptionSMSBasic
	{
		Campaign campaign=null;
		
		if (smsRegisteredStore.getBwCampaignRegistryId()!=null)
		{
			campaign=SMSModule.getBW_API_REST_MESSAGES().tcr_campaignGet(smsRegisteredStore.getBwCampaignRegistryId());
		}
		return campaign;
	}
	
	/**
	 * Fixed text describing the in-store opt-in steps, separated by newline characters.
	 */
	public static String tcr_getCampaignMessageFlow()
	{
		return "A customer walks up to store counter...\n"+
				"Step 1: The employee will ask if they want to join the Loyalty Rewards Program which sends out text messages. If the customer wants to join, they type their phone number into the dedicated key pad for customer use. \n"+
				"Step 2: The employee asks the customer for their ID to scan the 2D Barcode on the back. The only thing stored from the card is the birthday.\n"+
				"Step 3: If the birthday is valid and the customer is 21, then the employee will check to ensure the number provided is a cell number.\n"+
				"Step 4: They will ask the customer to press '1' on the keypad if they consent to receiving text messages. \n"+
				"Step 5: After Steps 1-4 are done successfully, the Opt In message is sent to the customer.\n"+
				"Step 6: The customer is only opted in when they reply 'START'.\n"+
				"\nThe workflow is shown here with videos and screenshots: https://shop-vendor.example/sms-workflow";
	}
	
	public static String getCampaignDescription()
	{
		return "SMS Campaigns are used to handle communcation between our store and our customers. We message them about upcoming events and specials that we have going on at the location. We also message them with a coupon if they hit the next level in the Rewards Program. Finally, the customer can reply and as us questions about the message they received or just a general question about something. These are typically asking if we have a product in stock or what out hours are for the day. All links sent out will be full links with no URL shortener. In addition, anytime we send out a phone number, it will be the phone number of the actual store.";
	}
	
	/**
	 * Shared reply phrases; they are private static but not final, so an assignment in this class
	 * would change every message built afterwards.
	 */
	private static String REPLY_STOP="Reply 'STOP' to unsubscribe.";
	private static String REPLY_START="Reply 'START' to join.";
	private static String REPLY_REJOIN="Reply 'START' to rejoin.";
	private static String REPLY_HELP="Reply 'HELP' for assistance.";
	private static String REPLY_MENU="Reply 'MENU' for the Store Menu.";
	
	/**
	 * For a store named Main St this gives "Hi! Welcome to the Main St Loyalty Rewards Program!",
	 * a blank line, the START line, a blank line, then the HELP and STOP lines.
	 */
	public static String tcr_MessageOptInGet() 
	{
		return "Hi! Welcome to the "+SmokeUtils.getStore().getName()+" Loyalty Rewards Program!"+getMessageSuffixWelcome();
	}
	
	public static String getMessageSuffixWelcome() 
	{
		return "\n\n"+REPLY_START+"\n\n"+REPLY_HELP+"\n"+REPLY_STOP;
	}
	
	/**
	 * Thanks the store name, then gives the MENU and HELP lines and, after a blank line, the STOP
	 * line.
	 */
	public static String getMessageEveryFifth() 
	{
		Store s=SmokeUtils.getStore();
		
		return "Thank you, "+s.getName()+"\n\n"+ REPLY_MENU+"\n"+REPLY_HELP+"\n\n"+REPLY_STOP;
	}
	
	public static String getMessageSuffixOptOut()
	{
		return "\n\n"+REPLY_REJOIN;
	}
	
	public static String getMessageOutOutComplete()
	{
		return "You are now opted out of "+SmokeUtils.getStore().getName()+" Rewards Program. You will no longer receive messages to this number."+getMessageSuffixOptOut();
	}

	/**
	 * Includes the store phone number and ends with the STOP phrase on the same line after a
	 * space.
	 */
	public static String getMessageHelp()
	{
		return "Text us here with questions or call us @ "+SmokeUtils.getStore().getStorePhoneNumber()+" for questions. Also, you can type 'MENU' to see a list of options. Type 'HOURS' for our hours. "+REPLY_STOP;
	}

	/**
	 * Ending text: a new line, a dash, the store name and then the STOP phrase.
	 */
	public static String tcr_MessageEndingGet() 
	{
		return "\n-"+SmokeUtils.getStore().getName()+REPLY_STOP;
	}
}
