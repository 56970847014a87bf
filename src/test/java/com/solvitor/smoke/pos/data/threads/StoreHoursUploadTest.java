package com.solvitor.smoke.pos.data.threads;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import standin.LocalService.Call;
import standin.LocalWooCommerce;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The store hours upload (StoreHoursLoader.updateHours starts it after the hours are saved): the
 * main station puts the week's hours to each online store site (the online store's stand-in) when
 * the store pays for the module.
 */
public class StoreHoursUploadTest {

	private static final int MODULE_WEBSITE_HOURS = 7;

	private static LocalWooCommerce site;

	@BeforeAll
	static void setUp() throws Exception {
		site = LocalServers.startOnlineStore();
		ModuleTestStore.create("storehoursupload");
		site.saveSite(SmokeUtils.getDB());
		// the store hours screen's save
		SMoKEProperties.setValue("hours_monday_open", "09:00 AM");
		SMoKEProperties.setValue("hours_monday_close", "09:00 PM");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void theWeeksHoursArePutToTheOnlineStoreWhenPaidFor() {
		ThreadUpdateStoreHours unpaid = new ThreadUpdateStoreHours();
		unpaid.run();
		assertTrue(unpaid.isComplete());
		assertNull(site.storeHours);

		ModuleTestStore.pay(MODULE_WEBSITE_HOURS);
		ThreadUpdateStoreHours paid = new ThreadUpdateStoreHours();
		paid.run();
		assertTrue(paid.isSuccess());
		assertTrue(site.storeHours.contains("09:00"), site.storeHours);
		Call put = site.service.calls("PUT", "/wp-json/wickedpath/v1/store_hours").get(0);
		assertTrue(put.headers.containsKey("Authorization"), put.headers.toString());
	}
}
