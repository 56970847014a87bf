/*
 * Lets the user choose a type and a how-to-send mode (NONE, TO, CC or BCC) for an
 * ExternalEmailsToSend entry. The constructor builds the absolutely positioned widgets, fills both
 * combo boxes and then preselects the entry's current values. Save writes the choices into the
 * passed-in entry, or into a new entry when none was given, and closes through the base class.
 * Cancel goes through the overridden close, which clears the held reference, so after the dialog
 * closes getExternalEmail returns the saved entry or null.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.messaging.ExternalEmailsToSend;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogExternalEmailHowToSendEdit extends SMoKEDialogWithEscape {

	//////////	BEGIN VARIABLE DECLARATION	//////////
	private static final long serialVersionUID = 5643471893494914926L;
	//	DATABASE CONNECTION
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	//	FIELDS
	private ExternalEmailsToSend externalEmailsToSend = null;

	//	GUI
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave;
	private JComboBox<String> cboType = new JComboBox<String>();
	private JComboBox<String> cboHowToSend = new JComboBox<String>();

	//////////	END VARIABLE DECLARATION	//////////

	public DialogExternalEmailHowToSendEdit(HBUser user,
			ExternalEmailsToSend externalEmailsToSend,
			HashSet<String> typesToDisallow) {
		super(user);
		this.externalEmailsToSend = externalEmailsToSend;
		buildGUI();
		// Filling the combos must come before loading, because setSelectedItem on a non-editable
		// JComboBox leaves the selection unchanged for a value that is not yet among its items.
		setupGUI(typesToDisallow);
		loadExternalEmailsToSend();
	}

	private void setupGUI(HashSet<String> typesToDisallow) {
		// A type in typesToDisallow is skipped unless it equals the entry's own type, so an entry
		// keeps its current type even when that type is disallowed; a null set disallows nothing.
		for (String type : ExternalEmailsToSend.TYPES) {
			boolean add = true;
			//	Check if the type is in the list of types to disable from select.
			if ((null != typesToDisallow) && typesToDisallow.contains(type)) {
				add = false;
			}

			//	The current type on this external email always needed.
			if (null != externalEmailsToSend && externalEmailsToSend.getType().equals(type)) {
				add = true;
			}

			if (add) {
				cboType.addItem(type);
			}
		}
		// These four strings are the only how-to-send values this dialog can store.
		cboHowToSend.addItem("NONE");
		cboHowToSend.addItem("TO");
		cboHowToSend.addItem("CC");
		cboHowToSend.addItem("BCC");
	}

	private void buildGUI() {
		setTitle("External Email Type and How to Send Information");
		setBounds(100, 100, 570, 214);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(276, 115, 128, 48);
		contentPanel.add(btnClose);

		HBLabel lblName = new HBLabel("Type");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(10, 23, 93, 35);
		contentPanel.add(lblName);

		HBLabel lblWebsite = new HBLabel("How to Send");
		lblWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWebsite.setBounds(20, 69, 83, 35);
		contentPanel.add(lblWebsite);

		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveExternalEmail();
			}
		});
		btnSave.setBounds(414, 115, 128, 48);
		contentPanel.add(btnSave);

		cboType.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboType.setBounds(116, 23, 426, 35);
		contentPanel.add(cboType);

		cboHowToSend.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboHowToSend.setBounds(116, 69, 426, 35);
		contentPanel.add(cboHowToSend);
	}

	/**
	 * Saves the two combo choices into the entry and closes the dialog, or shows a message and
	 * leaves the dialog open when a choice is missing.
	 */
	protected void saveExternalEmail() {
		String type = null;
		String howToSend = null;

		try {
			// Adding the first item to a combo selects it, so the index is negative only when the
			// combo is empty, for example when every type is disallowed and no entry was passed
			// in.
			if (cboType.getSelectedIndex() < 0) {
				throw new ExceptionSaveProblem("Must select a type.");
			}
			if (cboHowToSend.getSelectedIndex() < 0) {
				throw new ExceptionSaveProblem("Must select how to send.");
			}
			type = cboType.getItemAt(cboType.getSelectedIndex());
			howToSend = cboHowToSend.getItemAt(cboHowToSend.getSelectedIndex());

			//	If this is a new EmailToSend, create one; otherwise update the existing one.
			if (externalEmailsToSend == null) {
				// A new entry starts with all four constructor arguments null, and only type and
				// howToSend are filled in here.
				externalEmailsToSend =
					new ExternalEmailsToSend(null, null, null, null);
			}
			externalEmailsToSend.setType(type);
			externalEmailsToSend.setHowToSend(howToSend);
			// Calls the base close directly and skips this class's override, so
			// externalEmailsToSend keeps the saved entry for the caller.
			super.close();
		}
		catch (ExceptionSaveProblem e) {
			// A validation failure only shows the message; nothing has been written to the entry
			// at that point.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	public ExternalEmailsToSend getExternalEmail() {
		return externalEmailsToSend;
	}

	@Override
	protected void close() {
		// Clearing the reference is how a cancel is reported: getExternalEmail then returns null,
		// and the entry passed in stays unchanged.
		externalEmailsToSend = null;
		super.close();
	}

	private void loadExternalEmailsToSend() {
		// With no entry, both combos keep their first item. A stored value that is not among the
		// items also leaves the first item selected.
		if (null != externalEmailsToSend) {
			cboType.setSelectedItem(externalEmailsToSend.getType());
			cboHowToSend.setSelectedItem(externalEmailsToSend.getHowToSend());
		}
	}
}
