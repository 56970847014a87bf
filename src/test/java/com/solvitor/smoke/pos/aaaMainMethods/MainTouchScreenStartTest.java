package com.solvitor.smoke.pos.aaaMainMethods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.solvitor.smoke.pos.aaaMainMethods.StationUser.PIN;
import static com.solvitor.smoke.pos.aaaMainMethods.StationUser.taken;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.io.File;
import java.util.LinkedHashSet;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A set-up station starting behind the licence check: Main opens the station's main window, the
 * touch screen, for the saved store and station, and the owner logs in to it.
 */
public class MainTouchScreenStartTest {

	@BeforeAll
	static void setUpStation() throws Exception {
		TestDatabases.create("mainwindow");
		ThreadCheckInternet.updateMethod(1); // work offline: no test reaches the internet
		StationUser.start();
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// The account and owner are recorded as made by the system user.
		int system = SystemAccess.SOLVITOR_BAE_USER_ID;

		// saved as the store, station and owner setup screens save them, before anything is shown
		new Store(null, "Corner Shop", "", "100 Main St", "Philadelphia", "PA", "19127", "215-555-0199", "2155550100", "", "", null,
				null, null, null, null, "39.9526", "-75.1652", Store.INDUSTRY_TOBACCO, false, null, 0, null, null, true, "CS", null)
				.updateOrInsert(db);
		// Reset so getStore, handed to the Station below, returns the saved row with its id.
		SmokeUtils.resetStore();
		new Station(null, Utils.getComputerName(), SmokeUtils.getStore(), "Register 1", 1, "Front counter", true, new LinkedHashSet<Integer>(),
				new File("").getAbsolutePath() + File.separator, 5, 0, null, null, null, null, null, null).updateOrInsert(db);
		// Reset so the window reads the station just saved.
		SmokeUtils.resetStation();
		HBAccount account = new HBAccount(null, HBAccount.updateId("Dana", "Owner", "2155550100"), "Dana", "Owner", "dana@example.com",
				2155550100L, true, system);
		account.updateOrInsert(db);
		HBUser owner = new HBUser(account, system);
		owner.setPassword(PIN);
		owner.setAccessLevel(-1);
		owner.setRateType("HOURLY");
		owner.setActive(true);
		owner.setAccountId(account.getId());
		owner.updateOrInsert(db);
		// setOwner makes this user the owner that SystemAccess returns.
		SystemAccess.setOwner(owner);
	}

	@AfterAll
	static void dropDatabases() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void mainWindowOpensForTheSavedStoreAndStation() throws Exception {
		// as Main does for a station of type 0 once the licence check passed (built on the event
		// thread, so the window's own modal messages are answered within it)
		MainTouchScreen[] built = new MainTouchScreen[1];
		// invokeAndWait runs the constructor, and every modal it opens, on the event thread while
		// this thread waits; StationUser answers them, including the login.
		SwingUtilities.invokeAndWait(() -> built[0] = new MainTouchScreen(SmokeUtils.getDB()));
		MainTouchScreen window = built[0];
		window.setIconImage(Utils.getSystemIcon());
		assertTrue(window.isVisible());
		// the owner logged in; the window's own licence checks keep refusing (their messages are
		// answered too)
		assertTrue(taken().contains("DialogLogin"));
		assertEquals("Corner Shop", SmokeUtils.getStore().getName());
		assertEquals("Register 1", SmokeUtils.getStation().getStationName());
		// its title names the store as "[state-id...]", set by the window's title thread
		String store = "[PA-" + SmokeUtils.getStoreId();
		// The title comes from another thread, so it is polled every 20 ms until it names the
		// store or PATIENCE_MS passes; the assertion then shows the last title.
		long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		while ((window.getTitle() == null || !window.getTitle().contains(store)) && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
		assertTrue(window.getTitle().contains(store), window.getTitle());
		window.dispose();
	}
}
