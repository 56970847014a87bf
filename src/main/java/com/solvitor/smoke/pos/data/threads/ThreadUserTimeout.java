/*
 * Locks out the given user on a repeating timer. The constructor reads the first timeout and the
 * repeat delay, in minutes, from the user's preferences, with defaults 1 and 2. run sleeps until
 * about the first deadline and then checks once a minute. On each expiry it shows the lockout
 * dialog, asks how many minutes until the next one, resets the deadline and saves the chosen delay
 * to the preference. The loop ends only after stop() clears doThangs and the current one-minute
 * sleep finishes.
 */
package com.solvitor.smoke.pos.data.threads;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.UserPreference;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogLockout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ThreadUserTimeout implements ThreadSolvitorBAEInterface {

	private static final Logger LOGGER = LogManager.getLogger();

	private boolean doThangs = true;
	private boolean complete = false;

	/**
	 * Minutes before the first lockout; the constructor replaces this default with the preference
	 * when one is present.
	 */
	private int intialTimeout = 1;
	private int timeoutDelay = 2;
	private final int SLEEP_AMOUNT = 1;

	/**
	 * The initializer uses the default; the constructor recomputes the deadline after preferences
	 * are read, so the preference value wins.
	 */
	private DateTime dtNextLockout = new DateTime().plusMinutes(intialTimeout);

	private HBUser userNeededToLogin = null;

	public ThreadUserTimeout(HBUser userNeededToLogin) {
		this.userNeededToLogin = userNeededToLogin;

		// A missing preference (null) keeps the default instead of failing.
		Integer iInitialTimeout = userNeededToLogin.getPreferenceValueAsInteger("dashboard_initial_timeout");
		if(iInitialTimeout != null)
			intialTimeout = iInitialTimeout;

		Integer iTimeoutIncrement = userNeededToLogin.getPreferenceValueAsInteger("dashboard_timeout_delay");
		if(iTimeoutIncrement != null)
			timeoutDelay = iTimeoutIncrement;

		dtNextLockout = new DateTime().plusMinutes(intialTimeout);

		LOGGER.info("USER FOR THREAD USER TIMEOUT THREAD: " + userNeededToLogin);

		LOGGER.debug("Minutes until first timeout: " + intialTimeout);
		LOGGER.debug("Default for future timeouts: " + timeoutDelay);
		LOGGER.debug("Next Lockout At: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(dtNextLockout.getMillis()));
	}

	@Override
	public void run() {
		// Sleeping one minute less than the initial timeout lets the first trigger's one-minute
		// sleep land at about the deadline. For example, a timeout of 5 sleeps 4 minutes, then
		// trigger sleeps 1 and checks.
		sleep(intialTimeout-1);
		// Each pass through trigger costs one minute of sleep, so a stop() is noticed within about
		// a minute.
		while(doThangs) {
			trigger();
		}
	}

	private void setNewDelay(int newTimeoutDelay) {
		LOGGER.debug("Timeout Delay = " + newTimeoutDelay);
		this.timeoutDelay = newTimeoutDelay;
		// The user has the preference once the defaults were loaded; without a connection they
		// are not, and the delay is then kept only for this session.
		UserPreference up = userNeededToLogin.getPreference("dashboard_timeout_delay");
		if (up != null) {
			up.setValue(newTimeoutDelay);
			up.updateOrInsert(SmokeUtils.getDB());
		}
	}

	private void sleep(int minutes) {
		try {
			// Minutes are converted to milliseconds with int arithmetic; an interrupt is printed
			// and the sleep simply ends early.
			Thread.sleep(minutes * 60 * 1000);
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void lockout() {
		LOGGER.info("LOCKING OUT USER -> " + this.userNeededToLogin);
		DialogLockout d = new DialogLockout(this.userNeededToLogin);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);

		DialogIntegerInput d2 = new DialogIntegerInput(this.userNeededToLogin, "Minutes Until Next Timeout", "How many minutes until next timeout?", null, 1, null, timeoutDelay);
		d2.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d2.setVisible(true);
		// Null input keeps the previous delay, so the user can dismiss the question and keep the
		// same interval.
		if(d2.getInputtedInteger() != null) {
			timeoutDelay = d2.getInputtedInteger();
		}
		// The new deadline is counted from the point the dialogs' setVisible calls return, not
		// from when the lockout began.
		dtNextLockout = new DateTime().plusMinutes(timeoutDelay);
		LOGGER.info("MINUTES UNTIL NEXT LOCKOUT: " + timeoutDelay);
		LOGGER.debug("Next Lockout At: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(dtNextLockout.getMillis()));

		// Saving the delay means a later session's constructor reads the user's last choice as its
		// repeat interval.
		setNewDelay(timeoutDelay);
	}

	@Override
	public boolean trigger() {
		sleep(SLEEP_AMOUNT);
		LOGGER.debug("Next Lockout At: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(dtNextLockout.getMillis()));
		DateTime now = new DateTime();
		// The test is strictly after, and polling is once a minute, so a lockout can fire up to
		// about a minute past the deadline.
		if(now.isAfter(dtNextLockout))
			lockout();
		// Always returns true, whether or not a lockout happened.
		return true;
	}

	@Override
	public String getThreadName() {
		return "THREAD LOCKOUT USER INTERACTION";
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

}
