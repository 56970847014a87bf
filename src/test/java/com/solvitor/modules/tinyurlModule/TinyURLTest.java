package com.solvitor.modules.tinyurlModule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalService;
import standin.LocalService.Answer;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Shortening a customer's vault link (the card-on-file and account-level exports) through the link
 * service the url_tinyurl setting names.
 */
public class TinyURLTest {

	private static LocalService service;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("tinyurl");
		service = new LocalService();
		// the service refuses an alias it already gave out
		service.on("GET /create", c -> c.query.contains("alias=SMoKE-Taken")
				? Answer.text(422, "Alias is not available.")
				: Answer.text(200, "https://tiny.example/" + c.query.replaceAll(".*alias=", "") + "\n"));
	}

	@AfterAll
	static void tearDown() throws Exception {
		service.stop();
		TestDatabases.drop();
	}

	@Test
	void aLinkIsShortenedUnderItsAliasAndRefusalsGiveNoLink() {
		// not set: nothing is shortened, nothing called
		assertNull(TinyURL.makeTiny("https://vault.example/customer/42?token=a b", "SMoKE-Able-0401"));
		assertTrue(service.calls.isEmpty());

		SMoKEProperties.setValue(TinyURL.PROPERTY_URL_TINYURL, service.url() + "create");
		assertEquals("https://tiny.example/SMoKE-Able-0401", TinyURL.makeTiny("https://vault.example/customer/42?token=a b", "SMoKE-Able-0401"));
		assertEquals(1, service.calls.size());
		assertEquals("url=https%3A%2F%2Fvault.example%2Fcustomer%2F42%3Ftoken%3Da%20b&alias=SMoKE-Able-0401", service.calls.get(0).query);

		// a refused alias, and an empty link, give no short link
		assertNull(TinyURL.makeTiny("https://vault.example/customer/43", "SMoKE-Taken-0402"));
		assertNull(TinyURL.makeTiny("", "SMoKE-Able-0403"));
		assertEquals(2, service.calls.size());
	}
}
