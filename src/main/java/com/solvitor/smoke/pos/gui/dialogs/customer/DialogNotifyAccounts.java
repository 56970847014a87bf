/*
 * Lists accounts with their virtual gift card balances and opens an email-transactions dialog for
 * one account or for every listed account. reload queries all accounts into the accounts list.
 * updateTable rebuilds the table model from that list, so toggling the negative-only checkbox
 * filters again without a new query. Column 0 stores the HBAccount object itself, and every action
 * reads it back from the model row.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.helpers.QueryConstants;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailTransactions;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogNotifyAccounts extends SMoKEDialogWithEscape {
	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = -3441319504933730283L;
	/**
	 * The database handle is taken once, when the dialog is created.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Selected at startup, so the first view shows only accounts with a negative balance.
	 */
	private JCheckBox chckbxOnlyShowNegative = new JCheckBox("Only show negative accounts");
	private LinkedList<HBAccount> accounts = new LinkedList<>();
	private JPanel contentPane;
	private JTable table;

	/**
	 * Create the dialog.
	 * @param user 
	 */
	public DialogNotifyAccounts(HBUser user) {
		super(user);
		setTitle("View Account Balances");
		setBounds(100, 100, 1310, 559);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JButton btnOk = new JButton("<html><center>Notify All<br>Negative<br>Accounts</html>");
		btnOk.setFont(HBLNFSettings.FONT_24);
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyAccounts();
			}
		});
		btnOk.setBounds(1116, 347, 175, 95);
		contentPane.add(btnOk);
		
		JButton btnCancel = new JButton("Close");
		btnCancel.setFont(HBLNFSettings.FONT_24);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		});
		btnCancel.setBounds(1116, 453, 175, 66);
		contentPane.add(btnCancel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 44, 1095, 398);
		contentPane.add(scrollPane);
				
		table = new JTable();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"Name", "Account Id", "Credit", "Phone Number", "Email"
			}
		) {
			private static final long serialVersionUID = -2101097290275161678L;
			// Column 0 is typed HBAccount, so the model keeps the account object that the actions
			// cast back.
			Class[] columnTypes = new Class[] {
				HBAccount.class, String.class, Double.class, String.class, String.class
			};
			public Class getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
		});
		table.getColumnModel().getColumn(0).setPreferredWidth(300);
		table.getColumnModel().getColumn(1).setPreferredWidth(100);
		table.getColumnModel().getColumn(2).setMaxWidth(100);
		table.getColumnModel().getColumn(3).setPreferredWidth(200);
		table.getColumnModel().getColumn(4).setPreferredWidth(300);
		table.setFillsViewportHeight(true);
		table.setFont(HBLNFSettings.FONT_TABLE);
		table.setRowHeight(50);
		scrollPane.setViewportView(table);
		
		JButton btnViewAccount = new JButton("View Account");
		btnViewAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewAccount();
			}
		});
		btnViewAccount.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnViewAccount.setBounds(1116, 44, 175, 66);
		contentPane.add(btnViewAccount);
		  
		JButton btnViewTransactionsFor = new JButton("<html><center>\r\nView\r\n<br>\r\nTransactions\r\n<br>\r\nfor Account</html>\r\n");
		btnViewTransactionsFor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewTransactionsForAccount();
			}
		});
		btnViewTransactionsFor.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnViewTransactionsFor.setBounds(1116, 121, 175, 95);
		contentPane.add(btnViewTransactionsFor);
		chckbxOnlyShowNegative.setSelected(true);
		chckbxOnlyShowNegative.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateTable();
			}
		});
		chckbxOnlyShowNegative.setBounds(10, 14, 306, 23);
		contentPane.add(chckbxOnlyShowNegative);
		
		JButton btnRefresh = new JButton("Refresh");
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reload();
			}
		});
		btnRefresh.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnRefresh.setBounds(10, 453, 225, 66);
		contentPane.add(btnRefresh);
		
		JButton btnnotifyselectedaccounts = new JButton("<html><center>Notify<br>Selected<br>Accounts</html>");
		btnnotifyselectedaccounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifySelectedAccount();
			}
		});
		btnnotifyselectedaccounts.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnnotifyselectedaccounts.setBounds(1116, 241, 175, 95);
		contentPane.add(btnnotifyselectedaccounts);
		
		// A 50-pixel-wide vertical scrollbar.
		scrollPane.getVerticalScrollBar().setPreferredSize( new Dimension( 50, Integer.MAX_VALUE ) );
		// The first load runs last, after the table and the checkbox exist.
		reload();
	}
	
	protected void notifySelectedAccount() {
		// No row sorter is set, so the selected view row is also the model row.
		int row = table.getSelectedRow();
		if (row > -1) {
			HBAccount account = (HBAccount) table.getModel().getValueAt(row, 0);
			notify(account);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	protected void viewTransactionsForAccount() {
		int row = table.getSelectedRow();
		if (row > -1) {
			HBAccount account = (HBAccount) table.getModel().getValueAt(row, 0);
			DateTime end = new DateTime();
			// Transactions are shown for the last 90 days, ending now.
			DateTime start = end.minusDays(90);
			DialogTransactions dialog = new DialogTransactions(user, start, end, account, null);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * View the Account.
	 */
	protected void viewAccount() {
		int row = table.getSelectedRow();
		if (row > -1) {
			HBAccount account = (HBAccount) table.getModel().getValueAt(row, 0);
			// The row holds the account from the list query; it is fetched again with details
			// before the information dialog opens.
			account = db.getAccountWithDetails(account.getId());
			DialogAccountInformation dialog = new DialogAccountInformation(user, account);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	
	private void reload() {
		LOGGER.info("LOADING ACCOUNTS FROM DB...");
		// The values of the map returned by the query are copied into a list in the map's
		// iteration order.
		accounts = new LinkedList<>(db.getAccounts("select * from account", null, null, QueryConstants.ACCOUNTS_ORDER_BY_CREDIT_LAST_NAME).values());
		LOGGER.info("Accounts Loaded. Calculating balances.");
		updateTable();
		LOGGER.info("Accounts Displayed.");
	}

	private void updateTable() {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		// All rows are dropped first, so each call fully rebuilds the table.
		model.setRowCount(0);
		if (null != accounts) {
			for (HBAccount account : accounts) {
				// Logs each account with a non-zero balance, whether or not it passes the filter
				// below.
				if (account.getVirtualGiftCardBalance(false) != 0.0) {
					LOGGER.info(account.getId() + "\t" +
							account.getFirstName() + "\t" +
							account.getLastName() + "\t" +
							account.getPhoneNumber() + "\t" +
							account.getVirtualGiftCardBalance(false));
				}

				// With the box checked, only balances strictly below zero are listed, so zero and
				// positive balances are hidden. With it unchecked, every account is listed.
				if (chckbxOnlyShowNegative.isSelected()) {
					if (account.getVirtualGiftCardBalance(false) < 0.0) {
						model.addRow(account.getNotifyAccountArray());
					}
				} else {
					model.addRow(account.getNotifyAccountArray());
				}
			}
		} else
			LOGGER.info("No accounts located.");
	}

	private void notifyAccounts() {
		// Opens one dialog for each row currently in the table. When the negative-only box is
		// unchecked, this covers non-negative accounts too.
		for (int row = 0; row < table.getRowCount(); row++) {
			HBAccount account = (HBAccount) table.getModel().getValueAt(row, 0);
			notify(account);
		}

	}
	private void notify(HBAccount account) {
		DialogEmailTransactions dialog = new DialogEmailTransactions(user, account);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}
	private void exit() {
		dispose();
	}
}
