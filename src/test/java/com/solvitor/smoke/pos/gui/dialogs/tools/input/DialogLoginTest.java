/*
 * Drives the login, admin override and lockout screens against a fresh test database, answering
 * each screen as it opens and checking which user comes back and which messages were shown. setUp
 * saves one store, a station for this computer and three users: two without access and one admin,
 * each with the PIN the tests type. The pin helper fills a screen's password field and fires its
 * key listeners so the screen checks the digits as typing would. The override test reads the
 * newest adminpasswordrequests row, first to learn the code and then to check how its use was
 * recorded.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccessTest;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import org.joda.time.DateTime;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The login (SystemAccess.getUser opens DialogLogin), the admin override code a clerk asks for
 * there (DialogAdminPasswordRequest) and the lockout screen (SmokeUtils.lockout).
 */
public class DialogLoginTest {

	/**
	 * The function every getUser call asks for; the tests rely on the no-access clerks lacking it,
	 * so a login opens instead of letting them through.
	 */
	private static final int FUNCTION = AC.AC_STORE_NOTES_REMOVE;

	private static DatabaseAccessLocal db;
	/**
	 * Kept so the tests can compare ids with the user that getUser returns.
	 */
	private static HBUser clerk;
	private static HBUser admin;

	@BeforeAll
	static void setUp() throws Exception {
		// One database shared by all tests and dropped in tearDown, so request rows written by one
		// test stay visible to the others.
		TestDatabases.create("login");
		db = SmokeUtils.getDB();
		SMoKEProperties.setValue(SMSModule.PROPERTY_SMS_CARRIER_NUMBERS_URL, "http://127.0.0.1:9/");
		SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(1));
		Store store = new Store("Test Store", "TS", 0, null, null);
		store.updateOrInsert(db);
		new Station(null, Utils.getComputerName(), store, "Register 1", 1, null, true, new LinkedHashSet<Integer>(),
				new File("").getAbsolutePath() + File.separator, 0, 0, null, null, null, null, null, null).updateOrInsert(db);
		// The last argument is the PIN: 2468 for the clerk, 1357 for a second no-access user and
		// 8642 for the admin.
		clerk = SystemAccessTest.createUser("Carl", 2155550121L, AccessLevel.ACCESS_LEVEL_NONE, "2468");
		SystemAccessTest.createUser("Dana", 2155550122L, AccessLevel.ACCESS_LEVEL_NONE, "1357");
		admin = SystemAccessTest.createUser("Ada", 2155550123L, AccessLevel.ACCESS_LEVEL_ADMIN_USER, "8642");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** Types the four digits into the screen's PIN field; the fourth key release checks them. */
	private static void pin(Container screen, String digits) {
		List<JPasswordField> fields = new ArrayList<JPasswordField>();
		// The first password field found is taken as the PIN field; a screen without one makes
		// get(0) throw IndexOutOfBoundsException.
		Register.collect(screen, JPasswordField.class, fields);
		JPasswordField field = fields.get(0);
		field.setText(digits);
		// A single synthetic release of key 1 stands in for the typing, so the check has to work
		// from the text set above, not from the key the event carries.
		for (KeyListener k : field.getKeyListeners()) {
			k.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_1, '1'));
		}
	}

	/**
	 * Columns in order: the code, whether its use was valid, the user who used it, and the notes.
	 */
	private static List<Object> lastCode() throws Exception {
		return Register.row("select password, validUse, usedUserId, notes from adminpasswordrequests order by id desc limit 1");
	}

	@Test
	void aWrongPinIsRefusedAndAnAdminLogsIn() throws Exception {
		// A one-slot array, because the lambda that calls getUser cannot assign a local variable
		// directly.
		HBUser[] in = new HBUser[1];
		// 0999 matches no user, so it must bring a message and leave the screen up; the admin's
		// 8642 typed next is the login that succeeds.
		List<String> boxes = ScreenAnswers.whenShown(() -> in[0] = SystemAccess.getUser(FUNCTION), DialogLogin.class, d -> {
			pin(d, "0999");
			pin(d, "8642");
		});
		assertTrue(boxes.get(0).contains("Could not locate a user with that password"), boxes.toString());
		assertEquals(admin.getId(), in[0].getId());
	}

	@Test
	void anAdminCodeLetsTheClerkWhoAskedInOnce() throws Exception {
		HBUser[] in = new HBUser[1];
		// the clerk has no access to the function: asks for a code, then types it and his own PIN
		List<String> boxes = ScreenAnswers.whenShown(() -> in[0] = SystemAccess.getUser(FUNCTION), SMoKEDialog.class, d -> {
			// The request screen is answered with the asking clerk's own PIN and a reason, then
			// OK, which the test expects to produce the "Password override requested." message.
			if (d instanceof DialogAdminPasswordRequest) {
				pin(d, "2468");
				((JTextArea) Register.field(d, "txtReason")).setText("Remove a wrong note");
				Register.click(d, "OK");
			}
			else if (d instanceof DialogLogin && (Integer) Register.field(d, "functionId") == FUNCTION) {
				Register.click(d, "Request");
				try {
					pin(d, String.valueOf(lastCode().get(0)));
				}
				catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			else if (d instanceof DialogLogin) {
				pin(d, "2468");
			}
		});
		assertEquals(clerk.getId(), in[0].getId(), boxes.toString());
		assertTrue(boxes.contains("Password override requested."), boxes.toString());
		assertTrue(boxes.toString().contains("Admin Password Accepted"), boxes.toString());
		List<Object> code = lastCode();
		// A valid use by the clerk must be recorded on the code row.
		assertEquals(Boolean.TRUE, code.get(1));
		assertEquals(clerk.getId(), code.get(2));
		// Drops the access the code granted to this clerk object, so the second round starts
		// without it.
		clerk.clearTempAccessGranted();

		// the same code a second time: noted as used and refused
		String used = String.valueOf(code.get(0));
		// Reset, so a null result shows that the second round let nobody in.
		in[0] = null;
		boxes = ScreenAnswers.whenShown(() -> in[0] = SystemAccess.getUser(FUNCTION), SMoKEDialog.class, d -> {
			if (d instanceof DialogLogin && (Integer) Register.field(d, "functionId") == FUNCTION) {
				pin(d, used);
				// The used code is refused, so the screen is closed through its close method and
				// getUser ends with no user.
				Register.call(d, "close");
			}
			else if (d instanceof DialogLogin) {
				pin(d, "2468");
			}
		});
		assertNull(in[0]);
		assertTrue(boxes.get(boxes.size() - 1).contains("Could not locate a user with that password"), boxes.toString());
		// The newest request row records the invalid use, with a note that the code was already
		// used.
		assertEquals(Boolean.FALSE, lastCode().get(1));
		assertTrue(String.valueOf(lastCode().get(3)).contains("Password already used"));
	}

	@Test
	void theLockoutOpensOnlyForItsUserOrAnAdmin() throws Exception {
		// Records whether the lockout is still showing right after another clerk's PIN.
		boolean[] upAfterOther = new boolean[1];
		// Only the locked clerk or an admin should close it: 1357 leaves it up with no message,
		// 0000 matches no user and gives the only message, and 2468 closes it.
		List<String> boxes = ScreenAnswers.whenShown(() -> SmokeUtils.lockout(clerk), DialogLockout.class, d -> {
			pin(d, "1357"); // another clerk
			upAfterOther[0] = d.isShowing();
			pin(d, "0000");
			pin(d, "2468");
		});
		assertTrue(upAfterOther[0]);
		assertEquals(1, boxes.size(), boxes.toString());
		assertTrue(boxes.get(0).contains("Could not locate a user with that password"));
	}

	@Test
	void aSingleUserSessionAsksForALoginWhereItsUserHasNoAccess() throws Exception {
		// A new user with no access, so single-user mode is tried for someone who cannot run
		// FUNCTION.
		HBUser sam = SystemAccessTest.createUser("Sam", 2155550124L, AccessLevel.ACCESS_LEVEL_NONE, "4321");
		// MiscFunctions.setSingleUserMode: no password for Sam's functions for 30 minutes
		SystemAccess.setSingleUserMode(sam, new DateTime().plusMinutes(30));
		try {
			HBUser[] in = new HBUser[1];
			// Even in that mode a login opens for FUNCTION, and the admin's PIN answers it.
			ScreenAnswers.whenShown(() -> in[0] = SystemAccess.getUser(FUNCTION), DialogLogin.class, d -> pin(d, "8642"));
			assertEquals(admin.getId(), in[0].getId());
		} finally {
			// Reset in finally because the mode is set through a static call, so a failed
			// assertion cannot leave it on for the other tests.
			SystemAccess.setSingleUserMode(null, null);
		}
	}
}
