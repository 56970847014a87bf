/*
 * Runs as a progress-bar task that downloads a newer system build and hands over to an installer
 * batch script. doInBackground loads the station's latest update schedule and asks
 * UpdateStatusChecker whether the update may proceed; a null status means it may. It may swap the
 * target version for a needed prerequisite, then calls downloadJar, which downloads through
 * DigitalOceanDownloader and copies the result to hbu.jar. On success it starts
 * UPDATE_SOLVITOR_BAE.bat and exits the JVM; otherwise it shows a two-line status on the progress
 * bar.
 */
package com.solvitor.hellasbae.systemmanager.updater;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.digitalOcean.download.DigitalOceanDownloader;
import com.solvitor.smoke.pos.common.digitalOcean.download.DownloadProfile;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskCallback;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadUpdateAndDuplicate extends TaskForProgressBar {

	public DownloadUpdateAndDuplicate() {
		super("Updating " + SMoKEMetaData.getSystemName(), "Preparing for update...");
	}

	private static final Logger LOGGER = LogManager.getLogger();

	@Override
	public Void doInBackground() {
		setProgressBarValue(0);
		try {
			setMinorTaskDescription("Downloading new version of " + SMoKEMetaData.getSystemName());
			// Passing null asks for the latest schedule without naming a station.
			StationUpdateSchedule updateSchedule = SmokeUtils.getLatestUpdateScheduleForStation(null);
			setMinorTaskDescription("Downloading new version of " + SMoKEMetaData.getSystemName() + " v" + updateSchedule.getVersion().getVersion());
			UpdateStatus r = UpdateStatusChecker.isUpdateReady(this, updateSchedule);
			if(r == null) {
				Integer currentVersion = Version.getSystemVersion();
				Integer newVersion = updateSchedule.getVersion().getId();

				//Check if the prereq for version X is in the middle of the current and the requested update.
				if(currentVersion != null && newVersion != null) {
					// Looks at every version after the installed one up to the requested one. If
					// any of them needs a prerequisite newer than the installed version, that
					// prerequisite becomes the target, and the last match in map order wins.
					// Example: installed 10, requested 14, version 13 needs 12, so 12 is installed
					// first.
					LinkedHashMap<Integer, Version> versions = SmokeUtils.getDatabaseGlobal().versionsGetRange(currentVersion+1, newVersion);
					for(Version v : versions.values()) {
						if(v.getPrereqVersionId() != null && v.getPrereqVersionId() > currentVersion) {
							updateSchedule.setVersion(SmokeUtils.getDatabaseGlobal().versionGet(v.getPrereqVersionId()));
							// Marks the schedule not to be saved, so the swapped version is used
							// only for this run.
							updateSchedule.dontSave();
						}
					}
				}

				LOGGER.trace("Download the new JARs.");
				setMinorTaskDescription("Preparing Update...");
				boolean success = downloadJars(this, updateSchedule);
				LOGGER.trace("DOWNLOAD COMPLETE = " + success);

				if(success) {
					setMinorTaskDescription("Update downloaded!");

					LOGGER.trace("Closing splash screen");

					try {
						// Keeps "Update downloaded!" on screen for three seconds before
						// installation starts.
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					setMinorTaskDescription("Starting Installation...");

					LOGGER.trace("Kicking off UPDATE_SOLVITOR_BAE");
					// The file name is wrapped in literal quotes inside the path string before the
					// absolute path is passed to the command line.
					File updateBatchFile = new File("./\"UPDATE_SOLVITOR_BAE.bat\"");	
					Utils.executeCommandLine(updateBatchFile.getAbsolutePath(), true);

					//Close the System Manager
					LOGGER.trace("Shutting down " +  SMoKEMetaData.getSystemName());
					// Exits right after launching the script; the code that follows in this method
					// never runs on this path.
					System.exit(0);
				} else {
					//PRINT DOWNLOAD ERROR
					LOGGER.trace("Download Failed UPDATE-42F");
					// Builds the error status shown on the progress bar; its second line tells the
					// user to quote error code UPDATE-42F.
					r = new UpdateStatus("Download of " + SMoKEMetaData.getSystemName() + " v" + updateSchedule.getVersion().getVersion() +"!", "Contact Support with Error 'UPDATE-42F'");
					setMajorAndMinorTaskDescription(r.getLine1(), r.getLine2());
				}
			} else {
				LOGGER.trace(r);
				setMajorAndMinorTaskDescription(r.getLine1(), r.getLine2());
			}
			LOGGER.trace("Done.");
			// Holds the final message for a second; any exception is only printed, and the bar is
			// still set to 100 afterwards.
			Thread.sleep(1000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setProgressBarValue(100);
		return null;
	}

	/**
	 * Downloads as the system user returned by SystemAccess rather than as the logged-in user.
	 */
	private boolean downloadJars(TaskCallback callback, StationUpdateSchedule updateSchedule) {
		return downloadJar(callback, (HBUser) SystemAccess.getSolvitorBAEUser(), updateSchedule);
	}

	/**
	 * Returns true only when the download succeeds and the copy to hbu.jar succeeds. The
	 * downloader is checked with isSuccess() right after it is constructed, so the download has
	 * already been attempted at that point.
	 */
	public static boolean downloadJar(TaskCallback callback, HBUser user, StationUpdateSchedule updateSchedule) {
		boolean success = true;
		DownloadProfile dp = DownloadProfile.buildProfileWithSUS(updateSchedule);
		DigitalOceanDownloader dod = new DigitalOceanDownloader(user, dp);
		if(dod.isSuccess()) {
			callback.setMinorTaskDescription("Download Successful");
			// The downloaded file is expected in the working directory, named after the schedule's
			// jar name plus ".jar".
			File solvitorBAEJarVersionedNewDownload = new File("./" + updateSchedule.getJarToDownload() +".jar");
			try {
				callback.setMinorTaskDescription("Creating Installation Files...");
				// FileUtils.copyFile replaces any existing hbu.jar with the new download.
				FileUtils.copyFile(solvitorBAEJarVersionedNewDownload, new File("./hbu.jar"));
				callback.setMinorTaskDescription("Installation Files Created");
				success = true;
			} catch (IOException e) {
				callback.setMinorTaskDescription("Failed to Create Installation Files");
				success = false;
				e.printStackTrace();
			}
		} else {
			callback.setMinorTaskDescription("Failed to Download Install");
			// Records the failed attempt on the schedule with a human-readable timestamp and texts
			// support with the version, the storage path and the station identifier.
			updateSchedule.update(null, "Attempted and Failed! " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis()));

			String message = "Station attempting to update, but not able to be found on DO.\n\n"
					+ "Version: " + updateSchedule.getVersion().getVersion() + " [id=" + updateSchedule.getVersion().getId() + "]\n"
					+ "DO Path: " + dp.getDigitalOceanFolder() + "/" + dp.getDigitalOceanFile() + "\n"
					+ SmokeUtils.getStation().getStringForIdentifyingStationInTextMessage();
			SmokeUtils.sendTextMessageToSupport("COULD NOT FIND UPDATE ON DIGITAL OCEAN", message);

			success = false;
		}
		return success;
	}

}
