/*
 * Records a payment drawn from a customer account. The caller supplies the payment type directly
 * rather than having it looked up. The account is kept both as an integer ID and as a string form,
 * and the display label shows only the string form.
 */
package com.solvitor.smoke.pos.data.transaction.payment;

/**
 * Represents a Payment Type of account credit.
 */
public class PaymentAccountCredit extends Payment {

	private static final long serialVersionUID = 2191224907604384762L;

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	/**
	 * The -1 and null defaults never survive construction, because the only constructor assigns
	 * both fields.
	 */
	private int accountIdInt = -1;
	private String accountIdString = null;
	
	public PaymentAccountCredit(Integer id, 
								Integer transactionId, 
								int userId, 
								int paymentType, 
								double amountPaid,
								int accountIdInt,
								String accountIdString) {
		super(id, transactionId, userId, paymentType, amountPaid);
		this.accountIdInt = accountIdInt;
		this.accountIdString = accountIdString;
	}
	
	public int getAccountId() {return accountIdInt;}
	
	public String getAccountString() {return accountIdString;}
	
	public String toString() {
		return "Virtual GC - " + accountIdString;
	}
}
