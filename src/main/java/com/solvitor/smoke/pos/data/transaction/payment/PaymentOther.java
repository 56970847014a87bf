/*
 * Records a payment made by one of several external methods chosen by the caller's type ID. It
 * stores the date of payment, a reference number and notes. The labels compare the stored type
 * against IDs looked up by name, and only some types show the reference number.
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;

import org.joda.time.DateTime;

public class PaymentOther extends Payment {

	private static final long serialVersionUID = 7281535235390775913L;

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private DateTime dateOfPayment = null;
	/**
	 * A string rather than a number, because it can hold a check number or another service's
	 * transaction ID.
	 */
	private String refNum = null;
	private String notes = null;
	
	public PaymentOther(Integer id, 
		Integer transactionId, 
		int userId, 
		int paymentType, 
		double amountPaid, 
		DateTime dateOfPayment, 
		String refNum, 
		String notes) {
		super(id, transactionId, userId, paymentType, amountPaid);
		this.dateOfPayment = dateOfPayment;
		this.refNum = refNum;
		this.notes = notes;
	}
	
	public DateTime getDateOfPayment() {return dateOfPayment;}
	
	public String getRefNum() {return refNum;}
	
	/**
	 * Only the check type and one named service type show refNum; every other type returns an
	 * empty string.
	 */
	public String getRefNumDisplay() {
		String s = "";
		if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("PayPal")) {
			s = "Trans ID: " + refNum;
		} else if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Check")) {
			s = "Check #" + refNum;
		}
		return s;
	}
	
	public String getNotes() {return notes;}
	
	/**
	 * Any type not among the six listed names shows "ERROR!". The date and notes are always added
	 * afterwards.
	 */
	public String toString() {
		String s = "";
		if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Check")) {
			s = "Check #" + refNum;
		} else if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Swipe Simple")) {
			s = "Simple Swipe";
		} else if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("PayPal")) {
			s = "Paypal [Trans ID: " + refNum + "]";
		} else if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Venmo")) {
			s = "Venmo";
		} else if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Cash App")) {
			s = "CashApp";
		} else if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Other")) {
			s = "Other";
		} else {
			s = "ERROR!";
		}
		
		
		// A null dateOfPayment throws NullPointerException here, and null notes print as "null".
		s += " [Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dateOfPayment.getMillis()) + "] [Notes: " + notes + "]";
		
		return s;
	}
	
}
