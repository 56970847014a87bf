/*
 * Checked exception that carries only the message given to its constructor.
 */
package com.solvitor.smoke.common.exceptions;

public class ExceptionPropertyMissing extends Exception {

	public ExceptionPropertyMissing (String message) {
		super(message);
	}

	private static final long serialVersionUID = -7748764623205823621L;
	
}
