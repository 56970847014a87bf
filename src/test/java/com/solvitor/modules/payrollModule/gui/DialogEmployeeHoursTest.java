/*
 * Drives the payroll screens through Swing on a database prepared by ReportSales.
 * DialogEmployeeHours lists one employee's shifts; its edit dialog changes a shift's rate, tips
 * and clock out, and its total labels count only paid shifts. DialogSalaryHours groups a salaried
 * employee's shifts into the weeks of a payroll period and sets them against the hours the salary
 * expects. Shifts are written directly and closed with SmokeUtils.clockOutEmployee. Screens are
 * built and refreshed inside SwingUtilities.invokeAndWait and read through Screens.field by
 * component name.
 */
package com.solvitor.modules.payrollModule.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.modules.payrollModule.data.PayrollCheck;
import com.solvitor.modules.payrollModule.data.SalaryWeek;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;

import java.util.LinkedHashMap;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The payroll screens: correcting a shift (DialogPayrollEditEntry, opened from DialogEmployeeHours)
 * and the totals of the paid shifts, and the salaried employee's weeks against the hours the
 * salary asks for (DialogSalaryHours).
 */
public class DialogEmployeeHoursTest {

	private static DatabaseAccessLocal db;
	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("employeehours");
		db = ReportSales.db;
		// the manager who keeps the payroll (an admin user)
		manager = ReportSales.user("M1", "Max");
		// The manager gets level -1, while employees get ACCESS_LEVEL_NONE; it is saved before any
		// dialog opens with it.
		manager.setAccessLevel(-1);
		manager.updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Unlike its twin in PayrollCheckTest, this does not assert that the save succeeded.
	 */
	private static HBUser employee(String first, long phone, String rateType, double rate) {
		HBAccount account = new HBAccount(null, HBAccount.updateId(first, "Worker", String.valueOf(phone)), first, "Worker", null, phone, null, -1);
		account.updateOrInsert(db);
		HBUser user = new HBUser(account, -1);
		user.setAccessLevel(AccessLevel.ACCESS_LEVEL_NONE);
		user.setPassword(String.valueOf(phone % 10000));
		user.setRateType(rateType);
		user.setRate(rate);
		user.setActive(true);
		user.updateOrInsert(db);
		return user;
	}

	/** A shift as SmokeUtils.clockIn and clockOutEmployee save it. */
	private static EmployeeHours shift(HBUser user, DateTime in, DateTime out) {
		// The open row is closed at once through getFirst, which is right only while no one else
		// is clocked in. The row is then read back so it carries the hours the clock out computed.
		EmployeeHours eh = new EmployeeHours(null, user.getId(), SmokeUtils.getDayForReporting(in), in, null, new DateTime(), null, "in", null, false, null,
				Double.valueOf(user.getRate()), null, null, null, null, null, null, null, null);
		eh.updateOrInsert(db);
		SmokeUtils.clockOutEmployee(db.getEmployeesClockedIn().getFirst(), out, null, 0);
		return db.getEmployeeHoursById(eh.getId());
	}

	private static String text(Object screen, String label) throws Exception {
		// Fails with a ClassCastException if the named component is not a JLabel.
		return ((JLabel) Screens.field(screen, label)).getText();
	}

	@Test
	void aShiftIsCorrectedAndOnlyPaidShiftsAddUp() throws Exception {
		HBUser hank = employee("Hank", 2155550401L, "HOURLY", 10.00);
		// Shifts fall two days ago (09:00 to 17:00, 8 h) and one day ago (09:00 to 13:00, 4 h).
		// The dialog's window from three days ago to now covers both, giving 2 rows.
		DateTime day = new DateTime().withTimeAtStartOfDay().minusDays(2);
		EmployeeHours first = shift(hank, day.plusHours(9), day.plusHours(17));
		shift(hank, day.plusDays(1).plusHours(9), day.plusDays(1).plusHours(13));

		DialogEmployeeHours[] holder = new DialogEmployeeHours[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogEmployeeHours(manager, hank, day.minusDays(1), new DateTime()));
		DialogEmployeeHours hours = holder[0];
		HBTable table = Screens.field(hours, "tableHours");
		assertEquals(2, table.getRowCount());
		// Column 1 holds the EmployeeHours itself, so the row of the first shift is found rather
		// than assumed.
		int row = ((EmployeeHours) table.getModel().getValueAt(0, 1)).getId().equals(first.getId()) ? 0 : 1;
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));

		// "Edit": the rate and the cash tips are corrected, and the clock out moved to 17:30
		DateTime out = day.plusHours(17).plusMinutes(30);
		// whenShown runs editEntry and answers the edit dialog once it appears. Rate and tips are
		// applied first, then the clock out is moved through datesWereChanged, and close ends the
		// dialog.
		ScreenAnswers.whenShown(() -> hours.editEntry(), DialogPayrollEditEntry.class, edit -> {
			try {
				((JTextField) Screens.field(edit, "txtRate")).setText("12.5");
				((JTextField) Screens.field(edit, "txtCashTips")).setText("20");
				edit.apply();
				((PanelDateComponent) Screens.field(edit, "panelDateClockOut")).setDate(out);
				edit.datesWereChanged(0, out);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			edit.close();
		});
		EmployeeHours corrected = db.getEmployeeHoursById(first.getId());
		assertEquals(12.5, corrected.getRateD());
		assertEquals(20.0, corrected.getCashTipsD());
		// 09:00 to 17:30 is 8.5 hours.
		assertEquals(8.5, corrected.getHours());
		// nothing is paid yet: the totals count no hours
		assertEquals("0.0", text(hours, "lblHours"));

		// the corrected shift is paid by check (DialogPayrollAssignPayrollType)
		PayrollCheck check = new PayrollCheck(null, hank.getId(), new DateTime(), null);
		// Paid with no period id.
		check.addEmployeeHours(corrected);
		check.setPaid(null, new DateTime().withTimeAtStartOfDay());
		// Refreshes the totals, which now count the paid shift.
		SwingUtilities.invokeAndWait(() -> hours.datesWereChanged(0, null));
		assertEquals("8.5", text(hours, "lblHours"));
		// 8.5 h × 12.50 = 106.25.
		assertEquals("$106.25", text(hours, "lblTotal"));
		assertEquals("$20.00", text(hours, "lblCashTips"));
		// 106.25 plus 20.00 tips gives 126.25.
		assertEquals("$126.25", text(hours, "lblTotalAll"));
		// 126.25 / 8.5 = 14.853, shown as $14.85.
		assertEquals("$14.85", text(hours, "lblTotalRate"));
		SwingUtilities.invokeAndWait(() -> hours.dispose());
	}

	@Test
	void aSalariedEmployeesWeeksAreMeasuredAgainstTheSalary() throws Exception {
		HBUser sal = employee("Sal", 2155550402L, "SALARY", 900.00);
		// 80 hours are expected in each salary period, that is 40 for each of its two weeks.
		sal.setHoursExpectedInSalaryPeriod(80.0);
		sal.updateOrInsert(db);
		// the payroll periods: two weeks each, starting on a Monday long ago
		LinkedHashMap<Integer, com.solvitor.modules.payrollModule.data.employeeDiscount.PayrollPeriodWeeks> periods = com.solvitor.modules.payrollModule.PayrollModule
				.getPayrollIntervals();
		// Keeps the last period, in map order, whose second week has already ended.
		com.solvitor.modules.payrollModule.data.employeeDiscount.PayrollPeriodWeeks last = null;
		for (com.solvitor.modules.payrollModule.data.employeeDiscount.PayrollPeriodWeeks p : periods.values()) {
			if (p.getWeekInterval(2).getEnd().isBeforeNow()) {
				last = p;
			}
		}
		// the last whole period: 45 hours in its first week, 30 in its second
		DateTime week1 = last.getWeekInterval(1).getStart().withTimeAtStartOfDay();
		// Five days of 08:00 to 17:00 make 5 × 9 = 45 hours in week one. Three days of 08:00 to
		// 18:00 make 3 × 10 = 30 hours in week two.
		DateTime week2 = last.getWeekInterval(2).getStart().withTimeAtStartOfDay();
		for (int d = 0; d < 5; d++) {
			shift(sal, week1.plusDays(d).plusHours(8), week1.plusDays(d).plusHours(17));
		}
		for (int d = 0; d < 3; d++) {
			shift(sal, week2.plusDays(d).plusHours(8), week2.plusDays(d).plusHours(18));
		}
		// the salary start date on the employee's account (DialogAccountInformation)
		new AccountImportantDate(null, sal.getAccountId(), week1.minusDays(30), AccountImportantDate.D_SALARY_START_DATE, "", ReportSales.clerk.getId())
				.updateOrInsert(db);

		// The salary start date lies 30 days before week one, so both weeks count.
		DialogSalaryHours[] holder = new DialogSalaryHours[1];
		// From the day before week one to 8 days after week two starts, which covers both weeks.
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogSalaryHours(manager, sal, week1.minusDays(1), week2.plusDays(8)));
		HBTable weeks = Screens.field(holder[0], "tableWeeks");
		assertEquals(2, weeks.getRowCount());
		SalaryWeek first = (SalaryWeek) weeks.getObjects().get(0);
		SalaryWeek second = (SalaryWeek) weeks.getObjects().get(1);
		assertEquals(45.0, first.getTotalHours());
		assertEquals(30.0, second.getTotalHours());
		// 40 hours were due by the end of week one, 80 by the end of the period: 75 falls short
		assertEquals(5.0, (Double) first.getV(SalaryWeek.MDI_BASIC).get(7), 0.001);
		// Column 7 is hours against the running target: 45 − 40 = 5 after week one, and 75 − 80 =
		// −5 at the period's end. That shortfall turns the week red and counts the period as
		// failed.
		assertEquals(-5.0, (Double) second.getV(SalaryWeek.MDI_BASIC).get(7), 0.001);
		assertTrue(second.makeBackgroundRed());
		assertTrue(text(holder[0], "lblSalaryWeeks").contains("Successful Periods: 0 | Failed Periods: 1"), text(holder[0], "lblSalaryWeeks"));
		SwingUtilities.invokeAndWait(() -> holder[0].dispose());
	}
}
