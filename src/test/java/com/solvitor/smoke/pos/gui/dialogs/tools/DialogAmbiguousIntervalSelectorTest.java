/*
 * Checks that DialogAmbiguousIntervalSelector, opened with a year-and-quarters interval and
 * confirmed at once with its default button, hands back the same type and bounds. The interval
 * holds the second and third quarters of the current year.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.reporting.ReportSales;

import java.util.LinkedList;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The interval selector (DialogAmbiguousIntervalSelector) that the report panels open with the
 * interval they hold: last days, last quarters, quarters of a year or a date range.
 */
public class DialogAmbiguousIntervalSelectorTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("intervalselector");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void theQuartersOfAYearHeldAreKeptOnOk() throws Exception {
		int year = new DateTime().getYear();
		LinkedList<Quarter> quarters = new LinkedList<Quarter>();
		quarters.add(Quarter.getQuarterForQuarterNumber(year, 2));
		quarters.add(Quarter.getQuarterForQuarterNumber(year, 3));
		// The start and end millis come from the first and last quarters in the list, so the
		// bounds match the quarters the interval holds.
		AmbiguousInterval held = new AmbiguousInterval("item_ranking_", "YEAR_AND_SPECIFIC_QUARTER", 0, year, quarters,
				quarters.getFirst().getStart().getMillis(), quarters.getLast().getEnd().getMillis());

		AmbiguousInterval[] chosen = new AmbiguousInterval[1];
		SwingUtilities.invokeAndWait(() -> {
			DialogAmbiguousIntervalSelector d = new DialogAmbiguousIntervalSelector(ReportSales.clerk, held);
			// OK at once
			d.getRootPane().getDefaultButton().doClick();
			// The interval is read inside the same invokeAndWait, right after the default button
			// is clicked.
			chosen[0] = d.getInterval();
		});
		assertEquals("YEAR_AND_SPECIFIC_QUARTER", chosen[0].getType());
		// Both bounds must come back unchanged: the start of the second quarter and the end of the
		// third.
		assertEquals(quarters.getFirst().getStart(), chosen[0].getInterval().getStart());
		assertEquals(quarters.getLast().getEnd(), chosen[0].getInterval().getEnd());
	}
}
