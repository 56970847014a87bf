/*
 * Shows the accounts tied to one membership level and runs bulk actions on the rows the user
 * selects. The constructor builds the layout, decides whether the spreadsheet button is visible,
 * and then fills the table from the database. The table is the shared state: every action reads
 * its selected HBAccount objects, changes each account and writes it back with updateOrInsert.
 * Clearing levels also reloads the table. Viewing an account, by button or double-click, opens the
 * details dialog and then replaces the matching row. The vault-link export looks up or creates
 * each account's processor customer record and builds one CSV line per exported account.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.modules.tinyurlModule.TinyURL;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.Membership;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogAccountsWithMembershipLevel extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = -7224113864741982482L;
	private HBPanel contentPane;
	private HBLabel lblAccountLevel = new HBLabel();
	private Membership membership = null;
	private HBButton btnCreateSpreadsheet = new HBButton(
			"Create<br>Spreadsheet<br>with Vault Links");
	private HBTable table;

	/**
	 * Constructor.
	 * @param user
	 * @param membership - the membership level
	 */
	public DialogAccountsWithMembershipLevel(HBUser user, Membership membership) {
		// buildGUI must run before load, because load fills the table and the label that buildGUI
		// creates.
		super(user);
		this.membership = membership;
		buildGUI();
		setupGUI();
		load();
	}
	
	/**
	 * The spreadsheet button is shown only when a card-present account exists and its gateway id
	 * equals 1. It is hidden in every other case, including when no such account is configured.
	 */
	private void setupGUI() {
		CreditCardAccount cca = Processor.getCardPresentAccount();
		if (cca != null && cca.getGatewayId().equals(1)) {
			btnCreateSpreadsheet.setVisible(true);
		} else {
			btnCreateSpreadsheet.setVisible(false);
		}
	}
	
	/**
	 * Build the GUI
	 */
	private void buildGUI() {
		setTitle("Accounts with Discount Level '" + membership.getName() + "'");
		setBounds(0, 0, 1357, 968);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(1108, 813, 218, 101);
		contentPane.add(btnCancel);
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 46, 1078, 868);
		contentPane.add(scrollPane);
		// Levels that report isMembership get the column layout that includes the card account
		// token; all other levels get the basic layout.
		int metadataIndex = HBAccount.MDI_BASIC;
		if (membership.isMembership()) {
			metadataIndex = HBAccount.MDI_BASIC_WITH_CC_ACCOUNT_TOKEN;
		}
		HBTableMetaData data = HBAccount.getMetaData(user, this, metadataIndex);
		// Multiple selection lets each bulk action work on every highlighted row at once.
		data.setSelectionModeMultiple();
		table = new HBTable(data);
		scrollPane.setViewportView(table);
		
		lblAccountLevel.setHorizontalAlignment(SwingConstants.LEFT);
		lblAccountLevel.setBounds(20, 11, 497, 34);
		contentPane.add(lblAccountLevel);
		
		HBButton btnSetToNoDiscounts = new HBButton("<html><center>Set Account<br>to No Discounts</html>");
		btnSetToNoDiscounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				membershipLevelClear();
			}
		});
		btnSetToNoDiscounts.setBorderWidth(2);
		btnSetToNoDiscounts.setBounds(1108, 302, 218, 77);
		contentPane.add(btnSetToNoDiscounts);
		
		HBButton btnViewAccount = new HBButton("View Account");
		btnViewAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewSelectedAccount();
			}
		});
		btnViewAccount.setBorderWidth(2);
		btnViewAccount.setBounds(1108, 33, 218, 101);
		contentPane.add(btnViewAccount);
		
		HBButton btnRemoveCurrentDiscountsApplyDefaults = new HBButton("<html><center>Remove Current<br>Discounts and<br>Apply Default<br>Discounts for<br>"+membership.getName()+"</html>");
		btnRemoveCurrentDiscountsApplyDefaults.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyDefaultsForMembershipLevel();
			}
		});

		btnRemoveCurrentDiscountsApplyDefaults.setBorderWidth(2);
		btnRemoveCurrentDiscountsApplyDefaults.setBounds(1108, 165, 218, 126);
		contentPane.add(btnRemoveCurrentDiscountsApplyDefaults);
		btnCreateSpreadsheet.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createVaultLinksSpreadsheet();
			}
		});
		btnCreateSpreadsheet.setBounds(1108, 669, 218, 133);
		contentPane.add(btnCreateSpreadsheet);
	}
	protected void createVaultLinksSpreadsheet() {
		// Nothing is done unless the user has the vault-links access right.
		if (SystemAccess.checkAndProcessFailure(AC.AC_ACCOUNT_VAULT_LINKS, user)) {
			LinkedList<HBObject> selectedObjects = table.getSelectedObjects();
			if (selectedObjects != null) {
				if (selectedObjects.size() == 0) {
					JOptionPane.showMessageDialog(this, "There are no selected accounts.");
				} else {
					// Answering Yes exports only accounts with no payment method on file.
					// Answering No, or closing the prompt, exports every selected account.
					int confirmResult = JOptionPane.showConfirmDialog(this,
							"<html>There are " + selectedObjects.size() + " accounts selected.<br><br>"
									+ "Do you want to only export those needing a payment method added to their account?</html>",
									"Only those needing a payment method?",
									JOptionPane.YES_NO_OPTION);
					Utils.setWaitCursor(this);
					CreditCardAccount cca = Processor.getCardPresentAccount();
					// The processor-specific wrapper around the card-present account builds the
					// vault URL for each customer record.
					PayaCreditCardAccount pcca = new PayaCreditCardAccount(cca);
					LinkedList<String> rows = new LinkedList<>();
					// This header's column order must match the row built for each account below.
					rows.add("First Name,Last Name,Phone,Email,Short Link,Link");
					for (HBObject object : selectedObjects) {
						HBAccount account = (HBAccount)object;
						// ccac may be null when the account has no customer record for this card
						// account.
						CreditCardAccountCustomer ccac  = HBAccount.getCreditCardAccountCustomer(cca.getId(), account);
						// In Yes mode an account is skipped when its existing customer key already
						// has at least one payment method. Example: with three selected accounts,
						// one with two methods is skipped, one with none is exported, and one with
						// no record gets a record created and is exported.
						if (confirmResult == JOptionPane.YES_OPTION) {
							if (ccac != null && ccac.getCreditCardCustomerKey() != null) {
								List<CCPPaymentMethod> payments = Processor.customerPaymentMethodsGet(cca.getId(), ccac.getCreditCardCustomerKey());
								if (payments == null || payments.size() == 0) {
									// no payment methods, so the account is exported
								} else {
									continue;
								}
							} else {
								// With no record or no key, a processor account is created so a
								// vault link can be made. If creation fails, the account is left
								// out of the export.
								try {
									ccac = HBAccount.createProcessorAccount(cca.getId(), account);
								} catch (ExceptionSmokeBasic e) {
									continue;
								}
							}
						} 
						String link = "";
						String tinyLink = "";
						// The alias passed to the link shortener is built from the account's last
						// name and last four.
						String alias = "SMoKE-" + account.getLastName() + "-" + account.getLastFour();
						// Accounts without a customer record, which is possible in No mode, are
						// exported with empty link columns. If building the URL throws, the row is
						// still written with whatever link values were set before the failure.
						if (ccac != null) {
							try {
								link = pcca.getAccountVaultURL(ccac);
								if (link != null && link.length() > 0) {
									// The short link is requested only for a non-empty vault URL.
									tinyLink = TinyURL.makeTiny(link, alias);
								}
								
							} catch (ExceptionSmokeBasic e) {
								e.printStackTrace();
							}
						}
						rows.add(account.getFirstName() + ","
								+ account.getLastName() + ","
								+ account.getPhoneNumber() + ","
								+ account.getEmail() + ","
								+ tinyLink + ","
								+ link);
					}
					// All collected rows, header first, go to the email-or-print helper under the
					// title "Vault Links".
					Utils.emailOrPrint(user, this, "Vault Links", "Vault Links", rows, null, 1);
				}
			}
		}
	}

	/**
	 * Apply the default discounts for this membership level.
	 */
	protected void applyDefaultsForMembershipLevel() {
		// A null selection list does nothing; an empty one only shows a message.
		LinkedList<HBObject> selectedObjects = table.getSelectedObjects();
		if (selectedObjects != null) {
			if (selectedObjects.size() == 0) {
				JOptionPane.showMessageDialog(this, "There are no selected accounts.");
			} else {
				int confirmResult = JOptionPane.showConfirmDialog(this,
						"<html>There are " + selectedObjects.size() + " accounts selected.<br><br>"
								+ "Are you sure you want to remove all of their current discounts<br>"
								+ "and replace them with the defaults of '" + membership.getName()
								+ "'?</html>", "Are you sure?",
								JOptionPane.YES_NO_OPTION);
				if (confirmResult == JOptionPane.YES_OPTION) {
					Utils.setWaitCursor(this);
					for (HBObject object : selectedObjects) {
						HBAccount account = (HBAccount)object;
						// Replaces each account's whole discount map with the level's defaults
						// instead of merging. Each account is then saved on its own.
						account.setDiscounts(membership.getDiscountsMap());
						account.updateOrInsert(SmokeUtils.getDB());
					}
					Utils.setDefaultCursor(this);
				}
			}
		}
	}

	/**
	 * Load the table with accounts of the given level.
	 */
	private void load() {
		// Clearing first means repeated loads never duplicate rows.
		Utils.setWaitCursor(this);
		table.clear();
		LinkedList<HBAccount> accounts = SmokeUtils.getDB().getAccountsAssociatedWithMembershipLevel(membership.getId());
		for (HBAccount account : accounts) {
			table.addRow(account);
		}
		// The label is updated after the rows are added, so the count it shows matches the table.
		updateLabel();
		Utils.setDefaultCursor(this);
	}
	
	/**
	 * Clear ALL membership levels from the selected accounts.
	 */
	protected void membershipLevelClear() {
		LinkedList<HBObject> selectedObjects = table.getSelectedObjects();
		if (selectedObjects != null) {
			if (selectedObjects.size() == 0) {
				JOptionPane.showMessageDialog(this, "There are no selected accounts.");
			} else {
				int confirmResult = JOptionPane.showConfirmDialog(this, "<html>There are " + selectedObjects.size() + " accounts selected.<br><br>Are you sure you want to remove all of their discounts?</html>", "Are you sure?", JOptionPane.YES_NO_OPTION);
				if (confirmResult == JOptionPane.YES_OPTION) {
					Utils.setWaitCursor(this);
					for (HBObject object : selectedObjects) {
						HBAccount account = (HBAccount)object;
						// Each selected account is set to level 1 and given an empty discount map
						// before it is saved.
						account.setAccountLevel(1);
						account.setDiscounts(new LinkedHashMap<>());
						account.updateOrInsert(SmokeUtils.getDB());
					}
					// Reloading from the database makes the table show the state after the
					// changes.
					load();
					Utils.setDefaultCursor(this);
				}
			}
		}
	}
	
	/**
	 * Update the label of this dialog.
	 */
	private void updateLabel() {
		// Example: a level named Gold with 12 rows shows "Accounts with Discount Level 'Gold' [12
		// accounts]".
		lblAccountLevel.setText("Accounts with Discount Level '"+ membership.getName() + "' [" + table.getRowCount() + " accounts]");
	}
	/**
	 * Get the selected account.
	 * @return the selected account, or null if none is selected
	 */
	private HBAccount getSelectedAccount() {
		HBAccount account = null;
		// With multiple selection enabled, getSelectedObject gives a single row. When nothing is
		// selected, the user is prompted and null is returned.
		HBObject object = table.getSelectedObject();
		if (object == null) {
			JOptionPane.showMessageDialog(this, "Select an account to view.");
		} else {
			account = (HBAccount)object;
		}
		return account;
	}
	
	
	private void viewSelectedAccount() {
		HBAccount account = getSelectedAccount();
		if (account != null) {
			viewAccount(account);
		}
	}
	
	
	/**
	 * View the given account and update its row in the table.
	 */
	private void viewAccount(HBAccount account) {
		// The account is read back from the dialog after setVisible returns, so edits made there
		// reach the table.
		DialogAccountInformation dialog = new DialogAccountInformation(user, account);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		account = dialog.getAccount();
		// update table
		Integer index = null;
		// The search matches rows by id. If no row matches, the table is left unchanged.
		for (int i = 0; i < table.getRowCount(); i++) {
			HBObject object = table.getObject(i);
			HBAccount aInTable = (HBAccount)object;
			if (aInTable.getId().equals(account.getId()))
				index = i;
		}
		if (index != null)
			table.updateRow(index, account);
	}

	// TABLE CALLBACKS
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click with no row under it is ignored.
		if (selectedObject != null) {
			HBAccount account = (HBAccount)selectedObject;
			viewAccount(account);
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
}
