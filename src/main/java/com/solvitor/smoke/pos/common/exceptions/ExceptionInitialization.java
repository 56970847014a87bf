/*
 * Initialization failure built on ExceptionSmokeBasic, so its message is wrapped in html tags by
 * default.
 */
package com.solvitor.smoke.pos.common.exceptions;

public class ExceptionInitialization extends ExceptionSmokeBasic {
	private static final long serialVersionUID = 6795310407923295603L;


	public ExceptionInitialization(String message) {
		super(message);
	}
	
	
}
