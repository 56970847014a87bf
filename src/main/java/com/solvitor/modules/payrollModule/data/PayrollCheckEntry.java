/*
 * One line of a paycheck for a single pay rate. It collects the employee hours rows at that rate
 * and adds up their hours, tips, bonus and commission. It is saved to the payrollcheckentry table
 * with a column order shared by getPreparedStatement and getQueryBuilder. Pay is rate times hours
 * when hourly, or the rate as a flat amount otherwise. getV and getTotal build table values from
 * that pay. Marking it paid or deleting it also changes its hours rows.
 */
package com.solvitor.modules.payrollModule.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.SuccessOrError;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class PayrollCheckEntry extends HBObjectDB{

	/**
	 * The only layout index this class builds metadata for.
	 */
	public static final int MDI_BASIC = PayrollCheckEntry.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private Integer payrollCheckId = null;
	private Double rate = null;
	/**
	 * The sums start at zero so that the add methods can increase them on an entry built with the
	 * rate-only constructor.
	 */
	private Double hours = (double) 0;
	private Double totalCashTips = (double) 0;
	private Double totalCreditTips = (double) 0;
	private Double totalBonus = (double) 0;
	private Double totalCommission = (double) 0;
	
	private LinkedList<EmployeeHours> employeeHours = new LinkedList<EmployeeHours>();

	/**
	 * Chooses between hourly and flat pay in getV. getTotal takes the flag as a parameter instead.
	 */
	private boolean isHourly = true;
	
	/**
	 * Builds an entry from stored column values. Its hours list starts empty until
	 * setEmployeeHours fills it.
	 */
	public PayrollCheckEntry(Integer id, Integer payrollCheckId, Double rate, Double hours, Double totalCashTips, Double totalCreditTips, Double totalBonus, Double totalCommision, boolean isHourly) {
		super(id);
		this.payrollCheckId = payrollCheckId;
		this.rate = rate;
		this.hours = hours;
		this.totalCashTips = totalCashTips;
		this.totalCreditTips = totalCreditTips;
		this.totalBonus = totalBonus;
		this.totalCommission = totalCommision;
		this.isHourly = isHourly;
	}

	/**
	 * A new entry with a null id and zero totals, used when hours arrive at a rate the check has
	 * no entry for yet.
	 */
	public PayrollCheckEntry(Double rate, boolean isHourly) {
		super(null);
		this.rate = rate;
		this.isHourly = isHourly;
	}

	/**
	 * Money sums are rounded after each row, but hours are not, and the bonus is left alone. For
	 * example, a first shift of 6.5 hours with 10.005 cash tips brings hours to 6.5 and cash tips
	 * to their rounded value.
	 */
	public void addPayrollEntryEmployeeHours(EmployeeHours eh) {
		employeeHours.add(eh);
		hours += eh.getHours();
		totalCashTips += eh.getCashTipsD();
		totalCreditTips += eh.getCreditCardTipsD();
		totalCommission += eh.getCommissionD();
		totalCashTips = Utils.round(totalCashTips);
		totalCreditTips = Utils.round(totalCreditTips);
		totalCommission = Utils.round(totalCommission);
	}

	/**
	 * Here credit card tips go into the bonus. Hours, cash tips and commission are not added, but
	 * the row still counts as a shift.
	 */
	public void addPayrollEntryEmployeeHoursCreditCardTipsAsBonus(EmployeeHours eh) {
		totalBonus += eh.getCreditCardTipsD();
		totalBonus = Utils.round(totalBonus);
		employeeHours.add(eh);
	}

	public LinkedList<EmployeeHours> getEmployeeHours() {
		return employeeHours;
	}
	
	public double getRate() {
		return rate;
	}
	
	public double getHours() {
		return hours;
	}

	public double getTotalCashTips() {
		return totalCashTips;
	}

	public double getTotalCreditTips() {
		return totalCreditTips;
	}

	public double getTotalBonus() {
		return totalBonus;
	}

	public double getTotalCommission() {
		return totalCommission;
	}

	@Override
	public String toString(){
		return String.valueOf(id);
	}

	/**
	 * Replaces the list without recomputing the sums, which keep their earlier values.
	 */
	public void setEmployeeHours(LinkedList<EmployeeHours> employeeHours) {
		this.employeeHours = employeeHours;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// The parameter order matches the getQueryBuilder columns, and the id is bound last for
		// the where column. When updateOrInsert is 2, only the id is bound.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int paramIndex = 1;
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, paramIndex++, payrollCheckId);
			Utils.psSetParam(ps, paramIndex++, hours);
			Utils.psSetParam(ps, paramIndex++, rate);
			Utils.psSetParam(ps, paramIndex++, totalCashTips);
			Utils.psSetParam(ps, paramIndex++, totalCreditTips);
			Utils.psSetParam(ps, paramIndex++, totalBonus);
			Utils.psSetParam(ps, paramIndex++, totalCommission);
		}
		super.setIdToPreparedSet(ps, paramIndex++, updateOrInsert);
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder(){
		QueryBuilderNew qb = new QueryBuilderNew("payrollcheckentry");
		qb.addColumn("payrollCheckId");
		qb.addColumn("hours");
		qb.addColumn("rate");
		qb.addColumn("cashTips");
		qb.addColumn("creditTips");
		qb.addColumn("bonus");
		qb.addColumn("commission");
		qb.setWhereColumn("id");
		return qb;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// this, rate, hours, pay, cash tips, credit tips, bonus, commission, total, total per hour, shift count
		v.add(this);
		v.add(rate);
		v.add(hours);
		v.add(getPay(isHourly));
		v.add(totalCashTips);
		v.add(totalCreditTips);
		v.add(totalBonus);
		v.add(totalCommission);
		v.add(getTotal(isHourly));
		if (hours == 0) v.add(0);
		else v.add(Utils.round(getTotal(isHourly) / hours));
		v.add(employeeHours.size());
		return v;
	}

	/**
	 * With a flat rate of 500, the pay is 500 whatever the hours.
	 */
	private double getPay(boolean isHourly) {
		// if it's an hourly rate, then that rate must be multiplied by the number of hours worked.
		if (isHourly) return Utils.round(rate * hours);
		else return rate;
	}

	/**
	 * Any index other than MDI_BASIC returns null.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == PayrollCheckEntry.MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn idColumn = new HBTableColumn("<html><center>&nbsp;<br>&nbsp;<br>ID<br>&nbsp;</html>", PayrollCheckEntry.class, null, 0, 20);
			HBTableColumn rateColumn = new HBTableColumn("<html><center>Hourly<br>Rate", Double.class, 0, 4, 100);
			HBTableColumn hoursColumn = new HBTableColumn("Hours", Integer.class, null, 0, 100);
			HBTableColumn payColumn = new HBTableColumn("Pay", Double.class, 0, 4, 100);
			HBTableColumn cashTipsColumn = new HBTableColumn("<html><center>Cash<br>Tips</html>", Double.class, 0, 4, 100);
			HBTableColumn creditTipsColumn = new HBTableColumn("<html><center>Credit<br>Tips</html>", Double.class, 0, 4, 100);
			HBTableColumn bonusColumn = new HBTableColumn("<html><center>Bonus<br></html>", Double.class, 0, 4, 200);
			HBTableColumn commissionColumn = new HBTableColumn("<html><center>Commission</html>", Double.class, 0, 4, 200);
			HBTableColumn totalColumn = new HBTableColumn("<html><center>Total<br>Pay</html>", Double.class, 0, 4, 200);
			HBTableColumn hourlyRateColumn = new HBTableColumn("<html><center>Hourly Rate<br>Including<br>Tips, Bonuses,<br>& Commission</html>", Double.class, 0, 4, 200);
			HBTableColumn shiftCountColumn = new HBTableColumn("<html><center>Number<br>of<br>Shifts</html>", Integer.class, null, 0, 200);
			idColumn.setAsObjectColumn();
			data.addColumn(idColumn);
			data.addColumn(rateColumn);
			data.addColumn(hoursColumn);
			data.addColumn(payColumn);
			data.addColumn(cashTipsColumn);
			data.addColumn(creditTipsColumn);
			data.addColumn(bonusColumn);
			data.addColumn(commissionColumn);
			data.addColumn(totalColumn);
			data.addColumn(hourlyRateColumn);
			data.addColumn(shiftCountColumn);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		else return null;
	}

	/**
	 * The entry is saved first so that hbr.getId gives its id. Each hours row is then marked paid
	 * under that id and saved one by one. payrollCheckId should already be set, as
	 * PayrollCheck.setPaid does before calling this.
	 */
	public void setPaid(DateTime paidDate) {
		HBResults hbr = updateOrInsert(SmokeUtils.getDB());
		for (EmployeeHours eh:getEmployeeHours()) {
			eh.setPaid(paidDate, hbr.getId());
			eh.updateOrInsert(SmokeUtils.getDB());
		}
	}

	public void setPayrollCheckId(Integer payrollCheckId) {
		this.payrollCheckId = payrollCheckId;
	}

	/**
	 * The hours rows tied to this entry id are marked unpaid first, and the row is deleted only if
	 * that succeeded. If the delete then fails, the hours stay unpaid, and the result reports the
	 * failure.
	 */
	@Override
	public boolean delete(DatabaseAccessConnector db) {
		SuccessOrError success = EmployeeHours.setUnpaid(db, id);
		if (success.isSuccessful()) {
			boolean deleteSuccess = super.delete(db);
			success.setResult(deleteSuccess);
		}
		return success.isSuccessful();
	}

	/**
	 * The caller supplies the hourly flag, so PayrollCheck can pass its own flag rather than the
	 * entry's.
	 */
	public double getTotal(boolean isHourly) {
		// total = pay + cash tips + credit tips + bonus + commission
		return (getPay(isHourly) + totalCashTips + totalCreditTips + totalBonus + totalCommission);
	}

}
