/*
 * Edits one CRMStatus object in place: its name, active flag and two display colours. The
 * constructor builds the fixed-layout form and copies the status into the name field, the checkbox
 * and a sample label, then puts focus on the name field. The two colour buttons change only the
 * sample label's colours. Save copies the name, the flag and the label's background and foreground
 * back onto the same status object, stores it with updateOrInsert on the global database, and
 * closes the dialog. getCRMStatus returns that same object, so a caller sees the edited values
 * after a save.
 */
package com.solvitor.hellasbae.crm.gui.setup;

import com.solvitor.hellasbae.crm.data.CRMStatus;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Add or edit a status to use for CRM
 *
 */
public class DialogCRMStatusEditor extends SMoKEDialogNoSecurity {

	private static final long serialVersionUID = 5678609721342674448L;

	/**
	 * This is the object that gets edited; loadStatus skips loading when it is null.
	 */
	private CRMStatus status = null;

	private JTextField txtName;
	private HBButton btnSave;
	/**
	 * Checked by default in buildGUI; loadStatus replaces this with the stored flag when a status
	 * is given.
	 */
	private HBCheckBox cbActive = new HBCheckBox("");

	/**
	 * The sample label also holds the colours being edited: saveStore reads its background and
	 * foreground, so colour choices exist only here until they are saved.
	 */
	private HBLabel lblBackground = new HBLabel("Here is a sample of what a status will look like.");

	public DialogCRMStatusEditor(CRMStatus status) {
		this.status = status;

		buildGUI();
		setupGUI();

		// Must come after buildGUI, because it writes into txtName, cbActive and lblBackground,
		// which buildGUI creates.
		loadStatus();

		Utils.setFocusForWindowOnOpen(this, txtName);
		Utils.requestFocus(txtName);

	}

	private void setupGUI() {

	}

	private void buildGUI() {
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		setTitle("Status Editor");
		setBounds(100, 100, 794, 664);
		getContentPane().setLayout(null);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(337, 551, 175, 48);
		contentPane.add(btnClose);

		HBLabel lblName = new HBLabel("Name");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(20, 24, 63, 14);
		contentPane.add(lblName);

		txtName = new JTextField();
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtName.setColumns(10);
		txtName.setBounds(93, 24, 604, 44);
		contentPane.add(txtName);

		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveStore(true);
			}
		});
		btnSave.setBounds(522, 551, 175, 48);
		contentPane.add(btnSave);

		cbActive.setSelected(true);
		cbActive.setBounds(89, 78, 137, 23);
		contentPane.add(cbActive);

		HBLabel label = new HBLabel("Active");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(10, 78, 73, 14);
		contentPane.add(label);

		lblBackground.setBounds(93, 142, 351, 48);
		contentPane.add(lblBackground);

		HBButton btnBackground = new HBButton("Set Background Color");
		btnBackground.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setBackgroundColor();
			}
		});
		btnBackground.setBounds(454, 119, 243, 44);
		contentPane.add(btnBackground);

		HBButton btnForeground = new HBButton("Set Foreground Color");
		btnForeground.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setForegroundColor();
			}
		});
		btnForeground.setBounds(454, 174, 243, 45);
		contentPane.add(btnForeground);
	}

	/**
	 * The chooser opens on the label's current foreground; it returns null on cancel, and in that
	 * case the label is left as it was.
	 */
	protected void setForegroundColor() {
		Color selectedColor = JColorChooser.showDialog(this, "Select a color", lblBackground.getForeground());
		if (selectedColor != null) {
			lblBackground.setFontColor(selectedColor);
		}
	}

	/**
	 * Same pattern as the foreground: the chooser opens on the current background, and cancelling
	 * leaves it unchanged.
	 */
	protected void setBackgroundColor() {
		Color selectedColor = JColorChooser.showDialog(this, "Select a color", lblBackground.getBackground());
		if (selectedColor != null) {
			lblBackground.setBackground(selectedColor);
		}
	}

	/**
	 * Saves without closing the window and reports whether the save went through.
	 */
	private boolean saveSuccessful() {
		return saveStore(false);
	}

	/**
	 * Returns true only when the name check passes and updateOrInsert returns normally. On
	 * ExceptionSaveProblem the message is shown, the dialog stays open and the method returns
	 * false.
	 */
	protected boolean saveStore(boolean closeWindow) {
		boolean saved = false;

		try {
			String statusName = txtName.getText();
			// Only a null or zero-length name is rejected, so a name of just spaces passes. When
			// it is rejected, nothing on status has been changed yet.
			if (statusName == null || statusName.length() == 0) {
				throw new ExceptionSaveProblem("Store must have a name.");
			}

			// The fields are copied onto status before the database call, so the in-memory object
			// already holds the new values when updateOrInsert runs.
			status.setStatus(txtName.getText());
			status.setActive(cbActive.isSelected());

			status.setBackgroundColor(lblBackground.getBackground());
			status.setForegroundColor(lblBackground.getForeground());

			status.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			// Set only after updateOrInsert returns, so closing happens only after a completed
			// store.
			saved = true;
			if (closeWindow) {
				close();
			}
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}

		return saved;
	}

	private void loadStatus() {
		if (status != null) {

			txtName.setText(status.getStatus());
			cbActive.setSelected(status.isActive());

			Color background = status.getBackgroundColor();
			Color foreground = status.getForegroundColor();
			// A missing colour falls back to white for both background and foreground.
			if (background == null) {
				background = Color.WHITE;
			}
			if (foreground == null) {
				foreground = Color.WHITE;
			}

			lblBackground.setBackground(background);
			lblBackground.setForeground(foreground);

		}
	}

	public CRMStatus getCRMStatus() {
		return status;
	}
}
