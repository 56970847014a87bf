/*
 * Checks that the punchcard picker, opened with a one-day range, lists only the punchcards whose
 * dates cover that day. Two cards are saved, one from a year ago and one spanning the reporting
 * day. The dialog is then built on the event thread with any message boxes answered, and its list
 * model is read by field name and reduced to card names.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.Punchcard;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The punchcard picker (DialogPunchcardSelect): the punchcards valid in the range it is opened
 * with.
 */
public class DialogPunchcardSelectTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("punchcardselect");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void opensOnTheCardsOfTheRangeGiven() throws Exception {
		DateTime day = SmokeUtils.getDayForReporting();
		// The range runs from a year back to a year back plus one month, so it ends about eleven
		// months before the reporting day and must be left out.
		new Punchcard("Last spring", day.minusYears(1), day.minusYears(1).plusMonths(1)).updateOrInsert(ReportSales.db);
		// The range starts the day before and ends thirty days after, so it covers the reporting
		// day passed below as both start and end.
		new Punchcard("This month", day.minusDays(1), day.plusDays(30)).updateOrInsert(ReportSales.db);

		DialogPunchcardSelect[] d = new DialogPunchcardSelect[1];
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> d[0] = new DialogPunchcardSelect(ReportSales.clerk, day, day)));
		DefaultListModel<Punchcard> cards = Screens.field(d[0], "modelPunchcards");
		// Comparing names as a list also proves there is exactly one card.
		assertEquals(List.of("This month"), Collections.list(cards.elements()).stream().map(Punchcard::getName).collect(Collectors.toList()));
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
