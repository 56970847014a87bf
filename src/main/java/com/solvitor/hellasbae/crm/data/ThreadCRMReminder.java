package com.solvitor.hellasbae.crm.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Polls every ten seconds or so and reloads today's and tomorrow's open tasks at most once per
 * three minutes.
 */
public class ThreadCRMReminder implements ThreadSolvitorBAEInterface {
	
	/** Start the thread. */
	public static void main(String... strings) {
	    new Thread(new ThreadCRMReminder()).start();
	}
	
	protected static final Logger LOGGER = LogManager.getLogger();
	
	private DatabaseAccessGlobal dbSM = null;
	
	private boolean doThangs = true;
	private boolean complete = false;
	
	/** The time at which data was last loaded. */
	private DateTime dtRefresh = null;
	
	/** Milliseconds in a minute. */
	private static final long millisecondsInAMinute = 60 * 1000;
	private static final long millisecondsToRefresh = 3 * millisecondsInAMinute;	// tasks for today and tomorrow are re-loaded every 3 minutes
	
	/** Incomplete tasks up to the end of today. */
	private LinkedHashMap<Integer, CRMTask> tasksToday = new LinkedHashMap<>();
	
	/** Incomplete tasks for tomorrow. */
	private LinkedHashMap<Integer, CRMTask> tasksTomorrow = new LinkedHashMap<>();
	
	/** Approximately how often do we loop. */
	private int secondsBetweenChecks = 10;

	
	/** Constructor. */
	public ThreadCRMReminder() {
		dbSM = SmokeUtils.getDatabaseGlobal();
	}

	/** {@inheritDoc} */
	@Override
	public void run() {
		while (doThangs) {
			trigger();
			// An interrupt is only printed; the loop goes on until stop clears doThangs.
			try { Thread.sleep(secondsBetweenChecks * 1000);	}
			catch (InterruptedException e) {e.printStackTrace();}
		}
		complete = true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean trigger() {
		DateTime now = new DateTime();
		// refresh data if >X minutes have passed since last run.
		if (dtRefresh == null || now.isAfter( dtRefresh.plus( millisecondsToRefresh ).getMillis() ) ) {
			refreshData( now );
		}
		
		LinkedList<CRMTask> pastDue = new LinkedList<>();
		LinkedList<CRMTask> upcoming = new LinkedList<>();
		
		// sort tasksToday into pastDue (task.needsReminderPastDue = TRUE) and upcoming (task.needsReminderUpcoming = TRUE)
		for (CRMTask task : tasksToday.values()) {
			// One task can land in both lists when both checks hold.
			if (task.needsReminderPastDue()) {pastDue.add(task);}
			if (task.needsReminderUpcoming()) {upcoming.add(task);}
		}
		
		LOGGER.info("PAST DUE TASKS ");
		for (CRMTask task : pastDue) {task.log();}
		LOGGER.info("UPCOMING TASKS ");
		for (CRMTask task : upcoming) {task.log();}


		for ( CRMTask task : tasksTomorrow.values() ) {
			// tomorrow's tasks are not acted on here
		}
		
		return true;
	}

	/**
	 * Actually run the database load of the incomplete tasks.
	 * @param now
	 */
	private void refreshData(DateTime now) {
		dtRefresh = now;

		// A null start gets everything incomplete up to tonight, overdue tasks included; tomorrow
		// spans its start of day to its end of day.
		tasksToday = dbSM.crmTaskGetIncompleteForDateRange(null, Utils.getEndOfDayForDate(now));
		tasksTomorrow = dbSM.crmTaskGetIncompleteForDateRange( Utils.getStartOfDayForDate(now.plusDays(1)), Utils.getEndOfDayForDate( now.plusDays(1) ) );
	}
	
	/** {@inheritDoc} */
	@Override
	public void stop() {doThangs = false;}
	
	/** {@inheritDoc} */
	@Override
	public boolean isComplete() {return complete;}

	/** {@inheritDoc} */
	@Override
	public boolean stillDoingThangs() {return doThangs;}
	
	/** {@inheritDoc} */
	@Override
	public String getThreadName() {return "THREAD - CRM Reminder";}
}
