/*
 * Checked exception that carries only the message given to it.
 */
package com.solvitor.smoke.common.exceptions;

public class ExceptionUser extends Exception {

	public ExceptionUser (String message) {
		super(message);
	}

	private static final long serialVersionUID = -5542918931765445298L;
	
}
