/*
 * Holds one row of crmColdLeadMessageToContact, pairing a lead id with a message id.
 * createFromResultSet reads both ids by column name. getPreparedStatement binds them in the order
 * getQueryBuilder lists them and then binds the row's own id. Nothing shown here checks that
 * either id refers to an existing lead or message.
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

public class CRMColdLeadMessageToContact extends HBObjectDB
{
	public static final int MDI_BASIC = CRMColdLeadMessageToContact.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CRMColdLeadMessageToContact.class.hashCode() + 1;

	/**
	 * Both links are plain Integer ids, not loaded objects, and may be null; they are passed to
	 * psSetParam and shown in the table as they are.
	 */
	private Integer crmColdLeadId = null;
	private Integer crmColdLeadMessageId = null;

	public CRMColdLeadMessageToContact(Integer id, Integer crmColdLeadId, Integer crmColdLeadMessageId)
	{
		super(id);
		this.crmColdLeadId = crmColdLeadId;
		this.crmColdLeadMessageId = crmColdLeadMessageId;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		// Set all the values, order is important, last value is id
		// For type 2 only the id is set.
		int i = 1;
		// With the two ids bound, the row id goes at index 3; in mode 2 it goes at index 1.
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, crmColdLeadId);
			Utils.psSetParam(ps, i++, crmColdLeadMessageId);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// The column order must match the binds in getPreparedStatement, with id last as the where
		// column.
		QueryBuilderNew qb = new QueryBuilderNew("crmColdLeadMessageToContact");
		qb.addColumn("crmColdLeadId");
		qb.addColumn("crmColdLeadMessageId");
		qb.addWhereColumn("id");

		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		// The elements match tc0, tc1 and tc2 in order; any index other than the two keys gives an
		// empty vector.
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(crmColdLeadId);
			v.addElement(crmColdLeadMessageId);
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
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CRMColdLeadMessageToContact.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>crmColdLeadId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>crmColdLeadMessageId</html>", Integer.class, null, 0, 50);

		// All three columns are added whatever metaDataIndex is.
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);

		// set the table properties
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static CRMColdLeadMessageToContact createFromResultSet(ResultSet rs) throws SQLException
	{
		// A SQL NULL id reads as 0 here, while the two link ids go through resultSetGetInteger.
		int id = rs.getInt("id");
		Integer crmColdLeadId = Utils.resultSetGetInteger(rs, "crmColdLeadId");
		Integer crmColdLeadMessageId = Utils.resultSetGetInteger(rs, "crmColdLeadMessageId");
		return new CRMColdLeadMessageToContact(id, crmColdLeadId, crmColdLeadMessageId);
	}
}
