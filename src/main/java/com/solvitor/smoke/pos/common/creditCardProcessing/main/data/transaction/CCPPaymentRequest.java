/*
 * Carries the device key, amount and API transaction id for one payment request; all three are
 * fixed by the constructor and only read afterwards.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction;

public class CCPPaymentRequest {
	private String transactionApiId = null;
	private String deviceKey;
	/**
	 * Held as a double, so amounts are binary floating point and toString prints them in Java's
	 * default double form, such as 12.5 rather than 12.50.
	 */
	private double amount;

	/**
	 * 
	 * Constructor.
	 * 
	 */
	public CCPPaymentRequest(String deviceKey, double amount,
			String transactionApiId) {
		super();
		this.deviceKey = deviceKey;
		this.amount = amount;
		this.transactionApiId = transactionApiId;
	}

	// Getters.
	public String getDeviceKey() {
		return deviceKey;
	}

	public double getAmount() {
		return amount;
	}

	public String getTransactionApiId() {
		return transactionApiId;
	}

	@Override
	public String toString() {
		return "CCPPaymentRequest [transactionApiId=" + transactionApiId
				+ ", deviceKey=" + deviceKey + ", amount=" + amount + "]";
	}
}
