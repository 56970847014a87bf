/*
 * Presents the backup module's description with two choices. Decline only closes the dialog.
 * Activate asks ModuleFactory to switch on module 1, with an expiry ten years from now and a note
 * saying who asked and when. The dialog does not close itself after activation.
 */
package com.solvitor.modules.backupModule;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogModuleBackup extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 821883268181877482L;
	private static final Logger LOGGER = LogManager.getLogger();
	private HBPanel contentPane;
	private HBButton btnActivate = new HBButton("Activate");

	public DialogModuleBackup(HBUser user) {
		super(user);
		buildGUI();
		setupGUI();
	}
	
	private void setupGUI() {
		
	}
	
	private void buildGUI() {
		setTitle("Label Ordering");
		setBounds(0, 0, 726, 583);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// A null layout means each widget below relies on its own setBounds call.
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Decline");
		btnCancel.setBounds(362, 298, 331, 93);
		contentPane.add(btnCancel);
		
		// Declining changes nothing; it only closes the dialog.
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		HBLabel lblNotes = new HBLabel("<html>The Backup Module will backup your data at the end of each business day. If for some reason a backup fails, then it will notify you that the backup did not occur. It also will allow you to send a current snapshot of your database to the Support Team for debugging your system. If Support needs your database to fix an issue specifically for you, then it will cost $15 to get a copy of the database. If you have this module, then there is no charge. The charge for the module is $60.00 per year.</html>");
		lblNotes.setVerticalAlignment(SwingConstants.TOP);
		lblNotes.setHorizontalAlignment(SwingConstants.LEFT);
		lblNotes.setFontSize(18);
		lblNotes.setFontName("Consolas");
		// The description label is tall and top-aligned so the long HTML text wraps downward
		// inside its fixed box.
		lblNotes.setBounds(21, 107, 675, 193);
		contentPane.add(lblNotes);
		
		btnActivate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// module id 1 is the backup module
				activateModule(Integer.valueOf(1));
			}
		});
		btnActivate.setBounds(21, 298, 331, 93);
		contentPane.add(btnActivate);
		
		HBLabel lblTitle = new HBLabel("Backup Module");
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(60);
		lblTitle.setFontColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		lblTitle.setBounds(21, 11, 675, 85);
		contentPane.add(lblTitle);
	}
	/**
	 * The expiry is the current time plus ten years, and the values 2 and false are passed on
	 * unchanged. The note begins with the current timestamp, giving "<timestamp> - <user>
	 * Requested Module Activation".
	 */
	protected void activateModule(Integer moduleId) {
		DateTime now = new DateTime();
		ModuleFactory.changeModule(moduleId, now.plusYears(10), 2, false, now + " - "  + user.toString() + " Requested Module Activation");
	}
}
