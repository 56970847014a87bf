/*
 * Exercises the payroll path against a shared "payroll" database that setUp creates along with a
 * store and a station for this computer. A shift is saved as an open EmployeeHours row, closed
 * with SmokeUtils.clockOutEmployee, and then offered as unassigned. It is put on a PayrollCheck,
 * and setPaid marks it paid. Both tests write into the same tables and take the first clocked-in
 * employee. That works because every clock in is closed before the next one.
 */
package com.solvitor.modules.payrollModule.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Clocking in and out, and paying the shifts by check (DialogPayrollAssignPayrollType).
 */
public class PayrollCheckTest {

	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		// The database is created before db is fetched and before the store and station rows are
		// written into it.
		TestDatabases.create("payroll");
		db = SmokeUtils.getDB();
		// Port 9 on the loopback address is the discard port, so a carrier-number lookup never
		// leaves this machine.
		SMoKEProperties.setValue(SMSModule.PROPERTY_SMS_CARRIER_NUMBERS_URL, "http://127.0.0.1:9/");
		// work offline: no test reaches the internet
		SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(1));
		Store store = new Store("Test Store", "TS", 0, null, null);
		store.updateOrInsert(db);
		// The station is named after this computer and tied to the store just saved. It is given
		// the working directory, with a trailing separator, as its folder argument.
		new Station(null, Utils.getComputerName(), store, "Register 1", 1, null, true, new LinkedHashSet<Integer>(),
				new File("").getAbsolutePath() + File.separator, 0, 0, null, null, null, null, null, null).updateOrInsert(db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Runs once after both tests, so the rows of one test are still present while the other
		// runs.
		TestDatabases.drop();
	}

	/**
	 * Saves the account first, then a user on it. The password is the phone's last four digits as
	 * a number: 2155550201 % 10000 gives 201, so the password is "201", not "0201". The success
	 * assert makes a failed save fail here rather than in a later lookup.
	 */
	private static HBUser createEmployee(String first, long phone, String rateType, double rate) {
		HBAccount account = new HBAccount(null, HBAccount.updateId(first, "Worker", String.valueOf(phone)), first, "Worker", null, phone, null, -1);
		account.updateOrInsert(db);
		HBUser user = new HBUser(account, -1);
		user.setAccessLevel(AccessLevel.ACCESS_LEVEL_NONE);
		user.setPassword(String.valueOf(phone % 10000));
		user.setRateType(rateType);
		user.setRate(rate);
		user.setActive(true);
		assertTrue(user.updateOrInsert(db).successful());
		return user;
	}

	/** What SmokeUtils.clockIn saves once DialogClockInOut has given the time. */
	private static EmployeeHours clockIn(HBUser user, DateTime at) {
		// The row has a clock-in time and no clock out yet, and the user's rate is copied onto it
		// as a Double. The second test overrides that rate per row with setRate.
		EmployeeHours eh = new EmployeeHours(null, user.getId(), SmokeUtils.getDayForReporting(at), at, null, new DateTime(), null, "in", null, false, null,
				Double.valueOf(user.getRate()), null, null, null, null, null, null, null, null);
		eh.updateOrInsert(db);
		return eh;
	}

	@Test
	void clockInClockOutAndPayByCheck() {
		HBUser user = createEmployee("Hank", 2155550201L, "HOURLY", 12.50);
		// Yesterday at 09:00, so both the clock in and the 16:45 clock out lie in the past.
		DateTime in = new DateTime().withTimeAtStartOfDay().minusDays(1).plusHours(9);
		EmployeeHours shift = clockIn(user, in);
		assertTrue(db.isEmployeeClockedIn(user.getId()));
		assertTrue(SmokeUtils.getEmployeesClockedInCurrently().containsKey(user.getId()));

		// 09:00 to 16:45 is 7 h 45 min, which the message reports as 7.75 hours; 20.0 is the cash
		// tips.
		String message = SmokeUtils.clockOutEmployee(db.getEmployeesClockedIn().getFirst(), in.plusHours(7).plusMinutes(45), "out", 20.0);
		assertTrue(message.contains("7.75 hours"), message);
		assertFalse(db.isEmployeeClockedIn(user.getId()));
		EmployeeHours worked = db.getEmployeeHoursById(shift.getId());
		assertEquals(7.75, worked.getHours());
		assertEquals(20.0, worked.getCashTipsD());

		// DialogPayrollAssignPayrollType: the shift goes on the employee's check, then the period is paid.
		LinkedHashMap<Integer, EmployeeHours> unassigned = db.getEmployeeHoursForAssigningPaymentTypes("HOURLY");
		// Before it is paid, the closed shift is offered for assignment under its own id.
		assertTrue(unassigned.containsKey(shift.getId()));
		PayrollCheck check = new PayrollCheck(null, user.getId(), new DateTime(), null);
		check.addEmployeeHours(unassigned.get(shift.getId()));
		DateTime paidDate = new DateTime().withTimeAtStartOfDay();
		PayrollPeriod period = new PayrollPeriod(null, null, null, user.getId(), paidDate, "");
		// The period is saved first because setPaid needs its id.
		Integer periodId = period.updateOrInsert(db).getId();
		check.setPaid(periodId, paidDate);

		// Once paid, the shift is no longer offered for assignment.
		assertFalse(db.getEmployeeHoursForAssigningPaymentTypes("HOURLY").containsKey(shift.getId()));
		EmployeeHours paid = db.getEmployeeHoursById(shift.getId());
		assertTrue(paid.paid());
		// 7.75 h × 12.50 = 96.875, kept as 96.88.
		assertEquals(96.88, paid.getPaidAmountD());
		PayrollCheck saved = db.getPayrollChecks(periodId).getFirst();
		assertEquals(user.getId().intValue(), saved.getUserId());
		// Check entries are keyed by rate, so the 12.50 key finds this shift's entry.
		PayrollCheckEntry entry = db.getPayrollCheckEntries(saved).get(12.50);
		assertNotNull(entry);
		assertEquals(7.75, entry.getHours());
		assertEquals(20.0, entry.getTotalCashTips());
		// 96.88 pay plus 20.00 cash tips gives 116.88; getTotal(true) is compared with a 0.001
		// tolerance.
		assertEquals(116.88, entry.getTotal(true), 0.001);
	}

	@Test
	void hoursRatesAndSalaryRules() {
		HBUser hourly = createEmployee("Ivy", 2155550202L, "HOURLY", 10.00);
		DateTime day = new DateTime().withTimeAtStartOfDay().minusDays(2);

		// minutes become hundredths of an hour; a clock out before the clock in counts no hours
		clockIn(hourly, day.plusHours(8));
		// 08:00 to 16:20 is 8 h 20 min, which is 8.333… hours, stored as 8.33.
		SmokeUtils.clockOutEmployee(db.getEmployeesClockedIn().getFirst(), day.plusHours(16).plusMinutes(20), null, 0);
		clockIn(hourly, day.plusHours(18));
		// Clocked out at 17:00 after a clock in at 18:00, so the shift counts 0 hours rather than
		// a negative amount.
		SmokeUtils.clockOutEmployee(db.getEmployeesClockedIn().getFirst(), day.plusHours(17), null, 0);
		EmployeeHours raise = clockIn(hourly, day.plusDays(1).plusHours(8));
		// 2 hours, whose row rate is then raised from 10.00 to 12.00.
		SmokeUtils.clockOutEmployee(db.getEmployeesClockedIn().getFirst(), day.plusDays(1).plusHours(10), null, 0);
		EmployeeHours atRaise = db.getEmployeeHoursById(raise.getId());
		atRaise.setRate(12.00);
		atRaise.updateOrInsert(db);

		// shifts at one rate share an entry of the check; another rate gets its own
		PayrollCheck check = new PayrollCheck(null, hourly.getId(), new DateTime(), null);
		// Holds the hours in the order the map returns the shifts; i counts only Ivy's rows,
		// because the salaried employee's rows share the table.
		double[] hours = new double[3];
		int i = 0;
		for (EmployeeHours eh : db.getEmployeeHoursForAssigningPaymentTypes("HOURLY").values()) {
			if (eh.getUserId().equals(hourly.getId())) {
				hours[i++] = eh.getHours();
				check.addEmployeeHours(eh);
			}
		}
		assertEquals(3, i);
		assertEquals(8.33, hours[0]);
		assertEquals(0.0, hours[1]);
		assertEquals(2, check.getEntries().size());
		// The 10.00 entry sums 8.33 + 0.0 over its two shifts.
		assertEquals(8.33, check.getEntries().get(10.00).getHours(), 0.001);
		assertEquals(2, check.getEntries().get(10.00).getEmployeeHours().size());
		// The 12.00 entry is 2 h × 12.00 = 24.0.
		assertEquals(24.0, check.getEntries().get(12.00).getTotal(true), 0.001);

		// a salaried employee's check pays the period's rate, not rate times hours, also when read back
		HBUser salaried = createEmployee("Sal", 2155550203L, "SALARY", 900.00);
		// 08:00 to 18:00, a 10-hour shift.
		clockIn(salaried, day.plusHours(8));
		SmokeUtils.clockOutEmployee(db.getEmployeesClockedIn().getFirst(), day.plusHours(18), null, 0);
		PayrollCheck salaryCheck = new PayrollCheck(null, salaried.getId(), new DateTime(), null);
		for (EmployeeHours eh : db.getEmployeeHoursForAssigningPaymentTypes("SALARY").values()) {
			salaryCheck.addEmployeeHours(eh);
		}
		// Paid with no period id; the entry is then read back from the database.
		salaryCheck.setPaid(null, new DateTime().withTimeAtStartOfDay());
		PayrollCheckEntry salaryEntry = db.getPayrollCheckEntries(salaryCheck).get(900.00);
		assertEquals(10.0, salaryEntry.getHours());
		// Column 3 holds the 900.00 salary, not 900 × 10 h.
		assertEquals(900.0, (Double) salaryEntry.getV(PayrollCheckEntry.MDI_BASIC).get(3));
	}
}
