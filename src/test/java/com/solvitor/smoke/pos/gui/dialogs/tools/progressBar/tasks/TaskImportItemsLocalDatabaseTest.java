package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemForImport;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogItemImporterLocalDatabase;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Importing items from a CSV file (the item importer): the lines are parsed into the importer's
 * table and matched to the items already in the store, then the chosen rows are saved, new items
 * created with their skus, barcodes and stock, known items updated.
 */
public class TaskImportItemsLocalDatabaseTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;
	private static ProductType productType;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("csvimport");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		// the product types the program loads when it starts
		ProductType.reload(db);
		productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Parses the lines (columns: brand, item, quantity on hand, items a box, box cost, box
	 * barcode, single barcode, single markup) into the importer's table, then saves them all.
	 */
	private static TaskImportItemsLocalDatabase importLines(List<ItemForImport> parsed, String... lines) throws Exception {
		TaskImportItemsLocalDatabase[] save = new TaskImportItemsLocalDatabase[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogItemImporterLocalDatabase importer = new DialogItemImporterLocalDatabase(user);
				HBTable table = Screens.field(importer, "table");
				new TaskImportItemsLocalDatabase(user.getId(), table, new ArrayList<String>(List.of(lines)), true, 1, productType, "", null, 1, 2, null, 3,
						4, 5, null, null, null, 6, null, null, 8, null, 7, null, null, false).doInBackground();
				for (int row = 0; row < table.getRowCount(); row++) {
					parsed.add((ItemForImport) table.getObject(row));
				}
				table.selectAll();
				save[0] = new TaskImportItemsLocalDatabase(table);
				save[0].doInBackground();
				importer.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return save[0];
	}

	@Test
	void importNewItemsThenUpdateTheOneFoundByItsBarcode() throws Exception {
		List<ItemForImport> parsed = new ArrayList<ItemForImport>();
		TaskImportItemsLocalDatabase task = importLines(parsed, "Acme,Lighter Case,30,10,20.00,7012345678901,7012345678918,1.0",
				"Zippo Co,Pocket Torch,5,12,36,,,1.0");
		assertEquals(2, task.getItemsImported());
		assertEquals(2, task.getItemsNew());

		// the manufacturers' barcodes (the store's own begin with 4)
		ItemSku single = BarcodeFactory.itemSkuGetFromBarcode("7012345678918");
		assertNotNull(single);
		HBItem lighter = db.itemGetFromId(single.getItemId());
		assertEquals("Lighter Case", lighter.getName());
		assertEquals("Acme", SMoKEMetaData.getBrandById(lighter.getBrandId()).getName());
		assertEquals(1, single.getItemsPerSku());
		assertEquals(2.0, single.getCost(), 0.001);
		ItemSku box = lighter.getMasterSku();
		assertEquals(10, box.getItemsPerSku());
		assertEquals(20.0, box.getCost(), 0.001);
		assertEquals(box.getId(), BarcodeFactory.itemSkuGetFromBarcode("7012345678901").getId());
		assertEquals(30, new QOH(lighter.getId(), null).getQOH());
		// a brand not yet in the store is created for its line
		assertNotNull(SMoKEMetaData.getBrandsByName().get("Zippo Co"));

		// the same box barcode again: the item is found by it and its cost and stock updated
		Thread.sleep(1100);
		parsed.clear();
		task = importLines(parsed, "Acme,Lighter Case,40,10,22.00,7012345678901,,1.0");
		assertEquals(lighter.getId(), parsed.get(0).getItemId());
		assertEquals(1, task.getItemsUpdated());
		assertEquals(0, task.getItemsNew());
		assertEquals(22.0, db.itemGetFromId(lighter.getId()).getMasterSku().getCost(), 0.001);
		assertEquals(2.2, db.itemGetFromId(lighter.getId()).getTransactionSku(true).getCost(), 0.001);
		assertEquals(40, new QOH(lighter.getId(), null).getQOH());
	}

	@Test
	void anItemOfAnotherProductTypeTakesTheImportedOne() throws Exception {
		List<ItemForImport> parsed = new ArrayList<ItemForImport>();
		importLines(parsed, "Acme,Ash Tray,3,4,8.00,7012345678925,,1.0");
		HBItem tray = db.itemGetFromId(parsed.get(0).getItemId());
		ProductType other = new ProductType();
		other.setActive(true);
		other.setName("Glassware");
		other.setMarkupToMSRP(0.5);
		other.updateOrInsert(db);
		tray.setProductType(db, other.getId());
		tray.updateOrInsert(db);

		Thread.sleep(1100);
		parsed.clear();
		importLines(parsed, "Acme,Ash Tray,3,4,8.00,7012345678925,,1.0");
		assertEquals(tray.getId(), parsed.get(0).getItemId());
		assertEquals(productType.getId(), db.itemGetFromId(tray.getId()).getProductTypeId());
	}

	@Test
	void linesWithoutANameOrBoxCostAreReportedAndLeftOut() throws Exception {
		List<ItemForImport> parsed = new ArrayList<ItemForImport>();
		importLines(parsed, "Acme,,3,10,20.00", "Acme,Matches,3,10,", "Acme,Cigar Cutter,2,6,18.00,,,1.0");
		assertEquals(1, parsed.size());
		assertEquals("Cigar Cutter", parsed.get(0).getItemParsed().getName());
		// the errors are listed together in a text box after the parse
		String errors = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof DialogTextInput) {
				errors = ((JTextArea) Screens.field(w, "textField")).getText();
			}
		}
		assertTrue(errors.contains("LINE #1: Could not locate Item Name"), errors);
		assertTrue(errors.contains("LINE #2:Could not locate the Cost for the Master Sku."), errors);
	}
}
