/*
 * Sets up a store registered and paid for texting, seeds incoming texts through the local carrier,
 * and drives the inbox and consent dialogs on the Swing event thread. Their private tables and
 * text area are read by reflection. The tests share the accounts and messages that setUp creates,
 * and the database is dropped once all of them have run.
 */
package com.solvitor.modules.smsModule.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSTestStore;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.modules.smsModule.dataObjects.SMSThread;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SMS inbox: the store's conversations from the message server grouped into threads, a reply
 * sent from a thread, messages marked read; and the consent screen's gray list handled by a person.
 */
public class DialogSMSInboxTest {

	/**
	 * This number has no account, so its thread is shown with the name "Customer".
	 */
	private static final long STRANGER = 2155550999L;
	private static DatabaseAccessLocal db;
	private static HBAccount ann;
	/**
	 * Id of the customer's last text, which arrives after the store's reply; opening her thread
	 * selects it.
	 */
	private static String annWaiting;

	@BeforeAll
	static void setUp() throws Exception {
		SMSTestStore.create("smsinbox");
		db = SmokeUtils.getDB();
		ann = SMSTestStore.account("Ann", "Able", 2155550501L);
		// texts to the store: one answered long ago, a stranger's question, and Ann's conversation
		String thanks = text(2155550777L, "Thanks!");
		// Left unread and unanswered, so this thread stays among those waiting for an answer.
		text(STRANGER, "Do you sell humidors?");
		String deleted = text(ann.getPhoneNumber(), "deleted earlier");
		String question = text(ann.getPhoneNumber(), "Do you have the new Padron?");
		// Waiting for status 1 makes sure the store's reply is recorded before the customer's next
		// text arrives, which keeps the conversation in order.
		SMSModule.queueSms(new SmsSent(ann.getPhoneNumber(), "Yes, three boxes came in.", "CONVERSATION", false));
		SMSTestStore.waitForRow("select status from smssent where phoneNumber = " + ann.getPhoneNumber(), "1");
		annWaiting = text(ann.getPhoneNumber(), "Great, hold one for me");
		// once the enrollment processor has looked at them, the clerk read two and deleted one
		long end = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		// Bounded by PATIENCE_MS: if any message is still unprocessed when time runs out, setUp
		// goes on anyway, and the later assertions are what fail.
		while (LocalServers.smsMessageServer.messages.stream().anyMatch(m -> !m.get("processed").asBoolean()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Reading "Thanks!" takes its thread off the waiting list, and hiding one message keeps it
		// out of both the table and the counts.
		change(thanks, m -> m.setRead(true));
		change(question, m -> m.setRead(true));
		change(deleted, m -> m.setVisible(false));
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Returns the id that the carrier's JSON reply assigns to the text, so the text can be changed
	 * later.
	 */
	private static String text(long from, String text) {
		return LocalServers.smsCarrier.receive(from, SMSTestStore.STORE_NUMBER, text).get("id").asText();
	}

	/**
	 * Loads the message, lets the caller change it in memory, then pushes the change back with
	 * messageApplyChanges.
	 */
	private static void change(String messageId, Consumer<ToroSmsMessage> change) {
		ToroSmsMessage m = SMSModule.messageGetByMessageId(messageId, false);
		change.accept(m);
		SMSModule.messageApplyChanges(m);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	@Test
	void conversationsAreThreadedAndAnsweredFromTheInbox() throws Exception {
		// The dialog is built inside a lambda on the event thread, so it is handed out through a
		// list. Checked exceptions are wrapped because a Runnable cannot throw them.
		List<DialogSMSInbox> holder = new ArrayList<DialogSMSInbox>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				holder.add(new DialogSMSInbox(ModuleTestStore.owner()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		DialogSMSInbox inbox = holder.get(0);
		HBTable threads = field(inbox, "tableThreads");
		HBTable messages = field(inbox, "table");
		// the screen opens on the threads waiting for an answer, the one waiting longest first;
		// hidden messages are left out
		assertEquals(3, SMSModule.smsGetThreads(false).size());
		assertEquals(2, threads.getRowCount());
		// The stranger comes first because their unanswered text is older than the customer's
		// latest one.
		SMSThread stranger = (SMSThread) threads.getObject(0);
		SMSThread annThread = (SMSThread) threads.getObject(1);
		assertEquals(STRANGER, stranger.getCustomerPhoneNumber());
		assertEquals("Customer", stranger.getCustomerName());
		assertEquals("Ann Able", annThread.getCustomerName());
		// The customer's thread has question, reply and new text visible, which makes 3; the
		// hidden one is left out. Only the new text is unread, so 1. HTML tags are stripped before
		// comparing.
		assertEquals("1/3", annThread.getV(SMSThread.MDI_BASIC).get(2).toString().replaceAll("<[^>]*>", ""));

		// the clerk opens Ann's thread and answers
		SwingUtilities.invokeAndWait(() -> threads.selectRow(1));
		// Same three visible messages as above; the selection lands on the newest unread one.
		assertEquals(3, messages.getRowCount());
		assertEquals(annWaiting, ((ToroSmsMessage) messages.getSelectedObject()).getMessageId());
		SwingUtilities.invokeAndWait(() -> {
			((JTextArea) fieldQuietly(inbox, "txtMessage")).setText("It's on hold for you.");
			inbox.sendSMS();
		});
		// The apostrophe is doubled to escape it in the SQL literal.
		String[] sent = SMSTestStore.waitForRow("select status, tag from smssent where text = 'It''s on hold for you.'", "1");
		assertEquals("CONVERSATION", sent[1]);

		// marking the selected message read tells the message server
		SwingUtilities.invokeAndWait(() -> inbox.setRead(true));
		// setRead acts on the message selected in the table, which is annWaiting.
		assertTrue(LocalServers.smsMessageServer.messages.stream().anyMatch(m -> m.get("messageId").asText().equals(annWaiting) && m.get("read").asBoolean()));

		SwingUtilities.invokeAndWait(inbox::dispose);

		// the message server's key is sent with every call and kept in the program's data folder
		String key = new String(Files.readAllBytes(new File("./data/api.key").toPath())).trim();
		// The path is relative to the working directory the test runs in.
		assertFalse(key.isEmpty());
		// Compares the key against the first recorded GET of the message list.
		assertEquals(key, LocalServers.smsMessageServer.service.calls("GET", "/store/messages").get(0).headers.get("X-API-KEY").get(0));
	}

	/**
	 * Wraps the checked exception so that field can be called inside a Runnable.
	 */
	private static Object fieldQuietly(Object o, String name) {
		try {
			return field(o, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void aPersonOptsInAGrayListedNumber() throws Exception {
		HBAccount gina = SMSTestStore.account("Gina", "Gray", 2155550502L);
		// "I'll stop by later" was gray-listed by the enrollment processor
		SMSConsent.createConsentGrayList(-1, null, gina.getPhoneNumber(), "Not sure: STOP in a sentence");
		// A gray-listed number does not count as opted in.
		assertFalse(db.getOptedInAccounts().containsKey(gina.getPhoneNumber()));

		ArrayList<Integer> grayList = new ArrayList<Integer>();
		// The status filter the dialog lists by; here only the gray list.
		grayList.add(SMSConsent.STATUS_GRAYLIST);
		List<DialogSMSConsent> holder = new ArrayList<DialogSMSConsent>();
		SwingUtilities.invokeAndWait(() -> holder.add(new DialogSMSConsent(ModuleTestStore.owner(), grayList)));
		HBTable table = field(holder.get(0), "table");
		assertEquals(1, table.getRowCount());
		// selecting the row shows its details
		SwingUtilities.invokeAndWait(() -> table.selectRow(0));
		SMSConsent consent = (SMSConsent) table.getSelectedObject();
		assertEquals(gina.getPhoneNumber(), consent.getPhoneNumber());

		// the Opt In button with the reason the clerk typed
		consent.changeStatus(SMSConsent.STATUS_OPT_IN, new DateTime(), ModuleTestStore.owner().getId(), "Customer asked at the counter");
		// changeStatus only changes the object in memory; it is persisted here, and the clerk's
		// reason is appended to the notes.
		consent.updateOrInsert(db);
		SwingUtilities.invokeAndWait(holder.get(0)::dispose);

		assertEquals(0, db.smsConsentGetRobust(grayList, null, false).size());
		assertEquals(SMSConsent.STATUS_OPT_IN, db.smsConsentGetStatusForPhoneNumber(gina.getPhoneNumber()).getStatus().intValue());
		assertTrue(db.smsConsentGetStatusForPhoneNumber(gina.getPhoneNumber()).getNotes().endsWith("Customer asked at the counter"));
		assertTrue(db.getOptedInAccounts().containsKey(gina.getPhoneNumber()));
	}

	@Test
	void anOptOutIsNotRemovedFromTheGrayList() throws Exception {
		HBAccount otto = SMSTestStore.account("Otto", "Out", 2155550503L);
		SMSConsent.createConsentOptOut(-1, null, otto.getPhoneNumber(), "OPTED OUT");
		// the consent screen opened for Otto, his opt-out selected
		List<DialogSMSConsent> holder = new ArrayList<DialogSMSConsent>();
		SwingUtilities.invokeAndWait(() -> holder.add(new DialogSMSConsent(ModuleTestStore.owner(), otto)));
		// Keeps the confirmation dialog open so ScreenAnswers can answer it. The finally block
		// restores automatic closing even if answering throws.
		ModuleTestStore.stopClosingModalDialogs();
		try {
			// "Remove SMS From Gray List", confirmed
			ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(holder.get(0)::removeGrayListConsent), JOptionPane.YES_OPTION);
		} finally {
			SwingUtilities.invokeAndWait(holder.get(0)::dispose);
			ModuleTestStore.startClosingModalDialogs();
		}
		// Exactly one opt-out row for the number must remain after the removal is confirmed.
		assertEquals(1, SMSTestStore.count("select count(*) from smsconsent where status = " + SMSConsent.STATUS_OPT_OUT + " and phoneNumber = " + otto.getPhoneNumber()));
	}
}
