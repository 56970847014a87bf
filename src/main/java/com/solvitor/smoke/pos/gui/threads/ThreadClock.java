/*
 * Background loop that wakes every half second to refresh the displayed time through the callback
 * and, on their own schedules, the weather display, the title and a stored hourly weather report.
 * The constructor stores a report at once when the database holds none, so later ticks add one
 * only when the hour of day changes.
 */
package com.solvitor.smoke.pos.gui.threads;

import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.misc.Weather;
import com.solvitor.smoke.pos.gui.callbacks.CallbackMainFunctions;

import org.joda.time.DateTime;

public class ThreadClock implements ThreadSolvitorBAEInterface{
	
	private CallbackMainFunctions callback = null;
	private DatabaseAccessLocal db = new DatabaseAccessLocal("Thread Clock");
	private Integer lastHourUpdated = null;
	private DateTime dtWeather = new DateTime();
	private DateTime dtTitle = new DateTime();
	
	/**
	 * Opens a new local database connection when the old one has dropped, so each use after a lost
	 * connection gets a working one.
	 */
	private DatabaseAccessLocal getDatabase() {
		if (null == db || !db.isDbConnected()) {
			db = new DatabaseAccessLocal("Thread Clock");
		}
		return db;
	}
	
	public ThreadClock(CallbackMainFunctions callback) {
		this.callback = callback;
		lastHourUpdated = getDatabase().hourlyWeatherReportgetLast();
		if(lastHourUpdated == null) {
			DateTime now = new DateTime();
			// Passing null refreshes the weather without moving dtWeather, so the first timed
			// refresh still comes 15 minutes after construction.
			updateWeather(null);
			updateHourlyWeatherReport(now);
		}
	}
	
	private boolean doThangs=true;
	private boolean complete=false;

	public void run() {
		while(doThangs) {
			trigger();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		complete=true;
	}
	
	private void updateWeather(DateTime now) {
		callback.weatherUpdate();
		if(now != null) {
			dtWeather = now;
		}
	}
	
	/**
	 * When no weather is available nothing is stored and lastHourUpdated stays as it was, so the
	 * next tick tries again.
	 */
	private void updateHourlyWeatherReport(DateTime now) {
		Weather weather = SmokeUtils.weatherGet();
		if(weather != null) {
			getDatabase().hourlyWeatherReportInsert(now, weather);
			lastHourUpdated = now.getHourOfDay();
		}
	}
	private static final long millisecondsInAMinute = 60000;
	private static final long minutesToUpdateWeather = 15*millisecondsInAMinute; //15 minutes
	private static final long minutesToUpdateTitle = 3 * millisecondsInAMinute; //3 minutes
	
	@Override
	public boolean trigger() {
		callback.updateTime();
		DateTime now = new DateTime();
		// Example: a weather refresh at 10:00 makes the next one happen on the first tick after
		// 10:15; the title follows the same pattern with 3 minutes.
		if(now.isAfter(dtWeather.plus(minutesToUpdateWeather).getMillis())) {
			updateWeather(now);
		}
		if(now.isAfter(dtTitle.plus(minutesToUpdateTitle).getMillis())) {
			callback.updateTitle();
			dtTitle = now;
		}
		// Compares only the hour of day, so a report is stored on the first tick of each new hour,
		// including when 23 becomes 0 after midnight.
		if(lastHourUpdated == null || lastHourUpdated != now.getHourOfDay()) {
			updateHourlyWeatherReport(now);
		}
		return true;
	}

	@Override
	public void stop() {
		doThangs=false;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public String getThreadName() {
		return "THREAD - CLOCK";
	}
	
}
