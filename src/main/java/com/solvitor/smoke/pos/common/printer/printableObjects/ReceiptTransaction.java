/*
 * A sale receipt that hands its arguments, together with the transaction type and the given
 * transaction id, straight to ReceiptMainClass, which builds the lines and the flags. Unlike
 * ReceiptRefund, the id is known at construction.
 */
package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Timestamp;

public class ReceiptTransaction extends ReceiptMainClass implements SMoKEPrintableObject {

	public ReceiptTransaction(
			Timestamp	timestamp,
			int			transactionId,
			HBUser		user,
			double		discount,
			double		tax,
			double		smokeFee,
			double		total,
			HBAccount	account,
			Double		tip,
			Double		totalWithTip,
			boolean		printSignatureLine) {
		super(
				RECEIPT_TYPE_TRANSACTION,
				timestamp,
				transactionId,
				user,
				discount,
				tax,
				smokeFee,
				total,
				account,
				tip,
				totalWithTip,
				printSignatureLine);
	}
}
