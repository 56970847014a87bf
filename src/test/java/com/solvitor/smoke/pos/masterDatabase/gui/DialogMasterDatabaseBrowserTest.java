/*
 * Drives the master catalogue browser against a fresh test store: catalogue brands and items are
 * written to the global database, the dialog is built on the Swing event thread, and its private
 * actions are run by reflection through `press` and `call`. `ScreenAnswers` captures each message
 * box's text and answers it, so a test can check both the questions asked and the rows written to
 * the store's local database. The static database handles and owner are set once and shared by
 * both tests. Nothing is removed between the tests; all databases are dropped only after both have
 * run.
 */
package com.solvitor.smoke.pos.masterDatabase.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBTable;

import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The master catalogue browser: a brand's items loaded from the global database and the selected
 * ones downloaded into the store's own database, new as inactive items with their skus, barcodes
 * and cost, and on a second download updated when the user agrees.
 */
public class DialogMasterDatabaseBrowserTest {

	/**
	 * The store's local database, where downloaded items, skus and barcodes are checked.
	 */
	private static DatabaseAccessLocal db;
	/**
	 * The global catalogue database that brands and master items are written to before the dialog
	 * reads them.
	 */
	private static DatabaseAccessGlobal dbG;
	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("masterbrowser");
		// this screen's questions are answered by the test itself
		ModuleTestStore.stopClosingModalDialogs();
		db = SmokeUtils.getDB();
		dbG = SmokeUtils.getDatabaseGlobal();
		user = ModuleTestStore.owner();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Writes a master item of brand `b` to the catalogue, with its items per box, box cost, sku,
	 * box barcode and single barcode. The item is returned after the write so callers can look it
	 * up by id or change it and write it again.
	 */
	private static MasterItem masterItem(MasterBrand b, String name, double cost, int perBox, String sku, long box, long single) {
		MasterItem mi = new MasterItem(null, null, name, b.getId(), perBox, cost, null, sku, box, single, null, null, true, DateTime.now(), true);
		mi.updateOrInsert(dbG);
		return mi;
	}

	@Test
	void brandItemsAreDownloadedIntoTheStoreAndUpdatedOnTheNextDownload() throws Exception {
		new MasterBrand(null, "Davidoff", DateTime.now(), null, null, null, null, null, null, true, "DAVIDOFF").updateOrInsert(dbG);
		// This brand's flag is false. The later check that Padron is the brand viewer's last row
		// holds only while this brand is not listed after Padron.
		new MasterBrand(null, "Rey del Mundo", DateTime.now(), null, null, null, null, null, null, false, "REY").updateOrInsert(dbG);
		MasterBrand brand = new MasterBrand(null, "Padron", DateTime.now(), null, null, null, null, null, null, true, "PADRON");
		brand.updateOrInsert(dbG);
		// Kept for its id, used to find the downloaded store item, and for the cost change made
		// before the second download.
		MasterItem robusto = masterItem(brand, "1964 Robusto", 180.0, 20, "P64R", 711111111111L, 722222222222L);
		masterItem(brand, "1926 No. 9", 250.0, 10, "P26N", 733333333333L, 744444444444L);
		// no longer made: left out while "Only Show Available Items" is ticked
		MasterItem gone = masterItem(brand, "Londres", 90.0, 25, "PLON", 755555555555L, 766666666666L);
		gone.setAvailable(false);
		// Written again because the helper already stored the item as created; without this write
		// the catalogue would still hold it with its original value.
		gone.updateOrInsert(dbG);

		// A one-element array lets the lambda run by `invokeAndWait` hand back the dialog built on
		// the event thread.
		DialogMasterDatabaseBrowser[] browser = new DialogMasterDatabaseBrowser[1];
		SwingUtilities.invokeAndWait(() -> browser[0] = new DialogMasterDatabaseBrowser(user, null, false, null));
		// items not yet in the store are shown too; the brand is chosen and all its items loaded,
		// as "Load All Items For this Brand" does
		HBCheckBox onlyActive = Screens.field(browser[0], "cbOnlyShowActiveItems");
		SwingUtilities.invokeAndWait(() -> onlyActive.setSelected(false));
		// "Select Brand": the brand viewer lists the available brands, searched by name
		MasterBrand[] listed = new MasterBrand[2];
		ScreenAnswers.whenShown(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> call(browser[0], "selectBrand"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, DialogMasterDatabaseBrandViewer.class, viewer -> {
			try {
				HBTable brands = Screens.field(viewer, "tableBrands");
				listed[0] = (MasterBrand) brands.getObject(brands.getRowCount() - 1);
				((JTextField) Screens.field(viewer, "txtSearchBrands")).setText("adro");
				call(viewer, "loadBrands");
				listed[1] = (MasterBrand) brands.getObject(0);
				call(viewer, "select");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("Padron", listed[0].getBrandName());
		assertEquals(brand.getId(), listed[1].getId());
		HBTable table = Screens.field(browser[0], "tableItems");
		// Two of Padron's three items are listed; Londres, marked unavailable, is left out.
		assertEquals(2, table.getRowCount());

		// both selected and downloaded; the question "download 2 items?" answered yes
		SwingUtilities.invokeAndWait(() -> table.selectAll());
		// The single `YES_OPTION` answers the download question. The returned list holds each
		// box's text in the order shown: the question, then the result.
		List<String> shown = press(browser[0], "download", JOptionPane.YES_OPTION);
		assertTrue(shown.get(0).contains("download 2 items"), shown.toString());
		assertTrue(shown.get(1).contains("2 Items Downloaded"), shown.toString());
		assertEquals(2, shown.size(), shown.toString());

		HBItem item = db.itemGet("select * from cigar where masterItemId = ?", robusto.getId(), null);
		assertEquals("1964 Robusto", item.getName());
		// A downloaded item arrives in the store inactive.
		assertEquals(false, item.isActive());
		assertEquals(180.0, item.getMasterSku(false).getCost(), 0.001);
		assertEquals(20, item.getMasterSku(false).getItemsPerSku());
		assertEquals("Padron", db.getBrand(brand).getName());
		// The box barcode points to the master sku and the single barcode to the transaction sku.
		assertEquals(item.getMasterSku(false).getId(), db.getIntegerResult("select itemSkuId from itemskubarcode where barcode = ?", 711111111111L));
		assertEquals(item.getTransactionSku(false).getId(), db.getIntegerResult("select itemSkuId from itemskubarcode where barcode = ?", 722222222222L));

		// the maker changes the cost; downloading again asks whether to update the items already there
		robusto.setItemCost(200.0);
		robusto.updateOrInsert(dbG);
		// The brand's items are reloaded before being selected and downloaded again.
		press(browser[0], "loadAllItems");
		SwingUtilities.invokeAndWait(() -> table.selectAll());
		// Two answers: yes to the download question, then yes to updating the items already in the
		// store.
		shown = press(browser[0], "download", JOptionPane.YES_OPTION, JOptionPane.YES_OPTION);
		assertTrue(shown.get(1).contains("2 Items are already in your store"), shown.toString());
		assertEquals(200.0, db.itemGet("select * from cigar where masterItemId = ?", robusto.getId(), null).getMasterSku(false).getCost(), 0.001);
		// Still two linked items, so the second download updated the existing items instead of
		// adding copies.
		assertEquals(2, db.getIntegerResult("select count(*) from cigar where masterItemId is not null"));
		SwingUtilities.invokeAndWait(() -> browser[0].dispose());
	}

	@Test
	void aSearchWithNoBrandChosenFindsItemsOfAnyBrand() throws Exception {
		MasterBrand brand = new MasterBrand(null, "Oliva", DateTime.now(), null, null, null, null, null, null, true, "OLIVA");
		brand.updateOrInsert(dbG);
		masterItem(brand, "Serie V Melanio Figurado", 260.0, 10, "OVMF", 788888888888L, 799999999999L);

		DialogMasterDatabaseBrowser[] browser = new DialogMasterDatabaseBrowser[1];
		SwingUtilities.invokeAndWait(() -> browser[0] = new DialogMasterDatabaseBrowser(user, null, false, null));
		HBCheckBox onlyActive = Screens.field(browser[0], "cbOnlyShowActiveItems");
		JTextField search = Screens.field(browser[0], "txtSearch");
		AbstractButton btnSearch = Screens.field(browser[0], "btnSearch");
		// Both fields are set in one event-thread task, before the search button is clicked.
		SwingUtilities.invokeAndWait(() -> {
			onlyActive.setSelected(false);
			search.setText("Melanio");
		});
		// "Search" with no brand: the items found outside any brand are offered and loaded
		List<String> shown = ScreenAnswers.answerAll(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> btnSearch.doClick());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, JOptionPane.YES_OPTION);
		assertTrue(shown.get(0).contains("1 were found when not restricting to this brand"), shown.toString());
		HBTable table = Screens.field(browser[0], "tableItems");
		// Only the Oliva item's name contains "Melanio", so exactly one row is loaded.
		assertEquals(1, table.getRowCount());
		assertEquals("Serie V Melanio Figurado", ((MasterItem) table.getObject(0)).getName());
		SwingUtilities.invokeAndWait(() -> browser[0].dispose());
	}

	/** Runs a screen's own method on the event thread, as its button does, answering its boxes with the options given. */
	private static List<String> press(Object screen, String name, int... options) throws Exception {
		return ScreenAnswers.answerAll(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> call(screen, name));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, options);
	}

	/**
	 * Runs the first method declared on the screen's own class that has this name and argument
	 * count. `getDeclaredMethods` skips inherited methods, and the order among same-named
	 * overloads is unspecified. A missing method, or an exception thrown inside the invoked one,
	 * reaches the test as an `IllegalStateException`.
	 */
	private static void call(Object screen, String name, Object... args) {
		try {
			for (java.lang.reflect.Method m : screen.getClass().getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					// Needed because the screen actions called here are private.
					m.setAccessible(true);
					m.invoke(screen, args);
					return;
				}
			}
			throw new NoSuchMethodException(name);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
