/*
 * Checks gift certificates against one database that holds a store: issuing, finding by part of
 * the number, and the balance after a payment. The issue helper first requires the id to be new,
 * then saves a card whose initial and current values are equal. The pay helper saves a gift
 * certificate payment and links it to the card, after which the current value falls while the
 * initial value stays. Both tests share the database, so each uses its own number range ("1001"
 * and "7000") to keep the finder's results apart.
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.store.Store;

import java.util.LinkedList;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Gift certificates: issued once, found by part of their number, and their balance after use.
 */
public class GiftCardTest {

	/** The finder's query (DialogGiftCertificateFind). */
	private static final String FIND = "select * from giftcertificate where id like concat('%', ? '%')";

	/**
	 * Set once in setUp and shared by both tests and the helpers.
	 */
	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("giftcard");
		db = SmokeUtils.getDB();
		new Store("Test Store", "TS", 0, null, null).updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	private static void issue(String id, double value, DateTime expires) throws ExceptionSmokeBasic {
		assertTrue(GiftCard.isValidNewGiftCard(id, false));
		// The value is passed twice, as the initial and the current value.
		new GiftCard(null, id, "Happy birthday", value, value, null, null, new DateTime(), expires, null, true, null).updateOrInsert(db);
	}

	/** A payment with the card, as a sale records it (DialogTransactionViewer). */
	private static void pay(String id, double amount) {
		PaymentGiftCertificate payment = new PaymentGiftCertificate(null, null, -1, id, amount);
		payment.updateOrInsert(db);
		// The payment is also linked to the card id; the balance checks read the card after this
		// link.
		db.insertPaymentGiftCertificate(payment.getId(), id);
	}

	@Test
	void issueFindAndSpendAGiftCertificate() throws Exception {
		issue("GC-1001-2002", 50.0, new DateTime().plusYears(1));
		// The same id is refused once it has been issued.
		assertThrows(ExceptionSmokeBasic.class, () -> GiftCard.isValidNewGiftCard("GC-1001-2002", false));

		// The four flags, as the finder test shows: leave out spent cards, leave out expired
		// cards, active only, inactive only; this card is unspent, unexpired and active, so it is
		// found with all three filters on.
		LinkedList<GiftCard> found = db.giftCardsGet(FIND, "1001", true, true, true, false);
		assertEquals(1, found.size());
		assertEquals(50.0, found.getFirst().getCurrentValue());

		pay("GC-1001-2002", 20.0);
		// 50.00 - 20.00 = 30.00.
		assertEquals(30.0, db.giftCardsGetById("GC-1001-2002", false).getCurrentValue());
		assertEquals(50.0, db.giftCardsGetById("GC-1001-2002", false).getInitialValue());
	}

	@Test
	void finderChoices() throws Exception {
		issue("GC-7000-0001", 25.0, new DateTime().plusYears(1));
		issue("GC-7000-0002", 25.0, new DateTime().minusDays(1));
		issue("GC-7000-0003", 25.0, new DateTime().plusYears(1));
		pay("GC-7000-0003", 25.0);
		GiftCard inactive = db.giftCardsGetById("GC-7000-0001", false);
		inactive.setActive(false);
		inactive.updateOrInsert(db);

		// With no filters, all three "7000" cards match the query's wildcard search.
		assertEquals(3, db.giftCardsGet(FIND, "7000", false, false, false, false).size());
		// spent cards and expired cards can be left out
		assertEquals(2, db.giftCardsGet(FIND, "7000", true, false, false, false).size());
		// Card 0002 expired yesterday and is left out.
		assertEquals(2, db.giftCardsGet(FIND, "7000", false, true, false, false).size());
		// active only / inactive only
		assertEquals(2, db.giftCardsGet(FIND, "7000", false, false, true, false).size());
		LinkedList<GiftCard> inactiveOnly = db.giftCardsGet(FIND, "7000", false, false, false, true);
		assertEquals(1, inactiveOnly.size());
		assertEquals("GC-7000-0001", inactiveOnly.getFirst().getGiftCardId());
	}

	/** A short number looked up at the gift card swipe (DialogSwipeGiftCard) is not one of the store's cards. */
	@Test
	void aShortNumberIsNotAStoreCard() {
		assertFalse(GiftCard.isHBGC("1234"));
	}
}
