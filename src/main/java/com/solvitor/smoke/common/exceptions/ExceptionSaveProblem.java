/*
 * Html-wrapped save failure that carries a requiredToSave flag; when it is built with a text
 * field, the constructor also switches that field to its error colour scheme.
 */
package com.solvitor.smoke.common.exceptions;

import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTextField;

public class ExceptionSaveProblem extends ExceptionSmokeBasic {
	private static final long serialVersionUID = 5056883222807917792L;
	
	private boolean requiredToSave = false;

	/**
	 * Both shorter constructors pass true, so only the three-argument form can build a problem
	 * with requiredToSave false.
	 */
	public ExceptionSaveProblem (String message) {
		this (message, true, null);
	}
	
	public ExceptionSaveProblem (String message, HBTextField txtField) {
		this (message, true, txtField);
	}
	
	public ExceptionSaveProblem (String message, boolean requiredToSave, HBTextField txtField) {
		super(message);
		this.requiredToSave = requiredToSave;
		// With a null field, no field is marked and only the message is kept.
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
