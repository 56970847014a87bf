package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.Coupon;

import java.util.LinkedList;

import org.joda.time.DateTime;

/**
 * Receipt used to print out to the customer letting them know, if they want to join, the only way is to send a SMS.
 */
public class ReceiptAccountNeedsToOptIn implements SMoKEPrintableObject {
	//RECEIPT ACCOUNT NOT OPTED IN
	
	/** The account. */
	private HBAccount account = null;
	
	/** The opted out date. */
	private DateTime optedOutDate = null;
	
	/** The opted out message. */
	private String optedOutMessage = null;
	
	/** The opt out notes. */
	private String optOutNotes = null;
	
	/** The number to SMS. */
	private Long numberToSMS = null;
	
	/** The error message. */
	private String errorMessage = null;
	
	/** The coupon. */
	private Coupon coupon = null;
	
	
	/**
	 * Constructor for ACCOUNT NOT OPTED IN.
	 *
	 * @param account the account
	 * @param coupon the coupon
	 * @param numberToSMS the number to SMS
	 */
	public ReceiptAccountNeedsToOptIn(HBAccount account, Coupon coupon, Long numberToSMS) {
		this.account = account;
		this.coupon = coupon;
		this.numberToSMS = numberToSMS;
	}

	
	/**
	 * Constructor for ACCOUNT NOT OPTED IN.
	 *
	 * @param account the account
	 * @param optedOutDate the opted out date
	 * @param optedOutMessage the opted out message
	 * @param optOutNotes the opt out notes
	 * @param numberToSMS the number to SMS
	 */
	public ReceiptAccountNeedsToOptIn(HBAccount account, DateTime optedOutDate, String optedOutMessage, String optOutNotes, Long numberToSMS) {
		this.account = account;
		this.optedOutDate = optedOutDate;
		this.optedOutMessage = optedOutMessage;
		this.optOutNotes = optOutNotes;
		this.numberToSMS = numberToSMS;
	}

	/**
	 * Constructor for ACCOUNT NOT OPTED IN.
	 *
	 * @param account the account
	 * @param errorMessage the error message
	 * @param subscribeNumber the subscribe number
	 */
	public ReceiptAccountNeedsToOptIn(HBAccount account, String errorMessage, Long subscribeNumber) {
		this.account = account;
		this.errorMessage = errorMessage;
		this.numberToSMS = subscribeNumber;
	}
	
	
	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.common.printer.printableObjects.SMoKEPrintableObject#getPrinterArrayList()
	 */
	@Override
	public LinkedList<String> getPrinterArrayList() {
		// The receipt starts with a blank line, then a greeting only when an account is known.
		LinkedList<String> result = new LinkedList<>();
		
		result.add("");
		
		if (this.account != null) {
			result.add("Hi " + this.account.toString() + "!");
			result.add("");
		}

		// An error message takes priority over the other cases; an empty message still prints the
		// invitation text but skips the store note.
		if (this.errorMessage != null) {
			result.add("You were invited, but our invitation failed.");
			result.add("");
			result.addAll(getSMSText());
			result.add("");

			result.add("");

			if (this.errorMessage.length() > 0) {
				result.add("Note for Store:");
				String[] lines = Utils.convertStringToLines(this.errorMessage, 44);
				for (String line : lines) {
					result.add(line);
				}
			}
		} else if (this.optedOutDate == null && this.optedOutMessage == null && this.errorMessage == null && this.numberToSMS != null) { //You were invited, but never replied 'START'.
			
			result.add("You were invited, but never replied START.");
			result.add("");
			result.add("");

			result.addAll(getSMSText());
			result.addAll(getYourMissingOut());
		} else if (this.optedOutDate != null && this.optedOutMessage != null && this.numberToSMS != null) { //YOU OPTED OUT
			
			result.add("On " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(this.optedOutDate.getMillis()) + ", you sent the following SMS:");
			result.addAll(Utils.convertStringToLinkedList(this.optedOutMessage, 44));
			
			result.add("OPT OUT NOTES:");
			result.addAll(Utils.convertStringToLinkedList(this.optOutNotes, 44));

			result.addAll(getSMSText());
			result.addAll(getYourMissingOut());
		} else {
			result.add("account =" + this.account);
			result.add("optedOutDate =" + this.optedOutDate);
			result.add("optedOutMessage =" + this.optedOutMessage);
			result.add("optOutNotes =" + this.optOutNotes);
			result.add("numberToSMS =" + this.numberToSMS);
			result.add("errorMessage =" + this.errorMessage);
			result.add("coupon =" + this.coupon);
			
			result.add("");
			result.addAll(getSMSText());
			result.addAll(getYourMissingOut());
			
			result.add("");
			result.add("Send a picture of this to Support on WhatsApp.");
			result.add("Support Number -> 555-555-0100");
			
		}
		
		return result;
	}

	/**
	 * Returns those fun little reminders that they are missing out on being a customer.
	 *
	 * @return the your missing out
	 */
	private LinkedList<String> getYourMissingOut() {
		LinkedList<String> result = new LinkedList<>();
		
		result.add("");
		result.add("No Loyalty Rewards Points until you do.");
		result.add("");
		
		// The coupon line appears only when the coupon constructor was used.
		if (this.coupon != null) {
			result.add("You just missed out on a");
			result.add(this.coupon.getCouponText());
			result.add("coupon! Join to get your Loyalty Rewards Points!");
		}

		return result;
	}

	/**
	 * Returns the SMS text needed to be sent.
	 *
	 * @return the SMS text
	 */
	private LinkedList<String> getSMSText() {
		LinkedList<String> result = new LinkedList<>();
		
		result.add("************************************************");
		result.add("*             Please send a SMS to             *");
		// The box lines are 48 characters wide, so the phone number padding keeps the border
		// aligned only for a formatted number of matching length.
		result.add("*                 " + Utils.formatPhoneNumber(this.numberToSMS) + "                 *");
		result.add("*  Only send the word 'START' in your message. *");
		result.add("************************************************");
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.common.printer.printableObjects.SMoKEPrintableObject#isOpenTab()
	 */
	@Override
	public boolean isOpenTab() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.common.printer.printableObjects.SMoKEPrintableObject#isTipReceipt()
	 */
	@Override
	public boolean isTipReceipt() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.common.printer.printableObjects.SMoKEPrintableObject#printStoreLogo()
	 */
	@Override
	public boolean printStoreLogo() {
		return true;
	}

}
