/*
 * Selects all of a text component's contents whenever it gains focus, so typing replaces the old
 * text; losing focus does nothing.
 */
package com.solvitor.smoke.pos.data.components.helpers;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

public class SelectAllTextFocusAdapter extends FocusAdapter implements FocusListener {
	private JTextComponent textField;
	
	public SelectAllTextFocusAdapter(JTextComponent textField) {
		this.textField=textField;
	}
	
	public void focusGained(FocusEvent arg0) {
		textField.selectAll();
	}
	
	@Override
	public void focusLost(FocusEvent arg0) {
	}
}
