/*
 * Lists the commission entries recorded for one employee on one day and shows their summed total.
 * From a selected entry, it can open the transaction that produced it. The constructor stores the
 * employee and day, builds the fixed-position widgets, and then calls load, which queries the
 * database and fills the table and labels. Both the View Transaction button and a double-click go
 * through viewTransaction. It fetches the entry's transaction by id and shows it in a
 * DialogTransactionViewer.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.commission.CommissionEntryToTransaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogTransactionCommissionViewerForUser extends SMoKEDialogWithEscape implements CallbackHBTable{
	private static final long serialVersionUID = -7471402112919143494L;
	
	/**
	 * Database handle taken once per dialog and used only by load.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * The employee whose entries are listed; distinct from user, the operator passed to super and
	 * used for table metadata and the child dialog.
	 */
	private HBUser userToView = null;
	/**
	 * The whole value is passed to the day query, while the label shows only the date part.
	 */
	private DateTime dateTime = null;
	
	private HBPanel contentPanel;
	
	private HBLabel lblDate = new HBLabel("Date: ");
	private HBLabel lblEmployee = new HBLabel("Transaction ID:");
	private HBLabel lblTotalCommission = new HBLabel("$0.00");
	private HBTable table;
	private HBLabel lblCommissionEntries = new HBLabel("Commission Entries");

	/**
	 * Dialog to view the commission entries for a single user for a single day
	 * @param user
	 * @param userToView
	 * @param dateTime
	 */
	public DialogTransactionCommissionViewerForUser(HBUser user, HBUser userToView, DateTime dateTime) {
		super(user);
		this.userToView = userToView;
		this.dateTime = dateTime;

		// buildGUI must run first because load fills the table that buildGUI creates.
		buildGUI();
		load();
	}

	private void buildGUI() {
		setTitle("View Commission For User For Day");

		setBounds(1, 1, 492, 632);

		contentPanel = new HBPanel(new Object());
		setContentPane(contentPanel);
		// With a null layout, each child's setBounds alone decides where it appears.
		contentPanel.setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(325, 536, 143, 49);
		contentPanel.add(btnClose);

		//Date
		lblDate.setVerticalAlignment(SwingConstants.TOP);
		lblDate.setBounds(147, 20, 186, 16);
		contentPanel.add(lblDate);

		lblEmployee.setVerticalAlignment(SwingConstants.TOP);
		lblEmployee.setBounds(147, 40, 186, 18);
		contentPanel.add(lblEmployee);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(24, 116, 291, 469);
		contentPanel.add(scrollPane);
		
		// Passing this registers the dialog as the table's callback, so double-clicks reach
		// doSomethingWhenTableIsDoubleClicked.
		table = new HBTable(CommissionEntryToTransaction.getMetaData(user, this, CommissionEntryToTransaction.MDI_BASIC));		
		scrollPane.setViewportView(table);
		
		lblCommissionEntries.setBounds(24, 95, 291, 16);
		contentPanel.add(lblCommissionEntries);
		
		HBLabel lblEmployeeLabel = new HBLabel("Employee:");
		lblEmployeeLabel.setVerticalAlignment(SwingConstants.TOP);
		lblEmployeeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblEmployeeLabel.setBounds(24, 40, 113, 18);
		contentPanel.add(lblEmployeeLabel);
		
		HBLabel lblDateLabel = new HBLabel("Date:");
		lblDateLabel.setVerticalAlignment(SwingConstants.TOP);
		lblDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDateLabel.setBounds(76, 20, 61, 16);
		contentPanel.add(lblDateLabel);
		
		HBLabel lblTotalCommissionLabel = new HBLabel("Total Commission:");
		lblTotalCommissionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalCommissionLabel.setBounds(10, 60, 127, 16);
		contentPanel.add(lblTotalCommissionLabel);
		
		lblTotalCommission.setText("$0.00");
		lblTotalCommission.setHorizontalAlignment(SwingConstants.LEFT);
		lblTotalCommission.setBounds(147, 60, 136, 16);
		contentPanel.add(lblTotalCommission);
		
		HBButton btnViewTransaction = new HBButton("View<br>Transaction");
		btnViewTransaction.setFontSize(18);
		btnViewTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewTransaction();
			}
		});
		btnViewTransaction.setBounds(325, 116, 143, 78);
		contentPanel.add(btnViewTransaction);
	}

	/**
	 * Shows an error when no row is selected. Otherwise it casts the selected row to
	 * CommissionEntryToTransaction and fetches its transaction again by id. It then opens the
	 * transaction viewer centred on this dialog, passing the operator rather than the viewed
	 * employee.
	 */
	protected void viewTransaction() {
		HBObject hbo = table.getSelectedObject();
		
		if (hbo == null) {
			Utils.showMessageError("Must select a row.");
		} else {
			CommissionEntryToTransaction ce = (CommissionEntryToTransaction)hbo;
			Transaction t = SmokeUtils.getTransactionById(ce.getTransactionId());
			
			DialogTransactionViewer dialog = new DialogTransactionViewer(user, t);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}		
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		
	}
	
	/**
	 * Fills the table and sums each entry's commission as a double. For example, entries of 1.25
	 * and 2.50 give a total of 3.75, which Constants.CURRENCY formats for the label. An empty
	 * result leaves the total at 0 and the count label reading "0 Commission Entries".
	 */
	private void load() {
		lblDate.setText(Constants.TIME_FORMAT_FULL_DATE.format(dateTime.getMillis()));
		lblEmployee.setText(userToView.toString());
		// Cleared before adding so that the table holds only this query's rows.
		table.clear();
		
		LinkedList<CommissionEntryToTransaction> commissionEntries = db.commissionEntriesGetForDayForUser(userToView.getId(), dateTime);
		
		double total = 0.00;
		
		for (CommissionEntryToTransaction ce : commissionEntries) {
			table.addRow(ce);
			total += ce.getCommission();
		}
		
		// Selecting the first row lets View Transaction work immediately without a click.
		Utils.selectFirstRow(table);
		
		lblTotalCommission.setText(Constants.CURRENCY.format(total));
		
		// The count is taken from the table after filling, so it matches the rows actually added.
		lblCommissionEntries.setText(table.getRowCount() + " Commission Entries");
	}
	
	

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		// Ignores the passed row and relies on the table's current selection, the same path the
		// button uses.
		viewTransaction();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
}
