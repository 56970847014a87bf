/*
 * Checked exception that pairs a message with an int code, such as CODE_NOT_ENOUGH_HOURS or
 * CODE_REVIEWS_NEEDED.
 */
package com.solvitor.smoke.common.exceptions;

public class ExceptionSmokeList extends Exception {

	private static final long serialVersionUID = -5542918931765445298L;
	
	public static final int CODE_NOT_ENOUGH_HOURS = 1;
	public static final int CODE_REVIEWS_NEEDED = 2;
	
	/**
	 * Package-visible and without a getter; the constructor always overwrites the -1.
	 */
	int code = -1;
	
	public ExceptionSmokeList (int code, String message) {
		super(message);
		this.code = code;
	}

}
