/*
 * Exports an item to an online store site served locally and checks the result there. setUp saves
 * a site pointing at that address, a product type with rules for the site and an item with one
 * barcode. The test first syncs unpaid and sees nothing reach the store, then pays for the module,
 * syncs with the mode the site computes and checks the created product, its variation and the
 * product id kept on the item.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteProductTypeRules;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.SyncResult;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;

import standin.LocalServers;
import standin.LocalWooCommerce;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Exporting an item to the store's online store (WooCommerce) and syncing it again.
 */
public class WooCommerceAPITest {

	/**
	 * Module number passed to ModuleTestStore.pay; OrderImporterTest gives the same number the
	 * same name.
	 */
	private static final int MODULE_ONLINE_STORE = 8;

	private static LocalWooCommerce shop;
	private static ECommSite site;
	private static HBItem item;

	@BeforeAll
	static void setUp() throws Exception {
		shop = LocalServers.startOnlineStore();
		ModuleTestStore.create("woo");
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// The site's address is the local store's, so every sync request goes there and can be
		// read back through shop.records.
		site = new ECommSite(null, "WEB", "Web Store", shop.websiteAddress(), "ck_test", "cs_test", "wp_user", "wp_password",
				new HashSet<Integer>(), new HashSet<Integer>(), 0, new HashSet<Integer>(), new HashSet<Integer>(), false, true, false,
				null, null, true);
		site.updateOrInsert(db);

		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.setMarkupToRetail(0.0);
		productType.updateOrInsert(db);
		// the site's item rules screen: the product type is sold online with default rules
		new ECommSiteProductTypeRules(productType.getId(), site.getId()).updateOrInsert(db);
		// Reload and refetch so the site object carries the product type rules just saved, which
		// the object built above predates.
		ECommSiteFactory.reload();
		site = ECommSiteFactory.getECommSiteById(site.getId());
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(1, null);
		LinkedHashMap<Integer, Long> barcodes = new LinkedHashMap<>();
		barcodes.put(1, 12345678905L);
		// One sku, barcode 12345678905 keyed 1, cost 10.0 and a null retail.
		item = HBItem.createAndSave(db, 1, productType, brand.getId(), "Torch Lighter", 1, 10.0, null, markups, barcodes,
				new LinkedHashMap<>(), true, 12);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void anItemIsExportedToTheOnlineStore() {
		// unpaid: the online store is not reached
		assertTrue(new WooCommerceAPI(site).productSync(item, 1).getId() == null);
		assertTrue(shop.records("products").isEmpty());

		ModuleTestStore.pay(MODULE_ONLINE_STORE);
		WooCommerceAPI woo = new WooCommerceAPI(site);
		// The sync mode comes from the site's rules for this item; the unpaid call above passed 1
		// directly.
		int howToSync = site.allowItemOnWebsite(item);
		SyncResult result = woo.productSync(item, howToSync);

		// On failure the message shows the sync result's notes.
		assertNotNull(result.getId(), String.valueOf(result.getNotes()));
		ObjectNode product = shop.records("products").get(result.getId());
		assertEquals("Torch Lighter", product.get("name").asText());
		HBItem saved = SmokeUtils.getDB().itemGetFromId(item.getId());
		// The reloaded item keeps the store's product id per site id.
		assertEquals(result.getId(), saved.getWooCommerceId(site.getId()));
		// one variation for the single, its sku naming the item and the item sku
		ObjectNode variation = shop.records("products/" + result.getId() + "/variations").values().iterator().next();
		// Variation skus are "item id|master sku id", e.g. item 1 with sku 1 gives "1|1"; order
		// tests build order line skus the same way.
		assertEquals(item.getId() + "|" + saved.getMasterSku().getId(), variation.get("sku").asText());
		assertEquals(saved.getMasterSku().getRetail(), variation.get("regular_price").asDouble(), 0.001);
	}
}
