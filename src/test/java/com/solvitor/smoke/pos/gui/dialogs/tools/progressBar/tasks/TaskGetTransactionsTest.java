/*
 * Checks the transaction search against a small fixed set of sales. setUp writes three sales on
 * one day, moves one of them to another station by direct SQL, and adds a fourth sale on the
 * following day. Each search is then judged by which of those ids it returns and in what order.
 * The first two tests call TaskGetTransactions directly; the last drives the transactions screen,
 * clicking its "All Stations" button before calling its private refresh.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;

import java.lang.reflect.Method;

import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Finding transactions (View Transactions, the drawer closing, refunds): by day, employee, item,
 * payment type, total and station, with their items and payments.
 */
public class TaskGetTransactionsTest {

	/**
	 * The sales are placed at hours of this midnight. Passing it as both start and end of a search
	 * covers the whole day, which is why the next-day sale never appears.
	 */
	private static final DateTime DAY = new DateTime(2024, 8, 6, 0, 0);
	private static ItemSku cigar;
	private static HBUser second;
	private static Transaction cashCigar;
	private static Transaction creditBox;
	private static Transaction otherStation;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("gettransactions");
		cigar = ReportSales.item("Robusto", 4.0, 10.0);
		ItemSku box = ReportSales.item("Torpedo", 8.0, 20.0);
		second = ReportSales.user("E2", "Sam");
		cashCigar = ReportSales.sale(DAY.withHourOfDay(10), ReportSales.clerk, ReportSales.CASH, cigar);
		// Two boxes at 20.00 each, so this sale totals 40.00 and holds two items, as the first
		// test checks.
		creditBox = ReportSales.sale(DAY.withHourOfDay(11), second, ReportSales.CREDIT, box, box);
		otherStation = ReportSales.sale(DAY.withHourOfDay(12), ReportSales.clerk, ReportSales.CASH, box);
		// No other sale uses station 99, so any search that keeps to this station must leave this
		// sale out.
		ReportSales.db.executeUpdateOrDelete("update transaction set stationId = 99 where id = " + otherStation.getId());
		ReportSales.sale(DAY.plusDays(1).withHourOfDay(10), ReportSales.clerk, ReportSales.CASH, cigar);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void findTheTransactionsOfADay() {
		LinkedHashMap<Integer, Transaction> found = new TaskGetTransactions(0, DAY, DAY).getTransactions();
		// The keys come back in the order of the sales' hours, which the LinkedHashMap keeps. The
		// next-day sale is excluded and the station-99 sale is included.
		assertEquals(Arrays.asList(cashCigar.getId(), creditBox.getId(), otherStation.getId()), Arrays.asList(found.keySet().toArray()));
		Transaction t = found.get(creditBox.getId());
		assertEquals(40.0, t.getTotal(), 0.001);
		assertEquals(2, t.getItems().size());
		assertEquals(40.0, t.getPayments().get(ReportSales.CREDIT).getFirst().getAmount(), 0.001);

		assertEquals(cashCigar.getId(), new TaskGetTransactions(0, cashCigar.getId()).getTransactionById().getId());
		// An id that no sale has yields null rather than an exception.
		assertNull(new TaskGetTransactions(0, -5).getTransactionById());
	}

	/**
	 * Compared call by call, a final boolean of true lets the station-99 sale through and false
	 * leaves it out. The cash range 15 to 25 drops the 10.00 cigar sale and keeps the 20.00 box
	 * sale.
	 */
	@Test
	void searchFilters() {
		// by employee and by item
		assertEquals(Arrays.asList(creditBox.getId()), Arrays.asList(new TaskGetTransactions("", null, null, null, null, DAY, DAY, second.getId(), null, 0,
				null, null, null, null, null, false, false, true).getTransactions().keySet().toArray()));
		// Only the cigar sale of this day matches; the next-day cigar sale falls outside the day
		// range.
		assertEquals(Arrays.asList(cashCigar.getId()), Arrays.asList(new TaskGetTransactions("", null, null, null, null, DAY, DAY, null, cigar.getItemId(), 0,
				null, null, null, null, null, false, false, true).getTransactions().keySet().toArray()));
		// cash payments between 15 and 25 dollars
		assertEquals(Arrays.asList(otherStation.getId()), Arrays.asList(new TaskGetTransactions("", null, null, null, null, DAY, DAY, null, null, 0,
				Arrays.asList(ReportSales.CASH), null, null, 15.0, 25.0, false, false, true).getTransactions().keySet().toArray()));
		// only this station, as the drawer closing asks
		assertEquals(Arrays.asList(cashCigar.getId(), creditBox.getId()), Arrays.asList(new TaskGetTransactions("", null, null, null, null, DAY, DAY, null,
				null, 0, null, null, null, null, null, false, false, false).getTransactions().keySet().toArray()));
	}

	/** Transactions > View All Transaction For Day with "All Stations": the sales of every station. */
	@Test
	void allStationsListsEveryStationsSales() throws Exception {
		HBUser manager = ReportSales.user("M9", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		DialogTransactions[] holder = new DialogTransactions[1];
		// Swing components are built on the event thread, and invokeAndWait blocks until the
		// screen exists, so holder[0] is set before it is read.
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogTransactions(manager, DAY, DAY));
		DialogTransactions d = holder[0];
		// Every button labelled "All Stations" is clicked, each on the event thread.
		for (AbstractButton b : Screens.find(d, AbstractButton.class)) {
			if ("All Stations".equals(b.getText())) {
				SwingUtilities.invokeAndWait(() -> b.doClick());
			}
		}
		// refreshTransactions is private, so it is looked up and made accessible by reflection.
		Method refresh = DialogTransactions.class.getDeclaredMethod("refreshTransactions");
		refresh.setAccessible(true);
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> {
			try {
				refresh.invoke(d);
			} catch (ReflectiveOperationException e) {
				// The lambda cannot throw checked exceptions, so a reflective failure is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
		}));
		// the cash sales of both stations (the screen's payment boxes hold no card here)
		HBTable table = Screens.field(d, "table");
		// The credit sale is absent while the station-99 sale is present, which shows the
		// all-stations choice took effect.
		assertEquals(Arrays.asList(cashCigar.getId(), otherStation.getId()), table.getIdsFromObjects());
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}
}
