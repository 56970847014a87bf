/*
 * Saves an automatic tip of 29 percent, reloads it and checks that the integer form reads back as
 * 29.
 */
package com.solvitor.smoke.pos.data.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.store.Store;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The automatic tip as the transaction setup screen (DialogSetupTransactions) saves it in percent
 * and shows it again.
 */
public class AutomaticTipCalculatorTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("autotip");
		// A store row exists before any tip is saved.
		new Store("Test Store", "TS", 0, null, null).updateOrInsert(SmokeUtils.getDB());
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void theSavedPercentIsShownAgain() {
		AutomaticTipCalculator.setAutomaticTipAmount(29.0);
		// Reloading makes the check read the stored value rather than what was just set in memory.
		AutomaticTipCalculator.reload();
		assertEquals(29, AutomaticTipCalculator.getAutomaticTipAmountAsInteger().intValue());
	}
}
