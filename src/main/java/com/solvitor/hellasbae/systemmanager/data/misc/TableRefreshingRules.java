/*
 * Maps one row of the tablerefreshingrules table, holding a table name, an action string and an
 * order index, to and from JDBC and onto a Swing table. createFromResultSet builds an instance
 * from a row, getPreparedStatement binds its fields in the order getQueryBuilder lists the
 * columns, and getV fills one row for the table whose columns getMetaData defines. isDoNothing and
 * isTruncate test the action string against two marker values.
 */
package com.solvitor.hellasbae.systemmanager.data.misc;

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

public class TableRefreshingRules extends HBObjectDB {
	/**
	 * Both indexes come from the class object's hash code, so they are compared only to each
	 * other; the second is one higher and selects a row that holds just the object.
	 */
	public final static int MDI_BASIC, MDI_BASIC_TO_STRING_ONLY;
	static {
		MDI_BASIC = TableRefreshingRules.class.hashCode();
		MDI_BASIC_TO_STRING_ONLY = MDI_BASIC + 1;
	}

	private String tableName = null;
	private String action = null;
	private Integer orderIndex = null;

	public TableRefreshingRules(Integer id, String tableName, String action, Integer orderIndex) {
		super(id);
		this.tableName = tableName;
		this.action = action;
		this.orderIndex = orderIndex;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		// Example: an update binds tableName, action and orderIndex at 1 to 3 and passes index 4
		// on for the id, while a delete skips the fields and passes index 1.
		int i = 1;
		// 2 = delete, which only needs the id
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, tableName);
			Utils.psSetParam(ps, i++, action);
			Utils.psSetParam(ps, i++, orderIndex);
		}

		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("tablerefreshingrules");
		qb.addColumn("tableName");
		qb.addColumn("action");
		qb.addColumn("orderIndex");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		// Element order must match the four columns in getMetaData; the first cell holds the
		// object itself, whose toString gives the id.
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(tableName);
			v.addElement(action);
			v.addElement(orderIndex);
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

		// Column 0 is typed as this class and marked as the object column below, pairing with the
		// object that getV puts in the first cell.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", TableRefreshingRules.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>tableName</html>", String.class, null, 2, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>action</html>", String.class, null, 2, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>orderIndex</html>", Integer.class, null, 0, 50);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);

		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	public static TableRefreshingRules createFromResultSet(ResultSet rs) throws SQLException {
		// getInt returns 0 when the id column is SQL NULL, so id is never null here.
		int id = rs.getInt("id");
		String tableName = Utils.resultSetGetString(rs, "tableName");
		String action = Utils.resultSetGetString(rs, "action");
		Integer orderIndex = Utils.resultSetGetInteger(rs, "orderIndex");

		return new TableRefreshingRules(id, tableName, action, orderIndex);
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}
	
	public boolean isDoNothing() {
		// Both checks call equals on action, so a rule with a null action throws
		// NullPointerException here rather than returning false.
		return action.equals("<DO NOTHING>");
	}
	
	public boolean isTruncate() {
		return action.equals("<TRUNCATE>");
	}

}
