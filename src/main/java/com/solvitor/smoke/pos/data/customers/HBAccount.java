/*
 * Keeps a customer account for the point of sale: contact details, membership level,
 * per-product-type discounts, rounding preferences, SMS consent, important dates, addresses,
 * rewards and age checks. updateOrInsert fills in missing rounding defaults, calls the superclass
 * save, and then rewrites the account's important dates and discounts under the id that save
 * returns. getPreparedStatement binds its values in exactly the column order that getQueryBuilder
 * lists. Many getters read from the local database on first use and keep the answer in a field.
 * Table views take their columns from getMetaData and their cells from getV for the same
 * metaDataIndex, so the two must be changed together.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.api.CellProvider;
import com.solvitor.modules.smsModule.data.api.CellProviderLookup;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPBillingSchedule;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptAccountNeedsToOptIn;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.AccountBirthdayMethod;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.SMSRequirements;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.TransactionRounding;

import java.awt.Component;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;
import org.joda.time.Years;

/**
 * The id, toStringIndex and LOGGER used throughout are not declared here and come from the
 * superclass. Serializable is declared, and copy relies on Utils.deepCopy of the whole object, so
 * every field, including the cached ones, must stay serializable.
 */
public class HBAccount extends HBObjectDB implements Serializable {

    /** Serial Version UID */
    private static final long serialVersionUID = -3800075647160702264L;

    /**
     * Each metaDataIndex value is the class object's hash code plus an offset from 0 to 7, so the
     * eight values differ from each other within one run but may differ between runs. Compare them
     * only through these constants and never store them.
     */
    public static final int MDI_BASIC = HBAccount.class.hashCode();
    public static final int MDI_ACCOUNT_NAME_ONLY = HBAccount.class.hashCode() + 1;
    public static final int MDI_ACCOUNT_ARRIVAL_NOTIFICATION = HBAccount.class.hashCode() + 2;
    public static final int MDI_BASIC_WITH_CC_ACCOUNT_TOKEN = HBAccount.class.hashCode() + 3;
    public static final int MDI_BASIC_NAME_AND_NUMBER = HBAccount.class.hashCode() + 4;
    public static final int MDI_ACCOUNT_MEMBERSHIP = HBAccount.class.hashCode() + 5;
    public static final int MDI_ACCOUNT_MEMBERSHIP_LAST_12_MONTHS_CURRENT = HBAccount.class.hashCode() + 6;
    public static final int MDI_ACCOUNT_VIRTUAL_GIFT_CARD_BALANCE = HBAccount.class.hashCode() + 7;

    /**
     * Matched against the inherited toStringIndex in toString to switch to the "[last four] first
     * last" form.
     */
    public static final int TO_STRING_INDEX_NAME_WITH_LAST_FOUR = 1;

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    /**
     * Written to and read from the pin column exactly as given; nothing here checks its format.
     */
    private String pin = null;

    private String accountId = null;
    private String firstName = null;
    private String lastName = null;
    private String email = null;
    private String instagramHandle = null;
    /**
     * Stored as a long, so a leading zero is lost and 0 stands for no number. getLastFour,
     * updatePhoneNumberProvider and updateId treat a number as complete only when its decimal
     * string is 10 digits long.
     */
    private long phoneNumber = 0;
    private Integer cellProvider = null;
    private Boolean isCellPhone = null;
    /**
     * Key into AccountLevels.getActiveAccountLevels(); new accounts start at level 1, and the
     * value is saved in the membershipLevel column.
     */
    private int accountLevel = 1;
    /**
     * Keyed by ProductTypeDiscount.getKey, so an account holds at most one discount per key; the
     * LinkedHashMap keeps insertion order when the map is walked on save.
     */
    private LinkedHashMap<String, ProductTypeDiscount> discounts = new LinkedHashMap<>();
    /**
     * Saved in and loaded from the maxcreditallowed column.
     */
    private double accountOnHoldLimit = 0.0d;
    private Boolean isFather = null;
    private Boolean isMother = null;
    private Boolean isMarried = null;
    private boolean isActive = false;
    private String notes = null;
    /**
     * Acts as a cache for isEligibleForRewards: once it is true, the rewards program is not asked
     * again until setEligibleForRewards changes it.
     */
    private boolean eligibleForRewards = false;
    private Integer usaepayAccountNumber = null;
    private boolean allowAccountToIgnoreMaxItemDiscounts = false;
    /**
     * Keyed by the id of each AccountImportantDate; null means not loaded yet, and
     * getImportantDates loads it on demand.
     */
    private HashMap<Integer, AccountImportantDate> importantDates = null;
    private boolean notifyOnArrival = false;
    private String notifyOnArrivalNotes = null;
    private boolean allowManuallyInputtedBirthdaysToCountTowardsScans = false;
    private Integer defaultBilling = null;
    private Integer defaultShipping = null;
    private Long wooCommerceId = null;
    // Rounding Preferences
    private Integer roundingPreferenceMethod = null;
    private Integer roundingPreferenceRoundToAmount = null;
    private Integer roundingPreferencePaymentType = null;
    private Integer roundingPreferenceMethodCash = null;
    private Integer roundingPreferenceRoundToAmountCash = null;
    private Integer roundingPreferenceMethodCredit = null;
    private Integer roundingPreferenceRoundToAmountCredit = null;
    private String transactionNote = null;
    private Integer rewardsProgram = null;
    private String lockerNumber = null;
    /**
     * Set together with smsConsentToReceiveDate by the two setSmsConsentToReceive methods: the
     * date is present exactly when consent is true.
     */
    private Boolean smsConsentToReceive = false;
    private DateTime  smsConsentToReceiveDate = null;
    /**
     * Starts true, and createFromResultSet also reads a NULL column as true, so only an explicit
     * false disables the virtual gift card.
     */
    private boolean virtualGiftCardAvailable = true;

    /**
     * Builds an unsaved account (null id) from a rep code, which lands in the firstName slot, with
     * an empty last name, isCellPhone false, level 1, active, rewards program 1 and creating user
     * -1. Because the id is null, the main constructor records an account-open date at once.
     * phoneNumber must not be null, since it is unboxed into the long field.
     */
    public HBAccount(String repCode, Long phoneNumber, String accountId) {
        this(null,
                null,
                accountId,
                repCode,
                "",
                null,
                null,
                phoneNumber,
                null,
                Boolean.FALSE,
                null,
                1,
                0,
                null,
                null,
                null,
                true,
                null,
                null,
                false,
                false,
                null,
                false,
                null,
                null,
                null,
                -1,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                1,
                null,
                Boolean.FALSE,
                null,
                true);
    }

    /**
     * Unlike the first constructor, this one keeps the given id and uses the factory's default
     * rewards program. When id is null, the account-open date is credited to
     * userIdCreatingAccount.
     */
    public HBAccount(Integer id, String accountId, String firstName, String lastName, String email, Long phoneNumber, Boolean isCellPhone, Integer userIdCreatingAccount) {
        this(id, null, accountId, firstName, lastName, email, null, phoneNumber, null, isCellPhone, null, 1, 0, null,
                null, null, true, null, null, false, false, null, false, null,
                null,
                null,
                userIdCreatingAccount,
                null, // roundingPreferenceMethod,
                null, // roundingPreferenceRoundToAmount,
                null, // roundingPreferencePaymentType,
                null, // roundingPreferenceMethodCash
                null, // roundingPreferenceRoundToAmountCash
                null, // roundingPreferenceMethodCredit
                null, // roundingPreferenceRoundToAmountCredit
                null, // transactionNote
                RewardsProgramFactory.getDefaultRewardsProgramId(),
                null,
                Boolean.FALSE,
                null,
                true);
        }

    /**
     * The full constructor, used by createFromResultSet and the two shorter constructors. Values
     * are stored as given, so the caller owns their correctness. phoneNumber must not be null,
     * because the assignment below unboxes it into a long and a null would throw
     * NullPointerException.
     */
    public HBAccount(Integer id,
                     String pin,
                     String accountId,
                     String firstName,
                     String lastName,
                     String email,
                     String instagramHandle,
                     Long phoneNumber,
                     Integer cellProvider,
                     Boolean isCellPhone,
                     LinkedHashMap<String, ProductTypeDiscount> discounts,
                     int accountLevel,
                     double accountOnHoldLimit,
                     Boolean isFather,
                     Boolean isMother,
                     Boolean isMarried,
                     boolean isActive,
                     String notes,
                     Integer usaepayAccountNumber,
                     boolean allowAccountToIgnoreMaxItemDiscounts,
                     boolean notifyOnArrival,
                     String notifyOnArrivalNotes,
                     boolean allowManuallyInputtedBirthdaysToCountTowardsScans,
                     Integer defaultBilling,
                     Integer defaultShipping,
                     Long wooCommerceId,
                     Integer userIdCreatingAccount,
                     Integer roundingPreferenceMethod,
                     Integer roundingPreferenceRoundToAmount,
                     Integer roundingPreferencePaymentType,
                     Integer roundingPreferenceMethodCash,
                     Integer roundingPreferenceRoundToAmountCash,
                     Integer roundingPreferenceMethodCredit,
                     Integer roundingPreferenceRoundToAmountCredit,
                     String transactionNote,
                     Integer rewardsProgram,
                     String lockerNumber,
                     Boolean smsConsentToReceive,
                     DateTime smsConsentToReceiveDate,
                     boolean virtualGiftCardAvailable) {
        super(id);
        this.pin = pin;
        this.accountId = accountId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.instagramHandle = instagramHandle;
        this.phoneNumber = phoneNumber;
        this.cellProvider = cellProvider;
        this.isCellPhone = isCellPhone;
        // The map is stored by reference, not copied. getBYOBDiscount assumes it is not null, but
        // the first two constructors pass null.
        this.discounts = discounts;
        this.accountLevel = accountLevel;
        this.accountOnHoldLimit = accountOnHoldLimit;
        this.isFather = isFather;
        this.isMother = isMother;
        this.isMarried = isMarried;
        this.isActive = isActive;
        this.notes = notes;
        this.usaepayAccountNumber = usaepayAccountNumber;
        this.allowAccountToIgnoreMaxItemDiscounts = allowAccountToIgnoreMaxItemDiscounts;
        this.notifyOnArrival = notifyOnArrival;
        this.notifyOnArrivalNotes = notifyOnArrivalNotes;
        this.allowManuallyInputtedBirthdaysToCountTowardsScans = allowManuallyInputtedBirthdaysToCountTowardsScans;
        this.defaultBilling = defaultBilling;
        this.defaultShipping = defaultShipping;
        this.wooCommerceId = wooCommerceId;
        this.roundingPreferenceMethod = roundingPreferenceMethod;
        this.roundingPreferenceRoundToAmount = roundingPreferenceRoundToAmount;
        this.roundingPreferencePaymentType = roundingPreferencePaymentType;
        this.roundingPreferenceMethodCash = roundingPreferenceMethodCash;
        this.roundingPreferenceRoundToAmountCash = roundingPreferenceRoundToAmountCash;
        this.roundingPreferenceMethodCredit = roundingPreferenceMethodCredit;
        this.roundingPreferenceRoundToAmountCredit = roundingPreferenceRoundToAmountCredit;
        this.transactionNote = transactionNote;
        this.rewardsProgram = rewardsProgram;
        this.lockerNumber = lockerNumber;
        this.smsConsentToReceive = smsConsentToReceive;
        this.smsConsentToReceiveDate = smsConsentToReceiveDate;
        this.virtualGiftCardAvailable = virtualGiftCardAvailable;

        if ( email != null ) {
            if ( email.length() == 0 ) {
                email = null;
            }
        }
        // Only a new account (null id) gets an open date stamped with the current time. At this
        // point the date has no account id yet; updateOrInsert later sets the saved account's id
        // on every important date and saves them again, which links it.
        if ( id == null ) {
            addImportantDate(AccountImportantDate.D_ACCOUNT_OPEN_DATE, new DateTime(), userIdCreatingAccount);
        }
    }

    /**
     * Takes the characters after index 6 of a 10-digit number; for example 2155550123 gives
     * "0123". Any other length, such as 0 for no number or an 11-digit value, gives "0000".
     */
    public String getLastFour() {
        String pn = String.valueOf(phoneNumber);
        if ( pn.length() == 10 ) {
            return pn.substring(6);
        } else {
            return "0000";
        }
    }

    /**
     * Always recalculates, so each call queries the balance through SmokeUtils.
     */
    public double getVirtualGiftCardBalance() {
        return getVirtualGiftCardBalance(true);
    }

    private Double virtualGiftCardBalance = null;
    /**
     * With recalculate false, a balance fetched earlier is reused and only the first call queries.
     * Table rows and the notify-accounts array use false so that redrawing does not run a query
     * per cell.
     */
    public double getVirtualGiftCardBalance(boolean recalculate) {
        if ( recalculate || virtualGiftCardBalance == null ) {
            virtualGiftCardBalance = SmokeUtils.getVirtualGiftCardBalance(this.id);
        }
        return virtualGiftCardBalance.doubleValue();
    }

    @Override
    public String toString() {
        String s = null;
        // With the name-with-last-four index, 2155550123 with Ann Lee prints "[0123] Ann Lee".
        // Unlike getName, a null first or last name prints as the word "null" here.
        if ( toStringIndex != null && toStringIndex.intValue() == TO_STRING_INDEX_NAME_WITH_LAST_FOUR ) {
            s = "[" + Utils.getLastXCharsOfLongAsString(this.phoneNumber, 4) + "] " + this.firstName + " " + this.lastName;
        } else {
            s = getName();
        }
        return s;
    }

    /**
     * Each present part is followed by a space and the result is stripped, so a null last name
     * leaves no trailing space, and both names null give "".
     */
    public String getName() {
        String s = "";
        if ( firstName != null )
            s += firstName + " ";
        if ( lastName != null )
            s += lastName;
        s = s.strip();
        return s;
    }

    /**
     * For accountId AL0123 and name Ann Lee, full display gives "[AL0123] Ann Lee" and short
     * display gives "AL0123". When the result would be empty (no accountId, and either short
     * display or no names), it falls back to "Phone: " followed by the raw number.
     */
    public String getDisplayString(boolean fullDisplayName) {
        String s = "";
        if ( accountId != null ) {
            s = accountId;
            if ( fullDisplayName ) {
                s = "[" + s + "] ";
            }
        }
        if ( fullDisplayName )
            s += getName();
        if ( s.length() == 0 ) {
            s = "Phone: " + this.phoneNumber;
        }
        return s;
    }

    public int getAccountLevel() {
        return accountLevel;
    }

    public void setAccountLevel(int membershipLevel) {
        accountLevel = membershipLevel;
    }

    private AccountLevel membership = null;
    /**
     * Looked up in the active levels map on first call and kept afterwards; setAccountLevel does
     * not clear this cache. A level missing from the map gives null, and isMember would then throw
     * NullPointerException.
     */
    public AccountLevel getAccountLevelObject() {
        if ( membership == null ) {
            membership = AccountLevels.getActiveAccountLevels().get(getAccountLevel());
        }
        return membership;
    }

    public boolean isMember() {
        return getAccountLevelObject().isMembership();
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Same value as isActive(); getPreparedStatement reads it through this getter.
     */
    public boolean getActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public LinkedHashMap<String, ProductTypeDiscount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(LinkedHashMap<String, ProductTypeDiscount> discounts) {
        this.discounts = discounts;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * The row of the notify-accounts table: the account, its account id, its virtual gift card
     * balance, phone number and email.
     */
    public Object[] getNotifyAccountArray() {
        // The first call for an account still queries the balance, because the cache starts empty.
        return new Object[] { this, accountId, Double.valueOf(getVirtualGiftCardBalance(false)), String.valueOf(phoneNumber), getEmail() };
    }

    /**
     * Null when it is not known whether the phone number is a cell phone.
     */
    public Boolean isCellPhone() {
        return isCellPhone;
    }

    public void setIsCellPhone(Boolean isCellPhone) {
        this.isCellPhone = isCellPhone;
    }

    /**
     * Asks whether the phone number is a cell phone and saves the answer; a closed question leaves
     * it unknown. For a cell phone the welcome text is sent when sendWelcomeText. Returns whether
     * it was sent.
     */
    public boolean getCellPhoneResponse(Component parent, HBUser user, boolean sendWelcomeText) {
        boolean sent = false;
        int answer = Utils.getUserResponseYesOrNo(parent, "Cell Phone?", "Is " + Utils.formatPhoneNumber(phoneNumber) + " a cell phone?");
        // Only a Yes or No changes the flag and saves the account; any other answer, such as
        // closing the dialog, keeps the previous value and sends nothing. The save comes before
        // the text, so the answer is stored even when sending fails.
        if (answer == JOptionPane.YES_OPTION || answer == JOptionPane.NO_OPTION) {
            this.isCellPhone = answer == JOptionPane.YES_OPTION;
            updateOrInsert(SmokeUtils.getDB());
            // isCellPhone was just set from the answer, so unboxing it here cannot meet null.
            if (this.isCellPhone && sendWelcomeText) {
                sent = SmokeUtils.sendWelcomeText(parent, user, this);
            }
        }
        return sent;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * An empty email is turned into null and written back to the field, so getPreparedStatement
     * stores NULL rather than an empty string.
     */
    public String getEmail() {
        if ( email != null ) {
            if ( email.length() == 0 ) {
                email = null;
            }
        }
        return email;
    }

    public long getPhoneNumber() {
        return phoneNumber;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Same rule as getEmail: an empty string is stored as null.
     */
    public void setEmail(String emailParam) {
        if ( emailParam != null ) {
            if ( emailParam.length() == 0 ) {
                emailParam = null;
            }
        }
        this.email = emailParam;
    }

    public void setPhoneNumber(long phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    private DateTime lastMembershipPaidMonth = null;
    /**
     * A null answer from the database is not cached, so an account with no paid month queries
     * again on every call.
     */
    public DateTime getLastMembershipPaidMonth() {
        if ( lastMembershipPaidMonth == null ) {
            lastMembershipPaidMonth = SmokeUtils.getDB().membershipPaidGetLastMonthForAccount(getId());
        }
        return lastMembershipPaidMonth;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();
        if ( metaDataIndex == MDI_BASIC ) {
            v.addElement(this);
            v.addElement(this.phoneNumber);
            v.addElement(this.email);
            v.addElement(AccountLevels.getActiveAccountLevels().get(this.accountLevel));
        } else if ( metaDataIndex == MDI_ACCOUNT_NAME_ONLY ) {
            v.addElement(this);
        } else if ( metaDataIndex == MDI_ACCOUNT_ARRIVAL_NOTIFICATION ) {
            v.addElement(this);
            v.addElement(this.notifyOnArrivalNotes);
        } else if ( metaDataIndex == MDI_BASIC_NAME_AND_NUMBER ) {
            v.addElement(this);
            v.addElement(this.phoneNumber);
        } else if ( metaDataIndex == MDI_ACCOUNT_MEMBERSHIP || metaDataIndex == MDI_ACCOUNT_MEMBERSHIP_LAST_12_MONTHS_CURRENT ) {
            AccountLevel al = AccountLevels.getActiveAccountLevels().get(this.accountLevel);
            v.addElement(al);
            v.addElement(this);
            // "NO ENTRIES" stays when AccountLevel.getValidThruForDate gives null for the last
            // paid month. Since isMembershipExpired returns false when nothing has been paid, such
            // a row shows a true HBBoolean labelled "NO ENTRIES".
            String s = "NO ENTRIES";
            DateTime dt = AccountLevel.getValidThruForDate(getLastMembershipPaidMonth());
            if ( dt != null ) {
                s = Constants.TIME_FORMAT_FULL_DATE.format(dt.getMillis());
            }
            v.addElement(new HBBoolean(!isMembershipExpired(), s));
            if ( metaDataIndex == MDI_ACCOUNT_MEMBERSHIP_LAST_12_MONTHS_CURRENT ) {
                v.addElement(new HBBoolean(isMembershipPaidForLastXMonths(12)));
            }
            return v;
        } else if ( metaDataIndex == MDI_BASIC_WITH_CC_ACCOUNT_TOKEN ) {
            v.addElement(this);
            v.addElement(this.phoneNumber);
            v.addElement(this.email);
            v.addElement(AccountLevels.getActiveAccountLevels().get(this.accountLevel));

            // This branch works per row: a database lookup for the card-present processor account,
            // then two processor calls when a customer key exists, so building a large table with
            // this index is slow.
            CreditCardAccountCustomer ccac = getCreditCardAccountCustomer(Processor.getCardPresentAccount().getId(), this);

            boolean exists = false;
            int paymentMethodsCount = 0;
            int billingSchedulesCount = 0;
            if ( ccac != null ) {
                exists = ccac.getCreditCardCustomerKey() != null;
                // Counts stay 0 unless both the processor account id and the customer key are
                // known; a null list from the processor also counts as 0.
                if ( ccac.getCreditCardAccountId() != null && ccac.getCreditCardCustomerKey() != null ) {
                    List<CCPPaymentMethod> paymentMethods = Processor.customerPaymentMethodsGet(ccac.getCreditCardAccountId(), ccac.getCreditCardCustomerKey());
                    if ( paymentMethods != null ) {
                        paymentMethodsCount = paymentMethods.size();
                    }
                    List<CCPBillingSchedule> billingSchedules = Processor.billingScheduleGet(ccac.getCreditCardAccountId(), ccac.getCreditCardCustomerKey());
                    if ( billingSchedules != null ) {
                        billingSchedulesCount = billingSchedules.size();
                    }
                }
            }
            v.addElement(new HBBoolean(exists));
            v.addElement(new HBBoolean(paymentMethodsCount > 0, paymentMethodsCount));
            v.addElement(new HBBoolean(billingSchedulesCount > 0, billingSchedulesCount));

        } else if ( metaDataIndex == MDI_ACCOUNT_VIRTUAL_GIFT_CARD_BALANCE ) {
            v.add(this);
            v.add(accountId);
            // Uses the cached balance, as getNotifyAccountArray does, and formats the phone number
            // as text, which suits the String column in getMetaData.
            v.add(getVirtualGiftCardBalance(false));
            v.add(Utils.formatPhoneNumber(phoneNumber));
            v.add(email);
        }
        return v;
    }

    /**
     * Three groups of layout: the membership views (sortable, multiple selection), the virtual
     * gift card view (sortable) and the rest (single selection by default, with a Name column
     * first and more columns per index). MDI_ACCOUNT_NAME_ONLY gets only the Name column.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
        if ( metaDataIndex == MDI_ACCOUNT_MEMBERSHIP || metaDataIndex == MDI_ACCOUNT_MEMBERSHIP_LAST_12_MONTHS_CURRENT ) {
            data.setSortable();
            data.setSelectionModeMultiple();

            HBTableColumn t0 = new HBTableColumn("<html><center>Account<br>Level</html>", AccountLevel.class, null, 2, 200);

            HBTableColumn t1 = new HBTableColumn("Name", HBAccount.class, null, 2, 200);
            HBTableColumn t2 = new HBTableColumn("<html><center>Active Thru</html>", HBBoolean.class, null, 0, 50);
            HBTableColumn t3 = new HBTableColumn("<html><center>Last 12 Months<br>Recorded</html>", HBBoolean.class, null, 0, 50);


            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            // The last-12-months column is added only for the index whose getV adds the fourth
            // HBBoolean, so the cell and column counts match.
            if (metaDataIndex == MDI_ACCOUNT_MEMBERSHIP_LAST_12_MONTHS_CURRENT)
            data.addColumn(t3);

            t1.setAsObjectColumn();
            return data;
        } else  if ( metaDataIndex == MDI_ACCOUNT_VIRTUAL_GIFT_CARD_BALANCE ) {
            // Five columns in the order getV adds them for this index: account, account id,
            // balance, formatted phone and email.
            HBTableColumn t0 = new HBTableColumn("<html><center>Account<br>Name", HBAccount.class, null, 2, 400);
            HBTableColumn t1 = new HBTableColumn("Account ID", String.class, null, 0, 100);
            HBTableColumn t2 = new HBTableColumn("<html><center>Virtual GC<br>Balance", Double.class, 0, 4, 100);
            HBTableColumn t3 = new HBTableColumn("Phone Number", String.class, null, 0, 200);
            HBTableColumn t4 = new HBTableColumn("Email", String.class, null, 2, 400);

            t0.setAsObjectColumn();
            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);
            data.setSortable();

            return data;
        } else {
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            HBTableColumn t0 = new HBTableColumn("Name", HBAccount.class, null, 2, 200);
            t0.setAsObjectColumn();
            data.addColumn(t0);

            if ( metaDataIndex == MDI_BASIC_NAME_AND_NUMBER ) {
                HBTableColumn t1 = new HBTableColumn("Phone Number", Long.class, null, 0, 100);
                data.addColumn(t1);
            }

            // The basic and card-token views share the phone, email and level columns; the
            // card-token view then adds three HBBoolean columns, making seven in all, as in getV.
            if ( metaDataIndex == MDI_BASIC || metaDataIndex == MDI_BASIC_WITH_CC_ACCOUNT_TOKEN ) {
                HBTableColumn t1 = new HBTableColumn("Phone Number", Long.class, null, 0, 100);
                HBTableColumn t2 = new HBTableColumn("Email", String.class, null, 2, 200);
                HBTableColumn t3 = new HBTableColumn("Membership Level", String.class, null, 2, 100);
                data.addColumn(t1);
                data.addColumn(t2);
                data.addColumn(t3);
             }
            if ( metaDataIndex == MDI_BASIC_WITH_CC_ACCOUNT_TOKEN ) {
                HBTableColumn tCCAccount = new HBTableColumn("Has CC Account", HBBoolean.class, null, null, 100);
                data.addColumn(tCCAccount);
                HBTableColumn tCCPaymentMethodCount = new HBTableColumn("# Payment Methods", HBBoolean.class, null, 0, 100);
                data.addColumn(tCCPaymentMethodCount);
                HBTableColumn tCCBillingCycleCount = new HBTableColumn("# Billing Schedules", HBBoolean.class, null, 0, 100);
                data.addColumn(tCCBillingCycleCount);
            }
            if ( metaDataIndex == MDI_ACCOUNT_ARRIVAL_NOTIFICATION ) {
                HBTableColumn t1 = new HBTableColumn("Notification", String.class, null, 2, 500);
                data.addColumn(t1);
                // The arrival-notification list overrides the single selection set above and
                // allows several accounts to be picked.
                data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            }
            data.setFontSize(12);
        }
        return data;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        PreparedStatement ps = null;
        if ( updateOrInsert == 1 ) {
            ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
        } else if ( updateOrInsert == 0 ) {
            ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
        }

        int i = 1;
        ps.setString(i++, getAccountId());
        ps.setString(i++, getFirstName());
        ps.setString(i++, getLastName());
        Utils.psSetParam(ps,i++, getEmail());
        Utils.psSetParam(ps,i++, this.instagramHandle);
        ps.setLong(i++, getPhoneNumber());
        Utils.psSetParam(ps,i++, cellProvider);
        Utils.psSetParam(ps,i++, isCellPhone);
        // The stored last four is taken from the account id, not the phone: everything after its
        // first two characters. For "AL0123", built by updateId, that is "0123". An account id of
        // two characters or fewer stores null.
        String lastFour = null;
        if ( getAccountId() != null && getAccountId().length() > 2 ) {
            lastFour = String.valueOf(getAccountId().substring(2));
        }
        Utils.psSetParam(ps,i++, lastFour);
        ps.setInt(i++, getAccountLevel());
        ps.setBoolean(i++, getActive());
        Utils.psSetParam(ps,i++, isFather());
        Utils.psSetParam(ps,i++, isMother());
        Utils.psSetParam(ps,i++, isMarried());
        ps.setDouble(i++, getAccountOnHoldLimit());
        ps.setString(i++, getNotes());
        Utils.psSetParam(ps,i++, usaepayAccountNumber);
        ps.setBoolean(i++,isAllowAccountToIgnoreMaxItemDiscounts());
        ps.setBoolean(i++,notifyOnArrival());
        ps.setString(i++, getNotifyOnArrivalNotes());
        ps.setString(i++, getPin());
        ps.setBoolean(i++,this.allowManuallyInputtedBirthdaysToCountTowardsScans);
        Utils.psSetParam(ps,i++, this.defaultBilling);
        Utils.psSetParam(ps,i++, this.defaultShipping);
        Utils.psSetParam(ps,i++, wooCommerceId);
        Utils.psSetParam(ps,i++, this.roundingPreferenceMethod);
        Utils.psSetParam(ps,i++, this.roundingPreferenceRoundToAmount);
        Utils.psSetParam(ps,i++, this.roundingPreferencePaymentType);
        Utils.psSetParam(ps,i++, this.roundingPreferenceMethodCash);
        Utils.psSetParam(ps,i++, this.roundingPreferenceRoundToAmountCash);
        Utils.psSetParam(ps,i++, this.roundingPreferenceMethodCredit);
        Utils.psSetParam(ps,i++, this.roundingPreferenceRoundToAmountCredit);
        Utils.psSetParam(ps,i++, this.transactionNote);
        Utils.psSetParam(ps,i++, this.rewardsProgram);
        Utils.psSetParam(ps,i++, this.lockerNumber);
        Utils.psSetParam(ps,i++, this.smsConsentToReceive);
        Utils.psSetParamAsTimestamp(ps,i++, this.smsConsentToReceiveDate);
        Utils.psSetParam(ps,i++, this.virtualGiftCardAvailable);
        // Only the update binds the id, and unboxing getId() requires the account to have one
        // already.
        if (updateOrInsert == 1) {
            ps.setInt(i++, getId());
        }
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("account");
        qb.addColumn("accountId");
        qb.addColumn("firstname");
        qb.addColumn("lastname");
        qb.addColumn("email");
        qb.addColumn("instagramHandle");
        qb.addColumn("phoneNumber");
        qb.addColumn("cellProvider");
        qb.addColumn("isCellPhone");
        qb.addColumn("lastFourPhoneNumber");
        qb.addColumn("membershipLevel");
        qb.addColumn("isActive");
        qb.addColumn("isFather");
        qb.addColumn("isMother");
        qb.addColumn("isMarried");
        qb.addColumn("maxcreditallowed");
        qb.addColumn("notes");
        qb.addColumn("usaepayAccountNumber");
        qb.addColumn("allowAccountToIgnoreMaxItemDiscounts");
        qb.addColumn("notifyOnArrival");
        qb.addColumn("notifyOnArrivalNotes");
        qb.addColumn("pin");
        qb.addColumn("allowManuallyInputtedBirthdaysToCountTowardsScans");
        qb.addColumn("defaultBilling");
        qb.addColumn("defaultShipping");
        qb.addColumn("wooCommerceId");
        qb.addColumn("roundingPreferenceMethod");
        qb.addColumn("roundingPreferenceRoundToAmount");
        qb.addColumn("roundingPreferencePaymentType");
        qb.addColumn("roundingPreferenceMethodCash");
        qb.addColumn("roundingPreferenceRoundToAmountCash");
        qb.addColumn("roundingPreferenceMethodCredit");
        qb.addColumn("roundingPreferenceRoundToAmountCredit");
        qb.addColumn("transactionNote");
        qb.addColumn("rewardsProgram");
        qb.addColumn("lockerNumber");
        qb.addColumn("smsConsentToReceive");
        qb.addColumn("smsConsentToReceiveDate");
        qb.addColumn("virtualGiftCardAvailable");
        qb.setWhereColumn("id");
        return qb;
    }

    @Override
    public HBResults updateOrInsert(DatabaseAccessConnector db) {
        if ( db instanceof  DatabaseAccessLocal) {
            String field = "phonenumber";
            LinkedList<HBAccount> results = ((DatabaseAccessLocal)db).getAccount(field, String.valueOf(this.phoneNumber));
            if ( results.size() == 0 ) {
                // It doesn't exist. Go ahead and make.
                LOGGER.trace("No accounts found with this phone number.");
            } else if ( results.size() == 1 ) {
                if ( getId() != null ) {
                    if ( results.get(0).getPhoneNumber() == phoneNumber ) {
                    }
                } else {
                    if ( results.get(0).getPhoneNumber() == phoneNumber ) {
                    }
                }
                if ( results.get(0).getPhoneNumber() == phoneNumber ) {
                }
            }
        }
        // Runs on every save, not only the first. Whenever a switch is on, a cash or credit
        // preference that is null at save time is replaced by the TransactionRounding default, so
        // clearing one and saving brings the default back.
        if ( TransactionRounding.isUseDefaultsWhenCreatingAnAccountCash() ) {
            if ( getRoundingPreferenceMethodCash() == null ) {
                this.setRoundingPreferenceMethodCash(TransactionRounding.getDefaultRoundingPreferenceMethodCash());
            }
            if ( getRoundingPreferenceRoundToAmountCash() == null ) {
                this.setRoundingPreferenceRoundToAmountCash(TransactionRounding.getDefaultRoundingPreferenceRoundToAmountCash());
            }
        }
        if ( TransactionRounding.isUseDefaultsWhenCreatingAnAccountCredit() ) {
            if ( getRoundingPreferenceMethodCredit() == null ) {
                this.setRoundingPreferenceMethodCredit(TransactionRounding.getDefaultRoundingPreferenceMethodCredit());
            }
            if ( getRoundingPreferenceRoundToAmountCredit() == null ) {
                this.setRoundingPreferenceRoundToAmountCredit(TransactionRounding.getDefaultRoundingPreferenceRoundToAmountCredit());
            }
        }
        // A null result skips the dates and discounts, so they are written only after the account
        // row saved.
        HBResults r = super.updateOrInsert(db);
        if ( r != null ) {
            // Puts the saved account's id on every cached or loaded important date and saves each
            // one. This is what links dates added before the account had an id, such as the open
            // date from the constructor.
            for (AccountImportantDate aid : getImportantDates().values()) {
                aid.setAccountId(r.getId());
                aid.updateOrInsert(db);
            }
            // All stored discount rows for the account are removed first, so a discount taken out
            // of the map disappears from the database. With a null map the account is left with no
            // discount rows.
            db.executeUpdateOrDelete("delete from accountdiscount where accountid = " + r.getId());
            if ( getDiscounts() != null ) {
                for (ProductTypeDiscount ptd : getDiscounts().values()) {
                    ptd.setAccountId(r.getId());
                    // the rows were deleted above: each discount is written anew, also one saved
                    // before (or shared with its level and other accounts)
                    ptd.setId(null);
                    ptd.updateOrInsert(db);
                }
            }
        }
       return r;
    }

    public double getAccountOnHoldLimit() {
        return this.accountOnHoldLimit;
    }

    public void setAccountOnHoldLimit(double accountOnHoldLimit) {
        this.accountOnHoldLimit = accountOnHoldLimit;
    }

    /**
     * Loaded from the database once and kept; setImportantDates replaces the cache, and
     * deleteAnyExistingDatesForThisType clears and reloads it.
     */
    public HashMap<Integer, AccountImportantDate> getImportantDates() {
        if ( this.importantDates == null ) {
            this.importantDates = SmokeUtils.getDB().getAccountImportantDates(this.id);
        }
        return this.importantDates;
    }

    public void addDiscount(ProductTypeDiscount ptd) {
        // An account built with a null discounts map gets a new map here.
        if ( discounts == null ) {
            discounts = new LinkedHashMap<>();
        }
        // A discount with the same key replaces the earlier one in the map; nothing is saved until
        // updateOrInsert.
        discounts.put(ptd.getKey(), ptd);
    }

    public DateTime getAnniversary() {
        return getImportantDate(AccountImportantDate.D_ANNIVERSARY);
    }

    public DateTime getBirthday() {
        return getImportantDate(AccountImportantDate.D_BIRTHDAY);
    }

    public DateTime getImportantDate(String type) {
        DateTime dt = null;
        AccountImportantDate aid = getAccountImportantDate(type);
        if ( aid != null ) {
            dt = aid.getDate();
        }
        return dt;
    }

    /**
     * Returns the first date whose name equals type, in HashMap iteration order, which is not
     * defined. For types limited to one date, addImportantDate removes older ones, so there is one
     * to find.
     */
    public AccountImportantDate getAccountImportantDate(String type) {
        for ( AccountImportantDate aid : getImportantDates().values() ) {
            if ( aid.getName().equals(type) ) {
                return aid;
            }
        }
        return null;
    }

    /**
     * The distance is taken as an absolute value, so past and coming dates both count. With
     * withinDays 7, dates 3 days back or 5 days ahead are kept and one 9 days ahead is dropped.
     * The result is sorted by Utils.
     */
    public LinkedList<AccountImportantDate> getImportantDatesWithinDaysOf(int withinDays, DateTime dateToCompare) {
        ArrayList<AccountImportantDate> dates = new ArrayList<>();
        for ( AccountImportantDate aid : getImportantDates().values() ) {
            int absDaysUntil = Math.abs(aid.getDaysUntil(dateToCompare));
            if ( absDaysUntil <= withinDays ) {
                dates.add(aid);
            }
        }
        return Utils.sortArrayListOrLinkedList(dates);
    }

    public Boolean isFather() {
        return isFather;
    }

    public void setFather(Boolean father) {
        isFather = father;
    }

    public Boolean isMother() {
        return isMother;
    }

    public void setMother(Boolean mother) {
        isMother = mother;
    }

    public Boolean isMarried() {
        return isMarried;
    }

    public void setMarried(Boolean married) {
        isMarried = married;
    }

    public void setNotifyOnArrival(boolean notifyOnArrival) {
        this.notifyOnArrival = notifyOnArrival;
    }

    public void setNotifyOnArrivalNotes(String notifyOnArrivalNotes) {
        this.notifyOnArrivalNotes = notifyOnArrivalNotes;
    }

    public void setImportantDates(HashMap<Integer, AccountImportantDate> importantDates) {
        this.importantDates = importantDates;
    }

    public void setBirthdaySpouse(DateTime dateTime, Integer userAddingDateTime) {
        addImportantDate(AccountImportantDate.D_BIRTHDAY_SIGNIFICANT_OTHER, dateTime, userAddingDateTime);
    }

    public void setAnniversary(DateTime dateTime, Integer userAddingDateTime) {
        addImportantDate(AccountImportantDate.D_ANNIVERSARY, dateTime, userAddingDateTime);
    }

    /**
     * Besides storing the date, clears the cached scan count and reloads the birthday details in
     * SMSRequirements, so age checks see the new birthday.
     */
    public void setBirthday(DateTime dateTime, Integer userAddingDateTime) {
        addImportantDate(AccountImportantDate.D_BIRTHDAY, dateTime, userAddingDateTime);
        resetSMSRequirementsBirthday(userAddingDateTime);
    }

    /**
     * Removes older dates of the same type first, when that type allows only one, and then saves
     * the new date and caches it under its generated id. A null date only performs the removal,
     * which clears that type.
     */
    void addImportantDate(String type, DateTime date, Integer userAddingDate) {
        DatabaseAccessLocal db = SmokeUtils.getDB();
        deleteAnyExistingDatesForThisType(db, type);
        if ( null != date ) {
            AccountImportantDate aid = new AccountImportantDate(null, this.getId(), date, type, null, userAddingDate);
            aid.updateOrInsert(db);
            this.importantDates.put(aid.getId(), aid);
        }
    }

    /**
     * Each matching date is deleted from the database, then the cache is dropped and reloaded so
     * the map reflects the deletions. Types that allow several dates are left untouched.
     */
    private void deleteAnyExistingDatesForThisType(DatabaseAccessLocal db, String type) {
        if (AccountImportantDate.isThisTypeRequireOnlyOneDate(type)) {
                for ( AccountImportantDate aid : getImportantDates().values() ) {
                if ( aid.getName().equals(type) ) {
                    aid.delete(SmokeUtils.getDB());
                }
            }
            this.importantDates = null;
            getImportantDates();
        }
    }

    /**
     * Returns null without a birthday on file. Age is counted in whole years, so a birthday one
     * day short of its 24th anniversary gives 23. Without an address the location fields stay
     * null. user must not be null.
     */
    public IDScanResult getBirthday(HBUser user) {
        DateTime birthday = getBirthday();
        IDScanResult b = null;
        if ( birthday != null ) {
            DateTime now = new DateTime();
            Years ageYears = Years.yearsBetween(birthday, now);
            int age = ageYears.getYears();
            Address a = getAddress();
            String address = null;
            String city = null;
            String state = null;
            String zip = null;
            if ( a != null ) {
                address = a.getStreet1() + " " + a.getStreet2();
                city = a.getCity();
                state = a.getState();
                zip = a.getZip();
            }
            b = new IDScanResult(this.firstName, address, city, state, zip, birthday, null, age, "Account", user.getId());
        }
        return b;
    }

    public HBAccount copy() throws Exception {
        return (HBAccount) Utils.deepCopy(this);
    }

    /**
     * Builds the two-letter, four-digit account id. For "Ann", "Lee", "2155550123" the result is
     * "AL0123". A null or empty name becomes "Z", a null phone becomes "0000", and a phone that is
     * not 10 characters after trimming also gives "0000". The result is returned and never stored
     * in the field.
     */
    public static String updateId(String firstName, String lastName, String phoneNumber) {
        String id = "";

        if (firstName == null || firstName.length() == 0)
            firstName = "Z";
        if (lastName == null || lastName.length() == 0)
            lastName = "Z";
        // Validate parameters
        if (phoneNumber == null)
            phoneNumber = "0000";

        // Trim spaces
        firstName = firstName.trim();
        lastName = lastName.trim();
        phoneNumber = phoneNumber.trim();

        // Account ID
        id += Utils.stringShorten(firstName, 1, "Z");
        id += Utils.stringShorten(lastName, 1, "Z");

        if (phoneNumber.length() == 10) {
            id += phoneNumber.substring(6, 10);
        } else {
            id += "0000";
        }
        id = id.toUpperCase();
        return id;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public boolean isEligibleForRewards(HBUser user, RewardsProgram rewardsProgram) {
        // Once eligible, or when no program is given, the stored flag is returned without asking
        // again. When the SMS module is sending messages, an account that is not opted in is never
        // passed to the program.
        if ( !this.eligibleForRewards && rewardsProgram != null ) {
            boolean reward = true;
            if ( SMSReady.checkModuleMessageSending() && !isOptedIn() ) {
                reward = false;
            }
            if ( reward ) {
                try {
                    eligibleForRewards = rewardsProgram.validateAccountForRewards(SmokeUtils.getActiveWindow(), user, this);
                } catch (ExceptionSaveProblem e) {
                    e.printStackTrace();
                }
            }
        }
        return this.eligibleForRewards;
    }

    public boolean isOptedIn() {
        return isOptedIn(true);
    }

    /**
     * Opted in requires a consent status equal to 4; no consent record counts as status 0 and
     * gives false. With checkMobile, the number must also pass numberIsMobile.
     */
    public boolean isOptedIn(boolean checkMobile) {
        Integer accountSMSConsent = getConsentStatus();
        boolean isOptedIn = accountSMSConsent.equals(4);
        if ( checkMobile && isOptedIn ) {
            isOptedIn = numberIsMobile();
        }
        return isOptedIn;
    }

    private SMSConsent smsConsent = null;
    /**
     * Cached after the first lookup by phone number. A null answer is not cached, and optOut
     * replaces the cached value. Changing the phone number does not clear it.
     */
    public SMSConsent getConsent() {
        if ( smsConsent == null ) {
            smsConsent = SmokeUtils.getDB().smsConsentGetStatusForPhoneNumber(this.phoneNumber);
        }
        return smsConsent;
    }

    /**
     * Maps a missing consent record, or one with a null status, to 0, so callers can compare with
     * equals safely.
     */
    public Integer getConsentStatus() {
        SMSConsent smsConsent = getConsent();
        Integer accountSMSConsent = null;
        if ( smsConsent != null ) {
            accountSMSConsent = smsConsent.getStatus();
        }
        if ( null == accountSMSConsent ) {
            accountSMSConsent = 0;
        }
        return accountSMSConsent;
    }

    public void setEligibleForRewards(boolean setEligibleForRewards) {
        this.eligibleForRewards = setEligibleForRewards;
    }

    public boolean isAllowAccountToIgnoreMaxItemDiscounts() {
        return allowAccountToIgnoreMaxItemDiscounts;
    }

    public void setAllowAccountToIgnoreMaxItemDiscounts(boolean allowAccountToIgnoreMaxItemDiscounts) {
        this.allowAccountToIgnoreMaxItemDiscounts = allowAccountToIgnoreMaxItemDiscounts;
    }

    public boolean notifyOnArrival() {
        return this.notifyOnArrival;
    }

    public String getNotifyOnArrivalNotes() {
        return this.notifyOnArrivalNotes;
    }

    public String getInstagramHandle() {
        return this.instagramHandle;
    }

    public void setInstagramHandle(String instagramHandle) {
        this.instagramHandle = instagramHandle;
    }

    public boolean allowManuallyInputtedBirthdaysToCountTowardsScans() {
        return this.allowManuallyInputtedBirthdaysToCountTowardsScans;
    }

    public void setAllowManuallyInputtedBirthdaysToCountTowardsScans(boolean allowManuallyInputtedBirthdaysToCountTowardsScans) {
        this.allowManuallyInputtedBirthdaysToCountTowardsScans = allowManuallyInputtedBirthdaysToCountTowardsScans;
    }

    public Integer getDefaultBilling() {
        return defaultBilling;
    }

    public void setDefaultBilling(Integer defaultBilling) {
        this.defaultBilling = defaultBilling;
    }

    public Integer getDefaultShipping() {
        return defaultShipping;
    }

    public void setDefaultShipping(Integer defaultShipping) {
        this.defaultShipping = defaultShipping;
    }

    public Long getWooCommerceId() {
        return wooCommerceId;
    }

    public void setWooCommerceId(Long wooCommerceId) {
        this.wooCommerceId = wooCommerceId;
    }

    public Integer getUSAEPAYIDTEMP_DELETE_ME() {
        return usaepayAccountNumber;
    }

    /**
     * The report covers the year up to the current time and the cigar product types.
     */
    public SmokeListItemModel getStatsForYear(boolean onlyIncludeActiveItems, boolean onlyIncludeSellableItems, boolean loadEverything) {
        DateTime end = new DateTime();
        DateTime start = end.minusYears(1);
        ArrayList<Integer> productTypeIds = ProductType.getCigarProductTypes();
        SmokeListItemModel slim = new SmokeListItemModel("Account Report",
                id,
                start,
                end,
                10,
                productTypeIds,
                onlyIncludeActiveItems,
                onlyIncludeSellableItems,
                loadEverything);
        slim.setAccount(this);
        return slim;
    }

    public Address getAddress() {
        return getAddress(null);
    }

    public Address getAddressBilling() {
       return getAddress("Billing");
    }

    public Address getAddressShipping() {
        return getAddress("Shipping");
    }

    /**
     * Falls back in this order: the requested type, the default billing address, the default
     * shipping address, then the first address the database returned. With no defaults set, that
     * first address is used. Each call queries the database again; no addresses at all gives null.
     */
    public Address getAddress(String type) {
        Address address = null;
        LinkedHashMap<Integer, Address> addresses = SmokeUtils.getDB().addressGetForReference(true, 0, getId());
        if ( type != null ) {
            address = filterAddress(type, addresses);
        }
        if ( address == null ) {
            address = filterAddress("Billing", addresses);
            if ( address == null ) {
                address = filterAddress("Shipping", addresses);
                if ( address == null ) {
                    address = filterAddress(null, addresses);
                }
            }
        }
        return address;
    }

    /**
     * A null type gives the first address in map order. Billing and Shipping match the address
     * whose id equals the stored default id. Any other type string, or a missing default, gives
     * null.
     */
    public Address filterAddress(String type, LinkedHashMap<Integer, Address> addresses) {
       Address address = null;
       if ( type == null ) {
           if ( addresses.size() > 0 ) {
               address = addresses.values().iterator().next();
           }
       } else if ( type.equals("Billing")) {
           if ( getDefaultBilling() != null ) {
               for (Address a : addresses.values()) {
                   if (a.getId().equals(getDefaultBilling())) {
                       address = a;
                       break;
                   }
               }
           }
       } else if ( type.equals("Shipping") ) {
           if ( getDefaultShipping() != null ) {
               for (Address a : addresses.values()) {
                   if (a.getId().equals(getDefaultShipping())) {
                       address = a;
                       break;
                   }
               }
           }
       }
       return address;
    }


    public Integer getRoundingPreferenceMethodCash() { return roundingPreferenceMethodCash; }

    public void setRoundingPreferenceMethodCash(Integer roundingPreferenceMethodCash) {
        this.roundingPreferenceMethodCash = roundingPreferenceMethodCash;
    }

    public Integer getRoundingPreferenceRoundToAmountCash() {
        return roundingPreferenceRoundToAmountCash;
    }

    public void setRoundingPreferenceRoundToAmountCash(Integer roundingPreferenceRoundToAmountCash) {
        this.roundingPreferenceRoundToAmountCash = roundingPreferenceRoundToAmountCash;
    }

    public Integer getRoundingPreferenceMethodCredit() { return roundingPreferenceMethodCredit; }

    public void setRoundingPreferenceMethodCredit(Integer roundingPreferenceMethodCredit) {
        this.roundingPreferenceMethodCredit = roundingPreferenceMethodCredit;
    }

    public Integer getRoundingPreferenceRoundToAmountCredit() {
        return roundingPreferenceRoundToAmountCredit;
    }

    public void setRoundingPreferenceRoundToAmountCredit(Integer roundingPreferenceRoundToAmountCredit) {
        this.roundingPreferenceRoundToAmountCredit = roundingPreferenceRoundToAmountCredit;
    }

    /**
     * Only the Cash and Credit Card [Retail] payment types have preferences; any other type
     * returns null. The Integer ids from the map are unboxed for the comparison, so a name missing
     * from the map throws NullPointerException.
     */
    public Integer  getRoundingPreferenceMethod(int paymentType) {
        if ( paymentType == SMoKEMetaData.getPaymentTypeIDs().get("Cash")) {
            return getRoundingPreferenceMethodCash();
        } else if ( paymentType == SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]") ) {
            return getRoundingPreferenceMethodCredit();
        }
        return null;
    }

    public Integer getRoundingPreferenceRoundToAmount(int paymentType) {
        if (paymentType == SMoKEMetaData.getPaymentTypeIDs().get("Cash")) {
            return getRoundingPreferenceRoundToAmountCash();
        } else if ( paymentType == SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]") ) {
            return getRoundingPreferenceRoundToAmountCredit();
        }
        return null;
    }

    /**
     * Payment types other than Cash and Credit Card [Retail] are ignored, so nothing is stored for
     * them.
     */
    public void setRoundingPreferenceMethod(int paymentType, Integer roundingPreferenceMethod) {
        if ( paymentType == SMoKEMetaData.getPaymentTypeIDs().get("Cash")) {
            setRoundingPreferenceMethodCash(roundingPreferenceMethod);
         } else if ( paymentType == SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]") ) {
            setRoundingPreferenceMethodCredit(roundingPreferenceMethod);
        }
    }

    public void setRoundingPreferenceRoundToAmount(int paymentType, Integer roundingPreferenceMethod) {
        if (paymentType == SMoKEMetaData.getPaymentTypeIDs().get("Cash")) {
            setRoundingPreferenceRoundToAmountCash(roundingPreferenceMethod);
        } else if ( paymentType == SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]") ) {
            setRoundingPreferenceRoundToAmountCredit(roundingPreferenceMethod);
        }
    }

    /**
     * Returns null when the account has no record for that processor account, which
     * createProcessorAccount relies on.
     */
    public static CreditCardAccountCustomer getCreditCardAccountCustomer(Integer creditCardAccountId, HBAccount account) {
        return SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(
                0,
                account.getId(),
                null,
                creditCardAccountId);
    }

    /**
     * Builds an unsaved record with no id and no customer key; createProcessorAccount saves it
     * only after the processor supplies a key.
     */
    private static CreditCardAccountCustomer createCreditCardAccountCustomer(Integer creditCardAccountId, HBAccount account) {
        return new CreditCardAccountCustomer(null, 0, account.getId(), null, creditCardAccountId);
    }

    public String getTransactionNote() {
        return transactionNote;
    }

    public void setTransactionNote(String transactionNote) {
        this.transactionNote = transactionNote;
    }

    /**
     * An existing record's customer key is reused, so the processor customer is added only when no
     * key is stored. A failure to add the customer throws an exception; a failed key save returns null.
     */
    public static CreditCardAccountCustomer createProcessorAccount(Integer creditCardAccountId, HBAccount account) throws ExceptionSmokeBasic {
        String customerKey = null;
        CreditCardAccountCustomer ccac = getCreditCardAccountCustomer(creditCardAccountId, account);
        if ( ccac == null ) {
            ccac = createCreditCardAccountCustomer(creditCardAccountId, account);
        }
        customerKey = ccac.getCreditCardCustomerKey();
        if ( customerKey == null ) {
            // Create the customer in the processor
            LOGGER.info("Customer Not Found. Adding Customer to Processor.");
            customerKey = Processor.customerAdd(creditCardAccountId, ccac);
            if ( customerKey == null ) {
                throw new ExceptionSmokeBasic("Unable to create Processor Customer. Contact Support! ERR HBA-5131");
            }
            // Store the processor customer key
            HBResults results = null;
            // The key is put on the record before the save so the stored row holds it; an existing
            // record is updated and a new one inserted.
            ccac.setCreditCardCustomerKey(customerKey);
            results = ccac.updateOrInsert(SmokeUtils.getDB());
            // After a successful save the saved customer is returned; this returns null only when
            // the save gave no id.
            if ( results == null || results.getId() == null ) {
                ccac = null;
            }
            LOGGER.info("Updating Account with Processor Customer Number.");
        }
        return ccac;
    }

    /**
     * Columns are read by name. A phone that does not parse as a number is logged and becomes 0.
     * Discounts come from a separate query per account. The creating user is null, but the id from
     * the row is never null, so no open date is added.
     */
    public static HBAccount createFromResultSet(DatabaseAccessLocal db, ResultSet rs) throws SQLException {
        int id = rs.getInt("id");
        String pin = rs.getString("pin");
        String accountId = rs.getString("accountId");
        String firstName = rs.getString("firstname");
        String lastName = rs.getString("lastname");
        String email = Utils.resultSetGetString(rs, "email");
        String instagramHandle = Utils.resultSetGetString(rs, "instagramHandle");
        String phoneNumber = Utils.resultSetGetString(rs, "phoneNumber");
        long phoneNumberLong = 0;
        try {
            if ( null != phoneNumber ) {
                phoneNumberLong = Long.parseLong(phoneNumber);
            }
        } catch ( NumberFormatException ex ) {
            LOGGER.error("Could not parse phone number for account id: " + id + " | value: " + phoneNumber);
        }

        Integer cellProvider = Utils.resultSetGetInteger(rs, "cellProvider");
        Boolean isCellPhone = Utils.resultSetGetBoolean(rs, "isCellPhone");
        int membershipLevel = rs.getInt("membershipLevel");
        Integer usaePayCustomerNumber = Utils.resultSetGetInteger(rs, "usaepayAccountNumber");
        boolean allowAccountToIgnoreMaxItemDiscounts = rs.getBoolean("allowAccountToIgnoreMaxItemDiscounts");
        boolean notifyOnArrival = rs.getBoolean("notifyOnArrival");
        String notifyOnArrivalNotes = Utils.resultSetGetString(rs, "notifyOnArrivalNotes");
        double maxCredit = rs.getDouble("maxCreditAllowed");
        Boolean isFather = Utils.resultSetGetBoolean(rs, "isFather");
        Boolean isMother = Utils.resultSetGetBoolean(rs, "isMother");
        Boolean isMarried = Utils.resultSetGetBoolean(rs, "isMarried");
        boolean isActive = rs.getBoolean("isActive");
        LinkedHashMap<String, ProductTypeDiscount> discounts = db.getDiscounts(id);
        String notes = rs.getString("notes");
        boolean allowManuallyInputtedBirthdaysToCountTowardsScans = rs.getBoolean("allowManuallyInputtedBirthdaysToCountTowardsScans");
        Integer defaultBilling = Utils.resultSetGetInteger(rs, "defaultBilling");
        Integer defaultShipping = Utils.resultSetGetInteger(rs, "defaultShipping");
        Long wooCommerceId = Utils.resultSetGetLong(rs, "wooCommerceId");
        Integer roundingPreferenceMethod = Utils.resultSetGetInteger(rs, "roundingPreferenceMethod");
        Integer roundingPreferenceRoundToAmount = Utils.resultSetGetInteger(rs, "roundingPreferenceRoundToAmount");
        Integer roundingPreferencePaymentType = Utils.resultSetGetInteger(rs, "roundingPreferencePaymentType");
        Integer roundingPreferenceMethodCash = Utils.resultSetGetInteger(rs, "roundingPreferenceMethodCash");
        Integer roundingPreferenceRoundToAmountCash = Utils.resultSetGetInteger(rs, "roundingPreferenceRoundToAmountCash");
        Integer roundingPreferenceMethodCredit = Utils.resultSetGetInteger(rs, "roundingPreferenceMethodCredit");
        Integer roundingPreferenceRoundToAmountCredit = Utils.resultSetGetInteger(rs, "roundingPreferenceRoundToAmountCredit");
        String transactionNote = Utils.resultSetGetString(rs, "transactionNote");
        Integer rewardsProgram = Utils.resultSetGetInteger(rs, "rewardsProgram");
        String lockerNumber = Utils.resultSetGetString(rs, "lockerNumber");
        Boolean smsConsentToReceive = Utils.resultSetGetBoolean(rs, "smsConsentToReceive");
        DateTime smsConsentToReceiveDate = Utils.resultSetGetDateTimeFromTimestamp(rs, "smsConsentToReceiveDate");
        // A NULL in the column reads as true, matching the field's default.
        boolean virtualGiftCardAvailable = Utils.resultSetGetBooleanTrueIfNull(rs, "virtualGiftCardAvailable");
        return new HBAccount(id,
                pin,
                accountId,
                firstName,
                lastName,
                email,
                instagramHandle,
                phoneNumberLong,
                cellProvider,
                isCellPhone,
                discounts,
                membershipLevel,
                maxCredit,
                isFather,
                isMother,
                isMarried,
                isActive,
                notes,
                usaePayCustomerNumber,
                allowAccountToIgnoreMaxItemDiscounts,
                notifyOnArrival,
                notifyOnArrivalNotes,
                allowManuallyInputtedBirthdaysToCountTowardsScans,
                defaultBilling,
                defaultShipping,
                wooCommerceId,
                null,
                roundingPreferenceMethod,
                roundingPreferenceRoundToAmount,
                roundingPreferencePaymentType,
                roundingPreferenceMethodCash,
                roundingPreferenceRoundToAmountCash,
                roundingPreferenceMethodCredit,
                roundingPreferenceRoundToAmountCredit,
                transactionNote,
                rewardsProgram,
                lockerNumber,
                smsConsentToReceive,
                smsConsentToReceiveDate,
                virtualGiftCardAvailable);
    }

    /**
     * True only when both the method and the round-to amount are set for that payment type, so any
     * other payment type gives false.
     */
    public boolean areRoundingPreferencesSetupForPaymentType(int paymentType) {
        return (getRoundingPreferenceMethod(paymentType) != null &&
                getRoundingPreferenceRoundToAmount(paymentType) != null);
    }

    @Override
    public Integer getAccountIdInteger() {
        return this.id;
    }

    public void optOut(int userId, String reason) {
        // the account's cached consent becomes the new one
        smsConsent = SMSConsent.createConsentOptOut(userId, null, getPhoneNumber(), reason);
    }

    /**
     * The valid-through date is the last paid month plus one month minus one day. For a payment
     * dated March 1 that is March 31. This is true once that date is in the past.
     */
    public boolean isMembershipExpired() {
        boolean isExpired = false;
        DateTime lastPaid = getLastMembershipPaidMonth();
        if ( lastPaid != null ) {
            DateTime validThruDate = lastPaid.plusMonths(1).minusDays(1);
            // Compared with the current time. An account with no paid month is never expired here.
            isExpired = validThruDate.isBefore(System.currentTimeMillis());
        }
        return isExpired;
    }

    /**
     * Returns one entry per month keyed by valid-through millis, each with its recorded payment
     * and paying transaction item when found. A null numberOfMonths covers all history; otherwise
     * only that many months back.
     */
    public LinkedHashMap<Long, TransactionItemWithMembershipPaidAttached> getMembershipMonths(Integer numberOfMonths) {
        DatabaseAccessLocal db = SmokeUtils.getDB();
        // Get all transactions and membership paid so we can use that information later.
        DateTime startMonth = null;
        // The grid ends one day after the date Utils.getLastDayOfMonthDontSetToEndOfDay gives for
        // today.
        DateTime now = Utils.getLastDayOfMonthDontSetToEndOfDay(DateTime.now()).plusDays(1);
        if ( numberOfMonths == null ) {
            startMonth = db.membershipPaidGetFirstMonthForAccount(getId());
            if (startMonth == null) {
                startMonth = SmokeUtils.getFirstDayOfSales();
            }
        } else {
            startMonth = now.minusMonths(numberOfMonths);
        }
        LinkedHashMap<Long, TransactionItemWithMembershipPaidAttached> allTimeMap = new LinkedHashMap<>();
        // One entry per month while startMonth is before now. With numberOfMonths 12, startMonth
        // begins 12 months back and the loop adds 12 entries.
        while ( startMonth.isBefore(now) ) {
            DateTime validThru = AccountLevel.getValidThruForDate(startMonth);
            allTimeMap.put(validThru.getMillis(), new TransactionItemWithMembershipPaidAttached(validThru));
            startMonth = startMonth.plusMonths(1);
        }

        LinkedList<MembershipPaid> membershipPaid = db.membershipPaidGetForAccount(getId());
        for ( MembershipPaid mp : membershipPaid ) {
            // Payments are matched to grid entries by exact valid-through millis. With a fixed
            // window, payments outside it are dropped; with full history, a payment with no grid
            // entry gets one added.
            long validThru = mp.getValidThru().getMillis();
            TransactionItemWithMembershipPaidAttached timp = allTimeMap.get(validThru);
            if ( numberOfMonths == null && timp == null ) {
                timp = new TransactionItemWithMembershipPaidAttached(mp.getValidThru());
            }
            if ( timp != null ) {
                timp.setMp(mp);
                allTimeMap.put(validThru, timp);
            }
        }
        // Now we have to find all transactions that are paying for membership.
        HashMap<Integer, Transaction> trans = new HashMap<>();
        // Transactions for each annual and monthly membership item are gathered into one map keyed
        // by id, so a transaction found under two items is counted once.
        for ( AccountLevel m : AccountLevels.getMembershipsAnnualAndMonthly(false) ) {
            LinkedList<Transaction> transactions = db.loadTransactionsForItemSku(this, null, new DateTime(), null, m.getItemId(), true, false);
            for (Transaction t : transactions ) {
                trans.put(t.getId(), t);
            }
        }
        for ( TransactionItemWithMembershipPaidAttached timp : allTimeMap.values() ) {
            Transaction t = trans.get(timp.getTransactionId());
            if ( t != null ) {
                // Only the first item of the paying transaction is attached to the month.
                TransactionItem ti = t.getItems().getFirst();
                timp.setTi(ti);
            }
        }
        // Linked transactions are removed so that only unlinked ones remain for the report below.
        for ( TransactionItemWithMembershipPaidAttached timp : allTimeMap.values() ) {
            trans.remove(timp.getTiTransactionId());
        }
        // Report any left over membership transactions that were not linked to a month.
        for ( Transaction t : trans.values() ) {
            if (t.getDayOfBusiness().isAfter(startMonth)) {
                String ex = "FOUND TRANSACTION BUT IT WASN'T LINKED! T#" + t.getId();
                Utils.showMessageError(ex);
                LOGGER.error(ex);
            }
        }
        // Months are returned newest first.
        allTimeMap = Utils.sortByKeyReversed(allTimeMap);
        return allTimeMap;
    }

    /**
     * Every month from the earliest recorded month of the period on must be recorded. firstMonth
     * starts as the current time and is never null here.
     */
    public boolean isMembershipPaidForLastXMonths(int numberOfMonths) {
        boolean fullyPaid = true;
        LinkedHashMap<Long, TransactionItemWithMembershipPaidAttached> data = getMembershipMonths(numberOfMonths);
        // Get the first month that we paid initial membership.
        Long firstMonth = System.currentTimeMillis();
        LOGGER.info("Looking for the earliest month in a data map of " + numberOfMonths + " entries");
        for ( Map.Entry<Long, TransactionItemWithMembershipPaidAttached> e : data.entrySet() ) {
            LOGGER.info("Evaluating -> " + Constants.TIME_FORMAT_FULL_DATE.format(e.getKey()));
            if ( !e.getValue().isNotRecorded() ) {
                if (e.getKey().longValue() < firstMonth) {
                    firstMonth = e.getKey();
                    LOGGER.info("FIRST RECORDED MONTH LOCATED -> " + Constants.TIME_FORMAT_FULL_DATE.format(e.getKey()));
                }
            }
        }

        LOGGER.info("Checking to see if any are unpaid...");
        if ( firstMonth != null ) {
            for (Map.Entry<Long, TransactionItemWithMembershipPaidAttached> e : data.entrySet()) {
                LOGGER.info("Evaluating -> " + Constants.TIME_FORMAT_FULL_DATE.format(e.getKey()));
                boolean entryIsAfterFirstMonth = e.getKey().longValue() > firstMonth;
                LOGGER.info("entryIsAfterFirstMonth = " + entryIsAfterFirstMonth);
                if (entryIsAfterFirstMonth) {
                    boolean missingPayment = e.getValue().isNotRecorded();
                    LOGGER.info("missingPayment = " + missingPayment);
                    if (missingPayment) {
                        fullyPaid = false;
                        break;
                    }
                }
            }
        } else {
            LOGGER.info("First Month is NULL.");
            fullyPaid = false;
        }
        LOGGER.info("Fully Paid = " + fullyPaid);
        return fullyPaid;
    }

    /**
     * Returns null when the account passes the age check; otherwise returns the lines to show. An
     * exception from the birthday check is swallowed and gives an empty list, not null, so callers
     * must treat an empty list as not passed. The every-transaction setting is checked first and
     * overrides the account birthday.
     */
    public ArrayList<String> passesAgeGate() {
        ArrayList<String> lines = new ArrayList<>();
        boolean pass = false;
        if ( SMoKEMetaData.requireBirthdayOnEveryTransaction() ) {
            lines.add("ID MUST BE SCANNED ON ALL TRANSACTIONS!");
        } else {
            if (SMoKEMetaData.isAgeObtainFromAccount()) {
                try {
                    if (SmokeUtils.accountMeetsRequirementsToUseBirthday(this)) {
                        pass = true;
                    } else {
                        lines.add("ID REQUIRED ON RESTRICTED PRODUCTS");
                        lines.add("ON FILE: " + getBirthday());
                    }
                } catch (Exception ex) {
                }
            } else {
                lines.add("ID REQUIRED ON RESTRICTED PRODUCTS");
            }
        }
        if ( pass ) {
            lines = null;
        }
        return lines;
    }

    /**
     * A missing printer is passed to ExceptionPrinterMissing.handle instead of being thrown; the
     * two other slip methods differ only in the receipt they build.
     */
    public void printOptInSlipCustomerInvitedNeverReplied(Coupon c, Long subscribeNumber) {
        ReceiptAccountNeedsToOptIn r = new ReceiptAccountNeedsToOptIn(this, c, subscribeNumber);
        try {
            ReceiptPrinter.printX(r);
        } catch (ExceptionPrinterMissing ex) {
            ex.handle();
        }
    }

    public void printOptInSlip(DateTime optedOutDate, String optedOutMessage, String optOutNotes, Long subscribeNumber) {
        ReceiptAccountNeedsToOptIn r = new ReceiptAccountNeedsToOptIn(this, optedOutDate, optedOutMessage, optOutNotes, subscribeNumber);
        try {
            ReceiptPrinter.printX(r);
        } catch (ExceptionPrinterMissing ex) {
            ex.handle();
        }
    }

    public void printOptInSlipForFailedWelcomeMessage(String errorMessage, Long subscribeNumber) {
        ReceiptAccountNeedsToOptIn r = new ReceiptAccountNeedsToOptIn(this, errorMessage, subscribeNumber);
        try {
            ReceiptPrinter.printX(r);
        } catch (ExceptionPrinterMissing ex) {
            ex.handle();
        }
    }

    /**
     * Reads fresh from the given database and, unlike getConsent, caches nothing. When the current
     * status equals 2, all status-2 records for the number are searched for one whose message came
     * from this number, and the one with the latest status date replaces it. Otherwise, or when
     * none is found, the current record is returned.
     */
    public SMSConsent getSMSConsent(DatabaseAccessLocal db) {
        SMSConsent smsConsent = db.smsConsentGetStatusForPhoneNumber(this.getPhoneNumber());

        if ( smsConsent != null && smsConsent.getStatus().equals(2) ) {
            // Check to see if the number responded at some other point.
            ArrayList<Integer> statusTypeFilter = new ArrayList<>();
            statusTypeFilter.add(2);
            Long phoneNumberFilter = this.getPhoneNumber();
            LinkedList<SMSConsent> smsConsents = db.smsConsentGetRobust(statusTypeFilter, phoneNumberFilter, false);
            Collections.sort(smsConsents);
            SMSConsent latestSMSConsentFromUser = null;
            // The latest is chosen by comparing status dates, so the sort above does not decide
            // which record wins.
            for ( SMSConsent smsConsentForAccount : smsConsents ) {
                ToroSmsMessage sms = smsConsentForAccount.getSMS();
                if ( sms != null && sms.getFrom().equals(phoneNumberFilter) ) {
                    if ( latestSMSConsentFromUser == null ) {
                        latestSMSConsentFromUser = smsConsentForAccount;
                        LOGGER.trace("Latest was null. Using smsConsent " + smsConsentForAccount.getId());
                    } else {
                        if ( latestSMSConsentFromUser.getStatusDateDT().isBefore(smsConsentForAccount.getStatusDateDT()) ) {
                            latestSMSConsentFromUser = smsConsentForAccount;
                            LOGGER.trace("later consent found. Using smsConsent " + smsConsentForAccount.getId());
                        }
                    }
                }
            }
            if ( latestSMSConsentFromUser != null ) {
                smsConsent = latestSMSConsentFromUser;
                LOGGER.trace("USING ID: " + smsConsent.getId());
            }
        }
        return smsConsent;
    }

    /**
     * The four rewards-display getters differ only in the fixed type code passed on to
     * RewardInformation.getDisplay.
     */
    public KeyValuePair getRewardsDisplayFull() {
        return getRewardsDisplay(1);
    }

    public KeyValuePair getRewardsDisplayBasic() {
        return getRewardsDisplay(2);
    }

    public KeyValuePair getRewardsDisplayCustomerInterface() {
        return getRewardsDisplay(3);
    }

    public KeyValuePair getRewardsDisplaySMSInquiry() {
        return getRewardsDisplay(4);
    }

    /**
     * Uses the stored program id with no fallback, so an account without a known program gets
     * null. getRewardsProgram, by contrast, falls back to the default program.
     */
    public RewardInformation getRewardsInformation() {
        RewardInformation ri = null;
        RewardsProgram rp = RewardsProgramFactory.getRewardsProgram(this.getRewardsProgramId());
        if ( rp != null ) {
            ri = rp.rewardInformationGetForAccount(this.getId());
        }
        return ri;
    }

    /**
     * Without rewards information the pair is 0 with "UNKNOWN"; otherwise it holds the percent
     * complete and the display text.
     */
    private KeyValuePair getRewardsDisplay(int type) {
        KeyValuePair kvp = new KeyValuePair(0, "UNKNOWN");
        RewardInformation ri = getRewardsInformation();
        if ( ri != null ) {
            String s = ri.getDisplay(type);
            int percent = ri.getPercentComplete();
            kvp = new KeyValuePair(percent, s);
        }
        return kvp;
    }

    /**
     * The new user copies the account id as employee id plus name, email and phone; reports,
     * invoices, cash-amount entry and access-code printing are switched off, and the user is
     * active. Nothing is saved here.
     */
    public HBUser createUser() {
        HBUser u = new HBUser(this, -1);
        u.setEmpId(getAccountId());
        u.setFirstName(getFirstName());
        u.setLastName(getLastName());
        u.setEmail(getEmail());
        u.setPhoneNumber(getPhoneNumber());

        u.setRequireCashAmountToBeProvided(false);
        u.setSendReports(false);
        u.setSendHBInvoices(false);
        u.setAutoPrintAccessCodes(false);
        u.setActive(true);
        return u;
    }

    public void view(Component c, HBUser user) {
        DialogAccountInformation d = new DialogAccountInformation(user, this);
        d.setLocationRelativeTo(c);
        d.setVisible(true);
    }

    /**
     * Returns the stored membership-start date, or the given fallback when none is on file.
     */
    public DateTime getMembershipStartDate(DateTime dateToUseIfNull) {
        DateTime dt = getImportantDate(AccountImportantDate.D_MEMBERSHIP_START);
        if ( dt == null ) {
            dt = dateToUseIfNull;
        }
        return dt;
    }

    /**
     * Queries the first sale each call; returns the given fallback when the account has none.
     */
    public DateTime getFirstSale(DateTime dateToUseIfNull) {
        DateTime dt = SmokeUtils.getDB().getFirstSaleForAccount(getId());
        if ( dt == null ) {
            dt = dateToUseIfNull;
        }
        return dt;
    }

    public RewardsProgram getRewardsProgram() {
        RewardsProgram rp = RewardsProgramFactory.getRewardsProgram(getRewardsProgramId());
        if ( rp == null ) {
            rp = RewardsProgramFactory.getDefaultRewardsProgram();
        }
        return rp;
    }

    public Integer getRewardsProgramId() {
        return this.rewardsProgram;
    }

    public void setRewardsProgram(Integer rewardsProgram) {
        this.rewardsProgram = rewardsProgram;
    }

    public String getLockerNumber() {
        return this.lockerNumber;
    }

    public void setLockerNumber(String lockerNumber) {
        this.lockerNumber = lockerNumber;
    }

    /**
     * Age is 0 without a birthday, so isOver21 is false for such accounts.
     */
    public int getAge() {
        int age = 0;
        if ( getBirthday() != null ) {
            Years ageYears = Years.yearsBetween(getBirthday(), new DateTime());
            age = ageYears.getYears();
        }
        return age;
    }

    public AccountBirthdayMethod getIDScansAndEmployeeVerifiedBirthdaysFirstScan() {
        return SmokeUtils.getDB().getIDScanOrEmployeeVerificationDateGetFirst(getId());
    }

    public AccountBirthdayMethod getIDScansAndEmployeeVerifiedBirthdaysLastScan() {
        return SmokeUtils.getDB().getIDScanOrEmployeeVerificationDateGetLast(getId());
    }


    private Integer countScanned = null;
    /**
     * Cached after the first query; resetSMSRequirementsBirthday clears it so the next call counts
     * again.
     */
    public int getIDScansAndEmployeeVerifiedBirthdays() {
        if ( countScanned == null ) {
            countScanned = SmokeUtils.getDB().getAccountScannedOrVerifiedByEmployeeCount(getId());
        }
        return countScanned;
    }

    /**
     * Adds manually entered birthdays only when the account allows it; this sum is not cached. For
     * example, 1 scan plus 2 manual entries with the flag set gives 3, which meets a requirement
     * of 3 in iDScansAreSufficient.
     */
    public int getIDScansThatCount() {
        int countScanned = getIDScansAndEmployeeVerifiedBirthdays();
        if ( allowManuallyInputtedBirthdaysToCountTowardsScans() ) {
            countScanned += SmokeUtils.getDB().getAccountManuallyInputtedCount(getBirthday(), getId());
        }
        return countScanned;
    }

    public boolean iDScansAreSufficient() {
        return getIDScansThatCount() >= SMoKEMetaData.getAgeObtainAgeFromAccountXScansRequired();
    }


    private SMSRequirements smsRequirements = null;
    /**
     * Built once with the first userId given; later calls return the same object and ignore their
     * userId.
     */
    public SMSRequirements getSMSRequirements(Integer userId) {
        if ( smsRequirements == null ) {
            smsRequirements = new SMSRequirements(this, userId);
        }
        return smsRequirements;
    }

    public void resetSMSRequirementsBirthday(Integer userId) {
        countScanned = null;
        SMSRequirements bwr = getSMSRequirements(userId);
        bwr.reloadBirthdayDetails(this);
    }

    public void resetSMSRequirementsEnrollment(Integer userId) {
        SMSRequirements bwr = getSMSRequirements(userId);
        bwr.reloadEnrollmentDetails(this);
    }

    public boolean isSmsConsentToReceive(Integer userId) {
        return getSMSRequirements(userId).isSmsConsentReceived();
    }

    public Boolean getSmsConsentToReceive() {
        return smsConsentToReceive;
    }

    public void revokeSmsConsentToReceive(DatabaseAccessLocal db, Integer userId) {
        setSmsConsentToReceive(db, userId, false);
    }

    /**
     * True stamps the current time as the consent date and false clears it. The SMSRequirements
     * flag is updated, then the whole account row is saved.
     */
    public void setSmsConsentToReceive(DatabaseAccessLocal db, Integer userId, boolean smsConsentToReceive) {
        this.smsConsentToReceive = smsConsentToReceive;
        if ( smsConsentToReceive ) {
            this.smsConsentToReceiveDate = new DateTime();
        } else {
            this.smsConsentToReceiveDate = null;
        }
        getSMSRequirements(userId).setSmsConsentReceived(smsConsentToReceive);
        updateOrInsert(db);
    }

    /**
     * Consent is true exactly when a date is given; the date is stored as passed and the row is
     * saved.
     */
    public void setSmsConsentToReceive(DatabaseAccessLocal db, Integer userId, DateTime dateTime) {
        this.smsConsentToReceive = (dateTime != null);
        this.smsConsentToReceiveDate = dateTime;
        getSMSRequirements(userId).setSmsConsentReceived(this.smsConsentToReceive);
        updateOrInsert(db);
    }

    public DateTime getSmsConsentToReceiveDate() {
        return smsConsentToReceiveDate;
    }

    public boolean isOver21() {
        int age = getAge();
        return age >= 21;
    }


    private Double averageCigar6Months = null;
    /**
     * Measured over the six months before the first call and then cached; a null average is cached
     * as 0.0, so it is not queried again.
     */
    public double getAverageCigarRetailForLast6Months() {
        if ( averageCigar6Months == null ) {
            averageCigar6Months = SmokeUtils.getDB().getAverageForAccount(this.id, true, DateTime.now().minusMonths(6));
            if ( averageCigar6Months == null ) {
                averageCigar6Months = 0.0;
            }
        }
        return averageCigar6Months;
    }

    /**
     * Returns null unless SystemAccess.isSMoKEManayunk() holds and a discount exists under the key
     * built from the BYOB fee product type and 0.
     */
    public Double getBYOBDiscount() {
        Double byobDiscount = null;
        if ( SystemAccess.isSMoKEManayunk() ) {
            String key = ProductTypeDiscount.getKey(Constants.BYOB_FEE_PRODUCT_TYPE_ID, 0);
            ProductTypeDiscount ptd = this.getDiscounts().get(key);
            if ( ptd != null ) {
                byobDiscount = ptd.getDiscountPercentage();
            }
        }
        return byobDiscount;
    }

    /**
     * The mobile flag passed on comes from numberIsMobile, so a cell phone with an unknown
     * provider is sent as not mobile.
     */
    public SMSAccount getSMSAccount() {
        return new SMSAccount(this.id,
                this.firstName,
                this.lastName,
                this.phoneNumber,
                this.getCellProvider(),
                this.numberIsMobile(),
                this.email,
                this.accountLevel);
    }

    public boolean numberIsMobile() {
        // The null check comes first so the Boolean is not unboxed when unknown; a cell phone with
        // no provider id is still not mobile.
        return isCellPhone != null && isCellPhone && cellProvider != null;
    }

    public boolean cellProviderAndTypeNeeded() {
        return isCellPhone == null || cellProvider == null;
    }

    public Integer getCellProvider() {
        return cellProvider;
    }

    public String updatePhoneNumberProvider(DatabaseAccessLocal db, Integer userId) {
        return updatePhoneNumberProvider(db, userId, false);
    }

    /**
     * Only 10-digit numbers are looked up through SMSModule; any other number gets a lookup built
     * from the number alone. Returns the lookup's request id, or null when there is none.
     */
    public String updatePhoneNumberProvider(DatabaseAccessLocal db, Integer userId, boolean forceNewLookup) {
        String requestId = null;
        if ( String.valueOf(phoneNumber).length() == 10) {
            CellProviderLookup cpl = SMSModule.getPhoneNumberProvider(db, this.id, this.phoneNumber, userId, forceNewLookup);
            setCellProvider(db, cpl);
            if ( cpl != null ) {
                requestId = cpl.getRequestId();
            }
        } else {
            setCellProvider(db, new CellProviderLookup(phoneNumber));
        }
        return requestId;
    }

    /**
     * A null lookup clears both the type and the provider and saves the account. An incomplete
     * lookup changes nothing and saves nothing. A complete one stores the mobile flag and the
     * provider id and saves. SMSRequirements is updated only if it was already created.
     */
    public void setCellProvider(DatabaseAccessLocal db, CellProviderLookup cpl) {
        boolean save = false;
        if ( cpl == null ) {
            isCellPhone = null;
            cellProvider = null;
            save = true;
        } else if ( cpl.isComplete() ) {
            isCellPhone = cpl.isMobile();
            cellProvider = CellProvider.getIdForProvider(db, cpl.getProvider());
            save = true;
        }
        if ( save ) {
            updateOrInsert(db);
            if ( smsRequirements != null ) {
                smsRequirements.setPhoneNumberIsCell(!cellProviderAndTypeNeeded());
            }
        }
    }

    /**
     * Each addition goes on its own line; the account is not saved here.
     */
    public void appendNotes(String moreNotes) {
        if ( this.notes == null ) {
            this.notes = moreNotes;
        } else {
            this.notes += "\n" + moreNotes;
        }
    }

    /**
     * True when any wish-list item still has a needed count above zero; no items gives false.
     */
    public boolean hasGiftRegistry() {
        ArrayList<WishListItem> items = SmokeUtils.getDB().getWishListItems(this.getId());
        for ( WishListItem wli : items ) {
            if ( wli.getNeeded() > 0 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when every recipient has a consent message id, so an account with no recipients
     * also returns true.
     */
    public boolean hasGiftRegistryRecipients() {
        LinkedList<WishListRecipient> recipients = SmokeUtils.getDB().registryRecipientsGet(this.getId());
        boolean allConsent = true;
        for ( WishListRecipient wlr : recipients ) {
            if ( wlr.getMessageIdForConsent() == null ) {
                allConsent = false;
            }
        }
        return allConsent;
    }

    public boolean hasBeenNotifiedOfMenuFunctionality() {
        // Counts sent texts to this number whose text begins with the notification prefix; the
        // number is bound as a parameter, and the trailing % in the LIKE pattern matches any rest.
        String query = "select count(*) from smssent where text like 'NOTIFICATION OF NEW TORO MENU FUNCTIONALITY!%' and phoneNumber = ?";
        Integer count = SmokeUtils.getDB().getIntegerResult(query, this.getPhoneNumber());
        return count != null && count.intValue() > 0;
    }

    public boolean isVirtualGiftCardAvailable() {
        return virtualGiftCardAvailable;
    }

    public void setVirtualGiftCardAvailable(boolean virtualGiftCardAvailable) {
        this.virtualGiftCardAvailable = virtualGiftCardAvailable;
    }

    /**
     * With no date given and none on file, nothing is recorded.
     */
    public void setBirthdayAsScanned(HBUser user, DateTime dateTime) {
        DatabaseAccessLocal db = SmokeUtils.getDB();
        if ( dateTime == null ) {
            dateTime = getBirthday();
            if ( dateTime == null ) {
                return;
            }
        }
        // With no date passed, the birthday already on file is recorded again.
        setBirthday(dateTime, user.getId());
        // The account row is saved before the scan record is written.
        this.updateOrInsert(db);
        AccountBirthdayScans abs = new AccountBirthdayScans(getId(), user.getId(), dateTime);
        abs.updateOrInsert(db);
        // Reset again after the scan row exists, because the reset inside setBirthday ran before
        // it was written.
        resetSMSRequirementsBirthday(user.getId());
    }
}
