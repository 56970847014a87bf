package com.solvitor.smoke.pos.gui.dialogs.transaction;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.data.item.HBItem;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A customer brings back an item bought at the register: the return screen (DialogRefund) loads
 * the sale, the item is returned as resellable and the money goes back in cash.
 */
public class DialogRefundTest {

	private static HBItem lighter;

	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("refund");
		lighter = item("Lighter", accessories, 2.0, 4.0, 12345678905L, 10);
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	@Test
	void resellableItemReturnedForCash() throws Exception {
		newSale();
		int sale = sell(12345678905L, "CASH", "$5");
		assertEquals(9, db.itemGetFromId(lighter.getId()).getQOH());

		DialogRefund[] refund = new DialogRefund[1];
		run(() -> {
			refund[0] = new DialogRefund(cashier);
			((JTextField) field(refund[0], "txtTransactionId")).setText(String.valueOf(sale));
			refund[0].loadTransaction();
			((JTable) field(refund[0], "tableItems")).setRowSelectionInterval(0, 0);
		});
		answer("DialogRefundReasons", w -> {
			((AbstractButton) field(w, "rdbtnResellableYes")).setSelected(true);
			click(w, "OK");
		});
		run(() -> refund[0].itemReturn());
		// nothing is paid back yet: the return is refused
		run(() -> refund[0].processRefund());
		assertTrue(sawMessage("must equal the total returned ($4.00)"), seen.toString());
		assertEquals(0.0, number("select count(*) from refund"));
		// the refund is paid from the sale's cash payment
		answer("DialogRefundPaymentsAdd", w -> {
			click(w, "Cash");
			click(w, "OK");
		});
		answer("DialogRefundPaymentsSelectPaymentFromList", w -> {
			((JTable) field(w, "table")).setRowSelectionInterval(0, 0);
			click(w, "OK");
		});
		answer("DialogDoubleInput", w -> {
			type(w, "txtInput", "4");
			click(w, "OK");
		});
		run(() -> refund[0].choosePayments());
		run(() -> refund[0].processRefund());

		assertTrue(sawMessage("Return of $4.00 processed."), seen.toString());
		int id = (int) number("select max(id) from refund");
		// a refund's amounts are stored as money going out
		assertEquals(List.of((double) sale, cashier.getId(), -4.0, 0.0, -4.0), row("select transactionIdForRefund + 0, userId, subtotal, tax, total from refund where id = " + id));
		assertEquals(List.of(lighter.getId(), 1), row("select itemId, quantity from refundItem where refundId = " + id));
		assertEquals(List.of(1, 4.0), row("select paymentType, paymentAmount from refundpayment where refundId = " + id));
		// back on the shelf
		assertEquals(10, db.itemGetFromId(lighter.getId()).getQOH());
	}
}
