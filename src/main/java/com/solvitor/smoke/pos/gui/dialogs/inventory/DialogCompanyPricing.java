/*
 * Lists wholesale pricing entries in a table and lets the user add, edit or remove them, filtered
 * by a company combo box whose first item is the all-companies entry. Each load shows the pricing
 * for the chosen company, followed by the entries stored under company id -1. Each group is sorted
 * on its own. Add and edit open DialogCompanyPricingEdit, then reload and select the saved entry.
 * Closing rebuilds CompanyPricingFactory from the database, so changes made here reach it.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyPricing;
import com.solvitor.smoke.pos.data.inventory.CompanyPricingFactory;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogCompanyPricing extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 1949219735155474089L;
	private JComboBox<Company> cboCompany;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnRemove = new HBButton("-");

	/**
	 * Create the dialog.
	 */
	public DialogCompanyPricing(HBUser user, Company company) {
		super(user);
		buildGUI();
		setupGUI(company);
		load(null);
		
		// The listener is attached only after the combo is filled and the first load has run. This
		// way the items added and the preselection in setupGUI do not fire extra loads.
		cboCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load(null);
			}
		});
	}

	/**
	 * The counter starts at 1 because index 0 holds the all-companies entry. With companies X and
	 * Y, and Y passed in, index 2 is selected. If nothing matches, the combo stays on its first
	 * item.
	 */
	private void setupGUI(Company company) {
		Collection<Company> companies = SmokeUtils.getDB().getCompanies(true, false);
		Integer indexToSelect = null;
		int index = 1;
		cboCompany.addItem(Company.getAllCompanyObject());
		for (Company c : companies) {
			cboCompany.addItem(c);
			if (company != null) {
				if (c.getId().equals(company.getId())) {
					indexToSelect = index;
				}
			}
			index++;
		}
		if (indexToSelect != null) {
			cboCompany.setSelectedIndex(indexToSelect);
		}
	}

	private void buildGUI() {
		setTitle("Company Pricing");
		setBounds(1, 1, 1900, 1000);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(29, 137, 1774, 728);
		contentPanel.add(scrollPane);

		// getTitle is read here, so setTitle must run before this line.
		HBLabel lblTitle = new HBLabel(getTitle());
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(30);
		lblTitle.setBounds(29, 11, 1839, 51);
		contentPanel.add(lblTitle);

		HBTableMetaData data = CompanyPricing.getTableMetaData(user, this, CompanyPricing.MDI_BASIC);
		data.setVerticalScrollBarMedium();
		// Multiple rows can be selected, but edit and remove act only on the object returned by
		// getSelectedObject.
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table = new HBTable(data);
		scrollPane.setViewportView(table);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnCancel.setActionCommand("OK");
		btnCancel.setBounds(1454, 876, 349, 70);
		contentPanel.add(btnCancel);

		cboCompany = new JComboBox<Company>();
		cboCompany.setFont(new Font("Tahoma", Font.PLAIN, 22));
		cboCompany.setBounds(68, 90, 775, 36);
		contentPanel.add(cboCompany);
		
		HBLabel lblFilter = new HBLabel("Filter");
		lblFilter.setBounds(29, 90, 36, 20);
		contentPanel.add(lblFilter);
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.setFontSize(35);
		btnAdd.setBorderWidth(2);
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				companyPricingNew();
			}
		});
		btnAdd.setBounds(1813, 137, 55, 55);
		contentPanel.add(btnAdd);
		
		btnEdit.setFontSize(35);
		btnEdit.setBorderWidth(2);
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				companyPricingEdit();
			}
		});
		btnEdit.setBounds(1813, 205, 55, 55);
		contentPanel.add(btnEdit);
		
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				companyPricingRemove();
			}
		});
		btnRemove.setFontSize(35);
		btnRemove.setBorderWidth(2);
		btnRemove.setBounds(1813, 271, 55, 55);
		contentPanel.add(btnRemove);
	}
	
	@Override
	protected void close() {
		// Reloads the factory before the dialog is disposed, so pricing added, edited or deleted
		// here is picked up.
		CompanyPricingFactory.reload(SmokeUtils.getDB());
		super.close();
	}

	protected void companyPricingRemove() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this Wholesale Pricing?", 
					"Delete?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				CompanyPricing cp = (CompanyPricing) hbo;
				// The row is removed from the table directly after the database delete, without a
				// full reload.
				cp.delete(SmokeUtils.getDB());
				table.removeSelectedRow();
			}
		}
		
	}

	protected void companyPricingNew() {
		// The selected combo item may be the all-companies entry, and it is passed to the edit
		// dialog as is.
		Company c = cboCompany.getItemAt(cboCompany.getSelectedIndex());
		
		DialogCompanyPricingEdit d = new DialogCompanyPricingEdit(user, c);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The result is read after setVisible returns. A null result leaves the table as it was.
		CompanyPricing cp = d.getCompanyPricing();
		if (cp != null) {
			load(cp.getId());
		}
	}

	protected void companyPricingEdit() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			CompanyPricing cp = (CompanyPricing) hbo;
			DialogCompanyPricingEdit d = new DialogCompanyPricingEdit(user, cp);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			cp = d.getCompanyPricing();
			if (cp != null) {
				load(cp.getId());
			}
		}
		
	}

	/**
	 * Rows for the chosen company come first, followed by the rows under id -1. For company 5 the
	 * table holds company 5's sorted pricing, then the sorted id -1 pricing. When the chosen
	 * entry's id is -1, only the second query runs.
	 */
	protected void load(Integer idToSelect) {
		Utils.setWaitCursor(this);
		
		Company c = cboCompany.getItemAt(cboCompany.getSelectedIndex());
		table.clear();
		if (!c.getId().equals(-1)) {
			LinkedHashMap<Integer, CompanyPricing> companyPricingWA = 
					SmokeUtils.getDB().companyPricingGetAll(c.getId(), false, null);
			sortAndPutInTable(companyPricingWA);
		}
		LinkedHashMap<Integer, CompanyPricing> companyPricing = 
				SmokeUtils.getDB().companyPricingGetAll(-1, false, null);
		
		sortAndPutInTable(companyPricing);
		
		// The first row is selected by default, then the last row whose id equals idToSelect. A
		// null idToSelect never matches, so row 0 stays selected.
		Integer indexToSelect = null;
		if (table.getRowCount() > 0) {
			indexToSelect = 0;
		}
		for (int i = 0; i < table.getRowCount(); i++) {
			CompanyPricing cp = (CompanyPricing) table.getObject(i);
			if (cp.getId().equals(idToSelect)) {
				indexToSelect = i;
			}
		}
		table.selectRow(indexToSelect, false);
		Utils.setDefaultCursor(this);
	}

	@SuppressWarnings("unchecked")
	private void sortAndPutInTable(LinkedHashMap<Integer, CompanyPricing> companyPricing) {
		companyPricing = Utils.sortByValue(companyPricing); 
		for (CompanyPricing o : companyPricing.values()) {
			table.addRow(o);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event,
			HBObject selectedObject, HBObject selectedCellObject) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
		// Edit and remove are enabled or disabled from the object under the latest single click.
		btnEdit.setEnabled(selectedObject != null);
		btnRemove.setEnabled(selectedObject != null);
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
		// A double click opens the selected entry for editing, the same as the edit button.
		companyPricingEdit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
