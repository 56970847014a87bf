/*
 * Sends a start-up message when online, and a periodic store report at start-up unless the
 * property says otherwise. It then loops: it waits the configured notification interval in
 * minutes, pushed later by any stall-until time, polling every 500 ms, and then triggers a report.
 * trigger() sends the report only from an online main station whose cash drawer is open.
 */
package com.solvitor.smoke.pos.data.threads;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.reporting.StoreReportPeriodic;

import java.text.ParseException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ThreadReporting implements ThreadSolvitorBAEInterface {
	private static final Logger LOGGER = LogManager.getLogger();
	private boolean doThangs = true;
	private boolean complete = false;
	private DateTime nextTrigger = new DateTime();

	public ThreadReporting() {}

	@Override
	public void run() {
		if (SmokeUtils.isConnectedToInternet()) {
			SmokeUtils
					.sendMessageToUsersAsText(
							"system_started",
							SMoKEMetaData.getSystemName() + " Started",
							SMoKEMetaData.getSystemName()
									+ " started @ "
									+ SmokeUtils.getStation()
											.getStationName());
		}
		if (SMoKEProperties
				.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_SEND_AT_STARTUP")) {
			StoreReportPeriodic.send(true);
		}
		while (doThangs) {
			Integer newFrequency;
			// Defaults to 30 minutes when the property is missing or has no value.
			int frequency = 30;
			try {
				newFrequency = SMoKEProperties.getProperty(
						"notification_frequency")
						.getIntegerValue();
				if (newFrequency != null) {
					frequency = newFrequency;
				}
			} catch (ExceptionPropertyMissing e2) {
				e2.printStackTrace();
			}
			boolean notify = true;
			if (frequency > 0) {
				nextTrigger = (new DateTime()).plusMinutes(frequency);
				try {
					Date stallDate = Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM
							.parse(SMoKEProperties
									.getProperty(
											"stall_notifications_until")
									.getValue());
					DateTime dtStall = new DateTime(stallDate.getTime());
					// A stall time later than the regular next run replaces it: with a frequency
					// of 30 at 9:00 and a stall until 12:00, the next run is at 12:00. Earlier
					// stall times are ignored.
					if (dtStall.isAfter(nextTrigger)) {
						nextTrigger = dtStall;
					}
				} catch (ExceptionPropertyMissing ex) {
					System.err.println(ex.getMessage());
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			} else {
				// A frequency of zero or less disables reports; the loop idles 1000 minutes and
				// then rereads the property.
				notify = false;
				nextTrigger = (new DateTime()).plusMinutes(1000);
			}
			// Polling every 500 ms lets stop() take effect within about half a second; the trigger
			// call that follows then does nothing because doThangs is false.
			while ((new DateTime()).isBefore(nextTrigger) && doThangs) {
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
		boolean success = true;
		if (doThangs) {
			if (SmokeUtils.getStation().isMainStation()) {
				if (SmokeUtils.isConnectedToInternet()) {
					int drawerOpenedOrClosed = SmokeUtils
							.isDrawerOpenedOrClosed(null);
					// 0 means the cash drawer is open (opened today and not yet closed)
					if (drawerOpenedOrClosed == 0) {
						StoreReportPeriodic.send(false);
					}
				} else {
					LOGGER.info("Message not sent. Not connected to internet.");
				}
			} else {
				LOGGER.info("Message not sent. Not main station for store.");
			}
		}
		return success;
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
	public boolean stillDoingThangs() {
		return doThangs;
	}

	@Override
	public String getThreadName() {
		return "THREAD - REPORTING";
	}
}
