package com.solvitor.smoke.pos.data.threads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import standin.LocalService.Call;
import standin.LocalWooCommerce;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStoreHours;

import java.util.LinkedHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The store hours upload (Setup Store Hours > OK starts it after the hours are saved): the main
 * station puts the week's hours to each online store site (the online store's stand-in) when the
 * store pays for the module.
 */
public class StoreHoursUploadTest {

	private static final int MODULE_WEBSITE_HOURS = 7;
	private static final String[] DAYS = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };

	private static LocalWooCommerce site;

	@BeforeAll
	static void setUp() throws Exception {
		site = LocalServers.startOnlineStore();
		ModuleTestStore.create("storehoursupload");
		site.saveSite(SmokeUtils.getDB());
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void theWeeksHoursArePutToTheOnlineStoreWhenPaidFor() throws Exception {
		// Before the module is paid for, the thread completes without a put.
		ThreadUpdateStoreHours unpaid = new ThreadUpdateStoreHours();
		unpaid.run();
		assertTrue(unpaid.isComplete());
		assertNull(site.storeHours);

		ModuleTestStore.pay(MODULE_WEBSITE_HOURS);
		// Setup Store Hours, "Monday thru Sunday" as on a fresh store: each day opens at its own hour; OK
		DialogSetupStoreHours d = new DialogSetupStoreHours(ModuleTestStore.owner());
		assertTrue(((HBRadioButton) Screens.field(d, "cbStoreHourAppearanceMondayThruSunday")).isSelected());
		LinkedHashMap<String, HBButton> buttons = Screens.field(d, "buttons");
		for (int day = 1; day <= 7; day++) {
			// Day n opens at 0n:00 AM, e.g. Wednesday at 03:00 AM, so each day's hours can be told
			// apart; this works for days 1 to 7.
			buttons.get(DAYS[day - 1] + " Open").setText("0" + day + ":00 AM");
			buttons.get(DAYS[day - 1] + " Close").setText("09:00 PM");
		}
		ScreenAnswers.onEventThread(((HBButton) Screens.field(d, "btnOk"))::doClick);
		// The upload runs on its own thread; it is found by name and waited for, at most the
		// patience.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("UPLOAD STORE HOURS")) {
				t.join(ScreenAnswers.PATIENCE_MS);
			}
		}
		// each day's name with that day's own hours
		JsonNode week = new ObjectMapper().readTree(site.storeHours);
		for (int day = 1; day <= 7; day++) {
			// day_1 is Monday, day_7 is Sunday.
			JsonNode sent = week.path("day_" + day);
			assertEquals(DAYS[day - 1] + " 0" + day + ":00 AM", sent.path("name").asText() + " " + sent.path("hours_open").asText(), site.storeHours);
		}
		Call put = site.service.calls("PUT", "/wp-json/wickedpath/v1/store_hours").get(0);
		// The put to the site carries credentials.
		assertTrue(put.headers.containsKey("Authorization"), put.headers.toString());
	}
}
