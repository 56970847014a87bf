/*
 * Records a cash payment. The type ID is always the one looked up under "Cash", so callers give
 * only the IDs, the user ID and the amount, and the label is the fixed text "Cash".
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import com.solvitor.smoke.pos.common.SMoKEMetaData;

public class PaymentCash extends Payment {

	private static final long serialVersionUID = 520805749882013720L;

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public PaymentCash(Integer id, Integer transactionId, int userId, double amountPaid) {
		super(id, transactionId, userId, SMoKEMetaData.getPaymentTypeIDs().get("Cash"), amountPaid);
	}
	
	public String toString() {
		return "Cash";
	}
	
}
