/*
 * Shows the companies that have backorders and, for the selected company, its backorder lines, so
 * they can be deleted or turned into a purchase order. A checkbox filter, on by default, limits
 * both lists to unfulfilled backorders, and toggling it rebuilds the company list. The backorder
 * table is filled only by companySelected, which the selection callback of the company table and
 * the delete action call. The database handle is taken once, when the dialog is created, and
 * shared by all queries here.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogCompaniesBackorders extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -7846650263132546709L;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableCompanies = null;
	private HBTable tableBackorders = null;
	private HBCheckBox chckbxOnlyShowThoseUnfulfilled = new HBCheckBox("Only show those still on backorder");

	public DialogCompaniesBackorders(HBUser user, Company company) {
		super(user);
		
		// The scroll panes declared below the constructor are already set, since field
		// initializers run before the rest of the constructor body. Tables and data are only built
		// for a non-null user, and buildGUI must run first because it creates the scroll panes the
		// tables are placed into.
		buildGUI();
		if (user != null) {
			buildTables();
			updateCompanies(company);
		}
		}
	private JScrollPane scrollPane = new JScrollPane();
	private JScrollPane scrollPane_3 = new JScrollPane();

	private void buildTables() {
		tableCompanies = new HBTable
				(Company.getTableMetaData(user, this, Company.MDI_BASIC));
		scrollPane_3.setViewportView(tableCompanies);

		tableBackorders = new HBTable
				(OrderDetails.getTableMetaData(user, this, OrderDetails.MDI_BACKORDER));
		scrollPane.setViewportView(tableBackorders);
	}

	private void buildGUI() {
		setTitle("Company Backorder Management");
		setBounds(10, 10, 1900, 1000);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(1669, 879, 192, 60);
		contentPanel.add(btnClose);
		
		HBLabel lblCompaniesToOrder = new HBLabel("Companies");
		lblCompaniesToOrder.setBounds(12, 13, 306, 16);
		contentPanel.add(lblCompaniesToOrder);
		lblCompaniesToOrder.setFont(new Font("Tahoma", Font.BOLD, 13));
		
		scrollPane_3.setBounds(12, 33, 300, 835);
		contentPanel.add(scrollPane_3);
		
		HBButton btnDeleteBackorder = new HBButton("<html><center>Delete<br>Backorder</html>");
		btnDeleteBackorder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				deleteBackorder();
			}
		});
		
		btnDeleteBackorder.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnDeleteBackorder.setBounds(1669, 33, 192, 145);
		contentPanel.add(btnDeleteBackorder);
		
		HBLabel label = new HBLabel("Backorders for Selected Company");
		label.setFont(new Font("Tahoma", Font.BOLD, 13));
		label.setBounds(322, 13, 306, 16);
		contentPanel.add(label);
		
		chckbxOnlyShowThoseUnfulfilled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkBoxSelected();
			}
		});
		scrollPane.setBounds(322, 33, 1332, 835);
		
		contentPanel.add(scrollPane);
		chckbxOnlyShowThoseUnfulfilled.setSelected(true);
		chckbxOnlyShowThoseUnfulfilled.setBounds(1419, 7, 263, 23);
		contentPanel.add(chckbxOnlyShowThoseUnfulfilled);
		
		HBButton btnDeleteBackorder_1 = new HBButton
				("Create Purchase Order with Selected Backorders");
		btnDeleteBackorder_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createPO();
			}
		});
		btnDeleteBackorder_1.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnDeleteBackorder_1.setBounds(322, 879, 1332, 60);
		contentPanel.add(btnDeleteBackorder_1);
		
	}

	/**
	 * Uses the selected company as the vendor and every selected backorder row, then hands the
	 * unsaved order to the editor dialog.
	 */
	protected void createPO() {
		PurchaseOrder po = new PurchaseOrder();
		Company c = (Company) tableCompanies.getSelectedObject();
		po.setVendorCompanyWholesaleAccount(c);
		LinkedList<OrderDetails> ods = new LinkedList<OrderDetails>();
		for (HBObject hbo : tableBackorders.getSelectedObjects()) {
			OrderDetails od = (OrderDetails) hbo;
			ods.add(od);
		}
		po.addBackordersToPO(ods, null);
		DialogInventoryPurchaseOrderEditor diie = new DialogInventoryPurchaseOrderEditor
				(user, po, true);
		diie.setLocationRelativeTo(this);
		diie.setVisible(true);
		
	}

	/**
	 * Remembers the selected company so that, after the list is rebuilt under the new filter, the
	 * same company is selected again if it is still listed; otherwise the first row is selected.
	 */
	protected void checkBoxSelected() {
		Company companyToSelect = null;
		// Check to see if company is selected before hiding them
		HBObject hbo = tableCompanies.getSelectedObject();
		if (hbo != null) {
			companyToSelect = (Company) hbo;
		}
		
		updateCompanies(companyToSelect);
	}

	/**
	 * The confirmation text depends on the count: with 3 rows selected it asks about "the 3
	 * selected backorders".
	 */
	protected void deleteBackorder() {
		int[] rows = tableBackorders.getSelectedRows();
		if (rows.length > 0) {
			String q = "<html>Are you sure you want to delete ";
			if (rows.length == 1) {
				q += "this backorder?";
			} else {
				q += " the " + rows.length + " selected backorders?";
			}
			q += "<br><br>This does not cancel them with the Company. Just removes them from " 
					+ SMoKEMetaData.getSystemName() + "</html>";
			int fb = JOptionPane.showConfirmDialog(this, q, "Confirm?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				// Each selected row index is resolved to its object while the table is still
				// unchanged, and the table is reloaded only after all deletes.
				for (int row : rows) {
					OrderDetails od = (OrderDetails) tableBackorders.getObject(row);
					od.delete(db);
				}
				
				companySelected(tableCompanies.getSelectedObject());
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	

	/**
	 * Clears the backorder table and refills it from the database for the company's id, honouring
	 * the checkbox filter; a null selection leaves the table as it was.
	 */
	protected void companySelected(HBObject hbo) {
		if (null != hbo) {
			Company c = (Company) hbo;
			if (null != c) {
				tableBackorders.clear();
				for (OrderDetails bo : db.backordersGetForCompany
						(c.getId(), chckbxOnlyShowThoseUnfulfilled.isSelected()).values()) {
					tableBackorders.addRow(bo);
				}
			}
		}
	}

	/**
	 * The selection index defaults to 0 and is moved to the row whose id matches companyToSelect.
	 * With companies A, B, C and C requested, it becomes 2. With duplicate ids, the last match
	 * wins.
	 */
	private void updateCompanies(Company companyToSelect) {
		tableCompanies.clear();
		LinkedList<Company> companies = db.getCompaniesWithBackorders
				(chckbxOnlyShowThoseUnfulfilled.isSelected());
		int index = 0;
		int indexToSelect = 0;
		for (Company c : companies) {
			if (companyToSelect != null) {
				if (companyToSelect.getId().equals(c.getId())) {
					indexToSelect = index;
				}
			}
			index++;
			tableCompanies.addRow(c);
		}
		Utils.selectRow(tableCompanies, indexToSelect);
	}

	/**
	 * The company table was built with Company.MDI_BASIC, so a selection there reloads the
	 * backorder list. Selections in the backorder table change nothing.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event,
			HBObject selectedObject, HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == Company.MDI_BASIC) {
			companySelected(selectedObject);
		}
	}

	/**
	 * Double clicks, single clicks and drag and drop are not handled by this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
	}
	
}
