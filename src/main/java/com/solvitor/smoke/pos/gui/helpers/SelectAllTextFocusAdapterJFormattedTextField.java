package com.solvitor.smoke.pos.gui.helpers;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JFormattedTextField;

/**
 * This focus adaptar allow that when the user Tabs to a text component, then all text in the text component is entirely selected and ready to be over written
 */
public class SelectAllTextFocusAdapterJFormattedTextField extends FocusAdapter implements FocusListener {
	/**
	 * Holds the formatted field whose entire text is selected when it gains focus.
	 */
	private JFormattedTextField textField = null;
	
	public SelectAllTextFocusAdapterJFormattedTextField(JFormattedTextField textField) {
		this.textField = textField;
	}
	
	public void focusGained(FocusEvent e){
		textField.selectAll();
	}
	
	/**
	 * Focus loss deliberately does nothing.
	 */
	public void focusLost(FocusEvent e){

	}
}
