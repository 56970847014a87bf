package com.solvitor.smoke.pos.common.cashdrawer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.reporting.ReportSales;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Opening the cash drawer the way the register does (SmokeUtils.openDrawer with the drawer type
 * set up for the station): each opening is logged for the clerk with its reason and the change
 * due is shown; drawers whose device or printer is not there fail the way their own code handles
 * it.
 */
public class CashDrawerTest {

	/**
	 * A one-element array so the lambdas run on the event thread can hand back the result; it is
	 * read after answerAll has returned.
	 */
	private static final boolean[] opened = new boolean[1];

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("cashdrawer");
	}

	@AfterAll
	static void tearDown() throws Exception {
		// The drawer is disconnected before its database goes.
		SmokeUtils.disconnectCashDrawer();
		TestDatabases.drop();
	}

	/**
	 * Openings are logged with the reason prefixed by "Manually Opened - ", for this clerk at this
	 * station.
	 */
	private static int openings(String reason) throws Exception {
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select count(*) from drawerstatus where reason = 'Manually Opened - " + reason + "' and userId = "
						+ ReportSales.clerk.getId() + " and stationId = " + ReportSales.station.getId())) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** Runs a register action on the event thread, as the register does, answering its boxes. */
	private static List<String> onEventThread(Runnable action) throws Exception {
		// Returns the messages shown while the action ran, each answered as it came up.
		return ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(action));
	}

	private static List<String> open(String reason) throws Exception {
		// Both amounts show up in the message box, as "$20.00" and "$5.00".
		return onEventThread(() -> opened[0] = SmokeUtils.openDrawer(new OpenDrawerParams(ReportSales.clerk, reason, 20.0, 5.0, true)));
	}

	@Test
	void manuallyOpenedDrawerLogsTheOpeningAndShowsTheChange() throws Exception {
		// The drawer type set here is kept for the openings that follow, until the next setup
		// call.
		assertTrue(SmokeUtils.setupCashDrawer(null, SolvitorBAECashDrawerSuper.CASH_DRAWER_MANUALLY_OPEN));
		List<String> shown = open("No Sale");
		assertTrue(opened[0]);
		assertEquals(1, shown.size(), shown.toString());
		assertTrue(shown.get(0).contains("$20.00") && shown.get(0).contains("$5.00"), shown.toString());
		// Each opening uses its own reason, so exactly one logged row per reason is expected
		// whatever was opened before.
		assertEquals(1, openings("No Sale"));
		// at another station: the clerk is told what to put in and take out there
		assertTrue(SmokeUtils.setupCashDrawer(null, SolvitorBAECashDrawerSuper.CASH_DRAWER_USE_DRAWER_AT_ANOTHER_MACHINE));
		shown = open("Elsewhere");
		assertTrue(shown.get(0).contains("other station") && shown.get(0).contains("$5.00"), shown.toString());
		assertEquals(1, openings("Elsewhere"));
	}

	@Test
	void drawersWithoutTheirDeviceOrPrinter() throws Exception {
		// opened through the receipt printer, but the station has none: the set-up says so and
		// the opening fails (it is still logged)
		List<String> shown = onEventThread(() -> opened[0] = SmokeUtils.setupCashDrawer(null, SolvitorBAECashDrawerSuper.CASH_DRAWER_OPENED_VIA_PRINTER));
		assertFalse(opened[0]);
		assertTrue(shown.get(0).contains("No receipt printer is set"), shown.toString());
		open("Printer");
		assertFalse(opened[0]);
		assertEquals(1, openings("Printer"));

		// the USB drawers are not attached: they are not initialized, the opening goes on as far
		// as their code takes it
		assertFalse(SmokeUtils.setupCashDrawer(null, SolvitorBAECashDrawerSuper.CASH_DRAWER_APG_USB_554_V2));
		shown = open("USB v2");
		assertTrue(opened[0]);
		assertTrue(shown.get(0).contains("$5.00"), shown.toString());
		assertEquals(1, openings("USB v2"));
		assertFalse(SmokeUtils.setupCashDrawer(null, SolvitorBAECashDrawerSuper.CASH_DRAWER_APG_USB_554_V3));
		open("USB v3");
		assertTrue(opened[0]);
		assertEquals(1, openings("USB v3"));
	}
}
