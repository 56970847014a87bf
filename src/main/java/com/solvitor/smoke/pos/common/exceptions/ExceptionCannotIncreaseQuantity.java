/*
 * Checked exception signalling that a quantity could not be raised; carries only a message.
 */
package com.solvitor.smoke.pos.common.exceptions;

public class ExceptionCannotIncreaseQuantity extends Exception {
	private static final long serialVersionUID = 8592343998135813640L;
	
	public ExceptionCannotIncreaseQuantity(String message) {
		super(message);
	}
	
	
}
