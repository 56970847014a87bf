package com.solvitor.modules.removeBackgroundModule;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalService;
import standin.LocalService.Answer;
import com.solvitor.modules.ModuleStatusResult;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Removing the background of an item picture through a local service answering as the background
 * removal API does (multipart image in, the cut-out image back).
 */
public class RemoveBackgroundCallHBTest {

	private static final byte[] CUT_OUT = "\u0089PNG cut out".getBytes(StandardCharsets.ISO_8859_1);

	private static LocalService service;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("removebg");
		service = new LocalService();
		service.on("POST /removebg", c -> c.body.contains("name=\"size\"") && c.body.contains("lighter.jpg")
				? new Answer(200, "image/png", CUT_OUT)
				: Answer.json(400, "{\"errors\":[{\"title\":\"No image given\"}]}"));
		service.on("POST /removebg-broken", c -> Answer.json(402, "{\"errors\":[{\"title\":\"Insufficient credits\"}]}"));
	}

	@AfterAll
	static void tearDown() throws Exception {
		service.stop();
		TestDatabases.drop();
	}

	private static int calls() {
		return ModuleStatusResult.getCallsCompleted(RemoveBackgroundCallHB.TABLE_NAME, new DateTime().minusDays(1), new DateTime().plusDays(1), null);
	}

	@Test
	void theBackgroundIsRemovedAndTheCallKept() throws Exception {
		File image = new File("lighter.jpg");
		Files.write(image.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		File cutOut = new File("lighter-cut.png");
		SMoKEProperties.setValue(RemoveBackgroundCallHB.PROPERTY_URL_REMOVE_BACKGROUND, service.url() + "removebg");
		SMoKEProperties.setValue(RemoveBackgroundCallHB.PROPERTY_REMOVE_BACKGROUND_API_KEY, "test-key");

		RemoveBackgroundCallHB.removeBackground(image, null, cutOut);

		assertArrayEquals(CUT_OUT, Files.readAllBytes(cutOut.toPath()));
		assertEquals("test-key", service.calls("POST", "/removebg").get(0).headers.get("X-api-key").get(0));
		assertEquals(1, calls());
		// a free call of a store without the module is not billed
		assertEquals(0, ModuleStatusResult.getCallsCompleted(RemoveBackgroundCallHB.TABLE_NAME, new DateTime().minusDays(1),
				new DateTime().plusDays(1), true));

		// the service refuses: the error reaches the user, nothing is kept, the old picture stays
		SMoKEProperties.setValue(RemoveBackgroundCallHB.PROPERTY_URL_REMOVE_BACKGROUND, service.url() + "removebg-broken");
		ExceptionSmokeBasic refused = assertThrows(ExceptionSmokeBasic.class, () -> RemoveBackgroundCallHB.removeBackground(image, null, cutOut));
		assertTrue(refused.getMessage().contains("Insufficient credits"));
		assertEquals(1, calls());
		assertArrayEquals(CUT_OUT, Files.readAllBytes(cutOut.toPath()));
		// a picture that is not there is refused before the service is asked
		assertThrows(ExceptionSmokeBasic.class, () -> RemoveBackgroundCallHB.removeBackground(new File("missing.jpg"), null, cutOut));
		assertFalse(service.calls("POST", "/removebg-broken").size() > 1);
	}
}
