package com.solvitor.smoke.pos.data.threads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalService;
import standin.LocalService.Answer;
import standin.LocalService.Call;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The store hours upload (StoreHoursLoader.updateHours starts it after the hours are saved): the
 * main station puts the week's hours to each online store site, here a site answering over https
 * on 127.0.0.1, when the store pays for the module.
 */
public class StoreHoursUploadTest {

	private static final int MODULE_WEBSITE_HOURS = 7;

	private static LocalService site;

	@BeforeAll
	static void setUp() throws Exception {
		site = new LocalService(true);
		site.on("PUT /wp-json/wickedpath/v1/store_hours", c -> Answer.json(200, "{}"));
		ModuleTestStore.create("storehoursupload");
		new ECommSite(null, "WEB", "Web Store", site.hostAndPort() + "/", "ck_test", "cs_test", "wp_user", "wp_password", new HashSet<Integer>(),
				new HashSet<Integer>(), 0, new HashSet<Integer>(), new HashSet<Integer>(), false, true, false, null, null, true)
				.updateOrInsert(SmokeUtils.getDB());
		ECommSiteFactory.reload();
		// the store hours screen's save
		SMoKEProperties.setValue("hours_monday_open", "09:00 AM");
		SMoKEProperties.setValue("hours_monday_close", "09:00 PM");
	}

	@AfterAll
	static void tearDown() throws Exception {
		site.stop();
		TestDatabases.drop();
	}

	@Test
	void theWeeksHoursArePutToTheOnlineStoreWhenPaidFor() {
		ThreadUpdateStoreHours unpaid = new ThreadUpdateStoreHours();
		unpaid.run();
		assertTrue(unpaid.isComplete());
		assertTrue(site.calls("PUT", "/").isEmpty());

		ModuleTestStore.pay(MODULE_WEBSITE_HOURS);
		ThreadUpdateStoreHours paid = new ThreadUpdateStoreHours();
		paid.run();
		assertTrue(paid.isSuccess());
		List<Call> puts = site.calls("PUT", "/wp-json/wickedpath/v1/store_hours");
		assertEquals(1, puts.size());
		assertTrue(puts.get(0).body.contains("09:00"), puts.get(0).body);
		assertTrue(puts.get(0).headers.containsKey("Authorization"), puts.get(0).headers.toString());
	}
}
