/*
 * Sets up one store and a station named after this computer, then checks the round trip between
 * that station, its StationConfig row in the global database and the local copy that
 * SmokeUtils.updateStationConfig writes. It also covers update schedules and suspension. The
 * static store, station and dbG are shared by all tests. The suspension test adds a second,
 * suspended station, so any query that should find only this station filters on suspend = 0.
 */
package com.solvitor.smoke.pos.data.store.station;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.Store;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A station is set up with its printers, support keeps its config in the global database and
 * schedules an update for it, and the station reads both back the way the program does at start.
 */
public class StationConfigTest {

	/**
	 * This handle reaches the global database, where StationConfig, Version and
	 * StationUpdateSchedule rows are written and read back.
	 */
	private static DatabaseAccessGlobal dbG;
	private static Store store;
	private static Station station;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("stationconfig");
		dbG = SmokeUtils.getDatabaseGlobal();
		// the station checks its licence only when it finds itself online
		SMoKEProperties.setValue("internet_connection_check_method", 0);
		store = new Store("Corner Shop", "CS", 0, "2155550100", null);
		store.updateOrInsert(SmokeUtils.getDB());
		// The station takes this machine's name, and SmokeUtils.getStation() returns this row in
		// the printers test. The assertions show which slots hold the receipt ("Receipt-1"),
		// medium label ("Box-Label") and small label ("Stick-Label") printers.
		station = new Station(null, Utils.getComputerName(), store, "Register 1", 1, "Front counter", true, null, "c:\\hellasbae\\", 0, 0, "Receipt-1", null, "Box-Label", "Stick-Label",
				null, "Laser");
		station.updateOrInsert(SmokeUtils.getDB());
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void printersSavedInSetupAreWhatTheStationPrintsTo() {
		// as DialogSetupPrinter.save: change the station's printers, save, forget the loaded station
		Station st = SmokeUtils.getStation();
		assertEquals(station.getId(), st.getId());
		assertEquals("Receipt-1", st.getPrinterReceipt());
		st.setPrinterReceipt("Receipt-2");
		st.setPrinterHookah("Hookah-1");
		st.setPrinter8x11("");
		st.updateOrInsert(SmokeUtils.getDB());
		// Without this reset, the next getStation could hand back the edited object itself, and
		// the assertions would not prove the change was saved.
		SmokeUtils.resetStation();

		Station reloaded = SmokeUtils.getStation();
		assertEquals("Receipt-2", reloaded.getPrinterReceipt());
		assertEquals("Hookah-1", reloaded.getPrinterHookah());
		// The label printers were not touched, so they keep the values from setUp.
		assertEquals("Stick-Label", reloaded.getPrinterSmallLabel());
		assertEquals("Box-Label", reloaded.getPrinterMediumLabel());
	}

	@Test
	void configKeptBySupportIsWhatTheStationReadsAndItsUpdateIsScheduled() {
		// no config in the global database: nothing reaches the local copy Main checks
		assertNull(SmokeUtils.updateStationConfig(station));
		assertNull(SmokeUtils.getDB().stationConfigGet(station));

		// support's row for this station (the test's own)
		StationConfig kept = new StationConfig(null, store.getId(), station.getStationId(), false, "old name", true, StationConfig.getStationTypeText(0), 0, false, null, null, null, null,
				null, null, null, null, null, null, null, "kept by support");
		// The global row carries the description "old name" and a note.
		kept.updateOrInsert(dbG);

		// After the update the local copy takes its description from the station ("Register 1")
		// rather than the old global text. The global row is rewritten with it too, and the
		// last-online time is within the past five minutes.
		StationConfig online = SmokeUtils.updateStationConfig(station);
		assertNotNull(online);
		StationConfig local = SmokeUtils.getDB().stationConfigGet(station);
		assertNotNull(local);
		assertEquals("Register 1", local.getDescription());
		assertTrue(local.isMainStation());
		assertNull(local.getSuspendedDetails());
		assertFalse(local.getLastOnline().isBefore(new DateTime().minusMinutes(5)));
		assertEquals("Register 1", dbG.stationConfigGet(station).getDescription());

		// support lists the store's active stations and schedules version 2 for this one
		LinkedHashMap<Integer, Store> stores = new LinkedHashMap<Integer, Store>();
		stores.put(store.getId(), store);
		// Whichever test runs first, the second station is suspended, so the first active config
		// is this station's.
		StationConfig listed = dbG.stationConfigGet(stores, " suspend = 0", false, null, null).getFirst();
		Version v2 = new Version(null, "2.0", new DateTime(), "Second release", null, false);
		v2.updateOrInsert(dbG);
		// No schedule exists yet, so the lookup returns null rather than an older one.
		assertNull(SmokeUtils.getLatestUpdateScheduleForStation(station));
		// The start time one minute in the past makes the schedule already available.
		new StationUpdateSchedule(null, listed.getId(), v2.getId(), new DateTime().minusMinutes(1), null, null).updateOrInsert(dbG);

		StationUpdateSchedule sus = SmokeUtils.getLatestUpdateScheduleForStation(station);
		assertNotNull(sus);
		assertEquals(v2.getId(), sus.getVersionId());
		assertTrue(sus.isAvailable());
		// versionGetLast(false) now returns the version just inserted.
		assertEquals("2.0", dbG.versionGetLast(false).getVersion());
	}

	@Test
	void suspendedConfigReachesTheStationWithItsReason() {
		// A different computer name keeps this station apart from the one getStation finds.
		Station second = new Station(null, "other-computer", store, "Register 2", 2, "Back counter", false, null, "c:\\hellasbae\\", 0, 0, null, null, null, null, null, null);
		second.updateOrInsert(SmokeUtils.getDB());
		// The global row is marked suspended and carries the reason "Unpaid invoices".
		new StationConfig(null, store.getId(), second.getStationId(), false, "Register 2", true, StationConfig.getStationTypeText(0), 0, true, "Unpaid invoices", null, null, null, null,
				null, null, null, null, null, null, null).updateOrInsert(dbG);

		SmokeUtils.updateStationConfig(second);
		StationConfig local = SmokeUtils.getDB().stationConfigGet(second);
		assertTrue(local.isSuspended());
		// The local details only have to end with the reason, so text may come before it.
		assertTrue(local.getSuspendedDetails().endsWith("Unpaid invoices"));

		// support's list of active stations leaves it out, its list of suspended ones shows it
		LinkedHashMap<Integer, Store> stores = new LinkedHashMap<Integer, Store>();
		stores.put(store.getId(), store);
		for (StationConfig sc : dbG.stationConfigGet(stores, " suspend = 0", false, null, null)) {
			assertFalse(sc.getStationId() == second.getStationId());
		}
		assertEquals(1, dbG.stationConfigGet(stores, " suspend = 1", false, null, null).size());
		// With no filter string and true as the last argument, no suspended config may come back.
		assertTrue(dbG.stationConfigGet(stores, null, false, null, true).stream().noneMatch(sc -> sc.isSuspended()));
	}
}
