/*
 * Edits one external email contact: its active flag, first and last name, address, free-text
 * description and a table of email types, each paired with how it is sent. The constructor builds
 * the widgets, attaches validation to the three text fields and fills them from the given contact.
 * When null is passed it creates a new contact instead, so the externalEmail field is set for as
 * long as the dialog is open. Table rows are added and edited through a separate how-to-send
 * dialog, and the table's selection callback enables the edit and remove buttons. Save validates
 * the form, copies it into the contact, sends a welcome message when the contact has no id, stores
 * it and closes. Cancel goes through the overridden close, which clears the contact so that
 * getExternalEmail reports null.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.messaging.ExternalEmail;
import com.solvitor.smoke.pos.common.messaging.ExternalEmailsToSend;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogExternalEmailEdit extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 5643471893494914926L;

	/**
	 * Database handle fetched once at construction; save passes it to updateOrInsert.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * Holds the contact being edited. loadExternalEmail replaces a null with a new instance, and
	 * only close sets it back to null.
	 */
	private ExternalEmail externalEmail = null;

	private HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave;
	private HBCheckBox cbActive = new HBCheckBox("");
	private HBTextField txtFirstName;
	private HBTextField txtLastName;
	private HBTextField txtEmail;
	private JTextArea txtDescription;
	private HBTable tableEmailsToSend;
	/**
	 * The edit and remove buttons are fields rather than locals because the selection callback
	 * toggles them; both start disabled after loading.
	 */
	private HBButton btnExternalEmailToSendRemove = new HBButton("-");
	private HBButton btnExternalEmailToSendEdit = new HBButton("*");

	public DialogExternalEmailEdit(HBUser user, ExternalEmail externalEmail) {
		super(user);
		this.externalEmail = externalEmail;
		buildGUI();
		setupGUI();
		loadExternalEmail();
		Utils.setFocusForWindowOnOpen(this, txtFirstName);
	}

	private void setupGUI() {
		// Each required field gets a display name and live validation. The later validateString
		// and validateEmail calls throw ExceptionSaveProblem, which both save and the test send
		// catch.
		txtFirstName.setFieldName("First Name");
		txtFirstName.setRequireValue(true);
		txtFirstName.setLiveValidation();
		txtLastName.setFieldName("Last Name");
		txtLastName.setRequireValue(true);
		txtLastName.setLiveValidation();
		txtEmail.setFieldName("Email");
		txtEmail.setRequireValue(true);
		txtEmail.setLiveValidation();
	}

	private void buildGUI() {
		setTitle("External Email Information");
		setBounds(100, 100, 745, 722);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(451, 625, 128, 48);
		contentPanel.add(btnClose);

		HBLabel lblName = new HBLabel("Name");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(10, 44, 93, 14);
		contentPanel.add(lblName);

		HBLabel lblWebsite = new HBLabel("Email");
		lblWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWebsite.setBounds(20, 99, 83, 14);
		contentPanel.add(lblWebsite);

		txtEmail = new HBTextField(6, false);
		txtEmail.setColumns(10);
		txtEmail.setBounds(113, 99, 604, 44);
		contentPanel.add(txtEmail);

		HBLabel lblDescription = new HBLabel("<html><P ALIGN=\"right\">Description</html>");
		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription.setBounds(10, 156, 93, 44);
		contentPanel.add(lblDescription);

		txtFirstName = new HBTextField();
		txtFirstName.setColumns(10);
		txtFirstName.setBounds(113, 44, 290, 44);
		contentPanel.add(txtFirstName);

		txtLastName = new HBTextField();
		txtLastName.setColumns(10);
		txtLastName.setBounds(415, 44, 302, 44);
		contentPanel.add(txtLastName);
		{
			btnSave = new HBButton("Save");
			btnSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveExternalEmail();
				}
			});
			btnSave.setBounds(589, 625, 128, 48);
			contentPanel.add(btnSave);
		}

		HBButton btnSendTest = new HBButton("Send Test Message");
		btnSendTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendTestMessages();
			}
		});
		btnSendTest.setBounds(113, 625, 240, 48);
		contentPanel.add(btnSendTest);

		HBLabel lblEmailsToSend = new HBLabel(true, true, "Emails<br>to<br>Send");
		lblEmailsToSend.setVerticalAlignment(SwingConstants.TOP);
		lblEmailsToSend.setHorizontalAlignment(SwingConstants.RIGHT);
		lblEmailsToSend.setBounds(10, 375, 93, 48);
		contentPanel.add(lblEmailsToSend);

		JScrollPane scrollPaneDescription = new JScrollPane();
		scrollPaneDescription.setBounds(113, 153, 604, 211);
		contentPanel.add(scrollPaneDescription);

		txtDescription = new JTextArea();
		scrollPaneDescription.setViewportView(txtDescription);
		txtDescription.setWrapStyleWord(true);
		txtDescription.setLineWrap(true);
		txtDescription.setColumns(10);

		HBLabel lblActive = new HBLabel("Active");
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setBounds(10, 19, 93, 14);
		contentPanel.add(lblActive);
		cbActive.setBounds(108, 14, 28, 23);
		contentPanel.add(cbActive);

		JScrollPane scrollPaneEmailsToSend = new JScrollPane();
		scrollPaneEmailsToSend.setBounds(113, 375, 541, 179);
		contentPanel.add(scrollPaneEmailsToSend);

		// The metadata takes this dialog as its callback, which is how
		// doSomethingWhenTableIsSelected below receives selection events.
		HBTableMetaData metaData = ExternalEmailsToSend.getMetaData(user, this, ExternalEmailsToSend.MDI_BASIC);
		tableEmailsToSend = new HBTable(metaData);
		scrollPaneEmailsToSend.setViewportView(tableEmailsToSend);

		HBButton btnExternalEmailToSendAdd = new HBButton("+");
		btnExternalEmailToSendAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				externalEmailToSendAdd();
			}
		});
		btnExternalEmailToSendAdd.setBounds(664, 375, 53, 53);
		contentPanel.add(btnExternalEmailToSendAdd);
		btnExternalEmailToSendRemove.setBounds(664, 501, 53, 53);
		contentPanel.add(btnExternalEmailToSendRemove);
		btnExternalEmailToSendRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				externalEmailToSendRemove();
			}
		});

		btnExternalEmailToSendEdit.setBounds(664, 439, 53, 53);
		contentPanel.add(btnExternalEmailToSendEdit);
		btnExternalEmailToSendEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				externalEmailToSendEdit();
			}
		});
	}

	/**
	 * Collects the distinct type of every row in the table; add and edit both pass this set to the
	 * how-to-send dialog.
	 */
	private HashSet<String> getTypes() {
		HashSet<String> types = new HashSet<String>();
		for (HBObject hbo : tableEmailsToSend.getObjects()) {
			ExternalEmailsToSend eets = (ExternalEmailsToSend) hbo;
			types.add(eets.getType());
		}
		return types;
	}

	protected void externalEmailToSendAdd() {
		DialogExternalEmailHowToSendEdit d = new DialogExternalEmailHowToSendEdit(user, null, getTypes());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ExternalEmailsToSend eets = d.getExternalEmail();
		// A null result means the how-to-send dialog returned nothing, so no row is added.
		if (eets != null) {
			tableEmailsToSend.addRow(eets);
		}
	}

	protected void externalEmailToSendEdit() {
		HBObject hbo = tableEmailsToSend.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row");
		} else {
			ExternalEmailsToSend eets = (ExternalEmailsToSend) hbo;
			DialogExternalEmailHowToSendEdit d = new DialogExternalEmailHowToSendEdit(user, eets, getTypes());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ExternalEmailsToSend eetsUpdated = d.getExternalEmail();
			if (eetsUpdated != null) {
				tableEmailsToSend.updateSelectedRow(eets);
			}
		}
	}

	protected void externalEmailToSendRemove() {
		HBObject hbo = tableEmailsToSend.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row");
		} else {
			tableEmailsToSend.removeSelectedRow();
		}
	}

	/**
	 * Gathers every how-to-send value except NONE. If none are left, the user is told to add one
	 * and nothing is sent.
	 */
	protected void sendTestMessages() {
		LinkedList<String> howToSends = new LinkedList<String>();
		for (HBObject hbo : tableEmailsToSend.getObjects()) {
			ExternalEmailsToSend eets = (ExternalEmailsToSend) hbo;
			if (!eets.getHowToSend().equals("NONE")) {
				howToSends.add(eets.getHowToSend());
			}
		}

		if (howToSends.size() == 0) {
			JOptionPane.showMessageDialog(this, "Must add an email type and how to send it.");
		} else {
			try {
				// A failed validation throws before anything is sent and is shown as a message. On
				// success the address is copied into the contact, but the contact is not stored
				// here.
				externalEmail.setEmail(txtEmail.validateEmail());
				HTMLEmail email = new HTMLEmail();
				email.addLine("This is a test email message from " + SMoKEMetaData.getSystemName() + ".");

				LinkedHashSet<String> to = new LinkedHashSet<String>();
				LinkedHashSet<String> cc = new LinkedHashSet<String>();
				LinkedHashSet<String> bcc = new LinkedHashSet<String>();

				// The three recipient sets are created outside the loop, so each pass sends one
				// message carrying every address added so far. With rows TO then CC, the first
				// message has only a To entry and the second has both To and CC. A value other
				// than TO, CC or BCC adds no recipient and leaves the note m empty.
				for (String howToSend : howToSends) {
					String m = "";
					if (howToSend.equals("TO")) {
						to.add(externalEmail.getEmail());
						m = "<br><br>Message was sent as a To Recipient (TO).";
					} else if (howToSend.equals("CC")) {
						cc.add(externalEmail.getEmail());
						m = "<br><br>Message was sent as a Carbon Copy Recipient (CC).";
					} else if (howToSend.equals("BCC")) {
						bcc.add(externalEmail.getEmail());
						m = "<br><br>Message was sent as a Blind Carbon Copy Recipient (BCC).";
					}
					MessageExternal sm = new MessageExternal(true, to, cc, bcc, "Test Message from " + SmokeUtils.getStore().getName(), email.getEmailContent());
					SmokeUtils.sendEmail(sm);

					JOptionPane.showMessageDialog(this, "<html>Test message sent to " + externalEmail.getEmail() + "." + m);
				}
			} catch (ExceptionSaveProblem e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}

	/**
	 * Copies the form into the contact in order. A failed name or email validation throws
	 * ExceptionSaveProblem and jumps to the catch, so nothing is mailed or stored and the dialog
	 * stays open. Fields set before the failure stay on the contact object.
	 */
	protected void saveExternalEmail() {
		try {
			externalEmail.setActive(cbActive.isSelected());
			externalEmail.setFirstName(txtFirstName.validateString());
			externalEmail.setLastName(txtLastName.validateString());
			externalEmail.setDescription(txtDescription.getText());

			// Rows are keyed by type, so if two rows share a type the later one wins.
			HashMap<String, ExternalEmailsToSend> eetss = new HashMap<String, ExternalEmailsToSend>();
			for (HBObject hbo : tableEmailsToSend.getObjects()) {
				ExternalEmailsToSend eets = (ExternalEmailsToSend) hbo;
				eetss.put(eets.getType(), eets);
			}
			externalEmail.setExternalEmailsToSend(eetss);

			boolean sendEmail = false;
			externalEmail.setEmail(txtEmail.validateEmail());
			// This line is only reached when validateEmail did not throw, so sendEmail is true
			// whenever the check below runs.
			sendEmail = true;

			// A null id marks a contact that is not yet stored, so the welcome message goes out
			// only for new contacts, and before the insert.
			if (externalEmail.getId() == null && sendEmail) {
				HTMLEmail email = new HTMLEmail();
				email.addLine("Hello " + externalEmail.getFirstName() + "!");
				email.addLine("Your contact has been added to " + SMoKEMetaData.getSystemName() + ". We will be sending you messages and orders from this email address. Please add it to your address book so they don't go to spam.");
				email.addLineBreak();
				email.addLine("Thank you!");

				LinkedHashSet<String> to = new LinkedHashSet<String>();
				to.add(externalEmail.getEmail());
				MessageExternal sm = new MessageExternal(true, to, null, null, SmokeUtils.getStore().getName() + " Welcome Message", email.getEmailContent());
				SmokeUtils.sendEmail(sm);
			}

			externalEmail.updateOrInsert(db);
			// Calls the superclass close directly, skipping the override that would null the
			// contact, so getExternalEmail hands the saved contact to the caller.
			super.close();
		} catch (ExceptionSaveProblem problem) {
			// nothing is saved when a field fails validation
		}
	}

	/**
	 * Returns null once close() has run, as after Cancel, and the stored contact after Save.
	 */
	public ExternalEmail getExternalEmail() {
		return externalEmail;
	}

	/**
	 * Clearing the contact before closing is how callers tell a cancel from a save.
	 */
	@Override
	protected void close() {
		externalEmail = null;
		super.close();
	}

	/**
	 * For an existing contact, fills the form and replaces any table rows with its entries. For
	 * null, creates a fresh contact and checks Active by default.
	 */
	private void loadExternalEmail() {
		if (externalEmail != null) {
			txtFirstName.setObject(externalEmail.getFirstName());
			txtLastName.setObject(externalEmail.getLastName());
			txtEmail.setObject(externalEmail.getEmail());
			txtDescription.setText(externalEmail.getDescription());
			tableEmailsToSend.clear();
			for (ExternalEmailsToSend eets : externalEmail.getExternalEmailsToSend().values()) {
				tableEmailsToSend.addRow(eets);
			}
			cbActive.setSelected(externalEmail.isActive());
		} else {
			externalEmail = new ExternalEmail();
			cbActive.setSelected(true);
		}

		// No row is selected right after loading, so edit and remove stay disabled until the
		// callback below enables them.
		btnExternalEmailToSendEdit.setEnabled(false);
		btnExternalEmailToSendRemove.setEnabled(false);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Both buttons follow whether a row object is selected.
		btnExternalEmailToSendEdit.setEnabled(selectedObject != null);
		btnExternalEmailToSendRemove.setEnabled(selectedObject != null);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
}
