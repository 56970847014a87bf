/*
 * Save failure built on ExceptionSmokeBasic, with a flag saying whether the save is required; the
 * one- and two-argument constructors set it to true.
 */
package com.solvitor.smoke.pos.common.exceptions;

import com.solvitor.smoke.pos.data.components.HBTextField;

public class ExceptionSaveProblem extends ExceptionSmokeBasic {
	private static final long serialVersionUID = 5056883222807917792L;

	private boolean requiredToSave = false;
	
	public ExceptionSaveProblem(String message) {
		this(message, true, null);
	}
	
	public ExceptionSaveProblem(String message, HBTextField txtField) {
		this(message, true, txtField);
	}

	public ExceptionSaveProblem(String message, boolean requiredToSave, HBTextField txtField) {
		super(message);
		this.requiredToSave = requiredToSave;
		// Building the exception colors the given field as an error, even before it is thrown.
		if (txtField != null) {
			txtField.setColorSchemeError();
		}
	}
	
	public boolean isRequiredToSave() {
		return requiredToSave;
	}
	
	public void setRequiredToSave(boolean requiredToSave) {
		this.requiredToSave = requiredToSave;
	}
	
}
