/*
 * A Swing dialog that shows sales tax, net sales, cash deposits and collected tax for one month,
 * one quarter, a whole year or a custom date range. The period comes from frequencyForSalesTax and
 * annualMode, which getInterval turns into an IntervalForPeriod. Every search, deposit,
 * transaction view, export and simple view reads its period through getInterval. search runs a
 * loader task behind a progress bar that fills three tables, then copies the cash totals into
 * three read-only fields. The true-versus-actual radio choice is saved as a store property, and
 * the tax table is redrawn whenever it changes.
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
 * Builds its widgets in buildGUI, sets the starting period in setupGUI and then attaches
 * listeners, so the starting selections do not each trigger a search. It acts as the callback for
 * its tables and for both date panels.
 */
public class DialogSalesTaxReportingV3 extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {

	private static final long serialVersionUID = 6357132227738058567L;
	/**
	 * Set in setupGUI to the monthly or quarterly heading, and read again by math when it appends
	 * a number to the title.
	 */
	private String TITLE = "";
	
	/**
	 * Holds a <SYSTEM_NAME> placeholder that the constructor replaces only when a user is given;
	 * showExplanantion displays the result as HTML, which is why it uses <br> tags.
	 */
	private String EXPLANATION = "When calculating Sales Tax, <SYSTEM_NAME> calculates the amount of tax for each transaction line item instead of doing it on the overall transaction. This allows a very fine-tuned amount of calculation "
			+ "on the tax. Given that different items have Sales Tax and others might not, this also prevents any rounding issues that could happen. In addition, "
			+ "if the tax calculated is 3.1 cents, we will always round up to the next penny, so 4 cents. This happens rarely, but ultimately it happens. Every POS system has "
			+ "a method of handling this, and we decided to implement the most granular solution, but then also provide you with both numbers so that you can make your own "
			+ "decision of which number you would like to use.<br><br>"
			+ "After all the transactions are done, we can go back and look at the sales from a very high level and calculate the overall tax at that time. The first step is to "
			+ "figure out the 'True Net Taxable' Sales. This is a calculation of all the items you sold that would receive this tax. Taking that number, we can apply the tax amount to "
			+ "the overall total. This removes all the rounding that occurs at the time of the transaction. The result is the 'True Tax Amount'.<br><br>"
			+ "That said, we did collect a different amount. This number is shown in the 'Actual Collected Tax Amount' column. Then working backwards, we can figure out what the number "
			+ "is that you would need to report to your tax agency for them to come up with the same number that we calculated. That is the 'Net Taxable to Report for Collected Tax'.<br><br>"
			+ "Finally, the difference between the 'True Net Taxable Sales' and 'Net Taxable to Report for Collected Tax' is shown in the last column, 'Over/Under Collected Amount'. "
			+ "Some states require you to report this as well.<br><br>"
			+ "You can pick how you want to pay taxes for your store. It is suggested to show your accountant your tax calculations as well as this explanation to get advice on which "
			+ "to choose. Whichever you choose to use, can be selected in the 'Net Taxable Sales Reporting' panel. This will highlight the columns in GREEN, and then also only show "
			+ "those numbers when using the 'Simple View'. The 'Simple View' is the window your employees will see when they check the Sales Tax screen. Only the owners receive all this data.";

	private Integer frequencyForSalesTax	= null;		//1=quarterly, 2=monthly, null=custom date range
	private boolean annualMode				= false;	//TRUE IF WE'RE CALCULATING FOR AN ENTIRE YEAR

	/**
	 * Root panel with a null layout; every child is placed with setBounds in buildGUI.
	 */
	private final HBPanel contentPanel			= new HBPanel(new Object());
	/**
	 * Gets its SpinnerListModel of year strings in setupGUI, and only in quarterly mode;
	 * getInterval and getQuarter parse its value back to an int.
	 */
	private JSpinner spinnerYearQuarterly		= new JSpinner();
	private HBButtonGroupForRadioButton groupQuarters	= new HBButtonGroupForRadioButton();
	
	/**
	 * Grouped in setupGUI so that only one quarter is selected; getQuarter maps the selected
	 * button to the numbers 1 to 4.
	 */
	private HBRadioButton btnQ1						= new HBRadioButton("Quarter 1");
	private HBRadioButton btnQ2						= new HBRadioButton("Quarter 2");
	private HBRadioButton btnQ3						= new HBRadioButton("Quarter 3");
	private HBRadioButton btnQ4						= new HBRadioButton("Quarter 4");
	
	private JSpinner spinnerYearMonthly				= new JSpinner();
	private JComboBox<Month> cboMonth				= new JComboBox<Month>();
	private HBLabel lblMonth						= new HBLabel("Month");
	private final JScrollPane scrollPaneBankDeposits= new JScrollPane();
	/**
	 * Created in buildGUI and refilled by the loader task on each search with the cash-handling
	 * entries for the period.
	 */
	private HBTable tableBankDeposits;
	/**
	 * Read-only fields overwritten after each search with cash sales, deposited cash and the
	 * amount still to deposit.
	 */
	private JTextField txtCashNeedToDeposit;
	private JTextField txtDepositedCash;
	private JTextField txtSalesCash;
	private HBPanel pCash					= new HBPanel(0);
	private HBButton btnOtherTaxes			= new HBButton("Pay Other Special Taxes");
	private HBLabel lblCopySalesTaxNote		= new HBLabel();
	/**
	 * The monthly and quarterly panels share the same spot in panelDate; setupGUI shows one of
	 * them and datesWereChanged hides both.
	 */
	private HBPanel panelMonthly			= new HBPanel("Monthly Sales Tax", true, true);
	private HBPanel panelQuarterly			= new HBPanel("Quarterly Sales Tax", true, true);
	/**
	 * Both annual buttons set the shared annualMode flag; each "View Monthly"/"View Quarterly"
	 * partner starts disabled and gets its text in buildGUI.
	 */
	private HBButton btnViewAnnualMonthly	= new HBButton("View Annual Report");
	private HBButton btnViewMonthly			= new HBButton("View Annual Report");
	private HBButton btnViewAnnualQuarterly	= new HBButton("View Annual Report");
	private HBButton btnViewQuarterly		= new HBButton("View Annual Report");
	/**
	 * Drive the custom date range: changing either one calls datesWereChanged, which clears
	 * frequencyForSalesTax so getInterval reads these panels.
	 */
	private PanelDateComponent panelDateStart	= new PanelDateComponent(1, (DateTime) null, true, true, false);
	private PanelDateComponent panelDateEnd		= new PanelDateComponent(2, (DateTime) null, true, true, true);
	/**
	 * Tax rows filled by the loader task; redrawn with updateAllRows when the reporting choice
	 * changes.
	 */
	private HBTable tableSalesTax;
	private HBTable tablePaymentsToNetSales;
	/**
	 * Ids assigned in setupGUI: true = 0 and actual = 1, which matches BooleanUtils.toInteger of
	 * the stored flag.
	 */
	private HBRadioButton rdReportingActual = new HBRadioButton("Use Actual Numbers For Reporting");
	private HBRadioButton rdReportingTrue 	= new HBRadioButton("Use True Numbers for Reporting");
	private HBButtonGroupForRadioButton groupReporting = new HBButtonGroupForRadioButton();
	
	/**
	 * Opens with no month or quarter, so setupGUI falls back to the current month in monthly mode.
	 */
	public DialogSalesTaxReportingV3(HBUser user) {
		this(user, null, null);
	}
	
	/**
	 * A non-null monthToLoad wins over quarterToLoad; passing only a quarter switches the dialog
	 * to quarterly mode.
	 */
	public DialogSalesTaxReportingV3(HBUser user, Month monthToLoad, Quarter quarterToLoad) {
		super(user);
		// Monthly is the default until setupGUI sees a quarter to load; null is reached only
		// later, through datesWereChanged.
		frequencyForSalesTax = 2; // monthly by default

		// Runs before setupGUI because setupGUI sets visibility, models and selections on
		// components created here.
		buildGUI();

		// With a null user only the bare layout is built: no listeners, no loaded data and an
		// empty title.
		if(user != null) {
			EXPLANATION = EXPLANATION.replaceAll("<SYSTEM_NAME>", SMoKEMetaData.getSystemName());
			setupGUI(monthToLoad, quarterToLoad);
			addListeners();
			
			//assign product types to line items that don't have one yet
			SmokeUtils.getDB().executeUpdateOrDelete("update transactionlineitem set producttypeid = (select producttype from cigar where id = transactionlineitem.itemid) where producttypeid is null");

			// First load of the data; it runs after the SQL above, which fills a missing
			// producttypeid on line items from the producttype of the cigar row with the same id.
			// Only rows still null are changed, so reopening the dialog leaves assigned rows
			// alone.
			search();
		}
	}

	/**
	 * Each period control re-runs search, which loads the data again through a progress bar, so
	 * every change of year, month or quarter causes a full reload.
	 */
	private void addListeners() {
		spinnerYearMonthly.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {search();}
		});
		
		cboMonth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {search();}
		});
		
		spinnerYearQuarterly.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {search();}
		});
		
		groupQuarters.addActionListenerToAll(new ActionListener() {
			public void actionPerformed(ActionEvent e) {search();}
		});
		
		// The reporting radios save the preference and redraw the table without searching again,
		// because only the way existing rows are shown changes.
		groupReporting.addActionListenerToAll(new ActionListener() {
			public void actionPerformed(ActionEvent e) {netTaxableSalesReportingChanged();}
		});
	}

	/**
	 * Fills the year choices, picks the starting period and shows the matching panel, then loads
	 * the saved reporting preference into the radio group.
	 */
	private void setupGUI(Month monthToLoad, Quarter quarterToLoad) {
		groupQuarters.add(btnQ1);
		groupQuarters.add(btnQ2);
		groupQuarters.add(btnQ3);
		groupQuarters.add(btnQ4);
		
		// Years run from the first year with sales up to the current year; if sales began three
		// years ago, the list has four entries.
		int firstYear 			= SmokeUtils.getFirstYearOfSales();
		int lastYear = new DateTime().getYear();
		
		ArrayList<String> years	= new ArrayList<String>(); 
		for(int y = firstYear; y <= lastYear; y++) {
			years.add(String.valueOf(y));
		}
		
		// SpinnerListModel takes an array, so the list is copied into a String[] in order.
		String[] yearsArray 	= new String[years.size()];
		int count = 0;
		for(String y : years) {
			yearsArray[count++] = y;
		}

		// Defaults are today's month name, year and quarter; a month or quarter passed in
		// overrides them.
		DateTime now 					= new DateTime();
		String currentMonth 			= Constants.TIME_FORMAT_MONTH.format(now.getMillis());
		int year 						= now.getYear();
		int quarter 					= Quarter.getQuarterNumberForDate(now);
		
		// The month is matched by its formatted name, and its year comes from the start of its
		// interval.
		if(monthToLoad != null) {
			frequencyForSalesTax = 2;
			currentMonth 				= Constants.TIME_FORMAT_MONTH.format(monthToLoad.getInterval().getStartMillis());
			year 						= monthToLoad.getInterval().getStart().getYear();
		} else if(quarterToLoad != null) {
			frequencyForSalesTax = 1;
			year = quarterToLoad.getInterval().getStart().getYear();
			quarter = quarterToLoad.getQuarter();
		}
		
		// In quarterly mode the spinner value is set as a string because the model holds strings;
		// a quarter outside 1 to 4 leaves no button selected.
		if(frequencyForSalesTax == 1) {
			panelQuarterly.setVisible(true);
			panelMonthly.setVisible(false);
			TITLE = "Quarterly Sales Tax Reporting";

			spinnerYearQuarterly.setModel(new SpinnerListModel(yearsArray));
			String yearQuarterly			= String.valueOf(year);
			spinnerYearQuarterly.setValue(yearQuarterly);
			
			if(quarter == 1) {
				btnQ1.setSelected(true);
			} else if(quarter == 2) {
				btnQ2.setSelected(true);
			} else if(quarter == 3) {
				btnQ3.setSelected(true);
			} else if(quarter == 4) {
				btnQ4.setSelected(true);
			}
		}
		
		else if(frequencyForSalesTax == 2) {
			panelQuarterly.setVisible(false);
			panelMonthly.setVisible(true);	
			TITLE = "Monthly Sales Tax Reporting";

			// Stays at index 0, the first item added, if no month name matches currentMonth.
			int monthToSelect = 0;
			
			for(Month month : Month.getMonths()) {
				cboMonth.addItem(month);

				if(month.getMonth().equals(currentMonth)) {
					// The combo index is the month number minus one; month number 3 selects index
					// 2.
					monthToSelect = month.getMonthNum() - 1;
				}
			}

			// The model is set before setValue, because setValue needs a value that is in the
			// list.
			spinnerYearMonthly.setModel(new SpinnerListModel(yearsArray));
			spinnerYearMonthly.setValue(String.valueOf(year));
			
			// Runs after all months are added, so the index exists; the combo listener is not
			// attached yet, so no search runs here.
			cboMonth.setSelectedIndex(monthToSelect);
		}
		
		setTitle(TITLE);
		
		// Actual is selected first, then replaced by the stored preference below.
		rdReportingActual.setSelected(true);
		rdReportingTrue.setId(0);
		rdReportingActual.setId(1);
		groupReporting.add(rdReportingActual);
		groupReporting.add(rdReportingTrue);
		// A missing property counts as true, so by default the actual numbers are used: true gives
		// toInteger 1, which selects rdReportingActual (id 1).
		boolean useActual = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_SALES_TAX_NET_TAXABLE_USE_ACTUAL_NUMBERS");
		int select = BooleanUtils.toInteger(useActual);
		// The group's listener is not attached yet, so this selection does not write the property
		// back.
		groupReporting.setSelectedButtonId(select, true);
	}

	/**
	 * Triggered by either reporting radio.
	 */
	private void netTaxableSalesReportingChanged() {
		// Stores the selected id, 0 for true and 1 for actual, under the same key that setupGUI
		// reads.
		SMoKEProperties.setValue("PROPERTY_SALES_TAX_NET_TAXABLE_USE_ACTUAL_NUMBERS", groupReporting.getSelectedButtonId());
		// Only the tax table is redrawn; the other tables and cash fields do not depend on this
		// choice.
		tableSalesTax.updateAllRows();
	}
	
	/**
	 * Lays out every widget with absolute bounds and wires the button actions; the period panels
	 * get their data and visibility later in setupGUI.
	 */
	private void buildGUI() {
		setBounds(1, 1, 1462, 766);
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
		// The spinner's text field is made read-only on the next line, so a year can only be
		// chosen from the model list; this keeps the Integer.parseInt in getInterval fed with
		// listed years.
		panelMonthly.add(spinnerYearMonthly);
		((JSpinner.DefaultEditor) spinnerYearMonthly.getEditor()).getTextField().setEditable(false);
		
		lblMonth.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMonth.setBounds(10, 71, 46, 21);
		panelMonthly.add(lblMonth);
		cboMonth.setFont(new Font("Consolas", Font.PLAIN, 25));
		cboMonth.setBounds(64, 72, 268, 55);
		panelMonthly.add(cboMonth);
		
		// Annual mode in the monthly panel disables the month combo, because getInterval ignores
		// the month while annualMode is true.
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
		
		// Goes back to a single month: the combo is enabled again and annualMode is cleared before
		// the reload.
		btnViewMonthly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cboMonth.setEnabled(true);
				btnViewAnnualMonthly.setEnabled(true);
				btnViewMonthly.setEnabled(false);
				annualMode = false;
				search();
			}
		});
		// Disabled at start because the dialog opens in single-month mode; its constructor text is
		// replaced just below.
		btnViewMonthly.setEnabled(false);
		btnViewMonthly.setText("View Monthly");
		btnViewMonthly.setFontSize(18);
		btnViewMonthly.setBounds(10, 138, 128, 37);
		panelMonthly.add(btnViewMonthly);
		
		// Built at the same spot as panelMonthly; setupGUI decides which of the two is visible.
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
		
		// Quarterly annual mode disables the four quarter buttons, because getInterval skips
		// getQuarter while annualMode is true.
		btnViewAnnualQuarterly.addActionListener(new ActionListener() {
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
		
		// Restores quarter selection and clears annualMode, mirroring the monthly pair.
		btnViewQuarterly.addActionListener(new ActionListener() {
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

		// Closes through close(), the same method used by the escape handling of the superclass.
		HBButton okButton = new HBButton("Close");
		okButton.setBounds(1146, 638, 278, 62);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		okButton.setActionCommand("OK");
		// Opens the cost-of-items dialog through payOtherTaxes.
		btnOtherTaxes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				payOtherTaxes();
			}
		});
		btnOtherTaxes.setBounds(1099, 51, 325, 62);
		contentPanel.add(btnOtherTaxes);

		HBPanel panelCashDeposited = new HBPanel("Cash Deposits For Period", true, true);
		panelCashDeposited.setBounds(15, 237, 627, 185);
		contentPanel.add(panelCashDeposited);
		panelCashDeposited.setLayout(null);
		
		// Shows cash sales minus deposited cash equals the amount still to deposit, using the red
		// "-" and "=" labels placed between the fields.
		pCash.setBounds(10, 18, 392, 104);
		panelCashDeposited.add(pCash);
		pCash.setLayout(null);
		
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

		// The three cash fields start at "0.0" and are read-only; search overwrites them with the
		// numbers for the period.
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
		
		HBButton btnRecordDeposit = new HBButton("Record Deposit");
		btnRecordDeposit.setBounds(10, 67, 373, 38);
		pCash.add(btnRecordDeposit);
		btnRecordDeposit.setFontSize(18);
		// Records a deposit for the current interval, then searches again so the deposit table and
		// fields update.
		btnRecordDeposit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recordBankDeposit();
			}
		});
		
		HBLabel lblCashDepositsNote = new HBLabel("<html>NOTE: This panel is just to show you the cash you recorded deposited to the bank. This "
				+ "should not be used in any calculations for determining your Sales Tax owed.");
		lblCashDepositsNote.setVerticalAlignment(SwingConstants.TOP);
		lblCashDepositsNote.setBounds(20, 129, 374, 45);
		panelCashDeposited.add(lblCashDepositsNote);
		lblCashDepositsNote.setHorizontalAlignment(SwingConstants.LEFT);
		lblCashDepositsNote.setFontColor(Constants.YELLOW);
		lblCashDepositsNote.setFontSize(12);
		scrollPaneBankDeposits.setBounds(404, 29, 212, 145);
		panelCashDeposited.add(scrollPaneBankDeposits);
		// The table and its metadata both use this dialog as the callback, whose table handlers do
		// nothing.
		tableBankDeposits = new HBTable(CashHandlingEntry.getMetaData(user, this, CashHandlingEntry.MDI_BASIC));
		scrollPaneBankDeposits.setViewportView(tableBankDeposits);
		
		lblCopySalesTaxNote.setBounds(15, 638, 617, 55);
		contentPanel.add(lblCopySalesTaxNote);
		lblCopySalesTaxNote.setVerticalAlignment(SwingConstants.BOTTOM);
		lblCopySalesTaxNote.setHorizontalAlignment(SwingConstants.CENTER);
		lblCopySalesTaxNote.setFontSize(15);
		
		HBPanel panelSalesTaxCollected = new HBPanel("Sales Tax Collected", true, true);
		panelSalesTaxCollected.setLayout(null);
		panelSalesTaxCollected.setBounds(15, 433, 1409, 194);
		contentPanel.add(panelSalesTaxCollected);
		
		JScrollPane spSalesTaxCollected = new JScrollPane();
		spSalesTaxCollected.setBounds(18, 22, 1381, 160);
		panelSalesTaxCollected.add(spSalesTaxCollected);
		
		panelDateStart.setBounds(421, 41, 221, 55);
		contentPanel.add(panelDateStart);
		
		panelDateEnd.setBounds(421, 101, 221, 55);
		contentPanel.add(panelDateEnd);
		
		// The date panels can be adjusted only when Utils.isThisStationDev() is true; otherwise
		// custom ranges cannot be chosen here.
		panelDateStart.setAdjustable(Utils.isThisStationDev());
		panelDateEnd.setAdjustable(Utils.isThisStationDev());
		// Any date change comes back through datesWereChanged.
		panelDateStart.setCallback(this);
		panelDateEnd.setCallback(this);
		
		// The "<br>" in the label relies on HBButton rendering HTML text.
		HBButton btnViewTransactionsForSelectedPeriod = new HBButton("View Transactions<br>for Selected Period");
		btnViewTransactionsForSelectedPeriod.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {viewAllTransactions();}
		});
		btnViewTransactionsForSelectedPeriod.setFontSize(18);
		btnViewTransactionsForSelectedPeriod.setBounds(425, 164, 213, 62);
		contentPanel.add(btnViewTransactionsForSelectedPeriod);
		
		// Writes the daily HTML report for the current interval.
		HBButton btnExport = new HBButton("Export");
		btnExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {salesTaxExport();}
		});
		btnExport.setBounds(1099, 124, 325, 62);
		contentPanel.add(btnExport);
		
		// An empty label that calls math on a double click.
		HBLabel lblMathTrigger = new HBLabel("");
		lblMathTrigger.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2) {
					math();
				}
			}
		});
		// Placed by absolute bounds; the x of 1700 lies past the 1462-pixel width set above.
		lblMathTrigger.setBounds(1700, 0, 9, 12);
		contentPanel.add(lblMathTrigger);
		
		HBLabel lblSalesTaxIs = new HBLabel("SALES TAX IS A WORK IN PROGRESS AND NOT COMPLETE. CHECK YOUR BANK STATEMENT AND ACCOUNTANT TO ENSURE YOU ARE PAYING PROPER AMOUNTS.");
		lblSalesTaxIs.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblSalesTaxIs.setFontSize(16);
		lblSalesTaxIs.setFontColor(Color.RED);
		lblSalesTaxIs.setHorizontalAlignment(SwingConstants.CENTER);
		lblSalesTaxIs.setBounds(21, 11, 1327, 29);
		contentPanel.add(lblSalesTaxIs);
		
		// The tax table's rows are supplied by the loader task in search.
		tableSalesTax = new HBTable(TaxNumbers.getMetaData(user, this, TaxNumbers.MDI_DOUG));
		spSalesTaxCollected.setViewportView(tableSalesTax);		
		
		HBPanel panelNetSalesCalculations = new HBPanel("Net Sales Calculations", true, true);
		panelNetSalesCalculations.setLayout(null);
		panelNetSalesCalculations.setBounds(652, 41, 437, 381);
		contentPanel.add(panelNetSalesCalculations);
		
		JScrollPane spNetSalesCalculations = new JScrollPane();
		spNetSalesCalculations.setBounds(18, 22, 405, 348);
		panelNetSalesCalculations.add(spNetSalesCalculations);
		
		// Net sales breakdown table, also filled by the loader task.
		tablePaymentsToNetSales	= new HBTable(HBCurrencyWithDescriptionAndPercentage.getMetaData(user, this, HBCurrencyWithDescriptionAndPercentage.MDI_BASIC));
		spNetSalesCalculations.setViewportView(tablePaymentsToNetSales);
		
		HBPanel panelNetTaxableSalesReporting = new HBPanel("Net Taxable Sales Reporting", true, true);
		panelNetTaxableSalesReporting.setLayout(null);
		panelNetTaxableSalesReporting.setBounds(1099, 197, 325, 225);
		contentPanel.add(panelNetTaxableSalesReporting);
		
		// Grouped and given their ids in setupGUI, not here.
		rdReportingActual.setBounds(21, 20, 265, 23);
		panelNetTaxableSalesReporting.add(rdReportingActual);
		
		rdReportingTrue.setBounds(21, 44, 265, 23);
		panelNetTaxableSalesReporting.add(rdReportingTrue);
		
		// The constructor text is replaced by setText below; it opens the simple view.
		HBButton btnViewSimpleView = new HBButton("Close");
		
		btnViewSimpleView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {viewSimpleView();}
		});
		btnViewSimpleView.setText("View Simple View");
		
		btnViewSimpleView.setActionCommand("OK");
		btnViewSimpleView.setBounds(21, 68, 283, 47);
		panelNetTaxableSalesReporting.add(btnViewSimpleView);
		
		HBLabel lblNetTaxableNote = new HBLabel("<html>NOTE: Any user that is NOT an Admin User will see the Simple View for Sales Tax. Your "
				+ "selection of True or Actual Net Taxable Numbers are the numbers displayed in the Simple View.");
		lblNetTaxableNote.setVerticalAlignment(SwingConstants.TOP);
		lblNetTaxableNote.setHorizontalAlignment(SwingConstants.LEFT);
		lblNetTaxableNote.setFontSize(12);
		lblNetTaxableNote.setFontColor(new Color(229, 218, 61));
		lblNetTaxableNote.setBounds(21, 120, 283, 60);
		panelNetTaxableSalesReporting.add(lblNetTaxableNote);
		
		// Shows EXPLANATION in a text dialog.
		HBButton btnWhatIsTrueVsActual = new HBButton("What is TRUE vs ACTUAL?");
		btnWhatIsTrueVsActual.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showExplanantion();
			}
		});
		btnWhatIsTrueVsActual.setSmallButton();
		btnWhatIsTrueVsActual.setBounds(21, 182, 283, 32);
		panelNetTaxableSalesReporting.add(btnWhatIsTrueVsActual);
		
		// Opens the fixed list of tax rules.
		HBButton btnViewTaxRules = new HBButton("View<br>Tax Rules");
		btnViewTaxRules.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {viewTaxRules();}
		});
		btnViewTaxRules.setBounds(923, 638, 213, 62);
		contentPanel.add(btnViewTaxRules);
	}

	/**
	 * Builds the rules as one string with "\r\n\r\n" between rules and shows it in a text dialog.
	 */
	protected void viewTaxRules() {
		String s = "";
		
		s += "- Tax is calculated at the transaction line item and rounded up at the transaction line item. Once rounded, "
				+ "each line is added up to calculate the total.\r\n\r\n"
				+ "- All tax amounts are rounded up if they are over a 100th of a penny. For example, if the tax amount is "
				+ "a total of $2.0301, that gets rounded up to the next penny, so it would be $2.04.\r\n\r\n"
				+ "- A transaction with a partial comp does not get a tax exemption, not even for the portion of the partial "
				+ "comp.\r\n\r\n"
				+ "- Transactions that are FULLY comped are exempt from tax.\r\n\r\n"
				+ "- When a 'Customer Discount' is added it's own line, it is removed from the Gross Sales for that transaction, "
				+ "which means there is no payment. Given that, they are not in these calculations since we start our calculations "
				+ "with the total payments received. Coupons are handled the exact same way." + "\r\n\r\n";

		// The text dialog is located relative to this dialog before it is shown.
		DialogTextInput d = new DialogTextInput(user, "TAX RULES", "TAX RULES", s, false, false, false, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * EXPLANATION already has the system name filled in when a user was given to the constructor.
	 */
	protected void showExplanantion() {
		DialogTextInput dialog = new DialogTextInput(user, "Sales Tax - True vs. Actual Explanation", "Sales Tax<br>True vs. Actual Explanation", EXPLANATION, false, false, false,null);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * Opens the employee view for the month of the current interval, with no quarter.
	 */
	private void viewSimpleView() {
		IntervalForPeriod ifp = getInterval();
		
		// The quarter argument is always null, so the simple view opens on the month taken from
		// the interval.
		DialogSalesTaxReportingV3Simple d = new DialogSalesTaxReportingV3Simple(user, ifp.getMonth(), null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * Opens the transaction list for the start and end of the current period.
	 */
	private void viewAllTransactions() {
		IntervalForPeriod ifp = getInterval();
		DialogTransactions d = new DialogTransactions(user, ifp.getStart(), ifp.getEnd());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// Runs search again after the transactions dialog's setVisible returns, so the figures are
		// reloaded.
		search();
	}
	
	/**
	 * Records a cash deposit for the selected interval through SmokeUtils.depositCashSales.
	 */
	private void recordBankDeposit() {
		IntervalForPeriod ifp = getInterval();
		SmokeUtils.depositCashSales(user, this, ifp, null);
		// Reloads so the new deposit shows in the table and in the Deposited Cash and Need to
		// Deposit fields.
		search();
	}
	
	/**
	 * The wait cursor stays on while the cost-of-items dialog is built and shown, and is reset
	 * after its setVisible returns.
	 */
	private void payOtherTaxes() {
		Utils.setWaitCursor(this);
		DialogCostOfItemsSoldForRangeAndProductTypes d = new DialogCostOfItemsSoldForRangeAndProductTypes(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Utils.setDefaultCursor(this);
	}
	
	/**
	 * Disposes of the dialog and hides it.
	 */
	@Override
	protected void close() {
		dispose();
		setVisible(false);
	}

	/**
	 * The annotation covers the unchecked operations in this method.
	 */
	@SuppressWarnings("unchecked")
	private void search() {
		// The task gets the current interval and the three tables it fills; the interval is
		// computed once here, so later changes do not affect a search already running.
		TaskSalesTaxLoaderTaskForProgressBarDoug task = new TaskSalesTaxLoaderTaskForProgressBarDoug(true, getInterval(), tablePaymentsToNetSales, tableSalesTax, tableBankDeposits);
		// The progress bar dialog runs the task.
		DialogProgressBar d = new DialogProgressBar(user, task);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		// The results are read after the progress dialog's setVisible returns; the three fields
		// show raw String.valueOf numbers, not currency formatting.
		SalesNumbersForPeriod snfp	= task.getSalesNumbersForPeriod();
		txtCashNeedToDeposit.setText(String.valueOf(snfp.getCashNeedToDeposit()));
		txtDepositedCash.setText(String.valueOf(snfp.getCashTotalBankDeposits()));
		txtSalesCash.setText(String.valueOf(snfp.getCash()));
	}
	
	/**
	 * Asks for a number with DialogDoubleInput and, for a number it can parse, appends a computed
	 * value to TITLE in the window title.
	 */
	private void math() {
		DialogDoubleInput d	= new DialogDoubleInput(user, "ERR",null,0,0.0,null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Double p = d.getInputtedDouble();
		
		if(p != null) {
			String s = "";
			
			try {
				double gross 	= Double.parseDouble(s);
				gross 			= Utils.round(gross * (p / 100));
				setTitle(TITLE + " " + Utils.formatNumberWithCommas(gross));
			} catch (NumberFormatException e) {}
		}
	}
	
	/**
	 * Builds an HTML report with one row per day of the interval and a bold totals row, writes it
	 * to a file and opens it.
	 */
	private void salesTaxExport() {
		Utils.setWaitCursor(this);
		IntervalForPeriod ifp = getInterval();
		DateTime day		= ifp.getStart();
		DateTime end		= ifp.getEnd();
		// The header lines are the store's name and address, then the report name and the date
		// range.
		HTMLEmail html 		= new HTMLEmail();
		Store s 			= SmokeUtils.getStore();
		
		html.addLine(s.getName(), 0, false, null, null);
		html.addLine(s.getStreetAddress(), 0, false, null, null);
		html.addLine(s.getCityState() + " " + s.getZip(), 0, false, null, null);
		html.addLineBreak();
		html.addLineBreak();
		html.addLine("Sales Tax Reporting", 0,false, null, null);
		html.addLine(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(ifp.getStart().getMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(ifp.getEnd().getMillis()), 0,false, null, null);
		html.addLineBreak();
		html.addLineBreak();
		html.addLineBreak();
		
		// The three lists are parallel: one header, one width and one alignment for each of the
		// four columns.
		LinkedList<String> header		= new LinkedList<String>();		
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
		columnAlignments.add(SwingConstants.LEFT);
		columnAlignments.add(SwingConstants.CENTER);
		columnAlignments.add(SwingConstants.RIGHT);
		columnAlignments.add(SwingConstants.RIGHT);
		HTMLTable t						= new HTMLTable(header, columnWidths, columnAlignments);
		
		int tTransCount		= 0;
		double tSales		= 0.0;
		double tTax			= 0.0;
		
		// Steps one day at a time from the interval start while it is before the end; a 30-day
		// month gives 30 daily rows and then the totals row.
		while(day.isBefore(end)) {
			// Each row is bounded by the start and end of its own day, so the day's numbers do not
			// overlap the next day.
			DateTime dateStart	= Utils.getStartOfDayForDate(day);
			DateTime dateEnd	= Utils.getEndOfDayForDate(day);
			IntervalForPeriod dayInterval	= new IntervalForPeriod(dateStart, dateEnd);
			LOGGER.info(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(dateStart.getMillis()));
			
			// Sales numbers are computed separately for each day, so long ranges make one
			// computation per day.
			SalesNumbersForPeriod dailyNumbers = new SalesNumbersForPeriod(dayInterval);
			
			LinkedList<Object> row			= new LinkedList<Object>();
			row.add(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(dateStart.getMillis()));
			row.add(dailyNumbers.getTransactionCount());
			row.add(Constants.CURRENCY.format(dailyNumbers.getTotalSales()));
			row.add(Constants.CURRENCY.format(dailyNumbers.getTax()));
			
			// The totals are summed from the same daily values shown in the rows, so the last row
			// equals the sum of the rows above it.
			tTransCount 	+= dailyNumbers.getTransactionCount();
			tSales 			+= dailyNumbers.getTotalSales();
			tTax			+= dailyNumbers.getTax();
			t.addRow(row);
			
			// plusDays returns a new DateTime, so day must be reassigned for the loop to move
			// forward.
			day = day.plusDays(1);
		}
		
		// The totals cells are wrapped in <b> tags so the HTML shows them in bold.
		LinkedList<Object> row		= new LinkedList<Object>();
		row.add("<b>Totals</b>");
		row.add("<b>" + tTransCount + "</b>");
		row.add("<b>" + Constants.CURRENCY.format(tSales) + "</b>");
		row.add("<b>" + Constants.CURRENCY.format(tTax) + "</b>");
		t.addRow(row);
		
		html.addTable(t);
		html.addLineBreak();
		html.addLineBreak();
		html.addLine("Report Creation Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis()));

		// The file name uses the current millisecond time, so each export gets its own file under
		// ./data/reports, relative to the working directory.
		File file			= new File("./data/reports/SalesTaxReport-" + System.currentTimeMillis() + ".html");
		Utils.writeString(file, html.getEmailContent(false));
		// The cursor is reset before the file is handed to the system's default program.
		Utils.setDefaultCursor(this);
		Utils.openAFileWithSystemDefaultProgram(file);
	}
	
	/**
	 * Turns the current controls into a period: custom dates when frequencyForSalesTax is null,
	 * otherwise a whole year in annual mode, else the selected quarter or month.
	 */
	private IntervalForPeriod getInterval() {
		// frequencyForSalesTax is null only after datesWereChanged, so the two date panels then
		// define the range.
		if(frequencyForSalesTax == null) {
			return new IntervalForPeriod(panelDateStart.getDateTime(), panelDateEnd.getDateTime());
		} else if(frequencyForSalesTax == 1) {
			// Spinner values are strings from a SpinnerListModel, so they are parsed to int here.
			int year 			= Integer.parseInt(spinnerYearQuarterly.getValue().toString());		
			
			// Annual mode takes precedence over the selected quarter.
			if(annualMode) {
				return new IntervalForPeriod(year);
			}

			// The quarter comes from the radio buttons and the quarterly year spinner.
			Quarter quarter 	= getQuarter();
			return new IntervalForPeriod(quarter);
		} else if(frequencyForSalesTax == 2) {
			// Monthly mode reads its year from the monthly spinner.
			int year 			= Integer.parseInt(spinnerYearMonthly.getValue().toString());
			
			if(annualMode) {
				return new IntervalForPeriod(year);
			}

			// The combo item gives only the month number; the Month is rebuilt with the year from
			// the spinner, so changing the year alone changes the interval.
			Month monthFromComboBox		= (Month) cboMonth.getSelectedItem();
			Month month 		= Month.getMonth(monthFromComboBox.getMonthNum(), year);
			return new IntervalForPeriod(month);
		}

		// Reached only when frequencyForSalesTax holds a value other than null, 1 or 2.
		return null;
	}
	
	/**
	 * Returns the selected quarter in quarterly mode, or the quarter containing the selected month
	 * in monthly mode, and null otherwise.
	 */
	private Quarter getQuarter() {
		if(frequencyForSalesTax == 1) {
			// Stays 0 if no quarter button is selected, and that 0 is passed on to
			// getQuarterForQuarterNumber.
			int q = 0;
			if(btnQ1.isSelected()) {
				q = 1;
			} else if(btnQ2.isSelected()) {
				q = 2;
			} else if(btnQ3.isSelected()) {
				q = 3;
			} else if(btnQ4.isSelected()) {
				q = 4;
			}
			int year			= Integer.parseInt(spinnerYearQuarterly.getValue().toString());
			return Quarter.getQuarterForQuarterNumber(year, q);
		} else if(frequencyForSalesTax == 2) {
			// In monthly mode the quarter follows from the year spinner and the month number;
			// month 5 is in quarter 2.
			int year 			= Integer.parseInt(spinnerYearMonthly.getValue().toString());
			Month month			= (Month) cboMonth.getSelectedItem();
			return Quarter.getQuarterForMonth(year, month.getMonthNum());
		}
			
		// Null when the dialog is in custom-range mode.
		return null;
	}
	
	/**
	 * The table callbacks have empty bodies, so selecting or clicking rows in the three tables
	 * does nothing.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	/**
	 * Called by either date panel; the id telling start from end is not used.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// Switches to custom-range mode; nothing in the dialog sets a period mode again
		// afterwards.
		frequencyForSalesTax = null;
		// Both period panels are hidden because their controls no longer define the interval.
		panelMonthly.setVisible(false);
		panelQuarterly.setVisible(false);
		// Reloads with the range from the two date panels.
		search();
	}
}
