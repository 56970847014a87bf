package com.solvitor.hellasbae.systemmanager.data.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.store.Store;

import java.sql.Connection;
import java.sql.Statement;
import java.util.LinkedList;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A store orders labels from the maker's marketplace: the purchase order is priced from the item
 * list with the store's discount and the sales taxes, support turns it into an invoice as
 * DialogPurchaseOrderViewer.invoiceCreate does, and the store's balance follows the invoice and
 * the payment entered the way DialogPaymentEdit saves it.
 */
public class HBInvoiceTest {

	private static DatabaseAccessGlobal dbG;
	private static Store store;
	private static InvoiceItem labels;
	private static InvoiceItem shipping;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("invoice");
		dbG = SmokeUtils.getDatabaseGlobal();
		// as the system manager starts: online, without the station licence check of a store
		SMoKEProperties.setValue("internet_connection_check_method", 0);
		ModuleFactory.doNotCheckLicenses();
		store = new Store("Corner Shop", "CS", 0, "2155550100", null);
		store.updateOrInsert(SmokeUtils.getDB());
		// the maker's item list and this store's discount on labels (the maker's own data)
		try (Connection c = TestDatabases.root(TestDatabases.globalSchema); Statement s = c.createStatement()) {
			s.executeUpdate("insert into invoiceItem (lookupString, usageUnit, costPerItem, pricePerItem, customerDescription, active, orderable) values ('"
					+ InvoiceItem.LABEL_MEDIUM + "', 'roll', 4.00, 10.00, 'Medium labels', 1, 1)");
			s.executeUpdate("insert into invoiceItem (lookupString, usageUnit, costPerItem, pricePerItem, customerDescription, active, orderable) values ('"
					+ InvoiceItem.SHIPPING + "', 'box', 7.00, 8.00, 'Shipping', 1, 1)");
		}
		labels = dbG.invoiceItemGet(InvoiceItem.LABEL_MEDIUM);
		shipping = dbG.invoiceItemGet(InvoiceItem.SHIPPING);
		try (Connection c = TestDatabases.root(TestDatabases.globalSchema); Statement s = c.createStatement()) {
			// The 15 % discount applies to this store and labels only. Shipping has no discount
			// row, as lineItemPricingRules asserts.
			s.executeUpdate("insert into itemDiscounts (storeId, invoiceItemId, discount) values (" + store.getId() + ", " + labels.getId() + ", 0.15)");
		}
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void purchaseOrderBecomesAnInvoiceThatTotalsRightAndIsPaid() {
		LinkedList<HBLineItem> items = new LinkedList<HBLineItem>();
		// The two booleans are the PA and Philadelphia taxes. Labels take both taxes and shipping
		// takes neither.
		items.add(InvoiceItem.createInvoiceLineItem("hbPurchaseOrderLineItem", store.getId(), labels, 3, true, true));
		items.add(InvoiceItem.createInvoiceLineItem("hbPurchaseOrderLineItem", store.getId(), shipping, 1, false, false));
		// Order type -3 is carried into the invoice through getOrderType.
		HBPurchaseOrder po = new HBPurchaseOrder(null, store.getId(), -3);
		po.setLineItems(items);
		po.updateOrInsert(dbG);

		HBInvoice invoice = new HBInvoice(po.getStoreId(), po.getOrderType());
		invoice.setDates(new DateTime(), new DateTime());
		for (HBLineItem poItem : po.getLineItems()) {
			invoice.itemAdd(HBLineItem.convertPurchaseOrderItemToInvoiceItem(poItem));
		}
		invoice.updateOrInsert(dbG);
		// The invoice is saved first, so it has an id for the purchase order to point to.
		po.setInvoiceId(invoice.getId());
		po.updateOrInsert(dbG);

		// labels: 3 x 10.00 = 30.00, 15 % off 4.50, 25.50 before tax, 1.53 + 0.51 tax; shipping 8.00
		HBInvoice saved = dbG.invoiceGetById(invoice.getId());
		// The subtotal is 30.00 + 8.00 = 38.00. The cost is 3 x 4.00 + 1 x 7.00 = 19.00.
		assertEquals(38.00, saved.getSubtotal(), 0.001);
		assertEquals(4.50, saved.getDiscount(), 0.001);
		assertEquals(33.50, saved.getTotalPreTax(), 0.001);
		// Tax is 1.53 + 0.51 = 2.04, and the total is 33.50 + 2.04 = 35.54.
		assertEquals(2.04, saved.getSalesTax(), 0.001);
		assertEquals(35.54, saved.getTotal(), 0.001);
		assertEquals(19.00, saved.getCost(), 0.001);
		LinkedList<HBLineItem> lines = dbG.hbLineItemGet(HBInvoice.TABLE_NAME, invoice.getId());
		assertEquals(2, lines.size());
		// Taking away the 8.00 shipping line leaves the labels line, 25.50 + 2.04 = 27.54,
		// whichever order the lines come back in.
		assertEquals(27.54, Utils.round(lines.get(0).getTotal() + lines.get(1).getTotal() - 8.00), 0.001);
		assertEquals(invoice.getId(), dbG.hbPurchaseOrderGetForStore(store.getId(), false).getFirst().getInvoiceId());
		// With nothing paid yet, the balance equals the invoice total.
		assertEquals(35.54, store.getTotalDue(), 0.001);

		// a payment (any type but 0 is saved negative, as DialogPaymentEdit does) settles it
		HBPayment payment = new HBPayment(store.getId());
		payment.setType(1);
		// The payment is stored negative, so 35.54 due plus -35.54 paid leaves 0.00.
		payment.setTotal(-1.0 * Utils.convertToAbsoluteValue(35.54));
		payment.setDate(Utils.getStartOfDayForDate(new DateTime()));
		payment.updateOrInsert(dbG);
		assertEquals(0.00, store.getTotalDue(), 0.001);
		assertEquals(1, dbG.hbPaymentGet(store.getId()).size());
	}

	@Test
	void lineItemPricingRules() {
		// a store without a discount pays full price; taxes apply only where asked
		HBLineItem full = InvoiceItem.createInvoiceLineItem("hbInvoiceLineItem", store.getId() + 1, labels, 2, false, true);
		assertEquals(0.0, full.getDiscountAmount(), 0.001);
		assertEquals(20.00, full.getTotalPreTax(), 0.001);
		assertEquals(0.0, full.getSalesTaxPA(), 0.001);
		assertEquals(0.40, full.getSalesTaxPhiladelphia(), 0.001);
		assertEquals(20.40, full.getTotal(), 0.001);
		assertEquals(12.00, full.getProfit(), 0.001);
		assertNull(dbG.itemDiscountsGetForStoreForItem(store.getId(), shipping.getId()));

		// removing an item recalculates the invoice
		HBInvoice invoice = new HBInvoice(store.getId(), -3);
		// Shipping comes to 2 x 8.00 = 16.00, plus PA 6 % = 0.96, for a total of 16.96.
		HBLineItem ship = InvoiceItem.createInvoiceLineItem("hbInvoiceLineItem", store.getId(), shipping, 2, true, false);
		invoice.itemAdd(full);
		invoice.itemAdd(ship);
		assertEquals(20.40 + 16.96, invoice.getTotal(), 0.001);
		invoice.itemRemove(full);
		assertEquals(16.96, invoice.getTotal(), 0.001);
		assertEquals(0.96, invoice.getSalesTax(), 0.001);
	}
}
