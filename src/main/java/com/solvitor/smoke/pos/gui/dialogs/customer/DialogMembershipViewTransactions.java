/*
 * Shows one account's membership months in a table and offers actions on that account. The
 * constructor fixes the order of setup: buildGUI creates the table and buttons, setupGUI writes
 * the account into the header label and shows the two charge/record buttons only to dev users, and
 * updateList fills the rows. Each action works on the dialog's own account, and a selected row
 * only acts as a gate. After a membership charge the table is reloaded so the new month appears.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.TransactionItemWithMembershipPaidAttached;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogMembershipViewTransactions extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	private static final long serialVersionUID = -9149169181910744215L;
	
	/**
	 * Set once in the constructor and read by every action and by updateList, so it must not be
	 * null.
	 */
	private HBAccount account = null;
	private HBPanel contentPane = new HBPanel(new Object());
	private HBTable tableTransactionItems;
	private HBButton btnViewAccount = new HBButton("View");
	private HBButton btnChargeMembership = new HBButton("Charge<br>Membership<br>To Account");
	private HBButton btnAddMembershipPaidRecord = new HBButton("Add<br>Membership<br>Paid Record");
	/**
	 * Holds the account's toString() after setupGUI, not the placeholder text it starts with.
	 */
	private HBLabel lblNewLabel = new HBLabel("Account Name");
	
	/**
	 * Create the dialog.
	 */
	public DialogMembershipViewTransactions(HBUser user, HBAccount account) {
		super(user);
		this.account = account;
		buildGUI();
		setupGUI();
		updateList();
	}
	private void setupGUI() {
		lblNewLabel.setText(account.toString());
		// Both charge and add-record buttons share this one check, so non-dev users see only View
		// and Close.
		boolean devUser = SystemAccess.userIsDev(user);
		btnChargeMembership.setVisible(devUser);
		btnAddMembershipPaidRecord.setVisible(devUser);
	}
	private void buildGUI() {
		setTitle("View Membership Paid Entries");
		setBounds(10, 10, 1185, 1000);
		setContentPane(contentPane);
		contentPane.setLayout(null);

		{
			HBButton okButton = new HBButton("Close");
			okButton.setBounds(950, 870, 191, 65);
			contentPane.add(okButton);
			okButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			okButton.setActionCommand("OK");
			// Makes Enter trigger Close.
			getRootPane().setDefaultButton(okButton);
		}

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(28, 69, 912, 866);
		contentPane.add(scrollPane);

		HBTableMetaData data = TransactionItemWithMembershipPaidAttached.getMetaData(user, this, TransactionItemWithMembershipPaidAttached.MDI_BASIC);

		tableTransactionItems = new HBTable(data);
		scrollPane.setViewportView(tableTransactionItems);

		btnChargeMembership.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chargeMembership();
			}
		});
		btnChargeMembership.setBounds(950, 602, 191, 98);
		contentPane.add(btnChargeMembership);
		// Widens the vertical scroll bar to 50 pixels; the MAX_VALUE height lets the scroll pane
		// stretch it to its full length.
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));

		btnViewAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewAccount();
			}
		});
		btnViewAccount.setBounds(950, 19, 191, 39);
		contentPane.add(btnViewAccount);

		btnAddMembershipPaidRecord.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addMembershipPaidRecord();
			}
		});
		btnAddMembershipPaidRecord.setBounds(950, 711, 191, 98);
		contentPane.add(btnAddMembershipPaidRecord);
		
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setFontSize(30);
		lblNewLabel.setBounds(28, 11, 912, 47);
		contentPane.add(lblNewLabel);
	}
	/**
	 * Returns the dialog's account when any row is selected and null otherwise, after showing
	 * "Must select a row." Callers open nothing on null.
	 */
	private HBAccount getSelectedAccount(boolean showError) {
		HBAccount selectedAccount = null;
		HBObject hbo = tableTransactionItems.getSelectedObject();
		if (hbo == null){
			Utils.showMessageError("Must select a row.");
		}
		else {
			// the rows are the months of this dialog's account
			selectedAccount = account;
		}
		return selectedAccount;
	}
	protected void addMembershipPaidRecord() {
		HBAccount selectedAccount = getSelectedAccount(true);
		if (selectedAccount != null) {
			DialogMembershipAddPaidRecord dialog = new DialogMembershipAddPaidRecord(user, selectedAccount);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
	}
	protected void viewAccount() {
		HBAccount selectedAccount = getSelectedAccount(true);
		if (selectedAccount != null) {
			DialogAccountInformation dialog = new DialogAccountInformation(user, selectedAccount);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
	}
	/**
	 * Clears the table before adding rows so that repeated calls do not duplicate entries. Rows
	 * come from getMembershipMonths(24) and are added in the order the HashMap yields its values.
	 */
	protected void updateList() {
		LOGGER.info("Loading Account Id# " + account.getId());
		tableTransactionItems.clear();
		HashMap<Long, TransactionItemWithMembershipPaidAttached> allTimeMap = account.getMembershipMonths(24);
		for (TransactionItemWithMembershipPaidAttached timp : allTimeMap.values()) {
			tableTransactionItems.addRow(timp);
		}
		LOGGER.info("Loaded Account -> " + account);
	}
	/**
	 * Asks for a year and then a month, and charges the account only if both are valid and a table
	 * row is selected. updateList runs on every path, including cancelled or invalid input.
	 */
	protected void chargeMembership() {
		DateTime dt = new DateTime();
		// Example: on the 28th of December, adding 15 days gives the 12th of January, so both the
		// suggested month and the suggested year move forward.
		if (dt.getDayOfMonth() > 25) {
			dt = dt.plusDays(15);  //late in the month, default to the next month
		}
		//ask for which month and which year
		int year = -1;
		int month = -1;
		// Cancelling returns null, and Integer.parseInt(null) throws NumberFormatException, so a
		// cancel shows the same error and year stays -1.
		String yearString = JOptionPane.showInputDialog(this, "What is the year for this membership payment?", dt.getYear());
		try {
			year = Integer.parseInt(yearString);
			if (year < 2015) {
				Utils.showMessageError("Must input a valid year of 2015 or greater.");
				year = -1;
			}
		}
		catch (NumberFormatException ex) {
			Utils.showMessageError("Must input a valid year of 2015 or greater.");
		}
		// Year stays -1 after any failed input, so the month prompt appears only for a year of
		// 2015 or later.
		if (year >= 2015) {
			String monthString = JOptionPane.showInputDialog(this, "What is the month for this membership payment?", dt.getMonthOfYear());
			try {
				month = Integer.parseInt(monthString);
				if (month < 1 || month > 12) {
					Utils.showMessageError("Must input a valid month between 1 and 12.");
					month = -1;
				}
			}
			catch (NumberFormatException ex) {
				Utils.showMessageError("Must input a valid month between 1 and 12.");
			}
			// The rows are the months of this dialog's account: with a row selected, the account is
			// charged the asked month once, at its own level. With no rows selected nothing is charged.
			if (month >= 1 && month <= 12 && tableTransactionItems.getSelectedRows().length > 0) {
				// The level is looked up by the account's own level key, and its cost is the
				// amount charged for the chosen month and year.
				AccountLevel al = AccountLevels.getAllAccountLevels().get(account.getAccountLevel());
				AccountLevel.payMembershipToAccount(user, null, account, al, month, year, al.getCost());
				LOGGER.info(al);
				LOGGER.info(account);
			}
		}
		updateList();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}
