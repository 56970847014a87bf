/*
 * Decides whether a station may install its scheduled update, returning null when it may and
 * otherwise an UpdateStatus whose two lines explain why not. Checks run in a fixed order: station
 * config loaded, not suspended, updates allowed, a schedule present, not yet applied, its time
 * reached, and, for a non-main station, the main station already updated. Progress text is pushed
 * to the TaskCallback as the checks run. It also holds a splash-screen helper that sleeps while
 * showing progress.
 */
package com.solvitor.hellasbae.systemmanager.updater;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskCallback;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateStatusChecker {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	public static UpdateStatus isUpdateReady(TaskCallback callback, StationUpdateSchedule updateSchedule) {
		callback.setMinorTaskDescription("Checking to see if update is available...");

		Station station = null;
		StationConfig stationConfig = null;
		UpdateStatus status = null;

		station = SmokeUtils.getStation();
		LOGGER.trace("Station: " + station);

		stationConfig = SmokeUtils.getDatabaseGlobal().stationConfigGet(station);
		LOGGER.trace("Station Config: " + stationConfig);
		

		// In these two branches notifyOfSuspendedStation is called and status is left null; what
		// follows depends on that call.
		if (stationConfig == null) {
			SmokeUtils.notifyOfSuspendedStation("Could not load station config. ERR-SC-937");
		}else if (stationConfig.isSuspended()) {
			SmokeUtils.notifyOfSuspendedStation("Station is suspended. ERR-SCS-184");
		}else if (!stationConfig.isUpdateAllowed()) {
			status = new UpdateStatus("Updates disabled for this station! Contact Support!", "Reason: " + stationConfig.getSuspendedDetails());
		}else {

			LOGGER.trace("Update Schedule: " + updateSchedule);
			if (updateSchedule == null) {
				status = new UpdateStatus("No update is scheduled for this system.", "");
			}else if (updateSchedule.getUpdatedOn() != null) {
				status = new UpdateStatus("Station is up to date.", "");
			}else if (!updateSchedule.isTimeToUpdate()){
				status = new UpdateStatus("Station cannot be updated yet.", "Version " + updateSchedule.getVersion().getVersion() + " will be available after " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(updateSchedule.getWhenToUpdate().getMillis()));
			}else {
				status = checkToSeeIfIsMainStationAndIfNotThenIsMainStationUpdated(callback, station, updateSchedule);
			}
		}
		return status;
	}


	/**
	 * A main station always passes. Any other station is blocked while the main station's latest
	 * schedule is unapplied, with the message depending on whether that schedule is due yet. Once
	 * the main station has applied its update, this station is blocked only if its own target
	 * version id is higher.
	 */
	public static UpdateStatus checkToSeeIfIsMainStationAndIfNotThenIsMainStationUpdated(TaskCallback callback, Station station, StationUpdateSchedule updateSchedule) {
		UpdateStatus status = null;

		callback.setMinorTaskDescription("Checking to see if this is the Main Station.");
		LOGGER.trace("Checking to see if is main station or if main station is updated.");
		if (station.isMainStation()) {
			LOGGER.trace("This is the main station");
			callback.setMinorTaskDescription("This is the Main Station.");
		}else {

			LOGGER.trace("This is NOT the main station");
			callback.setMinorTaskDescription("This is not the Main Station.");
			//Main station: Check other station and make sure it is updated, if not, its updated before sub stations.
			Station mainStation = SmokeUtils.getDB().stationGetMain();
			StationUpdateSchedule mainStationUpdateSchedule = SmokeUtils.getLatestUpdateScheduleForStation(mainStation);

			callback.setMinorTaskDescription("Checking to see if Main Station is up to date.");
			if (mainStationUpdateSchedule.getUpdatedOn() == null) {
				if (mainStationUpdateSchedule.isTimeToUpdate()) {
					status = new UpdateStatus("Must update Main Station first.", "Main Station Name: " + mainStation.getStationName());
					callback.setMinorTaskDescription("Main Station is not up to date.");
				}else {
					status = new UpdateStatus("Must update Main Station first, but update not available until " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(mainStationUpdateSchedule.getWhenToUpdate().getMillis()), "Main Station Name: " + mainStation.getStationName());
					callback.setMinorTaskDescription("Main Station is not up to date and update is not available yet.");
				}
			}else {
				// This compares version ids: a schedule for id 42 against a main station at 40 is
				// blocked, while 40 against 40 returns null.
				if (updateSchedule.getVersion().getId() > mainStationUpdateSchedule.getVersion().getId()) {
					status = new UpdateStatus("Main station is up to date, but at version " + mainStationUpdateSchedule.getVersion().getVersion(), "Update Main station to " + updateSchedule.getVersion().getVersion() + " first");
					callback.setMinorTaskDescription("Main Station is on a previous version with no update available.");
				}
			}
		}
		return status;
	}
	
	/**
	 * Sleeps in 100 ms steps and refreshes the splash screen before each step. With 1000 ms and
	 * showPercent set, it shows 0% up to 90% in ten steps and never 100%. A duration that is not a
	 * multiple of 100 rounds up, e.g. 250 ms sleeps 300. Zero or a negative value does not sleep,
	 * and an interrupt ends the wait early.
	 */
	static void sleepAndUpdate(long milliseconds, String message, boolean showPercent, SplashScreen splashScreen){
		try {
			long amount = 100;
			long totalSlept = 0;
			
			while (totalSlept < milliseconds) {
				String percentString = "";
				if (showPercent) {
					// The fraction slept is scaled to 0–100 and rounded to whole numbers before
					// "%" is appended.
					double percent = Utils.round((double) totalSlept / (double) milliseconds * 100D, 0);
					percentString = percent + "%";
				}
				splashScreen.setTaskAndSubTask(message, null, percentString);

				
				Thread.sleep(amount);
				totalSlept += amount;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
