/*
 * Lets the user pick a month or a free date range, loads the sales-tax line items and per-tax
 * totals for that range, and shows summary stats beneath them. The constructor lays out the
 * fixed-position components first; only when a user is given does it build the tables, fill the
 * year and month selectors, attach their listeners and run the first load. Choosing a month copies
 * its bounds into the start and end date panels, and every load reads its range from those panels,
 * so a month change and a hand-edited range feed the same path. Selecting item rows adds a second
 * stats row for the selection, while the subset buttons open a separate dialog for the selected
 * month.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTax;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.item.SalesTaxCalculation;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionStats;
import com.solvitor.smoke.pos.data.transaction.commission.CommissionCalculator;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionViewer;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogViewTaxOnItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class DialogTransactionLineItems extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {
	private static final long serialVersionUID = -1527887711297812921L;

	/**
	 * Opens the dialog with the user from SystemAccess.getKosta() and a null month, so the load
	 * falls back to the current month when that user is non-null.
	 */
	public static void main(String[] args) {
		DialogTransactionLineItems d = new DialogTransactionLineItems (SystemAccess.getKosta(), null);
		d.setVisible(true);
		}

	/**
	 * Set while the selection handler re-selects rows, so selection events raised during that step
	 * are ignored instead of re-entering the handler.
	 */
	private boolean checkingRows = false;
	private final HBPanel contentPanel = new HBPanel(new Object());

	private HBTable tableTransactions;
	private HBTable tableTaxes;
	private JComboBox<Month> cboMonth = new JComboBox<Month>();
	private JSpinner spinnerYearMonthly = new JSpinner();
	private JScrollPane spTransactions = new JScrollPane();
	private JScrollPane spTaxes = new JScrollPane();
	private JScrollPane pStats = new JScrollPane();
	private HBTable tStats;
	/**
	 * The ids 1 and 2 given to the two date panels are the ids datesWereChanged and adjustDate use
	 * for the start and the end date.
	 */
	private PanelDateComponent startPanel = new PanelDateComponent(1, (DateTime) null, true, false, false);
	private PanelDateComponent endPanel = new PanelDateComponent(2, (DateTime) null, true, false, true);
	private HBButton btnStartPrevious = new HBButton("<", 2, false, false);
	private HBButton btnEndPrevious = new HBButton("<", 2, false, false);
	private HBButton btnStartNext = new HBButton(">", 2, false, false);
	private HBButton btnEndNext = new HBButton(">", 2, false, false);
	/**
	 * When ticked, any change to the start date moves the end date to the end of that same day;
	 * its state is kept as a property keyed by the user's email in setupGUI.
	 */
	private HBCheckBox chckbxMakeEndMatchStart = new HBCheckBox("Adjust start,<br>set End to same");

	public DialogTransactionLineItems(HBUser user, Month monthToLoad) {
		super(user);
		// Without a user only the layout is built, because the table metadata, the stored checkbox
		// property and the load all need the user.
		boolean b = (user != null);

		buildGUI();

		if (b) {
			// buildTables runs first because the load needs both tables. Listeners are attached
			// only after setupGUI, so filling and selecting the combo and spinner does not start
			// loads, and the single explicit refresh that follows does the first load.
			buildTables();
			setupGUI(monthToLoad);
			addListeners();
			refreshTransactions();
			SalesTax.checkTaxRulesNotifications(this, user);
			}
		}

	private void setupGUI(Month monthToLoad) {
		startPanel.setCallback(this);
		endPanel.setCallback(this);
		// Only the end panel accepts future times, so a range can end after now while its start
		// cannot.
		endPanel.setAllowFutureDateTimes();
		chckbxMakeEndMatchStart.setProperty("PROPERTY_TRANSACTION_LINE_ITEM_VIEWER_SYNC_DATES_-" + user.getEmail(), true);

		// The spinner lists every year from the first year of sales through the current year
		// inclusive; a first year two years back gives three entries.
		int firstYear = SmokeUtils.getFirstYearOfSales();
		int lastYear = (new DateTime()).getYear();

		ArrayList<String> years = new ArrayList<String>();
		for (int y = firstYear; y <= lastYear; y++) {
			years.add("" + y);
			}

		// Copied into an array for SpinnerListModel; the values are strings, so the year must also
		// be set as a string later.
		String [] yearsArray = new String[years.size()];
		int count = 0;
		for (String y : years) {
			yearsArray[count++] = y;
			}

		DateTime now = new DateTime();
		// Month names are produced with the same TIME_FORMAT_MONTH format that Month.getMonth() is
		// compared against, and a supplied month overrides both month and year.
		String currentMonth = Constants.TIME_FORMAT_MONTH.format(now.getMillis());
		int year = now.getYear();

		if (monthToLoad != null) {
			currentMonth = Constants.TIME_FORMAT_MONTH.format(monthToLoad.getInterval().getStartMillis());
			year = monthToLoad.getInterval().getStart().getYear();
			}

		// If no month name matches, index 0 is kept; otherwise the index is the month number minus
		// one, so month 3 selects index 2.
		int monthToSelect = 0;
		for (Month month : Month.getMonths()) {
			cboMonth.addItem(month);
			if (month.getMonth().equals(currentMonth)) {
				monthToSelect = (month.getMonthNum() - 1);
				}
			}

		spinnerYearMonthly.setModel(new SpinnerListModel(yearsArray));
		// The year must be one of the listed strings, because SpinnerListModel rejects any other
		// value with IllegalArgumentException.
		spinnerYearMonthly.setValue("" + year);
		cboMonth.setSelectedIndex(monthToSelect);
		// Pushes the chosen month's bounds into the date panels, which is where
		// refreshTransactions reads its range.
		updateDatePanel();
		}

	/**
	 * A change to either year or month replaces any hand-edited range with the month's bounds and
	 * then reloads.
	 */
	private void addListeners() {
		spinnerYearMonthly.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateDatePanel();
				refreshTransactions();
				}
			});

		cboMonth.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateDatePanel();
				refreshTransactions();
				}
			});

		}

	protected void updateDatePanel() {
		Interval interval = getIntervalFromMonthPanel();
		startPanel.setDate(interval.getStart());
		endPanel.setDate(interval.getEnd());
		}

	private void buildTables() {
		// This dialog is passed as the callback for the tax and item tables, so their selection
		// events reach doSomethingWhenTableIsSelected; the stats table gets no callback.
		HBTableMetaData tableMetaDataTaxes = SalesTaxCalculation.getMetaData(user, this, SalesTaxCalculation.MDI_BASIC);
		tableTaxes = new HBTable(tableMetaDataTaxes);
		spTaxes.setViewportView(this.tableTaxes);

		// The selection handler checks for this metadata index to know that an event came from the
		// item table.
		HBTableMetaData tableMetaData = TransactionItem.getMetaData(user, this, TransactionItem.MDI_TRANSACTION_LINE_ITEM_SALES_TAX);
		tableTransactions = new HBTable(tableMetaData);
		spTransactions.setViewportView(this.tableTransactions);

		JMenuItem menuViewTaxOnItem = new JMenuItem("View Tax On Item...");
		menuViewTaxOnItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewTaxOnItem();
				}});
		tableTransactions.appendMenuItem(menuViewTaxOnItem);

		// The stats table holds one row for the whole loaded range and, after a selection, a
		// second row for the selected items.
		tStats = new HBTable(TransactionStats.getMetaData(user, null, TransactionStats.MDI_BASIC_WITH_TAXES));
		pStats.setViewportView(tStats);
		}

	protected void viewTaxOnItem() {
		// Opens the tax breakdown for whichever line item is selected in the item table.
		TransactionItem item = (TransactionItem) tableTransactions.getSelectedObject();
		DialogViewTaxOnItem d = new DialogViewTaxOnItem(user, item);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		}

	private void buildGUI() {
		this.setTitle("Transaction List");
		setBounds(1, 1, 1900, 1000);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every child added below must get explicit bounds to appear.
		contentPanel.setLayout(null);
		spTransactions.setBounds(26, 301, 1637, 458);
		contentPanel.add(spTransactions);

		HBButton cancelButton = new HBButton("Close");
		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cancelButton.setBounds(1673, 808, 200, 137);
		contentPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogTransactionLineItems.this.close();
				}
			});
		cancelButton.setActionCommand("Cancel");

		spTaxes.setBounds(26, 107, 1637, 165);
		contentPanel.add(spTaxes);

		// The four subset buttons call viewSubset with codes 1 (gift cards), 3 (comps), 2 (out of
		// state and charity) and 4 (net sales non-taxable).
		HBButton btnFindTransactionBy_1 = new HBButton("View<br>Gift Card &<br>Virtual Gift Card<br>Purchases");
		btnFindTransactionBy_1.setBounds(1673, 301, 200, 107);
		contentPanel.add(btnFindTransactionBy_1);
		btnFindTransactionBy_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewGiftCardPurchases();
				}
			});
		btnFindTransactionBy_1.setFont(new Font("Tahoma", Font.PLAIN, 18));

		HBButton btnFindTransactionBy_1_2 = new HBButton("View<br>Comps");
		btnFindTransactionBy_1_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewComped();
				}
			});
		btnFindTransactionBy_1_2.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnFindTransactionBy_1_2.setBounds(1673, 419, 200, 107);
		contentPanel.add(btnFindTransactionBy_1_2);

		HBButton btnFindTransactionBy_1_2_1 = new HBButton("View<br>Out of State<br>& Charity<br>Transactions");
		btnFindTransactionBy_1_2_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewOOS();
				}
			});
		btnFindTransactionBy_1_2_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnFindTransactionBy_1_2_1.setBounds(1673, 537, 200, 107);
		contentPanel.add(btnFindTransactionBy_1_2_1);

		pStats.setBounds(153, 770, 1510, 140);
		contentPanel.add(pStats);

		HBButton btnFindTransactionBy = new HBButton("Find By<br>Transaction<br>ID");
		btnFindTransactionBy.setBounds(26, 770, 117, 140);
		contentPanel.add(btnFindTransactionBy);
		btnFindTransactionBy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadTransactionByID();
				}
			});
		btnFindTransactionBy.setFont(new Font("Tahoma", Font.PLAIN, 18));

		HBPanel panelMonthly = new HBPanel("Filter by Month", true, true);
		panelMonthly.setBounds(26, 11, 527, 85);
		contentPanel.add(panelMonthly);
		panelMonthly.setLayout(null);

		HBLabel label_3 = new HBLabel("Year");
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setBounds(10, 19, 46, 21);
		panelMonthly.add(label_3);

		spinnerYearMonthly.setFont(new Font("Consolas", Font.PLAIN, 40));
		spinnerYearMonthly.setBounds(64, 19, 117, 55);
		panelMonthly.add(spinnerYearMonthly);

		HBLabel lblMonth = new HBLabel("Month");
		lblMonth.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMonth.setBounds(191, 19, 46, 21);
		panelMonthly.add(lblMonth);

		cboMonth.setFont(new Font("Consolas", Font.PLAIN, 40));
		cboMonth.setBounds(245, 20, 268, 54);
		panelMonthly.add(cboMonth);

		HBLabel lblNewLabel = new HBLabel("Transaction Item List (Right click on table to export to CSV and manipulate in Excel or tool of your choice.)");
		lblNewLabel.setBounds(26, 276, 815, 26);
		contentPanel.add(lblNewLabel);

		HBButton btnFindTransactionBy_1_2_1_1 = new HBButton("View<br>Net Sales<br>Non-Taxable<br>For Tax");
		btnFindTransactionBy_1_2_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewNetSalesNonTaxable();
				}
			});
		btnFindTransactionBy_1_2_1_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnFindTransactionBy_1_2_1_1.setBounds(1673, 107, 200, 165);
		contentPanel.add(btnFindTransactionBy_1_2_1_1);

		HBPanel panelDateRange = new HBPanel("Filter by Date Range", true, true);
		panelDateRange.setLayout(null);
		panelDateRange.setBounds(563, 11, 1066, 85);
		contentPanel.add(panelDateRange);

		startPanel.setBounds(56, 21, 341, 55);
		panelDateRange.add(startPanel);
		btnStartPrevious.setBounds(10, 28, 46, 46);
		panelDateRange.add(btnStartPrevious);
		btnStartNext.setBounds(398, 28, 46, 46);
		panelDateRange.add(btnStartNext);
		endPanel.setBounds(532, 21, 340, 55);
		panelDateRange.add(endPanel);
		btnEndPrevious.setBounds(486, 29, 46, 46);
		panelDateRange.add(btnEndPrevious);
		btnEndNext.setBounds(875, 29, 46, 46);
		panelDateRange.add(btnEndNext);
		chckbxMakeEndMatchStart.setBounds(927, 28, 135, 46);
		panelDateRange.add(chckbxMakeEndMatchStart);

		HBLabel lblSalesTaxIs = new HBLabel(true, "<center>SALES TAX IS A WORK IN PROGRESS AND NOT COMPLETE. CHECK YOUR BANK STATEMENT AND ACCOUNTANT TO ENSURE YOU ARE PAYING PROPER AMOUNTS.");
		lblSalesTaxIs.setHorizontalAlignment(SwingConstants.CENTER);
		lblSalesTaxIs.setFontSize(22);
		lblSalesTaxIs.setFontColor(Color.RED);
		lblSalesTaxIs.setBounds(26, 910, 1637, 35);
		contentPanel.add(lblSalesTaxIs);

		HBButton button_1 = new HBButton("View<br>Tax Rules");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewTaxRules();
				}
			});
		button_1.setBounds(1673, 24, 122, 62);
		contentPanel.add(button_1);

		HBButton button_1_1 = new HBButton("Settings");
		button_1_1.setButtonTypeSettings();
		button_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				settingsForSimpleView();
				}
			});
		button_1_1.setBounds(1805, 24, 68, 62);
		contentPanel.add(button_1_1);

		// The arrow buttons shift the start or end date by one day each; adjustDate then handles
		// the end-date sync and the reload.
		btnStartPrevious.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustDate(1, -1);
				}});

		btnStartNext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustDate(1, 1);
				}});

		btnEndNext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustDate(2, 1);
				}});

		btnEndPrevious.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustDate(2, -1);
				}});
		}

	protected void settingsForSimpleView() {
		DialogSalesTaxReportingSetupSimpleView d = new DialogSalesTaxReportingSetupSimpleView(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// Redraws the tax rows so they reflect settings changed in the setup dialog.
		tableTaxes.updateAllRows();
		}

	protected void viewTaxRules() {
		SalesTax.viewTaxRules(user);
		}

	protected void viewNetSalesNonTaxable() {
		viewSubset(4);
		}

	protected void viewGiftCardPurchases() {
		viewSubset(1);
		}

	protected void viewComped() {
		viewSubset(3);
		}

	protected void viewOOS() {
		viewSubset(2);
		}

	/**
	 * Codes 1 to 4 choose the subset shown; only code 4 asks for a sales tax, the others pass
	 * null. The subset uses the month from the selectors, not a hand-edited date range.
	 */
	protected void viewSubset(int whatToLoad) {
		try {
			SalesTax salesTax = null;

			// the net sales non-taxable view needs a specific sales tax
			if (whatToLoad == 4) {
				LinkedHashMap<String, HBObject> buttons = new LinkedHashMap<String, HBObject>();
				// Taxes are offered by name in map order; two taxes with the same name share one
				// key, so only the later one is offered.
				for (SalesTax st : SMoKEMetaData.getSalesTaxMap().values()) {
					buttons.put(st.getName(), st);
					}
				HBObject hbo = Utils.getUserResponseCustom(this, "Which Sales Tax?", "Which Sales Tax do you want use?", buttons, 0);
				// Dismissing the choice raises an exception, so the catch below shows the error
				// and no subset dialog opens.
				if (hbo == null) throw new ExceptionSmokeBasic("Must select a Sales Tax!");
				salesTax = (SalesTax) hbo;
				}

			DialogTransactionLineItemsSpecificSet d = new DialogTransactionLineItemsSpecificSet(user, this.getMonth(), whatToLoad, salesTax);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			}
		catch (ExceptionSmokeBasic ex) {
			Utils.showMessageError(ex);
			}
		}

	/**
	 * After a yes, recalculates commissions for every selected row by its id, with the wait cursor
	 * shown during the loop.
	 */
	protected void reprocessTransactionCommissions() {
		int response = Utils.getUserResponseYesOrNo(this, "Reprocess Commissions", "Are you sure you want to reprocess commissions on the selected transactions?");
		if (response == JOptionPane.YES_OPTION) {
			Utils.setWaitCursor(this);
			CommissionCalculator cc = new CommissionCalculator();
			for (HBObject hbo : tableTransactions.getSelectedObjects()) {
				cc.recalculateCommissionForTransaction(hbo.getId());
				}
			Utils.setDefaultCursor(this);
			}
		}

	protected void loadTransactionByID() {
		DialogIntegerInput d = new DialogIntegerInput(user, "What is the transaction number?");
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// A null result means no number was entered, so nothing happens; an unknown id shows a
		// message instead of a viewer.
		Integer i = d.getInputtedInteger();
		if (i != null) {
			Transaction trans = SmokeUtils.getTransactionById(i);
			if (null != trans) {
				DialogTransactionViewer d2 = new DialogTransactionViewer(user, trans);
				d2.setLocationRelativeTo(this);
				d2.setVisible(true);
				}
			else {
				JOptionPane.showMessageDialog(this, "Could not find transaction #" + i);
				}
			}
		}

	protected void viewTransaction() {
		int row = tableTransactions.getSelectedRow();
		// A negative row means nothing is selected.
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
			}
		else {
			Transaction trans = (Transaction) tableTransactions.getSelectedObject();

			// The transaction is looked up again by its id, and the viewer opens only if that
			// lookup returns one.
			trans = SmokeUtils.getTransactionById(trans.getTransactionId());

			if (null != trans) {
				DialogTransactionViewer d = new DialogTransactionViewer(user, trans);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				}
			}
		}

	private Month getMonth() {
		// Combines the spinner's year string with the combo's month number; year text "Y" and
		// month number 4 give the month 4 of year Y.
		int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
		Month monthFromComboBox = (Month) cboMonth.getSelectedItem();
		return Month.getMonth(monthFromComboBox.getMonthNum(), year);
		}

	private Interval getIntervalFromMonthPanel() {
		Month month = getMonth();

		IntervalForPeriod ifp = new IntervalForPeriod(month);
		DateTime d = ifp.getStart();
		SmokeUtils.getStartOfBusinessDay();
		DateTime start = new DateTime(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(), 0, 0);

		DateTime end = SmokeUtils.getDayForReporting(ifp.getEnd());

		// These two assignments set the interval used: from the start of the period's first day to
		// the end of its last day.
		start = Utils.getStartOfDayForDate(ifp.getStart());
		end = Utils.getEndOfDayForDate(ifp.getEnd());

		Interval i = new Interval(start, end);
		Utils.logInterval(i);
		return i;
		}

	private Interval getIntervalFromDateSelectionPanels() {
		// Joda's Interval throws IllegalArgumentException when the end is before the start;
		// datesWereChanged returns before loading in that case.
		return new Interval(this.startPanel.getDateTime(), this.endPanel.getDateTime());
		}

	/**
	 * Clears the item table, runs the loader task for the panel range inside a progress dialog,
	 * then replaces the stats table with the task's totals as its only row.
	 */
	private void refreshTransactions() {
		tableTransactions.clear();
		Interval interval = getIntervalFromDateSelectionPanels();
		TaskSalesTaxLoaderTaskForProgressBarV5 task = new TaskSalesTaxLoaderTaskForProgressBarV5(interval, tableTransactions, tableTaxes, false);
		DialogProgressBar  d = new DialogProgressBar(user, task, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		tStats.clear();
		// Stats are read right after the progress dialog's setVisible call returns, so they
		// describe the task run by that dialog.
		tStats.addRow(task.getStats());
		}

	protected TransactionStats checkTransaction() {
		// Sums the selected line items into a stats object tagged SELECTED; with no rows selected
		// it stays empty.
		TransactionStats ts = new TransactionStats(TransactionStats.SELECTED);
		int [] rows = tableTransactions.getSelectedRows();

		if (rows.length > 0) {
			for (int row : rows) {
				TransactionItem trans = (TransactionItem) tableTransactions.getObject(row);
				ts.addTransactionItem(trans);
				}
			}

		return ts;
		}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Only events from the item table are handled; tax-table selections change nothing here.
		if (table.getMetaDataIndex() == TransactionItem.MDI_TRANSACTION_LINE_ITEM_SALES_TAX) {
			if (! checkingRows) {
				checkingRows = true;
				int [] rows = table.getSelectedRows();
				TransactionStats ts = checkTransaction();
				// The rows are read before checkTransaction and selected again afterwards, keeping
				// the user's selection as it was.
				Utils.selectRows(table, rows);

				// Row 0, the total for the range, is kept; an older selection row is removed so
				// the new selection row is always the second row.
				if (tStats.getRowCount() == 2) {
					tStats.removeRow(1);
					}
				tStats.addRow(ts);
				checkingRows = false;
				}
			}
		}

	/**
	 * The three handlers below are required by CallbackHBTable and do nothing in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		}

	/**
	 * A type of 1 moves the start date and 2 moves the end date, by the given number of days;
	 * other values do nothing. Either change calls datesWereChanged from here. That call can
	 * sync the end date and reload.
	 */
	protected void adjustDate(int type, int amount) {
		if (type == 1) {
			DateTime start = this.startPanel.getDateTime();
			if (amount < 0) {
				// minusDays of the absolute value equals adding a negative amount: an amount of -1
				// moves the date back one day.
				start = start.minusDays(Math.abs(amount));
				}
			else {
				start = start.plusDays(amount);
				}
			this.startPanel.setDate(start);
			datesWereChanged(1, null);
			}
		else if (type == 2) {
			DateTime end = this.endPanel.getDateTime();
			if (amount < 0) {
				end = end.minusDays(Math.abs(amount));
				}
			else {
				end = end.plusDays(amount);
				}
			this.endPanel.setDate(end);
			datesWereChanged(2, null);
			}
		}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// With the sync box ticked, a new start date also sets the end: moving the start to the
		// 5th sets the end to the end of the 5th.
		if (id == 1 && chckbxMakeEndMatchStart.isSelected()) {
			DateTime endDate = Utils.getEndOfDayForDate(startPanel.getDateTime());
			endPanel.setDate(endDate);
			}

		// Clearing first removes an earlier error mark once the range is valid again.
		endPanel.clearError();

		// An end date before the start date is only marked as an error, and no reload runs for
		// that range.
		if (endPanel.getDateTime().isBefore(startPanel.getDateTime())) {
			endPanel.setError();
			return;
			}
		// Reached only for a valid range, so the Interval built during the reload has its end not
		// before its start.
		refreshTransactions();
		}
	}
