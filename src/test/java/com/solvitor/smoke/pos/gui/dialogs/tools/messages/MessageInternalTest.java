/*
 * Exercises the global message store: sending goes through SmokeUtils.sendMessageInternal, which
 * returns the threads it created. Reading, receipts, replies and archiving are called directly on
 * DatabaseAccessGlobal, the way the messages screen does them. setUp creates a database, a store,
 * two users of that store and a support user, and both tests share this data until tearDown drops
 * it. compose builds an unsaved message whose user map holds the sender first, then each
 * recipient, keyed by their global user keys.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.hellasbae.issueReport.data.IssueReportTest;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Messages between a store and support: a clerk writes to support as DialogMessage and
 * SmokeUtils.sendMessageInternal send it, support reads and replies the way the messages screen
 * does, and each side's inbox counts follow.
 */
public class MessageInternalTest {

	/**
	 * The global database the messages, recipients and threads are read from.
	 */
	private static DatabaseAccessGlobal dbG;
	private static Store store;
	private static HBUser clerk;
	private static HBUser manager;
	private static HBUser support;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("messages");
		dbG = SmokeUtils.getDatabaseGlobal();
		store = new Store("Corner Shop", "CS", 0, "2155550100", null);
		store.updateOrInsert(SmokeUtils.getDB());
		clerk = IssueReportTest.user(5, store.getId(), "Ann", "Lee");
		manager = IssueReportTest.user(6, store.getId(), "Max", "Cole");
		// The support user takes the id SystemAccess.KOSTA_USER_ID.
		support = IssueReportTest.user(SystemAccess.KOSTA_USER_ID, 1, "Sup", "Port");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	private static MessageInternal compose(HBUser from, String subject, String text, boolean individually, HBUser... to) {
		// Insertion order keeps the sender first; a recipient whose key repeats, or equals the
		// sender's, replaces the earlier entry instead of adding a new one.
		LinkedHashMap<String, HBUserGlobal> users = new LinkedHashMap<String, HBUserGlobal>();
		users.put(from.getGlobalUser().getKey(), from.getGlobalUser());
		for (HBUser u : to) {
			users.put(u.getGlobalUser().getKey(), u.getGlobalUser());
		}
		MessageInternal m = new MessageInternal(null, null, new DateTime(), users, subject, text, from.getGlobalUser(), true, false, false);
		// When true, sending creates a separate thread for each recipient, as the second test
		// checks with two threads for two recipients.
		m.setSendAsIndividualMessages(individually);
		return m;
	}

	@Test
	void storeWritesToSupportAndGetsTheReply() {
		// A single, non-individual message to one recipient gives one thread.
		LinkedList<MessageThread> sent = SmokeUtils.sendMessageInternal(compose(clerk, "Receipt printer", "It prints blank receipts.", false, support));
		assertEquals(1, sent.size());
		int threadId = sent.getFirst().getId();

		// Only the recipient counts it as unread; the sender's own copy does not.
		assertEquals(1, dbG.getUnreadMessageCount(support.getGlobalUser()));
		assertEquals(0, dbG.getUnreadMessageCount(clerk.getGlobalUser()));
		MessageThread inbox = dbG.getThreadsForUser(support.getGlobalUser(), true, false, false, null, null, null).getFirst();
		assertEquals(threadId, inbox.getId().intValue());
		assertTrue(inbox.getSubject().contains("Receipt printer"));
		MessageInternal first = dbG.getMessagesForThread(support.getGlobalUser(), threadId).values().iterator().next();
		assertEquals("It prints blank receipts.", first.getText());

		// support opens it: the clerk's read receipt shows it read
		dbG.setMessageRead(first.getId(), support.getGlobalUser(), true);
		// After support reads it, support has nothing unread, and the clerk's read receipt shows
		// one read and none unread.
		assertEquals(0, dbG.getUnreadMessageCount(support.getGlobalUser()));
		assertEquals(1, dbG.readReceiptsGet(first.getId(), clerk.getGlobalUser()).getRead());
		assertEquals(0, dbG.readReceiptsGet(first.getId(), clerk.getGlobalUser()).getUnread());

		// support replies in the thread as the messages screen's reply does
		MessageInternal reply = compose(support, "Receipt printer", "Replace the paper roll.", false, clerk);
		// Set before the save so the reply joins the existing thread; the clerk's view of that
		// thread then holds two messages.
		reply.setThreadId(threadId);
		reply.updateOrInsert(dbG);
		// Recipient rows are added by hand: the clerk with both flags false, and support, the
		// sender, with both set true.
		dbG.messageRecipientInsert(reply.getId(), clerk.getGlobalUser(), false, false);
		dbG.messageRecipientInsert(reply.getId(), support.getGlobalUser(), true, true);
		// Unarchives the thread for everyone in it, after which the clerk has one unread message
		// and one thread.
		dbG.unarchiveThreadForAllDueToAReply(threadId);

		assertEquals(1, dbG.getUnreadMessageCount(clerk.getGlobalUser()));
		assertEquals(2, dbG.getMessagesForThread(clerk.getGlobalUser(), threadId).size());
		assertEquals(1, dbG.getThreadCountForUser(clerk.getGlobalUser(), true, false, false, null, null, null));
	}

	@Test
	void individualMessagesArchiveAndReplyBringsThreadBack() {
		// Sent individually to two users: two threads, each holding only the one message when
		// support loads it.
		LinkedList<MessageThread> sent = SmokeUtils.sendMessageInternal(compose(support, "New release", "Version 2 is out.", true, clerk, manager));
		assertEquals(2, sent.size());
		assertEquals(1, dbG.getThreadsForUser(manager.getGlobalUser(), false, false, false, null, null, null).size());
		// each recipient has a thread of their own
		for (MessageThread mt : sent) {
			assertEquals(1, dbG.loadThread(support.getGlobalUser(), mt.getId()).getMessages().size());
		}

		int managersThread = dbG.getThreadsForUser(manager.getGlobalUser(), false, false, false, null, null, null).getFirst().getId();
		// Archiving hides the thread from the manager's default listing, while the count with the
		// third flag set still finds it.
		dbG.threadArchive(true, manager, managersThread);
		assertTrue(dbG.getThreadsForUser(manager.getGlobalUser(), false, false, false, null, null, null).isEmpty());
		assertEquals(1, dbG.getThreadCountForUser(manager.getGlobalUser(), false, false, true, null, null, null));

		// A reply unarchives the thread for everyone, so the manager's default listing shows it
		// again.
		dbG.unarchiveThreadForAllDueToAReply(managersThread);
		assertFalse(dbG.getThreadsForUser(manager.getGlobalUser(), false, false, false, null, null, null).isEmpty());
	}
}
