/*
 * Shows a two-choice radio-button switch inside a small-border secondary HBPanel, where the first
 * button means ON (1) and the second means OFF (0). Each click, and each programmatic selection,
 * recolours the border green when ON is selected and red otherwise. The button group holds the
 * selection by button id.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.smoke.common.Constants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HBPanelRadioButtonOnOff extends HBPanel {
	private static final long serialVersionUID = 7844685981768025894L;
	public static final int OFF = 0;
	public static final int ON = 1;
	private Integer id = null;
	private HBButtonGroupForRadioButton bg = new HBButtonGroupForRadioButton();
	private HBRadioButton rd1 = new HBRadioButton("Option 1");
	private HBRadioButton rd2 = new HBRadioButton("Option 2");
	private boolean updateColor = true;

	public HBPanelRadioButtonOnOff(Integer id, String title) {
		// The default selection id 0 is OFF, so the panel starts with its border red.
		this(id, title, "On", "Off", 0);
	}

	public HBPanelRadioButtonOnOff(String title) {
		this(null, title, "On", "Off", 0);
	}

	public HBPanelRadioButtonOnOff(Integer id, String title, String option1Text, String option2Text, Integer idToSelect) {
		// Passing true for secondary makes setBorderColor write accentColor, which setup then uses
		// for the border.
		super(title, true, true);
		this.id = id;
		buildGUI();
		setupGUI(option1Text, option2Text, idToSelect);
	}

	private void setupGUI(String option1Text, String option2Text, Integer idToSelect) {
		rd1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateColor();
			}
		});

		rd2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateColor();
			}
		});

		// These ids replace the ids the buttons derived from their text, so selection and isOn
		// work whatever labels are used.
		rd1.setId(ON);
		rd2.setId(OFF);

		bg.add(rd1);
		bg.add(rd2);
		rd1.setText(option1Text);
		rd2.setText(option2Text);

		// The colour is refreshed here because setting the selection in code is not assumed to
		// fire the listeners.
		bg.setSelectedButtonId(idToSelect);
		updateColor();
	}

	/**
	 * Skipped while the updateColor flag is false.
	 */
	protected void updateColor() {
		if (updateColor) {
			if (isOn())
				setBorderColor(Constants.GREEN);
			else
				setBorderColor(Constants.RED);
		}
	}

	private void buildGUI() {
		// Uses absolute layout, so both buttons rely on the fixed bounds below.
		setLayout(null);

		rd1.setBounds(17, 15, 70, 23);
		add(rd1);

		rd2.setBounds(96, 15, 70, 23);
		add(rd2);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void addActionListenerToAll(ActionListener al) {
		bg.addActionListenerToAll(al);
	}

	public boolean isOn() {
		// Reads false when nothing is selected.
		return bg.getSelectedButtonId() != null && bg.getSelectedButtonId().equals(ON);
	}

	public void setSelectedButton(int idToSelect) {
		bg.setSelectedButtonId(idToSelect);
		updateColor();
	}
}
