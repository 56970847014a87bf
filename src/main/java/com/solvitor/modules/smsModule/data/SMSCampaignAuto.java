/*
 * Maps a row of the smscampaignauto table, holding an id, a sent date and an integer type, and
 * supplies the parameters for its insert, update and delete statements. Two layout keys exist:
 * MDI_BASIC shows id, sent and type, while MDI_BASIC_TO_STRING_ONLY shows only the id. getV and
 * getMetaData must add matching columns in the same order for each key.
 */
package com.solvitor.modules.smsModule.data;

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

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class SMSCampaignAuto extends HBObjectDB {

	public static final int MDI_BASIC = SMSCampaignAuto.class.hashCode();

	/**
	 * Set one above MDI_BASIC so the two layout keys differ.
	 */
	public static final int MDI_BASIC_TO_STRING_ONLY = SMSCampaignAuto.class.hashCode() + 1;

	private DateTime sent = null;
	private Integer type = null;

	public SMSCampaignAuto(Integer id, DateTime sent, Integer type) {
		super(id);

		this.sent = sent;
		this.type = type;

	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.components.HBObjectDB#getPreparedStatement(java.sql.Connection, int) */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Values are bound in getQueryBuilder order, sent then type, and the id goes at the next
		// index through setIdToPreparedSet; for a delete that index is 1.
		PreparedStatement ps = this.buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// 2 is a delete, which only needs the id
		if (updateOrInsert != 2) {
			//sent
			Utils.psSetParamAsDate(ps, i++, sent);
			Utils.psSetParam(ps, i++, type);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.components.HBObjectDB#getQueryBuilder() */
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("smscampaignauto");
		qb.addColumn("sent");
		qb.addColumn("type");
		qb.addWhereColumn("id");
		return qb;
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.components.HBObjectDB#getV(int)
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(sent);
			v.addElement(type);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			// Only the object itself, whose toString is the id, to fill the single id column.
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString() {
		// The id column carries the object itself and shows this text.
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		// MDI_BASIC_TO_STRING_ONLY gets only the id column, matching the single element from
		// getV.
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		final HBTableColumn idColumn = new HBTableColumn(
				"<html><center>&nbsp;<br>Id</html>",
				SMSCampaignAuto.class,
				null,
				JLabel.CENTER,
				50);

		final HBTableColumn sentColumn = new HBTableColumn(
				"<html><center>sent</html>",
				DateTime.class,
				67,
				JLabel.LEFT,
				50);

		final HBTableColumn typeColumn = new HBTableColumn(
				"<html><center>type</html>",
				Integer.class,
				null,
				JLabel.CENTER,
				50);

		data.addColumn(idColumn);
		// Every index other than MDI_BASIC_TO_STRING_ONLY gets all three columns.
		if (metaDataIndex != MDI_BASIC_TO_STRING_ONLY) {
			data.addColumn(sentColumn);
			data.addColumn(typeColumn);
		}

		idColumn.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static SMSCampaignAuto createFromResultSet(ResultSet rs) throws SQLException {

		// rs.getInt returns 0 for a SQL NULL, so the id built here is never null.
		final int id = rs.getInt("id");
		// Read from a date value, matching the date binding used by getPreparedStatement when
		// saving.
		final DateTime sent = Utils.resultSetGetDateTimeFromDate(rs, "sent");
		final Integer type = Utils.resultSetGetInteger(rs, "type");
		return new SMSCampaignAuto(id, sent, type);

	}

}
