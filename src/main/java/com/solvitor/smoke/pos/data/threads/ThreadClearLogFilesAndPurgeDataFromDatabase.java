/*
 * Deletes old data in three separate stages, each inside its own try so that a failure in one does
 * not skip the others. The first removes files older than 60 days, by modified date, from three
 * log folders; the second removes trace rows older than three years and then the trace log rows
 * left without a parent. The third removes external messages sent more than six months ago. When
 * run finishes it marks itself complete for the thread container.
 */
package com.solvitor.smoke.pos.data.threads;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class ThreadClearLogFilesAndPurgeDataFromDatabase implements ThreadSolvitorBAEInterface
{
	public static void main(String... args)
	{			
		ThreadClearLogFilesAndPurgeDataFromDatabase t = new ThreadClearLogFilesAndPurgeDataFromDatabase();
		
		t.run();
	}
	
	private boolean doThangs = true;
	private boolean complete = false;
	
	public static final int LOG_EXPIRATION_DATE = 60; // in days
	public static final int TRACE_LOGS_EXPIRATION_DATE = 3; // in years
	public static final int EXPIRATION_DATE_MONTHS_EXTENAL_MESSAGES  = 6; // in months
	
	@Override
	public void run()
	{
		// logs 
		try
		{
			// Cutoff example: run on day 100 gives day 40, and only files modified before it are
			// deleted.
			DateTime logExpirationDate = new DateTime().minusDays(LOG_EXPIRATION_DATE);
			
			ArrayList<String> paths = new ArrayList<String>();
			paths.add("./logs/");
			paths.add("./logs-updater/");
			paths.add("./logs-sync/");
			
			for (String path:paths)
			{
				LOGGER.info("Cleaning -> " + path);
				
				File f = new File(path);
				
				if (f.exists())
				{
					// listFiles returns only the direct entries of the folder, so nested folders
					// are not searched.
					for (File file:f.listFiles())
					{
						DateTime modified = Utils.getFileModifiedDate(file);
						
						// Files whose modified date cannot be read are kept.
						if (modified != null && modified.isBefore(logExpirationDate))
						{
							file.delete();
						}
					}
				}
				else
				{
					LOGGER.info("Path does not exist -> " + path);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// trace logs 
		try
		{
			// Flagged traces are kept whatever their age.
			String deleteTrace = "delete from trace where timestamp <= ? and (flagged = 0 or flagged is null)";
			// Must run after the trace delete, so that log rows of the traces just removed become
			// orphans and are caught here.
			String deleteTraceLogs = "delete from traceLog where traceid not in (select id from trace)";
			
			LOGGER.info("CLEARING TRACE LOGS OLDER THAN " + TRACE_LOGS_EXPIRATION_DATE + " YEARS OLD");
			
			SmokeUtils.getDB().executeUpdateOrDeleteProcessAsTimestamp(deleteTrace, DateTime.now().minusYears(TRACE_LOGS_EXPIRATION_DATE));
			SmokeUtils.getDB().executeUpdateOrDelete(deleteTraceLogs);
			
			LOGGER.info("TRACE LOGS OLDER THAN " + TRACE_LOGS_EXPIRATION_DATE + " YEARS OLD ARE CLEARED");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// external messages 
		try
		{
			String deleteMessages = "delete from messageexternal where sent <= ?";
			
			LOGGER.info("CLEARING EXTERNAL MESSAGES OLDER THAN " + EXPIRATION_DATE_MONTHS_EXTENAL_MESSAGES + " MONTHS OLD");
			
			SmokeUtils.getDB().executeUpdateOrDeleteProcessAsTimestamp(deleteMessages, DateTime.now().minusMonths(EXPIRATION_DATE_MONTHS_EXTENAL_MESSAGES));
			
			LOGGER.info("EXTERNAL MESSAGES OLDER THAN " + EXPIRATION_DATE_MONTHS_EXTENAL_MESSAGES + " MONTHS OLD ARE CLEARED");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		this.doThangs = false;
		this.complete = true;
	}

	@Override
	public boolean trigger()
	{
		return true;
	}

	@Override
	public String getThreadName()
	{
		return "THREAD - OG FILE & TRACE LOG CLEANER";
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
}
