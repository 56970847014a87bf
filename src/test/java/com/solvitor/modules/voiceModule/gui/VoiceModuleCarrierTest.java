/*
 * Builds one paying voice-module store whose Twilio account name, message service and number are
 * created through the module against local servers. Each test then opens a setup dialog on the
 * event thread, reads its private fields by reflection and checks what it shows or what it sent to
 * Twilio. All four tests share this setup and the recorded service sid. The forwarding test adds
 * its contacts to the shared database.
 */
package com.solvitor.modules.voiceModule.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.voiceModule.TW_VoiceModule;
import com.solvitor.modules.voiceModule.data.CallForwardingContact;
import com.solvitor.modules.voiceModule.data.TwimlCallForwarding;
import com.solvitor.modules.voiceModule.data.VoiceAvailablePhoneNumber;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.twilio.rest.api.v2010.Account;
import com.twilio.type.PhoneNumber;

import java.lang.reflect.Field;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The voice module for a store paying for it, against the stand-in of its carrier (Twilio): the
 * setup screen shows the store's voice account and number, numbers of an area code are offered
 * for purchase, calls to the number are forwarded to the contacts receiving them, and saved call
 * forwarding settings change what the number does when called.
 */
public class VoiceModuleCarrierTest {

	/**
	 * The sid of the message service created in setUp; the setup screen must show it in
	 * txtService.
	 */
	private static String serviceSid;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("voicecarrier");
		for (String day : new String[] { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" }) {
			SMoKEProperties.setValue("hours_" + day + "_open", "12:00 AM");
			SMoKEProperties.setValue("hours_" + day + "_close", "11:59 PM");
		}
		// the store's voice account as support set it up: named, with its message service and number
		SMoKEProperties.setValue("twilio_account_sid", "AC77");
		// The credentials are set before the local servers start and before the first account call
		// uses them.
		SMoKEProperties.setValue("twilio_auth_token", "token77");
		LocalServers.start();
		// This friendly name is what the setup screen must show as the account name.
		Account.updater("AC77").setFriendlyName("PA_Module Test Shop").update();
		ModuleTestStore.pay(TW_VoiceModule.MODULE_TW_CALL_FORWARDING);
		serviceSid = TW_VoiceModule.serviceCreate("VOICE - Module Test Shop").getSid();
		// Buys +12155550100; the setup screen, the caller id in the forwarding TwiML and the
		// purchase search all depend on this number.
		TW_VoiceModule.phoneNumberPurchaseAndAttachToMessageServiceDO_NOT_PURCHASEX(new VoiceAvailablePhoneNumber(new PhoneNumber("+12155550100")));
		TW_VoiceModule.reloadNumbers();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * getDeclaredField sees only the dialog class's own fields, not inherited ones; a missing
	 * field or a field of another type fails the test.
	 */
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
		// The dialog is built and read on the event thread, and the values come out through the
		// array because the lambda cannot assign locals.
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
		assertEquals(serviceSid, shown[1]);
		// Only the digits are compared, so the screen may format the number in any way.
		assertTrue(shown[2].replaceAll("\\D", "").endsWith("2155550100"), shown[2]);
	}

	@Test
	void savedCallForwardingSettingsChangeWhatTheNumberDoes() throws Exception {
		// the settings as a new store has them: callers get the text-only answer, open or closed
		SwingUtilities.invokeAndWait(() -> new DialogVoiceModuleCallForwarding(ModuleTestStore.owner()).save());
		// Takes the first incoming number resource, which is the single number bought in setUp.
		ObjectNode number = LocalServers.twilio.resources.entrySet().stream().filter(e -> e.getKey().contains("/IncomingPhoneNumbers/"))
				.findFirst().get().getValue();
		// The number's update may arrive after save returns, so this checks every 20 ms, up to
		// PATIENCE_MS, until voice_url appears.
		long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		while (!number.has("voice_url") && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
		// With the default settings, open or closed, the number points at the text-only TwiML
		// endpoint, fetched with GET.
		assertTrue(number.path("voice_url").asText().endsWith("/twilio/TWIML-NoCallsOnlyText"), number.toString());
		assertEquals("GET", number.path("voice_method").asText());
	}

	@Test
	void numbersOfAnAreaCodeAreOfferedForPurchase() throws Exception {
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
				first[0] = String.valueOf(table.getObject(0));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			d.dispose();
		});
		// the store's own number is no longer offered
		assertEquals("+12155550101", first[0]);
		// The first recorded lookup must ask for area code 215 and for numbers that can take both
		// voice and SMS.
		String query = LocalServers.twilio.service.calls("GET", "/api/2010-04-01/Accounts/AC77/AvailablePhoneNumbers/US/Local.json").get(0).query;
		assertTrue(query.contains("AreaCode=215") && query.contains("VoiceEnabled=true") && query.contains("SmsEnabled=true"), query);
	}

	@Test
	void callsAreForwardedFromTheStoresNumberToTheContactsReceivingThem() throws Exception {
		new CallForwardingContact(null, true, "Manager", 2155550702L, null, false).updateOrInsert(SmokeUtils.getDB());
		// the same number twice is rung once
		new CallForwardingContact(null, true, "Manager (desk)", 2155550702L, null, false).updateOrInsert(SmokeUtils.getDB());
		// A value of 20 becomes Dial timeout="20".
		SMoKEProperties.setValue("twilio_call_forwarding_timeout", 20);

		TwimlCallForwarding tcf = new TwimlCallForwarding();
		// The caller id is the store's number, and each contact number gets a +1 prefix.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Dial timeout=\"20\" callerId=\"+12155550100\">"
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
		// The title is HTML, so its tags are stripped; the count of 1 is the single deduplicated
		// number.
		assertEquals("1 Phone Numbers for Call Forwarding", title[0].replaceAll("<[^>]*>", ""));
	}
}
