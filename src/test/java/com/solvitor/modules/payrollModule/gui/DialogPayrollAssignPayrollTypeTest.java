/*
 * Checks that a single click on a week in the assign payroll dialog's salary weeks table fills the
 * salary hours table with that week's shifts. The test makes a salaried employee with two
 * nine-hour shifts in the first week of a payroll period whose second week has ended. It opens the
 * dialog as the manager saved in setUp, selects and clicks the first row on the event thread, and
 * then compares both tables' row counts. The static db and manager are set once in setUp and read
 * by the test.
 */
package com.solvitor.modules.payrollModule.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.modules.payrollModule.data.employeeDiscount.PayrollPeriodWeeks;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Payroll > Assign and Send Payroll (DialogPayrollAssignPayrollType): the salary tab's weeks and
 * the hours of the week clicked.
 */
public class DialogPayrollAssignPayrollTypeTest {

	private static DatabaseAccessLocal db;
	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		// The name passed here keeps this class's database apart from other test classes; db is
		// read from ReportSales only after this call sets it up.
		ReportSales.setUp("assignpayroll");
		db = ReportSales.db;
		manager = ReportSales.user("M1", "Max");
		manager.setAccessLevel(-1);
		manager.updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Drops the test databases once every test in the class has run.
		TestDatabases.drop();
	}

	@Test
	void aClickedSalaryWeekShowsItsHoursBelowTheWeeks() throws Exception {
		HBAccount account = new HBAccount(null, HBAccount.updateId("Sal", "Worker", "2155550403"), "Sal", "Worker", null, 2155550403L, null, -1);
		account.updateOrInsert(db);
		HBUser sal = new HBUser(account, -1);
		sal.setAccessLevel(AccessLevel.ACCESS_LEVEL_NONE);
		sal.setPassword("0403");
		// With a SALARY rate type the employee belongs on the salary tab, whose weeks and hours
		// tables are the ones read below.
		sal.setRateType("SALARY");
		sal.setRate(900.00);
		sal.setHoursExpectedInSalaryPeriod(80.0);
		sal.setActive(true);
		sal.updateOrInsert(db);
		// Keeps the last period, in the iteration order of the map's values, whose second week
		// ends before now; if no period qualifies, last stays null and the next line throws.
		PayrollPeriodWeeks last = null;
		for (PayrollPeriodWeeks p : PayrollModule.getPayrollIntervals().values()) {
			if (p.getWeekInterval(2).getEnd().isBeforeNow()) {
				last = p;
			}
		}
		// two unpaid shifts in the first week of the last whole period
		DateTime week1 = last.getWeekInterval(1).getStart().withTimeAtStartOfDay();
		// d = 0 and 1 put the shifts on the first two days of that week, each from 08:00 to 17:00,
		// which is 9 hours.
		for (int d = 0; d < 2; d++) {
			EmployeeHours eh = new EmployeeHours(null, sal.getId(), SmokeUtils.getDayForReporting(week1.plusDays(d).plusHours(8)), week1.plusDays(d).plusHours(8), null,
					new DateTime(), null, "in", null, false, null, 900.00, null, null, null, null, null, null, null, null);
			eh.updateOrInsert(db);
			// Clocks out the first clocked-in employee, which is Sal's shift inserted just above
			// as "in"; this relies on no other employee being clocked in.
			SmokeUtils.clockOutEmployee(db.getEmployeesClockedIn().getFirst(), week1.plusDays(d).plusHours(17), null, 0);
		}

		// A one-element array lets the lambda on the event thread hand the dialog back, because a
		// lambda can only capture effectively final locals.
		DialogPayrollAssignPayrollType[] holder = new DialogPayrollAssignPayrollType[1];
		// invokeAndWait builds the dialog on the event thread and blocks until it exists, so the
		// fields below are already set.
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogPayrollAssignPayrollType(manager));
		HBTable weeks = Screens.field(holder[0], "tablePaychecks");
		JTable hours = Screens.field(holder[0], "tableHoursSalary");
		// Taken before the click so the assertion after it can show that the click neither adds
		// nor removes weeks.
		int listed = weeks.getRowCount();
		// a single click on the first week
		SwingUtilities.invokeAndWait(() -> {
			// The row is selected first, so the click's listeners see row 0 as the chosen week;
			// the synthetic event has click count 1 at (5, 5).
			weeks.setRowSelectionInterval(0, 0);
			weeks.dispatchEvent(new MouseEvent(weeks, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
		});
		assertEquals(listed, weeks.getRowCount());
		// One row for each of the two shifts; column 6 of the first row holds its hours, 08:00 to
		// 17:00 = 9.0.
		assertEquals(2, hours.getRowCount());
		assertEquals(9.0, hours.getValueAt(0, 6));
		SwingUtilities.invokeAndWait(() -> holder[0].dispose());
	}
}
