/*
 * Runs periodic checks: run() calls trigger() every 500 ms, but trigger() does work only once
 * nextTrigger has passed, and then sets it 30 seconds ahead. Each working call recalculates, sorts
 * and hands hookah status for open tabs to the callback when module 6 is allowed. On the main
 * station it also runs the closing checklist check and pops up interval notifications whose hour
 * and minute match the current time while the main touch screen is the active window. The
 * notifications are loaded once, in the constructor, for the reporting day's weekday.
 */
package com.solvitor.smoke.pos.gui.threads;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.aaaMainMethods.MainTouchScreen;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.misc.ChecklistUtil;
import com.solvitor.smoke.pos.data.misc.Notification;
import com.solvitor.smoke.pos.gui.callbacks.CallbackMainFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.joda.time.DateTime;

public class ThreadTimedActions implements ThreadSolvitorBAEInterface {

	private boolean doThangs = true;
	private boolean complete = false;

	private HashMap<Integer, Notification> timedNotifications = new HashMap<Integer, Notification>();

	private CallbackMainFunctions callback = null;
	private DatabaseAccessLocal db = null;
	private ChecklistUtil checklistUtil = null;

	/**
	 * Evaluated once, when the object is created.
	 */
	private boolean doHookahThings = ModuleFactory.allowModuleToBeUsed(6);

	public ThreadTimedActions(CallbackMainFunctions callback) {
		db = new DatabaseAccessLocal("Thread Timer");
		this.callback = callback;
		checklistUtil = new ChecklistUtil(db);

		int dow = SmokeUtils.getDayForReporting().getDayOfWeek();
		ArrayList<Integer> dowCollection = new ArrayList<Integer>();
		dowCollection.add(dow);
		// The only load of the notifications, filtered to interval types for the reporting day's
		// weekday at construction.
		timedNotifications = db.getNotifications(true, Notification.TYPE_INTERVAL, dowCollection);
	}

	/**
	 * Starts at construction time, so the first trigger() after construction does the checks.
	 */
	DateTime nextTrigger = new DateTime();

	@Override
	public void run() {
		while (doThangs) {
			trigger();

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		complete = true;
	}

	@Override
	public boolean trigger() {
		// Never changed, so trigger() returns false in every case.
		boolean success = false;

		if (doThangs) {
			DateTime now = new DateTime();
			if (now.isAfter(nextTrigger)) {
				checkHookahStatus();

				if (SmokeUtils.getStation().isMainStation()) {
					checkClosingChecklist();
					checkTimedNotices(now);
				}

				// Example: work done at 12:00:10 sets the next run to 12:00:40, and the calls in
				// between return at once.
				nextTrigger = now.plusMillis(30000);
			}
		}
		return success;
	}

	private void checkClosingChecklist() {
		if (doThangs) {
			checklistUtil.checkForClose();
		}
	}

	private void checkTimedNotices(DateTime now) {
		if (doThangs) {
			Notification tn;
			for (Iterator<Notification> iterator = timedNotifications.values().iterator(); iterator.hasNext();) {
				tn = iterator.next();
				// Only hour and minute are compared; the notification's date and seconds are
				// ignored.
				if ((tn.getDateTime().getMinuteOfHour() == now.getMinuteOfHour())
						&& (tn.getDateTime().getHourOfDay() == now.getHourOfDay())) {
					if (SmokeUtils.getActiveWindow() instanceof MainTouchScreen) {
						tn = SmokeUtils.popupNotification(tn);
						timedNotifications.put(tn.getId(), tn);
					}
				}

			}
		}
	}

	private void checkHookahStatus() {
		if (doThangs && doHookahThings) {
			ArrayList<HookahStatus> status = db.hookahStatusGetWithOpenTabs();
			// A null result skips the callback entirely.
			if (null != status) {
				for (HookahStatus s : status) {
					s.calculate();
				}
				// Each status is recalculated, then sorted in HookahStatus natural order before
				// the callback gets the list.
				Collections.sort(status);
				callback.updateHookahStatus(status);
			}
		}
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
		return "THREAD - TIMED ACTIONS";
	}
}
