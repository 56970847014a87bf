/*
 * A refund receipt that reuses the shared ReceiptMainClass layout with the refund type. The
 * constructor passes -1 as the receipt id, and setId later replaces it with the refund's id
 * through setIdForReceipt.
 */
package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Timestamp;

public class ReceiptRefund extends ReceiptMainClass implements SMoKEPrintableObject {

	public ReceiptRefund(
			Timestamp	timestamp,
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
				RECEIPT_TYPE_REFUND,
				timestamp,
				-1, // for now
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

	public void setId(int refundId) {
		setIdForReceipt(refundId);
	}
}
