/*
 * Runs periodic station tasks on a 500 ms polling loop but does real work only every 30 seconds.
 * Each pass refreshes hookah timers and pushes them to the callback. On the main station only, it
 * also runs the closing-checklist check and pops up interval notifications whose hour and minute
 * match the current time.
 */
package com.solvitor.smoke.pos.data.threads;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.aaaMainMethods.MainTouchScreen;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.misc.Notification;
import com.solvitor.smoke.pos.data.misc.checklist.ChecklistUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.joda.time.DateTime;

public class ThreadTimedActions implements ThreadSolvitorBAEInterface
{

	private boolean doThangs = true;
	private boolean complete = false;

	private HashMap<Integer, Notification> timedNotifications = new HashMap<>();

	private CallbackMainFunctions callback = null;
	private DatabaseAccessLocal	  db = null;

	/**
	 * Read once at construction, so later module changes do not affect this thread.
	 */
	private boolean doHookahThings = ModuleFactory.allowModuleToBeUsed(6);

	private DateTime nextTrigger = new DateTime();



	/**
	 * Notifications are loaded once, for the reporting day's day of week only, and are not
	 * reloaded while the thread runs.
	 */
	public ThreadTimedActions(CallbackMainFunctions callback)
	{
		this.db = new DatabaseAccessLocal("Thread Timer");
		this.callback = callback;

		int dow = SmokeUtils.getDayForReporting().getDayOfWeek();
		ArrayList<Integer> dowCollection = new ArrayList<>();
		dowCollection.add(dow);

		timedNotifications = db.getNotifications(true, Notification.TYPE_INTERVAL, dowCollection);
	}


	@Override
	public void run()
	{
		while (doThangs)
		{
			trigger();

			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		complete = true;
	}


	@Override
	public boolean trigger()
	{
		boolean success = false;
		if (doThangs)
		{
			DateTime now = new DateTime();
			// nextTrigger starts at construction time, so the first pass runs on the first poll.
			if (now.isAfter(nextTrigger))
			{
				checkHookahStatus();
				if (SmokeUtils.getStation().isMainStation())
				{
					checkClosingChecklist();
					checkTimedNotices(now);
				}
				nextTrigger = now.plusMillis(30000);
			}
		}
		return success;
	}


	private void checkClosingChecklist()
	{
		if (doThangs)
		{
			ChecklistUtil.checkForCloseX();
		}
	}


	private void checkTimedNotices(DateTime now)
	{
		if (doThangs)
		{
			for (Notification tn : timedNotifications.values())
			{
				// Passes run about 30 s apart, so the same hour and minute can match on two
				// consecutive passes.
				if ((tn.getDateTime().getMinuteOfHour() == now.getMinuteOfHour()) && (tn.getDateTime().getHourOfDay() == now.getHourOfDay()))
				{
					// If another window is active, the notice is not shown on this pass.
					if (SmokeUtils.getActiveWindow() instanceof MainTouchScreen)
					{
						tn = SmokeUtils.popupNotification(tn);
						// Replaces the map entry, keyed by id, with the notification returned by
						// the popup.
						timedNotifications.put(tn.getId(), tn);
					}
				}
			}
		}
	}


	/**
	 * Recalculate the hookah timers for open tabs and pass them to the callback.
	 */
	private void checkHookahStatus()
	{
		if (doThangs)
		{
			if (doHookahThings)
			{
				ArrayList<HookahStatus> status = db.hookahStatusGetWithOpenTabs();
				if (null != status)
				{
					for (HookahStatus s : status)
					{
						s.calculate();
					}
					// Orders the statuses by HookahStatus's own natural order before handing them
					// on.
					Collections.sort(status);
					callback.updateHookahStatus(status);
				}
			}
		}
	}


	@Override
	public void stop()
	{
		doThangs = false;
	}


	@Override
	public boolean isComplete()
	{
		return complete;
	}


	@Override
	public boolean stillDoingThangs()
	{
		return doThangs;
	}


	@Override
	public String getThreadName()
	{
		return "THREAD - TIMED ACTIONS";
	}
}
