/*
 * Wraps a Swing ButtonGroup of HBRadioButton members so callers can read and set the single
 * selected button by its text, its own id or its 1-based position, and apply listeners or enabled
 * state to every member at once. Selection relies on the ButtonGroup itself: setting one member
 * selected clears the others, so no method here deselects anything explicitly. Each lookup walks
 * the group's enumeration again instead of keeping a separate index.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public class HBButtonGroupForRadioButton{
	
	//An instance of a group to store all buttons in this instance of the class
	private ButtonGroup bg = new ButtonGroup();
	
	public HBButtonGroupForRadioButton(){

	}
	
	public void add(HBRadioButton button){
		bg.add(button);
	}

	/**
	 * Returns the first selected member, or null when none is selected, for example before any
	 * selection or on an empty group; the cast means every member must be an HBRadioButton.
	 */
	private HBRadioButton getSelectedButton(){
		Enumeration<AbstractButton> buttons = bg.getElements();
		while (buttons.hasMoreElements()) {
	         AbstractButton button = (AbstractButton) buttons.nextElement();

	         if (button.isSelected()) {
	        	 HBRadioButton hrb = (HBRadioButton) button;
	            return hrb;
	         }
	     }
		return null;
	}
	
	public String getSelectedButtonText(){
		String txt = null;
		HBRadioButton b = getSelectedButton();
		if( b != null){		
			txt = b.getText();
		}
		return txt;
	}
	
	public Integer getSelectedButtonId(){
		Integer id = null;
		HBRadioButton b = getSelectedButton();
		if( b != null){		
			id = b.getId();
		}
		return id;
	}
	
	/**
	 * Positions count from 1 over HBRadioButton members only, so an index of 1 selects the first
	 * such button; 0, a negative value, a value past the end or null select nothing and return
	 * null.
	 */
	public HBRadioButton setSelectedIndex(Integer indexToSelect){
		if(indexToSelect != null){
			int i = 0;
			Enumeration<AbstractButton> buttons = bg.getElements();
			while (buttons.hasMoreElements()) {
				AbstractButton button = (AbstractButton) buttons.nextElement();
				if (button instanceof HBRadioButton) {
					HBRadioButton hrb = (HBRadioButton) button;
					i++;
					if(i == indexToSelect.intValue()){
						hrb.setSelected(true);
						return hrb;
					}
				}
			}
		}
		return null;
	}
	
	public HBRadioButton setSelectedButton(HBRadioButton buttonToSelect){
		return setSelectedButton(buttonToSelect, true);
	}
	
	/**
	 * Matching is by id, so any group member with the same id as the passed button is selected;
	 * the passed button must not be null.
	 */
	public HBRadioButton setSelectedButton(HBRadioButton buttonToSelect, boolean selectLowestIdIfNotFound){
		return setSelectedButtonId(buttonToSelect.getId(), selectLowestIdIfNotFound);
	}
	
	public HBRadioButton setSelectedButtonId(Integer idToSelect){
		return setSelectedButtonId(idToSelect, true);
	}
	
	public HBRadioButton setSelectedButtonId(Integer idToSelect, boolean selectLowestIdIfNotFound){
		HBRadioButton hbToSelect = null;
		if(idToSelect != null){
			Enumeration<AbstractButton> buttons = bg.getElements();
			while (buttons.hasMoreElements()) {
				AbstractButton button = (AbstractButton) buttons.nextElement();
				HBRadioButton hrb = (HBRadioButton) button;	
				if(hrb.getId() != null && hrb.getId().equals(idToSelect)){
					hbToSelect = hrb;
					break;
				}
			}
		}
		// Fallback when the id was null or unmatched: buttons with a null id are skipped, and the
		// <= test lets a later tie win, so ids 5, 2, 2 pick the third button.
		if(hbToSelect == null && selectLowestIdIfNotFound){
			Integer lowestId = Integer.MAX_VALUE;
			Enumeration<AbstractButton> buttons = bg.getElements();
			while (buttons.hasMoreElements()) {
				AbstractButton button = (AbstractButton) buttons.nextElement();
				HBRadioButton hrb = (HBRadioButton) button;
				if(hrb.getId() != null && hrb.getId() <= lowestId){
					lowestId = hrb.getId();
					hbToSelect = hrb;
				}
			}
		}
		// If nothing matched and the fallback is off, or the group is empty, no selection changes
		// and null is returned.
		if(hbToSelect != null){
			hbToSelect.setSelected(true);
		}
		return hbToSelect;
	}
	
	
	/**
	 * Add the passed action listener to all buttons
	 * @param al
	 */
	public void addActionListenerToAll(ActionListener al){
		Enumeration<AbstractButton> buttons = bg.getElements();
		while (buttons.hasMoreElements()) {
			AbstractButton button = (AbstractButton) buttons.nextElement();
			button.addActionListener(al);
		}
	}	
	
	/**
	 * Select all this objects buttons should be enabled/disabled
	 * @param enabled
	 */
	public void setEnabled(boolean enabled){
		Enumeration<AbstractButton> buttons = bg.getElements();
		while (buttons.hasMoreElements()) {
			AbstractButton button = (AbstractButton) buttons.nextElement();
			button.setEnabled(enabled);
		}
	}
	
	/**
	 * Check if all this objects buttons are enabled
	 * @return
	 */
	public boolean areAllEnabled(){
		boolean allEnabled = true;
		Enumeration<AbstractButton> buttons = bg.getElements();
		while (buttons.hasMoreElements()) {
			AbstractButton button = (AbstractButton) buttons.nextElement();
			if(!button.isEnabled()){
				allEnabled = false;
				break;
			}
		}
		return allEnabled;
	}
	
}
