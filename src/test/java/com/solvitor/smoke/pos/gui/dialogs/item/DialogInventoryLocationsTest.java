/*
 * Builds backstock inventory locations through the location editor, scans an item's barcode into
 * one cell, and checks what the location screens and the database report. It also checks the
 * editor's rules on unique names and abbreviations. One store, its owner and an Accessories item
 * with a single barcode are made once and shared by all three tests. Locations saved in one test
 * therefore remain for the others. Editors run on the Swing event thread through invokeAndWait,
 * and refusals are recognised from the messages the store's dialog closer gathered.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.InventoryLocation;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Inventory locations: a backstock location with a column and a row made through the location
 * editor, an item's box scanned into the cell, the location grid counting it, and the editor
 * refusing a name or abbreviation another location already has.
 */
public class DialogInventoryLocationsTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;
	private static HBItem item;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("locations");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
		// Both maps are keyed 10, the same value passed to createAndSave. The barcode is the one
		// the cell test later scans.
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(10, null);
		LinkedHashMap<Integer, Long> barcodes = new LinkedHashMap<>();
		barcodes.put(10, 4012345678901L);
		item = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter Case", 10, 20.0, null, markups, barcodes,
				new LinkedHashMap<>(), false, 0);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * True when any gathered message contains the text. This is a substring match over every
	 * message so far, not just those from the current test.
	 */
	private static boolean closed(String message) {
		return ModuleTestStore.CLOSED_MESSAGES.stream().anyMatch(m -> m.contains(message));
	}

	/** Saves a new location, column (type 1) or row (type 2) through the editor; null when refused. */
	private static InventoryLocation save(int typeId, InventoryLocation linked, String nameLong, String nameShort) throws Exception {
		InventoryLocation[] saved = new InventoryLocation[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				// A new location with no id, of the given type, linked to linked's id when there
				// is one, and of the backstock kind. The names are typed in afterwards, as a user
				// would type them.
				DialogInventoryLocationEdit d = new DialogInventoryLocationEdit(user, new InventoryLocation(null, "", "", "", typeId,
						linked == null ? null : linked.getId(), true, InventoryLocation.INVENTORY_TYPE_BACKSTOCK, 0));
				((HBTextField) Screens.field(d, "txtNameLong")).setText(nameLong);
				((HBTextField) Screens.field(d, "txtNameShort")).setText(nameShort);
				d.save();
				// A refused save leaves the id null, and this turns it into a null result.
				saved[0] = d.getInventoryLocation().getId() == null ? null : d.getInventoryLocation();
				d.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return saved[0];
	}

	@Test
	void setUpABackstockLocationAndScanABoxIntoACell() throws Exception {
		// The location is saved first, so that the column and row can be linked to its id.
		InventoryLocation location = save(InventoryLocation.TYPE_LOCATION, null, "Back Room", "BR");
		InventoryLocation column = save(InventoryLocation.TYPE_COLUMN, location, "Shelf A", "A");
		InventoryLocation row = save(InventoryLocation.TYPE_ROW, location, "Level 1", "1");
		assertNotNull(row);

		// added[0] holds the first scan's result and added[1] the repeat's.
		boolean[] added = new boolean[2];
		List<String> grid = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogInventoryLocationItemSkuList cell = new DialogInventoryLocationItemSkuList(user, location, column, row);
				JTextField scan = Screens.field(cell, "textField");
				// The first scan carries a trailing [CR] and is still accepted; the repeat scan
				// has no [CR].
				scan.setText("4012345678901[CR]");
				added[0] = cell.addCigarFromBarcode();
				// the same box again is refused
				scan.setText("4012345678901");
				added[1] = cell.addCigarFromBarcode();
				cell.dispose();
				// the backstock locations screen, opened for picking a place
				DialogInventoryLocations screen = new DialogInventoryLocations(user, InventoryLocation.INVENTORY_TYPE_BACKSTOCK);
				grid.add(((HBLabel) Screens.field(screen, "lblInventoryLocations")).getText());
				grid.add(String.valueOf(((HBTable) Screens.field(screen, "tableRowsColumns")).getRowCount()));
				screen.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(added[0]);
		assertFalse(added[1]);
		assertTrue(closed("This item has already been set to this location."));
		assertTrue(grid.get(0).contains("Back Room Configuration [1 Columns & 1 Rows]"), grid.get(0));
		assertEquals("1", grid.get(1));
		// The master sku's stored place reads as the abbreviations of location, column and row:
		// BR, then A, then 1.
		InventoryLocationForItemSku stored = db.inventoryLocationsForItemSku(item.getMasterSku().getId(), InventoryLocation.INVENTORY_TYPE_BACKSTOCK).get(0);
		assertEquals("BR | A - 1", stored.getInventoryLocation());
		// A location's items are keyed by column and row through buildKey, and this cell holds
		// only the master sku.
		assertEquals(List.of(item.getMasterSku().getId()), db.inventoryLocationGetItemSkuIds(location).get(InventoryLocationForItemSku.buildKey(column.getId(), row.getId())));
	}

	@Test
	void namesAndAbbreviationsMustBeUniqueWhereTheyAreShown() throws Exception {
		InventoryLocation store = save(InventoryLocation.TYPE_LOCATION, null, "Store Room", "SR");
		// Refused because the name matches Store Room when case is ignored.
		assertNull(save(InventoryLocation.TYPE_LOCATION, null, "store room", "SR2"));
		// Refused because SR is already Store Room's abbreviation.
		assertNull(save(InventoryLocation.TYPE_LOCATION, null, "Spare Room", "SR"));
		assertTrue(closed("Another location already has that name."));
		assertTrue(closed("Another location already has that abbreviation."));
		// a column's name only has to differ from the other columns and rows of its location
		assertNotNull(save(InventoryLocation.TYPE_COLUMN, store, "Shelf A", "A"));
		// Refused even though this is a row, because A already belongs to Shelf A, a column of the
		// same location.
		assertNull(save(InventoryLocation.TYPE_ROW, store, "Level 9", "A"));
		InventoryLocation cellar = save(InventoryLocation.TYPE_LOCATION, null, "Cellar", "CE");
		// Shelf A with A is accepted again, because it sits under a different location.
		assertNotNull(save(InventoryLocation.TYPE_COLUMN, cellar, "Shelf A", "A"));
	}

	@Test
	void theLocatorToolOpensWhereNoDisplayLocationIsSetUp() throws Exception {
		DialogInventoryLocations[] screen = new DialogInventoryLocations[1];
		SwingUtilities.invokeAndWait(() -> screen[0] = new DialogInventoryLocations(user, InventoryLocation.INVENTORY_TYPE_DISPLAY));
		int[] locations = new int[1];
		// quickEditLocation runs on the event thread. whenShown hands over the locator tool once
		// it appears, and the tool is hidden after its list is counted.
		ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> screen[0].quickEditLocation()), DialogInventoryLocationLocatorTool.class, tool -> {
			try {
				locations[0] = ((HBComboBox<?>) Screens.field(tool, "cboLocations")).getItemCount();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			tool.setVisible(false);
		});
		// No display location exists in this store, so the tool's list is empty.
		assertEquals(0, locations[0]);
		screen[0].dispose();
	}
}
