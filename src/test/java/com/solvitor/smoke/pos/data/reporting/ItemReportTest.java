package com.solvitor.smoke.pos.data.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.item.HBItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The company report (Reports, Company Report): the per-item rows that CompanyReportGenerator adds
 * to each brand report.
 */
public class ItemReportTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("itemreport");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void profitPercentageIsTheMarginOfRetail() throws Exception {
		// Cost 6.00 and retail 10.00.
		HBItem item = ReportSales.item("Robusto", 6.0, 10.0).getItem();
		// CompanyReportGenerator adds each sale of the item with the item's average cost
		BrandReport br = new BrandReport(ReportSales.brand.getId(), ReportSales.brand.getName());
		// One sale at 10.00 with a cost of 6.00. Profit is 4.00, which is 40 % of retail; measured
		// against cost it would be 66.7 %.
		br.addItem(br.getName(), br.getId(), null, item, 1, 10.0, 6.0);
		ItemReport ir = br.getMapOfItems().get(item.getItemId());
		assertEquals(6.0, ir.getTotalCost(), 0.001);
		assertEquals(40.0, ir.getProfitPercentage(), 0.001);
	}
}
