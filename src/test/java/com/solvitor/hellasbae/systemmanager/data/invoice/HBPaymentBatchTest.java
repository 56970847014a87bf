/*
 * Checks that a pasted settled-batch report is parsed and stored as a batch with entries, and that
 * an entry whose payer email matches a saved store mapping is booked as that store's payment.
 * Pasting the same report again must add nothing, and clearing the batch must clear its payment.
 * All three tests share one database and one store, both made in setUp. Each test uses its own
 * batch reference (1001, 2002, 3003), so the batches it reads back by reference don't mix.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.store.Store;

import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Support pastes the card processor's settled batch report into the batch tool: each batch and
 * entry is stored once, an entry whose payer maps to a store is booked as that store's payment,
 * and clearing the batch clears its payments.
 */
public class HBPaymentBatchTest {

	/**
	 * Global-database access shared by every test, assigned once in setUp.
	 */
	private static DatabaseAccessGlobal dbG;
	/**
	 * The only store in this database, and the target of the one payer mapping.
	 */
	private static Store store;

	/**
	 * Must run before any import so the mapping exists when the first report is processed. The
	 * report's payer email is lowercase while the mapping is stored in upper case, so the booking
	 * relies on the match ignoring case.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("paymentbatch");
		dbG = SmokeUtils.getDatabaseGlobal();
		store = new Store("Corner Shop", "CS", 0, "2155550100", null);
		store.updateOrInsert(SmokeUtils.getDB());
		// a mapping confirmed on an earlier import, as HBPaymentBatch.match stores it
		new StoreMappings(null, "OWNER@CORNERSHOP.EXAMPLE", store.getId()).updateOrInsert(dbG);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Builds the smallest report processSettledBatchOutline reads: a batch line with the reference
	 * and a date two days back, an ignored line, a payer line, an order number "<reference>-1",
	 * the email, an approval, the amount, and a count-and-total line for one transaction. The same
	 * arguments give the same batch and entry, which the repeat import depends on.
	 */
	private static String report(String reference, String email, String amount) {
		return HBPaymentBatch.LINE_BATCH_REFERENCE + reference + " Date: " + new DateTime().minusDays(2).toString("MM/dd/yyyy hh:mm:ss aa") + "\n"
				+ HBPaymentBatch.LINE_IGNORE_1 + "\n"
				+ "Visa\tPayer " + reference + "\n"
				+ "Order Number: " + reference + "-1\n"
				+ "Email: " + email + " Customer\n"
				+ "APPROVED 123456\n"
				+ amount + "\n"
				+ "1" + HBPaymentBatch.LINE_TRANSACTION_COUNT_AND_TOTAL + amount + "\n";
	}

	@Test
	void settledBatchIsBookedAsTheStoresPaymentOnceAndCleared() throws Exception {
		String summary = HBPaymentBatch.processSettledBatchOutline(dbG, report("1001", "owner@cornershop.example", "103.00"));
		// The summary is HTML, with "<br>" between counts: one entry read, none seen before, one
		// created.
		assertTrue(summary.startsWith("1 Inputted<br>0 Already Imported<br>1 Newly Created<br>"));

		HBPaymentBatch batch = dbG.hbPaymentBatchGetAll(null, null, false).get("1001");
		assertNotNull(batch);
		assertTrue(batch.isCredit());
		assertEquals(103.00, batch.getAmount(), 0.001);
		// Zero unmapped because the payer email matched the mapping saved in setUp.
		assertEquals(0, batch.getUnmappedCount());

		// 103.00 received by card is 100.00 paid after the 3 % card fee, booked as a credit payment
		LinkedList<HBPayment> payments = dbG.hbPaymentGet(store.getId());
		assertEquals(1, payments.size());
		// The booked total is 103.00 / 1.03 = 100.00, stored negative, and of type 2.
		assertEquals(-100.00, payments.getFirst().getTotal(), 0.001);
		assertEquals(2, payments.getFirst().getType().intValue());
		// No invoice exists for this store here, so the payment alone leaves a balance of -100.00,
		// a credit.
		assertEquals(-100.00, store.getTotalDue(), 0.001);

		// the same report pasted again changes nothing
		String again = HBPaymentBatch.processSettledBatchOutline(dbG, report("1001", "owner@cornershop.example", "103.00"));
		// The reference 1001 is already stored, so the entry counts as already imported and no
		// second payment is made.
		assertTrue(again.startsWith("1 Inputted<br>1 Already Imported<br>0 Newly Created<br>"));
		assertEquals(1, dbG.hbPaymentGet(store.getId()).size());

		// clearing the batch clears its payment
		batch.setDateCleared(new DateTime(), 103.00);
		// Expected to be empty once the batch is cleared, which is how the test shows the payment
		// was cleared with it.
		assertTrue(dbG.hbPaymentGet(null, store.getId(), null, null, true, false).isEmpty());
		// Read back from the database, so the clear date must have been saved and not only set on
		// the object.
		assertNotNull(dbG.hbPaymentBatchGetAll(null, null, false).get("1001").getDateCleared());
	}

	@Test
	void payerOfNoKnownStoreStaysUnmapped() {
		HBPaymentBatch.processSettledBatchOutline(dbG, report("2002", "stranger@nowhere.example", "51.50"));
		HBPaymentBatch batch = dbG.hbPaymentBatchGetAll(null, null, false).get("2002");
		// No mapping matches this payer, so its single entry stays unmapped and no payment is
		// made.
		assertEquals(1, batch.getUnmappedCount());
		HBPaymentBatchEntry entry = batch.getEntries().values().iterator().next();
		assertNull(entry.getHbPaymentId());
		assertEquals(51.50, entry.getPaymentAmount(), 0.001);
		// Matching again still finds no store, and the payer's email, in upper case, is recorded
		// as an error.
		assertEquals(0, batch.match(dbG, true));
		assertTrue(batch.getMatchingErrors().contains("STRANGER@NOWHERE.EXAMPLE"));
	}

	@Test
	void paymentMarkedDeclinedTwiceLowersTheBatchOnce() throws Exception {
		HBPaymentBatch.processSettledBatchOutline(dbG, report("3003", "walkin@nowhere.example", "40.00"));
		HBPaymentBatch batch = dbG.hbPaymentBatchGetAll(null, null, false).get("3003");
		HBPaymentBatchEntry entry = batch.getEntries().values().iterator().next();
		// ScreenAnswers answers every confirmation with Yes. The second decline of the same entry
		// must not subtract again: 40.00 − 40.00 = 0.00, not −40.00.
		ScreenAnswers.answerAll(() -> entry.setDeclined(null, batch), JOptionPane.YES_OPTION);
		ScreenAnswers.answerAll(() -> entry.setDeclined(null, batch), JOptionPane.YES_OPTION);
		assertEquals(0.0, dbG.hbPaymentBatchGetAll(null, null, false).get("3003").getAmount(), 0.001);
	}
}
