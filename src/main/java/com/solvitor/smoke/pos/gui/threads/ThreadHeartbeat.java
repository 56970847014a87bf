/*
 * Long-running station job that, about once a minute, writes this station's heartbeat time to the
 * local database and performs periodic duties. Each trigger first checks for a system update every
 * 15 minutes, then sleeps in 3-second slices, then writes the heartbeat; the main station also
 * sends to-do reminders and item reorder alerts, while other stations exit the program once the
 * daily shutdown time passes. Stopping ends the loop, clears the heartbeat and exits the program.
 * The static update method continues past live stations only when the user clears them in a
 * dialog.
 */
package com.solvitor.smoke.pos.gui.threads;

import com.solvitor.Utils;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.listToDo.data.ToDoListItem;
import com.solvitor.listToDo.data.ToDoUser;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.backupModule.BackupModule;
import com.solvitor.modules.backupModule.TaskForBackup;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SMoKEProperties;
import com.solvitor.smoke.common.SMoKEProperty;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.data.misc.Station;
import com.solvitor.smoke.pos.data.misc.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.misc.StationWithHeartbeat;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogStationsWithHeartbeat;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ThreadHeartbeat implements ThreadSolvitorBAEInterface{

	private static final Logger LOGGER = LogManager.getLogger();
	
	public static final String SEPARATOR = " - ";
	public static String NAME = "SYSTEM HEARTBEAT";
	private DatabaseAccessLocal db = new DatabaseAccessLocal("Thread Heartbeat");
	/**
	 * Stays null when no station could be loaded; heartbeat writes are then only logged as errors.
	 */
	private Integer stationIdForHeartbeat=null;
	private boolean isMainStation=false;
	private boolean sendHeartbeats=true;
	private boolean complete=false;
	private long startTime = System.currentTimeMillis();
	/**
	 * Length of each sleep slice in trigger, so a stop request is noticed within this many
	 * seconds.
	 */
	private int checkForCancelEveryXSeconds=3;
	private DateTime dtHeartbeat=new DateTime();
	private static final long millisecondsInAMinute = 1 * 60000; //60 seconds
	/**
	 * Starts 30 minutes and 1 ms in the past, beyond the 15-minute interval, so the first trigger
	 * checks for an update at once.
	 */
	private long lastCheckForUpdate=System.currentTimeMillis()-(millisecondsInAMinute*30)-1;
	private DateTime shutdownTime;
	
	public ThreadHeartbeat(){
		Station s = SmokeUtils.getStation();
		if(s!=null){
			stationIdForHeartbeat=s.getId();
			isMainStation=s.isMainStation();
		}
		
		// Appends the start time to the static name returned by getThreadName, which the thread
		// container uses as this job's key.
		NAME=NAME+" ["+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME.format(startTime)+"]";
		shutdownTime = new DateTime().plusHours(2);
		try {
			SMoKEProperty spStartOfNewDay = SMoKEProperties.getProperty("hour_to_start_new_business_day");
			shutdownTime = new DateTime();
			
			Integer startHour=spStartOfNewDay.getIntegerValue();
			
			// Steps forward in whole hours from now until the hour matches the start of the
			// business day, keeping the minutes: at 14:30 with a start hour of 4 this gives 04:30
			// the next day; when the current hour already matches, the time stays at now.
			while(shutdownTime.getHourOfDay()!=startHour) {
				shutdownTime=shutdownTime.plusHours(1);
			}
				
		} catch (ExceptionPropertyMissing e) {
			e.printStackTrace();
			// Without the property the shutdown is set ten hours ahead.
			shutdownTime=new DateTime().plusHours(10);
		}

		LOGGER.info("AUTO SHUTDOWN TIME IS SET TO "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(shutdownTime.getMillis()));
	}
	@Override
	public void run() {
		LOGGER.info(NAME+" - STARTED");
		updateHeartbeat(dtHeartbeat);
		while(sendHeartbeats){
			trigger();
		}
		// Writing null clears this station's heartbeat before the program exits.
		if(stationIdForHeartbeat!=null){
			db.updateStationHeartbeat(stationIdForHeartbeat, null);
		}
		LOGGER.info(NAME+" - STOPPED");
		complete=true;
		System.exit(0);
	}
	
	private void checkForShutdown() {
		DateTime now = new DateTime();
		// Development stations skip this shutdown; a null heartbeat is written first so the
		// station is not left showing as alive.
		if(now.isAfter(shutdownTime)&&!Utils.isThisStationDev()) {
			updateHeartbeat(null);
			LOGGER.info("FORCING DAILY SHUTDOWN");
			System.exit(0);
		}
	}
	
	private void checkForSolvitorBAESystemUpdate(){
		long now = System.currentTimeMillis();
		// Example: a check at 09:00 sets lastCheckForUpdate, so the next check happens on the
		// first trigger after 09:15.
		long nextTimeToCheck = lastCheckForUpdate+millisecondsInAMinute*15;
		boolean checkForUpdate=now>nextTimeToCheck;
		
		if(checkForUpdate){
			boolean updateNeeded=SmokeUtils.checkForSolvitorBAESystemUpdate();
			if(updateNeeded){
				updateSolvitorBAESystem(null,null);
			}
			lastCheckForUpdate=now;
		}
	}
	
	public static void updateSolvitorBAESystem(HBUser userDoingUpdate,java.awt.Window window){
		boolean update=true;
		Station station = SmokeUtils.getStation();
		// Only the main station looks for other live stations; a null list lets the update
		// continue, otherwise the dialog is shown and the update continues only if
		// allStationsCleared returns true.
		if(station.isMainStation()){
			Integer stationId=station.getId();
			LinkedList<StationWithHeartbeat> stations = SmokeUtils.getDB().checkToSeeIfOtherStationsHaveAHeartbeat(stationId);
			if(stations!=null){
				update=false;
				DialogStationsWithHeartbeat d = new DialogStationsWithHeartbeat((HBUser)SystemAccess.getSolvitorBAEUser(),stationId,stations);
				d.setLocationRelativeTo(window);
				d.setVisible(true);
				update=d.allStationsCleared();
			}
		}
		if(update){
			// doBackup may prompt the user and run a backup; the update is applied only when it
			// returns true.
			boolean doUpdate=doBackup(userDoingUpdate, station, window);	
			if(doUpdate){
				SmokeUtils.updateSolvitorBAESystem();
			}
		}
	}
	
	/**
	 * A backup is offered only when the pending version contains database queries. Devs are asked
	 * about both backup and update; paid backup users get a notice only; others can cancel, and
	 * closing the dialog counts as no.
	 */
	private static boolean doBackup(HBUser userDoingUpdate,Station station,java.awt.Window window){
		boolean doUpdate=true;		
		// Non-main stations, and versions without database queries, skip every prompt and return
		// true.
		if(station.isMainStation()){
			StationUpdateSchedule sus=SmokeUtils.getLatestUpdateScheduleForStation(null);
			Version v=sus.getVersion();
			if(v.getQueryCount()>0){
				boolean doBackup=true;
				BackupModule.getLastBackup(SmokeUtils.getStore());
				boolean paidBackups=ModuleFactory.allowModuleToBeUsed(1);
				if(SystemAccess.userIsDev(userDoingUpdate)){
					int fb = JOptionPane.showConfirmDialog(window, "Backup?", "Backup?", JOptionPane.YES_NO_OPTION);
					// Closing the dialog counts as no; declining the update below also cancels a
					// backup that was accepted here.
					if(fb==JOptionPane.NO_OPTION||fb==JOptionPane.CLOSED_OPTION){
						doBackup=false;
					}					
					fb = JOptionPane.showConfirmDialog(window, "Update?", "Update?", JOptionPane.YES_NO_OPTION);
					if(fb==JOptionPane.NO_OPTION||fb==JOptionPane.CLOSED_OPTION){
						doUpdate=false;
						doBackup=false;
					}	
				} else {
					if(paidBackups){
						JOptionPane.showMessageDialog(window, "<html>This update to "+
								"Version #"+v.getVersion()+" has "+
								v.getQueryCount()+" database updates.<br><br>"+
								"A backup will be performed to ensure the safety of your data.");
					} else {
						int fb = JOptionPane.showConfirmDialog(window, "<html>This update to "+
								"Version #"+v.getVersion()+" has "+
								v.getQueryCount()+" database updates.<br><br>"+
								"It is highly suggested you do a backup of your system prior to installing.<br><br>"+
								"The Backup Module will do this automatically for you.<br><br>"+
								"Go perform your external backup prior to continuing.<br><br>"+
								"Continue?", "Continue?", JOptionPane.YES_NO_OPTION);
						if(fb==JOptionPane.NO_OPTION||fb==JOptionPane.CLOSED_OPTION){
							doUpdate=false;
							doBackup=false;
						}
					}
				}
				if(doBackup){
					TaskForBackup t = new TaskForBackup("Updating "+SMoKEMetaData.getSystemName()+" - Last Backup at Version",false);
					DialogProgressBar d = new DialogProgressBar(userDoingUpdate,t);
					d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
					d.setVisible(true);
				}
			}
		}
		return doUpdate;
	}
	
	/**
	 * The first reorder pass is due 25 minutes after construction and each later one 4 hours after
	 * the previous scheduled time, not after the actual run.
	 */
	DateTime dtItemReorderAlertsLastSent = new DateTime().plusMinutes(25);
	/**
	 * The first to-do pass is due 5 minutes after construction; later ones are one hour after the
	 * previous pass finishes.
	 */
	DateTime dtToDoListNotificationsLastSent = new DateTime().plusMinutes(5);
	/**
	 * Moved forward at the start of each to-do pass.
	 */
	DateTime dt16HoursAgo = new DateTime().minusHours(16);
	
	private void checkToDoListNotifications() {
		if(new DateTime().isAfter(dtToDoListNotificationsLastSent)){
			dt16HoursAgo = new DateTime().minusHours(16);
			LinkedList<ToDoListItem> items = SmokeUtils.checkForToDoListItems(null);
			HashMap<Integer,HashMap<Integer,ToDoUser>> listAccess = new HashMap<Integer, HashMap<Integer,ToDoUser>>();
			HashMap<Integer, HashMap<DateTime,ToDoListItem>> itemsToNotifyByUser = new HashMap<Integer,HashMap<DateTime,ToDoListItem>>();
			// Builds, per user, the items they should hear about: each list's users are loaded
			// once and cached, and an item qualifies for a user never notified of it or last
			// notified before dt16HoursAgo.
			for(ToDoListItem item : items) {
				// After a stop, the break leads into the sending loop, which returns at once, so
				// no messages go out and the next pass time is not moved.
				if(sendHeartbeats==false){
					break;
				} else {
					HashMap<Integer,ToDoUser> users = listAccess.get(item.getTodoListId());
					if(users==null) {
						users=db.toDoListGetUsers(item.getTodoListId());
						listAccess.put(item.getTodoListId(), users);
					}
					for(ToDoUser user : users.values()) {
						if(sendHeartbeats==false){
							return;
						}
						DateTime lastNotification = db.todoListItemGetLastNotification(user.getUserId(),item.getId());
						if(null==lastNotification || lastNotification.isBefore(dt16HoursAgo)) {
							HashMap<DateTime,ToDoListItem> itemsToNotify = itemsToNotifyByUser.get(user.getUserId());
							if(itemsToNotify==null) {
								itemsToNotify = new HashMap<DateTime, ToDoListItem>();
							}
							// Items are keyed by due date, so when two items for one user share a
							// due date only the one seen last remains.
							itemsToNotify.put(item.getDateToBeCompletedBy(), item);
							itemsToNotifyByUser.put(user.getUserId(), itemsToNotify);
						}
					}
				}
			}
			for(Map.Entry<Integer, HashMap<DateTime, ToDoListItem>> e : itemsToNotifyByUser.entrySet()) {
				if(sendHeartbeats==false){
					return;
				}
				StringBuffer sb = new StringBuffer("To Do List\n\n");
				HashMap<DateTime,ToDoListItem> itemsForUser = (HashMap<DateTime,ToDoListItem>)Utils.sortByKey(e.getValue());
				for(ToDoListItem item : itemsForUser.values()) {
					sb.append(item.getDescription()+"\n");
					sb.append("Status: "+Constants.PERCENTAGE.format(item.getStatus())+"\n");
					sb.append("Complete by: "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(item.getDateToBeCompletedBy().getMillis())+"\n");
					sb.append("\n");
				}
				if(sendHeartbeats==false){
					return;
				}
				HBUser u = SMoKEMetaData.getUserById(e.getKey());
				// Users that cannot be found are skipped and their items are not marked, so they
				// qualify again on the next pass.
				if(u!=null) {
					String message = sb.toString();
					String email = u.getEmailForReport("To Do List", message, 1);
					HashMap<String,String> emails = new HashMap<String, String>();
					emails.put(email, u.getName());
					SmokeUtils.sendMessageToUsers("todo_list", "To Do List", message, emails, 1);
					// Each included item is marked as notified for this user, which keeps it out
					// of messages for the next 16 hours.
					for(ToDoListItem item : itemsForUser.values()) {
						db.todoListNoticationSent(u.getId(), item.getId());
					}
				}
			}
			dtToDoListNotificationsLastSent=new DateTime().plusHours(1);
		}
	}
	
	private void checkItemReorderAlerts() {
		DateTime now = new DateTime();
		if(now.isAfter(dtItemReorderAlertsLastSent)) {
			LOGGER.info("Item Reorder Alerts - STARTING");
			SmokeUtils.checkItemReorderAlerts(null);
			DateTime end = new DateTime();
			long diff = (end.getMillis() - now.getMillis()) / 1000;
			LOGGER.info("Item Reorder Alerts - COMPLETE - " + diff + " seconds");
			// Example: scheduled for 10:25 and run at 10:26, the next run is due after 14:25.
			dtItemReorderAlertsLastSent=dtItemReorderAlertsLastSent.plusHours(4);
		}
	}
	
	private void updateHeartbeat(DateTime dtHeartbeat){
		if(stationIdForHeartbeat!=null){
			Long heartBeat=null;
			// A null time is stored as a null heartbeat, which is how the shutdown paths clear it.
			if(dtHeartbeat!=null){
				heartBeat=dtHeartbeat.getMillis();
			}
			db.updateStationHeartbeat(stationIdForHeartbeat, heartBeat);
		} else {
			LOGGER.error("Station could not be loaded for the Heartbeat.");
		}
	}

	@Override
	public void stop(){
		sendHeartbeats=false;
	}
	
	public boolean isComplete(){
		return complete;
	}
	
	@Override
	public boolean trigger(){
		boolean success=true;
		checkForSolvitorBAESystemUpdate();
		// Sleeps 20 slices of 3 seconds, about one minute per call; once stop is requested the
		// remaining slices skip sleeping.
		for(int i=0;i<20;i++){
			if(sendHeartbeats){
				try {
					Thread.sleep(this.checkForCancelEveryXSeconds*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} 
		}
		if(sendHeartbeats){
			DateTime now = new DateTime();	
			// Writes only when more than a minute has passed since the last write, and never after
			// stop.
			if(now.isAfter(dtHeartbeat.plus(millisecondsInAMinute).getMillis())){
				dtHeartbeat=now;
				updateHeartbeat(dtHeartbeat);
			}
		}
		// The main station runs the notification duties; every other station checks the daily
		// shutdown time instead.
		if(isMainStation) {
			checkToDoListNotifications();
			checkItemReorderAlerts();
		} else {
			checkForShutdown();
		}
		return success;
	}
	
	@Override
	public String getThreadName(){
		return NAME;
	}
	
}
