/*
 * Base exception whose getMessage wraps the text in html tags unless the two-argument constructor
 * was given false.
 */
package com.solvitor.smoke.common.exceptions;

public class ExceptionSmokeBasic extends Exception {
	private static final long serialVersionUID = 5056883222807917792L;
	
	private boolean addHTML = true;

	public ExceptionSmokeBasic (String message) {
		super(message);
	}
	
	public ExceptionSmokeBasic (String message, boolean addHTML) {
		super(message);
		this.addHTML = addHTML;
	}
	
	@Override
	public String getMessage () {
		if (addHTML) {
			// For example, a message of "Bad" comes back as "<html>Bad</html>".
			return ("<html>" + super.getMessage() + "</html>");
		} else {
			return (super.getMessage());
		}	
	}
	
	/**
	 * Returns the bare text whatever addHTML holds.
	 */
	public String getMessageWithOutHTML () {
		return (super.getMessage());
	}
}
