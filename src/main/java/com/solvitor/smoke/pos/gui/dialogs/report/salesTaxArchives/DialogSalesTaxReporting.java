/*
 * Swing dialog that reports sales tax for one month, one quarter, a whole year or a free date
 * range. The period controls, the annual buttons and the date panels all end in search(), which
 * runs the loader task inside a progress dialog; getInterval() turns the current control state
 * into the IntervalForPeriod that the loader, the sub-dialogs, the deposit action, the export and
 * the paid marking all use. The shared field frequencyForSalesTax decides which controls count: 2
 * means the monthly spinner and combo, 1 the quarterly spinner and radio buttons, null the two
 * date panels. Marking the tax paid reads the figures back from the displayed text fields and
 * passes them to the local database.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.transaction.CashHandlingEntry;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.SalesNumbersForPeriod;
import com.solvitor.smoke.pos.data.transaction.TaxNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogCostOfItemsSoldForRangeAndProductTypes;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogItemSalesSimple;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Dialog with an absolute (null-layout) screen built once in buildGUI(); it is the callback for
 * its two HBTables, whose hooks all do nothing, and for the two date panels, whose change switches
 * the dialog into free-range mode.
 */
public class DialogSalesTaxReporting extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange 
{
	/**
	 * Stand-alone launcher that opens the dialog for the user returned by SystemAccess.getKosta()
	 * and prints any construction failure to stderr.
	 */
	public static void main(String...args)
	{
		try {
			// The one-argument constructor loads no given month or quarter, so the dialog starts
			// on the current month.
			DialogSalesTaxReporting d = new DialogSalesTaxReporting(SystemAccess.getKosta());
			d.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//Logger
	protected static final Logger LOGGER = LogManager.getLogger();	

	//Constants
	protected static final long serialVersionUID = 6677016178847164984L;
	
	//Declaration
	protected Integer frequencyForSalesTax = null;
	
	protected boolean writeHeader = true;
	
	/**
	 * True while an "annual" button is active; getInterval() then returns the whole year from the
	 * visible year spinner instead of one month or quarter.
	 */
	protected boolean annualMode = false;
	
	/**
	 * Database handle taken once at construction; setSalesTaxPaid() writes through it.
	 */
	protected DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Numbers for the loaded period; viewNonTaxable() reads its non-taxable items and interval, so
	 * it must be filled before that button is used, as it starts null.
	 */
	protected SalesNumbersForPeriod stfp = null;

	//Instantiation
	protected final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Year spinner for quarterly mode; setupGUI() gives it a list model of year strings, so its
	 * value is a String that getInterval() and getQuarter() parse back to int.
	 */
	protected JSpinner spinnerYearQuarterly = new JSpinner();
	protected HBRadioButton btnQ1 = new HBRadioButton("Quarter 1");
	protected HBRadioButton btnQ2 = new HBRadioButton("Quarter 2");
	protected HBRadioButton btnQ3 = new HBRadioButton("Quarter 3");
	protected HBRadioButton btnQ4 = new HBRadioButton("Quarter 4");
	protected JSpinner spinnerYearMonthly = new JSpinner();
	protected JComboBox<Month> cboMonth = new JComboBox<>();
	protected HBLabel lblMonth = new HBLabel("Month");
	protected JTable tableSalesCollected;
	protected final JScrollPane scrollPaneBankDeposits = new JScrollPane();
	protected HBTable tableBankDeposits;
	protected HBLabel lblPercentageCash;
	protected HBLabel lblPercentageCredit;
	protected JTextField txtGrossSales2;
	protected JTextField txtCash;
	protected JTextField txtSalesCredit;
	protected JTextField txtNontaxable;
	protected JTextField txtCashNeedToDeposit;
	protected JTextField txtDepositedCash;
	protected JTextField txtSalesCash;
	protected HBLabel lblTaxRate = new HBLabel("1.06");
	protected JScrollPane spSalesCollected = new JScrollPane();
	protected HBPanel pCash = new HBPanel(0);
	protected HBButton btnOtherTaxes = new HBButton("Pay Other Special Taxes");
	protected JTextField txtSalesOther;
	protected HBLabel lblPercentageOther;
	protected JTextField txtTaxExemptTransactions;
	protected JTextField txtSalesTaxCollected1;
	protected JTextField txtNetTaxableMethod2Simple;
	protected JTextField txtGrossSales;
	protected JTextField txtSalesTaxCollected2;
	protected JTextField txtNetSales;
	/**
	 * Note text shown beside the Enable button; enableCopyingOfSalesTaxData() replaces it only
	 * when it is given non-null text.
	 */
	protected HBLabel lblCopySalesTaxNote = new HBLabel();
	protected HBButton btnEnable = new HBButton("Enable");
	/**
	 * panelMonthly and panelQuarterly share the same bounds inside panelDate, so setupGUI() shows
	 * at most one of them; datesWereChanged() hides both.
	 */
	protected HBPanel panelMonthly = new HBPanel("Monthly Sales Tax", true, true);
	protected HBPanel panelQuarterly = new HBPanel("Quarterly Sales Tax", true, true);
	/**
	 * The four view buttons start with the same caption; buildGUI() renames the two non-annual
	 * ones, so only the annual buttons keep this text.
	 */
	protected HBButton btnViewAnnualMonthly = new HBButton("View Annual Report");
	protected HBButton btnViewMonthly = new HBButton("View Annual Report");
	protected HBButton btnViewAnnualQuarterly = new HBButton("View Annual Report");
	protected HBButton btnViewQuarterly = new HBButton("View Annual Report");
	protected HBTable tableSalesTax;
	/**
	 * The two date panels define the period only when frequencyForSalesTax is null; they report
	 * edits through datesWereChanged(), with ids 1 and 2 for start and end.
	 */
	protected PanelDateComponent panelDateStart = new PanelDateComponent(1, (DateTime)null, true, true, false);
	protected PanelDateComponent panelDateEnd = new PanelDateComponent(2, (DateTime)null, true, true, true);
	protected JTextField txtComped;
	protected JTextField txtTotalPayments;
	protected JTextField txtSalesTaxCollected3;
	protected JTextField txtNontaxable2;
	protected JTextField txtNetTaxableMethod1Calculated;
	/**
	 * panelMethod1 and panelMethod2 are placed at the same top-left corner, so setupTaxDisplay()
	 * hides panelMethod1 to leave panelMethod2's calculation visible.
	 */
	private HBPanel panelMethod2 = new HBPanel("Net Taxable Calculations", true, true);
	private HBPanel panelMethod1 = new HBPanel("Net Taxable Calculations", true, true);
	JScrollPane spSalesTax = new JScrollPane();
	
	/**
	 * Convenience constructor with no preset period; it delegates with two nulls.
	 */
	public DialogSalesTaxReporting(HBUser user) throws Exception
	{
		this(user, null, null);
	}
	
	/**
	 * Builds the screen and, when a user is given, creates the two data tables, picks the period,
	 * wires listeners and loads the numbers; monthToLoad wins over quarterToLoad if both are
	 * passed.
	 */
	public DialogSalesTaxReporting(HBUser user, Month monthToLoad, Quarter quarterToLoad) throws ExceptionPropertyMissing
	{
		super(user);
		
		// Monthly is the default; setupGUI() changes this to 1 when a quarter is passed.
		frequencyForSalesTax = 2;
		
		//Always Run Init Code
		buildGUI();
		
		// With a null user only the empty layout exists: the two HBTables stay null and no search
		// runs, because their metadata and the loader need a user.
		if (user != null)
		{
			//setupTM
			tableBankDeposits = new HBTable(CashHandlingEntry.getMetaData(user, this, CashHandlingEntry.MDI_BASIC));
			scrollPaneBankDeposits.setViewportView(tableBankDeposits);
			
			//setupTM
			tableSalesTax = new HBTable(TaxNumbers.getMetaData(user, this, TaxNumbers.MDI_BASIC));
			spSalesTax.setViewportView(tableSalesTax);
			
			// setupGUI() must run before addListeners(): it fills the combo box and sets the
			// spinner and radio button values, and with listeners already attached each of those
			// changes would start its own search.
			setupGUI(monthToLoad, quarterToLoad);
			
			addListeners();
			
			// One explicit load for the initial period, since no listener has fired yet.
			search();
		}
	}
	
	/**
	 * Attaches the handlers that reload the data whenever the month, a year or a quarter changes;
	 * called once, after setupGUI(), so the initial selections do not trigger loads.
	 */
	protected void addListeners()
	{
		// Grouping the four radio buttons makes selecting one deselect the others, which lets
		// getQuarter() rely on at most one being selected.
		ButtonGroup group = new ButtonGroup();
		group.add(btnQ1);
		group.add(btnQ2);
		group.add(btnQ3);
		group.add(btnQ4);
		
		// A year change on either spinner reloads even if that spinner's panel is hidden, as each
		// listener calls search() without checking the mode.
		spinnerYearMonthly.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				search();
			}
		});
		
		// JComboBox fires an action event on every selection change, so choosing a month reloads
		// immediately.
		cboMonth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		
		spinnerYearQuarterly.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				search();
			}
		});
		
		// Each radio button reloads on click; clicking the already selected one also fires and
		// reloads the same quarter.
		btnQ1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		
		btnQ2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		
		btnQ3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		
		btnQ4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
	}
	
	/**
	 * Window title chosen in setupGUI(); math() reuses it as the prefix when it shows its result
	 * in the title bar.
	 */
	String TITLE = "";
	
	/**
	 * Fills the year spinners, selects the month or quarter to show (today's by default, or the
	 * one passed in), shows the matching panel, sets the title and picks which net-taxable panel
	 * is visible.
	 */
	protected void setupGUI(Month monthToLoad, Quarter quarterToLoad)
	{
		// Years run from the first year with sales up to the current year, e.g. 2019 to 2022 gives
		// four entries; SpinnerListModel rejects an empty array, so the first year of sales must
		// not be after the current year.
		int firstYear = SmokeUtils.getFirstYearOfSales();
		int lastYear = new DateTime().getYear();
		ArrayList<String> years = new ArrayList<String>();
		for (int y = firstYear; y <= lastYear; y++)
		{
			years.add(String.valueOf(y));
		}
		
		// SpinnerListModel takes an Object array, so the list is copied into a String array in the
		// same ascending order.
		String[] yearsArray = new String[years.size()];
		int count = 0;
		for (String y : years)
		{
			yearsArray[count++] = y;
		}

		//Find today
		DateTime now = new DateTime();
		// The current month is compared as text: each Month's getMonth() string must equal this
		// formatted value for the combo box to preselect it.
		String currentMonth = Constants.TIME_FORMAT_MONTH.format(now.getMillis());
		int year = now.getYear();
		// Defaults come from today; the branches below only override them when a month or quarter
		// was passed in.
		int quarter = Quarter.getQuarterNumberForDate(now);
		
		//If you have a month or quarter select it
		if (monthToLoad != null)
		{
			// Passing a month forces monthly mode and takes both the month text and the year from
			// the start of that month's interval.
			frequencyForSalesTax = 2;
			currentMonth = Constants.TIME_FORMAT_MONTH.format(monthToLoad.getInterval().getStartMillis());
			year = monthToLoad.getInterval().getStart().getYear();
		}
		else if (quarterToLoad != null)
		{
			// Passing a quarter switches to quarterly mode; its year and quarter number replace
			// today's.
			frequencyForSalesTax = 1;
			year = quarterToLoad.getInterval().getStart().getYear();
			quarter = quarterToLoad.getQuarter();
		}
		
		
		// Only the panel for the active mode is shown; with any other value both panels keep their
		// default visibility and the title stays empty.
		if (frequencyForSalesTax == 1)
		{
			panelQuarterly.setVisible(true);
			panelMonthly.setVisible(false);
			TITLE = "Quarterly Sales Tax Reporting";
			// SpinnerListModel.setValue throws IllegalArgumentException for a value not in its
			// list, so the year to show must lie within the range built above.
			spinnerYearQuarterly.setModel(new SpinnerListModel(yearsArray));
			String yearQuarterly = String.valueOf(year);
			spinnerYearQuarterly.setValue(yearQuarterly);
			
			// A quarter number outside 1 to 4 leaves no radio button selected, and getQuarter()
			// would then ask for quarter 0.
			if (quarter == 1)
			{
				btnQ1.setSelected(true);
			}
			else if (quarter == 2)
			{
				btnQ2.setSelected(true);
			}
			else if (quarter == 3)
			{
				btnQ3.setSelected(true);
			}
			else if (quarter == 4)
			{
				btnQ4.setSelected(true);
			}
		}
		else if (frequencyForSalesTax == 2)
		{
			panelQuarterly.setVisible(false);
			panelMonthly.setVisible(true);
			TITLE = "Monthly Sales Tax Reporting";
			// Index to select; it stays 0, the first month, when no month text matches.
			int monthToSelect = 0;
			for (Month month : Month.getMonths())
			{
				cboMonth.addItem(month);
				// Every month is added to the combo box here, once per call; only the match
				// decides the selection.
				if (month.getMonth().equals(currentMonth))
				{
					// The combo index is derived as month number minus one, which relies on
					// Month.getMonths() listing the months in calendar order; e.g. month 3 selects
					// index 2.
					monthToSelect = month.getMonthNum() - 1;
				}
			}

			// The monthly spinner is given the same year list and value as the quarterly one would
			// get.
			spinnerYearMonthly.setModel(new SpinnerListModel(yearsArray));
			spinnerYearMonthly.setValue(String.valueOf(year));
			cboMonth.setSelectedIndex(monthToSelect);
		}
		
		// The title carries no period text; math() may later append a number to it.
		setTitle(TITLE);
		
		//Check to see if a value is needed to be set.
		boolean needValue = setupTaxDisplay();
		
		// When setupTaxDisplay() reports that a setting is needed, a selector dialog is shown and
		// the display is set up again once it closes.
		if (needValue)
		{
			//Show select display
			try 
			{
				DialogSalesTaxReportingMethodSelector d = new DialogSalesTaxReportingMethodSelector(user);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				
				// Reapplies the display after the selector closes.
				setupTaxDisplay();
			} catch (ExceptionPropertyMissing e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Chooses which net-taxable calculation is shown by hiding panelMethod1, so panelMethod2
	 * (collected tax divided by tax rate) is the one seen; the false result means no selector
	 * dialog is needed.
	 */
	private boolean setupTaxDisplay()
	{
		panelMethod1.setVisible(false);
		
		return false;
	}
	
	/**
	 * Lays out every control with fixed pixel bounds and wires the button actions; the data tables
	 * are not created here, the constructor adds them afterwards.
	 */
	protected void buildGUI()
	{
		// The window is sized for a screen at least 1715 by 944 pixels; all child bounds below
		// assume this size.
		setBounds(1, 1, 1715, 944);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// A null layout means every component below must be given explicit bounds or it will not
		// be seen.
		contentPanel.setLayout(null);
		
		HBPanel panelDate = new HBPanel(0);
		panelDate.setBounds(15, 41, 348, 194);
		contentPanel.add(panelDate);
		panelDate.setLayout(null);
		
		// The monthly panel fills panelDate; the quarterly panel below is given the same bounds.
		panelMonthly.setBounds(0, 0, 342, 186);
		panelDate.add(panelMonthly);
		panelMonthly.setLayout(null);
		
		HBLabel label_3 = new HBLabel("Year");
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setBounds(10, 19, 46, 21);
		panelMonthly.add(label_3);
		
		spinnerYearMonthly.setFont(new Font("Consolas", Font.PLAIN, 25));
		spinnerYearMonthly.setBounds(64, 19, 117, 42);
		panelMonthly.add(spinnerYearMonthly);
		((JSpinner.DefaultEditor)spinnerYearMonthly.getEditor()).getTextField().setEditable(false);
		
		lblMonth.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMonth.setBounds(10, 71, 46, 21);
		panelMonthly.add(lblMonth);
		
		cboMonth.setFont(new Font("Consolas", Font.PLAIN, 25));
		cboMonth.setBounds(64, 72, 268, 55);
		panelMonthly.add(cboMonth);
		
		// Entering annual mode disables the month combo and swaps which of the two buttons is
		// enabled, so exactly one of the pair can be clicked, then reloads the whole year.
		btnViewAnnualMonthly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		
		// Leaving annual mode re-enables the month combo and reverses the button states before
		// reloading the selected month.
		btnViewMonthly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cboMonth.setEnabled(true);
				btnViewAnnualMonthly.setEnabled(true);
				btnViewMonthly.setEnabled(false);
				annualMode = false;
				search();
			}
		});
		// Monthly view is the starting state, so its button starts disabled.
		btnViewMonthly.setEnabled(false);
		// This caption replaces the "View Annual Report" text the field was created with.
		btnViewMonthly.setText("View Monthly");
		btnViewMonthly.setFontSize(18);
		btnViewMonthly.setBounds(10, 138, 128, 37);
		panelMonthly.add(btnViewMonthly);
		
		// Shares the monthly panel's bounds; setupGUI() decides which is visible.
		panelQuarterly.setBounds(0, 0, 342, 186);
		panelDate.add(panelQuarterly);
		panelQuarterly.setLayout(null);
		
		HBLabel lblYear = new HBLabel("Year");
		lblYear.setBounds(10, 23, 46, 21);
		panelQuarterly.add(lblYear);
		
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
		
		// Annual mode in quarterly view disables all four quarter buttons; the selected one keeps
		// its selection, so getQuarter() still returns it for setSalesTaxPaid().
		btnViewAnnualQuarterly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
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
		
		// Restores the quarter buttons and reloads the selected quarter.
		btnViewQuarterly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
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
		// Quarterly view is the starting state for this pair.
		btnViewQuarterly.setEnabled(false);
		btnViewQuarterly.setBounds(10, 129, 128, 46);
		panelQuarterly.add(btnViewQuarterly);
		((JSpinner.DefaultEditor)spinnerYearQuarterly.getEditor()).getTextField().setEditable(false);
		
		{
			// The Close button disposes the dialog through close().
			HBButton okButton = new HBButton("Close");
			okButton.setBounds(1405, 829, 278, 62);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					close();
				}
			});
			okButton.setActionCommand("OK");
		}
		
		{
			// Records the displayed figures as paid for the current period after a confirmation
			// prompt.
			HBButton btnSetPaid = new HBButton("Set Sales Tax Paid");
			btnSetPaid.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) 
				{
					setSalesTaxPaid();
				}
			});
			btnSetPaid.setActionCommand("OK");
			btnSetPaid.setBounds(771, 829, 278, 62);
			contentPanel.add(btnSetPaid);
		}
		
		{
			// Opens the cost-of-items dialog; it is not given the current period.
			btnOtherTaxes.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) 
				{
					payOtherTaxes();
				}
			});
			btnOtherTaxes.setBounds(483, 829, 278, 62);
			contentPanel.add(btnOtherTaxes);
		}
		
		HBPanel panelCashDeposited = new HBPanel("Cash Deposits For Period", true, true);
		panelCashDeposited.setBounds(1059, 41, 627, 240);
		contentPanel.add(panelCashDeposited);
		panelCashDeposited.setLayout(null);
		
		// Cash panel showing cash sales minus deposited cash equals cash still to deposit; the
		// three fields are read-only and start at "0.0".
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
		
		// These fields start at "0.0"; setSalesTaxPaid() parses txtSalesCash and txtDepositedCash
		// with Double.parseDouble, so their text must stay plain numbers.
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
		btnRecordDeposit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				recordBankDeposit();
			}
		});
		
		// Deposits are shown for reference only; setSalesTaxPaid() still stores the deposited cash
		// value alongside the tax figures.
		HBLabel lblCashDepositsNote = new HBLabel("<html>NOTE: This panel is just to show you the cash you recorded deposited to the bank. "
				+ "This should not be used in any calculations for determining your Sales Tax owed.");
		lblCashDepositsNote.setVerticalAlignment(SwingConstants.TOP);
		lblCashDepositsNote.setBounds(20, 184, 374, 45);
		panelCashDeposited.add(lblCashDepositsNote);
		lblCashDepositsNote.setHorizontalAlignment(SwingConstants.LEFT);
		lblCashDepositsNote.setFontColor(Constants.YELLOW);
		lblCashDepositsNote.setFontSize(12);
		
		
		// Viewport for the bank-deposit table, which the constructor creates and attaches.
		scrollPaneBankDeposits.setBounds(404, 29, 212, 200);
		panelCashDeposited.add(scrollPaneBankDeposits);
		
		HBPanel panelSalesNumbersCalculations = new HBPanel("Net Sales Calculations", true, true);
		panelSalesNumbersCalculations.setBounds(350, 344, 526, 81);
		contentPanel.add(panelSalesNumbersCalculations);
		panelSalesNumbersCalculations.setLayout(null);
		
		HBLabel lblGrossSales = new HBLabel("<html><center>Gross Sales</html>");
		lblGrossSales.setFontSize(14);
		lblGrossSales.setVerticalAlignment(SwingConstants.BOTTOM);
		lblGrossSales.setHorizontalAlignment(SwingConstants.CENTER);
		lblGrossSales.setBounds(10, 22, 146, 20);
		panelSalesNumbersCalculations.add(lblGrossSales);
		
		txtGrossSales = new JTextField();
		txtGrossSales.setHorizontalAlignment(SwingConstants.RIGHT);
		txtGrossSales.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtGrossSales.setEditable(false);
		txtGrossSales.setColumns(10);
		txtGrossSales.setBounds(10, 44, 146, 27);
		panelSalesNumbersCalculations.add(txtGrossSales);
		
		HBLabel lblSalesTaxCollected = new HBLabel("<html><center>Total<br>Sales Tax<br>Rate</html>");
		lblSalesTaxCollected.setFontSize(14);
		lblSalesTaxCollected.setVerticalAlignment(SwingConstants.BOTTOM);
		lblSalesTaxCollected.setText("Sales Tax Collected");
		lblSalesTaxCollected.setHorizontalAlignment(SwingConstants.CENTER);
		lblSalesTaxCollected.setBounds(182, 22, 146, 20);
		panelSalesNumbersCalculations.add(lblSalesTaxCollected);
		
		txtSalesTaxCollected2 = new JTextField();
		txtSalesTaxCollected2.setText("0.0");
		txtSalesTaxCollected2.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSalesTaxCollected2.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtSalesTaxCollected2.setEditable(false);
		txtSalesTaxCollected2.setColumns(10);
		txtSalesTaxCollected2.setBounds(182, 44, 146, 27);
		panelSalesNumbersCalculations.add(txtSalesTaxCollected2);
		
		HBLabel lblMinusSign = new HBLabel("-");
		lblMinusSign.setFontSize(30);
		lblMinusSign.setHorizontalAlignment(SwingConstants.CENTER);
		lblMinusSign.setFontColor(new Color(181, 29, 34));
		lblMinusSign.setBounds(156, 44, 26, 27);
		panelSalesNumbersCalculations.add(lblMinusSign);
		
		HBLabel lblEqualsSign = new HBLabel("=");
		lblEqualsSign.setFontSize(30);
		lblEqualsSign.setHorizontalAlignment(SwingConstants.CENTER);
		lblEqualsSign.setFontColor(new Color(181, 29, 34));
		lblEqualsSign.setBounds(328, 44, 41, 27);
		panelSalesNumbersCalculations.add(lblEqualsSign);
		
		txtNetSales = new JTextField();
		txtNetSales.setText("0.0");
		txtNetSales.setHorizontalAlignment(SwingConstants.RIGHT);
		txtNetSales.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtNetSales.setEditable(false);
		txtNetSales.setColumns(10);
		txtNetSales.setBounds(369, 44, 146, 27);
		panelSalesNumbersCalculations.add(txtNetSales);
		
		HBLabel lblNetSales = new HBLabel("Net Sales");
		lblNetSales.setFontSize(14);
		lblNetSales.setVerticalAlignment(SwingConstants.BOTTOM);
		lblNetSales.setHorizontalAlignment(SwingConstants.CENTER);
		lblNetSales.setBounds(369, 22, 146, 20);
		panelSalesNumbersCalculations.add(lblNetSales);
		
		// The note label sits next to the Enable button and receives its text from
		// enableCopyingOfSalesTaxData().
		lblCopySalesTaxNote.setBounds(329, 436, 617, 55);
		contentPanel.add(lblCopySalesTaxNote);
		lblCopySalesTaxNote.setVerticalAlignment(SwingConstants.BOTTOM);
		lblCopySalesTaxNote.setHorizontalAlignment(SwingConstants.CENTER);
		lblCopySalesTaxNote.setFontSize(15);
		
		// Enable turns the copyable sales-tax fields on and hides itself, leaving the note text
		// unchanged.
		btnEnable.setBounds(956, 436, 93, 38);
		contentPanel.add(btnEnable);
		// Passing null keeps the current note and false hides this button after use.
		btnEnable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				enableCopyingOfSalesTaxData(true, null, false);
			}
		});
		btnEnable.setFontSize(14);
		
		HBPanel panelSalesTaxCollected = new HBPanel("Sales Tax Collected", true, true);
		panelSalesTaxCollected.setLayout(null);
		panelSalesTaxCollected.setBounds(350, 538, 699, 155);
		contentPanel.add(panelSalesTaxCollected);
		
		
		// Viewport for the tax numbers table, filled by the constructor.
		spSalesTax.setBounds(18, 22, 667, 120);
		panelSalesTaxCollected.add(spSalesTax);
		
		//PANEL
		panelDateStart.setBounds(373, 41, 221, 55);
		contentPanel.add(panelDateStart);
		panelDateEnd.setBounds(373, 101, 221, 55);
		contentPanel.add(panelDateEnd);
		// The date panels can be edited only on a development station; elsewhere the period
		// changes only through the month and quarter controls.
		panelDateStart.setAdjustable(Utils.isThisStationDev());
		panelDateEnd.setAdjustable(Utils.isThisStationDev());
		// Registering this dialog means a date edit calls datesWereChanged(), which switches to
		// free-range mode.
		panelDateStart.setCallback(this);
		panelDateEnd.setCallback(this);
		
		// Opens every transaction in the current period and reloads afterwards in case any were
		// changed.
		HBButton btnViewTransactionsForSelectedPeriod = new HBButton("View Transactions<br>for Selected Period");
		btnViewTransactionsForSelectedPeriod.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				viewAllTransactions();
			}
		});
		btnViewTransactionsForSelectedPeriod.setFontSize(18);
		btnViewTransactionsForSelectedPeriod.setBounds(377, 164, 213, 62);
		contentPanel.add(btnViewTransactionsForSelectedPeriod);
		
		// Non-taxable items, tax-exempt transactions and comps each get a read-only figure and a
		// View button.
		HBPanel panelNonTaxables = new HBPanel("Non-taxables & Tax Exempt Transactions", true, true);
		panelNonTaxables.setLayout(null);
		panelNonTaxables.setBounds(678, 41, 371, 185);
		contentPanel.add(panelNonTaxables);
		
		txtNontaxable = new JTextField();
		txtNontaxable.setBounds(128, 30, 146, 27);
		panelNonTaxables.add(txtNontaxable);
		txtNontaxable.setHorizontalAlignment(SwingConstants.RIGHT);
		txtNontaxable.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtNontaxable.setText("0.0");
		txtNontaxable.setEditable(false);
		txtNontaxable.setColumns(10);
		
		
		HBLabel lblNonTaxables = new HBLabel(true, true, "Non-Taxable<br>Items");
		lblNonTaxables.setFontSize(12);
		lblNonTaxables.setBounds(10, 30, 108, 27);
		panelNonTaxables.add(lblNonTaxables);
		lblNonTaxables.setVerticalAlignment(SwingConstants.TOP);
		lblNonTaxables.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblTaxExemptTransactions = new HBLabel(true, true, "Tax Exempt<br>Transactions");
		lblTaxExemptTransactions.setFontSize(12);
		lblTaxExemptTransactions.setBounds(10, 68, 108, 27);
		panelNonTaxables.add(lblTaxExemptTransactions);
		lblTaxExemptTransactions.setVerticalAlignment(SwingConstants.TOP);
		lblTaxExemptTransactions.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtTaxExemptTransactions = new JTextField();
		txtTaxExemptTransactions.setBounds(128, 68, 146, 27);
		panelNonTaxables.add(txtTaxExemptTransactions);
		txtTaxExemptTransactions.setText("0.0");
		txtTaxExemptTransactions.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTaxExemptTransactions.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtTaxExemptTransactions.setEditable(false);
		txtTaxExemptTransactions.setColumns(10);
		
		HBButton btnviewTaxExempttransactions = new HBButton("View<br>Tax Exempt<br>Transactions");
		btnviewTaxExempttransactions.setBorderWidth(2);
		btnviewTaxExempttransactions.setBounds(284, 68, 76, 27);
		panelNonTaxables.add(btnviewTaxExempttransactions);
		btnviewTaxExempttransactions.setText("View");
		btnviewTaxExempttransactions.setFontSize(18);
		
		HBButton btnViewNonTaxables = new HBButton("View<br>Non Taxables");
		btnViewNonTaxables.setBorderWidth(2);
		btnViewNonTaxables.setBounds(284, 30, 76, 27);
		panelNonTaxables.add(btnViewNonTaxables);
		btnViewNonTaxables.setFontSize(18);
		btnViewNonTaxables.setText("View");
		
		
		// Comps and tax-exempt items are already part of the non-taxable figure, so adding these
		// fields together would count them twice.
		HBLabel lblNonTaxablesNotes = new HBLabel("<html>NOTE: Items on Tax-Exempt Transactions, Store Comp and Employee Comp are included in the Non-Taxables number.");
		lblNonTaxablesNotes.setVerticalAlignment(SwingConstants.TOP);
		lblNonTaxablesNotes.setHorizontalAlignment(SwingConstants.LEFT);
		lblNonTaxablesNotes.setFontSize(12);
		lblNonTaxablesNotes.setFontColor(Constants.YELLOW);
		lblNonTaxablesNotes.setBounds(20, 141, 342, 37);
		panelNonTaxables.add(lblNonTaxablesNotes);
		
		HBLabel lblComps = new HBLabel(true, true, "Store Comped &<br>Employee Comped");
		lblComps.setFontSize(12);
		lblComps.setVerticalAlignment(SwingConstants.TOP);
		lblComps.setHorizontalAlignment(SwingConstants.RIGHT);
		lblComps.setBounds(10, 106, 108, 32);
		panelNonTaxables.add(lblComps);
		
		txtComped = new JTextField();
		txtComped.setText("0.0");
		txtComped.setHorizontalAlignment(SwingConstants.RIGHT);
		txtComped.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtComped.setEditable(false);
		txtComped.setColumns(10);
		txtComped.setBounds(128, 106, 146, 27);
		panelNonTaxables.add(txtComped);
		
		// Created with a tax-exempt caption but relabelled "View"; its action opens the comped
		// transactions, not the tax-exempt ones.
		HBButton btnViewComps = new HBButton("View<br>Tax Exempt<br>Transactions");
		btnViewComps.setBorderWidth(2);
		btnViewComps.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				viewAllComped();
			}
		});
		btnViewComps.setText("View");
		btnViewComps.setFontSize(18);
		btnViewComps.setBounds(284, 106, 76, 27);
		panelNonTaxables.add(btnViewComps);
		
		// Non-taxable listing; the reload happens only if that dialog reports a change.
		btnViewNonTaxables.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				viewNonTaxable();
			}
		});
		
		btnviewTaxExempttransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				viewTaxExemptTransactions();
			}
		});
		
		// Gross sales panel: credit, cash and other sales with their percentage labels, and the
		// gross total beneath them.
		HBPanel panelGrossTaxCalculations = new HBPanel("Gross Sales Calculation", true, true);
		panelGrossTaxCalculations.setLayout(null);
		panelGrossTaxCalculations.setBounds(15, 251, 304, 276);
		contentPanel.add(panelGrossTaxCalculations);
		
		HBLabel lblCreditCard = new HBLabel(true, true, "Credit<br>Sales");
		lblCreditCard.setFontSize(12);
		lblCreditCard.setBounds(10, 27, 42, 24);
		panelGrossTaxCalculations.add(lblCreditCard);
		lblCreditCard.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtSalesCredit = new JTextField();
		txtSalesCredit.setBounds(62, 24, 146, 27);
		panelGrossTaxCalculations.add(txtSalesCredit);
		txtSalesCredit.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSalesCredit.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtSalesCredit.setEditable(false);
		txtSalesCredit.setText("0.0");
		txtSalesCredit.setColumns(10);
		
		lblPercentageCredit = new HBLabel();
		lblPercentageCredit.setBounds(218, 24, 76, 27);
		panelGrossTaxCalculations.add(lblPercentageCredit);
		lblPercentageCredit.setFontSize(20);
		lblPercentageCredit.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPercentageCredit.setText("88.88");
		
		txtCash = new JTextField();
		txtCash.setBounds(62, 62, 146, 27);
		panelGrossTaxCalculations.add(txtCash);
		txtCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCash.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtCash.setEditable(false);
		txtCash.setText("0.0");
		txtCash.setColumns(10);
		
		txtSalesOther = new JTextField();
		txtSalesOther.setBounds(62, 100, 146, 27);
		panelGrossTaxCalculations.add(txtSalesOther);
		txtSalesOther.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSalesOther.setText("0.0");
		txtSalesOther.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtSalesOther.setEditable(false);
		txtSalesOther.setColumns(10);
		
		txtGrossSales2 = new JTextField();
		txtGrossSales2.setBounds(62, 138, 146, 27);
		panelGrossTaxCalculations.add(txtGrossSales2);
		txtGrossSales2.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtGrossSales2.setHorizontalAlignment(SwingConstants.RIGHT);
		txtGrossSales2.setEditable(false);
		txtGrossSales2.setText("0.0");
		txtGrossSales2.setColumns(10);
		
		lblPercentageOther = new HBLabel();
		lblPercentageOther.setBounds(218, 100, 76, 27);
		panelGrossTaxCalculations.add(lblPercentageOther);
		lblPercentageOther.setFontSize(20);
		lblPercentageOther.setText("88.88");
		lblPercentageOther.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblPercentageCash = new HBLabel();
		lblPercentageCash.setBounds(218, 62, 76, 27);
		panelGrossTaxCalculations.add(lblPercentageCash);
		lblPercentageCash.setFontSize(20);
		lblPercentageCash.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPercentageCash.setText("88.88");
		
		HBLabel lblGrossSales2 = new HBLabel(true, true, "Gross<br>Sales");
		lblGrossSales2.setFontSize(12);
		lblGrossSales2.setBounds(10, 138, 42, 27);
		panelGrossTaxCalculations.add(lblGrossSales2);
		lblGrossSales2.setVerticalAlignment(SwingConstants.TOP);
		lblGrossSales2.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblOtherSales = new HBLabel(true, true, "Other<br>Sales");
		lblOtherSales.setFontSize(12);
		lblOtherSales.setBounds(10, 100, 42, 27);
		panelGrossTaxCalculations.add(lblOtherSales);
		lblOtherSales.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOtherSales.setVerticalAlignment(SwingConstants.TOP);
		
		HBLabel lblCashSales2 = new HBLabel(true, true, "Cash<br>Sales");
		lblCashSales2.setFontSize(12);
		lblCashSales2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCashSales2.setVerticalAlignment(SwingConstants.TOP);
		lblCashSales2.setBounds(10, 62, 42, 27);
		panelGrossTaxCalculations.add(lblCashSales2);
		
		// Only payments that bring in money are counted; account, gift certificate and comp
		// payments are left out of the gross figure.
		HBLabel lblGrossTaxCalculationsNotes = new HBLabel("<html>NOTE: For tax purposes, we only report the Cash, Credit and Other "
				+ "(Venmo/PayPal/Check/Other) payment types. The Account, Gift Certificate, Store Comp and Employee Comp payment types are "
				+ "not reported because the store did not actual take in money on those transactions.");
		lblGrossTaxCalculationsNotes.setVerticalAlignment(SwingConstants.TOP);
		lblGrossTaxCalculationsNotes.setHorizontalAlignment(SwingConstants.LEFT);
		lblGrossTaxCalculationsNotes.setFontSize(12);
		lblGrossTaxCalculationsNotes.setFontColor(new Color(229, 218, 61));
		lblGrossTaxCalculationsNotes.setBounds(12, 176, 282, 95);
		panelGrossTaxCalculations.add(lblGrossTaxCalculationsNotes);
		
		HBPanel panelPaymentBreakdowns = new HBPanel("Payment Breakdowns", true, true);
		panelPaymentBreakdowns.setBounds(15, 538, 304, 353);
		contentPanel.add(panelPaymentBreakdowns);
		panelPaymentBreakdowns.setLayout(null);
		
		// Payment breakdown table with single-row selection; its rows start empty.
		tableSalesCollected = new JTable();
		tableSalesCollected.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		spSalesCollected.setBounds(10, 22, 284, 320);
		panelPaymentBreakdowns.add(spSalesCollected);
		spSalesCollected.setViewportView(tableSalesCollected);
		// The model declares three columns (type, amount, percentage) with all cells read-only.
		tableSalesCollected.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"<html>Payment<br>Type</html>", "Amount", "<html>% of<br>Total</html>"
			}
		) {
			// The anonymous model is Serializable through DefaultTableModel, hence its own
			// serialVersionUID.
			protected static final long serialVersionUID = 7769927427498912270L;
			Class<?>[] columnTypes = new Class[] {
				Object.class, String.class, Object.class
			};
			// Column types decide the renderer JTable picks; the amount column is rendered as
			// text.
			public Class<?> getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
			// The array is rebuilt on every call; every entry is false, so no cell can be edited.
			public boolean isCellEditable(int row, int column) {
				// Columns that cannot be edited.
				boolean[] columnEditables = new boolean[] {
					false, false, false
				};
				return columnEditables[column];
			}
		});
		
		// Writes the per-day HTML report for the current period and opens it.
		HBButton button = new HBButton("Export");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				salesTaxExport();
			}
		});
		button.setBounds(329, 829, 144, 62);
		contentPanel.add(button);
		
		// Method-one panel: total payments minus tax collected minus non-taxables equals net
		// taxable; setupTaxDisplay() hides it.
		panelMethod1.setBounds(350, 251, 699, 82);
		contentPanel.add(panelMethod1);
		panelMethod1.setLayout(null);
		
		HBLabel lblTotalPayments = new HBLabel("Total Payments");
		lblTotalPayments.setBounds(10, 21, 146, 17);
		panelMethod1.add(lblTotalPayments);
		lblTotalPayments.setVerticalAlignment(SwingConstants.TOP);
		lblTotalPayments.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lblNonTaxables2 = new HBLabel(true, true, "Non-Taxable Items");
		lblNonTaxables2.setBounds(354, 21, 146, 17);
		panelMethod1.add(lblNonTaxables2);
		lblNonTaxables2.setVerticalAlignment(SwingConstants.TOP);
		lblNonTaxables2.setHorizontalAlignment(SwingConstants.CENTER);
		
		txtNontaxable2 = new JTextField();
		txtNontaxable2.setBounds(354, 43, 146, 27);
		panelMethod1.add(txtNontaxable2);
		txtNontaxable2.setText("0.0");
		txtNontaxable2.setHorizontalAlignment(SwingConstants.RIGHT);
		txtNontaxable2.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtNontaxable2.setEditable(false);
		txtNontaxable2.setColumns(10);
		
		txtSalesTaxCollected3 = new JTextField();
		txtSalesTaxCollected3.setBounds(182, 43, 146, 27);
		panelMethod1.add(txtSalesTaxCollected3);
		txtSalesTaxCollected3.setText("0.0");
		txtSalesTaxCollected3.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSalesTaxCollected3.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtSalesTaxCollected3.setEditable(false);
		txtSalesTaxCollected3.setColumns(10);
		
		txtTotalPayments = new JTextField();
		txtTotalPayments.setBounds(10, 43, 146, 27);
		panelMethod1.add(txtTotalPayments);
		txtTotalPayments.setText("0.0");
		txtTotalPayments.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTotalPayments.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtTotalPayments.setEditable(false);
		txtTotalPayments.setColumns(10);
		
		HBLabel labelSignMinus1 = new HBLabel("-");
		labelSignMinus1.setHorizontalAlignment(SwingConstants.CENTER);
		labelSignMinus1.setFontSize(30);
		labelSignMinus1.setFontColor(new Color(181, 29, 34));
		labelSignMinus1.setBounds(156, 43, 26, 27);
		panelMethod1.add(labelSignMinus1);
		
		HBLabel labelSignMinus2 = new HBLabel("-");
		labelSignMinus2.setHorizontalAlignment(SwingConstants.CENTER);
		labelSignMinus2.setFontSize(30);
		labelSignMinus2.setFontColor(new Color(181, 29, 34));
		labelSignMinus2.setBounds(328, 43, 26, 27);
		panelMethod1.add(labelSignMinus2);
		
		HBLabel labelSignEquals1 = new HBLabel("=");
		labelSignEquals1.setHorizontalAlignment(SwingConstants.CENTER);
		labelSignEquals1.setFontSize(30);
		labelSignEquals1.setFontColor(new Color(181, 29, 34));
		labelSignEquals1.setBounds(500, 43, 41, 27);
		panelMethod1.add(labelSignEquals1);
		
		txtNetTaxableMethod1Calculated = new JTextField();
		txtNetTaxableMethod1Calculated.setText("0.0");
		txtNetTaxableMethod1Calculated.setHorizontalAlignment(SwingConstants.RIGHT);
		txtNetTaxableMethod1Calculated.setForeground(new Color(181, 29, 34));
		txtNetTaxableMethod1Calculated.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtNetTaxableMethod1Calculated.setEditable(false);
		txtNetTaxableMethod1Calculated.setColumns(10);
		txtNetTaxableMethod1Calculated.setBounds(541, 43, 146, 27);
		panelMethod1.add(txtNetTaxableMethod1Calculated);
		
		HBLabel lblNetTaxableMethod1 = new HBLabel("<html><center>Net<br>Taxable</html>");
		lblNetTaxableMethod1.setVerticalAlignment(SwingConstants.BOTTOM);
		lblNetTaxableMethod1.setText("Net Taxable");
		lblNetTaxableMethod1.setHorizontalAlignment(SwingConstants.CENTER);
		lblNetTaxableMethod1.setFontSize(15);
		lblNetTaxableMethod1.setBounds(541, 19, 146, 20);
		panelMethod1.add(lblNetTaxableMethod1);
		
		HBLabel lblSalesTaxCollected2 = new HBLabel("Sales Tax Collected");
		lblSalesTaxCollected2.setVerticalAlignment(SwingConstants.BOTTOM);
		lblSalesTaxCollected2.setHorizontalAlignment(SwingConstants.CENTER);
		lblSalesTaxCollected2.setFontSize(15);
		lblSalesTaxCollected2.setBounds(182, 19, 146, 20);
		panelMethod1.add(lblSalesTaxCollected2);
		
		// Method-two panel: collected tax divided by the tax rate label equals net taxable;
		// setSalesTaxPaid() stores this panel's net-taxable value.
		panelMethod2.setBounds(350, 251, 527, 82);
		contentPanel.add(panelMethod2);
		panelMethod2.setLayout(null);
		
		HBLabel lblSalesTaxCollected1 = new HBLabel("Sales Tax Collected");
		lblSalesTaxCollected1.setBounds(10, 21, 146, 20);
		panelMethod2.add(lblSalesTaxCollected1);
		lblSalesTaxCollected1.setFontSize(14);
		lblSalesTaxCollected1.setVerticalAlignment(SwingConstants.BOTTOM);
		lblSalesTaxCollected1.setHorizontalAlignment(SwingConstants.CENTER);
		
		txtSalesTaxCollected1 = new JTextField();
		txtSalesTaxCollected1.setBounds(10, 43, 146, 27);
		panelMethod2.add(txtSalesTaxCollected1);
		txtSalesTaxCollected1.setText("0.0");
		txtSalesTaxCollected1.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSalesTaxCollected1.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtSalesTaxCollected1.setEditable(false);
		txtSalesTaxCollected1.setColumns(10);
		
		HBLabel lblDivideSign = new HBLabel("/");
		lblDivideSign.setBounds(156, 43, 26, 27);
		panelMethod2.add(lblDivideSign);
		lblDivideSign.setFontSize(30);
		lblDivideSign.setFontColor(Constants.RED);
		lblDivideSign.setVerticalAlignment(SwingConstants.TOP);
		lblDivideSign.setHorizontalAlignment(SwingConstants.CENTER);
		
		txtNetTaxableMethod2Simple = new JTextField();
		txtNetTaxableMethod2Simple.setBounds(369, 43, 146, 27);
		panelMethod2.add(txtNetTaxableMethod2Simple);
		txtNetTaxableMethod2Simple.setText("0.0");
		txtNetTaxableMethod2Simple.setHorizontalAlignment(SwingConstants.RIGHT);
		txtNetTaxableMethod2Simple.setFont(new Font("Consolas", Font.PLAIN, 25));
		txtNetTaxableMethod2Simple.setEditable(false);
		txtNetTaxableMethod2Simple.setColumns(10);
		
		HBLabel lblnettaxable = new HBLabel("<html><center>Net<br>Taxable</html>");
		lblnettaxable.setBounds(369, 21, 146, 20);
		panelMethod2.add(lblnettaxable);
		lblnettaxable.setFontSize(14);
		lblnettaxable.setText("Net Taxable");
		lblnettaxable.setVerticalAlignment(SwingConstants.BOTTOM);
		lblnettaxable.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lblTaxRate_1 = new HBLabel("Total Sales Tax Rate");
		lblTaxRate_1.setBounds(182, 21, 146, 20);
		panelMethod2.add(lblTaxRate_1);
		lblTaxRate_1.setFontSize(14);
		lblTaxRate_1.setVerticalAlignment(SwingConstants.BOTTOM);
		lblTaxRate_1.setHorizontalAlignment(SwingConstants.CENTER);
		
		// The rate label's text is what the divide step shows; it is plain label text, not parsed
		// in this class.
		lblTaxRate.setBounds(182, 43, 146, 27);
		panelMethod2.add(lblTaxRate);
		lblTaxRate.setFontSize(25);
		lblTaxRate.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lblEqualsSign2 = new HBLabel("=");
		lblEqualsSign2.setBounds(328, 43, 41, 27);
		panelMethod2.add(lblEqualsSign2);
		lblEqualsSign2.setFontSize(30);
		lblEqualsSign2.setFontColor(Constants.RED);
		lblEqualsSign2.setHorizontalAlignment(SwingConstants.CENTER);
		
		
		// A near-invisible 9 by 12 pixel label in the top-right corner with no text;
		// double-clicking it opens the percentage helper math().
		HBLabel btnNewButton = new HBLabel("");
		btnNewButton.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) 
			{
				//Not used
			}
			
			public void mousePressed(MouseEvent e) 
			{
				//Not used
			}
			
			public void mouseExited(MouseEvent e) 
			{
				//Not used
			}
			
			public void mouseEntered(MouseEvent e) 
			{
				//Not used
			}
			
			public void mouseClicked(MouseEvent e) 
			{
				// Only a double click triggers it; single clicks and the other mouse events do
				// nothing.
				if (e.getClickCount() == 2)
				{
					math();
				}
			}
		});
		// Placed at x 1700, inside the 1715-pixel width set at the top of buildGUI().
		btnNewButton.setBounds(1700, 0, 9, 12);
		contentPanel.add(btnNewButton);
		
		// A fixed red warning across the top of the window that the sales tax figures must be
		// checked against the bank statement and an accountant.
		HBLabel lblSalesTaxIs = new HBLabel("SALES TAX IS A WORK IN PROGRESS AND NOT COMPLETE. CHECK YOUR BANK STATEMENT AND ACCOUNTANT TO ENSURE YOU ARE PAYING PROPER AMOUNTS.");
		lblSalesTaxIs.setFontSize(20);
		lblSalesTaxIs.setFontColor(Color.RED);
		lblSalesTaxIs.setHorizontalAlignment(SwingConstants.CENTER);
		lblSalesTaxIs.setBounds(21, 11, 1665, 29);
		contentPanel.add(lblSalesTaxIs);
		// Amount and percentage columns are right-aligned; the percentage column is given a narrow
		// preferred width.
		tableSalesCollected.getColumnModel().getColumn(1).setCellRenderer(Utils.getJTableCellRendererRight());
		tableSalesCollected.getColumnModel().getColumn(2).setCellRenderer(Utils.getJTableCellRendererRight());
		tableSalesCollected.getColumnModel().getColumn(2).setPreferredWidth(35);
		tableSalesCollected.getColumnModel().getColumn(1).setCellRenderer(Utils.getJTableCellRendererRight());
		
	}
	
	/**
	 * Opens the transactions of the current period filtered to the two comp payment types, then
	 * reloads.
	 */
	protected void viewAllComped() 
	{
		IntervalForPeriod ifp = getInterval();
		
		//Here select comps
		ArrayList<String> paymentTypesToSelect = new ArrayList<>();
		
		// These strings must match the payment type names DialogTransactions filters on.
		paymentTypesToSelect.add("Comp Employee");
		paymentTypesToSelect.add("Comp Store");
		
		//Send to new dialog
		DialogTransactions d = new DialogTransactions(user, ifp.getStart(), ifp.getEnd(), paymentTypesToSelect);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		// Reloads unconditionally after the dialog's setVisible returns.
		search();
	}

	/**
	 * Passes the current period's start and end to the transaction browser.
	 */
	protected void viewAllTransactions() 
	{
		//Get the interval
		IntervalForPeriod ifp = getInterval();
		
		//After you get it, send it to the dialog
		DialogTransactions d = new DialogTransactions(user, ifp.getStart(), ifp.getEnd());
		
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		//Afterward, reload!
		search();
	}

	/**
	 * Records a cash bank deposit for the current period, then reloads so the deposit table and
	 * the still-to-deposit figure reflect it.
	 */
	protected void recordBankDeposit() 
	{
		IntervalForPeriod ifp = getInterval();
		
		// The null last argument is passed through to SmokeUtils unchanged.
		SmokeUtils.depositCashSales(user, this, ifp, null);
		
		//Reload!
		search();
	}

	/**
	 * Opens the period's transactions filtered to all tax-exempt organisations, then reloads.
	 */
	protected void viewTaxExemptTransactions() 
	{
		//Get the interval
		IntervalForPeriod ifp = getInterval();
		
		//After you get it, send it to the dialog
		DialogTransactions d = new DialogTransactions(user, ifp.getStart(), ifp.getEnd(), null, Constants.ALL_TAX_EXEMPT_ORGS);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		//Afterward, reload!
		search();
	}

	/**
	 * Shows the non-taxable items of the loaded numbers over their own interval, which is the
	 * interval of the last load rather than a fresh getInterval().
	 */
	protected void viewNonTaxable() 
	{
		// A null stfp here would throw a NullPointerException.
		DialogItemSalesSimple d = new DialogItemSalesSimple(user, stfp.getNonTaxables(), stfp.getIfp());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		// Reloads only when the item dialog reports that something was changed.
		if (d.isChanged())
		{
			search();
		}
	}

	/**
	 * Shows a wait cursor while the cost-of-items dialog is built and shown, restoring it once
	 * setVisible returns.
	 */
	protected void payOtherTaxes() 
	{
		Utils.setWaitCursor(this);
		DialogCostOfItemsSoldForRangeAndProductTypes d = new DialogCostOfItemsSoldForRangeAndProductTypes(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		Utils.setDefaultCursor(this);
	}

	/**
	 * Releases the window's resources and hides it.
	 */
	protected void close() 
	{
		dispose();
		setVisible(false);
	}
	
	/**
	 * Turns the copyable sales-tax result fields on or off together, shows or hides the Enable
	 * button, and replaces the note text only when new text is given.
	 */
	protected void enableCopyingOfSalesTaxData(boolean enabled, String labelText, boolean showEnableButton)
	{
		//Set enabled
		txtGrossSales.setEnabled(enabled);
		txtSalesTaxCollected2.setEnabled(enabled);
		txtNetSales.setEnabled(enabled);
		txtSalesTaxCollected1.setEnabled(enabled);
		txtNetTaxableMethod2Simple.setEnabled(enabled);
		txtNetTaxableMethod1Calculated.setEnabled(enabled);
		txtSalesTaxCollected2.setEnabled(enabled);
		txtSalesTaxCollected3.setEnabled(enabled);
		txtTotalPayments.setEnabled(enabled);
		txtNontaxable2.setEnabled(enabled);
		
		// Whether the Enable button is offered is set by the caller, independent of the enabled
		// flag.
		btnEnable.setVisible(showEnableButton);
		
		if (labelText != null)
		{
			lblCopySalesTaxNote.setText(labelText);
		}
	}
	
	/**
	 * Central reload: every period change and each return from a sub-dialog comes here; it hands
	 * this dialog to the loader task and shows the task in a progress dialog.
	 */
	protected void search() 
	{
		// A new task is made for each reload, so no task object is reused between loads.
		TaskSalesTaxLoaderTaskForProgressBar task = new TaskSalesTaxLoaderTaskForProgressBar(this);
		DialogProgressBar d = new DialogProgressBar(user, task);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * Asks for a percentage and shows that share of the displayed gross sales in the title bar,
	 * e.g. gross "1000.0" and 6 give 1000 * 0.06 = 60, shown after TITLE.
	 */
	protected void math()
	{
		// The prompt starts with 0.0 as its default value.
		DialogDoubleInput d = new DialogDoubleInput(user, "ERR", null, 0, 0.0, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		//Get the double
		Double p = d.getInputtedDouble();
		
		// A cancelled prompt returns null and leaves the title unchanged.
		if (p != null)
		{
			String s = txtGrossSales.getText();
			
			
			try
			{
				// txtGrossSales must hold plain numeric text; text with commas or a currency sign
				// throws NumberFormatException, which the catch below ignores, so the title stays
				// unchanged.
				double gross = Double.parseDouble(s);
				
				//Now times it by the percentage
				gross = gross *(p/100);
				
				//Round it
				gross = Utils.round(gross);
				
				//Now display the data
				setTitle(TITLE + " " + Utils.formatNumberWithCommas(gross));
			}
			catch(NumberFormatException e)
			{
				//Do nothing
			}
		}
		
		
	}

	/**
	 * Builds an HTML report with one row per day of the current period plus a totals row, writes
	 * it to a file and opens it with the system's default program.
	 */
	protected void salesTaxExport() 
	{
		Utils.setWaitCursor(this);
		
		// The period is read once; both the loop and the header below use it.
		IntervalForPeriod ifp = getInterval();
		
		DateTime day = ifp.getStart();
		DateTime end = ifp.getEnd();
		
		//Create HTML Email
		HTMLEmail html = new HTMLEmail();
		
		//Build header here
		Store s = SmokeUtils.getStore();
		// Header lines are the store's name, street, city/state and zip, then the report title and
		// the period dates.
		html.addLine(s.getName(), 0, false, null, null);
		html.addLine(s.getStreetAddress(), 0, false, null, null);
		html.addLine(s.getCityState() + " " + s.getZip(), 0, false, null, null);
		html.addLineBreak();
		html.addLineBreak();
		
		html.addLine("Sales Tax Reporting", 0, false, null, null);
		html.addLine(
				Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(ifp.getStart().getMillis()) + " - " + 
				Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(ifp.getEnd().getMillis())
				, 0, false, null, null);
		html.addLineBreak();
		html.addLineBreak();
		html.addLineBreak();
		
		//Build Columns
		LinkedList<String> header = new LinkedList<String>();
		// The header, width and alignment lists are matched by position, so all three must keep
		// four entries in the same order.
		LinkedList<Integer> columnWidths = new LinkedList<Integer>();
		LinkedList<Integer> columnAlignments = new LinkedList<Integer>();
		
		header.add("Date");
		header.add("Transaction Count");
		header.add("Sales");
		header.add("Sales Tax Collected");
		
		// Each of the four columns is 200 wide.
		columnWidths.add(200);
		columnWidths.add(200);
		columnWidths.add(200);
		columnWidths.add(200);
		
		// Date left, count centred, money columns right-aligned.
		columnAlignments.add(SwingConstants.LEFT);
		columnAlignments.add(SwingConstants.CENTER);
		columnAlignments.add(SwingConstants.RIGHT);
		columnAlignments.add(SwingConstants.RIGHT);
		
		//Build HTML table
		HTMLTable t = new HTMLTable(header, columnWidths, columnAlignments);
		
		//Build daily sales numbers
		int tTransCount = 0;
		double tSales = 0;
		double tTax = 0;
		// One day per pass starting at the period start while that start is before the period end;
		// e.g. an interval from 1 January 00:00 to the end of 31 January gives 31 rows, while an
		// end of exactly 31 January 00:00 would leave that day out.
		for (; day.isBefore(end); day=day.plusDays(1))
		{
			// Each row covers a whole calendar day, even if the period start falls partway through
			// it.
			DateTime dateStart = Utils.getStartOfDayForDate(day);
			DateTime dateEnd = Utils.getEndOfDayForDate(day);
			
			//Build interval
			IntervalForPeriod dayInterval = new IntervalForPeriod(dateStart, dateEnd);
	
			LOGGER.info(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(dateStart.getMillis()));
			
			//Get numbers
			SalesNumbersForPeriod dailyNumbers = new SalesNumbersForPeriod(dayInterval);
			
			//Add to table
			LinkedList<Object> row = new LinkedList<Object>();
			
			//Date
			row.add(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(dateStart.getMillis()));
			
			//TransCount
			row.add(dailyNumbers.getTransactionCount());
			
			//Sales
			row.add(Constants.CURRENCY.format(dailyNumbers.getTotalSales()));
			
			//Tax
			row.add(Constants.CURRENCY.format(dailyNumbers.getTax()));
			
			//Add transaction to running tally
			tTransCount += dailyNumbers.getTransactionCount();
			// Running totals are summed from the daily numbers, so the totals row matches the rows
			// above it rather than a separate query of the whole period.
			tSales += dailyNumbers.getTotalSales();
			tTax += dailyNumbers.getTax();
			
			//Add the row
			t.addRow(row);
		}
		// The totals row is wrapped in bold tags, so its values are strings rather than the raw
		// count used in daily rows.
		LinkedList<Object> r = new LinkedList<Object>();
		r.add("<b>Totals</b>");
		r.add("<b>" + tTransCount + "</b>");
		r.add("<b>" + Constants.CURRENCY.format(tSales) + "</b>");
		r.add("<b>" + Constants.CURRENCY.format(tTax) + "</b>");
		t.addRow(r);
		html.addTable(t);
		
		//Build footer
		html.addLineBreak();
		html.addLineBreak();
		html.addLine("Report Creation Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(
				System.currentTimeMillis()));
		
		//WRITE FILE
		File file = new File("./data/reports/SalesTaxReport-" + System.currentTimeMillis() + ".html");
		// The file name carries the current time in milliseconds, so repeated exports create new
		// files instead of overwriting earlier ones.
		Utils.writeString(file, html.getEmailContent(false));
		
		// The cursor is reset before the file is opened, so the wait cursor does not stay while
		// the viewer starts.
		Utils.setDefaultCursor(this);
		
		//OPEN file
		Utils.openAFileWithSystemDefaultProgram(file);
	}

	/**
	 * Turns the current controls into a period: null frequency uses the two date panels, 1 the
	 * quarter or the quarterly year, 2 the month or the monthly year; any other value returns
	 * null.
	 */
	protected IntervalForPeriod getInterval()
	{
		// Free-range mode, set by datesWereChanged(); the date panels' values are used exactly as
		// set.
		if (frequencyForSalesTax == null)
		{
			return new IntervalForPeriod(panelDateStart.getDateTime(), panelDateEnd.getDateTime());
		}
		else if (frequencyForSalesTax == 1)
		{
			// The spinner holds year strings, so the value is parsed back to int.
			int year = Integer.parseInt(spinnerYearQuarterly.getValue().toString());
			
			if (annualMode)
			{
				return new IntervalForPeriod(year);
			}
			else
			{
				Quarter quarter = getQuarter();
				
				return new IntervalForPeriod(quarter);
			}
		}
		else if (frequencyForSalesTax == 2)
		{
			int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
			
			if (annualMode)
			{
				return new IntervalForPeriod(year);
			}
			else
			{
				// The combo item only supplies the month number; the year comes from the spinner,
				// so e.g. March with 2021 selected gives March 2021.
				Month monthFromComboBox = (Month)cboMonth.getSelectedItem();
				Month month = Month.getMonth(monthFromComboBox.getMonthNum(), year);
				
				return new IntervalForPeriod(month);
			}
		}
		else
		{
			// Callers such as setSalesTaxPaid() call methods on the result, so this branch must
			// not be reached while they run.
			return null;
		}
	}
	
	/**
	 * Returns the quarter for the current controls: the selected radio button in quarterly mode,
	 * or the quarter containing the selected month in monthly mode; null otherwise.
	 */
	protected Quarter getQuarter()
	{
		if (frequencyForSalesTax == 1)
		{
			// Stays 0 when no radio button is selected.
			int q = 0;
			if (btnQ1.isSelected())
			{
				q = 1;
			}
			else if (btnQ2.isSelected())
			{
				q = 2;
			}
			else if (btnQ3.isSelected())
			{
				q = 3;
			}
			else if (btnQ4.isSelected())
			{
				q = 4;
			}
			
			//Get year
			int year = Integer.parseInt(spinnerYearQuarterly.getValue().toString());
			
			//Return quarter
			return Quarter.getQuarterForQuarterNumber(year, q);
		}
		else if (frequencyForSalesTax == 2)
		{
			int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
			
			Month month = (Month)cboMonth.getSelectedItem();
			
			// In monthly mode the quarter is derived from the month number, e.g. month 5 gives
			// quarter 2 of that year.
			return Quarter.getQuarterForMonth(year, month.getMonthNum());
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Asks for confirmation, then stores the figures currently displayed for the period as paid,
	 * with the current time as the paid date.
	 */
	protected void setSalesTaxPaid()
	{
		// Free-range mode has no month or quarter to record, so marking as paid is refused.
		if (frequencyForSalesTax == null)
		{
			JOptionPane.showMessageDialog(this, "Frequency is null. Cannot set as paid. Contact Support! ERR: SALESTAX-3415");
			return;
		}
		
		// Anything other than Yes, including closing the prompt, does nothing.
		int feedback = JOptionPane.showConfirmDialog(this, "Are you sure you want to mark this as paid?", "Paid?", JOptionPane.YES_NO_OPTION);
		if (feedback == JOptionPane.YES_OPTION) //yes
		{
			Timestamp datePaid = new Timestamp(System.currentTimeMillis());
			
			// The values come from the screen, not from a fresh load, so they are what the last
			// search displayed; each field must contain text Double.parseDouble accepts.
			double cashSales = Double.parseDouble(txtSalesCash.getText());
			double cashDesposited = Double.parseDouble(txtDepositedCash.getText());
			double creditSales = Double.parseDouble(txtSalesCredit.getText());
			double otherSales = Double.parseDouble(txtSalesOther.getText());
			double totalSales = Double.parseDouble(txtGrossSales2.getText());
			// Percentage labels may end with "%", which is removed before parsing, e.g. "42.5%"
			// becomes 42.5.
			double cashPercentage = Double.parseDouble(lblPercentageCash.getText().replace("%", ""));
			double creditPercentage = Double.parseDouble(lblPercentageCredit.getText().replace("%", ""));
			double otherPercentage = Double.parseDouble(lblPercentageOther.getText().replace("%", ""));
			
			double nonTaxables = Double.parseDouble(txtNontaxable.getText());
			double taxExemptTransactions = Double.parseDouble(txtTaxExemptTransactions.getText());
			
			// The stored net taxable is the method-two figure (collected tax divided by the rate)
			// even when method one is shown.
			double netTaxable = Double.parseDouble(txtNetTaxableMethod2Simple.getText());
			
			// The value stored as gross is read from the net sales field, and the stored tax from
			// the method-two collected tax field.
			double gross = Double.parseDouble(txtNetSales.getText());
			double tax = Double.parseDouble(txtSalesTaxCollected1.getText());
			
			double[] valuesArray = new double[6];
			for (int i = 0; i < valuesArray.length; i++)
			{
				valuesArray[i] = 0.0;
			}
			
			// In annual mode this interval is the whole year while the quarter still comes from
			// the selected button or month.
			HBInterval interval = getInterval().getInterval();
			// getQuarter() is not null here because frequency is 1 or 2 after the check above.
			Quarter quarter = getQuarter();
			int year = 0;
			
			if (frequencyForSalesTax == 1)
			{
				year = Integer.parseInt(spinnerYearQuarterly.getValue().toString());
				
				// Quarterly records pass 0 as the month; monthly records below pass the month
				// number together with its derived quarter.
				db.setSalesTaxPaid(frequencyForSalesTax, year, 0, quarter.getQuarter(), interval, datePaid, 
							cashDesposited, cashSales, creditSales, otherSales, totalSales, 
							cashPercentage, creditPercentage, otherPercentage, nonTaxables, taxExemptTransactions, gross,
							netTaxable, tax);
			}
			else if (frequencyForSalesTax == 2)
			{
				Month month = (Month)cboMonth.getSelectedItem();
				year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
				
				// Same call as above, with the month number taken from the combo box.
				db.setSalesTaxPaid(frequencyForSalesTax, year, month.getMonthNum(), quarter.getQuarter(), interval, datePaid, 
						cashDesposited, cashSales, creditSales, otherSales, totalSales, 
						cashPercentage, creditPercentage, otherPercentage, nonTaxables, taxExemptTransactions, gross,
						netTaxable, tax);
			}
			
			//Feedback
			JOptionPane.showMessageDialog(this, "Sales tax marked as paid!");
		}
	}

	/**
	 * Table callbacks required by CallbackHBTable; both tables in this dialog are display-only, so
	 * all four do nothing.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		//Nothing.
	}

	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		//Nothing.
	}

	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		//Nothing.
	}

	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		//Nothing.
	}

	/**
	 * Called by either date panel after an edit; switches to free-range mode so getInterval() uses
	 * the two dates, hides both period panels and reloads.
	 */
	public void datesWereChanged(int id, DateTime newDateTime) 
	{
		//Set frequencey to null
		frequencyForSalesTax = null;
		// Hiding both panels leaves no month or quarter control visible while the date panels set
		// the period.
		panelMonthly.setVisible(false);
		panelQuarterly.setVisible(false);
		
		//Reload this
		search();
	}
}
