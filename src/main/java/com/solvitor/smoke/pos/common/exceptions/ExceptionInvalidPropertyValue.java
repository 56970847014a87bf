/*
 * Checked exception raised for a property value that is not acceptable; message only.
 */
package com.solvitor.smoke.pos.common.exceptions;

public class ExceptionInvalidPropertyValue extends Exception {
	private static final long serialVersionUID = -7748764623205823621L;

	public ExceptionInvalidPropertyValue(String message) {
	      super(message);
	   }
}
