/*
 * Holds the processor, device, account id, amount and transaction API string for one EMV payment,
 * with getters only; ThreadPayaProcessEMVv2 copies each value out in its constructor.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.tasks;

import com.solvitor.smoke.pos.common.creditCardProcessing.main.CreditCardProcessorPaya;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;

public class PayaPaymentParams {
	private CreditCardProcessorPaya paya = null;
	private CreditCardDevice creditCardDevice = null;
	/**
	 * Boxed, so it may be null; getAccountId returns it unchanged.
	 */
	private Integer accountId = null;
	private double amount = 0.00;
	/**
	 * ThreadPayaProcessEMVv2 passes this as the third argument of CCPPaymentRequest.
	 */
	private String transactionApi = null;

	public PayaPaymentParams(CreditCardProcessorPaya paya,
			CreditCardDevice creditCardDevice, Integer accountId,
			double amount, String transactionApi) {
		this.paya = paya;
		this.creditCardDevice = creditCardDevice;
		this.accountId = accountId;
		this.amount = amount;
		this.transactionApi = transactionApi;
	}

	public CreditCardProcessorPaya getPaya() {
		return paya;
	}

	public CreditCardDevice getCreditCardDevice() {
		return creditCardDevice;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public double getAmount() {
		return amount;
	}

	public String getTransactionApi() {
		return transactionApi;
	}
}
