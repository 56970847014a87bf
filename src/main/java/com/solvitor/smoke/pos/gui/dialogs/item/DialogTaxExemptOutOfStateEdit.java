/*
 * Shows a form for one tax exempt organization, covering name, tax exempt number, contact, phone
 * and notes, with a table of its addresses, and saves it through the local database. The
 * constructor builds the components and disables address edit and remove. loadTEO then fills the
 * form from the given organization or starts a new one, and the dialog keeps working on that same
 * object in teo. Address adds and edits are written to the database at once, while Save validates
 * the form, copies it and the table's addresses into teo, stores it and closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.transaction.TaxExemptOrganization;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogAddress;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogTaxExemptOutOfStateEdit extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 5643471893494914926L;
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBPanel panelTaxExempt = new HBPanel(0);
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * The object being edited: the caller's own instance when one is passed in, otherwise a new
	 * one created in loadTEO; getTaxExemptOrganization hands it back.
	 */
	private TaxExemptOrganization teo = null;
	private JTextField txtName;
	private JTextField txtPhoneNumber;
	private JTextArea txtNotes = new JTextArea();
	private HBButton btnSave;
	private HBTable table;
	private HBButton btnAdd = new HBButton("+");
	private HBButton btnRemove = new HBButton("-");
	private HBButton btnEdit = new HBButton("*");
	private JTextField txtTaxExemptNumber;
	private JTextField txtContact;

	/**
	 * Order matters: loadTEO fills components that buildGUI creates, and it shows panelTaxExempt
	 * again after setupGUI hid it, so the panel ends visible in every case.
	 */
	public DialogTaxExemptOutOfStateEdit(HBUser user, TaxExemptOrganization teo) {
		super(user);
		buildGUI();
		setupGUI();
		loadTEO(teo);
	}

	private void setupGUI() {
		btnEdit.setEnabled(false);
		btnRemove.setEnabled(false);
		panelTaxExempt.setVisible(false);

	}

	private void buildGUI() {
		setTitle("Out of State Information");
		setBounds(100, 100, 1062, 775);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBLabel lblName = new HBLabel("Name");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(0, 11, 73, 14);
		contentPanel.add(lblName);

		txtName = new JTextField();
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtName.setColumns(10);
		txtName.setBounds(83, 11, 604, 44);
		contentPanel.add(txtName);

		HBLabel lblWebsite = new HBLabel("<html><P ALIGN=\"right\">Addresses</html>");
		lblWebsite.setVerticalAlignment(SwingConstants.TOP);
		lblWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWebsite.setBounds(10, 172, 63, 51);
		contentPanel.add(lblWebsite);

		HBLabel lblofficePhonenumber = new HBLabel("Phone");
		lblofficePhonenumber.setVerticalAlignment(SwingConstants.TOP);
		lblofficePhonenumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblofficePhonenumber.setBounds(0, 360, 73, 44);
		contentPanel.add(lblofficePhonenumber);

		txtPhoneNumber = new JTextField();
		txtPhoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtPhoneNumber.setColumns(10);
		txtPhoneNumber.setBounds(83, 360, 269, 44);
		contentPanel.add(txtPhoneNumber);

		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveTEO();
			}
		});
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 13));
		btnSave.setBounds(910, 621, 128, 48);
		contentPanel.add(btnSave);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(83, 415, 604, 188);
		contentPanel.add(scrollPane);
		scrollPane.setViewportView(txtNotes);

		HBLabel lblNotes = new HBLabel("Notes");
		lblNotes.setVerticalAlignment(SwingConstants.TOP);
		lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotes.setBounds(0, 415, 73, 44);
		contentPanel.add(lblNotes);

		HBButton btnViewPreviousTransactions = new HBButton("View Previous Transactions");
		btnViewPreviousTransactions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewTransactions();
			}
		});
		btnViewPreviousTransactions.setFont(new Font("Tahoma", Font.PLAIN, 13));
		btnViewPreviousTransactions.setBounds(83, 614, 237, 116);
		contentPanel.add(btnViewPreviousTransactions);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 13));
		btnClose.setBounds(910, 682, 128, 48);
		contentPanel.add(btnClose);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(83, 172, 892, 177);
		contentPanel.add(scrollPane_1);

		// Passing this makes the table report selection and clicks back through the
		// CallbackHBTable methods at the end of the class.
		table = new HBTable(Address.getMetaData(this.user, this, Address.MDI_BASIC));
		scrollPane_1.setViewportView(table);

		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addressAdd();
			}
		});
		btnAdd.setBounds(986, 171, 52, 52);
		contentPanel.add(btnAdd);

		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addressEdit();
			}
		});
		btnEdit.setBounds(985, 234, 52, 52);
		contentPanel.add(btnEdit);

		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addressRemove();
			}
		});
		btnRemove.setBounds(985, 297, 52, 52);
		contentPanel.add(btnRemove);
		panelTaxExempt.setBounds(10, 60, 734, 109);

		contentPanel.add(panelTaxExempt);

		panelTaxExempt.setLayout(null);

		txtTaxExemptNumber = new JTextField();
		txtTaxExemptNumber.setBounds(73, 5, 604, 44);
		panelTaxExempt.add(txtTaxExemptNumber);
		txtTaxExemptNumber.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtTaxExemptNumber.setColumns(10);

		txtContact = new JTextField();
		txtContact.setBounds(73, 60, 604, 44);
		panelTaxExempt.add(txtContact);
		txtContact.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtContact.setColumns(10);

		HBLabel label_1 = new HBLabel("<html><P ALIGN=\"right\">Contact<br>Name</html>");
		label_1.setBounds(10, 60, 53, 44);
		panelTaxExempt.add(label_1);
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel label = new HBLabel("<html><P ALIGN=\"right\">Tax Exempt<br>Number</html>");
		label.setBounds(0, 5, 63, 51);
		panelTaxExempt.add(label);
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	protected void addressRemove() {
		JOptionPane.showMessageDialog(this,
				"Cannot currently remove addresses. Please notify support if this is functionality you would like to see.");
	}

	/**
	 * Edits the selected address in DialogAddress; if that dialog returns an address, it is
	 * written to the database at once and replaces the selected row, whether or not Save is
	 * pressed later.
	 */
	protected void addressEdit() {
		Address a = (Address) table.getSelectedObject();
		DialogAddress d = new DialogAddress(user, a);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Address updatedAddress = d.getAddress();
		if (updatedAddress != null) {
			updatedAddress.updateOrInsert(db);
			table.updateSelectedRow(updatedAddress);
		}
	}

	protected void addressAdd() {
		// Addresses are linked by the organization's id, so an organization without one must be
		// saved first; because Save closes the dialog, the user has to reopen it to add addresses.
		if (teo.getId() == null)
			JOptionPane.showMessageDialog(this,
					"Must save this Tax Exempt Organization or Out of State Shipment prior to adding an address. Save and reopen it.");
		else {
			// Reference type 1 must match the value loadTEO uses to look addresses up, or the new
			// address would not load back for this organization.
			int referenceType = 1;
			Address a = new Address(null, teo.getName(), referenceType, teo.getId());
			DialogAddress d = new DialogAddress(user, a);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Address updatedAddress = d.getAddress();
			// A null result from DialogAddress means nothing is stored or added to the table.
			if (updatedAddress != null) {
				updatedAddress.updateOrInsert(db);
				table.addRow(updatedAddress);
			}
		}
	}

	/**
	 * Opens this organization's transactions from one month ago up to now.
	 */
	protected void viewTransactions() {
		DateTime end = new DateTime();
		DateTime start = end.minusMonths(1);
		DialogTransactions d = new DialogTransactions(user, start, end, null, teo);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Validation failures throw ExceptionSaveProblem, which is shown in a message box and leaves
	 * the dialog open for correction.
	 */
	protected void saveTEO() {
		try{
			String name = txtName.getText().trim();
			if (name.length() == 0)
				throw new ExceptionSaveProblem("Organization must have a name.");
			// Fields are written into teo as each check passes, so a save that fails later, say on
			// an empty tax exempt number, still leaves the new name set on the object.
			teo.setName(name);
			
			String number = txtTaxExemptNumber.getText().trim();
			if (number.length() == 0)
				throw new ExceptionSaveProblem("Organization must have a tax exempt number.");
			teo.setTaxExemptNumber(number);
			// The contact name is stored untrimmed and may be empty.
			teo.setContactName(txtContact.getText());
			
			// An empty phone field leaves the object's phone as it was; otherwise the text must
			// parse as a long, so "5551234" is accepted while "555-1234" raises
			// NumberFormatException and the digits-only message.
			long phone = 0;
			String phoneString = txtPhoneNumber.getText().trim();
			if (phoneString.length() > 0) {
				try {
					phone = Long.parseLong(phoneString);
					teo.setPhone(phone);
				} catch (NumberFormatException ex) {
					throw new ExceptionSaveProblem("Phone must be a number with no symbols.");
				}
			}
			teo.setNotes(txtNotes.getText().trim());
			
			// The address list is rebuilt from the table rows so the saved organization carries
			// exactly the addresses shown.
			teo.setAddresses(new LinkedList<Address>());
			for(HBObject hbo : table.getObjects()){
				teo.addAddresses((Address)hbo);
			}
			// The id returned by the database is kept on teo, so a new organization gains its id
			// here and the management dialog can reselect it by id afterwards.
			teo.setId(db.updateOrInsertTaxExemptOrganization(teo));
			close();
		} catch(ExceptionSaveProblem ex){
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * For an existing organization, fills the fields and reloads its addresses from the database
	 * by reference type 1 and its id, setting the phone only when one is present; for null, a new
	 * TaxExemptOrganization becomes teo.
	 */
	private void loadTEO(TaxExemptOrganization teo) {
		if (teo != null) {
			txtName.setText(teo.getName());
			if (teo.getPhone() != null)
				txtPhoneNumber.setText(String.valueOf(teo.getPhone()));
			txtNotes.setText(teo.getNotes());
			int referenceType = 1;
			LinkedHashMap<Integer, Address> addresses = db.addressGetForReference(true, referenceType, teo.getId());
			table.clear();
			for (Address a : addresses.values()) {
				table.addRow(a);
			}
			this.teo = teo;
		} else {
			this.teo = new TaxExemptOrganization();
		}

		panelTaxExempt.setVisible(true);
		// These two fields are filled from this.teo after the branch, so they apply to both
		// existing and new organizations.
		txtTaxExemptNumber.setText(this.teo.getTaxExemptNumber());
		txtContact.setText(this.teo.getContactName());
	}

	public TaxExemptOrganization getTaxExemptOrganization() {
		return teo;
	}

	/**
	 * Enables address edit and remove only while a row is selected, reading the selection from the
	 * table rather than from the passed objects.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			Address a = (Address) hbo;
			btnEdit.setEnabled(true);
			btnRemove.setEnabled(true);
		} else {
			btnEdit.setEnabled(false);
			btnRemove.setEnabled(false);
		}
	}

	/**
	 * Double-clicking a row opens the same editor as the edit button.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		addressEdit();
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
