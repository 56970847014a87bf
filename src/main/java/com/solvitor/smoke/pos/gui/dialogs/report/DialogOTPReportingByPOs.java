/*
 * Swing dialog that lists the purchase orders and returns in a date range whose line items touch
 * one chosen product type, sales tax or special tax, and beside them a per-product-type purchase
 * summary. The constructor builds the layout, fills the tables, year spinners and month combo,
 * puts the all-product-types object in the selection label, attaches listeners and loads data. The
 * selection label and the two date panels are the shared state: refresh reads the label and the
 * panels' range and calls loadTable, which fills the order table and then rebuilds the summary
 * through buildTableProductType. Quarter, month and year controls first rewrite the date panels
 * through updateDatePanels and then call refresh; export, opening an order and double-clicks reuse
 * the same state.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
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
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.item.SpecialTax;
import com.solvitor.smoke.pos.data.item.TypeSalesProductType;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.ordering.Return;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditor;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryReturnEditor;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultRowSorter;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements both table and date callbacks, so double-clicks on either table and edits in either
 * date panel come back to this object.
 */
public class DialogOTPReportingByPOs extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {

	private static final long serialVersionUID = 6677016178847164984L;

	/**
	 * Local database handle used by loadTable for orders and their line items;
	 * buildTableProductType fetches the summary through a fresh SmokeUtils.getDB() call instead.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private final HBPanel contentPanel = new HBPanel(new Object());

	/**
	 * Holds the current selection object as well as showing it; every method that needs the
	 * product type or tax reads it back from this label through getProductTypeOrTax.
	 */
	private HBLabel lblProductTypeOrTax = new HBLabel("Select Product Type or Tax");

	private JSpinner spinnerYearQuarterly = new JSpinner();
	private HBRadioButton btnQ1 = new HBRadioButton("Quarter 1");
	private HBRadioButton btnQ2 = new HBRadioButton("Quarter 2");
	private HBRadioButton btnQ3 = new HBRadioButton("Quarter 3");
	private HBRadioButton btnQ4 = new HBRadioButton("Quarter 4");

	private JSpinner spinnerYearMonthly = new JSpinner();
	private JComboBox<Month> cboMonth = new JComboBox<>();

	private HBTable tablePOsAndReturns;

	/**
	 * Scroll pane that displays tablePOsAndReturns; scrollPane further down displays the product
	 * type summary table.
	 */
	private JScrollPane spNull = new JScrollPane();

	/**
	 * Status values an order must have to be listed; setup fills it and loadTable skips orders
	 * whose status is not in it.
	 */
	private HashSet<String> typesToShow = new HashSet<>();

	/**
	 * Checkbox selections become the status list passed to the order query in loadTable, and
	 * buildGUI attaches refreshListener to each box that is in the list at that point.
	 */
	private ArrayList<HBCheckBox> checkboxes = new ArrayList<>();

	/**
	 * Both panels get the same bounds inside panel_2, and refresh shows only the one that matches
	 * the selection's frequency.
	 */
	private HBPanel panelQuarterly = new HBPanel(0);
	private HBPanel panelMonthly = new HBPanel(0);
	private HBLabel lblPurchaseOrder = new HBLabel("Purchase Orders [0]");
	private JScrollPane scrollPane = new JScrollPane();

	/**
	 * Shared listener that reloads everything whenever a status checkbox is toggled.
	 */
	private ActionListener refreshListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			refresh();
		}
	};

	private HBPanel panel_2 = new HBPanel("Date Range", true);
	private HBLabel lblNewLabel = new HBLabel("Highlight Product Types Applicable to Selection Below");
	private HBTable tableProductType;

	/**
	 * The ids 1 and 2 come back as the id argument of datesWereChanged, which ignores it and
	 * refreshes in both cases.
	 */
	private PanelDateComponent startPanel = new PanelDateComponent(1, (DateTime) null, true, true, false);
	private PanelDateComponent endPanel = new PanelDateComponent(2, (DateTime) null, true, true, true);

	/**
	 * Create the dialog.
	 */
	public DialogOTPReportingByPOs(HBUser user, SpecialTax specialTaxPassedIn, ProductType productTypePassedIn) throws Exception {
		super(user);

		// The layout is built even for a null user; tables, initial values, listeners and data are
		// only set up when a user is given.
		buildGUI();

		if (user != null) {

			buildTables();

			// Spinner values and the month index are set before addListeners runs, so those first
			// assignments do not start extra refreshes; setup must run before refresh because
			// refresh shows an error when the label holds no selection.
			setupGUI(specialTaxPassedIn, productTypePassedIn);

			setup();

			addListeners();

			refresh();
		}
	}

	/**
	 * The order table uses the MDI_BASIC_OTP metadata, and doSomethingWhenTableIsDoubleClicked
	 * checks for that index to tell the two tables apart.
	 */
	private void buildTables() {

		tablePOsAndReturns = new HBTable(OrderSuperClass.getMetaData(user, this, OrderSuperClass.MDI_BASIC_OTP));
		spNull.setViewportView(tablePOsAndReturns);

		HBTableMetaData data = TypeSalesProductType.getMetaData(user, this, TypeSalesProductType.MDI_BASIC_PURCHASES);
		tableProductType = new HBTable(data);
		scrollPane.setViewportView(tableProductType);
	}

	/**
	 * Opens the selector preset with the current choice, then reads its result in a fixed order:
	 * product type, then sales tax, then special tax. The first non-null one becomes the new label
	 * object. If all three are null the label, dates and tables stay as they were.
	 */
	protected void changeProductTypeOrTax() {

		ProductType productTypePassedIn = null;
		SalesTax salesTaxPassedIn = null;
		SpecialTax specialTaxPassedIn = null;

		HBObject productTypeOrTax = getProductTypeOrTax();

		if (productTypeOrTax instanceof ProductType) {

			productTypePassedIn = (ProductType) productTypeOrTax;

		} else if (productTypeOrTax instanceof SalesTax) {

			salesTaxPassedIn = (SalesTax) productTypeOrTax;

		} else if (productTypeOrTax instanceof SpecialTax) {

			specialTaxPassedIn = (SpecialTax) productTypeOrTax;
		}

		DialogTaxProductTypeSelector d = new DialogTaxProductTypeSelector(user, salesTaxPassedIn, specialTaxPassedIn, productTypePassedIn);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		if (d.getProductType() != null) {

			lblProductTypeOrTax.setObjectInLabel(d.getProductType(), true);
			// A product type has no frequency of its own, so it always uses the monthly date
			// controls (2).
			updateDatePanels(2);
			refresh();

		} else if (d.getSalesTax() != null) {

			lblProductTypeOrTax.setObjectInLabel(d.getSalesTax(), true);
			// The tax's frequency picks the date controls: 1 sets the range from the chosen
			// quarter and 2 from the chosen month.
			updateDatePanels(d.getSalesTax().getFrequency());
			refresh();

		} else if (d.getSpecialTax() != null) {

			lblProductTypeOrTax.setObjectInLabel(d.getSpecialTax(), true);
			updateDatePanels(d.getSpecialTax().getFrequency());
			refresh();
		}
	}

	private HBObject getProductTypeOrTax() {
		return lblProductTypeOrTax.getObjectInLabelAsHBObject();
	}

	/**
	 * Monthly controls rebuild the range with updateDatePanels(2) and quarterly controls with
	 * updateDatePanels(1), and each then calls refresh; edits made directly in the date panels go
	 * through datesWereChanged.
	 */
	private void addListeners() {

		startPanel.setCallback(this);
		endPanel.setCallback(this);

		spinnerYearMonthly.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {

				updateDatePanels(2);
				refresh();
			}
		});

		cboMonth.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				updateDatePanels(2);
				refresh();
			}
		});

		spinnerYearQuarterly.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent arg0) {

				updateDatePanels(1);
				refresh();
			}
		});

		// Radio buttons fire actionPerformed when clicked, so choosing a quarter immediately
		// recomputes that quarter's start and end dates.
		btnQ1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				updateDatePanels(1);
				refresh();
			}
		});

		btnQ2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				updateDatePanels(1);
				refresh();
			}
		});

		btnQ3.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				updateDatePanels(1);
				refresh();
			}
		});

		btnQ4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				updateDatePanels(1);
				refresh();
			}
		});
	}

	private void setup() {
		// Only orders in one of these three statuses are listed; any other status is skipped in
		// loadTable even when its line items match.
		typesToShow.add("RECEIVED");
		typesToShow.add("RETURNED");
		typesToShow.add("VERIFIED");

		// The default selection is the all-product-types object, so the first refresh lists every
		// order in range that has a line item.
		lblProductTypeOrTax.setObjectInLabel(ProductType.getAllProductTypeObject(), true);
	}

	private void setupGUI(SpecialTax specialTaxPassedIn, ProductType productTypePassedIn) {

		panelMonthly.setVisible(false);
		panelQuarterly.setVisible(false);

		// Years run from the first sales year to the current year inclusive; a first sales year
		// two before the current one gives three entries, ending with the current year.
		int firstYear = SmokeUtils.getFirstYearOfSales();
		int lastYear = new DateTime().getYear();

		ArrayList<String> years = new ArrayList<>();
		for (int y = firstYear; y <= lastYear; y++) {

			years.add(String.valueOf(y));
		}

		// Year array
		String[] yearsArray = new String[years.size()];
		int count = 0;
		for (String y : years) {
			yearsArray[count++] = y;
		}

		DateTime now = new DateTime();

		// Months
		String currentMonth = Constants.TIME_FORMAT_MONTH.format(now.getMillis());
		// If no month name matches the current one, index 0 stays selected.
		int monthToSelect = 0;
		for (Month month : Month.getMonths()) {

			cboMonth.addItem(month);

			if (month.getMonth().equals(currentMonth)) {
				// The combo index equals getMonthNum() - 1 when getMonths yields the months in
				// order starting at one; the all-months entry added afterwards sits after them at
				// the end of the list.
				monthToSelect = month.getMonthNum() - 1;
			}
		}

		// All Months Object
		cboMonth.addItem(Month.getAllMonthsObject());

		// Quarters
		int quarter = Quarter.getQuarterNumberForDate(now);

		// Exactly one radio is preselected when the quarter number is 1 to 4; any other value
		// leaves none selected.
		if (quarter == 1) {
			btnQ1.setSelected(true);
		} else if (quarter == 2) {
			btnQ2.setSelected(true);
		} else if (quarter == 3) {
			btnQ3.setSelected(true);
		} else if (quarter == 4) {
			btnQ4.setSelected(true);
		}

		// Set spinner for year
		spinnerYearMonthly.setModel(new SpinnerListModel(yearsArray));
		// The spinner model holds strings, so the value must be the year as a String to match an
		// entry; the current year is the last entry in the list.
		spinnerYearMonthly.setValue(String.valueOf(now.getYear()));

		// Set drop down menu of months to the current month
		cboMonth.setSelectedIndex(monthToSelect);

		// Set spinner for year
		spinnerYearQuarterly.setModel(new SpinnerListModel(yearsArray));
		spinnerYearQuarterly.setValue(String.valueOf(now.getYear()));
	}

	private void buildGUI() {
		setTitle("Purchase Order Reporting");
		setBounds(1, 1, 1654, 912);
		// A null layout means every component below is placed only by its setBounds call.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		// The group keeps at most one quarter radio selected, which getQuarter relies on when it
		// checks the buttons in order.
		ButtonGroup group = new ButtonGroup();

		HBButton okButton = new HBButton("Close");
		okButton.setBounds(1465, 796, 157, 62);
		contentPanel.add(okButton);

		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});

		okButton.setActionCommand("OK");

		spNull.setBounds(748, 207, 874, 578);
		contentPanel.add(spNull);

		HBButton btnOpen = new HBButton("Open PO/RET");
		btnOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewPOReturn(null);
			}
		});
		btnOpen.setBounds(1298, 796, 157, 62);
		contentPanel.add(btnOpen);

		panel_2.setLayout(null);
		panel_2.setBounds(907, 14, 449, 87);
		contentPanel.add(panel_2);

		panelQuarterly.setBounds(10, 18, 383, 43);
		panel_2.add(panelQuarterly);
		panelQuarterly.setLayout(null);

		spinnerYearQuarterly.setBounds(43, 8, 117, 32);
		panelQuarterly.add(spinnerYearQuarterly);

		btnQ1.setBounds(173, 0, 101, 25);
		panelQuarterly.add(btnQ1);
		group.add(btnQ1);

		btnQ2.setBounds(173, 22, 101, 25);
		panelQuarterly.add(btnQ2);
		group.add(btnQ2);

		btnQ3.setBounds(274, 0, 101, 25);
		panelQuarterly.add(btnQ3);
		group.add(btnQ3);

		btnQ4.setBounds(274, 22, 101, 25);
		panelQuarterly.add(btnQ4);
		group.add(btnQ4);

		lblNewLabel.setBounds(20, 11, 336, 23);
		contentPanel.add(lblNewLabel);

		scrollPane.setBounds(20, 207, 718, 578);
		contentPanel.add(scrollPane);

		HBButton btnOpen_1 = new HBButton("Export");
		btnOpen_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				export();
			}
		});
		btnOpen_1.setBounds(20, 796, 157, 62);
		contentPanel.add(btnOpen_1);

		lblProductTypeOrTax.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypeOrTax.setFontColorToYellow();
		lblProductTypeOrTax.setFont(new Font("Tahoma", Font.PLAIN, 32));
		lblProductTypeOrTax.setBounds(20, 34, 667, 162);
		contentPanel.add(lblProductTypeOrTax);

		// Only checkboxes already in the list when this loop runs get refreshListener.
		for (HBCheckBox cb : checkboxes) {
			cb.addActionListener(refreshListener);
		}

		// JSpinner year quarter
		spinnerYearQuarterly.setFont(new Font("Tahoma", Font.PLAIN, 20));

		// Label year quarter
		HBLabel lblYear = new HBLabel("Year");
		lblYear.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblYear.setBounds(10, 7, 33, 14);
		panelQuarterly.add(lblYear);

		HBLabel lblMonth = new HBLabel("Month");
		lblMonth.setBounds(167, 7, 37, 21);
		// The monthly panel takes the same bounds as the quarterly one inside panel_2, and only
		// one of them is made visible at a time.
		panelMonthly.setBounds(10, 18, 383, 43);
		panel_2.add(panelMonthly);
		panelMonthly.add(lblMonth);
		lblMonth.setFont(new Font("Tahoma", Font.BOLD, 11));
		panelMonthly.setLayout(null);

		HBLabel label_3 = new HBLabel("Year");
		label_3.setBounds(10, 7, 46, 21);
		panelMonthly.add(label_3);
		label_3.setFont(new Font("Tahoma", Font.BOLD, 11));

		spinnerYearMonthly.setFont(new Font("Tahoma", Font.PLAIN, 20));
		spinnerYearMonthly.setBounds(40, 7, 117, 36);
		panelMonthly.add(spinnerYearMonthly);

		cboMonth.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboMonth.setBounds(200, 7, 185, 36);
		panelMonthly.add(cboMonth);

		lblPurchaseOrder.setBounds(748, 173, 469, 34);
		contentPanel.add(lblPurchaseOrder);

		HBLabel lblNewLabel_2 = new HBLabel(true, "Note: Scroll down to the bottom of the months drop down box. At the end of the list is an option for 'ALL MONTHS'.");
		lblNewLabel_2.setBounds(1369, 28, 253, 68);
		lblNewLabel_2.setFontColorToYellow();
		contentPanel.add(lblNewLabel_2);

		HBButton btnNewButton = new HBButton("Select<br>Product Type or Tax");
		btnNewButton.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeProductTypeOrTax();
			}
		});
		btnNewButton.setBounds(697, 23, 200, 78);
		contentPanel.add(btnNewButton);

		startPanel.setBounds(907, 109, 221, 55);
		contentPanel.add(startPanel);
		endPanel.setBounds(1138, 109, 221, 55);
		contentPanel.add(endPanel);
	}

	/**
	 * Writes both tables, the line items of the listed orders and the date range to an HTML report,
	 * then hands it to email or print.
	 */
	protected void export() {

		ProductType productTypePassedIn = null;

		SalesTax salesTaxPassedIn = null;
		SpecialTax specialTaxPassedIn = null;

		HBObject productTypeOrTax = getProductTypeOrTax();

		if (productTypeOrTax instanceof ProductType) {

			productTypePassedIn = (ProductType) productTypeOrTax;

		} else if (productTypeOrTax instanceof SalesTax) {

			salesTaxPassedIn = (SalesTax) productTypeOrTax;

		} else if (productTypeOrTax instanceof SpecialTax) {

			specialTaxPassedIn = (SpecialTax) productTypeOrTax;
		}

		// Exports nothing without a selection; a null file from the save chooser also ends the
		// export with no output.
		if (productTypeOrTax == null) {

			JOptionPane.showMessageDialog(this, "Must select a Product Type or Tax.");

		} else {

			File fileToSaveTo = Utils.getHTMLFileToSave();

			if (fileToSaveTo != null) {

				// The report's range comes from the date panels, the same source refresh used to
				// load the tables being exported.
				HBInterval interval = getIntervalFromDatePanels();

				HTMLEmail html = new HTMLEmail();

				String fontSmall = "h7";
				String fontLarge = "h6";

				html.addLine(SmokeUtils.getStore().getName(), 0, true, fontLarge, null);
				html.addLine("Purchase Order Reporting", 0, true, fontLarge, null);
				html.addLine(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(interval.getStartMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(interval.getEndMillis()), 0, false, fontSmall, null);
				html.addLineBreak();

				if (specialTaxPassedIn != null) {
					html.addLine("Special Tax: " + specialTaxPassedIn.getName(), 0, true, fontSmall, null);
					html.addLineBreak();

				} 
				
				if (salesTaxPassedIn != null) {
					html.addLine("Special Tax: " + salesTaxPassedIn.getName(), 0, true, fontSmall, null);
					html.addLineBreak();

				}

				// Purchases by product type
				html.addLine("Purchases by Product Type", 2, true, fontSmall, null);
				HTMLTable htmlTable = Utils.buildHTML(tableProductType, false, null);
				html.addTable(htmlTable);
				// The first table's black-and-white flag is passed to the next two, so all three
				// tables are built with the same setting.
				boolean blackAndWhite = htmlTable.getBlackAndWhite();				

				html.addLineBreak();
				html.addLineBreak();

				// Purchase orders and returns
				html.addLine("Purchases Orders & Returns", 2, true, fontSmall, null);
				HTMLTable htmlTable2 = Utils.buildHTML(tablePOsAndReturns, false, blackAndWhite);
				html.addTable(htmlTable2);

				html.addLineBreak();

				// Line items of the orders and returns listed
				html.addLine("Line Items", 2, true, fontSmall, null);
				HBTable tableLineItems = new HBTable(OrderDetails.getTableMetaData(user, this, OrderDetails.MDI_BASIC));
				// Only listed orders are walked, and loadTable attached their line items before
				// adding them as rows, so each row's details are available here without another
				// query.
				for (int i = 0; i < tablePOsAndReturns.getRowCount(); i++) {
					for (OrderDetails od : ((OrderSuperClass) tablePOsAndReturns.getObject(i)).getOrderDetails()) {
						tableLineItems.addRow(od);
					}
				}
				HTMLTable htmlTable3 = Utils.buildHTML(tableLineItems, false, blackAndWhite);
				html.addTable(htmlTable3);

				html.addLineBreak();
				html.addLineBreak();

				html.addLine("Created on " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(new DateTime().getMillis()) + " -  by " + user.toString(), 0, false, "h8", null);

				// The same HTML is saved to the chosen file and then passed to the email-or-print
				// step.
				Utils.writeString(fileToSaveTo, html.getEmailContent());

				Utils.emailOrPrint(user, this, "Purchase Order Reporting", "Purchase Order Reporting", html.getEmailContent(), null, 0, null);
			}
		}
	}

	boolean loading = false;

	/** {@inheritDoc} */
	@Override
	protected void close() {
		// Disposes the dialog and then hides it.
		dispose();
		setVisible(false);
	}

	/**
	 * Sorts the purchase order table ascending by its second column.
	 */
	private void sortTable() {

		// The raw DefaultRowSorter cast assumes the table's sorter is a DefaultRowSorter; setting
		// the keys replaces any sort the user chose by clicking a header.
		DefaultRowSorter sorter = ((DefaultRowSorter) tablePOsAndReturns.getRowSorter());
		ArrayList list = new ArrayList();

		// Column index 1 is the second model column, sorted ascending.
		list.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));

		sorter.setSortKeys(list);
		sorter.sort();
	}

	/**
	 * Rebuilds the order list for one of the three filters, with the others null. The date panels
	 * are set to the interval, statuses are taken from the checkboxes, and each order's line items
	 * are loaded. An order is kept when at least one line item matches and its status is in
	 * typesToShow. The summary table is rebuilt at the end.
	 */
	private void loadTable(SpecialTax specialTaxToLoadParam, SalesTax salesTaxToLoadParam, ProductType productTypeToLoadParam, HBInterval interval) {

		// A null interval leaves both tables and the date panels untouched.
		if (interval != null) {

			DateTime startDate = interval.getStart();
			DateTime endDate = interval.getEnd();

			// The interval normally comes from these same panels through
			// getIntervalFromDatePanels, so this writes the same dates back.
			startPanel.setDate(startDate);
			endPanel.setDate(endDate);

			tablePOsAndReturns.clear();

			// The action command of every selected checkbox is taken as a status value for the
			// query.
			ArrayList<String> selectedStatus = new ArrayList<String>();

			for (HBCheckBox cb : checkboxes) {
				if (cb.isSelected()) {
					selectedStatus.add(cb.getActionCommand());
				}
			}

			LOGGER.info("Loading Purchase Orders - Status to load: " + selectedStatus);

			// Runs one query for both orders and returns within startDate and endDate; the two
			// field names are passed along with the status list.
			LinkedList<OrderSuperClass> pos = db.getPurchaseOrdersAndReturns(null, selectedStatus, startDate, endDate, "dateOrderReceived", "dateReturned", false);

			double total = 0.0;

			try {

				for (OrderSuperClass o : pos) {

					boolean add = false;

					// 0 = purchase order, 1 = return
					int type = 0;

					if (o instanceof Return) {
						type = 1;
					}

					// The type flag selects which parent (purchase order or return) the line items
					// are fetched for.
					LinkedList<OrderDetails> orderDetails = db.orderDetailsGetForParentId(type, o.getId());

					for (OrderDetails od : orderDetails) {

						// The loop keeps going after a match and only sets add to true, so one
						// matching line is enough. For example, an order with three lines, one in
						// the chosen product type, is listed with all three lines.
						if (specialTaxToLoadParam != null && specialTaxToLoadParam.appliesToProductType(od.getProductType())) {

							add = true;

						} else if (salesTaxToLoadParam != null && salesTaxToLoadParam.appliesToProductType(od.getProductType())) {

							add = true;

						} else if (productTypeToLoadParam != null && (ProductType.isAllProductTypes(productTypeToLoadParam) || (productTypeToLoadParam.getId() != null && productTypeToLoadParam.getId().equals(od.getProductType())))) {

							add = true;
						}
					}

					// Line items are attached only to kept orders; orders that do not match keep
					// whatever details they had before.
					if (add) {

						o.setOrderDetails(orderDetails);

						if (o instanceof Return) {

							Return ret = (Return) o;

							// typesToShow is a field initialised at declaration, so this check
							// always passes and the status test decides.
							if (null != typesToShow) {

								if (!typesToShow.contains(ret.getStatus())) {
									continue;
								}
							}

							tablePOsAndReturns.addRow(ret);

							// The total only goes to the log below; it is not shown in the dialog.
							total += o.getTotalWithoutShippingAndTax();

						} else if (o instanceof PurchaseOrder) {

							PurchaseOrder po = (PurchaseOrder) o;

							if (null != typesToShow) {

								if (!typesToShow.contains(po.getStatus())) {
									continue;
								}
							}

							tablePOsAndReturns.addRow(po);
							total += o.getTotalWithoutShippingAndTax();
						}
					}
				}

			} catch (ExceptionSmokeBasic e1) {

				// An ExceptionSmokeBasic from inside the loop ends it early; rows added so far
				// stay, and the sort, count label and summary rebuild below still run.
				Utils.showMessageError(e1);
			}

			LOGGER.info("TOTAL = " + total);
			// Sorting runs after all rows are added, so the table shows them in column-1 order
			// whatever order the query returned them in.
			sortTable();

			lblPurchaseOrder.setText("Purchase Orders [" + tablePOsAndReturns.getRowCount() + "]");

			// The summary is rebuilt after the order list on every load, so both tables always
			// reflect the same selection and date range.
			buildTableProductType();
		}
	}

	/**
	 * Fills the summary from purchase rows plus return rows for the panel date range. A first pass
	 * sums quantity and total over all non-total rows. A second pass gives each row that overall
	 * total, marks the rows covered by the selection, and sums them separately. Two rows are
	 * appended: the overall total and the selection's total. Returns the overall total, or 0.0
	 * when there is no selection.
	 */
	private double buildTableProductType() {

		tableProductType.clear();

		int overallQuantity = 0;
		double overallTotal = 0.0;

		int overallQuantityForFilter = 0;
		double overallTotalForFilter = 0.0;

		ProductType productTypePassedIn = null;
		SalesTax salesTaxPassedIn = null;
		SpecialTax specialTaxPassedIn = null;

		HBObject productTypeOrTax = getProductTypeOrTax();

		if (productTypeOrTax instanceof ProductType) {

			productTypePassedIn = (ProductType) productTypeOrTax;

		} else if (productTypeOrTax instanceof SalesTax) {

			salesTaxPassedIn = (SalesTax) productTypeOrTax;

		} else if (productTypeOrTax instanceof SpecialTax) {

			specialTaxPassedIn = (SpecialTax) productTypeOrTax;
		}

		// With no selection the table is left cleared, an error is shown and 0.0 is returned.
		if (productTypeOrTax == null) {

			Utils.showMessageError(("Must select a Product Type or Tax."));

		} else {

			// The second total row is named after the tax or product type, for example "<tax name>
			// Total"; "Totals" is used only if none of the three is set.
			String totalName = "Totals";

			if (specialTaxPassedIn != null) {

				totalName = specialTaxPassedIn.getName() + " Total";

			} else if (salesTaxPassedIn != null) {

				totalName = salesTaxPassedIn.getName() + " Total";

			} else if (productTypePassedIn != null) {

				totalName = productTypePassedIn.getName() + " Total";
			}

			// Get the interval
			HBInterval interval = getIntervalFromDatePanels();

			LinkedList<TypeSalesProductType> ptAll = new LinkedList<>();

			// Purchases and returns come from separate queries, so one product type can have a row
			// from each; both count toward the overall sums.
			ptAll.addAll(SmokeUtils.getDB().productTypePurchasesGet(interval));
			ptAll.addAll(SmokeUtils.getDB().productTypeReturnsGet(interval));

			// Sorting after the lists are combined mixes purchase and return rows into one
			// ordering.
			ptAll = sortList(ptAll);

			for (TypeSalesProductType pts : ptAll) {

				// Rows flagged as total objects are left out of the sums so they are not counted
				// twice.
				if (!pts.isTotalObject()) {

					overallQuantity += pts.getQuantitySold();
					overallTotal += pts.getTotal();
				}
			}

			for (TypeSalesProductType pts : ptAll) {

				// Set the overall total so we can calculate % of total for each row
				pts.setOverallTotal(overallTotal);

				// Rows the selection applies to are highlighted and added to the filter sums. For
				// example, rows of 100 and 50 with only the second covered give an overall total
				// of 150 and a filter total of 50.
				if (specialTaxPassedIn != null && specialTaxPassedIn.appliesToProductType(pts.getProductTypeId())) {

					pts.setTaxesProductType(true);

					overallQuantityForFilter += pts.getQuantitySold();
					overallTotalForFilter += pts.getTotal();

				} else if (salesTaxPassedIn != null && salesTaxPassedIn.appliesToProductType(pts.getProductTypeId())) {

					pts.setTaxesProductType(true);

					overallQuantityForFilter += pts.getQuantitySold();
					overallTotalForFilter += pts.getTotal();

				} else if (productTypePassedIn != null && (productTypePassedIn.getId() == null || productTypePassedIn.getId().equals(pts.getProductTypeId()))) {

					// A product type with a null id matches every row, so for that selection the
					// filter sums equal the overall sums.
					pts.setTaxesProductType(true);

					overallQuantityForFilter += pts.getQuantitySold();
					overallTotalForFilter += pts.getTotal();
				}

				tableProductType.addRow(pts);
			}

			// Total
			TypeSalesProductType totalPTS = new TypeSalesProductType(TypeSalesProductType.MDI_BASIC_PURCHASES, null, "Total", overallQuantity, 0.0, 0.0, overallTotal, true);
			// The grand-total row is built with the total flag set to true, while the selection's
			// total row below gets false.
			tableProductType.addRow(totalPTS);

			TypeSalesProductType totalPTSForThisTax = new TypeSalesProductType(TypeSalesProductType.MDI_BASIC_PURCHASES, null, totalName, overallQuantityForFilter, 0.0, 0.0, overallTotalForFilter, false);
			// The selection's total row gets no overall total and is highlighted like the rows it
			// sums.
			totalPTSForThisTax.setOverallTotal(null);
			totalPTSForThisTax.setTaxesProductType(true);
			tableProductType.addRow(totalPTSForThisTax);
		}
		return overallTotal;
	}

	/**
	 * Sorts the product type rows.
	 * 
	 * @param ptAll
	 */
	private LinkedList<TypeSalesProductType> sortList(LinkedList<TypeSalesProductType> ptAll) {
		return Utils.sortArrayListOrLinkedList(ptAll);
	}

	/**
	 * Sets the date panels from the selected quarter (1) or month (2).
	 * 
	 * @param whichPanel
	 */
	private void updateDatePanels(int whichPanel) {

		// whichPanel must be 1 (quarter) or 2 (month); any other value leaves interval null before
		// the date panels are set.
		HBInterval interval = null;

		if (whichPanel == 1) {

			Quarter quarter = getQuarter(whichPanel);
			interval = quarter.getInterval();

		} else if (whichPanel == 2) {

			Month month = (Month) cboMonth.getSelectedItem();
			int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());

			interval = Month.getInterval(year, month.getMonthNum());
		}

		// Setting the panels is what changes the range; the next refresh reads it back from them.
		startPanel.setDate(interval.getStart());
		endPanel.setDate(interval.getEnd());
	}

	/**
	 * The start and end panels are the only source of the reporting range for refresh, export and
	 * the summary.
	 */
	private HBInterval getIntervalFromDatePanels() {

		DateTime startDate = startPanel.getDateTime();
		DateTime endDate = endPanel.getDateTime();

		return new HBInterval(startDate, endDate);
	}

	/**
	 * Frequency 1 is quarterly, 2 is monthly.
	 */
	private Quarter getQuarter(int frequency) {

		if (frequency == 1) {

			// q stays 0 if no quarter radio is selected, and 0 is then passed on as the quarter
			// number.
			int q = 0;

			if (btnQ1.isSelected()) {
				q = 1;
			} else if (btnQ2.isSelected()) {
				q = 2;
			} else if (btnQ3.isSelected()) {
				q = 3;
			} else if (btnQ4.isSelected()) {
				q = 4;
			}

			int year = Integer.parseInt(spinnerYearQuarterly.getValue().toString());

			// For example, the third radio and a year value give quarter 3 of that year.
			return Quarter.getQuarterForQuarterNumber(year, q);

		} else if (frequency == 2) {

			int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
			Month month = (Month) cboMonth.getSelectedItem();

			// Frequency 2 returns the quarter that contains the selected month of the selected
			// year.
			return Quarter.getQuarterForMonth(year, month.getMonthNum());
		} else {
			return null;
		}
	}

	private void refresh() {

		// The default cursor is restored only in the branch that loads data.
		Utils.setWaitCursor(this);

		ProductType productTypePassedIn = null;
		SalesTax salesTaxPassedIn = null;
		SpecialTax specialTaxPassedIn = null;

		HBObject productTypeOrTax = getProductTypeOrTax();

		// Sales and special taxes replace this with their own frequency; a product type keeps
		// monthly.
		int frequency = 2; // Default: monthly

		if (productTypeOrTax instanceof ProductType) {

			productTypePassedIn = (ProductType) productTypeOrTax;

		} else if (productTypeOrTax instanceof SalesTax) {

			salesTaxPassedIn = (SalesTax) productTypeOrTax;

			frequency = salesTaxPassedIn.getFrequency();

		} else if (productTypeOrTax instanceof SpecialTax) {

			specialTaxPassedIn = (SpecialTax) productTypeOrTax;
			frequency = specialTaxPassedIn.getFrequency();
		}

		// A frequency other than 1 or 2 hides both date panels.
		panelQuarterly.setVisible(frequency == 1);
		panelMonthly.setVisible(frequency == 2);

		if (productTypeOrTax == null) {

			Utils.showMessageError("Must select a Product Type or Tax.");

		} else {

			// Exactly one of the three filters is non-null here, chosen by the runtime type of the
			// label object.
			loadTable(specialTaxPassedIn, salesTaxPassedIn, productTypePassedIn, getIntervalFromDatePanels());

			Utils.setDefaultCursor(this);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

		// Only the order table uses this metadata index, so double-clicks on the product type
		// summary open nothing.
		if (table.getMetaDataIndex() == OrderSuperClass.MDI_BASIC_OTP) {

			viewPOReturn(selectedObject);
		}
	}

	/**
	 * Opens the editor for the given order, or the selected row when hbo is null. For purchase
	 * orders it passes the product types to highlight: a tax's own product type set, or the chosen
	 * product type's id. Afterwards it reloads and reselects the row index that was selected
	 * before.
	 */
	private void viewPOReturn(HBObject hbo) {

		if (hbo == null) {
			hbo = tablePOsAndReturns.getSelectedObject();
		}

		if (hbo == null) {

			JOptionPane.showMessageDialog(this, "Must select a row.");

		} else {

			// The row index is taken before refresh clears and reloads the table; the same index,
			// not the same order, is selected again afterwards.
			int row = tablePOsAndReturns.getSelectedRow();

			// Product types to highlight in the editor
			ProductType productTypePassedIn = null;

			SalesTax salesTaxPassedIn = null;
			SpecialTax specialTaxPassedIn = null;

			HBObject productTypeOrTax = getProductTypeOrTax();

			if (productTypeOrTax instanceof ProductType) {

				productTypePassedIn = (ProductType) productTypeOrTax;

			} else if (productTypeOrTax instanceof SalesTax) {

				salesTaxPassedIn = (SalesTax) productTypeOrTax;

			} else if (productTypeOrTax instanceof SpecialTax) {

				specialTaxPassedIn = (SpecialTax) productTypeOrTax;
			}

			// Only one of the three filters is non-null, so at most one branch below fills the
			// set.
			HashSet<Integer> productTypesToHighlight = new HashSet<>();

			// Get special tax to highlight
			if (specialTaxPassedIn != null) {

				productTypesToHighlight = specialTaxPassedIn.getProductTypes();
			}

			// Get sales tax to highlight
			if (salesTaxPassedIn != null) {

				productTypesToHighlight = salesTaxPassedIn.getProductTypes();
			}

			// Add the product type highlight
			if (productTypePassedIn != null) {

				productTypesToHighlight.add(productTypePassedIn.getId());
			}

			OrderSuperClass po = (OrderSuperClass) hbo;

			if (po instanceof PurchaseOrder) {

				PurchaseOrder poToLoad = (PurchaseOrder) po;
				// The line items attached by loadTable are cleared before the order is handed to
				// the purchase order editor.
				poToLoad.setOrderDetails(null);

				DialogInventoryPurchaseOrderEditor dii = new DialogInventoryPurchaseOrderEditor(user, poToLoad, false, productTypesToHighlight);
				dii.setLocationRelativeTo(this);
				dii.setVisible(true);

			} else if (po instanceof Return) {

				// The return editor gets no highlight set.
				DialogInventoryReturnEditor dii = new DialogInventoryReturnEditor(user, (Return) po);
				dii.setLocationRelativeTo(this);
				dii.setVisible(true);
			}

			// Reloading after the editor returns makes both tables show any changes made to the
			// order.
			refresh();

			tablePOsAndReturns.setRowSelectionInterval(row, row);
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// Edits in either date panel reload both tables for the new range.
		refresh();
	}
}
