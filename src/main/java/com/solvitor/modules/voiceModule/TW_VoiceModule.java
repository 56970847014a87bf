/*
 * Wraps the Twilio REST client for one store's voice and messaging setup. It loads the account SID
 * and auth token from SMoKE properties, initializes the global Twilio client, and manages the
 * sub-account, the messaging service and the phone number attached to that service. Nearly every
 * call first goes through isVoiceEnabled, which caches whether the module is licensed and lazily
 * runs init, so init's success decides whether later calls reach Twilio at all. Shared state lives
 * in static fields: credentials, the service SID and name, and the cached number with its SID.
 * loadMessageService refreshes the service SID from properties, with a database fallback, and
 * getNumber fills the number cache from that service.
 */
package com.solvitor.modules.voiceModule;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.voiceModule.data.VoiceAvailablePhoneNumber;
import com.solvitor.modules.voiceModule.tools.ThreadCallForwardingUpdater;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.digitalOcean.upload.S3BucketUploader;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.twilio.Twilio;
import com.twilio.base.ResourceSet;
import com.twilio.exception.ApiException;
import com.twilio.rest.api.v2010.Account;
import com.twilio.rest.api.v2010.account.Call;
import com.twilio.rest.api.v2010.account.IncomingPhoneNumber;
import com.twilio.rest.api.v2010.account.availablephonenumbercountry.Local;
import com.twilio.rest.messaging.v1.Service;
import com.twilio.type.PhoneNumber;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class TW_VoiceModule
{
    private static final Logger LOGGER = LogManager.getLogger();
    
    
    /**
     * Module id passed to ModuleFactory for the license check and to every outage exception raised
     * here.
     */
    final public static int MODULE_TW_CALL_FORWARDING = 26;
    /**
     * Null means the credentials have not been loaded yet; the initializer reads the properties
     * only while this is null, so assigning null forces a reload on the next init.
     */
    private static String ACCOUNT_SID = null;
    private static String AUTH_TOKEN = null;
    private static String SERVICE_SID = null;
    private static String SERVICE_FRIENDLY_NAME = null;
    /**
     * Cached number of the messaging service; getNumber queries Twilio only while it is null, and
     * reloadNumbers clears it.
     */
    private static Long NUMBER = null;
    private static String NUMBER_SID = null;
    public static final String TWIML_DO_NOTHING = "https://storage.example/voicebucket/twilio/TWIML-DoNothing";
    public static final String TWIML_REJECT_ALL_CALLS = "https://storage.example/voicebucket/twilio/TWIML-NoCallsOnlyText";
    
    static final long EXTENSION = 10000000000L;
    private static final boolean VOICE_MODULE_TEST_CREDENTIALS = false;
    /**
     * Error code attached to the outage raised when either credential property is blank.
     */
    public static final String MISSING_SID_OR_KEY = "138:SHOT:BUST";
    
    /**
     * True only after the last initializer run reached Twilio.init and loaded the message service
     * without throwing.
     */
    private static boolean voiceModuleInitialized = false;
    /**
     * Tri-state cache: null means not yet checked, and it is set on the first isVoiceEnabled call.
     */
    private static Boolean voiceModuleEnabled = null;
    
    public TW_VoiceModule()
    {
        
    }
    
    
    
    
    
    
   /**
    * Answers from the cached flag unless it is unset or checkAgain is true. When the module is
    * licensed but not yet initialized, init runs and its success becomes the answer. An outage
    * during init is reported and turns the module off.
    */
   static boolean isVoiceEnabled(boolean checkAgain)
    {
        if (voiceModuleEnabled == null || checkAgain)
        {
            // Assigned before init runs, so a nested isVoiceEnabled(false) made from inside init
            // sees a non-null value and returns it instead of starting init again.
            voiceModuleEnabled = ModuleFactory.allowModuleToBeUsed(MODULE_TW_CALL_FORWARDING);
            if (voiceModuleEnabled && !voiceModuleInitialized)
            {
                try 
                { 
                    TW_VoiceModule.init();
                    voiceModuleEnabled = voiceModuleInitialized;
                }
                catch (ExceptionSolvitorBAEModuleOutage ex)
                {
                    ModuleFactory.reportOutage(ex, "TW_VoiceModule.isUsable()");
                    voiceModuleEnabled = false;
                }
            }
        }
        return voiceModuleEnabled;
    }
    
    
    /**
     * Runs the initializer with the license check in force.
     */
    public static boolean init() throws ExceptionSolvitorBAEModuleOutage
    {
        return initializeNEVER_CALL_DIRECTLY(false);
    }
    
    /**
     * A developer user skips the license check; any other user gets the same check as init().
     */
    public static boolean init(HBUser u) throws ExceptionSolvitorBAEModuleOutage
    {
        return initializeNEVER_CALL_DIRECTLY(SystemAccess.userIsDev(u));
    }
    
    private static boolean initializeNEVER_CALL_DIRECTLY(boolean ignoreLicenseAgreements) throws ExceptionSolvitorBAEModuleOutage
    {
        // Stays false when there is no internet connection, the license check fails, or a
        // credential is missing, and init then returns false without throwing.
        boolean success = false;
        if (ACCOUNT_SID == null)
        {
            try
            {
                ACCOUNT_SID = SMoKEProperties.getProperty("twilio_account_sid").getValue();
                AUTH_TOKEN= SMoKEProperties.getProperty("twilio_auth_token").getValue();
                // Empty property values count as missing, so a blank SID or token raises the same
                // outage as an absent one.
                if (ACCOUNT_SID != null && ACCOUNT_SID.length() == 0) ACCOUNT_SID = null;
                if (AUTH_TOKEN != null && AUTH_TOKEN.length() == 0) AUTH_TOKEN = null;
                if (ACCOUNT_SID == null || AUTH_TOKEN == null)
                {
                    throw new ExceptionSolvitorBAEModuleOutage(MODULE_TW_CALL_FORWARDING, "VoiceModule.init()", MISSING_SID_OR_KEY, null, "Must setup your Account SID and Authentication Token prior to sending and receiving messages.");
                }

            }
            catch (ExceptionPropertyMissing e)
            {
                // A property that does not exist at all is converted into a module outage, so
                // callers handle only one exception type.
                throw new ExceptionSolvitorBAEModuleOutage(MODULE_TW_CALL_FORWARDING, "VoiceModule.init()", "114:ROPE:BEAR", e, "Must setup your Account SID and Authentication Token prior to sending and receiving messages.");
            }
        }
            LOGGER.info(SmokeUtils.isConnectedToInternet());
        // Credentials are loaded before this check, so a missing credential throws even when
        // offline or unlicensed.
        if (SmokeUtils.isConnectedToInternet() && (ignoreLicenseAgreements || ModuleFactory.allowModuleToBeUsed(MODULE_TW_CALL_FORWARDING)))
        {
            LOGGER.info("INITIALIZING VOICE MODULE...");
            // The flag is cleared first so that a repeated init call initializes the client again
            // with the current credentials.
            voiceModuleInitialized = false;
            if (!voiceModuleInitialized)
            {
                if (ACCOUNT_SID != null && AUTH_TOKEN != null && ACCOUNT_SID.length() > 0 && AUTH_TOKEN.length() > 0)
                {
                    // Twilio.init sets the static client that every later reader, creator, updater
                    // and deleter call in this class uses implicitly.
                    Twilio.init(ACCOUNT_SID, AUTH_TOKEN);
                    success = true;

                    if (success)
                    {
                        
                        // This fetch calls isVoiceEnabled(false), which can re-enter init while
                        // voiceModuleInitialized is still false; a is null if the fetch is skipped
                        // or fails, and then the name is logged as null.
                        Account a = getAccountByAccountSID(ACCOUNT_SID);
                        LOGGER.info("ACCOUNT NAME: " + (a != null ? a.getFriendlyName() : null));
                        LOGGER.info("ACCOUNT SID: " + ACCOUNT_SID);
                        LOGGER.info("AUTH TOKEN: ****");
                        // If this throws an outage, the flag assignment below is skipped,
                        // voiceModuleInitialized stays false and the exception reaches the caller.
                        loadMessageService();
                        LOGGER.info("VOICE MODULE INITIALIZED!");
                    }
                }
                else
                {
                    LOGGER.error("VOICE MODULE NOT INITIALIZED!");
                    LOGGER.error("NEED ACCOUNT_SID AND AUTH_TOKEN.");
                }
            }
            voiceModuleInitialized = success;
            if (success)
            {
            }
        }
        return success;
    }
    
    
    
    
    /**
     * Sets the account's status to suspended through the current global client; nothing happens
     * when the module is disabled.
     */
    private static void subAccountSuspend(String accountSID)
    {
        if (isVoiceEnabled(false))
        {
            Account account = Account.updater(accountSID).setStatus(Account.Status.SUSPENDED).update();
            LOGGER.info("ACCOUNT SUSPENDED " + account.getFriendlyName());
        }
    }
    
    
    /**
     * Reverses subAccountSuspend by setting the status back to active.
     */
    private static void subAccountReactivate(String accountSID)
    {
        if (isVoiceEnabled(false))
        {
            Account account = Account.updater(accountSID).setStatus(Account.Status.ACTIVE).update();
            LOGGER.info("ACCOUNT REACTIVATED " + account.getFriendlyName());
        }
    }
    
    
    /**
     * Closes the account only for the flag combination true, false, true. Numbers are read up to
     * 300 at a time, and the list is read three times: once to count, once to release, and once to
     * report what remains. Any numbers still listed are texted to support before the method either
     * throws or closes the account.
     */
    private static void subAccountPermanentlyClose_NOT_REVERSABLE_RECOMMEND_SUSPENDING(String accountSID, boolean flagOne, boolean flagTwo, boolean flagThree, boolean releaseAllNumbers) throws ExceptionSmokeBasic
    {
        if (flagOne && !flagTwo && flagThree)
        {
            if (isVoiceEnabled(false))
            {
                ResourceSet<IncomingPhoneNumber> incomingPhoneNumbers = IncomingPhoneNumber.reader().limit(300L).read();
                
                int count = 0;
                for (IncomingPhoneNumber record : incomingPhoneNumbers)
                {
                    LOGGER.info("PHONE NUMBER ASSOCIATED WITH SUB ACCOUNT -> " + record.getPhoneNumber().toString());
                    ++count;
                }
                // Read again so that the release loop iterates a fresh result set rather than the
                // one already consumed for counting.
                incomingPhoneNumbers = IncomingPhoneNumber.reader().limit(300L).read();
                
                String error = null;
                if (count > 0)
                {
                    if (releaseAllNumbers)
                    {
                        for (IncomingPhoneNumber phoneNumber : incomingPhoneNumbers)
                        {
                            LOGGER.info("PHONE NUMBER ASSOCIATED WITH SUB ACCOUNT" + phoneNumber);
                            // The E.164 text is parsed as a long; for example, "+15551234567"
                            // becomes 15551234567, because Long.parseLong accepts the leading plus
                            // sign.
                            boolean released = releaseNumber(Long.parseLong(phoneNumber.getPhoneNumber().toString()));
                            if (released) ++count;
                        }
                    }
                    else
                    {
                        // When numbers exist but releasing was not requested, the error is held
                        // until after the support text, then thrown, and the account stays open.
                        error = count + " phone numbers are still associated with this account.";
                    }
                }
                
                
                // Third read after any releases; whatever is still listed goes into the support
                // message.
                incomingPhoneNumbers = IncomingPhoneNumber.reader().limit(300L).read();
                String smsErrorMessage = "";
                for (IncomingPhoneNumber record : incomingPhoneNumbers)
                {
                    String s = "-> " + record.getPhoneNumber().toString() + "\r\n";
                    LOGGER.info(s);
                    smsErrorMessage += s;
                }
                
                if (smsErrorMessage.length() > 0)
                {
                    Store store = SmokeUtils.getStore();
                    smsErrorMessage = "Store: [" + store.getId() + " ] " + store.getName() + "\r\n" + smsErrorMessage;
                    SmokeUtils.sendTextMessageToSupport("Voice Module Still Has Numbers", smsErrorMessage);
                }
                
                if (error != null) throw new ExceptionSmokeBasic(error);
                
                try
                {
                    // A status of closed is requested only after every number check has passed; a
                    // Twilio failure here becomes an ExceptionSmokeBasic.
                    Account account = Account.updater(accountSID).setStatus(Account.Status.CLOSED).update();
                    LOGGER.info("ACCOUNT PERMANENTLY CLOSED: " + account.getFriendlyName());
                }
                catch (ApiException ex)
                {
                    throw new ExceptionSmokeBasic("Can't delete the subaccount. ERROR:345twi");
                }
            }
        }
    }
    
    
    /**
     * Switches the global client to the master credentials, creates a named sub-account and saves
     * its SID and token into the store properties. It then re-runs init so the client switches to
     * the new sub-account. An init outage is reported rather than thrown, so the new account is
     * returned either way.
     */
    public static Account subAccountCreate(String masterSid, String masterAuthToken, String subAccountName) throws ExceptionSmokeBasic
    {
        Twilio.init(masterSid, masterAuthToken);

        Account subaccount = Account.creator().setFriendlyName(subAccountName).create();
        String aSID = subaccount.getSid();
        String aToken = subaccount.getAuthToken();
        LOGGER.info("New Sub Account Created!");
        LOGGER.info("Name: " + subaccount.getFriendlyName());
        LOGGER.info("SID: " + subaccount.getSid());
        LOGGER.info("Token: ****");
        
 
        SMoKEProperty spASID = null;
        SMoKEProperty spAuthToken = null;
        try
        {
            // Existing properties are updated in place; if either one is missing, both are created
            // fresh in the voice module group.
            spASID = SMoKEProperties.getProperty("twilio_account_sid");
            spAuthToken = SMoKEProperties.getProperty("twilio_auth_token");
            spASID.setValue(aSID);
            spAuthToken.setValue(aToken);
        } 
        catch (ExceptionPropertyMissing e)
        {
            spASID = new SMoKEProperty("Module - Voice", "twilio_account_sid", aSID, "Account SID for the Store", 0, true);
            spAuthToken = new SMoKEProperty("Module - Voice", "twilio_auth_token", aToken, "Auth Token for the Store", 0, true);
        }
        
        SMoKEProperties.updateOrInsertProperty(spASID, true);
        SMoKEProperties.updateOrInsertProperty(spAuthToken, true);
        
        // Clearing the SID makes init reread both properties, which now hold the new sub-account's
        // credentials.
        ACCOUNT_SID = null;
        try
        {
            TW_VoiceModule.init();
        }
        catch (ExceptionSolvitorBAEModuleOutage ex)
        {
            ModuleFactory.reportOutage(ex, "VoiceModule.createSubAccount()");
        }
        return subaccount;
    }
    
    
    
    
    
    
    public static Account getAccount()
    {
        return getAccountByAccountSID(ACCOUNT_SID);
    }
    
    
    /**
     * Returns null when the module is disabled, when the SID is null, or when Twilio rejects the
     * fetch; in that last case the error is logged rather than thrown.
     */
    private static Account getAccountByAccountSID(String accountSID) throws ApiException
    {
        Account account = null;
        if (isVoiceEnabled(false))
        {
            if (accountSID != null)
            {
                try
                {
                    account = Account.fetcher(accountSID).fetch();
                    LOGGER.info("RETREIVED ACCOUNT: " + account.getFriendlyName());
                }
                catch (ApiException ex)
                {
                    LOGGER.error(ex.getMessage());
                }
            }
        }
        
        return account;
    }
    
    
    /**
     * Matches accounts whose friendly name is the state followed by an underscore; for example,
     * "ACTIVE" becomes the filter "ACTIVE_".
     */
    private static ResourceSet<Account> getAccountsByState(String state)
    {
        return getAccountsByFriendlyName(state + "_");
    }
    
    
    /**
     * Passes the name as Twilio's friendly-name filter; returns null, not an empty set, when the
     * module is disabled.
     */
    private static ResourceSet<Account> getAccountsByFriendlyName(String friendlyName)
    {
        ResourceSet<Account> accounts = null;
        if (isVoiceEnabled(false))
        {
            accounts = Account.reader()
                .setFriendlyName(friendlyName)
                .read();
        }
        
        return(accounts);
    }
    
    
    /**
     * Reads calls within a fixed start and end window and logs each call SID; nothing is summed or
     * returned.
     */
    private static void calculateCallUsage()
    {
        if (isVoiceEnabled(false))
        {
            ResourceSet<Call> calls = Call.reader().setStartTime(new DateTime(2018, 1, 15, 0, 0)).setEndTime(new DateTime(2019, 8, 30, 0, 0)).read();

            for (Call record : calls)
            {
                LOGGER.info(record.getSid());
            }
        }
    }
    
    
    
    
    
        
        
        /**
         * New services get the do-nothing TwiML as their inbound URL. The new SID is then saved as
         * the store's message service and reloaded, so later calls use it.
         */
        public static Service serviceCreate(String serviceName) throws ExceptionSolvitorBAEModuleOutage
        {
            Service service = null;
            if (isVoiceEnabled(false))
            {
                service = Service
                    .creator(serviceName)
                    .setInboundRequestUrl(TWIML_DO_NOTHING)
                    .create();

                LOGGER.info("CREATED SERVICE NAME: " + service.getFriendlyName());
                LOGGER.info("CREATED SERVICE SID: " + service.getSid());
                
                setNewMessageService(service.getSid());
            }
            
            return service;
        }
        
        
        /**
         * Returns false without contacting Twilio when the module is disabled.
         */
        public static boolean serviceDelete(String messageServiceSid)
        {
            boolean deleted = false;
            if (isVoiceEnabled(false))
            {
                deleted = Service.deleter(messageServiceSid).delete();
            }
            
            return deleted;
        }
        
        
        public static Service serviceGet() throws ExceptionSolvitorBAEModuleOutage
        {
            return serviceGetByServiceSID(SERVICE_SID);
        }
        
        /**
         * Returns null when the module is disabled or the SID is null. Twilio errors are turned
         * into a module outage, which init's callers report through isVoiceEnabled.
         */
        private static Service serviceGetByServiceSID(String serviceSID) throws ExceptionSolvitorBAEModuleOutage
        {
            LOGGER.info("FETCHING SERVICE SID: " + serviceSID);

            Service service = null;
            if (isVoiceEnabled(false) && serviceSID != null)
            {
                try
                {
                    service = Service.fetcher(serviceSID).fetch();
                    LOGGER.info("FETCHED SERVICE NAME: " + service.getFriendlyName());
                    LOGGER.info("FETCHED SERVICE SID: " + service.getSid());
                }
                catch (ApiException e)
                {
                    LOGGER.error(e.getMessage());
                    throw new ExceptionSolvitorBAEModuleOutage(MODULE_TW_CALL_FORWARDING, "VoiceModule.phoneNumberPurchaseAndAttachToMessageService()", "900:SAIL:HOLA", e, "Vocie Module Disabled.<br><br>" + e.getMessage());
                }
            }
            return service;
        }
        
    
    
        
        /**
         * Produces an XML declaration, CRLF, an empty Response element opened and closed on
         * separate CRLF-separated lines; TwiML with no verbs gives Twilio no action to take.
         */
        public static String buildTWIMLDoNothing()
        {
            StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            sb.append("\r\n");

            sb.append("  <Response>");
            sb.append("\r\n");

            sb.append("  </Response>");
            
            return sb.toString();
        }
        
        
    

        
        
    
    
    /**
     * Searches US local numbers in the given area code that support SMS, MMS and voice at once;
     * returns null when the module is disabled.
     */
    public static ResourceSet<Local> searchForPhoneNumbers(int areaCode)
    {
        ResourceSet<Local> numbers = null;
        if (isVoiceEnabled(false))
        {
            numbers = Local.reader("US").setSmsEnabled(true).setMmsEnabled(true).setVoiceEnabled(true).setAreaCode(areaCode).read();
        }
        
        return numbers;
    }
    
    /**
     * Buys the given number on the account and attaches it to the store's messaging service. It
     * then lists the service's numbers to confirm the link. The endpoint is returned only if the
     * linked SID appears in that list; otherwise the result is null. Twilio errors become an
     * ExceptionSmokeBasic.
     */
    public static String phoneNumberPurchaseAndAttachToMessageServiceDO_NOT_PURCHASEX(VoiceAvailablePhoneNumber tapn) throws ExceptionSolvitorBAEModuleOutage, ExceptionSmokeBasic
    {
        
        String newNumber = null;
        if (isVoiceEnabled(false))
        {
            Service service = serviceGetByServiceSID(getMessageServiceSidX());
        
            PhoneNumber availableNumber = tapn.getPhoneNumber();
            
            IncomingPhoneNumber incomingPhoneNumber;
            try
            {
                incomingPhoneNumber = IncomingPhoneNumber.creator(availableNumber).create();
                String incomingPhoneNumberSID = incomingPhoneNumber.getSid();
                
                // getMessageServiceSidX reloads the service SID from properties on each call, so
                // this and the earlier fetch use the same stored value unless it changes in
                // between.
                com.twilio.rest.messaging.v1.service.PhoneNumber linkedPhoneNumber = com.twilio.rest.messaging.v1.service.PhoneNumber
                    .creator(getMessageServiceSidX(), incomingPhoneNumberSID)
                    .create();
                

                
                ResourceSet< com.twilio.rest.messaging.v1.service.PhoneNumber> phoneNumbers = com.twilio.rest.messaging.v1.service.PhoneNumber.reader(service.getSid()).read();
                for ( com.twilio.rest.messaging.v1.service.PhoneNumber phoneNumber : phoneNumbers)
                {
                    if (phoneNumber.getSid().equals(linkedPhoneNumber.getSid()))
                    {
                        newNumber = linkedPhoneNumber.getPhoneNumber().getEndpoint();
                    }
                }
            }
            catch (ApiException ex)
            {
                throw new ExceptionSmokeBasic(ex.getMessage());
            }

        }
        
        return newNumber;
    }
    
    
        
    
    /**
     * Hides the SID while the module is disabled, even if the credentials are loaded.
     */
    public static String getSubAccountID()
    {
        if (isVoiceEnabled(false)) return(ACCOUNT_SID);
        return null;
    }
    
    
    
    public static void DEV_USE_ONLY(String masterSID, String masterToken)
    {
        
        if (isVoiceEnabled(false))
        {
            DateTime dt = DateTime.now();
            DateTime dontRunAfterThisDate = new DateTime(2023, 10, 11, 3, 50);
            if (dt.isAfter(dontRunAfterThisDate)) 
            {
                System.out.println("UPDATE DATE IN DEV_USE_ONLY FUNCTION IF YOU WANT IT TO RUN.");
            }
        }
    }

    
    /**
     * Points the messaging service's inbound URL at the do-nothing TwiML. On a main station, and
     * only when isSMoKEManayunk is false, it also starts the background update that sets every
     * number's voice URL to the reject-calls TwiML.
     */
    public static void setupRejectingCalls() throws ExceptionSolvitorBAEModuleOutage
    {
        if (isVoiceEnabled(false))
        {
            LOGGER.info(" UPDATING SERVICE: " + getServiceFriendlyNameX());
            
            {
                Service service = Service.updater(getMessageServiceSidX()).setInboundRequestUrl(TW_VoiceModule.TWIML_DO_NOTHING).update();
                
                LOGGER.info(" SERVICE NAME: " + service.getFriendlyName());
                LOGGER.info(" SERVICE SID: " + service.getSid());
                LOGGER.info(" SERVICE URL: " + service.getInboundRequestUrl());
                
                
                
                if (!SystemAccess.isSMoKEManayunk())
                {
                    if (SmokeUtils.getStation().isMainStation())
                    {
                        // This literal is the same string as TWIML_REJECT_ALL_CALLS.
                        String defaultURL = "https://storage.example/voicebucket/twilio/TWIML-NoCallsOnlyText";
                        updateTwilioPhoneNumbersWithVoiceURL(defaultURL);
                    }
                }
            }
        }
    }
    
    
    /**
     * Returns as soon as the updater thread starts; the update's outcome is not waited for or
     * reported here.
     */
    public static void updateTwilioPhoneNumbersWithVoiceURL(String url)
    {
        if (isVoiceEnabled(false))
        {
            ThreadCallForwardingUpdater t = new ThreadCallForwardingUpdater(url);
            Thread thread = new Thread(t);
            thread.setName(t.getThreadName());
            thread.start();
        }
    }
        
        
  
    
    
    
        

       /**
        * Writes the TwiML to ./data/temp/<tag><suffix>.xml, uploads it for the store's tag and
        * points the numbers at the returned URL. For example, tag "abc" and suffix "-fwd" give
        * ./data/temp/abc-fwd.xml. If the write fails, or the upload throws or returns null, no
        * number is updated.
        */
       public static void updatePhoneNumbersToUseThisTwimlSolvitorBAEFileServer(String fileSuffix, String twiml)
       {
           if (isVoiceEnabled(false))
           {
                Store store = SmokeUtils.getStore();
                String tag = store.getTag();
                File tempFile = new File("./data/temp/"+ tag + fileSuffix + ".xml");
                boolean fileWritten = Utils.writeString(tempFile.getAbsolutePath(), twiml);
                if (fileWritten)
                {
                    String voiceUrl = null;
                    try
                    {
                        S3BucketUploader baeFS = new S3BucketUploader();
                        voiceUrl = baeFS.uploadToTwilio(tag, tempFile);
                    }
                    catch (ExceptionSmokeBasic e)
                    {
                        e.printStackTrace();
                    }
                    if (voiceUrl != null)
                    {
                        updateTwilioPhoneNumbersWithVoiceURL(voiceUrl);

                        LOGGER.info(twiml);

                        LOGGER.info("URL: " + voiceUrl);

                    }
                }
           }
    }
    
    /**
     * Builds the store's TwiML location with the tag used as both folder and file name; for
     * example, tag "abc" ends in stores/abc/abc.xml. It does not check whether the module is
     * enabled.
     */
    public static String getVoiceURL()
    {

        Store store = SmokeUtils.getStore();
        String tag = store.getTag();
        String fileName = tag + ".xml";
        
        return "https://storage.example/voicebucket/twilio/stores/" + tag + "/" + fileName;

    }
    
    
    
    
    /**
     * Persists the SID first, because loadMessageService reads it back from properties rather than
     * from the argument.
     */
    public static void setNewMessageService(String messageServiceId) throws ExceptionSolvitorBAEModuleOutage
    {
        SMoKEProperties.setValue("twilio_message_service_sid", messageServiceId);
        loadMessageService();
    }

    public static void loadMessageService() throws ExceptionSolvitorBAEModuleOutage
    {
        // The property wins. Only when it is missing is the database value used, and that value is
        // written back to the property so the next load skips the database.
        SERVICE_SID = SMoKEProperties.getStringValueSpecifyValueIfMissing("twilio_message_service_sid", null);
        if (SERVICE_SID == null)
        {
            SERVICE_SID = SmokeUtils.getDB().smsMessageServiceSidGet();
            SMoKEProperties.setValue("twilio_message_service_sid", SERVICE_SID);
        }
        if (SERVICE_SID != null && SERVICE_SID.length() == 0)
        {
            
            Service service = serviceGetByServiceSID(SERVICE_SID);
            if (service != null)
            {
                SERVICE_FRIENDLY_NAME = service.getFriendlyName();
                getNumber();
                LOGGER.info("MESSAGING SERVICE NAME: " + SERVICE_FRIENDLY_NAME);
                LOGGER.info("MESSAGING SERVICE SID: " + SERVICE_SID);
                LOGGER.info("VOICE NUMBER: " + NUMBER);
                LOGGER.info("VOICE NUMBER SID: " + NUMBER_SID);
                setupRejectingCalls();

            }
        }
    }
    
    /**
     * Reloads on every call, so a changed property is picked up, at the cost of a property read
     * each time.
     */
    public static String getMessageServiceSidX() throws ExceptionSolvitorBAEModuleOutage
    {
        loadMessageService();
        return SERVICE_SID;
    }
    
    public static String getServiceFriendlyNameX() throws ExceptionSolvitorBAEModuleOutage
    {
        loadMessageService();
        return SERVICE_FRIENDLY_NAME;
    }
    
    /**
     * getNumber queries Twilio only while NUMBER is null, so a stale SID can persist until
     * reloadNumbers is called.
     */
    public static String getNumberSidX() throws ExceptionSolvitorBAEModuleOutage
    {
        loadMessageService();
        getNumber();
        return NUMBER_SID;
    }
    
    
    /**
     * Clears only the number cache before the fetch; an outage is printed and leaves NUMBER null.
     */
    public static void reloadNumbers()
    {
        NUMBER = null;
        try
        {
            getNumber();
        }
        catch (ExceptionSolvitorBAEModuleOutage e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the cached number when present. Otherwise it lists the message service's numbers and
     * keeps the last one read, so a service with two numbers caches the second. A service with no
     * numbers leaves the cache null, and getNumber asks Twilio again on its next call.
     */
    public static Long getNumber() throws ExceptionSolvitorBAEModuleOutage
    {
        if (isVoiceEnabled(false))
        {
            if (NUMBER == null)
            {
                loadMessageService();

                ResourceSet< com.twilio.rest.messaging.v1.service.PhoneNumber> phoneNumbers = com.twilio.rest.messaging.v1.service.PhoneNumber.reader(SERVICE_SID).read();
                for ( com.twilio.rest.messaging.v1.service.PhoneNumber phoneNumber : phoneNumbers)
                {
                    NUMBER = Long.parseLong(phoneNumber.getPhoneNumber().toString());
                    NUMBER_SID = phoneNumber.getSid();
                 
                }
            }
        }

        return NUMBER;
    }

    /**
     * An outage counts as having no number.
     */
    static boolean hasNumber()
    {
        boolean b = false;
        try
        {
            b = getNumber() != null;
            
        }
        catch (ExceptionSolvitorBAEModuleOutage e)
        {
            e.printStackTrace();
        }
        return b;
    }
    
    /**
     * Releases the cached number, then clears and refills the cache so getNumber no longer returns
     * the deleted number; if there is no number, nothing is released and the result is false.
     */
    public static boolean releaseNumber() throws ExceptionSolvitorBAEModuleOutage, ExceptionSmokeBasic
    {
        final Long number = getNumber();
        final boolean success = number != null && releaseNumber(number);
        if (success) reloadNumbers();
        return success;
    }
    
    /**
     * The incoming number whose digits match the argument is looked up and deleted; success stays
     * false if none matches.
     */
    static boolean releaseNumber(long number) throws ExceptionSmokeBasic
    {
        // Every incoming number on the account is compared, so if several match, the result
        // reflects the last delete. The argument must include the country code; for example,
        // 15551234567 matches "+15551234567".
        boolean success = false;
        if (isVoiceEnabled(false))
        {
            
            try
            {
                for (IncomingPhoneNumber phoneNumber : IncomingPhoneNumber.reader().read())
                {
                    if (Long.parseLong(phoneNumber.getPhoneNumber().toString()) == number)
                    {
                        success = IncomingPhoneNumber.deleter(phoneNumber.getSid()).delete();
                    }
                }
            }
            catch (ApiException ex)
            {
                throw new ExceptionSmokeBasic(ex.getMessage());
            }
        }
        
        return success;
    }
    
    
    /**
     * Refuses to delete while any number is attached: support gets a text and an exception is
     * thrown. The number cache is reloaded first so that a stale value cannot decide the check.
     */
    static boolean deleteMessageService() throws ExceptionSmokeBasic
    {
        boolean deleted = false;
        if (isVoiceEnabled(false))
        {
            reloadNumbers();
            if (hasNumber())
            {
                Store store = SmokeUtils.getStore();
                String error = "Store: [" + store.getId() + " ] " + store.getName() + "\r\n msSID: " + SERVICE_SID;
                SmokeUtils.sendTextMessageToSupport("Voice Module Still Has Numbers", error);
                
                throw new ExceptionSmokeBasic("Must release all Numbers with this Message Service before deleting it.");
            }
            // Deletes whichever service SID was last loaded into the static field by the reload
            // above.
            deleted = serviceDelete(SERVICE_SID);
        }
        
        return deleted;
    }
    
    

    
    
    
    
    
    
    /**
     * Like getSubAccountID, returns the token only while the module is enabled.
     */
    public static String getAuthToken()
    {
        if (isVoiceEnabled(false)) return(AUTH_TOKEN);
        return null;
    }
    
}
