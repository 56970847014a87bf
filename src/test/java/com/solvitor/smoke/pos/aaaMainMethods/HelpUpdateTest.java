package com.solvitor.smoke.pos.aaaMainMethods;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.hellasbae.issueReport.data.QueryToRunForUpdate;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Help > "Update ..." on the register (MiscFunctions.updateSolvitorBAE, as the menu item calls it):
 * on the main station the update first waits for the other stations still running.
 */
public class HelpUpdateTest {

	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("helpupdate");
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	@Test
	void withNoOtherStationRunningTheUpdateGoesStraightToItsQuestion() throws Exception {
		// support schedules a release with a database change for this station
		DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
		// A release, one database change for it and a schedule for this station: together they
		// give the update something to ask about.
		Version v = new Version(null, "2.0", new DateTime(), "Second release", null, false);
		v.updateOrInsert(dbG);
		new QueryToRunForUpdate(null, 1, v.getId(), 1, "select 1;", "a change", true).updateOrInsert(dbG);
		new StationUpdateSchedule(null, dbG.stationConfigGet(station).getId(), v.getId(), new DateTime(), null, null).updateOrInsert(dbG);

		// the update's own question, answered No: nothing is installed
		boolean[] asked = new boolean[1];
		// Answered No, so nothing is installed and the test goes no further than the question.
		answer("Continue?", w -> {
			asked[0] = true;
			click(w, "No");
		});
		run(() -> MiscFunctions.updateSolvitorBAE(null, mf));
		assertTrue(asked[0], seen.toString());
		// With no other station running, no list of stations still beating is shown before the
		// question.
		assertFalse(sawMessage("Stations with Heartbeat"), seen.toString());
	}
}
