/*
 * Represents one persisted record that a user processed a notification at a given time, with a
 * free-text selection, stored in table notificationProcessed. getQueryBuilder lists the columns
 * and getPreparedStatement binds values in that same order, so the two must change together.
 * createFromResultSet rebuilds an instance from a row. getMetaData and getV together describe a
 * three-column table (timestamp, user, status), where getV must emit its values in the order
 * getMetaData adds its columns.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.pos.common.Constants;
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
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class NotificationProcessed extends HBObjectDB {

	/**
	 * Derived from the class's identity hash, so it is only meaningful as an in-memory key
	 * comparing getV and getMetaData requests within one run, not as a stored value.
	 */
	public static final int MDI_BASIC = NotificationProcessed.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private Integer notificationId = null;
	private Integer userId = null;
	private DateTime dateTime = null;
	private String selection = null;

	public NotificationProcessed(Integer id, Integer notificationId, Integer userId, DateTime dateTime,
			String selection) {
		super(id);
		this.notificationId = notificationId;
		this.userId = userId;
		this.dateTime = dateTime;
		this.selection = selection;
	}

	public Integer getNotificationId() {
		return notificationId;
	}

	public Integer getUserId() {
		return userId;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public String getSelection() {
		return selection;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Only the values 1 (update) and 0 (insert) choose a statement; any other value leaves ps
		// null before the binding calls.
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if (updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0) {
			// insert and return auto increased field
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		// JDBC parameters are 1-based and follow the builder's column order: notificationId=1,
		// userId=2, dateTime=3, selection=4.
		int i = 1;
		Utils.psSetParam(ps, i++, getNotificationId());
		Utils.psSetParam(ps, i++, getUserId());
		Utils.psSetParamAsTimestamp(ps, i++, getDateTime());
		Utils.psSetParam(ps, i++, getSelection());

		if (updateOrInsert == 1) {
			// For an update the where-column id takes the fifth parameter; getId() is unboxed
			// here, so a record with a null id cannot be updated.
			ps.setInt(i++, getId());
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("notificationProcessed");
		qb.addColumn("notificationId");
		qb.addColumn("userId");
		qb.addColumn("dateTime");
		qb.addColumn("selection");

		qb.setWhereColumn("id");

		return qb;
	}

	@Override
	public String toString() {
		// Serves as the cell text for the Timestamp column, because getV places the object itself
		// first; a null dateTime throws here.
		return Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(dateTime.getMillis());
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		// Element order must match the columns t0, t1, t2 from getMetaData; any other index yields
		// an empty vector.
		if (vectorToGet == MDI_BASIC) {
			v.addElement(this);
			v.addElement(SMoKEMetaData.getUserById(userId));
			v.addElement(selection);
		}
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Timestamp</html>",
					NotificationProcessed.class, null, 0, 20);
			HBTableColumn t1 = new HBTableColumn("User", String.class, null, 0, 50);
			HBTableColumn t2 = new HBTableColumn("Status", String.class, null, 0, 140);
			// The first column holds the whole object and shows its toString.
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		// Any index other than MDI_BASIC yields no table description.
		return null;
	}

	public static NotificationProcessed createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		// rs.getInt returns 0 for SQL NULL, so missing ids arrive as 0 rather than null.
		int notificationId = rs.getInt("notificationId");
		int userId = rs.getInt("userId");
		DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		String selection = Utils.resultSetGetString(rs, "selection");

		return new NotificationProcessed(id, notificationId, userId, dateTime, selection);
	}

}
