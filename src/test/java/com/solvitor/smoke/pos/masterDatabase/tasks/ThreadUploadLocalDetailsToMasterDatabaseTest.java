package com.solvitor.smoke.pos.masterDatabase.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The upload of the store's own item details to the master database: each active item linked to
 * a master item leaves the store's values there as suggestions for that master item.
 */
public class ThreadUploadLocalDetailsToMasterDatabaseTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("uploadlocal");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void anItemLinkedByItsMasterItemIdOnlyIsUploaded() throws Exception {
		MasterItem mi = new MasterItem(null, null, "Robusto", null, 20, 80.0, null, "R-1", null, null, null, null, true, null, true);
		mi.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		// the store's item is linked to the master item by its id, with no lookup id
		HBItem hbi = ReportSales.db.itemGetFromId(ReportSales.item("Robusto", 4.0, 10.0).getItemId());
		hbi.setMasterDatabaseValues(null, mi.getId(), null);
		hbi.updateOrInsert(ReportSales.db);
		assertEquals(mi.getId(), ReportSales.db.itemGetFromId(hbi.getId()).getMasterItemId());

		new ThreadUploadLocalDetailsToMasterDatabase().run();

		int suggestions = SmokeUtils.getDatabaseGlobal().getIntegerResult("select count(*) from masterItemSuggestion where masterItemId = ?", mi.getId());
		assertTrue(suggestions > 0, "suggestions for the master item: " + suggestions);
	}
}
