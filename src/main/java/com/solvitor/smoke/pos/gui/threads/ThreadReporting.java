/*
 * Sends a startup text when the machine is online, then loops until stop(): it reads
 * notification_frequency (30 minutes if unset), sets nextTrigger that many minutes ahead, and
 * pushes it later to stall_notifications_until when that time is later. It then waits for that
 * time and calls trigger(). trigger() sends a sales report text only from the main station, only
 * when online, and only when the drawer check returns 0. A frequency of zero or less skips sending
 * for that round and waits 1000 minutes before reading the setting again.
 */
package com.solvitor.smoke.pos.gui.threads;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SMoKEProperties;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.data.reporting.TotalReport;

import java.text.ParseException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ThreadReporting implements ThreadSolvitorBAEInterface {

	private static final Logger LOGGER = LogManager.getLogger();

	private boolean doThangs = true;
	private boolean complete = false;
	/**
	 * Recomputed at the top of every round, before the wait loop reads it.
	 */
	private DateTime nextTrigger = new DateTime();

	public ThreadReporting() {
	}

	@Override
	public void run() {
		if (SmokeUtils.isConnectedToInternet()) {
			SmokeUtils.sendMessageToUsersAsText("system_started", SMoKEMetaData.getSystemName() + " Started",
					SMoKEMetaData.getSystemName() + " started @ " + SmokeUtils.getStation().getStationName());
		}

		while (doThangs) {
			int frequency = 30;

			Integer newFrequency;
			try {
				// A null integer value or a missing property leaves the 30-minute default in place
				// for this round.
				newFrequency = SMoKEProperties.getProperty("notification_frequency").getIntegerValue();
				if (newFrequency != null) {
					frequency = newFrequency;
				}
			} catch (ExceptionPropertyMissing e) {
				e.printStackTrace();
			}

			boolean notify = true;
			if (frequency > 0) {
				nextTrigger = new DateTime().plusMinutes(frequency);
				try {

					Date d = Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.parse(
							SMoKEProperties.getProperty("stall_notifications_until").getValue());
					DateTime dtStall = new DateTime(d.getTime());
					// Example: at 10:00 with frequency 30, nextTrigger is 10:30. A stall time of
					// 11:15 moves it to 11:15, while a stall time of 10:10 is ignored.
					if (dtStall.isAfter(nextTrigger)) {
						nextTrigger = dtStall;
					}
				} catch (ExceptionPropertyMissing ex) {
					// If the stall property is missing or fails to parse, nextTrigger stays at now
					// plus frequency.
					System.err.println(ex.getMessage());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				notify = false;
				nextTrigger = new DateTime().plusMinutes(1000);
			}

			// Sleeping in 500 ms slices lets stop() end the wait within about half a second
			// instead of after the full interval.
			while (new DateTime().isBefore(nextTrigger) && doThangs) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (notify) {
				trigger();
			}
		}

		complete = true;
	}

	@Override
	public boolean trigger() {
		// Re-checking the flag means a stop() during the wait skips the report.
		if (doThangs) {
			if (SmokeUtils.getStation().isMainStation()) {
				if (SmokeUtils.isConnectedToInternet()) {

					int drawerOpenedOrClosed = SmokeUtils.isDrawerOpenedOrClosed(null);
					// Any value other than 0 sends nothing and logs nothing.
					if (drawerOpenedOrClosed == 0) {
						TotalReport tr = new TotalReport(null);
						String s = tr.toString();
						SmokeUtils.sendMessageToUsersAsText("periodic_sales_report", "", s);
					}

				} else {
					LOGGER.info("Message not sent. Not connected to internet.");
				}
			} else {
				LOGGER.info("Message not sent. Not main station for store.");
			}
		}
		// Returns true whether or not a message went out.
		return true;
	}

	@Override
	public void stop() {
		doThangs = false;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public String getThreadName() {
		return "THREAD - REPORTING";
	}

}
