/*
 * Tests of the sales position updater against a reporting database that ReportSales builds. One
 * test empties the day information and checks that a single call refills every day of the current
 * year and creates this month's and this year's periods. The other records sales in May and June
 * and checks the units sold and profit written to the May period.
 */
package com.solvitor.smoke.pos.common.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The daily chores of the reports: the day information of the whole year (the live report's days)
 * and the sales position periods, with each item's units sold in a period.
 */
public class SmokeUtilsSalesPositionsUpdaterTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("salespositions");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Returns the first column of the first row as a string, which is why counts and dates are
	 * compared as text.
	 */
	private static String query(String sql) throws Exception {
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void dayInformationCoversTheWholeYear() throws Exception {
		int year = new DateTime().getYear();
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement()) {
			// The table is emptied first, so every row counted below must have been made by this
			// call.
			s.executeUpdate("delete from dayinformation");
		}
		SmokeUtilsSalesPositionsUpdater.insertSalesPositionPeriodIfTheyDontExist();
		// Taking the day of year of December 31 gives 365, or 366 in a leap year.
		int days = new DateTime(year, 12, 31, 0, 0).getDayOfYear();
		assertEquals(String.valueOf(days), query("select count(*) from dayinformation where year(date) = " + year));
		assertEquals(year + "-01-01", query("select min(date) from dayinformation"));
		assertEquals("1", query("select doy from dayinformation where date = '" + year + "-01-01'"));
		// Exactly one monthly period and one annual period must exist, each under the current
		// description.
		assertEquals("1", query("select count(*) from salespositionperiod where type = 'MONTHLY' and description = '" + Month.getDescriptionForCurrentMonth() + "'"));
		assertEquals("1", query("select count(*) from salespositionperiod where type = 'ANNUALLY' and description = '" + Utils.getDescriptionForCurrentYear() + "'"));
	}

	@Test
	void unitsSoldOfEachItemInAMonth() throws Exception {
		ItemSku robusto = ReportSales.item("Robusto", 4.0, 10.0);
		ItemSku torpedo = ReportSales.item("Torpedo", 8.0, 20.0);
		// The May sale holds two torpedos and one robusto; the June robusto lies outside May.
		ReportSales.sale(new DateTime(2024, 5, 3, 12, 0), ReportSales.clerk, ReportSales.CASH, torpedo, torpedo, robusto);
		ReportSales.sale(new DateTime(2024, 6, 3, 12, 0), ReportSales.clerk, ReportSales.CASH, robusto);
		// The range runs from the 10th to the 20th, yet the assertions expect the 3 May sale to
		// count toward the "2024-05" period.
		SmokeUtilsSalesPositionsUpdater.setSalesPositions(new DateTime(2024, 5, 10, 0, 0), new DateTime(2024, 5, 20, 0, 0));
		String may = "select sp.numberSold from salesposition sp join salespositionperiod p on sp.periodId = p.id where p.description = '2024-05' and sp.itemId = ";
		assertEquals("2", query(may + torpedo.getItemId()));
		// The robusto shows 1 because its June sale is not counted in May.
		assertEquals("1", query(may + robusto.getItemId()));
		// profit of the two torpedos: 40.00 less their cost of 16.00
		assertEquals(24.0, Double.parseDouble(query("select sp.profit from salesposition sp join salespositionperiod p on sp.periodId = p.id"
				+ " where p.description = '2024-05' and sp.itemId = " + torpedo.getItemId())), 0.001);
	}
}
