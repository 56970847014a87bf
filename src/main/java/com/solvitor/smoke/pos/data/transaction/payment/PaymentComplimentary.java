/*
 * Records a complimentary payment, either a store comp or an employee comp. The caller chooses
 * which by passing the payment type, and free-text notes are stored alongside it.
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import com.solvitor.smoke.pos.common.SMoKEMetaData;

public class PaymentComplimentary extends Payment {

	private static final long serialVersionUID = -749201575715175581L;

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private String notes = "";
	
	public PaymentComplimentary(Integer id, Integer transactionId, int userId, int methodStoreOrEmployee, double amountPaid, String notes) {
		super(id, transactionId, userId, methodStoreOrEmployee, amountPaid);
		this.notes = notes;
	}
	
	public String getNotes() {return notes;}
	
	/**
	 * Any type other than the "Comp Store" ID is labelled as an employee comp. Both labels end
	 * with the employee ID of the user found through userId.
	 */
	public String toString() {
		if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Comp Store")) {
			return "COMP STORE - " + SMoKEMetaData.getUserById(super.getUserId()).getEmpId();
		}else {
			return "COMP EMP - " + SMoKEMetaData.getUserById(super.getUserId()).getEmpId();
		}
		
	}
}
