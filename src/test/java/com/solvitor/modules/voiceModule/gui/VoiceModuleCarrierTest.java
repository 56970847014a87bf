package com.solvitor.modules.voiceModule.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalService;
import standin.LocalService.Answer;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.voiceModule.LocalTwilio;
import com.solvitor.modules.voiceModule.TW_VoiceModule;
import com.solvitor.modules.voiceModule.data.CallForwardingContact;
import com.solvitor.modules.voiceModule.data.TwimlCallForwarding;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The voice module for a store paying for it, against a local server answering as its carrier
 * (Twilio): the setup screen shows the store's voice account and number, numbers of an area code
 * are offered for purchase, calls to the number are forwarded to the contacts receiving them, and
 * saved call forwarding settings change what the number does when called.
 */
public class VoiceModuleCarrierTest {

	private static final String ACCOUNT = "/api/2010-04-01/Accounts/AC77";
	private static final String DATE = "Mon, 30 Nov 2026 10:00:00 +0000";
	private static LocalService twilio;
	private static volatile String voiceUrl = "";

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("voicecarrier");
		for (String day : new String[] { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" }) {
			SMoKEProperties.setValue("hours_" + day + "_open", "12:00 AM");
			SMoKEProperties.setValue("hours_" + day + "_close", "11:59 PM");
		}
		// the store's voice settings as the voice account was set up
		SMoKEProperties.setValue("twilio_account_sid", "AC77");
		SMoKEProperties.setValue("twilio_auth_token", "token77");
		SMoKEProperties.setValue("twilio_message_service_sid", "MG77");
		twilio = LocalTwilio.install("AC77", "token77");
		twilio.on("GET " + ACCOUNT + ".json", c -> Answer.json(200, "{\"sid\":\"AC77\",\"friendly_name\":\"PA_Module Test Shop\","
				+ "\"status\":\"active\",\"type\":\"Full\",\"date_created\":\"" + DATE + "\",\"date_updated\":\"" + DATE + "\"}"));
		twilio.on("GET /messaging/v1/Services/MG77", c -> Answer.json(200, "{\"sid\":\"MG77\",\"account_sid\":\"AC77\","
				+ "\"friendly_name\":\"VOICE - Module Test Shop\",\"date_created\":\"2026-11-30T10:00:00Z\",\"date_updated\":\"2026-11-30T10:00:00Z\"}"));
		twilio.on("GET /messaging/v1/Services/MG77/PhoneNumbers", c -> Answer.json(200, "{\"phone_numbers\":[{\"sid\":\"PN77\","
				+ "\"account_sid\":\"AC77\",\"service_sid\":\"MG77\",\"phone_number\":\"+12155550188\",\"country_code\":\"US\","
				+ "\"date_created\":\"2026-11-30T10:00:00Z\",\"date_updated\":\"2026-11-30T10:00:00Z\"}],\"meta\":{\"page\":0,\"page_size\":50,"
				+ "\"first_page_url\":\"https://messaging.twilio.com/v1/Services/MG77/PhoneNumbers?PageSize=50&Page=0\",\"previous_page_url\":null,"
				+ "\"url\":\"https://messaging.twilio.com/v1/Services/MG77/PhoneNumbers?PageSize=50&Page=0\",\"next_page_url\":null,"
				+ "\"key\":\"phone_numbers\"}}"));
		twilio.on("POST " + ACCOUNT + "/IncomingPhoneNumbers/PN77.json", c -> {
			for (String pair : c.body.split("&")) {
				if (pair.startsWith("VoiceUrl=")) {
					voiceUrl = URLDecoder.decode(pair.substring("VoiceUrl=".length()), StandardCharsets.UTF_8);
				}
			}
			return number();
		});
		twilio.on("GET " + ACCOUNT + "/IncomingPhoneNumbers/PN77.json", c -> number());
		ModuleTestStore.pay(TW_VoiceModule.MODULE_TW_CALL_FORWARDING);
	}

	private static Answer number() {
		return Answer.json(200, "{\"sid\":\"PN77\",\"account_sid\":\"AC77\",\"phone_number\":\"+12155550188\",\"voice_url\":\"" + voiceUrl
				+ "\",\"voice_method\":\"GET\",\"date_created\":\"" + DATE + "\",\"date_updated\":\"" + DATE + "\"}");
	}

	@AfterAll
	static void tearDown() throws Exception {
		twilio.stop();
		TestDatabases.drop();
	}

	private static String text(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return ((HBTextField) f.get(o)).getText();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void theSetupScreenShowsTheStoresVoiceAccountAndNumber() throws Exception {
		String[] shown = new String[3];
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogSetupVoice d = new DialogSetupVoice(ModuleTestStore.owner());
				shown[0] = text(d, "txtAccountName");
				shown[1] = text(d, "txtService");
				shown[2] = text(d, "txtVoiceNumber");
				d.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("PA_Module Test Shop", shown[0]);
		assertEquals("MG77", shown[1]);
		assertEquals("2155550188", shown[2].replaceAll("\\D", ""));
	}

	@Test
	void savedCallForwardingSettingsChangeWhatTheNumberDoes() throws Exception {
		// the settings as a new store has them: callers get the text-only answer, open or closed
		SwingUtilities.invokeAndWait(() -> new DialogVoiceModuleCallForwarding(ModuleTestStore.owner()).save());
		long until = System.currentTimeMillis() + 15000;
		while (twilio.calls("POST", ACCOUNT + "/IncomingPhoneNumbers/PN77.json").isEmpty() && System.currentTimeMillis() < until) {
			Thread.sleep(100);
		}
		List<LocalService.Call> updates = twilio.calls("POST", ACCOUNT + "/IncomingPhoneNumbers/PN77.json");
		assertEquals(1, updates.size());
		assertTrue(voiceUrl.endsWith("/twilio/TWIML-NoCallsOnlyText"), voiceUrl);
		assertTrue(updates.get(0).body.contains("VoiceMethod=GET"), updates.get(0).body);
	}

	@Test
	void numbersOfAnAreaCodeAreOfferedForPurchase() throws Exception {
		String page = "/2010-04-01/Accounts/AC77/AvailablePhoneNumbers/US/Local.json?PageSize=50&Page=0";
		twilio.on("GET " + ACCOUNT + "/AvailablePhoneNumbers/US/Local.json", c -> Answer.json(200, "{\"available_phone_numbers\":["
				+ "{\"phone_number\":\"+12155550161\",\"friendly_name\":\"(215) 555-0161\",\"iso_country\":\"US\"},"
				+ "{\"phone_number\":\"+12155550162\",\"friendly_name\":\"(215) 555-0162\",\"iso_country\":\"US\"}],"
				+ "\"uri\":\"" + page + "\",\"first_page_uri\":\"" + page + "\",\"next_page_uri\":null,\"previous_page_uri\":null,"
				+ "\"page\":0,\"page_size\":50,\"start\":0,\"end\":1}"));
		String[] first = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			DialogVoiceModulePurchaseNumber d = new DialogVoiceModulePurchaseNumber(ModuleTestStore.owner());
			try {
				Field f = d.getClass().getDeclaredField("txtAreaCode");
				f.setAccessible(true);
				((HBTextField) f.get(d)).setText("215");
				d.search();
				f = d.getClass().getDeclaredField("table");
				f.setAccessible(true);
				HBTable table = (HBTable) f.get(d);
				first[0] = table.getRowCount() + " " + table.getObject(0);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			d.dispose();
		});
		assertEquals("2 +12155550161", first[0]);
		String query = twilio.calls("GET", ACCOUNT + "/AvailablePhoneNumbers/US/Local.json").get(0).query;
		assertTrue(query.contains("AreaCode=215") && query.contains("VoiceEnabled=true") && query.contains("SmsEnabled=true"), query);
	}

	@Test
	void callsAreForwardedFromTheStoresNumberToTheContactsReceivingThem() throws Exception {
		new CallForwardingContact(null, true, "Manager", 2155550702L, null, false).updateOrInsert(SmokeUtils.getDB());
		// the same number twice is rung once
		new CallForwardingContact(null, true, "Manager (desk)", 2155550702L, null, false).updateOrInsert(SmokeUtils.getDB());
		SMoKEProperties.setValue("twilio_call_forwarding_timeout", 20);

		TwimlCallForwarding tcf = new TwimlCallForwarding();
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Dial timeout=\"20\" callerId=\"+12155550188\">"
				+ "<Number>+12155550702</Number></Dial></Response>", tcf.getTwiml());
		String[] title = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			DialogVoiceModuleCallForwardingContactsViewThoseReceiving d = new DialogVoiceModuleCallForwardingContactsViewThoseReceiving(ModuleTestStore.owner(), tcf);
			try {
				Field f = d.getClass().getDeclaredField("lblCallForwardingTitle");
				f.setAccessible(true);
				title[0] = ((JLabel) f.get(d)).getText();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			d.dispose();
		});
		assertEquals("1 Phone Numbers for Call Forwarding", title[0].replaceAll("<[^>]*>", ""));
	}
}
