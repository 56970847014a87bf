/*
 * Groups HBRadioButton instances in one Swing ButtonGroup so only one is selected at a time. Code
 * can select a button by 1-based position, by id or by action command, falling back to the lowest
 * id when nothing matches. User clicks and id or action-command selections go through
 * selectionChanged, which reports the group id and the selected button id to an optional callback.
 * setProperty ties the group to a stored integer: it reads the saved id to pick the initial button
 * and registers a listener that writes the current id back after each click. Buttons should be
 * added before setProperty or addActionListenerToAll, since those reach only buttons already in
 * the group.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackRadioButtonGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * Wraps a ButtonGroup of HBRadioButtons and adds selecting a button
 * programmatically, callbacks and property persistence.
 */
public class HBButtonGroupForRadioButton {

	/**
	 * Holds the member buttons; add is the only way in and it accepts only HBRadioButton, so the
	 * casts to HBRadioButton elsewhere hold for every element.
	 */
	private ButtonGroup bg = new ButtonGroup();

	public HBButtonGroupForRadioButton() {
	}

	public void add(HBRadioButton radioButton) {
		bg.add(radioButton);
		// Clicks reach the callback through this listener; programmatic selection calls
		// selectionChanged itself, because setSelected does not fire action events.
		radioButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectionChanged();
			}
		});
	}

	/**
	 * Scans in insertion order and returns the first selected button, or null when the group is
	 * empty or nothing has been selected yet.
	 */
	public HBRadioButton getSelectedButton() {
		Enumeration<AbstractButton> buttons = bg.getElements();
		for (; buttons.hasMoreElements();) {
			AbstractButton button = buttons.nextElement();
			if (button.isSelected()) {
				return (HBRadioButton) button;
			}
		}
		return null;
	}

	public String getSelectedButtonText() {
		String txt = null;
		HBRadioButton b = getSelectedButton();
		if (b != null) {
			txt = b.getText();
		}
		return txt;
	}

	public Integer getSelectedButtonId() {
		Integer id = null;
		HBRadioButton b = getSelectedButton();
		if (b != null) {
			id = b.getId();
		}
		return id;
	}

	/**
	 * Position is 1-based: the counter is incremented before the comparison, so 1 selects the
	 * first button, while 0, negatives, null or a value past the end select nothing and return
	 * null. This path does not call selectionChanged, so the callback is not told.
	 */
	public HBRadioButton setSelectedIndex(Integer indexToSelect) {
		if (indexToSelect != null) {
			int i = 0;
			Enumeration<AbstractButton> buttons = bg.getElements();
			for (; buttons.hasMoreElements();) {
				AbstractButton button = buttons.nextElement();
				if (button instanceof HBRadioButton) {
					HBRadioButton hrb = (HBRadioButton) button;
					i++;
					if (i == indexToSelect) {
						hrb.setSelected(true);
						return hrb;
					}
				}
			}
		}
		return null;
	}

	public HBRadioButton setSelectedButton(HBRadioButton buttonToSelect) {
		return setSelectedButton(buttonToSelect, true);
	}

	public HBRadioButton setSelectedButton(HBRadioButton buttonToSelect, boolean selectLowestIdIfNotFound) {
		// buttonToSelect must not be null because its id is read here; matching is then done by
		// id, so whichever member has that id is selected.
		return setSelectedButtonId(buttonToSelect.getId(), selectLowestIdIfNotFound);
	}

	public HBRadioButton setSelectedButtonId(Integer idToSelect) {
		return setSelectedButtonId(idToSelect, true);
	}

	/**
	 * Picks the first button whose id equals idToSelect, with a null idToSelect matching a button
	 * whose id is also null, then hands off to selectButton.
	 */
	public HBRadioButton setSelectedButtonId(Integer idToSelect, boolean selectLowestIdIfNotFound) {
		HBRadioButton hbToSelect = null;

		Enumeration<AbstractButton> buttons = bg.getElements();
		for (; buttons.hasMoreElements();) {
			AbstractButton button = buttons.nextElement();
			HBRadioButton hrb = (HBRadioButton) button;
			if (idToSelect == null && hrb.getId() == null) {
				hbToSelect = hrb;
				break;
			} else if (hrb.getId() != null && hrb.getId().equals(idToSelect)) {
				hbToSelect = hrb;
				break;
			}

		}

		return selectButton(hbToSelect, selectLowestIdIfNotFound);
	}

	/**
	 * Selects a button by it's action command, and additionally you can choose what
	 * value you want to come of it if it's not found.
	 * 
	 * @param actionCommand
	 * @param selectLowestIdIfNotFound
	 * @return
	 */
	public HBRadioButton setSelectedButtonByActionCommand(String actionCommand, boolean selectLowestIdIfNotFound) {
		HBRadioButton hbToSelect = null;

		// A null action command matches nothing, so it takes the not-found path.
		if (actionCommand != null) {
			Enumeration<AbstractButton> buttons = bg.getElements();
			for (; buttons.hasMoreElements();) {
				AbstractButton button = buttons.nextElement();
				HBRadioButton hrb = (HBRadioButton) button;
				if (hrb.getActionCommand() != null && hrb.getActionCommand().equals(actionCommand)) {
					hbToSelect = hrb;
					break;
				}
			}
		}

		return selectButton(hbToSelect, selectLowestIdIfNotFound);
	}

	/**
	 * Shared tail of the id and action-command lookups. When hbToSelect is null and the fallback
	 * is allowed, the lowest-id button is used; if the result is still null, the selection is left
	 * unchanged and no callback is made. The callback fires even if the chosen button was already
	 * selected.
	 */
	private HBRadioButton selectButton(HBRadioButton hbToSelect, boolean selectLowestIdIfNotFound) {
		if (hbToSelect == null && selectLowestIdIfNotFound) {
			hbToSelect = getButtonWithLowestId();
		}

		if (hbToSelect != null) {
			hbToSelect.setSelected(true);
			selectionChanged();
		}

		return hbToSelect;
	}

	/**
	 * Buttons with a null id are ignored, and the result is null if no button has an id. Because
	 * the test is <=, ties go to the last one: ids 3, 1, 1 return the third button.
	 */
	private HBRadioButton getButtonWithLowestId() {
		HBRadioButton hbToSelect = null;
		Integer lowestId = Integer.MAX_VALUE;
		Enumeration<AbstractButton> buttons = bg.getElements();
		for (; buttons.hasMoreElements();) {
			AbstractButton button = buttons.nextElement();
			HBRadioButton hrb = (HBRadioButton) button;
			if (hrb.getId() != null && hrb.getId() <= lowestId) {
				lowestId = hrb.getId();
				hbToSelect = hrb;
			}
		}
		return hbToSelect;
	}

	public void addActionListenerToAll(ActionListener al) {
		Enumeration<AbstractButton> buttons = bg.getElements();
		for (; buttons.hasMoreElements();) {
			AbstractButton button = buttons.nextElement();
			button.addActionListener(al);
		}
	}

	public void setVisible(boolean visible) {
		Enumeration<AbstractButton> buttons = bg.getElements();
		for (; buttons.hasMoreElements();) {
			AbstractButton button = buttons.nextElement();
			button.setVisible(visible);
		}
	}

	public void setEnabled(boolean enabled) {
		Enumeration<AbstractButton> buttons = bg.getElements();
		for (; buttons.hasMoreElements();) {
			AbstractButton button = buttons.nextElement();
			button.setEnabled(enabled);
		}
	}

	/**
	 * An empty group returns true; the loop stops at the first disabled button.
	 */
	public boolean areAllEnabled() {
		boolean allEnabled = true;
		Enumeration<AbstractButton> buttons = bg.getElements();
		for (; buttons.hasMoreElements();) {
			AbstractButton button = buttons.nextElement();
			if (!button.isEnabled()) {
				allEnabled = false;
				break;
			}
		}
		return allEnabled;
	}

	// ===========================================================
	// Callback Support
	private CallbackRadioButtonGroup callback = null;
	/**
	 * The default comes from Utils.generateRandomNumber; setCallback overwrites it with the
	 * caller's id.
	 */
	private int buttonGroupId = Utils.generateRandomNumber(Integer.MAX_VALUE);

	/**
	 * Use this if your callback serves multiple radio button groups, then you need an id for it.
	 * 
	 * @param buttonGroupId
	 * @param callback
	 */
	public void setCallback(int buttonGroupId, CallbackRadioButtonGroup callback) {
		this.buttonGroupId = buttonGroupId;
		this.callback = callback;
	}

	/**
	 * Override this if the callback needs to include more information
	 */
	protected void selectionChanged() {
		// With no callback set, selection changes are not reported anywhere.
		if (callback != null) {
			callback.selectionChanged(buttonGroupId, getSelectedButtonId());
		}
	}

	public int getButtonGroupId() {
		return buttonGroupId;
	}

	/**
	 * A null selectedButtonId yields false, even for a button whose own id is null.
	 */
	public static boolean isThisButtonSelected(Integer selectedButtonId, HBRadioButton hbRadioButton) {
		return (selectedButtonId != null && selectedButtonId.equals(hbRadioButton.getId()));
	}

	/**
	 * Stays null until setProperty is called; while it is null, save writes nothing.
	 */
	private String propertyName = null;

	/**
	 * Use this to select the appropriate button, then additionally if the selection changes at any time, 
	 * store that value in the application properties file. 
	 * 
	 * @param propertyName
	 * @param defaultValueIfPropertyIsMissing
	 */
	public void setProperty(String propertyName, Integer defaultValueIfPropertyIsMissing) {
		this.propertyName = propertyName;

		Integer selected = defaultValueIfPropertyIsMissing;
		// A stored value wins, and the default is used only when the property is missing.
		Integer id = SMoKEProperties.getIntegerValueNullIfMissing(this.propertyName);
		if (id != null) {
			selected = id;
		}

		// Registered only on the buttons present now, so buttons added later do not trigger a
		// save.
		addActionListenerToAll(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});

		// Selecting here does not run the save listener, since setSelected fires no action event;
		// the stored value changes only after a click or an explicit save. If the id matches no
		// button, the lowest-id button is chosen.
		setSelectedButtonId(selected);

	}

	/**
	 * Writes the selected id under propertyName; the id is null when nothing is selected.
	 */
	public void save() {
		if (propertyName != null) {
			SMoKEProperties.setValue(propertyName, getSelectedButtonId());
		}
	}

}
