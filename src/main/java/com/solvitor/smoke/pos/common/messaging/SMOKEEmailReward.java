/*
 * Builds a reward-coupon email for one customer account when constructed, and sends it on request.
 * The constructor adds the body in a fixed order through the inherited HTMLEmail line methods. It
 * takes the store name from SmokeUtils and the signature from the system owner's first name.
 * send() wraps getEmailContent() in a MessageExternal addressed to the account's email and passes
 * it to SmokeUtils.sendEmail. The account and coupon stay in fields so send() can address and log
 * the message.
 */
package com.solvitor.smoke.pos.common.messaging;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.util.LinkedHashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SMOKEEmailReward extends HTMLEmail {

    private static final Logger LOGGER = LogManager.getLogger();
    
    /**
     * Set only by the constructor; send() reads it for the recipient address and the log lines.
     */
    private HBAccount account = null;
    private Coupon coupon = null;
    
    /**
     * The constructor dereferences account, coupon and the coupon's start date without null
     * checks, so all three must be non-null before any line is added.
     */
    public SMOKEEmailReward(HBAccount account, Coupon coupon) {
        
        Store store = SmokeUtils.getStore();
        
        this.account = account;
        this.coupon = coupon;
        
        addLineBold("Hi " + account.getFirstName() + "! ");
        this.addLineBreak();
        this.addLineBreak();
        String message = "You hit the next level for a reward! "
                + "Receive " 
                + Constants.CURRENCY.format(coupon.getDiscount()) 
                + " off your next purchase ";
        // The minimum-spend clause appears only when the coupon has a required amount; a 5.00
        // discount with a 50.00 requirement reads "Receive 5.00 off your next purchase of 50.00 or
        // more at <store>!", with both values in the CURRENCY format.
        if ( coupon.getRequiredTransactionAmount() != null ) {
            message += "of " 
                    + Constants.CURRENCY.format(coupon.getRequiredTransactionAmount())
                    + " or more ";
        }
        message += "at " + store.getName() + "!";
        addLineBold(message);
        this.addLineBreak();
        this.addLine("Coupon code: " + coupon.getCode());
        this.addLineBreak();
        // The issue date is the moment the email object is built, not a date read from the coupon.
        this.addLine("Issue Date: " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(new DateTime().getMillis()));
        if ( coupon.getPhoneNumber() != null ) {
            this.addLine("Coupon Phone Number : " + account.getPhoneNumber());
        }
        this.addLineBreak();
        // When there is an expiration date, the text gives a start-to-end window; otherwise it
        // gives only the start date and says the coupon does not expire.
        if ( coupon.getExpirationDateX() != null ) {
            this.addLine("You may use your coupon between "
                    + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(coupon.getStartDate().getMillis())
                    + " and "
                    + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(coupon.getExpirationDateX().getMillis())
                    + ".");
        } else {
            this.addLine("You may use your coupon starting on " 
                    + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(coupon.getStartDate().getMillis())
                    + ". This coupon does not expire."
                    );
        }
        this.addLineBreak();
        this.addLine("Not valid with any other offers or discounts.");
        this.addLineBreak();
        this.addLine("Thank you, " + SystemAccess.getOwner().getFirstName());
    }
    
    public void send() {
        
        LOGGER.info("SENDING REWARDS COUPON");
        
        // A null account or a null email is only logged as an error; nothing is thrown, so the
        // caller cannot tell from the return that nothing was sent.
        if (null != this.account) {
            LOGGER.info("  ACCOUNT: [" + this.account.getAccountId() + "] " + this.account.toString());
            LOGGER.info("  ACCOUNT EMAIL: " + this.account.getEmail());
            if (null != this.account.getEmail()) {
                LOGGER.info("  STORE: " + SmokeUtils.getStore().getName());
                LOGGER.info("  COUPON CODE: " + coupon.getCode());
                
                // The one-element set is the only recipient collection filled; the two arguments
                // after it are passed as null.
                LinkedHashSet<String> to = new LinkedHashSet<>();
                to.add(this.account.getEmail());
                // The subject is the store name plus " Reward Coupon", and the body is the content
                // built by the constructor.
                MessageExternal sm = new MessageExternal(
                        true, 
                        to, 
                        null, 
                        null, 
                        SmokeUtils.getStore().getName() + " Reward Coupon", 
                        getEmailContent()
                );
                
                LOGGER.info("  MESSAGE BUILT.");
                
                SmokeUtils.sendEmail(sm);
                
                LOGGER.info("  MESSAGE SENT.");
            } else {
                LOGGER.error("  REWARDS COUPON NOT SENT. ACCOUNT EMAIL IS NULL. ACCOUNT = [" + this.account.getAccountId() + "] " + this.account.toString());
            }
        } else {
            LOGGER.error("  REWARDS COUPON NOT SENT. ACCOUNT IS NULL.");
        }
    }
}
