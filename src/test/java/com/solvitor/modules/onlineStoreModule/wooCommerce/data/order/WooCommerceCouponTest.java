/*
 * Imports one online store order that used two coupons and checks the text the import writes about
 * them. setUp saves a site for a local online store, an item, a store coupon and the order. The
 * test pays for the online store and order integration modules, imports the order and compares
 * both the stored order's coupon notes and the discount reason on the item's sale line with one
 * expected string.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.order;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.OrderImporter;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;

import standin.LocalServers;
import standin.LocalWooCommerce;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The coupons of an online store order: each coupon line, with the store's coupon it names looked
 * up on the online store, is noted on the imported order and on every line item it discounted.
 */
public class WooCommerceCouponTest {

	/**
	 * Shared by setUp and the test; the order's line sku is built from item, so the import maps it
	 * back to this item.
	 */
	private static LocalWooCommerce shop;
	private static ECommSite site;
	private static HBItem item;

	@BeforeAll
	static void setUp() throws Exception {
		shop = LocalServers.startOnlineStore();
		ModuleTestStore.create("wccoupons");
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// Both off so the import neither prints the new order nor sends messages.
		SMoKEProperties.setValue("order_integration_auto_print_new_orders", false);
		SMoKEProperties.setValue("order_integration_send_sms_to_new_customers", false);
		site = shop.saveSite(db);
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(1, null);
		// No barcodes here, unlike the other online store tests; the order line finds the item by
		// its sku text.
		item = HBItem.createAndSave(db, 1, productType, brand.getId(), "Torch Lighter", 1, 10.0, null, markups, new LinkedHashMap<>(),
				new LinkedHashMap<>(), true, 12);

		// the store's coupon on the online store, and an order using it and a gift code
		shop.put("coupons", "{\"id\":777,\"code\":\"spring10\",\"amount\":\"10.00\",\"discount_type\":\"percent\"}");
		String address = "\"first_name\":\"Cora\",\"last_name\":\"Coupon\",\"address_1\":\"12 Oak St\",\"city\":\"Philadelphia\","
				+ "\"state\":\"PA\",\"postcode\":\"19127\",\"country\":\"US\"";
		// Two units at 10 make subtotal 20.00; discounts of 2.00 and 1.00 leave total 17.00. The
		// second coupon line's meta_data carries no id, so no store coupon is found for it.
		shop.put("orders", "{\"id\":9101,\"status\":\"processing\",\"customer_id\":0,\"currency\":\"USD\","
				+ "\"date_created\":\"2026-12-01T10:00:00\",\"date_modified\":\"2026-12-01T10:05:00\","
				+ "\"total\":\"17.00\",\"total_tax\":\"0.00\",\"payment_method\":\"cod\",\"customer_ip_address\":\"203.0.113.9\","
				+ "\"billing\":{" + address + ",\"email\":\"cora@example.test\",\"phone\":\"(215) 555-0145\"},\"shipping\":{" + address + "},"
				+ "\"line_items\":[{\"id\":1,\"name\":\"Torch Lighter\",\"product_id\":501,\"quantity\":2,\"sku\":\"" + item.getId() + "|"
				+ item.getMasterSku().getId() + "\",\"subtotal\":\"20.00\",\"total\":\"17.00\",\"total_tax\":\"0.00\",\"price\":10}],"
				+ "\"shipping_lines\":[],\"refunds\":[],\"meta_data\":[],"
				+ "\"coupon_lines\":[{\"id\":41,\"code\":\"spring10\",\"discount\":\"2.00\",\"meta_data\":[{\"id\":5,\"key\":\"coupon_data\","
				+ "\"value\":{\"id\":777,\"code\":\"spring10\",\"amount\":\"10\"}}]},"
				+ "{\"id\":42,\"code\":\"gift1\",\"discount\":\"1.00\",\"meta_data\":[{\"id\":6,\"key\":\"coupon_data\",\"value\":{\"code\":\"gift1\",\"amount\":\"1\"}}]}]}");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void anOrdersCouponsAreNotedWithTheStoresCouponTerms() throws Exception {
		// The same module numbers OrderImporterTest names online store (8) and order integration
		// (10); without the second the import only counts orders.
		ModuleTestStore.pay(8);
		ModuleTestStore.pay(10);
		// Done before importing, as in OrderImporterTest.
		SmokeUtils.setSyncStation();
		WooCommerceAPI woo = new WooCommerceAPI(site);
		OrderImporter.importOrders(woo, woo.ordersGet(1));

		// Looked up by the online store's order id, not a local id.
		WooCommerceOrder order = SmokeUtils.getDB().wooCommerceOrderGet(9101L);
		// the store's coupon is looked up for its terms; a coupon line without one keeps its own
		String notes = "spring10 [41] -  Discount $2.00 [10.00 percent]\r\n\r\n\r\ngift1 [42] -  Discount $1.00\r\n";
		assertEquals(notes, order.getCouponNotes());
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select discountReason from transactionlineitem where pId = " + order.getTransactionId()
						+ " and itemId = " + item.getId())) {
			// rs.next() is not asserted; with no row, getString throws rather than failing the
			// assertion.
			rs.next();
			assertEquals(notes, rs.getString(1));
		}
	}
}
