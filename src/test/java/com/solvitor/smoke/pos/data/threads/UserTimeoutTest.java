package com.solvitor.smoke.pos.data.threads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.UserPreference;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogLockout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dashboard's user timeout (DialogAdminTools and the loyalty screens start it for the signed-in
 * user): it locks the screen after the user's initial timeout, and after the lock asks how many
 * minutes to the next one and keeps that as the user's preference (a new user's starts as the
 * store's default from the maker's catalogue).
 */
public class UserTimeoutTest {

	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("usertimeout");
		user = new HBUser(null, SmokeUtils.getStoreId(), "E5", "Tim", "Clerk", null, 0L, null, 0, -1, "4321", false, "Hourly", 10, null, null, false,
				false, false, false, true, true, 0, 100, null, null, null, false, false, null);
		user.updateOrInsert(ReportSales.db);
		SMoKEMetaData.reload();
		// the user's dashboard preferences, as the preferences screen keeps them (type 2: a number)
		new UserPreference(null, "dashboard_initial_timeout", "Initial Timeout", "", 2, "3", null, user.getId(), null, 0).updateOrInsert(ReportSales.db);
		new UserPreference(null, "dashboard_timeout_delay", "Timeout Delay", "", 2, "5", null, user.getId(), null, 0).updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Only a field declared on the object's own class.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * The class is given apart from the object, so a private method of a superclass can be
	 * reached; reflection errors are rethrown unchecked for use in lambdas.
	 */
	private static void call(Object o, Class<?> k, String name) {
		try {
			Method m = k.getDeclaredMethod(name);
			m.setAccessible(true);
			m.invoke(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The lock the thread shows when the time has come: the user types their PIN, then the minutes to the next one. */
	private static void lockAndAnswer(ThreadUserTimeout timeout, String pin, String minutes) throws Exception {
		// Runs the lockout and answers each dialog it shows: the lock with the PIN, then the
		// minutes to the next lock.
		ScreenAnswers.whenShown(() -> call(timeout, ThreadUserTimeout.class, "lockout"), JDialog.class, d -> {
			try {
				if (d instanceof DialogLockout) {
					((JPasswordField) field(d, "passwordField")).setText(pin);
					call(d, DialogLockout.class, "checkForComplete");
				} else if (d instanceof DialogIntegerInput) {
					((HBTextField) field(d, "txtInput")).setText(minutes);
					Method ok = DialogIntegerInput.class.getDeclaredMethod("validateAndClose", boolean.class);
					ok.setAccessible(true);
					ok.invoke(d, true);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static HBUser newUser(String empId, String first, String pin) {
		HBUser u = new HBUser(null, SmokeUtils.getStoreId(), empId, first, "Clerk", null, 0L, null, 0, -1, pin, false, "Hourly", 10, null, null, false,
				false, false, false, true, true, 0, 100, null, null, null, false, false, null);
		u.updateOrInsert(ReportSales.db);
		return u;
	}

	@Test
	void aNewUserIsLockedOnTheStoresDefaultsAndKeepsTheNextTimeout() throws Exception {
		// offline the maker's defaults are out of reach: the next timeout holds for the session
		ThreadUserTimeout offline = new ThreadUserTimeout(newUser("E7", "Olly", "6789"));
		lockAndAnswer(offline, "6789", "9");
		// minutesBetween truncates, so 30 seconds are added to absorb the time since the lock was
		// set: 9 minutes less a few seconds would read 8.
		assertEquals(9, Minutes.minutesBetween(new DateTime(), ((DateTime) field(offline, "dtNextLockout")).plusSeconds(30)).getMinutes());

		// a user with no preferences of their own, on a store that reaches the maker's defaults
		HBUser newUser = newUser("E6", "Nell", "5678");
		// Method 0 skips the internet check, so the maker's defaults are in reach.
		ThreadCheckInternet.updateMethod(0);
		try {
			ThreadUserTimeout timeout = new ThreadUserTimeout(newUser);
			lockAndAnswer(timeout, "5678", "8");
		} finally {
			// Put back in finally, so later tests run with the check on.
			ThreadCheckInternet.updateMethod(1);
		}
		try (Connection c = TestDatabases.root(TestDatabases.localSchema);
				ResultSet rs = c.createStatement().executeQuery("select value from userPreference where systemName = 'dashboard_timeout_delay' and userId = "
						+ newUser.getId())) {
			assertTrue(rs.next());
			assertEquals("8", rs.getString(1));
		}
	}

	@Test
	void theLockAsksForTheNextTimeoutAndKeepsIt() throws Exception {
		ThreadUserTimeout timeout = new ThreadUserTimeout(user);
		DateTime firstLock = (DateTime) field(timeout, "dtNextLockout");
		// The user's initial timeout of 3 minutes.
		assertEquals(3, Minutes.minutesBetween(new DateTime(), firstLock.plusSeconds(30)).getMinutes());

		// the lock: the user types the PIN, then 8 minutes
		lockAndAnswer(timeout, "4321", "8");

		DateTime nextLock = (DateTime) field(timeout, "dtNextLockout");
		assertEquals(8, Minutes.minutesBetween(new DateTime(), nextLock.plusSeconds(30)).getMinutes());
		try (Connection c = TestDatabases.root(TestDatabases.localSchema);
				ResultSet rs = c.createStatement().executeQuery("select value from userPreference where systemName = 'dashboard_timeout_delay' and userId = "
						+ user.getId())) {
			assertTrue(rs.next());
			assertEquals("8", rs.getString(1));
			// The delay of 5 minutes is overwritten in place, not added as a second row.
			assertTrue(!rs.next(), "the preference was saved as a second row");
		}
	}
}
