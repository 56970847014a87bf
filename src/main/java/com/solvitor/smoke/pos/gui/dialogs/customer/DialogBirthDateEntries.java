/*
 * Shows a window listing manually keyed birthday entries read from the local database, filtered by
 * a start/end date range and optionally by one customer account. The constructor builds the table,
 * the date panel and the customer panels, then reads age-verification properties into the
 * store-rules and customer-details panels, so setupAgeVerification must run after
 * setupPanelCustomer has created them. Every filter change (arrow buttons, date edits reported
 * through datesWereChanged, choosing or clearing a customer) ends in refresh, which reloads the
 * table and the recent-transaction count. setAccount stores the chosen account in the account
 * field, which refresh reads, and updates the scan count, age check and manual-scan labels.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.ManuallyKeyedBirthdayData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class DialogBirthDateEntries extends SMoKEDialogWithEscape implements
		CallbackHBTable, CallbackRefreshAfterDateChange {
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Shared database handle, used by setAccount for scan counts and by refresh for the table
	 * rows.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private static final long serialVersionUID = 6677016178847164984L;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableEntries;
	private HBAccount account = null;
	/**
	 * start and end only seed the date panels in setupPanelDate; refresh and adjustDate read the
	 * panels, not these fields.
	 */
	private DateTime start = null;
	private DateTime end = null;
	private JTextField txtCustomer;
	private HBCheckBox chckbxMakeEndMatchStart = new HBCheckBox("Adjust start, set End to same");
	/**
	 * Replaced in setupPanelDate by panels seeded from the constructor dates; the ids 1 and 2 are
	 * how adjustDate and datesWereChanged tell start from end.
	 */
	private PanelDateComponent startPanel = new PanelDateComponent(1, new DateTime(),
			true, true, false);
	private PanelDateComponent endPanel = new PanelDateComponent(2, new DateTime(),
			true, true, true);

	private HBLabel lblAgeVerification = new HBLabel();
	private HBLabel labelManualScansCount = new HBLabel(true, "Manual Scans count towards total for this account.");
	private HBLabel labelManualScansDoNotCount = new HBLabel(true,
			"Manual Scans do not count towards total for this account.");
	/**
	 * Stays false when the property is missing, which hides the store-rules panel and skips the
	 * scan count in setAccount.
	 */
	private boolean obtainFromAccountAllowed = false;
	/**
	 * These four limits keep 999 when their property is missing or not an integer, and that value
	 * then appears in the rules message and the transactions label.
	 */
	private int numberTransactions = 999;
	private int numberOfDays = 999;
	private int ageRequireCarding = 999;
	private int scanCount = 999;
	private HBPanel panelStoreRules;
	private HBPanel panelCustomerDetails;
	private HBLabel labelResultCount = new HBLabel("Results");

	private HBLabel lblTransactionsLabel = new HBLabel("Transactions");
	private HBLabel lblIDScans = new HBLabel("0");
	private HBLabel lblTransactionCountInLastXDays = new HBLabel("000");
	private HBLabel lblScansLabel = new HBLabel("ID Scans:");
	/**
	 * Placed at the same position as lblScansLabel; setAccount shows either this warning or the
	 * scan and transaction labels, never both.
	 */
	private HBLabel lblNotOldEnough = new HBLabel("");

	public DialogBirthDateEntries(HBUser user, HBAccount account, DateTime start, DateTime end) {
		super(user);
		this.account = account;
		this.start = start;
		this.end = end;
		// Order matters: setupAgeVerification adds labels to panelStoreRules and
		// panelCustomerDetails, which exist only after setupPanelCustomer.
		setupGUI();
		setupPanelDate();
		setupPanelCustomer();
		/**
		 * Setup age verify message.
		 */
		setupAgeVerification();

		// Called even with a null account so the customer details panel starts hidden; the first
		// refresh then loads rows with no type filter.
		setAccount(account);
		refresh(null);
	}

	private void setupAgeVerification() {
		// Is obtain from accounts allowed?
		try {
			String obtainFromAccount = SMoKEProperties.getProperty("age_obtain_from_account").getValue();
			obtainFromAccountAllowed = BooleanUtils.toBoolean(obtainFromAccount);
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error("Missing property = age_obtain_from_account");
		}

		// Scan requirements to no longer require ID as long as a set number of
		// transactions has been completed?
		try {
			String value = SMoKEProperties.getProperty("age_obtain_from_loyalty_x_scans_required")
					.getValue();
			try {
				// A value that is present but not a whole number falls back to 999 instead of
				// failing the dialog.
				scanCount = Integer.parseInt(value);
			} catch (NumberFormatException ex) {
				scanCount = 999;
			}
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error("Missing property = age_obtain_from_loyalty_x_scans_required");
		}

		// As long as a set number of transactions has been completed?
		try {
			String value = SMoKEProperties.getProperty("age_obtain_from_loyalty_scans_required_as_long_as_x_transactions")
					.getValue();
			try {
				numberTransactions = Integer.parseInt(value);
			} catch (NumberFormatException ex) {
				numberTransactions = 999;
			}
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error("Missing property = age_obtain_from_loyalty_scans_required_as_long_as_x_transactions");
		}

		// Completed in the last set number of days?
		try {
			String value = SMoKEProperties.getProperty("age_obtain_from_loyalty_scans_required_are_completed_in_last_x_days")
					.getValue();
			try {
				numberOfDays = Integer.parseInt(value);
			} catch (NumberFormatException ex) {
				numberOfDays = 999;
			}
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error("Missing property = age_obtain_from_loyalty_scans_required_are_completed_in_last_x_days");
		}

		// Younger than should be carded, regardless of scans?
		try {
			// Only a missing property is caught here; the integer conversion is left to
			// getIntegerValue.
			ageRequireCarding = SMoKEProperties.getProperty("age_require_carding").getIntegerValue();
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error("Missing property = age_require_carding");
		}

		// Example: scanCount 3, numberTransactions 5, numberOfDays 90 and ageRequireCarding 25
		// give "3 ID scans required ... completed 5 transactions in the last 90 days ... customer
		// is 25 or younger."
		String ageMessage = "<html>" + scanCount
				+ " ID scans required to no longer require ID as long as Account has completed " + numberTransactions
				+ " transactions in the last " + numberOfDays
				+ " days. However this will not apply to any stored birthday where the customer is " + ageRequireCarding
				+ " or younger.</html>";
		lblAgeVerification.setFontSize(23);
		lblAgeVerification.setBounds(10, 22, 435, 146);
		panelStoreRules.add(lblAgeVerification);
		lblAgeVerification.setText(ageMessage);
		lblTransactionsLabel.setBounds(10, 125, 225, 33);
		panelCustomerDetails.add(lblTransactionsLabel);
	 
		// The label follows the configured window, so with numberOfDays 90 it reads "Trans in last
		// 90 days:".
		lblTransactionsLabel.setText("Trans in last "+numberOfDays+" days:");
		
		lblNotOldEnough.setVerticalAlignment(SwingConstants.TOP);
		lblNotOldEnough.setHorizontalAlignment(SwingConstants.CENTER);
		lblNotOldEnough.setFontSize(23);
		lblNotOldEnough.setBounds(10, 91, 343, 67);
		panelCustomerDetails.add(lblNotOldEnough);
		// The rules panel is shown only when obtaining age from the account is enabled.
		panelStoreRules.setVisible(obtainFromAccountAllowed);
	}

	private void setupGUI() {
		setTitle("Birth Date Entries");
		// The content panel uses a null layout, so every component below is placed with fixed
		// pixel bounds.
		setBounds(1, 1, 1700, 1000);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(25, 828, 1644, 119);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 236, 1644, 571);
		contentPanel.add(scrollPane);

		// Columns come from the basic birthday metadata; passing this makes the table report its
		// events to the empty callback handlers below.
		HBTableMetaData data = ManuallyKeyedBirthdayData.getMetaData(user, this,
				ManuallyKeyedBirthdayData.MDI_BASIC);
		tableEntries = new HBTable(data);
		scrollPane.setViewportView(tableEntries);

	}

	private void setupPanelCustomer() {
		HBPanel panelCustomer = new HBPanel("Filter by Customer", true);
		panelCustomer.setBounds(364, 21, 467, 169);
		contentPanel.add(panelCustomer);
		panelCustomer.setLayout(null);

		txtCustomer = new JTextField();
		txtCustomer.setHorizontalAlignment(JTextField.CENTER);

		txtCustomer.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 20));
		// The customer box is display only; its text changes only through setAccount, driven by
		// the filter and clear buttons.
		txtCustomer.setEditable(false);
		txtCustomer.setColumns(10);
		txtCustomer.setBounds(12, 26, 444, 50);
		panelCustomer.add(txtCustomer);

		HBButton btnfilterByphoneNumber = new HBButton("Filter by<br>Customer");
		btnfilterByphoneNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterByPhone();
			}
		});

		btnfilterByphoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnfilterByphoneNumber.setBounds(12, 87, 221, 50);
		panelCustomer.add(btnfilterByphoneNumber);
		HBButton btnclearphone = new HBButton("<html><center>Clear<br>Customer\r\n</html>");
		btnclearphone.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearPhone();

			}
		});
		btnclearphone.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnclearphone.setBounds(243, 87, 213, 50);
		panelCustomer.add(btnclearphone);

		panelStoreRules = new HBPanel("ID Scan Parameters", true);
		panelStoreRules.setLayout(null);
		panelStoreRules.setBounds(1212, 21, 457, 169);
		contentPanel.add(panelStoreRules);
		
		panelCustomerDetails = new HBPanel("Customer Details", true);
		panelCustomerDetails.setLayout(null);
		panelCustomerDetails.setBounds(841, 21, 363, 169);
		contentPanel.add(panelCustomerDetails);

		// Both manual-scan labels share these bounds; setAccount makes exactly one visible for a
		// non-null account, based on the account's manual-birthday setting.
		labelManualScansCount.setBounds(10, 24, 352, 56);
		panelCustomerDetails.add(labelManualScansCount);
		labelManualScansCount.setVerticalAlignment(SwingConstants.TOP);
		labelManualScansCount.setHorizontalAlignment(SwingConstants.CENTER);
		labelManualScansCount.setForeground(Color.RED);
		labelManualScansCount.setFontSize(23);
		labelManualScansCount.setFontColor(Constants.GREEN);

		labelManualScansDoNotCount.setBounds(10, 24, 352, 56);
		panelCustomerDetails.add(labelManualScansDoNotCount);
		labelManualScansDoNotCount.setVerticalAlignment(SwingConstants.TOP);
		labelManualScansDoNotCount.setHorizontalAlignment(SwingConstants.CENTER);
		labelManualScansDoNotCount.setForeground(Color.RED);
		labelManualScansDoNotCount.setFontSize(24);
		labelManualScansDoNotCount.setFontColor(Constants.RED);

		

		lblScansLabel.setBounds(10, 91, 213, 33);
		panelCustomerDetails.add(lblScansLabel);
		lblScansLabel.setVerticalAlignment(SwingConstants.TOP);
		lblScansLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblScansLabel.setFontSize(23);

		lblIDScans.setBounds(233, 91, 120, 33);
		panelCustomerDetails.add(lblIDScans);
		lblIDScans.setVerticalAlignment(SwingConstants.TOP);
		lblIDScans.setHorizontalAlignment(SwingConstants.LEFT);
		lblIDScans.setFontSize(23);

		lblTransactionCountInLastXDays.setBounds(243, 125, 110, 33);
		panelCustomerDetails.add(lblTransactionCountInLastXDays);
		lblTransactionCountInLastXDays.setVerticalAlignment(SwingConstants.TOP);
		lblTransactionCountInLastXDays.setHorizontalAlignment(SwingConstants.LEFT);
		lblTransactionCountInLastXDays.setFontSize(23);

		
		lblTransactionsLabel.setVerticalAlignment(SwingConstants.TOP);
		lblTransactionsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTransactionsLabel.setFontSize(23);

		// Both manual-scan notices stay hidden until an account is set.
		labelManualScansDoNotCount.setVisible(false);
		labelManualScansCount.setVisible(false);
		lblAgeVerification.setVerticalAlignment(SwingConstants.TOP);
		lblAgeVerification.setText("");
		lblAgeVerification.setHorizontalAlignment(SwingConstants.CENTER);
		lblAgeVerification.setForeground(Color.RED);

	

	}

	private void setupPanelDate() {
		// DEFAULTS
		startPanel = new PanelDateComponent(1, start, true, true, false);
		endPanel = new PanelDateComponent(2, end, true, true, true);

		HBPanel panelDateRange = new HBPanel("Filter by Date Range", true);
		panelDateRange.setLayout(null);
		panelDateRange.setBounds(25, 21, 334, 169);
		contentPanel.add(panelDateRange);
		
		startPanel.setBounds(56, 21, 221, 55);
		panelDateRange.add(startPanel);
		
		endPanel.setBounds(56, 81, 221, 55);
		panelDateRange.add(endPanel);

		// Date edits made in either panel come back to datesWereChanged with the panel's id.
		startPanel.setCallback(this);
		endPanel.setCallback(this);
		labelResultCount.setBounds(25, 201, 334, 33);
		contentPanel.add(labelResultCount);
		labelResultCount.setVerticalAlignment(SwingConstants.TOP);
		labelResultCount.setHorizontalAlignment(SwingConstants.LEFT);
		labelResultCount.setFontSize(23);
		chckbxMakeEndMatchStart.setText("When adjusting Start, set End to match");
		chckbxMakeEndMatchStart.setFont(new Font("Arial", Font.PLAIN, 11));
		chckbxMakeEndMatchStart.setBounds(56, 143, 221, 19);
		panelDateRange.add(chckbxMakeEndMatchStart);
		// Selected by default, so moving the start date also moves the end date to the same day.
		chckbxMakeEndMatchStart.setSelected(true);
		HBButton btnStartPrevious = new HBButton("<", 2, false, false);
		btnStartPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each arrow button calls adjustDate with a panel id (1 start, 2 end) and a step
				// of one day back or forward.
				adjustDate(1, -1);
			}
		});
		btnStartPrevious.setBounds(10, 28, 46, 46);
		panelDateRange.add(btnStartPrevious);
		
		HBButton btnEndPrevious = new HBButton("<", 2, false, false);
		btnEndPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustDate(2, -1);
			}
		});
		btnEndPrevious.setBounds(10, 89, 46, 46);
		panelDateRange.add(btnEndPrevious);
		
		HBButton btnStartNext = new HBButton(">", 2, false, false);
		btnStartNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustDate(1, 1);
			}
		});
		btnStartNext.setBounds(276, 28, 46, 46);
		panelDateRange.add(btnStartNext);
		
		HBButton btnEndNext = new HBButton(">", 2, false, false);
		btnEndNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustDate(2, 1);
			}
		});
		btnEndNext.setBounds(276, 89, 46, 46);
		panelDateRange.add(btnEndNext);
	}

	protected void clearPhone() {
		// With no account, the following refresh either refuses (no dates) or asks for
		// confirmation when the range exceeds two days.
		setAccount(null);
		refresh(null);
	}

	protected void filterByPhone() {
		// A null result leaves the current account and table unchanged and only shows a message.
		HBAccount a = MiscFunctions.accountFinderSelect(user);
		if (a != null) {
			setAccount(a);
			refresh(null);
		} else {
			JOptionPane.showMessageDialog(this, "Could not locate customer.");
		}
	}

	private void setAccount(HBAccount account) {
		this.account = account;
		// Cleared first so a count from a previous account is not left behind when obtaining from
		// accounts is disabled.
		lblIDScans.setText("");
		if (account == null) {
			txtCustomer.setText("");
			panelCustomerDetails.setVisible(false);
			labelManualScansDoNotCount.setVisible(false);
			labelManualScansCount.setVisible(false);
		} else {
			txtCustomer.setText(account.toString());
			if (obtainFromAccountAllowed) {
				panelCustomerDetails.setVisible(true);
				// Scan total is scanned-or-verified count plus, if the account allows it, manually
				// entered birthdays; for example 2 scans and 3 manual entries show 5.
				int countScanned = db.getAccountScannedOrVerifiedByEmployeeCount(account.getId());
				if (account.allowManuallyInputtedBirthdaysToCountTowardsScans()) {
					countScanned += db.getAccountManuallyInputtedCount(account.getBirthday(), account.getId());
				}
				lblIDScans.setText(String.valueOf(countScanned));
			}
			labelManualScansDoNotCount.setVisible(!account.allowManuallyInputtedBirthdaysToCountTowardsScans());
			labelManualScansCount.setVisible(account.allowManuallyInputtedBirthdaysToCountTowardsScans());
			
			boolean oldEnough = false;
			DateTime bday = account.getBirthday();
			// Cutoff is now minus ageRequireCarding years; with 21 the birthday must fall before
			// that moment. A missing birthday counts as not old enough.
			DateTime ageOldEnough = new DateTime().minusYears(ageRequireCarding);
			if (bday != null){
				oldEnough  = bday.isBefore(ageOldEnough);
			}
			lblTransactionsLabel.setVisible(oldEnough);
			lblIDScans.setVisible(oldEnough);
			lblTransactionCountInLastXDays.setVisible(oldEnough);
			lblScansLabel.setVisible(oldEnough);
			lblNotOldEnough.setVisible(!oldEnough);
			if (!oldEnough){
				if (bday != null){
					// The date is formatted from epoch milliseconds using the shared
					// human-readable slash format.
					lblNotOldEnough.setText(null, "Birthday is " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(bday.getMillis())+"<br>Must be "+ageRequireCarding+" years old.");
				}else{
					lblNotOldEnough.setText(null, "No Birthday<br>attached to Account");
				}
			}
			
		}
	}

	protected void adjustDate(int type, int amount) {
		// Only ids 1 (start) and 2 (end) are handled; any other value does nothing.
		if (type == 1) {
			DateTime start = startPanel.getDateTime();
			// A null date is not shifted and is written back as null.
			if (start != null) {
				if (amount < 0) {
					start = start.minusDays(Math.abs(amount));
				} else {
					start = start.plusDays(amount);
				}
			}
			startPanel.setDate(start);
			// Changing the start goes through datesWereChanged, which may copy it to the end and
			// then refreshes. Changing the end also goes through datesWereChanged.
			datesWereChanged(type, null);
		} else if (type == 2) {
			DateTime end = endPanel.getDateTime();
			if (end != null) {
				if (amount < 0) {
					end = end.minusDays(Math.abs(amount));
				} else {
					end = end.plusDays(amount);
				}
			}
			endPanel.setDate(end);
			datesWereChanged(type, null);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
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

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// The newDateTime argument is not used; both dates are read back from the panels, and id 1
		// means the start panel changed.
		if (id == 1) {
			if (chckbxMakeEndMatchStart.isSelected()) {
				endPanel.setDate(startPanel.getDateTime());
			}
		}
		// The error is cleared each time so it reflects only the current pair of dates.
		endPanel.clearError();
		if (endPanel.getDateTime() != null && startPanel.getDateTime() != null) {
			if (endPanel.getDateTime().isBefore(startPanel.getDateTime())) {
				endPanel.setError();
			}
		}
		// The table reloads even when the end is marked as before the start.
		refresh(null);
	}

	private void refresh(ArrayList<String> types) {
		DateTime start = startPanel.getDateTime();
		DateTime end = endPanel.getDateTime();
		Integer days = null;
		// fb starts at 0, the value of JOptionPane.YES_OPTION, so the reload runs unless one of
		// the checks below changes it.
		int fb =0;
		if (start != null && end != null) {
			// Counts whole days between the two dates; for example the 1st to the 10th gives 9.
			// The count is computed only when both dates are set.
			days = Days.daysBetween(start, end).getDays();
		}
		if (account == null && start == null && end==null){
			JOptionPane.showMessageDialog(this, "<html>No account or date range is set.<br><br>This would include every transaction and<br>take too long to complete and cannot be done.");
			// Setting 1, the value of NO_OPTION, skips the reload after the message.
			fb=1;
		}
		// Prompts only with no account and both dates set; for 9 days it asks, and closing the
		// dialog returns CLOSED_OPTION, which also skips the reload.
		if (account == null && days!=null && days > 2) {
			
			 fb = JOptionPane.showConfirmDialog(this,
					"<html>No account or date range is for " + days + " days.<br><br>This will take a while to retrieve.<br><br>Continue?",
					"Continue?", JOptionPane.YES_NO_OPTION);
		}
		if (fb == JOptionPane.YES_OPTION) {
			Utils.setWaitCursor(this);
			// The table is emptied before new rows are added so a reload does not duplicate
			// entries.
			tableEntries.clear();
			Integer accountId = null;
			if (account != null) {
				accountId = account.getId();
			}
			int lastXDays = 0;
			// Only loaded rows dated after now minus numberOfDays are counted; with 30 days, a row
			// from 10 days ago counts and one from 40 days ago does not, even if it falls inside
			// the shown range.
			DateTime transDate = new DateTime().minusDays(numberOfDays);
			ArrayList<ManuallyKeyedBirthdayData> entries = db
					.getManuallyKeyedBirthdayTransactions(start, end, types, accountId);
			for (ManuallyKeyedBirthdayData e : entries) {
				tableEntries.addRow(e);
				if (e.getTransactionDate().isAfter(transDate)){
					lastXDays++;
				}
			}
			lblTransactionCountInLastXDays.setText(String.valueOf(lastXDays));
			// The result count is read from the table after all rows are added.
			labelResultCount.setText(tableEntries.getRowCount()+" Results");
			Utils.setDefaultCursor(this);
		}
	}
}
