/*
 * Saves a 6 % tax and one cash sale of two cigars dated today, opens the monthly sales tax screen
 * as an admin, marks the month paid, and reads the saved row straight from the database. Both
 * screen steps go through onEventThread, which collects and answers every message box, so neither
 * step blocks the test.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.List;


import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sales tax screen of a month: it loads the month's figures and marks the month's sales tax
 * as paid, saving the figures it shows for the month (cash sales with their tax).
 */
public class DialogSalesTaxReportingTest {

	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("salestaxpaid");
		manager = ReportSales.user("M9", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
		// the store's 6 % sales tax, saved the way DialogSalesTax saves it
		new SalesTax(null, 0.06, SalesTax.TYPE_PERCENTAGE, "State", "State Tax", 2, new LinkedHashSet<>(), SalesTax.APPLY_TO_TYPE_RETAIL, true,
				new DateTime().minusYears(1), null, true, null, new LinkedHashSet<>(), 1, false).updateOrInsert(ReportSales.db);
		SMoKEMetaData.reloadTaxes();
		ItemSku cigar = ReportSales.item("Robusto", 4.0, 10.0);
		// Two cigars at 10.0 each give 20 in cash sales and 1.20 of tax.
		ReportSales.sale(new DateTime().withHourOfDay(12), ReportSales.clerk, ReportSales.CASH, cigar, cigar);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** Runs a screen's action on the event thread, as its button does, answering its boxes. */
	private static List<String> onEventThread(Runnable action) throws Exception {
		// answerAll wraps the event-thread run and returns the texts of the boxes it answered, in
		// the order they came up.
		return ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(action));
	}

	@Test
	void markTheMonthPaidSavesItsFigures() throws Exception {
		DialogSalesTaxReporting[] d = new DialogSalesTaxReporting[1];
		List<String> shown = onEventThread(() -> {
			try {
				d[0] = new DialogSalesTaxReporting(manager);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Opening the screen must put up no box at all.
		assertEquals(List.of(), shown);
		shown = onEventThread(() -> d[0].setSalesTaxPaid());
		// Marking the month paid puts up two boxes; only the second box's text is checked.
		assertTrue(shown.size() == 2 && shown.get(1).contains("marked as paid"), shown.toString());
		DateTime now = new DateTime();
		// A root connection reads the table directly instead of going through the screen.
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select frequency, year, month, cashSales from salestaxpaid")) {
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			assertEquals(now.getYear(), rs.getInt(2));
			assertEquals(now.getMonthOfYear(), rs.getInt(3));
			// cashSales is read as text and parsed; 21.2 is the 20 of sales plus 6 % of 20.
			assertEquals(21.2, Double.parseDouble(rs.getString(4)), 0.001);
		}
		d[0].dispose();
	}
}
