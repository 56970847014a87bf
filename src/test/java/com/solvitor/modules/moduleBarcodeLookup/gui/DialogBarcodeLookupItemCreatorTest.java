/*
 * Drives the barcode lookup import dialog end to end. setUp registers two products with a local
 * lookup service and saves the company, brand and product type that a looked-up row lacks.
 * importBarcode then builds the dialog on the Swing event thread, searches, completes the first
 * row, imports it and reloads the created item by name. The single test imports twice and flips
 * the new-item transaction sku setting in between, so the second import runs under the changed
 * setting, which is never restored.
 */
package com.solvitor.modules.moduleBarcodeLookup.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalBarcodeLookup;
import standin.LocalServers;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.moduleBarcodeLookup.data.ProductForImport;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * "Import Selected Items" of the barcode lookup screen: a looked-up product, completed with its
 * company, brand and product type, becomes an item whose scanned barcode is on the sku the store's
 * new item setting says.
 */
public class DialogBarcodeLookupItemCreatorTest {

	/**
	 * Shared with importBarcode, which reloads the created item through it.
	 */
	private static DatabaseAccessLocal db;
	/**
	 * The three records a fresh row needs before it can be imported; importBarcode sets them on
	 * the selected row.
	 */
	private static Company company;
	private static Brand brand;
	private static ProductType productType;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("barcodeimport");
		db = SmokeUtils.getDB();
		LocalBarcodeLookup service = LocalServers.startBarcodeLookup();
		for (String barcode : new String[] { "012345678905", "012345678912" }) {
			// Each response names its product "Torch " plus the barcode; importBarcode finds the
			// created item by exactly that name, so the two must stay in step.
			service.put("{\"barcode_number\":\"" + barcode + "\",\"product_name\":\"Torch " + barcode
					+ "\",\"manufacturer\":\"Acme Corp\",\"brand\":\"Acme\",\"description\":\"Windproof torch.\"}");
		}
		company = new Company();
		company.setName("Acme Corp");
		company.updateOrInsert(db);
		brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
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
	 * getDeclaredField searches only the runtime class, so a field declared in a superclass would
	 * throw NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Scans the barcode, completes the row as the completer's Save does and imports it. */
	private static HBItem importBarcode(String barcode) throws Exception {
		// The dialog is built on the event dispatch thread; the list carries it out of the lambda,
		// which cannot assign a local variable.
		List<DialogBarcodeLookupItemCreator> holder = new ArrayList<DialogBarcodeLookupItemCreator>();
		SwingUtilities.invokeAndWait(() -> holder.add(new DialogBarcodeLookupItemCreator(ModuleTestStore.owner())));
		DialogBarcodeLookupItemCreator creator = holder.get(0);
		HBTable table = (HBTable) field(creator, "table");
		// setText, search and selectRow run in one event-thread task in this order, so row 0 is
		// the first result of this barcode's search.
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextField) field(creator, "textField")).setText(barcode);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			creator.search();
			table.selectRow(0);
		});
		// Read after invokeAndWait has returned, so the selection made on the event thread is
		// already in place.
		ProductForImport row = (ProductForImport) table.getSelectedObject();
		// The row starts not ready; after company, brand and product type are set it must be
		// ready, or importSelected would have nothing to import.
		assertFalse(row.isReadyForImport());
		row.setCompany(company);
		row.setBrand(brand);
		row.setProductType(productType);
		assertTrue(row.isReadyForImport());
		SwingUtilities.invokeAndWait(() -> {
			creator.importSelected();
			creator.dispose();
		});
		// The last closed message must report success, so an import that fails is caught here
		// before the database is queried.
		assertEquals("Item Created.", ModuleTestStore.CLOSED_MESSAGES.get(ModuleTestStore.CLOSED_MESSAGES.size() - 1));
		// The barcode is concatenated into the SQL; the barcodes passed here are digits only.
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select id from cigar where name = 'Torch " + barcode + "'")) {
			assertTrue(rs.next());
			// Reloads through the application's loader so skus and barcodes are checked as stored.
			return db.itemGetFromId(rs.getInt(1));
		}
	}

	@Test
	void aLookedUpProductIsImportedWithItsBarcodeOnTheRightSku() throws Exception {
		// the default: a case as master sku, the single unit as transaction sku with the barcode
		HBItem torch = importBarcode("012345678905");
		assertEquals(brand.getId(), torch.getBrandId());
		// Under the default setting one import yields two skus.
		assertEquals(2, torch.getItemSkus().size());
		ItemSku single = torch.getTransactionSku(true);
		assertEquals(1, single.getItemsPerSku());
		// Barcodes are keyed by long, so the leading zero of "012345678905" drops and the key is
		// 12345678905.
		assertTrue(single.getBarcodes().containsKey(12345678905L));
		assertTrue(torch.getMasterSku().getBarcodes().isEmpty());

		// a store that sells what it buys: one sku, the barcode on it
		SMoKEProperties.setValue("new_item_auto_create_transaction_sku", false);
		HBItem other = importBarcode("012345678912");
		assertEquals(1, other.getItemSkus().size());
		assertTrue(other.getMasterSku().getBarcodes().containsKey(12345678912L));
	}
}
