/*
 * Message-only exception whose inherited getMessage wraps the text in html tags.
 */
package com.solvitor.smoke.common.exceptions;

public class ExceptionInitialization extends ExceptionSmokeBasic {
	private static final long serialVersionUID = 6795310407923295603L;

	public ExceptionInitialization (String message) {
		super(message);
	}
}
