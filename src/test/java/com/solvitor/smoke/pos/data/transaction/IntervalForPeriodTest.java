package com.solvitor.smoke.pos.data.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.data.reporting.Quarter;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

/**
 * The periods the sales tax and payment reports run over: a year ends where its last month and
 * quarter end, and months and quarters step to their neighbours.
 */
public class IntervalForPeriodTest {

	@Test
	void yearMonthAndQuarterPeriods() {
		IntervalForPeriod year = new IntervalForPeriod(2024);
		assertEquals(3, year.getFrequency());
		assertEquals(new DateTime(2024, 1, 1, 0, 0), year.getStart());
		assertEquals(Month.getInterval(2024, 12).getEnd(), year.getEnd());
		assertEquals(Quarter.getQuarterForQuarterNumber(2024, 4).getInterval().getEnd(), year.getEnd());
		// Half a minute before midnight on the last day still falls inside the year.
		assertTrue(year.getInterval().contains(new DateTime(2024, 12, 31, 23, 59, 30)));
		// A year period has no next period.
		assertNull(year.getNext());

		IntervalForPeriod december = new IntervalForPeriod(Month.getMonth(new DateTime(2024, 12, 5, 0, 0)));
		// December's next period starts in January of the following year.
		assertEquals(new DateTime(2025, 1, 1, 0, 0), december.getNext().getStart());
		assertEquals(new DateTime(2024, 11, 1, 0, 0), december.getPrevious().getStart());
		IntervalForPeriod q1 = new IntervalForPeriod(Quarter.getQuarterForQuarterNumber(2024, 1));
		// The period before the first quarter is the last quarter of the previous year.
		assertEquals(new DateTime(2023, 10, 1, 0, 0), q1.getPrevious().getStart());
	}
}
