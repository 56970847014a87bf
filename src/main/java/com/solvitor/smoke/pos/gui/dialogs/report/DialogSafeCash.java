/*
 * Swing dialog for handling a store's cash. It shows how many cash-to-safe entries are still
 * unverified and, for admins, the safe balance. For a selected period it shows cash sales, cash
 * refunds, bank deposits and the amount still to deposit. It also lets the user record bank
 * deposits and safe transactions, print a deposit slip and open sales tax. Each action that opens
 * a child dialog ends by calling updateCounts with the current period, so the labels and table
 * show whatever the child saved. The shared field ifp holds the shown period and is assigned only
 * inside updateCounts, so it stays null until that method runs.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.transaction.CashBankDepositInformation;
import com.solvitor.smoke.pos.data.transaction.CashHandlingEntry;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.SafeTransaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogVerifyCashMovingToSafe;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogVerifyCashMovingToSafeDetailedVerification;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Lays out every component with absolute bounds on null layouts. It acts as the table callback so
 * the deposits table built from CashHandlingEntry metadata can report events back here.
 */
public class DialogSafeCash extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = -3352006173054681305L;
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Fetched once per dialog. updateCounts uses it for the unverified entry list and the safe
	 * total.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;

	/**
	 * These labels start with placeholder text that updateCounts overwrites once period data
	 * loads.
	 */
	private HBLabel lblUnverified = new HBLabel("Unverified: 0");
	private HBLabel lblTotalCashSales = new HBLabel("$0.00");
	private HBLabel lblTotalCashRefunds = new HBLabel("$0.00");
	private HBLabel lblTotalDepositedToBank = new HBLabel("$0.00");
	private HBLabel lblNeedToDeposit = new HBLabel("$0.00");
	private HBLabel lblStartEnd = new HBLabel("Start - End");
	private HBLabel lblSafe = new HBLabel("$0.00");

	/**
	 * Builds four titled panels: verification, safe cash, bank deposits and sales tax. It wires
	 * each button to a protected handler, then loads the default period so the labels and table
	 * are filled before the dialog is shown.
	 */
	public DialogSafeCash(HBUser user) {
		super(user);
		setTitle("Safe Deposits & Cash Deposits");
		setBounds(1, 1, 640, 1000);
		contentPanel.setLayout(null);

		setContentPane(contentPanel);
		{
			HBButton okButton = new HBButton("Close");
			okButton.setBounds(29, 902, 575, 44);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});
			okButton.setActionCommand("OK");
		}

		HBPanel panel = new HBPanel("Verified Safe Deposits", true);
		panel.setBounds(15, 11, 300, 185);
		contentPanel.add(panel);
		panel.setLayout(null);
		lblUnverified.setVerticalAlignment(SwingConstants.TOP);
		lblUnverified.setFontSize(32);
		lblUnverified.setHorizontalAlignment(SwingConstants.CENTER);

		lblUnverified.setBounds(15, 17, 270, 39);
		panel.add(lblUnverified);

		HBButton btnVerify = new HBButton("<html><center>Verify Nightly<br>Safe Deposits</html>");
		btnVerify.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				verifySafeDeposits();
			}
		});
		btnVerify.setBounds(15, 57, 270, 114);
		panel.add(btnVerify);

		HBPanel panel_1 = new HBPanel("Bank Cash Deposits", true);
		panel_1.setLayout(null);
		panel_1.setBounds(15, 215, 605, 530);
		contentPanel.add(panel_1);

		HBLabel lblTotalDepositedTo = new HBLabel("Total Deposited To Bank:");
		lblTotalDepositedTo.setFontSize(32);
		lblTotalDepositedTo.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalDepositedTo.setBounds(10, 158, 372, 39);
		panel_1.add(lblTotalDepositedTo);

		HBButton btnrecorddeposit = new HBButton("<html><center>Record<br>Bank<br>Deposit</html>");
		btnrecorddeposit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recordBankDeposit();
			}
		});
		btnrecorddeposit.setBounds(440, 267, 150, 116);
		panel_1.add(btnrecorddeposit);

		HBLabel lblNeedToDepositLabel = new HBLabel("Need to Deposit:");
		lblNeedToDepositLabel.setFontSize(32);
		lblNeedToDepositLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNeedToDepositLabel.setBounds(10, 195, 372, 39);
		panel_1.add(lblNeedToDepositLabel);

		lblNeedToDeposit.setFontSize(32);
		lblNeedToDeposit.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNeedToDeposit.setBounds(383, 195, 207, 39);
		panel_1.add(lblNeedToDeposit);

		lblTotalDepositedToBank.setFontSize(32);
		lblTotalDepositedToBank.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalDepositedToBank.setBounds(383, 158, 207, 39);
		panel_1.add(lblTotalDepositedToBank);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(15, 267, 415, 239);
		panel_1.add(scrollPane);
		// This dialog is passed as the callback. The chosen metadata variant includes the station
		// column for each deposit row.
		HBTableMetaData data = CashHandlingEntry.getMetaData(user, this, CashHandlingEntry.MDI_CASH_HANDLING_ENTRY_WITH_STATION);
		table = new HBTable(data);
		scrollPane.setViewportView(table);

		HBLabel lblCurrentDepositsTo = new HBLabel("Current Deposits to Bank");
		lblCurrentDepositsTo.setHorizontalAlignment(SwingConstants.CENTER);
		lblCurrentDepositsTo.setBounds(20, 240, 415, 21);
		panel_1.add(lblCurrentDepositsTo);

		HBLabel lblTotalCashSalesLabel = new HBLabel("Total Cash Sales:");
		lblTotalCashSalesLabel.setFontSize(32);
		lblTotalCashSalesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalCashSalesLabel.setBounds(10, 82, 372, 39);
		panel_1.add(lblTotalCashSalesLabel);

		lblTotalCashSales.setFontSize(32);
		lblTotalCashSales.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalCashSales.setBounds(383, 82, 207, 39);
		panel_1.add(lblTotalCashSales);

		lblStartEnd.setFontSize(32);
		lblStartEnd.setFontColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		lblStartEnd.setHorizontalAlignment(SwingConstants.CENTER);
		lblStartEnd.setBounds(71, 40, 464, 31);
		panel_1.add(lblStartEnd);

		// The arrows step ifp one period backward or forward through IntervalForPeriod, and
		// updateCounts then reloads everything for that period.
		HBButton btnPreviousPeriod = new HBButton("<", 2, false, false);
		btnPreviousPeriod.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				previousPeriod();
			}
		});
		btnPreviousPeriod.setBounds(15, 20, 51, 51);
		panel_1.add(btnPreviousPeriod);

		HBButton btnNextPeriod = new HBButton(">", 2, false, false);
		btnNextPeriod.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextPeriod();
			}
		});
		btnNextPeriod.setBounds(540, 20, 51, 51);
		panel_1.add(btnNextPeriod);

		HBLabel lblCashSalesAre = new HBLabel("Cash Sales are as of last COB and do not include current day cash sales.");
		lblCashSalesAre.setFontSize(12);
		lblCashSalesAre.setFontBold();
		lblCashSalesAre.setHorizontalAlignment(SwingConstants.CENTER);
		lblCashSalesAre.setBounds(71, 17, 464, 21);
		panel_1.add(lblCashSalesAre);

		HBButton btnPrintBankDeposit = new HBButton("Print Bank<br>Deposit Slip");
		btnPrintBankDeposit.setFontSize(16);
		btnPrintBankDeposit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printBankDepositSlip();
			}
		});
		btnPrintBankDeposit.setBounds(440, 437, 150, 69);
		panel_1.add(btnPrintBankDeposit);

		HBLabel label = new HBLabel("Total Cash Refunds:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFontSize(32);
		label.setBounds(10, 120, 372, 39);
		panel_1.add(label);

		lblTotalCashRefunds.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalCashRefunds.setFontSize(32);
		lblTotalCashRefunds.setBounds(383, 120, 207, 39);
		panel_1.add(lblTotalCashRefunds);

		HBPanel panel_2 = new HBPanel("Sales Tax", true);
		panel_2.setLayout(null);
		panel_2.setBounds(15, 756, 605, 135);
		contentPanel.add(panel_2);

		HBButton btnPaySalesTax = new HBButton("Pay Sales Tax");
		btnPaySalesTax.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				paySalesTax();
			}
		});
		btnPaySalesTax.setBounds(15, 24, 575, 99);
		panel_2.add(btnPaySalesTax);

		HBPanel panel_3 = new HBPanel("Cash in Safe", true);
		panel_3.setLayout(null);
		panel_3.setBounds(320, 11, 300, 185);
		contentPanel.add(panel_3);

		lblSafe.setVerticalAlignment(SwingConstants.TOP);
		lblSafe.setFontSize(32);
		lblSafe.setHorizontalAlignment(SwingConstants.CENTER);
		lblSafe.setBounds(15, 17, 279, 39);
		panel_3.add(lblSafe);

		HBButton btnRecordSafeCash = new HBButton("<html><center>Record Safe<br>Cash Transaction</html>");
		btnRecordSafeCash.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recordSafeCashTransaction();
			}
		});
		btnRecordSafeCash.setBounds(15, 57, 270, 72);
		panel_3.add(btnRecordSafeCash);

		HBButton btnViewSafeTransactions = new HBButton("View Safe Transactions");
		btnViewSafeTransactions.setBorderWidth(2);
		btnViewSafeTransactions.setFontSize(16);
		btnViewSafeTransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewSafeTransactions();
			}
		});
		btnViewSafeTransactions.setBounds(15, 140, 270, 31);
		panel_3.add(btnViewSafeTransactions);

		// Passing null lets SmokeUtils pick the starting period. Its IntervalForPeriod is handed
		// to updateCounts, which loads the data again and stores the period in ifp. If this
		// throws, the message is shown and ifp stays null.
		try {
			CashBankDepositInformation cdi = SmokeUtils.getNeedToDeposit(null);
			updateCounts(cdi.getIntervalForPeriod());
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(this, e1.getMessage());
		}

		// Visibility is set after the first updateCounts, so that call's lblSafe.isVisible() check
		// sees the label before this line runs. Later refreshes query the safe total only for
		// admin users.
		lblSafe.setVisible(SystemAccess.userIsAdminUser(user));
	}

	/**
	 * Prints a slip for the period in ifp only when SmokeUtils returns a non-null deposit string.
	 * The amount comes either from the cash calculator dialog or from typed input. A null amount
	 * from either dialog means nothing is printed. Any exception other than a missing printer ends
	 * in a message box.
	 */
	protected void printBankDepositSlip() {
		try {
			CashBankDepositInformation cdi = SmokeUtils.getDepositInformation(ifp);
			String depositString = cdi.getDepositString();

			if (null != depositString) {
				Double amount = null;
				// A yes answer opens the detailed counting dialog, seeded with the cash still
				// needing deposit. Any other answer, including closing the prompt, falls through
				// to plain numeric input.
				int fb = JOptionPane.showConfirmDialog(this, "Do you want the Cash Calcuator to calculate the amount?", "Calculator?", JOptionPane.YES_NO_OPTION);
				if (fb == JOptionPane.YES_OPTION) {
					DialogVerifyCashMovingToSafeDetailedVerification d = new DialogVerifyCashMovingToSafeDetailedVerification(user, cdi.getCashNeedingDeposited());
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					amount = d.getCalculatedCash();
				} else {
					// The input is prefilled with the amount still needing deposit, so accepting
					// the default deposits exactly the outstanding sum.
					DialogDoubleInput d = new DialogDoubleInput(user, "How much are you depositing?", cdi.getCashNeedingDeposited(), null, 0.0, null);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					amount = d.getInputtedDouble();
				}

				if (amount != null) {
					POSPrinterObject po = new POSPrinterObject();
					po.addLine(0, "BANK DEPOSIT SLIP");
					po.addLine(0, Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(System.currentTimeMillis()));
					po.addBlankLine();
					po.addLine(0, depositString);
					po.addLine(0, Constants.CURRENCY.format(amount));
					po.addBlankLine();
					po.addLine(0, "DEPOSIT TO");
					po.addLine(0, SmokeUtils.getStore().getName());
					// The account number line is optional. It is skipped both when the property is
					// missing and when it is null.
					try {
						String accountNumber = SMoKEProperties.getStringValue("cash_drawer_bank_slip_account_number");
						if (accountNumber != null) {
							po.addLine(0, accountNumber);
						}
					} catch (ExceptionPropertyMissing missing) {

					}
					po.addBlankLine();
					po.addLine(0, "DEPOSITED BY");
					po.addLine(0, user.toString());
					// Thirty blank lines put a fixed gap between the depositor's name and the END
					// marker on the printout.
					for (int i = 0; i < 30; i++) {
						po.addBlankLine();
					}
					po.addLine(0, "END");

					// A missing printer is handled by the exception's own handle method. Other
					// print failures reach the outer catch and its message box.
					try {
						ReceiptPrinter.printX(po);
					} catch (ExceptionPrinterMissing e) {
						e.handle();
					}
				}
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Opens the safe transaction list limited to the current period's interval. It refreshes
	 * afterward because edits there can change the safe total and the verification count.
	 */
	protected void viewSafeTransactions() {
		DialogSafeTransactions d = new DialogSafeTransactions(user, ifp.getInterval().getStart(), ifp.getInterval().getEnd());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		updateCounts(ifp);
	}

	protected void paySalesTax() {
		MiscFunctions.viewSalesTax(user);
	}

	/**
	 * getPrevious and getNext build a new period from ifp. updateCounts then records it as the
	 * current one.
	 */
	protected void previousPeriod() {
		updateCounts(ifp.getPrevious());
	}

	protected void nextPeriod() {
		updateCounts(ifp.getNext());
	}

	/**
	 * Reads the amount from the displayed label rather than from stored data. It removes "$",
	 * parentheses and commas, so "$1,234.50" becomes "1234.50" and parses to 1234.5. If the text
	 * still fails to parse, needToDeposit stays null and null is passed on.
	 */
	protected void recordBankDeposit() {
		// Strip the currency formatting from the label to get the plain amount
		String needToDepositString = lblNeedToDeposit.getText();
		needToDepositString = needToDepositString.replace("$", "");
		needToDepositString = needToDepositString.replace("(", "");
		needToDepositString = needToDepositString.replace(")", "");
		needToDepositString = needToDepositString.replace(",", "");
		Double needToDeposit = null;
		try {
			needToDeposit = Double.parseDouble(needToDepositString);
		} catch (NumberFormatException e) {

		}

		// SmokeUtils receives this dialog as the parent for any prompts, along with the current
		// period and the parsed amount. The refresh that follows picks up the new deposit.
		SmokeUtils.depositCashSales(user, this, ifp, needToDeposit);
		updateCounts(ifp);
	}

	/**
	 * Seeds a new safe transaction with the current time, this station's id, the "Deposit to Safe"
	 * description, a zero amount and the acting user's id. The edit dialog then lets the user
	 * change and save it before the counts refresh.
	 */
	protected void recordSafeCashTransaction() {
		SafeTransaction st = new SafeTransaction(null, new DateTime(), SmokeUtils.getStationDatabaseId(), "Deposit to Safe", 0, 0.0, null, null, user.getId(), null);
		DialogSafeTransactionEdit dialog = new DialogSafeTransactionEdit(user, st);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		updateCounts(ifp);
	}

	/**
	 * Current period shown in the bank deposits panel. Every handler that refreshes, navigates,
	 * prints or lists transactions reads this field.
	 */
	private IntervalForPeriod ifp = null;

	/**
	 * Refreshes the dialog in three steps: the unverified count, the safe total when shown, and
	 * the period figures. ifp is assigned inside the try before the fetch, so a failed fetch still
	 * leaves ifp on the requested period. A null result leaves the table and labels showing the
	 * previous period.
	 */
	private void updateCounts(IntervalForPeriod intervalForPeriod) {
		LinkedList<CashHandlingEntry> cashEntries = db.getUnverifiedCashToSafeEntries();
		lblUnverified.setText("Unverified: " + cashEntries.size());
		// Red flags one or more unverified entries. Zero turns the label green.
		if (cashEntries.size() > 0) {
			lblUnverified.setFontColor(Constants.RED);
		} else {
			lblUnverified.setFontColor(Constants.GREEN);
		}

		if (lblSafe.isVisible()) {
			double bankTotal = db.getBankTotal();
			lblSafe.setText(Constants.CURRENCY.format(bankTotal));
			// A negative safe total shows in red. Zero or any positive total shows in green.
			if (bankTotal < 0.0) {
				lblSafe.setFontColor(Constants.RED);
			} else {
				lblSafe.setFontColor(Constants.GREEN);
			}
		}

		try {
			ifp = intervalForPeriod;
			LOGGER.info(ifp);
			CashBankDepositInformation cdi = SmokeUtils.getNeedToDeposit(ifp);
			if (cdi != null) {
				// The table is cleared before refilling, so switching periods replaces the rows
				// instead of adding to them.
				table.clear();
				for (CashHandlingEntry deposit : cdi.getDeposits().values()) {
					table.addRow(deposit);
				}

				// The displayed range comes from cdi's actual interval, not from the requested
				// period, so the header shows the span the figures were computed over.
				lblStartEnd.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(cdi.getActualInterval().getStartMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(cdi.getActualInterval().getEndMillis()));
				lblTotalCashSales.setText(Constants.CURRENCY.format(cdi.getCashToDeposit()));
				lblTotalCashRefunds.setText(Constants.CURRENCY.format(cdi.getCashRefunds()));
				lblNeedToDeposit.setText(Constants.CURRENCY.format(cdi.getCashNeedingDeposited()));
				lblTotalDepositedToBank.setText(Constants.CURRENCY.format(cdi.getTotalDeposits()));
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Opens the nightly verification dialog, then refreshes. Verifying entries there lowers the
	 * unverified count shown here.
	 */
	protected void verifySafeDeposits() {
		DialogVerifyCashMovingToSafe dvccr = new DialogVerifyCashMovingToSafe(user);
		dvccr.setLocationRelativeTo(this);
		dvccr.setVisible(true);
		updateCounts(ifp);
	}

	/**
	 * Selecting, clicking, double-clicking or dragging in the deposits table triggers nothing in
	 * this dialog, because all four callback bodies are empty.
	 */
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
