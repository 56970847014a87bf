/*
 * Shows a sales-by-payment-type report for one period, which can be a month, a quarter, a whole
 * year or a custom start and end date range. The constructor builds a fixed-position layout. When
 * a user is given, it then fills the year spinners and the month or quarter selection, creates the
 * two tables, attaches listeners and runs one search. Every control change leads to search(),
 * which turns the current selection into an IntervalForPeriod through getInterval(), runs a
 * TaskSalesByPaymentType under a progress dialog and copies the cash figures into three text
 * fields. frequencyForSalesTax and annualMode are the shared state that getInterval() reads, and
 * the date panels' callback switches the dialog to custom-range mode.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCurrencyWithDescriptionAndPercentage;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.transaction.CashHandlingEntry;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.SalesNumbersForPeriod;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogSalesByPaymentType extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {
	private static final long serialVersionUID = -7250424213584015592L;
	private static final String TITLE = "Sales by Payment Type ";

	/**
	 * Opens the dialog on its own with the user from SystemAccess.getKosta(); with a non-null user
	 * the constructor also runs the first search.
	 */
	public static void main(String ... args) {
		SMoKEDialogWithEscape d = new DialogSalesByPaymentType(SystemAccess.getKosta()); 
		d.setVisible(true);
	}

	// Selected sales tax period: 1 = quarterly, 2 = monthly, null = custom date range
	private Integer frequencyForSalesTax = null;
	private boolean annualMode = false;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private JSpinner spinnerYearQuarterly = new JSpinner();
	// Declare all the quarters we need
	private HBButtonGroupForRadioButton groupQuarters = new HBButtonGroupForRadioButton();

	private HBRadioButton btnQ1 = new HBRadioButton("Quarter 1");
	private HBRadioButton btnQ2 = new HBRadioButton("Quarter 2");
	private HBRadioButton btnQ3 = new HBRadioButton("Quarter 3");
	private HBRadioButton btnQ4 = new HBRadioButton("Quarter 4");

	// For adding months.. we need to list them so people can choose
	private JSpinner spinnerYearMonthly = new JSpinner();
	private JComboBox<Month> cboMonth = new JComboBox<Month>();
	private HBLabel lblMonth = new HBLabel("Month");

	private final JScrollPane scrollPaneBankDeposits = new JScrollPane();
	private HBTable tableBankDeposits;
	private JTextField txtCashNeedToDeposit;
	private JTextField txtDepositedCash;
	private JTextField txtSalesCash;

	private HBPanel pCash = new HBPanel(0);
	private HBPanel panelMonthly = new HBPanel("Monthly Sales Tax", true, true);
	private HBPanel panelQuarterly = new HBPanel("Quarterly Sales Tax", true, true);
	private HBButton btnViewAnnualMonthly = new HBButton("View Annual Report");
	/**
	 * btnViewMonthly and btnViewQuarterly start with the same label as the annual buttons and are
	 * given their own text in buildGUI().
	 */
	private HBButton btnViewMonthly = new HBButton("View Annual Report");
	private HBButton btnViewAnnualQuarterly = new HBButton("View Annual Report");
	private HBButton btnViewQuarterly = new HBButton("View Annual Report");

	// [start] - to allow user to select any date range they would like.
	private PanelDateComponent panelDateStart = new PanelDateComponent(1, (DateTime)null, true, true, false);
	private PanelDateComponent panelDateEnd = new PanelDateComponent(2, (DateTime)null, true, true, true);
	// [end] - to allow user to select any date range they would like

	private HBTable tableCalculations;
	private JScrollPane spPaymentsToNetSales = new JScrollPane();
	/**
	 * Both totals are filled by each search() from the task and read only by math(); they stay at
	 * zero if no search has run, as with a null user.
	 */
	double totalTransactions_MoneyReceived = 0;
	double totalCash = 0;

	/**
	 * Passes no month or quarter, so setupGUI() falls back to the current month in monthly mode.
	 */
	public DialogSalesByPaymentType(HBUser user) {
		this(user, null, null);
	}

	/**
	 * With a null user only the layout is built: the tables stay null, and neither the update
	 * query nor any search runs.
	 */
	public DialogSalesByPaymentType(HBUser user, Month monthToLoad, Quarter quarterToLoad) {
		super(user);
		frequencyForSalesTax = 2; // default to monthly
		buildGUI();
		if(user != null) {
			setupGUI(monthToLoad, quarterToLoad);
			setupTables();
			// Listeners are attached only after setupGUI() has set the spinner values and month
			// index, so those changes made in code don't each fire search(); one explicit search()
			// runs at the end instead.
			addListeners();

			// Restore missing product type ids on transaction line items from their products
			SmokeUtils.getDB().executeUpdateOrDelete("update transactionlineitem set producttypeid = (select producttype from cigar where id = transactionlineitem.itemid) where producttypeid is null");

			// The update above runs on every construction with a user, before this first search,
			// and touches only rows whose producttypeid is null, so values already present are
			// left as they are.
			search();	
		}
	}

	/**
	 * Both tables get this dialog as their callback, and its table handlers are all empty; the
	 * scroll panes were already placed in buildGUI(), so this only sets their views.
	 */
	private void setupTables() {
		tableBankDeposits = new HBTable(CashHandlingEntry.getMetaData(user, this, CashHandlingEntry.MDI_BASIC));
		scrollPaneBankDeposits.setViewportView(tableBankDeposits);

		tableCalculations = new HBTable(HBCurrencyWithDescriptionAndPercentage.getMetaData(user, this, HBCurrencyWithDescriptionAndPercentage.MDI_BASIC));
		spPaymentsToNetSales.setViewportView(tableCalculations);
	}

	/**
	 * Each of the year spinners, the month combo and the quarter radio buttons re-runs search()
	 * when it changes, so every selection change queries again under a progress dialog.
	 */
	private void addListeners() {
		spinnerYearMonthly.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				search();
			}
		});

		cboMonth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});

		spinnerYearQuarterly.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent arg0) {
				search();
			}
		});

		groupQuarters.addActionListenerToAll(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
	}

	private void setupGUI(Month monthToLoad, Quarter quarterToLoad) {
		groupQuarters.add(btnQ1);
		groupQuarters.add(btnQ2);
		groupQuarters.add(btnQ3);
		groupQuarters.add(btnQ4);

		// Setup the years combobox since its common to both
		int firstYear = SmokeUtils.getFirstYearOfSales();
		int lastYear = new DateTime().getYear();

		ArrayList<String> years = new ArrayList<>();
		for(int y = firstYear; y <= lastYear; y++) {
			years.add(String.valueOf(y));
		}

		String[] yearsArray = new String[years.size()];

		int count = 0;
		for(String y : years) {
			yearsArray[count++] = y;
		}

		DateTime now = new DateTime();
		// By default, show the current month
		String currentMonth = Constants.TIME_FORMAT_MONTH.format(now.getMillis());
		int year = now.getYear();
		// quarter matters only in quarterly mode; in monthly mode currentMonth is matched as
		// formatted text against Month.getMonth().
		int quarter = Quarter.getQuarterNumberForDate(now);

		// monthToLoad is tested first, so when both are given the month decides the mode and the
		// quarter is ignored.
		if(monthToLoad != null) {
			frequencyForSalesTax = 2;
			currentMonth = Constants.TIME_FORMAT_MONTH.format(monthToLoad.getInterval().getStartMillis());
			year = monthToLoad.getInterval().getStart().getYear();

		} else if(quarterToLoad != null) {
			frequencyForSalesTax = 1;
			year = quarterToLoad.getInterval().getStart().getYear();
			quarter = quarterToLoad.getQuarter();
		}

		// Only the branch for the active mode fills its controls: in quarterly mode cboMonth gets
		// no items, and in monthly mode no quarter button is selected.
		if (frequencyForSalesTax == 1) {
			panelQuarterly.setVisible(true);
			panelMonthly.setVisible(false);
			spinnerYearQuarterly.setModel(new SpinnerListModel(yearsArray));
			String yearQuarterly = String.valueOf(year);
			// SpinnerListModel.setValue accepts only a value from its list, so the year being
			// loaded must lie between firstYear and the current year.
			spinnerYearQuarterly.setValue(yearQuarterly);

			// Select the button for the quarter to show
			if (quarter == 1) {
				btnQ1.setSelected(true);
			} else if (quarter == 2) {
				btnQ2.setSelected(true);
			} else if (quarter == 3) {
				btnQ3.setSelected(true);
			} else if (quarter == 4) {
				btnQ4.setSelected(true);
			}

		} else if (frequencyForSalesTax == 2) {
			panelQuarterly.setVisible(false);
			panelMonthly.setVisible(true);

			int monthToSelect = 0;
			for(Month month : Month.getMonths()) {
				cboMonth.addItem(month);

				// If currentMonth matches the month numbered 3, for example, the index becomes 2;
				// with no match, index 0 stays selected.
				if(month.getMonth().equals(currentMonth)) {
					// -1 because we're offsetting the array
					monthToSelect = (month.getMonthNum() - 1);  
				}
			}

			spinnerYearMonthly.setModel(new SpinnerListModel(yearsArray));
			spinnerYearMonthly.setValue(String.valueOf(year));

			cboMonth.setSelectedIndex(monthToSelect);
		}
	}

	private void buildGUI() {
		this.setTitle(TITLE);
		// The layout is absolute: each container has a null layout and every child is placed with
		// setBounds, so moving a control means editing its coordinates.
		this.setBounds(1, 1, 1135, 534);
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);

		HBPanel panelDate = new HBPanel(0);
		panelDate.setBounds(20, 17, 396, 194);
		contentPanel.add(panelDate);
		panelDate.setLayout(null);

		// panelMonthly
		panelMonthly.setBounds(0, 0, 396, 186);
		// panelMonthly and panelQuarterly occupy the same spot inside panelDate; setupGUI() and
		// datesWereChanged() decide which one, if either, is visible.
		panelDate.add(panelMonthly);
		panelMonthly.setLayout(null);

		HBLabel label_3 = new HBLabel("Year");
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setBounds(10, 19, 46, 21);
		panelMonthly.add(label_3);

		// for monthly panel
		spinnerYearMonthly.setFont(new Font("Consolas", Font.PLAIN, 25));
		spinnerYearMonthly.setBounds(64, 19, 117, 42);
		// The spinner's text field is made read-only, so the year changes only through the arrows
		// and always stays one of the list strings that getInterval() parses.
		panelMonthly.add(spinnerYearMonthly);
		( (JSpinner.DefaultEditor) spinnerYearMonthly.getEditor() ).getTextField().setEditable(false);

		lblMonth.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMonth.setBounds(10, 71, 46, 21);
		panelMonthly.add(lblMonth);

		cboMonth.setFont(new Font("Consolas", Font.PLAIN, 25));
		cboMonth.setBounds(64, 72, 268, 55);
		panelMonthly.add(cboMonth);

		// Annual view disables the month combo and swaps which button of the pair is enabled, so
		// only one of them can be clicked; with annualMode set, getInterval() returns the whole
		// spinner year.
		btnViewAnnualMonthly.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cboMonth.setEnabled(false);
				btnViewAnnualMonthly.setEnabled(false);
				btnViewMonthly.setEnabled(true);
				annualMode = true;
				search();
			}
		});
		btnViewAnnualMonthly.setFontSize(18);
		btnViewAnnualMonthly.setBounds(148, 138, 184, 37);
		panelMonthly.add(btnViewAnnualMonthly);

		btnViewMonthly.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cboMonth.setEnabled(true);
				btnViewAnnualMonthly.setEnabled(true);
				btnViewMonthly.setEnabled(false);
				annualMode = false;
				search();
			}
		});
		// Starts disabled because the dialog opens in single-month view.
		btnViewMonthly.setEnabled(false);
		btnViewMonthly.setText("View Monthly");
		btnViewMonthly.setFontSize(18);
		btnViewMonthly.setBounds(10, 138, 128, 37);
		panelMonthly.add(btnViewMonthly);

		// panelQuarterly
		panelQuarterly.setBounds(0, 0, 386, 186);
		panelDate.add(panelQuarterly);
		panelQuarterly.setLayout(null);

		HBLabel lblYear = new HBLabel("Year");
		lblYear.setBounds(10, 23, 46, 21);
		panelQuarterly.add(lblYear);

		// for quarterly panel
		spinnerYearQuarterly.setFont(new Font("Consolas", Font.PLAIN, 25));
		spinnerYearQuarterly.setBounds(49, 22, 117, 42);
		panelQuarterly.add(spinnerYearQuarterly);

		btnQ1.setBounds(49, 71, 101, 25);
		panelQuarterly.add(btnQ1);

		btnQ2.setBounds(49, 101, 101, 25);
		panelQuarterly.add(btnQ2);

		btnQ3.setBounds(181, 71, 101, 25);
		panelQuarterly.add(btnQ3);

		btnQ4.setBounds(181, 101, 101, 25);
		panelQuarterly.add(btnQ4);

		// Quarterly counterpart of the annual toggle: it disables the quarter buttons instead of
		// the month combo, and it sets the same annualMode flag the monthly pair uses.
		btnViewAnnualQuarterly.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				btnQ1.setEnabled(false);
				btnQ2.setEnabled(false);
				btnQ3.setEnabled(false);
				btnQ4.setEnabled(false);
				btnViewAnnualQuarterly.setEnabled(false);
				btnViewQuarterly.setEnabled(true);
				annualMode = true;
				search();
			}
		});
		btnViewAnnualQuarterly.setFontSize(18);
		btnViewAnnualQuarterly.setBounds(148, 129, 184, 46);
		panelQuarterly.add(btnViewAnnualQuarterly);

		btnViewQuarterly.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				btnQ1.setEnabled(true);
				btnQ2.setEnabled(true);
				btnQ3.setEnabled(true);
				btnQ4.setEnabled(true);
				btnViewAnnualQuarterly.setEnabled(true);
				btnViewQuarterly.setEnabled(false);
				annualMode = false;
				search();
			}
		});
		btnViewQuarterly.setText("View Quarterly");
		btnViewQuarterly.setFontSize(18);
		btnViewQuarterly.setEnabled(false);
		btnViewQuarterly.setBounds(10, 129, 128, 46);
		panelQuarterly.add(btnViewQuarterly);
		( (JSpinner.DefaultEditor) spinnerYearQuarterly.getEditor() ).getTextField().setEditable(false);

		HBButton okButton = new HBButton("Close");
		okButton.setBounds(657, 409, 437, 62);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		okButton.setActionCommand("OK");

		//=====================================================================================================================================================

		HBPanel panelCashDeposited = new HBPanel("Cash Deposits For Period", true, true);
		panelCashDeposited.setBounds(20, 213, 627, 185);
		contentPanel.add(panelCashDeposited);
		panelCashDeposited.setLayout(null);

		// Laid out as an equation: cash sales minus deposited cash equals cash still to deposit.
		// The three numbers come from SalesNumbersForPeriod in search() and are not computed here.
		pCash.setBounds(10, 18, 392, 104);
		panelCashDeposited.add(pCash);
		pCash.setLayout(null);

		HBLabel lblCashSales = new HBLabel("Cash Sales");
		lblCashSales.setHorizontalAlignment(SwingConstants.CENTER);
		lblCashSales.setBounds(10, 6, 102, 17);
		pCash.add(lblCashSales);

		HBLabel label_1 = new HBLabel("Deposited Cash");
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setBounds(138, 6, 102, 17);
		pCash.add(label_1);

		HBLabel label_2 = new HBLabel("Need to Deposit");
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setBounds(281, 6, 102, 17);
		pCash.add(label_2);

		// All three fields start at 0.0 and are read-only, so only search() changes them.
		txtCashNeedToDeposit = new JTextField();
		txtCashNeedToDeposit.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCashNeedToDeposit.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtCashNeedToDeposit.setText("0.0");
		txtCashNeedToDeposit.setEditable(false);
		txtCashNeedToDeposit.setColumns(10);
		txtCashNeedToDeposit.setBounds(281, 28, 102, 28);
		pCash.add(txtCashNeedToDeposit);

		txtDepositedCash = new JTextField();
		txtDepositedCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtDepositedCash.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtDepositedCash.setText("0.0");
		txtDepositedCash.setEditable(false);
		txtDepositedCash.setColumns(10);
		txtDepositedCash.setBounds(138, 28, 102, 28);
		pCash.add(txtDepositedCash);

		txtSalesCash = new JTextField();
		txtSalesCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSalesCash.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtSalesCash.setText("0.0");
		txtSalesCash.setEditable(false);
		txtSalesCash.setColumns(10);
		txtSalesCash.setBounds(10, 28, 102, 28);
		pCash.add(txtSalesCash);

		HBLabel label_8 = new HBLabel("-");
		label_8.setFontSize(30);
		label_8.setHorizontalAlignment(SwingConstants.CENTER);
		label_8.setFontColor(new Color(181, 29, 34));
		label_8.setBounds(112, 28, 26, 28);
		pCash.add(label_8);

		HBLabel label_10 = new HBLabel("=");
		label_10.setFontSize(30);
		label_10.setHorizontalAlignment(SwingConstants.CENTER);
		label_10.setFontColor(new Color(181, 29, 34));
		label_10.setBounds(240, 28, 41, 28);
		pCash.add(label_10);

		HBButton btnRecordDeposit = new HBButton("Record Deposit");
		btnRecordDeposit.setBounds(10, 67, 373, 38);
		pCash.add(btnRecordDeposit);
		btnRecordDeposit.setFontSize(18);

		// Records a deposit against whatever period getInterval() returns at the moment of the
		// click.
		btnRecordDeposit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recordBankDeposit();
			}
		});

		HBLabel lblCashDepositsNote = new HBLabel("<html>NOTE: This panel is just to show you the cash you recorded deposited to the bank. This should not be used in any calculations for determining your Sales Tax owed.");
		lblCashDepositsNote.setVerticalAlignment(SwingConstants.TOP);
		lblCashDepositsNote.setBounds(20, 129, 374, 45);
		panelCashDeposited.add(lblCashDepositsNote);
		lblCashDepositsNote.setHorizontalAlignment(SwingConstants.LEFT);
		lblCashDepositsNote.setFontColor(Constants.YELLOW);
		lblCashDepositsNote.setFontSize(12);
		scrollPaneBankDeposits.setBounds(404, 29, 212, 145);
		panelCashDeposited.add(scrollPaneBankDeposits);

		// [begin] - to allow viewing date range other than Sales Tax defaults. (Monthly or Quarterly)

		panelDateStart.setBounds(426, 17, 221, 55);
		contentPanel.add(panelDateStart);
		panelDateEnd.setBounds(426, 77, 221, 55);
		contentPanel.add(panelDateEnd);

		// Whether the custom start and end dates can be changed depends on
		// Utils.isThisStationDev(); any change goes to datesWereChanged() through the callbacks
		// set below.
		panelDateStart.setAdjustable(Utils.isThisStationDev());
		panelDateEnd.setAdjustable(Utils.isThisStationDev());

		panelDateStart.setCallback(this);
		panelDateEnd.setCallback(this);
		// [end] - to allow viewing date range other than Sales Tax defaults. (Monthly or Quarterly)

		HBButton btnViewTransactionsForSelectedPeriod = new HBButton("View Transactions<br>for Selected Period");
		btnViewTransactionsForSelectedPeriod.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewAllTransactions();
			}
		});
		btnViewTransactionsForSelectedPeriod.setFontSize(18);
		btnViewTransactionsForSelectedPeriod.setBounds(430, 140, 213, 62);
		contentPanel.add(btnViewTransactionsForSelectedPeriod);

		// Hidden label: double-clicking it opens a percentage calculation whose results are logged
		HBLabel btnNewButton = new HBLabel("");
		btnNewButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a double click reaches math(); every other mouse event handler is empty.
				if (e.getClickCount() == 2) {
					math();
				}

			}
		});
		btnNewButton.setBounds(0, 396, 140, 75);
		contentPanel.add(btnNewButton);

		HBPanel panelSalesTaxCollected_1 = new HBPanel("Calculations", true, true);
		panelSalesTaxCollected_1.setLayout(null);
		panelSalesTaxCollected_1.setBounds(657, 17, 437, 381);
		contentPanel.add(panelSalesTaxCollected_1);

		spPaymentsToNetSales.setBounds(18, 22, 405, 348);
		panelSalesTaxCollected_1.add(spPaymentsToNetSales);
	}

	/**
	 * Uses the same interval as the report, so the transactions listed cover the period whose
	 * totals are shown.
	 */
	private void viewAllTransactions() {
		IntervalForPeriod ifp = getInterval();
		// Show the transactions between the start and end of the selected period
		DialogTransactions d = new DialogTransactions(user, ifp.getStart(), ifp.getEnd());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		search(); // refresh in case data changed
	}

	/**
	 * SmokeUtils.depositCashSales receives the current interval and this dialog; the search() that
	 * follows reloads the deposit figures and the bank deposits table.
	 */
	private void recordBankDeposit() {
		IntervalForPeriod ifp = getInterval();
		SmokeUtils.depositCashSales(user, this, ifp, null);
		search();
	}

	protected void close() {
		dispose();
		setVisible(false);
	}

	/**
	 * Each call builds a new task for the current getInterval() result and passes it the
	 * calculations and bank deposits tables. Once the progress dialog's setVisible returns, the
	 * cash figures and the two totals used by math() are read from the task.
	 */
	private void search() {
		TaskSalesByPaymentType task = new TaskSalesByPaymentType(true, getInterval(), tableCalculations, tableBankDeposits);
		DialogProgressBar d = new DialogProgressBar(user, task);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		SalesNumbersForPeriod snfp = task.getSalesNumbersForPeriod();
		txtCashNeedToDeposit.setText(String.valueOf(snfp.getCashNeedToDeposit()));
		txtDepositedCash.setText(String.valueOf(snfp.getCashTotalBankDeposits()));
		txtSalesCash.setText(String.valueOf(snfp.getCash()));

		totalTransactions_MoneyReceived = task.getTotalTransactions_MoneyReceived();
		totalCash = task.getTotalCash();
	}

	/**
	 * Asks for a percentage p and logs two values: x, the rounded money received times p/100, and
	 * totalCash minus x. For example, money received of 2000 with p of 8 gives x = 160, and with
	 * totalCash of 500 the second log line is 340. A null input logs nothing.
	 */
	private void math() {
		// Show DialogDoubleInput
		DialogDoubleInput d = new DialogDoubleInput(user, "ERR", null, 0, 0.0, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Double p = d.getInputtedDouble();

		if (p != null) {
			try {
				double x = Utils.round(totalTransactions_MoneyReceived * (p / 100));

				LOGGER.info(x);

				LOGGER.info(totalCash - x);

			} catch (NumberFormatException e) {}
		}

	}

	/**
	 * Builds the period from the shared state. A null frequency reads the two date panels, 1 uses
	 * the quarterly year and buttons, and 2 uses the monthly year and combo; in either of the last
	 * two, annualMode returns the whole spinner year instead. Any other frequency value gives
	 * null.
	 */
	private IntervalForPeriod getInterval() {
		// We support quarterly, monthly, or a range given by the user in here
		if(frequencyForSalesTax == null) {
			// then use the intervals from the PanelDateComponent
			return new IntervalForPeriod(panelDateStart.getDateTime(), panelDateEnd.getDateTime());
		} else if (frequencyForSalesTax == 1) {
			int year = Integer.parseInt(spinnerYearQuarterly.getValue().toString());

			if(annualMode) {
				return new IntervalForPeriod(year);
			} else {
				Quarter quarter = getQuarter();
				return new IntervalForPeriod(quarter);
			}

		} else if (frequencyForSalesTax == 2) {
			int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());

			if(annualMode) {
				return new IntervalForPeriod(year);
			} else {
				Month monthFromComboBox = (Month) cboMonth.getSelectedItem();
				// The combo item supplies only the month number; Month.getMonth rebuilds the month
				// with the spinner year, so changing the year alone also moves the interval.
				Month month = Month.getMonth(monthFromComboBox.getMonthNum(), year);
				return new IntervalForPeriod(month);
			}
		}

		return null;
	}

    /**
     * In quarterly mode, maps the selected radio button to 1 to 4; if none is selected, q stays 0
     * and is passed on as is. In monthly mode, returns the quarter that contains the selected
     * month in the spinner year.
     */
    private Quarter getQuarter() {
        // Get the quarter # selected by user
        if (frequencyForSalesTax == 1) {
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

            return Quarter.getQuarterForQuarterNumber(year, q);

        } else if (frequencyForSalesTax == 2) {
            // Retrieve the quarter containing the selected month
            int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
            Month month = (Month) cboMonth.getSelectedItem();

            return Quarter.getQuarterForMonth(year, month.getMonthNum());
        }

        return null;
    }

	// [begin] - CallbackHBTable overrides
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) { /* Empty */ }

	/**
	 * All four table callbacks do nothing, so selecting or clicking rows in either table has no
	 * effect here.
	 */
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { /* Empty */ }

	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { /* Empty */ }

	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) { /* Empty */ }
	// [end] - CallbackHBTable overrides

	// [begin] - CallbackRefreshAfterDateChange (called by PanelDateComponent)
	public void datesWereChanged(int id, DateTime newDateTime) {
		// A custom date range replaces the monthly/quarterly selection, so hide those panels
		frequencyForSalesTax = null;
		// frequencyForSalesTax is set to 1 or 2 only during construction, so after a date change
		// the dialog stays in custom-range mode with both panels hidden. id and newDateTime go
		// unused because getInterval() reads both panels again.
		panelMonthly.setVisible(false);
		panelQuarterly.setVisible(false);
		search();
	}
	// [end] - CallbackRefreshAfterDateChange
}
