/*
 * Holds the loaded transaction, the items chosen for return in an HBTable, and the refund payments
 * in a map keyed by string, and keeps the totals labels in step with them. Loading a transaction
 * or changing the returned items clears the payments, because they must match the total being
 * returned. Processing requires the payments to equal that total and refunds card payments through
 * Processor. It then builds a Refund from the items and payments, saves it with updateOrInsert,
 * and closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPManualCreditCardDetails;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.transaction.Refund;
import com.solvitor.smoke.pos.data.transaction.RefundItem;
import com.solvitor.smoke.pos.data.transaction.RefundPayment;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskGetTransactions;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

import org.joda.time.DateTime;

/**
 * Returns items of a past transaction: the transaction is looked up by its number, the items
 * coming back are picked with the reason for each (DialogRefundReasons), then how the money goes
 * back (DialogRefundPaymentsAdd). Processing saves the refund with its items and payments.
 */
public class DialogRefund extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 7410584311420624731L;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private JTextField txtTransactionId = new JTextField();
	/**
	 * A read-only table of the loaded transaction's items. The first cell holds an ItemRow, so the
	 * selected row leads back to its TransactionItem.
	 */
	private DefaultTableModel modelItems = new DefaultTableModel(new Object[][] {}, new String[] { "Item", "Brand", "Quantity", "Total With Tax" }) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private JTable tableItems = new JTable(modelItems);
	/**
	 * Holds the RefundItem objects being returned, with this dialog as its callback.
	 */
	private HBTable tableRefundItems = null;
	private HBLabel lblTotals = new HBLabel("");
	private HBLabel lblPayments = new HBLabel("");
	private JTextField txtNotes = new JTextField();

	private Transaction transaction = null;
	/**
	 * Replaced as a whole by the map from DialogRefundPaymentsAdd, and emptied whenever the items
	 * or the transaction change.
	 */
	private HashMap<String, RefundPayment> payments = new HashMap<String, RefundPayment>();

	public DialogRefund(HBUser user) {
		super(user);
		setTitle("Returns");
		setBounds(100, 100, 1400, 820);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);

		Font font = new Font("Tahoma", Font.PLAIN, 20);

		HBLabel lblTransaction = new HBLabel("Transaction #");
		lblTransaction.setBounds(20, 20, 150, 40);
		contentPanel.add(lblTransaction);
		txtTransactionId.setFont(font);
		txtTransactionId.setBounds(180, 20, 200, 40);
		// Pressing Enter in the number field loads the transaction, as the Load button does.
		txtTransactionId.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadTransaction();
			}
		});
		contentPanel.add(txtTransactionId);
		addButton("Load", 390, 20, 120, 40, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadTransaction();
			}
		});

		tableItems.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableItems.setRowHeight(28);
		JScrollPane spItems = new JScrollPane(tableItems);
		spItems.setBounds(20, 80, 560, 520);
		contentPanel.add(spItems);

		addButton("<html><center>Return<br>Item &gt;</html>", 590, 250, 150, 80, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				itemReturn();
			}
		});
		addButton("<html><center>&lt; Remove</html>", 590, 340, 150, 80, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				itemRemove();
			}
		});

		tableRefundItems = new HBTable(RefundItem.getMetaData(user, this, RefundItem.VECTOR_REFUND_ITEM));
		JScrollPane spRefund = new JScrollPane(tableRefundItems);
		spRefund.setBounds(750, 80, 630, 520);
		contentPanel.add(spRefund);

		lblTotals.setFont(font);
		lblTotals.setBounds(750, 605, 630, 35);
		contentPanel.add(lblTotals);
		lblPayments.setFont(font);
		lblPayments.setBounds(750, 640, 630, 35);
		contentPanel.add(lblPayments);

		HBLabel lblNotes = new HBLabel("Notes");
		lblNotes.setBounds(20, 620, 100, 35);
		contentPanel.add(lblNotes);
		txtNotes.setFont(font);
		txtNotes.setBounds(120, 620, 600, 35);
		contentPanel.add(txtNotes);

		addButton("Cancel", 20, 690, 300, 80, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		addButton("Refund Payments", 750, 690, 300, 80, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choosePayments();
			}
		});
		addButton("Process Return", 1080, 690, 300, 80, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processRefund();
			}
		});

		// Shows zero totals before any transaction is loaded.
		updateTotals();
	}

	private void addButton(String text, int x, int y, int w, int h, ActionListener listener) {
		HBButton b = new HBButton(text);
		b.addActionListener(listener);
		b.setBounds(x, y, w, h);
		contentPanel.add(b);
	}

	protected void loadTransaction() {
		Integer id = null;
		try {
			// Integer.valueOf throws when what Utils.numericOnly leaves is not an int, as with
			// empty text or a number too large for an int.
			id = Integer.valueOf(Utils.numericOnly(txtTransactionId.getText(), ""));
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Enter the transaction number from the receipt.");
			return;
		}
		// Reads table 0; getTransactionById() runs the load on this thread, with items and
		// payments.
		Transaction t = new TaskGetTransactions(0, id).getTransactionById();
		if (t == null) {
			JOptionPane.showMessageDialog(this, "Transaction #" + id + " was not found.");
			return;
		}
		transaction = t;
		// A new transaction drops the old rows, the returned items and the payments, so nothing
		// from a previous transaction carries over.
		modelItems.setRowCount(0);
		for (TransactionItem ti : t.getItems()) {
			modelItems.addRow(new Object[] { new ItemRow(ti), ti.getBrandName(), ti.getQuantity(), Constants.CURRENCY.format(ti.getTotalWithTax()) });
		}
		tableRefundItems.clear();
		payments.clear();
		updateTotals();
	}

	protected void itemReturn() {
		int row = tableItems.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select an item of the transaction.");
			return;
		}
		TransactionItem ti = ((ItemRow) modelItems.getValueAt(row, 0)).ti;
		for (HBObject hbo : tableRefundItems.getObjects()) {
			// A returned row whose id equals this transaction item's id blocks a second return of
			// the same item.
			if (((RefundItem) hbo).getId() != null && ((RefundItem) hbo).getId().equals(ti.getId())) {
				JOptionPane.showMessageDialog(this, "This item is already being returned.");
				return;
			}
		}
		DialogRefundReasons d = new DialogRefundReasons(user, ti);
		d.setLocationRelativeTo(this);
		// The reasons dialog is read after setVisible(true) returns. Only an allowable item is
		// added, with its resellable flag and its reason.
		d.setVisible(true);
		if (d.isAllowable()) {
			tableRefundItems.addRow(new RefundItem(ti, d.isResellable(), d.getReason()));
			// Adding an item changes the total, so any payments chosen before must be chosen
			// again.
			payments.clear();
			updateTotals();
		}
	}

	protected void itemRemove() {
		if (tableRefundItems.getSelectedRow() < 0) {
			JOptionPane.showMessageDialog(this, "Must select a returned item.");
		} else {
			tableRefundItems.removeSelectedRow();
			payments.clear();
			updateTotals();
		}
	}

	/**
	 * Every object in the HBTable is a RefundItem, since only itemReturn() adds rows.
	 */
	private LinkedList<RefundItem> getRefundItems() {
		LinkedList<RefundItem> items = new LinkedList<RefundItem>();
		for (HBObject hbo : tableRefundItems.getObjects()) {
			items.add((RefundItem) hbo);
		}
		return items;
	}

	/**
	 * Sums the returned items without tax and rounds once at the end.
	 */
	private double getSubtotal() {
		double subtotal = 0;
		for (RefundItem ri : getRefundItems()) {
			subtotal += ri.getTotal();
		}
		return Utils.round(subtotal);
	}

	private double getTotal() {
		double total = 0;
		for (RefundItem ri : getRefundItems()) {
			total += ri.getTotalWithTax();
		}
		return Utils.round(total);
	}

	private double getPaymentsTotal() {
		double paid = 0;
		for (RefundPayment rp : payments.values()) {
			// A payment without an amount counts as 0.
			if (rp.getPaymentAmount() != null) {
				paid += rp.getPaymentAmount();
			}
		}
		return Utils.round(paid);
	}

	private void updateTotals() {
		double subtotal = getSubtotal();
		double total = getTotal();
		// Tax is the rounded difference of the two totals, so a subtotal of 10.00 and a total of
		// 10.80 show a tax of 0.80.
		lblTotals.setText("Subtotal " + Constants.CURRENCY.format(subtotal) + "   Tax " + Constants.CURRENCY.format(Utils.round(total - subtotal))
				+ "   Total " + Constants.CURRENCY.format(total));
		lblPayments.setText("Refund payments " + Constants.CURRENCY.format(getPaymentsTotal()));
	}

	protected void choosePayments() {
		// Payments can be chosen only after a transaction is loaded and at least one item is
		// returned, because the items set the total the payments cover.
		if (transaction == null || getRefundItems().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Pick the items being returned first.");
			return;
		}
		DialogRefundPaymentsAdd d = new DialogRefundPaymentsAdd(user, payments, transaction.getId(), getTotal());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HashMap<String, RefundPayment> chosen = d.getRefundPayments();
		// Cancelling the payments dialog gives an empty map and keeps the payments chosen before.
		if (chosen != null && !chosen.isEmpty()) {
			payments = chosen;
		}
		updateTotals();
	}

	protected void processRefund() {
		LinkedList<RefundItem> items = getRefundItems();
		if (transaction == null || items.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Pick the items being returned first.");
			return;
		}
		double subtotal = getSubtotal();
		double total = getTotal();
		// Payments must match the total to within half a cent: 10.80 against 10.80 passes, while
		// 10.79 against 10.80 differs by 0.01 and is refused.
		if (Math.abs(getPaymentsTotal() - total) >= 0.005) {
			JOptionPane.showMessageDialog(this, "The refund payments (" + Constants.CURRENCY.format(getPaymentsTotal()) + ") must equal the total returned ("
					+ Constants.CURRENCY.format(total) + ").");
			return;
		}
		// The list is built from the map's values, so the card refunds below and the saved refund
		// work on the same RefundPayment objects.
		LinkedList<RefundPayment> refundPayments = new LinkedList<RefundPayment>(payments.values());
		// Each payment back to a card is refunded on that card through its processor before the
		// return is saved; on the processor's error (shown by Processor) nothing is saved, and a
		// card already refunded on an earlier try is not refunded again.
		for (RefundPayment rp : refundPayments) {
			if (rp.getTranKeyFromTransactionBeingRefunded() != null && rp.getTranKeyFromRefund() == null) {
				CCPManualCreditCardDetails refundResult = null;
				try {
					refundResult = Processor.processRefund(getCreditCardAccountId(rp.getTranKeyFromTransactionBeingRefunded()),
							rp.getTranKeyFromTransactionBeingRefunded(), rp.getPaymentAmount());
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
				// A null result, whether from an exception or from Processor, returns before the
				// save; payments refunded earlier in the loop already hold their results.
				if (refundResult == null) {
					return;
				}
				rp.setRefundResults(refundResult);
			}
		}
		// Tax is derived as in updateTotals(), and the transaction id is passed in both places the
		// constructor takes it.
		Refund refund = new Refund(null, SmokeUtils.getStoreId(), SmokeUtils.getStationId(), new DateTime(), SmokeUtils.getDayForReporting(), user,
				txtNotes.getText().trim(), subtotal, Utils.round(total - subtotal), total, transaction.getId(), transaction.getId(), items,
				refundPayments);
		// Saved through SmokeUtils.getDB(), after which the dialog closes.
		refund.updateOrInsert(SmokeUtils.getDB());
		JOptionPane.showMessageDialog(this, "Return of " + Constants.CURRENCY.format(total) + " processed.");
		close();
	}

	/**
	 * The card account the transaction's card payment with this tran key was taken on.
	 */
	private Integer getCreditCardAccountId(String tranKey) {
		// Reads the transaction's payments from table 0 again on each call and returns the account
		// of the first card payment with this tran key; if none matches, the card-present account
		// is used.
		for (LinkedList<Payment> list : SmokeUtils.getDB().getPayments(transaction.getId(), 0).values()) {
			for (Payment p : list) {
				if (p instanceof PaymentCredit && tranKey.equals(((PaymentCredit) p).getTranKey())) {
					return ((PaymentCredit) p).getCreditCardAccountId();
				}
			}
		}
		return Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;
	}

	/**
	 * An item of the transaction as the first cell of its row.
	 */
	private static class ItemRow {
		private final TransactionItem ti;

		ItemRow(TransactionItem ti) {
			this.ti = ti;
		}

		@Override
		public String toString() {
			// The table shows the item name while the cell keeps the whole item.
			return ti.getItemName();
		}
	}

	/**
	 * Events from the returned items table need no handling here.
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
