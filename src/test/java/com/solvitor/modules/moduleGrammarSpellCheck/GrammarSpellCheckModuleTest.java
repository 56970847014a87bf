package com.solvitor.modules.moduleGrammarSpellCheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalService;
import standin.LocalService.Answer;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.ModuleStatusResult;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.moduleGrammarSpellCheck.data.GrammarSpellCheckResult;
import com.solvitor.modules.moduleGrammarSpellCheck.data.json.Matches;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checking a text's grammar and spelling (the text inputs' spell check) against a local service
 * answering as the grammar checking API does: free checks each month for a store without the
 * module, then refused; billable once a paying store has used its free checks.
 */
public class GrammarSpellCheckModuleTest {

	private static final String TEXT = "A smooth torch lighter of hihg quality.";

	private static LocalService service;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("grammar");
		service = new LocalService();
		service.on("POST /check", c -> Answer.json(200, "{\"software\":{\"name\":\"checker\"},\"matches\":[{\"message\":"
				+ "\"Possible spelling mistake found.\",\"shortMessage\":\"Spelling mistake\",\"offset\":26,\"length\":4,"
				+ "\"replacements\":[{\"value\":\"high\"}],\"sentence\":\"" + TEXT + "\",\"rule\":{\"id\":\"SPELLING_RULE\"}}]}"));
	}

	@AfterAll
	static void tearDown() throws Exception {
		service.stop();
		TestDatabases.drop();
	}

	private static int calls(Boolean billableOnly) {
		return ModuleStatusResult.getCallsCompleted(GrammarSpellCheckResult.TABLE_NAME, new DateTime().minusDays(1), new DateTime().plusDays(1),
				billableOnly);
	}

	@Test
	void freeChecksThenRefusedUnlessPaid() {
		// no service set: nothing to check with
		assertFalse(GrammarSpellCheckModule.processingAvailableBoolean());
		SMoKEProperties.setValue(GrammarSpellCheckModule.PROPERTY_URL_GRAMMAR_SPELL_CHECK, service.url() + "check");

		GrammarSpellCheckResult result = GrammarSpellCheckModule.check(TEXT, ModuleTestStore.owner().getId(), null);
		assertEquals(1, result.getMatches().size());
		Matches m = result.getMatches().get(0);
		assertEquals("hihg", TEXT.substring(m.getOffset(), m.getOffset() + m.getLength()));
		assertTrue(service.calls("POST", "/check").get(0).body.startsWith("text=A%20smooth%20torch"));
		for (int i = 1; i < GrammarSpellCheckModule.FREE_CALLS_PER_MONTH; i++) {
			GrammarSpellCheckModule.check(TEXT, null, null);
		}
		assertEquals(GrammarSpellCheckModule.FREE_CALLS_PER_MONTH, calls(null));
		assertEquals(0, calls(true));

		// the free checks are used up: refused, the service is not asked, nothing is kept
		assertFalse(GrammarSpellCheckModule.processingAvailableBoolean());
		assertTrue(GrammarSpellCheckModule.processingAvailable().getError().contains("free"));
		assertTrue(GrammarSpellCheckModule.check(TEXT, null, null).getMatches().isEmpty());
		assertEquals(GrammarSpellCheckModule.FREE_CALLS_PER_MONTH, service.calls("POST", "/check").size());

		// the store pays for the module: checks go on and are billed
		ModuleTestStore.pay(GrammarSpellCheckModule.MODULE_GRAMMAR_SPELL_CHECK);
		assertTrue(ModuleFactory.allowModuleToBeUsed(GrammarSpellCheckModule.MODULE_GRAMMAR_SPELL_CHECK));
		assertEquals(1, GrammarSpellCheckModule.check(TEXT, null, null).getMatches().size());
		assertEquals(1, calls(true));
	}
}
