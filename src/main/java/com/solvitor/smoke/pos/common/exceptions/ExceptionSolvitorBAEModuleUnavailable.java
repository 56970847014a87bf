/*
 * Signals that a module cannot be used; getMessage always wraps the text in html tags, while
 * getMessageWithOutHTML returns it bare.
 */
package com.solvitor.smoke.pos.common.exceptions;

public class ExceptionSolvitorBAEModuleUnavailable extends Exception {
	private static final long serialVersionUID = 2624906811493478565L;


	public ExceptionSolvitorBAEModuleUnavailable(String message) {
		super(message);
	}

	@Override
	public String getMessage() {
		return "<html>" + super.getMessage() + "</html>";
	}

	public String getMessageWithOutHTML() {
		return super.getMessage();
	}

}
