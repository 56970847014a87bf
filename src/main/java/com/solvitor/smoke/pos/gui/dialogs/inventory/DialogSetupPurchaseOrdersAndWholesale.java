/*
 * Shows a settings dialog for one kind of outgoing email, given as emailType: the text placed at
 * the top and end of those emails, the sender address, and the extra contacts who also get them.
 * The constructor builds the widgets first and then loads stored values into them, because load
 * fills the table that buildGUI creates. Save writes only the two text blocks to properties.
 * Contact changes go through the edit dialog or a direct database delete, so Save and Cancel do
 * not affect them. Selecting a table row is what enables the edit and remove buttons.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.messaging.ExternalEmail;
import com.solvitor.smoke.pos.common.messaging.ExternalEmailsToSend;
import com.solvitor.smoke.pos.common.messaging.MessageSession;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogExternalEmailEdit;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogSetupPurchaseOrdersAndWholesale extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 7305631822807733094L;
	/**
	 * Uses a null layout (set in buildGUI), so every child below is placed by explicit setBounds
	 * calls.
	 */
	private HBPanel contentPanel = new HBPanel (new Object ());
	private HBButton btnSave;
	/**
	 * This default is replaced by the constructor before buildGUI reads it for titles and labels.
	 */
	private String emailType = "Purchase Orders";
	private JTextArea txtStartMessage = new JTextArea();
	private JTextArea txtEndMessage = new JTextArea();
	/**
	 * Created in buildGUI rather than here because its metadata needs the user and this dialog as
	 * callback.
	 */
	private HBTable table;
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnRemove = new HBButton("-");
	private HBLabel lblEmail = new HBLabel("");
	/**
	 * Filled by updateEmail, since its text embeds the current sender address.
	 */
	private HBLabel lblNote = new HBLabel();
	
	public DialogSetupPurchaseOrdersAndWholesale (HBUser user, String emailType) {
		super (user);
		this.emailType = emailType;
		// Must come before load, which adds rows to the table built here.
		this.buildGUI ();
		this.load ();
	}
	
	/**
	 * Properties store the text with <br> in place of line breaks. For example, "Hello<br>Thanks"
	 * shows as two lines. Missing properties come back as empty strings, so the text areas are
	 * never given null.
	 */
	private void load () {
		// Stored text uses <br> for line breaks
		String startText = SMoKEProperties.getStringValueEmptyStringIfNullOrMissing(ExternalEmailsToSend.getPropertyNameForType(emailType, "_start_text"));
		startText = startText.replaceAll("<br>", "\n");
		
		this.txtStartMessage.setText(startText);
		
		String endText = SMoKEProperties.getStringValueEmptyStringIfNullOrMissing(ExternalEmailsToSend.getPropertyNameForType(emailType, "_end_text"));
		endText = endText.replaceAll("<br>", "\n");
		
		this.txtEndMessage.setText(endText);
		
		// Each stored contact for this email type becomes one table row.
		LinkedList <ExternalEmail> emails = SmokeUtils.getDB().getExternalEmail(null, this.emailType, true);
		for (ExternalEmail e : emails)
			this.table.addRow(e);
		
		this.updateEmail();
	}
	
	/**
	 * A missing message session shows a blank sender and leaves the address in the note empty.
	 * This is called again after adjustEmail so both labels follow any change.
	 */
	private void updateEmail () {
		MessageSession ms = SmokeUtils.getDB().messageSessionGet(null, true);
		String emailFrom = ms == null ? "" : ms.getEmailFrom();
		lblEmail.setText(emailFrom);
		lblNote.setText(true, "Note: It is HIGHLY recommended that you send your " + this.emailType + " to at least one contact in your store as a TO message. Doing this "
				+ "will allow the representative to 'REPLY TO ALL' so that you get the message. Otherwise, please be sure to monitor your inbox at " + emailFrom + 
				" for incoming replies. It is a good idea to monitor that as well so that you can ensure that you get all replies if the Company Representative does "
				+ "not 'REPLY TO ALL'.");	
	}
	
	/**
	 * Reverses the conversion done in load, so two lines "Hi" and "Bye" are stored as "Hi<br>Bye".
	 * A literal "<br>" typed by the user will therefore come back as a line break next time. The
	 * dialog is hidden rather than closed after the two property writes.
	 */
	protected void save () {
		// Save start and end text seen in gui to properties
		String start = this.txtStartMessage.getText();
		String end = this.txtEndMessage.getText();
		
		start = start.replaceAll("\n", "<br>");
		end = end.replaceAll("\n", "<br>");
		
		SMoKEProperties.setValue(ExternalEmailsToSend.getPropertyNameForType(this.emailType, "_start_text"), start);
		SMoKEProperties.setValue(ExternalEmailsToSend.getPropertyNameForType(this.emailType, "_end_text"), end);
		
		// If here, all of the data was saved. Let's hide this dialog
		this.setVisible(false);
	}

	/**
	 * Create the dialog.
	 */
	private void buildGUI() {
		this.setTitle(this.emailType + " Settings");
		this.setBounds(1, 1, 1111, 803);
		this.setContentPane(this.contentPanel);
		this.contentPanel.setLayout(null);
		
		this.btnSave = new HBButton("Save");
		this.btnSave.setFont(new Font("Tahoma", Font.PLAIN, 30));
		this.btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		
		// Cancel only calls close, so edited text is dropped. Contact edits made through the
		// buttons are not undone.
		HBButton btnClose = new HBButton("Cancel");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close ();
			}
		});
		btnClose.setBounds(661, 675, 203, 75);
		this.contentPanel.add(btnClose);
		this.btnSave.setBounds(874, 675, 204, 75);
		this.contentPanel.add(this.btnSave);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(26, 158, 864, 109);
		this.contentPanel.add(scrollPane);
		
		
		txtStartMessage.setWrapStyleWord(true);
		txtStartMessage.setLineWrap(true);
		txtStartMessage.setFont(new Font("Consolas", Font.PLAIN, 14));
		scrollPane.setViewportView(txtStartMessage);
		
		HBLabel lblStartHeader = new HBLabel("Text to add to the top of " + this.emailType);
		lblStartHeader.setBounds(26, 129, 864, 27);
		this.contentPanel.add(lblStartHeader);
		lblStartHeader.setHorizontalAlignment(SwingConstants.LEFT);
		
		JScrollPane scrollPaneEnd = new JScrollPane();
		scrollPaneEnd.setBounds(26, 304, 864, 109);
		this.contentPanel.add(scrollPaneEnd);
		
		
		txtEndMessage.setWrapStyleWord(true);
		txtEndMessage.setText("");
		txtEndMessage.setLineWrap(true);
		txtEndMessage.setFont(new Font("Consolas", Font.PLAIN, 14));
		scrollPaneEnd.setViewportView(txtEndMessage);
		
		HBLabel lblEndHeader = new HBLabel("Text to add to the end of " + this.emailType);
		lblEndHeader.setBounds(26, 275, 864, 27);
		this.contentPanel.add(lblEndHeader);
		lblEndHeader.setHorizontalAlignment(SwingConstants.LEFT);
		
		JScrollPane scrollPaneTable = new JScrollPane();
		scrollPaneTable.setBounds(26, 462, 982, 202);
		this.contentPanel.add(scrollPaneTable);
		
		// The columns come from the ExternalEmail metadata set named for purchase orders and
		// invoices, and this dialog receives the table callbacks.
		HBTableMetaData data = ExternalEmail.getMetaData(super.user, this, ExternalEmail.MDI_BASIC_PURCHASE_ORDER_AND_INVOICE);
		table = new HBTable(data);
		scrollPaneTable.setViewportView(table);
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.setFontSize(35);
		btnAdd.setBounds(1018, 462, 60, 60);
		contentPanel.add(btnAdd);
		
		btnEdit.setVerticalAlignment(SwingConstants.BOTTOM);
		btnEdit.setFontSize(35);
		// Edit and remove start disabled; doSomethingWhenTableIsSelected enables them once a row
		// is selected.
		btnEdit.setEnabled(false);
		btnEdit.setBounds(1018, 533, 60, 60);
		contentPanel.add(btnEdit);
		
		btnRemove.setFontSize(35);
		btnRemove.setEnabled(false);
		btnRemove.setBounds(1018, 604, 60, 60);
		contentPanel.add(btnRemove);
		
		HBLabel lblSendToContacts = new HBLabel("When sending " + this.emailType + ", also send to these contacts");
		lblSendToContacts.setHorizontalAlignment(SwingConstants.LEFT);
		lblSendToContacts.setBounds(26, 434, 864, 27);
		contentPanel.add(lblSendToContacts);
		
		
		lblNote.setFontColorToYellow();
		lblNote.setHorizontalAlignment(SwingConstants.LEFT);
		lblNote.setBounds(26, 675, 625, 88);
		contentPanel.add(lblNote);
		
		HBLabel label_2 = new HBLabel(this.emailType + " Settings");
		label_2.setFontSize(25);
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setBounds(26, 11, 1052, 27);
		contentPanel.add(label_2);
		
		HBLabel label_3 = new HBLabel(this.emailType + " are sent from: ");
		label_3.setFontSize(16);
		label_3.setHorizontalAlignment(SwingConstants.LEFT);
		label_3.setBounds(26, 78, 229, 27);
		contentPanel.add(label_3);
		
		lblEmail.setFontSize(16);
		lblEmail.setHorizontalAlignment(SwingConstants.LEFT);
		lblEmail.setBounds(265, 78, 229, 27);
		contentPanel.add(lblEmail);
		
		HBButton btnChangeEmail = new HBButton("Change");
		btnChangeEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustEmail ();
			}
		});
		btnChangeEmail.setBorderWidth(2);
		btnChangeEmail.setFontSize(16);
		btnChangeEmail.setBounds(504, 78, 69, 27);
		contentPanel.add(btnChangeEmail);
		
		btnAdd.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent arg0) {
				externalEmailNew ();
			}
		});
		
		btnEdit.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent arg0) {
				externalEmailEdit ();
			}
		});
		
		btnRemove.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent arg0) {
				externalEmailRemove ();
			}
		});
	}
	
	/**
	 * Runs the shared message-session setup, then re-reads the session so the sender label and
	 * note show the result.
	 */
	protected  void adjustEmail () {
		MiscFunctions.setupMessageSessions (this, super.user);
		this.updateEmail();
	}

	/**
	 * The edit dialog's result is read after setVisible returns. A null result leaves the row
	 * unchanged; otherwise the selected row is replaced with the returned object.
	 */
	protected void externalEmailEdit () {
		HBObject hbo = this.table.getSelectedObject();
		if (hbo == null)
			JOptionPane.showMessageDialog(this, "Must select a row.");
		else {
			ExternalEmail e = (ExternalEmail) hbo;
			DialogExternalEmailEdit d = new DialogExternalEmailEdit(super.user, e);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			e = d.getExternalEmail();
			if (e != null)
				this.table.updateSelectedRow(e);
		}
	}
	
	protected void externalEmailRemove () {
		HBObject hbo = this.table.getSelectedObject();
		if (hbo == null)
			JOptionPane.showMessageDialog(this, "Must select a row.");
		else {
			ExternalEmail e = (ExternalEmail) hbo;
			int choice = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this email?", "Remove", JOptionPane.YES_NO_OPTION);
			if (choice == JOptionPane.YES_OPTION) {
				// Deletes every send rule for this contact id right away, not per email type,
				// before removing the row from the table.
				SmokeUtils.getDB().executeUpdateOrDelete("delete from externalemailstosend where externalEmailId = " + e.getId());
				this.table.removeSelectedRow();
			}
		}
	}
	
	/**
	 * Builds a new contact already linked to this email type as a TO recipient. The map is keyed
	 * by email type, so the edit dialog opens with that rule in place. A non-null result is added
	 * as a new row.
	 */
	protected void externalEmailNew () {
		ExternalEmail externalEmail = new ExternalEmail();
		HashMap <String, ExternalEmailsToSend> eetss = new HashMap <String, ExternalEmailsToSend> ();
		ExternalEmailsToSend eetsTo = new ExternalEmailsToSend(null, null, this.emailType, "TO");
		eetss.put(this.emailType, eetsTo);
		externalEmail.setExternalEmailsToSend(eetss);
		DialogExternalEmailEdit d = new DialogExternalEmailEdit(super.user, externalEmail);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ExternalEmail e = d.getExternalEmail();
		if (e != null)
			this.table.addRow(e);
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent arg1, HBObject result, HBObject cellResult) {
		// Deselecting gives a null result, which disables both buttons again.
		this.btnEdit.setEnabled(result != null);
		this.btnRemove.setEnabled(result != null);
	}

	/**
	 * Clicks and drag-and-drop are part of the CallbackHBTable contract but do nothing here; only
	 * selection changes the dialog's state.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent arg1, HBObject result) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent arg1, HBObject result) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
	
}
