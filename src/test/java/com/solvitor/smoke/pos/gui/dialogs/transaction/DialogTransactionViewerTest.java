/*
 * Rings up one lighter for cash, voids that sale through DialogTransactionViewer, and then checks
 * the database. The sale must leave the transaction table, a voided copy must hold the reason and
 * the cashier, the line item must be copied, and the quantity on hand must return from 9 to 10.
 * The confirmation and reason dialogs are answered by handlers registered with answer before
 * voidTransaction runs.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskGetTransactions;

import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A sale rung up by mistake is voided from its transaction viewer: it moves to the voided
 * transactions with the reason, and its stock comes back.
 */
public class DialogTransactionViewerTest {

	private static HBItem lighter;

	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("void");
		// Stocked at 10 with the barcode the sale scans, so selling one leaves 9.
		lighter = item("Lighter", accessories, 2.0, 4.0, 12345678905L, 10);
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	@Test
	void saleVoidedWithItsReason() throws Exception {
		newSale();
		int sale = sell(12345678905L, "CASH", "$5");
		assertEquals(9, db.itemGetFromId(lighter.getId()).getQOH());

		Transaction trans = new TaskGetTransactions(0, sale).getTransactionById();
		DialogTransactionViewer[] viewer = new DialogTransactionViewer[1];
		run(() -> viewer[0] = new DialogTransactionViewer(cashier, trans));
		// Both answers are queued before voidTransaction, which opens the Yes/No confirmation and
		// then the reason box while it runs.
		answer("Are you sure you want to void", w -> click(w, "Yes"));
		answer("DialogTextInput", w -> {
			((JTextArea) field(w, "textField")).setText("rang up twice");
			click(w, "OK");
		});
		run(() -> viewer[0].voidTransaction());

		assertTrue(sawMessage("Transaction Voided!"), seen.toString());
		assertEquals(0.0, number("select count(*) from transaction where id = " + sale));
		// The total 4.0 matches the lighter's 4.0 price, not the $5 tendered.
		assertEquals(List.of(1, 4.0, "rang up twice", cashier.getId()), row("select status, total, voidReason, voidedBy from transactionvoided where id = " + sale));
		assertEquals(List.of(lighter.getId(), 4.0), row("select itemId, total from transactionlineitemvoided where pId = " + sale));
		assertEquals(10, db.itemGetFromId(lighter.getId()).getQOH());
	}
}
