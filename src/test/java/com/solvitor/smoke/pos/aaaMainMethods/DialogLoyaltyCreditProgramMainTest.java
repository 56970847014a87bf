package com.solvitor.smoke.pos.aaaMainMethods;

import static com.solvitor.smoke.pos.aaaMainMethods.StationUser.PIN;
import static com.solvitor.smoke.pos.aaaMainMethods.StationUser.taken;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.modules.payrollModule.gui.DialogClockInOut;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.SubScreens;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogDrawerOpen;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The loyalty credit station (station type 5): Main opens DialogLoyaltyCreditProgramMain for the
 * saved store and station, the owner logs in, and its menu items are used.
 */
public class DialogLoyaltyCreditProgramMainTest {

	private static HBUser owner;
	private static DialogLoyaltyCreditProgramMain window;

	@BeforeAll
	static void openStation() throws Exception {
		TestDatabases.create("loyaltystation");
		// Started before any window opens, so taken() can report the windows the station shows.
		StationUser.start();
		// assume the internet is fine (the payroll module is used only then)
		SMoKEProperties.setValue("internet_connection_check_method", 0);
		DatabaseAccessLocal db = SmokeUtils.getDB();
		int system = SystemAccess.SOLVITOR_BAE_USER_ID;

		// saved as the store, station and owner setup screens save them
		new Store(null, "Corner Shop", "", "100 Main St", "Philadelphia", "PA", "19127", "215-555-0199", "2155550100", "", "", null,
				null, null, null, null, "39.9526", "-75.1652", Store.INDUSTRY_TOBACCO, false, null, 0, null, null, true, "CS", null)
				.updateOrInsert(db);
		// Reset so SmokeUtils.getStore() below returns the store just saved.
		SmokeUtils.resetStore();
		// Named after this computer, so it is the station the program runs as. 5 is the loyalty
		// station type.
		Station station = new Station(null, Utils.getComputerName(), SmokeUtils.getStore(), "Loyalty 1", 1, "Front counter", true,
				new LinkedHashSet<Integer>(), new File("").getAbsolutePath() + File.separator, 5, 0, null, null, null, null, null, null);
		station.updateOrInsert(db);
		// Reset so getStationDatabaseId() and the window use this station.
		SmokeUtils.resetStation();
		// the station's own row in the global stand-in, as the maker registers a loyalty station
		new StationConfig(null, SmokeUtils.getStoreId(), station.getId(), true, Utils.getComputerName(), true, StationConfig.getStationTypeText(5), 0,
				false, null, new DateTime(), null, null, null, null, null, null, null, null, null, null).updateOrInsert(SmokeUtils.getDatabaseGlobal());
		HBAccount account = new HBAccount(null, HBAccount.updateId("Dana", "Owner", "2155550100"), "Dana", "Owner", "dana@example.com",
				2155550100L, true, system);
		account.updateOrInsert(db);
		owner = new HBUser(account, system);
		// The PIN that StationUser types at the login window.
		owner.setPassword(PIN);
		owner.setAccessLevel(-1);
		owner.setRateType("HOURLY");
		owner.setActive(true);
		owner.setAccountId(account.getId());
		owner.updateOrInsert(db);
		SystemAccess.setOwner(owner);
		// the store pays for the payroll module (clocking in and out) through its own billing row
		ModuleTestStore.pay(PayrollModule.MODULE_PAYROLL);

		// as Main does for a station of type 5 once the licence check passed: built and shown on
		// Main's thread, the owner logging in to it
		SubScreens.start(() -> {
			DialogLoyaltyCreditProgramMain d = new DialogLoyaltyCreditProgramMain(null);
			StationUser.leaveOpen(d);
			d.setLocation(300, 300);
			d.setVisible(true);
		});
		window = SubScreens.await(DialogLoyaltyCreditProgramMain.class);
		// The login has to have been shown for the owner to be logged in.
		assertTrue(taken().contains("DialogLogin"));
	}

	@AfterAll
	static void dropDatabases() throws Exception {
		TestDatabases.drop();
	}

	/** Uses a menu item of the station window, as a click on it does. */
	private static void use(JMenuItem item) throws Exception {
		// doClick on a disabled item does nothing, so a disabled item fails here instead of
		// passing silently.
		assertTrue(item.isEnabled(), item.getText());
		try {
			SwingUtilities.invokeAndWait(item::doClick);
		} catch (InvocationTargetException e) {
			// The item's own exception is unwrapped so the failure shows it.
			throw new AssertionError(item.getText() + " failed", e.getCause());
		}
	}

	/** Confirms the time the clock-in/out screen offers, as its OK button does. */
	private static void confirmTime() {
		// Registered before the menu item opens the clock screen.
		StationUser.work(DialogClockInOut.class, d -> {
			try {
				StationUser.call(d, "checkForComplete");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * A station without a register: the owner clocks in and out, the clocked-in employees are
	 * viewed and the drawer is closed for the day, each from the window's own menu.
	 */
	@Test
	void employeeAndDrawerMenusWorkWithoutARegister() throws Exception {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		confirmTime();
		use(window.mntmClockIn);
		assertTrue(db.isEmployeeClockedIn(owner.getId()), taken().toString());
		// Empties the record so the next check sees only the clock-out windows.
		taken();

		confirmTime();
		use(window.mntmClockOut);
		assertFalse(db.isEmployeeClockedIn(owner.getId()));
		// Clocking out asks for a login again before the clock screen.
		assertEquals(List.of("DialogLogin", "DialogClockInOut"), taken());

		use(window.menuClockOutAllEmployees);
		assertEquals(List.of("DialogClockedInEmployees"), taken());

		use(window.menuCloseDrawer);
		List<String> closing = taken();
		assertTrue(closing.contains("DialogDrawerClose"), closing.toString());
	}

	/**
	 * Manager > Drawer Functions > Open Drawer... on the main station without a register: the
	 * count is saved, the drawer is open for the day and the store is marked open.
	 */
	@Test
	void drawerOpenedForTheDayWithoutARegister() throws Exception {
		// Registered before the menu item opens the drawer window.
		StationUser.work(DialogDrawerOpen.class, d -> {
			try {
				for (String f : new String[] { "txt1", "txt5", "txt10", "txtLarge", "txtQuartersLoose", "txtQuartersRolled", "txtDimesLoose",
						"txtDimesRolled", "txtNickelsLoose", "txtNickelsRolled", "txtPenniesLoose", "txtPenniesRolled" }) {
					StationUser.type(d, f, "0");
				}
				StationUser.type(d, "txt20", "5");
				// The total is recomputed from the typed counts before save, as typing alone does
				// not update it.
				StationUser.call(d, "updateTotal");
				StationUser.call(d, "save");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		use(window.menuOpenDrawer);
		assertTrue(taken().contains("DialogDrawerOpen"));
		// 0 means the drawer is open for the day.
		assertEquals(0, SmokeUtils.isDrawerOpenedOrClosed(SmokeUtils.getStationDatabaseId()));
		// Reset so the store is read again before its closed flag is checked.
		SmokeUtils.resetStore();
		assertEquals(0, SmokeUtils.isStoreClosed());
	}

	/**
	 * Help > "Update ..." on the main station with no update scheduled for it: the updater runs,
	 * shows that there is no update for the station and restarts the program (the exit is stopped
	 * here).
	 */
	@Test
	void updateWithNothingScheduledEndsInTheUpdater() throws Exception {
		JMenuItem update = null;
		// Help is the last menu of the bar.
		JMenu help = window.getJMenuBar().getMenu(window.getJMenuBar().getMenuCount() - 1);
		for (int i = 0; i < help.getItemCount(); i++) {
			// The item's text only starts with "Update ". getItem returns null for separators,
			// hence the null check.
			if (help.getItem(i) != null && help.getItem(i).getText().startsWith("Update ")) {
				update = help.getItem(i);
			}
		}
		// -99 stays if the program never tries to exit, failing the check at 853.
		int[] exit = { -99 };
		// Every permission is allowed. An exit is recorded and refused by throwing, so the JVM
		// keeps running and the throw reaches the test as an InvocationTargetException.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			SwingUtilities.invokeAndWait(update::doClick);
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof SecurityException, e.getCause().toString());
		} finally {
			// Removed even on failure, so later code can exit normally.
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		// the updater's own splash told why nothing was installed
		SplashScreen updater = null;
		// The last splash screen found is the updater's.
		for (Window w : Window.getWindows()) {
			if (w instanceof SplashScreen) {
				updater = (SplashScreen) w;
			}
		}
		// The updater's message is in a field of its private thread, read by reflection.
		assertEquals("<html>Contact support. No update schedule available for this station!</html>",
				StationUser.field(StationUser.field(updater, "thread"), "messageTask"));
	}
}
