/*
 * Shows purchase orders and returns in a table, filtered by a date range, a company and the
 * statuses the user may see, with the chosen order's lines and totals in a side panel. The
 * constructor runs setupAccesses, buildGUI, setupGUI, initGUI and then loadPOs, and each step uses
 * components or fields that the steps before it created. Changes to the dates, the status
 * checkboxes, the payment radio buttons or the company combo each lead to loadPOs. loadPOs clears
 * the table, refills it through SmokeUtils.buildTablePurchaseOrders and recomputes the overall
 * totals. Selecting a row reaches poSelected through the CallbackHBTable selection callback, and
 * the dataLoading flag keeps that callback idle while the table is being rebuilt. In selection
 * mode the chosen order is kept in a field and the dialog is hidden, so the caller can read it
 * back.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.ordering.Return;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildCompanyReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogInventoryPurchaseOrderViewer extends SMoKEDialogWithEscape
		implements CallbackRefreshAfterDateChange, CallbackHBTable {

	private static final long serialVersionUID = 5643471893494914926L;
	/**
	 * buildGUI installs this panel as the content pane with a null layout, so every component is
	 * placed with absolute bounds sized for the 1920x1000 window.
	 */
	private HBPanel contentPane = new HBPanel(new Object());
	/**
	 * When true the dialog acts as a picker. The Select button replaces the Edit button, and
	 * double-click, Select and find-by-id store the order in selectedPurchaseOrder and hide the
	 * dialog instead of opening an editor.
	 */
	private boolean useForSelection = false;
	/**
	 * This is true only while loadPOs rebuilds the table. poSelected does nothing while it is set,
	 * so the clear and refill do not load detail rows for every passing selection event.
	 */
	private boolean dataLoading = false;
	/**
	 * This is the result read through getSelectedPurchaseOrder in selection mode. It stays null if
	 * the dialog is closed without choosing an order.
	 */
	private OrderSuperClass selectedPurchaseOrder = null;
	private DatabaseAccessLocal db = null;
	private PanelDateComponent datePickerStart = null;
	private PanelDateComponent datePickerEnd = null;
	private HBTable tablePO;
	private HBTable tableOrderDetails;
	private JTextPane txtNotes = new JTextPane();
	private JComboBox<Company> cboCompany = new JComboBox<Company>();
	private HBButton btnEditPurchaseOrder;
	private HBLabel lblCompany;
	private HBLabel lblTotal;
	private HBLabel lblShipping;
	private HBLabel lblShippingPercentage;
	private HBLabel lblODShippingPercentage;
	private HBLabel lblODShipping;
	private HBLabel lblODItems;
	private HBLabel lblODTotal;
	private HBLabel lblCompanyInvoiceId = new HBLabel("000000000");
	private HBLabel lblStatus = new HBLabel("PENDING");
	private HBLabel lblPONumber = new HBLabel("PO-00000");
	private JScrollPane spNotes;
	private HBPanel panel_1;
	/**
	 * These are the status names this user may see, set once in initCheckboxes. Checkboxes whose
	 * action command is not in this set are hidden, get no refresh listener and are skipped by
	 * adjustStatusSelection.
	 */
	private HashSet<String> typesToShow = null;
	private HBButton btnDeletePurchaseOrder;
	private HBButton btnSelectPurchaseOrder;
	private HBPanel panel_3;
	private HBCheckBox chckbxPending;
	private HBCheckBox chckbxManual;
	private HBCheckBox chckbxOrdered;
	private HBCheckBox chckbxReceived;
	private HBCheckBox chckbxReturned;
	private HBCheckBox chckbxVerified;
	private HBPanel panel_4;
	private HBButton btnSelectAll;
	private HBButton btnUnselectAll;
	/**
	 * Holds the six status checkboxes in a fixed order. getSelectedStatus walks this list, so the
	 * status list sent to the query follows this order.
	 */
	private ArrayList<HBCheckBox> checkboxes = new ArrayList<HBCheckBox>();
	/**
	 * One listener is shared by the visible status checkboxes and the three payment radio buttons.
	 * Each action reloads the table through refresh.
	 */
	private ActionListener refreshListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			refresh();
		}
	};

	private HBButton btnFindPurchaseOrder;
	private HBButton btnPurchaseOrderReporting;
	private HBLabel lblCount;
	/**
	 * setupGUI puts these three buttons in one ButtonGroup so that only one is selected at a time,
	 * and initGUI starts with All selected.
	 */
	private HBRadioButton rdPaymentNotPaid = new HBRadioButton("Not Paid");
	private HBRadioButton rdPaymentAll = new HBRadioButton("All");
	private HBRadioButton rdPaymentPaidInFull = new HBRadioButton("Paid In Full");

	/**
	 * Main Constructor
	 * 
	 * @param user
	 * @param useForSelection
	 */
	public DialogInventoryPurchaseOrderViewer(HBUser user, boolean useForSelection) {
		// Passes no company, no status restriction and no dates. setupGUI then starts the range at
		// the first date of the current year and leaves the end picker at its own default.
		this(user, null, null, useForSelection, null, null);
	}

	/**
	 * Constructor - preselects the given company and restricts the shown statuses
	 * 
	 * @param user
	 * @param company
	 * @param typesToShow
	 * @param useForSelection
	 * @param start
	 * @param end
	 */
	public DialogInventoryPurchaseOrderViewer(HBUser user, Company company, HashSet<String> typesToShow,
			boolean useForSelection, DateTime start, DateTime end) {
		// The order below matters. setupAccesses sets db, which initGUI and loadPOs use. buildGUI
		// creates the pickers, checkboxes and buttons that setupGUI and initGUI configure. loadPOs
		// then reads all of those filters for the first load.
		super(user);
		this.useForSelection = useForSelection;
		setupAccesses();
		buildGUI();
		setupGUI(typesToShow, start, end);
		initGUI(company);
		loadPOs();
	}

	/**
	 * This is set in setupGUI and read in poSelected, where Mark Verified is shown only for a
	 * RECEIVED purchase order and only when this is true.
	 */
	boolean userCanVerify = false;

	private void setupGUI(HashSet<String> restrictToTheseTypes, DateTime start, DateTime end) {
		userCanVerify = SystemAccess.check(AC.AC_PURCHASE_ORDERS_MARK_VERIFIED, user);
		// The button stays hidden until a qualifying row is selected.
		btnMarkVerified.setVisible(false);
		// Without a start date the range begins on the first date of a year. That is the end
		// date's year when an end is given, otherwise the current year. For example, an end in
		// year Y with no start gives a start on the first date of year Y.
		if (start == null) {
			int year = new DateTime().getYear();
			if (end != null) {
				year = end.getYear();
			}
			start = Utils.getFirstDateOfYear(year);
		}
		if (end != null) {
			datePickerEnd.setDate(end);
		}
		datePickerStart.setDate(start);
		// The start picker's callback is set here, while the end picker's is set in buildGUI. Both
		// lead to datesWereChanged and so to loadPOs.
		datePickerStart.setCallback(this);
		ButtonGroup bg = new ButtonGroup();
		bg.add(rdPaymentAll);
		bg.add(rdPaymentNotPaid);
		bg.add(rdPaymentPaidInFull);
		rdPaymentAll.addActionListener(refreshListener);
		rdPaymentNotPaid.addActionListener(refreshListener);
		rdPaymentPaidInFull.addActionListener(refreshListener);
		// The checkboxes are set up last, after the payment listeners are attached.
		initCheckboxes(restrictToTheseTypes);
	}

	/**
	 * Setup accesses
	 */
	private void setupAccesses() {
		// db must be set before initGUI fills the company combo and before loadPOs queries totals.
		db = SmokeUtils.getDB();
		super.addAccesses(AC.AC_PURCHASE_ORDERS_VIEW_PENDING);
		super.addAccesses(AC.AC_PURCHASE_ORDERS_VIEW_MANUAL);
		super.addAccesses(AC.AC_PURCHASE_ORDERS_VIEW_ORDERED);
		// These three numeric codes are the same ones initCheckboxes checks before adding
		// RECEIVED, RETURNED and VERIFIED to the visible statuses.
		super.addAccesses(114);
		super.addAccesses(115);
		super.addAccesses(116);
		super.addAccesses(AC.AC_PURCHASE_ORDERS_MARK_VERIFIED);
	}

	/**
	 * Init the GUI
	 */
	private void initGUI(Company company) {
		// Index 0 is the all-companies entry, so active companies start at index 1. indexToSelect
		// stays 0 unless an active company's id matches the given one. If the match is the third
		// active company, index 3 is selected.
		cboCompany.addItem(Company.getAllCompanyObject());
		int index = 1;
		int indexToSelect = 0;
		for (Company c : this.db.getCompaniesOnlyActive()) {
			cboCompany.addItem(c);
			if (company != null && c.getId().equals(company.getId())) {
				indexToSelect = index;
			}
			index++;
		}
		// The selection is made before the listener is added, so the preselection does not fire an
		// extra load. The constructor's own loadPOs call does the first load.
		cboCompany.setSelectedIndex(indexToSelect);
		cboCompany.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadPOs();
			}
		});
		// Select and Edit occupy the same bounds, so exactly one of them is shown, depending on
		// the mode.
		btnSelectPurchaseOrder.setVisible(useForSelection);
		btnEditPurchaseOrder.setVisible(!useForSelection);
		rdPaymentAll.setSelected(true);
	}

	/**
	 * Build the GUI Objects
	 */
	private void buildGUI() {
		setTitle("Purchase Orders");
		// All child bounds below assume this fixed 1920x1000 size.
		setBounds(0, 0, 1920, 1000);
		getContentPane().setLayout(new BorderLayout());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.setBounds(1316, 852, 573, 95);
		contentPane.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setActionCommand("OK");
		// With Close as the default button, pressing Enter in the dialog closes it.
		getRootPane().setDefaultButton(btnClose);

		datePickerStart = new PanelDateComponent("From", null, false, false, false);
		datePickerStart.setBounds(22, 21, 339, 55);
		contentPane.add(datePickerStart);

		datePickerEnd = new PanelDateComponent("To", null, false, false, true);
		// The end picker's callback is registered here, while the start picker's is registered in
		// setupGUI after its date is set.
		datePickerEnd.setCallback(this);
		datePickerEnd.setBounds(22, 76, 339, 55);
		contentPane.add(datePickerEnd);

		HBPanel panel = new HBPanel("Purchase Order Details", true, false);
		panel.setBounds(851, 199, 1038, 635);
		contentPane.add(panel);
		panel.setLayout(null);

		// The details table uses single selection and this dialog as its callback, so
		// double-clicking a line reaches doSomethingWhenTableIsDoubleClicked.
		HBTableMetaData dataBoxes = OrderDetails.getTableMetaData(user, this, OrderDetails.MDI_BASIC);
		dataBoxes.setSelectionModeSingle();
		dataBoxes.setFontSize(14);
		tableOrderDetails = new HBTable(dataBoxes);
		tableOrderDetails.setFillsViewportHeight(true);
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(10, 58, 1018, 275);
		panel.add(scrollPane_1);
		scrollPane_1.setViewportView(tableOrderDetails);

		HBLabel lblNotesLabel = new HBLabel("Notes");
		lblNotesLabel.setBounds(10, 343, 530, 14);
		panel.add(lblNotesLabel);

		lblCompany = new HBLabel("Company");
		lblCompany.setFontSize(18);
		lblCompany.setHorizontalAlignment(SwingConstants.CENTER);
		lblCompany.setVerticalAlignment(SwingConstants.BOTTOM);
		lblCompany.setBounds(10, 31, 1018, 25);
		panel.add(lblCompany);

		btnEditPurchaseOrder = new HBButton("Edit Purchase Order");
		btnEditPurchaseOrder.setBounds(732, 544, 296, 82);
		panel.add(btnEditPurchaseOrder);

		lblODShippingPercentage = new HBLabel("Shipping Percentage = 0.0%");
		lblODShippingPercentage.setHorizontalAlignment(SwingConstants.LEFT);
		lblODShippingPercentage.setBounds(10, 515, 244, 18);
		panel.add(lblODShippingPercentage);

		lblODShipping = new HBLabel("Shipping = $0.00");
		lblODShipping.setHorizontalAlignment(SwingConstants.LEFT);
		lblODShipping.setBounds(10, 478, 160, 18);
		panel.add(lblODShipping);

		lblODItems = new HBLabel("Total = $0.00");
		lblODItems.setHorizontalAlignment(SwingConstants.LEFT);
		lblODItems.setBounds(10, 462, 160, 18);
		panel.add(lblODItems);
		btnEditPurchaseOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				editPurchaseOrder();
			}
		});

		lblODTotal = new HBLabel("Total = $0.00");
		lblODTotal.setHorizontalAlignment(SwingConstants.LEFT);
		lblODTotal.setBounds(10, 497, 160, 18);
		panel.add(lblODTotal);

		lblCompanyInvoiceId.setVerticalAlignment(SwingConstants.TOP);
		lblCompanyInvoiceId.setHorizontalAlignment(SwingConstants.LEFT);
		lblCompanyInvoiceId.setBounds(950, 21, 78, 25);
		panel.add(lblCompanyInvoiceId);

		spNotes = new JScrollPane();
		spNotes.setBounds(10, 361, 1018, 98);
		panel.add(spNotes);

		spNotes.setViewportView(txtNotes);
		txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtNotes.setEditable(false);

		lblStatus.setVerticalAlignment(SwingConstants.TOP);
		lblStatus.setBounds(61, 21, 95, 25);
		panel.add(lblStatus);

		HBLabel label = new HBLabel("Status: ");
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setBounds(10, 21, 53, 25);
		panel.add(label);

		HBLabel label_1 = new HBLabel("Company Invoice ID:");
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(809, 21, 131, 25);
		panel.add(label_1);

		lblPONumber.setVerticalAlignment(SwingConstants.TOP);
		lblPONumber.setHorizontalAlignment(SwingConstants.CENTER);
		lblPONumber.setFontSize(18);
		lblPONumber.setBounds(10, 15, 1018, 25);
		panel.add(lblPONumber);

		btnSelectPurchaseOrder = new HBButton("Select<br>Purchase Order");
		btnSelectPurchaseOrder.setBackground(Constants.COLOR_SELECTED);
		btnSelectPurchaseOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectPurchaseOrder();
			}
		});
		// These are the same bounds as btnEditPurchaseOrder, and initGUI makes only one of the two
		// visible.
		btnSelectPurchaseOrder.setBounds(732, 544, 296, 82);
		panel.add(btnSelectPurchaseOrder);

		btnDeletePurchaseOrder = new HBButton("Delete<br>Purchase Order");
		btnDeletePurchaseOrder.setBounds(10, 544, 224, 82);
		panel.add(btnDeletePurchaseOrder);

		// btnMarkVerified is initialized at its field declaration further down. Field initializers
		// run before the constructor body, so the button already exists here.
		btnMarkVerified.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				markVerified();
			}
		});
		btnMarkVerified.setBounds(365, 544, 224, 82);
		panel.add(btnMarkVerified);
		btnDeletePurchaseOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deletePurchaseOrder();
			}
		});

		panel_1 = new HBPanel("Overall PO Statistics", true, false);
		panel_1.setBounds(24, 845, 223, 102);
		contentPane.add(panel_1);
		panel_1.setLayout(null);

		lblShippingPercentage = new HBLabel();
		lblShippingPercentage.setBounds(10, 73, 203, 18);
		panel_1.add(lblShippingPercentage);
		lblShippingPercentage.setHorizontalAlignment(SwingConstants.LEFT);

		lblShipping = new HBLabel();
		lblShipping.setBounds(10, 52, 203, 18);
		panel_1.add(lblShipping);
		lblShipping.setHorizontalAlignment(SwingConstants.LEFT);

		lblTotal = new HBLabel();
		lblTotal.setBounds(10, 34, 160, 16);
		panel_1.add(lblTotal);
		lblTotal.setHorizontalAlignment(SwingConstants.LEFT);

		lblCount = new HBLabel();
		lblCount.setHorizontalAlignment(SwingConstants.LEFT);
		lblCount.setBounds(10, 15, 160, 16);
		panel_1.add(lblCount);

		HBButton btnreceiveOrdernoPo = new HBButton(
				"Create a Purchase Order<br>for orders not placed in system,<br>but placed directly with wholesaler.");
		btnreceiveOrdernoPo.setFontSize(20);
		btnreceiveOrdernoPo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				receiveOrderWithNoPO();
			}
		});
		btnreceiveOrdernoPo.setBounds(261, 852, 580, 95);
		contentPane.add(btnreceiveOrdernoPo);

		HBPanel panel_2 = new HBPanel(null, true, false);
		panel_2.setBounds(24, 217, 816, 617);
		contentPane.add(panel_2);
		panel_2.setLayout(null);

		JScrollPane spTablePO = new JScrollPane();
		spTablePO.setBounds(10, 16, 796, 590);
		panel_2.add(spTablePO);

		// tablePO reports selection and double-click events to this dialog. Those handlers tell it
		// apart from the details table by metadata index.
		tablePO = new HBTable(OrderSuperClass.getMetaData(user, this, OrderSuperClass.MDI_BASIC));

		// The View PO menu item reuses the double-click path, so it selects or edits depending on
		// the mode.
		JMenuItem miViewPO = new JMenuItem("View PO");
		tablePO.appendMenuItem(miViewPO);
		miViewPO.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewPO();
			}
		});
		tablePO.setFillsViewportHeight(true);
		spTablePO.setViewportView(tablePO);

		panel_3 = new HBPanel("Company", true, false);
		panel_3.setBounds(24, 132, 817, 82);
		contentPane.add(panel_3);
		panel_3.setLayout(null);

		// This new combo box replaces the one from the field initializer. It is the instance that
		// initGUI fills and that loadPOs reads.
		cboCompany = new JComboBox<Company>();
		cboCompany.setBounds(15, 20, 787, 49);
		panel_3.add(cboCompany);

		panel_4 = new HBPanel("Status", true, false);
		panel_4.setLayout(null);
		panel_4.setBounds(371, 21, 334, 110);
		contentPane.add(panel_4);

		// Each checkbox's action command is compared with the typesToShow names and passed to the
		// query by getSelectedStatus.
		chckbxPending = new HBCheckBox("PENDING");
		chckbxPending.setBounds(17, 28, 80, 20);
		panel_4.add(chckbxPending);

		chckbxReceived = new HBCheckBox("RECEIVED");
		chckbxReceived.setBounds(99, 28, 86, 17);
		panel_4.add(chckbxReceived);

		chckbxVerified = new HBCheckBox("VERIFIED");
		chckbxVerified.setBounds(99, 55, 86, 17);
		panel_4.add(chckbxVerified);

		btnSelectAll = new HBButton("Select All");
		btnSelectAll.setBorderWidth(2);
		btnSelectAll.setFontSize(12);
		btnSelectAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustStatusSelection(true);
			}
		});
		btnSelectAll.setBounds(191, 28, 131, 32);
		panel_4.add(btnSelectAll);

		btnUnselectAll = new HBButton("Unselect All");
		btnUnselectAll.setBorderWidth(2);
		btnUnselectAll.setFontSize(12);
		btnUnselectAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustStatusSelection(false);
			}
		});
		btnUnselectAll.setBounds(191, 68, 131, 31);
		panel_4.add(btnUnselectAll);

		chckbxReturned = new HBCheckBox("RETURNED");
		chckbxReturned.setBounds(99, 82, 86, 17);
		panel_4.add(chckbxReturned);

		chckbxOrdered = new HBCheckBox("ORDERED");
		chckbxOrdered.setBounds(17, 79, 80, 20);
		panel_4.add(chckbxOrdered);

		chckbxManual = new HBCheckBox("MANUAL");
		chckbxManual.setBounds(17, 53, 80, 20);
		panel_4.add(chckbxManual);

		btnFindPurchaseOrder = new HBButton("<html><center>Find Purchase Order<br>By ID</html>");
		btnFindPurchaseOrder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				findPOById();
			}
		});
		btnFindPurchaseOrder.setBounds(1620, 29, 269, 82);
		contentPane.add(btnFindPurchaseOrder);

		btnPurchaseOrderReporting = new HBButton("<html><center>Purchase Order<br>Reporting</html>");
		btnPurchaseOrderReporting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				purchaseOrderReporting();
			}
		});
		btnPurchaseOrderReporting.setBounds(1223, 29, 267, 82);
		contentPane.add(btnPurchaseOrderReporting);

		HBPanel panel_5 = new HBPanel("Payments", true, false);
		panel_5.setLayout(null);
		panel_5.setBounds(713, 21, 128, 110);
		contentPane.add(panel_5);
		rdPaymentPaidInFull.setBounds(10, 16, 112, 15);
		panel_5.add(rdPaymentPaidInFull);
		rdPaymentNotPaid.setBounds(10, 32, 92, 15);
		panel_5.add(rdPaymentNotPaid);
		rdPaymentAll.setBounds(10, 48, 92, 15);
		panel_5.add(rdPaymentAll);

		HBButton button = new HBButton("View Payments");
		button.setBorderWidth(2);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewPayments();
			}
		});
		button.setFontSize(12);
		button.setBounds(10, 68, 108, 31);
		panel_5.add(button);

		HBButton btnViewBackorders = new HBButton("View<br>Backorders");
		btnViewBackorders.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewBackorders();
			}
		});
		btnViewBackorders.setBounds(851, 29, 267, 82);
		contentPane.add(btnViewBackorders);
		HBButton btnFindPurchaseOrder_1 = new HBButton();
		btnFindPurchaseOrder_1.setButtonTypeSettings();
		btnFindPurchaseOrder_1.setBounds(1839, 138, 50, 50);
		btnFindPurchaseOrder_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				settings();
			}
		});
		contentPane.add(btnFindPurchaseOrder_1);

		// This widens the vertical scrollbar of the purchase order table to 50 pixels.
		spTablePO.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
	}

	/**
	 * Show dialog to change settings
	 */
	private void settings() {
		DialogSetupPurchaseOrdersAndWholesale d = new DialogSetupPurchaseOrdersAndWholesale(user, "Purchase Orders");
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * View Backorders for Company
	 */
	protected void viewBackorders() {
		// The result is null when the all-companies entry is chosen, and that null is passed to
		// the backorders dialog as is.
		Company company = getSelectedCompany();
		DialogCompaniesBackorders d = new DialogCompaniesBackorders(user, company);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * View the PO
	 */
	protected void viewPO() {
		// This passes no event or object. The double-click handler only uses the table and its
		// current selection.
		doSomethingWhenTableIsDoubleClicked(tablePO, null, null);
	}

	/**
	 * Init the checkboxes
	 */
	private void initCheckboxes(HashSet<String> restrictToTheseTypes) {
		checkboxes.add(chckbxPending);
		checkboxes.add(chckbxManual);
		checkboxes.add(chckbxOrdered);
		checkboxes.add(chckbxReceived);
		checkboxes.add(chckbxReturned);
		checkboxes.add(chckbxVerified);
		// A set given by the caller is used as the visible statuses with no access checks.
		// Otherwise each status is added only if the user holds its access code.
		if (restrictToTheseTypes != null) {
			typesToShow = restrictToTheseTypes;
		} else {
			typesToShow = new HashSet<String>();
			if (SystemAccess.allowed(AC.AC_PURCHASE_ORDERS_VIEW_PENDING, user).isTrue()) {
				typesToShow.add("PENDING");
			}
			if (SystemAccess.allowed(AC.AC_PURCHASE_ORDERS_VIEW_MANUAL, user).isTrue()) {
				typesToShow.add("MANUAL");
			}
			if (SystemAccess.allowed(AC.AC_PURCHASE_ORDERS_VIEW_ORDERED, user).isTrue()) {
				typesToShow.add("ORDERED");
			}
			if (SystemAccess.allowed(114, user).isTrue()) {
				typesToShow.add("RECEIVED");
			}
			if (SystemAccess.allowed(115, user).isTrue()) {
				typesToShow.add("RETURNED");
			}
			if (SystemAccess.allowed(116, user).isTrue()) {
				typesToShow.add("VERIFIED");
			}
		}
		// A checkbox outside the set is hidden and never selected, so its status never reaches the
		// query.
		for (HBCheckBox cb : checkboxes) {
			if (typesToShow.contains(cb.getActionCommand())) {
				cb.addActionListener(refreshListener);
				cb.setSelected(true);
			} else {
				cb.setVisible(false);
			}
		}
	}

	/**
	 * View payments
	 */
	protected void viewPayments() {
		int row = tablePO.getSelectedRow();
		OrderSuperClass po = null;
		// The all-companies entry is the one with id -1. It is read even when no row is selected,
		// and in that case it is passed to the payment viewer unchanged.
		Company c = (Company) cboCompany.getSelectedItem();
		if (row > -1) {
			po = (OrderSuperClass) tablePO.getObject(row);
			if (po != null) {
				String m = "There is a PO selected. Do you want to view/add payments for this order or for ";
				String option = "";
				if (c.getId().equals(-1)) {
					m += " all companies?";
					option = "all companies";
				} else {
					m += c.getName() + " only?";
					option = c.getName();
				}
				String[] buttons = { po.toString() + " Only", "All payments to " + option };
				// Button 1 is the default. An answer of 1 drops the order and, for the
				// all-companies entry, also the company, so the viewer gets nulls. An answer of 0,
				// or closing the prompt, keeps the selected order and the combo's company.
				int rc = JOptionPane.showOptionDialog(this, m, "?", JOptionPane.DEFAULT_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
				if (rc == 1) {
					// all payments, not just the selected order
					po = null;
					if (c.getId().equals(-1)) {
						c = null;
					}
				}
			}
		}
		DialogInventoryPurchaseOrderPaymentViewer d = new DialogInventoryPurchaseOrderPaymentViewer(user, po, c);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * View Purchase Order Reporting
	 */
	protected void purchaseOrderReporting() {
		// The default start of the suggested range is January 1 of the first year with sales.
		int firstYear = db.getFirstYearOfSales();

		DialogSelectDateTime ds = new DialogSelectDateTime(user, "Select the start date of the range",
				new DateTime(firstYear, 1, 1, 0, 0), false, true, true, false);
		ds.setLocationRelativeTo(this);
		ds.setVisible(true);
		DateTime start = ds.getDateTime();
		// Cancelling either date prompt gives null and ends the method without building a report.
		if (start != null) {
			DialogSelectDateTime de = new DialogSelectDateTime(user, "Select the end date of the range", new DateTime(),
					false, true, false, false);
			de.setLocationRelativeTo(this);
			de.setVisible(true);
			DateTime end = de.getDateTime();
			if (end != null) {
				boolean breakoutShipping = Utils.getUserResponseYesTrueOrNoFalse(this, "Breakout Shipping?",
						"Do you want to breakout shipping?");

				// Choice indexes are 0 for several companies and 1 for all active companies. Index
				// 2 exists only when a specific company is selected in the combo.
				ArrayList<String> buttons = new ArrayList<String>();
				buttons.add("Select Multiple Companies");
				buttons.add("All Active Companies");

				LinkedHashMap<Integer, Company> companies = new LinkedHashMap<Integer, Company>();
				Company c = getSelectedCompany();
				if (c != null) {
					buttons.add("Only " + c.getName());
				}
				int result = Utils.getUserResponseCustom(this, "What companies?",
						"What companies do you want on this report?", buttons, 0);
				// Any other result leaves companies as the empty map created above, and the task
				// is still built with it.
				if (result == 0) {
					// select companies
					DialogCompanyManagement d = new DialogCompanyManagement(user, c, true, true);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					companies = d.getCompanies();
				} else if (result == 1) {
					// all active companies
					companies = db.getCompaniesOnlyActiveMap();
				} else if (result == 2) {
					// only one company
					companies.put(c.getId(), c);
				}

				// The report runs as a task shown by a progress bar dialog, over the chosen
				// companies and the inclusive choice of dates.
				TaskBuildCompanyReport t = new TaskBuildCompanyReport(user, this, companies, start, end, breakoutShipping);
				DialogProgressBar d = new DialogProgressBar(user, t);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		}
	}

	/**
	 * Find a purchase order by id
	 */
	protected void findPOById() {
		DialogIntegerInput d = new DialogIntegerInput(user, "What is the purchase order number?");
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Integer poNumber = d.getInputtedInteger();
		if (poNumber != null) {
			PurchaseOrder po = db.getPurchaseOrderById(poNumber);
			if (po != null) {
				try {
					// Details are loaded with parent type 0, the same value poSelected uses for
					// purchase orders, while returns use 1.
					po.setOrderDetails(db.orderDetailsGetForParentId(0, poNumber));
					// In selection mode the found order becomes the result and the dialog is
					// hidden. Otherwise the editor is opened for it.
					if (useForSelection) {
						selectedPurchaseOrder = po;
						setVisible(false);
					} else {
						DialogInventoryPurchaseOrderEditor dii = new DialogInventoryPurchaseOrderEditor(user, po,
								false);
						dii.setLocationRelativeTo(this);
						dii.setVisible(true);
					}
				} catch (ExceptionSmokeBasic e) {
					Utils.showMessageError(e);
				}
			} else {
				// A null result from the lookup means no order exists with that number.
				JOptionPane.showMessageDialog(this, "PO-" + poNumber + " could not be found.");
			}
		}
	}

	/**
	 * Adjust status checkbox selection
	 * 
	 * @param selected
	 */
	protected void adjustStatusSelection(boolean selected) {
		// Only the statuses visible to the user are changed, so hidden ones stay unselected even
		// after Select All.
		for (HBCheckBox cb : checkboxes) {
			if (!typesToShow.contains(cb.getActionCommand())) {
				continue;
			}
			// The shared listener is detached while the state changes and reattached afterward. A
			// single refresh at the end then reloads the table once for the whole change.
			cb.removeActionListener(refreshListener);
			cb.setSelected(selected);
			cb.addActionListener(refreshListener);
		}
		refresh();
	}

	/**
	 * Select a Purchase Order
	 */
	protected void selectPurchaseOrder() {
		// A negative row means nothing is selected in the table.
		int row = tablePO.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "No Purchase Order is selected.");
		} else {
			selectedPurchaseOrder = (OrderSuperClass) tablePO.getObject(row);
			// Hiding the dialog hands control back to the caller, which reads the choice through
			// getSelectedPurchaseOrder.
			setVisible(false);
		}
	}

	public OrderSuperClass getSelectedPurchaseOrder() {
		return selectedPurchaseOrder;
	}

	/**
	 * receive an order for which there is no PO entered in the system
	 */
	private void receiveOrderWithNoPO() {
		// The editor is opened with no order and the flag set to true. The table is reloaded after
		// its setVisible call returns, so a newly saved order can appear.
		DialogInventoryPurchaseOrderEditor dcie = new DialogInventoryPurchaseOrderEditor(user, null, true);
		dcie.setLocationRelativeTo(this);
		dcie.setVisible(true);
		loadPOs();
	}

	/**
	 * delete a purchase order
	 */
	protected void deletePurchaseOrder() {
		int fb = Utils.getUserResponseYesOrNo(this, "Confirm?",
				"Are you sure you want to delete this Purchase Order?<br><br>"
						+ "In addition, this will affect your inventory.<br><br>"
						+ "You might need to delete inventory entries that you have done since this PO.");
		if (fb == JOptionPane.YES_OPTION) {
			// delete the selected PO
			int rowIndex = tablePO.getSelectedRow();
			OrderSuperClass order = (OrderSuperClass) tablePO.getSelectedObject();
			// Purchase orders and returns are deleted through different database calls, and any
			// other row type is left alone.
			if (order instanceof PurchaseOrder) {
				db.deletePurchaseOrder(order.getId(), false);
			} else if (order instanceof Return) {
				db.deleteOrderReturn(order.getId());
			}

			Utils.showMessageWarning(this, "Be sure to delete any inventory entries that you might have put in since "
					+ "this PO." + "<br><br>" + "Not doing so may cause your inventory to be incorrect.");
			loadPOs();

			// After the reload, whichever row now sits at the old index is selected.
			tablePO.selectRow(rowIndex, false);
		}
	}

	/**
	 * This button is hidden by default, and by resetFields on every reload or new selection. Only
	 * poSelected shows it.
	 */
	HBButton btnMarkVerified = new HBButton("Mark<br>Verified");

	/**
	 * Mark the selected PO as verified
	 */
	protected void markVerified() {
		int row = tablePO.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "No Purchase Order is selected.");
		} else {
			OrderSuperClass osc = (OrderSuperClass) tablePO.getObject(row);
			if (osc instanceof PurchaseOrder) {
				PurchaseOrder po = (PurchaseOrder) osc;
				// The verifier and status are recorded on the object and saved. The row is then
				// refreshed in place instead of reloading the whole table.
				po.setOrderVerifiedBy(user.getId());
				po.setStatus("VERIFIED");
				po.updateOrInsert(db);
				tablePO.updateSelectedRow(po);
			}
		}
	}

	/**
	 * Edit a purchase order
	 */
	protected void editPurchaseOrder() {
		int row = tablePO.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "No Purchase Order is selected.");
		} else {
			OrderSuperClass po = (OrderSuperClass) tablePO.getObject(row);
			// A purchase order opens the purchase order editor and a return opens the return
			// editor.
			if (po instanceof PurchaseOrder) {
				DialogInventoryPurchaseOrderEditor dii = new DialogInventoryPurchaseOrderEditor(user,
						(PurchaseOrder) po, false);
				dii.setLocationRelativeTo(this);
				dii.setVisible(true);
			} else if (po instanceof Return) {
				DialogInventoryReturnEditor dii = new DialogInventoryReturnEditor(user, (Return) po);
				dii.setLocationRelativeTo(this);
				dii.setVisible(true);
			}
			// The table is reloaded so the editor's changes show, and then the same row index is
			// selected again.
			loadPOs();
			Utils.selectRow(tablePO, row);
		}
	}

	/**
	 * Purchase Order Selected - Load High Level Details
	 */
	protected void poSelected() {
		// This skips work while loadPOs is rebuilding the table, because the selection events
		// fired then are not user choices.
		if (!dataLoading) {
			resetFields();
			int row = tablePO.getSelectedRow();
			if (row < 0) {
				resetFields();
			} else {
				btnEditPurchaseOrder.setEnabled(true);
				btnDeletePurchaseOrder.setEnabled(true);
				OrderSuperClass order = (OrderSuperClass) tablePO.getObject(row);
				txtNotes.setText(order.getNotes());

				String companyName = "UNKNOWN COMPANY ERR";
				Company c = order.getC();
				if (c != null) {
					companyName = c.getName();
				}
				lblCompany.setText(companyName);

				try {
					// Detail rows are fetched on each selection with parent type 0 for purchase
					// orders and 1 for returns. Mark Verified appears only for a RECEIVED purchase
					// order when the user may verify.
					if (order instanceof PurchaseOrder) {
						PurchaseOrder po = (PurchaseOrder) order;
						lblCompanyInvoiceId.setText(po.getCompanyInvoiceId());
						order.setOrderDetails(db.orderDetailsGetForParentId(0, po.getId()));
						btnMarkVerified.setVisible((po.getStatus().equals("RECEIVED") && userCanVerify));
					} else if (order instanceof Return) {
						order.setOrderDetails(db.orderDetailsGetForParentId(1, order.getId()));
					}
				} catch (ExceptionSmokeBasic e) {
					Utils.showMessageError(e);
				}

				lblPONumber.setText(order.toString());
				lblStatus.setText(order.getStatus());
				// Lines are split into shipping and items, and each line is added to the details
				// table as it is read.
				double items = 0;
				double shipping = 0;
				for (OrderDetails od : order.getOrderDetails()) {
					tableOrderDetails.addRow(od);
					// item id -103 marks a shipping line
					if (od.getItemId().intValue() == -103) {
						shipping += od.getTotalAmount();
					} else {
						items += od.getTotalAmount();
					}
				}
				double total = shipping + items;
				// The labels change only when items sum above zero, so the percentage never
				// divides by a zero items sum. Otherwise they keep the zero text from resetFields.
				// For example, items 200 and shipping 15 give a total of 215 and a percentage of
				// 100 * (15 / 200) = 7.5 before Utils.round.
				if (items > 0) {
					lblODItems.setText("Items = " + Constants.CURRENCY.format(Utils.round(items)));
					lblODShipping.setText("Shipping = " + Constants.CURRENCY.format(shipping));
					lblODTotal.setText("Total = " + Constants.CURRENCY.format(total));
					lblODShippingPercentage
							.setText("Shipping Percentage = " + Utils.round(100 * (shipping / items)) + "%");
				}
			}
		}
	}

	/**
	 * Load the POs
	 */
	private void loadPOs() {
		// This flag stays set until the rebuild ends, so poSelected ignores the selection events
		// caused by clear and refill.
		dataLoading = true;
		resetFields();
		lblCount.setText("Count = 0");
		lblTotal.setText("Total = $0.00");
		lblShipping.setText("Shipping = $0.00");
		lblShippingPercentage.setText("Shipping Percentage = $0.00");
		tablePO.clear();
		LOGGER.info("Loading POs for Date Range That are RECEIVED BUT MISSING INFORMATION -> "
				+ datePickerStart.getDateTime() + " - " + datePickerEnd.getDateTime());
		ArrayList<String> statusFilter = new ArrayList<String>();
		statusFilter.add("RECEIVED");
		statusFilter.add("VERIFIED");

		DateTime start = datePickerStart.getDateTime();
		DateTime end = datePickerEnd.getDateTime();

		// This fills tablePO and returns the summed total. A null company id means all companies,
		// and the status list comes from the checked boxes.
		double total = SmokeUtils.buildTablePurchaseOrders(tablePO, getCompanyId(), getSelectedStatus(), start, end);
		if (tablePO.getRowCount() > 0) {
			// Only purchase order ids are collected, so shipping is summed for purchase orders and
			// not for returns.
			ArrayList<Integer> poNumbers = new ArrayList<Integer>();
			for (HBObject hbo : tablePO.getObjects()) {
				if (hbo instanceof PurchaseOrder) {
					PurchaseOrder po = (PurchaseOrder) hbo;
					poNumbers.add(po.getId());
				}
			}
			double shipping = db.getShippingForPurchaseOrders(poNumbers);

			// The overall labels are filled only for a positive total, which keeps shipping /
			// total away from zero. For example, a total of 1000 with shipping 50 gives 100 * (50
			// / 1000) = 5 before rounding.
			if (total > 0) {
				lblCount.setText("Count = " + tablePO.getRowCount());
				lblTotal.setText("Total = " + Constants.CURRENCY.format(Utils.round(total)));
				lblShipping.setText("Shipping = " + Constants.CURRENCY.format(shipping));
				lblShippingPercentage.setText("Shipping Percentage = " + Utils.round(100 * (shipping / total)) + "%");
			}
		}
		// Selection handling resumes only after the table is complete.
		dataLoading = false;
		LOGGER.info(" Loading complete - TABLE = " + tablePO.getRowCount());
	}

	/**
	 * get selected company - returns null for all companies
	 * 
	 * @return
	 */
	private Company getSelectedCompany() {
		Company c = (Company) cboCompany.getSelectedItem();
		// The id -1 is treated as the all-companies entry and turned into null, so callers can use
		// null to mean no company filter.
		if (c.getId().equals(-1)) {
			c = null;
		}
		return c;
	}

	/**
	 * Get the selected company id - returns nulls for all
	 * 
	 * @return
	 */
	private Integer getCompanyId() {
		// This stays null for the all-companies entry, and buildTablePurchaseOrders receives that
		// null in loadPOs.
		Integer companyId = null;
		Company c = getSelectedCompany();
		if (c != null) {
			companyId = c.getId();
		}
		return companyId;
	}

	/**
	 * Get the selected status
	 * 
	 * @return
	 */
	private ArrayList<String> getSelectedStatus() {
		// The list follows the checkbox order and is empty when no box is checked.
		ArrayList<String> selectedTypes = new ArrayList<String>();
		for (HBCheckBox cb : checkboxes) {
			if (cb.isSelected()) {
				selectedTypes.add(cb.getActionCommand());
			}
		}
		return selectedTypes;
	}

	/**
	 * Reset the fields
	 */
	private void resetFields() {
		// This returns the detail panel to an empty state and disables Edit and Delete until a row
		// is selected again.
		tableOrderDetails.clear();
		txtNotes.setText("");
		btnEditPurchaseOrder.setEnabled(false);
		btnDeletePurchaseOrder.setEnabled(false);
		btnMarkVerified.setVisible(false);
		lblCompany.setText("");
		lblCompanyInvoiceId.setText("");
		lblPONumber.setText("");
		lblStatus.setText("");
		lblODItems.setText("Items = $0.00");
		lblODShipping.setText("Shipping = $0.00");
		lblODTotal.setText("Total = $0.00");
		lblODShippingPercentage.setText("Shipping Percentage = 0.00%");
	}

	/**
	 * Refresh
	 */
	private void refresh() {
		// This reuses the date-change callback with placeholder arguments. datesWereChanged
		// ignores both of them and just reloads.
		datesWereChanged(-1, null);
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		LOGGER.info("Loading Purchase Orders");
		loadPOs();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// Both tables report to this dialog, so the metadata index decides which one sent the
		// event. Only the purchase order table drives poSelected.
		if (table.getMetaDataIndex() == tablePO.getMetaDataIndex()) {
			poSelected();
		}
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Double-clicking a detail line opens that line's item details. Double-clicking a purchase
		// order selects it or edits it, depending on the mode.
		if (table.getMetaDataIndex() == tableOrderDetails.getMetaDataIndex()) {
			OrderDetails od = (OrderDetails) table.getSelectedObject();
			if (od != null) {
				table.viewItemDetails(od.getItemId());
			}
		} else if (table.getMetaDataIndex() == tablePO.getMetaDataIndex()) {
			if (useForSelection) {
				selectPurchaseOrder();
			} else {
				editPurchaseOrder();
			}
		}
	}

	/**
	 * The single-click and drag-and-drop callbacks are required by CallbackHBTable and do nothing
	 * here.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
