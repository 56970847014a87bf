/*
 * Builds a store with one brand, one product type and an item with one barcode. A site is then
 * created by filling in and saving DialogECommSiteEditor on the event thread, and the site factory
 * is reloaded. The test opens the item's online store details for that site, chooses Hide in
 * Online Store and presses Cancel. Through the messages ModuleTestStore records as closed, it
 * confirms the save-changes question was shown. It then checks that the dialog returns no item
 * information and that no stored row has display value 2.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.gui.settings.DialogECommSiteEditor;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.WooCommerceItemInformation;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.LinkedHashMap;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An item's online store details (the item screen's Online Store button): the settings edited for
 * the store's site, and what Cancel does with edits that were not saved.
 */
public class DialogItemDetailsOnlineStoreTest {

	/**
	 * All four are filled by setUp before the test runs.
	 */
	private static DatabaseAccessLocal db;
	private static HBUser user;
	private static HBItem item;
	private static ECommSite site;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("onlinedetails");
		// Read after ModuleTestStore.create, so it is the database that call set up.
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
		// Both maps use the key 10, the same value passed to createAndSave after the item name;
		// the markup is left null.
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(10, null);
		LinkedHashMap<Integer, Long> barcodes = new LinkedHashMap<>();
		barcodes.put(10, 4012345678901L);
		item = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter Case", 10, 20.0, null, markups, barcodes,
				new LinkedHashMap<>(), false, 0);
		// the store's site, as the sites screen's editor saves it
		ECommSite[] saved = new ECommSite[1];
		// The editor is built and saved on the event thread, and reflection exceptions from
		// Screens.field are rethrown unchecked so that invokeAndWait reports them.
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogECommSiteEditor d = new DialogECommSiteEditor(user, null);
				((HBTextField) Screens.field(d, "txtWebsiteName")).setText("Web Store");
				((HBTextField) Screens.field(d, "txtWebsiteNameShort")).setText("WEBST");
				((HBTextField) Screens.field(d, "txtWebsiteAddress")).setText("shop.example/");
				((HBTextField) Screens.field(d, "txtWooCommerceKey")).setText("ck_key");
				((HBTextField) Screens.field(d, "txtWooCommerceSecret")).setText("cs_secret");
				((HBTextField) Screens.field(d, "txtWordpressUsername")).setText("wp_user");
				((HBTextField) Screens.field(d, "txtWordpressPassword")).setText("wp_password");
				((HBCheckBox) Screens.field(d, "cbActive")).setSelected(true);
				((AbstractButton) Screens.field(d, "btnSave")).doClick();
				saved[0] = d.geteCommSite();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		site = saved[0];
		// The site must have been saved with an id, because the details dialog is opened with that
		// id.
		assertNotNull(site.getId());
		// as the sites screen does after its editor closes
		ECommSiteFactory.reload();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void cancelAsksAboutUnsavedEditsAndNoDropsThem() throws Exception {
		// Cleared so that only questions closed during this test are searched below.
		ModuleTestStore.CLOSED_MESSAGES.clear();
		WooCommerceItemInformation[] returned = new WooCommerceItemInformation[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogItemDetailsOnlineStore d = new DialogItemDetailsOnlineStore(user, site.getId(), item.getId(), item.getMasterSku().getId());
				// the item is hidden from the online store, then Cancel is pressed (the question is
				// closed unanswered, as No)
				((HBRadioButton) Screens.field(d, "rbHideInOnlineStore")).doClick();
				((HBButton) Screens.field(d, "btnCancel")).doClick();
				// Read after Cancel has run; null means the item screen receives no changes.
				returned[0] = d.getWooCommerceItemInformation();
				d.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(ModuleTestStore.CLOSED_MESSAGES.stream().anyMatch(m -> m.contains("Would you like to save these changes?")),
				ModuleTestStore.CLOSED_MESSAGES.toString());
		// the item screen is handed no change, and the stored setting is unchanged
		assertNull(returned[0]);
		// Zero rows with onlineStoreConfigurationDisplay 2 shows Cancel stored nothing with that
		// value.
		assertEquals(0, db.getIntegerResult("select count(*) from woocommerceiteminformation where onlineStoreConfigurationDisplay = 2").intValue());
	}
}
