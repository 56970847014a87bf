/*
 * Builds birthday discount coupons and queues them as SMS or MMS messages to customers. The
 * constructor reads the settings from properties and loads the spend tiers and the coupon word
 * list from the database once. sendMessages runs the daily batch and sendMessage handles one date
 * record, and both go through getBirthdayCoupon and sendCoupon. getBirthdayCoupon picks a tier by
 * the customer's sales on this year's birthday, then picks regular or aggressive terms by how long
 * ago they last bought. Setters update the field and also write it back to properties, so a new
 * instance reads the same value.
 */
package com.solvitor.smoke.pos.data.customers;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSCampaignAuto;
import com.solvitor.modules.smsModule.data.SMSRewardCoupon;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.misc.Coupon;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class RewardsBirthdayProgram {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * True when the property is missing; it gates both sending paths, but getBirthdayCoupon
     * ignores it.
     */
    private boolean active = false;

    /**
     * Passed to each SMSRewardCoupon built in sendCoupon.
     */
    private boolean sendAsMMS = false;

    /**
     * If more days than this have passed since the customer's last transaction,
     * the tier's aggressive discount is used instead of the regular one.
     */
    private int aggressiveTriggerDays = 30;

    /**
     * Empty when the property is missing; it is given to each birthday coupon as the Coupon
     * constructor's last argument.
     */
    private String store20characters = "";

    /**
     * Walked in map order in getRewardBirthdayTier, where the last tier that contains the amount
     * wins.
     */
    private LinkedHashMap<Integer, RewardBirthdayTier> tiers = new LinkedHashMap<>();

    /**
     * Source words for the random coupon codes.
     */
    private LinkedList<String> wordList = new LinkedList<>();

    /**
     * Tiers and words are fetched here only, so later database changes are not seen until a new
     * instance is built.
     */
    public RewardsBirthdayProgram() {
        this.active = SMoKEProperties
                .getBooleanValueTrueIfMissing("birthday_rewards_program_active");
        this.sendAsMMS = SMoKEProperties
                .getBooleanValueFalseIfMissing("birthday_rewards_program_send_as_mms");
        try {
            this.aggressiveTriggerDays = SMoKEProperties
                    .getIntegerValue("birthday_rewards_program_aggressive_trigger_days");
        } catch (ExceptionPropertyMissing e) {
            // A missing property falls back to the same 30 days as the field default.
            this.aggressiveTriggerDays = 30;
        }
        this.store20characters = SMoKEProperties
                .getStringValueEmptyStringIfNullOrMissing("PROPERTY_BIRTHDAY_REWARDS_PROGRAM_STORE_20_CHARACTERS");
        this.tiers = SmokeUtils.getDB().rewardBirthdayTierGet();
        this.wordList = SmokeUtils.getDB().couponWordListGet(null);
    }

    /**
     * Returns null for a null account or when no tier matches; the coupon is not saved here, as
     * sendCoupon saves it.
     */
    public Coupon getBirthdayCoupon(HBAccount account) {
        Coupon c = null;
        if (account != null) {
            RewardBirthdayTier rbt = getRewardBirthdayTier(account);
            if (rbt != null) {

                DateTime lastTransaction = SmokeUtils.getDB().accountGetLastTransaction(account.getId());
                // A customer with no transaction counts as last seen ten years ago, so the
                // aggressive terms apply unless the trigger exceeds about 3650 days.
                if (lastTransaction == null) {
                    lastTransaction = new DateTime().minusYears(10);
                }

                Integer type = null;
                Double discountAmount = null;
                Double minimumTransactionAmount = null;
                // With the default trigger of 30, a last purchase 30 whole days ago gets the
                // regular terms and 31 days ago gets the aggressive ones.
                int daysSinceLastTransaction = Days.daysBetween(lastTransaction, DateTime.now()).getDays();
                if (daysSinceLastTransaction <= this.aggressiveTriggerDays) {
                    type = rbt.getDiscountType();
                    discountAmount = rbt.getDiscountAmount();
                    minimumTransactionAmount = rbt.getMinimumTransactionAmount();
                } else {
                    type = rbt.getAggressiveDiscountType();
                    discountAmount = rbt.getAggressiveDiscountAmount();
                    minimumTransactionAmount = rbt.getAggressiveMinimumTransactionAmount();
                }

                // Valid from the start of today to the end of the day 15 days ahead, which spans
                // 16 calendar days.
                DateTime start = Utils.getStartOfDayForDate(DateTime.now());
                DateTime end = Utils.getEndOfDayForDate(new DateTime().plusDays(15));
                LinkedHashSet<Integer> allowedProductType = null;
                c = new Coupon(null, SmokeUtils.generateCouponCodeRandomWords(this.wordList), null, account.getId(),
                        account.getPhoneNumber(), "Happy Birthday Coupon", allowedProductType, null, null, null,
                        discountAmount,
                        type, null, minimumTransactionAmount,
                        Integer.valueOf(1), start, end, null, null, null, true, Integer.valueOf(1), true, true, this.store20characters);
            }
        }
        return c;
    }

    /**
     * Requires a non-null account, since its birthday is read without a check; returns null when
     * there is no birthday or no tier matches.
     */
    public RewardBirthdayTier getRewardBirthdayTier(HBAccount account) {
        RewardBirthdayTier rbt = null;
        DateTime birthday = account.getBirthday();
        if (birthday != null) {
            DateTime dt = DateTime.now();
            // A 29 February birthday falls on 28 February in a non-leap year.
            DateTime thisYear = birthday.withYear(dt.getYear());
            // The window is the birthday's month and day in the current year, from 00:00:00 to
            // 23:59:59, so the amount is the customer's total sales on that one day.
            DateTime start = new DateTime(dt.getYear(), thisYear.getMonthOfYear(), thisYear.getDayOfMonth(), 0, 0, 0);
            DateTime end = new DateTime(dt.getYear(), thisYear.getMonthOfYear(), thisYear.getDayOfMonth(), 23, 59, 59);
            double amount = SmokeUtils.getDB().accountGetTotalSales(account.getId(), start, end);
            // No break, so when tiers overlap the one later in map order replaces an earlier
            // match.
            for (RewardBirthdayTier tier : this.tiers.values()) {
                if (tier.contains(amount)) {
                    rbt = tier;
                }
            }
        }
        return rbt;
    }

    /**
     * Sends an SMS message to a customer who has a birthday.
     */
    private boolean sendCoupon(HBAccount account, Coupon c) {
        LOGGER.info("Sending a birthday coupon to " + account.toString());
        // The coupon is stored before the message is built, so it stays stored even when queueing
        // fails.
        c.updateOrInsert(SmokeUtils.getDB());
        SMSRewardCoupon rewardCoupon = new SMSRewardCoupon(account, c, this.sendAsMMS);
        SmsSent tm = rewardCoupon.getSMSMessage();
        // Marks the message as a birthday message.
        tm.setTag(AccountImportantDate.T_BIRTHDAY);
        LOGGER.info(tm.getText());
        boolean success = SMSModule.queueSms(tm);
        if (success) {
            LOGGER.info("BIRTHDAY MESSAGE SENT TO " + account.toString());
        } else {
            LOGGER.info("FAILED TO SEND BIRTHDAY COUPON TO " + account.toString());
        }
        return success;
    }

    /**
     * Sends a text message to customers that are celebrating their birthday today!
     */
    public int sendMessages() {
        int count = 0;
        // Offline, nothing is attempted and 0 is returned.
        if (SmokeUtils.isConnectedToInternet()) {
            boolean proceed = false;
            // A development station sends only when the development constant allows it; otherwise
            // only the main station sends, and any other station returns 0.
            if (Utils.isThisStationDev()) {
                if (ConstantsForDevelopment.SMS_MODULE_MESSAGES_SEND) {
                    proceed = true;
                }
            } else {
                proceed = SmokeUtils.getStation().isMainStation();
            }
            if (proceed) {
                if (SMSReady.checkModuleMessageSending() && this.active) {
                    DateTime date = Utils.getStartOfDayForDate(new DateTime());
                    // Campaign type 1 keys both today's lookup and the completion record written
                    // after the loop, so the two must stay equal.
                    int type = 1;
                    SMSCampaignAuto campaignComplete = SmokeUtils.getDB().smsCampaignAuto(date, type);
                    // A null result means no batch has been recorded for today yet; once one
                    // exists, later calls send nothing and return 0.
                    if (campaignComplete == null) {
                        LOGGER.info("RETRIEVING CUSTOMER BIRTHDAYS...");
                        // Entry 1 is the birthday.
                        LinkedHashMap<Integer, AccountImportantDate> dates = SmokeUtils.getDB().getAccountImportantDates(1, 0, 0);
                        for (AccountImportantDate aid : dates.values()) {
                            HBAccount account = SmokeUtils.getDB().accountGetById(aid.getAccountId());
                            // Missing, non-mobile or opted-out accounts are skipped without
                            // counting.
                            if (account != null && account.numberIsMobile() && account.isOptedIn()) {
                                Coupon c = getBirthdayCoupon(account);
                                if (c != null) {
                                    boolean success = sendCoupon(account, c);

                                    if (success) {
                                        count++;
                                    }
                                }
                            }
                        }
                        // Written after the loop however many sends succeeded, so failed customers
                        // are not retried later the same day.
                        campaignComplete = new SMSCampaignAuto(null, date, type);
                        campaignComplete.updateOrInsert(SmokeUtils.getDB());
                    }
                }
            }
        }
        // Counts only the coupons whose message queueSms accepted.
        return count;
    }

    /**
     * Returns null both on success and when no tier matched, because no coupon then means no error
     * text; otherwise it returns the reason the message was not sent.
     */
    public String sendMessage(AccountImportantDate aid) {
        String success = null;
        if (SmokeUtils.isConnectedToInternet()) {
            if (SMSReady.checkModuleMessageSending()) {
                if (this.active) {
                    // Only date records named as a birthday go on.
                    if (aid.getName().equals(AccountImportantDate.D_BIRTHDAY)) {
                        HBAccount account = SmokeUtils.getDB().accountGetById(aid.getAccountId());
                        if (account != null && account.numberIsMobile() && account.isOptedIn()) {
                            Coupon c = getBirthdayCoupon(account);
                            if (c != null) {
                                boolean b = sendCoupon(account, c);
                                if (!b) {
                                    success = "Message Not Sent.";
                                }
                            }
                        } else {
                            // Also returned when the account is missing or its number is not
                            // mobile.
                            success = "Account is not opted in.";
                        }
                    } else {
                        success = "Date is not a birthday.";
                    }
                } else {
                    success = "Rewards Birthday Program is not active.";
                }
            } else {
                success = "SMS Module is not allowed to be used.";
            }
        } else {
            success = "Not connected to Internet.";
        }
        return success;
    }

    public int getAggressiveTriggerDays() {
        return this.aggressiveTriggerDays;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Also written to properties, so the next constructor reads the new value.
     */
    public void setActive(boolean active) {
        this.active = active;
        SMoKEProperties.setValue("birthday_rewards_program_active", active);
    }

    public boolean isSendAsMMS() {
        return this.sendAsMMS;
    }

    public void setSendAsMMS(boolean sendAsMMS) {
        this.sendAsMMS = sendAsMMS;
        SMoKEProperties.setValue("birthday_rewards_program_send_as_mms", this.sendAsMMS);
    }

    /**
     * With a trigger of 0, only a customer who bought today gets the regular terms.
     */
    public void setAggressiveTriggerDays(int aggressiveTriggerDays) {
        this.aggressiveTriggerDays = aggressiveTriggerDays;
        SMoKEProperties.setValue("birthday_rewards_program_aggressive_trigger_days",
                aggressiveTriggerDays);
    }

    public String getStore20characters() {
        return this.store20characters;
    }

    public void setStore20characters(String store20characters) {
        this.store20characters = store20characters;
        SMoKEProperties.setValue("PROPERTY_BIRTHDAY_REWARDS_PROGRAM_STORE_20_CHARACTERS",
                store20characters);
    }

}
