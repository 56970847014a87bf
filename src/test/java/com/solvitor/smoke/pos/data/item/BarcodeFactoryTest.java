/*
 * Exercises barcode handling against a module test store created once for the class, with two
 * single-unit items whose master skus, lighter and torch, every test shares. Barcodes are linked
 * directly through BarcodeFactory, imported from CSV rows through BarcodeImport, and generated by
 * the system generator; the tests then check lookups and the barcode history. Links persist from
 * test to test until tearDown drops the database, so each test uses barcode numbers of its own.
 */
package com.solvitor.smoke.pos.data.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.barcodes.CheckDigitCalculator;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.BarcodeImport;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Barcodes: linking a barcode to an item sku and scanning it, the CSV barcode import
 * (DialogBarcodeImportTool's rows), and the system barcode generator.
 */
public class BarcodeFactoryTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;
	private static ItemSku lighter;
	private static ItemSku torch;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("barcodes");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
		Brand brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(db);
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(1, null);
		lighter = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Lighter", 1, 2.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), false, 0).getMasterSku();
		torch = HBItem.createAndSave(db, user.getId(), productType, brand.getId(), "Torch", 1, 5.0, null, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), false, 0).getMasterSku();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void linkABarcodeAndScanIt() {
		BarcodeFactory.setBarcodeToNewItemSku(user, "012345678905", lighter.getId(), false);
		// a scanner's carriage return and blanks are dropped
		assertEquals(lighter.getId(), BarcodeFactory.itemSkuGetFromBarcode(" 012345678905[CR]").getId());
		// The barcode is stored as a number, so the leading zero of "012345678905" is dropped:
		// 12345678905.
		assertTrue(BarcodeFactory.getBarcodesForItemSkuBarcodesOnly(lighter.getId()).contains(12345678905L));
		assertNull(BarcodeFactory.itemSkuGetFromBarcode("no barcode"));
		// History records the addition of this barcode by this user against the lighter sku.
		assertEquals(lighter.getId(), db.itemSkuBarcodeHistoryGet(null, null, user.getId(), ItemSkuBarcodeHistory.MODIFICATION_ADD, 12345678905L,
				null, null).getFirst().getItemSkuId());
	}

	@Test
	void importLeavesAnotherItemsBarcodeUntilUnlockedAndReportsBadRows() {
		BarcodeFactory.setBarcodeToNewItemSku(user, 71111111111L, torch.getId(), false);
		// The columns before the barcode: a first field, item id, sku id, brand, name and 1; the
		// barcode comes last in each row.
		String prefix = "x," + lighter.getItemId() + "," + lighter.getId() + ",Acme,Lighter,1,";

		BarcodeImport fresh = new BarcodeImport(prefix + "7222-2222-2222");
		assertTrue(fresh.process(db, user.getId(), false));
		// The dashes in "7222-2222-2222" are dropped, leaving 722222222222.
		assertEquals(lighter.getId(), BarcodeFactory.itemSkuGetFromBarcodex(722222222222L).getId());
		// the same row again: already on this sku, nothing to add
		assertFalse(fresh.process(db, user.getId(), false));

		BarcodeImport taken = new BarcodeImport(prefix + "71111111111");
		// With the unlock flag false, a barcode already on the torch sku stays there, and the row
		// reports why it did nothing.
		assertFalse(taken.process(db, user.getId(), false));
		assertTrue(taken.barcodeIsOnAnotherItem());
		assertEquals(torch.getId(), BarcodeFactory.itemSkuGetFromBarcodex(71111111111L).getId());
		// The same row with the flag true moves the barcode to the lighter sku.
		assertTrue(taken.process(db, user.getId(), true));
		assertEquals(lighter.getId(), BarcodeFactory.itemSkuGetFromBarcodex(71111111111L).getId());
		// the move is recorded against the sku it left
		assertEquals(torch.getId(), db.itemSkuBarcodeHistoryGet(null, null, null, ItemSkuBarcodeHistory.MODIFICATION_MOVE_TO_NEW_SKU, 71111111111L,
				null, null).getFirst().getItemSkuId());

		// The item id "abc" is not a number, so the row is rejected and 7333 is not linked.
		assertFalse(new BarcodeImport("x,abc," + lighter.getId() + ",Acme,Lighter,1,7333").process(db, user.getId(), true));
		// Dropping the trailing comma leaves a row without a barcode column, which is rejected.
		assertFalse(new BarcodeImport(prefix.substring(0, prefix.length() - 1)).process(db, user.getId(), true));
		assertNull(BarcodeFactory.itemSkuGetFromBarcodex(7333L));

		// unlinking frees the barcode
		BarcodeFactory.setBarcodeToAvailable(user.getId(), 71111111111L);
		assertNull(BarcodeFactory.itemSkuGetFromBarcodex(71111111111L));
	}

	@Test
	void aBlankLineOfTheImportFileIsABadRow() {
		// An empty line is rejected even with the unlock flag set.
		assertFalse(new BarcodeImport("").process(db, user.getId(), true));
	}

	/** The system barcode for a generator position: "4", the position in 11 digits, the check digit. */
	private static long generated(String position) {
		// Example: position "500" keeps 8 of the 11 zeros, giving "400000000500" (12 digits), and
		// the check digit makes 13; a position of more than 11 digits makes substring throw.
		String s = "4" + "00000000000".substring(position.length()) + position;
		return Long.parseLong(s + CheckDigitCalculator.getDigit(s));
	}

	@Test
	void generatedBarcodesSkipThoseInUseOrSetAside() {
		// where the generator starts, as stored in the settings
		SMoKEProperties.setValue("PROPERTY_BARCODE_GENERATOR_STARTING_POINT", 500L);
		long first = generated("500");
		BarcodeFactory.setBarcodeToNewItemSku(user, first, torch.getId(), false);
		HashSet<Long> setAside = new HashSet<>();
		// The barcode for position 501 is set aside, so the generator must not hand it out.
		setAside.add(generated("501"));

		ItemSkuBarcode generated = BarcodeFactory.generateBarcode(user, lighter.getId(), setAside);
		// Position 500 is in use and 501 is set aside, so the generator yields position 502.
		assertEquals(generated("502"), (long) generated.getBarcode());
		assertTrue(BarcodeFactory.isSolvitorBAEBarcode(generated.getBarcode()));
		assertNotEquals(first, (long) generated.getBarcode());
		assertEquals(lighter.getId(), BarcodeFactory.itemSkuGetFromBarcodex(generated.getBarcode()).getId());
	}
}
