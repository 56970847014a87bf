/*
 * An account-transaction receipt that passes all its data to ReceiptMainClass with type
 * RECEIPT_TYPE_TRANSACTION_ACCOUNT. It passes -1 as the third argument, 0.0 after the account, and
 * total a second time.
 */
package com.solvitor.smoke.printer.printableObjects;

import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Timestamp;

public class ReceiptAccountTransaction extends ReceiptMainClass implements SMoKEPrintableObject {

	public ReceiptAccountTransaction(Timestamp timestamp, HBUser user, double discount, double tax, double smokeFee, double total, HBAccount account, boolean printSignatureLine) {
		super(ReceiptMainClass.RECEIPT_TYPE_TRANSACTION_ACCOUNT, timestamp, -1, user, discount, tax, smokeFee, total, account, 0.0, total, printSignatureLine);
	}

}
