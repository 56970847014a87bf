/*
 * Shows voided transactions in a table for a date range picked with two date panels, and lets the
 * user open or reprint the selected one. The constructor either shows a map the caller already
 * loaded or runs a query through updateTransactions. That query runs a TaskGetTransactions behind
 * a progress dialog and hands the result to loadTransactions. Changing either date panel calls
 * datesWereChanged, which reruns the query through search. The seven show flags are fixed at
 * construction and are applied both to the table metadata and to every transaction added as a row.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskGetTransactions;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogTransactionsVoided extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange
{
	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 6677016178847164984L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	private PanelDateComponent startDate = new PanelDateComponent(1, new DateTime().minusMonths(1), false, true, false);
	private PanelDateComponent endDate = new PanelDateComponent(2, new DateTime(), false, true, true);
	private final HBButton btnViewTransaction = new HBButton("View Transaction");
	private final HBButton btnReprintReceipt = new HBButton("Reprint Receipt");
	/**
	 * Display flags. The constructor always overwrites these defaults, and they decide both the
	 * table's columns and what each loaded transaction shows.
	 */
	private boolean showPayments = true;
	private boolean showItems = true;
	private boolean showAccountInformation = true;
	private boolean showEmployeeInformation = false;
	private boolean showCostAndProfit = false;
	private boolean showTips = true;
	private boolean showCommission = true;

	/**
	 * Create the dialog.
	 */
	public DialogTransactionsVoided(HBUser user, DateTime start, DateTime end, LinkedHashMap<Integer, Transaction> voidedTransactions, boolean showPayments, boolean showItems, boolean showAccountInformation, boolean showEmployeeInformation, boolean showCostAndProfit, boolean showTips, boolean showCommission)
	{
		super(user);

		// Initialize
		this.showPayments = showPayments;
		this.showItems = showItems;
		this.showAccountInformation = showAccountInformation;
		this.showEmployeeInformation = showEmployeeInformation;
		this.showCostAndProfit = showCostAndProfit;
		this.showTips = showTips;
		this.showCommission = showCommission;
		setTitle("Voided Transactions");
		// Null dates fall back to the month up to now, the same range the date panels start with.
		if (start == null)
		{
			start = new DateTime().minusMonths(1);
		}
		if (end == null)
		{
			end = new DateTime();
		}

		// Create dialog
		setBounds(100, 100, 1576, 693);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(15, 74, 1341, 573);
		contentPanel.add(scrollPane);

		// Create and add table to dialog
		HBTableMetaData data = Transaction.getMetaData(user, this, Transaction.MDI_BASIC, showPayments, showItems, showAccountInformation, showEmployeeInformation, showCostAndProfit, showTips, showCommission);
		table = new HBTable(data);
		scrollPane.setViewportView(table);

		btnViewTransaction.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnViewTransaction.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewTransaction();
			}
		});
		btnViewTransaction.setBounds(1366, 405, 188, 71);
		contentPanel.add(btnViewTransaction);

		btnReprintReceipt.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnReprintReceipt.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				reprintReceipt();
			}
		});
		btnReprintReceipt.setBounds(1366, 489, 188, 71);
		contentPanel.add(btnReprintReceipt);

		HBButton cancelButton = new HBButton("Close");
		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cancelButton.setBounds(1366, 573, 188, 74);
		contentPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				close();
			}
		});
		cancelButton.setActionCommand("Cancel");

		endDate.setBounds(230, 11, 224, 63);
		contentPanel.add(endDate);

		startDate.setBounds(10, 11, 224, 63);
		contentPanel.add(startDate);

		startDate.setDate(start);
		endDate.setDate(end);
		// Callbacks are attached only after both dates are set, so setting the initial range
		// cannot route back into datesWereChanged and start a second query.
		startDate.setCallback(this);
		endDate.setCallback(this);

		// Populate table
		if (voidedTransactions != null)
		{
			// A map from the caller is shown as is, without a query. With null the dialog queries
			// for the date range, and for the default one-month range it first asks the user to
			// confirm.
			loadTransactions(voidedTransactions);
		}
		else
		{
			updateTransactions();
		}
	}

	protected void viewTransaction()
	{
		// getSelectedRow returns -1 when no row is selected, which the check below catches.
		int row = table.getSelectedRow();
		if (row < 0)
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else
		{
			Transaction trans = (Transaction) table.getObject(row);
			DialogTransactionViewer d = new DialogTransactionViewer(user, trans);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}

	}

	protected void reprintReceipt()
	{
		int row = table.getSelectedRow();
		if (row < 0)
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else
		{
			Transaction trans = (Transaction) table.getObject(row);
			try
			{
				// A missing printer surfaces as ExceptionPrinterMissing, and its own handle method
				// deals with it so the exception does not reach the button listener.
				SmokeUtils.reprintReceiptX(trans);
			}
			catch (ExceptionPrinterMissing e)
			{
				e.handle();
			}
		}
	}

	private void updateTransactions()
	{
		// This starts at 0, which equals JOptionPane.YES_OPTION, so a range of a week or less
		// loads without asking. Only a longer range prompts, and choosing No or closing the prompt
		// skips the load. For example, 30 days is 2,592,000,000 ms, which is above 604,800,000, so
		// that range prompts.
		int feedback = 0;
		DateTime start = startDate.getDateTime();
		DateTime end = endDate.getDateTime();

		if ((end.getMillis() - start.getMillis()) > 604800000L) // 86,400,000
																// (milliseconds
																// in a day) *
																// 7 days
		{
			feedback = JOptionPane.showConfirmDialog(this, "Your query is for a date range greater than a week.\n\nAre you sure you want to do this? \n\n(It could take a while!)", "Are you super duper sure?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		}

		if (feedback == JOptionPane.YES_OPTION)
		{
			// Load transactions
			TaskGetTransactions taskGetTransactions = new TaskGetTransactions("Loading Transactions", null, null, null, null, start, end, null, null, 1, null, null, null, null, null, true, false, true);
			DialogProgressBar progressBarGetTransactions = new DialogProgressBar(user, taskGetTransactions, true);
			progressBarGetTransactions.setLocationRelativeTo(DialogTransactionsVoided.this);
			progressBarGetTransactions.setVisible(true);
			// The results are read as soon as setVisible returns, so the load relies on the
			// progress dialog having finished the task by then.
			LinkedHashMap<Integer, Transaction> transactions = taskGetTransactions.getTransactions();
			loadTransactions(transactions);
		}
	}

	private void loadTransactions(LinkedHashMap<Integer, Transaction> transactions)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The logged range comes from the date panels, not from the map, so a preloaded map is
		// logged with whatever range the panels hold.
		DateTime start = startDate.getDateTime();
		DateTime end = endDate.getDateTime();

		// Log it
		LOGGER.info("Loading voided transactions... [Date Range=" + Constants.TIME_FORMAT_FULL_DATE.format(start.getMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE.format(end.getMillis()) + "]");

		// Clear old table and repopulate
		table.clear();
		// The table is cleared first, so an empty map leaves an empty table. setShowParams changes
		// the transaction objects in the given map itself before each one becomes a row.
		for (Transaction t : transactions.values())
		{
			// Show only what the user selected
			t.setShowParams(showPayments, showItems, showAccountInformation, showEmployeeInformation, showCostAndProfit, showTips, showCommission);
			table.addRow(t);
		}
		setCursor(Cursor.getDefaultCursor());
	}

	private void search()
	{
		// The wait cursor covers the whole query, including the confirmation prompt.
		// loadTransactions also sets and resets the cursor itself, so the default cursor returns
		// once the rows are in.
		Utils.setWaitCursor(this);
		updateTransactions();
		Utils.setDefaultCursor(this);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		// A double-click does the same as the View Transaction button, including the message when
		// no row is selected.
		viewTransaction();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime)
	{
		// A change in either panel reruns the full query. id and newDateTime are ignored because
		// updateTransactions reads both dates from the panels.
		search();
	}
}
