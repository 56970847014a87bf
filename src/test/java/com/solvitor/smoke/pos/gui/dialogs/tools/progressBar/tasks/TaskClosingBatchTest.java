package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.reporting.ReportSales;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Closing the card batch at the end of the day (Processor.closeBatch with its progress screen).
 */
public class TaskClosingBatchTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("closingbatch");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aBatchThatDidNotCloseIsNotReportedClosed() {
		// the store has no card account 1, so its processor cannot close a batch
		TaskClosingBatch t = new TaskClosingBatch(ReportSales.clerk, 1);
		// Run on this thread rather than as a worker, so the result is there when the call
		// returns.
		t.doInBackground();
		assertFalse(t.didBatchCloseSuccessfully());
		// A failed close must leave a message to show.
		assertNotNull(t.getErrorMessage());
	}
}
