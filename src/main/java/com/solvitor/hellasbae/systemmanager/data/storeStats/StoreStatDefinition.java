/*
 * Holds one statistic definition, made of a name, an optional SQL query and a return type code,
 * persisted to the storestatdefinitions table. It also acts as an in-memory accumulator of values
 * gathered from stores. getQueryBuilder lists four columns plus an id where clause, and
 * getPreparedStatement binds parameters in that same order, so the two must change together.
 * appendValue keeps a count, a total and an integer average current, which getCSV and toString
 * report.
 */
package com.solvitor.hellasbae.systemmanager.data.storeStats;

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
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class StoreStatDefinition extends HBObjectDB
{
	public static final int	MDI_BASIC				= StoreStatDefinition.class.hashCode();
	public static final int	MDI_BASIC_TO_STRING_ONLY	= StoreStatDefinition.class.hashCode() + 1;
	
	private String			name					= null;
	private String			sqlQuery				= null;
	private Integer			returnType				= null;
	private Boolean			active					= true;
	
	/**
	 * This accumulation state lives only in memory and is not among the persisted columns.
	 */
	private ArrayList<Integer> values = new ArrayList<>();
	private Integer valueTotal = 0;
	private Integer valueAverage = 0;
	
	public StoreStatDefinition(Integer id)
	{
		super(id);
		// Used for stat keys with no loaded definition; it has no query, so isQuery returns false
		// for it.
		this.name = "<UNKNOWN>";
	}
	
	public StoreStatDefinition(Integer id, String name, String sqlQuery, Integer returnType, Boolean active)
	{
		super(id);
		this.name = name;
		this.sqlQuery = sqlQuery;
		this.returnType = returnType;
		this.active = active;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert);
		
		int i = 1;
		// When updateOrInsert is 2 only the id is bound, at position 1; otherwise the four fields
		// take positions 1 to 4 and the id follows at 5, matching the column order in
		// getQueryBuilder.
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, this.name);
			Utils.psSetParam(ps, i++, this.sqlQuery);
			Utils.psSetParam(ps, i++, this.returnType);
			Utils.psSetParam(ps, i++, this.active);
		}
		
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("storestatdefinitions");
		qb.addColumn("name");
		qb.addColumn("sqlQuery");
		qb.addColumn("returnType");
		qb.addColumn("active");
		
		qb.addWhereColumn("id");
		return qb;
	}
	
	@Override
	public Vector<Object> getV(final int metaDataIndex)
	{
		Vector<Object> v = new Vector<>();
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(this.name);
			v.addElement(this.sqlQuery);
			v.addElement(this.returnType);
			v.addElement(this.active);
		}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}
		return v;
	}
	
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData(final HBUser user, final CallbackHBTable callback, final int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		// Columns follow the order getV uses for MDI_BASIC; the first column holds the row object
		// itself, shown through toString.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", StoreStatDefinition.class, null, Integer.valueOf(0), 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>name</html>", String.class, null, Integer.valueOf(2), 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>sqlquery</html>", String.class, null, Integer.valueOf(2), 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>returnType</html>", Integer.class, null, Integer.valueOf(0), 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>active</html>", Boolean.class, null, Integer.valueOf(0), 50);
		
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		tc0.setAsObjectColumn();
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	/**
	 * The id is read with ResultSet.getInt, which yields 0 for a SQL NULL, while the other columns
	 * go through the Utils helpers.
	 */
	public static StoreStatDefinition createFromResultSet(final ResultSet rs) throws SQLException
	{
		final int id = rs.getInt("id");
		final String name = Utils.resultSetGetString(rs, "name");
		final String sqlquery = Utils.resultSetGetString(rs, "sqlquery");
		final Integer returnType = Utils.resultSetGetInteger(rs, "returnType");
		final Boolean active = Utils.resultSetGetBoolean(rs, "active");
		
		return new StoreStatDefinition(id, name, sqlquery, returnType, active);
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public String getSqlQuery()
	{
		return this.sqlQuery;
	}
	
	public Integer getReturnType()
	{
		return this.returnType;
	}
	
	public Boolean getActive()
	{
		return this.active;
	}
	
	public void appendValue(int newValue)
	{
		this.values.add(newValue);
		this.valueTotal += newValue;
		// The average is integer division over all values so far, so it is truncated: values 3 and
		// 4 give total 7, count 2 and average 3.
		this.valueAverage = this.valueTotal/this.values.size();
	}
	
	public String getCSV()
	{
		// One CSV line in the order name, count, total, average, ending in CRLF to line up with
		// the header row StoreStatTotals writes.
		return this.name + ","+this.values.size()+","+this.valueTotal+ ","+ this.valueAverage+"\r\n";
	}
	
	@Override
	public String toString()
	{
		return this.name+" -> Reporing Stores = "+this.values.size()+" | Total = "+this.valueTotal+" | Average = "+this.valueAverage;
	}

	public boolean isQuery()
	{
		// Only a null sqlQuery makes this false; TaskForStoreStats still routes ids 15 and 16 away
		// from running the query.
		return this.sqlQuery != null;
	}
	
}
