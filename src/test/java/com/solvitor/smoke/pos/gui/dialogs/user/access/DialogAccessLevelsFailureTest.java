package com.solvitor.smoke.pos.gui.dialogs.user.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		AccessLevel cashier = new AccessLevel(null, SystemAccess.getAccessLevels().get(0).getLevel(), "Cashier", 10, "Front counter.");
		cashier.updateOrInsert(ReportSales.db);
		HBUser clerk = ReportSales.user("E3", "Cody");
		clerk.setAccessLevel(cashier.getId());
		clerk.updateOrInsert(ReportSales.db);
		HBUser admin = ReportSales.user("E4", "Ada");
		admin.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		admin.updateOrInsert(ReportSales.db);

		for (int functionId : new int[] { 52, 79, 85 }) {
			assertFalse(SmokeUtils.getDB().accessFunctionExists(functionId));
			HBAccess refused = SystemAccess.allowed(functionId, clerk);
			assertFalse(refused.isTrue());
			// registered on first use, here and on the global database, for support to name
			assertEquals("NEEDS INFORMATION", refused.getGroupName());
			assertTrue(SmokeUtils.getDB().accessFunctionExists(functionId));
			assertTrue(SmokeUtils.getDatabaseGlobal().accessFunctionExists(functionId));
			assertEquals(refused.getFunctionName(), SystemAccess.allowed(functionId, clerk).getFunctionName());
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
		assertFalse(allowed[0]);
	}

	@Test
	void aPermanentAccessRequestPrintsItsSlip() throws Exception {
		AccessLevel stock = new AccessLevel(null, SystemAccess.getAccessLevels().get(0).getLevel(), "Stock", 10, "Back room.");
		stock.updateOrInsert(ReportSales.db);
		HBUser clerk = ReportSales.user("E5", "Sid");
		clerk.setAccessLevel(stock.getId());
		clerk.updateOrInsert(ReportSales.db);
		// asked for once already; the clerk asks again (no receipt printer: the slip goes to a file)
		SystemAccess.generateAccessKey(clerk, SystemAccess.allowed(141, clerk), "Receiving orders");
		int before = slips().length;
		ScreenAnswers.whenShown(() -> SystemAccess.checkAndProcessFailure(141, clerk), DialogAccessLevelsFailure.class, d -> {
			for (AbstractButton b : ScreenAnswers.find(d.getContentPane(), AbstractButton.class)) {
				if (b.getText().contains("Permanent Access")) {
					b.doClick();
				}
			}
		});
		File[] after = slips();
		List<String> lines = new ArrayList<String>();
		for (int i = before; i < after.length; i++) {
			lines.addAll(Files.readAllLines(after[i].toPath()));
		}
		String slip = String.join("\n", lines);
		assertTrue(slip.contains("ACCESS REQUEST") && slip.contains("[DUPLICATE REQUEST]"), slip);
	}

	private static File[] slips() {
		File[] files = ShareDriveFactory.getFolder("temp").listFiles((d, n) -> n.startsWith("printerMissing-"));
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}
}
