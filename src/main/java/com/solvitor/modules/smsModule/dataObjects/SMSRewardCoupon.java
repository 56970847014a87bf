/*
 * Builds the text of a coupon SMS once, in the constructor, from a customer account, a coupon and
 * the current store. getMessage then pairs that text with the account's phone number in an
 * SMSMessage tagged "CUSTOMERS". Birthday coupons get a greeting with the first name and pick cash
 * or percentage wording from the discount type. Every other type uses one generic wording that
 * always formats the discount as currency.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.store.Store;

/** This class is used to take a coupon and turn it into a pretty little text 
 * message.
 * 
 */

public class SMSRewardCoupon{
    private HBAccount account = null;
    private Coupon coupon = null;
    private String message = "";
    
    /**
     * Only COUPON_BIRTHDAY changes the wording; COUPON_REWARD, COUPON_WELCOME and any other value
     * all take the generic branch.
     */
    public static final int COUPON_REWARD = 1;
    
    public static final int COUPON_WELCOME = 2;
    
    public static final int COUPON_BIRTHDAY = 3;
    
    
    /** Build it.
     * 
     * @param coupon the coupon to kick out
     * @param type the type of coupon: reward, welcome or birthday
     */
    public SMSRewardCoupon(HBAccount account, Coupon coupon, int type){
        // Fetched before branching because both wordings end with the store's name.
        Store store = SmokeUtils.getStore();
        this.account = account;
        this.coupon = coupon;
        if(type == COUPON_BIRTHDAY) {
        	this.message += "Happy Birthday " + account.getFirstName() + "! ";
        	this.message += coupon.getCode() + " gets you ";
        	//discount type 1 is a cash discount, otherwise a percentage
        	if(coupon.getDiscountType() == 1) {
        		this.message += Constants.CURRENCY.format(coupon.getDiscount()) + " off a ";
        		this.message += Constants.CURRENCY.format(coupon.getRequiredTransactionAmount()) + " or more purchase.";
        	} else {
        		this.message += Constants.PERCENTAGE.format(coupon.getDiscount()) + " off a ";
        		this.message += Constants.CURRENCY.format(coupon.getRequiredTransactionAmount()) + " or more purchase.";
        	}
        	// The coupon must have a non-null expiration date, because getMillis is called on it
        	// directly.
        	this.message += " Valid until " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(coupon.getExpirationDate().getMillis()) + ".";
        	this.message += " Enjoy your day! -" + store.getName();
        } else {
        	this.message += "You got a coupon! ";
        	this.message += coupon.getCode() + " gets you ";
        	// A null required amount means there is no minimum, so the text reads "off next
        	// purchase" instead of naming an amount.
        	if(coupon.getRequiredTransactionAmount() != null){
        		this.message += Constants.CURRENCY.format(coupon.getDiscount()) + " off a ";
        		this.message += Constants.CURRENCY.format(coupon.getRequiredTransactionAmount()) + " purchase.";
        	} else {
        		this.message += Constants.CURRENCY.format(coupon.getDiscount()) + " off next purchase.";
        	}
        	this.message += " Valid until " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(coupon.getExpirationDate().getMillis()) + ".";
        	this.message += " Thank you! " + store.getName();
        }
        
    }
    
    
    public SMSMessage getMessage(){
        // The phone number is read from the account when this is called, but the text was fixed at
        // construction.
        SMSMessage tm = new SMSMessage(account.getPhoneNumber(),
                this.message,"CUSTOMERS");
        return tm;
    }
}
