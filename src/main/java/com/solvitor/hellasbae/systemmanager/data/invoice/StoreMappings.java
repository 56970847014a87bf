/*
 * Represents one row of the payment store mapping table, linking a mapping string to a store id,
 * and handles its database binding and table display. getQueryBuilder names the columns, and
 * getPreparedStatement binds values in that same order with the id last. createFromResultSet
 * rebuilds a row from a query result.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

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

public class StoreMappings extends HBObjectDB
{
	/**
	 * Both indexes come from the class hash code at runtime; the +1 keeps the second distinct from
	 * the first.
	 */
	public static final int MDI_BASIC = StoreMappings.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = StoreMappings.class.hashCode() + 1;

	private String mapping = null;
	private Integer storeId = null;

	public StoreMappings(Integer id, String mapping, Integer storeId)
	{
		super(id);
		this.mapping = mapping;
		this.storeId = storeId;
	}

	/**
	 * Binds mapping, then storeId, then the id, following the column and where-clause order of
	 * getQueryBuilder; reordering either side would put values into the wrong columns.
	 */
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		int i = 1;
		// action 2 only binds the id
		if(updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, mapping);
			Utils.psSetParam(ps, i++, storeId);
		}

		// The id's position follows the value parameters, or is 1 when action 2 binds only the id.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
 		return ps;
	}

	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("hbPaymentStoreMappings");

		qb.addColumn("mapping");
		qb.addColumn("storeId");

		qb.addWhereColumn("id");

		return qb;
	}

	/**
	 * The basic layout fills the three columns of getMetaData with the object, mapping and store
	 * id; the to-string-only layout gives just the object; other indexes give an empty row.
	 */
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();

		if(metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(mapping);
			v.addElement(storeId);
		}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
			v.addElement(this);

		return v;
	}

	public String toString()
	{
		return String.valueOf(id);
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", StoreMappings.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>mapping</html>", String.class, null, 2, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>storeId</html>", Integer.class, null, 0, 50);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);

		tc0.setAsObjectColumn();

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	//you must close the resultset yourself
	public static StoreMappings createFromResultSet(ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		String mapping = Utils.resultSetGetString(rs, "mapping");
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");

		// Mappings are kept upper-case in memory, so comparisons against getMapping need
		// upper-case text.
		mapping = mapping.toUpperCase();

		return new StoreMappings(id, mapping, storeId);
	}

	public String getMapping() { return mapping; }
	public Integer getStoreId() { return storeId; }

	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
}
