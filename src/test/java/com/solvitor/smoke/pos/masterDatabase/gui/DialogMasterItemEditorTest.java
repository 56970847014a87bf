/*
 * Stores two brands, a master item under the first, and a store's suggestion that the item belongs
 * to the second. It then opens the editor dialog on the Swing event thread for that suggestion,
 * types the second brand's name, saves, and checks the master item's stored brand id. The setup
 * opens the test store and master database once, and all databases are dropped after the tests.
 */
package com.solvitor.smoke.pos.masterDatabase.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBTextField;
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
 * The master item editor: a store's suggestions for a master item beside its current values, and
 * the new values typed in written to the master item.
 */
public class DialogMasterItemEditorTest {

	private static DatabaseAccessGlobal dbG;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("masteritemeditor");
		ModuleTestStore.stopClosingModalDialogs();
		// Shared by every test and read only after the test store exists.
		dbG = SmokeUtils.getDatabaseGlobal();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aBrandNameTypedInBecomesTheItemsBrand() throws Exception {
		MasterBrand padron = new MasterBrand(null, "Padron", DateTime.now(), null, null, null, null, null, null, true, "PADRON");
		// Each brand is inserted before its id is read for the item and the suggestion.
		padron.updateOrInsert(dbG);
		MasterBrand fuente = new MasterBrand(null, "Arturo Fuente", DateTime.now(), null, null, null, null, null, null, true, "ARTURO FUENTE");
		fuente.updateOrInsert(dbG);
		MasterItem mi = new MasterItem(null, null, "Hemingway Classic", padron.getId(), 25, 212.5, null, "AF-1", null, null, null, null, true, DateTime.now(), true);
		mi.updateOrInsert(dbG);
		// a store reported the item under another brand
		MasterItemSuggestion mis = new MasterItemSuggestion(mi.getId(), ModuleTestStore.storeId(), -1, DateTime.now(), MasterItemSuggestion.KEY_ITEM_BRAND, fuente.getId());
		mis.updateOrInsert(dbG);

		// A one-element array lets the lambda, which runs on the event thread, hand the dialog
		// back to this thread.
		DialogMasterItemEditor[] holder = new DialogMasterItemEditor[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogMasterItemEditor(ModuleTestStore.owner(), new MasterItemSuggestionContainerForMasterItem(mis)));
		DialogMasterItemEditor d = holder[0];
		SwingUtilities.invokeAndWait(() -> {
			// Swing components are touched only on the event dispatch thread.
			try {
				((HBTextField) Screens.field(d, "txtBrandNameNew")).setText("Arturo Fuente");
			} catch (Exception e) {
				// A Runnable cannot throw checked exceptions, so a failure is wrapped and
				// invokeAndWait rethrows it here as an InvocationTargetException.
				throw new IllegalStateException(e);
			}
		});
		ScreenAnswers.onEventThread(d::save);

		// The item is reread from the database, so the check sees what save wrote rather than the
		// in-memory object.
		assertEquals(fuente.getId(), dbG.masterItemGetById(mi.getId()).getBrandId());
	}
}
