/*
 * Shows a dialog that reports sales tax and net sales for one month or one quarter, picked with a
 * year spinner plus a month combo or quarter radio buttons. The constructor builds the fixed
 * layout, then, when a user is given, presets the selectors, attaches listeners and runs a first
 * load. Every change of year, month or quarter calls search, which turns the selectors into an
 * interval and hands it and both tables to a loader task shown in a progress dialog. The field
 * frequencyForSalesTax, 1 for quarterly and 2 for monthly, decides which panel is visible and
 * which selectors getInterval and getQuarter read.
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

public class DialogSalesTaxReportingV3Simple extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange{

	private static final long serialVersionUID = -6027667863896708714L;

	/**
	 * Opens the dialog with a user from SystemAccess, so the full path runs, including the
	 * database update and the first search.
	 */
	public static void main(String... args){
		
		DialogSalesTaxReportingV3Simple d = new DialogSalesTaxReportingV3Simple(SystemAccess.getKosta());
		d.setVisible(true);
	}

	/**
	 * Set by setupGUI to the monthly or quarterly heading and reused by math as the prefix when it
	 * rewrites the title.
	 */
	private String TITLE = "";
		
	/**
	 * 1 means quarterly and 2 means monthly; null, set by datesWereChanged, makes getInterval and
	 * getQuarter return null.
	 */
	private Integer frequencyForSalesTax = null;
	
	/**
	 * When true, getInterval returns a whole-year interval for the spinner's year instead of a
	 * month or quarter.
	 */
	private boolean annualMode = false;
	
	/**
	 * Read by viewNonTaxable for its non-taxable items and interval.
	 */
	private SalesNumbersForPeriod stfp = null;
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	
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
	 * The monthly and quarterly panels sit at the same spot inside panelDate, so only one is made
	 * visible at a time.
	 */
	private HBPanel panelMonthly = new HBPanel("Monthly Sales Tax", true, true);
	private HBPanel panelQuarterly = new HBPanel("Quarterly Sales Tax", true, true);
	
	private HBTable tableSalesTax;
	private HBTable tablePaymentsToNetSales;
	
	public DialogSalesTaxReportingV3Simple(HBUser user) {
		this(user, null, null);
	}

	/**
	 * Monthly mode is the default; a non-null month forces monthly and a non-null quarter forces
	 * quarterly, and the month wins if both are given. With a null user only the layout is built:
	 * no listeners, no presets and no search.
	 */
	public DialogSalesTaxReportingV3Simple(HBUser user, Month monthToLoad, Quarter quarterToLoad){
		
		super(user);
		
		
		frequencyForSalesTax = 2;
		buildGUI();
		
		if (user != null){
			// Presets run before listeners are attached, so filling the combo and setting spinner
			// values does not fire a search for each change.
			setupGUI(monthToLoad, quarterToLoad);
			addListeners();
			
			// Backfill missing product types on line items before loading the report
			SmokeUtils.getDB().executeUpdateOrDelete("update transactionlineitem set producttypeid = (select producttype from cigar where id = transactionlineitem.itemid) where producttypeid is null");
			
			// Runs after the product-type update so the first report sees the filled-in product
			// types.
			search();
			
		}
	}
	
	/**
	 * Each of the four selectors reruns search on any change, so one click triggers one full
	 * reload through the progress dialog.
	 */
	private void addListeners(){
		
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
		groupQuarters.addActionListenerToAll(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
	}
	/**
	 * The year list runs from the first year of sales through the current year inclusive; for
	 * example, 2019 to 2022 gives "2019" through "2022" as strings. SpinnerListModel throws
	 * IllegalArgumentException for an empty list or for a setValue outside the list, so a preset
	 * year outside this range fails here.
	 */
	private void setupGUI(Month monthToLoad, Quarter quarterToLoad){

		// The radio buttons join the group before one is selected, so selecting one clears the
		// others.
		groupQuarters.add(btnQ1);
		groupQuarters.add(btnQ2);
		groupQuarters.add(btnQ3);
		groupQuarters.add(btnQ4);
		
		int firstYear = SmokeUtils.getFirstYearOfSales();
		int lastYear = new DateTime().getYear();
		
		ArrayList<String> years = new ArrayList<String>();
		
		for (int y = firstYear; y <= lastYear; y++){
			
			years.add(String.valueOf(y));
		}
		
		String[] yearsArray = new String[years.size()];
		
		int count = 0;
		
		for (String y: years){
			
			yearsArray[count++] = y; 
		}
		
		DateTime now = new DateTime();
		
		//quarterly or monthly?
		//what month?
		//what year?
		
		String currentMonth = Constants.TIME_FORMAT_MONTH.format(now.getMillis());
		int year = now.getYear();
		// Defaults to the current month and quarter unless a month or quarter to load overrides
		// them below.
		int quarter = Quarter.getQuarterNumberForDate(now);
		
		if (monthToLoad != null){
			
			frequencyForSalesTax = 2;
			currentMonth = Constants.TIME_FORMAT_MONTH.format(monthToLoad.getInterval().getStartMillis());
			year = monthToLoad.getInterval().getStart().getYear();
		}
		else if (quarterToLoad != null){
			
			frequencyForSalesTax = 1;
			year = quarterToLoad.getInterval().getStart().getYear();
			quarter = quarterToLoad.getQuarter();
		}
		
		if (frequencyForSalesTax == 1){
			
			panelQuarterly.setVisible(true);
			panelMonthly.setVisible(false);
			
			TITLE = "Quarterly Sales Tax Reporting";
			spinnerYearQuarterly.setModel(new SpinnerListModel(yearsArray));
			String yearQuarterly = String.valueOf(year);
			spinnerYearQuarterly.setValue(yearQuarterly);
			
			//quarterNumber
			
			if (quarter == 1){
				
				btnQ1.setSelected(true);
			}
			else if (quarter == 2){
				
				btnQ2.setSelected(true);
			}
			else if (quarter == 3){
				
				btnQ3.setSelected(true);
			}
			else if (quarter == 4){
				
				btnQ4.setSelected(true);
			}
		}
		else if (frequencyForSalesTax == 2){
			
			panelQuarterly.setVisible(false);
			panelMonthly.setVisible(true);
			
			TITLE = "Monthly Sales Tax Reporting";
			
			// The combo index comes from the month number, not the loop position, which assumes
			// Month.getMonths() lists months in calendar order. If no name matches currentMonth,
			// index 0 is selected.
			int monthToSelect = 0;
			for (Month month: Month.getMonths()){
				
				cboMonth.addItem(month);

				if (month.getMonth().equals(currentMonth)){
					
					monthToSelect = month.getMonthNum() - 1;
				}
			}
			
			spinnerYearMonthly.setModel(new SpinnerListModel(yearsArray));
			spinnerYearMonthly.setValue(String.valueOf(year));
			
			cboMonth.setSelectedIndex(monthToSelect);
		}
		
		setTitle(TITLE);
	}
	/**
	 * Uses absolute positioning throughout, with null layouts and fixed bounds inside a dialog 902
	 * by 562.
	 */
	private void buildGUI(){

		setBounds(1, 1, 902, 562);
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
		
		// Quarter Buttons Here
		
		
		btnQ1.setBounds(49, 71, 101, 25);
		panelQuarterly.add(btnQ1);
	    
		btnQ2.setBounds(49, 101, 101, 25);
		panelQuarterly.add(btnQ2);
		
		btnQ3.setBounds(181, 71, 101, 25);
		panelQuarterly.add(btnQ3);
	    
		btnQ4.setBounds(181, 101, 101, 25);
		panelQuarterly.add(btnQ4);
		

		((JSpinner.DefaultEditor)spinnerYearQuarterly.getEditor()).getTextField().setEditable(false);
		
		{
			HBButton okButton = new HBButton("Close");
			okButton.setBounds(21, 436, 843, 62);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {

					close();
				}
			});
			okButton.setActionCommand("OK");
		}
		
		{
			HBPanel panelSalesTaxCollected = new HBPanel("Sales Tax Collected", true, true);
			panelSalesTaxCollected.setLayout(null);
			panelSalesTaxCollected.setBounds(21, 231, 843, 194);
			contentPanel.add(panelSalesTaxCollected);
			
			{
				JScrollPane spSalesTax = new JScrollPane();
				spSalesTax.setBounds(18, 22, 811, 160);
				panelSalesTaxCollected.add(spSalesTax);
				
				{
					
					// Hidden off-screen label; a double-click opens the percentage calculator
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
							
							if (e.getClickCount() == 2){
								
								math();
							}
						}
					});
					btnNewButton.setBounds(1706, 35, 9, 12);
					contentPanel.add(btnNewButton);
					
					HBLabel lblSalesTaxIs = new HBLabel(true, 
						"<center>SALES TAX IS A WORK IN PROGRESS AND NOT COMPLETE. CHECK YOUR BANK STATEMENT AND ACCOUNTANT TO ENSURE YOU ARE PAYING PROPER AMOUNTS.");
					
					
					
					lblSalesTaxIs.setFont(new Font("Tahoma", Font.BOLD, 14));
					lblSalesTaxIs.setFontSize(20);
					lblSalesTaxIs.setFontColor(java.awt.Color.RED);
					lblSalesTaxIs.setHorizontalAlignment(SwingConstants.CENTER);
					lblSalesTaxIs.setBounds(21, 11, 837, 62);
					contentPanel.add(lblSalesTaxIs);
				}
				
				
				{
					
					// The tax table and the net sales table below get this dialog as their table
					// callback, whose handlers here are empty.
					tableSalesTax = new HBTable(TaxNumbers.getMetaData(user, this, TaxNumbers.MDI_DOUG_SIMPLE));
					spSalesTax.setViewportView(tableSalesTax);
				}
			}
			
		}
		
		{
			HBPanel panelSalesTaxCollected_1 = new HBPanel("Net Sales Calculations", true, true);
			panelSalesTaxCollected_1.setLayout(null);
			panelSalesTaxCollected_1.setBounds(427, 76, 437, 144);
			contentPanel.add(panelSalesTaxCollected_1);
			
			{
				JScrollPane spSalesTax_1 = new JScrollPane();
				spSalesTax_1.setBounds(18, 22, 405, 108);
				panelSalesTaxCollected_1.add(spSalesTax_1);
				
				{
					tablePaymentsToNetSales = new HBTable(HBCurrencyWithDescriptionAndPercentage.getMetaData(user, this, HBCurrencyWithDescriptionAndPercentage.MDI_BASIC));
					spSalesTax_1.setViewportView(tablePaymentsToNetSales);
				}
			}
		}
	}

	/**
	 * Lists transactions paid with either comp payment type over the current interval, then
	 * reloads the report once that dialog returns.
	 */
	private void viewAllComped(){
		
		IntervalForPeriod ifp = getInterval();
		
		ArrayList<String> paymentTypesToSelect = new ArrayList<String>();
		
		paymentTypesToSelect.add("Comp Employee");
		paymentTypesToSelect.add("Comp Store");
		
		DialogTransactions d = new DialogTransactions(user, 
				ifp.getStart(), ifp.getEnd(),
				paymentTypesToSelect);
		
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		search();
	}
	
	/**
	 * Opens the transaction list for the current interval filtered to all tax-exempt
	 * organisations, then reloads.
	 */
	private void viewTaxExemptTransactions(){
		
		IntervalForPeriod ifp = getInterval();
		
		DialogTransactions d = new DialogTransactions(user, 
				ifp.getStart(), ifp.getEnd(), null, Constants.ALL_TAX_EXEMPT_ORGS);
		
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		search();
	}
	
	/**
	 * Reloads only when the item dialog reports that something changed.
	 */
	private void viewNonTaxable(){
		
		DialogItemSalesSimple d = new DialogItemSalesSimple(user, stfp.getNonTaxables(), stfp.getIfp());
		
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		if (d.isChanged())
			search();
	}

	@Override
	protected void close(){
		
		dispose();
		setVisible(false);
	}
	/**
	 * Builds a new loader task on every call with the current interval; the task is given both
	 * tables to fill, and the progress dialog runs it.
	 */
	private void search(){

		TaskSalesTaxLoaderTaskForProgressBarDoug task = new TaskSalesTaxLoaderTaskForProgressBarDoug(false, getInterval(), tablePaymentsToNetSales, tableSalesTax, null);
		
		DialogProgressBar d = new DialogProgressBar(user, task);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * Asks for a percentage, applies it to a parsed amount, rounds it and appends the result with
	 * thousands separators to the title. If the input is cancelled (null), nothing happens. A
	 * NumberFormatException is caught and leaves the title unchanged.
	 */
	private void math(){
		
		DialogDoubleInput d = new DialogDoubleInput(user, "ERR", null, 0, 0.0, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		Double p = d.getInputtedDouble();
		
		if (p != null){
			
			String s = "";
			
			try{
				
				double gross = Double.parseDouble(s);
				
				gross = Utils.round(gross * (p/100));
				
				setTitle(TITLE + " " + Utils.formatNumberWithCommas(gross));
			}
			catch (NumberFormatException e){ }	
		}
	}
	
	/**
	 * Reads the visible selectors for the current mode. Quarterly takes the quarter from
	 * getQuarter. Monthly combines the combo's month number with the spinner's year, so month 3
	 * with "2021" gives the interval for that month of 2021. It returns null when the mode is null
	 * or has a value other than 1 or 2.
	 */
	private IntervalForPeriod getInterval(){
		
		if (frequencyForSalesTax == null){
		
			return null;
		}
		
		if (frequencyForSalesTax == 1){
			
			int year = Integer.parseInt(spinnerYearQuarterly.getValue().toString());
			
			if (annualMode){
				
				return new IntervalForPeriod(year);
			}
			else{
				
				Quarter quarter = getQuarter();
				
				return new IntervalForPeriod(quarter);
			}
		}
		else if (frequencyForSalesTax == 2){
			
			int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
			
			if (annualMode){
				
				return new IntervalForPeriod(year);
			}
			else{
				
				Month monthFromComboBox = (Month) cboMonth.getSelectedItem();
				Month month = Month.getMonth(monthFromComboBox.getMonthNum(), year);
				
				return new IntervalForPeriod(month);
			}
		}
		
		return null;
	}
	
	/**
	 * In quarterly mode q stays 0 if no radio button is selected, and that 0 is passed on
	 * unchanged. In monthly mode the quarter containing the selected month of the spinner's year
	 * is derived instead.
	 */
	private Quarter getQuarter(){
		
		if (frequencyForSalesTax == 1){
			
			int q = 0;
			
			if (btnQ1.isSelected()){
				
				q = 1;
			}
			else if (btnQ2.isSelected()){
				
				q = 2;
			}
			else if (btnQ3.isSelected()){
				
				q = 3;
			}
			else if (btnQ4.isSelected()){
				
				q = 4;
			}
			
			int year = Integer.parseInt(spinnerYearQuarterly.getValue().toString());
			
			return Quarter.getQuarterForQuarterNumber(year, q);
		}
		else if (frequencyForSalesTax == 2){
			
			int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
			
			Month month = (Month) cboMonth.getSelectedItem();
			
			return Quarter.getQuarterForMonth(year, month.getMonthNum());
		}
		
		return null;
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
	}
	@Override
	public void 
		doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {	
		}
	
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject){
		 
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
	
	/**
	 * Clears the mode and hides both selector panels before searching, so getInterval returns null
	 * and the loader task receives a null interval.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		
		frequencyForSalesTax = null;
		panelMonthly.setVisible(false);
		panelQuarterly.setVisible(false);
		
		search();
	}
}
