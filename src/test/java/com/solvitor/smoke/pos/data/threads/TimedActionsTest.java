/*
 * Opens the register once for the whole class. The tests then call trigger on the timed-actions
 * and title threads directly instead of waiting for their schedules. The reminder test inserts a
 * notification row and makes the register frame the active window. It answers the pop-up with
 * Snooze, then reads the thread's private notification map by reflection to see where the reminder
 * moved.
 */
package com.solvitor.smoke.pos.data.threads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.misc.Notification;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The register's timed actions (MainFunctionsTS starts them with the register): on the main
 * station, today's interval reminders pop up over the register when their time comes, and a
 * snoozed one moves on by its snooze time. The window title (the title thread) names the store
 * and station.
 */
public class TimedActionsTest {

	@BeforeAll
	static void open() throws Exception {
		Register.open("timedactions");
	}

	@AfterAll
	static void close() throws Exception {
		Register.close();
	}

	@SuppressWarnings("unchecked")
	private static Notification reminder(ThreadTimedActions t) throws Exception {
		// The test inserts exactly one notification, so the first value is the reminder. An empty
		// map would throw NoSuchElementException from next().
		Field f = ThreadTimedActions.class.getDeclaredField("timedNotifications");
		f.setAccessible(true);
		return ((HashMap<Integer, Notification>) f.get(t)).values().iterator().next();
	}

	@Test
	void anIntervalReminderPopsUpOverTheRegisterAndSnoozes() throws Exception {
		// the notifications screen's save: every day, due now, snoozed by 10 minutes
		try (Connection c = TestDatabases.root(TestDatabases.localSchema);
				Statement s = c.createStatement()) {
			s.executeUpdate("insert into notifications (name, type, intervalInMinutes, dow, message, snoozeIncrement, isActive)"
					+ " values ('Humidor', 0, 0, '', 'Check the humidor.', 10, 1)");
		}
		// Focus changes arrive asynchronously. The frame is raised on the event thread, then
		// polled every 20 ms until the patience time runs out.
		SwingUtilities.invokeAndWait(() -> {
			Register.frame.toFront();
			Register.frame.requestFocus();
		});
		long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		while (SmokeUtils.getActiveWindow() != Register.frame && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
		assertSame(Register.frame, SmokeUtils.getActiveWindow(), "the register did not become the active window");
		// The thread is built after the insert, and its map already holds the reminder, so the due
		// time can be read before triggering.
		ThreadTimedActions timed = new ThreadTimedActions(Register.mf);
		DateTime due = reminder(timed).getDateTime();
		// The Snooze answer is registered before trigger so that it is ready when the "Humidor"
		// window appears.
		Register.answer("Humidor", w -> Register.click(w, "Snooze"));

		timed.trigger();

		Notification n = reminder(timed);
		assertEquals(Notification.TYPE_INTERVAL, (int) n.getType());
		// Snoozing moves the due time by the row's snoozeIncrement, so a reminder due at 12:00 is
		// due at 12:10.
		assertEquals(due.plusMinutes(10), n.getDateTime(), "the reminder did not pop up, or its snooze was not kept");
	}

	@Test
	void theTitleNamesTheStoreAndTheStationConfig() throws Exception {
		ThreadUpdateTitleAndCheckForUpdates title = new ThreadUpdateTitleAndCheckForUpdates(Register.mf);
		// The title must hold " [PA-", the store id and a dash, plus the instance window id in
		// brackets.
		title.updateTitle(true);
		assertTrue(title.trigger());
		String text = Register.frame.getTitle();
		assertTrue(text.contains(" [PA-" + Register.store.getId() + "-"), text);
		assertTrue(text.contains("[" + ThreadUpdateTitleAndCheckForUpdates.instanceStartTimeWindowId + "]"), text);
	}
}
