/*
 * Prints a coupon slip with an optional account block and a coupon block. The account block holds
 * the account name and a masked phone number. The coupon block holds the code, the wrapped coupon
 * text, and when the coupon becomes valid and when it expires. Either block is skipped when its
 * field is null, so with both null the slip is a single blank line.
 */
package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.Coupon;

import java.util.LinkedList;

import org.joda.time.DateTime;

/**
 * The Class ReceiptCouponCode.
 */
public class ReceiptCouponCode implements SMoKEPrintableObject {

	/** The account. */
	private HBAccount account = null;
	
	/** The coupon. */
	private Coupon coupon = null;

	/**
	 * Instantiates a new receipt coupon code.
	 * 
	 * @param account
	 *            the account
	 * @param coupon
	 *            the coupon
	 */
	public ReceiptCouponCode(HBAccount account, Coupon coupon) {
		this.account = account;
		this.coupon = coupon;
	}
	
	@Override
	public LinkedList<String> getPrinterArrayList() {
		LinkedList<String> lines = new LinkedList<String>();
		lines.add("");
		
		if (account != null) {
			lines.add(Utils.centerForReceipt(account.toString()));
			// Only the last four digits of the phone number are shown, behind a fixed XXX-XXX-
			// prefix.
			lines.add(Utils.centerForReceipt("XXX-XXX-" + Utils.getLastXCharsOfLongAsString(account.getPhoneNumber(), 4)));
			lines.add("");
		}
		
		if (coupon != null) {
			lines.add(Utils.centerForReceipt("Coupon Code: " + coupon.getCode()));
			lines.add("");
			lines.addAll(Utils.splitTextByWordsForReceiptPaperHowToAlign(coupon.getCouponText(), 0));
			lines.add("");
			
			// Only a start time strictly before now prints "Valid Now". A start time equal to now
			// or later prints its date, wrapped to the paper width. getStartDate must not be null
			// here.
			if (coupon.getStartDate().isBefore(DateTime.now())) {
				lines.add(Utils.centerForReceipt("Coupon Valid Now!"));
			} else {
				lines.addAll(Utils.splitTextByWordsForReceiptPaperHowToAlign("Coupon Valid Starting On: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(coupon.getStartDate().getMillis()), 0));
			}
			
			// A null expiration date is taken to mean the coupon never expires.
			if (coupon.getExpirationDateX() != null) {
				lines.addAll(Utils.splitTextByWordsForReceiptPaperHowToAlign("Coupon Expiration: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(coupon.getExpirationDateX().getMillis()), 0));
			} else {
				lines.add(Utils.centerForReceipt("Coupon does not expire."));
			}
			lines.add("");
		} 

		return lines;
	}

	@Override
	public boolean isOpenTab() {
		return false;
	}

	@Override
	public boolean isTipReceipt() {
		return false;
	}

	@Override
	public boolean printStoreLogo() {
		return true;
	}
}
