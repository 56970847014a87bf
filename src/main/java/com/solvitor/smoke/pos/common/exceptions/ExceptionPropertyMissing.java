/*
 * Checked exception for a required property that is absent; message only.
 */
package com.solvitor.smoke.pos.common.exceptions;

public class ExceptionPropertyMissing extends Exception {
	private static final long serialVersionUID = -7748764623205823621L;

	public ExceptionPropertyMissing(String message) {
		super(message);
	}
}
