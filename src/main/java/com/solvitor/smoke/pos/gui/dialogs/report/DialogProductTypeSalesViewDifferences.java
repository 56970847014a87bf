/*
 * Lists, per transaction in a date range, the transaction total against the payments received and
 * their difference, with grand totals shown in three labels. The constructor builds the layout and
 * loads at once. Later loads rebuild the table from a fresh database query whenever the interval
 * changes or the filter checkbox is toggled. Double-clicking a row opens that transaction in a
 * viewer.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackAmbiguousIntervalAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.TransactionDifferences;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelAmbiguousIntervalSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionViewer;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogProductTypeSalesViewDifferences extends SMoKEDialogWithEscape
	implements CallbackHBTable, CallbackAmbiguousIntervalAdjusted {

	private static final long serialVersionUID = 6677016178847164984L;
	private AmbiguousInterval ambiguousInterval = null;

	private final HBPanel contentPanel = new HBPanel (new Object());

	private HBTable table;
	private PanelAmbiguousIntervalSelector panelDates = null;

	private HBLabel lblTransactionTotal = new HBLabel ("");
	private HBLabel lblPaymentsTotal = new HBLabel ("");
	private HBLabel lblDifferences = new HBLabel ("");
	private HBCheckBox chckbxOnlyShowTransactionsWithDifferences = new HBCheckBox ("Only Show Transactions With Differences");

	public DialogProductTypeSalesViewDifferences (HBUser user, DateTime start, DateTime end)
	{
		super (user);
		setTitle ("Sales by Product Type Differences");
		setBounds (10, 10, 1228, 688);
		setContentPane (contentPanel);
		contentPanel.setLayout (null);

		HBButton btnCancel = new HBButton ("Close");
		btnCancel.setFont (new Font ("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds (237, 580, 961, 58);
		contentPanel.add (btnCancel);
		btnCancel.addActionListener (new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent arg0)
			{
				close ();
			}
		});

		// Null dates default to the current month's first and last days, the same as in the
		// product type sales dialog.
		if (start == null) {
			start = Utils.getFirstDateOfCurrentMonth ();
		}
		if (end == null) {
			end = Utils.getLastDayOfCurrentMonthDontSetToEndOfDay ();
		}

		ambiguousInterval = new AmbiguousInterval ("Differences", "PREVIOUS_SPECIFIC_INTERVAL", 0, 0, null, start.getMillis (), end.getMillis ());
		panelDates = new PanelAmbiguousIntervalSelector (this, "Date Range for Sales", ambiguousInterval);
		panelDates.setSize (202, 202);
		panelDates.setLocation (25, 25);
		contentPanel.add (panelDates);

		HBTableMetaData data = TransactionDifferences.getMetaData (user, this, TransactionDifferences.MDI_BASIC);
		table = new HBTable (data);

		JScrollPane scrollPane = new JScrollPane ();
		scrollPane.setBounds (237, 25, 961, 544);
		contentPanel.add (scrollPane);
		scrollPane.setViewportView (table);

		lblTransactionTotal.setBounds (25, 290, 202, 21);
		contentPanel.add (lblTransactionTotal);

		lblPaymentsTotal.setBounds (25, 322, 202, 21);
		contentPanel.add (lblPaymentsTotal);

		lblDifferences.setBounds (25, 354, 202, 21);
		contentPanel.add (lblDifferences);

		chckbxOnlyShowTransactionsWithDifferences.addActionListener (new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent e) {
				load ();
			}
		});
		// The dialog starts filtered to transactions with differences; the explicit load at the
		// end of the constructor performs the first fill.
		chckbxOnlyShowTransactionsWithDifferences.setSelected (true);
		chckbxOnlyShowTransactionsWithDifferences.setVerticalAlignment (SwingConstants.TOP);
		chckbxOnlyShowTransactionsWithDifferences.setBounds (25, 244, 202, 39);
		contentPanel.add (chckbxOnlyShowTransactionsWithDifferences);

		load ();
	}

	/**
	 * queries the database and loads in the table
	 */
	private void load ()
	{
		buildDifferencesTable ();
	}

	private void buildDifferencesTable ()
	{
		// Clearing first keeps a reload from appending onto the previous rows.
		table.clear ();
		double t = 0.0;
		double p = 0.0;
		double d = 0.0;
		LinkedList<TransactionDifferences> tds = SmokeUtils.getDB ().transactionDifferencesGet (ambiguousInterval.getInterval ());
		for (TransactionDifferences td : tds) {
			// The filter only decides which rows are shown; all three totals accumulate over every
			// returned transaction. For example, differences of 0, 2.00 and -1.00 show two rows
			// while the difference total is 1.00.
			if (chckbxOnlyShowTransactionsWithDifferences.isSelected ()) {
				// This is an exact double comparison, so any nonzero difference, however small,
				// keeps the row.
				if (td.getDifference () != 0d) {
					table.addRow (td);
				}
			} else {
				table.addRow (td);
			}
			t += td.getTransactionTotal ();
			p += td.getPaymentsReceived ();
			d += td.getDifference ();
		}
		lblTransactionTotal.setText ("Transaction Total: " + Constants.CURRENCY.format (t));
		lblPaymentsTotal.setText ("Payments Total: " + Constants.CURRENCY.format (p));
		lblDifferences.setText ("Difference Total: " + Constants.CURRENCY.format (d));
	}

	@Override
	public void doSomethingWhenTableIsSelected (HBTable table, ListSelectionEvent e, HBObject hbo, HBObject hboCell) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked (HBTable table, MouseEvent e, HBObject hbo) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked (HBTable table, MouseEvent e, HBObject hbo) {
		if (hbo != null) {
			// Rows are cast on the assumption that they are TransactionDifferences; the full
			// transaction is then fetched by its id for the viewer.
			Transaction trans = SmokeUtils.getTransactionById (((TransactionDifferences)hbo).getTransactionId ());
			DialogTransactionViewer d  = new DialogTransactionViewer (user, trans);
			d.setLocationRelativeTo (getRootPane ());
			d.setVisible (true);
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}

	@Override
	public void setAmbiguousInterval(AmbiguousInterval ambiguousInterval)
	{
		// This is called by the date selector panel; the table and labels are rebuilt for the new
		// range.
		this.ambiguousInterval = ambiguousInterval;
		load ();
	}
}
