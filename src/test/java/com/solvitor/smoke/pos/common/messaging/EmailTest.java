/*
 * Builds a fresh test database with one store and a station named after this computer, and starts
 * a local SMTP listener, then checks three messaging paths. A message type routed through a saved
 * mail session must reach the listener with the expected sender, recipient, subject and text. A
 * send through a session whose port refuses connections must return false and leave no saved
 * external-message row. An internal message between two users must show as one unread thread for
 * the recipient until it is marked read. The database handle and the listener are static and
 * shared by all tests, so users and sessions saved by one test stay in the database for the
 * others.
 */
package com.solvitor.smoke.pos.common.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.MessageInternal;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.MessageThread;

import standin.LocalSmtp;

import java.io.File;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Messages to users: e-mail through the store's message session (to an SMTP listener of this
 * test on 127.0.0.1) and internal messages between users.
 */
public class EmailTest {

	/**
	 * Shared handle to the test database, taken in setUp; createUser and the tests save through
	 * it.
	 */
	private static DatabaseAccessLocal db;
	/**
	 * Started last in setUp; each test reads its port into a message session and polls its mails
	 * queue for what was sent.
	 */
	private static LocalSmtp smtp;

	@BeforeAll
	static void setUp() throws Exception {
		// The test database is created before anything is read from it or written to it.
		TestDatabases.create("email");
		db = SmokeUtils.getDB();
		// Points the carrier numbers URL at this machine, so any fetch of it stays local.
		SMoKEProperties.setValue(SMSModule.PROPERTY_SMS_CARRIER_NUMBERS_URL, "http://127.0.0.1:9/");
		// the store's setting "don't check the internet connection"
		SMoKEProperties.setValue("internet_connection_check_method", 0);
		// Saved first so that the station below has a store to belong to.
		Store store = new Store("Test Store", "TS", 0, null, null);
		store.updateOrInsert(db);
		// The station is keyed by this machine's computer name, and its directory is the current
		// working directory with a separator appended.
		new Station(null, Utils.getComputerName(), store, "Register 1", 1, null, true, new LinkedHashSet<Integer>(),
				new File("").getAbsolutePath() + File.separator, 0, 0, null, null, null, null, null, null).updateOrInsert(db);
		// Started only after the database setup has succeeded; its port is read per test through
		// getPort().
		smtp = LocalSmtp.start();
	}

	@AfterAll
	static void tearDown() throws Exception {
		// The listener is stopped before the database is dropped.
		smtp.close();
		TestDatabases.drop();
	}

	/**
	 * Saves an account and a user with no access rights and returns the saved user. The phone
	 * number also supplies the password, taken from its last four digits as a long: 2155550501 %
	 * 10000 is 501, so the password is "501". The email may be null, as the internal message test
	 * passes.
	 */
	private static HBUser createUser(String first, long phone, String email) {
		HBAccount account = new HBAccount(null, HBAccount.updateId(first, "Mailer", String.valueOf(phone)), first, "Mailer", email, phone, null, -1);
		account.updateOrInsert(db);
		HBUser user = new HBUser(account, -1);
		user.setAccessLevel(AccessLevel.ACCESS_LEVEL_NONE);
		user.setPassword(String.valueOf(phone % 10000));
		user.setRateType("HOURLY");
		user.setActive(true);
		// Fails the calling test at once if saving the user is not reported as successful.
		assertTrue(user.updateOrInsert(db).successful());
		return user;
	}

	@Test
	void messagesOfATypeAreMailedToTheUsersSignedUp() throws Exception {
		// the store e-mail setup: the default message session
		MessageSession session = new MessageSession(null, "Store Email", "", null, null, false, false, "127.0.0.1", smtp.getPort(), "store@example.com", true, true);
		// The session must be saved before the reload, so that the assertion below can find its id
		// as the default.
		session.updateOrInsert(db);
		Email.reloadSessions();
		assertEquals(session.getId(), Email.getDefaultSession());

		// DialogSetupMessageTypes: the to do list messages go through the store's session, and the manager signs up
		HBUser manager = createUser("Mona", 2155550501L, "mona@example.com");
		SMoKEMetaData.reloadMessageTypes();
		MessageType todo = SMoKEMetaData.getMessageType("todo_list");
		todo.setSessionToUse(session.getId());
		todo.updateOrInsert(db);
		// Signs the user up for the type; the insert must report true.
		assertTrue(db.messageTypeToUserInsert(todo.getId(), manager.getId()));
		// Reloaded again so that the cached type carries the new session and the sign-up before
		// anything is sent.
		SMoKEMetaData.reloadMessageTypes();

		// One entry is expected back, for the single user signed up.
		assertEquals(1, SmokeUtils.sendMessageToUsers("todo_list", "To Do List", "3 items are due.", 0).size());
		// Waits up to ScreenAnswers.PATIENCE_MS for the listener to queue a mail; poll returns
		// null on timeout, which the next assertion reports.
		String mail = smtp.mails.poll(ScreenAnswers.PATIENCE_MS, TimeUnit.MILLISECONDS);
		assertNotNull(mail, "no mail reached the SMTP listener");
		// The mail holds the raw SMTP envelope lines as well as the message text, and each
		// assertion passes the whole mail as its failure message.
		assertTrue(mail.contains("RCPT TO:<mona@example.com>"), mail);
		assertTrue(mail.contains("MAIL FROM:<store@example.com>"), mail);
		assertTrue(mail.contains("Subject: To Do List"), mail);
		assertTrue(mail.contains("3 items are due."), mail);
	}

	@Test
	void aMessageWhoseSendFailsIsNotRecordedAsSent() throws Exception {
		// a session whose mail server is not answering
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		MessageSession session = new MessageSession(null, "Down Email", "", null, null, false, false, "127.0.0.1", closed.getLocalPort(), "down@example.com", false, true);
		session.updateOrInsert(db);
		// Only this session is refreshed in the cache, instead of reloading every session.
		Email.updateSession(session);

		LinkedHashSet<String> to = new LinkedHashSet<String>();
		to.add("dora@example.com");
		MessageExternal message = new MessageExternal(false, to, null, null, "Never Delivered", "Your order is ready.");
		message.setSessionToUse(session.getId());
		// The connection is refused, so sendEmail must return false.
		assertFalse(Email.sendEmail(message));
		// the "[ID:n]" of the row saved before the send is in the message text
		int id = Integer.parseInt(message.getMessageText().replaceAll("(?s).*\\[ID:(\\d+)\\]$", "$1"));
		// The row saved before the send must be gone after the send fails.
		assertNull(db.messageExternalGetById(id));
	}

	@Test
	void internalMessageReachesTheOtherUser() {
		// Both users are created without an e-mail address.
		HBUser from = createUser("Fred", 2155550502L, null);
		HBUser to = createUser("Tina", 2155550503L, null);
		HBUserGlobal fromGlobal = from.getGlobalUser();
		HBUserGlobal toGlobal = to.getGlobalUser();
		// Internal messages are read through the global database access, not through the local db.
		DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();

		// DialogMessage builds the message, DialogMessages.sendMessage sends it
		LinkedHashMap<String, HBUserGlobal> recipients = new LinkedHashMap<String, HBUserGlobal>();
		recipients.put(toGlobal.getKey(), toGlobal);
		// One thread is expected back for the single recipient in the map.
		LinkedList<MessageThread> threads = SmokeUtils.sendMessageInternal(new MessageInternal(fromGlobal, recipients, "Shift swap", "Can you take Friday?"));
		assertEquals(1, threads.size());

		assertEquals(1, dbG.getUnreadMessageCount(toGlobal));
		// The sender's own unread count must stay at 0.
		assertEquals(0, dbG.getUnreadMessageCount(fromGlobal));
		LinkedList<MessageThread> inbox = dbG.getThreadsForUser(toGlobal, true, false, false, null, null, null);
		// Exactly one thread is expected in the recipient's list.
		assertEquals(1, inbox.size());
		// getMessages() is a map, so the first value is the only message in the thread.
		MessageInternal received = inbox.getFirst().getMessages().values().iterator().next();
		assertEquals("Can you take Friday?", received.getText());
		assertTrue(received.getFromUser().isSameUser(fromGlobal));

		// Marking the message read must bring the recipient's unread count back to 0.
		dbG.setMessageRead(received.getId(), toGlobal, true);
		assertEquals(0, dbG.getUnreadMessageCount(toGlobal));
	}
}
