package com.solvitor.smoke.pos.gui.dialogs.inventory;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Inventory History (DialogInventoryHistory) opened from the dashboard, with no item chosen.
 */
public class DialogInventoryHistoryTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("inventoryhistory");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void theDashboardListsTheCountsOfEveryItem() throws Exception {
		// the shop's owner: the admin access level DialogOwnerSetup gives the owner
		HBUser owner = ReportSales.user("M9", "Max");
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		ItemSku cutter = ReportSales.item("Cutter", 2.0, 5.0);
		ItemSku torch = ReportSales.item("Torch", 4.0, 9.0);
		// two counts, as DialogInventoryManagement applies them, each of one item
		Inventory first = new Inventory(owner.getId(), "[Inventory Management|ADJUSING INVENTORY ON 1 ITEMS]\nshelf");
		first.updateOrInsert(ReportSales.db);
		new InventoryEntry(null, cutter.getItemId(), first.getId(), 100, 99, -1).updateOrInsert(ReportSales.db);
		Inventory second = new Inventory(owner.getId(), "[Inventory Management|ADJUSING INVENTORY ON 1 ITEMS]\nback room");
		second.updateOrInsert(ReportSales.db);
		new InventoryEntry(null, torch.getItemId(), second.getId(), 100, 98, -2).updateOrInsert(ReportSales.db);

		// the Inventory History button of the admin tools (MiscFunctions.viewInventoryHistory): the last month, no item
		List<Integer> listed = new ArrayList<Integer>();
		ScreenAnswers.whenShown(() -> MiscFunctions.viewInventoryHistory(owner), DialogInventoryHistory.class, d -> {
			try {
				listed.addAll(((HBTable) Screens.field(d, "tableInventory")).getIdsFromObjects());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			d.dispose();
		});
		assertTrue(listed.containsAll(Arrays.asList(first.getId(), second.getId())), listed.toString());
	}
}
