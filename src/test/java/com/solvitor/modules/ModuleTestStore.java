package com.solvitor.modules;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.messaging.MessageSession;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.awt.Dialog;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.joda.time.DateTime;

/**
 * Test support for the module tests: fresh databases with the store and its main station saved
 * the way the setup screens save them (Store and Station through updateOrInsert), the internet
 * check set to "assume internet is fine", and a watcher that closes the modal message boxes the
 * licence check opens (the global stand-in holds no licence, so every licence check answers
 * "Invalid License" in a JOptionPane). The texts of the closed boxes are kept for assertions.
 */
public final class ModuleTestStore {

	/**
	 * Copy-on-write because the closer thread adds while tests read.
	 */
	public static final List<String> CLOSED_MESSAGES = new CopyOnWriteArrayList<String>();

	private static Store store;
	private static Station station;
	private static HBUser owner;

	private ModuleTestStore() {
	}

	public static Store create(String name) throws Exception {
		// Started before the databases exist, so boxes opened during setup are closed too.
		startClosingModalDialogs();
		TestDatabases.create(name);
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// 0 = don't check, assume the internet is fine (ThreadCheckInternet.CHECK_METHOD)
		SMoKEProperties.setValue("internet_connection_check_method", 0);
		// the store's default email session, as the message session setup saves it (nothing
		// listens on the port, so mail is only queued and logged as failed)
		new MessageSession(null, "Store Email", "", "shop@example.test", "pw", false, false, "127.0.0.1", 1,
				"shop@example.test", true, true).updateOrInsert(db);
		store = new Store(null, "Module Test Shop", "", "1 Main St", "Philadelphia", "PA", "19127", "2155550100", "2155550101",
				null, "shop@example.test", null, null, null, null, null, null, null, Store.INDUSTRY_TOBACCO, false, null, 0,
				null, null, true, "MT", null);
		store.updateOrInsert(db);
		// Reloaded so the cached store is the saved one, with its id.
		SmokeUtils.resetStore();
		store = SmokeUtils.getStore();
		// the share folder all stations reach (the station setup's share drive)
		File share = new File("share");
		// A folder relative to the working directory. The path is given a trailing separator.
		share.mkdirs();
		station = new Station(null, Utils.getComputerName(), store, "Register 1", 1, "", true, new LinkedHashSet<Integer>(),
				share.getAbsolutePath() + File.separator, 0, 0, null, null, null, null, null, null);
		station.updateOrInsert(db);
		// Saved first, then the cached station is dropped so it is read afresh.
		SmokeUtils.resetStation();
		// the owner, saved as DialogOwnerSetup saves it: the account, its admin user, the owner setting
		HBAccount account = new HBAccount(null, HBAccount.updateId("Olive", "Owner", "2155550111"), "Olive", "Owner",
				"owner@example.test", 2155550111L, true, -1);
		account.updateOrInsert(db);
		owner = new HBUser(account, -1);
		owner.setPassword("4321");
		owner.setAccessLevel(-1);
		owner.setRateType("HOURLY");
		owner.setActive(true);
		owner.setAccountId(account.getId());
		owner.updateOrInsert(db);
		// Registered as owner; owner() hands the same user to the screens.
		SystemAccess.setOwner(owner);
		return store;
	}

	public static HBUser owner() {
		return owner;
	}

	public static int storeId() {
		// Taken from SmokeUtils' current store, not from the field.
		return SmokeUtils.getStoreId();
	}

	/**
	 * The test's own billing row: the store pays for the module until next month.
	 */
	public static ModuleForStore pay(int moduleId) {
		// Starts yesterday so it is already in force, and ends a month on.
		ModuleForStore mfs = new ModuleForStore(null, ModuleForStore.STATUS_ACTIVE, storeId(), moduleId, new DateTime().minusDays(1),
				new DateTime().plusMonths(1), "paid by a test", true);
		mfs.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		// Reloaded so the cached modules include the new row.
		ModuleFactory.reload(storeId());
		return mfs;
	}

	/**
	 * A daemon thread that closes every modal dialog that shows, once it has settled
	 * (ScreenAnswers.keepAnswering), keeping the text of message boxes.
	 */
	public static synchronized void startClosingModalDialogs() {
		// Only modal dialogs are closed. The thread name must match the one
		// stopClosingModalDialogs looks for.
		ScreenAnswers.keepAnswering("test-modal-dialog-closer", w -> w instanceof Dialog && ((Dialog) w).isModal(), w -> {
			if (w instanceof JDialog) {
				for (JOptionPane p : SwingUtilitiesFind.optionPanes((JDialog) w)) {
					// String.valueOf keeps a null or non-string message as text.
					CLOSED_MESSAGES.add(String.valueOf(p.getMessage()));
				}
			}
			w.dispose();
		});
	}

	/** Stops the closer, for a test that answers its screens' dialogs itself. */
	public static synchronized void stopClosingModalDialogs() {
		// Found by name and only interrupted, not joined, so the closer may still finish a dialog
		// in hand.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("test-modal-dialog-closer")) {
				t.interrupt();
			}
		}
	}

	/** Finds the option panes inside a dialog. */
	static final class SwingUtilitiesFind {
		/**
		 * Depth-first in component order, so panes nested in inner containers are found too.
		 */
		static List<JOptionPane> optionPanes(java.awt.Container c) {
			List<JOptionPane> found = new java.util.ArrayList<JOptionPane>();
			for (java.awt.Component child : c.getComponents()) {
				if (child instanceof JOptionPane) {
					found.add((JOptionPane) child);
				} else if (child instanceof java.awt.Container) {
					found.addAll(optionPanes((java.awt.Container) child));
				}
			}
			return found;
		}
	}
}
