/*
 * Shows the transaction line items of one month, filtered by a load mode and, for one mode, by a
 * sales tax, together with a stats table of totals. The year spinner and month combo choose the
 * period, and every change reloads it. Each load clears the items table and runs
 * TaskSalesTaxLoaderTaskForProgressBarV5 inside a progress-bar dialog; that task fills the items
 * table and returns the totals that become the first stats row. Selecting item rows adds or
 * replaces a second stats row that sums only the selection.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTax;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionStats;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionViewer;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogViewTaxOnItem;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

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

public class DialogTransactionLineItemsSpecificSet extends SMoKEDialogWithEscape implements CallbackHBTable{
	private static final long serialVersionUID = 2043443044784414749L;
	/**
	 * Also used as the index into LOAD_STRING for the title; the constructor always overwrites
	 * this default.
	 */
	private int whatToLoad = TaskSalesTaxLoaderTaskForProgressBarV5.LOAD_GIFT_CARDS;
	private SalesTax salesTax = null;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableTransactions;
	private JComboBox<Month> cboMonth = new JComboBox<>();
	private JSpinner spinnerYearMonthly = new JSpinner();
	private HBLabel lblTitle = new HBLabel("Transactions");
	private JScrollPane spTransactions = new JScrollPane();
	private JScrollPane pStats = new JScrollPane();
	private HBTable tStats;
	
	
	public DialogTransactionLineItemsSpecificSet(HBUser user, Month monthToLoad, int whatToLoad, SalesTax salesTax) {
		super(user);
		this.whatToLoad = whatToLoad;
		this.salesTax = salesTax;
		// With a null user only the layout is built: tables, listeners and the first load are
		// skipped, so tableTransactions and tStats stay null.
		boolean b = (user != null);
		buildGUI();
		if (b){
			buildTables();
			lblTitle.setText(TaskSalesTaxLoaderTaskForProgressBarV5.LOAD_STRING[whatToLoad]);
			setupGUI(monthToLoad);
			// Listeners are added only after setupGUI has set the initial year and month, so those
			// setup calls do not start a load; the first load is started explicitly on the next
			// line.
			addListeners();
			refreshTransactions();
		}
	}

	private void setupGUI(Month monthToLoad) {
		
		// The spinner offers every year from the first year of sales through the current year,
		// e.g. 2019 to 2024 gives six entries.
		int firstYear = SmokeUtils.getFirstYearOfSales();
		int lastYear= new DateTime().getYear();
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
		// The selected month is found by comparing this formatted string with Month.getMonth(), so
		// both must use the same format.
		String currentMonth = Constants.TIME_FORMAT_MONTH.format(now.getMillis());
		int year = now.getYear();
		if (monthToLoad != null){
			//We are loading a certain month
			currentMonth = Constants.TIME_FORMAT_MONTH.format(monthToLoad.getInterval().getStartMillis());
			// A supplied month overrides both the current month and the current year.
			year = monthToLoad.getInterval().getStart().getYear();
		}
		
		int monthToSelect = 0;
		
		for (Month month: Month.getMonths()){
			cboMonth.addItem(month);
			if (month.getMonth().equals(currentMonth)){
				// The combo index comes from the month number (month 3 gives index 2), so this
				// holds only while Month.getMonths() adds the months in calendar order.
				monthToSelect = month.getMonthNum()-1;
			}
		}
		
		spinnerYearMonthly.setModel(new SpinnerListModel(yearsArray));
		// The value must be one of the listed year strings, because SpinnerListModel rejects any
		// value not in its list.
		spinnerYearMonthly.setValue(String.valueOf(year));
		cboMonth.setSelectedIndex(monthToSelect);
		
	
	} 
	private void addListeners(){
		// Any change of year or month reloads the whole period through refreshTransactions.
		spinnerYearMonthly.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            	refreshTransactions();
            }
        });
		cboMonth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshTransactions();
			}
		});
	}
	
	private void buildTables(){
		// This metadata index is what doSomethingWhenTableIsSelected checks to recognise this
		// table, and this dialog is passed as its callback.
		HBTableMetaData tableMetaData = TransactionItem.getMetaData(user, this, TransactionItem.MDI_TRANSACTION_LINE_ITEM_SALES_TAX);
    	tableTransactions = new HBTable(tableMetaData);
    	
		spTransactions.setViewportView(tableTransactions);
		JMenuItem menuViewTaxOnItem = new JMenuItem("View Tax On Item...");
		menuViewTaxOnItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewTaxOnItem();
			}
		});
				
		tableTransactions.appendMenuItem(menuViewTaxOnItem);
		
		// The stats table gets no callback, so selecting its rows does not come back into this
		// dialog.
		tStats = new HBTable(TransactionStats.getMetaData(user, null, TransactionStats.MDI_BASIC_WITH_TAXES));
		pStats.setViewportView(tStats);
	}
	
	protected void viewTaxOnItem() {
		TransactionItem item = (TransactionItem)tableTransactions.getSelectedObject();
		DialogViewTaxOnItem d = new DialogViewTaxOnItem(user, item);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	private void buildGUI() {
		setTitle("Transaction List");
		setBounds(1, 1, 1900, 1000);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Absolute positioning: every component below is placed with setBounds inside the fixed
		// 1900 x 1000 window.
		contentPanel.setLayout(null);
		

		spTransactions.setBounds(26, 92, 1637, 702);
		contentPanel.add(spTransactions);
		
		
		
		
		
		HBButton cancelButton = new HBButton("Close");
		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cancelButton.setBounds(1673, 861, 200, 84);
		contentPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}

		});
		cancelButton.setActionCommand("Cancel");
		
		HBButton btnFindTransactionBy = new HBButton("Find By<br>Transaction<br>ID");
		btnFindTransactionBy.setBounds(1673, 766, 200, 84);
		contentPanel.add(btnFindTransactionBy);
		btnFindTransactionBy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				loadTransactionByID();
			}
		});
		btnFindTransactionBy.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		
		HBPanel panelMonthly = new HBPanel("Monthly Sales Tax", true, true);
		panelMonthly.setBounds(26, 11, 523, 70);
		contentPanel.add(panelMonthly);
		panelMonthly.setLayout(null);
		
		HBLabel label_3 = new HBLabel("Year");
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setBounds(10, 19, 46, 21);
		panelMonthly.add(label_3);
		
		
		spinnerYearMonthly.setFont(new Font("Consolas", Font.PLAIN, 25));
		spinnerYearMonthly.setBounds(64, 19, 117, 42);
		panelMonthly.add(spinnerYearMonthly);
		
		HBLabel lblMonth = new HBLabel("Month");
		lblMonth.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMonth.setBounds(191, 19, 46, 21);
		panelMonthly.add(lblMonth);
		
		
		cboMonth.setFont(new Font("Consolas", Font.PLAIN, 25));
		cboMonth.setBounds(245, 20, 268, 42);
		panelMonthly.add(cboMonth);
		
		
		lblTitle.setBounds(576, 19, 1087, 62);
		contentPanel.add(lblTitle);
		lblTitle.setFontSize(50);
		lblTitle.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		pStats.setBounds(153, 805, 1510, 140);
		contentPanel.add(pStats);
		
		HBButton btnFindTransactionBy_1 = new HBButton("Find By<br>Transaction<br>ID");
		btnFindTransactionBy_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnFindTransactionBy_1.setBounds(26, 805, 117, 140);
		contentPanel.add(btnFindTransactionBy_1);
		
		
	}

	
	/**
	 * Prompts for a transaction number; a null result (no number entered) does nothing.
	 */
	protected void loadTransactionByID() {
		DialogIntegerInput d = new DialogIntegerInput(user, "What is the transaction number?");
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Integer i = d.getInputtedInteger();
		
		if (i != null){
			// A lookup that finds nothing shows a message instead of the viewer.
			Transaction trans = SmokeUtils.getTransactionById(i);
			if (null == trans){
				JOptionPane.showMessageDialog(this, "Could not find transaction #" + i);
			}else{
				//Transaction found. Load and view it
				DialogTransactionViewer d2 = new DialogTransactionViewer(user, trans);
				d2.setLocationRelativeTo(this);
				d2.setVisible(true);
			}
		}
	}

	protected void viewTransaction() {
		int row = tableTransactions.getSelectedRow();
		// A negative row means nothing is selected.
		if (row < 0){
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}else{
			Transaction trans = (Transaction)tableTransactions.getSelectedObject();
			// The selected row is reloaded by its id before viewing; a null result shows nothing.
			trans = SmokeUtils.getTransactionById(trans.getTransactionId());
			if (null != trans){
				//Transaction found. Load and view it
				DialogTransactionViewer d = new DialogTransactionViewer(user, trans);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		}
	}

	private Interval getInterval(){
		// The spinner holds year strings, so the value is parsed back to an int.
		int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
		Month monthFromComboBox = (Month)cboMonth.getSelectedItem();
		// The month is rebuilt for the chosen year, so the combo item only supplies the month
		// number.
		Month month = Month.getMonth(monthFromComboBox.getMonthNum(), year);
		IntervalForPeriod ifp = new IntervalForPeriod(month);
		//Reports run from the start of one business day to the next, so force a starting hour
		//and an ending hour
		DateTime d = ifp.getStart();
		int startHour = SmokeUtils.getStartOfBusinessDay();
		// The start is forced to the business-day start hour on the first day, e.g. March 2023
		// with start hour 6 starts at 2023-03-01 06:00; the end is moved by getDayForReporting.
		DateTime start = new DateTime(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(), startHour, 0);	//Use this for SQL
		DateTime end = SmokeUtils.getDayForReporting(ifp.getEnd());
		return new Interval(start, end);
	}
	
	private void refreshTransactions(){
		
		// Cleared first because the task adds the loaded items to this same table.
		tableTransactions.clear();
		Interval interval = getInterval();
		
		TaskSalesTaxLoaderTaskForProgressBarV5 task = new TaskSalesTaxLoaderTaskForProgressBarV5(salesTax, whatToLoad, interval, tableTransactions);
		
		// Reading task.getStats() right after setVisible assumes the dialog returns only when the
		// task has finished.
		DialogProgressBar d = new DialogProgressBar(user, task, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// Row 0 always holds the totals for the whole load; any older selection row is dropped
		// with it.
		tStats.clear();
		tStats.addRow(task.getStats());
		
		Utils.showMessageInformation(tableTransactions.getRowCount() + " Transaction Line Items Loaded!");
	
	}

	/**
	 * Set while a selection is being processed, so the selection events raised by Utils.selectRows
	 * inside the handler are ignored rather than handled again.
	 */
	private boolean checkingRows = false;
	/**
	 * Sums every selected line item into one SELECTED stats object; an empty selection gives stats
	 * with nothing added.
	 */
	protected TransactionStats checkTransaction(){
		TransactionStats ts = new TransactionStats(TransactionStats.SELECTED);
		
		int rows[] = tableTransactions.getSelectedRows();
		if (rows.length > 0){
			for (int row: rows){
				TransactionItem trans = (TransactionItem)tableTransactions.getObject(row);
				ts.addTransactionItem(trans);
			}
		}
		return ts;
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(	HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

		
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == TransactionItem.MDI_TRANSACTION_LINE_ITEM_SALES_TAX){
			
			if (!checkingRows){
				checkingRows = true;
				int[] rows = table.getSelectedRows();//Store so my selection routines do not wipe it out!
				TransactionStats ts = checkTransaction();
				// Puts back the selection saved above.
				Utils.selectRows(table, rows);
				// Keeps at most two rows: the whole-load totals at index 0 and the selection
				// totals at index 1, which is replaced each time.
				if (tStats.getRowCount() == 2){
					tStats.removeRow(1);
				}
				tStats.addRow(ts);
				checkingRows = false;
			}		
		}
		
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
}
