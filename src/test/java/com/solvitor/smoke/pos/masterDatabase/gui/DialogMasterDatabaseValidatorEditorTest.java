/*
 * Checks that a brand picked in the suggestion validator's editor is written to the master item.
 * The global database of a test store gets two master brands and an item under the first, plus a
 * store's suggestion naming the second brand for the item. The editor is opened on a container
 * built from that suggestion. Then the suggested brand's row is selected, save runs on the event
 * thread, and the item is read back.
 */
package com.solvitor.smoke.pos.masterDatabase.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemSuggestion;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemSuggestionContainerForMasterItem;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The editor the suggestion validator opens on a master item: the values the stores suggested are
 * listed per field, and the ones picked are saved to the item.
 */
public class DialogMasterDatabaseValidatorEditorTest {

	/**
	 * The global database holding the master data is set once in setUp.
	 */
	private static DatabaseAccessGlobal dbG;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("validatoreditor");
		dbG = SmokeUtils.getDatabaseGlobal();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aPickedBrandSuggestionIsSavedToTheItem() throws Exception {
		MasterBrand padron = new MasterBrand(null, "Padron", DateTime.now(), null, null, null, null, null, null, true, "PADRON");
		padron.updateOrInsert(dbG);
		MasterBrand oliva = new MasterBrand(null, "Oliva", DateTime.now(), null, null, null, null, null, null, true, "OLIVA");
		oliva.updateOrInsert(dbG);
		MasterItem mi = new MasterItem(null, null, "Serie V Torpedo", padron.getId(), 20, 150.0, null, "OSVT", null, null, null, null, true, DateTime.now(), true);
		mi.updateOrInsert(dbG);
		// a store reports the item under Oliva
		MasterItemSuggestion brand = new MasterItemSuggestion(mi.getId(), ModuleTestStore.storeId(), null, DateTime.now(), MasterItemSuggestion.KEY_ITEM_BRAND, oliva.getId());
		brand.updateOrInsert(dbG);

		DialogMasterDatabaseValidatorEditor[] holder = new DialogMasterDatabaseValidatorEditor[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogMasterDatabaseValidatorEditor(ModuleTestStore.owner(), new MasterItemSuggestionContainerForMasterItem(brand)));
		DialogMasterDatabaseValidatorEditor d = holder[0];
		HBTable tableBrand = Screens.field(d, "tableBrand");
		ScreenAnswers.onEventThread(() -> {
			// Every row is scanned, and the row whose object prints as Oliva's id is selected, so
			// the pick depends on the id and not on row order.
			for (int row = 0; row < tableBrand.getRowCount(); row++) {
				if (String.valueOf(oliva.getId()).equals(tableBrand.getObject(row).toString())) {
					tableBrand.setRowSelectionInterval(row, row);
				}
			}
			// Save runs in the same event-thread task right after the selection, so nothing can
			// change the selection in between.
			d.save();
		});

		// The item is read back from the database, so the check is on the stored brand and not on
		// the object in memory.
		assertEquals(oliva.getId(), dbG.masterItemGetById(mi.getId()).getBrandId());
	}
}
