/*
 * Edits a store contact in a fixed-position dialog: name, title, email, phone, active flag and a
 * notes box. The constructor builds the components, then configures them, then copies the
 * contact's values into them. This order matters, because setupGUI would fail on fields that do
 * not exist yet. Save validates each field, writes it into the contact, stores it through
 * updateOrInsert and closes while keeping the contact. Cancel closes through the overridden close,
 * which clears the contact, so getContact tells a caller whether a save happened. The table
 * callbacks are empty.
 */
package com.solvitor.hellasbae.crm.gui;

import com.solvitor.hellasbae.crm.data.CRMLeadStoreContact;
import com.solvitor.hellasbae.crm.data.CRMTitle;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogCRMLeadStoreContactEdit extends SMoKEDialogNoSecurity implements CallbackHBTable {

	private static final long serialVersionUID = 8434173868646845231L;
	
	/**
	 * Set in the constructor and again in loadContact. Cleared only by the overridden close.
	 */
	private CRMLeadStoreContact contact=null;
	
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTextField txtFirstName;
	private HBTextField txtLastName;
	private HBTextField txtEmail;
	private HBButton btnSave;
	private HBLabel lblcellNumber;
	private HBTextField txtCell;
	private HBCheckBox cbActive;
	private JTextArea textArea = new JTextArea();
	private HBComboBox<CRMTitle> cboTitle = new HBComboBox<>("Title");
	
	public DialogCRMLeadStoreContactEdit(CRMLeadStoreContact contact) {
		super();
		
		this.contact=contact;
		
		buildGUI();
		setupGUI();
		
		loadContact(contact);
		
		Utils.setFocusForWindowOnOpen(this,txtFirstName);
		Utils.requestFocus(txtFirstName);
	}
	
	private void setupGUI() {
		
		txtFirstName.setRequireValue(true);
		txtFirstName.setShowMessageBox(false);
		txtFirstName.setFieldName("First Name");
		
		txtLastName.setFieldName("Last Name");
		txtEmail.setFieldName("Email");
		
		cboTitle.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				titleAdjusted();
			}
		});
		
		cboTitle.addAll(CRMTitle.getAll(false));
		
	}
	
	/**
	 * Picking the "Store Information" title drops the first-name requirement. No other title turns
	 * it back on here. It is restored only when reading the selection throws ExceptionSaveProblem.
	 */
	protected void titleAdjusted() {
		try {
			HBObject hbo=cboTitle.getSelectedHBObject();
			
			// a store information entry needs no first name
			if(hbo.toString().equals("Store Information"))
				txtFirstName.setRequireValue(false);
			
		} catch (ExceptionSaveProblem e) {
			txtFirstName.setRequireValue(true);
		}
	}

	private void buildGUI() {
		
		this.setTitle("Store Contact Information");
		
		this.setBounds(100, 100, 752, 494);
		// With a null layout, every component is placed only by its setBounds rectangle.
		contentPanel.setLayout(null);	
		this.setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(451, 381, 128, 48);
		contentPanel.add(btnClose);
		{
			HBLabel lblName = new HBLabel("Name");
			lblName.setHorizontalAlignment(SwingConstants.RIGHT);
			lblName.setBounds(10, 98, 93, 14);
			contentPanel.add(lblName);
		}
		{
			txtFirstName = new HBTextField();
			txtFirstName.setColumns(10);
			txtFirstName.setBounds(113, 98, 290, 44);
			contentPanel.add(txtFirstName);
		}
		{
			HBLabel lblWebsite = new HBLabel("Email");
			lblWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
			lblWebsite.setBounds(20, 153, 83, 14);
			contentPanel.add(lblWebsite);
		}
		{
			txtEmail = new HBTextField(6,false);
			txtEmail.setColumns(10);
			// The email field is 550 wide and ends at x=663, leaving room for the 44-wide Copy
			// button at x=673.
			txtEmail.setBounds(113, 153, 550, 44);
			contentPanel.add(txtEmail);
		}
		{
			btnSave = new HBButton("Save");
			btnSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveContact();
				}
			});
			btnSave.setBounds(589, 381, 128, 48);
			contentPanel.add(btnSave);
		}
		{
			txtLastName = new HBTextField();
			txtLastName.setColumns(10);
			txtLastName.setBounds(415, 98, 302, 44);
			contentPanel.add(txtLastName);
		}
		{
			lblcellNumber = new HBLabel(true,true,"Phone<br>Number");
			lblcellNumber.setVerticalAlignment(SwingConstants.TOP);
			lblcellNumber.setHorizontalAlignment(SwingConstants.RIGHT);
			lblcellNumber.setBounds(10, 208, 93, 44);
			contentPanel.add(lblcellNumber);
		}
		{
			txtCell = new HBTextField("Cell Number",5,false);
			txtCell.setColumns(10);
			txtCell.setBounds(113, 208, 269, 44);
			contentPanel.add(txtCell);
		}
		{
			cbActive = new HBCheckBox("");
			cbActive.setBounds(109, 13, 97, 23);
			contentPanel.add(cbActive);
		}
		{
			HBLabel lblName = new HBLabel("Active");
			lblName.setHorizontalAlignment(SwingConstants.RIGHT);
			lblName.setBounds(10, 18, 93, 14);
			contentPanel.add(lblName);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(113, 263, 604, 107);
			contentPanel.add(scrollPane);
			scrollPane.setViewportView(textArea);
		}
		{
			HBLabel lblName = new HBLabel("Title");
			lblName.setHorizontalAlignment(SwingConstants.RIGHT);
			lblName.setBounds(10, 43, 93, 14);
			contentPanel.add(lblName);
		}
		{

			cboTitle.setBounds(113, 43, 604, 44);
			contentPanel.add(cboTitle);
		}
		{
			HBLabel lblcellNumber = new HBLabel(true,true,"Notes");
			lblcellNumber.setVerticalAlignment(SwingConstants.TOP);
			lblcellNumber.setHorizontalAlignment(SwingConstants.RIGHT);
			lblcellNumber.setBounds(10, 265, 93, 44);
			contentPanel.add(lblcellNumber);
		}
		{
			HBButton btnNewButton = new HBButton("Copy");
			btnNewButton.setSmallButton();
			btnNewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					copyEmail();
				}
			});
			btnNewButton.setBounds(673, 153, 44, 44);			
			contentPanel.add(btnNewButton);
		}
	}
	

	/**
	 * Writes the validated names and email into the contact before building the clipboard text, so
	 * the copy reflects what is typed now. This changes the contact even if it is never saved. Any
	 * validation failure shows the error and leaves the clipboard unchanged.
	 */
	protected void copyEmail() {
		try {
			contact.setFirstName(txtFirstName.validateString());
			contact.setLastName(txtLastName.validateString());
			contact.setEmail(txtEmail.validateEmail());
			
			Utils.putStringOnClipboard(contact.getEmailForClipboard());
			
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
		
	}

	protected void saveContact() {
		try {
			
			contact.setFirstName(txtFirstName.validateString());
			contact.setLastName(txtLastName.validateString());
			contact.setActive(cbActive.isSelected());
			contact.setEmail(txtEmail.validateEmail());
			
			// An empty phone field gives a null number, so the contact's phone is stored as null.
			// Otherwise the number is stored as its digit string.
			String number=null;
			txtCell.setAutoClean();
			Long numberLong=txtCell.validatePhoneNumber();
			if(numberLong!=null)
				number=String.valueOf(numberLong);
			contact.setPhoneNumber(number);
			contact.setTitle(cboTitle.getSelectedObjectId());

			// Any validation failure above throws before this line, so a contact is written only
			// when every field is valid.
			contact.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			// Calls the parent close directly, so this class's close does not clear the contact
			// and getContact still returns the saved contact.
			super.close();
			
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
		
	}

	public CRMLeadStoreContact getContact() {
		return contact;
	}
	
	private void loadContact(CRMLeadStoreContact contact) {
		
		// Selecting index 0 first gives the title box a defined choice when there is no contact,
		// or before its title id is applied.
		cboTitle.setSelectedIndex(0);
		
		if(contact!=null) {
			txtFirstName.setObject(contact.getFirstName());
			txtLastName.setObject(contact.getLastName());
			txtEmail.setObject(contact.getEmail());
			txtCell.setObject(Utils.formatPhoneNumber(contact.getPhoneNumber()));
			cbActive.setSelected(contact.isActive());
			cboTitle.setSelectedHBObjectId(contact.getTitle());
			
			this.contact=contact;
		} else {
			// With no contact, the dialog still opens showing an error, with Active checked by
			// default.
			Utils.showMessageError("FAILURE 35265");
			cbActive.setSelected(true);
		}
	}
	
	@Override
	protected void close() {
		// Clearing the contact here means getContact returns null after Cancel.
		this.contact=null;
		super.close();
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,ListSelectionEvent event,HBObject selectedObject,HBObject selectedCellObject) {
	}
	
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}
	
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,MouseEvent mouseEvent,HBObject selectedObject) {
	}
	
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
