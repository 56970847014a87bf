package com.solvitor.smoke.pos.gui.dialogs.transaction;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import standin.USAePayGateway;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A customer brings back an item bought at the register: the return screen (DialogRefund) loads
 * the sale, the item is returned as resellable and the money goes back in cash, or on the card it
 * was paid with, through the card-present account's gateway (the USAePay stand-in of stubs/standin).
 */
public class DialogRefundTest {

	private static HBItem lighter;
	private static USAePayGateway usaepay;
	private static CreditCardAccount cca;

	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("refund");
		// Ten in stock at 4.0: selling one leaves 9, the return brings back 10, and the refund
		// comes to $4.00.
		lighter = item("Lighter", accessories, 2.0, 4.0, 12345678905L, 10);
		// The local servers are started before the gateway.
		LocalServers.start();
		usaepay = USAePayGateway.start();

		// a live USAePay retail account with its terminal, chosen as the card-present account
		SMoKEProperties.setValue("usaepay_internal_processing", "true");
		cca = CreditCardAccount.createNew(1, 0);
		cca.setName("Test Shop - Retail");
		cca.setInput1("_local_api_key");
		cca.setInput2("1234");
		cca.updateOrInsert(db);
		// The terminal points at cca.getId(), so the account has to be saved first to have an id.
		new CreditCardDevice(null, "Counter Terminal", "", "", "sa_counter", "S1", cca.getId(), true, DateTime.now(), null).updateOrInsert(db);
		ThreadCheckInternet.updateMethod(0);
		Processor.setCreditCardAccounts(cca, null);
		// Reloads so the metadata sees the new account and terminal.
		SMoKEMetaData.reload();
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	@Test
	void resellableItemReturnedForCash() throws Exception {
		newSale();
		int sale = sell(12345678905L, "CASH", "$5");
		// The sale of one takes the stock from 10 to 9.
		assertEquals(9, db.itemGetFromId(lighter.getId()).getQOH());

		DialogRefund[] refund = new DialogRefund[1];
		run(() -> {
			refund[0] = new DialogRefund(cashier);
			((JTextField) field(refund[0], "txtTransactionId")).setText(String.valueOf(sale));
			refund[0].loadTransaction();
			((JTable) field(refund[0], "tableItems")).setRowSelectionInterval(0, 0);
		});
		// Each answer is set up before the step that opens its screen.
		answer("DialogRefundReasons", w -> {
			((AbstractButton) field(w, "rdbtnResellableYes")).setSelected(true);
			click(w, "OK");
		});
		run(() -> refund[0].itemReturn());
		// nothing is paid back yet: the return is refused
		run(() -> refund[0].processRefund());
		assertTrue(sawMessage("must equal the total returned ($4.00)"), seen.toString());
		// The refused return saved nothing.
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
		// The highest id is the refund just made.
		int id = (int) number("select max(id) from refund");
		// a refund's amounts are stored as money going out
		assertEquals(List.of((double) sale, cashier.getId(), -4.0, 0.0, -4.0), row("select transactionIdForRefund + 0, userId, subtotal, tax, total from refund where id = " + id));
		assertEquals(List.of(lighter.getId(), 1), row("select itemId, quantity from refundItem where refundId = " + id));
		assertEquals(List.of(1, 4.0), row("select paymentType, paymentAmount from refundpayment where refundId = " + id));
		// back on the shelf
		assertEquals(10, db.itemGetFromId(lighter.getId()).getQOH());
	}

	@Test
	void cardPaymentRefundedOnTheCard() throws Exception {
		newSale();
		// An empty answer, because the terminal approves by itself and its window closes itself.
		answer("DialogUSAePayEMV", w -> {
			// the terminal answers on its own; the window closes itself when approved
		});
		int sale = sell(12345678905L, "CREDIT/DEBIT RETAIL");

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
		// the money goes back on the sale's card
		answer("DialogRefundPaymentsAdd", w -> {
			click(w, "Credit");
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

		// the card's bank refuses the refund: the gateway's answer is shown and nothing is saved
		double refunds = number("select count(*) from refund");
		// Only the next request is declined, so the retry below goes through.
		usaepay.declineNext();
		run(() -> refund[0].processRefund());
		assertTrue(sawMessage("Refund failed"), seen.toString());
		assertEquals(refunds, number("select count(*) from refund"));

		// tried again, the card is refunded and the refund saved with the gateway's keys
		run(() -> refund[0].processRefund());
		assertTrue(sawMessage("Return of $4.00 processed."), seen.toString());
		List<Object> paid = row("select tranKeyFromRefund, authCodeFromRefund, paymentAmount from refundpayment where refundId = (select max(id) from refund)");
		// The refund is looked up by the key that was saved, to check its type, amount and auth
		// code against the gateway.
		CCPCreditCardTransactionObject back = Processor.getTransaction(cca.getId(), (String) paid.get(0));
		assertEquals(List.of("Refund", 4.0, back.getAuthCode(), 4.0), List.of(back.getType(), back.getAmount(), paid.get(1), paid.get(2)));
	}
}
