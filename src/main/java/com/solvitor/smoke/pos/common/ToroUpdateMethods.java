package com.solvitor.smoke.pos.common;

import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.AccessFunction;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The updates the code makes to the store's data when it starts, run on the main station only.
 */
public class ToroUpdateMethods {

	private static final Logger LOGGER = LogManager.getLogger(ToroUpdateMethods.class);

	public static void runUpdates(SplashScreen splash) {
		Station station = SmokeUtils.getStation();
		// A station that cannot be read counts as not main, so nothing is written.
		if (station == null || !station.isMainStation()) {
			LOGGER.info("Not the main station, no code updates run.");
			return;
		}
		DatabaseAccessLocal db = SmokeUtils.getDB();

		splash.setSubTask("Access Functions");
		addMissingAccessFunctions(db);
	}

	/**
	 * Every access function the code checks through AC gets its row in accessfunctions, filed as
	 * needing information like SystemAccess files new ones, so access levels can grant it.
	 */
	private static void addMissingAccessFunctions(DatabaseAccessLocal db) {
		int added = 0;
		// Every static int field declared in AC counts as an access function id, private ones
		// included; inherited fields are not listed.
		for (Field f : AC.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
				try {
					// getInt(null) reads a static field. A field it cannot read is logged below,
					// and the remaining fields are still checked.
					int functionId = f.getInt(null);
					// The check comes before the insert, so running at every start adds only the
					// ids not yet stored.
					if (!db.accessFunctionExists(functionId)) {
						// The field name serves as both name and description, and f.toString()
						// gives the field's full declaration with its modifiers and class.
						db.accessFunctionInsert(new AccessFunction(functionId, SystemAccess.ACCESS_GROUP_NEEDS_INFO, f.getName(), f.getName(), f.toString(), 0));
						added++;
					}
				} catch (IllegalArgumentException | IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		LOGGER.info(added + " access functions added.");
	}
}
