/*
 * Runs a polling loop that calls trigger about once a second until stop clears go. trigger does
 * real work only when connected and at most every 20 seconds. That work fetches number statistics,
 * with a true first argument once every ten minutes, and works out how many store numbers are
 * still missing. It then downloads messages, reads the unread count and pushes a colour and both
 * counts to the callback. If the module check fails, the callback removes the SMS button and the
 * thread completes at once.
 */
package com.solvitor.modules.smsModule.interfaces;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.smsModule.dataObjects.TMSCustomersSMSStoreNumbersStatistics;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Periodically downloads text messages and reports unread counts to the notifier.
 */
public class ThreadSMSDownloader implements ThreadSolvitorBAEInterface {
	private static final Logger LOGGER = LogManager.getLogger();
	public static final String THREAD_NAME = "thread_SMS_Downloader";
	
	private boolean go = true;
	private boolean complete = false;
	private CallbackThreadSMSNotifier callback = null;
	/**
	 * Carried between checks; the first callback in each check reports the previous check's unread
	 * count.
	 */
	private Integer unread = 0;
	
	/**
	 * Both times start at construction, so the first trigger after that instant does a full check
	 * and a forced statistics fetch.
	 */
	private DateTime nextSMSNumberCountCheck = new DateTime();
	private DateTime nextSMSMessageCheck = new DateTime();
	private Integer numbersNeeded = null;
	
	/**
	 * One database connection is created with the object and reused for every download and unread
	 * count.
	 */
	private DatabaseAccessLocal db = new DatabaseAccessLocal("DOWNLOADING TEXT MESSAGES");

	public ThreadSMSDownloader(CallbackThreadSMSNotifier callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		if ( ModuleFactory.allowModuleToBeUsed(2) ) {
			// stop takes effect only after the current trigger and one-second sleep finish.
			while ( go ) {
				trigger();
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			if ( callback != null ) {
				callback.removeSMSButtton();
			}
		}
		
		complete = true;
	}
	
	@Override
	public void stop() {
		go = false;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public boolean stillDoingThangs() {
		return go;
	}

	@Override
	public boolean trigger() {
		boolean success = false;
		
		if ( SmokeUtils.isConnectedToInternet() ) {
			DateTime now = new DateTime();
			if ( now.isAfter(nextSMSMessageCheck) ) {
				LOGGER.trace("SMS Downloader - Checking Numbers");
				TMSCustomersSMSStoreNumbersStatistics smsNumberStats = null;
				if ( now.isAfter(nextSMSNumberCountCheck) ) {
					smsNumberStats = SMSModule.getSMSNumberStats(true, false);
					nextSMSNumberCountCheck = now.plusMinutes(10);
				} else {
					smsNumberStats = SMSModule.getSMSNumberStats(false, false);
				}
				
				if ( smsNumberStats != null ) {
					// For example, 5 needed and 3 held gives 2; 3 needed and 3 held gives 0, which
					// is turned into null. If no statistics are returned, the previous value is
					// kept.
					numbersNeeded = smsNumberStats.getStoreSMSNumbersNeeded() - smsNumberStats.getStoreSMSNumbers();
					if ( numbersNeeded <= 0 ) {
						numbersNeeded = null;
					}
				}
				
				if ( callback != null ) {
					// This first call uses the unread count from the last check, before the new
					// download.
					callback.newMessages(HBButton.SYSTEM_COLOR_BUTTON_PRIMARY, unread, numbersNeeded);
				}
				
				LOGGER.trace("SMS Downloader - Checking Messages");
				SMSModule.downloadMessages(db, null);
				unread = db.smsGetUnreadCount();
				
				// A null or zero count is stored as 0 and shown in the primary colour; any
				// positive count is shown in the error colour.
				if ( unread != null && unread > 0 ) {
					if ( callback != null ) {
						callback.newMessages(Constants.COLOR_NOT_SELECTED_ERROR, unread, numbersNeeded);
					}
				} else {
					unread = 0;
					if ( callback != null ) {
						callback.newMessages(HBButton.SYSTEM_COLOR_BUTTON_PRIMARY, unread, numbersNeeded);
					}
				}
				
				// The next check is timed from when this one finished, so slow downloads push
				// later checks back.
				nextSMSMessageCheck = new DateTime().plusSeconds(20);
			}
			// Reported as success whenever connected, even when no check was due yet.
			success = true;
		} else {
			LOGGER.info("Internet Down! Changing Text Message Downloader Thread to 60 seconds of sleep time!");
		}

		return success;
	}

	@Override
	public String getThreadName() {
		return THREAD_NAME;
	}
}
