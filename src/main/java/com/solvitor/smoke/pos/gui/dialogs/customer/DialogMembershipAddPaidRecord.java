/*
 * Records membership months for one customer account. It can save them as paid records linked to
 * an existing sale, or post them as charges to the account. The month, year and month-count combos
 * drive addPayments, which refills a one-column table with consecutive month dates. Both action
 * methods read those table strings back and split them on dashes to recover the year and month.
 * The selected account and transaction are held in fields that only setAccount and setTransaction
 * change, and those methods keep the bordered labels in step. Adding paid records needs both an
 * account and a transaction, while charging needs an account and no transaction.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.MembershipPaid;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionViewer;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

import org.joda.time.DateTime;

public class DialogMembershipAddPaidRecord extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 5643471893494914926L;
	private JPanel contentPane;
	/**
	 * Local database handle fetched once at construction; it supplies the first sales year for the
	 * year list and receives each saved paid record.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Member the dialog works on; both action buttons refuse to run while it is null.
	 */
	private HBAccount account = null;
	/**
	 * Sale the paid records are tied to; it must be set to add paid records and must be cleared
	 * before charging.
	 */
	private Transaction transaction = null;
	private JButton btnChargeMembership = new JButton("<html><center>Charge<br>Membership<br>To Account</html>");
	private JComboBox<Integer> cboYear = new JComboBox<Integer>();
	private JComboBox<String> cboMonth = new JComboBox<String>();
	private JComboBox<Integer> cboNumberOfMonths = new JComboBox<Integer>();
	private JTable table = new JTable();
	private JLabel lblMember = new JLabel("");
	private JLabel lblTransaction = new JLabel("");

	public DialogMembershipAddPaidRecord(final HBUser user, final HBAccount account)
	{
		super(user);
		setTitle("Add Membership Paid");
		setBounds(10, 10, 1011, 1000);
		getContentPane().setLayout(new BorderLayout());
		this.contentPane = new JPanel();
		this.contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(this.contentPane);
		this.contentPane.setLayout(null);
		
		JButton okButton = new JButton("Close");
		okButton.setFont(HBLNFSettings.FONT_24);
		okButton.setBounds(806, 828, 191, 132);
		this.contentPane.add(okButton);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				close();
			}
		});
		okButton.setActionCommand("OK");
		// Making Close the default button means pressing Enter dismisses the dialog rather than
		// adding or charging anything.
		getRootPane().setDefaultButton(okButton);
		this.btnChargeMembership.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				chargeMembershipToAccount();
			}
		});
		this.btnChargeMembership.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.btnChargeMembership.setBounds(806, 180, 191, 132);
		this.contentPane.add(this.btnChargeMembership);
		JButton btnviewaccount = new JButton("Find/Change Member");
		btnviewaccount.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				findChangeMember();
			}
		});
		btnviewaccount.setFont(new Font("Tahoma", Font.PLAIN, 21));
		btnviewaccount.setBounds(592, 11, 242, 29);
		contentPane.add(btnviewaccount);

		JButton btnaddMembershippaidRecord = new JButton("<html><center>Add<br>Membership<br>Paid Record</html>");
		btnaddMembershippaidRecord.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addMembershipPaidRecord();
			}
		});
		btnaddMembershippaidRecord.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnaddMembershippaidRecord.setBounds(806, 323, 191, 132);
		contentPane.add(btnaddMembershippaidRecord);

		lblMember.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblMember.setBounds(124, 11, 459, 29);
		contentPane.add(lblMember);

		JLabel label = new JLabel("Member:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFont(new Font("Tahoma", Font.PLAIN, 20));
		label.setBounds(10, 11, 108, 29);
		contentPane.add(label);

		cboMonth.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboMonth.setModel(new DefaultComboBoxModel<String>(new String[] { "January", "February", "March", "April",
				"May", "June", "July", "August", "September", "October", "November", "December" }));
		cboMonth.setBounds(124, 51, 159, 31);

		contentPane.add(cboMonth);
		cboYear.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboYear.setBounds(293, 51, 159, 31);
		contentPane.add(cboYear);

		JLabel lblMonth = new JLabel("Month:");
		lblMonth.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMonth.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblMonth.setBounds(10, 51, 108, 29);
		contentPane.add(lblMonth);

		JLabel lblMonths = new JLabel("# Months:");
		lblMonths.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMonths.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblMonths.setBounds(10, 91, 108, 29);
		contentPane.add(lblMonths);

		// One listener is shared by the count, month and year combos, so a change to any of them
		// rebuilds the Payment table.
		final ActionListener refreshPayments = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPayments();
			}
		};
		// This listener is attached before the count combo gets its items, so filling and
		// selecting that combo further down runs addPayments and builds the first table from the
		// month and year already chosen.
		cboNumberOfMonths.addActionListener(refreshPayments);
		cboNumberOfMonths.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboNumberOfMonths.setBounds(124, 93, 81, 31);
		contentPane.add(cboNumberOfMonths);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(124, 135, 159, 354);
		contentPane.add(scrollPane);

		table = new JTable();
		table.setFont(new Font("Tahoma", Font.PLAIN, 20));
		table.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "Payment" }));
		scrollPane.setViewportView(table);
		table.setRowHeight(27);

		JLabel lblPayments = new JLabel("Payments:");
		lblPayments.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPayments.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblPayments.setBounds(10, 136, 108, 29);
		contentPane.add(lblPayments);

		JLabel lblTransactionLabel = new JLabel("Transaction:");
		lblTransactionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTransactionLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblTransactionLabel.setBounds(0, 504, 118, 29);
		contentPane.add(lblTransactionLabel);
		lblTransaction.setHorizontalAlignment(SwingConstants.CENTER);
		lblTransaction.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblTransaction.setBounds(124, 504, 159, 29);
		contentPane.add(lblTransaction);

		final LineBorder b = new LineBorder(Color.BLACK, 2);
		this.lblTransaction.setBorder(b);
		this.lblMember.setBorder(b);

		// A null account is allowed and leaves the member label blank until Find/Change Member
		// picks one.
		setAccount(account);

		final DateTime now = new DateTime();
		// Years run from the first year with sales through next year, so a membership starting
		// next year can still be chosen.
		for (int i = this.db.getFirstYearOfSales(); i <= now.getYear() + 1; i++) {
			this.cboYear.addItem(i);
		}

		// getMonthOfYear is 1-based while combo indexes start at 0, so for example month 3 selects
		// index 2, March.
		cboMonth.setSelectedIndex(now.getMonthOfYear() - 1);
		cboYear.setSelectedItem(now.getYear());

		for (int i = 1; i < 13; i++) {
			this.cboNumberOfMonths.addItem(i);
		}
		// Selecting the first entry fires the count listener even though it is already selected,
		// so the table holds one row for the current month.
		cboNumberOfMonths.setSelectedIndex(0);

		// Month and year listeners are attached only after their initial selections, so those
		// setup calls do not rebuild the table against an unfilled count combo.
		cboMonth.addActionListener(refreshPayments);
		cboYear.addActionListener(refreshPayments);

		JButton btnFindchangeTransaction = new JButton("Find/Change Transaction");
		btnFindchangeTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				findChangeTransaction();
			}
		});
		btnFindchangeTransaction.setFont(new Font("Tahoma", Font.PLAIN, 21));
		btnFindchangeTransaction.setBounds(293, 504, 313, 29);
		contentPane.add(btnFindchangeTransaction);

		JButton btnViewTransaction = new JButton("View Selected Transaction");
		btnViewTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSelectedTransaction();
			}
		});
		btnViewTransaction.setFont(new Font("Tahoma", Font.PLAIN, 21));
		btnViewTransaction.setBounds(293, 584, 313, 29);
		contentPane.add(btnViewTransaction);

		JButton btnViewAllTransactions = new JButton("View All Transactions");
		btnViewAllTransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewAllTransactions();
			}
		});
		btnViewAllTransactions.setFont(new Font("Tahoma", Font.PLAIN, 21));
		btnViewAllTransactions.setBounds(293, 624, 313, 29);
		contentPane.add(btnViewAllTransactions);

		JButton btnClearTransaction = new JButton("Clear Transaction");
		btnClearTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearTransaction();
			}
		});
		btnClearTransaction.setFont(new Font("Tahoma", Font.PLAIN, 21));
		btnClearTransaction.setBounds(293, 544, 313, 29);
		contentPane.add(btnClearTransaction);
	}

	/**
	 * Clearing the transaction is what lets chargeMembershipToAccount go ahead.
	 */
	protected void clearTransaction()
	{
		setTransaction(null);
	}

	/**
	 * Passes the current account as it stands, null included when no member has been chosen yet.
	 */
	protected void viewAllTransactions()
	{
		final DialogTransactions d = new DialogTransactions(this.user, this.account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void viewSelectedTransaction()
	{
		if (null != this.transaction) {
			final DialogTransactionViewer d = new DialogTransactionViewer(this.user, this.transaction);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Must set a transaction first.");
		}
	}

	/**
	 * -1 serves as a sentinel: a cancelled prompt or non-numeric text leaves it unchanged, so no
	 * lookup happens. Any value of 0 or more is looked up, so "42" fetches transaction 42 and
	 * shows its ID in the label, while "-5" is ignored without a message.
	 */
	protected void findChangeTransaction()
	{
		int transId = -1;
		final String input = JOptionPane.showInputDialog(this, "What is the Transaction ID?");
		if (input != null) {
			try {
				transId = Integer.parseInt(input);
			} catch (final NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Transaction ID must be a number.");
			}
		}

		if (transId > -1) {
			final Transaction trans = SmokeUtils.getTransactionById(transId);
			if (trans != null) {
				setTransaction(trans);
			} else {
				JOptionPane.showMessageDialog(this, "No transaction could be found with that ID.");
			}
		}
	}

	/**
	 * Keeps the field and its label in step; null blanks the label.
	 */
	private void setTransaction(final Transaction trans)
	{
		this.transaction = trans;
		if (this.transaction != null) {
			this.lblTransaction.setText(String.valueOf(this.transaction.getTransactionId()));
		} else {
			this.lblTransaction.setText("");
		}
	}

	/**
	 * Same pattern as setTransaction, applied to the member field and label.
	 */
	private void setAccount(final HBAccount account)
	{
		this.account = account;
		if (account != null) {
			this.lblMember.setText(account.getDisplayString(true));
		} else {
			this.lblMember.setText("");
		}
	}

	/**
	 * Rebuilds the Payment table from the chosen year, month and count. The table is refreshed
	 * whenever the month, year or month count changes. Each row is the first day
	 * of a month, and the dates run consecutively. For example, November 2024 with 3 months gives
	 * rows for Nov 2024, Dec 2024 and Jan 2025, with plusMonths rolling the year over.
	 */
	protected void addPayments()
	{
		// Combo index 0 is January, so adding 1 gives the calendar month that getFirstDateOfMonth
		// takes alongside the year.
		final int month = this.cboMonth.getSelectedIndex() + 1;
		// getSelectedItem returns an Object holding an Integer, which this cast unboxes.
		DateTime start = Utils.getFirstDateOfMonth((int) this.cboYear.getSelectedItem(), month);
		final DefaultTableModel model = (DefaultTableModel) this.table.getModel();
		// Clearing first stops rows from earlier selections from piling up.
		model.setRowCount(0);
		Vector<Object> v = new Vector<Object>();
		v.add(Constants.TIME_FORMAT_FULL_DATE.format(start.getMillis()));
		model.addRow(v);
		// Starts at 1 because the first row is already added, so a count of N gives exactly N
		// rows.
		for (int i = 1; i < (int) this.cboNumberOfMonths.getSelectedItem(); i++) {
			start = start.plusMonths(1);
			final Vector<Object> v2 = new Vector<Object>();
			v2.add(Constants.TIME_FORMAT_FULL_DATE.format(start.getMillis()));
			model.addRow(v2);
		}
	}

	protected void findChangeMember()
	{
		final HBAccount a = MiscFunctions.accountFinderSelect(this.user);
		setAccount(a);
	}

	/**
	 * Needs both a member and a transaction, then writes one MembershipPaid per table row. Every
	 * record shares the same account, the account's current level and the same transaction ID.
	 */
	protected void addMembershipPaidRecord()
	{
		if (this.account == null) {
			JOptionPane.showMessageDialog(this, "Must select an account.");
		}
		else if (this.transaction == null) {
			JOptionPane.showMessageDialog(this, "Must select a transaction.");
		}
		else {
			final DefaultTableModel model = (DefaultTableModel) this.table.getModel();
			for (int i = 0; i < model.getRowCount(); i++) {
				final String date = (String) model.getValueAt(i, 0);
				// Relies on the table text starting with the year and then the month, separated by
				// dashes; for example, a row reading 2024-11-01 splits into 2024 and 11.
				final String[] s = date.split("-");

				final DateTime dateTime = Utils.getFirstDateOfMonth(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
				final MembershipPaid mp = new MembershipPaid(null, this.account.getId(), dateTime,
						this.account.getAccountLevel(), this.transaction.getTransactionId(), null);
				// Each row is saved separately, so an error on one row leaves earlier rows already
				// written and later rows not written.
				mp.updateOrInsert(this.db);
			}
			Utils.showMessageError("Completed!");
		}
	}

	/**
	 * Charges the level cost once for each table row. Unlike adding paid records, it refuses to
	 * run while a transaction is selected.
	 */
	protected void chargeMembershipToAccount()
	{
		if (this.account == null) {
			JOptionPane.showMessageDialog(this, "Must select an account.");
		} else if (this.transaction != null) {
			JOptionPane.showMessageDialog(this,
					"<html>Charging to an account.<br><br>" + "You cannot select a transaction.<br><br>"
							+ "Please clear the transaction.");
		}
		else
		{
			final DefaultTableModel model = (DefaultTableModel) this.table.getModel();
			// The lookup takes the account's own level, active or not, so a member of a level
			// since deactivated is charged at that level's cost.
			final AccountLevel m = AccountLevels.getAllAccountLevels().get(this.account.getAccountLevel());
			
			for(int i = 0; i < model.getRowCount(); i++)
			{
				final String date = (String)model.getValueAt(i, 0);
				final String[] s = date.split("-");
				// The order here is month then year, s[1] before s[0], which is the reverse of
				// getFirstDateOfMonth. Each row is charged the full level cost, so 3 rows charge
				// m.getCost() three times.
				AccountLevel.payMembershipToAccount(this.user, null, this.account, m, Integer.parseInt(s[1]), Integer.parseInt(s[0]), m.getCost());
			}
		}
	}
}
