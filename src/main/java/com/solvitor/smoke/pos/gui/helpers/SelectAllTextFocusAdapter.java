package com.solvitor.smoke.pos.gui.helpers;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

/**
 * This focus adaptar allow that when the user Tabs to a text component, then all text in the text component is entirely selected and ready to be over written
 */
public class SelectAllTextFocusAdapter extends FocusAdapter implements FocusListener {
	/**
	 * Selects all text on focus so that typed input replaces the current value.
	 */
	private JTextComponent textField = null;
	
	public SelectAllTextFocusAdapter(JTextComponent textField) {
		this.textField = textField;
	}
	
	public void focusGained(FocusEvent e){
		textField.selectAll();
	}
	
	/**
	 * Focus loss deliberately does nothing, leaving the selection as it is.
	 */
	public void focusLost(FocusEvent e){

	}
}
