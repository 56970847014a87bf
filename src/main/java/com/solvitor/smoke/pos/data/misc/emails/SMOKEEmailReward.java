/*
 * Builds and sends an HTML reward-coupon email to a loyalty account. The constructor writes the
 * whole body at once through the HTMLEmail line helpers, reading the current store, the coupon's
 * amounts and dates and the owner's first name, so the content is fixed when the object is
 * created. send later only checks the account and its address, wraps the built content in a
 * MessageExternal and hands it to SmokeUtils for delivery.
 */
package com.solvitor.smoke.pos.data.misc.emails;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.HTMLEmail;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.misc.Store;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.tools.MessageExternal;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SMOKEEmailReward extends HTMLEmail
{
	private static final Logger LOGGER = LogManager.getLogger();

	private HBAccount account = null;
	private Coupon c = null;

	public SMOKEEmailReward(HBAccount account, Coupon c)
	{
		Store store = SmokeUtils.getStore();
		this.account = account;
		this.c = c;
		this.addLineBold("Hi "+account.getFirstName()+"! ");
		this.addLineBreak();
		this.addLineBreak();
		// The minimum-spend clause is added only when the coupon has a required amount, so a
		// coupon with a discount of 5 and a required amount of 50 reads "Receive (5 formatted) off
		// your next purchase of (50 formatted) or more at (store name)!".
		String message ="You hit the next level for a reward! Receive "+Constants.CURRENCY.format(c.getDiscount())+" off your next purchase ";
		if(c.getRequiredTransactionAmount() != null)
			message += "of "+Constants.CURRENCY.format(c.getRequiredTransactionAmount())+" or more ";
		message += "at "+store.getName()+"!";
		this.addLineBold(message);
		this.addLineBreak();
		this.addLine("Coupon code: "+c.getCode());
		this.addLineBreak();
		// The issue date is the moment this object is built, not the coupon's start date.
		this.addLine("Issue Date: "+Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(new DateTime().getMillis()));
		if(c.getPhoneNumber() != null)
			addLine("Coupon Phone Number : "+account.getPhoneNumber());
		this.addLineBreak();
		this.addLine("You may use your coupon between "+Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(c.getStartDate().getMillis())+" and "+
				Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(c.getExpirationDate().getMillis())+".");
		this.addLineBreak();
		this.addLine("Not valid with any other offers or discounts.");
		this.addLineBreak();
		this.addLine("Thank you, "+SystemAccess.getOwner().getFirstName());
	}

	public void send()
	{
		LOGGER.info("SENDING REWARDS COUPON");
		// A null account or a null email is logged as an error and nothing is sent; no exception
		// reaches the caller.
		if(null != this.account)
		{
			LOGGER.info("  ACCOUNT: ["+this.account.getAccountId()+"] "+account.toString());
			LOGGER.info("  ACCOUNT EMAIL: "+this.account.getEmail());
			if(this.account.getEmail() != null)
			{
				LOGGER.info("  STORE: "+SmokeUtils.getStore().getName());
				LOGGER.info("  COUPON CODE: "+this.c.getCode());

				LinkedList<String> to = new LinkedList<>();
				to.add(this.account.getEmail());

				// The message goes to the single account address, with the store name followed by
				// " Reward Coupon" as the subject.
				MessageExternal sm = new MessageExternal(true, to, null, null, SmokeUtils.getStore().getName() + " Reward Coupon", this.getEmailContent());
				LOGGER.info("  MESSAGE BUILT.");
				SmokeUtils.sendMessageExternal(sm);
				LOGGER.info("  MESSAGE SENT.");
			}
			else
			{
				LOGGER.error("  REWARDS COUPON NOT SENT. ACCOUNT EMAIL IS NULL. ACCOUNT = ["+this.account.getAccountId()+"] "+account.toString());
			}
		}
		else
		{
			LOGGER.error("  REWARDS COUPON NOT SENT. ACCOUNT IS NULL.");
		}


	}
}
