/*
 * Shows and edits one layaway: the items and account of its transaction, its recorded payments,
 * and the subtotal, tax, total, payments and amount due. The constructors build the fixed-position
 * Swing layout, then load copies the layaway into the labels and the two tables, and updateTotal
 * recomputes the money fields from the item rows. Adding items, removing items and changing the
 * account change the layaway and its transaction in memory and then refresh the totals or buttons.
 * Save copies the table rows back into the transaction, recalculates tax, saves it, and then
 * updates or inserts the layaway. Removing an item that already has a database id deletes it from
 * storage at once, not at save.
 */
package com.solvitor.modules.moduleLayaway.gui;

import com.solvitor.modules.moduleLayaway.Layaway;
import com.solvitor.modules.smsModule.gui.DialogSMSMessageWithCustomer;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryConstants;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.transaction.RefundPayment;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements CallbackHBTable only so it can pass itself to both tables' metadata; every callback
 * at the end of the class is empty.
 */
public class DialogLayaway extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 8215874448237912382L;

	/**
	 * Taken once at construction and used for account lookups; itemRemove calls SmokeUtils.getDB()
	 * directly instead.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * The one layaway this dialog edits; load, updateTotal, save and the account methods all read
	 * its transaction through getLaTransaction.
	 */
	private Layaway layaway = null;

	private HBPanel contentPane;
	private HBTable tableItems;

	private HBLabel lblDate = new HBLabel("Date: ");
	private HBLabel lblEmployee = new HBLabel("Employee");
	private JFormattedTextField txtSubTotal = new JFormattedTextField(Constants.CURRENCY);
	private JFormattedTextField txtTax = new JFormattedTextField(Constants.CURRENCY);
	private JFormattedTextField txtTotal = new JFormattedTextField(Constants.CURRENCY);
	private JFormattedTextField txtDue = new JFormattedTextField(Constants.CURRENCY);
	private JFormattedTextField txtPayments = new JFormattedTextField(Constants.CURRENCY);
	private JTextArea txtNotes = new JTextArea();
	/**
	 * Stays -1 until an item with a positive brand id is added. It is then passed to
	 * DialogFindItem on each later add.
	 */
	private int lastBrandId = -1;

	private HBTable tablePayments;
	private HBLabel lblTransactionId = new HBLabel("");
	/**
	 * Keeps "Not Assigned" unless load finds an account; accountRemove sets it to an empty string
	 * instead.
	 */
	private HBLabel lblAccount = new HBLabel("Not Assigned");
	private HBButton btnSetAccount = new HBButton("Change", SwingConstants.LEFT);
	private HBButton btnViewAccount = new HBButton("View", SwingConstants.LEFT);
	private HBButton btnRemoveAccount = new HBButton("Clear", SwingConstants.LEFT);
	private HBButton btnSendSMS = new HBButton("SMS", SwingConstants.LEFT);

	/**
	 * Create the frame.
	 */
	public DialogLayaway(HBUser user, Integer accountId) {
		// Starts a new, unsaved layaway for the given account, owned by the user's id;
		// user.getId() must be non-null because intValue is called on it.
		this(user, new Layaway(accountId, user.getId().intValue()));
	}

	public DialogLayaway(HBUser user, Layaway layaway) {
		super(user);

		this.layaway = layaway;

		// buildGUI must run first: load writes into tableItems and tablePayments, which exist only
		// after buildGUI creates them.
		buildGUI();
		load();
	}

	private void load() {
		// A null id means the layaway has never been inserted.
		if (layaway.getId() != null) {
			lblTransactionId.setText(layaway.getId().toString());
		} else {
			lblTransactionId.setText("NOT SAVED YET.");
		}

		// Default text; it is replaced below whenever the layaway has a transaction.
		lblDate.setText("NOT SAVED YET.");
		Transaction t = layaway.getLaTransaction();

		tableItems.clear();
		// Remains 0.0 when there is no transaction. The due amount computed below is then zero
		// minus the payments, until updateTotal runs.
		double total = 0.0;
		if (t != null) {
			lblDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(t.getTimestamp().getMillis()));
			lblEmployee.setText(SMoKEMetaData.getUserById(t.getEmployeeId()).toString());

			HBAccount a = null;
			// When no account is found, the label keeps its earlier text.
			a = db.accountGetById(t.getAccountIdInteger());
			if (a != null) {
				lblAccount.setText(a.getDisplayString(true));
			}

			txtSubTotal.setValue(0.0);
			txtTax.setValue(0.0);
			txtTotal.setValue(total);

			if (t != null) {
				for (TransactionItem i : t.getItems()) {
					tableItems.addRow(i);
				}

				lblDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(t.getTimestamp().getMillis()));
				lblEmployee.setText(SMoKEMetaData.getUserById(t.getEmployeeId()).toString());

				// These are the stored figures of the transaction; the updateTotal call at the end
				// of load replaces them.
				txtSubTotal.setValue(t.getSubtotal());
				txtTax.setValue(t.getTax());
				total = t.getTotal();
				txtTotal.setValue(total);
			}
		}

		double payments = 0.0;
		double due = 0.0;
		tablePayments.clear();
		// Payments map an Integer key to an amount. Each entry becomes one HBObjectString row
		// holding the key and the amount's text. Example: {1: 20.0, 2: 15.5} gives payments 35.5,
		// and with a total of 100.0 the due is 64.5.
		for (Map.Entry<Integer, Double> e : layaway.getLaPayments().entrySet()) {
			Double d = e.getValue();
			payments += d;
			tablePayments.addRow(new HBObjectString(e.getKey(), d.toString()));
		}

		due = Utils.round(total - payments);
		txtPayments.setValue(payments);
		txtDue.setValue(due);

		// Calls getLaTransaction() with no null check, so load requires the layaway to have a
		// transaction.
		adjustAccountButtons();

		// updateTotal recomputes subtotal, tax and total from the table rows and recorded payments,
		// overwriting the transaction's stored figures set just above. The displayed numbers
		// therefore follow the current rows rather than the saved totals.
		updateTotal();
	}

	/**
	 * Create the frame.
	 */
	private void buildGUI() {

		// The layout is null, so every component below is placed by absolute bounds inside this
		// 1900x1000 frame.
		setTitle("Layaway Viewer");
		setBounds(1, 1, 1900, 1000);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		// CANCEL BUTTON
		HBButton btnOk = new HBButton("Cancel");
		// Labelled Cancel: it closes without saving. Items already deleted by itemRemove stay
		// deleted.
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okSelected();
			}
		});
		btnOk.setBounds(1639, 899, 232, 49);
		contentPane.add(btnOk);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 265, 1609, 269);
		contentPane.add(scrollPane);

		// Passes this dialog as the callback; the metadata variant selects the line-item columns,
		// including brand and date.
		tableItems = new HBTable(TransactionItem.getMetaData(user, this, TransactionItem.MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_WITH_DATE));
		tableItems.setFillsViewportHeight(true);
		scrollPane.setViewportView(tableItems);

		// DATE
		lblDate.setFontSize(16);
		lblDate.setBounds(140, 23, 219, 22);
		contentPane.add(lblDate);

		// EMPLOYEE
		lblEmployee.setFontSize(16);
		lblEmployee.setBounds(140, 50, 527, 22);
		contentPane.add(lblEmployee);

		// ITEMS
		HBLabel lblItems = new HBLabel("Items");
		lblItems.setFontSize(18);
		lblItems.setBounds(20, 237, 148, 28);
		contentPane.add(lblItems);

		HBLabel lblDate_1 = new HBLabel("Date:");
		lblDate_1.setFontSize(16);
		lblDate_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDate_1.setBounds(20, 23, 110, 22);
		contentPane.add(lblDate_1);

		HBLabel lblEmployee_1 = new HBLabel("Employee:");
		lblEmployee_1.setFontSize(16);
		lblEmployee_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblEmployee_1.setBounds(20, 50, 110, 22);
		contentPane.add(lblEmployee_1);

		txtSubTotal.setFont(new Font("Consolas", Font.PLAIN, 18));
		txtSubTotal.setEditable(false);
		txtSubTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSubTotal.setBounds(1712, 23, 159, 37);
		contentPane.add(txtSubTotal);

		HBLabel lblTotal_1 = new HBLabel("Sub Total:");
		lblTotal_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotal_1.setBounds(1632, 23, 71, 16);
		contentPane.add(lblTotal_1);

		HBLabel lblNotes = new HBLabel("Notes:");
		lblNotes.setFontSize(16);
		lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotes.setBounds(69, 83, 61, 22);
		contentPane.add(lblNotes);

		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(140, 83, 882, 65);
		contentPane.add(scrollPane_2);
		scrollPane_2.setViewportView(txtNotes);
		txtNotes.setWrapStyleWord(true);

		HBLabel lblTaxLabel = new HBLabel("Tax:");
		lblTaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTaxLabel.setBounds(1632, 71, 71, 16);
		contentPane.add(lblTaxLabel);

		txtTax.setFont(new Font("Consolas", Font.PLAIN, 18));
		txtTax.setEditable(false);
		txtTax.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTax.setBounds(1712, 71, 159, 37);
		contentPane.add(txtTax);

		HBLabel label_3 = new HBLabel("Total:");
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setBounds(1632, 119, 71, 16);
		contentPane.add(label_3);

		txtTotal.setFont(new Font("Consolas", Font.PLAIN, 18));
		txtTotal.setEditable(false);
		txtTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTotal.setBounds(1712, 119, 159, 37);
		contentPane.add(txtTotal);

		HBLabel lblPayments = new HBLabel("Payments");
		lblPayments.setFontSize(18);
		lblPayments.setBounds(20, 567, 95, 28);
		contentPane.add(lblPayments);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(20, 600, 1430, 228);
		contentPane.add(scrollPane_1);

		// The payments table reuses RefundPayment metadata; its rows are the HBObjectString
		// entries built in load.
		tablePayments = new HBTable(RefundPayment.getMetaData(user, this, RefundPayment.MDI_BASIC));
		scrollPane_1.setViewportView(tablePayments);

		txtDue.setFont(new Font("Consolas", Font.PLAIN, 18));
		txtDue.setHorizontalAlignment(SwingConstants.RIGHT);
		txtDue.setEditable(false);
		txtDue.setBounds(1712, 217, 159, 37);
		contentPane.add(txtDue);

		HBLabel lblDue = new HBLabel("Due: ");
		lblDue.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDue.setBounds(1652, 217, 51, 16);
		contentPane.add(lblDue);

		HBLabel lblPayments_1 = new HBLabel("Payments:");
		lblPayments_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPayments_1.setBounds(1632, 169, 71, 16);
		contentPane.add(lblPayments_1);

		txtPayments.setFont(new Font("Consolas", Font.PLAIN, 18));
		txtPayments.setHorizontalAlignment(SwingConstants.RIGHT);
		txtPayments.setEditable(false);
		txtPayments.setBounds(1712, 169, 159, 37);
		contentPane.add(txtPayments);

		// Zero placeholders shown until load fills in real values.
		txtSubTotal.setValue(0.0);
		txtTax.setValue(0.0);
		txtTotal.setValue(0.0);
		txtDue.setValue(0.0);
		txtPayments.setValue(0.0);

		lblTransactionId.setFontSize(16);
		lblTransactionId.setBounds(140, 159, 169, 22);
		contentPane.add(lblTransactionId);

		HBLabel lblTransactionId_1 = new HBLabel(true, true, "Layaway ID:");
		lblTransactionId_1.setFontSize(16);
		lblTransactionId_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTransactionId_1.setBounds(20, 159, 110, 22);
		contentPane.add(lblTransactionId_1);

		HBButton btnaddItems = new HBButton("+");
		btnaddItems.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				itemAdd();
			}
		});
		btnaddItems.setFontSize(45);
		btnaddItems.setBounds(1639, 265, 80, 74);
		contentPane.add(btnaddItems);

		// Removes the selected row; see itemRemove for the database delete.
		HBButton btnremoveselecteditem = new HBButton("-");
		btnremoveselecteditem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				itemRemove();
			}
		});
		btnremoveselecteditem.setFontSize(45);
		btnremoveselecteditem.setBounds(1639, 350, 80, 74);
		contentPane.add(btnremoveselecteditem);

		lblAccount.setFontSize(16);
		lblAccount.setVerticalAlignment(SwingConstants.TOP);
		lblAccount.setBounds(760, 23, 256, 22);
		contentPane.add(lblAccount);

		HBLabel lblAccount_1 = new HBLabel("Account:");
		lblAccount_1.setFontSize(16);
		lblAccount_1.setVerticalAlignment(SwingConstants.TOP);
		lblAccount_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAccount_1.setBounds(677, 23, 71, 22);
		contentPane.add(lblAccount_1);

		// Change/Set Account starts at these bounds; adjustAccountButtons, called from load, moves
		// and resizes it to match the account state.
		btnSetAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountSet();
			}
		});
		btnSetAccount.setFontSize(12);
		btnSetAccount.setBounds(760, 49, 253, 23);
		contentPane.add(btnSetAccount);

		btnViewAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountView();
			}
		});
		btnViewAccount.setFontSize(12);
		btnViewAccount.setBounds(760, 49, 81, 23);
		contentPane.add(btnViewAccount);

		btnRemoveAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountRemove();
			}
		});
		btnRemoveAccount.setFontSize(12);
		btnRemoveAccount.setBounds(937, 49, 76, 23);
		contentPane.add(btnRemoveAccount);

		btnSendSMS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendSMS();
			}
		});
		btnSendSMS.setFontSize(12);
		btnSendSMS.setBounds(712, 50, 36, 23);
		contentPane.add(btnSendSMS);

		// Labelled Save; unlike Cancel, it writes the transaction and the layaway before closing.
		HBButton btnOk_1 = new HBButton("Save");
		btnOk_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnOk_1.setBounds(1639, 839, 232, 49);
		contentPane.add(btnOk_1);
	}

	/**
	 * Requires an account on the transaction. Otherwise ExceptionSaveProblem is thrown, its
	 * message is shown, and the dialog stays open. The transaction is saved first and the layaway
	 * second. Only ExceptionSaveProblem is caught; other exceptions propagate.
	 */
	protected void save() {

		try {
			Transaction t = layaway.getLaTransaction();

			if (t.getAccountIdInteger() == null) {
				throw new ExceptionSaveProblem("Must have an account set to save a Lawaway.");
			}

			LinkedList<TransactionItem> items = new LinkedList<TransactionItem>();
			// Every row in tableItems must be a TransactionItem for this cast. The new item list
			// follows the table's row order and replaces the transaction's items.
			for (HBObject hbo : tableItems.getObjects()) {
				TransactionItem ti = (TransactionItem) hbo;
				items.add(ti);
			}

			t.setItems(items);

			t.recalculateTaxAndSave();

			layaway.setTransaction(t);

			layaway.updateOrInsert(db);
			super.close();
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	protected void itemRemove() {
		// -1 means no row is selected; that case only shows a message.
		int row = tableItems.getSelectedRow();
		if (row > -1) {
			String s = "";
			TransactionItem ti = (TransactionItem) tableItems.getSelectedObject();

			if (ti.getId() != null) {

				// Compares the item's latest inventory entry with the layaway's timestamp. A later
				// entry adds a warning to the confirmation text, which uses <br> because the
				// message starts with <html>.
				Inventory inventory = SmokeUtils.getDB().getLastInventoryEntryForItem(ti.getItemId(), null);

				if (inventory != null) {
					if (inventory.getDatetime().isAfter(layaway.getLaTransaction().getTimestamp())) {
						s = "<br><br>Warning: You have done an inventory adjustment after the date of<br>the creation of this layaway. Be sure to go and adjust the inventory<br>of this item to account for removing it.";
					}
				}

				int fb = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to remove this item from the Layaway?" + s, "Delete?", JOptionPane.YES_NO_OPTION);

				// Only a row with a database id is deleted from storage; a row added in this
				// session (id null) is only removed from the table.
				if (fb == JOptionPane.OK_OPTION) {
					// Deletes the row by id from the table at index 5 of TRANSACTION_ITEM_TABLES.
					// This happens immediately, so cancelling the dialog afterwards does not bring
					// the item back. OK_OPTION and YES_OPTION share the value 0, so the Yes button
					// passes the check above.
					String query = "delete from " + QueryConstants.TRANSACTION_ITEM_TABLES[5];
					query += " where id = " + ti.getId();
					SmokeUtils.getDB().executeUpdateOrDelete(query);

					tableItems.removeRow(row);

					updateTotal();
				}
			} else {
				// Unsaved rows are dropped without any confirmation.
				tableItems.removeRow(row);

				updateTotal();
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	protected void itemAdd() {

		DialogFindItem d = new DialogFindItem(user, 1, lastBrandId, 1);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// A null item ends the add with no change.
		HBItem item = d.getItem();
		if (null != item) {

			DialogItemSkuSelector d2 = new DialogItemSkuSelector(super.user, item, false);
			d2.setLocationRelativeTo(this);
			d2.setVisible(true);

			ItemSku itemSku = d2.getSelectedItemSku();
			if (itemSku != null) {
				// Brand id 0 or below is refused as a system item, after the SKU has already been
				// chosen. Only accepted items update lastBrandId.
				if (item.getBrandId() > 0) {
					lastBrandId = item.getBrandId();
					// The new item is tied to the layaway's employee and its tax-exempt flag, and
					// it has no database id until saved. Because of that, removing it before
					// saving only drops its table row.
					TransactionItem ti = TransactionItem.createTransactionItem(itemSku, layaway.getEmployeeId(), layaway.isTaxExempt(), null);
					layaway.addItem(ti);

					tableItems.addRow(ti);

					updateTotal();
				} else {
					JOptionPane.showMessageDialog(this, "Cannot add System Items to a Lay Away.");
				}
			}
		}
	}

	protected void accountView() {
		// Viewing needs an account id on the transaction. The account is looked up fresh and
		// handed to the account finder.
		if (layaway.getLaTransaction().getAccountIdInteger() == null) {
			JOptionPane.showMessageDialog(this, "No account associated with this transaction.");
		} else {
			HBAccount a = db.accountGetById(layaway.getLaTransaction().getAccountIdInteger());
			MiscFunctions.accountFinderSelect(user, a);
		}
	}

	protected void accountSet() {
		// fb starts at 0, which equals OK_OPTION. With no account the confirmation is skipped and
		// the finder opens directly; with an account, answering No leaves it unchanged.
		int fb = 0;

		if (layaway.getLaTransaction().getAccountIdInteger() != null) {
			fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to change this account?", "Are you sure?", JOptionPane.YES_NO_OPTION);
		}

		if (fb == JOptionPane.OK_OPTION) {
			// A null result, meaning nothing was picked, leaves the account and the buttons as
			// they were.
			HBAccount a = MiscFunctions.accountFinderSelect(user);
			if (a != null) {
				layaway.getLaTransaction().setAccount(a);
				lblAccount.setText(a.getDisplayString(true));
				adjustAccountButtons();
			}
		}
	}

	protected void accountRemove() {
		int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this account?", "Are you sure?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.OK_OPTION) {
			// Clearing the account means a later save throws until a new account is set.
			lblAccount.setText("");
			layaway.getLaTransaction().setAccount(null);
			adjustAccountButtons();
		}
	}

	/**
	 * With an account, the View, Clear and SMS buttons show and Change sits between View and Clear. Without one,
	 * they hide and Set Account moves to x 669.
	 */
	private void adjustAccountButtons() {
		if (layaway.getLaTransaction().getAccountIdInteger() != null) {
			btnViewAccount.setVisible(true);
			btnRemoveAccount.setVisible(true);
			btnSendSMS.setVisible(true);
			btnSetAccount.setText("Change");
			btnSetAccount.setBounds(846, 49, 86, 23);
		} else {
			btnViewAccount.setVisible(false);
			btnRemoveAccount.setVisible(false);
			btnSendSMS.setVisible(false);
			btnSetAccount.setText("Set Account");
			btnSetAccount.setBounds(669, 49, 253, 23);
		}
	}

	private void updateTotal() {
		double subtotal = 0.0;
		// The tax-exempt flag of the layaway decides how TransactionNumbers computes tax; every
		// table row is added to it.
		TransactionNumbers tn = new TransactionNumbers(layaway.isTaxExempt());

		for (HBObject hbo : tableItems.getObjects()) {
			TransactionItem item = (TransactionItem) hbo;
			tn.addTransactionItem(item);
		}

		txtSubTotal.setValue(tn.getSubTotal());
		txtTax.setValue(tn.getSalesTax());
		txtTotal.setValue(tn.getTotal());

		// Keeps the layaway amount equal to the displayed total even before saving.
		layaway.setLayawayAmount(tn.getTotal());

		double payments = 0.0;
		double due = 0.0;

		// Payments are summed from the layaway's recorded payment amounts.
		for (Double d : layaway.getLaPayments().values()) {
			payments += d;
		}

		// Example: total 107.0 with payments of 50.0 gives a due of 57.0. Payments above the total
		// give a negative due.
		due = Utils.round(tn.getTotal() - payments);
		txtPayments.setValue(payments);
		txtDue.setValue(due);
	}

	protected void sendSMS() {

		// The SMS button is visible only with an account, but the lookup can still return null;
		// that case shows the support message.
		HBAccount a = db.accountGetById(layaway.getLaTransaction().getAccountIdInteger());

		if (a != null) {

			// Only accounts that are opted in get the message dialog; otherwise the first name is
			// shown in a notice.
			if (!a.isOptedIn()) {
				JOptionPane.showMessageDialog(this, a.getFirstName() + " is not OPTED IN yet!");
			} else {
				DialogSMSMessageWithCustomer d = new DialogSMSMessageWithCustomer(user, a, "Message about Layaway...");
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		} else {
			JOptionPane.showConfirmDialog(this, "Could not find the account with this transaction. Contact Support. Error-AC168");
		}

	}

	/**
	 * Closes without saving; the transaction and layaway in memory are not written.
	 */
	private void okSelected() {
		close();
	}

	/**
	 * Selection, clicks and drag-and-drop on either table do nothing; this method and the three
	 * below are empty.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}
}
