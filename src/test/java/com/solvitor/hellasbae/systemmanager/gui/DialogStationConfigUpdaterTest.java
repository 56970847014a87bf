/*
 * Tests scheduling a release for stations picked in DialogStationConfigUpdater. The test saves a
 * running version, a release and one station on the running version, then builds the updater with
 * no stations. "addStationConfig" opens DialogStationSelector, which a callback fills in.
 * setUpdates must refuse while a station has no date, and after every date is set to immediate it
 * writes the schedule. press and call run the screens' own methods by name on the event thread.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import static com.solvitor.smoke.pos.ScreenAnswers.onEventThread;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.LinkedList;
import java.util.List;


import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pushing a release to stations: the station picked through the station selector (a store, then
 * its stations), a date required for each, and the update schedule written to the global database.
 */
public class DialogStationConfigUpdaterTest {

	/**
	 * Global-database access for saving versions and stations and for checking the schedule.
	 */
	private static DatabaseAccessGlobal dbG;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("stationupdates");
		ModuleTestStore.stopClosingModalDialogs();
		dbG = SmokeUtils.getDatabaseGlobal();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Runs the named method on the event thread and returns the messages it showed, each one
	 * answered.
	 */
	private static List<String> press(Object screen, String name) throws Exception {
		return ScreenAnswers.answerAll(() -> onEventThread(() -> call(screen, name)));
	}

	@Test
	void releaseIsScheduledForTheStationsPicked() throws Exception {
		// The station runs this version, saved 40 days back; the release saved below is one day
		// old.
		Version running = new Version(null, "5.2.001.100", new DateTime().minusDays(40), "running", null, false);
		running.updateOrInsert(dbG);
		Version release = new Version(null, "5.2.002.200", new DateTime().minusDays(1), "next", null, false);
		release.updateOrInsert(dbG);
		// registered under the type name the maker's screens list stations by
		StationConfig config = new StationConfig(null, ModuleTestStore.storeId(), 1, true, "Register 1", true, SMoKEMetaData.STATION_TYPE_LEGACY_POS_TERMINAL,
				running.getId(), false, null, new DateTime(), null, null, null, null, null, null, null, null, null, null);
		// Saved first so the station has an id the selector lists and the schedule refers to.
		config.updateOrInsert(dbG);

		DialogStationConfigUpdater[] d = new DialogStationConfigUpdater[1];
		// Starts with an empty list, so the only station can come from the selector.
		onEventThread(() -> d[0] = new DialogStationConfigUpdater(ModuleTestStore.owner(), new LinkedList<StationConfig>(), release));

		// "Add Stations": the store is picked, then all its stations
		List<String> shown = ScreenAnswers.whenShown(() -> onEventThread(() -> call(d[0], "addStationConfig")), DialogStationSelector.class,
				selector -> {
					try {
						HBTable stores = Screens.field(selector, "tableStores");
						// The first store row is picked; selecting all its stations and calling
						// setSelectedStations passes them back to the updater.
						stores.selectFirstRow();
						HBTable stations = Screens.field(selector, "tableStations");
						stations.selectAll();
						call(selector, "setSelectedStations");
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				});
		// The store has only the station saved above, so one station is reported added.
		assertTrue(shown.get(0).contains("Added 1 Stations"), shown.toString());
		HBTable stations = Screens.field(d[0], "tableStations");
		// The updater's table row is that same saved station.
		assertEquals(config.getId(), ((StationConfig) stations.getObject(0)).getId());

		// no date yet: nothing is scheduled
		shown = press(d[0], "setUpdates");
		// The station has no date yet, so setUpdates refuses and schedules nothing.
		assertTrue(shown.get(0).contains("without dates"), shown.toString());

		// Matched by name and one argument; the boolean is boxed to fill the parameter.
		onEventThread(() -> call(d[0], "setDateToImmedateForAll", true));
		shown = press(d[0], "setUpdates");
		assertTrue(shown.get(0).contains("1 stations scheduled"), shown.toString());
		// A schedule row now exists for this station and the release id.
		assertNotNull(dbG.stationUpdateScheduleGet(config, release.getId()));
		onEventThread(() -> d[0].dispose());
	}

	/** A screen's own method, as its button calls it. */
	private static void call(Object screen, String name, Object... args) {
		// Takes the first declared method with the right name and argument count. Overloads with
		// the same count are not told apart, and getDeclaredMethods returns them in no set order.
		try {
			for (java.lang.reflect.Method m : screen.getClass().getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					m.invoke(screen, args);
					return;
				}
			}
			// Thrown when no method matches, then wrapped like any other reflective failure.
			throw new NoSuchMethodException(name);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
