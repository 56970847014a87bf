/*
 * Checks two saves of the master item details screen against a test store's global database. In
 * one, an origin country is added through the country picker, and the item read back must hold
 * just that country, matched by the id of code NI. In the other, only the box cost is edited, and
 * the item's empty items per box and strength must stay empty. Setup calls stopClosingModalDialogs
 * once before either test opens a screen. Each test saves its own brand and item, opens the screen
 * on the event thread, acts, saves and reads back.
 */
package com.solvitor.smoke.pos.masterDatabase.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCountry;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;

import java.util.LinkedList;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The master item's details screen: the item's fields and its origin, wrapper, binder and filler
 * countries, saved back to the master database.
 */
public class DialogMasterItemDetailsTest {

	private static DatabaseAccessGlobal dbG;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("masterdetails");
		ModuleTestStore.stopClosingModalDialogs();
		dbG = SmokeUtils.getDatabaseGlobal();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void anOriginCountryAddedIsSavedWithTheItem() throws Exception {
		MasterBrand brand = new MasterBrand(null, "Padron", DateTime.now(), null, null, null, null, null, null, true, "PADRON");
		brand.updateOrInsert(dbG);
		MasterItem mi = new MasterItem(null, null, "1964 Robusto", brand.getId(), 20, 180.0, null, "P64R", null, null, null, null, true, DateTime.now(), true);
		mi.updateOrInsert(dbG);
		// The country id is looked up by its code, so the assertion does not depend on how the
		// country table is numbered.
		int nicaragua = SMoKEMetaData.getCountryId("NI");

		DialogMasterItemDetails[] holder = new DialogMasterItemDetails[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogMasterItemDetails(ModuleTestStore.owner(), mi));
		DialogMasterItemDetails d = holder[0];
		HBTable origin = Screens.field(d, "tableCountry");
		// the origin's plus button: the country picker opens on its only country, which is selected
		ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> d.addCountry("Origin", origin)), DialogCountry.class, c -> {
			try {
				((HBButton) Screens.field(c, "btnSelect")).doClick();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The single row shows the picked country reached the origin table before the save.
		assertEquals(1, origin.getRowCount());
		ScreenAnswers.onEventThread(() -> d.saveItem(true));

		// Reading the item back from the global database checks what the save stored.
		LinkedList<Country> saved = dbG.masterItemGetById(mi.getId()).getCountryOrigin();
		assertEquals(1, saved.size());
		assertEquals(nicaragua, (int) saved.get(0).getId());
	}

	@Test
	void anEditedBoxCostIsSavedAndWhatWasNotTouchedStaysAsItWas() throws Exception {
		MasterBrand brand = new MasterBrand(null, "Oliva", DateTime.now(), null, null, null, null, null, null, true, "OLIVA");
		brand.updateOrInsert(dbG);
		// no items per box and no strength: the required count field opens empty and the strength on its first entry
		MasterItem mi = new MasterItem(null, null, "Serie V Torpedo", brand.getId(), null, 150.0, null, "OSVT", null, null, null, null, true, DateTime.now(), true);
		mi.updateOrInsert(dbG);

		DialogMasterItemDetails[] holder = new DialogMasterItemDetails[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogMasterItemDetails(ModuleTestStore.owner(), mi));
		DialogMasterItemDetails d = holder[0];
		HBTextField boxCost = Screens.field(d, "txtBoxCost");
		// Only the box cost field is changed before saving.
		ScreenAnswers.onEventThread(() -> boxCost.setText("162.5"));
		ScreenAnswers.onEventThread(() -> d.saveItem(true));

		MasterItem saved = dbG.masterItemGetById(mi.getId());
		// A delta is used because the cost is compared as a double.
		assertEquals(162.5, saved.getItemCost(), 0.001);
		// Both must stay null: the save must not write the screen's defaults for fields left
		// untouched.
		assertNull(saved.getItemsPerSku());
		assertNull(saved.getStrength());
	}
}
