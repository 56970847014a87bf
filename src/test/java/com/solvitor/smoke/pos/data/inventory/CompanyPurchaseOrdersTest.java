/*
 * Checks that a company's received purchase order is counted in the year it was received, in a
 * module test store created once for the class and dropped at the end. The test saves a company
 * and one received order dated a year back, reads that company's orders from the first day of that
 * year up to now, and feeds each one into CompanyPurchaseOrders, as the report builder does.
 */
package com.solvitor.smoke.pos.data.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The company report (TaskBuildCompanyReport): a company's purchase orders added up by the year
 * they were received.
 */
public class CompanyPurchaseOrdersTest {

	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("companypos");
		db = SmokeUtils.getDB();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void anOrderReceivedBeforeTheFirstSaleIsCountedInItsYear() {
		Company company = new Company();
		company.setName("Acme Wholesale");
		company.setActive(true);
		company.updateOrInsert(db);
		// received last year; the store has sold nothing yet
		DateTime received = new DateTime().minusYears(1);
		PurchaseOrder po = new PurchaseOrder();
		po.setVendorCompanyWholesaleAccount(company);
		po.setStatus(PurchaseOrder.STATUS_ORDER_RECEIVED);
		po.setDateOrderReceived(received);
		po.setOrderReceivedBy(ModuleTestStore.owner().getId());
		po.updateOrInsert(db);

		// as TaskBuildCompanyReport collects them
		CompanyPurchaseOrders cpo = new CompanyPurchaseOrders(company, received.getYear());
		// The range starts on the first day of the received year, so an order received earlier in
		// that year is included.
		for (OrderSuperClass order : db.getPurchaseOrdersAndReturns(company.getId(), PurchaseOrder.getStatusPurchaseOrderAll(), received.withDayOfYear(1),
				new DateTime(), "dateOrderReceived", "dateReturned", false)) {
			cpo.addPurchaseOrder(order, true);
		}
		// The one order counts once and lands under its received year.
		assertEquals(1, cpo.getTotalPOCount());
		assertEquals(1, cpo.getOrdersByYear().get(received.getYear()).size());
	}
}
