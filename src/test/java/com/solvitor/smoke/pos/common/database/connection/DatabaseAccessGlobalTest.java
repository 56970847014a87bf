package com.solvitor.smoke.pos.common.database.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleForStore;
import com.solvitor.smoke.pos.TestDatabases;

import java.sql.SQLException;
import java.util.LinkedHashMap;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Loads the global database stand-in (stubs/global-db/schema.sql) into a fresh database on the
 * local MariaDB and checks that it holds no licence and no paid module until a test adds one.
 */
public class DatabaseAccessGlobalTest {

	/**
	 * Arbitrary ids; only this class inserts module rows for STORE_ID, so a store with no rows
	 * reads as unpaid.
	 */
	private static final int STORE_ID = 7;
	private static final int STATION_ID = 1;
	private static final int MODULE_ID = 28;

	private static DatabaseAccessGlobal db;

	@BeforeAll
	static void loadStandIn() throws Exception {
		TestDatabases.create("global");
		// connects with the global_database_* settings, as the program does
		db = new DatabaseAccessGlobal("DatabaseAccessGlobalTest");
	}

	@AfterAll
	static void dropStandIn() throws SQLException {
		// db stays null when TestDatabases.create throws, so both guards let the drop still run.
		if (db != null && db.getConnection() != null) {
			db.getConnection().close();
		}
		TestDatabases.drop();
	}

	/**
	 * Paid the way ModuleFactory decides it: the module is registered to the store, not expired
	 * and active.
	 */
	private static boolean modulePaid(int storeId, int moduleId) {
		LinkedHashMap<Integer, ModuleForStore> modules = db.getModulesForStore(storeId);
		ModuleForStore mfs = modules.get(moduleId);
		if (mfs == null) {
			return false;
		}
		// A null expiration date never expires; otherwise it must still lie ahead of now.
		if (mfs.getExpirationDate() != null && new DateTime().isAfter(mfs.getExpirationDate())) {
			return false;
		}
		return mfs.isActive();
	}

	@Test
	void standInHoldsNoLicence() {
		assertTrue(db.isDbConnected());
		// The station config that Main's licence check asks the global database for is not there.
		assertNull(db.stationConfigGet(STORE_ID, STATION_ID, false));
		assertNull(db.stationConfigGet(STORE_ID, null, true));
		db.executeStoredProcedure("buildMainStationAndStationCountTables");
		assertTrue(db.stationConfigGetAll_STORED_PROCEDURE().isEmpty());
		assertTrue(db.getStationCount_STORED_PROCEDURE().isEmpty());
		assertNull(db.versionGetLast(true));
	}

	@Test
	void moduleBillingAnswersUnpaidUntilTheTestPays() {
		// Holds whichever test runs first, since standInHoldsNoLicence adds no module rows.
		assertTrue(db.getModulesForStore(STORE_ID).isEmpty());
		assertFalse(modulePaid(STORE_ID, MODULE_ID));

		// The paying row, added by this test only.
		ModuleForStore mfs = new ModuleForStore(null, ModuleForStore.STATUS_ACTIVE, STORE_ID, MODULE_ID, new DateTime().minusDays(1), new DateTime().plusMonths(1),
				"paid by DatabaseAccessGlobalTest", true);
		assertNotNull(mfs.updateOrInsert(db));

		assertTrue(modulePaid(STORE_ID, MODULE_ID));
		// Exactly one row, so updateOrInsert inserted once and added no duplicate.
		assertEquals(1, db.getModulesForStore(STORE_ID).size());
		// Another store still pays for nothing.
		assertFalse(modulePaid(STORE_ID + 1, MODULE_ID));
	}
}
