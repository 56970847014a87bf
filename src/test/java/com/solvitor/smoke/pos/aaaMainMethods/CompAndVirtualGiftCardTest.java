package com.solvitor.smoke.pos.aaaMainMethods;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentComplimentary;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentOther;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Payments that take no money: the customer's virtual gift card (loaded by selling it, spent as a
 * payment type), and comps by the employee (type 99, against the employee's daily limit) or by
 * the store (type 100), each with the reason the cashier gives.
 */
public class CompAndVirtualGiftCardTest {

	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("comps");
		item("Lighter", accessories, 2.0, 4.0, 12345678905L, 10);
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	@BeforeEach
	void clearRegister() throws Exception {
		newSale();
	}

	@Test
	void virtualGiftCardLoadedThenSpent() throws Exception {
		// Saved before use, so getId() is set for the balance lookups.
		HBAccount sam = new HBAccount(null, HBAccount.updateId("Sam", "Buyer", "2155550122"), "Sam", "Buyer", "sam@example.com", 2155550122L, null, -1);
		sam.updateOrInsert(db);

		// 25.00 put on Sam's virtual gift card, paid in cash
		run(() -> mf.applyAccountDiscountsFromPaymentWindow(sam));
		// Registered before addItemToPurchase, where the amount window opens.
		answer("DialogDoubleInput", w -> {
			type(w, "txtInput", "25");
			click(w, "OK");
		});
		run(() -> mf.addItemToPurchase(db.itemGetFromId(Constants.ID_VIRTUAL_GIFT_CARD).getTransactionSku(true)));
		// 20 + 5 pays the 25.00 load exactly.
		pay("CASH", "$20", "$5");
		run(() -> mf.addPayment());
		assertEquals(25.0, SmokeUtils.getVirtualGiftCardBalance(sam.getId()), seen.toString());

		// a lighter paid from it
		newSale();
		scan(12345678905L);
		// The account is applied again on the new sale, because the balance is spent by account.
		run(() -> mf.applyAccountDiscountsFromPaymentWindow(sam));
		pay("VIRTUAL GIFT CARD");
		run(() -> mf.addPayment());
		int id = lastSale();
		assertEquals(List.of(6, 4.0, sam.getId()), row("select paymentMethod, amount, paymentaccount.accountid from transactionpayment join paymentaccount"
				+ " on paymentaccount.transactionpaymentId = transactionpayment.id where transactionId = " + id), seen.toString());
		// 25.00 loaded minus the 4.00 lighter leaves 21.00.
		assertEquals(21.0, SmokeUtils.getVirtualGiftCardBalance(sam.getId()));
	}

	@Test
	void employeeCompNeedsAReason() throws Exception {
		scan(12345678905L);
		// no reason: no comp, the payment window stays until closed
		int sales = (int) number("select count(*) from transaction");
		pay("EMPLOYEE COMPLIMENTARY");
		// An empty reason, as the on-screen keyboard leaves it.
		answer("Why is this comped?", w -> keyboard(w, ""));
		run(() -> mf.addPayment());
		assertEquals(0, frame.tablePayments.getRowCount());
		assertEquals(sales, (int) number("select count(*) from transaction"));

		pay("EMPLOYEE COMPLIMENTARY");
		answer("Why is this comped?", w -> keyboard(w, "staff break"));
		run(() -> mf.addPayment());
		int id = lastSale();
		// The employee comp is stored against the cashier who rang it up, with the reason as its
		// note.
		assertEquals(List.of(99, 4.0, cashier.getId(), "staff break"), row("select paymentMethod, amount, paymentcomp.userId, paymentcomp.notes"
				+ " from transactionpayment join paymentcomp on paymentcomp.transactionpaymentId = transactionpayment.id where transactionId = " + id));
		// the comp counts against the cashier's comps for the day
		assertEquals(4.0, db.getCompsForDay(cashier, SmokeUtils.getDayForReporting()), 0.001);
	}

	@Test
	void storeCompReadBackWithItsType() throws Exception {
		scan(12345678905L);
		pay("STORE COMPLIMENTARY");
		answer("Why is this comped?", w -> keyboard(w, "damaged display"));
		run(() -> mf.addPayment());
		int id = lastSale();
		assertEquals(List.of(100, "damaged display"), row("select paymentMethod, paymentcompstore.notes from transactionpayment"
				+ " join paymentcompstore on paymentcompstore.transactionpaymentId = transactionpayment.id where transactionId = " + id));

		// read back (as the transaction viewer and refunds do) with its type; a payment whose
		// detail row is missing keeps its own type too instead of becoming cash
		PaymentOther check = new PaymentOther(null, id, cashier.getId(), SMoKEMetaData.getPaymentTypeIDs().get("Check"), 1.0, new DateTime(), "1047", null);
		// Added directly, so it has no detail row.
		check.updateOrInsert(db);
		// Keys are payment types: 100 for the store comp and 4 for the check. Nothing may land
		// under 1.
		LinkedHashMap<Integer, LinkedList<Payment>> payments = db.getPayments(id, 0);
		assertTrue(payments.get(100).get(0) instanceof PaymentComplimentary, payments.toString());
		assertEquals(1, payments.get(4).size(), payments.toString());
		assertEquals(null, payments.get(1));
	}

	/** Types into the on-screen keyboard and presses OK. */
	private static void keyboard(java.awt.Window w, String text) {
		((javax.swing.JFormattedTextField) field(w, "txtInput")).setText(text);
		click(w, "OK");
	}
}
