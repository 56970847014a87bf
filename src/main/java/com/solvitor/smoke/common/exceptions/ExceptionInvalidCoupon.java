/*
 * Checked exception that carries only the message given to its constructor.
 */
package com.solvitor.smoke.common.exceptions;

public class ExceptionInvalidCoupon extends Exception {
	private static final long serialVersionUID = -2641335110245968391L;

	public ExceptionInvalidCoupon (String message) {
		super(message);
	}
}
