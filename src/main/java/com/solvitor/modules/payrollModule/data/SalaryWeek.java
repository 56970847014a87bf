/*
 * Holds one week of a payroll period for one table row, summing the employee hours, tips and
 * commission added to it and comparing the hours worked so far in the period with a pro-rated
 * expected target. Callers add EmployeeHours entries one at a time and set the salary and the
 * earlier period hours before reading the row. getV then builds a 14-value row whose order matches
 * the 14 columns from getMetaData, and the background-colour methods read the same balance
 * differential.
 */
package com.solvitor.modules.payrollModule.data;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class SalaryWeek extends HBObject {

	/**
	 * Class does not override hashCode, so this is the Class object's identity hash: it stays the
	 * same within one run but can differ between runs, so it works only as an in-memory index.
	 */
	public static final int MDI_BASIC = SalaryWeek.class.hashCode(); 

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private HBInterval weekInterval = null;

	private Integer periodNumber = null;

	private Integer weeksInSalaryPeriod = null;

	private Double hoursExpectedInSalaryPeriod = null;

	private LinkedList<EmployeeHours> hours = new LinkedList<>();

	private int weekNumberInSalaryPeriod = 1;

	private double totalHours  = 0;
	private double totalCashTips = 0;
	private double totalCreditTips = 0;
	private double totalCommission = 0;
	private double totalBonus = 0;
	/**
	 * The weekNumber argument is stored as periodNumber, which toString and getWeekNumberKey use.
	 */
	public SalaryWeek(Integer weeksInSalaryPeriod, Double hoursExpectedInSalaryPeriod, HBInterval weekInterval, int weekNumber, int weekNumberInSalaryPeriod) {
		super();
		this.periodNumber = weekNumber;
		this.weeksInSalaryPeriod = weeksInSalaryPeriod;
		this.hoursExpectedInSalaryPeriod = hoursExpectedInSalaryPeriod;
		this.weekInterval = weekInterval;
		this.weekNumberInSalaryPeriod = weekNumberInSalaryPeriod;
	}

	/**
	 * Each entry updates the running totals as it is added, so the totals match the list only if
	 * entries are added through this method and not through the list from getHours.
	 */
	public void add(EmployeeHours eh) {
		hours.add(eh);
		totalHours += eh.getHours();
		totalCashTips += eh.getCashTipsD();
		totalCreditTips += eh.getCreditCardTipsD();
		totalCommission += eh.getCommissionD();

		// Every total is rounded again after each addition, so rounding is applied at every step
		// and not once at the end.
		totalHours = Utils.round(totalHours);
		totalCashTips = Utils.round(totalCashTips);
		totalCreditTips = Utils.round(totalCreditTips);
		totalCommission = Utils.round(totalCommission);
	}

	public int getWeekNumberInSalaryPeriod() {
		return weekNumberInSalaryPeriod;
	}

	public HBInterval getWeekInterval() {
		return weekInterval;
	}

	double hoursWorkedTowardsPeriod = 0;
	double salary = 0;
	/**
	 * Nothing in this class computes these two values; they stay 0 until a caller sets them, which
	 * changes the period total, the balance differential and the row's Total column.
	 */
	public void setSalaryAndHoursWorkedTowardsPeriod(double hoursWorkedTowardsPeriod, double salary) {
		this.hoursWorkedTowardsPeriod = hoursWorkedTowardsPeriod;
		this.salary = salary;
	}

	/**
	 * The values must stay in the same order as the columns added in getMetaData, because each
	 * value goes into the column at the same position.
	 */
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> t = new Vector<Object>();
		t.add(this);
		t.add(weekNumberInSalaryPeriod);
		t.add(weekInterval.getStart());
		t.add(weekInterval.getEnd());
		t.add(totalHours);

		t.add(getSalaryPeriodTotal());

		t.add(getHoursExpectedAtThisWeekOfSalaryPeriod());

		t.add(getBalanceDifferential());

		t.add(salary);
		t.add(totalCashTips);
		t.add(totalCreditTips);
		t.add(totalCommission);
		t.add(totalBonus);
		// The Total column adds salary to the three tip and commission totals and totalBonus,
		// which nothing in this class changes from 0.
		t.add(salary+totalCashTips+totalCreditTips+totalCommission + totalBonus);
		return t;
	}



	/**
	 * The result is the period total minus the pro-rated expected hours. For example, with 80
	 * expected hours over 2 weeks, week 1 expects 40, and 35 hours gives -5.
	 */
	private double getBalanceDifferential() {
		return -getHoursExpectedAtThisWeekOfSalaryPeriod() + getSalaryPeriodTotal();
	}

	/**
	 * Adds this week's hours to the hours set through setSalaryAndHoursWorkedTowardsPeriod. For
	 * example, 35 set there plus 42 this week gives 77.
	 */
	private double getSalaryPeriodTotal() {
		return totalHours + hoursWorkedTowardsPeriod;
	}

	public static HBTableMetaData getMetaData(final HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData t = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn t0 = new HBTableColumn("<html><center>Payroll<br>Period</html>", SalaryWeek.class, null, 0, 80);
		HBTableColumn t1 = new HBTableColumn("<html><center>Period<br>Week</html>", Integer.class, null, 0, 80);
		HBTableColumn t2 = new HBTableColumn("<html><center>Start</html>", DateTime.class, 67, 0, 60);
		HBTableColumn t3 = new HBTableColumn("<html><center>End</html>", DateTime.class, 67, 0, 60);		
		HBTableColumn t4 = new HBTableColumn("<html><center>Total<br>Hours</html>", Double.class, null, 0, 60);
		HBTableColumn t4b = new HBTableColumn("<html><center>Salary Period<br>Total</html>", Double.class, null, 0, 40);
		HBTableColumn t4c = new HBTableColumn("<html><center>Total<br>Expected</html>", Double.class, null, 0, 40);
		HBTableColumn t5 = new HBTableColumn("<html><center>Balance<br>Differential</html>", Double.class, null, 0, 40);
		HBTableColumn t6 = new HBTableColumn("<html><center>Salary</html>", Double.class, 0, 4, 60);
		HBTableColumn t7 = new HBTableColumn("<html><center>Cash Tips</html>", Double.class, 0, 4, 60);
		HBTableColumn t8 = new HBTableColumn("<html><center>Credit Tips</html>", Double.class, 0, 4, 60);
		HBTableColumn t9 = new HBTableColumn("<html><center>Commission</html>", Double.class, 0, 4, 60);
		HBTableColumn t10 = new HBTableColumn("<html><center>Bonus</html>", Double.class, 0, 4, 60);
		HBTableColumn t11 = new HBTableColumn("<html><center>Total</html>", Double.class, 0, 4, 60);

		t.addColumn(t0);
		t.addColumn(t1);
		t.addColumn(t2);
		t.addColumn(t3);
		t.addColumn(t4);
		t.addColumn(t4b);
		t.addColumn(t4c);
		t.addColumn(t5);
		t.addColumn(t6);
		t.addColumn(t7);
		t.addColumn(t8);
		t.addColumn(t9);
		t.addColumn(t10);
		t.addColumn(t11);
		// Column t0 gets the SalaryWeek itself from the first element of getV, and its toString
		// shows the period number.
		t0.setAsObjectColumn();
		t.setFontSize(18);

		t.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return t;
	}	

	public LinkedList<EmployeeHours> getHours() {
		return hours;
	}

	@Override
	public String toString() {
		return String.valueOf(periodNumber);
	}

	public double getTotalHours() {
		return totalHours;
	}

	public boolean isNotInTheFuture() {
		return weekInterval.getStart().isBeforeNow();
	}

	public boolean makeBackgroundGray() {
		return super.makeBackgroundGray();
	}
	public boolean makeBackgroundRed() {
		// Red and green apply only to the last week of the period. For example, in week 2 of 2, a
		// total of 77 against an expected 80 gives -3, so the row is red.
		if (weekNumberInSalaryPeriod == weeksInSalaryPeriod.intValue() && getBalanceDifferential() < 0) {
			return true;
		}
		return false;
	}
	public boolean makeBackgroundGreen() {
		if (weekNumberInSalaryPeriod == weeksInSalaryPeriod.intValue() && getBalanceDifferential() >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the hours expected to be worked based on the total/#weeks*(current week of period)
	 */
	private double getHoursExpectedAtThisWeekOfSalaryPeriod() {
		// The Double is divided by the Integer in floating point. For example, 80 / 2 * 1 gives
		// 40.0 in week 1 and 80.0 in week 2.
		return hoursExpectedInSalaryPeriod/weeksInSalaryPeriod*weekNumberInSalaryPeriod;
	}
	public boolean makeBackgroundYellow() {
		// Yellow applies only to weeks before the last one, when the hours are behind the
		// pro-rated target so far.
		if (makeBackgroundRed() || makeBackgroundGreen()) {
			return false;
		}
		return getBalanceDifferential() < 0;
	}

	public String getWeekNumberKey() {
		return getWeekNumberKey(periodNumber, weekNumberInSalaryPeriod);
	}

	/**
	 * Joins the two numbers with a bar. For example, period 12, week 2 gives "12|2".
	 */
	public static String getWeekNumberKey(int periodNumber, int weekNumberInSalaryPeriod) {
		return periodNumber + "|" + weekNumberInSalaryPeriod;
	}

	public int getPeriodNumber() {
		return periodNumber;
	}

}
