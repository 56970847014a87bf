/*
 * A factory record with a name, a location and a description. It is shown as a three-column table
 * and saved through a prepared statement. getQueryBuilder names the columns, and
 * getPreparedStatement binds the values in that same order. A factory with a negative id counts as
 * a system factory and is drawn with a gray background.
 */
package com.solvitor.smoke.pos.data.item;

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

public class Factory extends HBObjectDB
{
	/**
	 * The table layout key is the class hash code. getV and getTableMetaData only return content
	 * when they are given this same value.
	 */
	public static final int MDI_BASIC = Factory.class.hashCode();
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private String name = null;
	private String location = null;
	private String description = null;

	public Factory(Integer id, String name, String location, String description)
	{
		super(id);
		this.name = name;
		this.location = location;
		this.description = description;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();

		if (metaDataIndex == MDI_BASIC)
		{
			// The object itself fills the Name column, whose text comes from toString.
			v.addElement(this);
			v.addElement(location);
			v.addElement(description);
		}
		return v;
	}

	public String toString()
	{
		return name;
	}

	public boolean isSystemFactory()
	{
		// Depends on id being set; a factory that has not been saved yet and has a null id would
		// fail when unboxed here.
		return id < 0;
	}

	@Override
	public boolean makeBackgroundGray()
	{
		return isSystemFactory();
	}

	public static HBTableMetaData getTableMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("<html><center>Name</html>", Factory.class, null, null, 500);
			HBTableColumn t1 = new HBTableColumn("<html><center>Location</html>", String.class, null, null, 300);
			HBTableColumn t2 = new HBTableColumn("<html><center>Description</html>", String.class, null, null, 200);

			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			data.setFontSize(20);
			return data;
		}
		return null;
	}

	// updateOrInsert: 1 = update, 0 = insert
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;

		if (updateOrInsert == 1)
		{
			// The update statement uses the where column "id", so the id is bound after the three
			// data columns.
			ps = db.prepareStatement(this.getQueryBuilder().getUpdateStatement());
		}
		else if (updateOrInsert == 0)
		{
			// Asks the driver to return the generated keys, so the new row's id can be read after
			// the insert.
			ps = db.prepareStatement(this.getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		int i = 1;
		// The order must match addColumn in getQueryBuilder: name, location, description.
		Utils.psSetParam(ps, i++, name);
		Utils.psSetParam(ps, i++, location);
		Utils.psSetParam(ps, i++, description);

		if (updateOrInsert == 1)
			ps.setInt(i++, getId());

		return ps;
	}

	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("factory");
		qb.addColumn("name");
		qb.addColumn("location");
		qb.addColumn("description");

		qb.setWhereColumn("id");
		return qb;
	}

	public static Factory createFromResultSet(ResultSet rs) throws SQLException
	{
		// JDBC getInt returns 0 for SQL NULL, so a missing id becomes 0 and not null.
		int id = rs.getInt("id");
		String name = Utils.resultSetGetString(rs, "name");
		String location = Utils.resultSetGetString(rs, "location");
		String description = Utils.resultSetGetString(rs, "description");

		return new Factory(id, name, location, description);
	}

}
