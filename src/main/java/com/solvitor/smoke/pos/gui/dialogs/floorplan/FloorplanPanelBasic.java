/*
 * Default floor plan with two large location buttons and a Setup button. DialogFloorplan turns the
 * button texts into location names, so "Provide Description" maps to "Other" and prompts for a
 * description, while "Unknown" is used as it stands. Layout is absolute, so each button's bounds
 * fix its place.
 */
package com.solvitor.smoke.pos.gui.dialogs.floorplan;

import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupTransactions;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class FloorplanPanelBasic extends FloorplanPanel {
	
	private static final long serialVersionUID = -8322187926459483987L;

	public FloorplanPanelBasic() {
		super(true);
		
		setLayout(null);
		// This exact text is what DialogFloorplan matches to map this button to "Other".
		JButton descriptionButton = new JButton("<html><center>Provide<br>Description</html>");
		descriptionButton.setFont(new Font("Tahoma", Font.PLAIN, 46));
		descriptionButton.setBackground(new Color(204,102,51));
		descriptionButton.setBounds(340,300,865,193);
		add(descriptionButton);
		JButton unknownButton = new JButton("Unknown");
		unknownButton.setFont(new Font("Tahoma", Font.PLAIN, 46));
		unknownButton.setBackground(new Color(204,102,51));
		unknownButton.setBounds(340,65,865,193);
		add(unknownButton);
		
		HBButton button = new HBButton("Setup");
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setupTabs();
			}

		});
		button.setBounds(22,23,104,51);
		add(button);
		
	}

	/**
	 * Opens the transaction setup dialog only when the access check returns a user; a null user
	 * does nothing.
	 */
	protected void setupTabs() {
		HBUser user = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogSetupTransactions.class);
		if (user != null) {
			DialogSetupTransactions dialog = new DialogSetupTransactions(user);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
	}
}
