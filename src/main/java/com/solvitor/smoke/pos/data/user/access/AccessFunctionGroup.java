/*
 * Holds an access function group and persists it as a row of the accessfunctiongroups table
 * through HBObjectDB. getQueryBuilder names the columns, and getPreparedStatement binds values in
 * that same order before HBObjectDB adds the id. The group's functions are attached from outside
 * with setAccessFunctions. For display, the class gives a one-column, single-selection table whose
 * cell is the group itself.
 */
package com.solvitor.smoke.pos.data.user.access;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

public class AccessFunctionGroup extends HBObjectDB
{
	/**
	 * Comes from the class's identity hash, so it should only be compared against this constant
	 * and can differ between runs.
	 */
	public static final int MDI_BASIC =  AccessFunctionGroup.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	private String groupName = null;
	private String groupDescription = null;
	private int displayOrder = 0;
	/**
	 * Null until setAccessFunctions is called. The getter returns this same map, so changes made
	 * through it affect the group.
	 */
	private LinkedHashMap<Integer,AccessFunction> accessFunctions = null;
	
	public AccessFunctionGroup(Integer id, String groupName, String groupDescription, int displayOrder) 
	{
		super(id);
		this.groupName = groupName;
		this.groupDescription = groupDescription;
		this.displayOrder = displayOrder;
	}

	public void setAccessFunctions(LinkedHashMap<Integer,AccessFunction> functions)
	{
		this.accessFunctions = functions;
	}

	public LinkedHashMap<Integer,AccessFunction> getAccessFunctions()
	{
		return this.accessFunctions;
	}

	public String getGroupName() 
	{
		return groupName;
	}

	public void setGroupName(String groupName) 
	{
		this.groupName = groupName;
	}

	public String getGroupDescription() 
	{
		return groupDescription;
	}

	public void setGroupDescription(String groupDescription) 
	{
		this.groupDescription = groupDescription;
	}

	public void setDisplayOrder(int displayOrder)
	{
		this.displayOrder = displayOrder;
	}

	public int getDisplayOrder()
	{
		return this.displayOrder;
	}
	
	@Override
	public String toString() 
	{
		return this.groupName;
	}
	
	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		// Returns the same one-element row whatever index is passed, matching the single column of
		// MDI_BASIC.
		Vector<Object>v = new Vector<Object>();
		v.addElement(this);
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("Group Name", AccessFunctionGroup.class, null, null, 100);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.setSelectionModeSingle();
			data.setFontSize(12);
			return data;
		}
		
		return null;
	}
	
	/**
	 * The parameter order must follow getQueryBuilder's columns: id, groupName, groupDescription,
	 * displayOrder. setIdToPreparedSet then binds the id from position 5 onward according to
	 * updateOrInsert. The id is an Integer, so it goes through Utils.psSetParam, while the other
	 * values use typed setters.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		Utils.psSetParam(ps, i++, this.getId());
		ps.setString(i++, this.getGroupName());
		ps.setString(i++, this.getGroupDescription());
		ps.setInt(i++, this.getDisplayOrder());
		super.setIdToPreparedSet(ps, i, updateOrInsert); 
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("accessfunctiongroups");
		qb.addColumn("id");
		qb.addColumn("groupName");
		qb.addColumn("groupDescription");
		qb.addColumn("displayOrder");
		qb.setWhereColumn("id");
		return qb;
	}

}
