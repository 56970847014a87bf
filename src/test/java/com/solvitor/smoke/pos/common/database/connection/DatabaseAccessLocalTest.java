package com.solvitor.smoke.pos.common.database.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.payrollModule.data.PayrollPeriod;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.database.helpers.DatabaseProperties;
import java.util.HashMap;
import java.util.LinkedList;
import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped schema (src/main/resources/database/schema.sql) loaded into a fresh database, and
 * DatabaseAccessLocal run against it the way the program connects: ./data/hb.properties names the
 * database, DatabaseProperties reads it and the one-argument constructor connects with those
 * settings.
 */
class DatabaseAccessLocalTest {

	private static DatabaseAccessLocal db;

	@BeforeAll
	static void createDatabase() throws Exception {
		TestDatabases.create("dal");
		// The schema TestDatabases created must be the one hb.properties names, or the constructor
		// would connect to another database.
		assertEquals(TestDatabases.localSchema, DatabaseProperties.getSchema());
		db = new DatabaseAccessLocal("DatabaseAccessLocalTest");
		assertNotNull(db.getConnection());
	}

	@AfterAll
	static void dropDatabase() throws Exception {
		// db stays null when create or the schema check fails; the drop must still run.
		if (db != null && db.getConnection() != null) {
			db.getConnection().close();
		}
		TestDatabases.drop();
	}

	@Test
	void insertUpdateSelectAndDelete() {
		DateTime start = new DateTime(2024, 1, 1, 0, 0);
		// Start plus 13 days spans 1 to 14 January, so the 5 to 6 January query below falls inside
		// it.
		PayrollPeriod period = new PayrollPeriod(null, start, start.plusDays(13), 7, null, "first half of January");

		// insert through updateOrInsert: the new id comes back on the object
		assertNotNull(db.updateOrInsert(period));
		Integer id = period.getId();
		assertNotNull(id);

		// select
		LinkedList<PayrollPeriod> found = db.getPayrollPeriods(start.plusDays(4), start.plusDays(5));
		assertEquals(1, found.size());
		assertEquals(id, found.getFirst().getId());
		assertEquals("first half of January", found.getFirst().getExtraNotes());

		// update through updateOrInsert: same row, new dates
		period.setDates(start.plusMonths(1), start.plusMonths(1).plusDays(13));
		assertNotNull(db.updateOrInsert(period));
		assertEquals(id, period.getId());
		assertTrue(db.getPayrollPeriods(start.plusDays(4), start.plusDays(5)).isEmpty());
		assertEquals(id, db.getPayrollPeriods(start.plusMonths(1).plusDays(4), start.plusMonths(1).plusDays(5)).getFirst().getId());

		// delete
		assertTrue(db.delete(period));
		// The same February window that found the row before the delete.
		assertTrue(db.getPayrollPeriods(start.plusMonths(1).plusDays(4), start.plusMonths(1).plusDays(5)).isEmpty());
	}

	@Test
	void seededRowsAreThere() {
		HashMap<Integer, String> paymentTypes = db.getPaymentTypes();
		// Ids 1 and 100 come seeded with the schema; neither test inserts payment types.
		assertEquals("Cash", paymentTypes.get(1));
		assertEquals("Comp Store", paymentTypes.get(100));

		// the system items (Constants.ID_*) with their one SKU
		assertEquals(1, db.getIntegerResult("select count(*) from cigar where id = ?", -2));
		assertEquals(1, db.getIntegerResult("select count(*) from itemSku where itemId = ? and masterSku = 1", -2));
	}
}
