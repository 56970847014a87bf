/*
 * Checks the weekly, monthly and quarterly tabs of the sales and profit report against three sales
 * in March 2024 and March 2025. The items sell at 10.00 and 20.00. Week 11 of 2024 therefore holds
 * 10 + 20 = 30.00, and the 2025 sale of two 20.00 items holds 40.00. Each tab is selected before
 * its table is read.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sales and profit report: net sales per week, month and quarter, one column per year, each
 * year compared with the year before it.
 */
public class DialogReportSalesProfitTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("salesprofit");
		ItemSku cigar = ReportSales.item("Robusto", 4.0, 10.0);
		ItemSku box = ReportSales.item("Torpedo", 8.0, 20.0);
		// week 11 of 2024 (Monday 11 March) and of 2025 (Monday 10 March)
		ReportSales.sale(new DateTime(2024, 3, 11, 10, 0), ReportSales.clerk, ReportSales.CASH, cigar);
		// Sunday 17 March still belongs to the ISO week that began on Monday 11 March.
		ReportSales.sale(new DateTime(2024, 3, 17, 18, 0), ReportSales.clerk, ReportSales.CREDIT, box);
		// Wednesday 12 March 2025 falls in week 11 of 2025, which began on Monday 10 March; two
		// 20.00 items make 40.00.
		ReportSales.sale(new DateTime(2025, 3, 12, 10, 0), ReportSales.clerk, ReportSales.CASH, box, box);
		// the day information the daily chores keep for every day since the store opened
		SmokeUtils.checkForMissingDayInformation(null, Days.daysBetween(new DateTime(2024, 3, 1, 0, 0), new DateTime()).getDays());
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void weeklyMonthlyAndQuarterlySalesByYear() throws Exception {
		DialogReportSalesProfit d = new DialogReportSalesProfit(ReportSales.clerk);
		JTabbedPane tabs = Screens.field(d, "tabbedPane");

		tabs.setSelectedIndex(1);
		JTable weekly = Screens.field(d, "tableWeeklyTotal");
		assertEquals("2024", weekly.getColumnName(1));
		// Row 10 is week 11, since week 1 is in row 0; column 1 is 2024.
		assertEquals("$30.00", weekly.getValueAt(10, 1).toString());
		// 2025's cell shows its change against 2024: 40 - 30 = 10.00, and 10 / 30 = 33.3%.
		assertEquals("$40.00 (33.3% / $10.00)", weekly.getValueAt(10, 2).toString());
		// Row 9 is week 10, which had no sales in 2024.
		assertEquals("NO SALES", weekly.getValueAt(9, 1).toString());

		tabs.setSelectedIndex(2);
		JTable monthly = Screens.field(d, "tableMonthlyTotalSales");
		// Row 2 is March. The monthly and quarterly figures equal the week 11 ones because every
		// sale falls in March, in the first quarter.
		assertEquals("$30.00", monthly.getValueAt(2, 1).toString());
		assertEquals("$40.00 (33.3% / $10.00)", monthly.getValueAt(2, 2).toString());

		tabs.setSelectedIndex(3);
		JTable quarterly = Screens.field(d, "tableQuarterlySales");
		assertEquals("$30.00", quarterly.getValueAt(0, 1).toString());
		assertEquals("$40.00 (33.3% / $10.00)", quarterly.getValueAt(0, 2).toString());
		d.dispose();
	}
}
