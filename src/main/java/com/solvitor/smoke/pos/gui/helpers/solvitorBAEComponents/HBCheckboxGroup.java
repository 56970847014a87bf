package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;

/**
 * A group of buttons. You can assign any abstract button to a group. You cannot
 * handle events individually but you can add an ActionListener to every button
 * by using .addActionListenerToAll(listener) once buttons are in the group.
 */
public class HBCheckboxGroup {

	private ArrayList<AbstractButton> group = new ArrayList<AbstractButton>();

	public void add(AbstractButton abstractButton) {
		group.add(abstractButton);
	}

	public ArrayList<AbstractButton> getSelectedButtons() {

		ArrayList<AbstractButton> selectedButtons = new ArrayList<AbstractButton>();

		for (AbstractButton button : group) {
			if (button.isSelected()) {
				selectedButtons.add(button);
			}
		}

		return selectedButtons;
	}

	/**
	 * Returns the action commands of selected buttons. For HBCheckBox this is the unwrapped text.
	 */
	public ArrayList<String> getSelectedButtonsActionCommands() {

		ArrayList<String> selectedButtons = new ArrayList<String>();

		for (AbstractButton button : group) {
			if (button.isSelected()) {
				selectedButtons.add(button.getActionCommand());
			}
		}

		return selectedButtons;
	}

	/**
	 * Only buttons already in the group get the listener. Buttons added later do not.
	 */
	public void addActionListenerToAll(ActionListener al) {
		for (AbstractButton button : group) {
			button.addActionListener(al);
		}
	}

}
