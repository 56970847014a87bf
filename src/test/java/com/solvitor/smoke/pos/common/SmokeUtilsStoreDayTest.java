/*
 * Tests two store-day jobs of SmokeUtils against a fresh test database, which setUp fills with two
 * items and tearDown drops. One test removes recent day information rows and checks that
 * checkForMissingDayInformation puts back exactly one per day. The other rings up a month's cash
 * and credit sales and checks the deposit figures before and after bank deposits. It also checks
 * the bank total and the sales numbers for the same month.
 */
package com.solvitor.smoke.pos.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.transaction.CashBankDepositInformation;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.CashBankDepositInformation;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.SalesNumbersForPeriod;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The store's day as SmokeUtils keeps it: the day information rows filled in at start and at
 * closing, and the cash of a month's sales deposited to the bank from the safe (Safe & Cash screen).
 */
public class SmokeUtilsStoreDayTest {

	private static ItemSku cigar;
	private static ItemSku box;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("storeday");
		// Sold at 10.00 and 20.00; the cash totals below (10 + 20 = 30) bear out that the third
		// argument is the price.
		cigar = ReportSales.item("Robusto", 4.0, 10.0);
		box = ReportSales.item("Torpedo", 8.0, 20.0);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Returns the first column of the first row, so each query here must return at least one row.
	 */
	private static String query(String sql) throws Exception {
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void missingDayInformationIsFilledIn() throws Exception {
		DateTime today = SmokeUtils.getDayForReporting();
		// Three days back through today makes four dates.
		String from = today.minusDays(3).toString("yyyy-MM-dd");
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement()) {
			// Clears those days so each of them has to be filled in again.
			s.executeUpdate("delete from dayinformation where date >= '" + from + "'");
		}
		// Main.start: each of the last days gets its row, once
		SmokeUtils.checkForMissingDayInformation(null, 3);
		// The second call must add nothing, so the count stays at 4 rather than 8.
		SmokeUtils.checkForMissingDayInformation(null, 3);
		assertEquals("4", query("select count(*) from dayinformation where date >= '" + from + "'"));
		// No date appears twice anywhere in the table.
		assertEquals(query("select count(distinct date) from dayinformation"), query("select count(*) from dayinformation"));
		// The doy column holds the date's day of the year.
		assertEquals(String.valueOf(today.getDayOfYear()), query("select doy from dayinformation where date = '" + today.toString("yyyy-MM-dd") + "'"));
	}

	@Test
	void cashSalesOfTheMonthDepositedToTheBank() throws Exception {
		DateTime march = new DateTime(2024, 3, 1, 0, 0);
		// Two cash sales (10 + 20 = 30) and one credit sale of 10, all in March 2024.
		ReportSales.sale(march.plusDays(2).withHourOfDay(10), ReportSales.clerk, ReportSales.CASH, cigar);
		ReportSales.sale(march.plusDays(9).withHourOfDay(16), ReportSales.clerk, ReportSales.CASH, box);
		ReportSales.sale(march.plusDays(9).withHourOfDay(17), ReportSales.clerk, ReportSales.CREDIT, cigar);
		IntervalForPeriod ifp = new IntervalForPeriod(new Month(3, 2024));

		CashBankDepositInformation before = SmokeUtils.getDepositInformation(ifp);
		// Only the 30.00 of cash counts toward the deposit, not the 10.00 on credit.
		assertEquals(30.0, before.getCashToDeposit(), 0.001);
		assertEquals(30.0, before.getCashNeedingDeposited(), 0.001);

		SmokeUtils.depositCashSales(ReportSales.clerk, null, ifp, 25.0);
		// nothing is recorded for no amount, and a deposit of April's sales is no deposit of March's
		SmokeUtils.depositCashSales(ReportSales.clerk, null, ifp, 0.0);
		// This 7.00 deposit is kept under April, so March shows only the 25.00 one.
		SmokeUtils.depositCashSales(ReportSales.clerk, null, new IntervalForPeriod(new Month(4, 2024)), 7.0);

		CashBankDepositInformation after = SmokeUtils.getDepositInformation(ifp);
		assertEquals(1, after.getDeposits().size());
		assertEquals(25.0, after.getTotalDeposits(), 0.001);
		// 30 − 25 = 5.00 of March's cash is still to be deposited.
		assertEquals(5.0, after.getCashNeedingDeposited(), 0.001);
		// the deposit leaves the safe
		assertEquals(-32.0, ReportSales.db.getBankTotal(), 0.001);

		// the sales tax archives show the same month
		SalesNumbersForPeriod numbers = new SalesNumbersForPeriod(ifp);
		assertEquals(30.0, numbers.getCash(), 0.001);
		assertEquals(25.0, numbers.getCashTotalBankDeposits(), 0.001);
		assertEquals(5.0, numbers.getCashNeedToDeposit(), 0.001);
		assertEquals(3, numbers.getTransactionCount());
		// The total of 40.00 counts the credit sale too, across the 3 transactions.
		assertEquals(40.0, numbers.getTotalSales(), 0.001);
	}
}
