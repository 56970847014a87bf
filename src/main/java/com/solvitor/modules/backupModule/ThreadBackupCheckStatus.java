/*
 * Checks, only on the main station with an internet connection, when the store's remote backup
 * file was last written. For paid backups it warns users when the backup is more than two days old
 * or missing. Whether paid or not, it messages support when the backup is more than three days old
 * or missing. It starts a backup on another thread when the file is older than the backup
 * interval. The interval is 24 hours, or 1 hour when the store's open/closed value is null.
 */
package com.solvitor.modules.backupModule;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.digitalOcean.download.DOThreadCheckStatus;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.store.Store;

import java.util.LinkedHashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;

public class ThreadBackupCheckStatus implements Runnable {
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * run() lowers this field to 1 on this instance, and the lower value stays if the same
	 * instance is run again.
	 */
	private int HOURS_BETWEEN_BACKUPS = 24;
	public static String NAME = "DATABASE BACKUP CHECK STATUS";
	boolean paidBackups = false;
	
	public ThreadBackupCheckStatus(boolean paidBackups) {
		this.paidBackups = paidBackups;
	}
	@Override
	public void run() {
		if (SmokeUtils.getStation().isMainStation() && SmokeUtils.isConnectedToInternet()) {
			Store s = SmokeUtils.getStore();
			if (s.getOpenClosedNew().isNull()) {
				HOURS_BETWEEN_BACKUPS = 1;
			}
			if (paidBackups) {
				
			}
			// dt is null when the file's date could not be read within the polling window, which
			// counts the same as having no backup record.
			DateTime dt = getLastBackup(SmokeUtils.getStore());
			DateTime now = new DateTime();
			
			if (dt == null) {
				if (paidBackups) {
					LOGGER.info("LAST BACKUP = NO RECORD!");
					String message = "\n" + SmokeUtils.getStore().getName() + "\nNo backup record.\nPlease notify Support." ;
					SmokeUtils.sendMessageToUsersAsText("backup_notice", "System Backup Notice", message);
				}
			} else {
				if (paidBackups) {
					String dateString = Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dt.getMillis());
					LOGGER.info("LAST BACKUP = " + dateString);
					// If the last backup was 2 or more days ago, send a message
					if (dt.isBefore(now.minusDays(2))) {
						String message = "\n" + SmokeUtils.getStore().getName() + "\nLast backup completed on " + dateString + "\n\nIf you see this after next close of business, then notify Support." ;
						SmokeUtils.sendMessageToUsersAsText("backup_notice", "System Backup Notice", message);
					}
				}
			}
							
			/********************************************************
			 *					CHECK FOR MISSING BACKUPS TO NOTIFY SUPPORT
			 ********************************************************/
			// If the last backup was 3 or more days ago, send a message
			if (dt == null || dt.isBefore(now.minusDays(3))) {
				String messageToSupport = SmokeUtils.getStore().getName();
				if (dt == null) {
					messageToSupport += " has no backup record";
				} else {
					// daysBetween counts whole days only, so a gap of 3 days 20 hours is reported
					// as 3.
					int days = Days.daysBetween(dt, now).getDays();
					messageToSupport += " has not been backed up for " + days + " days.\nLast backup date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dt.getMillis());
				}
				
				LinkedHashSet<String> to = new LinkedHashSet<String>();
				// The notice goes to a single fixed recipient taken from Constants.
				to.add(Constants.KOSTA_CELL_EMAIL_LONG);
				MessageExternal email = new MessageExternal(false, to, null, null, SmokeUtils.getStore() + " BACKUP NOTIFICATION", messageToSupport);
				SmokeUtils.sendTextMessageToSupport(email);
			}

			/********************************************************
			 *					CHECK TO SEE IF NEED TO BACK-UP DATABASE
			 ********************************************************/
			if (dt == null || dt.isBefore(now.minusHours(HOURS_BETWEEN_BACKUPS))) {
				String reason = dt == null ? "No Backup Record" : Hours.hoursBetween(dt, now).getHours() + " Hours Since Last Backup";
				BackupModule.backupDatabaseInSeparateThread(reason);
			}				
		}		
	}
	
	// Polls the remote backup file's date for up to 20 seconds.
	private DateTime getLastBackup(Store store) {
		DateTime dateTime = null;
		if (SmokeUtils.isConnectedToInternet()) {
			String subFolder = BackupModule.getBackupTag(store);
			String filename = BackupModule.getBackupWithExtension(store, false, null).getFileTag();
			LOGGER.info("Checking date of file -> " + subFolder + " -> " + filename);
			DOThreadCheckStatus doThreadCheckStatus = new DOThreadCheckStatus(subFolder, filename);		
			Thread doThread = new Thread(doThreadCheckStatus);
			doThread.setName("S3 SERVICE - CHECK FILE STATUS");
			doThread.start();


			// The date is read once right away, then up to 20 more times with a one-second sleep
			// after each empty read. The method returns as soon as any read is non-null.
			int count = 1;
			int maxChecks = 20;
			dateTime = doThreadCheckStatus.getDateTime();
			LOGGER.info("DATE FOR FILE ---> " + dateTime);

			while (count <= maxChecks) { // Stop polling once a date is available.
				LOGGER.info("Checking date of file -> " + count + " / " + maxChecks);
				dateTime = doThreadCheckStatus.getDateTime();
				count++;
				if (dateTime != null) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} 
			LOGGER.info("DATE FOR FILE -> " + dateTime);

			doThreadCheckStatus = null;
			// The checker thread is interrupted whether or not it found a date, and any later
			// result it produces is discarded.
			doThread.interrupt();
			doThread = null;
		} 
		return dateTime;
	}
}
