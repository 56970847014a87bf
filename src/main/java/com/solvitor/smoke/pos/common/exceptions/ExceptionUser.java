/*
 * Checked exception about a user problem, carrying only a message text.
 */
package com.solvitor.smoke.pos.common.exceptions;

public class ExceptionUser extends Exception {
	private static final long serialVersionUID = -5542918931765445298L;
	public ExceptionUser(String message) {
		super(message);
	}
}
