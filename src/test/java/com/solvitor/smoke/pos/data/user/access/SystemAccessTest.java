/*
 * Checks users, the owner and SystemAccess's access rules against one database set up for the
 * class. Setup points the SMS carrier lookup at this machine, sets the offline connection check,
 * and saves a store and a station named after this computer. Users come from createUser, which
 * other test classes also call. SystemAccess keeps the owner and the access levels itself, so the
 * tests set the owner and reload the levels after saving them. Each user gets a different name and
 * phone number, which HBAccount.updateId turns into the account id.
 */
package com.solvitor.smoke.pos.data.user.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.security.AdminPasswordOverride;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Users, the owner and the access checks of SystemAccess against the seeded access functions.
 */
public class SystemAccessTest {

	/**
	 * Set only in setUp; createUser does not use it.
	 */
	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("access");
		db = SmokeUtils.getDB();
		// the carrier lookup that a new phone number starts goes to this machine only
		SMoKEProperties.setValue(SMSModule.PROPERTY_SMS_CARRIER_NUMBERS_URL, "http://127.0.0.1:9/");
		// work offline: no test reaches the internet
		SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(1));
		Store store = new Store("Test Store", "TS", 0, null, null);
		store.updateOrInsert(db);
		// The station carries this computer's name from Utils.getComputerName, and the working
		// directory followed by a separator.
		new Station(null, Utils.getComputerName(), store, "Register 1", 1, null, true, new LinkedHashSet<Integer>(),
				new File("").getAbsolutePath() + File.separator, 0, 0, null, null, null, null,
				null, null).updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** A user for the account, saved the way DialogAccountInformation saves a new employee (DialogLoginTest's users too). */
	public static HBUser createUser(String first, long phone, int accessLevelId, String password) {
		// The database is taken from SmokeUtils rather than from the field, so callers in other
		// test classes, where this class's setUp has not run, still get one.
		DatabaseAccessLocal db = SmokeUtils.getDB();
		HBAccount account = new HBAccount(null, HBAccount.updateId(first, "Tester", String.valueOf(phone)), first, "Tester", null, phone, null, -1);
		account.updateOrInsert(db);
		HBUser user = new HBUser(account, -1);
		user.setAccessLevel(accessLevelId);
		user.setPassword(password);
		user.setRateType("HOURLY");
		user.setActive(true);
		// A failed save stops the calling test here instead of at a later, less clear check.
		assertTrue(user.updateOrInsert(db).successful());
		return user;
	}

	@Test
	void ownerSetup() throws Exception {
		// DialogOwnerSetup.saveAccount: the owner's account with a birthday, its admin user, the owner setting.
		HBAccount account = new HBAccount(null, HBAccount.updateId("Olga", "Owner", "2155550100"), "Olga", "Owner", "olga@example.com", 2155550100L, true, -1);
		account.updateOrInsert(db);
		AccountImportantDate birthday = new AccountImportantDate(null, account.getId(), new DateTime(1970, 1, 2, 0, 0), AccountImportantDate.D_BIRTHDAY, "", 0);
		birthday.updateOrInsert(db);
		HashMap<Integer, AccountImportantDate> dates = new HashMap<Integer, AccountImportantDate>();
		dates.put(birthday.getId(), birthday);
		account.setImportantDates(dates);
		// Saved again once the birthday is attached to the account.
		account.updateOrInsert(db);

		HBUser owner = new HBUser(account, ((HBUser) SystemAccess.getSolvitorBAEUser()).getId());
		owner.setPassword("5678");
		// The test expects level -1 to be named "Admin User" in the access level list.
		owner.setAccessLevel(-1);
		owner.setRateType("HOURLY");
		owner.setRate(10.0);
		owner.setActive(true);
		owner.setAccountId(account.getId());
		assertTrue(owner.updateOrInsert(db).successful());
		// The owner is set before the owner checks below, which read it back from SystemAccess.
		SystemAccess.setOwner(owner);

		assertEquals(owner.getId(), SystemAccess.getOwner().getId());
		assertTrue(SystemAccess.userIsOwner(owner));
		assertTrue(SystemAccess.userIsAdminUser(owner));
		assertEquals("Admin User", SystemAccess.getAccessLevels().get(owner.getAccessLevel()).getName());
		assertEquals(account.getId(), db.getUserForAccount(account).getAccountId());
		assertEquals(account.getId(), db.getAccountById(account.getId()).getId());
		assertNotNull(db.getAccountById(account.getId()).getBirthday());
		// Counts the rows with a root connection to the local schema; only a birthday was saved,
		// yet exactly one employee start date row is expected for the account.
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select count(*) from accountImportantDate where accountId = " + account.getId() + " and name = '"
						+ AccountImportantDate.D_EMPLOYEE_START_DATE + "'")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void accessLevelsGrantAndRefuseFunctions() {
		// DialogSetupAccessLevelEdit saves a new level; the functions screen grants by level id.
		AccessLevel cashier = new AccessLevel(null, SystemAccess.getAccessLevels(true).get(0).getLevel(), "Cashier", 10, "Front counter.");
		cashier.updateOrInsert(db);
		// Reloaded so that the level list SystemAccess holds includes the new level before users
		// are checked against it.
		SystemAccess.reloadAccessLevels();
		HBUser clerk = createUser("Carl", 2155550111L, cashier.getId(), "2468");
		HBUser admin = createUser("Ada", 2155550112L, AccessLevel.ACCESS_LEVEL_ADMIN_USER, "1357");

		assertEquals("Cashier", SystemAccess.getAccessLevels().get(clerk.getAccessLevel()).getName());
		assertTrue(SystemAccess.getUsersForAccessLevel(cashier, true).containsKey(clerk.getId()));
		assertFalse(SystemAccess.getUsersForAccessLevel(cashier, true).containsKey(admin.getId()));

		// a seeded AC function: refused until the level has it, granted, then refused again
		assertFalse(SystemAccess.check(AC.AC_STORE_NOTES_ADD, clerk));
		// Granting by level id makes the check pass for the clerk, and the database lists the
		// function for the level; removing it refuses it again.
		SystemAccess.accessLevelFunctionAdd(cashier.getId(), AC.AC_STORE_NOTES_ADD);
		assertTrue(SystemAccess.check(AC.AC_STORE_NOTES_ADD, clerk));
		assertTrue(db.accessLevelFunctionsGetForAccessId(cashier.getId()).contains(AC.AC_STORE_NOTES_ADD));
		SystemAccess.accessLevelFunctionRemove(cashier.getId(), AC.AC_STORE_NOTES_ADD);
		assertFalse(SystemAccess.check(AC.AC_STORE_NOTES_ADD, clerk));

		// admin users pass everything; nobody passes without a user, except the all-access main window
		assertTrue(SystemAccess.check(AC.AC_STORE_NOTES_REMOVE, admin));
		// With no user, only the main window function passes.
		assertFalse(SystemAccess.check(AC.AC_STORE_NOTES_REMOVE, null));
		assertTrue(SystemAccess.check(SystemAccess.ACCESS_FUNCTION_ID_MAIN_WINDOW, null));
		assertTrue(SystemAccess.check(SystemAccess.ACCESS_FUNCTION_ID_MAIN_WINDOW, clerk));
	}

	@Test
	void adminOverrideCodeIsFoundAgainAfterItsUse() {
		HBUser clerk = createUser("Olly", 2155550114L, AccessLevel.ACCESS_LEVEL_NONE, "9753");
		// SystemAccess.requestOneTimeAccessCode stores the code for the clerk and the function
		AdminPasswordOverride code = new AdminPasswordOverride(4321, "Void a sale", clerk.getId(), AC.AC_STORE_NOTES_REMOVE);
		code.updateOrInsert(db);
		// An unused code is among all the stored passwords.
		assertTrue(db.getAllPasswords().contains(4321));

		// DialogLogin: the code is accepted once, then recorded as used
		AdminPasswordOverride entered = db.adminPasswordOverrideGetFromPassword("4321");
		assertEquals(AC.AC_STORE_NOTES_REMOVE, entered.getRequestedFunctionId().intValue());
		assertEquals(clerk.getId(), entered.getRequestedUserId());
		assertEquals(null, entered.getUsedDate());
		// Marks the code used by the clerk for that function, with the current time.
		entered.setUsed(clerk.getId(), AC.AC_STORE_NOTES_REMOVE, "Store notes", new DateTime(), true);
		entered.updateOrInsert(db);

		// entered again, the code is found as used, so the login screen refuses it and notes the attempt
		AdminPasswordOverride again = db.adminPasswordOverrideGetFromPassword("4321");
		assertNotNull(again);
		assertNotNull(again.getUsedDate());
		// Once used, the code is no longer among the stored passwords, though the lookup still
		// finds it with its used date.
		assertFalse(db.getAllPasswords().contains(4321));
		// An unknown code gives null.
		assertEquals(null, db.adminPasswordOverrideGetFromPassword("1111"));
	}

	@Test
	void aFunctionSeenTheFirstTimeIsRegisteredAsNeedingInformation() {
		HBUser clerk = createUser("Nina", 2155550113L, AccessLevel.ACCESS_LEVEL_NONE, "8642");
		// The id is derived from the string, and no function with it exists yet.
		int functionId = SystemAccess.getAccessFunctionIdForString("DialogNeverSeenBefore");
		assertFalse(db.accessFunctionExists(functionId));

		// first use: filed in the global database, copied locally, then checked against the level
		HBAccess first = SystemAccess.allowed(functionId, "DialogNeverSeenBefore", "com.example.DialogNeverSeenBefore", clerk);
		assertTrue(db.accessFunctionExists(functionId));
		assertTrue(SmokeUtils.getDatabaseGlobal().accessFunctionExists(functionId));
		assertEquals(SystemAccess.ACCESS_GROUP_NEEDS_INFO, db.accessFunctionGet(functionId).getAccessFunctionGroupId());
		assertNotNull(first);
		// An access object is returned, but the clerk's level has no access, so it does not allow
		// the function.
		assertFalse(first.isTrue());
		assertEquals(SystemAccess.ACCESS_GROUP_NEEDS_INFO_STRING, db.accessLevelFunctionGetNameForId(functionId).getKey());
	}
}
