/*
 * Imports one online store order through OrderImporter and scores it for fraud, over two ordered
 * tests that share the stored order. setUp saves a site for a local online store, an item with a
 * barcode and the order, whose line sku names that item. The first test shows the import only
 * counts until order integration is paid, then stores the order, an account and a waiting
 * transaction, scores the risk without the fraud module and re-imports without duplicates. The
 * second pays for the fraud module, serves IP location data and recalculates the stored order's
 * risk, so it cannot run alone.
 */
package com.solvitor.modules.onlineStoreOrderIntegrationModule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.OnlineStoreFraudDetectionAssistanceModule;
import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.WooCommerceOrderRiskAssessment;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceOrder;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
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
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Importing an online store (WooCommerce) order: the order is stored, its customer becomes an
 * account, a transaction waits in the POS, and the fraud check scores the order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class OrderImporterTest {

	/**
	 * Module numbers passed to ModuleTestStore.pay.
	 */
	private static final int MODULE_ONLINE_STORE = 8;
	private static final int MODULE_ORDER_INTEGRATION = 10;

	private static LocalWooCommerce shop;
	private static ECommSite site;
	private static HBItem item;

	@BeforeAll
	static void setUp() throws Exception {
		shop = LocalServers.startOnlineStore();
		ModuleTestStore.create("orders");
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
		productType.setMarkupToRetail(0.0);
		productType.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(1, null);
		LinkedHashMap<Integer, Long> barcodes = new LinkedHashMap<>();
		barcodes.put(1, 12345678905L);
		item = HBItem.createAndSave(db, 1, productType, brand.getId(), "Torch Lighter", 1, 10.0, null, markups, barcodes,
				new LinkedHashMap<>(), true, 12);

		String address = "\"first_name\":\"Dana\",\"last_name\":\"Buyer\",\"address_1\":\"12 Oak St\",\"city\":\"Philadelphia\","
				+ "\"state\":\"PA\",\"postcode\":\"19127\",\"country\":\"US\"";
		// Two units at 10 give 20.00, tax 1.20 makes total 21.20; meta_data carries the payment
		// result and the anti-fraud score 30 that the risk assessment reads.
		shop.put("orders", "{\"id\":9001,\"status\":\"processing\",\"customer_id\":0,\"currency\":\"USD\","
				+ "\"date_created\":\"2026-12-01T10:00:00\",\"date_modified\":\"2026-12-01T10:05:00\","
				+ "\"total\":\"21.20\",\"total_tax\":\"1.20\",\"payment_method\":\"sagepaymentsusaapi\",\"transaction_id\":\"T-1\","
				+ "\"customer_ip_address\":\"203.0.113.9\",\"customer_note\":\"Leave at counter\","
				+ "\"billing\":{" + address + ",\"email\":\"dana@example.test\",\"phone\":\"(215) 555-0144\"},"
				+ "\"shipping\":{" + address + "},"
				+ "\"line_items\":[{\"id\":1,\"name\":\"Torch Lighter\",\"product_id\":501,\"quantity\":2,\"sku\":\"" + item.getId() + "|"
				+ item.getMasterSku().getId() + "\",\"subtotal\":\"20.00\",\"total\":\"20.00\",\"total_tax\":\"1.20\",\"price\":10}],"
				+ "\"shipping_lines\":[{\"id\":2,\"method_id\":\"local_pickup\",\"method_title\":\"Local pickup\",\"total\":\"0.00\",\"total_tax\":\"0.00\"}],"
				+ "\"coupon_lines\":[],\"refunds\":[],"
				+ "\"meta_data\":[{\"id\":11,\"key\":\"_sageresult\",\"value\":{\"reference\":\"R-77\",\"code\":\"A1B2\","
				+ "\"avsResult\":\"Y\",\"Card Number\":\"XXXXXXXXXXXX1111\"}},"
				+ "{\"id\":12,\"key\":\"wc_af_score\",\"value\":\"30\"},{\"id\":13,\"key\":\"_wmfo_fraud_attempts\",\"value\":\"1\"}]}");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	@Order(1)
	void anOrderIsImportedIntoATransactionAndScoredForFraud() throws Exception {
		ModuleTestStore.pay(MODULE_ONLINE_STORE);
		SmokeUtils.setSyncStation();
		WooCommerceAPI woo = new WooCommerceAPI(site);

		// order integration unpaid: the order is only counted, nothing is stored
		assertEquals(1, OrderImporter.importOrders(woo, woo.ordersGet(1)));
		assertNull(SmokeUtils.getDB().wooCommerceOrderGet(9001L));

		ModuleTestStore.pay(MODULE_ORDER_INTEGRATION);
		OrderImporter.importOrders(woo, woo.ordersGet(1));

		WooCommerceOrder order = SmokeUtils.getDB().wooCommerceOrderGet(9001L);
		assertNotNull(order);
		assertEquals(21.20, order.getTotal(), 0.001);
		assertEquals(Integer.valueOf(70), order.getFraudScore());
		// The account is created from the billing details.
		assertEquals("Dana", SmokeUtils.getDB().accountGetById(order.getAccountId()).getFirstName());
		// the transaction waits in the POS with the item sold online
		assertNotNull(order.getTransactionId());
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select count(*) from transactionlineitem where pId = " + order.getTransactionId()
						+ " and itemId = " + item.getId())) {
			rs.next();
			// The two-unit order line becomes one transaction line for the item.
			assertEquals(1, rs.getInt(1));
		}

		// the fraud check: AVS street and zip match, the store's anti-fraud score 30 is 70 % risk,
		// the IP check is a premium module the store does not pay for
		WooCommerceOrderRiskAssessment risk = order.getRiskAssessment(null, null);
		assertEquals(0.0, risk.getRiskAVS(), 0.001);
		assertEquals(0.0, risk.getRiskAddressesMatch(), 0.001);
		assertEquals(0.7, risk.getRiskWooCommerceAntiFraudScore(), 0.001);
		// Full IP risk because the fraud module is unpaid; the value text says why.
		assertEquals(1.0, risk.getRiskCustomerIpAddress(), 0.001);
		assertTrue(risk.getRiskCustomerIpAddressValue().contains("premium"));
		assertEquals(1.0, risk.getRiskOrderCount(), 0.001);
		// The stored total equals the module's own sum of the parts.
		assertEquals(risk.getTotalRisk(), OnlineStoreFraudDetectionAssistanceModule.calculatedTotalRisk(risk), 0.001);
		assertTrue(OnlineStoreFraudDetectionAssistanceModule.requireRiskAcceptance(risk.getTotalRisk()));

		// importing the same order again neither duplicates it nor makes a second transaction
		OrderImporter.importOrders(woo, woo.ordersGet(1));
		// The transaction id is unchanged, so no second transaction was made.
		assertEquals(order.getTransactionId(), SmokeUtils.getDB().wooCommerceOrderGet(9001L).getTransactionId());
	}

	@Test
	@Order(2)
	void thePaidFraudModuleLocatesTheBuyersIpAddress() throws Exception {
		// the IP address information service knows where the buyer's address block is
		LocalServers.startIpInformation().put("203.0.113.0/24", "{\"country\":\"United States\",\"countryCode\":\"US\",\"region\":\"PA\","
				+ "\"regionName\":\"Pennsylvania\",\"city\":\"Philadelphia\",\"zip\":\"19127\"}");
		ModuleTestStore.pay(OnlineStoreFraudDetectionAssistanceModule.MODULE_ONLINE_STORE_FRAUD_DETECTION_ASSISTANCE);

		WooCommerceOrder order = SmokeUtils.getDB().wooCommerceOrderGet(9001L);
		// Recomputed with the fraud module paid, so the IP service is consulted.
		WooCommerceOrderRiskAssessment risk = order.recalculateRisk(ModuleTestStore.owner());
		// bought from the store's own state
		assertEquals(0.0, risk.getRiskCustomerIpAddress(), 0.001);
		assertTrue(risk.getRiskCustomerIpAddressValue().contains("Philadelphia"));
		// Dropping the IP risk from 1.0 to 0.0 brings the total under this bound.
		assertTrue(risk.getTotalRisk() < 0.61);

		// an address the service cannot place is full risk
		KeyValuePair unplaced = WooCommerceOrderRiskAssessment.getIpAddressInformation(order.getId(), "192.0.2.1");
		assertEquals(1.0, (Double) unplaced.getKey(), 0.001);
		assertTrue(((String) unplaced.getValue()).contains("UNDETERMINED"));
	}
}
