package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.reporting.DayInformation;
import com.solvitor.smoke.pos.data.misc.reporting.DayInformationRow;
import com.solvitor.smoke.pos.data.reporting.ReportSales;

import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The live sales and profit report: each day beside the same weekday of the other years, and sales
 * with tax per week (ISO weeks, Monday to Sunday) and per month, one column per year, each year
 * compared with the year before it.
 */
public class DialogReportSalesProfitLiveTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("profitlive");
		ItemSku cigar = ReportSales.item("Robusto", 4.0, 10.0);
		ItemSku box = ReportSales.item("Torpedo", 8.0, 20.0);
		// week 11 of 2024 (Monday 11 March) and of 2025 (Monday 10 March)
		ReportSales.sale(new DateTime(2024, 3, 11, 10, 0), ReportSales.clerk, ReportSales.CASH, cigar);
		ReportSales.sale(new DateTime(2024, 3, 17, 18, 0), ReportSales.clerk, ReportSales.CREDIT, box);
		ReportSales.sale(new DateTime(2025, 3, 12, 10, 0), ReportSales.clerk, ReportSales.CASH, box, box);
		// the Monday after: week 12
		ReportSales.sale(new DateTime(2024, 3, 18, 10, 0), ReportSales.clerk, ReportSales.CASH, cigar);
		// the day information the daily chores keep for every day since the store opened
		SmokeUtils.checkForMissingDayInformation(null, Days.daysBetween(new DateTime(2024, 3, 1, 0, 0), new DateTime()).getDays());
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void weeklyAndMonthlySalesWithTaxByYear() throws Exception {
		DialogReportSalesProfitLive d = new DialogReportSalesProfitLive(ReportSales.clerk);
		JTabbedPane tabs = Screens.field(d, "tabbedPane");

		// the daily tab lines each day up with the same weekday of the same week in the other years
		DateTime across = null;
		for (HBObject row : ((HBTable) Screens.field(d, "tableDailySales")).getObjects()) {
			Vector<Object> v = row.getV(DayInformationRow.MDI_BASIC);
			if (v.size() > 2 && v.get(1) instanceof DayInformation && new DateTime(2024, 3, 11, 0, 0).equals(((DayInformation) v.get(1)).getDate())) {
				across = ((DayInformation) v.get(2)).getDate();
			}
		}
		assertEquals(new DateTime(2025, 3, 10, 0, 0), across);

		tabs.setSelectedIndex(1);
		JTable weekly = Screens.field(d, "tableWeeklyTotal");
		assertEquals("2024", weekly.getColumnName(1));
		assertEquals("2025", weekly.getColumnName(2));
		assertEquals("$30.00", weekly.getValueAt(10, 1).toString());
		// 2025 against 2024: +10.00, a third more
		assertEquals("$40.00 (33.3% / $10.00)", weekly.getValueAt(10, 2).toString());
		assertEquals("$10.00", weekly.getValueAt(11, 1).toString());
		assertEquals("NO SALES", weekly.getValueAt(9, 1).toString());
		assertEquals("NO SALES", weekly.getValueAt(11, 2).toString());

		tabs.setSelectedIndex(2);
		JTable monthly = Screens.field(d, "tableMonthlyTotalSales");
		assertEquals("March", monthly.getValueAt(2, 0));
		assertEquals("$40.00", monthly.getValueAt(2, 1).toString());
		assertEquals("$40.00 (0.0% / $0.00)", monthly.getValueAt(2, 2).toString());
		assertEquals("N/A", monthly.getValueAt(1, 1).toString());
		d.dispose();
	}

	@Test
	void dayOfWeekBreakdownsAddUpTheDaysWithSales() throws Exception {
		DialogReportSalesProfitLive d = new DialogReportSalesProfitLive(ReportSales.clerk);
		JTable totals = Screens.field(d, "tableDailyStatsTotals");
		JTable averages = Screens.field(d, "tableDailyStatsAverages");
		// the Mondays of 2024 with sales: 11 and 18 March, $10.00 each
		assertEquals("Monday", totals.getValueAt(0, 0));
		assertEquals("$20.00", totals.getValueAt(0, 1).toString());
		assertEquals("$10.00", averages.getValueAt(0, 1).toString());
		d.dispose();
	}

	@Test
	void aSelectedDaysAverageCoversTheDatesItShows() throws Exception {
		DialogReportSalesProfitLive d = new DialogReportSalesProfitLive(ReportSales.clerk);
		HBTable daily = Screens.field(d, "tableDailySales");
		int[] cell = { -1, -1 };
		List<HBObject> rows = daily.getObjects();
		for (int row = 0; row < rows.size(); row++) {
			Vector<Object> v = rows.get(row).getV(DayInformationRow.MDI_BASIC);
			for (int column = 1; column < v.size(); column++) {
				if (v.get(column) instanceof DayInformation && new DateTime(2024, 3, 18, 0, 0).equals(((DayInformation) v.get(column)).getDate())) {
					cell[0] = row;
					cell[1] = column;
				}
			}
		}
		ScreenAnswers.onEventThread(() -> daily.changeSelection(cell[0], cell[1], false, false));

		// the stored interval: the 365 days up to that Monday, where only 11 March had sales
		JLabel average = Screens.field(Screens.field(d, "panelEventOccurrance"), "lblAverageForDayIntervalAndAmount");
		assertTrue(average.getText().contains("03/19/2023 - 03/18/2024 -> $10.00"), average.getText());
		d.dispose();
	}
}
