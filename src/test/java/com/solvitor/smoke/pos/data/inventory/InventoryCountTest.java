package com.solvitor.smoke.pos.data.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBDamagedItem;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemInventoryNumbers;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Inventory: a count applied the way DialogInventoryManagement applies it, a damaged item taken
 * out of stock, and the quantity-on-hand rules they rest on.
 */
public class InventoryCountTest {

	/**
	 * Shared by all tests, together with the user, brand and product type made in setUp.
	 */
	private static DatabaseAccessLocal db;
	private static HBUser user;
	private static Brand brand;
	private static ProductType productType;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("inventory");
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

	/**
	 * Builds a case of 12 costing 24.00 with a single sku priced from it. The item is kept in
	 * inventory, and its opening quantity on hand is qoh.
	 */
	private static HBItem item(String name, int qoh) throws Exception {
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(12, null);
		markups.put(1, null);
		return HBItem.createAndSave(db, user.getId(), productType, brand.getId(), name, 12, 24.0, null, markups, new LinkedHashMap<>(),
				new LinkedHashMap<>(), true, qoh);
	}

	@Test
	void countAnItemThenWriteOffADamagedOne() throws Exception {
		HBItem item = item("Lighter", 48);
		// Waits over a second so the count's entries are dated after the item's opening count.
		Thread.sleep(1100);
		// the count finds 45: applied as DialogInventoryManagement.applyInventory does
		HBItemInventoryNumbers counted = HBItem.getInventoryObject(db, item.getId());
		// The original quantity is the opening 48 given at creation.
		assertEquals(48, (int) counted.getQOHOriginal());
		counted.setQOHAddOn(45);
		Inventory inventory = new Inventory(user.getId(), "[Inventory Management|ADJUSING INVENTORY ON 1 ITEMS]\nshelf count");
		inventory.updateOrInsert(db);
		// Marks the item counted; the check below reads it back from the database.
		db.itemSetInventoryComplete(counted.getItemId());
		new InventoryEntry(null, counted.getItemId(), inventory.getId(), counted.getQOHOriginal(), counted.getQOHUpdated(),
				counted.getQOHDifference()).updateOrInsert(db);
		assertEquals(-3, (int) counted.getQOHDifference());
		// The inventory entry now sets the quantity on hand: 48 − 3 = 45.
		assertEquals(45, new QOH(item.getId(), null).getQOH());
		assertTrue(db.itemGetFromId(item.getId()).isInventoryComplete());

		// one single found broken, saved as DialogDamagedItemEditor saves it
		ItemSku single = db.itemGetFromId(item.getId()).getTransactionSku(true);
		// One single sku of 1 item, at the single's cost.
		HBDamagedItem damaged = new HBDamagedItem(null, user.getId(), new DateTime(), item.getId(), single.getId(), 1, single.getPackagingType(),
				single.getCost(), 1, 1, "cracked case", false, null, null, null, null, "");
		damaged.setId(db.damagedItemUpdateOrInsert(damaged));
		// Saving the damaged item takes its 1 item off stock: 45 − 1 = 44.
		assertEquals(44, new QOH(item.getId(), null).getQOH());
	}

	@Test
	void damagedBoxesAreValuedAtTheBoxCost() throws Exception {
		HBItem item = item("Humidor Case", 36);
		// two boxes of 12 found crushed, saved as DialogDamagedItemEditor saves them: 2 skus, 24 items
		ItemSku box = db.itemGetFromId(item.getId()).getMasterSku();
		// The case sku holds 12 items, so 2 skus make 24 items, each sku valued at its 24.00 cost.
		HBDamagedItem damaged = new HBDamagedItem(null, user.getId(), new DateTime(), item.getId(), box.getId(), 12, box.getPackagingType(),
				box.getCost(), 2, 24, "crushed", false, null, null, null, null, "");
		damaged.setId(db.damagedItemUpdateOrInsert(damaged));
		// the value the damaged items viewer adds up: 2 boxes at 24.00
		assertEquals(48.0, db.damagedItemGet(null, item.getId(), null).getFirst().getTotal(), 0.001);
	}

	@Test
	void quantityOnHandStartsFromTheLastCountAndAddsLaterCorrections() throws Exception {
		HBItem item = item("Torch", 10);
		// The two sleeps put afterCreation strictly between the opening count and the first
		// adjustment.
		Thread.sleep(1100);
		DateTime afterCreation = new DateTime();
		Thread.sleep(1100);
		// a quick adjustment (QOH.setNewQOH) from 10 to 7, then from 7 to 12
		QOH.setNewQOH(db, new DateTime(), user.getId(), "found in back", item.getId(), 10, 7);
		assertEquals(7, new QOH(item.getId(), null).getQOH());
		Thread.sleep(1100);
		QOH.setNewQOH(db, new DateTime(), user.getId(), "found in back", item.getId(), 7, 12);
		assertEquals(12, new QOH(item.getId(), null).getQOH());
		// as of a moment before the adjustments, the opening count stands
		assertEquals(10, new QOH(item.getId(), afterCreation).getQOH());
		// counted from an earlier count passed in, the later correction is added to it
		QOH fromOpening = new QOH(item.getId(), db.getLastInventoryEntryForItem(item.getId(), afterCreation), null);
		assertEquals(10, fromOpening.getLastKnownQOH());
		assertEquals(2, fromOpening.getManualAdjustments());
		// an item not kept in inventory has none on hand
		HBItem stored = db.itemGetFromId(item.getId());
		// Once doInventory is off, the quantity on hand reads 0 whatever entries exist.
		stored.setDoInventory(false);
		stored.updateOrInsert(db);
		assertEquals(0, new QOH(item.getId(), null).getQOH());

		// an item never counted gets the system's zero count at the start of the first year of sales
		// (an item saved as the find-item panel first saves it)
		HBItem never = new HBItem();
		never.setBrandId(brand.getId());
		never.setProductType(db, productType.getId());
		never.setName("Flint");
		never.updateOrInsert(db);
		QOH fresh = new QOH(never.getId(), null);
		assertEquals(0, fresh.getQOH());
		assertEquals(SmokeUtils.getFirstYearOfSales(), fresh.getStartDate().getYear());
		// No stored entry exists before the first year of sales, so the zero count seen above is
		// not a saved row.
		assertNull(db.getLastInventoryEntryForItem(never.getId(), new DateTime(SmokeUtils.getFirstYearOfSales() - 1, 1, 1, 0, 0)));
	}
}
