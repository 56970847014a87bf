/*
 * Checks the pricing update dialog against a test store. A catalogue item is downloaded straight
 * into the store with `downloadToStoreX`, then its catalogue cost, count or box barcode is
 * changed. The dialog is built on the Swing event thread, its private `load` and
 * `applyPriceUpdates` are run through `press`, and the store's master sku is read back afterwards.
 * Both tests share the store and both databases, which are dropped after the last test.
 */
package com.solvitor.smoke.pos.masterDatabase.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;

import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The pricing updates from the master catalogue: the store's active items whose box cost or
 * count differs from the catalogue are listed, and applying them to the selected rows brings the
 * store's master sku in line, after which nothing is left to update.
 */
public class DialogMasterDatabaseUpdatePricingTest {

	private static DatabaseAccessLocal db;
	private static DatabaseAccessGlobal dbG;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("masterpricing");
		ModuleTestStore.stopClosingModalDialogs();
		db = SmokeUtils.getDB();
		dbG = SmokeUtils.getDatabaseGlobal();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Passes no answers and returns the text of every message box the action showed; the first
	 * test expects none.
	 */
	private static List<String> press(Object screen, String name) throws Exception {
		return ScreenAnswers.answerAll(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> Register.call(screen, name));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	void catalogueCostAndCountAreAppliedToTheStoresItems() throws Exception {
		MasterBrand brand = new MasterBrand(null, "Oliva", DateTime.now(), null, null, null, null, null, null, true, "OLIVA");
		brand.updateOrInsert(dbG);
		// The catalogue box: 10 cigars at 150.0, sku OV-M, no barcodes.
		MasterItem mi = new MasterItem(null, null, "Serie V Melanio", brand.getId(), 10, 150.0, null, "OV-M", null, null, null, null, true,
				DateTime.now(), true);
		mi.updateOrInsert(dbG);
		// downloaded into the store as the browser does, and put on sale
		LinkedList<MasterItem> items = new LinkedList<MasterItem>();
		items.add(mi);
		// Each download is expected to return null; any other return fails the test before the
		// dialog is opened.
		assertNull(mi.downloadToStoreX(db, ModuleTestStore.owner().getId(), null, true, true, true, true, true, true, true, true, true, false));
		HBItem item = db.itemGet("select * from cigar where masterItemId = ?", mi.getId(), null);
		// The item must be active, since the listed items are the store's active ones.
		assertEquals(true, item.isActive());

		// the catalogue's box goes up in price and down in count
		mi.setItemCost(172.0);
		mi.setItemsPerSku(8);
		mi.updateOrInsert(dbG);

		DialogMasterDatabaseUpdatePricing[] d = new DialogMasterDatabaseUpdatePricing[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new DialogMasterDatabaseUpdatePricing(ModuleTestStore.owner(), null));
		press(d[0], "load");
		HBTable table = Screens.field(d[0], "tableItems");
		// One row: the single item whose cost and count now differ from the catalogue.
		assertEquals(1, table.getRowCount());

		// every row selected: applied without the warning
		SwingUtilities.invokeAndWait(() -> table.selectAll());
		List<String> shown = press(d[0], "applyPriceUpdates");
		// With every row selected no box is shown, so the list is empty.
		assertEquals(0, shown.size(), shown.toString());
		HBItem updated = db.itemGetFromId(item.getId());
		assertEquals(172.0, updated.getMasterSku().getCost(), 0.001);
		assertEquals(8, updated.getMasterSku().getItemsPerSku());
		// Applied rows leave the table, so a reload would find nothing to update.
		assertEquals(0, table.getRowCount());
		// Applying records the time of the last pricing update in a property.
		assertNotNull(SMoKEProperties.getDateTimeValueNullIfMissing("PROPERTY_ITEM_PRICING_LAST_UPDATE"));
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}

	@Test
	void aCatalogueBoxBarcodeAlreadyOnAnotherItemStaysThere() throws Exception {
		MasterBrand brand = new MasterBrand(null, "Padron", DateTime.now(), null, null, null, null, null, null, true, "PADRON");
		brand.updateOrInsert(dbG);
		// The holder owns box barcode 711111111111 in the catalogue before the conflicting item is
		// changed.
		MasterItem holder = new MasterItem(null, null, "1964 Robusto", brand.getId(), 20, 180.0, null, "P64R", 711111111111L, null, null, null, true,
				DateTime.now(), true);
		holder.updateOrInsert(dbG);
		MasterItem mi = new MasterItem(null, null, "1926 No. 9", brand.getId(), 10, 250.0, null, "P26N", null, null, null, null, true,
				DateTime.now(), true);
		mi.updateOrInsert(dbG);
		// The holder is downloaded first, so its master sku is the one the barcode points to in
		// the store.
		assertNull(holder.downloadToStoreX(db, ModuleTestStore.owner().getId(), null, true, true, true, true, true, true, true, true, true, false));
		assertNull(mi.downloadToStoreX(db, ModuleTestStore.owner().getId(), null, true, true, true, true, true, true, true, true, true, false));
		Integer holderSku = db.itemGet("select * from cigar where masterItemId = ?", holder.getId(), null).getMasterSku().getId();
		assertEquals(holderSku, db.getIntegerResult("select itemSkuId from itemskubarcode where barcode = ?", 711111111111L));

		// the catalogue gives the other item the same box barcode along with a new cost
		mi.setManfBarcode(711111111111L);
		mi.setItemCost(260.0);
		mi.updateOrInsert(dbG);

		DialogMasterDatabaseUpdatePricing[] d = new DialogMasterDatabaseUpdatePricing[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new DialogMasterDatabaseUpdatePricing(ModuleTestStore.owner(), null));
		press(d[0], "load");
		HBTable table = Screens.field(d[0], "tableItems");
		SwingUtilities.invokeAndWait(() -> table.selectAll());
		press(d[0], "applyPriceUpdates");
		// The new cost of 260.0 is applied to the second item's master sku.
		assertEquals(260.0, db.itemGet("select * from cigar where masterItemId = ?", mi.getId(), null).getMasterSku().getCost(), 0.001);
		// The barcode still points to the holder's sku, not to the item being updated.
		assertEquals(holderSku, db.getIntegerResult("select itemSkuId from itemskubarcode where barcode = ?", 711111111111L));
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
