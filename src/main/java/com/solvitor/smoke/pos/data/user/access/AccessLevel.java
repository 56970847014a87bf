/*
 * Models an access level (numeric level, name, default maximum discount, description) and stores
 * it in the accesslevels table through HBObjectDB. Two reserved ids, ACCESS_LEVEL_NONE (0) and
 * ACCESS_LEVEL_ADMIN_USER (-1), are shown with a gray background and are never written by
 * updateOrInsert. getV and getMetaData produce a four-column row and header in the same order.
 */
package com.solvitor.smoke.pos.data.user.access;

import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

public class AccessLevel extends HBObjectDB
{
	/**
	 * Derived from the class's identity hash, so it should only be compared with this constant and
	 * can differ between runs.
	 */
	public static final int MDI_BASIC =  AccessLevel.class.hashCode();

	public static final int ACCESS_LEVEL_ADMIN_USER = -1;
	public static final int ACCESS_LEVEL_NONE = 0;
	
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	/**
	 * The default of 99 is always overwritten, since the only constructor assigns level.
	 */
	private int level = 99;
	private String name = null;
	private int maxDiscountDefault = 0;
	private String description = null;
	
	public AccessLevel(Integer id, int level, String name, int maxDiscountDefault, String description)
	{
		super(id);
		this.level = level;
		this.name = name;
		this.maxDiscountDefault = maxDiscountDefault;
		this.description = description;
	}
	
	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getMaxDiscountDefault()
	{
		return maxDiscountDefault;
	}
	
	public void setMaxDiscountDefault(int maxDiscountDefault)
	{
		this.maxDiscountDefault = maxDiscountDefault;
	}

	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	

	@Override
	public String toString() 
	{
		return getName();
	}

	@Override
	public boolean makeBackgroundGray()
	{
		// Uses the same two reserved ids that updateOrInsert refuses to persist.
		return id == 0 || id == -1;
	}
	
	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		
		// The same row is built for any index. Its order of level, this object, discount and
		// description matches columns t0 to t3 of MDI_BASIC.
		Vector<Object>v = new Vector<Object>();
		v.addElement(level);
		v.addElement(this);
		v.addElement(maxDiscountDefault);
		v.addElement(description);
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Access<br>Level</html>", Integer.class, null, 0, 50);
			HBTableColumn t1 = new HBTableColumn("Name", AccessLevel.class, null, null, 75);
			HBTableColumn t2 = new HBTableColumn("<html><center>Default<br>Max Discount</html>", Integer.class, null, 0, 75);
			HBTableColumn t3 = new HBTableColumn("Description", String.class, null, null, 500);
			t1.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.setSelectionModeSingle();
			data.setDragAndDropEnabled(true);
			data.setFontSize(12);
			return data;
		}
		
		return null;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() 
	{
		// The column list has no id, unlike AccessFunctionGroup, and id appears only in the WHERE
		// clause. getPreparedStatement binds the four values in this order.
		QueryBuilderNew qb = new QueryBuilderNew("accesslevels");
		qb.addColumn("accessLevel");
		qb.addColumn("accessName");
		qb.addColumn("maxDiscount");
		qb.addColumn("notes");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// When updateOrInsert is 2, none of the four field values are bound, and
		// setIdToPreparedSet starts at parameter 1.
		if (updateOrInsert != 2)
		{
			ps.setInt(i++, this.getLevel());
			ps.setString(i++, this.getName());
			ps.setInt(i++, this.getMaxDiscountDefault());
			ps.setString(i++, this.getDescription());
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		// For the reserved ids 0 and -1, no database call is made and an HBResults built with the
		// id and two false flags is returned. A null id, or any other id, goes to the normal
		// HBObjectDB path.
		if (this.getId() != null && (this.getId().equals(AccessLevel.ACCESS_LEVEL_NONE) || this.getId().equals(AccessLevel.ACCESS_LEVEL_ADMIN_USER)))
		{
			return new HBResults(this.getId(), false, false);
		}
		else
		{
			return super.updateOrInsert(db);
		}
	}
	
	
}
