/*
 * Checks that DialogDamagedItemEditor, opened on a stored damaged item record already marked
 * compensated, shows that record's compensation date. The class setup creates a module test store
 * and keeps its database and owner for the test. The test saves a brand, a product type and an
 * item, then records one damaged unit with a compensation date. It reads the record back the way
 * the damaged items list does, opens the editor on it, and compares the date panel's value with
 * the saved one.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBDamagedItem;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;

import java.util.LinkedHashMap;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The damaged item editor (DialogDamagedItemEditor) opened from the damaged items list on a record
 * the maker has already compensated.
 */
public class DialogDamagedItemEditorTest {

	/**
	 * The store's database, shared by the setup and the test.
	 */
	private static DatabaseAccessLocal db;
	/**
	 * The store owner, used as the record's user and as the dialog's user.
	 */
	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("damaged");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aCompensatedRecordShowsItsCompensationDate() throws Exception {
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		// Only one markup key is given, for a count of 1, and its value is null.
		markups.put(1, null);
		HBItem item = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter", 1, 24.0, null, markups, new LinkedHashMap<>(),
				new LinkedHashMap<>(), true, 10);
		// The damage record needs a SKU id, packaging type and cost, so the SKU is taken from the
		// item as stored rather than from the object in memory.
		ItemSku single = db.itemGetFromId(item.getId()).getTransactionSku(true);
		DateTime compensated = new DateTime(2026, 3, 2, 10, 0);
		// The compensated flag is true and carries the compensation date kept above, which is the
		// value the editor should show.
		HBDamagedItem damaged = new HBDamagedItem(null, user.getId(), new DateTime(2026, 2, 20, 9, 0), item.getId(), single.getId(), 1,
				single.getPackagingType(), single.getCost(), 1, 1, "cracked case", true, compensated, null, 0, 24.0, "credit from the rep");
		db.damagedItemUpdateOrInsert(damaged);

		// opened from the list, as DialogDamagedItemsViewer.editDamagedItem does
		HBDamagedItem stored = db.damagedItemGet(null, item.getId(), null).get(0);
		// Carries the date read on the event thread back to the test thread.
		DateTime[] shown = new DateTime[1];
		// Runnable cannot throw checked exceptions, so a failure from Screens.field is wrapped in
		// a RuntimeException. invokeAndWait then rethrows it as an InvocationTargetException,
		// which fails the test.
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogDamagedItemEditor d = new DialogDamagedItemEditor(user, stored);
				shown[0] = ((PanelDateComponent) Screens.field(d, "panelDateComponentCompensationDate")).getDateTime();
				d.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Only the instants are compared. Joda's DateTime.equals also compares the chronology, so
		// a time zone that differs after the round trip through the database would fail an equals
		// check even at the same instant.
		assertEquals(compensated.getMillis(), shown[0].getMillis());
	}
}
