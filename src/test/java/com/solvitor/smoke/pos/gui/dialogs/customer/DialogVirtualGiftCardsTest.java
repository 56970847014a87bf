/*
 * Checks the virtual gift card balance dialog against a test database by creating two accounts.
 * One account loads its card through a cash sale of the gift card item. The other is charged for
 * an item paid from its empty card, leaving one balance positive and one negative. The dialog is
 * built on the Swing event thread for a manager, and its table is checked. Notify All is then
 * clicked while ScreenAnswers catches each email dialog it opens, records that dialog's account id
 * and disposes it.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCash;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailTransactions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The virtual gift card balances (Customers > View Virtual Gift Cards, DialogVirtualGiftCards):
 * the accounts with a balance, and the statements sent to those that owe.
 */
public class DialogVirtualGiftCardsTest {

	/**
	 * Taken from ReportSales once setUp has built the database, so setUp must run before the
	 * helpers that save through it.
	 */
	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		// Builds the database along with the clerk, product type and items that sale and
		// ReportSales.item use; tearDown drops it after all tests.
		ReportSales.setUp("virtualgiftcards");
		db = ReportSales.db;
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Saves an account under the given first name with a fixed last name, an email built from the
	 * lowercased first name, and the phone number; its id comes from HBAccount.updateId, given the
	 * name and phone.
	 */
	private static HBAccount account(String first, long phone) {
		HBAccount a = new HBAccount(null, HBAccount.updateId(first, "Customer", String.valueOf(phone)), first, "Customer", first.toLowerCase() + "@example.test",
				phone, null, -1);
		a.updateOrInsert(db);
		return a;
	}

	/** A sale of the sku, saved as the register saves it, with the account on it and paid as given. */
	private static void sale(HBAccount account, ItemSku sku, boolean paidFromCard) {
		DateTime now = new DateTime();
		TransactionNumbers tn = new TransactionNumbers(false);
		tn.addTransactionItem(TransactionItem.createTransactionItem(sku, ReportSales.clerk.getId(), false, null));
		Transaction trans = new Transaction(null, now, SmokeUtils.getDayForReporting(now), 0, tn.getDiscount(), tn.getCost(), tn.getProfit(), tn.getSubTotal(),
				tn.getSalesTax(), tn.getRoundUpAmount(), tn.getTotal(), account.getId(), ReportSales.clerk.getId(), 0.0, tn.getTotal(), null, null, null, null,
				SmokeUtils.getStoreId(), SmokeUtils.getStation().getId(), true, true);
		// Saved before the line items so that it has an id and timestamp to hand them as their
		// parent.
		trans.updateOrInsert(db);
		for (TransactionItem ti : tn.getTransactionItems()) {
			ti.setParentId(trans.getId(), trans.getTimestamp());
			db.transactionLineItemInsert(0, ti, null);
		}
		// A card payment is a PaymentAccountCredit, with the Virtual Gift Card payment type looked
		// up by name and the full total charged to the account; any other sale is paid in cash.
		Payment payment = paidFromCard ? new PaymentAccountCredit(null, trans.getId(), ReportSales.clerk.getId(),
				SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"), tn.getTotal(), account.getId(), account.getAccountId())
				: new PaymentCash(null, trans.getId(), ReportSales.clerk.getId(), tn.getTotal());
		payment.updateOrInsert(db);
		if (paidFromCard) {
			// Only card payments are linked to the account.
			db.insertPaymentAccount(payment.getId(), account.getId());
		}
	}

	@Test
	void notifyAllNegativeAccountsNotifiesOnlyThoseThatOwe() throws Exception {
		HBUser manager = ReportSales.user("M1", "Max");
		manager.setAccessLevel(-1);
		manager.updateOrInsert(db);
		// Ann put 25.00 on her card; Owen's 12.00 cigar was paid from his card, which held nothing
		HBAccount ann = account("Ann", 2155550801L);
		// The store's virtual gift card item, priced at 25.00 and paid in cash, so the 25.00 lands
		// on the card.
		ItemSku card = db.itemGetFromId(Constants.ID_VIRTUAL_GIFT_CARD).getTransactionSku(true);
		card.setRetail(null, 25.0);
		sale(ann, card, false);
		HBAccount owen = account("Owen", 2155550802L);
		sale(owen, ReportSales.item("Robusto", 5.0, 12.0), true);
		// Before the dialog opens, the balances are +25.00 from the card sale and -12.00 from the
		// 12.00 item charged to a card holding nothing.
		assertEquals(25.0, SmokeUtils.getVirtualGiftCardBalance(ann.getId()), 0.001);
		assertEquals(-12.0, SmokeUtils.getVirtualGiftCardBalance(owen.getId()), 0.001);

		// The one-element array lets the invokeAndWait lambda hand back the dialog built on the
		// event thread.
		DialogVirtualGiftCards[] holder = new DialogVirtualGiftCards[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogVirtualGiftCards(manager));
		DialogVirtualGiftCards d = holder[0];
		JTable table = Screens.field(d, "table");
		// the list opens on every account with a balance
		assertEquals(2, table.getRowCount());

		// If several buttons contain Notify All in their text, the last one found is kept.
		HBButton notifyAll = null;
		for (HBButton b : Screens.find(d.getContentPane(), HBButton.class)) {
			if (b.getText().contains("Notify All")) {
				notifyAll = b;
			}
		}
		HBButton button = notifyAll;
		// Synchronized because the callback adds to the list from the thread that shows the email
		// dialog, and the test thread reads it afterwards.
		List<Integer> notified = Collections.synchronizedList(new ArrayList<Integer>());
		ScreenAnswers.whenShown(() -> button.doClick(), DialogEmailTransactions.class, email -> {
			try {
				notified.add(((HBAccount) Screens.field(email, "account")).getId());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			email.dispose();
		});
		// Exactly one email, for the account at -12.00; the account in credit gets none.
		assertEquals(List.of(owen.getId()), notified);
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}
}
