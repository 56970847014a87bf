/*
 * Records a retail credit payment. The constructor forwards every argument to PaymentCredit along
 * with the fixed type name "Credit Card [Retail]", and that name sets the type ID.
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import com.solvitor.smoke.pos.common.SMoKEMetaData;

public class PaymentCreditRetail extends PaymentCredit {
	private static final long serialVersionUID = 7462889266328259974L;
	
	public PaymentCreditRetail(Integer id,
			Integer transactionId,
			int userId, 
			double amountPaid, 
			double tipAmount,
			Integer tipInputtedByUserId,
			String creditCardLastFour,
			String tranKey,
			String batchKey,
			Long refNum,
			String authCode,
			String entryMode,
			boolean isSignatureRequired,
			Integer creditCardAccountId) {
		super(
				id,
				"Credit Card [Retail]", 
				transactionId, 
				userId, 
				amountPaid, 
				tipAmount, 
				tipInputtedByUserId, 
				creditCardLastFour,
				tranKey,
				batchKey,
				refNum,
				authCode,
				entryMode,
				isSignatureRequired,
				creditCardAccountId);
	}
	
	/**
	 * Matches the stored type against the Retail and Debit IDs; any other ID shows "ERROR".
	 */
	public String toString() {
		final String PAYMENT_DEBIT = "Debit";
		if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]")) {
			return "Credit Retail - [" + creditCardLastFour + "]";
		} else if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get(PAYMENT_DEBIT)) {
			return "Debit Retail - [" + creditCardLastFour + "]";
		}
		return "ERROR";
	}
	
	/**
	 * Retail payments share the base table "paymentcreditcard" without a suffix.
	 */
	public static final String getTableName() {return PaymentCredit.getTableName();}
}
