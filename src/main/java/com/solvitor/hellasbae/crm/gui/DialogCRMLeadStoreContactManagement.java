/*
 * Shows the contacts of one lead store in a table and lets the user search them, toggle an
 * active-only filter, add, edit and mark a default contact. loadTable is the single refresh path:
 * the checkbox, each key typed in the search box, adding a contact and setting a default all
 * re-query the database and refill the table. Table events come back through the CallbackHBTable
 * methods, which keep the edit button and selectedContacts in step with the selection. Closing is
 * refused until a default contact exists among the loaded rows. Callers read the chosen contacts
 * through getContacts or getContact after the dialog is hidden.
 */
package com.solvitor.hellasbae.crm.gui;

import com.solvitor.hellasbae.crm.data.CRMLeadStore;
import com.solvitor.hellasbae.crm.data.CRMLeadStoreContact;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogCRMLeadStoreContactManagement extends SMoKEDialogNoSecurity implements CallbackHBTable {

	private static final long serialVersionUID = -4183206613881790916L;
	private CRMLeadStore store = null;
	private HBTable table = null;
	private HBButton btnEdit = new HBButton("*");
	/**
	 * Last captured selection, keyed by contact id. It is reset to an empty map on every reload
	 * and read by callers once the dialog is gone.
	 */
	private LinkedHashMap<Integer, CRMLeadStoreContact> selectedContacts = null;
	private JTextField txtSearch;
	private HBCheckBox cbActiveOnly = new HBCheckBox("Active Only");
	private HBLabel lblCompaniesToOrder = new HBLabel("Contacts");

	public DialogCRMLeadStoreContactManagement(CRMLeadStore store) {
		this.store = store;
		// buildGUI must run first, because setupGUI loads the table, and that needs table and
		// txtSearch to exist.
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		cbActiveOnly.setSelected(true);
		cbActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadTable();
			}
		});

		loadTable();

		// Syncs the edit button and selectedContacts with whatever the first load left selected,
		// such as a lone row that was auto-selected.
		contactSelected();
	}

	private void buildGUI() {
		setTitle("CRM - Store Lead Management");
		setBounds(100, 100, 1268, 776);
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(1098, 660, 130, 60);
		contentPane.add(btnClose);

		lblCompaniesToOrder.setBounds(24, 69, 571, 16);
		contentPane.add(lblCompaniesToOrder);
		lblCompaniesToOrder.setFont(new Font("Tahoma", Font.BOLD, 13));

		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(24, 88, 1064, 632);
		contentPane.add(scrollPane_3);

		// Passing this as the callback routes the table's selection and double-click events to the
		// doSomethingWhen methods below.
		HBTableMetaData data = CRMLeadStoreContact.getMetaData(null, this, CRMLeadStoreContact.MDI_BASIC);

		data.setSelectionModeSingle();

		table = new HBTable(data);
		scrollPane_3.setViewportView(table);

		HBButton btnAdd = new HBButton("+");

		btnAdd.setFontSize(35);
		btnAdd.setBounds(1098, 88, 60, 60);
		contentPane.add(btnAdd);

		btnEdit.setVerticalAlignment(SwingConstants.BOTTOM);
		btnEdit.setFontSize(35);
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editContact();
			}
		});
		// Stays disabled until contactSelected sees at least one selected row.
		btnEdit.setEnabled(false);
		btnEdit.setBounds(1168, 88, 60, 60);
		contentPane.add(btnEdit);

		HBLabel lblSearch = new HBLabel("Contacts");
		lblSearch.setText("Search:");
		lblSearch.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblSearch.setBounds(24, 26, 53, 16);
		contentPane.add(lblSearch);

		txtSearch = new JTextField();
		// Each key release re-queries the database and filters again, so the list follows the text
		// as it is typed.
		txtSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				search();
			}
		});
		txtSearch.setBounds(76, 25, 519, 33);
		contentPane.add(txtSearch);
		txtSearch.setColumns(10);
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newContact();
			}
		});
		cbActiveOnly.setBounds(601, 23, 103, 34);
		contentPane.add(cbActiveOnly);

		HBButton btnAdd_1 = new HBButton("Set<br>Default");
		btnAdd_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				makeDefault();
			}
		});
		btnAdd_1.setFontSize(35);
		btnAdd_1.setBounds(1098, 221, 130, 130);
		contentPane.add(btnAdd_1);
	}

	protected void makeDefault() {
		LinkedHashMap<Integer, CRMLeadStoreContact> contact = getSelectedContacts();
		// Exactly one selected contact is required; zero or several only show an error and change
		// nothing.
		if (contact.size() > 1) {
			Utils.showMessageError("Select a single contact to make it the default.");
		} else if (contact.size() == 0) {
			Utils.showMessageError("Must select a contact.");
		} else {
			CRMLeadStoreContact c = contact.values().iterator().next();
			// Saves the default in the database and updates the default kept by
			// CRMLeadStoreContact for this store id. The reload then shows the new flag.
			SmokeUtils.getDatabaseGlobal().crmLeadStoreContactSetDefault(c);
			CRMLeadStoreContact.setDefault(c.getCrmLeadStoreId(), c);
			loadTable();
		}
	}

	/**
	 * Returns true when closing may go ahead. The scan covers only the rows currently loaded,
	 * which depend on the search text and the active-only box. With no flagged row: more than one
	 * row shows an error and returns false, zero rows returns true, and exactly one row makes that
	 * contact the default in the database.
	 */
	private boolean checkDefault() {
		boolean defaultLocated = false;
		for (HBObject hbo : table.getObjects()) {
			CRMLeadStoreContact contact = (CRMLeadStoreContact) hbo;
			if (contact.isDefaultContact()) {
				defaultLocated = true;
			}
		}

		if (!defaultLocated) {
			if (table.getRowCount() > 1) {
				Utils.showMessageError("Must select a default contact.");
			} else if (table.getRowCount() == 0) {
				defaultLocated = true;
			} else {
				CRMLeadStoreContact c = (CRMLeadStoreContact) table.getObject(0);
				SmokeUtils.getDatabaseGlobal().crmLeadStoreContactSetDefault(c);
				loadTable();
				defaultLocated = true;
			}
		}

		return defaultLocated;
	}

	@Override
	protected void close() {
		// The selection is captured before the default check, so it is stored even when the close
		// is then refused.
		selectedContacts = getSelectedContacts();
		if (checkDefault()) {
			super.close();
		}

	}

	private void search() {
		loadTable();
	}

	protected void selectContact() {
		// Hides the dialog without the default check that close performs.
		this.selectedContacts = getSelectedContacts();
		this.setVisible(false);
	}

	protected void editContact() {
		HBObject hbo = table.getSelectedObject();

		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a contact.");

		} else {
			CRMLeadStoreContact c = (CRMLeadStoreContact) hbo;

			DialogCRMLeadStoreContactEdit d = new DialogCRMLeadStoreContactEdit(c);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			// A null result leaves the row untouched. Otherwise the edited contact replaces the
			// selected row in place, with no database reload.
			c = d.getContact();

			if (c != null) {
				table.updateSelectedRow(c);
			}
		}

	}

	protected void contactSelected() {
		LinkedHashMap<Integer, CRMLeadStoreContact> contacts = getSelectedContacts();

		// contacts is never null here, because getSelectedContacts always builds a new map. The
		// button is enabled only when one or more rows are selected.
		btnEdit.setEnabled(contacts != null && contacts.size() > 0);

		selectedContacts = contacts;
	}

	private LinkedHashMap<Integer, CRMLeadStoreContact> getSelectedContacts() {
		// LinkedHashMap keeps the table's selection order. An empty selection yields an empty map,
		// not null.
		LinkedHashMap<Integer, CRMLeadStoreContact> contacts = new LinkedHashMap<>();

		for (HBObject hbo : this.table.getSelectedObjects()) {
			CRMLeadStoreContact c = (CRMLeadStoreContact) hbo;
			contacts.put(c.getId(), c);
		}
		return contacts;
	}

	public LinkedHashMap<Integer, CRMLeadStoreContact> getContacts() {
		return selectedContacts;
	}

	public CRMLeadStoreContact getContact() {
		// Gives the first selected contact, or null when nothing was captured.
		if (selectedContacts != null && selectedContacts.size() > 0) {
			return selectedContacts.values().iterator().next();
		} else {
			return null;
		}
	}

	protected void newContact() {
		// Uses store.getId() directly, so this path needs a non-null store, unlike getStoreId.
		DialogCRMLeadStoreContactEdit d = new DialogCRMLeadStoreContactEdit(new CRMLeadStoreContact(store.getId()));
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		if (d.getContact() != null) {
			loadTable();

			// After the reload the new contact is looked up by its saved id and selected.
			table.selectObjectWithId(d.getContact().getId());
		}
	}

	private void loadTable() {
		// Remembered so the same contact can be selected again after the rows are replaced.
		Integer selectedId = table.getSelectedObjectId();

		// A blank or all-space search becomes null and lists every contact; otherwise only the
		// contacts whose line (name, title, phone number and email) holds the text, in any case,
		// are kept.
		String search = txtSearch.getText().trim();
		if (search.length() == 0) {
			search = null;
		}

		LinkedHashMap<Integer, CRMLeadStoreContact> contacts = SmokeUtils.getDatabaseGlobal()
				.crmLeadStoreContactGet(getStoreId(), cbActiveOnly.isSelected(), false);
		if (search != null) {
			String text = search.toLowerCase();
			contacts.values().removeIf(c -> !c.getLineForContact(true, false).toLowerCase().contains(text));
		}
		table.addRows(true, contacts);

		// Selection is cleared on every reload. A table with a single row has it selected
		// automatically.
		this.selectedContacts = new LinkedHashMap<>();
		if (this.table.getRowCount() == 1) {
			Utils.selectAllRows(this.table);
		}

		// For example, three active contacts give "3 Contacts [Active Only]".
		String s = table.getRowCount() + " Contacts";
		if (cbActiveOnly.isSelected()) {
			s += " [Active Only]";
		}

		lblCompaniesToOrder.setText(s);

		table.selectObjectWithId(selectedId);
	}

	/**
	 * Gives null when the dialog was opened without a store, and that null is passed on to the
	 * contact query.
	 */
	private Integer getStoreId() {
		Integer storeId = null;
		if (this.store != null) {
			storeId = this.store.getId();
		}
		return storeId;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// Every selection change refreshes the edit button and selectedContacts.
		contactSelected();
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Double-clicking a row opens the same editor as the edit button.
		editContact();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
