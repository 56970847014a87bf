/*
 * Lets a user split a refund amount across the ways money can be paid back, drawing each portion
 * from a pool of what is still refundable. The constructor lays out the buttons, table and
 * remaining-amount label, then init fills paymentsAvailable from the original transaction's
 * payments, minus earlier and current refunds, plus open-ended gift card and account entries. Each
 * add method moves an entered amount from a paymentsAvailable entry into a table row, and
 * removePayment moves it back; all of them end in updateAmountNeeded, which recomputes what is
 * still owed from the table. OK copies the table rows into payments for getRefundPayments, while
 * close replaces it with an empty map, so callers read the result after the dialog hides.
 */
package com.solvitor.modules.moduleLayaway.gui.guiFromRefunds;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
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
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements the table callback so the table's metadata can report back to this dialog; every
 * callback method here is empty.
 */
public class DialogLayawayPaymentsAdd extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long										serialVersionUID	= 2076105514780912348L;
	private static final Logger									LOGGER				= LogManager.getLogger();

	private ArrayList<HBButton>									buttons				= new ArrayList<HBButton>();
	/**
	 * Pool of refundable amounts keyed by RefundPayment key: the add methods subtract from entries
	 * here and removePayment adds back, so an entry's amount is what can still be offered for that
	 * source.
	 */
	private HashMap<String, RefundPayment>						paymentsAvailable	= new HashMap<String, RefundPayment>();
	/**
	 * Total to refund, fixed at construction; updateAmountNeeded recomputes amountRemaining from
	 * it on every change.
	 */
	private double													amountNeeded		= 0.0;
	/**
	 * Caps the amount each add method offers; it equals amountNeeded until the table first
	 * changes, and that is the value init gives the gift card and account entries.
	 */
	private double													amountRemaining		= 0.0;
	private HBPanel													contentPane;
	private HBButton												btnGiftCertificate	= new HBButton("Gift Certificate");
	private HBButton												btnAccount			= new HBButton("Account");
	private HBButton												btnCash				= new HBButton("Cash");
	private HBButton												btnCredit			= new HBButton("Credit");
	private HBButton												btnOk				= new HBButton("OK");
	private final JScrollPane										scrollPane			= new JScrollPane();
	private final HBTable											table;
	/**
	 * Result read by getRefundPayments: filled from the table rows on OK, replaced by an empty map
	 * on close.
	 */
	private HashMap<String, RefundPayment>							payments			= new HashMap<String, RefundPayment>();
	/**
	 * Placeholder text; the constructor overwrites it with the formatted amount needed.
	 */
	private HBLabel													lblRemainingAmount	= new HBLabel("$0000.00");
	private final HBLabel lblAmountDue = new HBLabel("Amount Due");
	private final HBButton btnRemove = new HBButton("<html><center>Remove<br>Payment</html>");

	/**
	 * paymentsOnCurrentRefund holds payments already placed on this refund and is only read;
	 * transactionId may be null, in which case only gift card and account entries can become
	 * available.
	 */
	public DialogLayawayPaymentsAdd(final HBUser user,
			final HashMap<String, RefundPayment> paymentsOnCurrentRefund,
			final Integer transactionId,
			final double amountNeeded) {
		super(user);
		this.amountNeeded = amountNeeded;
		// The table starts empty, so the whole amount is still owed.
		amountRemaining = amountNeeded;

		setTitle("Add Refund Payment");
		setBounds(100, 100, 1007, 402);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// Null layout: every component is placed only by its setBounds call, so moving one means
		// editing its coordinates.
		contentPane.setLayout(null);

		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				okSelected();
			}
		});
		btnOk.setBounds(810, 283, 171, 70);
		contentPane.add(btnOk);

		final ButtonGroup bGroup = new ButtonGroup();
		final HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.setBounds(629, 283, 171, 70);
		contentPane.add(btnCancel);

		btnGiftCertificate.setFont(new Font("Tahoma", Font.PLAIN, 26));
		btnGiftCertificate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				addPaymentGiftCertificate();
			}
		});
		btnGiftCertificate.setBounds(20, 21, 235, 77);
		contentPane.add(btnGiftCertificate);

		btnAccount.setFont(new Font("Tahoma", Font.PLAIN, 26));
		btnAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				addPaymentAccount();
			}
		});
		btnAccount.setBounds(265, 21, 235, 77);
		contentPane.add(btnAccount);

		btnCash.setFont(new Font("Tahoma", Font.PLAIN, 26));
		btnCash.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				addPaymentCash();
			}
		});
		btnCash.setBounds(20, 109, 235, 77);
		contentPane.add(btnCash);

		btnCredit.setFont(new Font("Tahoma", Font.PLAIN, 26));
		btnCredit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				addPaymentCredit();
			}
		});
		btnCredit.setBounds(265, 109, 235, 77);
		contentPane.add(btnCredit);

		lblRemainingAmount.setHorizontalAlignment(SwingConstants.CENTER);
		lblRemainingAmount.setFont(new Font("Tahoma", Font.PLAIN, 59));
		lblRemainingAmount.setBounds(20, 197, 480, 96);
		contentPane.add(lblRemainingAmount);

		// Figure out which buttons should be visible
		try {
			// A missing property, a null property or the exception leaves the button at its
			// default visibility; only a value BooleanUtils.toBoolean does not read as true, such
			// as "false" or an unrecognised string, hides it.
			final SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_gift_certificate");
			if (null != prop) {
				btnGiftCertificate.setVisible(BooleanUtils.toBoolean(prop.getValue()));
			}
		} catch (final ExceptionPropertyMissing e) {}
		try {
			final SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_account");
			if (null != prop) {
				btnAccount.setVisible(BooleanUtils.toBoolean(prop.getValue()));
			}
		} catch (final ExceptionPropertyMissing e) {}
		try {
			final SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_cash");
			if (null != prop) {
				btnCash.setVisible(BooleanUtils.toBoolean(prop.getValue()));
			}
		} catch (final ExceptionPropertyMissing e) {}
		try {
			final SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_credit");
			if (null != prop) {
				btnCredit.setVisible(BooleanUtils.toBoolean(prop.getValue()));
			}
		} catch (final ExceptionPropertyMissing e) {}

		buttons.add(btnGiftCertificate);
		buttons.add(btnAccount);
		buttons.add(btnCash);
		buttons.add(btnCredit);

		// Each button is tagged with the payment type name that SMoKEMetaData.getPaymentTypeIDs
		// uses: Gift Certificate maps to "Gift Card" and Account to "Virtual Gift Card".
		btnGiftCertificate.setActionCommand(String.valueOf("Gift Card"));
		btnAccount.setActionCommand(String.valueOf("Virtual Gift Card"));
		btnCash.setActionCommand(String.valueOf("Cash"));
		btnCredit.setActionCommand(String.valueOf("Credit Card [Retail]"));

		lblRemainingAmount.setText(Constants.CURRENCY.format(amountNeeded));

		scrollPane.setBounds(510, 21, 290, 251);
		contentPane.add(scrollPane);

		// Rows are RefundPayment objects, and this dialog is passed as the callback for table
		// events.
		table = new HBTable(RefundPayment.getMetaData(user, this, RefundPayment.MDI_BASIC));
		scrollPane.setViewportView(table);

		lblAmountDue.setHorizontalAlignment(SwingConstants.CENTER);
		// Shares x, width and top edge with lblRemainingAmount, so it appears as a caption across
		// the top strip of the amount.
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


		// Runs last so amountNeeded and amountRemaining are already set, since init uses
		// amountRemaining for the gift card and account entries.
		init(paymentsOnCurrentRefund, transactionId);
	}

	/**
	 * Builds paymentsAvailable in passes: sum the original payments per key, subtract what earlier
	 * returns refunded, subtract what the current return already holds, then add the gift card and
	 * account entries, which come after the subtractions and so are never reduced by them.
	 */
	private void init(final HashMap<String, RefundPayment> paymentsOnCurrentReturn, final Integer transactionId) {

		// Get Refund Types available at store
		final HashSet<Integer> refundTypes = getRefundTypesAvailable();

		// Fetch payments for Specific Transaction
		if (transactionId != null) {
			// Payments come grouped in lists; only the payments inside are used, and the grouping
			// keys are ignored.
			final LinkedHashMap<Integer, LinkedList<Payment>> paymentsForSpecificTransaction = SmokeUtils.getDB().getPayments(transactionId, 0);
			RefundPayment rp;
			String key;
			for (final LinkedList<Payment> payments : paymentsForSpecificTransaction.values()) {
				for (final Payment p : payments) {

					// Try and Fetch appropriate items from the payment object
					String tranKey = null;
					Long refNum = null;
					String lastFourFromTransactionBeingRefunded = null;
					// These defaults stay in place for payment types that carry no card or account
					// details, and still feed buildKey.
					int accountId = -1;
					String accountName = null;

					// Only retail credit card and virtual gift card payments are cast to their
					// subclasses to read extra details; every other type keeps the defaults above.
					if (p.getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]")) {
						final PaymentCreditRetail pcd = (PaymentCreditRetail) p;
						tranKey = pcd.getTranKey();
						refNum = pcd.getRefNum();
						lastFourFromTransactionBeingRefunded = pcd.getCreditCardLastFour();
					} else if (p.getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card")) {
						final PaymentAccountCredit pa = (PaymentAccountCredit) p;
						accountId = pa.getAccountId();
						accountName = pa.getAccountString();
					}

					// Build key
					key = RefundPayment.buildKey(p.getPaymentType(), transactionId, tranKey, accountId);

					// See if a refund payment for this object exists already, if it does... add to it.
					rp = paymentsAvailable.get(key);
					// Payments that build the same key are merged: for example two payments of 10
					// and 15 sharing a key become one entry of 25.
					if (null == rp) {
						// The payment type name is looked up from the type ID, so later code can
						// match rows by that string.
						rp = new RefundPayment(null, null, p.getPaymentType(),
								SMoKEMetaData.getPaymentTypes().get(p.getPaymentType()),
								p.getAmount(),
								transactionId,
								tranKey,
								lastFourFromTransactionBeingRefunded,
								null,
								accountId,
								accountName,
								null,
								null,
								refNum,
								null);
					} else {
						rp.addPaymentAmount(p.getAmount());
					}

					// Store final form of payment in payments available
					paymentsAvailable.put(rp.getKey(), rp);
				}
			}

			// Remove payments that were refunded on previous returns leaving only left over payment amount
			final HashMap<String, Double> paymentsOnPreviousReturns = SmokeUtils.getDB().getPaymentsOnRefundsForTransactionId(transactionId);
			for (final Map.Entry<String, Double> e : paymentsOnPreviousReturns.entrySet()) {
				if (paymentsAvailable.containsKey(e.getKey())) {
					final RefundPayment paymentAmountAvailable = paymentsAvailable.get(e.getKey());
					final double paymentOnPreviousReturn = paymentsOnPreviousReturns.get(e.getKey());
					paymentAmountAvailable.subtractPaymentAmount(paymentOnPreviousReturn);
					paymentsAvailable.put(e.getKey(), paymentAmountAvailable);
					LOGGER.info("Payment refunded on previous return. Reducing payment amount by " + paymentOnPreviousReturn + " to a new value of " + paymentAmountAvailable.getPaymentAmount());
				}
			}
		}

		// Remove payments that were refunded on current return leaving only left over payment amount
		for (final Map.Entry<String, RefundPayment> e : paymentsOnCurrentReturn.entrySet()) {
			// When transactionId is null paymentsAvailable is still empty here, so nothing on the
			// current return matches and this pass changes nothing.
			if (paymentsAvailable.containsKey(e.getKey())) {
				final RefundPayment paymentAmountAvailable = paymentsAvailable.get(e.getKey());
				final RefundPayment paymentOnCurrentReturn = paymentsOnCurrentReturn.get(e.getKey());
				paymentAmountAvailable.subtractPaymentAmount(paymentOnCurrentReturn.getPaymentAmount());
				paymentsAvailable.put(e.getKey(), paymentAmountAvailable);
				LOGGER.info("Payment refunded on current return. Reducing payment amount by " + paymentOnCurrentReturn + " to a new value of " + paymentAmountAvailable.getPaymentAmount());
			}
		}

		// If "Gift Cert" is a refund type then make the whole remaining amount available for it
		if (refundTypes.contains(SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"))) {
			// The amount is amountRemaining, which still equals amountNeeded at this point, so the
			// whole refund can go to a gift certificate regardless of how the original transaction
			// was paid.
			final String key = RefundPayment.buildKey(SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"), null, null, null);
			paymentsAvailable.put(key, new RefundPayment(null, null, SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"), "Gift Card", amountRemaining, null, null, null, null, null, null, null, null, null, null));
			LOGGER.info("AVAILABLE PAYMENT - ADDING GIFT CERT PAYMENT - " + amountRemaining);
		}

		// Same for Account
		if (refundTypes.contains(SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"))) {
			// Built with the same null key parts as the gift card entry, differing only in payment
			// type.
			final String key = RefundPayment.buildKey(SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"), null, null, null);
			paymentsAvailable.put(key, new RefundPayment(null, null, SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"), "Virtual Gift Card", amountRemaining, null, null, null, null, null, null, null, null, null, null));
			LOGGER.info("AVAILABLE PAYMENT - ADDING ACCOUNT PAYMENT - " + amountRemaining);
		}
	}

	/**
	 * Reads the same four properties as the constructor, but here a missing or null property
	 * leaves the type out, so a button can be visible while its type has no entry and clicking it
	 * shows the support message.
	 */
	private HashSet<Integer> getRefundTypesAvailable() {
		final HashSet<Integer> refundTypes = new HashSet<Integer>();
		try {
			final SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_gift_certificate");
			if (null != prop && BooleanUtils.toBoolean(prop.getValue())) {
				refundTypes.add(SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"));

			}
		} catch (final ExceptionPropertyMissing e) {}
		try {
			final SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_account");
			if (null != prop && BooleanUtils.toBoolean(prop.getValue())) {
				refundTypes.add(SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"));
			}
		} catch (final ExceptionPropertyMissing e) {}
		try {
			final SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_cash");
			if (null != prop && BooleanUtils.toBoolean(prop.getValue())) {
				refundTypes.add(SMoKEMetaData.getPaymentTypeIDs().get("Cash"));
			}
		} catch (final ExceptionPropertyMissing e) {}
		try {
			final SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_credit");
			if (null != prop && BooleanUtils.toBoolean(prop.getValue())) {
				refundTypes.add(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"));
			}
		} catch (final ExceptionPropertyMissing e) {}

		// init checks this set only for the gift card and virtual gift card IDs.
		return refundTypes;
	}
	
	/**
	 * Undoes one table row: its amount goes back to the paymentsAvailable entry with the same key,
	 * or, if no such entry exists, the row object itself becomes that entry.
	 */
	protected void removePayment() {
		int row = table.getSelectedRow();
		if(row > -1){
			RefundPayment paymentToRemove = (RefundPayment) table.getSelectedObject();
			RefundPayment paymentAvailable = paymentsAvailable.get(paymentToRemove.getKey());
			// Give the removed amount back to the available payment
			if(paymentAvailable != null) {
				paymentAvailable.addPaymentAmount(paymentToRemove.getPaymentAmount());
				paymentsAvailable.put(paymentAvailable.getKey(), paymentAvailable);
			} else {
				// Covers entries that were removed on reaching zero, as addPaymentCash does with
				// cash.
				paymentsAvailable.put(paymentToRemove.getKey(), paymentToRemove);
			}
			
			table.removeRow(row);
			// Recomputed from the rows left, which can re-enable the payment buttons.
			updateAmountNeeded();
			
		} else {
			// Nothing happens without a selected row apart from this message.
			JOptionPane.showMessageDialog(this,"Must select a row.");
		}
	}

	/**
	 * Looks the entry up by the literal key "Gift Card"; if it is absent, for example when the
	 * gift certificate property is off, only the support message is shown.
	 */
	protected void addPaymentGiftCertificate() {
		final RefundPayment rp = paymentsAvailable.get("Gift Card");
		if (rp != null) {

			double amount = rp.getPaymentAmount();
			// Offers the smaller of what the entry holds and what is still owed: 80 available with
			// 50 remaining offers 50.
			if (amount > amountRemaining) {
				amount = amountRemaining;
			}
			// Determine how much to pay with
			final DialogDoubleInput d = new DialogDoubleInput(
					user,
					"How much do you want to apply to a gift certificate? " + Constants.CURRENCY.format(amount) + " Available.",
					null,
					0.01,
					amount);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			// A null result leaves the table and the pool unchanged.
			final Double amountToUse = d.getInputtedDouble();
			if (amountToUse != null) {
				// Does this payment already exist?
				int i = 0;
				int indexPaymentTypeWasLocated = -1;
				RefundPayment rpExisting;
				// Rows are matched by payment type name, so every gift certificate amount collects
				// in one row; the loop has no break, so if several rows match, the last one wins.
				for (final HBObject hbo : table.getObjects()) {
					rpExisting = (RefundPayment) hbo;
					if (rpExisting.getPaymentTypeString().equals(rp.getPaymentTypeString())) {
						indexPaymentTypeWasLocated = i;
					}
					i++;
				}

				if (indexPaymentTypeWasLocated > -1) {
					final RefundPayment rpLocated = ((RefundPayment) table.getObject(indexPaymentTypeWasLocated));
					rpLocated.addPaymentAmount(amountToUse);
					table.updateRow(indexPaymentTypeWasLocated, rpLocated);
				} else {
					// The new row carries only the type, type name, amount and transaction ID of
					// the entry.
					final RefundPayment payment = new RefundPayment(null, null, rp.getPaymentType(), rp.getPaymentTypeString(), amountToUse, rp.getTransactionId(), null, null, null, null, null, null, null, null, null);
					table.addRow(payment);
				}

				// Remove amount used to pay with
				rp.subtractPaymentAmount(amountToUse);
				paymentsAvailable.put("Gift Card", rp);

				// Refreshes the label and the button states from the table totals.
				updateAmountNeeded();
			}
		} else {
			JOptionPane.showMessageDialog(this, "Can't use this payment type. Please contact support.");
		}

	}

	/**
	 * Offers only entries whose key begins with the retail credit card type name, collected in a
	 * LinkedHashMap so the chooser receives them in the order they were read from
	 * paymentsAvailable.
	 */
	protected void addPaymentCredit() {

		final LinkedHashMap<String, RefundPayment> payments = new LinkedHashMap<String, RefundPayment>();
		for (final Map.Entry<String, RefundPayment> e : paymentsAvailable.entrySet()) {
			if (e.getKey().startsWith("Credit Card [Retail]")) {
				payments.put(e.getValue().getKey(), e.getValue());
			}
		}

		// If results present, show dialog box for choosing card
		if (payments.size() > 0) {

			// Show dialog
			final DialogLayawayPaymentsSelectPaymentFromList d = new DialogLayawayPaymentsSelectPaymentFromList(user, payments);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// A null result ends the method without changes.
			final RefundPayment rp = d.getRefundPayment();

			// Determine how much to pay with
			if (null != rp) {
				// Same cap as the other add methods: the smaller of the card's remaining amount
				// and the amount still owed.
				double amount = rp.getPaymentAmount();
				if (amount > amountRemaining) {
					amount = amountRemaining;
				}

				final DialogDoubleInput dAmount = new DialogDoubleInput(
						user,
						"How much do you want to apply to the account? " + Constants.CURRENCY.format(amount) + " Available.",
						null,
						0.01,
						amount);
				dAmount.setLocationRelativeTo(this);
				dAmount.setVisible(true);

				final Double amountToUse = dAmount.getInputtedDouble();

				if (amountToUse != null) {

					// Does this payment already exist?
					int i = 0;
					int indexPaymentTypeWasLocated = -1;
					RefundPayment rpExisting;
					// Matched by full key rather than type name, so each card refunded keeps its
					// own row.
					for (final HBObject hbo : table.getObjects()) {
						rpExisting = (RefundPayment) hbo;
						if (rpExisting.getKey().equals(rp.getKey())) {
							indexPaymentTypeWasLocated = i;
						}
						i++;
					}

					if (indexPaymentTypeWasLocated > -1) {
						final RefundPayment rpLocated = ((RefundPayment) table.getObject(indexPaymentTypeWasLocated));
						rpLocated.addPaymentAmount(amountToUse);
						table.updateRow(indexPaymentTypeWasLocated, rpLocated);
					} else {
						// Copies the original charge's tranKey, last four digits and reference
						// number from the chosen entry into the new row.
						final RefundPayment payment = new RefundPayment(null,
								null,
								rp.getPaymentType(),
								rp.getPaymentTypeString(),
								amountToUse,
								rp.getTransactionId(),
								rp.getTranKeyFromTransactionBeingRefunded(),
								rp.getLastFourFromTransactionBeingRefunded(),
								null,
								null,
								null,
								null,
								null,
								rp.getRefNumFromTransactionBeingRefunded(),
								null);
						table.addRow(payment);
					}

					// Remove amount used to pay with
					rp.subtractPaymentAmount(amountToUse);
					// Stored back under its key so the next chooser shows the reduced amount.
					paymentsAvailable.put(rp.getKey(), rp);

					updateAmountNeeded();
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "No credit card refunds to previously charged cards are available.");
		}

	}

	/**
	 * Works like addPaymentCredit for entries whose key begins with "Cash", but collects them in a
	 * plain HashMap, so their order in the chooser is not fixed.
	 */
	protected void addPaymentCash() {

		final HashMap<String, RefundPayment> cashPayments = new HashMap<String, RefundPayment>();
		for (final Map.Entry<String, RefundPayment> e : paymentsAvailable.entrySet()) {
			if (e.getKey().startsWith("Cash")) {
				cashPayments.put(e.getKey(), e.getValue());
			}
		}

		// If results present, show dialog box for choosing the payment
		if (cashPayments.size() > 0) {

			// Show dialog
			final DialogLayawayPaymentsSelectPaymentFromList d = new DialogLayawayPaymentsSelectPaymentFromList(user, cashPayments);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			final RefundPayment rp = d.getRefundPayment();

			// Determine how much to pay with
			if (null != rp) {
				// Cap example: 30 cash available with 45 still owed offers 30.
				double amount = rp.getPaymentAmount();
				if (amount > amountRemaining) {
					amount = amountRemaining;
				}

				final DialogDoubleInput d2 = new DialogDoubleInput(
						user,
						"How much cash do you want to refund? " + Constants.CURRENCY.format(amount) + " Available.",
						null,
						0.01,
						amount);
				d2.setLocationRelativeTo(this);
				d2.setVisible(true);

				final Double amountToUse = d2.getInputtedDouble();

				if (amountToUse != null) {

					// Does this payment already exist?
					int i = 0;
					int indexPaymentTypeWasLocated = -1;
					RefundPayment rpExisting;
					for (final HBObject hbo : table.getObjects()) {
						rpExisting = (RefundPayment) hbo;
						// Matched by type name, so cash taken from different entries collects in
						// one row.
						if (rpExisting.getPaymentTypeString().equals(rp.getPaymentTypeString())) {
							indexPaymentTypeWasLocated = i;
						}
						i++;
					}

					if (indexPaymentTypeWasLocated > -1) {
						final RefundPayment rpLocated = ((RefundPayment) table.getObject(indexPaymentTypeWasLocated));
						rpLocated.addPaymentAmount(amountToUse);
						table.updateRow(indexPaymentTypeWasLocated, rpLocated);
					} else {
						final RefundPayment payment = new RefundPayment(null, null, rp.getPaymentType(), rp.getPaymentTypeString(), amountToUse, rp.getTransactionId(), null, null, null, null, null, null, null, null, null);
						table.addRow(payment);
					}

					// Remove amount used to pay with
					rp.subtractPaymentAmount(amountToUse);
					// Cash payment with zero amount left should be removed
					if (rp.getPaymentAmount() == 0.00) {
						// Only cash entries are dropped at zero, after which the empty-list
						// message appears; the test is exact, so any tiny leftover keeps the
						// entry.
						paymentsAvailable.remove(rp.getKey());
					} else {
						paymentsAvailable.put(rp.getKey(), rp);
					}

					updateAmountNeeded();
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Cash was not used on this transaction or you have already applied the maximum cash available for this return.");
		}

	}

	/**
	 * Unlike gift certificates, a customer account must be chosen before an amount is asked for.
	 */
	protected void addPaymentAccount() {
		final RefundPayment rp = paymentsAvailable.get("Virtual Gift Card");
		if (rp != null) {

			double amount = rp.getPaymentAmount();
			if (amount > amountRemaining) {
				amount = amountRemaining;
			}

			// Get Account
			final HBAccount a = MiscFunctions.accountFinderSelect(user);
			// A null account ends the method without changes.
			if (a != null) {

				// Determine how much to pay with
				final DialogDoubleInput d = new DialogDoubleInput(
						user,
						"How much do you want to apply to the account? " + Constants.CURRENCY.format(amount) + " Available.",
						null,
						0.01,
						amount);
				d.setLocationRelativeTo(this);
				d.setVisible(true);

				final Double amountToUse = d.getInputtedDouble();
				if (amountToUse != null) {
					// Does this payment already exist?
					int i = 0;
					int indexPaymentTypeWasLocated = -1;
					RefundPayment rpExisting;
					for (final HBObject hbo : table.getObjects()) {
						rpExisting = (RefundPayment) hbo;
						// Matched by key; since every account refund draws from the same entry,
						// all such amounts collect in one row.
						if (rpExisting.getKey().equals(rp.getKey())) {
							indexPaymentTypeWasLocated = i;
						}
						i++;
					}

					if (indexPaymentTypeWasLocated > -1) {
						final RefundPayment rpLocated = ((RefundPayment) table.getObject(indexPaymentTypeWasLocated));
						rpLocated.addPaymentAmount(amountToUse);
						table.updateRow(indexPaymentTypeWasLocated, rpLocated);
					} else {
						// The new row records the chosen account's ID and its display string.
						final RefundPayment payment = new RefundPayment(null, null, rp.getPaymentType(), rp.getPaymentTypeString(), amountToUse, rp.getTransactionId(), null, null, null, a.getId(), a.toString(), null, null, null, null);
						table.addRow(payment);
					}

					// Remove amount used to pay with
					rp.subtractPaymentAmount(amountToUse);
					paymentsAvailable.put(rp.getKey(), rp);

					updateAmountNeeded();
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Can't use this payment type. Please contact support.");
		}
	}

	/**
	 * Recomputes from scratch instead of adjusting step by step, so adds, merges and removals stay
	 * consistent: 100 needed with rows of 60 and 40 gives 0.00 and disables the four payment
	 * buttons, while Remove, OK and Cancel stay usable.
	 */
	private void updateAmountNeeded() {
		amountRemaining = amountNeeded;
		for (final HBObject hbo : table.getObjects()) {
			final RefundPayment rp = ((RefundPayment) hbo);
			amountRemaining -= rp.getPaymentAmount();
		}

		lblRemainingAmount.setText(Constants.CURRENCY.format(amountRemaining));

		// Zero or a negative remainder disables the payment buttons.
		final boolean enable = amountRemaining > 0.00 ? true : false;
		btnGiftCertificate.setEnabled(enable);
		btnAccount.setEnabled(enable);
		btnCredit.setEnabled(enable);
		btnCash.setEnabled(enable);
	}

	/**
	 * Rows are stored by getKey, so two rows with the same key would leave only the last one in
	 * payments.
	 */
	private void okSelected() {
		// Load objects into payments object
		for (final HBObject hbo : table.getObjects()) {
			final RefundPayment rp = (RefundPayment) hbo;
			payments.put(rp.getKey(), rp);
		}
		// Only hides the dialog, so the caller can still read getRefundPayments afterwards.
		setVisible(false);
	}

	/**
	 * Used by Cancel; replacing payments with a new empty map means the caller gets no payments
	 * even if OK copied rows earlier.
	 */
	@Override
	public void close() {
		payments = new HashMap<String, RefundPayment>();
		setVisible(false);
	}

	/**
	 * Returns the dialog's own map; it stays empty unless OK was pressed last.
	 */
	public HashMap<String, RefundPayment> getRefundPayments() {
		return payments;
	}

	/**
	 * Selection and clicks do nothing here; removePayment reads the selected row straight from the
	 * table.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(final HBTable table,
			final ListSelectionEvent event,
			final HBObject selectedObject,
			final HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(final HBTable table) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {
	}
}
