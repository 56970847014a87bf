package com.solvitor.smoke.pos.data.misc.promotion.punchcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogPunchcards;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A punchcard set up (DialogPunchcardEdit), punched by purchases (MainFunctionsTS.checkPunchcards)
 * and read back for the customer (DialogPunchcards).
 */
public class PunchcardTest {

	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("punchcard");
		db = SmokeUtils.getDB();
		new Store("Test Store", "TS", 0, null, null).updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void punchesCountUpToWhatTheCardRequires() {
		// The card started yesterday and ends in 30 days, so a load now finds it and a load at 31
		// days does not.
		Punchcard card = new Punchcard("Buy 5 get 1", new DateTime().minusDays(1), new DateTime().plusDays(30));
		card.updateOrInsert(db);
		// Required counts of 3 and 2 make the card's total 5.
		int robusto = db.insertPunchcardItem(new PunchcardItem(null, card.getId(), PunchcardItem.ENTRY_TYPE_ITEM, -105, 3));
		int torpedo = db.insertPunchcardItem(new PunchcardItem(null, card.getId(), PunchcardItem.ENTRY_TYPE_ITEM, -104, 2));

		HBAccount account = new HBAccount(null, HBAccount.updateId("Pat", "Punch", "2155550601"), "Pat", "Punch", null, 2155550601L, null, -1);
		account.updateOrInsert(db);

		// the sale's check: the running card knows the item and takes one punch per unit bought
		ArrayList<Punchcard> running = db.punchcardsLoad(new DateTime(), new DateTime(), true);
		assertEquals(1, running.size());
		assertEquals(robusto, running.get(0).getPunchcardItemId(-105, null, null).intValue());
		// An item not on the card gives null, not an id.
		assertNull(running.get(0).getPunchcardItemId(-999, null, null));
		for (int i = 0; i < 4; i++) {
			db.punchcardEntryInsert(robusto, account.getId(), null, -105, 9.99);
		}
		db.punchcardEntryInsert(torpedo, account.getId(), null, -104, 12.50);

		Collection<PunchcardForUser> cards = db.loadPunchcardsForUsers(account.getId(), running);
		assertEquals(1, cards.size());
		PunchcardForUser pfu = cards.iterator().next();
		// The entry keeps all 4 robustos bought, though only 3 count toward the card.
		assertEquals(4, pfu.getEntry(robusto).getQuantity());
		// required, counted toward the card (extra robustos don't count), bought, spent, done
		Vector<Object> progress = pfu.getV(PunchcardForUser.MDI_BASIC);
		// Worked example: counted = min(4, 3) + min(1, 2) = 4 of 5 required; bought = 4 + 1 = 5;
		// spent = 4 x 9.99 + 12.50 = 52.46; done = 4 / 5 = 0.8.
		assertEquals(5, progress.get(1));
		assertEquals(4, progress.get(2));
		assertEquals(5, progress.get(3));
		assertEquals(52.46, (Double) progress.get(4), 0.001);
		assertEquals(0.8, (Double) progress.get(5), 0.001);

		// a card that has ended no longer takes punches
		assertEquals(0, db.punchcardsLoad(new DateTime().plusDays(31), new DateTime().plusDays(31), true).size());
	}

	/** The punchcard viewer (Punchcards on the main window) on the business day a card starts. */
	@Test
	void theViewerFindsACardOnItsFirstDay() throws Exception {
		DateTime day = SmokeUtils.getDayForReporting();
		// Starting at 10:00 on the business day, the card may not have begun when the test runs,
		// and the viewer must still list it.
		Punchcard card = new Punchcard("Opening week", day.withHourOfDay(10), day.plusDays(7).withHourOfDay(10));
		card.updateOrInsert(db);
		// the manager, as the owner setup saves one: an account, then the user made from it
		HBAccount account = new HBAccount(null, HBAccount.updateId("Max", "Manager", "2155550602"), "Max", "Manager", null, 2155550602L, null, -1);
		account.updateOrInsert(db);
		HBUser manager = new HBUser(account, -1);
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.setPassword("1934");
		manager.updateOrInsert(db);

		// opened as MainFunctionsTS opens it: on the business day
		DialogPunchcards[] d = new DialogPunchcards[1];
		// The dialog is built on the event thread inside answerAll, which collects any message the
		// dialog shows on opening.
		List<String> shown = ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> d[0] = new DialogPunchcards(manager, SmokeUtils.getDayForReporting(), null, null)));
		assertFalse(shown.toString().contains("Could not find any punchcards"), shown.toString());
		DefaultListModel<Punchcard> cards = Screens.field(d[0], "modelPunchcards");
		// The card is matched by id, since the other test's card shares this database.
		assertTrue(Collections.list(cards.elements()).stream().anyMatch(p -> p.getId().equals(card.getId())), cards.toString());
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
