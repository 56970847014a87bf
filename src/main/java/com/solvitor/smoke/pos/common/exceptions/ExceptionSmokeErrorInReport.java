/*
 * Report error whose getMessage adds html tags by default in the same way as ExceptionSmokeBasic,
 * but without extending it or carrying an error code; getMessageWithOutHTML gives the plain text.
 */
package com.solvitor.smoke.pos.common.exceptions;

public class ExceptionSmokeErrorInReport extends Exception {
	private static final long serialVersionUID = 5056883222807917792L;

	protected boolean addHTML  = true;
	
	public ExceptionSmokeErrorInReport(String message) {
		super(message);
	}

	public ExceptionSmokeErrorInReport(String message, boolean addHTML) {
		super(message);
		this.addHTML  = addHTML;
	}
	
	@Override
	public String getMessage() {
		if (addHTML) {
			return "<html>" + super.getMessage() + "</html>";
		} else {
			return super.getMessage();
		}
	}
	
	public String getMessageWithOutHTML() {
		return super.getMessage();
	}
}
