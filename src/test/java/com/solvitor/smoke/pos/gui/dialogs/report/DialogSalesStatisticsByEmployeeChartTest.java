package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.tools.SmokeUtilsSalesPositionsUpdater;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashSet;

import org.jfree.chart.ChartPanel;
import org.jfree.data.category.CategoryDataset;
import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sales statistics charts: one line per employee of the cigars sold in each month of the
 * sales position periods, and an overall average of the employees who sold any.
 */
public class DialogSalesStatisticsByEmployeeChartTest {

	private static HBUser second;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("statscharts");
		ItemSku cigar = ReportSales.item("Robusto", 4.0, 10.0);
		second = ReportSales.user("E2", "Sam");
		// January: the clerk sells 2 + 1 = 3 cigars and the second employee none.
		ReportSales.sale(new DateTime(2024, 1, 10, 12, 0), ReportSales.clerk, ReportSales.CASH, cigar, cigar);
		ReportSales.sale(new DateTime(2024, 1, 20, 12, 0), ReportSales.clerk, ReportSales.CASH, cigar);
		ReportSales.sale(new DateTime(2024, 2, 5, 12, 0), ReportSales.clerk, ReportSales.CASH, cigar);
		// February: the clerk sells 1 cigar on the 5th and the second employee 2 on the 6th.
		ReportSales.sale(new DateTime(2024, 2, 6, 12, 0), second, ReportSales.CASH, cigar, cigar);
		// the periods the charts run over, made as the daily chores make them
		SmokeUtilsSalesPositionsUpdater.setSalesPositions(new DateTime(2024, 1, 15, 0, 0), new DateTime(2024, 2, 15, 0, 0));
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void monthlyCigarSalesChart() throws Exception {
		LinkedHashSet<HBUser> users = new LinkedHashSet<>();
		users.add(ReportSales.clerk);
		users.add(second);
		DialogSalesStatisticsByEmployee d = new DialogSalesStatisticsByEmployee(ReportSales.clerk, users);

		ChartPanel panel = Screens.field(d, "chartPanelCigarSales");
		assertEquals("Average Cigar Sales - MONTHLY", panel.getChart().getTitle().getText());
		CategoryDataset cigars = panel.getChart().getCategoryPlot().getDataset();
		assertEquals(3.0, cigars.getValue("[E1] Pat Clerk", "2024-01").doubleValue(), 0.001);
		assertEquals(1.0, cigars.getValue("[E1] Pat Clerk", "2024-02").doubleValue(), 0.001);
		assertEquals(2.0, cigars.getValue("[E2] Sam Clerk", "2024-02").doubleValue(), 0.001);
		// nothing sold is left off the line, and out of the average
		assertNull(cigars.getValue("[E2] Sam Clerk", "2024-01"));
		// February's average is (1 + 2) / 2 = 1.5.
		assertEquals(1.5, cigars.getValue("Overall Average", "2024-02").doubleValue(), 0.001);
		// Only the clerk sold in January, so the average is 3, not (3 + 0) / 2 = 1.5.
		assertEquals(3.0, cigars.getValue("Overall Average", "2024-01").doubleValue(), 0.001);
		d.dispose();
	}
}
