/*
 * Message-only exception whose getMessage always wraps the text in html tags;
 * getMessageWithOutHTML returns the text bare.
 */
package com.solvitor.smoke.common.exceptions;

public class ExceptionSolvitorBAEModuleUnavailable extends Exception {

	public ExceptionSolvitorBAEModuleUnavailable (String message) {
		super(message);
	}
	
	@Override
	public String getMessage () {
		return ("<html>" + super.getMessage() + "</html>");
	}
	
	public String getMessageWithOutHTML () {
		return (super.getMessage());
	}
	
	private static final long serialVersionUID = 2624906811493478565L;
	
}
