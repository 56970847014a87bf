package com.solvitor.smoke.pos.data.customers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;

import java.io.File;
import java.util.LinkedHashSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Vendor import (DialogImporterVendors, TaskImportVendors): one row of the file, written as a new
 * vendor or over the vendor of the same name.
 */
public class VendorForImportTest {

	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("vendorimport");
		db = SmokeUtils.getDB();
		Store store = new Store("Test Store", "TS", 0, null, null);
		store.updateOrInsert(db);
		new Station(null, Utils.getComputerName(), store, "Register 1", 1, null, true, new LinkedHashSet<Integer>(),
				new File("").getAbsolutePath() + File.separator, 0, 0, null, null, null, null, null, null).updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** A file row with the columns name, street address, city, read as the importer reads it. */
	private static VendorForImport row(String name, String street, String city, boolean updateExisting) throws Exception {
		return new VendorForImport(1, new String[] { name, street, city }, 1, null, 2, null, 3, null, null, null, null, null, null, null,
				null, null, null, null, updateExisting);
	}

	@Test
	void anUpdateImportCopiesTheStreetAddressToTheVendor() throws Exception {
		assertTrue(row("Acme Cigars", "1 Old Rd", "Philadelphia", false).importToSolvitorBAE(db, "vendors.csv", -1));
		// the same vendor imported again with update existing ticked
		assertTrue(row("Acme Cigars", "9 New St", "Camden", true).importToSolvitorBAE(db, "vendors.csv", -1));
		Company vendor = db.getCompaniesMap(false, false, "Acme Cigars").values().iterator().next();
		assertEquals("Camden", vendor.getCity());
		assertEquals("9 New St", vendor.getStreetAddress());
	}
}
