/*
 * A stored paycheck for one employee, made of entries grouped by pay rate and loaded from the
 * database on first use. Employee hours are merged into those entries, which supply the check's
 * total pay, shift count and date span for table rows. getPreparedStatement and getQueryBuilder
 * must keep the same column order. setPaid saves the check before its entries so they can take its
 * id. delete removes the entries before the check.
 */
package com.solvitor.modules.payrollModule.data;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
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
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class PayrollCheck extends HBObjectDB {
	
	/**
	 * The three table layouts are told apart by small offsets from the class hash code, and getV
	 * and getMetaData both switch on them.
	 */
	public static final int MDI_BASIC = PayrollCheck.class.hashCode();
	public static final int MDI_BASIC_WITH_ID = PayrollCheck.class.hashCode() + 1;
	public static final int MDI_FOR_EMPLOYEE = PayrollCheck.class.hashCode() + 2;
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private Integer userId = null;
	private DateTime date = null;
	private Integer payrollPeriodId = null;
	private LinkedHashMap<Double, PayrollCheckEntry> payrollCheckEntries = null; // not loaded until getEntries() needs them
	/**
	 * This is fixed once in the constructor from the employee and passed to every entry's pay and
	 * total.
	 */
	private boolean isHourly = true;
	
	public PayrollCheck(Integer id, Integer userId, DateTime date, Integer payrollPeriodId) {
		super(id);
		this.userId = userId;
		this.date = date;
		this.payrollPeriodId = payrollPeriodId;
		isHourly = SmokeUtils.isEmployeeHourly(userId);
	}
	
	public int getUserId() {
		return userId;
	}
	
	public DateTime getDate() {
		return date;
	}
	
	public Integer getPayrollPeriodId() {
		return payrollPeriodId;
	}

	/**
	 * The rate is the map key, so all shifts at one rate share one entry. For example, two shifts
	 * at 15.0 and one at 12.0 give two entries. Calling getEntries first loads the stored entries,
	 * so new hours merge into them rather than replacing them.
	 */
	public void addEmployeeHours(EmployeeHours hours) {
		PayrollCheckEntry entry = getEntries().get(hours.getRateD());
		if (entry == null) entry = new PayrollCheckEntry(hours.getRateD(), isHourly);
		entry.addPayrollEntryEmployeeHours(hours);
		getEntries().put(hours.getRateD(), entry);
	}

	@Override
	public String toString() {
		return SMoKEMetaData.getUserById(userId).toString();
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int paramIndex = 1;
		if (updateOrInsert != 2) {
			Utils.psSetParamAsDate(ps, paramIndex++, date);
			Utils.psSetParam(ps, paramIndex++, userId);
			Utils.psSetParam(ps, paramIndex++, payrollPeriodId);
		}
		super.setIdToPreparedSet(ps, paramIndex++, updateOrInsert);
		return ps;
	}
	
	
	@Override
	public QueryBuilderNew getQueryBuilder(){
		// userId is stored in the employeeId column.
		QueryBuilderNew qb = new QueryBuilderNew("payrollcheck");
		qb.addColumn("date");
		qb.addColumn("employeeId");
		qb.addColumn("payrollPeriodId");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// MDI_FOR_EMPLOYEE: id, date, this, total
		if (metaDataIndex == PayrollCheck.MDI_FOR_EMPLOYEE) {
			v.add(id);
			v.add(date);
			v.add(this);
			v.add(getTotal());
		}
		else {
			if (metaDataIndex == PayrollCheck.MDI_BASIC_WITH_ID) {
				v.add(id);
				v.add(date);
			}
			v.add(this);
			v.add(getTotal());
			v.add(getEntryCount());
		}
		return v;
	}

	/**
	 * Counts the employee hours rows held by all entries, which fill the shift count column.
	 */
	private Integer getEntryCount() {
		Integer count = 0;
		for (PayrollCheckEntry pce:getEntries().values()) {
			count += pce.getEmployeeHours().size();
		}
		return count;
	}

	/**
	 * Sums each entry's total using the check's own isHourly flag.
	 */
	private Double getTotal() {
		double total = 0;
		for (PayrollCheckEntry pce:getEntries().values()) {
			total += pce.getTotal(isHourly);
		}
		return total;
	}
	
	/**
	 * In MDI_FOR_EMPLOYEE the name column is still added, but hidden, because getV still puts the
	 * check object in that position. Any index other than the two named ones gets the three-column
	 * basic layout.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn idColumn = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;</html>", Integer.class, null, 0, 75);
		HBTableColumn dateColumn = new HBTableColumn("<html><center>Check<br>Date", DateTime.class, 67, 0, 200);
		HBTableColumn nameColumn = new HBTableColumn("<html><center>Employee<br>Name", PayrollCheck.class, null, 0, 400);
		HBTableColumn totalColumn = new HBTableColumn("<html><center>Total<br>Pay", Double.class, 0, 4, 200);
		HBTableColumn countColumn = new HBTableColumn("<html><center>Shift<br>Count", Integer.class, null, 0, 200);
		nameColumn.setAsObjectColumn();
		if (metaDataIndex == PayrollCheck.MDI_FOR_EMPLOYEE) {
			data.addColumn(idColumn);
			data.addColumn(dateColumn);
			data.addColumn(nameColumn);
			data.addColumn(totalColumn);
			nameColumn.setHidden();
		}
		else {
			if (metaDataIndex == PayrollCheck.MDI_BASIC_WITH_ID) {
				data.addColumn(idColumn);
				data.addColumn(dateColumn);
			}
			data.addColumn(nameColumn);
			data.addColumn(totalColumn);
			data.addColumn(countColumn);
		}
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	/**
	 * Both values are cached on first use and are not reset when hours are added later.
	 */
	private DateTime earliest = null;
	private DateTime latest = null;
	
	public DateTime getEntryEarliest() {
		if (earliest != null) return earliest;
		// Starting from the current time means any earlier shift replaces it. With no hours, the
		// current time is returned.
		earliest = new DateTime();
		for (PayrollCheckEntry pce:getEntries().values()) {
			for (EmployeeHours eh:pce.getEmployeeHours()) {
				if (eh.getDateTime().isBefore(earliest)) earliest = eh.getDateTime();
			}
		}
		return earliest;
	}

	public DateTime getEntryLatest() {
		if (latest != null) return latest;
		// Starting ten years back means, with no hours, that point is returned, and shifts older
		// than that never become the latest.
		latest = new DateTime().minusYears(10);
		for (PayrollCheckEntry pce:getEntries().values()) {
			for (EmployeeHours eh:pce.getEmployeeHours()) {
				if (eh.getDateTime().isAfter(latest)) latest = eh.getDateTime();
			}
		}
		return latest;
	}

	/**
	 * The loaded map is kept and handed out as is, so callers such as addEmployeeHours change the
	 * check's own entries.
	 */
	public LinkedHashMap<Double, PayrollCheckEntry> getEntries() {
		if (payrollCheckEntries == null) {
			payrollCheckEntries = SmokeUtils.getDB().getPayrollCheckEntries(this);
		}
		return payrollCheckEntries;
	}

	/**
	 * The check is saved first so that hbr.getId gives the check's id, even for a new check. Each
	 * entry then takes that id before saving itself and its hours. paidDate is passed only to the
	 * entries.
	 */
	public void setPaid(Integer payrollPeriodId, DateTime paidDate) {
		this.payrollPeriodId = payrollPeriodId;
		HBResults hbr = updateOrInsert(SmokeUtils.getDB());
		for (PayrollCheckEntry pce:getEntries().values()) {
			pce.setPayrollCheckId(hbr.getId());
			pce.setPaid(paidDate);
		}
	}

	/**
	 * Deletion stops at the first entry that fails. Entries deleted before it stay deleted, and
	 * the check row is kept.
	 */
	@Override
	public boolean delete(DatabaseAccessConnector db) {
		// entries are deleted before the check itself
		boolean success = true;
		for (PayrollCheckEntry pce:getEntries().values()) {
			success = pce.delete(db);
			if (!success) return false;
		}
		if (success) success = super.delete(db);
		return success;
	}

	
}
