/*
 * Checks that saving a stored notification through its editor updates that row rather than adding
 * a second one, and that a refused save does not spoil the next save. The test stores a
 * notification, opens the editor on it from the event thread, tries a two-letter message and then
 * a valid one, and counts the rows.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.misc.Notification;

import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The notification editor: a stored notification edited and saved again stays one notification.
 */
public class DialogNotificationEditTest {

	@BeforeAll
	static void setUp() throws Exception {
		// Builds the test store this class runs against. Its database is dropped again after all
		// tests.
		ModuleTestStore.create("notificationedit");
		// this screen's message is answered by the test itself
		ModuleTestStore.stopClosingModalDialogs();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aMessageCorrectedAfterARefusedSaveUpdatesTheNotification() throws Exception {
		Notification stored = new Notification(null, "Humidor check", Notification.TYPE_INTERVAL, 60, "", "Check the humidor", 5, true);
		stored.updateOrInsert(SmokeUtils.getDB());
		// A one-element array lets the lambda run on the event thread hand the dialog back to the
		// test.
		DialogNotificationEdit[] d = new DialogNotificationEdit[1];
		ScreenAnswers.onEventThread(() -> d[0] = new DialogNotificationEdit(ModuleTestStore.owner(), stored));
		JTextArea message = Screens.field(d[0], "txtMessage");

		// OK with a message too short is refused with a message box
		ScreenAnswers.onEventThread(() -> message.setText("Hi"));
		// Two characters are fewer than the least of 5, so the save is refused. Its message box is
		// the only text collected.
		List<String> shown = ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(d[0]::saveNotification));
		assertEquals(List.of("<html>Notification Message must be between 5 and 400 characters.</html>"), shown);
		// then corrected and OK again
		ScreenAnswers.onEventThread(() -> message.setText("Check the humidor twice"));
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(d[0]::saveNotification));
		ScreenAnswers.onEventThread(d[0]::dispose);

		// There is one row in all, and it has the stored id and the new text, so the second save
		// updated the notification in place.
		assertEquals(1, SmokeUtils.getDB().getIntegerResult("select count(*) from notifications"));
		assertEquals(1, SmokeUtils.getDB().getIntegerResult("select count(*) from notifications where id = ? and message = ?", stored.getId(),
				"Check the humidor twice"));
	}
}
