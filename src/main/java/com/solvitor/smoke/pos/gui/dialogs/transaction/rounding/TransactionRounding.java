/*
 * Keeps the point-of-sale change-rounding settings as static state that is loaded from
 * SMoKEProperties on first use and written back to them by each setter. For each payment type it
 * decides whether rounding applies and computes the add-on that lifts an amount due to the next
 * dollar increment. It also picks the account that receives that add-on, either the customer's own
 * account or the configured charity account. Cash and "Credit Card [Retail]" are the only payment
 * types with their own enforce flags and defaults. getRoundingSettings fills in an account's
 * missing preferences, either from those defaults (then saved to the database) or by showing the
 * preferences dialog until they are set.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.rounding;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransactionRounding {

    protected static final Logger LOGGER = LogManager.getLogger();

    /**
     * Method values are positions in ROUNDING_PREFERENCE_METHODS, so 0 picks the charity label and
     * 1 the customer label; any stored method outside 0..1 cannot be used as an index into that
     * array.
     */
    public static final int ROUNDING_PREFERENCE_METHOD_CHARITY = 0;
    public static final int ROUNDING_PREFERENCE_METHOD_VIRTUAL_GIFT_CARD = 1;
    public static final String[] ROUNDING_PREFERENCE_METHODS = new String[]{"Charity Virtual Gift Card", "Customer Virtual Gift Card"};

    public static final int ROUNDING_PREFERENCE_NO_ROUNDING = 0;
    public static final int ROUNDING_PREFERENCE_ROUND_TO_1 = 1;
    public static final int ROUNDING_PREFERENCE_ROUND_TO_5 = 5;
    public static final int ROUNDING_PREFERENCE_ROUND_TO_10 = 10;
    public static final int ROUNDING_PREFERENCE_ROUND_TO_20 = 20;
    /**
     * Labels line up with ROUNDING_PREFERENCE_ROUND_TO_AMOUNTS by position, not by amount:
     * "Nearest $5" sits at index 2 while its amount is 5, so look labels up through
     * getRoundToLabel rather than indexing by the amount.
     */
    public static final String[] ROUNDING_PREFERENCE_ROUND_TO = new String[]{"No Rounding", "Nearest $1", "Nearest $5", "Nearest $10", "Nearest $20"};
    /** The round-to amount of each label above, position for position. */
    public static final int[] ROUNDING_PREFERENCE_ROUND_TO_AMOUNTS = {ROUNDING_PREFERENCE_NO_ROUNDING, ROUNDING_PREFERENCE_ROUND_TO_1, ROUNDING_PREFERENCE_ROUND_TO_5, ROUNDING_PREFERENCE_ROUND_TO_10, ROUNDING_PREFERENCE_ROUND_TO_20};

    /**
     * Null means the properties have not been read yet; load() checks only this field to decide
     * whether to read all the others.
     */
    private static Boolean active = null;
    private static boolean enforceCash = false;
    private static boolean enforceCredit = false;
    /**
     * Stays null when the round_change_account property is missing or has no value.
     */
    private static HBAccount charityAccount = null;

    /*
    Default rounding preferences, kept separately for cash and credit
     */
    private static boolean useDefaultsWhenCreatingAnAccountCash = false;
    /**
     * These default preferences are Integers because a missing property leaves them null, and they
     * are copied into accounts as they are, null included.
     */
    private static Integer defaultRoundingPreferenceRoundToAmountCash = null;
    private static Integer defaultRoundingPreferenceMethodCash = null;
    private static boolean useDefaultsWhenCreatingAnAccountCredit = false;
    private static Integer defaultRoundingPreferenceRoundToAmountCredit = null;
    private static Integer defaultRoundingPreferenceMethodCredit = null;


    /**
     * Reads every setting once, on the first call made while active is still null. After that it
     * returns at once, so property changes made outside the setters are not picked up. Because
     * setActive also makes active non-null, calling it before any getter means the remaining
     * fields are never loaded from the properties.
     */
    private static void load() {
        if (active == null) {
            try {
                // If the property is missing, ExceptionPropertyMissing is swallowed below,
                // charityAccount stays null, and loading of the other flags still goes on.
                Integer accountId = SMoKEProperties.getIntegerValue("round_change_account");
                if (accountId != null) {
                    charityAccount = SmokeUtils.getDB().accountGetById(accountId);
                    // fixed rounding preferences for the charity account
                    charityAccount.setRoundingPreferenceRoundToAmountCash(ROUNDING_PREFERENCE_ROUND_TO_1);
                    charityAccount.setRoundingPreferenceRoundToAmountCredit(ROUNDING_PREFERENCE_NO_ROUNDING);
                    charityAccount.setRoundingPreferenceMethodCash(ROUNDING_PREFERENCE_METHOD_CHARITY);
                    charityAccount.setRoundingPreferenceMethodCredit(ROUNDING_PREFERENCE_METHOD_CHARITY);
                }
            } catch (ExceptionPropertyMissing ignored) {
            }

            // Assigning active here marks loading as done, so this must stay inside the null check
            // for load() to run only once.
            active = SMoKEProperties.getBooleanValueFalseIfMissing("round_change_allow");
            enforceCash = SMoKEProperties.getBooleanValueFalseIfMissing("round_change_enforce_cash");
            enforceCredit = SMoKEProperties.getBooleanValueFalseIfMissing("round_change_enforce_credit");


            // Unlike the round_change_* keys above, these default settings are stored under
            // upper-case PROPERTY_* key strings, and each setter below writes to the same key.
            useDefaultsWhenCreatingAnAccountCash = SMoKEProperties.getBooleanValueFalseIfMissing("PROPERTY_ROUND_CHANGE_USE_DEFAULTS_CASH");
            defaultRoundingPreferenceRoundToAmountCash = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ROUND_CHANGE_ROUND_TO_AMOUNT_CASH");
            defaultRoundingPreferenceMethodCash = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ROUND_CHANGE_APPLY_TO_CASH");

            useDefaultsWhenCreatingAnAccountCredit = SMoKEProperties.getBooleanValueFalseIfMissing("PROPERTY_ROUND_CHANGE_USE_DEFAULTS_CREDIT");
            defaultRoundingPreferenceRoundToAmountCredit = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ROUND_CHANGE_ROUND_TO_AMOUNT_CREDIT");
            defaultRoundingPreferenceMethodCredit = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_ROUND_CHANGE_APPLY_TO_CREDIT");


        }
    }

    public static HBAccount getCharityAccount() {
        load();
        return charityAccount;
    }

    public static boolean isActive() {
        load();
        return active;
    }

    public static boolean isEnforceCash() {
        load();
        return enforceCash;
    }

    public static boolean isEnforceCredit() {
        load();
        return enforceCredit;
    }


    public static boolean isUseDefaultsWhenCreatingAnAccountCash() {
        load();
        return useDefaultsWhenCreatingAnAccountCash;
    }

    public static Integer getDefaultRoundingPreferenceRoundToAmountCash() {
        load();
        return defaultRoundingPreferenceRoundToAmountCash;
    }

    public static Integer getDefaultRoundingPreferenceMethodCash() {
        load();
        return defaultRoundingPreferenceMethodCash;
    }

    public static boolean isUseDefaultsWhenCreatingAnAccountCredit() {
        load();
        return useDefaultsWhenCreatingAnAccountCredit;
    }

    public static Integer getDefaultRoundingPreferenceRoundToAmountCredit() {
        load();
        return defaultRoundingPreferenceRoundToAmountCredit;
    }

    public static Integer getDefaultRoundingPreferenceMethodCredit() {
        load();
        return defaultRoundingPreferenceMethodCredit;
    }

    /*
    Setters
     */
    public static void setActive(boolean active) {
        // Each setter updates the cached field and persists the property, but none calls load().
        // Here that matters more, because a non-null active stops any later load() from reading
        // the other settings.
        TransactionRounding.active = active;
        SMoKEProperties.setValue("round_change_allow", active);
    }

    public static void setEnforceCash(boolean enforceCash) {
        TransactionRounding.enforceCash = enforceCash;
        SMoKEProperties.setValue("round_change_enforce_cash", enforceCash);
    }

    public static void setEnforceCredit(boolean enforceCredit) {
        TransactionRounding.enforceCredit = enforceCredit;
        SMoKEProperties.setValue("round_change_enforce_credit", enforceCredit);
    }

    /**
     * A null account stores a null round_change_account value. Unlike load(), this does not force
     * the fixed charity preferences onto the account passed in.
     */
    public static void setCharityAccount(HBAccount charityAccount) {
        TransactionRounding.charityAccount = charityAccount;
        Integer charityAccountId = null;
        if (charityAccount != null) {
            charityAccountId = charityAccount.getId();
        }
        SMoKEProperties.setValue("round_change_account", charityAccountId);
    }


    public static void setUseDefaultsWhenCreatingAnAccountCash(boolean useDefaultsWhenCreatingAnAccountCash) {
        TransactionRounding.useDefaultsWhenCreatingAnAccountCash = useDefaultsWhenCreatingAnAccountCash;
        SMoKEProperties.setValue("PROPERTY_ROUND_CHANGE_USE_DEFAULTS_CASH", useDefaultsWhenCreatingAnAccountCash);
    }

    public static void setDefaultRoundingPreferenceRoundToAmountCash(Integer defaultRoundingPreferenceRoundToAmountCash) {
        TransactionRounding.defaultRoundingPreferenceRoundToAmountCash = defaultRoundingPreferenceRoundToAmountCash;
        SMoKEProperties.setValue("PROPERTY_ROUND_CHANGE_ROUND_TO_AMOUNT_CASH", defaultRoundingPreferenceRoundToAmountCash);
    }

    public static void setDefaultRoundingPreferenceMethodCash(Integer defaultRoundingPreferenceMethodCash) {
        TransactionRounding.defaultRoundingPreferenceMethodCash = defaultRoundingPreferenceMethodCash;
        SMoKEProperties.setValue("PROPERTY_ROUND_CHANGE_APPLY_TO_CASH", defaultRoundingPreferenceMethodCash);
    }


    public static void setUseDefaultsWhenCreatingAnAccountCredit(boolean useDefaultsWhenCreatingAnAccountCredit) {
        TransactionRounding.useDefaultsWhenCreatingAnAccountCredit = useDefaultsWhenCreatingAnAccountCredit;
        SMoKEProperties.setValue("PROPERTY_ROUND_CHANGE_USE_DEFAULTS_CREDIT", useDefaultsWhenCreatingAnAccountCredit);
    }

    public static void setDefaultRoundingPreferenceRoundToAmountCredit(Integer defaultRoundingPreferenceRoundToAmountCredit) {
        TransactionRounding.defaultRoundingPreferenceRoundToAmountCredit = defaultRoundingPreferenceRoundToAmountCredit;
        SMoKEProperties.setValue("PROPERTY_ROUND_CHANGE_ROUND_TO_AMOUNT_CREDIT", defaultRoundingPreferenceRoundToAmountCredit);
    }

    public static void setDefaultRoundingPreferenceMethodCredit(Integer defaultRoundingPreferenceMethodCredit) {
        TransactionRounding.defaultRoundingPreferenceMethodCredit = defaultRoundingPreferenceMethodCredit;
        SMoKEProperties.setValue("PROPERTY_ROUND_CHANGE_APPLY_TO_CREDIT", defaultRoundingPreferenceMethodCredit);
    }


    /**
     * Given the round to amount and amount due, return how much to add for rounding
     *
     * @param roundToAmount the dollar increment to round to, null means round to 1
     * @param amount the amount due
     * @return if no rounding required, returns null, else returns the amount to add
     */
    public static Double getAddOnAmount(Integer roundToAmount, double amount) {
        // Stays null unless roundToAmount maps to one of the four increments below, so 0 (no
        // rounding) or an unlisted value such as 50 returns null.
        Double addOnAmount = null;

        Integer dollarToRoundTo = null;

        // A null preference falls back to rounding to the nearest dollar, so an account with no
        // round-to amount is rounded to $1 rather than not at all.
        if (roundToAmount == null) {
            roundToAmount = ROUNDING_PREFERENCE_ROUND_TO_1;
        }


        // The Integer is unboxed for each comparison, which is safe here because the null case was
        // replaced just above.
        if (roundToAmount == ROUNDING_PREFERENCE_ROUND_TO_1) {
            dollarToRoundTo = ROUNDING_PREFERENCE_ROUND_TO_1;
        } else if (roundToAmount == ROUNDING_PREFERENCE_ROUND_TO_5) {
            dollarToRoundTo = ROUNDING_PREFERENCE_ROUND_TO_5;
        } else if (roundToAmount == ROUNDING_PREFERENCE_ROUND_TO_10) {
            dollarToRoundTo = ROUNDING_PREFERENCE_ROUND_TO_10;
        } else if (roundToAmount == ROUNDING_PREFERENCE_ROUND_TO_20) {
            dollarToRoundTo = ROUNDING_PREFERENCE_ROUND_TO_20;
        }

        if (dollarToRoundTo != null) {
            // The add-on is the rounded result minus the amount, passed through Utils.round. For
            // example, if a $5 increment lifts 23.40 to 25.0, the difference before Utils.round is
            // 1.60.
            double roundedAmount = Utils.getDoubleRoundedToNextIncrement(dollarToRoundTo, amount);

            if (roundToAmount != ROUNDING_PREFERENCE_NO_ROUNDING) {
                addOnAmount = Utils.round(roundedAmount - amount);
            }
        }

        return addOnAmount;
    }


    public static HBAccount getRoundingSettings(HBUser user, int paymentTypeForRounding ,  HBAccount account) {
        load();
        // The charity account is the fallback result. It is returned when no account is given,
        // when the account picks the charity method, or when an exception is caught below; it can
        // itself be null if none is configured.
        HBAccount accountForRounding = charityAccount;
        try {

            if (account != null) {

                // Check if they have rounding settings or not
                if (!account.areRoundingPreferencesSetupForPaymentType(paymentTypeForRounding)) {

                    if (isUseDefaultsForPaymentType(paymentTypeForRounding)) {

                        // The payment type ID is compared with the ID found for the name "Cash" in
                        // the metadata map, so the same names have to be present there for either
                        // branch to run.
                        if(paymentTypeForRounding == SMoKEMetaData.getPaymentTypeIDs().get("Cash")){
                            account.setRoundingPreferenceMethodCash(getDefaultRoundingPreferenceMethodCash());
                            account.setRoundingPreferenceRoundToAmountCash(getDefaultRoundingPreferenceRoundToAmountCash());
                            // The methods array is indexed by the stored method value, which must
                            // be 0 or 1; the round-to label is looked up by its amount value.
                            LOGGER.info("DEFAULT ROUNDING PREFERENCES SET FOR CASH TRANSACTIONS -> [" + account.getId() + "] " + account.toString() + " [VIRTUAL GIFT CARD TO USE: " + ROUNDING_PREFERENCE_METHODS[account.getRoundingPreferenceMethod(paymentTypeForRounding)] + " | Round to Action: " + getRoundToLabel(account.getRoundingPreferenceRoundToAmount(paymentTypeForRounding)));
                        } else if (paymentTypeForRounding == SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]")){
                            account.setRoundingPreferenceMethodCredit(getDefaultRoundingPreferenceMethodCredit());
                            account.setRoundingPreferenceRoundToAmountCredit(getDefaultRoundingPreferenceRoundToAmountCredit());
                            LOGGER.info("DEFAULT ROUNDING PREFERENCES SET FOR CREDIT TRANSACTIONS -> [" + account.getId() + "] " + account.toString() + " [VIRTUAL GIFT CARD TO USE: " + ROUNDING_PREFERENCE_METHODS[account.getRoundingPreferenceMethod(paymentTypeForRounding)] + " | Round to Action: " + getRoundToLabel(account.getRoundingPreferenceRoundToAmount(paymentTypeForRounding)));
                        }

                        // The account is saved whenever defaults are in use, even for a payment
                        // type that matched neither branch above and so had nothing copied into
                        // it.
                        account.updateOrInsert(SmokeUtils.getDB());

                    } else {
                        // The dialog is shown again each time it closes while this account still
                        // lacks preferences for this payment type. The loop ends only once the
                        // account returned by getAccount reports them as set up.
                        while (!account.areRoundingPreferencesSetupForPaymentType(paymentTypeForRounding)) {
                            DialogTransactionRoundingAccountPreferences dialog = new DialogTransactionRoundingAccountPreferences(user, account);
                            dialog.setLocationRelativeTo(SmokeUtils.getActiveWindow());
                            dialog.setVisible(true);
                            account = dialog.getAccount();
                        }
                    }
                }

                // A method of 1 sends the rounding to the customer's own account and 0 to the
                // charity account; any other value, or preferences still not set up, keeps the
                // charity fallback from the start.
                if (account.areRoundingPreferencesSetupForPaymentType(paymentTypeForRounding)) {
                    if (account.getRoundingPreferenceMethod(paymentTypeForRounding) == ROUNDING_PREFERENCE_METHOD_VIRTUAL_GIFT_CARD) {
                        accountForRounding = account;
                    } else if (account.getRoundingPreferenceMethod(paymentTypeForRounding) == ROUNDING_PREFERENCE_METHOD_CHARITY) {
                        accountForRounding = charityAccount;
                    }
                }
            }
        } catch (ExceptionSmokeBasic e) {
            // A failure such as an error while saving is shown to the user instead of being
            // thrown. The method then returns whatever accountForRounding holds at that point.
            Utils.showMessageError(e);
        }

        return accountForRounding;
    }

    public static String getRoundToLabel(int roundToAmount) {
        // Searches by value and returns the label at the matching position. For example, 10
        // matches index 3 and gives "Nearest $10", while an unlisted 50 gives the string "50".
        for (int i = 0; i < ROUNDING_PREFERENCE_ROUND_TO_AMOUNTS.length; i++) {
            if (ROUNDING_PREFERENCE_ROUND_TO_AMOUNTS[i] == roundToAmount) {
                return ROUNDING_PREFERENCE_ROUND_TO[i];
            }
        }
        return String.valueOf(roundToAmount);
    }

    private static boolean isUseDefaultsForPaymentType(int paymentTypeForRounding) {
        boolean useDefaults = false;

        // The payment type ID is turned back into its name, and only "Cash" and "Credit Card
        // [Retail]" can turn defaults on; every other payment type returns false.
        String paymentTypeString = SMoKEMetaData.getPaymentTypes().get(paymentTypeForRounding);

        if(paymentTypeString.equals("Cash")){
            useDefaults = isUseDefaultsWhenCreatingAnAccountCash();
        }else if(paymentTypeString.equals("Credit Card [Retail]")){
            useDefaults = isUseDefaultsWhenCreatingAnAccountCredit();
        }

        return useDefaults;
    }


    public static boolean isRoundingRequired(String paymentTypeString, double amountDue) {
        load();
        // An amount whose decimal portion is zero, such as 12.00, never needs rounding, whatever
        // the enforce flags say.
        boolean roundingRequired = amountCanBeRounded(amountDue);

        if(roundingRequired) {
            // Cash and retail credit take their own enforce flag. Any other payment type name
            // keeps true once the amount has a decimal portion, so for example 12.35 paid another
            // way returns true.
            if (paymentTypeString.equals("Cash")) {
                roundingRequired = enforceCash;
            } else if (paymentTypeString.equals("Credit Card [Retail]")) {
                roundingRequired = enforceCredit;
            }
        }

        return roundingRequired;
    }

    private static boolean amountCanBeRounded(double amountDue) {
        boolean amountCanBeRounded = false;

        double decimalPortion = Utils.getDecimalInDouble(amountDue);

        // The check is strictly greater than zero, so only a positive decimal portion as returned
        // by Utils.getDecimalInDouble counts as roundable.
        if(decimalPortion > 0 ){
            amountCanBeRounded = true;
        }

        return amountCanBeRounded;
    }

    public static boolean isRoundingAvailable(HBAccount account, double amountDue) {
        // Unlike isRoundingRequired, this neither calls load() nor checks the active or enforce
        // flags. It needs only a roundable amount and a non-null account.
        boolean available = amountCanBeRounded(amountDue);

        if(available) {
            available = account != null;
        }

        return available;
    }

    public static boolean isCustomerAccountAndNotCharity(HBAccount accountForRounding) {
        load();
        // Both charityAccount and accountForRounding must be non-null, with non-null IDs on
        // charityAccount, because the IDs are dereferenced and compared with equals.
        return !charityAccount.getId().equals(accountForRounding.getId());
    }
}
