/*
 * Checks the per-employee sales figures the statistics screen reads, and how the screen handles
 * its employee list. Sales fall around one business day, which here starts at 4 a.m., so a sale at
 * 1 a.m. still counts for the day before. One test queries the database directly. The others build
 * the dialog on the event thread and drive the employee picker through a callback that runs when
 * the picker appears. All tests share the one database made in setUp and dropped after the class.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.tools.SmokeUtilsSalesPositionsUpdater;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;

import java.util.LinkedHashSet;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sales statistics by employee: cigars sold and transactions rung per employee for a business day
 * and for a period, as the statistics screen asks for them.
 */
public class DialogSalesStatisticsByEmployeeTest {

	private static final DateTime DAY = new DateTime(2024, 9, 10, 0, 0);
	private static HBUser second;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("employeestats");
		// Because the day starts at 4, the 1 a.m. sale below belongs to DAY, and the noon sale on
		// the next day does not.
		SMoKEProperties.setValue("hour_to_start_new_business_day", "4");
		ItemSku cigar = ReportSales.item("Robusto", 4.0, 10.0);
		ItemSku other = ReportSales.item(ReportSales.productType("Drinks"), "Espresso", 1.0, 3.0);
		second = ReportSales.user("E2", "Sam");
		// On DAY the clerk has two cigars and an espresso in one sale and one cigar at 1 a.m. in
		// another. That gives 3 cigars and 2 transactions.
		ReportSales.sale(DAY.withHourOfDay(10), ReportSales.clerk, ReportSales.CASH, cigar, cigar, other);
		// after midnight, still the same business day
		ReportSales.sale(DAY.plusDays(1).withHourOfDay(1), ReportSales.clerk, ReportSales.CASH, cigar);
		ReportSales.sale(DAY.withHourOfDay(14), second, ReportSales.CASH, other);
		ReportSales.sale(DAY.plusDays(1).withHourOfDay(12), second, ReportSales.CASH, cigar);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void statisticsOfADayAndOfAPeriod() {
		DatabaseAccessLocal db = ReportSales.db;
		// the screen's day columns: the business day as a one-day interval
		HBInterval day = new HBInterval(DAY.getMillis(), DAY.getMillis());
		// A start and end both at DAY's midnight still count the whole business day, including the
		// 1 a.m. sale: 2 + 1 = 3.
		assertEquals(3.0, db.getCigarSalesForUser(ReportSales.clerk.getId(), day), 0.001);
		assertEquals(2, db.getTransactionCountForUser(ReportSales.clerk.getId(), day, null));
		// Sam's only sale on DAY is the espresso, a drink, so he has no cigars and one drink. His
		// noon cigar falls on the next business day.
		assertEquals(0.0, db.getCigarSalesForUser(second.getId(), day), 0.001);
		assertEquals(1.0, db.getDrinkSalesForUser(second.getId(), day), 0.001);

		// the period columns
		HBInterval twoDays = new HBInterval(DAY, DAY.plusDays(1));
		// Over both days Sam has that one cigar and two transactions, the espresso and the cigar.
		assertEquals(1.0, db.getCigarSalesForUser(second.getId(), twoDays), 0.001);
		assertEquals(2, db.getTransactionCountForUser(second.getId(), twoDays, null));
	}

	@Test
	void theEmployeeChosenIsListedOnce() throws Exception {
		// the periods the charts run over, made as the daily chores make them
		SmokeUtilsSalesPositionsUpdater.setSalesPositions(DAY, DAY.plusDays(1));
		// A single chosen employee must appear in the dialog's list exactly once.
		LinkedHashSet<HBUser> chosen = new LinkedHashSet<HBUser>();
		chosen.add(second);
		DialogSalesStatisticsByEmployee[] holder = new DialogSalesStatisticsByEmployee[1];
		ScreenAnswers.onEventThread(() -> holder[0] = new DialogSalesStatisticsByEmployee(ReportSales.clerk, chosen));
		JList<HBUser> listed = Screens.field(holder[0], "listEmps");
		assertEquals(1, listed.getModel().getSize());
		// The dialog is disposed on the event thread, the same thread it was built on.
		SwingUtilities.invokeAndWait(() -> holder[0].dispose());
	}

	@Test
	void cancellingTheEmployeeListKeepsTheEmployeesShown() throws Exception {
		HBUser manager = ReportSales.user("E4", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
		LinkedHashSet<HBUser> chosen = new LinkedHashSet<HBUser>();
		chosen.add(second);
		DialogSalesStatisticsByEmployee[] holder = new DialogSalesStatisticsByEmployee[1];
		// The dialog is built inside answerAll, so message boxes shown while it is built are
		// answered instead of waiting on the test.
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> holder[0] = new DialogSalesStatisticsByEmployee(manager, chosen)));
		// Adjust Employees: Sam moved back to the left, then Cancel
		ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> holder[0].refresh()), DialogSelectEmployeeList.class, d -> {
			try {
				((HBTable) Screens.field(d, "tableUsersSelected")).selectAll();
				// Moves every selected employee back to the available side with the "<" button,
				// then presses Cancel. The list must still hold Sam alone.
				ScreenAnswers.find(d.getContentPane(), HBButton.class).stream().filter(b -> "<".equals(b.getActionCommand())).forEach(HBButton::doClick);
				ScreenAnswers.find(d.getContentPane(), HBButton.class).stream().filter(b -> b.getText().contains("Cancel")).forEach(HBButton::doClick);
			} catch (Exception e) {
				// Any failure while driving the picker is rethrown as an unchecked exception.
				throw new IllegalStateException(e);
			}
		});
		JList<HBUser> listed = Screens.field(holder[0], "listEmps");
		assertEquals(1, listed.getModel().getSize());
		SwingUtilities.invokeAndWait(() -> holder[0].dispose());
	}

	@Test
	void anEmployeeWhoSoldNoCigarsIsCharted() throws Exception {
		// the current periods, as the start-up makes them; the owner has sold nothing in them
		SmokeUtilsSalesPositionsUpdater.insertSalesPositionPeriodIfTheyDontExist();
		// Olga has no sales at all, which tests the chart for an employee with nothing to plot.
		HBUser owner = ReportSales.user("E3", "Olga");
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		owner.updateOrInsert(ReportSales.db);
		// Employee > View Sales Statistics opens it with no one, then Adjust Employees: the owner, OK
		DialogSalesStatisticsByEmployee[] holder = new DialogSalesStatisticsByEmployee[1];
		// The dialog is opened with null for the employees. Refresh then brings up the picker.
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> holder[0] = new DialogSalesStatisticsByEmployee(owner, null)));
		ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> holder[0].refresh()), DialogSelectEmployeeList.class, d -> {
			try {
				((HBTable) Screens.field(d, "tableUsersAvailable")).selectObjectWithId(owner.getId());
				// Picks Olga in the available table, moves her across with ">" and confirms with
				// OK.
				ScreenAnswers.find(d.getContentPane(), HBButton.class).stream().filter(b -> ">".equals(b.getActionCommand())).forEach(HBButton::doClick);
				((HBButton) Screens.field(d, "btnOK")).doClick();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		ChartPanel cigars = Screens.field(holder[0], "chartPanelCigarSales");
		// Reaching the title shows the chart was built for an employee with no cigar sales.
		assertEquals("Average Cigar Sales - MONTHLY", cigars.getChart().getTitle().getText());
		SwingUtilities.invokeAndWait(() -> holder[0].dispose());
	}
}
