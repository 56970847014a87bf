/*
 * Shows the brands linked to each company in the given set as table rows, and lets the user add or
 * remove a link or open edit dialogs for the selected row's company or brand. Rows are built from
 * the brand data held by SMoKEMetaData, not read from the database directly. Adding and removing
 * write to the database and then change the table in place. Editing reloads the brand data and
 * rebuilds the whole list, selecting the edited row again. The table's selection callback switches
 * the row buttons on and off, and closing reloads the brand data once more.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.CompanyBrandsLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.LinkedHashSet;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogBrandsForCompany extends SMoKEDialogWithEscape implements CallbackHBTable {

	// Constants:
	private static final long serialVersionUID = 5643471893494914926L;

	// Member Variables:
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBTable table;
	private HBButton btnRemoveLink = new HBButton("Remove<br>Link");
	private HBButton btnEditCompany = new HBButton("Edit<br>Company");
	private HBButton btnEditBrand = new HBButton("Edit<br>Brand");
	private HBPanel contentPanel = new HBPanel(new Object());

	private HBLabel lblBrandList = new HBLabel("List of Company & Brand Links");

	/**
	 * The companies whose links are listed; the constructor replaces this default with the
	 * caller's set, and that set's iteration order sets the order in which each company's rows
	 * appear.
	 */
	LinkedHashSet<Company> companies = new LinkedHashSet<>();

	public DialogBrandsForCompany(HBUser user, LinkedHashSet<Company> companies, boolean allowCompanyEdit, boolean allowBrandEdit) {

		// Init
		super(user);
		this.companies = companies;
		this.setTitle("Brands for Company");

		setBounds(100, 100, 1473, 636);
		// With a null layout, every component is placed only by its setBounds call.
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1246, 522, 200, 65);
		getContentPane().add(btnClose);

		JScrollPane spBrands = new JScrollPane();
		spBrands.setBounds(18, 42, 1218, 545);
		contentPanel.add(spBrands);
		table = new HBTable(CompanyBrandsLink.getMetaData(user, this, CompanyBrandsLink.MDI_BASIC, false));
		spBrands.setViewportView(table);

		// Label
		lblBrandList.setBounds(18, 11, 292, 25);
		contentPanel.add(lblBrandList);

		// Button
		HBButton btnAdd = new HBButton("Add<br>Link");
		btnAdd.setBounds(1246, 42, 200, 78);
		contentPanel.add(btnAdd);

		// Remove Link
		btnRemoveLink.setBounds(1246, 131, 200, 77);
		contentPanel.add(btnRemoveLink);
		btnRemoveLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeCompanyLink();
			}
		});
		// The row buttons start disabled; doSomethingWhenTableIsSelected enables them once a row
		// is selected.
		btnRemoveLink.setEnabled(false);

		// Edit Company & Brand
		btnEditCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				editCompany();
			}
		});
		btnEditCompany.setEnabled(false);
		btnEditCompany.setBounds(1246, 275, 200, 77);
		contentPanel.add(btnEditCompany);
		btnEditBrand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				editBrand();
			}
		});
		btnEditBrand.setEnabled(false);
		btnEditBrand.setBounds(1246, 363, 200, 77);
		contentPanel.add(btnEditBrand);
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				addCompanyLink();
			}
		});

		if (!allowBrandEdit) {
			btnEditBrand.setVisible(false);
		}

		if (!allowCompanyEdit) {
			btnEditCompany.setVisible(false);
		}

		// With no previous selection, updateList keeps index at 0 and so selects the first row.
		updateList(null, null);
	}

	protected void editBrand() {
		Company c = getCompany();
		Brand b = getBrand();

		if (b != null) {
			DialogBrandEdit d = new DialogBrandEdit(user, b);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			// Reload Brands:
			SMoKEMetaData.reloadBrands();

			// Reset Row:
			updateList(c, b);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a brand.");
		}
	}

	protected void editCompany() {
		Company c = getCompany();
		Brand b = getBrand();

		if (b != null) {
			DialogCompanyEdit d = new DialogCompanyEdit(user, c);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			// Reload Brands:
			SMoKEMetaData.reloadBrands();

			// Reset Row:
			updateList(c, b);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a brand.");
		}
	}

	/**
	 * Every row is a CompanyBrandsLink, because those are the only objects this class puts into
	 * the table, so the cast holds; returns null when no row is selected.
	 */
	private Brand getBrand() {
		Brand brand = null;

		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {

			brand = ((CompanyBrandsLink) hbo).getBrand();
		}
		return brand;
	}

	private Company getCompany() {
		Company company = null;

		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			company = ((CompanyBrandsLink) hbo).getCompany();
		}
		return company;
	}

	protected void removeCompanyLink() {
		Company c = getCompany();
		Brand b = getBrand();

		if (c != null && b != null) {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove the brand from being ordered from this company?", "Remove Company",
					JOptionPane.YES_NO_OPTION);

			// Any answer other than Yes, including closing the prompt, leaves the link in place.
			if (fb == JOptionPane.YES_OPTION) {
				// Remove from DB:
				db.removeCompanyBrandLink(c.getId(), b.getId());

				// Remove from Table
				table.removeRowSelected();
			}

		}
	}

	protected void addCompanyLink() {
		Company c = null;

		// Select Company:
		if (companies.size() == 1) {
			c = companies.iterator().next();
		} else {

			// User Needs to Select Company:
			JOptionPane.showMessageDialog(this, "First you will select the company, then you will select the brand.");
			DialogCompanyManagement dCompany = new DialogCompanyManagement(user, null, true);
			dCompany.setLocationRelativeTo(this);
			dCompany.setVisible(true);
			// A null result means no company was chosen, and nothing further happens.
			c = dCompany.getCompany();
		}

		if (null != c) {
			DialogBrandSelect dBrand = new DialogBrandSelect(user, null, null, false);
			dBrand.setLocationRelativeTo(this);
			dBrand.setVisible(true);
			Brand b = dBrand.getSelectedBrand();
			if (b != null) {

				// Insert to DB:
				db.insertBrandToCompanyLink(b.getId(), c.getId());

				// Insert to JTable:
				CompanyBrandsLink cbl = new CompanyBrandsLink(c, b);
				// The new link goes in at the top instead of the list being rebuilt from
				// SMoKEMetaData, so the row appears whether or not the brand data already holds
				// it.
				table.insertRow(0, cbl);

				Utils.selectFirstRow(table);
			}
		}
	}

	boolean loading = false;

	private void updateList(Company c, Brand b) {

		// Rebuilds every row from scratch, then selects the row matching the given company and
		// brand.
		table.clear();

		// Get Brands:
		int count = 0;
		int index = 0;
		for (Company company : companies) {
			HashSet<Integer> brandIds = SMoKEMetaData.getBrandsForCompany(company.getId());
			if (brandIds != null) {
				for (Integer bId : brandIds) {
					Brand brand = SMoKEMetaData.getBrands().get(bId);
					if (brand != null) {
						CompanyBrandsLink cbl = new CompanyBrandsLink(company, brand);
						table.addRow(cbl);

						// Find Previously Selected Link:
						if (c != null && b != null) {
							// Example: one company A with brand ids {5, 7} iterated in that order,
							// and c=A, b=7; row A-5 is count 0 and row A-7 is count 1, so index
							// becomes 1. When nothing matches, index stays 0.
							if (b.getId().equals(brand.getId()) && c.getId().equals(company.getId())) {
								index = count;
							}
						}
						// Counting only the rows actually added keeps count equal to each row's
						// table position; ids with no Brand entry are skipped without taking a
						// position.
						count++;
					}
				}
			}
		}

		// Select Brand:
		Utils.selectRow(table, index);

		// Update Header:
		lblBrandList.setText("List of Company & Brand Links" + " [" + table.getRowCount() + "]");
	}

	/**
	 * Brand data is reloaded before the dialog closes, so callers see the link changes made here.
	 */
	@Override
	protected void close() {

		// Reload Brands:
		SMoKEMetaData.reloadBrands(this);

		super.close();
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Not Implemented
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Not Implemented
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// All three row buttons follow the selection: enabled while a row is selected, disabled
		// when none is.
		btnRemoveLink.setEnabled(selectedObject != null);
		btnEditBrand.setEnabled(selectedObject != null);
		btnEditCompany.setEnabled(selectedObject != null);
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// Not Implemented
	}

}
