/*
 * Records one checklist event: when it was processed (datetime), the day it belongs to (date), the
 * day-of-week and open/close labels, the employee and an action such as IGNORED or ACCEPTED. Rows
 * live in table CheckListHistory. getQueryBuilder defines the column order that
 * getPreparedStatement binds in, and mode 2 binds only the id. createFromResultSet reads a row
 * back. getMetaData defines seven display columns that getV fills in the same order, the first
 * holding the object itself in a hidden column.
 */
package com.solvitor.smoke.pos.data.misc.checklist;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class CheckListHistory extends HBObjectDB {

	private DateTime datetime = null;
	private DateTime date = null;
	private String dow = null;
	private String openClose = null;
	private Integer employeeId = null;
	private String action = null;

	public static final int MDI_BASIC = CheckListHistory.class.hashCode();
	/**
	 * Offset by one from MDI_BASIC so the two requests stay distinct; this index yields a vector
	 * with just the object.
	 */
	public static final int MDI_BASIC_TO_STRING_ONLY = CheckListHistory.class.hashCode() + 1;
	/**
	 * Values stored in the action column; isIgnored tests against IGNORED.
	 */
	public static final String IGNORED = "IGNORED";
	public static final String PROACTIVE = "PROACTIVE";
	public static final String ACCEPTED = "ACCEPTED";
	public static final String AUTOMATIC_AT_OPEN_DRAWER = "AUTOMATIC AT OPEN DRAWER";

	public CheckListHistory(Integer id, DateTime datetime, DateTime date, String dow, String openClose,
			Integer employeeId, String action) {
		super(id);
		this.datetime = datetime;
		this.date = date;
		this.dow = dow;
		this.openClose = openClose;
		this.employeeId = employeeId;
		this.action = action;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		// Parameters start at 1; after the six columns the id index handed on is 7, while for
		// delete it stays 1.
		int i = 1;
		// 2 = delete, which only needs the id
		if (updateOrInsert != 2) {
			// datetime is bound as a full timestamp, while date is bound as a date so only the day
			// is stored.
			Utils.psSetParamAsTimestamp(ps, i++, datetime);
			Utils.psSetParamAsDate(ps, i++, date);
			Utils.psSetParam(ps, i++, dow);
			Utils.psSetParam(ps, i++, openClose);
			Utils.psSetParam(ps, i++, employeeId);
			Utils.psSetParam(ps, i++, action);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("CheckListHistory");
		qb.addColumn("datetime");
		qb.addColumn("date");
		qb.addColumn("dow");
		qb.addColumn("openClose");
		qb.addColumn("employeeId");
		qb.addColumn("action");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			// Values are added in the order of columns tc0 to tc6; day-of-week and open/close
			// labels pass through capatalizeFirstLetter for display.
			v.addElement(Utils.capatalizeFirstLetter(dow));
			v.addElement(date);
			v.addElement(Utils.capatalizeFirstLetter(openClose));
			v.addElement(datetime);
			v.addElement(SMoKEMetaData.getUserById(employeeId));
			v.addElement(action);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString() {
		// Shown in the hidden first column, which carries the row's object.
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		// The index is stored but not checked, so every index gets the same seven columns.
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CheckListHistory.class, null,
				0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Day<br>of Week</html>", String.class, null,
				2, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Date</html>", DateTime.class,
				67, 0, 100);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Open<br>Close</html>", String.class, null, 0,
				50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>Processed<br>On</html>", DateTime.class,
				70, 2, 200);
		HBTableColumn tc5 = new HBTableColumn("<html><center>Employee</html>", Integer.class, null, 0,
				200);
		HBTableColumn tc6 = new HBTableColumn("<html><center>Action</html>", String.class, null, 0,
				50);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);

		// The id column is hidden from view yet stays the object column, so the row's record can
		// still be reached.
		tc0.setHidden();
		tc0.setAsObjectColumn();

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static CheckListHistory createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		DateTime datetime = Utils.resultSetGetDateTimeFromTimestamp(rs, "datetime");
		// date is read as a date and datetime as a timestamp, matching how they are written.
		DateTime date = Utils.resultSetGetDateTimeFromDate(rs, "date");
		String dow = Utils.resultSetGetString(rs, "dow");
		String openClose = Utils.resultSetGetString(rs, "openClose");
		// The id uses rs.getInt, so an SQL NULL there becomes 0.
		Integer employeeId = Utils.resultSetGetInteger(rs, "employeeId");
		String action = Utils.resultSetGetString(rs, "action");
		return new CheckListHistory(id, datetime, date, dow, openClose, employeeId, action);
	}

	public boolean isIgnored() {
		// A record whose action is null throws NullPointerException here.
		return action.equals(IGNORED);
	}

	public Integer getUserId() {
		return employeeId;
	}
}
