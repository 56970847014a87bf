/*
 * Checks how the item transactions screen carries the last stock count up to the start of its
 * range. A test store with one brand and one product type is made once. The test creates an item,
 * records a shelf count of 12 two days back and one damaged unit yesterday, then opens the screen
 * for today and reads three labels by field name.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBDamagedItem;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.LinkedHashMap;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An item's transactions between two dates, with the stock expected from its last count.
 */
public class DialogTransactionsForItemTest {

	/**
	 * These are shared by every test and set once in setUp, so all tests write into the same store
	 * database.
	 */
	private static DatabaseAccessLocal db;
	private static HBUser user;
	private static Brand brand;
	private static ProductType productType;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("itemtransactions");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aCountFromBeforeTheStartDayIsCarriedUpToIt() throws Exception {
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(12, null);
		markups.put(1, null);
		HBItem item = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter", 12, 24.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), true, 0);
		// counted 12 two days ago, one found broken yesterday
		Inventory count = new Inventory(new DateTime().minusDays(2), user.getId(), "shelf count");
		count.updateOrInsert(db);
		// The count's line for this item is saved after the count itself, whose id it needs. It
		// records 12 for the item.
		new InventoryEntry(null, item.getId(), count.getId(), 0, 12, 12).updateOrInsert(db);
		// The item is read back from the database to get one of its skus, whose id, packaging and
		// cost the damaged record takes.
		ItemSku single = db.itemGetFromId(item.getId()).getTransactionSku(true);
		HBDamagedItem damaged = new HBDamagedItem(null, user.getId(), new DateTime().minusDays(1), item.getId(), single.getId(), 1,
				single.getPackagingType(), single.getCost(), 1, 1, "cracked case", false, null, null, null, null, "");
		// The database call returns the new id, which is set on the object.
		damaged.setId(db.damagedItemUpdateOrInsert(damaged));

		// today's transactions
		DialogTransactionsForItem[] d = new DialogTransactionsForItem[1];
		// Today is both start and end, so the count and the damage both fall before the range and
		// must be carried up to it.
		SwingUtilities.invokeAndWait(() -> d[0] = new DialogTransactionsForItem(user, new DateTime(), new DateTime(), null, item));
		// The labels give 12 counted minus 1 damaged between the count and the start day, which is
		// 11 as the last known stock and as the starting inventory.
		assertEquals("1", ((HBLabel) Screens.field(d[0], "lblLastKnownInventoryLastKnowStartingDamagedItems")).getText());
		assertEquals("11", ((HBLabel) Screens.field(d[0], "lblLastKnownInventoryLastKnowStartingInventory")).getText());
		assertEquals("11", ((HBLabel) Screens.field(d[0], "lblStartingInventory")).getText());
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
