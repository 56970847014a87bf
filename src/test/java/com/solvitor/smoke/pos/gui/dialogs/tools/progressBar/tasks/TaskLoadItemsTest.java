/*
 * Checks that the zero-stock filter keeps a brand's items that have no stock out of a table built
 * from the master-database item metadata. setUp creates a test store, an "Acme" brand and a
 * "Cigars" product type with the cigar metadata profile, then reloads the product types. The item
 * helper creates and saves one item of that brand and type with a given stock. The test runs the
 * task's doInBackground on the Swing event thread and reads the table once that thread is done.
 * The database is dropped after all tests.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Loading a brand's items into the master database mesher's table, with its filters as
 * DialogLocalItemBrowser hands them to the task.
 */
public class TaskLoadItemsTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;
	private static Brand brand;
	private static ProductType productType;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("loaditems");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		productType = new ProductType();
		productType.setActive(true);
		productType.setName("Cigars");
		productType.setMarkupToMSRP(0.5);
		productType.setProductTypeMetaDataProfile(Constants.SYSTEM_PRODUCT_TYPE_CIGARX);
		productType.updateOrInsert(db);
		// Reloaded after the insert, so the loaded product types include the new Cigars type.
		ProductType.reload(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	private static HBItem item(String name, int qoh) throws Exception {
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(12, null);
		markups.put(1, null);
		// The last argument is the starting stock, so each call decides whether the item should
		// pass the zero-stock filter.
		return HBItem.createAndSave(db, user.getId(), productType, brand.getId(), name, 12, 24.0, null, markups, new LinkedHashMap<>(),
				new LinkedHashMap<>(), true, qoh);
	}

	@Test
	void ignoringZeroStockLeavesOutTheBrandsItemsWithNone() throws Exception {
		HBItem stocked = item("Lighter", 5);
		item("Ash Tray", 0);
		HBTable[] table = new HBTable[1];
		// invokeAndWait builds the table and runs the task on the event thread, and blocks the
		// test until both are finished, so the asserts see the filled table.
		SwingUtilities.invokeAndWait(() -> {
			int type = HBItem.MDI_ITEM_MASTER_DB;
			table[0] = new HBTable(HBItem.getMetaData(user, null, type));
			// the brand chosen, linked and unlinked shown, active only, "Ignore <= 0 QOH" ticked
			new TaskLoadItems(table[0], brand, null, type, null, true, true, false, true, false, null, true, null).doInBackground();
		});
		// Two items were created: "Lighter" with stock 5 is kept and "Ash Tray" with stock 0 is
		// left out, which leaves one row.
		assertEquals(1, table[0].getRowCount());
		assertEquals(stocked.getId(), ((HBItem) table[0].getObject(0)).getId());
	}
}
