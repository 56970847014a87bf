package com.solvitor.modules.smsModule;

import static com.solvitor.modules.smsModule.SMSTestStore.STORE_NUMBER;
import static com.solvitor.modules.smsModule.SMSTestStore.waitForRow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.smoke.pos.TestDatabases;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The SMS module against the stand-ins of the global properties service, the carrier's messaging
 * API and the SMS message server.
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
}
