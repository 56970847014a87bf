package com.solvitor.modules.smsModule;

import static com.solvitor.modules.smsModule.SMSTestStore.waitForRow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalService;
import standin.LocalService.Answer;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.apiProperties.PropertiesRestAPI;
import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The SMS module against a local server that answers as the global properties service, the
 * carrier's messaging API and the SMS message server do.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SMSModuleTest {

	private static final long STORE_NUMBER = 2155550199L;
	private static final long CUSTOMER = 2155550123L;
	private static final Set<String> ENABLED = Set.of(SMSReady.MODULE_MESSAGE_1_ENABLED, SMSReady.MODULE_MESSAGE_2_ALLOWED_SENDING);

	private static final long STOPPER = 2155550177L;
	private static final long VISITOR = 2155550178L;
	private static volatile String INBOX = "[]";

	private static LocalService service;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("sms");
		service = new LocalService();
		service.on("GET /props/properties/", c -> {
			String name = c.path.substring("/props/properties/".length());
			String value = ENABLED.contains(name) ? "true" : name.equals("BW_ACCOUNT_ID") ? "9900" : null;
			return value == null ? null : Answer.json(200, "{\"name\":\"" + name + "\",\"value\":\"" + value + "\"}");
		});
		service.on("POST /carrier/users/9900/messages", c -> Answer.json(202,
				"{\"id\":\"msg-" + service.calls("POST", "/carrier/").size() + "\",\"segmentCount\":1,\"direction\":\"out\"}"));
		// the message server's inbox: what customers texted in, until the store marks it processed
		service.on("GET /toro/store/messages", c -> Answer.json(200, service.calls("PUT", "/toro/store/messages/").isEmpty() ? INBOX : "[]"));
		service.on("PUT /toro/store/messages/", c -> Answer.json(200, "{\"messageId\":\"in-1\",\"processed\":true,\"read\":true}"));
		service.on("POST /toro/store/messages/outbound", c -> Answer.json(200, "{}"));
		SMoKEProperties.setValue(PropertiesRestAPI.PROPERTY_URL_PROPERTIES_API, service.url() + "props/");
		SMoKEProperties.setValue(SMSModule.PROPERTY_SMS_CARRIER_MESSAGING_URL, service.url() + "carrier/");
		SMoKEProperties.setValue(SMSModule.PROPERTY_SMS_MESSAGE_SERVER_URL, service.url() + "toro/");
	}

	@AfterAll
	static void tearDown() throws Exception {
		service.stop();
		TestDatabases.drop();
	}

	/** The store's SMS status as support sets it up: number linked, sending allowed, key issued. */
	private static void registerStore() {
		SmsRegisteredStore srs = new SmsRegisteredStore(SmokeUtils.getStore());
		srs.setBwPhoneNumber(STORE_NUMBER);
		srs.setBwSiteId(11);
		srs.setBwLocationId(12);
		srs.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		SmsStoreStatus sss = new SmsStoreStatus(ModuleTestStore.storeId(), true, STORE_NUMBER, 11, 12, "C-1", "B-1");
		sss.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		sss.toggleAllowSMS();
		sss.generateToroApiKey("22");
	}

	@Test
	@Order(1)
	void aPaidStoreQueuesSendsAndRecordsAText() throws Exception {
		registerStore();
		assertFalse(SMSReady.checkModuleMessageSendingRefresh());

		ModuleTestStore.pay(SMSModule.MODULE_SMS);
		assertTrue(SMSReady.checkModuleMessageSendingRefresh());

		assertTrue(SMSModule.queueSms(new SmsSent(CUSTOMER, "Your order is ready for pickup.", null, false)));

		String[] row = waitForRow("select status, messageId, segmentCount from smssent where phoneNumber = " + CUSTOMER, "1");
		assertEquals("msg-1", row[1]);
		assertEquals("1", row[2]);
		LocalService.Call sent = service.calls("POST", "/carrier/users/9900/messages").get(0);
		assertTrue(sent.body.contains("\"to\":[\"+1" + CUSTOMER + "\"]"));
		assertTrue(sent.body.contains("\"from\":\"+1" + STORE_NUMBER + "\""));
		assertTrue(sent.body.contains("Your order is ready for pickup."));
		// the message server was told the text of the sent message
		assertTrue(service.calls("POST", "/toro/store/messages/outbound").get(0).body.contains("msg-1"));
	}

	@Test
	@Order(2)
	void aCustomerWhoTextsStopIsOptedOutAndAFriendlyStopIsNot() throws Exception {
		INBOX = "[{\"messageId\":\"in-1\",\"from\":" + STOPPER + ",\"to\":" + STORE_NUMBER + ",\"text\":\"Stop\",\"incoming\":true},"
				+ "{\"messageId\":\"in-2\",\"from\":" + VISITOR + ",\"to\":" + STORE_NUMBER
				+ ",\"text\":\"Thanks, I'll stop by later\",\"incoming\":true}]";

		// the main station's enrollment processor reads the inbox
		String[] consent = waitForRow("select status, messageId from smsconsent where phoneNumber = " + STOPPER, "2");
		assertEquals("in-1", consent[1]);
		// the customer is told the opt out is done
		waitForRow("select status from smssent where phoneNumber = " + STOPPER, "1");
		assertTrue(service.calls("POST", "/carrier/").stream().anyMatch(c -> c.body.contains("+1" + STOPPER)));
		// "I'll stop by" is no opt out: gray-listed for a person to look at, never opted out
		waitForRow("select status from smsconsent where phoneNumber = " + VISITOR, "3");
		assertTrue(service.calls("POST", "/carrier/").stream().noneMatch(c -> c.body.contains("+1" + VISITOR)));
	}
}
