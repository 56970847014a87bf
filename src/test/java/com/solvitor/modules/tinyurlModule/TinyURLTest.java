package com.solvitor.modules.tinyurlModule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import standin.LocalTinyUrl;
import com.solvitor.smoke.pos.TestDatabases;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Shortening a customer's vault link (the card-on-file and account-level exports) through the link
 * service the url_tinyurl setting names.
 */
public class TinyURLTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("tinyurl");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aLinkIsShortenedUnderItsAliasAndRefusalsGiveNoLink() throws Exception {
		// not set: nothing is shortened
		assertNull(TinyURL.makeTiny("https://vault.example/customer/42?token=a b", "SMoKE-Able-0401"));

		LocalTinyUrl service = LocalServers.startTinyUrl();
		String tiny = TinyURL.makeTiny("https://vault.example/customer/42?token=a b", "SMoKE-Able-0401");
		assertTrue(tiny.endsWith("/SMoKE-Able-0401"), tiny);
		// The service stores the long link unchanged, space included.
		assertEquals("https://vault.example/customer/42?token=a b", service.links.get("SMoKE-Able-0401"));

		// an alias the service gave another link, and an empty link, give no short link
		assertNull(TinyURL.makeTiny("https://vault.example/customer/43", "SMoKE-Able-0401"));
		assertNull(TinyURL.makeTiny("", "SMoKE-Able-0403"));
		// Two calls: the first shortening and the refused alias. The call before the service
		// started never reached it, and the empty link is refused before any call.
		assertEquals(2, service.service.calls.size());
	}
}
