/*
 * Builds and drives a Swing dialog that reports sales tax and cash deposits for a chosen month,
 * quarter, year or custom date range. The constructor lays out the widgets, fills the period
 * pickers, creates the three tables and wires listeners, in that order, then runs one search.
 * Every period change funnels into search(), which turns the current selection into an
 * IntervalForPeriod through getInterval() and hands it to a progress-bar task that fills the
 * calculations, sales tax and bank deposit tables. The fields frequencyForSalesTax and annualMode
 * are shared state that getInterval() reads to decide which controls define the period. Side
 * actions such as export, deposits, the simple view and the explanations all start from the same
 * getInterval() result.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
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
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.transaction.CashHandlingEntry;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.SalesNumbersForPeriod;
import com.solvitor.smoke.pos.data.transaction.TaxNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogCostOfItemsSoldForRangeAndProductTypes;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

/**
 * Implements the table callback with empty handlers, so table clicks do nothing here, and the
 * date-change callback so edits in the two date panels switch the dialog into custom-range mode.
 */
public class DialogSalesTaxReportingV4 extends SMoKEDialogWithEscape implements
	CallbackHBTable, CallbackRefreshAfterDateChange {

    private static final long serialVersionUID = 6357132227738058567L;

    /**
     * Opens the dialog for a user obtained from SystemAccess; with a non-null user the constructor
     * runs its full setup and an initial search.
     */
    public static void main(String... args) {
	DialogSalesTaxReportingV4 d = new DialogSalesTaxReportingV4(SystemAccess.getKosta());
	d.setVisible(true);
    }

    /**
     * Set in setupGUI to the monthly or quarterly heading and reused by math(), which appends a
     * number to it.
     */
    private String TITLE = "";
    /**
     * The <SYSTEM_NAME> token is replaced in the constructor, and only when a user is given;
     * showExplanantion() displays the resulting text.
     */
    private String EXPLANATION = "When calculating Sales Tax, <SYSTEM_NAME> calculates"
	    + " the amount of tax for each transaction line item instead of doing it on the overall transaction."
	    + " This allows a very fine-tuned amount of calculation on the tax."
	    + " Given that different items have Sales Tax and others might not, this also prevents"
	    + " any rounding issues that could happen."
	    + " In addition, if the tax calculated is 3.1 cents, we will always round up to the"
	    + " next penny, so 4 cents. This happens rarely, but ultimately it happens."
	    + " Every POS system has a method of handling this, and we decided to implement the most granular solution,"
	    + " but then also provide you with both numbers so that you can make your own decision"
	    + " of which number you would like to use."
	    + "<br>"
	    + "<br>"
	    + "After all the transactions are done, we can go back"
	    + " and look at the sales from a very high level and calculate the overall tax at that time."
	    + " The first step is to figure out the 'True Net Taxable' Sales. This is a calculation"
	    + " of all the items you sold that would receive this tax. Taking that number, we can apply the tax"
	    + " amount to the overall total. This removes all the rounding that occurs at the time of the transaction."
	    + " The result is the 'True Tax Amount'."
	    + "<br>"
	    + "<br>"
	    + "That said, we did collect a different amount."
	    + " This number is shown in the 'Actual Collected Tax Amount' column."
	    + " Then working backwards, we can figure out what the number is that you would"
	    + " need to report to your tax agency for them to come up with the same number that we calculated."
	    + " That is the 'Net Taxable to Report for Collected Tax'."
	    + "<br>"
	    + "<br>"
	    + "Finally, the difference between the 'True Net Taxable Sales' and 'Net Taxable to Report for Collected Tax'"
	    + " is shown in the last column, 'Over/Under Collected Amount'. Some states require you to report this as well."
	    + "<br>"
	    + "<br>"
	    + "You can pick how you want to pay taxes for your store. It is suggested to show your accountant your tax calculations"
	    + " as well as this explanation to get advice on which to choose. Whichever you choose to use,"
	    + " can be selected in the 'Net Taxable Sales Reporting' panel. This will highlight the columns in "
	    + "GREEN, and then also only show those numbers when using the 'Simple View'. The 'Simple View' is the "
	    + "window your employees will see when they check the Sales Tax screen. Only the owners receive all this data.";

    /**
     * Chooses how getInterval() builds the period: 1 means quarterly controls, 2 means monthly
     * controls, null means the two date panels define a custom range.
     */
    private Integer frequencyForSalesTax = null;
    /**
     * When true, getInterval() returns the whole year from the visible year spinner instead of the
     * selected quarter or month; toggled by the annual and monthly or quarterly buttons.
     */
    private boolean annualMode = false;

    private final HBPanel contentPanel = new HBPanel(new Object());

    /**
     * Its model is built in setupGUI from year strings, so getValue() returns a String that
     * getInterval() and getQuarter() parse back into an int.
     */
    private JSpinner spinnerYearQuarterly = new JSpinner();
    private HBButtonGroupForRadioButton groupQuarters = new HBButtonGroupForRadioButton();
    private HBRadioButton btnQ1 = new HBRadioButton("Quarter 1");
    private HBRadioButton btnQ2 = new HBRadioButton("Quarter 2");
    private HBRadioButton btnQ3 = new HBRadioButton("Quarter 3");
    private HBRadioButton btnQ4 = new HBRadioButton("Quarter 4");
    private JSpinner spinnerYearMonthly = new JSpinner();
    private JComboBox<Month> cboMonth = new JComboBox<Month>();
    private HBLabel lblMonth = new HBLabel("Month");

    /**
     * Holds tableBankDeposits, which is created later in setupTables because its metadata needs
     * the user and this dialog as callback.
     */
    private final JScrollPane scrollPaneBankDeposits = new JScrollPane();
    private HBTable tableBankDeposits;
    /**
     * The three cash text fields are read-only and are overwritten by search() after each load.
     */
    private JTextField txtCashNeedToDeposit;
    private JTextField txtDepositedCash;
    private JTextField txtSalesCash;
    private HBPanel pCash = new HBPanel(0);
    private HBButton btnOtherTaxes = new HBButton("Pay Other Special Taxes");
    private HBLabel lblCopySalesTaxNote = new HBLabel();
    /**
     * panelMonthly and panelQuarterly occupy the same spot inside panelDate, so setupGUI shows
     * only one of them and datesWereChanged hides both.
     */
    private HBPanel panelMonthly = new HBPanel("Monthly Sales Tax", true, true);
    private HBPanel panelQuarterly = new HBPanel("Quarterly Sales Tax", true, true);
    private HBButton btnViewAnnualMonthly = new HBButton("View Annual Report");
    /**
     * Created with the annual caption but retitled to "View Monthly" in buildGUI; btnViewQuarterly
     * is handled the same way.
     */
    private HBButton btnViewMonthly = new HBButton("View Annual Report");
    private HBButton btnViewAnnualQuarterly = new HBButton("View Annual Report");
    private HBButton btnViewQuarterly = new HBButton("View Annual Report");
    /**
     * The ids 1 and 2 passed here come back as the id argument of datesWereChanged; the end panel
     * is the only one built with the final flag set to true.
     */
    private PanelDateComponent panelDateStart = new PanelDateComponent(1, (DateTime) null, true, true, false);
    private PanelDateComponent panelDateEnd = new PanelDateComponent(2, (DateTime) null, true, true, true);
    /**
     * tableSalesTax and tableCalculations stay null until setupTables runs, so any call that
     * touches them before then would fail.
     */
    private HBTable tableSalesTax;
    private HBTable tableCalculations;
    /**
     * The two reporting radio buttons receive ids in setupGUI: 1 for actual numbers and 0 for true
     * numbers.
     */
    private HBRadioButton rdReportingActual = new HBRadioButton("Use Actual Numbers For Reporting");
    private HBRadioButton rdReportingTrue = new HBRadioButton("Use True Numbers for Reporting");
    private HBButtonGroupForRadioButton groupReporting = new HBButtonGroupForRadioButton();
    private JScrollPane spSalesTax = new JScrollPane();
    private JScrollPane spPaymentsToNetSales = new JScrollPane();

    /**
     * Delegates with no month or quarter, so the dialog opens on the current month.
     */
    public DialogSalesTaxReportingV4(HBUser user) {
	this(user, null, null);
    }

    /**
     * A non-null month takes precedence over a quarter; with a null user only the layout is built,
     * no tables are made and no search runs.
     */
    public DialogSalesTaxReportingV4(HBUser user, Month monthToLoad, Quarter quarterToLoad) {
	super(user);

	// 1 = quarterly, 2 = monthly
	frequencyForSalesTax = 2;

	// Runs before the user check because the widget tree is needed in both cases.
	buildGUI();
	if (user != null) {
	    EXPLANATION = EXPLANATION.replaceAll("<SYSTEM_NAME>", SMoKEMetaData.getSystemName());
	    // setupGUI sets the spinner and radio values before addListeners registers anything, so
	    // those initial settings do not each trigger a search; setupTables must run before
	    // search() because the loader task fills these tables.
	    setupGUI(monthToLoad, quarterToLoad);
	    setupTables();
	    addListeners();

	    // Backfills a product type on any line item that has none by copying the product type of
	    // the cigar row whose id matches the item id, so loaders that group by product type see
	    // every line.
	    SmokeUtils.getDB().executeUpdateOrDelete("update transactionlineitem set producttypeid"
		    + " = (select producttype from cigar where id = transactionlineitem.itemid)"
		    + " where producttypeid is null");

	    // The only search during construction; later searches come from listeners and buttons.
	    search();
	}
    }

    /**
     * Each table is built from metadata that receives this dialog as its callback and is then
     * placed into its scroll pane created in buildGUI.
     */
    private void setupTables() {
	tableBankDeposits = new HBTable(CashHandlingEntry.getMetaData(user, this, CashHandlingEntry.MDI_BASIC));
	scrollPaneBankDeposits.setViewportView(tableBankDeposits);

	tableSalesTax = new HBTable(TaxNumbers.getMetaData(user, this, TaxNumbers.MDI_DOUG));
	spSalesTax.setViewportView(tableSalesTax);

	tableCalculations = new HBTable(HBCurrencyWithDescriptionAndPercentage
		.getMetaData(user, this, HBCurrencyWithDescriptionAndPercentage.MDI_BASIC));
	spPaymentsToNetSales.setViewportView(tableCalculations);
    }

    /**
     * Every period control change reruns search(), while the reporting radio group only persists
     * the choice and refreshes a table, without reloading data.
     */
    private void addListeners() {
	spinnerYearMonthly.addChangeListener(new ChangeListener() {
	    @Override
	    public void stateChanged(ChangeEvent e) {
		search();
	    }
	});
	cboMonth.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		search();
	    }
	});

	spinnerYearQuarterly.addChangeListener(new ChangeListener() {
	    @Override
	    public void stateChanged(ChangeEvent arg0) {
		search();
	    }
	});

	// One listener is attached to all four quarter buttons, so selecting any quarter reloads the
	// data.
	groupQuarters.addActionListenerToAll(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		search();
	    }
	});

	groupReporting.addActionListenerToAll(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		netTaxableSalesReportingChanged();
	    }
	});
    }

    /**
     * Prepares the period pickers for the chosen frequency, sets the title and restores the saved
     * reporting choice; frequencyForSalesTax is already 2 on entry and is changed to 1 only when a
     * quarter and no month was passed.
     */
    private void setupGUI(Month monthToLoad, Quarter quarterToLoad) {
	groupQuarters.add(btnQ1);
	groupQuarters.add(btnQ2);
	groupQuarters.add(btnQ3);
	groupQuarters.add(btnQ4);

	// Years run from the first year with sales up to the current year inclusive; for example 2019
	// through 2022 yields four strings, one spinner entry each.
	int firstYear = SmokeUtils.getFirstYearOfSales();
	int lastYear = new DateTime().getYear();
	ArrayList<String> years = new ArrayList<String>();
	for (int y = firstYear; y <= lastYear; y++) {
	    years.add(String.valueOf(y));
	}
	String[] yearsArray = new String[years.size()];
	int count = 0;
	for (String y : years) {
	    yearsArray[count++] = y;
	}

	// Defaults come from the current date and are overwritten below when a month or quarter was
	// passed.
	DateTime now = new DateTime();
	String currentMonth = Constants.TIME_FORMAT_MONTH.format(now.getMillis());
	int year = now.getYear();
	int quarter = Quarter.getQuarterNumberForDate(now);

	// The month check comes first, so when both are passed the month wins and the quarter is
	// ignored.
	if (monthToLoad != null) {
	    frequencyForSalesTax = 2;
	    // The month is compared by its formatted text, so currentMonth uses the same
	    // TIME_FORMAT_MONTH formatter that the month comparison below relies on.
	    currentMonth = Constants.TIME_FORMAT_MONTH.format(monthToLoad.getInterval().getStartMillis());
	    year = monthToLoad.getInterval().getStart().getYear();
	}
	else if (quarterToLoad != null) {
	    frequencyForSalesTax = 1;
	    year = quarterToLoad.getInterval().getStart().getYear();
	    quarter = quarterToLoad.getQuarter();
	}

	// In quarterly mode only the year spinner and quarter buttons are prepared; cboMonth stays
	// empty, which is fine because getInterval() reads it only in monthly mode.
	if (frequencyForSalesTax.intValue() == 1) {
	    panelQuarterly.setVisible(true);
	    panelMonthly.setVisible(false);

	    TITLE = "Quarterly Sales Tax Reporting";

	    spinnerYearQuarterly.setModel(new SpinnerListModel(yearsArray));
	    String yearQuarterly = String.valueOf(year);
	    // The value is set as a String because the list model holds strings; it must match one of
	    // the years entries.
	    spinnerYearQuarterly.setValue(yearQuarterly);

	    // A quarter number outside 1 to 4 leaves no quarter button selected.
	    if (quarter == 1) {
		btnQ1.setSelected(true);
	    } else if (quarter == 2) {
		btnQ2.setSelected(true);
	    } else if (quarter == 3) {
		btnQ3.setSelected(true);
	    } else if (quarter == 4) {
		btnQ4.setSelected(true);
	    }
	} else if (frequencyForSalesTax.intValue() == 2) {
	    panelQuarterly.setVisible(false);
	    panelMonthly.setVisible(true);

	    TITLE = "Monthly Sales Tax Reporting";

	    // Populate month
	    int monthToSelect = 0;
	    // The combo index is the month number minus one; month number 3 selects index 2, which
	    // lines up with the combo only while getMonths lists months in calendar order.
	    for (Month month : Month.getMonths()) {
		cboMonth.addItem(month);
		if (month.getMonth().equals(currentMonth)) {
		    monthToSelect = month.getMonthNum() - 1;
		}
	    }

	    spinnerYearMonthly.setModel(new SpinnerListModel(yearsArray));
	    spinnerYearMonthly.setValue(String.valueOf(year));
	    cboMonth.setSelectedIndex(monthToSelect);
	}
	setTitle(TITLE);

	// The actual button is selected first as a default and then overridden by the saved property
	// below.
	rdReportingActual.setSelected(true);
	rdReportingTrue.setId(0);
	rdReportingActual.setId(1);
	groupReporting.add(rdReportingActual);
	groupReporting.add(rdReportingTrue);

	// A missing property counts as true, which selects the actual-numbers button.
	boolean useActual = SMoKEProperties
		.getBooleanValueTrueIfMissing(
			"PROPERTY_SALES_TAX_NET_TAXABLE_USE_ACTUAL_NUMBERS");
	// Converts true to 1 and false to 0, which matches the ids set above, so true selects
	// rdReportingActual and false selects rdReportingTrue.
	int select = BooleanUtils.toInteger(useActual);
	groupReporting.setSelectedButtonId(select, true);
    }

    /**
     * Persists the selected button id under the same property key that setupGUI reads, then
     * redraws the sales tax table.
     */
    private void netTaxableSalesReportingChanged() {
	SMoKEProperties.setValue(
		"PROPERTY_SALES_TAX_NET_TAXABLE_USE_ACTUAL_NUMBERS",
		groupReporting.getSelectedButtonId());

	// Refreshes the existing rows without running a new search, so the displayed period and its
	// data stay the same.
	tableSalesTax.updateAllRows();
    }

    /**
     * Uses null layouts everywhere, so every component is placed by explicit pixel bounds inside a
     * 1462 by 975 window.
     */
    private void buildGUI() {
	setBounds(1, 1, 1462, 975);
	contentPanel.setLayout(null);

	setContentPane(contentPanel);

	HBPanel panelDate = new HBPanel(0);
	panelDate.setBounds(15, 41, 396, 194);
	contentPanel.add(panelDate);
	panelDate.setLayout(null);

	panelMonthly.setBounds(0, 0, 396, 186);
	panelDate.add(panelMonthly);
	panelMonthly.setLayout(null);

	HBLabel lblYearMonthly = new HBLabel("Year");
	lblYearMonthly.setHorizontalAlignment(SwingConstants.RIGHT);
	lblYearMonthly.setBounds(10, 19, 46, 21);
	panelMonthly.add(lblYearMonthly);

	spinnerYearMonthly.setFont(new Font("Consolas", Font.PLAIN, 25));
	spinnerYearMonthly.setBounds(64, 19, 117, 42);
	panelMonthly.add(spinnerYearMonthly);
	((JSpinner.DefaultEditor) spinnerYearMonthly.getEditor()).getTextField().setEditable(false);

	lblMonth.setHorizontalAlignment(SwingConstants.RIGHT);
	lblMonth.setBounds(10, 71, 46, 21);
	panelMonthly.add(lblMonth);
	cboMonth.setFont(new Font("Consolas", Font.PLAIN, 25));
	cboMonth.setBounds(64, 72, 268, 55);
	panelMonthly.add(cboMonth);

	// Switching to annual view disables the month combo and swaps which of the two view buttons is
	// enabled, then sets annualMode before searching so getInterval() returns the full year.
	btnViewAnnualMonthly.addActionListener(new ActionListener() {
	    @Override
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

	// Reverses the annual switch; annualMode must be cleared before search() or the year interval
	// would still be used.
	btnViewMonthly.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		cboMonth.setEnabled(true);
		btnViewAnnualMonthly.setEnabled(true);
		btnViewMonthly.setEnabled(false);

		annualMode = false;
		search();
	    }
	});
	// Starts disabled because the dialog opens in month view, where only the annual button makes
	// sense.
	btnViewMonthly.setEnabled(false);
	btnViewMonthly.setText("View Monthly");
	btnViewMonthly.setFontSize(18);
	btnViewMonthly.setBounds(10, 138, 128, 37);
	panelMonthly.add(btnViewMonthly);

	panelQuarterly.setBounds(0, 0, 386, 186);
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

	// Quarterly counterpart of the annual switch: all four quarter buttons are disabled while a
	// whole year is shown.
	btnViewAnnualQuarterly.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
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

	btnViewQuarterly.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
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

	((JSpinner.DefaultEditor) spinnerYearQuarterly.getEditor()).getTextField().setEditable(false);
	{
	    // The Close button calls close(), which disposes the dialog.
	    HBButton okButton = new HBButton("Close");
	    okButton.setBounds(1146, 852, 278, 62);
	    contentPanel.add(okButton);
	    okButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent arg0) {
		    close();
		}
	    });
	    okButton.setActionCommand("OK");
	}
	// Opens the cost-of-items dialog through payOtherTaxes().
	btnOtherTaxes.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent arg0) {
		payOtherTaxes();
	    }
	});
	btnOtherTaxes.setBounds(1099, 51, 325, 62);
	contentPanel.add(btnOtherTaxes);

	// Shows cash sales, recorded deposits and the remainder for the current period next to the
	// deposit table.
	HBPanel panelCashDeposited = new HBPanel("Cash Deposits For Period", true, true);
	panelCashDeposited.setBounds(15, 237, 627, 185);
	contentPanel.add(panelCashDeposited);
	panelCashDeposited.setLayout(null);
	pCash.setBounds(10, 18, 392, 104);
	panelCashDeposited.add(pCash);
	pCash.setLayout(null);
	{
	    HBLabel lblCashSales = new HBLabel("Cash Sales");
	    lblCashSales.setHorizontalAlignment(SwingConstants.CENTER);
	    lblCashSales.setBounds(10, 6, 102, 17);
	    pCash.add(lblCashSales);

	    HBLabel lblDepositedCash = new HBLabel("Deposited Cash");
	    lblDepositedCash.setHorizontalAlignment(SwingConstants.CENTER);
	    lblDepositedCash.setBounds(138, 6, 102, 17);
	    pCash.add(lblDepositedCash);

	    HBLabel lblNeedToDeposit = new HBLabel("Need to Deposit");
	    lblNeedToDeposit.setHorizontalAlignment(SwingConstants.CENTER);
	    lblNeedToDeposit.setBounds(281, 6, 102, 17);
	    pCash.add(lblNeedToDeposit);
	}
	// Read-only result field, placed after the equals sign; search() overwrites its initial "0.0"
	// text.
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

	// The minus and equals labels lay out the relation shown by the three fields: cash sales minus
	// deposited cash equals the amount still to deposit.
	HBLabel lblMinusSign = new HBLabel("-");
	lblMinusSign.setFontSize(30);
	lblMinusSign.setHorizontalAlignment(SwingConstants.CENTER);
	lblMinusSign.setFontColor(new Color(181, 29, 34));
	lblMinusSign.setBounds(112, 28, 26, 28);
	pCash.add(lblMinusSign);

	HBLabel lblEqualsSign = new HBLabel("=");
	lblEqualsSign.setFontSize(30);
	lblEqualsSign.setHorizontalAlignment(SwingConstants.CENTER);
	lblEqualsSign.setFontColor(new Color(181, 29, 34));
	lblEqualsSign.setBounds(240, 28, 41, 28);
	pCash.add(lblEqualsSign);

	// Records a deposit for the current period and then reloads so the three fields and the
	// deposit table reflect it.
	HBButton btnRecordDeposit = new HBButton("Record Deposit");
	btnRecordDeposit.setBounds(10, 67, 373, 38);
	pCash.add(btnRecordDeposit);
	btnRecordDeposit.setFontSize(18);

	btnRecordDeposit.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		recordBankDeposit();
	    }
	});

	HBLabel lblCashDepositsNote = new HBLabel("<html>"
		+ "NOTE: This panel is just to show you the cash you recorded deposited to the bank."
		+ " This should not be used in any calculations for"
		+ " determining your Sales Tax owed.");
	lblCashDepositsNote.setVerticalAlignment(SwingConstants.TOP);
	lblCashDepositsNote.setBounds(20, 129, 374, 45);
	panelCashDeposited.add(lblCashDepositsNote);
	lblCashDepositsNote.setHorizontalAlignment(SwingConstants.LEFT);
	lblCashDepositsNote.setFontColor(Constants.YELLOW);
	lblCashDepositsNote.setFontSize(12);
	scrollPaneBankDeposits.setBounds(404, 29, 212, 145);
	panelCashDeposited.add(scrollPaneBankDeposits);

	// No text is assigned to this label in this class.
	lblCopySalesTaxNote.setBounds(15, 852, 617, 55);
	contentPanel.add(lblCopySalesTaxNote);
	lblCopySalesTaxNote.setVerticalAlignment(SwingConstants.BOTTOM);
	lblCopySalesTaxNote.setHorizontalAlignment(HBLabel.CENTER);
	lblCopySalesTaxNote.setFontSize(15);

	HBPanel panelSalesTaxCollected = new HBPanel("Sales Tax Collected", true, true);
	panelSalesTaxCollected.setLayout(null);
	panelSalesTaxCollected.setBounds(15, 647, 1409, 194);
	contentPanel.add(panelSalesTaxCollected);

	spSalesTax.setBounds(18, 22, 1381, 160);
	panelSalesTaxCollected.add(spSalesTax);

	panelDateStart.setBounds(421, 41, 221, 55);
	contentPanel.add(panelDateStart);

	panelDateEnd.setBounds(421, 101, 221, 55);
	contentPanel.add(panelDateEnd);

	// The date panels can be edited only on a station for which Utils.isThisStationDev() returns
	// true; elsewhere the custom range mode of datesWereChanged cannot be reached by editing them.
	panelDateStart.setAdjustable(Utils.isThisStationDev());
	panelDateEnd.setAdjustable(Utils.isThisStationDev());
	// Registers this dialog so that date edits call datesWereChanged.
	panelDateStart.setCallback(this);
	panelDateEnd.setCallback(this);

	// The caption uses a br tag so the HBButton text spans two lines.
	HBButton btnViewTransactionsForSelectedPeriod = new HBButton(
		"View Transactions<br>for Selected Period");
	btnViewTransactionsForSelectedPeriod.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent arg0) {
		viewAllTransactions();
	    }
	});
	btnViewTransactionsForSelectedPeriod.setFontSize(18);
	btnViewTransactionsForSelectedPeriod.setBounds(425, 164, 213, 62);
	contentPanel.add(btnViewTransactionsForSelectedPeriod);

	// Export writes a day-by-day HTML report for the current period and opens it.
	HBButton btnExport = new HBButton("Export");
	btnExport.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent arg0) {
		salesTaxExport();
	    }
	});
	btnExport.setBounds(1099, 124, 325, 62);
	contentPanel.add(btnExport);

	// Hidden label placed outside the visible area; a double-click opens the percentage input
	HBLabel lblMathTrigger = new HBLabel("");
	lblMathTrigger.addMouseListener(new MouseListener() {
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
		// Only a double click opens the input; single clicks and the other mouse events are
		// ignored.
		if (e.getClickCount() == 2) {
		    math();
		}
	    }
	});
	// An x position of 1700 is beyond the 1462-pixel window width, so the label lies outside the
	// visible area.
	lblMathTrigger.setBounds(1700, 0, 9, 12);
	contentPanel.add(lblMathTrigger);

	HBLabel lblSalesTaxIs = new HBLabel(
		"SALES TAX IS A WORK IN PROGRESS AND NOT COMPLETE."
			+ " CHECK YOUR BANK STATEMENT AND ACCOUNTANT"
			+ " TO ENSURE YOU ARE PAYING PROPER AMOUNTS.");
	lblSalesTaxIs.setFont(new Font("Tahoma", Font.BOLD, 14));
	lblSalesTaxIs.setFontSize(16);
	lblSalesTaxIs.setFontColor(Color.RED);
	lblSalesTaxIs.setHorizontalAlignment(HBLabel.CENTER);
	lblSalesTaxIs.setBounds(21, 11, 1327, 29);
	contentPanel.add(lblSalesTaxIs);

	// Holds tableCalculations, the table the loader task fills alongside the sales tax table.
	HBPanel panelCalculations = new HBPanel("Calculations", true, true);
	panelCalculations.setLayout(null);
	panelCalculations.setBounds(652, 41, 437, 595);
	contentPanel.add(panelCalculations);

	spPaymentsToNetSales.setBounds(18, 22, 405, 560);
	panelCalculations.add(spPaymentsToNetSales);

	HBPanel panelNetTaxableSalesReporting = new HBPanel("Net Taxable Sales Reporting", true, true);
	panelNetTaxableSalesReporting.setLayout(null);
	panelNetTaxableSalesReporting.setBounds(15, 433, 627, 203);
	contentPanel.add(panelNetTaxableSalesReporting);

	rdReportingActual.setBounds(21, 20, 265, 23);
	panelNetTaxableSalesReporting.add(rdReportingActual);
	rdReportingTrue.setBounds(21, 44, 265, 23);
	panelNetTaxableSalesReporting.add(rdReportingTrue);

	// Created with a "Close" caption and then retitled, so the action command value is not used to
	// tell it apart from the real Close button.
	HBButton btnViewSimpleView = new HBButton("Close");
	btnViewSimpleView.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		viewSimpleView();
	    }
	});
	btnViewSimpleView.setText("View Simple View");
	btnViewSimpleView.setActionCommand("OK");
	btnViewSimpleView.setBounds(292, 20, 314, 35);
	panelNetTaxableSalesReporting.add(btnViewSimpleView);

	// Opens the EXPLANATION text through showExplanantion().
	HBButton btnShowExplanation = new HBButton("What is TRUE vs ACTUAL?");
	btnShowExplanation.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		showExplanantion();
	    }
	});
	btnShowExplanation.setBounds(21, 67, 585, 49);
	panelNetTaxableSalesReporting.add(btnShowExplanation);

	HBLabel lblSimpleViewNote = new HBLabel(
		"<html>NOTE: Any user that is NOT an Admin User will "
			+ "see the Simple View for Sales Tax. Your selection of True or "
			+ "Actual Net Taxable Numbers are the numbers displayed in the Simple View.");
	lblSimpleViewNote.setVerticalAlignment(SwingConstants.TOP);
	lblSimpleViewNote.setHorizontalAlignment(SwingConstants.LEFT);
	lblSimpleViewNote.setFontSize(20);
	lblSimpleViewNote.setFontColor(new Color(229, 218, 61));
	lblSimpleViewNote.setBounds(21, 123, 585, 75);
	panelNetTaxableSalesReporting.add(lblSimpleViewNote);

	HBButton btnViewTaxRules = new HBButton("View<br>Tax Rules");
	btnViewTaxRules.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		viewTaxRules();
	    }
	});
	btnViewTaxRules.setBounds(923, 852, 213, 62);
	contentPanel.add(btnViewTaxRules);
    }

    /**
     * Shows fixed text describing how line-level tax rounding, comps and discounts are handled,
     * using a text dialog with its three flags set to false.
     */
    protected void viewTaxRules() {
	String s = "- Tax is calculated at the transaction line item and rounded up at the"
		+ " transaction line item. Once rounded, each line is added up to calculate the total.\r\n"
		+ "\r\n"
		+ "- All tax amounts are rounded up if they are over a 100th of a penny."
		+ " For example, if the tax amount is a total of $2.0301, that gets rounded"
		+ " up to the next penny, so it would be $2.04.\r\n"
		+ "\r\n"
		+ "- A transaction with a partial comp does not get a tax exemption, not even for"
		+ " the portion of the partial comp.\r\n"
		+ "\r\n"
		+ "- Transactions that are FULLY comped are exempt from tax.\r\n"
		+ "\r\n"
		+ "- When a 'Customer Discount' is added it's own line, it is removed from the"
		+ " Gross Sales for that transaction, which means there is no payment."
		+ " Given that,"
		+ " they are not in these calculations since we start our calculations with the"
		+ " total payments received."
		+ " Coupons are handled the exact same way.\r\n"
		+ "\r\n";

	DialogTextInput d = new DialogTextInput(user,
		"TAX RULES", "TAX RULES",
		s, false, false, false, null);
	d.setLocationRelativeTo(this);
	d.setVisible(true);
    }

    /**
     * Displays EXPLANATION, which already has the system name substituted when a user was
     * supplied.
     */
    protected void showExplanantion() {
	DialogTextInput d2 = new DialogTextInput(user,
		"Sales Tax - True vs. Actual Explanation", "Sales Tax<br>True vs. Actual Explanation",
		EXPLANATION, false, false, false, null);
	d2.setLocationRelativeTo(this);
	d2.setVisible(true);
    }

    /**
     * Opens the simple view with the month of the current interval and no quarter, matching the
     * constructor signature used here.
     */
    private void viewSimpleView() {
	IntervalForPeriod ifp = getInterval();
	DialogSalesTaxReportingV4Simple d = new DialogSalesTaxReportingV4Simple(user, ifp.getMonth(), null);
	d.setLocationRelativeTo(this);
	d.setVisible(true);
    }

    /**
     * Opens the transaction list for the start and end of the current interval, then reruns
     * search() once setVisible returns so the totals are reloaded.
     */
    private void viewAllTransactions() {
	IntervalForPeriod ifp = getInterval();
	DialogTransactions d = new DialogTransactions(user, ifp.getStart(), ifp.getEnd());
	d.setLocationRelativeTo(this);
	d.setVisible(true);
	search();
    }

    /**
     * Passes the current interval to the shared deposit routine and reloads so the cash fields and
     * deposit table show the new entry.
     */
    private void recordBankDeposit() {
	IntervalForPeriod ifp = getInterval();
	SmokeUtils.depositCashSales(user, this, ifp, null);
	search();
    }

    /**
     * Shows a wait cursor while the cost-of-items dialog is built and shown, and restores the
     * default cursor once setVisible returns.
     */
    private void payOtherTaxes() {
	Utils.setWaitCursor(this);
	DialogCostOfItemsSoldForRangeAndProductTypes d = new DialogCostOfItemsSoldForRangeAndProductTypes(user);
	d.setLocationRelativeTo(this);
	d.setVisible(true);
	Utils.setDefaultCursor(this);
    }

    /**
     * Disposes the window and then hides it.
     */
    @Override
    protected void close() {
	dispose();
	setVisible(false);
    }

    /**
     * Central reload: the task gets the current interval and the three tables, and the progress
     * dialog runs it and fills the tables.
     */
    private void search() {
	TaskSalesTaxLoaderTaskForProgressBarV4 task = new TaskSalesTaxLoaderTaskForProgressBarV4(
		true, getInterval(), tableCalculations, tableSalesTax, tableBankDeposits);

	DialogProgressBar d = new DialogProgressBar(user, task);
	d.setLocationRelativeTo(this);
	d.setVisible(true);

	// The cash fields are filled from the task's numbers only after the progress dialog's
	// setVisible returns, so they show the period just loaded.
	SalesNumbersForPeriod snfp = task.getSalesNumbersForPeriod();
	txtCashNeedToDeposit.setText(String.valueOf(snfp.getCashNeedToDeposit()));
	txtDepositedCash.setText(String.valueOf(snfp.getCashTotalBankDeposits()));
	txtSalesCash.setText(String.valueOf(snfp.getCash()));
    }

    /**
     * Asks for a percentage through a number dialog and, when one is entered, appends a rounded
     * product to the title.
     */
    private void math() {
	DialogDoubleInput d = new DialogDoubleInput(user, "ERR", null, 0, 0.0, null);
	d.setLocationRelativeTo(this);
	d.setVisible(true);
	Double p = d.getInputtedDouble();

	// A cancelled dialog yields null and leaves the title as it is.
	if (p != null) {
	    String s = "";
	    try {
		double gross = Double.parseDouble(s);
		// gross is multiplied by the percentage divided by 100 and rounded; a
		// NumberFormatException from the parse is swallowed, so the title keeps its current text.
		gross = Utils.round(gross * (p / 100.0));

		setTitle(TITLE + " " + Utils.formatNumberWithCommas(gross));
	    } catch (NumberFormatException e) {
		// ignore it
	    }
	}
    }

    /**
     * Builds an HTML report with store header, period line and one row per day, writes it under
     * ./data/reports and opens it with the system's default program.
     */
    private void salesTaxExport() {
	Utils.setWaitCursor(this);
	IntervalForPeriod ifp = getInterval();
	DateTime day = ifp.getStart();
	DateTime end = ifp.getEnd();

	HTMLEmail html = new HTMLEmail();

	Store s = SmokeUtils.getStore();

	html.addLine(s.getName(), 0, false, null, null);
	html.addLine(s.getStreetAddress(), 0, false, null, null);
	html.addLine(s.getCityState() + " " + s.getZip(), 0, false, null, null);
	html.addLineBreak();
	html.addLineBreak();

	html.addLine("Sales Tax Reporting", 0, false, null, null);
	html.addLine(
		Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(ifp.getStart().getMillis())
			+ " - "
			+ Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(ifp.getEnd().getMillis()),
		0, false, null, null);

	html.addLineBreak();
	html.addLineBreak();
	html.addLineBreak();

	// The header, width and alignment lists are parallel, one entry per column in the same order:
	// date, transaction count, sales and tax.
	LinkedList<String> header = new LinkedList<String>();
	LinkedList<Integer> columnWidths = new LinkedList<Integer>();
	LinkedList<Integer> columnAlignments = new LinkedList<Integer>();

	header.add("Date");
	header.add("Transaction Count");
	header.add("Sales");
	header.add("Sales Tax Collected");
	columnWidths.add(200);
	columnWidths.add(200);
	columnWidths.add(200);
	columnWidths.add(200);
	columnAlignments.add(2);
	columnAlignments.add(0);
	columnAlignments.add(4);
	columnAlignments.add(4);

	final HTMLTable t = new HTMLTable(header, columnWidths,
		columnAlignments);

	// Running totals that feed the bold totals row after the loop.
	int tTransCount = 0;
	double tSales = 0;
	double tTax = 0;

	// Walks one day at a time from the interval start while still before its end; a range starting
	// on the 1st and ending late on the 3rd yields rows for the 1st, 2nd and 3rd, since the next
	// day reached is not before the end.
	while (day.isBefore(end)) {
	    DateTime dateStart = Utils.getStartOfDayForDate(day);
	    DateTime dateEnd = Utils.getEndOfDayForDate(day);

	    IntervalForPeriod dayInterval = new IntervalForPeriod(dateStart, dateEnd);
	    LOGGER.info(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(dateStart.getMillis()));

	    // A separate SalesNumbersForPeriod is built for each day, so long ranges cost one load per
	    // day.
	    SalesNumbersForPeriod dailyNumbers = new SalesNumbersForPeriod(dayInterval);

	    LinkedList<Object> row = new LinkedList<Object>();

	    row.add(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(dateStart.getMillis()));
	    row.add(dailyNumbers.getTransactionCount());
	    row.add(Constants.CURRENCY.format(dailyNumbers.getTotalSales()));
	    row.add(Constants.CURRENCY.format(dailyNumbers.getTax()));

	    tTransCount += dailyNumbers.getTransactionCount();
	    tSales += dailyNumbers.getTotalSales();
	    tTax += dailyNumbers.getTax();

	    t.addRow(row);

	    day = day.plusDays(1);
	}

	// The totals cells are wrapped in bold tags and the count is added as text, unlike the numeric
	// count in the daily rows.
	LinkedList<Object> row = new LinkedList<Object>();
	row.add("<b>Totals</b>");
	row.add("<b>" + tTransCount + "</b>");
	row.add("<b>" + Constants.CURRENCY.format(tSales) + "</b>");
	row.add("<b>" + Constants.CURRENCY.format(tTax) + "</b>");
	t.addRow(row);

	html.addTable(t);
	html.addLineBreak();
	html.addLineBreak();

	html.addLine("Report Creation Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE
		.format(System.currentTimeMillis()));

	// The current millisecond time in the file name keeps each export from overwriting an earlier
	// one.
	final File file = new File("./data/reports/SalesTaxReport-" + System.currentTimeMillis() + ".html");
	Utils.writeString(file, html.getEmailContent(false));
	Utils.setDefaultCursor(this);

	Utils.openAFileWithSystemDefaultProgram(file);
    }

    /**
     * Turns the dialog state into a period: the date panels when frequencyForSalesTax is null,
     * otherwise the year, quarter or month from the visible picker, with annualMode overriding
     * quarter and month.
     */
    private IntervalForPeriod getInterval() {
	if (frequencyForSalesTax == null) {
	    return new IntervalForPeriod(panelDateStart.getDateTime(), panelDateEnd.getDateTime());
	} else if (frequencyForSalesTax.intValue() == 1) {
	    // The spinner holds year strings, so the value is parsed back to an int before building
	    // the interval.
	    int year = Integer.parseInt(spinnerYearQuarterly.getValue().toString());

	    if (annualMode) {
		return new IntervalForPeriod(year);
	    } else {
		Quarter quarter = getQuarter();
		return new IntervalForPeriod(quarter);
	    }

	} else if (frequencyForSalesTax.intValue() == 2) {
	    int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());

	    if (annualMode) {
		return new IntervalForPeriod(year);
	    } else {
		// Only the month number is taken from the combo item; the year always comes from the
		// spinner through Month.getMonth.
		Month monthFromComboBox = (Month) cboMonth.getSelectedItem();

		Month month = Month.getMonth(monthFromComboBox.getMonthNum(), year);
		return new IntervalForPeriod(month);
	    }
	} else {
	    // Frequencies other than null, 1 and 2 produce no interval.
	    return null;
	}
    }

    /**
     * Returns the quarter for the selected quarter button in quarterly mode, or the quarter
     * containing the selected month in monthly mode; it calls intValue() on frequencyForSalesTax,
     * so it must not run while that field is null.
     */
    private Quarter getQuarter() {
	if (frequencyForSalesTax.intValue() == 1) {
	    // Stays 0 when no quarter button is selected, and that 0 is passed on unchanged.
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
	} else if (frequencyForSalesTax.intValue() == 2) {
	    // In monthly mode the quarter is derived from the month number; month 5 of a year gives
	    // the quarter holding May of that year.
	    int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
	    Month month = (Month) cboMonth.getSelectedItem();
	    return Quarter.getQuarterForMonth(year, month.getMonthNum());

	} else {
	    return null;
	}
    }

    /**
     * The remaining table callbacks are empty, so selecting, clicking or dragging in the tables
     * has no effect in this dialog.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event,
	    HBObject selectedObject, HBObject selectedCellObject) {
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
	    HBObject selectedObject) {
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,
	    HBObject selectedObject) {
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
    }

    /**
     * Any date panel edit switches to custom range mode: clearing frequencyForSalesTax makes
     * getInterval() read the two date panels, and both period panels are hidden before the reload.
     */
    @Override
    public void datesWereChanged(int id, DateTime newDateTime) {
	frequencyForSalesTax = null;
	panelMonthly.setVisible(false);
	panelQuarterly.setVisible(false);
	search();
    }
}
