package com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCurrencyWithDescriptionAndPercentage;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sales by payment type for a tax period (Admin, View Sales by Payment Type): the screen opens on
 * the current month and shows the money taken in by payment type and the cash sales; the annual
 * view takes in the whole year.
 */
public class DialogSalesByPaymentTypeTest {

	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("salesbypayment");
		manager = ReportSales.user("M9", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
		ItemSku cigar = ReportSales.item("Robusto", 4.0, 10.0);
		// Sales are dated today because the screen opens on the current month.
		DateTime now = new DateTime().withHourOfDay(12);
		ReportSales.sale(now, ReportSales.clerk, ReportSales.CASH, cigar);
		// One cigar and then two cigars, all cash: 30 in the current month.
		ReportSales.sale(now, ReportSales.clerk, ReportSales.CASH, cigar, cigar);
		// earlier in the year (or the year before in January): only in the annual view when in
		// the same year
		DateTime earlier = now.getMonthOfYear() > 1 ? now.withDayOfMonth(1).minusMonths(1) : now.withDayOfMonth(1).minusYears(1);
		ReportSales.sale(earlier, ReportSales.clerk, ReportSales.CASH, cigar);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	private static Map<String, Double> rows(HBTable table) {
		Map<String, Double> rows = new LinkedHashMap<>();
		for (HBObject hbo : table.getObjects()) {
			HBCurrencyWithDescriptionAndPercentage row = (HBCurrencyWithDescriptionAndPercentage) hbo;
			// putIfAbsent keeps the first row for each description if one appears twice.
			rows.putIfAbsent(String.valueOf(row.getV(HBCurrencyWithDescriptionAndPercentage.MDI_BASIC).get(0)), row.getValue());
		}
		return rows;
	}

	@Test
	void salesOfTheMonthAndOfTheYearByPaymentType() throws Exception {
		// opened from the menu on the event thread; its search runs under a progress window
		DialogSalesByPaymentType[] screen = new DialogSalesByPaymentType[1];
		SwingUtilities.invokeAndWait(() -> screen[0] = new DialogSalesByPaymentType(manager));
		DialogSalesByPaymentType d = screen[0];
		JTextField cash = Screens.field(d, "txtSalesCash");
		assertEquals(30.0, Double.parseDouble(cash.getText()), 0.001);
		Map<String, Double> rows = rows(Screens.field(d, "tableCalculations"));
		assertEquals(30.0, rows.get("Cash"), 0.001, rows.toString());

		HBButton annual = Screens.field(d, "btnViewAnnualMonthly");
		// The click runs on the event thread, as a real click does, and the same cash field and
		// table are then read again.
		SwingUtilities.invokeAndWait(() -> annual.doClick());
		double year = new DateTime().getMonthOfYear() > 1 ? 40.0 : 30.0;
		assertEquals(year, Double.parseDouble(cash.getText()), 0.001);
		assertEquals(year, rows(Screens.field(d, "tableCalculations")).get("Cash"), 0.001);
		d.dispose();
	}
}
