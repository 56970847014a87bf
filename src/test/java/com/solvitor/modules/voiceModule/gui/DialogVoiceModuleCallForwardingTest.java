/*
 * Tests the voice module's call forwarding screens by building each dialog, setting its private
 * components through reflection and calling its ok or save method directly, without showing it.
 * saveMessage builds a message from a text piece followed by a 3 second pause piece, so several
 * tests save their own messages and expect the same TwiML shape. setUp gives every day the same
 * opening hours, and the closed-days test puts them back afterwards. Under OrderAnnotation,
 * methods without @Order get a default order below Integer.MAX_VALUE, so the test that pays for
 * the module and starts the Twilio service runs after all the others.
 */
package com.solvitor.modules.voiceModule.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.TwilioService;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.voiceModule.TW_VoiceModule;
import com.solvitor.modules.voiceModule.data.CallForwardingActions;
import com.solvitor.modules.voiceModule.data.TwimlAutomatedVoiceMessage;
import com.solvitor.modules.voiceModule.data.TwimlAutomatedVoiceMessageContent;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The voice module's call forwarding screens for a store not paying for the module (nothing is
 * sent to the carrier): automated voice messages built piece by piece, the call forwarding
 * settings and the contacts screen's timeout and message; last, the store pays for the module
 * with its file storage not set up.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DialogVoiceModuleCallForwardingTest {

	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("voicegui");
		user = ModuleTestStore.owner();
		// the store hours the spoken opening and closing times come from
		for (String day : new String[] { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" }) {
			// Every day opens at 12:00 AM and closes at 11:59 PM; the closed-days test restores
			// exactly these values in its finally block.
			SMoKEProperties.setValue("hours_" + day + "_open", "12:00 AM");
			SMoKEProperties.setValue("hours_" + day + "_close", "11:59 PM");
		}
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not its superclasses. A
			// missing name becomes an IllegalStateException, and a wrong type only fails where the
			// caller uses the unchecked result.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void select(JComboBox<TwimlAutomatedVoiceMessage> box, Integer id) {
		// Selects the item whose id matches; if none matches the selection is left as it was, and
		// if several match, the last one wins.
		for (int i = 0; i < box.getItemCount(); i++) {
			if (box.getItemAt(i).getId().equals(id)) {
				box.setSelectedIndex(i);
			}
		}
	}

	private static TwimlAutomatedVoiceMessageContent piece(int type, String text) {
		DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageContentEdit d = new DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageContentEdit(user, null);
		((JComboBox<?>) field(d, "cboType")).setSelectedIndex(type);
		if (type == TwimlAutomatedVoiceMessageContent.TYPE_TEXT) {
			((JTextArea) field(d, "txtText")).setText(text);
		} else {
			((HBTextField) field(d, "txtPause")).setText(text);
		}
		// The piece is returned even when ok refuses it; the blank-text case below relies on this
		// and gets content "".
		d.ok();
		return d.getTwimlAutomatedVoiceMessageContent();
	}

	private static TwimlAutomatedVoiceMessage saveMessage(String name, String text) throws Exception {
		TwimlAutomatedVoiceMessage[] saved = new TwimlAutomatedVoiceMessage[1];
		SwingUtilities.invokeAndWait(() -> {
			DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageEdit d = new DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageEdit(user, null);
			((HBTextField) field(d, "txtName")).setText(name);
			HBTable table = field(d, "table");
			// The text is padded with two spaces on each side; the stored TwiML checked in the
			// first test has it trimmed. The rows are added in order, so the Say comes before the
			// Pause.
			table.addRow(piece(TwimlAutomatedVoiceMessageContent.TYPE_TEXT, "  " + text + "  "));
			table.addRow(piece(TwimlAutomatedVoiceMessageContent.TYPE_PAUSE, "3"));
			d.ok();
			saved[0] = d.getTwimlAutomatedVoiceMessage();
		});
		return saved[0];
	}

	@Test
	void anAutomatedVoiceMessageIsPutTogetherOnItsScreens() throws Exception {
		TwimlAutomatedVoiceMessage avm = saveMessage("Lunch Break", "We are at lunch.");
		assertNotNull(avm.getId());
		// Read back from the database map keyed by id, so the assertions check what was saved and
		// not the object the screen returned.
		TwimlAutomatedVoiceMessage stored = SmokeUtils.getDB().twimlAutomatedVoiceMessageGet(true).get(avm.getId());
		assertEquals("Lunch Break", stored.getName());
		assertEquals("<Say voice=\"woman\">We are at lunch.</Say><Pause length=\"3\"/>", stored.getContentTwiml());

		// a text piece left blank is refused and the piece screen stays open
		ModuleTestStore.CLOSED_MESSAGES.clear();
		TwimlAutomatedVoiceMessageContent[] blank = new TwimlAutomatedVoiceMessageContent[1];
		// Three spaces count as blank: ok shows "Must input some text." and the piece keeps empty
		// content.
		SwingUtilities.invokeAndWait(() -> blank[0] = piece(TwimlAutomatedVoiceMessageContent.TYPE_TEXT, "   "));
		assertTrue(ModuleTestStore.CLOSED_MESSAGES.get(0).contains("Must input some text."));
		assertEquals("", blank[0].getContent());
	}

	@Test
	void aMessageSpokenAndSavedAgainKeepsItsStoreHoursPlaceholders() throws Exception {
		// The text carries the TIME_OPEN and TIME_CLOSE placeholders, not times.
		String text = "We open at " + TwimlAutomatedVoiceMessageContent.TIME_OPEN + " and close at " + TwimlAutomatedVoiceMessageContent.TIME_CLOSE + ".";
		TwimlAutomatedVoiceMessage avm = saveMessage("Store Hours", text);
		// the message is spoken (its TwiML built), then opened on its screen and saved unchanged
		String spoken = avm.getContentTwiml();
		// Opens the saved message on its screen and presses OK without changes, which saves it
		// again.
		SwingUtilities.invokeAndWait(() -> new DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageEdit(user, avm).ok());
		TwimlAutomatedVoiceMessage stored = SmokeUtils.getDB().twimlAutomatedVoiceMessageGet(true).get(avm.getId());
		// The stored piece must still hold the placeholders, not the times filled in when the
		// TwiML was built, and the TwiML built afterwards must match the earlier one.
		assertEquals(text, stored.getContent().get(0).getContent());
		assertEquals(spoken, stored.getContentTwiml());
	}

	@Test
	void aMessageIsSpokenWhileTheStoreIsClosedTodayAndTomorrow() throws Exception {
		TwimlAutomatedVoiceMessage avm = saveMessage("Long Weekend", "We are closed for the long weekend.");
		// the store hours mark today and tomorrow closed
		DateTime now = new DateTime();
		// Today's and tomorrow's day names, used to build both hours tags for each day.
		String[] days = { Utils.getDayOfWeekString(now.getDayOfWeek()), Utils.getDayOfWeekString(now.plusDays(1).getDayOfWeek()) };
		try {
			for (String day : days) {
				SMoKEProperties.setValue(SmokeUtils.buildHoursTag(day, 0), "CLOSED");
				SMoKEProperties.setValue(SmokeUtils.buildHoursTag(day, 1), "CLOSED");
			}
			// The message has no hour placeholders, so the closed days leave its TwiML the same as
			// on an open day.
			assertEquals("<Say voice=\"woman\">We are closed for the long weekend.</Say><Pause length=\"3\"/>", avm.getContentTwiml());
		} finally {
			// Puts back the setUp hours even if the assertion fails, so later tests see the store
			// open.
			for (String day : days) {
				SMoKEProperties.setValue(SmokeUtils.buildHoursTag(day, 0), "12:00 AM");
				SMoKEProperties.setValue(SmokeUtils.buildHoursTag(day, 1), "11:59 PM");
			}
		}
	}

	@Test
	void callForwardingSettingsAreSavedFromTheScreen() throws Exception {
		TwimlAutomatedVoiceMessage avm = saveMessage("Closed Today", "We are closed today.");
		ModuleTestStore.CLOSED_MESSAGES.clear();
		SwingUtilities.invokeAndWait(() -> {
			DialogVoiceModuleCallForwarding d = new DialogVoiceModuleCallForwarding(user);
			// a new store starts on the automatic settings
			assertTrue(((AbstractButton) field(d, "radioSettingsAuto")).isSelected());
			((AbstractButton) field(d, "radioSettingsTemp")).setSelected(true);
			// "Callers hear Automated Voice Message" with no message chosen is refused
			((JComboBox<?>) field(d, "cboTemporaryType")).setSelectedIndex(CallForwardingActions.ACTION_TYPE_AUTOMATED_VOICE_MESSAGE);
			((JComboBox<?>) field(d, "cboTemporaryAVM")).setSelectedIndex(-1);
			d.save();
			assertEquals(0, CallForwardingActions.load().getMode().intValue());
			// Choosing the message and saving again is what stores the temporary settings.
			select(field(d, "cboTemporaryAVM"), avm.getId());
			d.save();
		});
		assertTrue(ModuleTestStore.CLOSED_MESSAGES.get(0).contains("Must select an Automated Voice Message to be used for your Temporary Settings"));
		// (the licence check answers in between)
		assertTrue(ModuleTestStore.CLOSED_MESSAGES.get(ModuleTestStore.CLOSED_MESSAGES.size() - 1).contains("Updating Call Forwarding Settings!"));
		CallForwardingActions cfa = CallForwardingActions.load();
		assertEquals(CallForwardingActions.MODE_TEMPORARY, cfa.getMode().intValue());
		assertEquals(CallForwardingActions.ACTION_TYPE_AUTOMATED_VOICE_MESSAGE, cfa.getTemporaryType().intValue());
		assertEquals(avm.getId(), cfa.getTemporaryId());

		// the contacts screen: ring for 20 seconds, then play the message
		SwingUtilities.invokeAndWait(() -> {
			DialogVoiceModuleCallForwardingSetupContactNumbers d = new DialogVoiceModuleCallForwardingSetupContactNumbers(user);
			// "13" is what the screen shows for the timeout before any save.
			assertEquals("13", ((HBTextField) field(d, "txtTimeout")).getText());
			((HBTextField) field(d, "txtTimeout")).setText("20");
			select(field(d, "cboAVMPost"), avm.getId());
			d.save();
		});
		// Both settings are saved as store properties, read back here by their key names as they
		// stand.
		assertEquals(20, SMoKEProperties.getProperty("twilio_call_forwarding_timeout").getIntegerValue().intValue());
		assertEquals(avm.getId(), SMoKEProperties.getProperty("twilio_call_fowarding_post_automated_voice_message").getIntegerValue());
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void withTheStorageUnsetTheCallForwardingUpdateEndsWithoutUpdatingTheNumber() throws Exception {
		// the store's voice account, as the voice setup saved it, and its carrier
		SMoKEProperties.setValue("twilio_account_sid", "AC55");
		SMoKEProperties.setValue("twilio_auth_token", "token55");
		SMoKEProperties.setValue("twilio_message_service_sid", "MG55");
		TwilioService twilio = TwilioService.start();
		ModuleTestStore.pay(TW_VoiceModule.MODULE_TW_CALL_FORWARDING);
		// Collects exceptions that escape any thread, including the update thread started by save,
		// so one thrown there fails the assertion below.
		List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));

		// callers hear a message, whose TwiML would be put on the file storage
		TwimlAutomatedVoiceMessage avm = saveMessage("Inventory Day", "We open at noon.");
		SwingUtilities.invokeAndWait(() -> {
			DialogVoiceModuleCallForwarding d = new DialogVoiceModuleCallForwarding(user);
			((AbstractButton) field(d, "radioSettingsTemp")).setSelected(true);
			((JComboBox<?>) field(d, "cboTemporaryType")).setSelectedIndex(CallForwardingActions.ACTION_TYPE_AUTOMATED_VOICE_MESSAGE);
			select(field(d, "cboTemporaryAVM"), avm.getId());
			d.save();
		});
		// Finds the update thread by its name and waits up to PATIENCE_MS for it to end; if no
		// thread has that name, nothing is waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("CALL FORWARDING UPDATE")) {
				t.join(ScreenAnswers.PATIENCE_MS);
				assertFalse(t.isAlive(), "the call forwarding update did not finish");
			}
		}
		assertTrue(uncaught.isEmpty(), uncaught.toString());
		// No POST to the account's IncomingPhoneNumbers means the phone number was never updated.
		assertTrue(twilio.service.calls("POST", "/api/2010-04-01/Accounts/AC55/IncomingPhoneNumbers").isEmpty());
	}
}
