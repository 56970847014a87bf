/*
 * Tests how a release's database changes reach a store. Helpers save queries and releases to the
 * global database the way the support dialogs do. UpdateSystemDO.updateDatabase then runs a
 * release's queries in order on the local store database, records each one's status in
 * updateQueries, and moves the store's databaseUpdatedTo forward. A query that fails stops the
 * ones after it until its text is mended and the release is run again. The last test checks how
 * cleanQuery normalises query text.
 */
package com.solvitor.hellasbae.systemmanager.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.hellasbae.issueReport.data.QueryToRunForUpdate;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.store.Store;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Support writes the database changes of a release (DialogQueryEdit, DialogVersionsEditor) and the
 * store's main station applies them to its own database with UpdateSystemDO.updateDatabase.
 */
public class UpdateSystemDOTest {

	private static DatabaseAccessGlobal dbG;
	/**
	 * Saved once in setUp and passed to updateDatabase, which updates both this object and its
	 * row.
	 */
	private static Store store;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("updatequeries");
		dbG = SmokeUtils.getDatabaseGlobal();
		store = new Store("Corner Shop", "CS", 0, "2155550100", null);
		store.updateOrInsert(SmokeUtils.getDB());
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** A query as DialogQueryEdit.save stores it. */
	private static QueryToRunForUpdate query(String text) throws Exception {
		QueryToRunForUpdate q = new QueryToRunForUpdate(null, -1, -1, 100, null, null, true);
		q.setDescription("test change");
		// The true flag turns on the single-statement check, which throws on two statements, as
		// the last test shows.
		q.setQuery(QueryToRunForUpdate.cleanQuery(text, true));
		q.updateOrInsert(dbG);
		return q;
	}

	/** A release as DialogVersionsEditor.save stores it: its queries numbered in table order. */
	private static Version release(String name, QueryToRunForUpdate... queries) {
		Version v = new Version(null, name, new DateTime(), "release " + name, null, false);
		v.resetQueries();
		// Update ids continue from the last one recorded. If that is 7, the first query gets 8 and
		// the second 9, which is how the tests find a neighbour with getUpdateId() ± 1.
		int maxUpdateId = dbG.queryToRunForUpdateGetLastUpdateId(v.getId());
		for (int i = 0; i < queries.length; i++) {
			// orderToRun follows argument order, not the order in which the queries were saved.
			queries[i].setOrderToRun(i + 1);
			maxUpdateId++;
			queries[i].setUpdateId(maxUpdateId);
			v.addQuery(queries[i]);
		}
		v.updateOrInsert(dbG);
		return v;
	}

	private static String localString(String sql) throws Exception {
		// Reads the local schema directly. Returns null when there are no rows, and the tests use
		// that to show a table or a status is missing.
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	void releaseQueriesRunOnTheStoreDatabase() throws Exception {
		// Saved before the CREATE but passed after it: the insert needs the table, so only
		// orderToRun keeps it second.
		QueryToRunForUpdate insert = query("insert into promoNote (note) values ('hello')");
		// The backticked schema prefix is removed by cleanQuery (see the cigar case below), so the
		// table is made in the local schema.
		Version v2 = release("2.0", query("CREATE TABLE `smoke`.promoNote (id INT NOT NULL AUTO_INCREMENT, note TEXT, PRIMARY KEY (id))"), insert);
		assertEquals(2, dbG.queryToRunForUpdateGetAllForVersion(v2.getId()).size());

		// The flag is true because this is the main station, which updates the store database.
		assertTrue(UpdateSystemDO.updateDatabase(SmokeUtils.getDB(), true, store, v2.getId()));

		assertEquals("hello", localString("select note from promoNote"));
		assertEquals("SUCCESS", localString("select status from updateQueries where updateId = " + insert.getUpdateId()));
		assertEquals("SUCCESS", localString("select status from updateQueries where updateId = " + (insert.getUpdateId() - 1)));
		// The store ends at the highest update id applied, which is the insert's.
		assertEquals(insert.getUpdateId(), store.getDatabaseUpdatedTo());
		assertEquals(String.valueOf(insert.getUpdateId()), localString("select databaseUpdatedTo from store where id = " + store.getId()));
		// a second run finds nothing left to do and changes nothing
		assertTrue(UpdateSystemDO.updateDatabase(SmokeUtils.getDB(), true, store, v2.getId()));
		// A count of 1 shows the insert was not run a second time.
		assertEquals("1", localString("select count(*) from promoNote"));
	}

	@Test
	void failedQueryStopsTheRestUntilSupportMendsIt() throws Exception {
		QueryToRunForUpdate bad = query("insert into noSuchTable (note) values ('x')");
		// The bad insert comes first, so its failure blocks the create that follows it.
		Version v3 = release("3.0", bad, query("create table laterTable (id INT NOT NULL, PRIMARY KEY (id))"));

		assertFalse(UpdateSystemDO.updateDatabase(SmokeUtils.getDB(), true, store, v3.getId()));
		assertTrue(localString("select status from updateQueries where updateId = " + bad.getUpdateId()).startsWith("FAILED"));
		// A null status means the next query was never attempted.
		assertNull(localString("select status from updateQueries where updateId = " + (bad.getUpdateId() + 1)));
		assertNull(localString("select table_name from information_schema.tables where table_schema = database() and table_name = 'laterTable'"));

		// a station that is not the main station leaves the store database to the main station
		assertTrue(UpdateSystemDO.updateDatabase(SmokeUtils.getDB(), false, null, v3.getId()));

		// support mends the query; the next run downloads it again and finishes the release
		bad.setQuery(QueryToRunForUpdate.cleanQuery("create table noSuchTable (note TEXT)", true));
		// Saved again under the same update id, so the FAILED entry is picked up and run once
		// more.
		bad.updateOrInsert(dbG);
		assertTrue(UpdateSystemDO.updateDatabase(SmokeUtils.getDB(), true, store, v3.getId()));
		assertEquals("laterTable", localString("select table_name from information_schema.tables where table_schema = database() and table_name = 'laterTable'"));
	}

	@Test
	void queryTextIsCleanedAndMoreThanOneStatementRefused() throws Exception {
		// as DialogQueryEdit.save cleans what support typed
		assertEquals("update cigar set active = 1;", QueryToRunForUpdate.cleanQuery("update `smoke`.`cigar`\r\nset active = 1", true));
		// Surrounding blanks are trimmed, and the single trailing semicolon is kept without being
		// doubled.
		assertEquals("delete from brand where id = 3;", QueryToRunForUpdate.cleanQuery("  delete from brand where id = 3;  ", true));
		// Two statements separated by a semicolon throw ExceptionSaveProblem when the
		// single-statement check is on.
		assertThrows(ExceptionSaveProblem.class, () -> QueryToRunForUpdate.cleanQuery("delete from brand; delete from cigar;", true));
		// a stored procedure body may hold several statements
		assertEquals("BEGIN select 1; select 2; END", QueryToRunForUpdate.cleanQuery("BEGIN\nselect 1;\nselect 2;\nEND", false));
	}
}
