/*
 * Shows a sales tax report for one month or one quarter, chosen with a year spinner plus a month
 * combo box or quarter radio buttons. The constructor lays out the fixed-position widgets, fills
 * the pickers from the starting period, creates the two tables, attaches listeners and then loads
 * once. Every later change to the pickers calls search(), which turns the current selection into
 * an IntervalForPeriod through getInterval() and hands it, with both tables, to a loader task run
 * under a progress dialog. The frequencyForSalesTax field decides which picker panel is shown and
 * which widgets getInterval() and getQuarter() read.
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
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.SalesNumbersForPeriod;
import com.solvitor.smoke.pos.data.transaction.TaxNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogItemSalesSimple;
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
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogSalesTaxReportingV4Simple extends SMoKEDialogWithEscape implements CallbackHBTable, 
CallbackRefreshAfterDateChange {

	private static final long serialVersionUID = -6027667863896708714L;

	/**
	 * Opens the dialog on its own for the user returned by SystemAccess.getKosta().
	 */
	public static void main (String...args) {
		DialogSalesTaxReportingV4Simple  d = new DialogSalesTaxReportingV4Simple(SystemAccess.getKosta());
		d.setVisible(true);
	}

	private String TITLE = "";

	// 1 = quarterly, 2 = monthly
	private Integer frequencyForSalesTax = null;
	/**
	 * When true, getInterval() returns the whole year from the visible spinner instead of a single
	 * month or quarter.
	 */
	private boolean annualMode = false;

	/**
	 * Read by viewNonTaxable() for the non-taxable items and their period.
	 */
	private SalesNumbersForPeriod stfp = null;

	/**
	 * <b>Instantiates a new dialog sales tax reporting v4.</b>
	 * 
	 * @param user
	 */
	public DialogSalesTaxReportingV4Simple(HBUser user) {
		this(user, null, null);
	}

	/**
	 * Monthly is the default; setupGUI() switches to quarterly only when a quarter is given and no
	 * month is given.
	 */
	public DialogSalesTaxReportingV4Simple(HBUser user, Month monthToLoad, Quarter quarterToLoad) {
		super(user);
		this.frequencyForSalesTax = 2;

		// buildGUI() runs even with a null user, so the widgets exist; loading and listener wiring
		// happen only with a user.
		buildGUI();
		if (user != null) {
			// setupGUI() runs before addListeners(), so setting the spinner values and the combo
			// index here does not start a search for each change.
			setupGUI(monthToLoad, quarterToLoad);
			// Tables must exist before search(), because search() passes them to the loader task.
			buildTables();
			addListeners();
			// Fills every transactionlineitem row with a null producttypeid from the producttype
			// of the cigar row whose id matches its itemid, before the first search().
			SmokeUtils.getDB().executeUpdateOrDelete(
					"update transactionlineitem set producttypeid = (select producttype from cigar where id = transactionlineitem.itemid) where producttypeid is null");
			search();
		}
	}

	/**
	 * Both tables report their events back to this dialog through CallbackHBTable.
	 */
	private void buildTables() {
		tableSalesTax = new HBTable(TaxNumbers.getMetaData(user, this, TaxNumbers.MDI_DOUG_SIMPLE));
		spSalesTax.setViewportView(tableSalesTax);
		
		tableCalculations = new HBTable(HBCurrencyWithDescriptionAndPercentage.getMetaData(user, this, HBCurrencyWithDescriptionAndPercentage.MDI_BASIC));
		spCalculations.setViewportView(tableCalculations);
	}

	private void addListeners() {

		// Each picker triggers a full reload, so a change to the year and then the month runs two
		// searches.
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
			public void stateChanged(ChangeEvent arg0) {
				search();
			}
		});

		groupQuarters.addActionListenerToAll(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
	}

	/**
	 * A month to load takes precedence over a quarter to load; with neither, the current month,
	 * quarter and year are used.
	 */
	private void setupGUI(Month monthToLoad, Quarter quarterToLoad) {

		groupQuarters.add(btnQ1);
		groupQuarters.add(btnQ2);
		groupQuarters.add(btnQ3);
		groupQuarters.add(btnQ4);
		
		int firstYear = SmokeUtils.getFirstYearOfSales();
		int lastYear = new DateTime().getYear();
		
		ArrayList<String> years = new ArrayList<String>();
		// The list runs from the first year with sales to the current year inclusive, giving
		// lastYear - firstYear + 1 entries.
		for (int y = firstYear; y <= lastYear; y++) {
			years.add(String.valueOf(y));
		}
		
		String yearsArray[] = new String[years.size()];
		int count = 0;
		for (String y : years) {
			yearsArray[count++] = y;
		}
		
		// The pickers start at today's month, quarter and year unless a period to load replaces
		// them below.
		DateTime now = new DateTime();
		String currentMonth = Constants.TIME_FORMAT_MONTH.format(now.getMillis());
		int year = now.getYear();
		int quarter = Quarter.getQuarterNumberForDate(now);
		if (monthToLoad != null) {
			frequencyForSalesTax = 2;
			currentMonth = Constants.TIME_FORMAT_MONTH.format(monthToLoad.getInterval().getStartMillis());
			year = monthToLoad.getInterval().getStart().getYear();
		} else if (quarterToLoad != null) {
			frequencyForSalesTax = 1;
			year = quarterToLoad.getInterval().getStart().getYear();
			quarter = quarterToLoad.getQuarter();
		}
		if (frequencyForSalesTax == 1) {
			panelQuarterly.setVisible(true);
			panelMonthly.setVisible(false);
			TITLE = "Quarterly Sales Tax Reporting";
			// The spinner uses a SpinnerListModel of strings, so the value set must be a string
			// from that list; here it is the year as text.
			spinnerYearQuarterly.setModel(new SpinnerListModel(yearsArray)); 
			String yearQuarterly = String.valueOf(year);
			spinnerYearQuarterly.setValue(yearQuarterly);
			// A quarter number outside 1 to 4 leaves every radio button unselected.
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
			TITLE = "Monthly Sales Tax Reporting";

			int monthToSelect = 0;
			// The index assumes Month.getMonths() lists months in number order, so month 3 maps to
			// index 2; if no name matches, index 0 is selected.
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
	}


	private final HBPanel contentPanel = new HBPanel(new Object()); 
	private JSpinner spinnerYearQuarterly = new JSpinner();

	private HBButtonGroupForRadioButton groupQuarters = new HBButtonGroupForRadioButton();
	private HBRadioButton btnQ1 = new HBRadioButton("Quarter 1");
	private HBRadioButton btnQ2 = new HBRadioButton("Quarter 2");
	private HBRadioButton btnQ3 = new HBRadioButton("Quarter 3");
	private HBRadioButton btnQ4 = new HBRadioButton("Quarter 4");;


	private JSpinner spinnerYearMonthly = new JSpinner();
	private JComboBox<Month> cboMonth = new JComboBox<Month>();

	private HBLabel lblMonth = new HBLabel("Month");

	private HBPanel panelMonthly = new HBPanel("Monthly Sales Tax", true, true);
	private HBPanel panelQuarterly = new HBPanel("Quarterly Sales Tax", true, true);
	private HBTable tableSalesTax;

	private HBTable tableCalculations;

	private JScrollPane spSalesTax = new JScrollPane();
	private JScrollPane spCalculations = new JScrollPane();

	/**
	 * Uses null layouts and absolute bounds throughout; the monthly and quarterly panels occupy
	 * the same spot in panelDate, and setupGUI() shows only one of them.
	 */
	private void buildGUI() {
		setBounds(1, 1, 902, 660);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBPanel panelDate = new HBPanel(0);
		panelDate.setBounds(21, 76, 396, 144);
		contentPanel.add(panelDate);
		panelDate.setLayout(null);
		panelMonthly.setBounds(0, 0, 396, 145);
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

			panelQuarterly.setBounds(0, 0, 386, 145);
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
			((JSpinner.DefaultEditor)spinnerYearQuarterly.getEditor()).getTextField().setEditable(false);
			
			HBButton okButton = new HBButton("Close");
			okButton.setBounds(21, 533, 843, 62);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});
			okButton.setActionCommand("OK");
			
			HBPanel panelSalesTaxCollected = new HBPanel("Sales Tax Collected", true, true);
			panelSalesTaxCollected.setLayout(null);
			panelSalesTaxCollected.setBounds(21, 328, 843, 194);
			contentPanel.add(panelSalesTaxCollected);

			spSalesTax.setBounds(18, 22, 811, 160);
			panelSalesTaxCollected.add(spSalesTax);
			
			// Double-clicking this empty label opens math().
			HBLabel btnNewButton = new HBLabel("");
			btnNewButton.addMouseListener(new MouseListener() {
				@Override
				public void mouseReleased(MouseEvent arg0) {}
				@Override
				public void mousePressed(MouseEvent arg0) {}
				@Override
				public void mouseExited(MouseEvent arg0) {}
				@Override
				public void mouseEntered(MouseEvent arg0) {}
				@Override
				public void mouseClicked(MouseEvent arg0) {
					if (arg0.getClickCount() == 2) {
						math();
					}
				}
			});
			btnNewButton.setBounds(1706, 35, 9, 12);
			contentPanel.add(btnNewButton);
			
			HBLabel lblSalesTaxIs = new HBLabel(true, "<center>SALES TAX IS A WORK IN PROGRESS AND NOT COMPLETE. CHECK "
					+ "YOUR BANK STATEMENT AND ACCOUNTANT TO ENSURE YOU ARE PAYING PROPER AMOUNTS.");
			lblSalesTaxIs.setFont(new Font("Tahoma", Font.BOLD, 14));
			lblSalesTaxIs.setFontSize(20);
			lblSalesTaxIs.setFontColor(Color.RED);
			lblSalesTaxIs.setHorizontalAlignment(SwingConstants.CENTER);
			lblSalesTaxIs.setBounds(21, 11, 837, 62);
			contentPanel.add(lblSalesTaxIs);
			
			HBPanel panelSalesTaxCollected_1 = new HBPanel("Net Sales Calculations", true, true);
			panelSalesTaxCollected_1.setLayout(null);
			panelSalesTaxCollected_1.setBounds(427, 76, 437, 241);
			contentPanel.add(panelSalesTaxCollected_1);
			
			spCalculations.setBounds(18, 22, 405, 204);
			panelSalesTaxCollected_1.add(spCalculations);
				
	}

	/**
	 * Shows the transactions in the current interval whose payment types are the two comp types,
	 * then reloads the figures.
	 */
	private void viewAllComped() {
		IntervalForPeriod ifp = getInterval();
		ArrayList<String> paymentTypesToSelect = new ArrayList<String>();
		paymentTypesToSelect.add("Comp Employee");
		paymentTypesToSelect.add("Comp Store");
		DialogTransactions d = new DialogTransactions(user, ifp.getStart(), ifp.getEnd(), paymentTypesToSelect);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		search();
	}

	/**
	 * Shows the current interval's transactions for every tax-exempt organisation, then reloads.
	 */
	private void viewTaxExemptTransactions() {
		IntervalForPeriod ifp = getInterval();
		DialogTransactions d = new DialogTransactions(user, ifp.getStart(), ifp.getEnd(), null, Constants.ALL_TAX_EXEMPT_ORGS);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		search();
	}

	/**
	 * Reloads only if the item dialog reports that something changed.
	 */
	private void viewNonTaxable() {
		DialogItemSalesSimple d = new DialogItemSalesSimple(user, stfp.getNonTaxables(), stfp.getIfp());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		if (d.isChanged()) {
			search();
		}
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
	 * Builds a new loader task for the current interval each time; DialogProgressBar runs it and
	 * fills the calculations and sales tax tables.
	 */
	private void search() {
		// perform loading of the data.   
		TaskSalesTaxLoaderTaskForProgressBarV4 task = new TaskSalesTaxLoaderTaskForProgressBarV4(false, getInterval(), tableCalculations, tableSalesTax,  null);
		DialogProgressBar d = new DialogProgressBar(user, task); 
		d.setLocationRelativeTo(this);
		d.setVisible(true);

	}
	
	/**
	 * Prompts for a number p used as a percentage of the parsed gross, rounded with Utils.round
	 * and appended to the title. For example, p = 7.5 multiplies by 0.075. A NumberFormatException
	 * is swallowed and leaves the title unchanged; a null input does nothing.
	 */
	private void math() {
		DialogDoubleInput d = new DialogDoubleInput(user, "ERR", null, Integer.valueOf(0), Double.valueOf(0.0), null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Double p = d.getInputtedDouble();
		if (p != null) {  
	
			String s = "";
			try {
				double gross = Double.parseDouble(s);
				gross = Utils.round(gross * (p.doubleValue() / 100D));
				setTitle(TITLE + " " + Utils.formatNumberWithCommas(gross));
			} catch (NumberFormatException e) {}
		}
	}

	/**
	 * Returns null when frequencyForSalesTax is null or has a value other than 1 or 2; otherwise
	 * the interval comes from the panel that frequency selects.
	 */
	private IntervalForPeriod getInterval() {
		if (frequencyForSalesTax == null) {
			return null;
		}
		if (frequencyForSalesTax == 1) {
			// The year is needed here only in annual mode; otherwise getQuarter() reads the
			// spinner again.
			int year = Integer.parseInt(spinnerYearQuarterly.getValue().toString());
			if (annualMode) {
				return new IntervalForPeriod(year);
			} else {
				Quarter quarter = getQuarter();
				return new IntervalForPeriod(quarter);
			}
		} else if (frequencyForSalesTax == 2) {
			int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
			if (annualMode) {
				return new IntervalForPeriod(year);
			} else {
				// The combo entry supplies only the month number, and Month.getMonth pairs it with
				// the spinner year.
				Month monthFromComboBox = (Month) cboMonth.getSelectedItem();
				Month month = Month.getMonth(monthFromComboBox.getMonthNum(), year);
				return new IntervalForPeriod(month);
			}
		} else {
			return null;
		}
	}

	/**
	 * In quarterly mode the quarter comes from the selected radio button, and 0 is passed on when
	 * none is selected. In monthly mode it is the quarter that contains the chosen month and year.
	 */
	private Quarter getQuarter() {
		if (frequencyForSalesTax == 1) {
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
			int year = Integer.parseInt(spinnerYearQuarterly.getValue().toString());
			return Quarter.getQuarterForQuarterNumber(year, q);
		} else if (frequencyForSalesTax == 2) {
			int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
			Month month = (Month) cboMonth.getSelectedItem();
			return Quarter.getQuarterForMonth(year, month.getMonthNum());
		} else {
			return null;
		}
	}

	/**
	 * The tables' selection, click and drag callbacks are left empty, so table interaction does
	 * not change the report.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		frequencyForSalesTax = null;
		panelMonthly.setVisible(false);
		panelQuarterly.setVisible(false);
		search();
	}
}
