package com.solvitor.modules.smsModule.data.threads;

import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSButtonVariables;
import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Blinks the SMS button: off for BLINK_RATE (2000 ms), then on for BLINK_RATE / 4 (500 ms), until
 * stop() clears doThangs.
 */
public class ThreadSMSButtonBlinker implements ThreadSolvitorBAEInterface {

	private static final Logger LOGGER = LogManager.getLogger();

	public static final String THREAD_NAME = "ThreadSMSButtonBlinker";

	private static final int BLINK_RATE = 2000;

	private boolean doThangs = true;

	private boolean complete = false;

	private CallbackThreadSMSButtonUpdater callback = null;

	private int unreadCount = 0;

	private DateTime nextSmsMessageCheck = DateTime.now();


	private final int showOrangeIfDelayInUpdate = 2; // minutes

	private DateTime lastUpdate = new DateTime().minusMinutes(showOrangeIfDelayInUpdate);

	public ThreadSMSButtonBlinker(CallbackThreadSMSButtonUpdater callback) {
		this.callback = callback;
	}

	@Override
	public void run() {

		while (doThangs) {

			SMSButtonVariables bv = getSMSButtonVariables();

			// doThangs is checked again before each step so stop() takes effect without waiting
			// out the rest of the cycle.
			if (doThangs) {
				if (callback != null) {
					bv.setOff();
					callback.updateSMSButton(bv);
				}
			}

			if (doThangs) {
				try {
					Thread.sleep(BLINK_RATE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (doThangs) {
				if (callback != null) {

					DateTime twoMinutesAgo = new DateTime().minusMinutes(showOrangeIfDelayInUpdate);

					// If setValues has not been called within showOrangeIfDelayInUpdate minutes,
					// the on colour becomes yellow to show the notifier has stalled.
					if (lastUpdate.isBefore(twoMinutesAgo)) {
						LOGGER.info("SMS DOWNLOADER IS NOT RESPONDING");
						LOGGER.info("lastUpdate = " + lastUpdate);
						LOGGER.info("twoMinutesAgo = " + twoMinutesAgo);
						bv.setButtonColorOn(Constants.YELLOW);
					}

					bv.setOn();
					callback.updateSMSButton(bv);

				}
			}

			if (doThangs) {
				try {
					Thread.sleep(BLINK_RATE / 4);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

		complete = true;

	}

	private SMSButtonVariables bv = new SMSButtonVariables();

	private SMSButtonVariables getSMSButtonVariables() {

		// A fresh object every cycle, which drops any colours set through setValues; bv is only
		// null between checkForRefreshNeeded and the next call here.
		bv = new SMSButtonVariables();

		if (SMSReady.checkModuleMessageSending()) {
			String buttonText = "";

			Color colorOn = HBButton.SYSTEM_COLOR_BUTTON_PRIMARY;

			if (unreadCount > 0) {
				buttonText = "<html><center>" + unreadCount + " Unread SMS";
				colorOn = Constants.RED_DARK;
			} else {
				buttonText = "<html><center>" + "View SMS";
			}

			// Seconds until the notifier's next check. Example: a check 12 s away shows "Next
			// Check in 10s", and 3 s away shows "Connecting...". From 0 down to -14 it shows
			// "Downloading SMS", and at -15 or earlier "SMS Failure. Restart!".
			int seconds = (int) ((nextSmsMessageCheck.getMillis() - System.currentTimeMillis()) / 1000);

			if (seconds > 0) {

				if (seconds > 15) {
					buttonText += "<br>Next Check in 15s";
				}

				else if (seconds > 10) {

					buttonText += "<br>Next Check in 10s";

				}

				else if (seconds > 5) {
					buttonText += "<br>Next Check in 5s";

				} else {
					buttonText += "<br>Connecting...";
				}

			} else if (seconds > -15) {

				buttonText += "<br>Downloading SMS";

			} else {

				buttonText += "<br>SMS Failure. Restart!";

			}

			buttonText += "</html>";

			bv.setButtonText(buttonText);
			bv.setVisible(true);
			bv.setButtonAction(8);
			bv.setButtonColorOff(HBButton.SYSTEM_COLOR_BUTTON_PRIMARY);
			bv.setButtonColorOn(colorOn);

		} else {
			// While sending is unavailable, the countdown is reset so the failure text does not
			// appear once sending resumes.
			nextSmsMessageCheck = DateTime.now();

			bv = getButtonTextWhenNotUsable();
		}

		return bv;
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
	public boolean trigger() {
		return true;
	}

	@Override
	public String getThreadName() {
		return THREAD_NAME;
	}

	/**
	 * Called by the notifier. Recording lastUpdate here is what keeps the button from turning
	 * yellow.
	 */
	public void setValues(Color colorOn, Color colorOff, int unreadCount, DateTime nextSmsMessageCheck) {

		SMSButtonVariables bv = getButtonVariables();

		bv.setButtonColorOn(colorOn);
		bv.setButtonColorOff(colorOff);

		this.unreadCount = unreadCount;
		this.nextSmsMessageCheck = nextSmsMessageCheck;

		lastUpdate = new DateTime();

	}

	private SmsStoreStatus smsStoreStatus = null;
	private Boolean moduleStatus = null;

	private DateTime sssLastRetrieved = DateTime.now();

	public SMSButtonVariables getButtonVariables() {

		if (bv == null) {
			bv = new SMSButtonVariables();
			bv.setGlobalParams();
		}

		return bv;
	}

	private boolean checkForRefreshNeeded() {

		DateTime now = DateTime.now();
		// Cached module and store status expire 15 minutes after the store status was last
		// fetched.
		boolean refreshNeeded = now.minusMinutes(15).isAfter(sssLastRetrieved);

		if (refreshNeeded) {

			moduleStatus = null;

			smsStoreStatus = null;

			bv = null;

			SMSReady.forceRefresh();

		}

		return refreshNeeded;
	}

	public SmsStoreStatus getSmsStoreStatus() {

		checkForRefreshNeeded();

		if (smsStoreStatus == null) {
			smsStoreStatus = SmokeUtils.getDatabaseGlobal().smsStoreStatusGetById(SmokeUtils.getStoreId());
			sssLastRetrieved = DateTime.now();
		}

		return smsStoreStatus;
	}

	private boolean getModuleStatus() {

		if (moduleStatus == null) {
			moduleStatus = SMSReady.checkModuleRefresh();

		}

		return moduleStatus;
	}

	public SMSButtonVariables getButtonTextWhenNotUsable() {

		checkForRefreshNeeded();

		SMSButtonVariables bv = new SMSButtonVariables();

		// Counts as an update so the unusable-state button is not also flagged yellow.
		lastUpdate = DateTime.now();

		if (getModuleStatus()) {

			SmsStoreStatus sss = getSmsStoreStatus();

			if (sss == null) {

				bv = SmsRegisteredStore.getRegistrationStatus();

			} else {

				if (sss.isRegistrationComplete()) {

					bv = SMSReady.getSendingMessagesButtonVariables();

				} else {

					bv = SmsRegisteredStore.getRegistrationStatus();

				}

			}

		} else {
			bv = SMSReady.getModuleStatusButtonVariables();

		}

		return bv;
	}


}
