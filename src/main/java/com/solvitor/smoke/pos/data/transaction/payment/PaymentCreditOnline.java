/*
 * Records an online credit payment. The constructor forwards every argument to PaymentCredit along
 * with the fixed type name "Credit Card [Online]", and that name sets the type ID.
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import com.solvitor.smoke.pos.common.SMoKEMetaData;

public class PaymentCreditOnline extends PaymentCredit {
	private static final long serialVersionUID = 1415526866618720492L;

	public PaymentCreditOnline(Integer id, 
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
				"Credit Card [Online]",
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
	 * Matches the stored type against the Online and Debit IDs; any other ID shows "ERROR". The
	 * last four digits appear unpadded.
	 */
	public String toString() {
		final String PAYMENT_DEBIT = "Debit";
		if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Online]")) {
			return "Credit Online - [" + creditCardLastFour + "]";
		} else if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get(PAYMENT_DEBIT)) {
			return "Debit Online - [" + creditCardLastFour + "]";
		}
		return "ERROR";
	}
	
	/**
	 * This static method hides the parent's method, giving "paymentcreditcard" + "online" =
	 * "paymentcreditcardonline". Which version runs depends on the class named in the call.
	 */
	public static final String getTableName() {return PaymentCredit.getTableName() + "online";}
}
