package com.solvitor.modules.moduleGrammarSpellCheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalGrammarCheck;
import standin.LocalServers;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.ModuleStatusResult;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.moduleGrammarSpellCheck.data.GrammarSpellCheckResult;
import com.solvitor.modules.moduleGrammarSpellCheck.data.json.Matches;
import com.solvitor.smoke.pos.TestDatabases;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checking a text's grammar and spelling (the text inputs' spell check) against the grammar check
 * service's stand-in: free checks each month for a store without the module, then refused;
 * billable once a paying store has used its free checks.
 */
public class GrammarSpellCheckModuleTest {

	/**
	 * The repeated "of of" is the one match expected.
	 */
	private static final String TEXT = "A smooth torch lighter of of high quality.";

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("grammar");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Counts the recorded calls from a day before now to a day after. A null argument counts them
	 * all; true counts only the billable ones.
	 */
	private static int calls(Boolean billableOnly) {
		return ModuleStatusResult.getCallsCompleted(GrammarSpellCheckResult.TABLE_NAME, new DateTime().minusDays(1), new DateTime().plusDays(1),
				billableOnly);
	}

	@Test
	void freeChecksThenRefusedUnlessPaid() throws Exception {
		// no service set: nothing to check with
		assertFalse(GrammarSpellCheckModule.processingAvailableBoolean());
		LocalGrammarCheck service = LocalServers.startGrammarCheck();

		GrammarSpellCheckResult result = GrammarSpellCheckModule.check(TEXT, ModuleTestStore.owner().getId(), null);
		assertEquals(1, result.getMatches().size());
		Matches m = result.getMatches().get(0);
		assertEquals("of of", TEXT.substring(m.getOffset(), m.getOffset() + m.getLength()));
		assertEquals("of", m.getReplacements().get(0).getValue());
		// Starts at 1 because the check above already used one free call.
		for (int i = 1; i < GrammarSpellCheckModule.FREE_CALLS_PER_MONTH; i++) {
			GrammarSpellCheckModule.check(TEXT, null, null);
		}
		assertEquals(GrammarSpellCheckModule.FREE_CALLS_PER_MONTH, calls(null));
		assertEquals(0, calls(true));

		// the free checks are used up: refused, the service is not asked, nothing is kept
		assertFalse(GrammarSpellCheckModule.processingAvailableBoolean());
		assertTrue(GrammarSpellCheckModule.processingAvailable().getError().contains("free"));
		assertTrue(GrammarSpellCheckModule.check(TEXT, null, null).getMatches().isEmpty());
		// The service's call count stays at the free limit, so the refused check was never sent.
		assertEquals(GrammarSpellCheckModule.FREE_CALLS_PER_MONTH, service.service.calls.size());

		// the store pays for the module: checks go on and are billed
		ModuleTestStore.pay(GrammarSpellCheckModule.MODULE_GRAMMAR_SPELL_CHECK);
		// After paying, the module is allowed; the next check is sent and counted as billable.
		assertTrue(ModuleFactory.allowModuleToBeUsed(GrammarSpellCheckModule.MODULE_GRAMMAR_SPELL_CHECK));
		assertEquals(1, GrammarSpellCheckModule.check(TEXT, null, null).getMatches().size());
		assertEquals(1, calls(true));
	}
}
