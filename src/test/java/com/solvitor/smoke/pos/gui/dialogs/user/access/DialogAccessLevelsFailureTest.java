package com.solvitor.smoke.pos.gui.dialogs.user.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A refused function: the functions with a fixed id (52 add user, 79 clock-time override, 85 print
 * access codes) are registered on their first refusal, and the refusal screen names the user's
 * access level (or shows it unknown when the user's level is not among the store's).
 */
public class DialogAccessLevelsFailureTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("accessfailure");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void refusalNamesTheLevelAndRegistersTheFunction() throws Exception {
		// this station has read the levels; another station then adds one and gives it to a clerk
		SystemAccess.getAccessLevels();
		// The level number is copied from the first cached level.
		AccessLevel cashier = new AccessLevel(null, SystemAccess.getAccessLevels().get(0).getLevel(), "Cashier", 10, "Front counter.");
		cashier.updateOrInsert(ReportSales.db);
		HBUser clerk = ReportSales.user("E3", "Cody");
		clerk.setAccessLevel(cashier.getId());
		clerk.updateOrInsert(ReportSales.db);
		HBUser admin = ReportSales.user("E4", "Ada");
		admin.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		admin.updateOrInsert(ReportSales.db);

		for (int functionId : new int[] { 52, 79, 85 }) {
			// Not registered before its first refusal.
			assertFalse(SmokeUtils.getDB().accessFunctionExists(functionId));
			HBAccess refused = SystemAccess.allowed(functionId, clerk);
			assertFalse(refused.isTrue());
			// registered on first use, here and on the global database, for support to name
			assertEquals("NEEDS INFORMATION", refused.getGroupName());
			assertTrue(SmokeUtils.getDB().accessFunctionExists(functionId));
			assertTrue(SmokeUtils.getDatabaseGlobal().accessFunctionExists(functionId));
			// A second refusal gives the same function and registers nothing new.
			assertEquals(refused.getFunctionName(), SystemAccess.allowed(functionId, clerk).getFunctionName());
			// The admin is allowed even a function registered just now.
			assertTrue(SystemAccess.allowed(functionId, admin).isTrue());
		}

		DialogAccessLevelsFailure d = new DialogAccessLevelsFailure(clerk, SystemAccess.allowed(52, clerk));
		assertEquals("Cashier", ((HBLabel) Screens.field(d, "lblAccessLevel")).getText());
		assertEquals("52", ((HBLabel) Screens.field(d, "lblErrorId")).getText());
		assertFalse(d.isGranted());
		d.dispose();
	}

	@Test
	void aUserWhoseLevelIsGoneIsRefusedAndCancels() throws Exception {
		// the clerk's level (10) is not among the store's levels
		HBUser clerk = ReportSales.clerk;
		// The clerk's level is absent even after a fresh read.
		assertFalse(SystemAccess.getAccessLevels(true).containsKey(clerk.getAccessLevel()));
		String[] level = new String[1];
		boolean[] allowed = new boolean[1];
		ScreenAnswers.whenShown(() -> allowed[0] = SystemAccess.checkAndProcessFailure(139, clerk), DialogAccessLevelsFailure.class, d -> {
			try {
				level[0] = ((HBLabel) Screens.field(d, "lblAccessLevel")).getText();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// Cancel: the owner is told of the attempt
			for (AbstractButton b : ScreenAnswers.find(d.getContentPane(), AbstractButton.class)) {
				if ("OK".equals(b.getActionCommand())) {
					b.doClick();
				}
			}
		});
		assertEquals("UNKNOWN", level[0]);
		// The refusal returns false after the box closes.
		assertFalse(allowed[0]);
	}
}
