package com.solvitor.modules.smsModule.data.threads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSTestStore;
import com.solvitor.modules.smsModule.data.SMSButtonVariables;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.awt.Color;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SMS module's background work: the main screen's SMS button, as MainFunctionsTS joins its
 * two threads (the notifier reads the unread count from the message server and hands it to the
 * blinker, which blinks the button with the count on it), and the cell provider lookup of the
 * customers the store had before texting.
 */
public class SMSBackgroundTasksTest {

	@BeforeAll
	static void setUp() throws Exception {
		SMSTestStore.create("smstasks");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void unreadTextsMakeTheButtonBlinkWithTheirCount() throws Exception {
		LocalServers.smsCarrier.receive(2155550701L, SMSTestStore.STORE_NUMBER, "Hi, it's Dana");
		LocalServers.smsCarrier.receive(2155550702L, SMSTestStore.STORE_NUMBER, "See you Saturday");
		// Both threads touch this list: the blinker thread adds to it while the test thread polls
		// its size, so it has to be thread-safe.
		List<SMSButtonVariables> shown = new CopyOnWriteArrayList<SMSButtonVariables>();
		ThreadSMSButtonBlinker blinker = new ThreadSMSButtonBlinker(shown::add);
		// A one-element array, because the lambda can only capture effectively final locals.
		Color[] notified = new Color[1];
		ThreadSMSNotifier notifier = new ThreadSMSNotifier((on, off, unread, next) -> {
			notified[0] = on;
			blinker.setValues(on, off, unread, next);
		});
		// the notifier's loop checks once a second, the first time right after it starts
		Thread.sleep(20);
		assertTrue(notifier.trigger());
		assertEquals(Constants.RED, notified[0]);

		Thread t = new Thread(blinker);
		t.start();
		long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		// Poll until two frames have been shown rather than sleeping a fixed time. The loop also
		// gives up after PATIENCE_MS, and the assertions below catch that.
		while (shown.size() < 2 && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
		blinker.stop();
		// The join is bounded, so a blinker that keeps running fails the assertions instead of
		// hanging the build.
		t.join(ScreenAnswers.PATIENCE_MS);
		assertTrue(shown.size() >= 2);
		assertTrue(shown.get(0).getButtonText().contains("2 Unread SMS"), shown.get(0).getButtonText());
		// off, then on in dark red
		assertEquals(Constants.RED_DARK, shown.get(1).getButtonColorOn());
		assertTrue(blinker.isComplete());
	}

	@Test
	void legacyCustomersGetTheirCellProviderLookedUp() throws Exception {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		HBAccount cora = SMSTestStore.account("Cora", "Cell", 2155550601L);
		// a customer from before texting: no provider known
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement()) {
			// This clears every account, not just Cora's, so the lookup must fill in all of them
			// for the emptiness check after it.
			s.executeUpdate("update account set cellProvider = null, isCellPhone = null");
		}
		assertTrue(SMSModule.cellProvidersGetAccountIdsWithout(db).contains(cora.getId()));

		// Called directly, so the work runs on the test thread and is finished when the call
		// returns.
		new TaskForProgressBarSMSUpdateCellProviders().doInBackground();

		assertTrue(SMSModule.cellProvidersGetAccountIdsWithout(db).isEmpty());
		assertEquals(Boolean.TRUE, db.accountGetById(cora.getId()).isCellPhone());
		assertTrue(SMoKEProperties.getProperty("PROPERTY_CELL_PHONE_PROVIDERS_BULK_UPDATE_COMPLETED").getBooleanValue());
	}
}
