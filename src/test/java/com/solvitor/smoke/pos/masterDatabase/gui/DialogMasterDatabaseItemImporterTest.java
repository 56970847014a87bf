package com.solvitor.smoke.pos.masterDatabase.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The master catalogue importer: a supplier's CSV parsed with the screen's preset column layout
 * (header dropped when the user says so, a brand not yet in the catalogue created when the user
 * agrees), imported into the master database, and imported again as updates of the items already
 * there.
 */
public class DialogMasterDatabaseItemImporterTest {

	private static DatabaseAccessGlobal dbG;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("masterimport");
		// The screen's boxes are left open so that answerAll can read and answer them.
		ModuleTestStore.stopClosingModalDialogs();
		dbG = SmokeUtils.getDatabaseGlobal();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** Runs the screen's own method on the event thread, as its button does, answering its boxes. */
	private static List<String> press(Object screen, String name, int... options) throws Exception {
		return ScreenAnswers.answerAll(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> {
					try {
						// Private methods are reached through setAccessible. A reflective failure
						// becomes unchecked, because the Runnable cannot throw it.
						java.lang.reflect.Method m = screen.getClass().getDeclaredMethod(name);
						m.setAccessible(true);
						m.invoke(screen);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, options);
	}

	@Test
	void supplierFileIsImportedIntoTheMasterCatalogueThenUpdated() throws Exception {
		// the preset layout: manf sku, brand, item, length, ring gauge, per box, cost, -, -, box barcode, single barcode
		File csv = new File("supplier.csv");
		// The columns follow the preset layout: x and y fill the two unused positions, and the
		// cost 212.50 is the seventh column.
		Files.writeString(csv.toPath(), "Sku,Brand,Item,Length,Ring,PerBox,Cost,x,y,BoxUPC,SingleUPC\n"
				+ "AF-1,Arturo Fuente,Hemingway Classic,7,48,25,212.50,,,810000000011,810000000012\n"
				+ "AF-2,Arturo Fuente,Don Carlos No. 2,6,55,25,305.00,,,810000000021,810000000022\n");

		DialogMasterDatabaseItemImporter[] d = new DialogMasterDatabaseItemImporter[1];
		// no file is preset: the screen opens empty without a word
		List<String> shown = ScreenAnswers.answerAll(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> d[0] = new DialogMasterDatabaseItemImporter(ModuleTestStore.owner()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(0, shown.size(), shown.toString());

		SwingUtilities.invokeAndWait(() -> {
			try {
				((HBTextField) Screens.field(d[0], "txtImportFile")).setText(csv.getAbsolutePath());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// the first line is a header, dropped when asked; the brand is new to the catalogue: created when asked
		shown = press(d[0], "reprocess", JOptionPane.NO_OPTION, JOptionPane.YES_OPTION);
		assertTrue(shown.get(0).contains("Import the first line?"), shown.toString());
		assertTrue(shown.get(1).contains("Brand: Arturo Fuente"), shown.toString());
		assertEquals(2, shown.size(), shown.toString());
		HBTable table = Screens.field(d[0], "table");
		assertEquals(2, table.getRowCount());

		shown = press(d[0], "importData");
		// Both rows are new on the first import, so nothing is updated.
		assertTrue(shown.get(0).contains("IMPORTED = 2<br>NEW = 2<br>UPDATED = 0<br>FAILED = 0"), shown.toString());
		// Items are looked up by the supplier sku, which is also what matches them on the second
		// import.
		MasterItem hemingway = dbG.masterItemLookup("AF-1", null, null).get(0);
		assertEquals("Hemingway Classic", hemingway.getName());
		assertEquals(25, (int) hemingway.getItemsPerSku());
		assertEquals(212.5, hemingway.getItemCost(), 0.001);
		assertEquals(810000000012L, (long) hemingway.getManfBarcodeSingle());
		assertEquals("Arturo Fuente", dbG.masterItemGetById(hemingway.getId()).getMasterBrand().getBrandName());
		assertEquals(48, (int) hemingway.getRingGauge());
		assertEquals(7.0, hemingway.getLength(), 0.001);

		// the supplier's new price list: the same items are found by their sku and updated
		Files.writeString(csv.toPath(), "Sku,Brand,Item,Length,Ring,PerBox,Cost,x,y,BoxUPC,SingleUPC\n"
				+ "AF-1,Arturo Fuente,Hemingway Classic,7,48,25,230.00,,,810000000011,810000000012\n"
				+ "AF-2,Arturo Fuente,Don Carlos No. 2,6,55,25,305.00,,,810000000021,810000000022\n");
		// The brand now exists, so only the header question is asked this time.
		shown = press(d[0], "reprocess", JOptionPane.NO_OPTION);
		assertEquals(1, shown.size(), shown.toString());
		shown = press(d[0], "importData");
		assertTrue(shown.get(0).contains("IMPORTED = 2<br>NEW = 0<br>UPDATED = 2"), shown.toString());
		assertEquals(230.0, dbG.masterItemGetById(hemingway.getId()).getItemCost(), 0.001);
		// Two items and one brand after both imports: rows were matched and updated, not added.
		assertEquals(2, dbG.getIntegerResult("select count(*) from masterItem"));
		assertEquals(1, dbG.getIntegerResult("select count(*) from masterBrand"));

		// a double click on a parsed row opens the catalogue's own item; its ring gauge is corrected there
		ScreenAnswers.whenShown(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> {
					table.setRowSelectionInterval(0, 0);
					// The table's double-click handler is called directly with a null event and
					// the selected row.
					d[0].doSomethingWhenTableIsDoubleClicked(table, null, table.getSelectedObject());
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, DialogMasterItemDetails.class, details -> {
			try {
				assertEquals(hemingway.getId(), details.getMasterItem().getId());
				((HBTextField) Screens.field(details, "txtRingGauge")).setText("49");
				java.lang.reflect.Method save = DialogMasterItemDetails.class.getDeclaredMethod("saveItem", boolean.class);
				save.setAccessible(true);
				// Only the ring gauge is changed before the save. The name check below shows the
				// other fields are kept.
				save.invoke(details, true);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(49, (int) dbG.masterItemGetById(hemingway.getId()).getRingGauge());
		assertEquals("Hemingway Classic", dbG.masterItemGetById(hemingway.getId()).getName());
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
