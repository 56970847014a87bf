/*
 * Tests that values saved through SMoKEProperties are stored one row per name and read back from
 * the database to what was saved. The values covered are an integer list, a boolean, a DateTime, a
 * double and an integer. The test also covers the defaults returned for a missing name, and checks
 * that saveAll rewrites the table without adding or losing rows.
 */
package com.solvitor.smoke.pos.common.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Settings saved through SMoKEProperties land in the properties table, one row a name, and read
 * back from it (as the next start loads them) to the values saved; the properties screen's save
 * writes them all again.
 */
public class SMoKEPropertiesTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("properties");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Counts rows straight from the table through a root connection, so it sees what was written
	 * rather than what was loaded.
	 */
	private static int rows(String name) throws Exception {
		try (java.sql.Connection c = TestDatabases.root(TestDatabases.localSchema);
				java.sql.PreparedStatement ps = c.prepareStatement("select count(*) from properties where name = ?")) {
			ps.setString(1, name);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	@Test
	void valuesRoundTripThroughThePropertiesTable() throws Exception {
		DateTime when = new DateTime(2024, 3, 12, 9, 30);
		// The list holds a duplicate 3. It is stored as "3|7|3|", with one pipe after each value.
		SMoKEProperties.setValue("test_ids", new LinkedList<>(List.of(3, 7, 3)));
		SMoKEProperties.setValue("test_flag", Boolean.TRUE);
		SMoKEProperties.setValue("test_when", when);
		SMoKEProperties.setValue("test_rate", Double.valueOf(0.0625));
		SMoKEProperties.setValue("test_count", Integer.valueOf(5));
		// saved again: the row is updated, not added
		SMoKEProperties.setValue("test_count", Integer.valueOf(6));
		assertEquals(1, rows("test_count"));

		LinkedHashMap<String, SMoKEProperty> stored = SmokeUtils.getDB().getProperties();
		assertEquals("3|7|3|", stored.get("test_ids").getValue());
		assertTrue(stored.get("test_flag").getBooleanValue());
		assertEquals(when, stored.get("test_when").getDateTimeValue());
		assertEquals(0.0625, stored.get("test_rate").getDoubleValue(), 0.00001);
		assertEquals(6, (int) stored.get("test_count").getIntegerValue());
		assertEquals("Miscellaneous", stored.get("test_count").getGroupName());

		// Read back as a linked list, the order and the duplicate are kept; read as a collection,
		// only 2 distinct values remain.
		assertEquals(List.of(3, 7, 3), SMoKEProperties.getLinkedListIntegerValue("test_ids"));
		assertEquals(2, SMoKEProperties.getCollectionIntegerValue("test_ids").size());
		// None of these names were saved, so each call returns its own default: null, true and
		// false.
		assertNull(SMoKEProperties.getIntegerValueNullIfMissing("test_missing"));
		assertTrue(SMoKEProperties.getBooleanValueTrueIfMissing("test_missing"));
		assertFalse(SMoKEProperties.getBooleanValueFalseIfMissing("test_missing"));

		// the properties screen's save rewrites the table from what is loaded
		int before = SmokeUtils.getDB().getProperties().size();
		// After saveAll the number of loaded properties is unchanged, test_ids still has a single
		// row, and test_count still reads "6".
		SMoKEProperties.saveAll();
		assertEquals(before, SmokeUtils.getDB().getProperties().size());
		assertEquals(1, rows("test_ids"));
		assertEquals("6", SmokeUtils.getDB().getProperties().get("test_count").getValue());
	}
}
