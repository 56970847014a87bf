package com.solvitor.modules.smsModule;

import static com.solvitor.modules.smsModule.SMSTestStore.STORE_NUMBER;
import static com.solvitor.modules.smsModule.SMSTestStore.waitForRow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.gui.DialogSMSMessageWithCustomer;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinderSMS;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The SMS module against the stand-ins of the global properties service, the carrier's messaging
 * API and the SMS message server, and the customer jobs that text.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SMSModuleTest {

	private static final long CUSTOMER = 2155550123L;
	private static final long STOPPER = 2155550177L;
	private static final long VISITOR = 2155550178L;

	@BeforeAll
	static void setUp() throws Exception {
		SMSTestStore.register("sms");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	@Order(1)
	void aPaidStoreQueuesSendsAndRecordsAText() throws Exception {
		assertFalse(SMSReady.checkModuleMessageSendingRefresh());

		ModuleTestStore.pay(SMSModule.MODULE_SMS);
		assertTrue(SMSReady.checkModuleMessageSendingRefresh());

		assertTrue(SMSModule.queueSms(new SmsSent(CUSTOMER, "Your order is ready for pickup.", null, false)));

		String[] row = waitForRow("select status, messageId, segmentCount from smssent where phoneNumber = " + CUSTOMER, "1");
		ObjectNode sent = LocalServers.smsCarrier.messagesTo(CUSTOMER).get(0);
		assertEquals(sent.get("id").asText(), row[1]);
		assertEquals("1", row[2]);
		assertEquals("+1" + STORE_NUMBER, sent.get("from").asText());
		assertEquals("Your order is ready for pickup.", sent.get("text").asText());
		// the message server keeps it with the store's messages
		assertTrue(LocalServers.smsMessageServer.messages.stream().anyMatch(m -> m.get("messageId").asText().equals(row[1])
				&& m.get("text").asText().equals("Your order is ready for pickup.")));
	}

	@Test
	@Order(2)
	void aCustomerWhoTextsStopIsOptedOutAndAFriendlyStopIsNot() throws Exception {
		String stop = LocalServers.smsCarrier.receive(STOPPER, STORE_NUMBER, "Stop").get("id").asText();
		LocalServers.smsCarrier.receive(VISITOR, STORE_NUMBER, "Thanks, I'll stop by later");

		// the main station's enrollment processor reads the inbox
		String[] consent = waitForRow("select status, messageId from smsconsent where phoneNumber = " + STOPPER, "2");
		assertEquals(stop, consent[1]);
		// the customer is told the opt out is done
		waitForRow("select status from smssent where phoneNumber = " + STOPPER, "1");
		assertFalse(LocalServers.smsCarrier.messagesTo(STOPPER).isEmpty());
		// "I'll stop by" is no opt out: gray-listed for a person to look at, never opted out
		waitForRow("select status from smsconsent where phoneNumber = " + VISITOR, "3");
		assertTrue(LocalServers.smsCarrier.messagesTo(VISITOR).isEmpty());
	}

	@Test
	@Order(3)
	void aNewCustomerIsCreatedFoundAndTextedThroughTheStandInsAlone() throws Exception {
		// the store's rewards program, as its screen saves it
		new RewardsProgram(null, "Loyalty", true, false, 100, 1.0, true, false, false, true, null, 1, 0, 30, 5.0, null, 25.0, null, "$5 off.", true,
				false, 1, 0, 14, 3.0, 10.0, null, "Welcome!", true).updateOrInsert(SmokeUtils.getDB());
		RewardsProgramFactory.reloadRewardsProgram();
		long dana = 2155550601L;
		// Find Account: a new number opens the new customer form, OK saves the customer; then the
		// last four digits find her
		HBAccount[] found = new HBAccount[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogAccountFinderSMS d = new DialogAccountFinderSMS(ModuleTestStore.owner(), null, null, false);
				type(Screens.field(d, "txtSearchText"), String.valueOf(dana));
				((JTextField) Screens.field(d, "txtFirst")).setText("Dana");
				((HBButton) Screens.field(d, "btnOK")).doClick();
				d.dispose();
				d = new DialogAccountFinderSMS(ModuleTestStore.owner(), null, null, false);
				type(Screens.field(d, "txtSearchText"), "0601");
				found[0] = d.getAccount();
				d.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("Dana", found[0].getFirstName());
		assertEquals(dana, found[0].getPhoneNumber());

		// she answers START from her phone: the store opts her in and thanks her by text
		LocalServers.smsCarrier.receive(dana, STORE_NUMBER, "START");
		waitForRow("select status from smssent where phoneNumber = " + dana, "1");
		assertTrue(LocalServers.smsCarrier.messagesTo(dana).get(0).get("text").asText().startsWith("Thank you! You can text here anytime"));
	}

	@Test
	@Order(4)
	void anOptedInCustomerWithNoTextsYetIsTextedFromTheAccount() throws Exception {
		HBAccount eve = SMSTestStore.account("Eve", "Evans", 2155550602L);
		SMSConsent.createConsentOptIn(-1, null, eve.getPhoneNumber(), "START");
		SMSModule.cellProvidersEnsureAllAccountsAreCompleteNoDialog(SmokeUtils.getDB());
		HBAccount optedIn = SmokeUtils.getDB().accountGetById(eve.getId());
		assertTrue(optedIn.isOptedIn());
		// Account Information > SMS: the text typed and Send pressed
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogSMSMessageWithCustomer d = new DialogSMSMessageWithCustomer(ModuleTestStore.owner(), optedIn);
				((JTextArea) Screens.field(d, "txtMessage")).setText("Your humidor is ready.");
				((HBButton) Screens.field(d, "btnSend")).doClick();
				d.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		waitForRow("select status from smssent where phoneNumber = " + eve.getPhoneNumber(), "1");
		assertEquals("Your humidor is ready.", LocalServers.smsCarrier.messagesTo(eve.getPhoneNumber()).get(0).get("text").asText());
	}

	@Test
	@Order(5)
	void enrollingACustomerWhoseNumberLacksItsAreaCodeKeepsTheNumber() throws Exception {
		HBAccount fay = SMSTestStore.account("Fay", "Local", 5550603L);
		ModuleTestStore.CLOSED_MESSAGES.clear();
		// Complete Enrollment on her account: the number is refused, not saved over
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogAccountFinderSMS d = new DialogAccountFinderSMS(ModuleTestStore.owner(), fay, null, false);
				((HBButton) Screens.field(d, "btnCompleteEnrollment")).doClick();
				d.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(5550603L, SmokeUtils.getDB().accountGetById(fay.getId()).getPhoneNumber());
		assertTrue(ModuleTestStore.CLOSED_MESSAGES.stream().anyMatch(m -> m.contains("Phone Number must be 10 digits")), String.valueOf(ModuleTestStore.CLOSED_MESSAGES));
	}

	/** Types into a field as a clerk does: the text, then the key release the screen listens to. */
	private static void type(JTextField field, String text) {
		field.setText(text);
		KeyEvent released = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, '0');
		for (KeyListener l : field.getKeyListeners()) {
			l.keyReleased(released);
		}
	}
}
