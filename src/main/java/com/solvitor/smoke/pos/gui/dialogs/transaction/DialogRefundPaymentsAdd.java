/*
 * Lets the user split a refund total across gift certificate, account, cash and retail credit card
 * payments, bounded by what the original transaction's payments still allow. The constructor lays
 * out the window and then calls init, which builds a pool of refundable amounts per payment source
 * from the database. That pool is reduced by amounts on earlier refunds and on the refund in
 * progress. Each add button takes a pool entry, caps the offered amount at both its balance and
 * the amount still due, moves the chosen amount into a table row and subtracts it from the pool;
 * remove reverses that. OK copies the rows into the map returned by getRefundPayments, while
 * Cancel leaves that map empty.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.RefundPayment;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map.Entry;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Modal-style picker whose result is read by the caller through getRefundPayments after the dialog
 * hides; it registers itself as the table callback but reacts to no table events.
 */
public class DialogRefundPaymentsAdd extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 2076105514780912348L;

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Holds the four add buttons, filled in the constructor; updateAmountNeeded toggles the same
	 * buttons through their own fields.
	 */
	private ArrayList<HBButton> buttons = new ArrayList<HBButton>();
	/**
	 * Pool of amounts still refundable, one entry per payment key; add methods subtract from it,
	 * removePayment adds back, so pool plus table rows should match the starting availability.
	 */
	private HashMap<String, RefundPayment> paymentsAvailable = new HashMap<String, RefundPayment>();
	/**
	 * Total the refund must cover, fixed at construction and used as the base every time the
	 * remaining amount is recomputed.
	 */
	private double amountNeeded = 0;
	/**
	 * Amount still due after the table rows, recalculated from scratch by updateAmountNeeded
	 * rather than adjusted step by step.
	 */
	private double amountRemaining = 0;

	private HBPanel contentPane;
	private HBButton btnGiftCertificate = new HBButton("Gift Certificate");
	private HBButton btnAccount = new HBButton("Account");
	private HBButton btnCash = new HBButton("Cash");
	private HBButton btnCredit = new HBButton("Credit");
	private HBButton btnOk = new HBButton("OK");
	private final JScrollPane scrollPane = new JScrollPane();
	private final HBTable table;
	/**
	 * Result map handed back to the caller; empty until OK is pressed and replaced with a new
	 * empty map by close.
	 */
	private HashMap<String, RefundPayment> payments = new HashMap<String, RefundPayment>();
	private HBLabel lblRemainingAmount = new HBLabel("$0000.00");
	private final HBLabel lblAmountDue = new HBLabel("Amount Due");
	private final HBButton btnRemove = new HBButton("<html><center>Remove<br>Payment</html>");

	/**
	 * Both amount fields start at the needed total, so init and the first add operation see the
	 * full amount as still due.
	 */
	public DialogRefundPaymentsAdd(HBUser user, HashMap<String, RefundPayment> paymentsOnCurrentRefund, Integer transactionId, double amountNeeded) {
		super(user);
		this.amountNeeded = amountNeeded;
		this.amountRemaining = amountNeeded;
		setTitle("Add Refund Payment");
		setBounds(100, 100, 1007, 402);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okSelected();
			}
		});
		btnOk.setBounds(810, 283, 171, 70);
		contentPane.add(btnOk);
		ButtonGroup btnGroup = new ButtonGroup();

		HBButton btnCancel = new HBButton("Cancel");

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.setBounds(629, 283, 171, 70);
		contentPane.add(btnCancel);

		btnGiftCertificate.setFont(new Font("Tahoma", Font.PLAIN, 26));
		btnGiftCertificate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				addPaymentGiftCertificate();
			}
		});
		btnGiftCertificate.setBounds(20, 21, 235, 77);
		contentPane.add(btnGiftCertificate);

		btnAccount.setFont(new Font("Tahoma", Font.PLAIN, 26));
		btnAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPaymentAccount();
			}
		});
		btnAccount.setBounds(265, 21, 235, 77);
		contentPane.add(btnAccount);

		btnCash.setFont(new Font("Tahoma", Font.PLAIN, 26));
		btnCash.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPaymentCash();
			}
		});
		btnCash.setBounds(20, 109, 235, 77);
		contentPane.add(btnCash);

		btnCredit.setFont(new Font("Tahoma", Font.PLAIN, 26));
		btnCredit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPaymentCredit();
			}
		});
		btnCredit.setBounds(265, 109, 235, 77);
		contentPane.add(btnCredit);

		lblRemainingAmount.setHorizontalAlignment(SwingConstants.CENTER);
		lblRemainingAmount.setFont(new Font("Tahoma", Font.PLAIN, 59));
		lblRemainingAmount.setBounds(20, 197, 480, 96);
		contentPane.add(lblRemainingAmount);

		// A property that is missing or returns null leaves the button's visibility as it was;
		// otherwise its value decides whether the button shows, matching the rule
		// getRefundTypesAvailable uses for the pool.
		try {
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_gift_certificate");
			if (null != prop) {
				btnGiftCertificate.setVisible(BooleanUtils.toBoolean(prop.getValue()));
			}
		} catch (ExceptionPropertyMissing ignore) {}

		try {
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_account");
			if (null != prop) {
				btnAccount.setVisible(BooleanUtils.toBoolean(prop.getValue()));
			}
		} catch (ExceptionPropertyMissing ignore) {}

		try {
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_cash");
			if (null != prop) {
				btnCash.setVisible(BooleanUtils.toBoolean(prop.getValue()));
			}
		} catch (ExceptionPropertyMissing ignore) {}

		try {
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_credit");
			if (null != prop) {
				btnCredit.setVisible(BooleanUtils.toBoolean(prop.getValue()));
			}
		} catch (ExceptionPropertyMissing ignore) {}

		// Keeps the four add buttons together in one list.
		this.buttons.add(btnGiftCertificate);
		this.buttons.add(btnAccount);
		this.buttons.add(btnCash);
		this.buttons.add(btnCredit);

		btnGiftCertificate.setActionCommand(String.valueOf("Gift Card"));
		btnAccount.setActionCommand(String.valueOf("Virtual Gift Card"));
		btnCash.setActionCommand(String.valueOf("Cash"));
		btnCredit.setActionCommand(String.valueOf("Credit Card [Retail]"));

		lblRemainingAmount.setText(Constants.CURRENCY.format(this.amountNeeded));

		scrollPane.setBounds(510, 21, 290, 251);
		contentPane.add(scrollPane);

		// Table columns come from the RefundPayment metadata for this user; passing this registers
		// the dialog for the table callbacks at the bottom of the class.
		table = new HBTable(RefundPayment.getMetaData(user, this, RefundPayment.MDI_BASIC));
		scrollPane.setViewportView(table);

		lblAmountDue.setHorizontalAlignment(SwingConstants.CENTER);
		lblAmountDue.setBounds(20, 197, 480, 27);
		contentPane.add(lblAmountDue);

		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removePayment();
			}
		});
		btnRemove.setFont(new Font("Tahoma", Font.PLAIN, 26));
		btnRemove.setBounds(810, 21, 171, 77);
		contentPane.add(btnRemove);

		// Runs last so the table and labels exist before the pool is filled.
		init(paymentsOnCurrentRefund, transactionId);
	}

	/**
	 * Fills paymentsAvailable in four passes whose order matters: original payments, minus earlier
	 * refunds, minus the current refund, then the open-ended gift card and account entries.
	 */
	private void init(HashMap<String, RefundPayment> paymentsOnCurrentReturn, Integer transactionId) {
		HashSet<Integer> refundTypes = getRefundTypesAvailable();

		// With no transaction id, only the current refund and the gift card and account defaults
		// feed the pool, so cash and credit have nothing to offer except the admin cash path.
		if (transactionId != null) {
			// The second argument is passed as 0; the result groups payment lists by an integer
			// key, and every payment in every group is folded into the pool below.
			LinkedHashMap<Integer, LinkedList<Payment>> paymentsForSpecificTransaction = SmokeUtils.getDB().getPayments(transactionId, 0);
			for (LinkedList<Payment> payments : paymentsForSpecificTransaction.values()) {
				for (Payment p : payments) {
					long refNum = -1L;
					String tranKey = null;
					String lastFourFromTransactionBeingRefunded = null;
					int accountId = -1;
					String accountName = null;

					// Only retail credit card payments carry the card reference, tran key and last
					// four digits, and only account payments carry the account; other types keep
					// the -1 and null defaults.
					if (p.getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]")) {
						PaymentCreditRetail pcd = (PaymentCreditRetail) p;
						refNum = pcd.getRefNum();
						tranKey = pcd.getTranKey();
						lastFourFromTransactionBeingRefunded = pcd.getCreditCardLastFour();
					} else if (p.getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card")) {
						PaymentAccountCredit pa = (PaymentAccountCredit) p;
						accountId = pa.getAccountId();
						accountName = pa.getAccountString();
					}

					// The lookup uses the key built from type, transaction, tran key and account
					// id, while the store below uses the payment's own key, so amounts merge only
					// when those agree. For example, two card payments of 10 and 15 with one tran
					// key become one entry of 25.
					String key = RefundPayment.buildKey(p.getPaymentType(), transactionId, tranKey, accountId);
					RefundPayment rp = this.paymentsAvailable.get(key);
					if (null == rp) {
						rp = new RefundPayment(null, null, p.getPaymentType(), SMoKEMetaData.getPaymentTypes().get(p.getPaymentType()), p.getAmount(), transactionId, tranKey, lastFourFromTransactionBeingRefunded, null, accountId, accountName, null, null, refNum, null);
					} else {
						rp.addPaymentAmount(p.getAmount());
					}
					// Storing under rp.getKey() replaces any entry already there with the merged
					// or new payment.
					this.paymentsAvailable.put(rp.getKey(), rp);
				}
			}

			// Amounts already refunded against this transaction, keyed the same way; a key not in
			// the pool is ignored. For example, an entry of 25 with 10 already refunded is left
			// with 15.
			HashMap<String, Double> paymentsOnPreviousReturns = SmokeUtils.getDB().getPaymentsOnRefundsForTransactionId(transactionId);
			for (Entry<String, Double> e : paymentsOnPreviousReturns.entrySet()) {
				if (this.paymentsAvailable.containsKey(e.getKey())) {
					RefundPayment paymentAmountAvailable = this.paymentsAvailable.get(e.getKey());
					double paymentOnPreviousReturn = paymentsOnPreviousReturns.get(e.getKey()).doubleValue();
					paymentAmountAvailable.subtractPaymentAmount(paymentOnPreviousReturn);
					this.paymentsAvailable.put(e.getKey(), paymentAmountAvailable);
					LOGGER.info("Payment refunded on previous return. Reducing payment amount by " + paymentOnPreviousReturn + " to a new value of " + paymentAmountAvailable.getPaymentAmount());
				}
			}
		}

		// Payments already added to the refund now being built are subtracted too, so reopening
		// this dialog cannot offer the same money twice.
		for (Entry<String, RefundPayment> e : paymentsOnCurrentReturn.entrySet()) {
			if (this.paymentsAvailable.containsKey(e.getKey())) {
				RefundPayment paymentAmountAvailable = this.paymentsAvailable.get(e.getKey());
				RefundPayment paymentOnCurrentReturn = paymentsOnCurrentReturn.get(e.getKey());
				paymentAmountAvailable.subtractPaymentAmount(paymentOnCurrentReturn.getPaymentAmount());
				this.paymentsAvailable.put(e.getKey(), paymentAmountAvailable);
				LOGGER.info("Payment refunded on current return. Reducing payment amount by " + paymentOnCurrentReturn + " to a new value of " + paymentAmountAvailable.getPaymentAmount());
			}
		}

		// Gift card and account refunds are not tied to an original payment, so when enabled they
		// get a pool entry equal to the whole amount still due, replacing any entry under the same
		// key.
		if (refundTypes.contains(SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"))) {
			String key = RefundPayment.buildKey(SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"), null, null, null);
			this.paymentsAvailable.put(key, new RefundPayment(null, null, SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"), "Gift Card", this.amountRemaining, null, null, null, null, null, null, null, null, null, null));
			LOGGER.info("AVAILABLE PAYMENT - ADDING GIFT CERT PAYMENT - " + this.amountRemaining);
		}

		// Same rule for account credit: the offered balance is the amount still due at this point,
		// which equals amountNeeded because nothing has been added yet.
		if (refundTypes.contains(SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"))) {
			String key = RefundPayment.buildKey(SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"), null, null, null);
			this.paymentsAvailable.put(key, new RefundPayment(null, null, SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"), "Virtual Gift Card", this.amountRemaining, null, null, null, null, null, null, null, null, null, null));
			LOGGER.info("AVAILABLE PAYMENT - ADDING ACCOUNT PAYMENT - " + this.amountRemaining);
		}
	}

	/**
	 * Returns the payment type ids whose refund property is present and true; a missing property
	 * or a null result simply leaves that type out, so an empty set means only pool entries from
	 * the transaction are available.
	 */
	private HashSet<Integer> getRefundTypesAvailable() {
		HashSet<Integer> refundTypes = new HashSet<Integer>();

		try {
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_gift_certificate");
			if (null != prop) {
				if (BooleanUtils.toBoolean(prop.getValue())) {
					refundTypes.add(SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"));
				}
			}
		} catch (ExceptionPropertyMissing ignore) {}

		try {
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_account");
			if (null != prop) {
				if (BooleanUtils.toBoolean(prop.getValue())) {
					refundTypes.add(SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"));
				}
			}
		} catch (ExceptionPropertyMissing ignore) {}

		try {
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_cash");
			if (null != prop) {
				if (BooleanUtils.toBoolean(prop.getValue())) {
					refundTypes.add(SMoKEMetaData.getPaymentTypeIDs().get("Cash"));
				}
			}
		} catch (ExceptionPropertyMissing ignore) {}

		try {
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_credit");
			if (null != prop) {
				if (BooleanUtils.toBoolean(prop.getValue())) {
					refundTypes.add(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"));
				}
			}
		} catch (ExceptionPropertyMissing ignore) {}

		return refundTypes;
	}

	/**
	 * Undoes an add: the selected row's amount goes back to the pool and the amount due is
	 * recomputed.
	 */
	protected void removePayment() {
		int row = this.table.getSelectedRow();
		if (row > -1) {
			RefundPayment paymentToRemove = (RefundPayment) this.table.getSelectedObject();
			// If the pool still holds an entry under this key its balance grows by the row amount;
			// cash entries dropped at zero have none, so the row itself becomes the pool entry
			// again.
			RefundPayment paymentAvailable = this.paymentsAvailable.get(paymentToRemove.getKey());
			if (paymentAvailable != null) {
				paymentAvailable.addPaymentAmount(paymentToRemove.getPaymentAmount());
				this.paymentsAvailable.put(paymentAvailable.getKey(), paymentAvailable);
			} else {
				this.paymentsAvailable.put(paymentToRemove.getKey(), paymentToRemove);
			}

			// The row is removed before updateAmountNeeded so the recomputed total no longer
			// counts it and the add buttons can re-enable.
			this.table.removeRow(row);
			updateAmountNeeded();
		} else {
			JOptionPane.showMessageDialog(DialogRefundPaymentsAdd.this, "Must select a row.");
		}
	}

	/**
	 * Offers the open-ended gift certificate entry, capped by the amount still due, and merges the
	 * chosen amount into an existing gift card row if one exists.
	 */
	protected void addPaymentGiftCertificate() {
		// Looks the entry up under the literal key "Gift Card"; if nothing is stored under that
		// key the support message below is shown instead.
		RefundPayment rp = this.paymentsAvailable.get("Gift Card");
		if (rp != null) {
			double amount = rp.getPaymentAmount();

			// The offer is the smaller of pool balance and amount due, e.g. a pool of 80 with 50
			// due offers 50, so the table cannot exceed the refund total.
			if (amount > this.amountRemaining) {
				amount = this.amountRemaining;
			}

			DialogDoubleInput d = new DialogDoubleInput(user, "How much do you want to apply to a gift certificate? " + Constants.CURRENCY.format(amount) + " Available.", null, Double.valueOf(0.01), Double.valueOf(amount));

			d.setLocationRelativeTo(DialogRefundPaymentsAdd.this);
			d.setVisible(true);

			Double amountToUse = d.getInputtedDouble();

			// A null result means the input dialog was left without a value, so nothing changes.
			if (amountToUse != null) {
				int indexPaymentTypeWasLocated = -1;
				int i = 0;
				// Matches rows by payment type name, so all gift certificate amounts collect in
				// one row; the last match wins if several exist.
				for (HBObject hbo : this.table.getObjects()) {
					RefundPayment rpExisting = (RefundPayment) hbo;
					if (rpExisting.getPaymentTypeString().equals(rp.getPaymentTypeString())) {
						indexPaymentTypeWasLocated = i;
					}
					i++;
				}

				if (indexPaymentTypeWasLocated > -1) {
					RefundPayment rpLocated = (RefundPayment) this.table.getObject(indexPaymentTypeWasLocated);
					rpLocated.addPaymentAmount(amountToUse.doubleValue());
					this.table.updateRow(indexPaymentTypeWasLocated, rpLocated);
				} else {
					RefundPayment payment = new RefundPayment(null, null, rp.getPaymentType(), rp.getPaymentTypeString(), amountToUse.doubleValue(), rp.getTransactionId(), null, null, null, null, null, null, null, null, null);
					this.table.addRow(payment);
				}

				// The pool entry is reduced and stored again even at zero, so later attempts see a
				// zero balance rather than a missing entry.
				rp.subtractPaymentAmount(amountToUse.doubleValue());
				this.paymentsAvailable.put("Gift Card", rp);
				updateAmountNeeded();
			}
		} else {
			JOptionPane.showMessageDialog(DialogRefundPaymentsAdd.this, "Can't use this payment type. Please contact support.");
		}
	}

	/**
	 * Lets the user pick one previously charged retail card from the pool, then refunds up to the
	 * smaller of that card's balance and the amount due.
	 */
	protected void addPaymentCredit() {
		LinkedHashMap<String, RefundPayment> payments = new LinkedHashMap<String, RefundPayment>();

		for (Entry<String, RefundPayment> e : this.paymentsAvailable.entrySet()) {
			// Selection is by key prefix, so only pool entries whose key starts with the credit
			// card type name are offered.
			if (e.getKey().startsWith("Credit Card [Retail]")) {
				payments.put(e.getValue().getKey(), e.getValue());
			}
		}

		// An empty selection shows the message instead of opening the picker.
		if (payments.size() > 0) {
			DialogRefundPaymentsSelectPaymentFromList d = new DialogRefundPaymentsSelectPaymentFromList(user, payments);
			d.setLocationRelativeTo(DialogRefundPaymentsAdd.this);
			d.setVisible(true);

			// The picker's choice is read as soon as setVisible returns; null means nothing was
			// chosen.
			RefundPayment rp = d.getRefundPayment();

			if (null != rp) {
				double amount = rp.getPaymentAmount();

				if (amount > this.amountRemaining) {
					amount = this.amountRemaining;
				}
				DialogDoubleInput dAmount = new DialogDoubleInput(user, "How much do you want to apply to the account? " + Constants.CURRENCY.format(amount) + " Available.", null, Double.valueOf(0.01), Double.valueOf(amount));
				dAmount.setLocationRelativeTo(DialogRefundPaymentsAdd.this);
				dAmount.setVisible(true);

				Double amountToUse = dAmount.getInputtedDouble();

				if (amountToUse != null) {
					int i = 0;
					int indexPaymentTypeWasLocated = -1;
					// Rows are matched by full key, so refunds to different cards stay in separate
					// rows while repeat refunds to one card add up.
					for (HBObject hbo : this.table.getObjects()) {
						RefundPayment rpExisting = (RefundPayment) hbo;
						if (rpExisting.getKey().equals(rp.getKey())) {
							indexPaymentTypeWasLocated = i;
						}
						i++;
					}

					if (indexPaymentTypeWasLocated > -1) {
						RefundPayment rpLocated = (RefundPayment) this.table.getObject(indexPaymentTypeWasLocated);
						rpLocated.addPaymentAmount(amountToUse.doubleValue());
						this.table.updateRow(indexPaymentTypeWasLocated, rpLocated);
					} else {
						// A new row keeps the original card's tran key, last four digits and
						// reference number taken from the pool entry.
						RefundPayment payment = new RefundPayment(null, null, rp.getPaymentType(), rp.getPaymentTypeString(), amountToUse.doubleValue(), rp.getTransactionId(), rp.getTranKeyFromTransactionBeingRefunded(), rp.getLastFourFromTransactionBeingRefunded(), null, null, null, null, null, rp.getRefNumFromTransactionBeingRefunded(), null);
						this.table.addRow(payment);
					}
					// The card's pool entry stays in the map even at a zero balance.
					rp.subtractPaymentAmount(amountToUse.doubleValue());
					this.paymentsAvailable.put(rp.getKey(), rp);
					updateAmountNeeded();
				}
			}
		} else {
			JOptionPane.showMessageDialog(DialogRefundPaymentsAdd.this, "No credit card refunds to previously charged cards are available.");
		}
	}

	/**
	 * Refunds cash from pool entries whose key starts with "Cash"; when none exist, admins and
	 * developers can still enter a cash refund after confirming, and others get an error.
	 */
	protected void addPaymentCash() {
		HashMap<String, RefundPayment> cashPayments = new HashMap<String, RefundPayment>();

		for (Entry<String, RefundPayment> e : this.paymentsAvailable.entrySet()) {
			if (e.getKey().startsWith("Cash")) {
				cashPayments.put(e.getKey(), e.getValue());
			}
		}

		// Each cash source is listed in the picker, and the chosen one's balance is capped by the
		// amount due as in the other add methods.
		if (cashPayments.size() > 0) {
			DialogRefundPaymentsSelectPaymentFromList d = new DialogRefundPaymentsSelectPaymentFromList(user, cashPayments);
			d.setLocationRelativeTo(DialogRefundPaymentsAdd.this);
			d.setVisible(true);

			RefundPayment rp = d.getRefundPayment();

			if (null != rp) {
				double amount = rp.getPaymentAmount();

				if (amount > this.amountRemaining) {
					amount = this.amountRemaining;
				}
				DialogDoubleInput d2 = new DialogDoubleInput(user, "How much cash do you want to refund? " + Constants.CURRENCY.format(amount) + " Available.", null, Double.valueOf(0.01), Double.valueOf(amount));
				d2.setLocationRelativeTo(DialogRefundPaymentsAdd.this);
				d2.setVisible(true);

				Double amountToUse = d2.getInputtedDouble();
				if (amountToUse != null) {
					int i = 0;
					int indexPaymentTypeWasLocated = -1;
					for (HBObject hbo : this.table.getObjects()) {
						RefundPayment rpExisting = (RefundPayment) hbo;
						// Cash rows merge by payment type name, so amounts from different cash
						// sources end up in one table row.
						if (rpExisting.getPaymentTypeString().equals(rp.getPaymentTypeString())) {
							indexPaymentTypeWasLocated = i;
						}
						i++;
					}

					if (indexPaymentTypeWasLocated > -1) {
						RefundPayment rpLocated = (RefundPayment) this.table.getObject(indexPaymentTypeWasLocated);
						rpLocated.addPaymentAmount(amountToUse.doubleValue());
						this.table.updateRow(indexPaymentTypeWasLocated, rpLocated);
					} else {
						RefundPayment payment = new RefundPayment(null, null, rp.getPaymentType(), rp.getPaymentTypeString(), amountToUse.doubleValue(), rp.getTransactionId(), null, null, null, null, null, null, null, null, null);
						this.table.addRow(payment);
					}
					rp.subtractPaymentAmount(amountToUse.doubleValue());
					// Unlike the other types, a cash entry that reaches exactly 0 is removed, so
					// the next cash click can fall through to the admin path or the error.
					if (rp.getPaymentAmount() == 0) {
						this.paymentsAvailable.remove(rp.getKey());
					} else {
						this.paymentsAvailable.put(rp.getKey(), rp);
					}
					updateAmountNeeded();
				}

			}
		} else if (SystemAccess.userIsAdminOrDev(user)) {
			// Offered only when the pool has no cash entries; the amount is capped just by the
			// amount still due.
			int fb = Utils.getUserResponseYesOrNo(this, "Process Cash Refund even though there is not a Cash Refund available?", "Process Invalid Cash Refund?");
			if (fb == JOptionPane.YES_OPTION) {
				DialogDoubleInput d2 = new DialogDoubleInput(user, "How much cash do you want to refund?", null, Double.valueOf(0.01), Double.valueOf(this.amountRemaining));
				d2.setLocationRelativeTo(DialogRefundPaymentsAdd.this);
				d2.setVisible(true);

				Double amountToUse = d2.getInputtedDouble();

				if (amountToUse != null) {
					// This row has no transaction id and no pool entry; removing it later puts it
					// into the pool as available cash.
					RefundPayment payment = new RefundPayment(null, null, Payment.getPaymentTypeId("Cash"), "Cash", amountToUse.doubleValue(), null, null, null, null, null, null, null, null, null, null);
					this.table.addRow(payment);
					updateAmountNeeded();
				}
			}
		} else {
			Utils.showMessageError("Cash was not used on this transaction or you have already applied the maximum cash available for this return.");
		}
	}

	/**
	 * Refunds onto a customer account chosen through the account finder, limited by the open-ended
	 * account entry and the amount due.
	 */
	protected void addPaymentAccount() {
		RefundPayment rp = this.paymentsAvailable.get("Virtual Gift Card");
		if (rp != null) {
			double amount = rp.getPaymentAmount();

			if (amount > this.amountRemaining) {
				amount = this.amountRemaining;
			}

			// A null account means the finder was cancelled, so no amount is asked for.
			HBAccount a = MiscFunctions.accountFinderSelect(user);
			if (a != null) {
				DialogDoubleInput d = new DialogDoubleInput(user, "How much do you want to apply to the account? " + Constants.CURRENCY.format(amount) + " Available.", null, Double.valueOf(0.01), Double.valueOf(amount));
				d.setLocationRelativeTo(DialogRefundPaymentsAdd.this);
				d.setVisible(true);

				Double amountToUse = d.getInputtedDouble();
				if (amountToUse != null) {
					int i = 0;
					int indexPaymentTypeWasLocated = -1;
					// Matches by the pool entry's key, and a new row takes the selected account's
					// id and text; a later add for a different account still merges into the first
					// row.
					for (HBObject hbo : this.table.getObjects()) {
						RefundPayment rpExisting = (RefundPayment) hbo;
						if (rpExisting.getKey().equals(rp.getKey())) {
							indexPaymentTypeWasLocated = i;
						}
						i++;
					}

					if (indexPaymentTypeWasLocated > -1) {
						RefundPayment rpLocated = (RefundPayment) this.table.getObject(indexPaymentTypeWasLocated);
						rpLocated.addPaymentAmount(amountToUse.doubleValue());
						this.table.updateRow(indexPaymentTypeWasLocated, rpLocated);
					} else {
						RefundPayment payment = new RefundPayment(null, null, rp.getPaymentType(), rp.getPaymentTypeString(), amountToUse.doubleValue(), rp.getTransactionId(), null, null, null, a.getId(), a.toString(), null, null, null, null);
						this.table.addRow(payment);
					}
					// The account pool entry is stored back even at zero.
					rp.subtractPaymentAmount(amountToUse.doubleValue());
					this.paymentsAvailable.put(rp.getKey(), rp);
					updateAmountNeeded();
				}
			}
		} else {
			JOptionPane.showMessageDialog(DialogRefundPaymentsAdd.this, "Can't use this payment type. Please contact support.");
		}
	}

	/**
	 * Recomputes the amount due as amountNeeded minus every table row, e.g. 50 due with rows of 20
	 * and 30 gives 0.
	 */
	private void updateAmountNeeded() {
		this.amountRemaining = this.amountNeeded;

		for (HBObject hbo : this.table.getObjects()) {
			RefundPayment rp = (RefundPayment) hbo;
			this.amountRemaining -= rp.getPaymentAmount();
		}
		this.lblRemainingAmount.setText(Constants.CURRENCY.format(this.amountRemaining));

		// The add buttons are enabled only while something is still due; at zero or below all four
		// are disabled, while remove and OK stay usable.
		boolean enable = this.amountRemaining > 0;

		btnGiftCertificate.setEnabled(enable);
		btnAccount.setEnabled(enable);
		btnCredit.setEnabled(enable);
		btnCash.setEnabled(enable);	
	}

	/**
	 * Builds the result from the table rows and hides the dialog; rows are keyed by getKey, so a
	 * later row with the same key replaces an earlier one.
	 */
	private void okSelected() {
		for (HBObject hbo : this.table.getObjects()) {
			RefundPayment rp = (RefundPayment) hbo;
			this.payments.put(rp.getKey(), rp);
		}
		DialogRefundPaymentsAdd.this.setVisible(false);
	}

	@Override
	public void close() {
		this.payments = new HashMap<String, RefundPayment>();
		DialogRefundPaymentsAdd.this.setVisible(false);
	}

	/**
	 * Returns the map filled by OK, or an empty map if the dialog was cancelled or closed without
	 * OK.
	 */
	public HashMap<String, RefundPayment> getRefundPayments() {
		return this.payments;
	}

	/**
	 * The four table callbacks are required by CallbackHBTable; selection and clicks need no
	 * handling here because removePayment reads the selected row directly.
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
