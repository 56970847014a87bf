/*
 * Records a hold placed on a customer account. The constructor fixes the type by looking up the
 * "Account Hold" ID and passes a null transaction ID, so every hold starts unattached to any
 * transaction. The account is kept as both an integer ID and a string form, and the label shows
 * the string form.
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import com.solvitor.smoke.pos.common.SMoKEMetaData;

/**
 * Represents a Payment Type of account hold. 
 */
public class PaymentAccountHold extends Payment {

	private static final long serialVersionUID = 2191224907604384762L;

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private int accountIdInt = -1;
	private String accountIdString = null;
	
	public PaymentAccountHold(Integer id, 
								int userId,
								double amountPaid,
								int accountIdInt,
								String accountIdString) {
		super(id, null, userId, SMoKEMetaData.getPaymentTypeIDs().get("Account Hold"), amountPaid);
		this.accountIdInt = accountIdInt;
		this.accountIdString = accountIdString;
	}
	
	public int getAccountId() {return accountIdInt;}
	
	public String getAccountString() {return accountIdString;}
	
	public String toString() {
		return "Account Hold - " + accountIdString;
	}
}
