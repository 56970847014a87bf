/*
 * Base checked exception whose getMessage wraps the text in html tags unless addHTML was turned
 * off, with an optional integer error code that stays null unless given.
 */
package com.solvitor.smoke.pos.common.exceptions;

public class ExceptionSmokeBasic extends Exception {
	private static final long serialVersionUID = 5056883222807917792L;

	protected boolean addHTML  = true;
	
	private Integer errorCode = null;
	
	public ExceptionSmokeBasic(String message) {
		super(message);
	}

	public ExceptionSmokeBasic(Integer errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
	
	public ExceptionSmokeBasic(Integer errorCode, String message, boolean addHTML) {
		super(message);
		this.errorCode = errorCode;
		this.addHTML  = addHTML;
	}
	
	public ExceptionSmokeBasic(String message, boolean addHTML) {
		super(message);
		this.addHTML  = addHTML;
	}
	
	public Integer getErrorCode() {
		return errorCode;
	}
	
	@Override
	public String getMessage() {
		// For example, the message "Disk full" comes back as "<html>Disk full</html>";
		// getMessageWithOutHTML always returns the bare text.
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
