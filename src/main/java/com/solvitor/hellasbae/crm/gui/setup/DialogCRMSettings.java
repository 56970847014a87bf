/*
 * Shows a fixed-layout CRM settings dialog whose buttons each open another setup dialog, placed
 * relative to this one. The three status buttons call setupStatus with their level (1, 2 or 3),
 * which opens a status selector for that level with false as its second argument. The profiles
 * button opens the profile viewer and passes it the user given to the constructor. The close
 * button closes this dialog.
 */
package com.solvitor.hellasbae.crm.gui.setup;

import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This dialog is used to setup CRM: the three status levels and the status
 * profiles
 * 
 */
public class DialogCRMSettings extends SMoKEDialogNoSecurity {

	private static final long serialVersionUID = 1922390649561810390L;
	/**
	 * Kept only so it can be handed to the profile viewer; this class never reads it otherwise and
	 * does not check it for null.
	 */
	private HBUser user = null;

	public DialogCRMSettings(HBUser user) {
		this.user = user;

		buildGUI();
		setupGUI();
	}

	private void setupGUI() {

	}

	private void buildGUI() {
		HBPanel contentPane = new HBPanel(new Object());
		// With a null layout, every control is placed by its own setBounds call below, so moving
		// or resizing a control means editing its coordinates by hand.
		contentPane.setLayout(null);
		setContentPane(contentPane);

		setTitle("CRM Settings");
		setBounds(100, 100, 794, 664);
		getContentPane().setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(337, 551, 175, 48);
		contentPane.add(btnClose);

		HBButton btnStatus1 = new HBButton("Setup<br>Status<br>1");
		btnStatus1.setBounds(24, 26, 195, 128);
		contentPane.add(btnStatus1);

		HBButton btnSetupstatusprofiles = new HBButton("Setup<br>Status<br>Profiles");
		btnSetupstatusprofiles.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupStatusProfiles();
			}
		});
		btnSetupstatusprofiles.setBounds(24, 165, 195, 128);
		contentPane.add(btnSetupstatusprofiles);

		HBButton btnStatus2 = new HBButton("Setup<br>Status<br>2");
		btnStatus2.setBounds(229, 26, 195, 128);
		contentPane.add(btnStatus2);

		HBButton btnStatus3 = new HBButton("Setup<br>Status<br>3");
		btnStatus3.setBounds(434, 26, 195, 128);
		contentPane.add(btnStatus3);

		// The status listeners are attached after all three buttons exist, and each one passes its
		// fixed level number, so button n always opens the selector for level n.
		btnStatus1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupStatus(1);
			}
		});
		
		btnStatus2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupStatus(2);
			}
		});
		
		btnStatus3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupStatus(3);
			}
		});

	}

	/**
	 * Nothing is read back from the viewer; any changes are made inside that dialog.
	 */
	protected void setupStatusProfiles() {
		// Create new dialog:
		DialogCRMStatusProfileViewer d = new DialogCRMStatusProfileViewer(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * The profile editor opens the same selector with true and reads its chosen statuses
	 * afterwards, while this call passes false and ignores any result.
	 */
	protected void setupStatus(int level) {
		// Create new dialog:
		DialogCRMStatusSelector d = new DialogCRMStatusSelector(level,false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
}
