/*
 * Saves a product type with online store options for pricing (mode 2, discount 0.1) and quantity
 * on hand (mode 2, manual value 5). It then opens the type in its edit dialog and saves it
 * unchanged. The test reloads the type cache from the database and checks that the four options
 * are still the same. The dialog is built and saved on the Swing event thread, and the result of
 * the save is passed back through an array.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Editing a product type: saving it again keeps the online store options it was stored with.
 */
public class DialogProductTypeEditTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("producttypeedit");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void savingAgainKeepsTheOnlineStoreOptions() throws Exception {
		// Reloads the cache first, so the type's save and the later lookup by id both start from
		// the store's current types.
		ProductType.reload(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		// online: store pricing less 10 %, and a manually set QOH of 5
		productType.setOnlineStoreConfigurationRetailPricing(2);
		productType.setOnlineStoreConfigurationRetailPricingDiscount(0.1);
		productType.setOnlineStoreConfigurationQOH(2);
		productType.setOnlineStoreConfigurationQOHManualSetQOH(5);
		productType.updateOrInsert(db);
		// Without this reload, getProductTypeFromId would not see the type just inserted.
		ProductType.reload(db);
		boolean[] saved = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			DialogProductTypeEdit d = new DialogProductTypeEdit(user, ProductType.getProductTypeFromId(productType.getId()));
			saved[0] = d.saveProductType(false);
			d.dispose();
		});
		assertTrue(saved[0]);
		// Reloads again so the checks read what the dialog wrote, not the object cached before the
		// save.
		ProductType.reload(db);
		ProductType stored = ProductType.getProductTypeFromId(productType.getId());
		assertEquals(2, stored.getOnlineStoreConfigurationRetailPricing());
		assertEquals(0.1, stored.getOnlineStoreConfigurationRetailPricingDiscount(), 0.001);
		assertEquals(2, stored.getOnlineStoreConfigurationQOH());
		assertEquals(5, stored.getOnlineStoreConfigurationQOHManualSetQOH());
	}
}
