/*
 * Runs a loop every half second that updates the on-screen time through the callback and refreshes
 * other data on timers. The weather is refreshed every 15 minutes, the window title every 3
 * minutes, and a weather report is stored in the database once per hour of the day. Outside the
 * dev station it exits the process between 5:00 and 5:05. The constructor stores a report at once
 * when the database has none, and getDatabase opens a new connection whenever the current one is
 * down.
 */
package com.solvitor.smoke.pos.data.threads;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.weather.Weather;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import org.joda.time.DateTime;

public class ThreadClock implements ThreadSolvitorBAEInterface
{
	private CallbackMainFunctions callback = null;
	private DatabaseAccessLocal db = new DatabaseAccessLocal("Thread Clock");
	/**
	 * Hour of day of the last stored weather report; trigger stores a new one whenever the current
	 * hour differs from it.
	 */
	private Integer lastHourUpdated = null;
	private DateTime dtWeather = new DateTime();
	private DateTime dtTitle =  new DateTime();
	
	private boolean doThangs    = true;
	private boolean complete    = false;
	
	private static final long millisecondsInAMinute = 60_000;
	
	/**
	 * 15 minutes is 900,000 ms and 3 minutes is 180,000 ms.
	 */
	private static final long minutesToUpdateWeather = millisecondsInAMinute * 15;
	private static final long minutesToUpdateTitle = millisecondsInAMinute * 3;

	private DatabaseAccessLocal getDatabase()
	{
		if(null == this.db || !this.db.isDbConnected())
		{
			this.db = new DatabaseAccessLocal("Thread Clock");
		}
		
		return this.db;
	}
	
	public ThreadClock(CallbackMainFunctions callback)
	{
		this.callback = callback;
		
		this.lastHourUpdated = this.getDatabase().hourlyWeatherReportgetLast();
		
		if(this.lastHourUpdated == null)
		{
			DateTime now = new DateTime();
			
			// Passing null leaves dtWeather at its construction time, so the 15-minute timer still
			// counts from then.
			this.updateWeather(null);
			this.updateHourlyWeatherReport(now);
		}
	}
	
	@Override
	public void run()
	{
		while (this.doThangs)
		{
			this.trigger();
			
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}

		this.complete = true;
	}
	
	private void updateWeather(DateTime now)
	{
		this.callback.weatherUpdate();
		
		if (now != null)
		{
			this.dtWeather = now;
		}
	}
	
	/**
	 * When no weather is returned, lastHourUpdated stays as it was, so the next tick tries again,
	 * about every half second, until a report is stored.
	 */
	private void updateHourlyWeatherReport(DateTime now)
	{
		Weather weather = SmokeUtils.weatherGet();
		
		if(weather != null)
		{
			this.getDatabase().hourlyWeatherReportInsert(now, weather);
			
			this.lastHourUpdated = now.getHourOfDay();
		}
	}
	
	@Override
	public boolean trigger()
	{
		try
		{
			this.callback.updateTime();
			
			DateTime now = new DateTime();
			
			// forcibly shutdown between 5:00 and 5:05 am unless it's dev computer
			if(!SystemAccess.isThisStationDev())
			{
				int hour = now.getHourOfDay();
				
				if(hour == 5)
				{
					int minute = now.getMinuteOfHour();
					
					// Minutes 0 to 5 inclusive, so the exit can occur at any tick up to 5:05:59.
					if(minute >= 0 && minute <= 5)
					{
						// Called before exiting, so open items are kept in a tab before the
						// process ends.
						this.callback.createTabIfItemsExist();
						
						// FIXME check the register status and print a message and wait for transactions to complete and give a wait time
						
						// FIXME check the station status to see if it's performing a transaction and print a message and wait for that transaction to complete and give a wait time
						LOGGER.info("******************************");
						LOGGER.info("******************************");
						LOGGER.info("******************************");
						LOGGER.info("**                          **");
						LOGGER.info("**  FORCING DAILY SHUTDOWN  **");
						LOGGER.info("**    SYSTEM MAINTENANCE    **");
						LOGGER.info("**      UNTIL 5:05 AM       **");
						LOGGER.info("**                          **");
						LOGGER.info("******************************");
						LOGGER.info("******************************");
						LOGGER.info("******************************");
						System.exit(0);
					}
				}
			}
			
			// With dtWeather at 10:00:00, the first tick after 10:15:00 refreshes the weather and
			// resets the timer.
			if(now.isAfter(this.dtWeather.plus(minutesToUpdateWeather).getMillis()))
			{
				this.updateWeather(now);
			}
			
			if(now.isAfter(this.dtTitle.plus(minutesToUpdateTitle).getMillis()))
			{
				this.callback.updateTitle(true);
				
				this.dtTitle = now;
			}
			
			// Compares only the hour of day, so one report is stored for each hour that passes
			// while the loop runs.
			if(this.lastHourUpdated == null || this.lastHourUpdated.intValue() != now.getHourOfDay())
			{
				this.updateHourlyWeatherReport(now);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}

	@Override
	public void stop()
	{
		this.doThangs = false;
	}

	@Override
	public boolean isComplete()
	{
		return this.complete;
	}

	@Override
	public boolean stillDoingThangs()
	{
		return this.doThangs;
	}

	@Override
	public String getThreadName()
	{
		return "THREAD - CLOCK";
	}
}
