/*
 * Checks that SmokeUtils.checkItemReorderAlerts turns a reorder alert into a pending purchase
 * order when stock reaches the alert's quantity, and does so only once. setUp builds a store
 * database with a brand, a product type, a supplier company and a case-of-24 item whose opening
 * quantity on hand is 12; tearDown drops the database. The one test saves the alert, then runs the
 * check before the stock change, after it and once more, counting the item's pending orders after
 * each run.
 */
package com.solvitor.smoke.pos.data.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Item reorder alerts: when stock falls to the alert's quantity the store's check builds a pending
 * purchase order for the chosen sku and company, once.
 */
public class ItemReorderAlertTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;
	private static Company company;
	private static HBItem item;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("reorder");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
		company = new Company();
		company.setName("Acme Wholesale");
		company.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(24, null);
		markups.put(1, null);
		item = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter Case", 24, 48.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), true, 12);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Counts what the item has on pending purchase orders across every company (the null), in
	 * single units, so 2 cases of 24 read as 48.
	 */
	private static int pendingOrders() {
		return db.countOnPurchaseOrders(item.getId(), null, PurchaseOrder.STATUS_ORDER_PENDING);
	}

	@Test
	void lowStockBuildsOnePendingPurchaseOrder() throws Exception {
		// saved as DialogItemReorderAlertEditor saves it: alert at 10, order 2 cases from the company
		ItemReorderAlert alert = new ItemReorderAlert(item.getId(), "Acme", "Lighter Case");
		alert.setMessage("Order lighters");
		alert.setNotes("auto");
		alert.setQuantity(10);
		alert.setActive(true);
		alert.setBuildPO(true);
		// The order is placed on the case sku, so the quantity of 2 below is in cases.
		alert.setPoItemSkuId(db.itemGetFromId(item.getId()).getMasterSku().getId());
		alert.setPoQuantity(2);
		alert.setPoCompanyId(company.getId());
		alert.updateOrInsert(db);

		// 12 on hand: above the alert, nothing happens
		SmokeUtils.checkItemReorderAlerts(user);
		assertEquals(0, pendingOrders());
		// No alert has been sent, so the alert's last-sent time is still null.
		assertNull(db.itemReorderAlertsGet(item.getId(), true, null).getFirst().getAlertLastSent());

		// Sleeping just over a second stamps the stock change more than a second after the alert
		// save and the first check.
		Thread.sleep(1100);
		// Quantity on hand goes from 12 to 10, equal to the alert's quantity, which is enough to
		// fire the alert.
		QOH.setNewQOH(db, new DateTime(), user.getId(), "sold out front", item.getId(), 12, 10);
		SmokeUtils.checkItemReorderAlerts(user);
		assertEquals(48, pendingOrders());
		assertNotNull(db.itemReorderAlertsGet(item.getId(), true, null).getFirst().getAlertLastSent());

		// the pending order already covers it: no second order
		SmokeUtils.checkItemReorderAlerts(user);
		assertEquals(48, pendingOrders());
	}
}
