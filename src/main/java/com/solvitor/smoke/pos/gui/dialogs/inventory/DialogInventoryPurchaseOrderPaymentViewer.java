/*
 * Shows supplier payments in a table with a count and total, and lets the user add, edit or delete
 * them. The constructor stores the given order and company, lays out fixed-position components,
 * then calls setupLabels and load. setupLabels must come first, because load reads the company
 * combo box whenever no order is given. With an order, the view is pinned to that order's
 * payments. Otherwise the combo box picks one active company or all companies, and changing it
 * reloads. Adding, editing (with a row selected) and confirmed deleting each end by reloading the
 * table from the database, and table selection events switch the edit and remove buttons on or
 * off.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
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
import com.solvitor.smoke.pos.data.ordering.CompanyPayment;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.Return;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements CallbackHBTable so the table can report selection and click events back to this
 * dialog; the constructor passes itself into the table metadata for that purpose.
 */
public class DialogInventoryPurchaseOrderPaymentViewer extends SMoKEDialogWithEscape implements CallbackHBTable {
	private final static long serialVersionUID = -168322109571363986L;

	private final static Logger LOGGER = LogManager.getLogger();

	// GUI Components
	private HBPanel contentPane = new HBPanel(new Object());
	/**
	 * One database handle serves every load, delete and company lookup in this dialog.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBTable table;
	/**
	 * When non-null, this fixes which payments are listed and overrides the company passed to the
	 * constructor.
	 */
	private OrderSuperClass order = null;
	/**
	 * When no order is set, load reassigns this from the combo box, and null then means all
	 * companies; addPayment uses it to preset the payment's company.
	 */
	private Company company = null;

	private HBLabel lblCompanyName;
	private HBLabel lblPurchaseOrderId;
	/**
	 * Index 0 always holds the all-companies entry, whose id of -1 makes load list every payment.
	 */
	private JComboBox<Company> cboCompany = new JComboBox<>();
	
	private HBButton btnAddPayment = new HBButton("<html><center>Add<br>Payment</html>");
	private HBButton btnEditPayment = new HBButton("<html><center>Edit<br>Payment</html>");
	private HBButton btnRemovePayment = new HBButton("<html><center>Remove<br>Payment</html>");
	private HBLabel lblCount;

	/**
	 * Create the dialog.
	 */
	public DialogInventoryPurchaseOrderPaymentViewer(HBUser user, OrderSuperClass o, Company c) {
		super(user);
		
		company = c;
		order   = o;

		if (order != null) {
			// The order's own company replaces any company passed in, so both fields agree.
			company = order.getC();
			setTitle("Payments to " + order.getCompanyOrWholesaleAccount().getName() + " for " + order.toString());
		} else if (company != null) {
			setTitle("Payments to " + company.getName());
		} else {
			setTitle("Payments to Companies");
		}
		setBounds(100, 100, 1800, 901);
		getContentPane().setLayout(new BorderLayout());
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));

		setContentPane(contentPane);
		// A null layout means every component below is placed by its absolute bounds.
		contentPane.setLayout(null);
		
		JScrollPane scrollPaneSticks = new JScrollPane();
		scrollPaneSticks.setBounds(12, 92, 1597, 713);
		contentPane.add(scrollPaneSticks);
		
		int metaDataIndex = CompanyPayment.MDI_BASIC;
		// Passing this dialog into the metadata is what routes table events to the callback
		// methods below.
		table = new HBTable(CompanyPayment.getMetaData(user, this, metaDataIndex));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setFillsViewportHeight(true);

		scrollPaneSticks.setViewportView(table);
		
		lblCompanyName = new HBLabel("COMPANY NAME");
		lblCompanyName.setFontSize(26);
		lblCompanyName.setHorizontalAlignment(SwingConstants.CENTER);
		lblCompanyName.setBounds(12, 0, 1597, 41);
		contentPane.add(lblCompanyName);
		
		lblPurchaseOrderId = new HBLabel("PURCHASE ORDER ID");
		lblPurchaseOrderId.setFontSize(26);
		lblPurchaseOrderId.setHorizontalAlignment(SwingConstants.CENTER);
		lblPurchaseOrderId.setBounds(12, 40, 1597, 41);
		contentPane.add(lblPurchaseOrderId);
		
		cboCompany.setFont(new Font("Tahoma", Font.PLAIN, 28));
		cboCompany.setSelectedIndex(-1);
		// Shares its bounds with lblPurchaseOrderId; setupLabels makes only one of the two
		// visible.
		cboCompany.setBounds(12, 40, 1597, 41);
		contentPane.add(cboCompany);
		
		btnAddPayment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPayment();
			}
		});
		btnAddPayment.setBounds(1619, 92, 165, 98);
		contentPane.add(btnAddPayment);
		
		lblCount = new HBLabel("Count = 0     Total = $0.00");
		lblCount.setFontSize(20);
		lblCount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCount.setBounds(1181, 821, 428, 28);
		contentPane.add(lblCount);
		
		btnEditPayment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editPayment();
			}
		});
		btnEditPayment.setBounds(1619, 201, 165, 98);
		contentPane.add(btnEditPayment);
		
		btnRemovePayment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removePayment();
			}
		});
		btnRemovePayment.setBounds(1619, 310, 165, 98);
		contentPane.add(btnRemovePayment);
		editPayment();
		HBButton button = new HBButton("Close");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		button.setBounds(1619, 807, 165, 54);
		contentPane.add(button);
		
		// setupLabels fills and selects the combo box before load reads it; reversing these would
		// leave load with no selected company.
		setupLabels();
		load();
	}


	protected void removePayment() {
		// Null when no row is selected, in which case nothing happens.
		CompanyPayment p = (CompanyPayment) table.getSelectedObject();
		if (p != null) {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this payment of " + Constants.CURRENCY.format(p.getAmount()) + "?", "Delete?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				// The row index is captured before the delete because load clears and refills the
				// table.
				int row = table.getSelectedRow();
				db.companyPaymentDelete(p.getId());
				load();
				Utils.selectRow(table, row);
			}
		}
	}


	protected void editPayment() {
		CompanyPayment p = (CompanyPayment) table.getSelectedObject();
		if (p != null) {
			// The position, not the object, is restored after load, since load builds the rows
			// anew.
			int row = table.getSelectedRow();
			DialogInventoryPurchaseOrderPaymentEdit d = new DialogInventoryPurchaseOrderPaymentEdit(user, p);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			load();
			Utils.selectRow(table, row);
		}
	}


	protected void addPayment() {
		// Stays null when neither a company nor an order is known, and the edit dialog then
		// receives null.
		CompanyPayment p = null;
		
		if (null != company || null != order) {
			p = new CompanyPayment();
			p.updateLog(user, "Company Payment Created.");

			// You can force the company.
			if (null != company) {
				p.setCompanyId(company.getId());
				p.updateLog(user, "Company initialized to " + company.getName());
			}
			
			// You can also force the order to apply the payment/return to.
			if (null != order) {
				// 0 = order, 1 = return
				int type = 0;
				
				// Returns are coded as type 1 and other orders as type 0, the same coding load
				// uses to look payments up.
				if (order instanceof Return) {
					type = 1;
				}
				
				p.setOrder(type, order.getId());
				p.updateLog(user, "Order for payment set to " + order.toString());
			}
			
			p.setUserId(user.getId());
			p.updateLog(user, "User set: " + user.toString());
			
			// The default payment type is looked up by its display name in the metadata map of
			// payment type ids.
			p.setPaymentType(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"));
		}
		
		DialogInventoryPurchaseOrderPaymentEdit d = new DialogInventoryPurchaseOrderPaymentEdit(user, p);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		load();
	}

	
	private void setupLabels() {

		if (order != null) {
			lblCompanyName.setText(order.getCompanyOrWholesaleAccount().getName());
			lblPurchaseOrderId.setText(order.toString());
		} else {
			lblCompanyName.setText("Vendor Transactions");

			// The all-companies entry goes in first so it sits at index 0, the fallback selection.
			cboCompany.addItem(Company.getAllCompanyObject());

			int index = 0;

			// With -1, no real company id matches, so index stays 0; likewise if the given company
			// is not among the active ones.
			int companyIdToSelect = -1;
			if (company != null) {
				companyIdToSelect = company.getId();
			}

			// i starts at 1 to skip the all-companies entry: if the given company is the third
			// active one, index becomes 3.
			int i = 1;
			for (Company c : db.getCompaniesOnlyActive()) {
				cboCompany.addItem(c);
				if (c.getId().equals(companyIdToSelect)) {
					index = i;

				}

				i++;
			}

			cboCompany.setSelectedIndex(index);
			// The listener is attached after setSelectedIndex, so the initial selection does not
			// trigger a load before the constructor's own load.
			cboCompany.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					load();
				}
			});
		}
		
		// The combo box appears only without an order, and the order label only with one.
		cboCompany.setVisible(order == null);
		lblPurchaseOrderId.setVisible(!cboCompany.isVisible());
	}

	private void load() {
		// Clearing first keeps repeated loads from stacking duplicate rows.
		table.clear();

		LinkedList<CompanyPayment> payments = null;
		if (order != null) {

			// 0 = order, 1 = return
			int type = 0;
			if (order instanceof Return) {
				type = 1;
			}

			payments = db.orderPaymentsForOrder(type, order.getId());
		} else {
			company = (Company) cboCompany.getSelectedItem();
			// The id of -1 marks the all-companies entry; resetting the field to null also makes
			// addPayment leave the company unset.
			if (company.getId().equals(-1)) {
				company = null;
			}

			if (company != null) {
				payments = db.orderPaymentsForCompany(company.getId());
			} else {
				payments = db.orderPaymentsAll();
			}
		}

		// Sums the amounts of the listed rows: two payments of 100.00 and 25.50 give Count: 2 and
		// a total of 125.50, formatted by Constants.CURRENCY.
		double total = 0;
		for (CompanyPayment op : payments) {
			table.addRow(op);
			total += op.getAmount();
		}

		lblCount.setText("Count: " + payments.size() + "      Total: " + Constants.CURRENCY.format(total));
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		int row = table.getSelectedRow();
		// A selected row of -1 means nothing is selected, so both buttons are disabled until a row
		// is picked.
		btnEditPayment.setEnabled(row > -1);
		btnRemovePayment.setEnabled(row > -1);
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// Do nothing.
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click behaves exactly like the Edit Payment button.
		editPayment();
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Do nothing.
	}
}
