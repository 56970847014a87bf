/*
 * Checks that cancelling the reason prompt of a bulk opt in or opt out on the failed SMS screen
 * changes nothing. Two customers each get a text that is sent and then marked FAILED on the
 * message server, so the screen lists two rows. The test selects all rows and runs each bulk
 * action, and answerAll answers that action's prompts in order. Modal dialogs are kept open for
 * the answers and closed again in the finally block. Afterwards the consent count and the listed
 * rows must be the same as before.
 */
package com.solvitor.modules.smsModule.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import standin.LocalServers;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSTestStore;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The failed SMS screen: texts the carrier could not deliver, handled in bulk by a person.
 */
public class DialogSMSFailedStatusMessagesTest {

	@BeforeAll
	static void setUp() throws Exception {
		SMSTestStore.create("smsfailed");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** A text sent to the customer, which the carrier then reports as not reaching the handset. */
	private static void failedText(HBAccount a, String text) throws Exception {
		// Waits for status "1" on the row before changing the server copy, so the text has already
		// reached the message server.
		SMSModule.queueSms(new SmsSent(a.getPhoneNumber(), text, "CONVERSATION", false));
		SMSTestStore.waitForRow("select status from smssent where phoneNumber = " + a.getPhoneNumber(), "1");
		// Every message on the server addressed to this number is marked FAILED with the error
		// code, which is what puts it on the failed screen.
		for (ObjectNode m : LocalServers.smsMessageServer.messages) {
			if (m.get("to").asLong() == a.getPhoneNumber()) {
				m.put("status", "FAILED");
				m.put("errorCode", 30003);
			}
		}
	}

	@Test
	void cancellingTheReasonOfABulkOptInOrOptOutLeavesTheMessagesListed() throws Exception {
		failedText(SMSTestStore.account("Bea", "Busy", 2155550601L), "Your order is ready.");
		failedText(SMSTestStore.account("Cal", "Cold", 2155550602L), "Your order is ready.");
		// Taken before the bulk actions and compared at the end to show that neither cancelled
		// action wrote a consent row.
		int consents = SMSTestStore.count("select count(*) from smsconsent");
		DialogSMSFailedStatusMessages[] d = new DialogSMSFailedStatusMessages[1];
		ScreenAnswers.onEventThread(() -> d[0] = new DialogSMSFailedStatusMessages(ModuleTestStore.owner()));
		HBTable table = Screens.field(d[0], "table");
		assertEquals(2, table.getRowCount());
		List<String> optIn;
		List<String> optOut;
		// Turned off so the prompts below stay up to be answered; the finally block turns it back
		// on even if an answer or assertion throws.
		ModuleTestStore.stopClosingModalDialogs();
		try {
			// both selected, Opt In confirmed, no welcome coupon, then the reason prompt cancelled
			optIn = ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> {
				table.selectAll();
				d[0].actionBulkOptIn();
			}), JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION);
			// the same for Opt Out
			optOut = ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> {
				table.selectAll();
				d[0].actionBulkOptOut();
			}), JOptionPane.YES_OPTION, JOptionPane.CANCEL_OPTION);
		} finally {
			ScreenAnswers.onEventThread(d[0]::dispose);
			ModuleTestStore.startClosingModalDialogs();
		}
		assertEquals("What is your reason?", optIn.get(2));
		assertEquals("What is your reason?", optOut.get(1));
		assertEquals(consents, SMSTestStore.count("select count(*) from smsconsent"));
		// Both failed texts are still listed after the two cancelled actions.
		assertEquals(2, table.getRowCount());
	}
}
