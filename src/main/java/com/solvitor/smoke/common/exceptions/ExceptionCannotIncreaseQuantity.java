/*
 * Checked exception that carries only the message passed to its constructor.
 */
package com.solvitor.smoke.common.exceptions;

public class ExceptionCannotIncreaseQuantity extends Exception {

	public ExceptionCannotIncreaseQuantity (String message) {
		super(message);
	}

	private static final long serialVersionUID = 8592343998135813640L;
	
}
