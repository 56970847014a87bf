/*
 * Checks two product-type sales reports over one day: counts, cost, retail and profit per type,
 * and each type's share of the day's sales. Both tests build their dialog for an admin user over
 * the same day and find rows by the name each row starts with.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.TypeSalesProductType;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesForProductType;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;

import java.util.Vector;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sales reports by product type: View Sales by product type, brand and item
 * (DialogReportByBrandAndItem) and Product Type Sales (DialogProductTypeSales), on one day of
 * sales: three Robustos at $10 (cost $4) and a $10 lighter.
 */
public class ProductTypeSalesReportsTest {

	private static final DateTime DAY = new DateTime(2024, 9, 10, 0, 0);
	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("producttypesales");
		manager = ReportSales.user("M9", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		ItemSku robusto = ReportSales.item("Robusto", 4.0, 10.0);
		ItemSku lighter = ReportSales.item(ReportSales.productType("Accessories"), "Lighter", 3.0, 10.0);
		ReportSales.sale(DAY.withHourOfDay(10), ReportSales.clerk, ReportSales.CASH, robusto, robusto);
		// Three Robustos at 10 with cost 4 over two sales, plus one lighter at 10 of another
		// product type, make 40 of retail in all.
		ReportSales.sale(DAY.withHourOfDay(11), ReportSales.clerk, ReportSales.CASH, robusto, lighter);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** The row of the table whose first column shows the name. */
	private static HBObject row(HBTable table, String name) {
		// The first row whose text starts with the name wins, so the name must not be the start of
		// an earlier row's text. If no row matches, the method throws and lists the rows.
		for (HBObject o : table.getObjects()) {
			if (o.toString().startsWith(name)) {
				return o;
			}
		}
		throw new IllegalStateException("no row " + name + " in " + table.getObjects());
	}

	@Test
	void salesByProductTypeShowThePeriodsCostAndRetail() throws Exception {
		DialogReportByBrandAndItem[] d = new DialogReportByBrandAndItem[1];
		// The range runs from DAY's midnight to one millisecond before the next midnight, so it
		// covers exactly that day.
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> d[0] = new DialogReportByBrandAndItem(manager, DAY, DAY.plusDays(1).minusMillis(1), null)));
		// count, cost, retail, profit ... average cost, average retail
		Vector<Object> cigars = row(Screens.field(d[0], "tableSalesProductType"), "Cigars").getV(ItemSalesForProductType.MDI_BASIC);
		// 3 Robustos: cost 3 × 4 = 12, retail 3 × 10 = 30, profit 30 − 12 = 18, average retail 30
		// / 3 = 10.
		assertEquals(3, cigars.get(1));
		assertEquals(12.0, (Double) cigars.get(2), 0.001);
		assertEquals(30.0, (Double) cigars.get(3), 0.001);
		assertEquals(18.0, (Double) cigars.get(4), 0.001);
		assertEquals(10.0, (Double) cigars.get(8), 0.001);
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}

	@Test
	void productTypeSalesShowEachTypesShareOfSales() throws Exception {
		DialogProductTypeSales[] d = new DialogProductTypeSales[1];
		// Because the dialog is built inside invokeAndWait, the test goes on only once the dialog
		// exists.
		SwingUtilities.invokeAndWait(() -> d[0] = new DialogProductTypeSales(manager, DAY, DAY.plusDays(1).minusMillis(1)));
		HBTable table = Screens.field(d[0], "tableProductType");
		// Shares of the 40 retail: cigars 30 / 40 = 0.75, the lighter 10 / 40 = 0.25.
		assertEquals(0.75, ((TypeSalesProductType) row(table, "Cigars")).getPercentageOfTotal(), 0.0001);
		assertEquals(0.25, ((TypeSalesProductType) row(table, "Accessories")).getPercentageOfTotal(), 0.0001);
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
