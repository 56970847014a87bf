/*
 * Opens DialogRankingsByEmployee against the rankings test database and checks its item table. The
 * two tests run in a fixed order and share the database. The first sees an empty store, then
 * records one sale a year ago and one a few minutes ago, and checks the clerk's column. The second
 * needs those sales so the table has a row to double click. The open helper and the button helper
 * read the dialog's fields by name through Screens.field, so renaming "table" or the button fields
 * in the dialog breaks these tests.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.tools.SmokeUtilsSalesPositionsUpdater;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionsForItem;

import java.awt.event.MouseEvent;

import java.util.LinkedHashSet;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Item rankings by employee: this year's sales of each item against last year's, with what each
 * employee sold this year.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DialogRankingsByEmployeeTest {

	/**
	 * Runs once for the class, so both ordered tests work on one database and the sales the first
	 * test records.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("rankings");
		// the periods the start of the program makes sure of
		SmokeUtilsSalesPositionsUpdater.insertSalesPositionPeriodIfTheyDontExist();
	}

	/**
	 * Drops the test databases only after both tests are done; the second test needs the sales the
	 * first one left.
	 */
	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Builds the dialog on the event thread and returns it. The one-element arrays carry the
	 * dialog and the message text out of the lambdas, whose captured locals must be effectively
	 * final. message[0] gets what Screens.answer returns, with OK_OPTION given as the answer.
	 */
	private static DialogRankingsByEmployee open(LinkedHashSet<HBUser> users, String[] message) throws Exception {
		DialogRankingsByEmployee[] d = new DialogRankingsByEmployee[1];
		message[0] = Screens.answer(() -> ScreenAnswers.onEventThread(() -> d[0] = new DialogRankingsByEmployee(ReportSales.clerk, users)), JOptionPane.OK_OPTION);
		return d[0];
	}

	@Test
	@Order(1)
	void thisYearIsRankedAgainstLastYear() throws Exception {
		LinkedHashSet<HBUser> users = new LinkedHashSet<HBUser>();
		users.add(ReportSales.clerk);
		String[] message = new String[1];

		// a store in its first year: nothing to compare to, an empty table
		DialogRankingsByEmployee d = open(users, message);
		// The message is also passed as the assertion's text, so a failure shows what the dialog
		// actually said.
		assertTrue(message[0].contains("no previous period to compare it to"), message[0]);
		assertEquals(0, ((JTable) Screens.field(d, "table")).getRowCount());
		d.dispose();

		ItemSku robusto = ReportSales.item("Robusto", 4.0, 10.0);
		ItemSku torpedo = ReportSales.item("Torpedo", 8.0, 20.0);
		// Day 100 of last year at noon is a fixed date in early spring, well inside last year
		// whatever today's date is.
		DateTime lastYear = new DateTime().minusYears(1).withDayOfYear(100).withHourOfDay(12);
		ReportSales.sale(lastYear, ReportSales.clerk, ReportSales.CASH, robusto);
		ReportSales.sale(new DateTime().minusMinutes(5), ReportSales.clerk, ReportSales.CASH, torpedo, torpedo);
		// Ranks the sales from last year's date up to now, so both items get a row: Robusto sold
		// last year and Torpedo sold this year, 2 rows in all.
		SmokeUtilsSalesPositionsUpdater.setSalesPositions(lastYear, new DateTime());

		d = open(users, message);
		JTable table = Screens.field(d, "table");
		// Row order isn't asserted, so each row is matched by the item name in column 1.
		assertEquals(2, table.getRowCount());
		for (int row = 0; row < table.getRowCount(); row++) {
			String name = String.valueOf(table.getValueAt(row, 1));
			// the clerk's column: what the clerk sold this year
			int soldThisYear = ((Number) table.getValueAt(row, 4)).intValue();
			if (name.contains("Torpedo")) {
				assertEquals(2, soldThisYear);
			} else {
				// Robusto sold only last year, so it is ranked but the clerk's this-year count is
				// 0.
				assertTrue(name.contains("Robusto"), name);
				assertEquals(0, soldThisYear);
			}
		}
		d.dispose();
	}

	/** Runs after the sales above: a double click on an item, once the employees were adjusted. */
	@Test
	@Order(2)
	void doubleClickOpensTheItemsTransactionsAfterTheEmployeesWereAdjusted() throws Exception {
		// An admin user opens the dialog this time, while the clerk stays the only employee in the
		// set.
		HBUser manager = ReportSales.user("M1", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
		LinkedHashSet<HBUser> users = new LinkedHashSet<HBUser>();
		users.add(ReportSales.clerk);
		DialogRankingsByEmployee[] d = new DialogRankingsByEmployee[1];
		Screens.answer(() -> ScreenAnswers.onEventThread(() -> d[0] = new DialogRankingsByEmployee(manager, users)), JOptionPane.OK_OPTION);

		// the manager's Adjust Employees, keeping the clerk: the columns are built again
		ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> button(d[0], "btnAdjustEmployees").doClick()), DialogSelectEmployeeList.class,
				s -> button(s, "btnOK").doClick());
		// The table is read after the adjust step has rebuilt the columns; the first test's sales
		// give it at least one row.
		JTable table = Screens.field(d[0], "table");
		assertTrue(table.getRowCount() > 0);

		// Set only by the handler that whenShown runs when DialogTransactionsForItem appears, so
		// it stays false if that dialog never shows.
		boolean[] opened = new boolean[1];
		ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> {
			table.setRowSelectionInterval(0, 0);
			// After row 0 is selected, a MOUSE_CLICKED event at (5, 5) with a click count of 2 and
			// no modifiers stands for a double click on the first item.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
		}), DialogTransactionsForItem.class, w -> {
			opened[0] = true;
			// The transactions dialog is closed inside the handler so it doesn't stay open after
			// the test.
			w.dispose();
		});
		assertTrue(opened[0], "the item's transactions did not open");
		d[0].dispose();
	}

	/**
	 * Wraps the checked exception from Screens.field so the helper can be called inside the
	 * lambdas given to whenShown and onEventThread.
	 */
	private static AbstractButton button(Object screen, String name) {
		try {
			return Screens.field(screen, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
