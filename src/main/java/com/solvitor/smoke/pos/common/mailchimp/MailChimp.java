/*
 * Subscribes people to mailing lists configured in the database, through the ecwid MailChimp
 * client. All state is static and filled lazily by init, which the accessors and subscribe methods
 * call first. init loads the lists once, turns integration on if any list is active, remembers the
 * master and members lists by type, and builds one shared client. Each subscription sends a
 * subscribe request, then a member-info request for the same address, and succeeds only if the
 * status comes back subscribed. test does the same against a given list, using a client of its own
 * that it then closes.
 */
package com.solvitor.smoke.pos.common.mailchimp;

import com.ecwid.mailchimp.MailChimpClient;
import com.ecwid.mailchimp.MailChimpException;
import com.ecwid.mailchimp.MailChimpObject;
import com.ecwid.mailchimp.connection.HttpClientConnectionManager;
import com.ecwid.mailchimp.connection.MailChimpConnectionManager;
import com.ecwid.mailchimp.method.v2_0.lists.Email;
import com.ecwid.mailchimp.method.v2_0.lists.MemberInfoData;
import com.ecwid.mailchimp.method.v2_0.lists.MemberInfoMethod;
import com.ecwid.mailchimp.method.v2_0.lists.MemberInfoResult;
import com.ecwid.mailchimp.method.v2_0.lists.SubscribeMethod;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MailChimp {

    private static final Logger LOGGER = LogManager.getLogger();

    public static final String PROPERTY_URL_MAILCHIMP = "url_mailchimp";

    /**
     * Merge fields sent with each subscription. The subscribe code fills them with the email,
     * first name, last name and phone number, with the phone going into MMERGE3.
     */
    public static class MergeVars extends MailChimpObject {
        private static final long serialVersionUID = -3102718218394867128L;

        @Field
        public String EMAIL;

        @Field
        public String FNAME;

        @Field
        public String LNAME;

        @Field
        public String MMERGE3;

        public MergeVars() {}

        public MergeVars(String EMAIL, String FNAME, String LNAME, String MMERGE3) {
            this.EMAIL = EMAIL;
            this.FNAME = FNAME;
            this.LNAME = LNAME;
            this.MMERGE3 = MMERGE3;
        }
    }

    /**
     * Static state shared by every caller and filled once by init. useMailchimp ends true only
     * when at least one stored list is active and the client was built without an exception.
     */
    private static boolean useMailchimp = false;
    /**
     * Set before the lists are loaded, so init runs its body once per JVM even if that body
     * throws, and a failed load is not retried.
     */
    private static boolean previouslyInitialized = false;
    private static MailChimpClient mailChimpClient = null;
    private static HashMap<Integer, MailChimpList> lists = new HashMap<Integer, MailChimpList>();
    private static MailChimpList masterList = null;
    private static MailChimpList memberList = null;

    public static boolean isUseMailchimp() {
        init();
        return useMailchimp;
    }

    public static MailChimpList getMasterList() {
        init();
        return masterList;
    }

    /**
     * Returns the current useMailchimp value; after the first run, calls only return it.
     */
    private static boolean init() {

        if (!previouslyInitialized) {
            previouslyInitialized = true;
            useMailchimp = false;

            lists = SmokeUtils.getDB().mailchimpListGet();

            for(MailChimpList list : lists.values()) {
                if (list.isActive() == true) {
                    useMailchimp = true;
                }
                // When several lists share the MASTER or MEMBERS type, the one met last in map
                // iteration order wins.
                if (list.getType().equals(MailChimpList.TYPE_MASTER)) {
                    masterList = list;
                } else if (list.getType().equals(MailChimpList.TYPE_MEMBERS)) {
                    memberList = list;
                }
                LOGGER.info("Mail Chimp Integration - Type: " + list.getType() + " | List: " + list.getName() + " | Active: " + list.isActive());
            }
            if (null == masterList) {
                LOGGER.info("Could Not Link to Mail Chimp Master List");
            }

            // The flag is dropped while the client is built, so an exception from newClient leaves
            // integration off. Because init does not run its body again, it then stays off.
            if (useMailchimp) {
                useMailchimp = false;
                mailChimpClient = newClient();
                useMailchimp = true;
            }
        }
        return useMailchimp;
    }

    /**
     * A client of the list service. Where the url_mailchimp setting is set, each call goes to that
     * address followed by the method's path (2.0/lists/subscribe.json) instead of the one the
     * library builds from the API key.
     */
    private static MailChimpClient newClient() {
        String base = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_URL_MAILCHIMP);
        if (base == null) {
            return new MailChimpClient();
        }
        HttpClientConnectionManager http = new HttpClientConnectionManager();
        return new MailChimpClient(new MailChimpConnectionManager() {
            @Override
            public String post(String url, String payload) throws IOException {
                // getPath drops scheme, host and query, and substring(1) removes its leading
                // slash. A base ending in /mc/ therefore gives .../mc/2.0/lists/subscribe.json, so
                // the setting needs a trailing slash.
                return http.post(base + URI.create(url).getPath().substring(1), payload);
            }

            @Override
            public void close() throws IOException {
                http.close();
            }
        });
    }

    /**
     * Subscribes to the list typed MEMBERS, and yields false when no such list was loaded.
     */
    public static boolean subscribeToMemberList(HBAccount account) throws IOException, MailChimpException, ExceptionSaveProblem {
        init();
        return subscribe(account, memberList);
    }

    public static boolean subscribeToMaster(HBAccount account) throws IOException, MailChimpException, ExceptionSaveProblem {
        init();
        return subscribe(account, masterList);
    }

    /**
     * Same as the account form, for callers that have the separate fields but no account object.
     */
    public static boolean subscribeToMaster(String firstName, String lastName, String email, String phoneNumber) throws IOException, MailChimpException, ExceptionSaveProblem {
        init();
        return subscribe(firstName, lastName, email, phoneNumber, masterList);
    }

    /**
     * The phone number goes through String.valueOf, so the list receives its text form.
     */
    private static boolean subscribe(HBAccount account, MailChimpList mailChimpList) throws IOException, MailChimpException, ExceptionSaveProblem {
        init();
        return subscribe(account.getFirstName(), account.getLastName(), account.getEmail(), String.valueOf(account.getPhoneNumber()), mailChimpList);
    }

    /**
     * Returns false and sends nothing when integration is off, the machine is offline, the list is
     * null, or the email is null or empty. A non-empty address that fails validation throws
     * ExceptionSaveProblem instead.
     */
    private static boolean subscribe(String firstName, String lastName, String email, String phoneNumber, MailChimpList mailChimpList) throws IOException, MailChimpException, ExceptionSaveProblem {
        init();
        boolean success = false;
        if (useMailchimp && SmokeUtils.isConnectedToInternet() && mailChimpList != null) {
            if (email != null && email.length() > 0) {
                if (Utils.validateEmail(email) == false) {
                    throw new ExceptionSaveProblem("Invalid email provided.");
                }
                SubscribeMethod subscribeMethod = new SubscribeMethod();
                subscribeMethod.apikey = mailChimpList.getApiKey();
                subscribeMethod.id = mailChimpList.getListId();

                subscribeMethod.email = new Email();
                subscribeMethod.email.email = email;

                // No confirmation email is requested, and a welcome message is sent. An address
                // already on the list is updated rather than rejected.
                subscribeMethod.double_optin = false;
                subscribeMethod.update_existing = true;

                subscribeMethod.send_welcome = true;

                subscribeMethod.merge_vars = new MergeVars(email, firstName, lastName, phoneNumber);

                mailChimpClient.execute(subscribeMethod);

                MemberInfoMethod memberInfoMethod = new MemberInfoMethod();
                memberInfoMethod.apikey = mailChimpList.getApiKey();
                memberInfoMethod.id = mailChimpList.getListId();
                memberInfoMethod.emails = Arrays.asList(subscribeMethod.email);

                // A second call reads the member back, and the one address queried yields one
                // entry. Only the status subscribed counts as success, so pending or unsubscribed
                // give false.
                MemberInfoResult memberInfoResult = mailChimpClient.execute(memberInfoMethod);
                MemberInfoData data = memberInfoResult.data.get(0);

                success = data.status.equals("subscribed");
            }
        } else {
            LOGGER.trace("MailChimp integration turned off.");
        }
        return success;
    }

    /**
     * Checks one list directly. Unlike the subscribe methods it skips init, the integration flag
     * and the internet check, and it validates the email before looking at the list. It throws for
     * a null or inactive list, and it sends empty names and phone.
     */
    public static boolean test(MailChimpList list, String email) throws IOException, MailChimpException, ExceptionSmokeBasic {
        if (Utils.validateEmail(email) == false) {
            throw new ExceptionSmokeBasic("Invalid email provided.");
        }
        if (null != list) {
            if (list.isActive()) {
                // Uses its own client rather than the shared one, so it does not depend on init
                // having enabled integration.
                MailChimpClient mailChimpClient = newClient();

                SubscribeMethod subscribeMethod = new SubscribeMethod();
                subscribeMethod.apikey = list.getApiKey();
                subscribeMethod.id = list.getListId();

                subscribeMethod.email = new Email();
                subscribeMethod.email.email = email;

                subscribeMethod.double_optin = false;
                subscribeMethod.update_existing = true;

                subscribeMethod.send_welcome = true;

                subscribeMethod.merge_vars = new MergeVars(email, "", "", "");

                mailChimpClient.execute(subscribeMethod);

                MemberInfoMethod memberInfoMethod = new MemberInfoMethod();
                memberInfoMethod.apikey = list.getApiKey();
                memberInfoMethod.id = list.getListId();
                memberInfoMethod.emails = Arrays.asList(subscribeMethod.email);

                MemberInfoResult memberInfoResult = mailChimpClient.execute(memberInfoMethod);
                MemberInfoData data = memberInfoResult.data.get(0);

                // Closes this private client before the status is compared.
                mailChimpClient.close();

                return data.status.equals("subscribed");
            } else {
                throw new ExceptionSmokeBasic(list.getName()+" list is not active.");
            }
        } else {
            throw new ExceptionSmokeBasic("Could not locate MailChimp list.");
        }
    }

}
