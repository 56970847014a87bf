/*
 * Locks a given user out on a schedule. Both delays come from the user's dashboard preferences, 10
 * and 15 minutes when unset. run() sleeps until a minute before the first lockout is due, then
 * checks once a minute, so a lockout fires at the first check after it is due. lockout() shows the
 * lockout dialog, then asks for the minutes until the next lockout, prefilled with the current
 * delay, and schedules from that answer.
 */
package com.solvitor.smoke.pos.gui.threads;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogLockout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/*
 * This thread periodically locks the user out from the computer. </br> The first lockout comes after the user's
 * initial timeout preference (default 10 minutes); after each lockout the user chooses the minutes until the next one.
 */
public class ThreadUserTimeout implements Runnable {

	private static final Logger LOGGER = LogManager.getLogger();

	private int intialTimeout = 10;
	private int timeoutDelay = 15;
	private final int SLEEP_AMOUNT = 1;// This will be in minutes!!

	/**
	 * Computed with the 10-minute default, then recomputed in the constructor after the preference
	 * is read.
	 */
	private DateTime dtNextLockout = new DateTime().plusMinutes(intialTimeout);

	private HBUser userNeededToLogin = null;

	public ThreadUserTimeout(HBUser userNeededToLogin) {
		this.userNeededToLogin = userNeededToLogin;
		Integer iInitialTimeout = userNeededToLogin.getPreferenceValueAsInteger("dashboard_initial_timeout");
		if (iInitialTimeout != null) {
			this.intialTimeout = iInitialTimeout;
		}
		Integer iTimeoutIncrement = userNeededToLogin.getPreferenceValueAsInteger("dashboard_timeout_delay");
		if (iTimeoutIncrement != null) {
			this.timeoutDelay = iTimeoutIncrement;
		}

		dtNextLockout = new DateTime().plusMinutes(intialTimeout);
		LOGGER.info("USER FOR THREAD USER TIMEOUT THREAD: " + userNeededToLogin);
		LOGGER.debug("Minutes until first timeout: " + intialTimeout);
		LOGGER.debug("Default for future timeouts: " + timeoutDelay);
		LOGGER.debug("Next Check At: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(this.dtNextLockout.getMillis()));
	}
	
	@Override
	public void run() {
		// Example: an initial timeout of 10 sleeps 9 minutes, then the 1-minute check lands at
		// about 10 minutes. The timeout must be at least 1, since 0 gives a negative sleep, which
		// Thread.sleep rejects with IllegalArgumentException.
		sleep(intialTimeout-1);
		// Keep this guy always running
		while (true) {
			sleep(SLEEP_AMOUNT);
			DateTime now = new DateTime();
			if (now.isAfter(dtNextLockout)) {
				lockout();
			}
		}
	}

	private void sleep(int minutes) {
		try {
			// The product is int arithmetic, so 35791 minutes is the largest value that fits;
			// 35792 overflows.
			Thread.sleep(minutes * 60 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void lockout() {
		LOGGER.info("LOCKING OUT USER -> " + userNeededToLogin);
		DialogLockout lockoutDialog = new DialogLockout(userNeededToLogin);
		lockoutDialog.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		// The minutes prompt is created only after this setVisible call returns.
		lockoutDialog.setVisible(true);

		DialogIntegerInput timeoutDialog = new DialogIntegerInput(userNeededToLogin, "Minutes Until Next Timeout", "How many minutes until next timeout?", null, 1, null, this.timeoutDelay);
		timeoutDialog.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		timeoutDialog.setVisible(true);
		// A null reply keeps the previous delay, and any entered value becomes the prefill for the
		// next prompt.
		if (timeoutDialog.getInputtedInteger() != null) {
			timeoutDelay = timeoutDialog.getInputtedInteger();
		}

		// Measured from when the prompt closes, not from the previous due time. Example: a delay
		// of 15 with the prompt closed at 14:07 gives a next lockout at 14:22.
		dtNextLockout = new DateTime().plusMinutes(timeoutDelay);
		LOGGER.info("MINUTES UNTIL NEXT LOCKOUT: " + timeoutDelay);
		LOGGER.debug("Next Lockout At: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(this.dtNextLockout.getMillis()));
	}

}
