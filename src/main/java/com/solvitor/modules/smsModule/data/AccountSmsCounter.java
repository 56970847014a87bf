/*
 * Maps one row of the accountsmscounter table, keyed by id, to a phone number with two message
 * counters, and back. createFromResultSet reads a row and getQueryBuilder names the columns.
 * getPreparedStatement binds values in that same column order, so the two must change together.
 * getMetaData and getV describe a matching four-column table. incrementAndCheck advances both
 * counters, passes the object to the inherited updateOrInsert and reports when the short counter
 * reaches five.
 */
package com.solvitor.modules.smsModule.data;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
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

public class AccountSmsCounter extends HBObjectDB {
	/**
	 * Both indexes come from the class hash code, which can differ between runs, so compare them
	 * only against these constants; the +1 keeps the two distinct.
	 */
	public static final int MDI_BASIC = AccountSmsCounter.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = AccountSmsCounter.class.hashCode() + 1;

	private Long phoneNumber = null;
	private Integer sinceLastStopHelp = null;
	private Integer total = null;

	public AccountSmsCounter(Integer id, Long phoneNumber, Integer sinceLastStopHelp, Integer total) {
		super(id);
		this.phoneNumber = phoneNumber;
		this.sinceLastStopHelp = sinceLastStopHelp;
		this.total = total;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Except in mode 2, the three data columns bind to parameters 1 to 3 and the id to 4; mode
		// 2 binds only the id, at parameter 1.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, phoneNumber);
			Utils.psSetParam(ps, i++, sinceLastStopHelp);
			Utils.psSetParam(ps, i++, total);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("accountsmscounter");
		qb.addColumn("phoneNumber");
		qb.addColumn("sinceLastStopHelp");
		qb.addColumn("total");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Cells follow getMetaData's column order, with the object first (shown as its id through
		// toString); any unknown index gives an empty vector.
		Vector<Object> v = new Vector<>();
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(phoneNumber);
			v.addElement(sinceLastStopHelp);
			v.addElement(total);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", AccountSmsCounter.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>phoneNumber</html>", Long.class, null, 2, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>sinceLastStopHelp</html>", Integer.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>total</html>", Integer.class, null, 0, 50);
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static AccountSmsCounter createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		Long phoneNumber = Utils.resultSetGetLong(rs, "phoneNumber");
		Integer sinceLastStopHelp = Utils.resultSetGetInteger(rs, "sinceLastStopHelp");
		Integer total = Utils.resultSetGetInteger(rs, "total");
		return new AccountSmsCounter(id, phoneNumber, sinceLastStopHelp, total);
	}

	// Returns true on every fifth message, then restarts the count.
	public boolean incrementAndCheck(DatabaseAccessConnector db) {
		boolean needed = false;
		Integer sinceLastStopHelp = this.sinceLastStopHelp;
		// The ++ unboxes, so a null counter throws NullPointerException. From 4 the short count
		// reaches 5, resets to 0 and true is returned; from 3 it becomes 4 and false is returned.
		// The total never resets.
		this.sinceLastStopHelp++;
		Integer total = this.total;
		this.total++;
		if (this.sinceLastStopHelp >= 5) {
			this.sinceLastStopHelp = 0;
			needed = true;
		}
		// This runs on every call, whether or not the short count was reset.
		updateOrInsert(db);
		return needed;
	}
}
