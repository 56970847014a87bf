/*
 * Checks the top items report against sales made in setUp. Three items use the default product
 * type and one belongs to a Drinks type. Two sales fall inside March 2024 and one falls a month
 * later. rows reads the table in displayed order as "name count", with the totals row first. The
 * test then limits the list to two rows and switches the product type filter to Drinks and back.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesWithBrandAndCompany;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Top items by timeframe: the items of the default product type ranked by units sold in the date
 * range, at most the number asked for, under a totals row.
 */
public class DialogReportTopItemsWithCustomersTest {

	/**
	 * Kept so the test can switch the product type filter to Drinks.
	 */
	private static ProductType drinks;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("topitems");
		ItemSku robusto = ReportSales.item("Robusto", 4.0, 10.0);
		ItemSku torpedo = ReportSales.item("Torpedo", 8.0, 20.0);
		ReportSales.item("Churchill", 6.0, 15.0);
		drinks = ReportSales.productType("Drinks");
		ItemSku espresso = ReportSales.item(drinks, "Espresso", 1.0, 3.0);
		// The 12th and 13th fall inside the 1 to 31 March range the test asks for. In that range
		// Torpedo sells 2 + 1 = 3, Robusto 1 and Espresso 1 + 4 = 5.
		DateTime day = new DateTime(2024, 3, 12, 12, 0);
		ReportSales.sale(day, ReportSales.clerk, ReportSales.CASH, robusto, torpedo, torpedo, espresso);
		ReportSales.sale(day.plusDays(1), ReportSales.clerk, ReportSales.CASH, torpedo, espresso, espresso, espresso, espresso);
		// after the range
		ReportSales.sale(day.plusMonths(1), ReportSales.clerk, ReportSales.CASH, robusto, robusto, robusto, robusto);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * The row order is the table's, so these checks also check the ranking.
	 */
	private static List<String> rows(DialogReportTopItemsWithCustomers d) throws Exception {
		List<String> rows = new ArrayList<>();
		for (Object o : ((HBTable) Screens.field(d, "tableItems")).getObjects()) {
			ItemSalesWithBrandAndCompany is = (ItemSalesWithBrandAndCompany) o;
			rows.add(is.getItemName() + " " + is.getItemCount());
		}
		return rows;
	}

	@Test
	void topItemsOfTheTimeframe() throws Exception {
		DialogReportTopItemsWithCustomers d = new DialogReportTopItemsWithCustomers(ReportSales.clerk, new DateTime(2024, 3, 1, 0, 0),
				new DateTime(2024, 3, 31, 23, 59, 59));
		// Only the default type's items are listed: Churchill appears with 0, and Espresso is left
		// out. The Robusto sale a month later is excluded, so the total is 3 + 1 + 0 = 4.
		assertEquals(List.of("Total 4", "Torpedo 3", "Robusto 1", "Churchill 0"), rows(d));

		// two at most, of the drinks, then of the cigars again
		((HBTextField) Screens.field(d, "txtLimit")).setObject(2);
		HBComboBox<ProductType> types = Screens.field(d, "cboProductTypes");
		types.setSelectedHBObjectId(drinks.getId());
		// Changing the combo reloads the table with the limit of 2 in force. Drinks has one item,
		// so the list is Espresso's 5 and a total of 5.
		assertEquals(List.of("Total 5", "Espresso 5"), rows(d));
		types.setSelectedHBObjectId(ProductType.getDefaultProductTypeId());
		// The limit drops Churchill, and with its 0 gone the total stays 3 + 1 = 4.
		assertEquals(List.of("Total 4", "Torpedo 3", "Robusto 1"), rows(d));
		d.dispose();
	}
}
