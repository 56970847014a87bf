/*
 * Lets a user pick SMS-consented customer accounts by moving them between two tables. The left
 * table shows the available opted-in accounts loaded from the database, and the right table holds
 * the accounts chosen for a text message. The available map, keyed by phone number, is what the
 * left table is rebuilt from, so moves keep that map and the left table in step. Accounts reach
 * the right table by selection, bulk add, the account finder or a search. OK copies them into
 * addedAccounts, which getAccounts, accountsSelected and getCampaignMessages read.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.modules.smsModule.data.SMSCampaignMessage;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogAccountQueryTool extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID 			= -7224113864741982482L;
	/**
	 * Passed to the account query tool on each search and replaced by what it returns, so each
	 * search receives the parameters the previous one returned.
	 */
	private AccountQueryToolSearchAccountsParams params	= new AccountQueryToolSearchAccountsParams();
	private HBPanel contentPane;
	private LinkedList<SMSAccount> smsAccounts			= new LinkedList<>();
	private DatabaseAccessLocal db 						= SmokeUtils.getDB();

	private HBTable tableAvailable;
	private HBTable tableUsersToAdd;
	private HBLabel lblCustomerList 					= new HBLabel("Consented Available Customers (0)");
	private HBLabel lblCustomersToAdd 					= new HBLabel("Customers To Text Message (0)");
	/**
	 * Accounts currently listed in the left table, keyed by phone number; two accounts sharing a
	 * number collapse into one entry, and the later put wins.
	 */
	private HashMap<Long, SMSAccount> available 		= new HashMap<>();
	/**
	 * Filled only by okSelected from the right table's rows and never cleared, so it stays empty
	 * until OK is pressed.
	 */
	private HashMap<Long, SMSAccount> addedAccounts 	= new HashMap<>();
	
	public DialogAccountQueryTool(HBUser user, boolean onlySMSConsentedAccounts) {
		super(user);

		// Order matters: loadAllAccounts clears and fills tableAvailable, which only exists once
		// setupGUI has created it.
		setupGUI();
		loadAllAccounts(null);
	}

	/**
	 * Adds one account picked with the account finder straight to the right table, refusing
	 * accounts that have not opted in. It is removed from the available map and the left table is
	 * rebuilt, so it never shows on both sides; a cancelled finder (null) does nothing.
	 */
	protected void addSpecificAccount() {
		HBAccount a = MiscFunctions.accountFinderSelect(user);
		if (a != null) {
			if (a.isOptedIn()) {
				SMSAccount smsA = new SMSAccount(a.getId(), a.getFirstName(), a.getLastName(), a.getPhoneNumber(), a.getCellProvider(), a.numberIsMobile(), a.getEmail(), a.getAccountLevel());
				available.remove(smsA.getPhoneNumber());
				addUserToTextMessageTable(smsA);
				updateAvailableTable();
			} else {
				JOptionPane.showMessageDialog(this, a.getFirstName() + " " + a.getLastName() + " cannot be added because they have not consented to text messages.");
			}
		}
	}
	
	/**
	 * Rows with the same phone number keep only the last one, and entries from an earlier OK
	 * remain in the map.
	 */
	private void okSelected() {
		for (HBObject hbo : tableUsersToAdd.getObjects()) {
			SMSAccount a = (SMSAccount) hbo;
			addedAccounts.put(a.getPhoneNumber(), a);
		}
		setVisible(false);
	}
	
	public HashMap<Long, SMSAccount> getAccounts() {
		return addedAccounts;
	}

	public boolean accountsSelected() {
		return addedAccounts.size() > 0;
	}
	
	/**
	 * Returns an empty map when OK was never pressed.
	 */
	public HashMap<Long, SMSCampaignMessage> getCampaignMessages(Integer smsCampaignId) {
		HashMap<Long, SMSCampaignMessage> smsCampaignMessages = new HashMap<>();
		
		for (SMSAccount smsAccount : addedAccounts.values()) {
			smsCampaignMessages.put(smsAccount.getPhoneNumber(), new SMSCampaignMessage(smsCampaignId, smsAccount));
		}
		
		return smsCampaignMessages;
	}
	
	/**
	 * Moves every account returned by the query tool to the right table and drops it from the
	 * available map; a null list leaves both tables unchanged. The left table is rebuilt once,
	 * after the loop.
	 */
	protected void findAccounts() {
		params = MiscFunctions.accountsQueryTool(user, params);
		LinkedList<SMSAccount> accounts = params.getSmsAccounts();
		if (accounts != null) {
			for (SMSAccount a : accounts) {
				
				available.remove(a.getPhoneNumber());
				addUserToTextMessageTable(a);
			}
			updateAvailableTable();
		}
	}
	
	/**
	 * Duplicates are judged by id through a linear scan of the right table, while the available
	 * map is keyed by phone number.
	 */
	private void addUserToTextMessageTable(SMSAccount a) {
		boolean exists = false;

		for (HBObject hbo : tableUsersToAdd.getObjects()) {
			if (hbo.getId().equals(a.getId())) {
				exists = true;
				break;
			}
		}
		
		if (!exists) {
			tableUsersToAdd.addRow(a);
		}
	}
	
	/**
	 * Rebuilds the left table from the available map in the order Utils.sortByValue gives and
	 * refreshes both counts; the cast needs sortByValue to return a HashMap or a subclass.
	 */
	private void updateAvailableTable() {
		tableAvailable.clear();
		
		available = (HashMap<Long, SMSAccount>) Utils.sortByValue(available);
		for (SMSAccount a : available.values()) {
			tableAvailable.addRow(a);
		}
		
		updateLabels();
	}
	
	/**
	 * Moves every right-table row back into the available map, rebuilds the left table, then
	 * empties the right one.
	 */
	protected void removeAllAccounts() {
		LinkedList<HBObject> hbos = tableUsersToAdd.getObjects();
		for (HBObject hbo : hbos) {
			SMSAccount a = (SMSAccount) hbo;
			available.put(a.getPhoneNumber(), a);
		}
		updateAvailableTable();
		tableUsersToAdd.clear();
		
		// Needed again because updateAvailableTable counted the right table before it was cleared;
		// removeSelected recounts for the same reason.
		updateLabels();
	}
	
	protected void removeSelected() {
		// Read before removeSelectedRows, which would otherwise leave no selection to return to
		// the map.
		LinkedList<HBObject> hbos = tableUsersToAdd.getSelectedObjects();
		for (HBObject hbo : hbos) {
			SMSAccount a = (SMSAccount) hbo;
			available.put(a.getPhoneNumber(), a);
		}
		updateAvailableTable();
		tableUsersToAdd.removeSelectedRows();
		
		updateLabels();
	}

	/**
	 * Skips ids already in the right table, then empties the left table and the map directly
	 * instead of rebuilding.
	 */
	protected void addAllAccounts() {
		for (SMSAccount a : available.values()) {
			addUserToTextMessageTable(a);
		}
		tableAvailable.clear();
		available = new HashMap<>();

		updateLabels();
	}

	protected void addAccounts() {
		LinkedList<HBObject> hbos = tableAvailable.getSelectedObjects();
		for (HBObject hbo : hbos) {
			SMSAccount a = (SMSAccount) hbo;
			addUserToTextMessageTable(a);
			available.remove(a.getPhoneNumber());
		}
		// Rows are removed in place rather than through updateAvailableTable, so the remaining
		// rows keep their order.
		tableAvailable.removeSelectedRows();
		
		updateLabels();
	}

	/**
	 * Merges the given accounts, or the database's opted-in accounts when null, into the available
	 * map and redraws the left table under a wait cursor; entries already in the map are not
	 * dropped.
	 */
	private void loadAllAccounts(HashMap<Long, SMSAccount> accounts) {
		Utils.setWaitCursor(this);
		
		if (accounts == null) {
			accounts = db.getOptedInAccounts();
		}
		
		tableAvailable.clear();
		for (SMSAccount a : accounts.values()) {
			available.put(a.getPhoneNumber(), a);
		}
		updateAvailableTable();
		
		updateLabels();
		
		Utils.setDefaultCursor(this);
	}
	
	/**
	 * Counts come from the tables' row counts, not the maps, so they must be refreshed after any
	 * table change.
	 */
	private void updateLabels() {
		lblCustomerList.setText("Consented Available Customers (" + tableAvailable.getRowCount() + ")");
		lblCustomersToAdd.setText("Customers To Text Message (" + tableUsersToAdd.getRowCount() + ")");
	}

	/**
	 * All four table callbacks are empty, so selecting, clicking or dragging in either table does
	 * nothing.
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
	
	/**
	 * Uses a null layout with absolute positions; both tables share the basic SMSAccount metadata
	 * and this dialog as their callback.
	 */
	private void setupGUI() {
		this.setTitle("Customer Query Tool");
		setBounds(0, 0, 1752, 816);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(1404, 654, 154, 111);
		contentPane.add(btnCancel);
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		JScrollPane spTable = new JScrollPane();
		spTable.setBounds(22, 41, 667, 602);
		contentPane.add(spTable);
		
		tableAvailable = new HBTable(SMSAccount.getMetaData(user, this, SMSAccount.MDI_BASIC));
		spTable.setViewportView(tableAvailable);
		
		JScrollPane spTable2 = new JScrollPane();
		spTable2.setBounds(891, 41, 667, 602);
		contentPane.add(spTable2);

		tableUsersToAdd = new HBTable(SMSAccount.getMetaData(user, this, SMSAccount.MDI_BASIC));
		spTable2.setViewportView(tableUsersToAdd);
		
		lblCustomerList.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblCustomerList.setBounds(22, 11, 351, 30);
		contentPane.add(lblCustomerList);
		
		HBButton btnAddSelectedAccountsFromAvailable = new HBButton("<html><center>Add<br>Selected<br>Accounts</html>");
		btnAddSelectedAccountsFromAvailable.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addAccounts();
			}
		});
		btnAddSelectedAccountsFromAvailable.setBounds(699, 41, 154, 111);
		contentPane.add(btnAddSelectedAccountsFromAvailable);
		
		lblCustomersToAdd.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblCustomersToAdd.setBounds(891, 11, 289, 30);
		contentPane.add(lblCustomersToAdd);
		
		HBButton btnAddAllAccountsFromQuery = new HBButton("<html><center>Add<br>Specific<br>Accounts</html>");
		btnAddAllAccountsFromQuery.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addSpecificAccount();
			}
		});
		btnAddAllAccountsFromQuery.setBounds(22, 654, 154, 111);
		contentPane.add(btnAddAllAccountsFromQuery);
		
		HBButton btnAddAllAccountsFromAvailable = new HBButton("<html><center>Add<br>All<br>Accounts</html>");
		btnAddAllAccountsFromAvailable.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addAllAccounts();
			}
		});
		btnAddAllAccountsFromAvailable.setBounds(699, 163, 154, 111);
		contentPane.add(btnAddAllAccountsFromAvailable);

		HBButton btnRemoveSelected = new HBButton("<html><center>Remove<br>Selected<br>Accounts</html>");
		btnRemoveSelected.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeSelected();
			}
		});
		btnRemoveSelected.setBounds(1568, 41, 154, 111);
		contentPane.add(btnRemoveSelected);
		
		HBButton btnRemoveAllAccounts = new HBButton("<html><center>Remove<br>All<br>Accounts</html>");
		btnRemoveAllAccounts.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeAllAccounts();
			}
		});
		btnRemoveAllAccounts.setBounds(1568, 163, 154, 111);
		contentPane.add(btnRemoveAllAccounts);
		
		HBButton btnFindAccounts = new HBButton("<html><center>Search<br>for<br>Accounts</html>");
		btnFindAccounts.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				findAccounts();
			}
		});
		btnFindAccounts.setBounds(190, 654, 154, 111);
		contentPane.add(btnFindAccounts);
		
		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okSelected();
			}
		});
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnOk.setBounds(1568, 654, 154, 111);
		contentPane.add(btnOk);
		
		HBButton button = new HBButton("View<br>Selected<br>Account");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewSelectedAccount();
			}
		});
		button.setBounds(699, 532, 154, 111);
		contentPane.add(button);
	}
	
	/**
	 * Needs exactly one selected left-table row; zero or several rows only show a message.
	 */
	protected void viewSelectedAccount() {
		int rows = tableAvailable.getSelectedRowCount();
		if (rows == 1) {
			HBObject hbo = tableAvailable.getSelectedObject();
			if (null == hbo) {
				JOptionPane.showMessageDialog(this, "Must select an account.");
			} else {
				SMSAccount a = (SMSAccount) hbo;
				
				// The account is looked up by its phone number as text; zero or several matches
				// open nothing and show no message.
				LinkedList<HBAccount> accounts = db.getAccount("phoneNumber", String.valueOf(a.getPhoneNumber())); 
				if (accounts.size() == 1) {
					HBAccount account = accounts.get(0);

					DialogAccountInformation d = new DialogAccountInformation(user, account);
					d.setLocationRelativeTo(this);
					d.setVisible(true);

					// The account is read back after the modal dialog closes, so any change made
					// there is picked up. An account that is no longer opted in is removed from
					// the table and from the available map.
					account = d.getAccount();
					// The old entry is dropped first because the edited phone number, the map key,
					// may have changed; it is put back under the new number only if still opted
					// in.
					available.remove(a.getPhoneNumber());
					if (account.isOptedIn()) {
						SMSAccount smsA = new SMSAccount(account.getId(), account.getFirstName(), account.getLastName(), account.getPhoneNumber(), account.getCellProvider(), account.numberIsMobile(), account.getEmail(), account.getAccountLevel());
						available.put(smsA.getPhoneNumber(), smsA);
						tableAvailable.updateSelectedRow(smsA);
					} else {
						tableAvailable.removeSelectedRow();
					}
				}
			}
		} else if (rows == 0) {
			JOptionPane.showMessageDialog(this, "Must select an account.");
		} else {
			JOptionPane.showMessageDialog(this, "Must select only 1 account.");
		}
	}
}
