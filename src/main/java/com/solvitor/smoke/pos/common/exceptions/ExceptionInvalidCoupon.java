/*
 * Checked exception for a rejected coupon, carrying only the message text.
 */
package com.solvitor.smoke.pos.common.exceptions;

public class ExceptionInvalidCoupon extends Exception {
	private static final long serialVersionUID = -2641335110245968391L;

	public ExceptionInvalidCoupon(String message) {
		super(message);
	}
}
