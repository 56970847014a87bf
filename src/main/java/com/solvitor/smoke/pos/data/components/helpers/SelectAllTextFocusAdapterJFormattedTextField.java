/*
 * Selects all of a formatted text field's contents whenever it gains focus, so typing replaces the
 * old value; losing focus does nothing and leaves the selection as it is.
 */
package com.solvitor.smoke.pos.data.components.helpers;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JFormattedTextField;

public class SelectAllTextFocusAdapterJFormattedTextField extends FocusAdapter implements FocusListener {
	private JFormattedTextField textField;
	
	public SelectAllTextFocusAdapterJFormattedTextField(JFormattedTextField textField) {
		this.textField=textField;
	}
	
	public void focusGained(FocusEvent arg0) {
		textField.selectAll();
	}
	
	@Override
	public void focusLost(FocusEvent arg0) {
	}
}
