/*
 * Swing dialog that edits one call forwarding contact. The constructor takes an existing contact
 * or builds a default one, lays out controls at fixed positions, then copies the contact's fields
 * into them. Linking an account first tries a lookup by the typed phone number and falls back to
 * the account finder, then offers to replace the typed phone and name. Save validates the fields,
 * writes them onto the same contact object, stores it through the database from SmokeUtils and
 * closes. Close drops the reference instead, so getCallForwardingContact tells the caller how the
 * dialog ended.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.dataObjects.CallForwardingContact;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinder;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogSMSCallForwardingEdit extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -5460932345095062483L;
	/**
	 * Edited in place. It becomes null when the dialog is dismissed with Close, and stays set
	 * after a successful save.
	 */
	private CallForwardingContact cfc = null;
	private HBPanel contentPane;

	private HBCheckBox cbActive = new HBCheckBox("Active");
	private HBCheckBox cbOnlyForwardCallsWhenClockedIn = new HBCheckBox("Only Forward Calls when Clocked In");

	private HBLabel lblAccountLinked = new HBLabel();
	private HBTextField txtPhoneNumber;
	private HBTextField txtName;

	public DialogSMSCallForwardingEdit(HBUser user, CallForwardingContact cfc) {
		super(user);
		this.cfc = cfc;

		// A null argument means a new contact, so the other methods can always dereference cfc.
		if (this.cfc == null) {
			this.cfc = new CallForwardingContact(null, true, null, null, null, true);
		}

		// buildGUI must run first because it creates txtName and txtPhoneNumber, which setupGUI
		// fills.
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		txtName.setObject(cfc.getName());
		txtPhoneNumber.setObject(cfc.getPhoneNumber());

		cbActive.setFontSize(16);
		cbActive.setSelected(cfc.isActive());

		cbOnlyForwardCallsWhenClockedIn.setFontSize(16);
		cbOnlyForwardCallsWhenClockedIn.setSelected(cfc.isOnlyWhenClockedIn());

		// With no account id the label is given null, which is the same state accountIdClear
		// leaves.
		HBAccount hbAccount = null;
		if (cfc.getAccountId() != null) {
			hbAccount = SmokeUtils.getDB().getAccountById(cfc.getAccountId());
		}
		lblAccountLinked.setObjectInLabel(hbAccount, true);

		// Runs last so a contact without an employee account overrides the stored clocked-in flag
		// shown just above.
		updateCheckboxBasedUponBeingAnEmployee();
	}

	private void save() {
		try {
			// Each validate call throws ExceptionSaveProblem on bad input. A failing phone number
			// leaves the name already written onto cfc, and the dialog stays open.
			cfc.setName(txtName.validateString());
			cfc.setPhoneNumber(txtPhoneNumber.validatePhoneNumber());

			cfc.setActive(cbActive.isSelected());
			cfc.setOnlyWhenClockedIn(cbOnlyForwardCallsWhenClockedIn.isSelected());

			Object linked = lblAccountLinked.getObjectInLabel();
			// A linked object that is not an HBAccount leaves the stored account id unchanged.
			// Only an empty label clears it.
			if (linked != null) {
				if (linked instanceof HBAccount) {
					HBAccount hbAccount = (HBAccount) linked;
					cfc.setAccountId(hbAccount.getId());
				}
			} else {
				cfc.setAccountId(null);
			}

			cfc.updateOrInsert(SmokeUtils.getDB());
			// bypasses this class's close() so the saved contact is kept
			super.close();
		} catch (ExceptionSaveProblem ex) {
			// The dialog is not closed, so the user can correct the field and press Save again.
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	// MAIN DIALOG
	private void buildGUI() {
		setTitle("Call Forwarding Contact");
		setBounds(100, 100, 1164, 401);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout, every control below is placed by its setBounds call and keeps its
		// size when the dialog is resized.
		contentPane.setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(832, 281, 146, 68);
		contentPane.add(btnClose);

		HBButton btnUserIdSet = new HBButton("Set");
		btnUserIdSet.setFontSize(14);
		btnUserIdSet.setBorderWidth(2);
		btnUserIdSet.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountIdSet();
			}
		});
		btnUserIdSet.setBounds(832, 132, 146, 43);
		contentPane.add(btnUserIdSet);

		cbActive.setBounds(278, 194, 94, 43);
		contentPane.add(cbActive);

		HBLabel lblName = new HBLabel("Name:");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(58, 24, 210, 43);
		contentPane.add(lblName);
		lblName.setFontSize(30);

		HBLabel lblPhoneNumber = new HBLabel("Phone Number:");
		lblPhoneNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPhoneNumber.setFontSize(30);
		lblPhoneNumber.setBounds(58, 78, 210, 43);
		contentPane.add(lblPhoneNumber);

		HBLabel lblAccountLinkedLabel = new HBLabel("Linked to Account:");
		lblAccountLinkedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAccountLinkedLabel.setFontSize(30);
		lblAccountLinkedLabel.setBounds(20, 132, 248, 43);
		contentPane.add(lblAccountLinkedLabel);

		lblAccountLinked.setFontSize(30);
		lblAccountLinked.setBounds(278, 132, 544, 43);
		contentPane.add(lblAccountLinked);

		txtPhoneNumber = new HBTextField(null, "Phone Number", 5, true, false, true);
		txtPhoneNumber.setBounds(278, 78, 298, 43);
		contentPane.add(txtPhoneNumber);
		txtPhoneNumber.setColumns(10);

		txtName = new HBTextField(null, "Name", 1, true, false, true);
		txtName.setColumns(10);
		txtName.setBounds(278, 28, 298, 43);
		contentPane.add(txtName);

		HBButton button = new HBButton("Clear");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				accountIdClear();
			}
		});
		button.setFontSize(14);
		button.setBorderWidth(2);
		button.setBounds(988, 132, 146, 43);
		contentPane.add(button);

		// This default is replaced in setupGUI by the contact's own value.
		cbOnlyForwardCallsWhenClockedIn.setSelected(true);
		cbOnlyForwardCallsWhenClockedIn.setBounds(278, 240, 348, 43);
		contentPane.add(cbOnlyForwardCallsWhenClockedIn);

		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(988, 281, 146, 68);
		contentPane.add(btnSave);
	}

	/**
	 * This path sets cfc to null, so after Close getCallForwardingContact returns null rather than
	 * the edited but unsaved contact.
	 */
	@Override
	protected void close() {
		cfc = null;
		super.close();
	}

	protected void accountIdClear() {
		lblAccountLinked.setObjectInLabel(null, true);
		// Only the in-memory contact changes. Nothing is stored until save runs.
		cfc.setAccountId(null);
		updateCheckboxBasedUponBeingAnEmployee();
	}

	private void updateCheckboxBasedUponBeingAnEmployee() {
		// can't forward calls when clocked in when we aren't an employee
		if (cfc.getUserIdFromAccountId() == null) {
			cbOnlyForwardCallsWhenClockedIn.setSelected(false);
			cbOnlyForwardCallsWhenClockedIn.setEnabled(false);
		} else {
			cbOnlyForwardCallsWhenClockedIn.setEnabled(true);
		}
	}

	protected void accountIdSet() {
		Long phoneNumber = null;

		try {
			// An invalid or empty phone number is ignored here. It only means the quick lookup is
			// skipped and the finder opens instead.
			phoneNumber = txtPhoneNumber.validatePhoneNumber();
		} catch (ExceptionSaveProblem problem) {
			// who cares.
		}

		HBAccount hba = null;
		if (phoneNumber != null) {
			hba = SmokeUtils.getDB().accountGetByPhoneNumber(phoneNumber);
		}
		if (hba != null)// shortcut if they entered a phone number.
		{
			int choice = (JOptionPane.showConfirmDialog(this, "<html>Account located with a phone number of '"
					+ phoneNumber + "'.<br><br>Account Name: " + hba.toString() + "<br><br>Is this who you were going to look for?",
					"Account Found!", JOptionPane.YES_NO_OPTION));
			// JOptionPane returns 0 for yes, 1 for no and -1 when the prompt is closed. Closing
			// the prompt therefore still accepts the found account; only an explicit no falls
			// through to the finder.
			if (choice == 1) { // no.
				hba = null;// search the old fashioned way.
			}
		}

		if (hba == null) { // old fashioned
			// getAccount yields null if nothing is picked, which leaves the current link and the
			// fields untouched.
			DialogAccountFinder finder = new DialogAccountFinder(user, null, null, true, false);
			finder.setLocationRelativeTo(this);
			finder.setVisible(true);
			hba = finder.getAccount();
		}
		if (hba != null) {
			// update the account name label
			lblAccountLinked.setObjectInLabel(hba, true);
			// link the contact to this account
			cfc.setAccountId(hba.getId());

			// can't forward calls when clocked in when we aren't an employee
			if (cfc.getUserIdFromAccountId() == null) {
				JOptionPane.showMessageDialog(this,
						"This person is not an employee. They will receive all calls when active.");
			}
			updateCheckboxBasedUponBeingAnEmployee();

			// Example: the field held 5551234 and the account stores 5559876, so the user is
			// asked. If the field was blank or invalid, the account's number is filled in without
			// asking.
			if (phoneNumber == null) {
				txtPhoneNumber.setObject(hba.getPhoneNumber());
			} else if (!phoneNumber.equals(hba.getPhoneNumber())) {
				int choice = (JOptionPane.showConfirmDialog(this,
						"Do you want to change the phone number from '" + phoneNumber + "' to '" + hba.getPhoneNumber() + "'?",
						"Update phone number?", JOptionPane.YES_NO_OPTION));
				// Here only an explicit yes (0) replaces the number; no or closing the prompt
				// keeps the typed value.
				if (choice == 0) { // yes.
					txtPhoneNumber.setObject(hba.getPhoneNumber());
				}
			}

			String name = null;
			try {
				name = txtName.validateString();
			} catch (ExceptionSaveProblem problem) {
				// who cares.
			}
			// The same rule as the phone number: an empty or invalid name is replaced silently by
			// the account's toString, while a different typed name needs confirmation.
			if (name == null) {
				txtName.setObject(hba.toString());
			} else if (!name.equals(hba.toString())) {
				int choice = (JOptionPane.showConfirmDialog(this, "Do you want to change the name from '" + name + "' to '"
						+ hba.toString() + "'?", "Update name?", JOptionPane.YES_NO_OPTION));
				if (choice == 0) { // yes.
					txtName.setObject(hba.toString());
				}
			}
		}
	}

	/**
	 * Returns the saved contact after Save, null after Close, and whatever state the dialog holds
	 * if read while it is still open.
	 */
	public CallForwardingContact getCallForwardingContact() {
		return cfc;
	}
}
