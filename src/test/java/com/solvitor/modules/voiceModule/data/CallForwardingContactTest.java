/*
 * Sets up a voice-module test store whose opening hours span the whole day on every weekday, then
 * checks which call forwarding contacts are active and receiving calls, how a contact tied to an
 * employee account follows that employee's clock-in, and how the pieces of an automated voice
 * message become TwiML. Both tests share one static database access and the same store, so the
 * second test saves its message into the database the first one filled.
 */
package com.solvitor.modules.voiceModule.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.modules.voiceModule.TW_VoiceModule;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedList;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Call forwarding as the voice module's setup screens keep it: who calls are forwarded to (an
 * employee only while clocked in), the automated voice messages and the TwiML they make. The
 * numbers themselves are changed at the carrier only for a store paying for the module.
 */
public class CallForwardingContactTest {

	/**
	 * Set once in setUp and used by both tests.
	 */
	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("voice");
		db = SmokeUtils.getDB();
		// Every day runs from 12:00 AM to 11:59 PM, and the voice message test expects "11:59 PM"
		// wherever TIME_CLOSE appears.
		for (String day : new String[] { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" }) {
			SMoKEProperties.setValue("hours_" + day + "_open", "12:00 AM");
			SMoKEProperties.setValue("hours_" + day + "_close", "11:59 PM");
		}
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Drops the two schemas whose names TestDatabases last recorded.
		TestDatabases.drop();
	}

	@Test
	void forwardingGoesToActiveContactsAndClockedInEmployees() {
		// The account's phone number, 2155550701, is the same number Eve's forwarding contact uses
		// below.
		HBAccount account = new HBAccount(null, HBAccount.updateId("Eve", "Evening", "2155550701"), "Eve", "Evening", null, 2155550701L, true, -1);
		account.updateOrInsert(db);
		HBUser eve = new HBUser(account, -1);
		eve.setPassword("5566");
		eve.setRateType("HOURLY");
		eve.setActive(true);
		// Links the user to the account whose id Eve's contact carries, so her clock-in can be
		// found from the contact.
		eve.setAccountId(account.getId());
		eve.updateOrInsert(db);

		// DialogVoiceModuleCallForwardingSetupContactNumbers: the manager always, Eve while clocked in,
		// an old number switched off
		new CallForwardingContact(null, true, "Manager", 2155550702L, null, false).updateOrInsert(db);
		// Passes Eve's account id with the last flag set, unlike the manager's contact, which
		// passes null and false.
		new CallForwardingContact(null, true, "Eve", 2155550701L, account.getId(), true).updateOrInsert(db);
		new CallForwardingContact(null, false, "Old Cell", 2155550703L, null, false).updateOrInsert(db);

		// Passing true returns only the active contacts, so "Old Cell" is left out and the count
		// is 2; passing false, as below, includes it.
		LinkedList<CallForwardingContact> contacts = db.callForwardingContactGet(true);
		assertEquals(2, contacts.size());
		CallForwardingContact evesLine = contacts.stream().filter(c -> c.getName().equals("Eve")).findFirst().get();
		CallForwardingContact manager = contacts.stream().filter(c -> c.getName().equals("Manager")).findFirst().get();
		assertTrue(manager.isReceivingCalls());
		// Eve has no hours row yet, so her active contact is not receiving calls.
		assertFalse(evesLine.isReceivingCalls());
		assertFalse(db.callForwardingContactGet(false).stream().filter(c -> c.getName().equals("Old Cell")).findFirst().get().isReceivingCalls());

		// Eve clocks in
		DateTime now = new DateTime();
		// Records an hours row for Eve's user id, stamped now, which stands for her clocking in.
		new EmployeeHours(null, eve.getId(), SmokeUtils.getDayForReporting(now), now, null, now, null, null, null, false, null, 15.0, null, null, null,
				null, null, null, null, null).updateOrInsert(db);
		// The same contact object read before the clock-in now reports true, so isReceivingCalls
		// looks at the hours when it is called and does not keep an earlier answer.
		assertTrue(evesLine.isReceivingCalls());

		// a store not paying for the module: no carrier number, the calls do nothing
		assertEquals(TW_VoiceModule.buildTWIMLDoNothing(), new TwimlCallForwarding().getTwiml());
	}

	@Test
	void anAutomatedVoiceMessageSaysTheClosingTime() {
		LinkedList<TwimlAutomatedVoiceMessageContent> content = new LinkedList<TwimlAutomatedVoiceMessageContent>();
		content.add(new TwimlAutomatedVoiceMessageContent(null, null, TwimlAutomatedVoiceMessageContent.TYPE_TEXT, "Thanks for calling.", null));
		content.add(new TwimlAutomatedVoiceMessageContent(null, null, TwimlAutomatedVoiceMessageContent.TYPE_PAUSE, "2", null));
		content.add(new TwimlAutomatedVoiceMessageContent(null, null, TwimlAutomatedVoiceMessageContent.TYPE_TEXT, "We are open until "
				+ TwimlAutomatedVoiceMessageContent.TIME_CLOSE + ".", null));
		// a pause that is no number is left out
		content.add(new TwimlAutomatedVoiceMessageContent(null, null, TwimlAutomatedVoiceMessageContent.TYPE_PAUSE, "two", null));
		// VOICE_WOMAN is what puts voice="woman" on each Say in the expected TwiML.
		TwimlAutomatedVoiceMessage avm = new TwimlAutomatedVoiceMessage(null, "After Hours", "played when closed", true,
				TwimlAutomatedVoiceMessage.VOICE_WOMAN, content);
		avm.updateOrInsert(db);

		TwimlAutomatedVoiceMessage saved = db.twimlAutomatedVoiceMessageGet(true).get(avm.getId());
		// All four pieces are stored, including the pause "two"; only the TwiML leaves that one
		// out.
		assertEquals(4, saved.getContent().size());
		// Pause "2" becomes length="2", TIME_CLOSE becomes the 11:59 PM closing time, and "two"
		// produces no element.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Say voice=\"woman\">Thanks for calling.</Say><Pause length=\"2\"/>"
				+ "<Say voice=\"woman\">We are open until 11:59 PM.</Say></Response>", saved.getTwiml());

		// saved again, its pieces are renumbered, not doubled
		saved.updateOrInsert(db);
		// Saving again still leaves four rows, not eight.
		assertEquals(4, db.twimlAutomatedVoiceMessageContentGet(avm.getId()).size());
		// The third piece has order index 3, so the indices start at 1.
		assertEquals(Integer.valueOf(3), db.twimlAutomatedVoiceMessageContentGet(avm.getId()).get(2).getOrderIndex());
	}
}
