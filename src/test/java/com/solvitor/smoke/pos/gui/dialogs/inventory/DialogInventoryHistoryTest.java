/*
 * Tests DialogInventoryHistory against inventory counts saved straight to the sales test store.
 * One test opens the history from the admin tool with no item chosen and checks that its table
 * lists the counts just saved. The other test saves a count entry that already carries a tag link.
 * It selects that count's row, runs the tag action, chooses a second tag in the selector, and
 * checks that the entry keeps both tags. Both tests share one store for the whole class, so each
 * test asserts only on the records it created.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTagSelector;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.SubScreens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Inventory History (DialogInventoryHistory) opened from the dashboard, with no item chosen.
 */
public class DialogInventoryHistoryTest {

	/**
	 * One store is built for the whole class and dropped after the last test.
	 */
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
		// The access level is set only on the object in memory; it is not saved here.
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		ItemSku cutter = ReportSales.item("Cutter", 2.0, 5.0);
		ItemSku torch = ReportSales.item("Torch", 4.0, 9.0);
		// two counts, as DialogInventoryManagement applies them, each of one item
		Inventory first = new Inventory(owner.getId(), "[Inventory Management|ADJUSING INVENTORY ON 1 ITEMS]\nshelf");
		first.updateOrInsert(ReportSales.db);
		// In each entry the last number equals the second minus the first, for example 99 − 100 =
		// −1 here and 98 − 100 = −2 below.
		new InventoryEntry(null, cutter.getItemId(), first.getId(), 100, 99, -1).updateOrInsert(ReportSales.db);
		Inventory second = new Inventory(owner.getId(), "[Inventory Management|ADJUSING INVENTORY ON 1 ITEMS]\nback room");
		second.updateOrInsert(ReportSales.db);
		new InventoryEntry(null, torch.getItemId(), second.getId(), 100, 98, -2).updateOrInsert(ReportSales.db);

		// the Inventory History button of the admin tools (MiscFunctions.viewInventoryHistory): the last month, no item
		List<Integer> listed = new ArrayList<Integer>();
		// whenShown runs the admin tool's action and collects the table's ids once the history
		// dialog appears. The lambda cannot throw checked exceptions, so a failure from
		// Screens.field is wrapped.
		ScreenAnswers.whenShown(() -> MiscFunctions.viewInventoryHistory(owner), DialogInventoryHistory.class, d -> {
			try {
				listed.addAll(((HBTable) Screens.field(d, "tableInventory")).getIdsFromObjects());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			d.dispose();
		});
		// containsAll is used instead of equality because the store is shared: the other test's
		// count can also fall in the last month, depending on test order.
		assertTrue(listed.containsAll(Arrays.asList(first.getId(), second.getId())), listed.toString());
	}

	/** Tag: the highlighted count's entries get the tag chosen and keep the tags they had. */
	@Test
	void taggingAnEntryKeepsItsOtherTags() throws Exception {
		HBUser owner = ReportSales.user("M8", "Mia");
		// As in the first test, the access level is set without saving the user.
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		ItemSku humidor = ReportSales.item("Humidor", 40.0, 90.0);
		Inventory count = new Inventory(owner.getId(), "[Inventory Management|ADJUSING INVENTORY ON 1 ITEMS]\ndisplay");
		count.updateOrInsert(ReportSales.db);
		InventoryEntry entry = new InventoryEntry(null, humidor.getItemId(), count.getId(), 100, 97, -3);
		// The entry has to be saved first so it has the id that the tag link refers to.
		entry.updateOrInsert(ReportSales.db);
		// two tags, saved as the tag selector saves them; the entry has the second from an earlier tagging
		Tag damaged = new Tag(null, "Damaged", "", 5, false);
		damaged.updateOrInsert(ReportSales.db);
		Tag recount = new Tag(null, "Recount", "", 5, false);
		recount.updateOrInsert(ReportSales.db);
		SMoKEMetaData.addTag(damaged);
		SMoKEMetaData.addTag(recount);
		// This link makes Recount the entry's existing tag, the one the tagging must keep.
		new TagLink(null, entry.getId(), recount.getId(), recount.getTag()).updateOrInsert(ReportSales.db);
		// the next link's id is the Recount tag's id, as link and tag ids meet in a young store
		ReportSales.db.executeUpdateOrDelete("alter table taglink auto_increment = " + recount.getId());

		DialogInventoryHistory[] d = new DialogInventoryHistory[1];
		// The dialog covers the last month up to now, with a null item and false as its last two
		// arguments.
		SwingUtilities.invokeAndWait(() -> d[0] = new DialogInventoryHistory(owner, new DateTime().minusMonths(1), new DateTime(), null, false));
		HBTable inventories = Screens.field(d[0], "tableInventory");
		// The row is found by the count's id, because other counts in the shared store can come
		// before it. indexOf gives −1 if the count is missing, and selecting row −1 throws.
		int row = inventories.getIdsFromObjects().indexOf(count.getId());
		SwingUtilities.invokeAndWait(() -> inventories.setRowSelectionInterval(row, row));
		// tagInventory works on the selected row. In the selector, the Damaged row is selected by
		// its id and ok is run, as a click would.
		ScreenAnswers.whenShown(SubScreens.call(d[0], "tagInventory"), DialogTagSelector.class, selector -> {
			try {
				HBTable tags = Screens.field(selector, "tableTag");
				tags.setRowSelectionInterval(tags.getIdsFromObjects().indexOf(damaged.getId()), tags.getIdsFromObjects().indexOf(damaged.getId()));
				SubScreens.call(selector, "ok").run();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// the entry's Tags column
		InventoryEntry tagged = ((Inventory) inventories.getObject(row)).getEntriesUsingItemIdAsKey().get(humidor.getItemId());
		// Comparing sets of tag ids ignores order and duplicate links. It fails if either tag is
		// missing or if any other tag is linked to the entry.
		assertEquals(Set.of(recount.getId(), damaged.getId()), tagged.getTags().values().stream().map(TagLink::getTagId).collect(Collectors.toSet()));
		// The dialog is disposed on the event thread, and the test waits for it.
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
