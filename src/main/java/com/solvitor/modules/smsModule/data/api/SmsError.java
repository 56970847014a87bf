/*
 * Holds one error record tied to a sent SMS by its id, with an info text and a resolved flag,
 * stored as a row of table smserror. getQueryBuilder names the three columns with id as the key,
 * and getPreparedStatement binds them in that order. createFromResultSet rebuilds an object from a
 * row. getV and getMetaData feed the same values to a single-selection Swing table.
 */
package com.solvitor.modules.smsModule.data.api;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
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

public class SmsError extends HBObjectDB
{	
	/**
	 * Values come from the class's hash code rather than fixed literals, and the +1 keeps the two
	 * indexes distinct.
	 */
	public static final int MDI_BASIC = SmsError.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = SmsError.class.hashCode()+1;
	
	private Integer smssentid = null;
	private String info = null;
	private boolean resolved = false;
	
	public SmsError(Integer id, Integer smssentid, String info, boolean resolved)
	{
		super(id);
		this.smssentid = smssentid;
		this.info = info;
		this.resolved = resolved;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i=1;		
		// Mode 2 binds only the id, at position 1. Otherwise smssentid, info and resolved take
		// positions 1 to 3 in getQueryBuilder's column order, and the id goes to 4.
		if (updateOrInsert!=2)
		{
			Utils.psSetParam(ps, i++, smssentid);
			Utils.psSetParam(ps, i++, info);
			Utils.psSetParam(ps, i++, resolved);
		}		
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}
	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("smserror");		
		qb.addColumn("smssentid");
		qb.addColumn("info");
		qb.addColumn("resolved");
		qb.addWhereColumn("id");
		return qb;
	}
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		// The object comes first to fill the Id column, and the rest follow the column order of
		// getMetaData; an unknown index gives an empty vector.
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex==MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(smssentid);
			v.addElement(info);
			v.addElement(new HBBoolean(resolved));
		}
		else if (metaDataIndex==MDI_BASIC_TO_STRING_ONLY)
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
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", SmsError.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>smssentid</html>", Integer.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>info</html>", String.class, null, 2, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>resolved</html>", HBBoolean.class, null, 0, 50);
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	public static SmsError createFromResultSet(ResultSet rs) throws SQLException
	{
		// A NULL id reads as 0 and a NULL resolved as false, while a NULL smssentid or info stays
		// null.
		int id = rs.getInt("id");
		Integer smssentid = Utils.resultSetGetInteger(rs, "smssentid");
		String info = Utils.resultSetGetString(rs, "info");
		boolean resolved = Utils.resultSetGetBooleanFalseIfNull(rs, "resolved");
		return new SmsError(id, smssentid, info, resolved);
	}	
}
