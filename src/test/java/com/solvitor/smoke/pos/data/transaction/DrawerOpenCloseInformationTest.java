package com.solvitor.smoke.pos.data.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.store.station.Station;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Opening the drawer in the morning and closing it at night (DialogDrawerOpen, DialogDrawerClose):
 * the count, the cash sales it is checked against, the cash moved to the bank and what is left to
 * open with the next day.
 */
public class DrawerOpenCloseInformationTest {

	private static DatabaseAccessLocal db;
	private static Station station;
	private static ItemSku cigar;
	private static ItemSku box;

	@BeforeAll
	static void setUp() throws Exception {
		// ReportSales.setUp builds the shared database. The clerk, the CASH and CREDIT tenders and
		// the item helper come from it.
		ReportSales.setUp("drawer");
		db = ReportSales.db;
		station = SmokeUtils.getStation();
		cigar = ReportSales.item("Robusto", 4.0, 10.0);
		box = ReportSales.item("Torpedo", 8.0, 20.0);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** A closing count: twenties, tens and ones in the drawer; twenties, tens and change to the bank. */
	private static DrawerOpenCloseInformation closing(int c20, int c10, int c1, int b20, int b10, double bChange, double cashPOS) {
		// Only the drawer's ones, tens and twenties and the bank's tens, twenties and change are
		// filled, and every other count is 0. So closing(5, 3, 0, ...) holds 5 x 20 + 3 x 10 =
		// 130.
		return new DrawerOpenCloseInformation(SmokeUtils.getStoreId(), SmokeUtils.getStationDatabaseId(), ReportSales.clerk.getId(), c1, 0, c10, c20, 0, 0,
				0, 0, 0, 0, 0, 0, 0, null, null, cashPOS, null, null, null, 0, 0, b10, b20, 0, bChange, null, 10.0, 10.0, 0.0, 0.0, "");
	}

	@Test
	void openAndCloseTheDrawerForTheDay() throws Exception {
		Integer stationId = SmokeUtils.getStationDatabaseId();
		// Five twenties: the drawer opens with 100.
		DrawerOpenCloseInformation opening = new DrawerOpenCloseInformation(SmokeUtils.getStoreId(), stationId, ReportSales.clerk.getId(), 0, 0, 0, 5, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 100.0, 100.0, 0.0, "");
		opening.updateOrInsert(db);
		// Cash sales are summed from this opening's time on.
		DateTime opened = db.getLastOpeningDrawerOpenCloseInformationLastBeforeThisDate(new DateTime(), stationId).getTimestamp();

		// Cash sales are 10 + 20 = 30; the credit sale is left out of the cash count.
		ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CASH, cigar);
		ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CASH, box);
		ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CREDIT, cigar);

		// what DialogDrawerClose.init reads
		ArrayList<Integer> stationIds = station.getStationIdsAssociatedWithThisCashDrawer();
		double startingCash = db.getStartingCashForToday(stationId);
		double cashSales = db.getCashSalesForDay(opened, SmokeUtils.getStoreId(), stationIds);
		assertEquals(100.0, startingCash, 0.001);
		assertEquals(30.0, cashSales, 0.001);

		// 130 in the drawer, 30 of it to the bank
		DrawerOpenCloseInformation doci = closing(5, 3, 0, 1, 1, 0.0, cashSales);
		// saved to the log while the count is typed in, then saved for good
		doci.setLogEntry(true);
		doci.updateOrInsert(db);
		assertEquals(130.0, doci.calculateClosingCashTotal(startingCash, cashSales), 0.001);
		doci.calculateClosingBankTotal();
		// 130 counted less the 100 started with gives 30 actual cash sales. That matches the 30
		// expected, so there is no difference. Banking 20 + 10 leaves 100 for tomorrow.
		assertEquals(30.0, doci.getClosingActualCashSales(), 0.001);
		assertEquals(0.0, doci.getClosingCashDifference(), 0.001);
		assertEquals(30.0, doci.getClosingCashMovingToBank(), 0.001);
		assertEquals(100.0, doci.getClosingCashNextDayStart(), 0.001);
		assertTrue(doci.isComplete(cashSales, false));
		doci.setLogEntry(false);
		doci.updateOrInsert(db);
		// The final save with the log flag off adds no second drawerlog row.
		assertEquals(1, db.getIntegerResult("select count(*) from drawerlog").intValue());

		DateTime today = SmokeUtils.getDayForReporting();
		assertEquals(130.0, db.drawerOpenCloseInformationGet(stationId, today, 1).getClosingCashTotal(), 0.001);
		// tomorrow's opening expects what was left in the drawer
		assertEquals(100.0, db.getExpectedCashForOpening(today.plusDays(1), SmokeUtils.getStoreId(), stationId), 0.001);
		// the closing report of the station runs on the same numbers
		SmokeUtils.getClosingReport(station, ReportSales.clerk, db, 5, today, doci, false, false);
	}

	@Test
	void cashDifferenceRules() throws Exception {
		SMoKEProperties.setValue("cash_drawer_maximum_difference_dollars", 2.0);
		SMoKEProperties.setValue("cash_drawer_maximum_difference_percentage", 10);
		// 10 % of 30 is 3, 2 dollars is less: 2 dollars may be missing
		assertEquals(-2.0, DrawerOpenCloseInformation.getClosingCashDifferenceAmountAllowed(30.0), 0.001);

		// one dollar short: within the tolerance
		DrawerOpenCloseInformation shortByOne = closing(5, 2, 9, 1, 0, 9.0, 30.0);
		// 129 counted against 130 expected. The bank gets 20 + 9.00 change = 29, the net cash
		// taken in.
		shortByOne.calculateClosingCashTotal(100.0, 30.0);
		shortByOne.calculateClosingBankTotal();
		assertEquals(-1.0, shortByOne.getClosingCashDifference(), 0.001);
		assertEquals(Constants.YELLOW, shortByOne.getClosingCashDifferenceBackground());
		assertTrue(shortByOne.isComplete(29.0, false));

		// five dollars short: refused
		DrawerOpenCloseInformation shortByFive = closing(5, 2, 5, 1, 0, 5.0, 30.0);
		// 125 counted is 5 short, beyond the 2 allowed, so the completeness check throws.
		shortByFive.calculateClosingCashTotal(100.0, 30.0);
		shortByFive.calculateClosingBankTotal();
		assertEquals(-5.0, shortByFive.getClosingCashDifference(), 0.001);
		assertEquals(Constants.RED, shortByFive.getClosingCashDifferenceBackground());
		assertThrows(ExceptionSaveProblem.class, () -> shortByFive.isComplete(25.0, false));

		// a surplus shows purple; a count left empty is refused
		DrawerOpenCloseInformation surplus = closing(5, 4, 0, 1, 1, 0.0, 30.0);
		// 140 counted is 10 over.
		surplus.calculateClosingCashTotal(100.0, 30.0);
		assertEquals(10.0, surplus.getClosingCashDifference(), 0.001);
		assertEquals(Constants.PURPLE, surplus.getClosingCashDifferenceBackground());
		DrawerOpenCloseInformation uncounted = closing(5, 3, 0, 1, 1, 0.0, 30.0);
		// A null count, not a 0, is what makes the count incomplete.
		uncounted.setC1(null);
		assertThrows(ExceptionSaveProblem.class, () -> uncounted.isComplete(30.0, false));

		// with the net cash forced to the safe, moving less than the net cash is refused
		SMoKEProperties.setValue("cash_drawer_force_cash_sales_to_safe", true);
		// Only 20 of the 30 net cash goes to the bank.
		DrawerOpenCloseInformation tooLittle = closing(5, 3, 0, 1, 0, 0.0, 30.0);
		tooLittle.calculateClosingCashTotal(100.0, 30.0);
		tooLittle.calculateClosingBankTotal();
		assertThrows(ExceptionSaveProblem.class, () -> tooLittle.isComplete(30.0, false));
		// Set back so the setting does not reach other tests.
		SMoKEProperties.setValue("cash_drawer_force_cash_sales_to_safe", false);
	}
}
