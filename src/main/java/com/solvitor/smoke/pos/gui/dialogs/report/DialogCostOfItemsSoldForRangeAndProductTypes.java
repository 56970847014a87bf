/*
 * Shows, for the special tax chosen in the combo box, the product types sold in a quarter or a
 * month, with a gray totals row, and lists the item SKUs of whichever product type row is
 * selected. The selected tax's frequency (1 quarterly, 2 monthly) decides which date panel is
 * shown and which controls getInterval() reads. Picking a tax runs update(), which sets the date
 * controls to the current period and then calls updateSpecialTaxNumbers() to query the database
 * and refill the product type table. Selecting a row in that table fills the second table through
 * the CallbackHBTable selection callback.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.SpecialTax;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.transaction.ItemsSkusSold;
import com.solvitor.smoke.pos.data.transaction.ProductTypesSold;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements CallbackHBTable so that both tables built in the constructor, which receive this
 * dialog as their callback, report row selection back to doSomethingWhenTableIsSelected().
 */
public class DialogCostOfItemsSoldForRangeAndProductTypes extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 6677016178847164984L;

	/**
	 * The selected SpecialTax drives the whole dialog: update(), getInterval() and getQuarter()
	 * all read it and branch on its frequency.
	 */
	private JComboBox<SpecialTax> cboSpecialTax = new JComboBox<SpecialTax>();
	
	/**
	 * Database access is fetched once when the dialog is built and reused for every refresh.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	
	/**
	 * Year spinner and quarter radio buttons used only when the selected tax has frequency 1; the
	 * buttons share one ButtonGroup, so at most one is selected.
	 */
	private JSpinner spinnerYearQuarterly = new JSpinner();
	private HBRadioButton btnQ1 = new HBRadioButton("Quarter 1");
	private HBRadioButton btnQ2 = new HBRadioButton("Quarter 2");
	private HBRadioButton btnQ3 = new HBRadioButton("Quarter 3");
	private HBRadioButton btnQ4 = new HBRadioButton("Quarter 4");
	
	JSpinner spinnerYearMonthly = new JSpinner();
	
	JComboBox<Month> cboMonth = new JComboBox<Month>();
	
	private final HBLabel lblStart = new HBLabel("Start:");
	private final HBLabel lblEnd = new HBLabel("End:");
	/**
	 * The monthly and quarterly panels get identical bounds and overlap; update() shows exactly
	 * one of them for frequency 1 or 2.
	 */
	private HBPanel panelMonthly = new HBPanel("Monthly Range", true);
	private HBPanel panelQuarterly = new HBPanel("Quarterly Range", true);
	private HBTable table;
	private final JScrollPane scrollPane_1 = new JScrollPane();
	private HBTable tableItemSkusSold;
	private HBLabel lblProductType = new HBLabel("Select a Product Type to view items sold");
	private final HBLabel lblSpecialTax = new HBLabel("Special Tax");
	
	/**
	 * Create the dialog.
	 */
	public DialogCostOfItemsSoldForRangeAndProductTypes(HBUser user) {
		super(user);
		
		setBounds(100, 100, 1800, 906);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		HBPanel panelDate = new HBPanel("Use this tax to view the product types sold for specified date range", true);
		panelDate.setBounds(8, 11, 1776, 123);
		contentPanel.add(panelDate);
		panelDate.setLayout(null);
		
		// Builds the year choices from the first year of sales up to the current year, e.g. 2015
		// and 2018 give "2015", "2016", "2017", "2018"; the current year is therefore always a
		// legal spinner value.
		int firstYear = SmokeUtils.getFirstYearOfSales();
		int lastYear = new DateTime().getYear();
		ArrayList<String> years = new ArrayList<String>();
		for (int y = firstYear; y <= lastYear; y++ ){
			years.add(String.valueOf(y));
		}
		// SpinnerListModel takes an array, so the list is copied; the spinners then hold String
		// values, which is why later code sets them with String.valueOf and reads them with
		// Integer.parseInt.
		String[] yearsArray = new String[years.size()];
		int count = 0;
		for (String y : years){
			yearsArray[count++] = y; 
		}
		
		ButtonGroup group = new ButtonGroup();
		
		HBButton closeButton = new HBButton("Close");
		closeButton.setBounds(10, 804, 1774, 62);
		contentPanel.add(closeButton);
		closeButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		closeButton.setActionCommand("OK");
		cboSpecialTax.setBounds(15, 36, 626, 68);
		
		panelDate.add(cboSpecialTax);
		
		lblStart.setBounds(1109, 59, 207, 28);
		panelDate.add(lblStart);
		lblStart.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStart.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 20));
		
		lblEnd.setBounds(1326, 59, 231, 28);
		panelDate.add(lblEnd);
		lblEnd.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 20));
		lblEnd.setHorizontalAlignment(SwingConstants.RIGHT);
		
		panelMonthly.setBounds(651, 26, 448, 83);
		panelDate.add(panelMonthly);
		panelMonthly.setLayout(null);
		
		HBLabel label_3 = new HBLabel("Year");
		label_3.setFont(new Font("Tahoma", Font.BOLD, 11));
		label_3.setBounds(10, 21, 46, 21);
		panelMonthly.add(label_3);
		
		spinnerYearMonthly.setFont(new Font("Tahoma", Font.PLAIN, 35));
		spinnerYearMonthly.setBounds(49, 20, 117, 52);
		panelMonthly.add(spinnerYearMonthly);
		spinnerYearMonthly.setModel(new SpinnerListModel(yearsArray));
		
		HBLabel lblMonth = new HBLabel("Month");
		lblMonth.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblMonth.setBounds(191, 21, 37, 21);
		panelMonthly.add(lblMonth);
		
		cboMonth.setBounds(245, 22, 192, 50);
		panelMonthly.add(cboMonth);
		
		panelQuarterly.setBounds(651, 26, 448, 83);
		panelDate.add(panelQuarterly);
		panelQuarterly.setLayout(null);
		
		HBLabel lblYear = new HBLabel("Year");
		lblYear.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblYear.setBounds(10, 22, 46, 21);
		panelQuarterly.add(lblYear);
		
		spinnerYearQuarterly.setFont(new Font("Tahoma", Font.PLAIN, 30));
		spinnerYearQuarterly.setBounds(49, 21, 117, 42);
		panelQuarterly.add(spinnerYearQuarterly);
		spinnerYearQuarterly.setModel(new SpinnerListModel(yearsArray));
		
		btnQ1.setBounds(174, 22, 101, 25);
		panelQuarterly.add(btnQ1);
		
		// Grouping makes selecting one quarter deselect the other three.
		group.add(btnQ1);
		
		btnQ2.setBounds(174, 52, 101, 25);
		panelQuarterly.add(btnQ2);
		
		group.add(btnQ2);
		
		btnQ3.setBounds(284, 22, 101, 25);
		panelQuarterly.add(btnQ3);
		
		group.add(btnQ3);
		
		btnQ4.setBounds(284, 52, 101, 25);
		panelQuarterly.add(btnQ4);
		
		group.add(btnQ4);
		
		lblSpecialTax.setVerticalAlignment(SwingConstants.BOTTOM);
		lblSpecialTax.setBounds(15, 11, 110, 21);
		panelDate.add(lblSpecialTax);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 145, 621, 648);
		contentPanel.add(scrollPane);
		// Left table: one ProductTypesSold row per product type plus a totals row; this dialog is
		// its callback.
		table = new HBTable(ProductTypesSold.getMetaData(user, this, ProductTypesSold.MDI_BASIC));
		scrollPane.setViewportView(table);
		scrollPane_1.setBounds(641, 179, 1143, 612);
		
		contentPanel.add(scrollPane_1);
		
		// Right table: filled only from the product type row the user selects.
		tableItemSkusSold = new HBTable(ItemsSkusSold.getMetaData(user, this, ItemsSkusSold.MDI_BASIC));
		scrollPane_1.setViewportView(tableItemSkusSold);
		lblProductType.setHorizontalAlignment(SwingConstants.CENTER);
		lblProductType.setFont(new Font("Consolas", Font.PLAIN, 20));
		lblProductType.setBounds(641, 145, 1143, 28);
		
		contentPanel.add(lblProductType);
		
		// Fills the tax combo with every special tax in the metadata map, in the map's iteration
		// order.
		for (SpecialTax st : SMoKEMetaData.getSpecialTaxMap().values()){
			this.cboSpecialTax.addItem(st);
		}
		
		// Attached before the initial selection so that selecting index 0 below already triggers
		// update().
		cboSpecialTax.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				update();
			}
		});
		
		// Setting the selection fires the combo's action event, which runs update() once and loads
		// the first tax's current period; with no taxes, nothing is loaded.
		if (cboSpecialTax.getItemCount() > 0)
			cboSpecialTax.setSelectedIndex(0);
		
		// The date control listeners are attached only after update() has set the spinners, radio
		// buttons and month list, so that initial setup does not fire a query for each control it
		// changes.
		setupListenersLast();
		Utils.setDefaultCursor(this);
		
	}
	
	/**
	 * Every date control change (either year spinner, any quarter button, or the month combo)
	 * reruns the query for the period now shown.
	 */
	private void setupListenersLast(){
		spinnerYearQuarterly.addChangeListener(new ChangeListener(){

			@Override
			public void stateChanged(ChangeEvent arg0) {
				updateSpecialTaxNumbers();
			}
			
		});
		
		btnQ1.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				updateSpecialTaxNumbers();
			}
		});
		
		btnQ2.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				updateSpecialTaxNumbers();
			}
		});
		
		btnQ3.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				updateSpecialTaxNumbers();
			}
		});
		
		btnQ4.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				updateSpecialTaxNumbers();
			}
		});
		
		spinnerYearMonthly.addChangeListener(new ChangeListener(){

			@Override
			public void stateChanged(ChangeEvent e) {
				updateSpecialTaxNumbers();				
			}
		});
		
		cboMonth.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				updateSpecialTaxNumbers();				
			}
			
		});
		
	}
	
	/**
	 * Switches the date panel to match the selected tax's frequency, selects the period that
	 * contains today, then refreshes the table; a frequency other than 1 or 2 changes no controls.
	 */
	private void update(){
		
		SpecialTax st = (SpecialTax) cboSpecialTax.getSelectedItem();
		
		DateTime now = new DateTime();
		
		// frequency 1 is reported quarterly, 2 monthly
		if (st.getFrequency() == 1){
			
			panelQuarterly.setVisible(true);
			panelMonthly.setVisible(false);
			
			setTitle("Quartley Sales Tax Reporting");
			
			// Marks the radio button for today's quarter; e.g. a date in August gives quarter 3
			// and selects btnQ3.
			int quarter = Quarter.getQuarterNumberForDate(now);
			
			if (quarter == 1){
				btnQ1.setSelected(true);
			}else if (quarter == 2){
				btnQ2.setSelected(true);
			}else if (quarter == 3){
				btnQ3.setSelected(true);
			}else if (quarter == 4){
				btnQ4.setSelected(true);
			}
			
			// The value must be a String equal to one of the list entries; the current year is
			// always the last entry.
			spinnerYearQuarterly.setValue(String.valueOf(now.getYear()));
			
		}else if (st.getFrequency() == 2){
			
			panelQuarterly.setVisible(false);
			panelMonthly.setVisible(true);
			
			setTitle(st.getName() + " - Monthly Reporting");
			
			// Today's month, formatted so it can be compared with each Month's getMonth() text
			// below.
			String currentMonth = Constants.TIME_FORMAT_MONTH.format(now.getMillis());
			
			int monthToSelect = 0;
			
			// the month list is filled only once
			boolean populateMonths = cboMonth.getItemCount() == 0;
			
			for (Month month : Month.getMonths()){
				
				if (populateMonths)
					cboMonth.addItem(month);
				
				// Maps the matching month to a combo index, e.g. monthNum 3 gives index 2; this
				// depends on the combo holding the months in Month.getMonths() order. Without a
				// match, index 0 is kept.
				if (month.getMonth().equals(currentMonth))
					monthToSelect = month.getMonthNum() - 1;
			}
			cboMonth.setSelectedIndex(monthToSelect);
			spinnerYearMonthly.setValue(String.valueOf(now.getYear()));
		}
		
		updateSpecialTaxNumbers();
		
	}
	
	/**
	 * Reloads the product type table for the selected tax and period: shows the wait cursor,
	 * prints the start and end dates of the interval, queries the sales, adds one row per product
	 * type and finishes with a summed totals row.
	 */
	private void updateSpecialTaxNumbers(){

		Utils.setWaitCursor(this);
		
		SpecialTax st = (SpecialTax) cboSpecialTax.getSelectedItem();
		
		HBInterval interval = getInterval();
		
		DateTime startDate = interval.getStart();
		DateTime endDate = interval.getEnd();
		
		lblStart.setText("Start: " + Constants.TIME_FORMAT_FULL_DATE.format(startDate.getMillis()));
		lblEnd.setText("End: " + Constants.TIME_FORMAT_FULL_DATE.format(endDate.getMillis()));
		
		table.clear();
		
		// Results come back keyed by an Integer, one ProductTypesSold per key; rows are added in
		// HashMap iteration order, not sorted.
		HashMap<Integer, ProductTypesSold> itemsSold = db.getItemsForIntervalWithSpecialTax(st, interval);
		
		double totalSold = 0;
		int quantitySold = 0;
		
		// Sums all rows for the totals, e.g. quantities 3 and 2 with totals 12.50 and 4.00 give 5
		// and 16.50.
		for (ProductTypesSold pts : itemsSold.values()){
			quantitySold += pts.getQuantity();
			totalSold += pts.getTotal();
			table.addRow(pts);
		}
		
		// The totals row is built from only the two sums and painted gray to set it apart from the
		// product type rows.
		ProductTypesSold pts = new ProductTypesSold(quantitySold, totalSold);
		pts.makeBackgroundGray();
		table.addRow(pts);
		
		Utils.setDefaultCursor(this);
		
	}
	
	/**
	 * Turns the visible date controls into an interval: the chosen quarter for frequency 1, or the
	 * chosen year and month for frequency 2; any other frequency yields null.
	 */
	private HBInterval getInterval(){
		SpecialTax st = (SpecialTax) cboSpecialTax.getSelectedItem();
		if (st.getFrequency() == 1){
			Quarter qt = getQuarter();
			return qt.getInterval();
		}else if (st.getFrequency() == 2){
			Month month = (Month) cboMonth.getSelectedItem();
			int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
			// Month numbers are 1-based, e.g. March of 2017 passes (2017, 3).
			return Month.getInterval(year, month.getMonthNum());
		}
		return null;
	}
	
	/**
	 * Returns the quarter for the current controls: from the radio buttons and quarterly year for
	 * frequency 1, or the quarter containing the chosen month for frequency 2.
	 */
	private Quarter getQuarter(){
		
		SpecialTax st = (SpecialTax) cboSpecialTax.getSelectedItem();
		
		if (st.getFrequency() == 1){
			
			// Stays 0 if no radio button is selected, and that 0 is passed on to
			// Quarter.getQuarterForQuarterNumber.
			int q = 0;
			
			if (btnQ1.isSelected()){
				
				q = 1;
				
			}else if (btnQ2.isSelected()){
				
				q = 2;
				
			}else if (btnQ3.isSelected()){
				
				q = 3;
				
			}else if (btnQ4.isSelected()){
				
				q = 4;
				
			}
			
			int year = Integer.parseInt(spinnerYearQuarterly.getValue().toString());
			return Quarter.getQuarterForQuarterNumber(year, q);
			
		}else if (st.getFrequency() == 2){
			int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
			Month month = (Month) cboMonth.getSelectedItem();
			return Quarter.getQuarterForMonth(year, month.getMonthNum());
			
		}
		
		return null;
		
	}

	/**
	 * Refills the item SKU table from the selected product type row's own list, so no further
	 * database query is made on selection.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent e, HBObject selectedObject, HBObject selectedCellObject) {
		
		// Acts only for tables whose metadata index equals ProductTypesSold.MDI_BASIC.
		if (table.getMetaDataIndex() == ProductTypesSold.MDI_BASIC){
			
			//clear the item sku sold table
			tableItemSkusSold.clear();
			
			//get selected product type
			HBObject hbo = table.getSelectedObject();
			
			// A null selection, e.g. while the table is being cleared during a refresh, leaves the
			// SKU table empty and shows "No items to view".
			if (hbo != null){
				
				ProductTypesSold pts = (ProductTypesSold) hbo;
				
				tableItemSkusSold.clear();
				
				for (ItemsSkusSold iss : pts.getItemSkusSold()){
					tableItemSkusSold.addRow(iss);
				}
				
				// A row with no product type id, such as the totals row built from sums, still
				// lists its SKUs but keeps the prompt text instead of a product type name.
				if (pts.getProductTypeId() != null){
					lblProductType.setText("Items with Product Type '" + pts.toString() + "' Sold");
				}else{
					lblProductType.setText("Select a Product Type to view items sold");
				}
			}else{
				lblProductType.setText("No items to view");
			}
			
		}
	}

	/**
	 * Double-click, single-click and drag-and-drop events from either table are ignored; these
	 * empty bodies only satisfy CallbackHBTable.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent e,
			HBObject hbo) {
		
	}
	
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent e,
			HBObject selectedObject){
		
	}
	
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}
