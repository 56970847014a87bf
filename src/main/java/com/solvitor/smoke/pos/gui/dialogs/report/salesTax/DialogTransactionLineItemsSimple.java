/*
 * Shows one month's sales tax as two tables: a summary of taxes and a list of transaction line
 * items. A loader task fills both tables while a progress bar dialog runs. The constructor always
 * builds the layout. Only with a non-null user does it build the tables, seed the year and month
 * pickers, attach listeners and load the default month. Listeners are attached after the pickers
 * are seeded, so seeding does not trigger extra reloads. Other actions open the tax for an item,
 * subset dialogs, a transaction viewer, or recalculate commissions for the selected rows.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTax;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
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
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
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

public class DialogTransactionLineItemsSimple extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = -783051006462144542L;
	/**
	 * Uses a null layout, so every child is placed by the absolute bounds set in buildGUI.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableTransactions;
	private HBTable tableTaxes;
	/**
	 * Holds exactly two months, the previous month and the requested month, added in setupGUI.
	 */
	private JComboBox<Month> cboMonth = new JComboBox<>();
	/**
	 * Its values are year strings from a SpinnerListModel, which getMonth parses back to an int.
	 */
	private JSpinner spinnerYearMonthly = new JSpinner();
	private JScrollPane spTaxes = new JScrollPane();
	public DialogTransactionLineItemsSimple(HBUser user, Month monthToLoad) {
		super(user);
		// With a null user only the layout is built, so the tables stay null and no load runs.
		boolean userExists = user != null;
		buildGUI();
		if (userExists) {
			buildTables();
			setupGUI(monthToLoad);
			addListeners();
			refreshTransactions();
		}
	}
	/**
	 * For January 2024 the spinner offers "2023" and "2024" and the combo offers December and
	 * January. For May 2024 the spinner offers only "2024" and the combo offers April and May.
	 */
	private void setupGUI(Month monthToLoad) {
		if (monthToLoad == null) {
			monthToLoad = Month.getCurrentMonth();
		}
		ArrayList<String> years = new ArrayList<>();
		if (monthToLoad.getMonthNum() == 1) {
			years.add(String.valueOf(monthToLoad.getYear() - 1));
		}
		years.add(String.valueOf(monthToLoad.getYear()));
		String[] yearsArray = new String[years.size()];
		int count = 0;
		for (String y : years) {
			yearsArray[count++] = y;
		}
		// The previous month goes at index 0 and the requested month at index 1, which is selected
		// below.
		cboMonth.addItem(monthToLoad.getPreviousMonth());
		cboMonth.addItem(monthToLoad);
		spinnerYearMonthly.setModel(new SpinnerListModel(yearsArray));
		// The value must equal one of the list entries, so it is formatted the same way as the
		// years added above.
		spinnerYearMonthly.setValue(String.valueOf(monthToLoad.getYear()));
		cboMonth.setSelectedIndex(1);
	}
	private void addListeners() {
		// Each change to the year or the month runs a full reload with a new progress dialog.
		spinnerYearMonthly.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				refreshTransactions();
			}
		});
		cboMonth.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshTransactions();
			}
		});
	}
	private void buildTables() {
		// Passing this as the callback sends table events to the handlers at the end of the class.
		HBTableMetaData tableMetaDataTaxes = SalesTaxCalculation.getMetaData(user, this, SalesTaxCalculation.MDI_BASIC_SIMPLE);
		tableTaxes = new HBTable(tableMetaDataTaxes);
		spTaxes.setViewportView(tableTaxes);
		HBTableMetaData tableMetaData = TransactionItem.getMetaData(user, this, TransactionItem.MDI_TRANSACTION_LINE_ITEM_SALES_TAX);
		tableTransactions = new HBTable(tableMetaData);
		// Adds a context-menu entry to the line-item table that opens the tax breakdown of the
		// selected row.
		JMenuItem menuViewTaxOnItem = new JMenuItem("View Tax On Item...");
		menuViewTaxOnItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewTaxOnItem();
			}
		});
		tableTransactions.appendMenuItem(menuViewTaxOnItem);
	}
	protected void viewTaxOnItem() {
		// Casts the selected row object to TransactionItem, which is the type the line-item
		// metadata lists.
		TransactionItem item = (TransactionItem) tableTransactions.getSelectedObject();
		DialogViewTaxOnItem d = new DialogViewTaxOnItem(user, item);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	private void buildGUI() {
		setTitle("Transaction List");
		// The fixed 1900 by 376 size fits the absolute child bounds set below.
		setBounds(1, 1, 1900, 376);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		HBButton cancelButton = new HBButton("Close");
		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cancelButton.setBounds(1673, 107, 200, 211);
		contentPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogTransactionLineItemsSimple.this.close();
			}
		});
		cancelButton.setActionCommand("Cancel");
		spTaxes.setBounds(26, 107, 1637, 165);
		contentPanel.add(spTaxes);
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
		HBLabel lblSalesTaxIs = new HBLabel(true, "<center>SALES TAX IS A WORK IN PROGRESS AND NOT COMPLETE. CHECK YOUR BANK STATEMENT AND ACCOUNTANT TO "
					+ "ENSURE YOU ARE PAYING PROPER AMOUNTS.");
		lblSalesTaxIs.setHorizontalAlignment(SwingConstants.CENTER);
		lblSalesTaxIs.setFontSize(22);
		lblSalesTaxIs.setFontColor(Color.RED);
		lblSalesTaxIs.setBounds(26, 283, 1637, 35);
		contentPanel.add(lblSalesTaxIs);
	}
	/**
	 * Opens DialogTransactionLineItemsSpecificSet for the month shown, with the subset code
	 * whatToLoad. Code 4 first asks the user to pick a sales tax. Any other code passes a null
	 * tax.
	 */
	protected void viewSubset(int whatToLoad) {
		try {
			SalesTax salesTax = null;
			// a specific sales tax must be chosen for this subset
			if (whatToLoad == 4) {
				// Buttons are keyed by tax name in map order, so two taxes with the same name
				// leave only the later one.
				LinkedHashMap<String, HBObject> buttons = new LinkedHashMap<>();
				for (SalesTax st : SMoKEMetaData.getSalesTaxMap().values()) {
					buttons.put(st.getName(), st);
				}
				HBObject hbo = Utils.getUserResponseCustom(this, "Which Sales Tax?", "Which Sales Tax do you want use?", buttons, 0);
				// A null response, meaning no tax was picked, raises an exception. The catch below
				// shows it, and no subset dialog opens.
				if (hbo == null) {
					throw new ExceptionSmokeBasic("Must select a Sales Tax!");
				}
				salesTax = (SalesTax) hbo;
			}
			DialogTransactionLineItemsSpecificSet d = new DialogTransactionLineItemsSpecificSet(user, getMonth(), whatToLoad, salesTax);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} catch (ExceptionSmokeBasic ex) {
			Utils.showMessageError(ex);
		}
	}
	protected void reprocessTransactionCommissions() {
		// Only a YES answer runs the loop. The wait cursor stays on while the commission of each
		// selected row is recalculated by its id.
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
	/**
	 * Fetches the transaction again by id so the viewer gets a fresh copy. A null result opens
	 * nothing, and with no row selected only a message is shown.
	 */
	protected void viewTransaction() {
		int row = tableTransactions.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			Transaction trans = (Transaction) tableTransactions.getSelectedObject();
			trans = SmokeUtils.getTransactionById(trans.getTransactionId());
			if (null != trans) {
				DialogTransactionViewer d = new DialogTransactionViewer(user, trans);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		}
	}
	private Month getMonth() {
		// Joins the spinner year with the month number from the combo. Picking December with the
		// spinner on 2024 gives December 2024.
		int year = Integer.parseInt(spinnerYearMonthly.getValue().toString());
		Month monthFromComboBox = (Month) cboMonth.getSelectedItem();
		return Month.getMonth(monthFromComboBox.getMonthNum(), year);
	}
	/**
	 * Builds the interval for the chosen month through IntervalForPeriod and logs it before
	 * returning.
	 */
	private Interval getIntervalFromMonthPanel() {
		Month month = getMonth();
		IntervalForPeriod ifp = new IntervalForPeriod(month);
		DateTime d = ifp.getStart();
		SmokeUtils.getStartOfBusinessDay();
		DateTime start = new DateTime(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(), 0, 0);
		DateTime end = SmokeUtils.getDayForReporting(ifp.getEnd());
		// The interval runs from the start of the period's first day to the end of its last day,
		// as Utils computes them.
		start = Utils.getStartOfDayForDate(ifp.getStart());
		end = Utils.getEndOfDayForDate(ifp.getEnd());

		Interval interval = new Interval(start, end);
		Utils.logInterval(interval);
		return interval;
	}
	private void refreshTransactions() {
		// Clears the old line items before the task loads the new interval into both tables.
		tableTransactions.clear();
		Interval interval = getIntervalFromMonthPanel();
		TaskSalesTaxLoaderTaskForProgressBarV5 task = new TaskSalesTaxLoaderTaskForProgressBarV5(interval, tableTransactions, tableTaxes, true);
		DialogProgressBar d = new DialogProgressBar(user, task, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	/**
	 * Builds SELECTED-type stats from the selected line items. An empty selection returns stats
	 * with no items added.
	 */
	protected TransactionStats checkTransaction() {
		TransactionStats ts = new TransactionStats(TransactionStats.SELECTED);
		int[] rows = tableTransactions.getSelectedRows();
		if (rows.length > 0) {
			for (int row : rows) {
				TransactionItem trans = (TransactionItem) tableTransactions.getObject( row);
				ts.addTransactionItem(trans);
			}
		}
		return ts;
	}
	/**
	 * The four handlers below are required by CallbackHBTable and are empty, so these table events
	 * change nothing here.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
}
