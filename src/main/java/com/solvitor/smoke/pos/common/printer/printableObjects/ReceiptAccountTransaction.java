package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Timestamp;

// This is the receipt for an account transaction
public class ReceiptAccountTransaction extends ReceiptMainClass implements SMoKEPrintableObject {
	/**
	 * Constructor for account transaction receipt.
	 *
	 * @param timestamp the timestamp
	 * @param user the user
	 * @param discount the discount
	 * @param tax the tax
	 * @param smokeFee the smoke fee
	 * @param total the total
	 * @param account the account
	 * @param printSignatureLine the print signature line
	 */
	public ReceiptAccountTransaction(Timestamp timestamp, HBUser user, double discount, double tax, double smokeFee, double total, HBAccount account, boolean printSignatureLine) {
		// Passes -1 for the ticket slot, zero for tip, and the total as the amount paid.
		super(ReceiptMainClass.RECEIPT_TYPE_TRANSACTION_ACCOUNT, timestamp, -1, user, discount, tax, smokeFee, total, account, 0.00D, total, printSignatureLine);
	}

	
}
