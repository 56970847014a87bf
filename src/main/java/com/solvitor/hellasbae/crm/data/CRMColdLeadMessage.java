/*
 * Maps a message record (sent time, subject, body and notes) to rows of the crmColdLeadMessage
 * table and to a single-selection table view. createFromResultSet reads a row by column name.
 * getPreparedStatement binds the four values in the order getQueryBuilder lists the columns and
 * then binds the id. getV and getMetaData must keep the same five-column order for display.
 */
package com.solvitor.hellasbae.crm.data;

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

public class CRMColdLeadMessage extends HBObjectDB
{
	/**
	 * The keys come from the class's identity hash code, so they are only meaningful within one
	 * JVM run; the +1 keeps the two keys apart.
	 */
	public static final int MDI_BASIC = CRMColdLeadMessage.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CRMColdLeadMessage.class.hashCode() + 1;

	private DateTime sent = null;
	private String subject = null;
	private String message = null;
	private String notes = null;

	public CRMColdLeadMessage(Integer id, DateTime sent, String subject, String message, String notes)
	{
		super(id);
		this.sent = sent;
		this.subject = subject;
		this.message = message;
		this.notes = notes;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		// Set all the values, order is important, last value is id
		// For type 2 only the id is set.
		int i = 1;
		// With the four values bound, the id lands at index 5; in mode 2 only the id is bound, at
		// index 1.
		if (updateOrInsert != 2)
		{
			// sent is written as a timestamp, and createFromResultSet reads it back the same way
			// with resultSetGetDateTimeFromTimestamp.
			Utils.psSetParamAsTimestamp(ps, i++, sent);
			Utils.psSetParam(ps, i++, subject);
			Utils.psSetParam(ps, i++, message);
			Utils.psSetParam(ps, i++, notes);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("crmColdLeadMessage");
		qb.addColumn("sent");
		qb.addColumn("subject");
		qb.addColumn("message");
		qb.addColumn("notes");
		qb.addWhereColumn("id");

		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		// The elements match tc0 to tc4 in order. MDI_BASIC_TO_STRING_ONLY gives only the message
		// itself, and any other index gives an empty vector.
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(sent);
			v.addElement(subject);
			v.addElement(message);
			v.addElement(notes);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString()
	{
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// object table
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CRMColdLeadMessage.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>sent</html>", DateTime.class, 70, 2, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>subject</html>", String.class, null, 2, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>message</html>", String.class, null, 2, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>notes</html>", String.class, null, 2, 50);

		// All five columns are added whatever metaDataIndex is; the index is only handed to the
		// HBTableMetaData constructor.
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);

		// set the table properties
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static CRMColdLeadMessage createFromResultSet(ResultSet rs) throws SQLException
	{
		// rs.getInt returns 0 for a SQL NULL id, which then becomes the boxed id of the new
		// object.
		int id = rs.getInt("id");
		DateTime sent = Utils.resultSetGetDateTimeFromTimestamp(rs, "sent");
		String subject = Utils.resultSetGetString(rs, "subject");
		String message = Utils.resultSetGetString(rs, "message");
		String notes = Utils.resultSetGetString(rs, "notes");
		return new CRMColdLeadMessage(id, sent, subject, message, notes);
	}
}
