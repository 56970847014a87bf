/*
 * Shows one transaction's line items and, for the selected item, the commission entries split from
 * it. The constructor fetches the transaction again by id, builds the widgets, then fills the
 * header labels and item table through loadTrans. Selecting an item row calls back into
 * doSomethingWhenTableIsSelected, which fills the entries table from the database through
 * loadEntries. Admin or developer users also get a reprocess button. It recalculates commissions,
 * reloads the transaction, reselects the previously selected item by id, and sets a flag that
 * callers can read after the dialog closes.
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
import com.solvitor.smoke.pos.data.components.HBTableTransactionItem;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.commission.CommissionCalculator;
import com.solvitor.smoke.pos.data.transaction.commission.CommissionEntry;
import com.solvitor.smoke.pos.data.transaction.commission.CommissionResult;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogTransactionCommissionViewer extends SMoKEDialogWithEscape implements CallbackHBTable{
	private static final long serialVersionUID = 3234647865478221070L;
	
	/**
	 * Database handle taken once per dialog; loadEntries uses it to look up commission entries.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Replaced by a fresh fetch after each confirmed reprocess, so getTransaction returns the
	 * latest load rather than the object passed to the constructor.
	 */
	private Transaction trans = null;

	
	private HBPanel contentPanel;
	
	private HBTableTransactionItem tableItems;
	private HBLabel lblDate = new HBLabel("Date: ");
	private HBLabel lblTransactionId = new HBLabel("Transaction ID:");
	private HBLabel lblStatus = new HBLabel("");
	private HBLabel lblTotalCommission = new HBLabel("$0.00");
	private HBTable tableCommissionEntries;

	/**
	 * Dialog showing the commission breakdown of a transaction
	 * @param user
	 * @param trans
	 */
	public DialogTransactionCommissionViewer(HBUser user, Transaction trans) {
		super(user);
		// The argument is used only for its id, and the dialog works on a copy fetched again by
		// that id, so a null argument fails here.
		this.trans = SmokeUtils.getTransactionById(trans.getTransactionId());

		// buildGUI must run first because loadTrans fills tableItems, which buildGUI creates.
		buildGUI();
		loadTrans();
	}

	private void buildGUI() {
		LOGGER.info("Transaction Viewer User: " + user);
		LOGGER.info("Transaction Viewer Transaction: " + trans.getTransactionId());
		setTitle("View Commission Breakdown");

		// The content panel gets a null layout below, so every child is placed only by its own
		// setBounds call.
		setBounds(1, 1, 1233, 632);

		contentPanel = new HBPanel(new Object());
		setContentPane(contentPanel);
		contentPanel.setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(912, 528, 291, 49);
		contentPanel.add(btnClose);

		//Items
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 132, 881, 385);
		contentPanel.add(scrollPane);

		// The metadata index chosen here is what the callbacks compare against to tell this table
		// from the entries table; passing this registers the dialog as the table's callback.
		tableItems = new HBTableTransactionItem(TransactionItem.getMetaData(user, this, TransactionItem.MDI_TRANSACTION_LINE_ITEM_COMMISSION));
		tableItems.setFillsViewportHeight(true);
		scrollPane.setViewportView(tableItems);

		//Date
		lblDate.setVerticalAlignment(SwingConstants.TOP);
		lblDate.setBounds(147, 20, 186, 16);
		contentPanel.add(lblDate);

		lblTransactionId.setVerticalAlignment(SwingConstants.TOP);
		lblTransactionId.setBounds(147, 43, 186, 18);
		contentPanel.add(lblTransactionId);

		HBLabel lblItems = new HBLabel("Items");
		lblItems.setBounds(20, 112, 56, 16);
		contentPanel.add(lblItems);
		
		JScrollPane scrollPaneEntries = new JScrollPane();
		scrollPaneEntries.setBounds(912, 159, 291, 358);
		contentPanel.add(scrollPaneEntries);
		
		// Uses CommissionEntry.MDI_BASIC, which doSomethingWhenTableIsSelected checks to ignore
		// selections in this table.
		tableCommissionEntries = new HBTable(CommissionEntry.getMetaData(user, this, CommissionEntry.MDI_BASIC));		
		scrollPaneEntries.setViewportView(tableCommissionEntries);
		
		HBLabel lblPayment = new HBLabel("Commission Splits for Selected Row");
		lblPayment.setBounds(912, 132, 291, 16);
		contentPanel.add(lblPayment);
		
		HBLabel lblTransIdLabel = new HBLabel("Trans ID:");
		lblTransIdLabel.setVerticalAlignment(SwingConstants.TOP);
		lblTransIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTransIdLabel.setBounds(76, 43, 61, 18);
		contentPanel.add(lblTransIdLabel);
		
		HBLabel lblDateLabel = new HBLabel("Date:");
		lblDateLabel.setVerticalAlignment(SwingConstants.TOP);
		lblDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDateLabel.setBounds(76, 20, 61, 16);
		contentPanel.add(lblDateLabel);
		
		HBLabel lblStatusLabel = new HBLabel("Status:");
		lblStatusLabel.setVerticalAlignment(SwingConstants.TOP);
		lblStatusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatusLabel.setBounds(76, 64, 61, 18);
		contentPanel.add(lblStatusLabel);
		
		lblStatus.setVerticalAlignment(SwingConstants.TOP);
		lblStatus.setBounds(147, 64, 264, 18);
		contentPanel.add(lblStatus);
		
		HBLabel lblTotalCommissionLabel = new HBLabel("Total Commission:");
		lblTotalCommissionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalCommissionLabel.setBounds(10, 85, 127, 16);
		contentPanel.add(lblTotalCommissionLabel);
		
		lblTotalCommission.setText("$0.00");
		lblTotalCommission.setHorizontalAlignment(SwingConstants.LEFT);
		lblTotalCommission.setBounds(147, 85, 71, 16);
		contentPanel.add(lblTotalCommission);
		
		HBButton btnReprocess = new HBButton("Reprocess Commissions");
		btnReprocess.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reprocessCommission();
			}
		});
		btnReprocess.setBounds(20, 528, 344, 49);
		contentPanel.add(btnReprocess);
		// The button is built for every user but made visible only when SystemAccess reports an
		// admin or developer user.
		btnReprocess.setVisible(SystemAccess.userIsAdminOrDev(user));
	}

	/**
	 * Asks for confirmation first, and any answer other than yes leaves everything unchanged. On
	 * yes, it recalculates commissions for this transaction's id and fetches the transaction
	 * again. It then reloads the screen, keeping the item selection by id rather than by row
	 * position.
	 */
	protected void reprocessCommission() {
		int response = Utils.getUserResponseYesOrNo(this, "Reprocess Commissions", 
		   "Are you sure you want to reprocess commissions on the selected transactions?");

		if (response == JOptionPane.YES_OPTION) {
			Utils.setWaitCursor(this);
			CommissionCalculator cc = new CommissionCalculator();

			cc.recalculateCommissionForTransaction(trans.getTransactionId());
			// The re-fetch is needed because the recalculation works from the id alone; the old
			// trans would still show the previous commission total.
			trans = SmokeUtils.getTransactionById(trans.getTransactionId());
			// The selected item is read before loadTrans clears the table, since the clear
			// discards the selection.
			HBObject hbo = tableItems.getSelectedObject();
			Integer idToSelect = null;
			
			if (hbo != null) {
				idToSelect = hbo.getId();
			}
			
			loadTrans(idToSelect);
			
			// This guard keeps loadEntries from showing its "Must select a row." error when the
			// previously selected item was not found again.
			if (tableItems.getSelectedObject() != null) {
				loadEntries();
			}
			
			// Set after any confirmed recalculation and never reset while the dialog lives.
			commissionRecalculated = true;

			Utils.setDefaultCursor(this);
		}
	}

	private void loadTrans() {
		loadTrans(null);
	}
	
	/**
	 * Writes the header labels from trans, then rebuilds the item table in the order of
	 * trans.getItems(). A row counter tracks the index of the item whose id equals idToSelect. For
	 * example, with item ids 7, 9 and 12 and idToSelect 9, rowToSelect ends as 1. With a null or
	 * unmatched id, rowToSelect stays null and that null is what Utils.selectRow receives.
	 */
	private void loadTrans(Integer idToSelect) {
		lblDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(trans.getTimestamp().getMillis()));
		lblTransactionId.setText(String.valueOf(trans.getTransactionId()));
		lblStatus.setText(Transaction.getStatusString(trans.getStatus()));
		db.accountGetById(trans.getAccountIdInteger());
		
		// Status 0 is shown green and every other status red.
		if (trans.getStatus() == 0) {
			lblStatus.setForeground(Constants.GREEN);
		} else {
			lblStatus.setForeground(Constants.RED);
		}
		
		lblTotalCommission.setText(Constants.CURRENCY.format(trans.getCommission()));

		// Cleared first so that reloading after a reprocess does not append a second copy of the
		// items.
		tableItems.clear();
		Integer rowToSelect = null;
		int row = 0;
		
		for (TransactionItem ti : trans.getItems()) {
			ti.getDateTime();
			tableItems.addRow(ti);
			
			// Integer values are compared with equals, so the match is by value; if two items
			// shared an id, the later row would win.
			if (idToSelect != null && ti.getId().equals(idToSelect)) {
				rowToSelect = row;
			}
			
			row++;
		}
		
		Utils.selectRow(tableItems, rowToSelect);
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		
		// Dispatches on the metadata index of the table that fired; selections in the entries
		// table fall into the empty branch and do nothing.
		if (table.getMetaDataIndex() == TransactionItem.MDI_TRANSACTION_LINE_ITEM_COMMISSION) {
			loadEntries();
		} else if (table.getMetaDataIndex() == CommissionEntry.MDI_BASIC) {
			
		}
	}
	
	/**
	 * Shows an error if no item row is selected. Otherwise it clears the entries table and looks
	 * up entries by the item's commission result id. When the item has no commission result, the
	 * lookup receives null.
	 */
	private void loadEntries() {
		HBObject hbo = tableItems.getSelectedObject();
		
		if (hbo == null) {
			Utils.showMessageError("Must select a row.");
		} else {
			TransactionItem ti = (TransactionItem)hbo;
			tableCommissionEntries.clear();
			
			Integer commissionResultId = null;
			CommissionResult cr = ti.getCommissionResult();
			
			if (cr != null) {
				commissionResultId = cr.getId();
			}
			
			LOGGER.info("Commission Result Id: " + commissionResultId);
			LOGGER.info("Commission Result Id: " + commissionResultId);
			LOGGER.info("Transaction Line Item Id: " + ti.getId());
			
			ArrayList<CommissionEntry> commissionEntries = db.commissionEntriesGet(commissionResultId);
			
			// Rows appear in the order the database call returned them.
			for (CommissionEntry ce : commissionEntries) {
				tableCommissionEntries.addRow(ce);
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		
		// Opens details by the row's item id; double-clicks in the entries table are ignored.
		if (table.getMetaDataIndex() == TransactionItem.MDI_TRANSACTION_LINE_ITEM_COMMISSION) {
			table.viewItemDetails(selectedObject.getItemId());
		} 
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	
	/**
	 * Starts false and turns true only inside the confirmed branch of reprocessCommission.
	 */
	private boolean commissionRecalculated = false;

	public boolean commissionRecalculated() {
		return commissionRecalculated;
	}
	
	/**
	 * Returns the most recently fetched copy, which differs from the constructor's argument after
	 * a reprocess.
	 */
	public Transaction getTransaction() {
		return trans;
	}
}
