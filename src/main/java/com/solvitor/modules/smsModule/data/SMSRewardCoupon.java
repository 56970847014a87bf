/*
 * Builds the SMS text for a coupon sent to a customer and wraps it as a rewards-tagged message.
 * The text is generated once in the constructor, so later changes to the coupon do not reach
 * getMessage or getSMSMessage. Birthday coupons open with a greeting to the coupon account's first
 * name. Every coupon then gets the code, the coupon text, an optional expiry date and a sign-off
 * with the store name.
 */
package com.solvitor.modules.smsModule.data;

import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.Coupon;

import org.joda.time.DateTime;

public class SMSRewardCoupon {
	private HBAccount account=null;
	private Coupon coupon=null;
	private boolean sendAsMMS=false;
	
	private String message="";
	private String couponDescription = null;
	
	/**
	 * Type codes for generateMessage, which picks birthday only when the description equals "Happy
	 * Birthday Coupon" exactly and reward otherwise.
	 */
	public static final int COUPON_REWARD=1;
	public static final int COUPON_WELCOME=2;
	public static final int COUPON_BIRTHDAY=3;
	
	public SMSRewardCoupon(HBAccount account, Coupon coupon, boolean sendAsMMS) {
		this.account=account;
		this.coupon=coupon;
		this.sendAsMMS=sendAsMMS;
		message=generateMessage();
	}

	public String generateMessage() {
		int type=COUPON_REWARD;
		if (coupon.getDescription().equals("Happy Birthday Coupon")) type=COUPON_BIRTHDAY;

		// This local shadows the field; a birthday coupon with no account id falls back to the
		// account passed to the constructor.
		HBAccount account = this.account;
		// When the coupon carries an account id, that account is loaded from the database and its
		// first name is used in the greeting.
		if (coupon.getAccountIdInteger()!=null) {
			account = SmokeUtils.getDB().accountGetById(coupon.getAccountIdInteger());
		}
		
		String message = "";
		if (type==COUPON_BIRTHDAY) {
			message+="Happy Birthday "+account.getFirstName()+"!\r\n";
			// Lines are separated by CRLF, giving "Happy Birthday <first name>!\r\nCode:
			// <code>\r\n" followed by the coupon text, expiry and sign-off.
			message+="Code: "+getCode()+"\r\n";
			message+=coupon.getCouponText();
			if (getExpirationDateX()!=null) message+=" Valid until "+Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(getExpirationDateX().getMillis())+".";
			message+=" Enjoy your day! -"+SmokeUtils.getStore().getName();
		}else {
			message+="Code: "+getCode()+"\r\n";
			message+=coupon.getCouponText();
			if (getExpirationDateX()!=null) message+=" Valid until "+Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(getExpirationDateX().getMillis())+".";
			message+=" Thank you! "+SmokeUtils.getStore().getName();
		}
		
		return message;
		
	}
	
	public String getMessage() {
		return message;
	}
	
	public SmsSent getSMSMessage() {
		// The recipient is the account given to the constructor, even when generateMessage took
		// the greeting name from the coupon's account.
		SmsSent tm = new SmsSent(Long.valueOf(account.getPhoneNumber()), message, "REWARDS",account.getCellProvider(), sendAsMMS);
		tm.tagAsRewards();
		return tm;
	}
	
	public String getCode() {
		return coupon.getCode();
	}
	
	public DateTime getStartDate() {
		return coupon.getStartDate();
	}
	
	public DateTime getExpirationDateX() {
		return coupon.getExpirationDateX();
	}
	
	public Coupon getCoupon()
	{
		return coupon;
	}
}
