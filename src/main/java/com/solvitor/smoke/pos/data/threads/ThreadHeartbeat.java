/*
 * Runs a station's background loop. Each trigger checks for a system update at most every 15
 * minutes, then waits about a minute in 3-second slices so stop() takes effect quickly, then
 * writes the station's heartbeat time to the local database. After that, the main station handles
 * backup requests, to-do reminder emails and item reorder alerts. Other stations instead exit the
 * process once a daily shutdown time, derived from the start-of-business-day hour, has passed. The
 * static update path clears other stations and optionally runs a backup before installing. When
 * the loop ends, the heartbeat is cleared and the process exits.
 */
package com.solvitor.smoke.pos.data.threads;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.backupModule.BackupModule;
import com.solvitor.modules.backupModule.TaskForBackup;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoListItem;
import com.solvitor.listToDo.data.ToDoUser;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationWithHeartbeat;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogStationsWithHeartbeat;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.Component;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ThreadHeartbeat implements ThreadSolvitorBAEInterface {
	private static final Logger LOGGER = LogManager.getLogger();
	public static final String SEPARATOR = " - ";
	public static String NAME = "SYSTEM HEARTBEAT";
	private DatabaseAccessLocal db = new DatabaseAccessLocal("Thread Heartbeat");
	/**
	 * Stays null when no station is loaded; heartbeat writes are then skipped and only logged as
	 * errors.
	 */
	private Integer stationIdForHeartbeat = null;

	/**
	 * Chooses the branch at the end of trigger(): main-station jobs versus the daily shutdown
	 * check.
	 */
	private boolean isMainStation = false;

	/**
	 * Loop flag read by run(), trigger() and the to-do pass; only stop() clears it.
	 */
	private boolean doThangs = true;
	private boolean complete = false;
	private long startTime = System.currentTimeMillis();
	private boolean updateNeeded = false;
	/**
	 * Length of one sleep slice; trigger() sleeps 20 slices, about 60 seconds, stopping early once
	 * doThangs is false.
	 */
	private int checkForCancelEveryXSeconds = 3;// DEFAULT
	private int checkForBackupRequestEveryXSeconds = 20;
	/**
	 * Time of the last written heartbeat; run() writes this construction time first, and trigger()
	 * measures the one-minute interval from it.
	 */
	private DateTime dtHeartbeat = new DateTime();
	/**
	 * One minute in milliseconds; the other intervals are multiples of it.
	 */
	private static final long millisecondsInAMinute = 1000 * 60;
	/**
	 * Backdated by 30 minutes plus 1 ms so the first 15-minute check is already due. For example,
	 * a start at 10:00:00.000 gives 09:29:59.999, and the next check is due after 09:44:59.999.
	 */
	private long lastCheckForUpdate = System.currentTimeMillis() - (millisecondsInAMinute * 30 + 1);
	/**
	 * Only consulted while autoShutdown is true; setAutoShutdown replaces this two-hour default.
	 */
	private DateTime shutdownTime = new DateTime().plusHours(2);
	private boolean autoShutdown = true;

	public ThreadHeartbeat(boolean autoShutdown) {
		Station s = SmokeUtils.getStation();
		if (s != null) {
			stationIdForHeartbeat = s.getId();
			isMainStation = s.isMainStation();
		}
		// NAME is static, so each instance constructed appends its own start-time suffix to the
		// shared name.
		NAME += " ["
				+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME
						.format(startTime)
				+ "]";
		LOGGER.info("Heartbeat Thread Name ->" + ThreadHeartbeat.NAME);
		LOGGER.info("Heartbeat Auto Shutdown ->" + autoShutdown);
		setAutoShutdown(autoShutdown);
	}

	private void setAutoShutdown(boolean autoShutdownParam) {
		autoShutdown = autoShutdownParam;
		// A development station never shuts down automatically, whatever the caller asked for.
		if (SystemAccess.isThisStationDev()) {
			autoShutdown = false;
		}
		if (autoShutdown) {
			try {
				SMoKEProperty spStartOfNewDay = SMoKEProperties
						.getProperty("hour_to_start_new_business_day");
				// Starting one hour ahead keeps the shutdown between 1 and 24 hours away.
				shutdownTime = new DateTime().plusHours(1);
				Integer startHour = spStartOfNewDay.getIntegerValue();
				// Steps forward hour by hour from an hour from now until the hour matches, so a
				// start hour of 4 at 22:30 gives 04:30 the next day, and a station started at 04:30
				// runs until 04:30 the next day. A value outside 0-23 never matches and loops
				// forever, and a null value throws from the unboxing comparison.
				while (shutdownTime.getHourOfDay() != startHour) {
					shutdownTime = shutdownTime.plusHours(1);
				}
			} catch (ExceptionPropertyMissing e) {
				e.printStackTrace();
				// Falls back to ten hours from now when the start-hour property is missing.
				shutdownTime = new DateTime().plusHours(10);
			}
			LOGGER.info("AUTO SHUTDOWN TIME IS SET TO "
					+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE
							.format(shutdownTime.getMillis()));
		} else {
			LOGGER.info("AUTO SHUTDOWN IS TURNED OFF.");
		}
	}

	/**
	 * Leaves shutdownTime as it was; it is no longer read because checkForShutdown tests
	 * autoShutdown first.
	 */
	public void doNotShutdownAutomatically() {
		setAutoShutdown(false);
	}

	/**
	 * run() blocks until stop() is called. It then writes a null heartbeat and ends the whole JVM
	 * with status 0, so complete is true only briefly before exit.
	 */
	@Override
	public void run() {
		LOGGER.info(NAME + " - STARTED");
		updateHeartbeat(dtHeartbeat);
		while (doThangs) {
			trigger();
		}
		if (stationIdForHeartbeat != null) {
			db.updateStationHeartbeat(stationIdForHeartbeat, null);
		}
		LOGGER.info(NAME + " - STOPPED");
		complete = true;
		Runtime.getRuntime().exit(0);
	}

	/**
	 * Only called for non-main stations. It clears the heartbeat before exiting, so the main
	 * station does not see this station as still running.
	 */
	private void checkForShutdown() {
		if (autoShutdown) {
			DateTime now = new DateTime();
			if (now.isAfter(shutdownTime) && !Utils.isThisStationDev()) {
				updateHeartbeat(null);
				LOGGER.info("******************************");
				LOGGER.info("******************************");
				LOGGER.info("******************************");
				LOGGER.info("**                          **");
				LOGGER.info("**  FORCING DAILY SHUTDOWN  **");
				LOGGER.info("**                          **");
				LOGGER.info("******************************");
				LOGGER.info("******************************");
				LOGGER.info("******************************");
				Runtime.getRuntime().exit(0);
			}
		}
	}

	private void checkForSolvitorBAESystemUpdate() {
		if (LOG_EVERYTHING) {
			LOGGER.info("Heartbeat -> Checking for HB Update");
		}
		if (LOG_EVERYTHING) {
			LOGGER.info("Heartbeat -> FULL INTERNET AVAILABLE -> " + true);
		}
		long now = System.currentTimeMillis();
		// Example: a check that started at 10:00 makes the next one due only after 10:15.
		long nextTimeToCheck = lastCheckForUpdate + (millisecondsInAMinute * 15);
		boolean checkForUpdate = now > nextTimeToCheck;
		if (checkForUpdate) {
			if (LOG_EVERYTHING) {
				LOGGER.info("Heartbeat -> Time to Check For Update -> " + checkForUpdate);
			}
			updateNeeded = SmokeUtils.checkForSolvitorBAESystemUpdate();
			if (LOG_EVERYTHING) {
				LOGGER.info("Heartbeat -> Update Needed -> " + updateNeeded);
			}
			if (updateNeeded) {
				// Runs the update with no user and no parent window, so no developer prompts are
				// shown.
				updateSolvitorBAESystem(null, null);
			}
			// Stores the time captured before the check, so the next one is measured from the
			// start of this one, even if the update took long.
			lastCheckForUpdate = now;
		} else {
			if (LOG_EVERYTHING) {
				LOGGER.info("Heartbeat -> Not Quite Time to Check For Update -> Next Check -> " + Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE_NO_SECONDS.format(nextTimeToCheck));
			}
		}
	}

	public boolean isUpdateNeeded() {
		return updateNeeded;
	}

	/**
	 * Static flag that is true only while updateSolvitorBAESystem runs, shared by every caller in
	 * the process.
	 */
	public static boolean IS_UPDATING = false;

	/**
	 * On the main station, other stations that report a heartbeat must first be cleared through a
	 * dialog. doBackup then decides whether to back up and whether to proceed, and only then is
	 * the update installed.
	 */
	public static void updateSolvitorBAESystem(HBUser userDoingUpdate, Component window) {
		if (LOG_EVERYTHING) {
			LOGGER.info("Heartbeat -> Updating!");
		}
		ThreadHeartbeat.IS_UPDATING = true;
		boolean update = true;
		Station station = SmokeUtils.getStation();
		if (station.isMainStation()) {
			Integer stationId = station.getId();
			LinkedList<StationWithHeartbeat> stations = SmokeUtils.getDB().checkToSeeIfOtherStationsHaveAHeartbeat(stationId);
			// Any non-null list opens the dialog, including an empty one; the update goes ahead
			// only if the dialog reports all stations cleared.
			if (stations != null) {
				update = false;
				DialogStationsWithHeartbeat d = new DialogStationsWithHeartbeat((HBUser) SystemAccess.getSolvitorBAEUser(), stationId, stations);
				d.setLocationRelativeTo(window);
				d.setVisible(true);
				update = d.allStationsCleared();
			}
		}
		if (update) {
			boolean doUpdate = doBackup(userDoingUpdate, station, window);
			if (doUpdate) {
				SmokeUtils.updateSolvitorBAESystem();
			}
		}
		ThreadHeartbeat.IS_UPDATING = false;
	}

	/**
	 * Prompts only on the main station when a pending, uninstalled version carries more than zero
	 * database queries. In every other case it returns true with no backup. A false result cancels
	 * the update.
	 */
	private static boolean doBackup(HBUser userDoingUpdate, Station station,
			Component window) {
		boolean doUpdate = true;
		if (station.isMainStation()) {
			StationUpdateSchedule sus = SmokeUtils
					.getLatestUpdateScheduleForStation(null);
			// up to date (no schedule, or the last one installed): no version to back up for
			Version v = sus == null || sus.getUpdatedOn() != null ? null : sus.getVersion();
			if (v != null && v.getQueryCount() > 0) {
				boolean doBackup = true;
				BackupModule.getLastBackup(SmokeUtils
						.getStore());
				boolean paidBackups = ModuleFactory
						.allowModuleToBeUsed(Integer.valueOf(1));
				// A developer gets two questions: answering no to Backup skips only the backup,
				// while no to Update cancels both. Closing a dialog counts as no.
				if (SystemAccess.userIsDev(userDoingUpdate)) {
					int fb = JOptionPane.showConfirmDialog(window, "Backup?",
							"Backup?", JOptionPane.YES_NO_OPTION);
					if (fb == JOptionPane.NO_OPTION
							|| fb == JOptionPane.CLOSED_OPTION) {
						doBackup = false;
					}
					int fb2 = JOptionPane.showConfirmDialog(window, "Update?",
							"Update?", JOptionPane.YES_NO_OPTION);
					if (fb2 == JOptionPane.NO_OPTION
							|| fb2 == JOptionPane.CLOSED_OPTION) {
						doUpdate = false;
						doBackup = false;
					}
				} else if (paidBackups) {
					boolean goAheadWithBackup = Utils
							.getUserResponseYesTrueOrNoFalse(
									window,
									"Proceed?",
									"This update to Version #"
											+ v.getVersion()
											+ " has "
											+ v.getQueryCount()
											+ " database updates.<br><br>A backup will be performed to ensure the safety of your data.<br><br>This could take several minutes.<br><br>Proceed?");
					if (!goAheadWithBackup) {
						doUpdate = false;
						doBackup = false;
					}
				} else {
					// Answering yes here leaves doBackup true, so the progress-bar backup below
					// still runs on this path as well.
					int fb = JOptionPane
							.showConfirmDialog(
									window,
									"<html>This update to Version #"
											+ v.getVersion()
											+ " has "
											+ v.getQueryCount()
											+ " database updates.<br><br>It is highly suggested you do a backup of your system prior to installing.<br><br>The Backup Module will do this automatically for you.<br><br>Go perform your external backup prior to continuing.<br><br>Continue?",
									"Continue?", JOptionPane.YES_NO_OPTION);
					if (fb == JOptionPane.NO_OPTION
							|| fb == JOptionPane.CLOSED_OPTION) {
						doUpdate = false;
						doBackup = false;
					}
				}
				if (doBackup) {
					TaskForBackup t = new TaskForBackup(
							"Updating "
									+ SMoKEMetaData.getSystemName()
									+ " - Last Backup at Version");
					// The progress dialog is centred on the active window rather than on the
					// window passed in.
					DialogProgressBar d = new DialogProgressBar(userDoingUpdate,
							t);
					d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
					d.setVisible(true);
				}
			}
		}
		return doUpdate;
	}

	/**
	 * Runs when the due time has passed, then moves the due time four hours past the old due time,
	 * not past now. For example, a run due at 10:25 that starts at 10:27 makes the next one due at
	 * 14:25, and a long gap is caught up one run per trigger.
	 */
	private void checkItemReorderAlerts() {
		DateTime now = new DateTime();
		if (now.isAfter(dtItemReorderAlertsLastSent)) {
			LOGGER.info("Item Reorder Alerts - STARTING");
			SmokeUtils.checkItemReorderAlerts(null);
			DateTime end = new DateTime();
			// Elapsed time in whole seconds; integer division drops the remainder.
			long diff = (end.getMillis() - now.getMillis()) / 1000;
			LOGGER.info("Item Reorder Alerts - COMPLETE - " + diff + " seconds");
			dtItemReorderAlertsLastSent = dtItemReorderAlertsLastSent.plusHours(4);
		}
	}

	/**
	 * Despite the names, these two fields hold the next due times: the first reorder alert 25
	 * minutes after construction and the first to-do pass 5 minutes after. dt16HoursAgo is
	 * recomputed on each pass.
	 */
	DateTime dtItemReorderAlertsLastSent = new DateTime().plusMinutes(25);
	DateTime dtToDoListNotificationsLastSent = new DateTime().plusMinutes(5);
	DateTime dt16HoursAgo = new DateTime().minusHours(16);

	/**
	 * Gathers, for each user of each item's list, the items not notified in the last 16 hours. It
	 * then emails each user one message sorted by completion date and records every item sent. If
	 * stop() is seen midway, it returns without rescheduling.
	 */
	private void checkToDoListNotifications() {

		if ((new DateTime()).isAfter(dtToDoListNotificationsLastSent)) {
			dt16HoursAgo = new DateTime().minusHours(16);
			LinkedHashMap<Integer, ToDoListItem> items = SmokeUtils.getToDoListItems(null, true);
			HashMap<Integer, HashMap<Integer, ToDoUser>> listAccess = new HashMap<Integer, HashMap<Integer, ToDoUser>>();
			HashMap<Integer, HashMap<DateTime, ToDoListItem>> itemsToNotifyByUser = new HashMap<Integer, HashMap<DateTime, ToDoListItem>>();
			for (ToDoListItem item : items.values()) {
				if (doThangs) {
					// Users are loaded once per list and cached for the rest of this pass.
					HashMap<Integer, ToDoUser> users = listAccess.get(item.getTodoListId());
					if (users == null) {
						users = db.toDoListGetUsers(item.getTodoListId());
						listAccess.put(item.getTodoListId(), users);
					}
					for (ToDoUser user : users.values()) {
						if (doThangs) {
							DateTime lastNotification = db.todoListItemGetLastNotification(user.getUserId(), item.getId());
							if (null == lastNotification || lastNotification.isBefore(dt16HoursAgo)) {
								HashMap<DateTime, ToDoListItem> itemsToNotify = itemsToNotifyByUser.get(user.getUserId());
								if (itemsToNotify == null) {
									itemsToNotify = new HashMap<DateTime, ToDoListItem>();
								}
								// Keyed by completion date, so two items due at the same instant
								// for one user keep only the one visited last, and only that one
								// is sent and marked.
								itemsToNotify.put(item.getDateToBeCompletedBy(), item);
								// Put back on every match because a newly created map is not yet
								// stored.
								itemsToNotifyByUser.put(user.getUserId(), itemsToNotify);
							}
						} else {
							return;
						}
					}
				}
			}
			for (Map.Entry<Integer, HashMap<DateTime, ToDoListItem>> e : itemsToNotifyByUser.entrySet()) {
				if (doThangs) {
					StringBuffer sb = new StringBuffer("To Do List\n\n");
					// The cast requires sortByKey to return a HashMap or a subclass, and the
					// message lists items in that map's iteration order.
					HashMap<DateTime, ToDoListItem> itemsForUser = (HashMap<DateTime, ToDoListItem>) Utils.sortByKey(e.getValue());
					for (ToDoListItem item : itemsForUser.values()) {
						sb.append(item.getDescription() + "\n");
						sb.append("Status: "
								+ Constants.PERCENTAGE.format(item.getStatus())
								+ "\n");
						sb.append("Complete by: "
								+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE
										.format(item.getDateToBeCompletedBy()
												.getMillis())
								+ "\n");
						sb.append("\n");
					}
					if (doThangs) {
						HBUser u = SMoKEMetaData.getUserById(e.getKey());
						if (u != null) {
							String message = sb.toString();
							String email = u.getEmailForReport("To Do List", message,
									1);
							HashMap<String, HBUser> emails = new HashMap<String, HBUser>();
							emails.put(email, u);
							SmokeUtils.sendMessageToUsers("todo_list",
									"To Do List", message, emails,
									1);
							// Marking each sent item keeps it out of the next 16 hours of passes.
							// Users not found by id are neither emailed nor marked, so they are
							// retried on a later pass.
							for (ToDoListItem item : itemsForUser.values()) {
								db.todoListNoticationSent(u.getId(), item.getId());
							}
						}
					} else {
						return;
					}
				} else {
					return;
				}
			}
			// The next pass is due one hour after this one finishes, not after it started.
			dtToDoListNotificationsLastSent = new DateTime().plusHours(1);
		}
	}

	/**
	 * A null time writes a null heartbeat, which run() and checkForShutdown use to clear the
	 * station's heartbeat.
	 */
	private void updateHeartbeat(DateTime dtHeartbeat) {
		if (stationIdForHeartbeat != null) {
			Long heartBeat = null;
			if (dtHeartbeat != null) {
				heartBeat = dtHeartbeat.getMillis();
			}
			db.updateStationHeartbeat(stationIdForHeartbeat, heartBeat);
		} else {
			LOGGER.error("Station could not be loaded for the Heartbeat.");
		}
	}

	/**
	 * The sleep loop in trigger() notices within one 3-second slice, but the rest of that trigger
	 * still runs before run() leaves its loop.
	 */
	@Override
	public void stop() {
		doThangs = false;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public boolean stillDoingThangs() {
		return doThangs;
	}

	/**
	 * Static switch for verbose step logging, off by default and shared by all instances.
	 */
	static boolean LOG_EVERYTHING = false;

	/**
	 * Always returns true. Interrupted sleeps are only printed and the slice loop continues.
	 */
	@Override
	public boolean trigger() {
		boolean success = true;
		if (LOG_EVERYTHING) {
			LOGGER.info("Heartbeat -> Trigger Start");
		}
		checkForSolvitorBAESystemUpdate();
		if (LOG_EVERYTHING) {
			LOGGER.info("Heartbeat -> Checking for Cancellation (Every "
					+ checkForCancelEveryXSeconds + " Seconds)");
			LOGGER.info("Heartbeat -> Checking for Backup Request (Every "
					+ (checkForBackupRequestEveryXSeconds) + " Seconds)");
		}
		for (int i = 0; i < 20 && doThangs; i++) {
			try {
				Thread.sleep(checkForCancelEveryXSeconds * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (LOG_EVERYTHING) {
			if (doThangs) {
				LOGGER.info("Heartbeat -> Not Canceled");
			} else {
				LOGGER.info("Heartbeat -> Canceled!");
			}
		}
		if (doThangs) {
			DateTime now = DateTime.now();
			if (LOG_EVERYTHING) {
				LOGGER.info("Heartbeat -> Checking to see if we need to update Heartbeat");
			}
			// Heartbeats are written at most once per minute, measured from the last written time.
			long nextHeartbeatUpdate = dtHeartbeat.plus(
					ThreadHeartbeat.millisecondsInAMinute).getMillis();
			if (now.isAfter(nextHeartbeatUpdate)) {
				if (LOG_EVERYTHING) {
					LOGGER.info("Heartbeat -> Updating Heartbeat");
				}
				dtHeartbeat = now;
				updateHeartbeat(dtHeartbeat);
			} else {
				if (LOG_EVERYTHING) {
					LOGGER.info("Heartbeat -> Not quite time to update Heartbeat -> Next Update @ "
							+ Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE
									.format(nextHeartbeatUpdate));
				}
			}
		}
		// The main station never reaches checkForShutdown, so it is never shut down automatically.
		if (isMainStation) {
			checkForBackupRequests();
			checkToDoListNotifications();
			checkItemReorderAlerts();
		} else {
			checkForShutdown();
		}
		return success;
	}

	private void checkForBackupRequests() {
		BackupModule.checkForBackupRequests();
	}

	@Override
	public String getThreadName() {
		return NAME;
	}
}
