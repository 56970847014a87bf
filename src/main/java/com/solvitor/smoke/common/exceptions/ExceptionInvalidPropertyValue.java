/*
 * Checked exception that carries only the message passed to its constructor.
 */
package com.solvitor.smoke.common.exceptions;

public class ExceptionInvalidPropertyValue extends Exception {

	public ExceptionInvalidPropertyValue (String message) {
		super(message);
	}

	private static final long serialVersionUID = -7748764623205823621L;
	
}
