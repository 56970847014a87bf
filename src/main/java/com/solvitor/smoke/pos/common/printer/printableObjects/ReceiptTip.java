/*
 * Prints a tip slip for a receipt that has already been built. The constructor copies the date,
 * id, user, account, total, discount and gratuity flag from a ReceiptMainClass and derives the
 * pre-discount subtotal. An optional payment set through setPaymentToPrint adds a payment line,
 * and for retail credit payments the card's last four digits. getPrinterArrayList lays out the
 * header, totals, account, the tip section shared with ReceiptMainClass, a signature line and any
 * extra note from the store metadata. The station is read at print time.
 */
package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedList;

import org.joda.time.DateTime;

public class ReceiptTip implements SMoKEPrintableObject {
	private DateTime					dateTime 						= null;
	private int						idForReceipt					= -1;
	private HBUser					user 							= null;
	private HBAccount				account 						= null;
	private double					discount 						= -1;
	private double					total 							= -1;
	private double					totalWithoutDiscount 			= -1;
	private boolean					gratuityIncluded				= false;
	
	public ReceiptTip(ReceiptMainClass receiptMainClass) {
		dateTime						= receiptMainClass.getDateTime();
		idForReceipt					= receiptMainClass.getIdForReceipt();
		user							= receiptMainClass.getUser();
		account							= receiptMainClass.getAccount();
		total							= receiptMainClass.getTotal();
		discount						= receiptMainClass.getDiscount();
		// The subtotal is rebuilt by adding the discount back to the total and rounding; for
		// example, a total of 18.00 with a discount of 2.00 gives 20.00.
		totalWithoutDiscount			= Utils.round(Double.valueOf(total + discount));
		gratuityIncluded				= receiptMainClass.isGratuityIncluded();
	}
	
	/**
	 * The payment is set after construction and read only when printing, so it must be set before
	 * getPrinterArrayList is called; if it stays null, the payment line is left off.
	 */
	public void setPaymentToPrint(Payment payment) {
		this.payment = payment;
	}
	

	@Override
	public LinkedList<String> getPrinterArrayList() {
		LinkedList<String> lines = new LinkedList<String>();
		
		// Requires a non-null dateTime and, further down, a non-null user, because both are
		// dereferenced without checks.
		lines.add(Utils.centerText(LINE_WIDTH, Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(dateTime.getMillis())));
		Station station = SmokeUtils.getStation();
		lines.add(Utils.centerText(LINE_WIDTH, "Store: " + station.getStore().getId() + " Station: " + station.getStationId()));
		lines.add(Utils.centerText(LINE_WIDTH, "Transaction ID: " + idForReceipt));
		
		String lastFour = null;
		// instanceof is false for a null payment, so lastFour stays null when no payment was set.
		if(payment instanceof PaymentCreditRetail) {
			lastFour = ((PaymentCreditRetail)payment).getCreditCardLastFour();
		}
		
		if(lastFour != null) lines.add(Utils.centerText(LINE_WIDTH, "Last Four: " + lastFour));
		
		lines.add(Utils.centerText(LINE_WIDTH, "Team  Member: " + user.getEmpId() + " - " + user.getFirstName()));
		lines.add("");
		
		if(payment != null) {
			String s = "";
			if(lastFour != null) {
				s = "[" + lastFour + "] ";
			}
			s += payment.getPaymentTypeString();
			// The amount is left-padded to 9 characters so that the amounts line up, and then the
			// whole line is right-aligned to the full width.
			lines.add(Utils.padLeft(LINE_WIDTH, s + " Payment Total = " + Utils.padLeft(9, Constants.CURRENCY.format(payment.getAmount()))));
		}
		lines.add("");
		
		// Subtotal and discount lines appear only for a positive discount; with zero, only the
		// transaction total prints.
		if(discount > 0) {
			lines.add(Utils.padLeft(LINE_WIDTH, "Subtotal = "	+ Utils.padLeft(9, Constants.CURRENCY.format(totalWithoutDiscount))));
			lines.add(Utils.padLeft(LINE_WIDTH, "Discount = "	+ Utils.padLeft(9, Constants.CURRENCY.format(discount))));
		}
		
		lines.add(Utils.padLeft(LINE_WIDTH, "Transaction Total = " + Utils.padLeft(9, Constants.CURRENCY.format(total))));
		lines.add("");
		
		
		if(account != null) {
			lines.add(Utils.centerText(LINE_WIDTH, account.toString()));
			lines.add(Utils.centerText(LINE_WIDTH, account.getAccountId() + " | " + account.getPhoneNumber()));			
			lines.add("");
		}

		// The tip section gets the same discount, total, subtotal and gratuity flag that this
		// receipt uses, so its figures match the totals printed above.
		lines.addAll(ReceiptMainClass.getTipSection(discount, total, totalWithoutDiscount, gratuityIncluded));
		
		
		// Five blank lines leave room to sign above the signature rule.
		lines.add("");
		lines.add("");
		lines.add("");
		lines.add("");
		lines.add("");
		
		lines.add(Utils.centerText(LINE_WIDTH, "__________________________________________"));
		lines.add(Utils.centerText(LINE_WIDTH, "Signature"));
		
		lines.add("");
		LinkedList<String> extraNote = SMoKEMetaData.getReceiptExtraNote();
		if(extraNote != null) {
			for(String s : extraNote) {
				lines.add(Utils.centerText(LINE_WIDTH, s)); 
			}
		}
		lines.add("");
		
		return lines;
	}
	
	/**
	 * Package-private and null until setPaymentToPrint is called.
	 */
	Payment payment = null;

	@Override
	public boolean isOpenTab() {
		return false;
	}

	@Override
	public boolean isTipReceipt() {
		return true;
	}

	@Override
	public boolean printStoreLogo() {
		return true;
	}
}
