/*
 * Records a payroll payment. The employee ID goes into the superclass's user ID slot, the caller
 * supplies the type, and the label is always "Payroll".
 */
package com.solvitor.smoke.pos.data.transaction.payment;

/**
 * Represents a Payment Type of payroll.
 */
public class PaymentPayroll extends Payment {
	
	private static final long serialVersionUID = 3118369498663490152L;

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	
	public PaymentPayroll(int id, 
					Integer transactionId, 
					int employeeId, 
					int paymentType, 
					double amountOfPayment) {
		super(id, transactionId, employeeId, paymentType, amountOfPayment);
	}
	
	public String toString() {
		return "Payroll";
	}

}
