package com.solvitor.modules.smsModule.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalService;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSTestStore;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.modules.smsModule.dataObjects.SMSThread;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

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

	private static final long STRANGER = 2155550999L;
	private static DatabaseAccessLocal db;
	private static HBAccount ann;
	private static LocalService service;

	@BeforeAll
	static void setUp() throws Exception {
		service = SMSTestStore.create("smsinbox");
		db = SmokeUtils.getDB();
		ann = SMSTestStore.account("Ann", "Able", 2155550501L);
		long now = System.currentTimeMillis();
		long ann_ = ann.getPhoneNumber();
		long store = SMSTestStore.STORE_NUMBER;
		SMSTestStore.inbox = "[" + message("a1", ann_, store, "Do you have the new Padron?", true, true, true, now - 3 * 3600000) + ","
				+ message("a2", store, ann_, "Yes, three boxes came in.", false, true, true, now - 2 * 3600000) + ","
				+ message("a3", ann_, store, "Great, hold one for me", true, false, true, now - 3600000) + ","
				+ message("a0", ann_, store, "deleted earlier", true, false, false, now - 4 * 3600000) + ","
				+ message("s1", STRANGER, store, "What are your hours?", true, false, true, now - 5 * 3600000) + ","
				+ message("r1", 2155550777L, store, "Thanks!", true, true, true, now - 6 * 3600000) + "]";
	}

	@AfterAll
	static void tearDown() throws Exception {
		SMSTestStore.drop();
	}

	private static String message(String id, long from, long to, String text, boolean incoming, boolean read, boolean visible, long millis) {
		return "{\"messageId\":\"" + id + "\",\"from\":" + from + ",\"to\":" + to + ",\"text\":\"" + text + "\",\"incoming\":" + incoming
				+ ",\"read\":" + read + ",\"processed\":true,\"visible\":" + visible + ",\"sentDate\":\"" + Instant.ofEpochMilli(millis) + "\"}";
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	@Test
	void conversationsAreThreadedAndAnsweredFromTheInbox() throws Exception {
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
		SMSThread stranger = (SMSThread) threads.getObject(0);
		SMSThread annThread = (SMSThread) threads.getObject(1);
		assertEquals(STRANGER, stranger.getCustomerPhoneNumber());
		assertEquals("Customer", stranger.getCustomerName());
		assertEquals("Ann Able", annThread.getCustomerName());
		assertEquals("1/3", annThread.getV(SMSThread.MDI_BASIC).get(2).toString().replaceAll("<[^>]*>", ""));

		// the clerk opens Ann's thread and answers
		SwingUtilities.invokeAndWait(() -> threads.selectRow(1));
		assertEquals(3, messages.getRowCount());
		assertEquals("a3", ((ToroSmsMessage) messages.getSelectedObject()).getMessageId());
		SwingUtilities.invokeAndWait(() -> {
			((JTextArea) fieldQuietly(inbox, "txtMessage")).setText("It's on hold for you.");
			inbox.sendSMS();
		});
		String[] sent = SMSTestStore.waitForRow("select status, tag, text from smssent where phoneNumber = " + ann.getPhoneNumber(), "1");
		assertEquals("CONVERSATION", sent[1]);
		assertEquals("It's on hold for you.", sent[2]);

		// marking the selected message read tells the message server
		SwingUtilities.invokeAndWait(() -> inbox.setRead(true));
		assertTrue(service.calls("PUT", "/toro/store/messages/a3").get(0).body.contains("\"read\":true"));

		SwingUtilities.invokeAndWait(inbox::dispose);

		// the message server's key is sent with every call and kept in the program's data folder
		String key = new String(Files.readAllBytes(new File("./data/api.key").toPath())).trim();
		assertFalse(key.isEmpty());
		assertEquals(key, service.calls("GET", "/toro/store/messages").get(0).headers.get("X-api-key").get(0));
	}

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
		assertFalse(db.getOptedInAccounts().containsKey(gina.getPhoneNumber()));

		ArrayList<Integer> grayList = new ArrayList<Integer>();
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
		consent.updateOrInsert(db);
		SwingUtilities.invokeAndWait(holder.get(0)::dispose);

		assertEquals(0, db.smsConsentGetRobust(grayList, null, false).size());
		assertEquals(SMSConsent.STATUS_OPT_IN, db.smsConsentGetStatusForPhoneNumber(gina.getPhoneNumber()).getStatus().intValue());
		assertTrue(db.smsConsentGetStatusForPhoneNumber(gina.getPhoneNumber()).getNotes().endsWith("Customer asked at the counter"));
		assertTrue(db.getOptedInAccounts().containsKey(gina.getPhoneNumber()));
	}
}
