/*
 * Checks that two item creator dialogs refuse to create an item when the master cost is blank. A
 * store, a brand and a pipe tobacco product type are made once and shared by both tests. Each test
 * fills a creator on the Swing event thread through createWithBlankCost. It then expects a new
 * message among those the store closed, and no item with that name in the database.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The item creators: Create with a blank master cost shows the problem and saves no item.
 */
public class DialogItemCreatorTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;
	private static Brand brand;
	private static ProductType productType;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("itemcreator");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType.reload(db);
		productType = new ProductType();
		productType.setActive(true);
		productType.setName("Pipe Tobacco");
		productType.setMarkupToMSRP(0.5);
		productType.setProductTypeMetaDataProfile(Constants.SYSTEM_PRODUCT_TYPE_PIPE_TOBACCO);
		productType.updateOrInsert(db);
		// The product types are reloaded again after the save, so the reload includes the new
		// type.
		ProductType.reload(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** Fills the name and brand as a user does, blanks the master cost and presses Create. */
	private static void createWithBlankCost(Object creator, String name) throws Exception {
		((HBTextField) Screens.field(creator, "txtName")).setText(name);
		// The brand box is filled through Brand.setToTextBox with the brand object rather than
		// with typed text.
		Brand.setToTextBox((JTextField) Screens.field(creator, "txtBrand"), brand);
		((HBTextField) Screens.field(creator, "txtMasterSkuCost")).setText("");
		// create is called on the concrete class. Any object that is not the pipe tobacco creator
		// is cast to the manual retail creator, and a different class fails that cast.
		if (creator instanceof DialogItemCreator_PipeTobacco) {
			((DialogItemCreator_PipeTobacco) creator).create();
		} else {
			((DialogItemCreator_ItemGenericManuallySetRetail) creator).create();
		}
	}

	@Test
	void manuallySetRetailWithABlankCostSavesNoItem() throws Exception {
		// The count of messages closed so far. A larger count afterwards shows that Create raised
		// a message.
		int before = ModuleTestStore.CLOSED_MESSAGES.size();
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogItemCreator_ItemGenericManuallySetRetail d = new DialogItemCreator_ItemGenericManuallySetRetail(user, true);
				((HBComboBox<?>) Screens.field(d, "cboProductType")).setSelectedHBObjectId(productType.getId());
				createWithBlankCost(d, "Pocket Torch");
				d.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(ModuleTestStore.CLOSED_MESSAGES.size() > before, ModuleTestStore.CLOSED_MESSAGES.toString());
		// Counting rows by name shows that no item was saved.
		assertEquals(0, (int) db.getIntegerResult("select count(*) from item where name = ?", "Pocket Torch"));
	}

	@Test
	void pipeTobaccoWithABlankCostSavesNoItem() throws Exception {
		// Set before the creator is built; this test picks no product type on screen.
		SMoKEProperties.setValue("PROPERTY_ITEM_CREATOR_PIPE_TOBACCO_DEFAULT_PRODUCT_TYPE", productType.getId());
		int before = ModuleTestStore.CLOSED_MESSAGES.size();
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogItemCreator_PipeTobacco d = new DialogItemCreator_PipeTobacco(user);
				createWithBlankCost(d, "Cherry Blend");
				d.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(ModuleTestStore.CLOSED_MESSAGES.size() > before, ModuleTestStore.CLOSED_MESSAGES.toString());
		assertEquals(0, (int) db.getIntegerResult("select count(*) from item where name = ?", "Cherry Blend"));
	}
}
