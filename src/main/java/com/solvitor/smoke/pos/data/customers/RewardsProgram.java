/*
 * Holds one loyalty program's settings: the point rate, the reward threshold, the consent rules,
 * and the templates for reward and welcome coupons. getQueryBuilder lists the RewardProgram table
 * columns and getPreparedStatement binds values in that same order, while createFromResultSet
 * rebuilds a program from a row. At checkout, validateAccountForRewards decides whether an account
 * may earn rewards, using the MailChimp subscription and SMS consent. processRewards then turns
 * the account's reward information into coupons from RewardsProgramFactory, and sendCoupons saves
 * each one with a tracking row before texting or printing it. sendWelcomeText issues the welcome
 * coupon only when no welcome tracking row exists yet, and getV and getMetaData feed the program
 * list table.
 */
package com.solvitor.smoke.pos.data.customers;

import com.ecwid.mailchimp.MailChimpException;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.SMSRewardCoupon;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.mailchimp.MailChimp;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptCouponCode;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogRewardsProgramConvertPoints;

import java.awt.Component;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class RewardsProgram extends HBObjectDB {
	/**
	 * Meta-data indexes that choose the row layout getV builds; the second is one more than the
	 * first, so the two never equal each other.
	 */
	public static final int MDI_BASIC = RewardsProgram.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = RewardsProgram.class.hashCode() + 1;

	/**
	 * Kinds of RewardsTracking rows, with TYPES giving their labels at the same index. sendCoupons
	 * writes 1 and sendWelcomeText writes 3 as plain literals, while welcomeCouponNotSentYet
	 * searches by TYPE_WELCOME_REWARD, so these values must stay in step with those literals.
	 */
	public static final int TYPE_TRANSACTION = 0;
	public static final int TYPE_REWARD = 1;
	public static final int TYPE_BONUS = 2;
	public static final int TYPE_WELCOME_REWARD = 3;
	public static final String[] TYPES = new String[] { "Transaction", "Reward", "Bonus", "Welcome Reward" };
	
	/**
	 * These initial values only matter for the no-argument constructor, which also renames the
	 * program; the full constructor overwrites every field.
	 */
	private String name = "TORO Rewards Program";
	private boolean isActive = true;
	private boolean sendAsMMS = false;
	private int pointsNeededForReward = 200;
	private double pointsMultiplier = 1.0;
	private boolean allowRewardsOnDiscountedItems = true;
	private boolean automaticallySendAllCoupons = true;
	/**
	 * A null value means no cap in processRewards. createFromResultSet turns a NULL column into 0
	 * instead, and with a cap of 0 any positive balance counts as over the cap.
	 */
	private Integer maxAccumulationOfPoints = null;
	/**
	 * The two consent flags take effect through their getters, which also require MailChimp, or
	 * SMS sending, to be available. sendCoupons reads the text flag directly.
	 */
	private boolean requireEmailConsentForRewards = true;
	private boolean requireTextMessageConsentForRewards = true;
	/**
	 * Template for point-reward coupons. test() unboxes the start days, days until expiry and
	 * discount amount, so a null in any of them throws there.
	 */
	private Integer rewardCouponDiscountType = null;
    private Integer rewardCouponStartDays = null;
    private Integer rewardCouponDaysUntilExpires = null;
    private Double rewardCouponAmountDiscount = null;
    private Double rewardCouponDiscountMaximum = null;
    private Double rewardCouponAmountMinimumPurchase = null;
    /**
     * Comma-separated item ids; getRewardCouponItemId parses them into a set.
     */
    private String rewardCouponItemId = null;
    private String rewardCouponText = null;

    /**
     * Template for the welcome coupon. sendWelcomeText unboxes the start days, days until expiry
     * and discount amount, so these must be non-null whenever welcomeCouponActive is true.
     */
    private boolean welcomeCouponActive = false;
    private boolean welcomeCouponSendAsMMS = false;
    private Integer welcomeCouponDiscountType = null;
    private Integer welcomeCouponStartDays = null;
    private Integer welcomeCouponDaysUntilExpires = null;
    private Double welcomeCouponAmountDiscount = null;
    private Double welcomeCouponAmountMinimumPurchase = null;
    private String welcomeCouponItemId = null;
    private String welcomeCouponText = null;
	
	private boolean defaultProgram = false;

	/**
	 * HTML fragment appended to the warnings in sendCoupons and isCellNotOptedIn.
	 */
	private static final String SMS_CONSENT = "<br><br>SMS Consent is required for Loyalty Rewards Points!<br><br>";

	/**
	 * Starts without an id, which makeBackgroundGray needs, so that method throws for a program
	 * built here until an id is assigned.
	 */
	public RewardsProgram() {
		super(null);
		name = "New Rewards Program";
		// the coupons start as the editor shows them: an amount off from today, the welcome coupon's
		// amount and days filled in while it is off
		rewardCouponDiscountType = Integer.valueOf(1);
		rewardCouponStartDays = Integer.valueOf(0);
		welcomeCouponDiscountType = Integer.valueOf(1);
		welcomeCouponStartDays = Integer.valueOf(0);
		welcomeCouponDaysUntilExpires = Integer.valueOf(30);
		welcomeCouponAmountDiscount = Double.valueOf(5.0);
		welcomeCouponAmountMinimumPurchase = Double.valueOf(25.0);
	}

	/**
	 * Used by createFromResultSet. The email consent flag comes before the text consent flag here,
	 * while getPreparedStatement and getQueryBuilder put text before email, so keep the two orders
	 * in mind when adding a column.
	 */
	public RewardsProgram(Integer id, String name, boolean isActive, boolean sendAsMMS, int pointsNeededForReward, double pointsMultiplier, boolean allowRewardsOnDiscountedItems,
						  boolean requireEmailConsentForRewards, boolean requireTextMessageConsentForRewards,
						  boolean automaticallySendAllCoupons, Integer maxAccumulationOfPoints,
						  Integer rewardCouponDiscountType, Integer rewardCouponStartDays, Integer rewardCouponDaysUntilExpires, Double rewardCouponAmountDiscount, Double rewardCouponDiscountMaximum, Double rewardCouponAmountMinimumPurchase, String rewardCouponItemId, String rewardCouponText,
						  boolean welcomeCouponActive, boolean welcomeCouponSendAsMMS, Integer welcomeCouponDiscountType, Integer welcomeCouponStartDays, Integer welcomeCouponDaysUntilExpires, Double welcomeCouponAmountDiscount, Double welcomeCouponAmountMinimumPurchase, String welcomeCouponItemId, String welcomeCouponText,
						  boolean defaultProgram) {
		super(id);
		this.name = name;
		this.isActive = isActive;
		this.sendAsMMS = sendAsMMS;
		this.pointsNeededForReward = pointsNeededForReward;
		this.pointsMultiplier = pointsMultiplier;
		this.allowRewardsOnDiscountedItems = allowRewardsOnDiscountedItems;
		this.requireEmailConsentForRewards = requireEmailConsentForRewards;
		this.requireTextMessageConsentForRewards = requireTextMessageConsentForRewards;
		this.automaticallySendAllCoupons = automaticallySendAllCoupons;
		this.maxAccumulationOfPoints = maxAccumulationOfPoints;
		this.rewardCouponDiscountType = rewardCouponDiscountType;
		this.rewardCouponStartDays = rewardCouponStartDays;
		this.rewardCouponDaysUntilExpires = rewardCouponDaysUntilExpires;
		this.rewardCouponAmountDiscount = rewardCouponAmountDiscount;
		this.rewardCouponDiscountMaximum = rewardCouponDiscountMaximum;
		this.rewardCouponAmountMinimumPurchase = rewardCouponAmountMinimumPurchase;
		this.rewardCouponItemId = rewardCouponItemId;
		this.rewardCouponText = rewardCouponText;
		this.welcomeCouponActive = welcomeCouponActive;
		this.welcomeCouponSendAsMMS = welcomeCouponSendAsMMS;
		this.welcomeCouponDiscountType = welcomeCouponDiscountType;
		this.welcomeCouponStartDays = welcomeCouponStartDays;
		this.welcomeCouponDaysUntilExpires = welcomeCouponDaysUntilExpires;
		this.welcomeCouponAmountDiscount = welcomeCouponAmountDiscount;
		this.welcomeCouponAmountMinimumPurchase = welcomeCouponAmountMinimumPurchase;
		this.welcomeCouponItemId = welcomeCouponItemId;
		this.welcomeCouponText = welcomeCouponText;
		this.defaultProgram = defaultProgram;
	}
	
	/**
	 * Builds a reward coupon from rp's template for the account with id 0 and logs the message
	 * text it would send. The coupon is neither saved nor queued.
	 */
	private static void test(RewardsProgram rp) {
		
		HBAccount hba = SmokeUtils.getDB().accountGetById(0);
		// The window starts at the start of the day rewardCouponStartDays from now and ends at the
		// end of the day startDays+daysUntilExpires from now. For example, with 0 and 30 the
		// coupon is valid from the start of today through the end of the day 30 days ahead.
		DateTime start = Utils.getStartOfDayForDate(new DateTime().plusDays(rp.rewardCouponStartDays.intValue()));
    	DateTime end = Utils.getEndOfDayForDate(new DateTime().plusDays(rp.rewardCouponStartDays.intValue()+rp.rewardCouponDaysUntilExpires.intValue()));
		LinkedHashSet<Integer> allowedProductType = null;
		Coupon rewardsCoupon = new Coupon(
				null,
				SmokeUtils.generateCouponCodeRandomWords(RewardsProgramFactory.getWordList()),
				null,
				hba.getId(),
				Long.valueOf(hba.getPhoneNumber()),
				"Loyalty Reward Coupon",
				allowedProductType,
				null,
				null,
				null,
				rp.rewardCouponAmountDiscount.doubleValue(),
				1,
				null,
				rp.rewardCouponAmountMinimumPurchase,
				Integer.valueOf(1),
				start,
				end,
				null,
				null,
				null,
				true,
				Integer.valueOf(1),
				true,
				rp.allowRewardsOnDiscountedItems,
				rp.getRewardCouponText());
		SMSRewardCoupon r = new SMSRewardCoupon(hba, rewardsCoupon, rp.sendAsMMS());
		
		LOGGER.info(r.getSMSMessage().getText());
	}
		
	/**
	 * A program is usable only when it is active and rewards are allowed system-wide; isActive()
	 * reports the stored flag alone.
	 */
	public boolean isUsable() {
		return isActive && SmokeUtils.allowRewards();
	}

	public boolean isActive() {
		return isActive;
	}

	public boolean sendAsMMS() {
		return sendAsMMS;
	}

	public void setSendAsMMS(boolean sendAsMMS) {
		this.sendAsMMS = sendAsMMS;
	}

	public boolean isWelcomeCouponSendAsMMS() {
		return welcomeCouponSendAsMMS;
	}

	public void setWelcomeCouponSendAsMMS(boolean welcomeCouponSendAsMMS) {
		this.welcomeCouponSendAsMMS = welcomeCouponSendAsMMS;
	}

	/**
	 * Returns false whenever message sending is unavailable, whatever is stored, so callers cannot
	 * demand text consent that could never be given.
	 */
	public boolean isRequireTextConsentForRewards() {
		// text consent can only be required when message sending is available
		if (!SMSReady.checkModuleMessageSending())
			return false;

		return requireTextMessageConsentForRewards;
	}

	public int getPointsNeededForReward() {
		return pointsNeededForReward;
	}

	public void setPointsNeededForReward(int pointsNeededForReward) {
		this.pointsNeededForReward = pointsNeededForReward;
	}

	public double getPointsMultiplier() {
		return pointsMultiplier;
	}

	public void setPointsMultiplier(double pointsMultiplier) {
		this.pointsMultiplier = pointsMultiplier;
	}

	public boolean isAllowRewardsOnDiscountedItems() {
		return allowRewardsOnDiscountedItems;
	}

	public void setAllowRewardsOnDiscountedItems(boolean allowRewardsOnDiscountedItems) {
		this.allowRewardsOnDiscountedItems = allowRewardsOnDiscountedItems;
	}

	/**
	 * The stored flag counts only while MailChimp is in use; otherwise email consent is never
	 * required.
	 */
	public boolean isRequireEmailConsentForRewards() {
		if (MailChimp.isUseMailchimp() == true) {
			return requireEmailConsentForRewards;
		} else {
			return false;
		}
	}

	public void setRequireEmailConsentForRewards(boolean requireEmailConsentForRewards) {
		this.requireEmailConsentForRewards = requireEmailConsentForRewards;
	}

	public Integer getRewardCouponDaysUntilExpires() {
		return rewardCouponDaysUntilExpires;
	}

	public void setRewardCouponDaysUntilExpires(Integer rewardCouponDaysUntilExpires) {
		this.rewardCouponDaysUntilExpires = rewardCouponDaysUntilExpires;
	}

	public Double getRewardCouponAmountDiscount() {
		return rewardCouponAmountDiscount;
	}

	public void setRewardCouponAmountDiscount(Double rewardCouponAmountDiscount) {
		this.rewardCouponAmountDiscount = rewardCouponAmountDiscount;
	}

	public Double getRewardCouponAmountMinimumPurchase() {
		return rewardCouponAmountMinimumPurchase;
	}

	public Double getRewardCouponDiscountMaximum() {
		return rewardCouponDiscountMaximum;
	}

	public void setRewardCouponDiscountMaximum(Double rewardCouponDiscountMaximum) {
		this.rewardCouponDiscountMaximum = rewardCouponDiscountMaximum;
	}

	public void setRewardCouponAmountMinimumPurchase(Double rewardCouponAmountMinimumPurchase) {
		this.rewardCouponAmountMinimumPurchase = rewardCouponAmountMinimumPurchase;
	}

	public boolean isWelcomeCouponActive() {
		return welcomeCouponActive;
	}

	public void setWelcomeCouponActive(boolean welcomeCouponActive) {
		this.welcomeCouponActive = welcomeCouponActive;
	}

	public Integer getWelcomeCouponDaysUntilExpires() {
		return welcomeCouponDaysUntilExpires;
	}

	public void setWelcomeCouponDaysUntilExpires(Integer welcomeCouponDaysUntilExpires) {
		this.welcomeCouponDaysUntilExpires = welcomeCouponDaysUntilExpires;
	}

	public Double getWelcomeCouponAmountDiscount() {
		return welcomeCouponAmountDiscount;
	}

	public void setWelcomeCouponAmountDiscount(Double welcomeCouponAmountDiscount) {
		this.welcomeCouponAmountDiscount = welcomeCouponAmountDiscount;
	}

	public Double getWelcomeCouponAmountMinimumPurchase() {
		return welcomeCouponAmountMinimumPurchase;
	}

	public void setWelcomeCouponAmountMinimumPurchase(Double welcomeCouponAmountMinimumPurchase) {
		this.welcomeCouponAmountMinimumPurchase = welcomeCouponAmountMinimumPurchase;
	}

	public void setActive(boolean active) {
		isActive = active;
	}

	public void setRequireTextConsentForRewards(boolean requireTextMessageConsentForRewards) {
		this.requireTextMessageConsentForRewards = requireTextMessageConsentForRewards;
	}

	public Integer getRewardCouponStartDays() {
		return rewardCouponStartDays;
	}

	public void setRewardCouponStartDays(Integer rewardCouponStartDays) {
		this.rewardCouponStartDays = rewardCouponStartDays;
	}

	public Integer getWelcomeCouponStartDays() {
		return welcomeCouponStartDays;
	}

	public void setWelcomeCouponStartDays(Integer welcomeCouponStartDays) {
		this.welcomeCouponStartDays = welcomeCouponStartDays;
	}

	/**
	 * Truncates the amount to whole units before multiplying, then truncates the product. For
	 * example, 19.99 with a multiplier of 1.5 gives 19 × 1.5 = 28.5, which returns 28; a negative
	 * amount truncates toward zero, so -19.99 gives -28.
	 */
	public int getPoints(double amount) {
		int points = (int) amount;
		return (int) (pointsMultiplier * points);
	}

	/**
	 * Returns null for a null account without touching the database.
	 */
	public RewardInformation getReward(HBAccount a) {
		RewardInformation rewardInformation = null;
		if (null != a) {
			rewardInformation = rewardInformationGetForAccount(a.getId());
		}
		return rewardInformation;
	}

	/**
	 * Needs a non-empty list, since it reads the first coupon. With several coupons whose first
	 * has discount type 1, it offers to merge them into one by summing the discounts and the
	 * minimum purchases. For example, three coupons for $5 off $25 become one for $15 off $75.
	 */
	private ArrayList<Coupon> regroupCoupons(Component component, ArrayList<Coupon> coupons) {
		if (coupons.size() == 1) {
			JOptionPane.showMessageDialog(component, "<html>Customer just received a coupon!<br><br>Tell them to check their text messages!");
		} else {
			// We will try to regroup all '$ off a $ purchase' coupons
			Coupon firstCoupon = coupons.get(0);
			// Only the first coupon's type is checked; the merge assumes every coupon in the list
			// has the same shape.
			if (firstCoupon.getDiscountType() == 1) {
				// Let's ask if they want to regroup
				String[] buttons = new String[] { "Option 1", "Option 2" };
				double requiredTransactionAmount = 0.0;
				double discount = 0.0;
				for (Coupon c : coupons) {
					requiredTransactionAmount = requiredTransactionAmount + c.getRequiredTransactionAmount();
					discount = discount + c.getDiscount();
				}
				String option1 = "Option 1: " + (coupons.size()) + " Coupons @ " + Constants.CURRENCY.format(firstCoupon.getDiscount()) + " off a " + Constants.CURRENCY.format(firstCoupon.getRequiredTransactionAmount()) + " purchase<br>";
				String option2 = "Option 2: " + "1 Coupon @ " + Constants.CURRENCY.format(discount) + " off a " + Constants.CURRENCY.format(requiredTransactionAmount) + " purchase";
				String message = "<html>Customer just received " + (coupons.size()) + " coupons!<br><br>Do you want to combine them?<br>" + option1 + option2;
				// The button index 1 is "Option 2" (combine) and is also the default. Closing the
				// dialog returns -1, which keeps the separate coupons.
				int fbCoupon = JOptionPane.showOptionDialog(component, message, "Coupon Creator", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
				if (fbCoupon == 1) {
					// The merged coupon reuses the first coupon object with new values; the other
					// coupon objects are dropped from the returned list.
					coupons = new ArrayList<Coupon>();
					firstCoupon.setNewCouponValues(discount, requiredTransactionAmount, rewardCouponText);
					coupons.add(firstCoupon);
				}
			}
			JOptionPane.showMessageDialog(component, "<html>Customer just received " + (coupons.size()) + " coupon(s)!<br><br>Tell them to check their text messages!");
		}
		return coupons;
	}

	/**
	 * Does nothing unless the welcome coupon is on, the account exists, and no welcome tracking
	 * row exists for it. Otherwise it builds the coupon from the welcome template, saves it and
	 * its tracking row, and then tries to text it, printing it when texting does not happen.
	 */
	public boolean sendWelcomeText(final Integer accountId) {
		// 1.) Make sure values are all good
		boolean sent = false;
		if (welcomeCouponActive && null != accountId) {
			// 2.) Load the account
			HBAccount a = SmokeUtils.getDB().accountGetById(accountId);
			if (null != a && welcomeCouponNotSentYet(a)) {
				// Same date window as the reward coupon, using the welcome start days and days
				// until expiry.
				DateTime start = Utils.getStartOfDayForDate(new DateTime().plusDays(welcomeCouponStartDays.intValue()));
				DateTime end = Utils.getEndOfDayForDate(new DateTime().plusDays(welcomeCouponStartDays.intValue()+welcomeCouponDaysUntilExpires.intValue()));
				LinkedHashSet<Integer> allowedProductType = null;
				String code = SmokeUtils.generateCouponCodeRandomWords(RewardsProgramFactory.getWordList());
				Coupon welcomeRewardsCoupon = new Coupon(
						null,
						code,
						null,
						a.getId(),
						Long.valueOf(a.getPhoneNumber()),
						"Loyalty Welcome Reward",
						allowedProductType,
						null,
						null,
						null,
						welcomeCouponAmountDiscount.doubleValue(),
						1,
						null,
						welcomeCouponAmountMinimumPurchase,
						Integer.valueOf(1),
						start,
						end,
						null,
						null,
						null,
						true,
						Integer.valueOf(1),
						true,
						allowRewardsOnDiscountedItems,
						null);
				
				// 3.) Store coupon and reward
				welcomeRewardsCoupon.updateOrInsert(SmokeUtils.getDB());
				// Type 3 with zero points; this row is what welcomeCouponNotSentYet finds later,
				// so removing it would let the welcome coupon be issued again.
				RewardsTracking rt = new RewardsTracking(null, accountId, new DateTime(), 0.0, 3, welcomeRewardsCoupon.getId(), 0, 0.0, welcomeRewardsCoupon.getCode());
				rt.updateOrInsert(SmokeUtils.getDB());
				
				// 4.) Send welcome text if wanted to
				if (SMSReady.checkModuleMessageSending()) {
					boolean success = false;
					SMSRewardCoupon rewardCoupon = new SMSRewardCoupon(a, welcomeRewardsCoupon, welcomeCouponSendAsMMS);
					// Only opted-in accounts are queued; for others, success stays false, so the
					// coupon is printed instead.
					if (a.isOptedIn()) {
						SmsSent tm = rewardCoupon.getSMSMessage();
						success = SMSModule.queueSms(tm);
					}
					LOGGER.info(rewardCoupon.getMessage());
					
					// Also covers a queueSms call that returns false. If the printer is missing,
					// the clerk is shown the code to write down.
					if (!success) {
						try {
							ReceiptCouponCode r = new ReceiptCouponCode(a, welcomeRewardsCoupon);
							ReceiptPrinter.printX(r);
						} catch (ExceptionPrinterMissing e) {
							Utils.showMessageError("<html>Unable to print coupon.<br><br>Write this down for the customer: "+welcomeRewardsCoupon.getCode()+"<br><br>"+e.getMessage()+"</html>");
							e.handle();
						}
					}
				}
			}
		}
		return sent;
	}

	/**
	 * Looks up the account's tracking rows filtered to the welcome type; a null or empty result
	 * means none was issued.
	 */
	private boolean welcomeCouponNotSentYet(HBAccount a) {
		ArrayList<Integer> types = new ArrayList<Integer>();
		types.add(TYPE_WELCOME_REWARD);
		LinkedList<RewardsTracking> rt = SmokeUtils.getDB().rewardTrackingGet(a.getId(), null, null, types);
		return (rt == null || rt.size() == 0);
	}

	/**
	 * Binds the values in exactly the order getQueryBuilder lists the columns. Mode 2 skips all 28
	 * values, so the id lands at index 1; otherwise the id is handed index 29, after
	 * defaultProgram.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;

		// Reordering any line here without changing getQueryBuilder to match would store values in
		// the wrong columns.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, Boolean.valueOf(isActive));
			Utils.psSetParam(ps, i++, Boolean.valueOf(sendAsMMS));
			Utils.psSetParam(ps, i++, Integer.valueOf(pointsNeededForReward));
			Utils.psSetParam(ps, i++, Double.valueOf(pointsMultiplier));
			Utils.psSetParam(ps, i++, Boolean.valueOf(allowRewardsOnDiscountedItems));
			// Text consent is bound before email consent, matching the column list.
			Utils.psSetParam(ps, i++, Boolean.valueOf(requireTextMessageConsentForRewards));
			Utils.psSetParam(ps, i++, Boolean.valueOf(requireEmailConsentForRewards));
			Utils.psSetParam(ps, i++, Boolean.valueOf(automaticallySendAllCoupons));
			Utils.psSetParam(ps, i++, maxAccumulationOfPoints);
			Utils.psSetParam(ps, i++, rewardCouponDiscountType);
			Utils.psSetParam(ps, i++, rewardCouponStartDays);
			Utils.psSetParam(ps, i++, rewardCouponDaysUntilExpires);
			Utils.psSetParam(ps, i++, rewardCouponAmountDiscount);
			Utils.psSetParam(ps, i++, rewardCouponDiscountMaximum);
			Utils.psSetParam(ps, i++, rewardCouponAmountMinimumPurchase);
			Utils.psSetParam(ps, i++, rewardCouponItemId);
			Utils.psSetParam(ps, i++, rewardCouponText);
			Utils.psSetParam(ps, i++, Boolean.valueOf(welcomeCouponActive));
			Utils.psSetParam(ps, i++, Boolean.valueOf(welcomeCouponSendAsMMS));
			Utils.psSetParam(ps, i++, welcomeCouponDiscountType);
			Utils.psSetParam(ps, i++, welcomeCouponStartDays);
			Utils.psSetParam(ps, i++, welcomeCouponDaysUntilExpires);
			Utils.psSetParam(ps, i++, welcomeCouponAmountDiscount);
			Utils.psSetParam(ps, i++, welcomeCouponAmountMinimumPurchase);
			Utils.psSetParam(ps, i++, welcomeCouponItemId);
			Utils.psSetParam(ps, i++, welcomeCouponText);
			Utils.psSetParam(ps, i++, Boolean.valueOf(defaultProgram));
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Table and column names, whose order getPreparedStatement relies on; id is the only where
		// column.
		QueryBuilderNew qb = new QueryBuilderNew("RewardProgram");
		qb.addColumn("name");
		qb.addColumn("isActive");
		qb.addColumn("sendAsMMS");
		qb.addColumn("pointsNeededForReward");
		qb.addColumn("pointsMultiplier");
		qb.addColumn("allowRewardsOnDiscountedItems");
		qb.addColumn("requireTextMessageConsentForRewards");
		qb.addColumn("requireEmailConsentForRewards");
		qb.addColumn("automaticallySendAllCoupons");
		qb.addColumn("maxAccumulationOfPoints");
		qb.addColumn("rewardCouponDiscountType");
		qb.addColumn("rewardCouponStartDays");
		qb.addColumn("rewardCouponDaysUntilExpires");
		qb.addColumn("rewardCouponAmountDiscount");
		qb.addColumn("rewardCouponDiscountMaximum");
		qb.addColumn("rewardCouponAmountMinimumPurchase");
		qb.addColumn("rewardCouponItemId");
		qb.addColumn("rewardCouponText");
		qb.addColumn("welcomeCouponActive");
		qb.addColumn("welcomeCouponSendAsMMS");
		qb.addColumn("welcomeCouponDiscountType");
		qb.addColumn("welcomeCouponStartDays");
		qb.addColumn("welcomeCouponDaysUntilExpires");
		qb.addColumn("welcomeCouponAmountDiscount");
		qb.addColumn("welcomeCouponAmountMinimumPurchase");
		qb.addColumn("welcomeCouponItemId");
		qb.addColumn("welcomeCouponText");
		qb.addColumn("defaultProgram");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		if (metaDataIndex == MDI_BASIC) {
			v.addElement(id); // 0
			v.addElement(this); // 1
			v.addElement(pointsMultiplier); // 2
			v.addElement(pointsNeededForReward); // 3
			// Fixed placeholder text fills the coupon description column.
			v.addElement("SOME DETAILS ABOUT COUPON. COMING SOON!"); // 4
			v.addElement(new HBBoolean(welcomeCouponActive)); // 5
			v.addElement(new HBBoolean(defaultProgram)); // 6
			v.addElement(new HBBoolean(isActive)); // 7
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this); // 0
		}
		return v;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Defines the eight display columns in the same order getV fills them.
	 */
	public static HBTableMetaData getMetaData(final HBUser user, final CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id<br>&nbsp;</html>",       RewardsProgram.class, null,        Integer.valueOf(0), Integer.valueOf(50));
		HBTableColumn tc1 = new HBTableColumn("<html><center>Name</html>",                         String.class,  null,        Integer.valueOf(2), Integer.valueOf(250));
		HBTableColumn tc2 = new HBTableColumn("<html><center>Points<br>Per Dollar</html>",        Double.class,  null,        Integer.valueOf(0), Integer.valueOf(100));
		HBTableColumn tc3 = new HBTableColumn("<html><center>Reward<br>Given At</html>",           Integer.class, null,        Integer.valueOf(0), Integer.valueOf(100));
		HBTableColumn tc4 = new HBTableColumn("<html><center>Coupon<br>Description</html>",        String.class,  null,        Integer.valueOf(0), Integer.valueOf(500));
		HBTableColumn tc5 = new HBTableColumn("<html><center>Welcome<br>Coupon<br>Active</html>",  HBBoolean.class,  null,        Integer.valueOf(0), Integer.valueOf(75));
		HBTableColumn tc6 = new HBTableColumn("<html><center>Default<br>Program</html>",           HBBoolean.class,  null,        Integer.valueOf(0), Integer.valueOf(75));
		HBTableColumn tc7 = new HBTableColumn("<html><center>Active</html>",                       HBBoolean.class,  null,        Integer.valueOf(0), Integer.valueOf(50));
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		data.addColumn(tc7);
		// Marks the name column as holding the object, which getV supplies as the program itself.
		tc1.setAsObjectColumn();
		data.setFontSize(12);
		// Only one program can be selected at a time.
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	/**
	 * Reads one row and passes the values to the full constructor. When a column is NULL,
	 * isActive, text consent, auto-send and welcomeCouponActive default to true, while sendAsMMS,
	 * email consent and welcomeCouponSendAsMMS default to false.
	 */
	public static RewardsProgram createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String name = Utils.resultSetGetString(rs, "name");
		boolean isActive = Utils.resultSetGetBooleanTrueIfNull(rs, "isActive");
		boolean sendAsMMS = Utils.resultSetGetBooleanFalseIfNull(rs, "sendAsMMS");
		// pointsNeededForReward, pointsMultiplier, allowRewardsOnDiscountedItems and
		// defaultProgram are read without a default and unboxed below, so these columns are
		// expected to hold values.
		Integer pointsNeededForReward = Utils.resultSetGetInteger(rs, "pointsNeededForReward");
		Double pointsMultiplier = Utils.resultSetGetDouble(rs, "pointsMultiplier");
		Boolean allowRewardsOnDiscountedItems = Utils.resultSetGetBoolean(rs, "allowRewardsOnDiscountedItems");
		Boolean requireTextMessageConsentForRewards = Utils.resultSetGetBooleanTrueIfNull(rs, "requireTextMessageConsentForRewards");
		Boolean requireEmailConsentForRewards = Utils.resultSetGetBooleanFalseIfNull(rs, "requireEmailConsentForRewards");
		Boolean automaticallySendAllCoupons = Utils.resultSetGetBooleanTrueIfNull(rs, "automaticallySendAllCoupons");
		// NULL becomes 0 here rather than null, so a loaded program always has a cap, which
		// processRewards then checks.
		Integer maxAccumulationOfPoints = Utils.resultSetGetIntegerZeroIfNull(rs, "maxAccumulationOfPoints");
		Integer rewardCouponDiscountType = Utils.resultSetGetInteger(rs, "rewardCouponDiscountType");
		Integer rewardCouponStartDays = Utils.resultSetGetInteger(rs, "rewardCouponStartDays");
		Integer rewardCouponDaysUntilExpires = Utils.resultSetGetInteger(rs, "rewardCouponDaysUntilExpires");
		Double rewardCouponAmountDiscount = Utils.resultSetGetDouble(rs, "rewardCouponAmountDiscount");
		Double rewardCouponDiscountMaximum = Utils.resultSetGetDouble(rs, "rewardCouponDiscountMaximum");
		Double rewardCouponAmountMinimumPurchase = Utils.resultSetGetDouble(rs, "rewardCouponAmountMinimumPurchase");
		String rewardCouponItemId = Utils.resultSetGetString(rs, "rewardCouponItemId");
		String rewardCouponText = Utils.resultSetGetString(rs, "rewardCouponText");
		// A NULL welcomeCouponActive reads as true, unlike the no-argument constructor, which
		// leaves it off.
		boolean welcomeCouponActive = Utils.resultSetGetBooleanTrueIfNull(rs, "welcomeCouponActive");
		boolean welcomeCouponSendAsMMS = Utils.resultSetGetBooleanFalseIfNull(rs, "welcomeCouponSendAsMMS");
		Integer welcomeCouponDiscountType = Utils.resultSetGetInteger(rs, "welcomeCouponDiscountType");
		Integer welcomeCouponStartDays = Utils.resultSetGetInteger(rs, "welcomeCouponStartDays");
		Integer welcomeCouponDaysUntilExpires = Utils.resultSetGetInteger(rs, "welcomeCouponDaysUntilExpires");
		Double welcomeCouponAmountDiscount = Utils.resultSetGetDouble(rs, "welcomeCouponAmountDiscount");
		Double welcomeCouponAmountMinimumPurchase = Utils.resultSetGetDouble(rs, "welcomeCouponAmountMinimumPurchase");
		String welcomeCouponItemId = Utils.resultSetGetString(rs, "welcomeCouponItemId");
		String welcomeCouponText = Utils.resultSetGetString(rs, "welcomeCouponText");
		Boolean defaultProgram = Utils.resultSetGetBoolean(rs, "defaultProgram");
		return new RewardsProgram(
				Integer.valueOf(id), name, isActive, sendAsMMS, pointsNeededForReward.intValue(), pointsMultiplier.doubleValue(),
				allowRewardsOnDiscountedItems.booleanValue(), requireEmailConsentForRewards.booleanValue(), requireTextMessageConsentForRewards.booleanValue(), automaticallySendAllCoupons.booleanValue(),
				maxAccumulationOfPoints,
				rewardCouponDiscountType, rewardCouponStartDays, rewardCouponDaysUntilExpires,
				rewardCouponAmountDiscount, rewardCouponDiscountMaximum, rewardCouponAmountMinimumPurchase, rewardCouponItemId, rewardCouponText,
				welcomeCouponActive, welcomeCouponSendAsMMS,
				welcomeCouponDiscountType, welcomeCouponStartDays, welcomeCouponDaysUntilExpires,
				welcomeCouponAmountDiscount, welcomeCouponAmountMinimumPurchase, welcomeCouponItemId, welcomeCouponText,
				defaultProgram.booleanValue());
	}

	/**
	 * Delegates to the database lookup, scoped to this program and account, with the other filters
	 * left unset.
	 */
	public RewardInformation rewardInformationGetForAccount(Integer accountId) {
		return SmokeUtils.getDB().rewardsInformationGet(this, accountId, null, null, null, false);
	}

	/**
	 * Saves the account, then decides eligibility from two checks: the email subscription and the
	 * text-message consent. Both must pass. Throws ExceptionSaveProblem when the email is required
	 * but cannot be subscribed, and on any MailChimp error. The result is also stored on the
	 * account object.
	 */
	public boolean validateAccountForRewards(Component component, HBUser user, HBAccount account) throws ExceptionSaveProblem {
		// 1.) Subscribe to email list if permitted. We save account first in case
		// email isn't validated but text messaging is ready and can be validated.
		boolean emailIsGood = false;
		boolean txtIsGood = false;

		account.updateOrInsert(SmokeUtils.getDB());
		if (SmokeUtils.isConnectedToInternet()) {
			// Check if email is good
			try {
				emailIsGood = MailChimp.subscribeToMaster(account);
				// A failed subscription only blocks when the program is usable and email consent
				// is required; otherwise email counts as passed.
				if (!emailIsGood) {
					if (isUsable() && isRequireEmailConsentForRewards()) {
						// Email couldn't be added. Not eligible for rewards
						throw new ExceptionSaveProblem("Email could not be added to Mailing List. Email is required for Loyalty Rewards Program.");
					} else {
						emailIsGood = true;
					}
				}
			} catch (IOException e) {
				// An IOException leaves emailIsGood false, so the account ends up ineligible
				// without an exception.
				e.printStackTrace();
			} catch (MailChimpException e) {
				// Email couldn't be added. Not eligible for rewards
				String rewardsError = "";
				if (isUsable() && isRequireEmailConsentForRewards()) {
					rewardsError = "Not eligible for Loyalty Program.<br><br>";
				}
				String mailchimpMessage = "";
				// Codes 213 and -99 get fixed messages. Any other message keeps the text after its
				// first colon and the space after it, then breaks sentences onto separate lines.
				// For example, "Error: Bad address. Retry" becomes "Bad address.<br><br>Retry".
				if (e.code == 213) {
					mailchimpMessage = "Email bounced. Please get a different email address.";
				} else if (e.code == -99) {
					mailchimpMessage = "Email invalid. Please get a different email address.";
				} else {
					mailchimpMessage = e.getMessage().substring(e.getMessage().indexOf(":") + 2, e.getMessage().length());
					mailchimpMessage = mailchimpMessage.replace(". ", ".<br><br>");
				}
				throw new ExceptionSaveProblem(rewardsError + mailchimpMessage);
			}

			// 3.) Check consent if rewards program is enabled
			if (isUsable()) {
				if (SMSReady.checkModuleMessageSending()) {
					// do we require text message consent for rewards
					if (isRequireTextConsentForRewards()) {
						if (account.cellProviderAndTypeNeeded()) {
							// we only update if the user has the sms module
							account.updatePhoneNumberProvider(SmokeUtils.getDB(), user.getId());
						}
						// Numbers not marked mobile pass without consent; mobile numbers pass only
						// when opted in.
						if (!account.numberIsMobile()) {
							// Not a cellphone
							txtIsGood = true;
						} else {
							// Is a cellphone
							if (!account.isOptedIn()) {
								// Not Opted In: SHOW FAILED WELCOME MESSAGE AND ASK QUESTIONS
								if (account.getConsentStatus().equals(0)) {
									SmokeUtils.sendWelcomeText(component, user, account);
								} else if (account.getConsentStatus().equals(2)) {
									JOptionPane.showMessageDialog(component, "This phone number is OPTED OUT. They can resubscribe by sending 'START' to " + Utils.formatPhoneNumber(SMSModule.getPhoneNumber()));
								} else {
									// Inform that they could become a valid rewards customer
									askAboutWelcome(component, user, account);
								}
								txtIsGood = false;
							} else {
								// Is Opted In
								txtIsGood = true;
							}
						}
					} else if (!isRequireTextConsentForRewards()) {
						txtIsGood = true;
					}
				} else {
					// not enabled
					txtIsGood = true;
				}
			}
		} else {
			// Without an internet connection nothing can be checked, so the account is not limited
			emailIsGood = true;
			txtIsGood = true;
		}

		// The flag is set after the save at the top, so this method does not write it to the
		// database itself.
		boolean valid = (emailIsGood && txtIsGood);
		account.setEligibleForRewards(valid);
		return valid;
	}

	/**
	 * If the stored consent record links to a welcome message that failed or was undelivered,
	 * tells the clerk which number the customer should text START to and skips the resend
	 * question. Otherwise it offers to resend the welcome text.
	 */
	private void askAboutWelcome(Component component, HBUser user, HBAccount account) {
		boolean askAboutWelcome = true;
		SMSConsent smsConsent = SmokeUtils.getDB().smsConsentGetStatusForPhoneNumber(account.getPhoneNumber());
		if (smsConsent != null) {
			ToroSmsMessage sms = smsConsent.getSMS();
			if (sms != null && sms.isUndeliveredOrFailed()) {
				Long subscribeNumber = null;
				if (null != sms) {
					subscribeNumber = sms.getStorePhoneNumber();
				}
				// Falls back from the store number on the failed message, to the module's number,
				// to "UNKNOWN".
				if (subscribeNumber == null) {
					subscribeNumber = SMSModule.getPhoneNumber();
				}
				String phoneNumberForMessage = "UNKNOWN";
				if (subscribeNumber != null) {
					phoneNumberForMessage = Utils.formatPhoneNumber(subscribeNumber);
				}
				String question = "<html>Customer has already been sent a Welcome Message that failed.<br><br>" + "Please have them sent a message that says 'START' to " + phoneNumberForMessage + "<br><br>" + "Previous Message Error: " + sms.getErrorCode();
				JOptionPane.showMessageDialog(component, question);
				askAboutWelcome = false;
			}
		}

		if (askAboutWelcome) {
			String question = "<html>Customer has not joined the Loyalty Rewards Program.<br><br>Text Message Consent is required for Loyalty Rewards Program.<br><br>" + "Would you like to send another welcome message?";
			int fb = JOptionPane.showConfirmDialog(component, question, "Resend Confirmation?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (fb == JOptionPane.YES_OPTION) {
				SmokeUtils.sendWelcomeText(component, user, account);
			} else {
				JOptionPane.showMessageDialog(component, "<html>No rewards will be given until they reply START.<br><br>" + "Have them reply START while completing transaction to get rewards for this purchase.");
			}
		}
	}

	/**
	 * Does nothing without reward information or when no rewards are available. Otherwise it
	 * builds one coupon per available reward. It then either sends them all at once, or lets the
	 * clerk convert points through the dialog.
	 */
	public void processRewards(Component c, HBUser user, HBAccount account) {
		RewardInformation ri = getReward(account);
		if (ri != null) {
			int rewardsAvailable = ri.getRewardsAvailable(pointsNeededForReward);
			if (rewardsAvailable > 0) {
				ArrayList<Coupon> coupons = getCoupons(account, rewardsAvailable);
				if (automaticallySendAllCoupons) {
					// Each coupon is charged pointsNeededForReward points in its tracking row.
					sendCoupons(c, new DateTime(), account, getPointsNeededForReward(), coupons);
				} else {
					// Over the cap, the clerk is warned and sent straight to the conversion dialog
					// instead of being offered the send-now or next-transaction choice.
					if (maxAccumulationOfPoints != null && ri.getCurrentPoints() > maxAccumulationOfPoints.intValue()) {
						Utils.showMessageWarning(c, account.getFirstName() + " has a total of " + ri.getCurrentPoints() + "!<br><br>The maximum you can accumulate is " + maxAccumulationOfPoints + " points.");
						DialogRewardsProgramConvertPoints d = new DialogRewardsProgramConvertPoints(user, account, ri, this);
						d.setLocationRelativeTo(c);
						d.setVisible(true);
					} else {
						final String[] buttons = new String[2];
						buttons[0] = "Send Now";
						buttons[1] = "Send on Next Transaction";
						int rc = -1;
						// Repeats only while the response is -1, so closing the prompt asks again.
						// 0 opens the conversion dialog, and 1 leaves the points for the next
						// transaction.
						while (rc == -1) {
							rc = Utils.getUserResponseCustom(c, "What to do?", "Eligible to receive " + coupons.size() + " Coupons!<br><br>Do you want to send them now or later?", buttons, Integer.valueOf(0));

							// Send Now
							if (rc == 0) {
								DialogRewardsProgramConvertPoints d = new DialogRewardsProgramConvertPoints(user, account, ri, this);
								d.setLocationRelativeTo(c);
								d.setVisible(true);
							}
							// rc == 1: Send on Next Transaction
							// rc == JOptionPane.CLOSED_OPTION: We can return with -1 and make them
							// decide again
						}

					}
				}
			}
		}
	}

	/**
	 * Returns how many coupons were saved, counting each one whether or not it was delivered; a
	 * null account or a null or empty list returns 0. Each coupon is saved, then a type-1 tracking
	 * row deducts its points, then delivery is tried.
	 */
	public int sendCoupons(Component component, DateTime dateTime, HBAccount a, int pointsUsedPerCoupon, ArrayList<Coupon> coupons) {
		int i = 0;
		if (null != a && coupons != null && coupons.size() > 0) {
			DatabaseAccessLocal db = SmokeUtils.getDB();
			for (Coupon c : coupons) {
				// 1.) Save coupon
				c.updateOrInsert(db);

				// 2.) Save tracking information
				RewardsTracking rt = new RewardsTracking(null, a.getId(), dateTime, 0.0, 1, c.getId(), -1 * pointsUsedPerCoupon, 0.0, c.getCode());
				rt.updateOrInsert(db);

				i++;

				boolean smsAllowed = SMSReady.checkModuleMessageSending();
				LOGGER.debug("Account Opted In: "+a.isOptedIn());
				LOGGER.debug("SMS Module Usable: "+smsAllowed);

				// 3.) Check for SMS
				SMSRewardCoupon rewardCoupon = new SMSRewardCoupon(a, c, sendAsMMS);
				if (smsAllowed) {
					boolean success = false;
					// Only a mobile, opted-in number is queued; every other case leaves success
					// false and falls through to the branches below.
					if (a.numberIsMobile() == true && a.isOptedIn() == true) {
						SmsSent tm = rewardCoupon.getSMSMessage();
						success = SMSModule.queueSms(tm);
					}

					if (!success) {
						// Reads the field directly; this equals isRequireTextConsentForRewards
						// here, since this branch runs only when sending is available.
						if (requireTextMessageConsentForRewards) {
							if (a.numberIsMobile()) {
								// Opted in but the queue failed, so the coupon is printed.
								if (a.isOptedIn()) {
									printCoupon(a, rewardCoupon);
								} else {
									isCellNotOptedIn(db, a, rewardCoupon);
								}
							} else {
								// A non-mobile number under required text consent gets an error
								// and no printed coupon.
								Utils.showMessageError("Not eligible for Rewards!<br><br>" + a.getPhoneNumber() + " is not marked as NOT cell phone. Please update this." + SMS_CONSENT);
							}
						} else {
							printCoupon(a, rewardCoupon);
						}
					}
				} else {
					printCoupon(a, rewardCoupon);
				}
			}
		}
		return i;
	}

	/**
	 * Chooses what to print for a mobile number that is not opted in, by the account's stored
	 * consent status. Missing, not-invited, gray-list and opted-in statuses warn and print the
	 * coupon. An invited status prints either an instructions slip plus the coupon, or only an
	 * invitation slip, depending on whether the welcome message failed. An opted-out status prints
	 * an opt-in slip built from the opt-out reply. Any other status does nothing.
	 */
	private void isCellNotOptedIn(DatabaseAccessLocal db, HBAccount a, SMSRewardCoupon c) {
		if (!SMSReady.checkModuleMessageSending()) {
			printCoupon(a, c);
		} else {
			// We are not opted in so send optInSlip
			SMSConsent smsConsent = a.getSMSConsent(db);
			Integer accountSMSConsent = null;
			if (smsConsent != null) {
				accountSMSConsent = smsConsent.getStatus();
			}

			// No consent record at all is treated like not invited: warn and print the coupon.
			if (accountSMSConsent == null) {
				String s = a.getFirstName() + " has not been invited." + SMS_CONSENT + "Note: Sometimes this is our fault.<br>" + "The coupon is printing just in case you want to give it to them.";
				Utils.showMessageWarning(SmokeUtils.getActiveWindow(), s);
				printCoupon(a, c);
			} else if (accountSMSConsent.intValue() == 0) {
				String s = a.getFirstName() + " has not been invited." + SMS_CONSENT + "Note: Sometimes this is our fault.<br>" + "The coupon is printing just in case you want to give it to them.<br><br>Be sure to get them enrolled. This feature will go away soon.";
				Utils.showMessageWarning(SmokeUtils.getActiveWindow(), s);
				printCoupon(a, c);
			} else if (accountSMSConsent.intValue() == 1) {

				ToroSmsMessage sms = null;
				if (smsConsent != null) {
					sms = smsConsent.getSMS();
				}
				// Invited but with no linked message, so the clerk is told to check the list or
				// resend, and the coupon still prints.
				if (sms == null) {
					String s = a.getFirstName() + " has an issue with their SMS Consent.<br><br>Check GRAY LIST or resend a WELCOME INVITATION." + SMS_CONSENT + "<br><br>" + "Note: Sometimes this is our fault.<br>The coupon is printing just in case you want to give it to them.";
					Utils.showMessageWarning(SmokeUtils.getActiveWindow(), s);
					printCoupon(a, c);
				} else {
					Long subscribeNumber = null;
					if (null != sms) {
						subscribeNumber = sms.getStorePhoneNumber();
					}
					if (subscribeNumber == null) {
						subscribeNumber = SMSModule.getPhoneNumber();
					}
					String phoneNumberForMessage = "UNKNOWN";
					if (subscribeNumber != null) {
						phoneNumberForMessage = Utils.formatPhoneNumber(subscribeNumber);
					}
					// A failed welcome prints an instructions slip with the error code and the
					// number to text, and then the coupon.
					if (sms.isUndeliveredOrFailed()) {
						String s = a.getFirstName() + " had a failed Welcome Message.<br><br>Check receipt printer for instructions for your customer and their coupon!";
						Utils.showMessageWarning(SmokeUtils.getActiveWindow(), s);
						String errorCode = "UNKNOWN-12459";
						if (sms.getErrorCode() != null) {
							errorCode = sms.getErrorCode().toString();
						}
						a.printOptInSlipForFailedWelcomeMessage(errorCode, subscribeNumber);
						printCoupon(a, c);
					} else {
						String s = a.getFirstName() + " was invited, but never replied START. No Rewards!" + SMS_CONSENT + "<br><br>" + "Check receipt printer for instructions for your customer.";
						Utils.showMessageWarning(SmokeUtils.getActiveWindow(), s);
						a.printOptInSlipCustomerInvitedNeverReplied(c.getCoupon(), subscribeNumber);
					}
				}
			} else if (accountSMSConsent.intValue() == 4) {
				String s = a.getFirstName() + " is opted in!<br><br>Check receipt printer for a coupon for your customer.";
				Utils.showMessageInformation(SmokeUtils.getActiveWindow(), s);
				printCoupon(a, c);
			} else if (accountSMSConsent.intValue() == 3) {
				String s = a.getFirstName() + " is on the GRAY LIST." + SMS_CONSENT + "<br><br>" + "Note: Sometimes this happens on accident due to a reply they send.<br>" + "The coupon is printing just in case you want to give it to them.";
				Utils.showMessageWarning(SmokeUtils.getActiveWindow(), s);
				printCoupon(a, c);
			} else if (accountSMSConsent.intValue() == 2) {
				// The opt-out reply supplies the time, text and store number for the opt-in slip;
				// the coupon itself is not printed.
				Long subscribeNumber = null;
				ToroSmsMessage sms = smsConsent.getSMS();
				if (null == sms) {
					// This should not be needed
					sms = db.smsGetOptOutReply(a);
				}
				if (null != sms) {
					subscribeNumber = sms.getStorePhoneNumber();
				}
				a.printOptInSlip(new DateTime(sms.getTimeMillis()), sms.getText(), smsConsent.getNotes(), subscribeNumber);
			}
		}
	}

	/**
	 * Unwraps the coupon and prints it like any other.
	 */
	private void printCoupon(HBAccount a, SMSRewardCoupon c) {
		printCoupon(a, c.getCoupon());
	}

	/**
	 * If the printer is missing, the error is handled and the clerk is shown the code to write
	 * down for the customer.
	 */
	private void printCoupon(HBAccount a, Coupon c) {
		try {
			ReceiptCouponCode r = new ReceiptCouponCode(a, c);
			ReceiptPrinter.printX(r);
		} catch (ExceptionPrinterMissing e) {
			e.handle();
			Utils.showMessageError("<html>Unable to print coupon.<br><br>Write this down for the customer: "+c.getCode()+"<br><br>"+e.getMessage()+"</html>");
		}
	}

	/**
	 * Returns null, not an empty list, when rewardsAvailable is zero or less. Otherwise it asks
	 * the factory for a separate coupon for each reward, so three rewards give three coupons.
	 */
	public ArrayList<Coupon> getCoupons(HBAccount account, int rewardsAvailable) {
		ArrayList<Coupon> coupons = null;
		if (rewardsAvailable > 0) {
			coupons = new ArrayList<Coupon>();
			for (int i = 0; i < rewardsAvailable; i++) {
				Coupon rewardsCoupon = RewardsProgramFactory.getCouponForAccount(this, account);
				coupons.add(rewardsCoupon);
			}
		}
		return coupons;
	}

	public boolean isAutomaticallySendAllCoupons() {
		return automaticallySendAllCoupons;
	}

	public Integer getMaxAccumulationOfPoints() {
		return maxAccumulationOfPoints;
	}

	public Integer getRewardCouponDiscountType() {
		return rewardCouponDiscountType;
	}

	public void setRewardCouponDiscountType(Integer rewardCouponDiscountType) {
		this.rewardCouponDiscountType = rewardCouponDiscountType;
	}

	/**
	 * Parses the stored comma-separated ids into an ordered set. For example, "12,40" gives {12,
	 * 40}. The setter takes the raw string.
	 */
	public LinkedHashSet<Integer> getRewardCouponItemId() {
		return Utils.convertStringListToIntegerLinkedHashSet(rewardCouponItemId, ",");
	}

	public void setRewardCouponItemId(String rewardCouponItemId) {
		this.rewardCouponItemId = rewardCouponItemId;
	}

	public String getRewardCouponText() {
		return rewardCouponText;
	}

	public void setRewardCouponText(String rewardCouponText) {
		this.rewardCouponText = rewardCouponText;
	}

	public Integer getWelcomeCouponDiscountType() {
		return welcomeCouponDiscountType;
	}

	public void setWelcomeCouponDiscountType(Integer welcomeCouponDiscountType) {
		this.welcomeCouponDiscountType = welcomeCouponDiscountType;
	}

	public String getWelcomeCouponItemId() {
		return welcomeCouponItemId;
	}

	public void setWelcomeCouponItemId(String welcomeCouponItemId) {
		this.welcomeCouponItemId = welcomeCouponItemId;
	}

	public String getWelcomeCouponText() {
		return welcomeCouponText;
	}

	public void setWelcomeCouponText(String welcomeCouponText) {
		this.welcomeCouponText = welcomeCouponText;
	}

	public boolean isDefault() {
		return defaultProgram;
	}

	public String getName() {
		return name;
	}

	public void setDefaultProgram(boolean defaultProgram) {
		this.defaultProgram = defaultProgram;
	}

	/**
	 * The name is what the table's object column and the MDI_BASIC_TO_STRING_ONLY row display.
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Grays the row of the program with id 0; it unboxes id, so the program must have one.
	 */
	@Override
	public boolean makeBackgroundGray() {
		return (id.intValue() == 0);
	}
}
