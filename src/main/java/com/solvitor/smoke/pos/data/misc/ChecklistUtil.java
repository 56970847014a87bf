/*
 * Decides when to prompt the user to print the opening and closing store checklists. The
 * constructor works out today's closing time and reporting weekday once, and checks whether any
 * active closing items exist. checkForOpen and checkForClose then read that state. Each prompt
 * asks yes or no, then insists on a user with the needed permission. A yes prints the list, while
 * a no shows a notice and writes an IGNORED history row. checkForClose keeps printedForNight
 * across calls so that a print already known to have happened is not looked up again.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SMoKEProperties;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.aaaMainMethods.MainFunctionsTS;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Timestamp;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;

public class ChecklistUtil
{
	private static final Logger LOGGER = LogManager.getLogger();

	private DatabaseAccessLocal db = null;
	private boolean checkForClosingChecklist = false;
	private DateTime closingHour = null;
	private String dow = "";
	private boolean printedForNight = false;

	public ChecklistUtil(DatabaseAccessLocal db)
	{
		this.db = db;

		try
		{
			// The time here is the time that the store should be closing (1 for closing)
			String closingHourString = SmokeUtils.getHoursForDay(1);

			closingHour = new DateTime();
			String pattern = "hh:mm aa";
			LocalTime localDateTime = LocalTime.parse(closingHourString, DateTimeFormat.forPattern(pattern));
			LocalTime startOfDay = new LocalTime(6, 0);

			// Closing after midnight belongs to the next calendar day
			if (localDateTime.isBefore(startOfDay))
			{
				if (closingHour.getDayOfMonth() == SmokeUtils.getDayForReporting().getDayOfMonth())
				{
					closingHour = closingHour.plusDays(1);
				}
			}

			// Rebuilds the date with the parsed hour and minute and zero seconds, dropping the
			// current time of day.
			closingHour = new DateTime(closingHour.getYear(), closingHour.getMonthOfYear(), closingHour.getDayOfMonth(), localDateTime.getHourOfDay(), localDateTime.getMinuteOfHour(), 0);

			dow = Constants.TIME_FORMAT_DAY_OF_WEEK.format(SmokeUtils.getDayForReporting().getMillis()).toLowerCase();

			LinkedList<ChecklistItem> items = this.db.getCheckListItems(dow, "close", true);
			if (items.size() > 0)
			{
				checkForClosingChecklist = true;
			}

		}
		catch (IllegalArgumentException ex)
		{
			LOGGER.error("HOURS SET TO CLOSED");
		}

	}

	public void checkForOpen()
	{

		// The printed check uses the dow captured in the constructor, while the item lookup below
		// recomputes the weekday from the reporting day at call time.
		boolean openPrintedAlready = db.hasClosingChecklistAlreadyBeenPrinted(dow, "open");
		LOGGER.debug("Opening checklist already printed = " + openPrintedAlready);
		if (openPrintedAlready == false)
		{
			String today = Constants.TIME_FORMAT_DAY_OF_WEEK.format(SmokeUtils.getDayForReporting().getMillis()).toLowerCase();

			LinkedList<ChecklistItem> items = SmokeUtils.getDB().getCheckListItems(today, "open", true);
			if (items.size() > 0)
			{
				LOGGER.debug("Asking to print opening check list.");
				// The yes or no answer is taken before the user is identified. Both branches need
				// the user, for the print or for the IGNORED history row.
				int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "Would you like to print the opening checklist?", "Print opening checklist?", JOptionPane.YES_NO_OPTION);

				// Keep asking until a user with permission is given
				HBUser u = null;
				// The loop does not end until getUser returns a non-null user, so the dialog
				// cannot be dismissed without someone who has permission 78.
				while (u == null)
				{
					u = SmokeUtils.getUser(SmokeUtils.getActiveWindow(), 78);
				}

				if (fb == JOptionPane.YES_OPTION)
				{
					LOGGER.debug("Printing opening check list.");
					// Passes 0 for the opening list, while checkForClose passes 1 for the closing
					// list.
					SmokeUtils.printChecklist(u, 0, "ACCEPTED");
				}
				else
				{
					LOGGER.debug(u.toString() + " ignored the message to print the opening check list.");
					JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "User: " + u.toString() + "\n\nLog: Opening Checklist Ignored.");
					db.insertChecklistHistory(new Timestamp(System.currentTimeMillis()), dow, "open", u.getId(), "IGNORED");
				}
			}
			else
			{
				LOGGER.debug("No checklist items for " + today + " at open");
			}
		}
		else
		{
			LOGGER.debug("Opening checklist already printed = " + openPrintedAlready);
		}
	}

	public void checkForClose()
	{
		if (SmokeUtils.getStation().isMainStation())
		{
			// Only run when:
			// We have now passed the close checklist time
			// We haven't yet printed the close

			// We have to check that more than 60 seconds have passed
			// since the station started up
			long diff = System.currentTimeMillis() - MainFunctionsTS.instanceStartTimeWindowId;
			// Skips everything during the first 60 000 ms (one minute) after this station instance
			// started.
			if (diff > 60000)
			{
				if (checkForClosingChecklist == true)
				{
					// The count turns negative once the closing time has passed, and that still
					// satisfies the threshold test below. For example, with closing at 22:00 and a
					// threshold of 30, the check is true from 21:30 onward.
					Minutes minutes = Minutes.minutesBetween(new DateTime(), closingHour);

					Integer minutesToPrintClosingChecklistBeforeClosing = null;
					try
					{
						minutesToPrintClosingChecklistBeforeClosing = SMoKEProperties.getIntegerValue("minutes_before_closing_to_print_closing_checklist");
					}
					catch (ExceptionPropertyMissing e)
					{
						// A missing property leaves timeToPrint false, so the closing checklist is
						// never offered.
						minutesToPrintClosingChecklistBeforeClosing = null;
					}

					boolean timeToPrint = false;
					if (minutesToPrintClosingChecklistBeforeClosing != null)
					{
						timeToPrint = minutes.getMinutes() <= minutesToPrintClosingChecklistBeforeClosing;
					}

					if (timeToPrint)
					{
						if (printedForNight == false)
						{
							// The database is queried only while the flag is still false. Once a
							// print is known, later calls skip straight past this point.
							printedForNight = db.hasClosingChecklistAlreadyBeenPrinted(dow, "close");

							if (printedForNight == false)
							{
								String today = Constants.TIME_FORMAT_DAY_OF_WEEK.format(SmokeUtils.getDayForReporting().getMillis()).toLowerCase();
								LinkedList<ChecklistItem> items = SmokeUtils.getDB().getCheckListItems(today, "close", true);
								if (items.size() > 0)
								{
									int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "Store closing soon. Would you like to print the closing checklist?", "Print closing checklist?", JOptionPane.YES_NO_OPTION);

									// Keep asking until a user with permission is given
									HBUser u = null;
									while (u == null)
									{
										u = SmokeUtils.getUser(SmokeUtils.getActiveWindow(), 77);
									}

									if (fb == JOptionPane.YES_OPTION)
									{
										LOGGER.debug("Printing closing check list.");
										SmokeUtils.printChecklist(u, 1, "ACCEPTED");
										printedForNight = true;
									}
									else
									{
										// After an ignore, printedForNight stays false, so the
										// next qualifying call checks the database again.
										LOGGER.debug(u.toString() + " ignored the message to print the closing check list.");
										JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "User: " + u.toString() + "\n\nLog: Closing Checklist Ignored.");
										db.insertChecklistHistory(new Timestamp(System.currentTimeMillis()), dow, "close", u.getId(), "IGNORED");
									}
								}
								else
								{
									LOGGER.debug("No checklist items for " + today + " at close");
								}
							}
						}
					}
				}
			}
		}
	}
}
