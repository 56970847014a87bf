/*
 * Keeps the main window title current and reminds the user about pending system updates. run asks
 * for a full reload at start, then polls once a second. When updateTitle has flagged a refresh,
 * trigger rebuilds the title from the system name, version, store and station config ids, database
 * and local IPs, backup status, instance start time, update schedule and card-processing defaults,
 * and hands it to the callback. When an update is available now, the user is prompted at most once
 * per ten minutes. stop() ends the loop and is also checked between slow lookups so they are
 * skipped.
 */
package com.solvitor.smoke.pos.data.threads;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.modules.backupModule.BackupModule;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.callbacks.CallbackUpdateTitle;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ThreadUpdateTitleAndCheckForUpdates implements ThreadSolvitorBAEInterface {

	private static final Logger LOGGER = LogManager.getLogger();

	public static final String SEPARATOR = " - ";
	public static String NAME = "Update Title";

	/**
	 * Time of the last update reminder; it stays null until the first reminder, which lets the
	 * first available update prompt at once.
	 */
	private DateTime lastReminded = null;

	private boolean doThangs = true;
	private boolean complete = false;

	/**
	 * Captured once when the class is initialized and shared by every instance; it is appended in
	 * brackets to every full title.
	 */
	public static long instanceStartTimeWindowId = System.currentTimeMillis();

	private CallbackUpdateTitle callback = null;

	//////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS

	public ThreadUpdateTitleAndCheckForUpdates(CallbackUpdateTitle callback) {
		this.callback = callback;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// BASE METHODS

	@Override
	public void run() {
		LOGGER.info(NAME + " - STARTED");
		// Queues a full rebuild so the first loop pass sets the title without waiting for an
		// outside request.
		updateTitle(true);
		while(doThangs) {
			// Requests made through updateTitle are picked up here within about one second;
			// several requests before the next pass collapse into a single rebuild.
			if(updateNeeded) {
				trigger();
				updateNeeded = false;
				reloadEverything = false;
			}

			try {
				Thread.sleep(1000);
			} catch(InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		LOGGER.info(NAME + " - STOPPED");
		this.complete = true;
	}

	@Override
	public void stop() {
		this.doThangs = false;
	}

	@Override
	public boolean isComplete() {
		return this.complete;
	}

	@Override
	public boolean stillDoingThangs() {
		return this.doThangs;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// CUSTOM METHODS

	@Override
	public boolean trigger() {
		boolean success = false;
		LOGGER.info("UPDATING TITLE");
		// Only a full reload builds a title; after updateTitle(false) the pass does nothing,
		// returns false and leaves the current title as it was.
		if(reloadEverything) {
			// System Name
			LOGGER.info("UPDATING TITLE - GETTING SYSTEM NAME, STATION, AND STORE");
			String title = SMoKEMetaData.getSystemName();

			// Station
			Station station = SmokeUtils.getStation();
			Store store = SmokeUtils.getStore();
			String stationConfigId = "";
			// The store bracket is left open and closed later, after the station config id is
			// added. For example, state NY, store 12 and config 7 give " [NY-12-7]".
			String storeString = " [" + store.getState() + "-" + store.getId();

			// Database Support
			LOGGER.info("UPDATING TITLE - GETTING SUPPORT DB CONNECTION");
			DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();
			String versionString = "";
			// Without a support database connection, the config id and version stay empty, so the
			// bracket shows only state and store id.
			if(dbSupport != null) {
				LOGGER.info("UPDATING TITLE - GETTING STATION CONFIG DETAILS");
				if(doThangs) {
					StationConfig details = dbSupport.stationConfigGet(station);
					if(details != null) {
						stationConfigId = "-" + details.getId();

						// Station Version Support
						LOGGER.info("UPDATING TITLE - GETTING VERSION");
						if(doThangs) {
							Version version = SmokeUtils.getDatabaseGlobal().versionGet(details.getCurrentVersionId());
							if(version != null) {
								versionString = " v" + version.getVersion();
							}
						}
					}
				}
			}
			title += versionString;

			// Local IP Address
			LOGGER.info("UPDATING TITLE - GETTING IP ADDRESS - THIS MACHINE");
			String ipAddress = Utils.getIPAddress();
			String ip = " [IP:" + ipAddress + "]";

			// Database IP Address
			LOGGER.info("UPDATING TITLE - GETTING IP ADDRESS - DATABASE");
			String dbIp = DatabaseAccessConnector.getIpAddressFromProperty();
			// A local database is shown by this machine's own address rather than the word
			// localhost.
			if(dbIp.equals("localhost"))
				dbIp = ipAddress;
			dbIp = " [DB:" + dbIp + "]";

			storeString += stationConfigId + "]" + dbIp + ip;
			title += storeString;

			// Latest Known Backup
			LOGGER.info("UPDATING TITLE - GETTING LAST KNOWN BACKUP");
			if(doThangs) {
				DateTime lastKnownBackup = BackupModule.getLastKnownBackup();
				if(lastKnownBackup == null) {
					if(BackupModule.isBackupInProgress())
						title += " [BACKUP IS IN PROGRESS...]";
					else
						title += " [BACKUP STATUS IS UNKNOWN...]";
				} else
					title += " [LAST KNOWN BACKUP: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(lastKnownBackup.getMillis()) + "]";
			}
			title += " [" + instanceStartTimeWindowId + "]";

			// System Update
			boolean availableNow = false;
			// When offline, the update check and any reminder are skipped entirely, so no update
			// bracket appears in the title.
			if(SmokeUtils.isConnectedToInternet()) {
				LOGGER.info("UPDATING TITLE - CHECKING FOR UPDATE");
				if(doThangs) {

					StationUpdateSchedule sus = SmokeUtils.getLatestUpdateScheduleForStation(null);
					// No schedule and a schedule already applied (updatedOn set) both read as up
					// to date.
					if(sus == null)
						title += " [Station Up To Date]";
					else {
						if(sus.getUpdatedOn() != null)
							title += " [Station Up To Date]";
						else {
							title += " [v" + sus.getVersion().getVersion();
							// Only an update available now sets the flag that leads to a reminder;
							// otherwise the scheduled time is shown instead.
							if(sus.isAvailable()) {
								title += " Available Now!]";
								availableNow = true;
							} else
								title += " Available On " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(sus.getWhenToUpdate().getMillis()) + "]";
						}
					}

					if(doThangs && availableNow) {
						boolean notify = false;
						// Reminds if there was never a reminder or the last one is more than ten
						// minutes old. For example, a reminder at 10:00 allows the next prompt
						// only on a rebuild after 10:10.
						if(lastReminded == null)
							notify = true;
						else if(lastReminded.plusMinutes(10).isBefore(new DateTime()))
							notify = true;
						if(notify) {
							String message = SMoKEMetaData.getSystemName() + " v" + sus.getVersion().getVersion() + " is available!<br><br>Please perform the update ASAP.<br><br>";
							if(callback.isFullyLoaded()) {
								message += "Would you like to update now?";
								String[] buttons = {"Update Now", "Update Later"};
								int fb = Utils.getUserResponseCustom(SmokeUtils.getActiveWindow(), "Update Now?", message, buttons, 0);
								// fb 0 matches the first button, "Update Now"; any other answer
								// shows where to update manually.
								if(fb == 0)
									MiscFunctions.updateSolvitorBAE(null, callback);
								else {
									message = "To update later, go to the 'Help' menu and select 'Update " + SMoKEMetaData.getSystemName() + "...'";
									Utils.showMessageInformation(message);
								}
							} else {
								message += "Updates are vital to your security and success.<br><br>Please handle ASAP!<br><br>To do an update, go to the 'Help' menu and select 'Update " + SMoKEMetaData.getSystemName() + "...'";
								Utils.showMessageInformation(message);
							}
							// Set after both prompt paths, including when the user chose to update
							// now.
							lastReminded = new DateTime();
						}
					}
				}
			}
			String ccGateway = "<UNKNOWN>";
			String ccaName = "<UNKNOWN>";
			String ccDevice = "<UNKNOWN>";

			LOGGER.info("UPDATING TITLE - GETTING CREDIT CARD DEVICE DEFAULTS");
			if(doThangs) {
				CreditCardAccount cca = Processor.getCardPresentAccount();
				if(cca != null) {
					// The gateway id indexes the GATEWAYS name table directly.
					ccGateway = CreditCardProcessingConstants.GATEWAYS[cca.getGatewayId()];
					ccaName = cca.getName();
				}
				if(station != null) {
					CreditCardDevice ccd = SMoKEMetaData.getDefaultCreditCardDeviceForStation();
					if(ccd != null)
						ccDevice = ccd.getName();
				}

				// The default text covers both a missing account and a processing method other
				// than 0 or 1.
				String terminal = " - FAILED TO LOAD PROCESSING METHOD! CONTACT SUPPORT! ERR-CCP103";
				if(cca != null) {
					if(1 == cca.getProcessingMethod())
						terminal = "  on '" + ccDevice + "' EMV Terminal";
					else if(0 == cca.getProcessingMethod())
						terminal = " - Manual Mode";
				}

				title += " [" + ccGateway + "-" + ccaName + terminal + "]";
			}
			// The title is passed on even when stop() skipped some steps, carrying whatever was
			// gathered up to that point.
			callback.setTitle(title);
			success = true;
		}
		return success;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// CUSTOM ACCESSOR METHODS

	private boolean updateNeeded = false;
	private boolean reloadEverything = false;

	public void updateTitle(boolean reloadEverything) {
		// Only sets the two flags; the polling loop in run does the lookups on its own thread, so
		// the caller does not wait for them.
		updateNeeded = true;
		this.reloadEverything = reloadEverything;
	}

	@Override
	public String getThreadName() {
		return NAME;
	}

}
