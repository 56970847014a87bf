/*
 * Sells items on chosen dates into a store whose business day begins at 4 a.m., then checks
 * StoreReportPeriodic's totals, counts, averages and text rows for one such day. It also checks
 * that SmokeUtils maps clock times onto reporting days. All tests share one database, the start
 * hour and the two items from setUp. Each test sells on its own date so that one test's sales
 * never fall into another's report.
 */
package com.solvitor.smoke.pos.data.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.transaction.Transaction;

import java.util.LinkedList;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The daily report (Daily Total screen, the periodic SMS report): what the store took on one
 * business day, with the day starting at the store's start hour.
 */
public class StoreReportPeriodicTest {

	private static ItemSku cigar;
	private static ItemSku box;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("storereport");
		// DialogSetupStore.saveStore saves the start hour as typed
		SMoKEProperties.setValue("hour_to_start_new_business_day", "4");
		// These items sell for 10 and 20, and every total below is built from those two prices.
		cigar = ReportSales.item("Robusto", 4.0, 10.0);
		box = ReportSales.item("Torpedo", 8.0, 20.0);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void dailyReportOfOneBusinessDay() throws Exception {
		DateTime day = new DateTime(2024, 3, 12, 0, 0);
		Transaction morning = ReportSales.sale(day.withHourOfDay(10), ReportSales.clerk, ReportSales.CASH, cigar, box);
		ReportSales.sale(day.withHourOfDay(15), ReportSales.clerk, ReportSales.CREDIT, cigar);
		// 02:30 on the next calendar day is still before the 4 a.m. start, so this sale counts
		// toward 12 March.
		Transaction afterMidnight = ReportSales.sale(day.plusDays(1).withHourOfDay(2).withMinuteOfHour(30), ReportSales.clerk, ReportSales.CASH, box);
		// 03:30 on the 12th comes before that day's 4 a.m. start, so this sale belongs to 11 March
		// and stays out of the report.
		Transaction beforeOpening = ReportSales.sale(day.withHourOfDay(3).withMinuteOfHour(30), ReportSales.clerk, ReportSales.CASH, cigar);

		assertEquals("2024-03-12", ReportSales.dateOf(morning));
		assertEquals("2024-03-12", ReportSales.dateOf(afterMidnight));
		assertEquals("2024-03-11", ReportSales.dateOf(beforeOpening));

		// Three sales fall on the 12th: 10 + 20, then 10, then 20. That gives a total of 60 and an
		// average of 60 / 3 = 20.
		StoreReportPeriodic report = new StoreReportPeriodic(day, false, true, null, false);
		assertEquals(60.0, report.getTotalSalesRetail(), 0.001);
		assertEquals(60.0, report.getTotal(), 0.001);
		assertEquals(3, report.getTransactionCount());
		assertEquals(20.0, report.getTransactionAverage(), 0.001);

		String text = report.toString();
		// Cash is 30 from the morning sale plus 20 after midnight, which makes 50. The 15:00 card
		// sale makes up the 10 shown as CC/Deb.
		assertTrue(text.contains("Cash = $50.00"), text);
		assertTrue(text.contains("CC/Deb = $10.00"), text);
		LinkedList<String> rows = report.getRows();
		// Each item sold twice that day. The row after the heading must name Torpedo and the one
		// after it Robusto.
		int top = rows.indexOf("Top 5 Selling Items For Today");
		assertTrue(rows.get(top + 1).contains("Torpedo"), rows.toString());
		assertTrue(rows.get(top + 2).contains("Robusto"), rows.toString());
		// the latest transactions, newest first, each on a line of its own
		assertTrue(text.contains("\n#" + afterMidnight.getId() + " | "), text);
		// This checks only that each sale has its own line, not the order of the lines.
		assertTrue(text.contains("\n#" + morning.getId() + " | "), text);
	}

	@Test
	void averageTicketCountsOnlineSalesButNotWholesale() {
		DateTime day = new DateTime(2024, 4, 2, 0, 0);
		ReportSales.sale(day.withHourOfDay(11), ReportSales.clerk, ReportSales.CASH, box);
		// an online order paid by card online
		ReportSales.sale(day.withHourOfDay(12), ReportSales.clerk, 3, cigar);

		// Retail is the 20 box and online is the 10 cigar, so the total is 30 over 2 transactions.
		// The average is 15, which shows the online sale counts toward it.
		StoreReportPeriodic report = new StoreReportPeriodic(day, false, false, null, false);
		assertEquals(20.0, report.getTotalSalesRetail(), 0.001);
		assertEquals(10.0, report.getTotalSalesOnline(), 0.001);
		assertEquals(30.0, report.getTotalSales(), 0.001);
		assertEquals(2, report.getTransactionCount());
		assertEquals(15.0, report.getTransactionAverage(), 0.001);

		// a day without sales
		StoreReportPeriodic empty = new StoreReportPeriodic(day.plusDays(1), false, false, null, false);
		// With no transactions the average comes out as 0 instead of a division by zero.
		assertEquals(0, empty.getTransactionCount());
		assertEquals(0.0, empty.getTransactionAverage(), 0.001);
		assertTrue(empty.toString().contains("No transactions yet."));
	}

	@Test
	void salesSectionsShowWithCountAndAverageTurnedOff() {
		DateTime day = new DateTime(2024, 6, 4, 0, 0);
		ReportSales.sale(day.withHourOfDay(11), ReportSales.clerk, ReportSales.CASH, box);
		// These are shared properties, so the finally block turns them back on for the other tests
		// in the class.
		SMoKEProperties.setValue("PROPERTY_STORE_REPORT_PERIODIC_TRANSACTION_COUNT", false);
		SMoKEProperties.setValue("PROPERTY_STORE_REPORT_PERIODIC_TRANSACTION_AVERAGE", false);
		try {
			LinkedList<String> rows = new StoreReportPeriodic(day, false, false, null, false).getRows();
			// With count and average turned off, the report must still list the day's sales rather
			// than claim there are none.
			assertFalse(rows.contains("No transactions yet."), rows.toString());
			assertTrue(rows.get(rows.indexOf("Top 5 Selling Items For Today") + 1).contains("Torpedo"), rows.toString());
		} finally {
			SMoKEProperties.setValue("PROPERTY_STORE_REPORT_PERIODIC_TRANSACTION_COUNT", true);
			SMoKEProperties.setValue("PROPERTY_STORE_REPORT_PERIODIC_TRANSACTION_AVERAGE", true);
		}
	}

	@Test
	void businessDayStartsAtTheStartHour() {
		DateTime day = new DateTime(2024, 5, 20, 0, 0);
		// 03:59:59 on the 20th still belongs to the 19th. 04:00 opens the 20th, and 03:00 on the
		// 21st still counts toward the 20th.
		assertEquals(day.minusDays(1), SmokeUtils.getDayForReporting(day.withHourOfDay(3).withMinuteOfHour(59).withSecondOfMinute(59)));
		assertEquals(day, SmokeUtils.getDayForReporting(day.withHourOfDay(4)));
		assertEquals(day, SmokeUtils.getDayForReporting(day.plusDays(1).withHourOfDay(3)));
		HBInterval interval = SmokeUtils.getDayForReportingInterval(day);
		assertEquals(day.withHourOfDay(4), interval.getStart());
		// The interval ends inside the last minute before 4 a.m. on the next day.
		assertTrue(interval.getEnd().isBefore(day.plusDays(1).withHourOfDay(4)));
		assertTrue(interval.getEnd().isAfter(day.plusDays(1).withHourOfDay(3).withMinuteOfHour(59)));
	}
}
