/*
 * Rings up a month of sales against one 6 % sales tax, then checks the sales tax loader task and
 * the product type report built from those sales. The static setup runs once for all three tests.
 * It creates the database, saves and reloads the tax, and records four sales: three fall in June,
 * and one of those three is marked tax exempt. Each test builds its own HBTable, hands it to a
 * loader, and reads rows or cells back. Every expected total follows from a cigar at 10.0 and a
 * lighter at 5.0.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBDouble;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.item.SalesTaxCalculation;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.item.TypeSalesPayment;
import com.solvitor.smoke.pos.data.item.TypeSalesProductType;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.components.HBTable;

import java.util.LinkedHashSet;
import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sales tax report (Sales Tax screen, DialogTransactionLineItems): the line items of the period
 * and, per sales tax, the taxable and non-taxable net sales and the tax collected.
 */
public class TaskSalesTaxLoaderTaskForProgressBarV5Test {

	/**
	 * Start of the report month. Every June sale is placed a few days after it, and the excluded
	 * sale falls a month and a day later.
	 */
	private static final DateTime JUNE = new DateTime(2024, 6, 1, 0, 0);
	/**
	 * Kept so the tests can find this tax's row by id and pass it as the tax to load against.
	 */
	private static SalesTax stateTax;
	/**
	 * Kept so the out-of-state subset can be checked by its transaction id.
	 */
	private static Transaction outOfState;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("salestax");
		ProductType accessories = ReportSales.productType("Accessories");
		LinkedHashSet<Integer> restricted = new LinkedHashSet<>();
		// Accessories is the restricted product type, which makes the lighter the one non-taxable
		// line: 5.0 of the 25.0 of June net sales.
		restricted.add(accessories.getId());
		// saved the way DialogSalesTax saves it, then reloaded as DialogSetupPricingAndTax does
		stateTax = new SalesTax(null, 0.06, SalesTax.TYPE_PERCENTAGE, "State", "State Tax", 2, restricted, SalesTax.APPLY_TO_TYPE_RETAIL, true,
				JUNE.minusYears(1), null, true, null, new LinkedHashSet<>(), 1, false);
		stateTax.updateOrInsert(SmokeUtils.getDB());
		// Comes before any sale is rung up; the 1.20 of tax expected later comes only from sales
		// recorded after this tax is saved.
		SMoKEMetaData.reloadTaxes();

		ItemSku cigar = ReportSales.item("Robusto", 4.0, 10.0);
		ItemSku lighter = ReportSales.item(accessories, "Lighter", 2.0, 5.0);
		ReportSales.sale(JUNE.plusDays(3).withHourOfDay(11), ReportSales.clerk, ReportSales.CASH, cigar);
		ReportSales.sale(JUNE.plusDays(4).withHourOfDay(12), ReportSales.clerk, ReportSales.CREDIT, cigar, lighter);
		// shipped out of state: tax exempt
		outOfState = ReportSales.sale(JUNE.plusDays(5).withHourOfDay(13), ReportSales.clerk, ReportSales.CREDIT, true, cigar);
		// Setting the tax exempt id after the sale drops it from the sales tax figures, while it
		// still counts in the product type sales.
		ReportSales.db.updateTransactionSetTaxExemptId(outOfState.getId(), 1);
		// in July: not in the report
		ReportSales.sale(JUNE.plusMonths(1).plusDays(1).withHourOfDay(10), ReportSales.clerk, ReportSales.CASH, cigar);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * June as an interval that ends one millisecond before July starts, so the July sale lies
	 * outside it.
	 */
	private static Interval june() {
		return new Interval(JUNE, JUNE.plusMonths(1).minusMillis(1));
	}

	/**
	 * A cell may hold an HBDouble or a plain Double, and either is unwrapped to a double; any
	 * other type fails the cast.
	 */
	private static double cell(Vector<Object> v, int index) {
		Object o = v.get(index);
		return o instanceof HBDouble ? ((HBDouble) o).getDouble() : (Double) o;
	}

	@Test
	void salesTaxReportForAMonth() {
		HBTable items = new HBTable(TransactionItem.getMetaData(ReportSales.clerk, null, TransactionItem.MDI_TRANSACTION_LINE_ITEM_SALES_TAX));
		HBTable taxes = new HBTable(SalesTaxCalculation.getMetaData(ReportSales.clerk, null, SalesTaxCalculation.MDI_BASIC));
		// This constructor fills both tables in one call, and doInBackground is called directly on
		// the test thread.
		TaskSalesTaxLoaderTaskForProgressBarV5 task = new TaskSalesTaxLoaderTaskForProgressBarV5(june(), items, taxes, false);
		task.doInBackground();

		// the out of state sale is left out
		assertEquals(3, items.getRowCount());
		Vector<Object> state = null;
		for (HBObject hbo : taxes.getObjects()) {
			// If no row carries the tax's id, state stays null and the first cell read throws.
			if (stateTax.getId().equals(hbo.getId())) {
				state = hbo.getV(SalesTaxCalculation.MDI_BASIC);
			}
		}
		// Indexes 6 to 13 are column positions in the MDI_BASIC vector. Net sales are 10 + 10 + 5
		// = 25, of which the lighter's 5 is non-taxable, leaving 20 taxable. The tax is 6 % of 20,
		// which is 1.20, and 25 + 1.20 gives the 26.20 gross.
		assertEquals(25.0, cell(state, 8), 0.001); // net sales
		assertEquals(5.0, cell(state, 9), 0.001); // net sales non-taxable
		assertEquals(20.0, cell(state, 10), 0.001); // net sales taxable
		assertEquals(1.20, cell(state, 11), 0.001); // calculated tax
		assertEquals(1.20, cell(state, 13), 0.001); // collected tax
		assertEquals(26.20, cell(state, 6), 0.001); // gross
	}

	@Test
	void subsetsOfTheReport() {
		HBTable items = new HBTable(TransactionItem.getMetaData(ReportSales.clerk, null, TransactionItem.MDI_TRANSACTION_LINE_ITEM_SALES_TAX));
		// All three loads reuse the same items table, and the asserted counts show that each load
		// leaves only its own rows. LOAD_OOS yields the one out-of-state line.
		new TaskSalesTaxLoaderTaskForProgressBarV5(null, TaskSalesTaxLoaderTaskForProgressBarV5.LOAD_OOS, june(), items).doInBackground();
		assertEquals(1, items.getRowCount());
		assertEquals(outOfState.getId(), ((TransactionItem) items.getObject(0)).getParentId());

		// Against the state tax, the only line without sales tax is the lighter, whose product
		// type the tax excludes.
		new TaskSalesTaxLoaderTaskForProgressBarV5(stateTax, TaskSalesTaxLoaderTaskForProgressBarV5.LOAD_ALL_WITHOUT_SALES_TAX, june(), items).doInBackground();
		assertEquals(1, items.getRowCount());
		assertEquals("Lighter", ((TransactionItem) items.getObject(0)).getItemName());

		// No gift card was sold, so this load leaves the table empty.
		new TaskSalesTaxLoaderTaskForProgressBarV5(null, TaskSalesTaxLoaderTaskForProgressBarV5.LOAD_GIFT_CARDS, june(), items).doInBackground();
		assertEquals(0, items.getRowCount());
	}

	@Test
	void productTypeSalesMatchThePayments() throws Exception {
		// what DialogProductTypeSales.load builds and compares
		HBInterval interval = new HBInterval(JUNE, JUNE.plusMonths(1).minusMillis(1));
		HBTable types = new HBTable(TypeSalesProductType.getMetaData(ReportSales.clerk, null, TypeSalesProductType.MDI_BASIC_SALES));
		HBTable payments = new HBTable(TypeSalesPayment.getMetaData(ReportSales.clerk, null, TypeSalesPayment.MDI_BASIC));
		// By product type, the out-of-state cigar counts too: 10 + 10 + 10 + 5 in sales plus 1.20
		// of tax gives 36.20, which must equal the payment total.
		double byType = SmokeUtils.buildTableProductType(types, interval, true);
		double byPayment = SmokeUtils.buildTablePaymentType(payments, interval);
		assertEquals(36.20, byType, 0.001);
		assertEquals(byPayment, byType, 0.001);
		// cigars taxed, cigars shipped out of state, the lighter, and the total
		assertEquals(4, types.getRowCount());
		TypeSalesProductType taxedCigars = null;
		for (HBObject hbo : types.getObjects()) {
			if (hbo.toString().equals("Cigars (Taxed)")) {
				taxedCigars = (TypeSalesProductType) hbo;
			}
		}
		// The cigars were created without a product type, and their taxed row carries the id of
		// ReportSales.productType.
		assertEquals(ReportSales.productType.getId(), taxedCigars.getProductTypeId());
		// The subtotal of 20 covers the two taxed cigars; the tax exempt cigar sits in its own
		// row.
		assertEquals(20.0, taxedCigars.getSubtotal(), 0.001);
		assertEquals(1.20, taxedCigars.getTax(), 0.001);

		// the report's print and export buttons
		assertTrue(Utils.buildHTML(types, false, false).getTable().contains("Cigars (Taxed)"));
		// exportCSV writes a file, which is read back whole.
		java.util.List<String> csv = java.nio.file.Files.readAllLines(Utils.exportCSV(types, false).toPath());
		// Five lines are one more than the four table rows, and the last line carries the 36.2
		// total.
		assertEquals(5, csv.size());
		assertTrue(csv.get(4).contains("36.2"), csv.toString());
	}
}
