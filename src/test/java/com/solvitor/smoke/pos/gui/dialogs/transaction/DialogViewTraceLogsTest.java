/*
 * Checks that DialogViewTraceLogs, opened by an admin with its default filters, lists only the
 * clerk's traces that have logs. Four traces are made through the trace helper. The set of ids in
 * the dialog's table is compared with the two expected ids, so row order does not matter.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * View Transaction Logs (DialogViewTraceLogs, as MiscFunctions.viewTransactionLogs opens it) with its
 * default filters: unclosed only, admin users ignored, at least 2 logs.
 */
public class DialogViewTraceLogsTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("tracelogs");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** A sale's trace as the register starts one, with the logs of its steps after the first. */
	private static Trace trace(HBUser user, int steps) {
		// The new trace's id is what each inserted log is filed under.
		Trace t = new Trace(user.getId());
		for (int i = 0; i < steps; i++) {
			// Each step logs a new-total entry by the same user with amount i, so steps 0, 1 and 2
			// carry 0.0, 1.0 and 2.0; a steps value of 0 inserts nothing.
			Trace.insertLog(t.getId(), TraceLog.CODE_TRANSACTION_NEW_TOTAL, user.getId(), "Step " + i, Double.valueOf(i), null);
		}
		return t;
	}

	@Test
	void theDefaultFiltersKeepTheEmployeesTracesWithLogs() throws Exception {
		HBUser manager = ReportSales.user("M9", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
		Trace busy = trace(ReportSales.clerk, 15);
		// Makes a clerk trace with no inserted logs and a manager trace that the admin filter
		// drops; neither id is in the expected set, which keeps the trace with only one inserted
		// log.
		trace(ReportSales.clerk, 0);
		trace(manager, 15);
		Trace another = trace(ReportSales.clerk, 1);

		DialogViewTraceLogs[] d = new DialogViewTraceLogs[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new DialogViewTraceLogs(manager, null, null, null));
		assertEquals(Set.of(another.getId(), busy.getId()), new HashSet<Integer>(((HBTable) Screens.field(d[0], "table")).getIdsFromObjects()));
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
