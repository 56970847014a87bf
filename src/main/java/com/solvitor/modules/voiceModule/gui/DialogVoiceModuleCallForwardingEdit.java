/*
 * Lets a user edit one call forwarding contact in a dialog: its name, phone number, active flag,
 * clocked-in-only flag and linked account. The constructor builds the widgets, then fills them
 * from the contact. save validates the fields, copies them into the contact, persists it with
 * updateOrInsert and closes. The Set and Clear buttons link or unlink an account, and the
 * clocked-in checkbox is enabled only when that account resolves to a user id. Close nulls the
 * contact, but save closes through the superclass, so getCallForwardingContact returns the contact
 * only after a save.
 */
package com.solvitor.modules.voiceModule.gui;

import com.solvitor.modules.voiceModule.data.CallForwardingContact;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogVoiceModuleCallForwardingEdit extends SMoKEDialogWithEscape {
	
	private static final long serialVersionUID = -5460932345095062483L;

	/**
	 * Contact being edited in place; the dialog writes directly into this object rather than a
	 * copy.
	 */
	private CallForwardingContact cfc = null;
	private HBPanel contentPane;
	private HBCheckBox cbActive = new HBCheckBox("Active");
	private HBCheckBox cbOnlyForwardCallsWhenClockedIn = new HBCheckBox("Only Forward Calls when Clocked In");
	/**
	 * Holds the linked HBAccount as its object, which save reads back to decide the account id.
	 */
	private HBLabel lblAccountLinked = new HBLabel();
	private HBTextField txtPhoneNumber;
	private HBTextField txtName;
	
	public DialogVoiceModuleCallForwardingEdit(HBUser user, CallForwardingContact cfc) {
		super(user);
		this.cfc = cfc;
		
		// Opening the dialog with no contact edits a freshly created, unsaved one, which
		// updateOrInsert later persists.
		if(this.cfc == null) {
			// Create a new CFC
			this.cfc = new CallForwardingContact(null, true, null, null, null, true);
		}
		
		// buildGUI must run first because setupGUI writes into the text fields that buildGUI
		// creates.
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
		
		HBAccount hbAccount = null;
		// Without an account id the label is given null, so it shows no linked account.
		if(cfc.getAccountId() != null) {
			hbAccount = SmokeUtils.getDB().accountGetById(cfc.getAccountId());
		}
		lblAccountLinked.setObjectInLabel(hbAccount, true);
		
		// Runs after the checkbox is loaded from the contact, so a contact with no employee link
		// always shows it unchecked and disabled.
		updateCheckboxBasedUponBeingAnEmployee();
	}
	
	private void save() {
		// Fields are copied one at a time, so if phone validation throws, the new name is already
		// in cfc, though nothing is persisted and the dialog stays open.
		try {
			cfc.setName(txtName.validateString());
			cfc.setPhoneNumber(txtPhoneNumber.validatePhoneNumber());
			cfc.setActive(cbActive.isSelected());
			cfc.setOnlyWhenClockedIn(cbOnlyForwardCallsWhenClockedIn.isSelected());
			
			Object o = lblAccountLinked.getObjectInLabel();
			// An object in the label that is not an HBAccount leaves the account id unchanged;
			// only an empty label clears it.
			if(o != null) {
				if(o instanceof HBAccount) {
					HBAccount hbAccount = (HBAccount)o;
					cfc.setAccountId(hbAccount.getId());
				}
			} else {
				cfc.setAccountId(null);
			}
			
			cfc.updateOrInsert(SmokeUtils.getDB());
			
			// Calls the superclass close, skipping the override, so cfc stays set for
			// getCallForwardingContact.
			super.close();
		}
		catch(ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	
	private void buildGUI() {
		
		setTitle("Call Forwarding Cotact");
		setBounds(100, 100, 1164, 401);
		contentPane = new HBPanel(new Object());
		this.setContentPane(contentPane);
		// With no layout manager, every widget is placed by its own setBounds.
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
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
			public void actionPerformed(ActionEvent event) {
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
			public void actionPerformed(ActionEvent event) {
				accountIdClear();
			}
		});
		button.setFontSize(14);
		button.setBorderWidth(2);
		button.setBounds(988, 132, 146, 43);
		contentPane.add(button);
		
		// This default only lasts until setupGUI loads the contact's own value.
		cbOnlyForwardCallsWhenClockedIn.setSelected(true);
		cbOnlyForwardCallsWhenClockedIn.setBounds(278, 240, 348, 43);
		contentPane.add(cbOnlyForwardCallsWhenClockedIn);
		
		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				save();
			}
		});
		btnSave.setBounds(988, 281, 146, 68);
		contentPane.add(btnSave);
		
	}
	
	@Override
	protected void close() {
		// Clearing cfc makes getCallForwardingContact return null, marking the dialog as closed
		// without saving.
		cfc = null;
		super.close();
	}
	
	protected void accountIdClear() {
		lblAccountLinked.setObjectInLabel(null, true);
		// The account id must be cleared before the employee check, which reads it from cfc.
		cfc.setAccountId(null);
		updateCheckboxBasedUponBeingAnEmployee();
	}
	
	/**
	 * For an employee the checkbox is only enabled; its current selection is kept.
	 */
	private void updateCheckboxBasedUponBeingAnEmployee() {
		if(cfc.getUserIdFromAccountId() == null) {
			// Not an employee, so all calls are forwarded.
			cbOnlyForwardCallsWhenClockedIn.setSelected(false);
			cbOnlyForwardCallsWhenClockedIn.setEnabled(false);
		} else {
			// Is an employee so we can turn on this feature.
			cbOnlyForwardCallsWhenClockedIn.setEnabled(true);
		}
	}

	protected void accountIdSet() {
		
		Long phoneNumber = null;
		// An empty or invalid phone number gives null here, so the lookup by phone is skipped.
		try {
			phoneNumber = txtPhoneNumber.validatePhoneNumber();
		} catch (ExceptionSaveProblem p) { }
		
		HBAccount hba = null;
		
		if(phoneNumber != null) {
			// Search for an account with this phone number
			hba = SmokeUtils.getDB().accountGetByPhoneNumber(phoneNumber);
		}
		
		// Found an account?
		if(hba != null) {
			int fb = JOptionPane.showConfirmDialog(this, "<html>Account located with a phone number of '" + phoneNumber + "'.<br><br>Account Name: " + hba.toString() + "<br><br>Is this who you were going to look for?", "Account Found!", JOptionPane.YES_NO_OPTION);
			// Only an explicit No rejects the match; closing the confirm dialog keeps the found
			// account.
			if(fb == JOptionPane.NO_OPTION) {
				hba = null;
			}
		}
		
		// None found or rejected, let the user pick one
		if(hba == null) {
			// Falls back to the account finder; if it also returns null, nothing below changes.
			hba = MiscFunctions.accountFinderSelect(user);
		}
		
		if(hba != null) {
			lblAccountLinked.setObjectInLabel(hba, true);
			// Set before getUserIdFromAccountId is called, since that lookup works from the
			// contact's account id.
			cfc.setAccountId(hba.getId());
			
			// Is this account an employee?
			if(cfc.getUserIdFromAccountId() == null) {
				JOptionPane.showMessageDialog(this, "This person is not an employee. They will receive all calls when active.");
			}
			
			updateCheckboxBasedUponBeingAnEmployee();
			
			// A blank or invalid phone number is replaced without asking; a different valid number
			// needs confirmation.
			if(phoneNumber == null) {
				txtPhoneNumber.setObject(hba.getPhoneNumber());
			}
			else if(!phoneNumber.equals(hba.getPhoneNumber())) {
				// Ask if we should change it
				int fb = JOptionPane.showConfirmDialog(this, "Do you want to change the phone number from '" + phoneNumber + "' to '" + hba.getPhoneNumber() + "'?", "Update phone number?", JOptionPane.YES_NO_OPTION);
				if(fb == JOptionPane.YES_OPTION) {
					txtPhoneNumber.setObject(hba.getPhoneNumber());
				}
			}
			
			String name = null;
			// Same rule as the phone number: a blank or invalid name is filled from the account's
			// toString, a different one only on Yes.
			try {
				name = txtName.validateString();
			} catch (ExceptionSaveProblem p) { }
			
			if(name == null) {
				txtName.setObject(hba.toString());
			}
			else if(!name.equals(hba.toString())) {
				// Ask if we should change it
				int fb = JOptionPane.showConfirmDialog(this, "Do you want to change the name from '" + name + "' to '" + hba.toString() + "'?", "Update name?", JOptionPane.YES_NO_OPTION);
				if(fb == JOptionPane.YES_OPTION) {
					txtName.setObject(hba.toString());
				}
			}
			
		}
	
	}
	
	public CallForwardingContact getCallForwardingContact() {
		return cfc;
	}
}
