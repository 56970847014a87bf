/*
 * Shows wholesale invoices filtered by account, by the checked statuses, by a start and end date,
 * and optionally including invoices with no invoice date. Selecting a row fills the details table,
 * notes and item/shipping totals; the buttons open editors, delete, email or print, show payments
 * and export. loadInvoices is the central refresh: every filter change, date change and returning
 * child dialog calls it, and it reselects an invoice by id afterwards. The shared dataLoading flag
 * stops invoiceSelected from acting while loadInvoices empties and refills the table. The
 * constructor must run buildGUI, then setupGUI, setupTables and addListeners, then the first load.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBCheckboxGroup;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccountStatus;
import com.solvitor.smoke.pos.data.wholesale.WholesaleInvoice;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailOrPrint;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements the table callbacks so selection and double-click events from both tables come back
 * here, and the date callback so a change in either date panel triggers a reload.
 */
public class DialogWholesaleInventoryInvoiceViewer extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {

	private static final long serialVersionUID = 5643471893494914926L;
	private HBPanel contentPane = new HBPanel(new Object());
	/**
	 * True only while loadInvoices clears and refills the invoice table, so the selection events
	 * that churn fires are ignored by invoiceSelected; it goes back to false before the final
	 * reselect so that selection does fill the details.
	 */
	private boolean dataLoading = false;
	/**
	 * Assigned only in setupGUI, so it stays null when the dialog is built without a user; every
	 * method that reads it depends on that setup having run.
	 */
	private DatabaseAccessLocal db = null;
	/**
	 * The numbers 1 and 2 identify the panels to the date callback, although datesWereChanged
	 * reads both panels directly rather than using the id.
	 */
	private PanelDateComponent startDate = new PanelDateComponent(1, null, true, false, false);
	/**
	 * A null date from this panel means an open-ended range, shown as "Present" in the date
	 * labels.
	 */
	private PanelDateComponent endDate = new PanelDateComponent(2, null, true, false, true);
	private HBTable tableInvoices;
	private HBTable tableInvoiceDetails;
	private JTextPane txtNotes = new JTextPane();

	/**
	 * Its first item is the all-accounts entry added in buildGUI, and setupGUI appends the real
	 * accounts after it.
	 */
	private HBComboBox<WholesaleAccount> cboWholesaleAccount;
	private HBLabel lblEmployeeId;
	private HBButton btnInvoiceEdit;
	private HBButton btnInvoiceDelete = new HBButton("Delete Invoice");
	private HBLabel lblCompany;
	private HBLabel lblCompany_1;
	private HBLabel lblTotalInvoices;
	private HBLabel lblODShippingPercentage;
	private HBLabel lblODShipping;
	private HBLabel lblODItems;
	private HBLabel lblODTotal;
	private HBLabel lblTotalPaymentsAndTrades = new HBLabel("Total Payments & Trades = $0.00");
	private HBLabel lblTotalInitialBalances = new HBLabel("Total Initial Balances = $0.00");
	private HBLabel lblTotalPayments = new HBLabel("Total Payments = $0.00");
	private HBLabel lblAmountDue;
	private HBLabel lblTotalTrades;
	private HBLabel lblAllCompaniesTotals;
	private HBLabel lblInvoices = new HBLabel();
	private HBLabel lblPayments = new HBLabel("Total Payments = $0.00");
	private HBLabel lblTrades = new HBLabel("Total Trades = $0.00");
	private HBLabel lblPaymentsAndTrades = new HBLabel("Total Payments & Trades = $0.00");
	private HBLabel lblTaxCollected = new HBLabel("Tax Collected = $0.00");
	
	private HBButton btnViewPayments = new HBButton("<html><center>View<br>Payments</html>");
	private HBLabel lblDates = new HBLabel("Filtered Results");
	private HBButton btnViewaccount = new HBButton("View Account");
	private HBButton btnCreateNewInvoice = new HBButton("Create New Invoice");
	private HBButton btnEmailOrPrint = new HBButton("Email / Print");
	
	private HBCheckBox cbStatusDraft = new HBCheckBox("DRAFT");
	private HBCheckBox cbStatusOrdered = new HBCheckBox("ORDERED");
	private HBCheckBox cbStatusInvoiced = new HBCheckBox("INVOICED");
	private HBCheckBox cbStatusBackordered = new HBCheckBox("BACKORDERED");
	private HBCheckBox cbStatusPartiallyPaid = new HBCheckBox("PARTIAL PAYMENT");
	private HBCheckBox cbStatusPaid = new HBCheckBox("PAID");
	/**
	 * The action commands of the checked boxes in this group form the status filter set passed to
	 * WholesaleAccountStatus on each load.
	 */
	private HBCheckboxGroup statusGroup = new HBCheckboxGroup();
	/**
	 * Switches the invoice table between its two column layouts and adds an estimated cost line to
	 * the export.
	 */
	private HBCheckBox cbShowEstimatedCost = new HBCheckBox("Show<br>Estimated<br>Cost");
	
	/**
	 * Passed to both the filtered and the overall status query in loadInvoices.
	 */
	private HBCheckBox cbShowThoseWithoutAnInvoiceDate = new HBCheckBox("SHOW INVOICES THAT DO NOT HAVE AN INVOICE DATE YET");
	
	
	JScrollPane spInvoiceDetails = new JScrollPane();
	JScrollPane spInvoices = new JScrollPane();
	
	
	/**
	 * Instantiates a new DialogWholesaleInventoryInvoiceViewer.
	 *
	 * @param user the user
	 */
	public DialogWholesaleInventoryInvoiceViewer(HBUser user) {
		// The component tree is always built, but tables, data and listeners need a user, so with
		// a null user tableInvoices is never created and nothing is loaded.
		super(user);
		
		buildGUI();

		if (user != null) {
			setupGUI();
			setupTables();
			addListeners();
			loadInvoices(null);
		}
	}

	
	/**
	 * Both tables get this dialog as their callback through the metadata, which is how selection
	 * and double-click events reach the callback methods below.
	 */
	private void setupTables() {
		HBTableMetaData mdInvoiceDetails = OrderDetails.getTableMetaData(user, this, OrderDetails.MDI_BASIC);
		mdInvoiceDetails.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mdInvoiceDetails.setFontSize(14);
		tableInvoiceDetails = new HBTable(mdInvoiceDetails);
		spInvoiceDetails.setViewportView(tableInvoiceDetails);
		
		HBTableMetaData mdInvoices = WholesaleInvoice.getMetaData(user, this, WholesaleInvoice.MDI_BASIC);
		mdInvoices.setSortable();
		tableInvoices = new HBTable(mdInvoices);
		spInvoices.setViewportView(tableInvoices);
	}


	/**
	 * Runs after setupGUI, so the combo's initial selection and the preset checkboxes there do not
	 * each trigger a reload; the constructor makes the single first load.
	 */
	private void addListeners() {
		cboWholesaleAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadInvoices(null);
			}
		});
		
		ActionListener alStatus = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadInvoices(null);
			}
		};
		// One listener is shared by all six status checkboxes, so toggling any of them reloads
		// with the new filter set.
		statusGroup.addActionListenerToAll(alStatus);
	}


	private void setupGUI() {
		// Fills the filters with their starting values.
		db = SmokeUtils.getDB();
		
		// Starting at the first day of sales makes the opening view cover the whole sales history.
		startDate.setDate(SmokeUtils.getFirstDayOfSales());
		lblDates.setText(getDateString());
		
		
		// Wholesale Accounts
		for (WholesaleAccount wa: db.getWholesaleAccounts(false).values()) {
			cboWholesaleAccount.addItem(wa);
		}
		// Index 0 is the all-accounts entry, so the dialog opens showing every account.
		cboWholesaleAccount.setSelectedIndex(0);
		
		// Filters Checkboxes 
		statusGroup.add(cbStatusDraft);
		statusGroup.add(cbStatusOrdered);
		statusGroup.add(cbStatusInvoiced);
		statusGroup.add(cbStatusBackordered);
		statusGroup.add(cbStatusPartiallyPaid);
		statusGroup.add(cbStatusPaid);
		
		
		// Set Checkbox Values
		cbStatusDraft.setSelected(true);
		cbStatusOrdered.setSelected(true);
		cbStatusInvoiced.setSelected(true);
		cbStatusBackordered.setSelected(true);
		cbStatusPartiallyPaid.setSelected(true);

		
		// Hide some feature and buttons
		btnViewaccount.setVisible(false);
	}
	
	
	/**
	 * Builds the range text from the start panel's string form and either the end panel's date
	 * string or "Present", e.g. "<start> - Present" when no end date is set.
	 */
	private String getDateString() {
		String endDateString = "Present";
		if (endDate.getDateTime() != null) {
			endDateString = endDate.getDateTimeString();
		}
		return startDate + " - " + endDateString;
	}


	/**
	 * Uses absolute positioning (null layout), so every component is placed by setBounds and
	 * moving one means editing its coordinates. Button listeners are wired here; the combo and
	 * status listeners are added later in addListeners.
	 */
	private void buildGUI() {

		// Frame
		this.setTitle("Wholesale Invoices");
		this.setBounds(1, 1, 1900, 1000);
		this.setContentPane(contentPane);
		contentPane.setLayout(null);
		
		
		spInvoices.setBounds(25, 247, 796, 465);
		contentPane.add(spInvoices);
		
		startDate.setBounds(23, 12, 345, 55);
		contentPane.add(startDate);
		startDate.setCallback(this);
		
		
		endDate.setBounds(375, 12, 350, 55);
		contentPane.add(endDate);
		endDate.setCallback(this);
		
		HBPanel panel = new HBPanel("Invoice Details", true);
		panel.setBounds(831, 28, 1034, 848);
		contentPane.add(panel);
		panel.setLayout(null);
		
		lblEmployeeId = new HBLabel("Employee ID");
		lblEmployeeId.setBounds(20, 26, 160, 14);
		panel.add(lblEmployeeId);
		lblEmployeeId.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		spInvoiceDetails.setBounds(20, 58, 994, 511);
		panel.add(spInvoiceDetails);
		
		txtNotes.setBounds(20, 597, 994, 88);
		panel.add(txtNotes);
		txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		HBLabel lblNewLabel = new HBLabel("Notes");
		lblNewLabel.setBounds(20, 580, 530, 14);
		panel.add(lblNewLabel);
		
		lblCompany = new HBLabel("Company");
		lblCompany.setVerticalAlignment(SwingConstants.TOP);
		lblCompany.setHorizontalAlignment(SwingConstants.CENTER);
		lblCompany.setBounds(10, 26, 530, 32);
		panel.add(lblCompany);
		
		btnInvoiceEdit = new HBButton("Edit Invoice");
		btnInvoiceEdit.setBounds(240, 784, 774, 42);
		panel.add(btnInvoiceEdit);
		
		lblODShippingPercentage = new HBLabel("Shipping Percentage = 0.0%");
		lblODShippingPercentage.setHorizontalAlignment(SwingConstants.LEFT);
		lblODShippingPercentage.setBounds(20, 753, 244, 20);
		panel.add(lblODShippingPercentage);
		
		lblODShipping = new HBLabel("Shipping = $0.00");
		lblODShipping.setHorizontalAlignment(SwingConstants.LEFT);
		lblODShipping.setBounds(20, 713, 160, 20);
		panel.add(lblODShipping);
		
		lblODItems = new HBLabel("Total = $0.00");
		lblODItems.setHorizontalAlignment(SwingConstants.LEFT);
		lblODItems.setBounds(20, 696, 160, 20);
		panel.add(lblODItems);
		
		this.cboWholesaleAccount = new HBComboBox<WholesaleAccount>("Wholesale Account");
		// getWholesaleAccount maps this entry to null, which the action methods treat as "no
		// specific account".
		this.cboWholesaleAccount.addItem(WholesaleAccount.getAllWholesaleAccountsObject());
		cboWholesaleAccount.setBounds(25, 187, 542, 49);
		contentPane.add(cboWholesaleAccount);
		
		lblCompany_1 = new HBLabel("Wholesale Account");
		lblCompany_1.setBounds(25, 172, 213, 14);
		contentPane.add(lblCompany_1);
		
		lblTotalInvoices = new HBLabel();
		lblTotalInvoices.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalInvoices.setBounds(375, 784, 313, 20);
		contentPane.add(lblTotalInvoices);
		
		
		btnInvoiceEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				invoiceEdit();
			}
		});
		
		lblODTotal = new HBLabel("Total = $0.00");
		lblODTotal.setHorizontalAlignment(SwingConstants.LEFT);
		lblODTotal.setBounds(20, 733, 160, 20);
		panel.add(lblODTotal);
		
		btnInvoiceDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				invoiceDelete();
			}
		});
		
		btnInvoiceDelete.setBounds(759, 696, 255, 42);
		panel.add(btnInvoiceDelete);
		
		btnEmailOrPrint.setBounds(20, 784, 210, 42);
		panel.add(btnEmailOrPrint);
		btnEmailOrPrint.setFontSize(16);
		btnEmailOrPrint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendInvoice();
			}
		});
		
		lblTotalPayments.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalPayments.setBounds(375, 804, 313, 20);
		contentPane.add(lblTotalPayments);
		
		lblAmountDue = new HBLabel("Amount Due = $0.00");
		lblAmountDue.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAmountDue.setBounds(375, 864, 313, 20);
		contentPane.add(lblAmountDue);
		
		lblTotalTrades = new HBLabel("Total Trades = $0.00");
		lblTotalTrades.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalTrades.setBounds(375, 824, 313, 20);
		contentPane.add(lblTotalTrades);
		
		// loadInvoices shows this note only when the all-accounts entry is selected.
		lblAllCompaniesTotals = new HBLabel("<html><center>These totals are for ALL COMPANIES. If you want to see the balance for a particular company, then select it above.</html>");
		lblAllCompaniesTotals.setFontSize(18);
		lblAllCompaniesTotals.setVerticalAlignment(SwingConstants.BOTTOM);
		lblAllCompaniesTotals.setBounds(359, 901, 462, 44);
		lblAllCompaniesTotals.setFontColor(Constants.YELLOW);
		contentPane.add(lblAllCompaniesTotals);
		
		btnViewPayments.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewPayments();
			}
		});
		btnViewPayments.setBounds(192, 870, 157, 75);
		contentPane.add(btnViewPayments);
		
		lblTotalPaymentsAndTrades.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalPaymentsAndTrades.setBounds(375, 844, 313, 20);
		contentPane.add(lblTotalPaymentsAndTrades);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.setBounds(831, 887, 1034, 58);
		contentPane.add(btnClose);
		
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setActionCommand("");
		
		// Pressing Enter in the dialog activates Close.
		getRootPane().setDefaultButton(btnClose);
		
		lblInvoices.setText("Total Invoices = $0.00");
		lblInvoices.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInvoices.setBounds(35, 764, 271, 20);
		contentPane.add(lblInvoices);
		
		lblPayments.setText("Total Payments = $0.00");
		lblPayments.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPayments.setBounds(35, 784, 271, 20);
		contentPane.add(lblPayments);
		
		lblTrades.setText("Total Trades = $0.00");
		lblTrades.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTrades.setBounds(35, 804, 271, 20);
		contentPane.add(lblTrades);
		
		lblPaymentsAndTrades.setText("Total Payments & Trades = $31,595.75");
		lblPaymentsAndTrades.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPaymentsAndTrades.setBounds(35, 824, 271, 20);
		contentPane.add(lblPaymentsAndTrades);
		
		HBLabel label = new HBLabel("Overall Totals");
		label.setFontSize(18);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setBounds(375, 723, 313, 28);
		contentPane.add(label);
	
		lblDates.setHorizontalAlignment(SwingConstants.CENTER);
		lblDates.setFontSize(18);
		lblDates.setBounds(35, 723, 271, 28);
		contentPane.add(lblDates);
		
		btnViewaccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewAccount();
			}
		});
		btnViewaccount.setFontSize(20);
		btnViewaccount.setBounds(577, 187, 242, 49);
		contentPane.add(btnViewaccount);
		btnCreateNewInvoice.setVerticalAlignment(SwingConstants.TOP);
		
		btnCreateNewInvoice.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createNewInvoice();
			}
		});
		btnCreateNewInvoice.setBounds(726, 22, 93, 91);
		contentPane.add(btnCreateNewInvoice);
		
		HBPanel panel_1 = new HBPanel("Status Filter", true);
		panel_1.setBounds(25, 88, 693, 75);
		contentPane.add(panel_1);
		panel_1.setLayout(null);
		cbStatusDraft.setBounds(16, 17, 213, 23);
		panel_1.add(cbStatusDraft);
		cbStatusOrdered.setBounds(16, 43, 213, 23);
		panel_1.add(cbStatusOrdered);
		cbStatusInvoiced.setBounds(231, 17, 213, 23);
		panel_1.add(cbStatusInvoiced);
		cbStatusBackordered.setBounds(231, 43, 213, 23);
		panel_1.add(cbStatusBackordered);
		cbStatusPartiallyPaid.setBounds(474, 17, 213, 23);
		panel_1.add(cbStatusPartiallyPaid);
		cbStatusPaid.setBounds(474, 43, 213, 23);
		panel_1.add(cbStatusPaid);
		
		// Starts checked so invoices without an invoice date are included from the first load.
		cbShowThoseWithoutAnInvoiceDate.setSelected(true);
		cbShowThoseWithoutAnInvoiceDate.setBounds(25, 69, 380, 23);
		cbShowThoseWithoutAnInvoiceDate.setForeground(Constants.YELLOW);
		cbShowThoseWithoutAnInvoiceDate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadInvoices(null);
			}
		});
		contentPane.add(cbShowThoseWithoutAnInvoiceDate);
		
		HBButton btnNewButton = new HBButton("Export");
		btnNewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				export();
			}
		});
		btnNewButton.setBounds(25, 870, 157, 74);
		contentPane.add(btnNewButton);
		
		// Caption for the left totals column, which loadInvoices fills from the status- and
		// date-filtered query.
		HBLabel lblAllStatusesSelectedAbove = new HBLabel();
		lblAllStatusesSelectedAbove.setText("[ALL SELECTED STATUSES]");
		lblAllStatusesSelectedAbove.setHorizontalAlignment(SwingConstants.CENTER);
		lblAllStatusesSelectedAbove.setBounds(35, 746, 271, 20);
		contentPane.add(lblAllStatusesSelectedAbove);
		
		// Caption for the right totals column, which loadInvoices fills from a query fixed to
		// these three statuses with no date limits.
		HBLabel lblAllStatusesSelectedAbove_1 = new HBLabel();
		lblAllStatusesSelectedAbove_1.setText("[STATUS: INVOICED, PAID & PARTIAL PAYMENT]");
		lblAllStatusesSelectedAbove_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblAllStatusesSelectedAbove_1.setBounds(375, 746, 313, 20);
		contentPane.add(lblAllStatusesSelectedAbove_1);
		
		lblTotalInitialBalances.setText("Total Invoices = $0.00");
		lblTotalInitialBalances.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalInitialBalances.setBounds(375, 764, 313, 20);
		contentPane.add(lblTotalInitialBalances);
		cbShowEstimatedCost.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showEstimatedCostSelected();
			}
		});
		cbShowEstimatedCost.setVerticalAlignment(SwingConstants.TOP);
		cbShowEstimatedCost.setBounds(726, 120, 92, 51);
		contentPane.add(cbShowEstimatedCost);
		
		lblTaxCollected.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTaxCollected.setBounds(77, 844, 229, 20);
		contentPane.add(lblTaxCollected);

	}
	
	
	

	
	/**
	 * The table is rebuilt with the other metadata layout, then reloaded because the rebuild
	 * changes its columns; the id of any invoice still selected is passed on so it stays selected.
	 */
	protected void showEstimatedCostSelected() {
		int tableIndex = WholesaleInvoice.MDI_BASIC;
		if (cbShowEstimatedCost.isSelected()) {
			tableIndex = WholesaleInvoice.MDI_BASIC_WITH_COSTS;
		}
		
		HBTableMetaData data = WholesaleInvoice.getMetaData(user, this, tableIndex);
		tableInvoices.rebuild(data);
		
		Integer idToSelect = null;
		HBObject hbo = tableInvoices.getSelectedObject();
		if (hbo != null) {
			WholesaleInvoice wi = (WholesaleInvoice) hbo;
			idToSelect = wi.getId();
		}
		
		loadInvoices(idToSelect);
	}


	/**
	 * Sums total and tax over the rows currently shown in the table, so the export follows the
	 * active filters. For example, invoices of 100.00 and 50.00 with tax 8.00 and 4.00 give
	 * "Wholesale: $150.00" and "Tax Collected: $12.00". Cost is summed and printed only when the
	 * estimated cost box is ticked.
	 */
	protected void export() {
		Store store = SmokeUtils.getStore();
		HTMLEmail e = new HTMLEmail();
		String dateRange = getDateString();
		
		String font = "h8";
		
		e.addLineCenter("Wholesale Invoices", font);
		
		WholesaleAccount account = getWholesaleAccount();
		String accountName = "All Wholesale Accounts";
		if (account != null) {
			accountName = account.toString();
		}
		e.addLineCenter(store.getName(), font);
		e.addLineCenter(accountName, font);
		e.addLineCenter(dateRange, font);
		
		
		double total = 0;
		double tax = 0;
		double cost = 0;
		
		for (HBObject hbo : tableInvoices.getObjects()) {
			WholesaleInvoice wi = (WholesaleInvoice) hbo;
			total += wi.getTotal();
			tax += wi.getTotalTax();
			
			if (cbShowEstimatedCost.isSelected()) {
				cost  += wi.getInvoiceCost();
			}
		}
		
		
		if (cbShowEstimatedCost.isSelected()) {
			e.addLineCenter("Cost: " + Constants.CURRENCY.format(cost), font);
		} 
		e.addLineCenter("Wholesale: " + Constants.CURRENCY.format(total), font);
		e.addLineCenter("Tax Collected: " + Constants.CURRENCY.format(tax), font);
		
		
		// The HTML table is built from the on-screen table, so it carries the cost columns only
		// when that layout is active.
		HTMLTable htmlTable = Utils.buildHTML(tableInvoices, false, null);
		e.addTable(htmlTable);
		
		
		String title = store.getName() + " - Wholesale Invoices - " + dateRange;
		// The same title string serves as several of the dialog's text arguments.
		DialogEmailOrPrint d = new DialogEmailOrPrint(user, title, title, e.getEmailContent(), title, 0, null);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
	}


	/**
	 * Sending is delegated to the selected invoice itself; the dialog only checks that a row is
	 * selected.
	 */
	protected void sendInvoice() {
		HBObject hbo = tableInvoices.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "No Invoice is selected.");
		} else {
			WholesaleInvoice wi = (WholesaleInvoice) hbo;
			wi.send(user);
		}
	}


	/**
	 * Runs an access check first; when it fails, the return value of processFailure decides
	 * whether to go on. The account passed to the editor is the combo's specific account, else the
	 * selected invoice's account, else null. Once setVisible returns, the table reloads and keeps
	 * the previous selection by id.
	 */
	protected void createNewInvoice() {
				
		// Access check for creating invoices
		HBAccess access = SystemAccess.allowed(134, user);
		boolean allow = access.isTrue();
		if (!allow) {
			allow = HBAccess.processFailure(access);
		}
		
		
		if (allow) {
			// Only this check, asked with true, decides whether an invoice can be created; when it
			// finds no accounts, the message below is shown instead.
			boolean hasWholesaleAccounts = SmokeUtils.getDB().getWholesaleAccounts(true).size() > 0;
			if (hasWholesaleAccounts) {
				WholesaleAccount wa = getWholesaleAccount();
				
				if (wa == null) {
					HBObject hbo = tableInvoices.getSelectedObject();
					if (hbo != null) {
						WholesaleInvoice wi = (WholesaleInvoice) hbo;
						wa = db.getWholesaleAccount(wi.getWholesaleAccountId());
					}
				}
				
				DialogWholesaleInvoiceEditor d = new DialogWholesaleInvoiceEditor(user, wa);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				
				Integer idToSelect = null;
				HBObject hbo = tableInvoices.getSelectedObject();
				if (hbo != null) {
					WholesaleInvoice wi = (WholesaleInvoice) hbo;
					idToSelect = wi.getId();
				}
				loadInvoices(idToSelect);
			} else {
				JOptionPane.showMessageDialog(this, "<html>There are no Wholesale Accounts set to active or you haven't created any yet.<br><br>Create a Wholesale Account so you can create an invoice.</html>");
			}
		}
	}


	/**
	 * Prefers the account chosen in the combo and falls back to the selected invoice's account
	 * when all accounts are shown.
	 */
	protected void viewAccount() {
		WholesaleAccount wa = getWholesaleAccount();
		if (wa == null) {
			// Load it from the object
			HBObject hbo = tableInvoices.getSelectedObject();
			if (hbo != null) {
				WholesaleInvoice wi = (WholesaleInvoice) hbo;
				wa = db.getWholesaleAccount(wi.getWholesaleAccountId());
			}
		}
		
		if (wa != null) {
			DialogWholesaleAccountEditor d = new DialogWholesaleAccountEditor(user, wa, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Select a specific Wholesale Account to view.");
		}
	}

	
	/**
	 * The selected row index is saved before the reload. The invoice row and its detail rows are
	 * deleted by id, then the table reloads. Because that invoice no longer exists, the same index
	 * is selected again, so the row that moved into its place gets selected. For example, deleting
	 * row 4 of 10 selects the new row 4; deleting row 9 of 10 leaves 9 rows, so nothing is
	 * selected.
	 */
	protected void invoiceDelete() {
		HBObject hbo = tableInvoices.getSelectedObject();
		int rowToSelect = tableInvoices.getSelectedRow();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "No Invoice is selected.");
		} else {
			WholesaleInvoice wi = (WholesaleInvoice) hbo;
			if (wi != null) {
				int result = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete Invoice #" + wi.getId() + "?", "Delete Invoice #" + wi.getId() + "?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (result == JOptionPane.YES_OPTION) {
					db.executeUpdateOrDelete("delete from invoice where id = " + wi.getId());
					db.executeUpdateOrDelete("delete from invoicedetails where invoiceId = " + wi.getId());
					loadInvoices(null);
					// The deleted row may have been the last one
					if (rowToSelect >= 0 && rowToSelect < tableInvoices.getRowCount()) {
						tableInvoices.setRowSelectionInterval(rowToSelect, rowToSelect);
					}
				}
			}
		}
	}


	/**
	 * Needs a specific account; the reload afterwards picks up payment changes in the totals.
	 */
	protected void viewPayments() { 
		WholesaleAccount wa = getWholesaleAccount();
		if (wa != null) {
			DialogWholesalePayments d = new DialogWholesalePayments(user, wa);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			loadInvoices(null);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a wholesale account.");
		}
	}


	/**
	 * Passes the edited invoice's id to loadInvoices so the same invoice stays selected after its
	 * changes are reloaded.
	 */
	protected void invoiceEdit() {
		HBObject hbo = tableInvoices.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "No Invoice is selected.");
		} else {
			WholesaleInvoice wi = (WholesaleInvoice) hbo;
			
			DialogWholesaleInvoiceEditor dii = new DialogWholesaleInvoiceEditor(user, wi);
			dii.setLocationRelativeTo(this);
			dii.setVisible(true); 
			
			loadInvoices(wi.getId());
		}
	}


	/**
	 * Does nothing while dataLoading is set. Otherwise it fills the details for the selected
	 * invoice and splits line totals into shipping and items. For example, items 200.00 and
	 * shipping 15.00 give Total 215.00 and a shipping percentage of 7.5. When items is 0, the
	 * labels keep their reset values and no percentage is divided out.
	 */
	protected void invoiceSelected() {
		if (!dataLoading) {
			
			// Clearing first empties the details table, so rows from the previously selected
			// invoice don't mix with the new ones.
			resetFields();
			
			HBObject hbo = tableInvoices.getSelectedObject();
			if (hbo == null) {
				resetFields();
			} else {
				WholesaleInvoice wi = (WholesaleInvoice) hbo;
				
				btnInvoiceEdit.setEnabled(true);
				btnEmailOrPrint.setEnabled(true);
				btnInvoiceDelete.setEnabled(true);
				lblEmployeeId.setText("Employee ID: " + wi.getEmpId());
				txtNotes.setText(wi.getNotes());
				
				// The company name comes from a fresh account lookup by the invoice's account id,
				// not from the combo.
				WholesaleAccount wa = db.getWholesaleAccount(wi.getWholesaleAccountId());
				
				btnViewaccount.setVisible(true);
				lblCompany.setText(wa.getName());
				
				try {
					// Parent type 2: invoice line items
					LinkedList<OrderDetails> ods = db.orderDetailsGetForParentId(2, wi.getId());
					double items = 0;
					double shipping = 0;
					for (OrderDetails od : ods) {
						tableInvoiceDetails.addRow(od);
						// Item id -103 marks a shipping line
						if (od.getItemId().intValue() == -103) {
							shipping += od.getTotalAmount();
						} else {
							items += od.getTotalAmount();
						}
					}
					
					double total = shipping + items; 
					
					if (items > 0) {
						lblODItems.setText("Items = " + Constants.CURRENCY.format(Utils.round(items))); 
						lblODShipping.setText("Shipping = " + Constants.CURRENCY.format(shipping));
						lblODTotal.setText("Total = " + Constants.CURRENCY.format(total));
						lblODShippingPercentage.setText("Shipping Percentage = " + Utils.round(100.0 * (shipping / items)) + "%");
					}
					
					// Overrides the enable above: delete stays enabled only for status ids below
					// 3.
					btnInvoiceDelete.setEnabled(wi.getStatusId() < 3);
					
				} catch (ExceptionSmokeBasic e) {
					Utils.showMessageError(e);
				}
			}
		}
	}
	

	/**
	 * Reloads the invoice table and both sets of totals. The filtered totals use the checked
	 * statuses and the date range; the overall totals use a fixed set of statuses with no dates. A
	 * null idToSelect falls back to the invoice selected before the reload, and the flag is
	 * cleared before selectObjectWithId so that reselect fills the details.
	 */
	private void loadInvoices(Integer idToSelect) {
		Utils.setWaitCursor(this);
		if (idToSelect != null) {
			LOGGER.debug("Loading all and Selecting Wholesale Invoice #" + idToSelect);
		} else {
			LOGGER.debug("Loading all and not selecting an invoice");
		}
		
		dataLoading = true;
		resetFields();
		
		LinkedHashSet<String> statusFilter = statusGroup.getSelectedButtonsActionCommands();
		
		lblTotalInitialBalances.setText("Total Initial Balances = $0.00");
		lblTotalInvoices.setText("Total Invoices = $0.00");
		lblTotalPayments.setText("Total Payments = $0.00");
		lblAmountDue.setText("Amount Due = $0.00");
		lblInvoices.setText("Invoices = $0.00");
		lblPayments.setText("Payments = $0.00");
		lblTrades.setText("Trades = $0.00");
		lblPaymentsAndTrades.setText("Payments & Trades = $0.00");
		lblTaxCollected.setText("Tax Collected = $0.00"); 
		
		
		if (idToSelect == null) {
			// Must be read before clear, which drops the selection.
			idToSelect = tableInvoices.getSelectedObjectId();
		}
		tableInvoices.clear();
		
		DateTime start = startDate.getDateTime();
		DateTime end = endDate.getDateTime();
	
		// The raw combo value goes to the status query, so the all-accounts entry is passed as it
		// is rather than as null.
		WholesaleAccount wa = cboWholesaleAccount.getSelectedObject();
		
		LOGGER.info("Loading Wholesale Account Status");
		WholesaleAccountStatus was = new WholesaleAccountStatus(wa, statusFilter, start, end, cbShowThoseWithoutAnInvoiceDate.isSelected());
		
		LOGGER.info("Loading Invoices");
		tableInvoices.addRows(true, was.getInvoices());
		
		lblInvoices.setText("Invoices = " + Constants.CURRENCY.format(was.getInvoiceTotal()));
		lblPayments.setText("Payments = " + Constants.CURRENCY.format(was.getPayments()));
		lblTrades.setText("Trades = " + Constants.CURRENCY.format(was.getTrades()));
		lblPaymentsAndTrades.setText("Payments & Trades = " + Constants.CURRENCY.format(Utils.round(was.getPaymentsAndTrades())));
		lblTaxCollected.setText("Tax Collected = " + Constants.CURRENCY.format(Utils.round(was.getTaxCollected()))); 
		
		// The statuses named in the right-column caption; the overall totals ignore the status
		// checkboxes.
		LinkedHashSet<String> status = new LinkedHashSet<String>();
		status.add("INVOICED");
		status.add("PARTIAL PAYMENT");
		status.add("PAID");
		
		// Null start and end dates remove the date bounds, so these totals cover the account's
		// whole history.
		WholesaleAccountStatus wasOverall = new WholesaleAccountStatus(wa, status, null, null, cbShowThoseWithoutAnInvoiceDate.isSelected());
		lblTotalInitialBalances.setText("Total Initial Balances = " + Constants.CURRENCY.format(Utils.round(wasOverall.getInitialBalance())));
		lblTotalInvoices.setText("Total Invoices = " + Constants.CURRENCY.format(Utils.round(wasOverall.getInvoiceTotal())));
		lblTotalPayments.setText("Total Payments = " + Constants.CURRENCY.format(Utils.round(wasOverall.getPayments()))); 
		lblTotalTrades.setText("Total Trades = " + Constants.CURRENCY.format(Utils.round(wasOverall.getTrades())));  
		lblTotalPaymentsAndTrades.setText("Total Payments & Trades = " + Constants.CURRENCY.format(Utils.round(wasOverall.getPaymentsAndTrades())));  
		lblAmountDue.setText("Amount Due = " + Constants.CURRENCY.format(Utils.round(wasOverall.getAmountDue())));
		
		
		// Reread through getWholesaleAccount so the all-accounts entry maps to null for the
		// visibility switches below.
		wa = getWholesaleAccount();
		btnViewaccount.setVisible(wa != null);
		lblAllCompaniesTotals.setVisible(wa == null);
		btnViewPayments.setVisible(wa != null);
		
		dataLoading = false;
		
		tableInvoices.selectObjectWithId(idToSelect);
		
		Utils.setDefaultCursor(this);
	}
	

	
	/**
	 * Returns null for the all-accounts entry so callers can tell "every account" from a real one.
	 */
	private WholesaleAccount getWholesaleAccount() {
		WholesaleAccount wa = cboWholesaleAccount.getSelectedObject();
		// Id -1 is the "all wholesale accounts" entry
		if (wa.getId().equals(-1)) {
			wa = null;
		}
		return wa;
	}


	/**
	 * Disables the per-invoice buttons so they can't act when no invoice is selected; it leaves
	 * the View Account button's visibility to the callers.
	 */
	private void resetFields() {
		tableInvoiceDetails.clear();
		txtNotes.setText("");
		lblEmployeeId.setText("Employee ID:");
		btnInvoiceEdit.setEnabled(false);
		btnEmailOrPrint.setEnabled(false);
		btnInvoiceDelete.setEnabled(false);
		lblCompany.setText("");
		lblODItems.setText("Items = $0.00");
		lblODShipping.setText("Shipping = $0.00");
		lblODShippingPercentage.setText("Shipping Percentage = 0.00%");
	}

	
	// ===============================================================================================
	// ===============================================================================================
	// =======================================     CALLBACKS     =====================================
	// ===============================================================================================
	// ===============================================================================================
	
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Checks the metadata index so only invoice-table selections act, under either column
		// layout; the details table has a different index and is ignored here.
		if (table.getMetaDataIndex() == WholesaleInvoice.MDI_BASIC || table.getMetaDataIndex() == WholesaleInvoice.MDI_BASIC_WITH_COSTS) {
			invoiceSelected();
		} 
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click on an invoice opens the editor, and a double-click on a detail line opens
		// that line's item details.
		if (table.getMetaDataIndex() == WholesaleInvoice.MDI_BASIC || table.getMetaDataIndex() == WholesaleInvoice.MDI_BASIC_WITH_COSTS) {
			invoiceEdit();
		} else if (table.getMetaDataIndex() == OrderDetails.MDI_BASIC) {
			OrderDetails od = (OrderDetails) table.getSelectedObject();
			if (od != null) {
				table.viewItemDetails(od.getItemId());
			}	
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
	
	/**
	 * Ignores id and newDateTime and reads both panels directly, formatting them with the
	 * full-date format rather than getDateString; a null end date shows as "Present". Each change
	 * reloads the invoices.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {		
		String s = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(startDate.getDateTime().getMillis()) + " - ";
		if (endDate.getDateTime() != null) {
			s += Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(endDate.getDateTime().getMillis());
		} else {
			s += "Present";
		}
		lblDates.setText(s);
		loadInvoices(null);
	}
}
