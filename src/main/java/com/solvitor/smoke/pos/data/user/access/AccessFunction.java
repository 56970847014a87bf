/*
 * Represents one access function, a named permission, together with a per-access-level map of
 * HBAccess flags, and turns it into table rows for three table layouts. getMetaData builds the
 * columns and getV builds the matching row for the same index. In the VECTOR_ACCESS_FUNCTIONS and
 * VECTOR_ACCESS_FUNCTIONS_ONLY_ONE_ACCESS_LEVEL rows, getV also records in map which table column
 * belongs to which access level id. toggleAccessByColumn relies on that mapping, so a row must be
 * built before its cells are toggled. Each toggle is pushed to SystemAccess as an add or a remove.
 */
package com.solvitor.smoke.pos.data.user.access;

import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class AccessFunction extends HBObject
{
	/**
	 * The three row/table indexes come from the class's identity hash, so they can differ between
	 * runs. They are distinct from each other only by their +1, +2 and +3 offsets.
	 */
	public static final int VECTOR_ACCESS_FUNCTIONS =  AccessFunction.class.hashCode()+1;
	public static final int VECTOR_ACCESS_FUNCTIONS_ONLY_ONE_ACCESS_LEVEL =  AccessFunction.class.hashCode()+2;
	public static final int VECTOR_ACCESS_FUNCTIONS_NAME_SYSTEM_NAME_DESCRIPTION =  AccessFunction.class.hashCode()+3;
	
	private int accessFunctionGroupId = -1; 
	private String name = null; 
	private String systemName = null; 
	private String description = null;
	private int displayOrder = 0;
	/**
	 * Keyed by access level id. The constructors always seed key -1, which is the value of
	 * AccessLevel.ACCESS_LEVEL_ADMIN_USER, and getV fills in any other level it meets.
	 */
	private HashMap<Integer,HBAccess> access;
	/**
	 * Maps a 1-based table column index to an access level id. It is rebuilt by each getV call for
	 * the two access layouts and read by toggleAccessByColumn.
	 */
	private HashMap<Integer,Integer> map;
	/**
	 * Must be set before getV or getMetaData is used with
	 * VECTOR_ACCESS_FUNCTIONS_ONLY_ONE_ACCESS_LEVEL, because both read its access level.
	 */
	private HBUser userToShow = null;
	
	public AccessFunction(Integer functionId, int accessFunctionGroupId, String name, String systemName, String description, int displayOrder)
	{
		super(functionId);
		access = new HashMap<Integer,HBAccess>();
		map = new HashMap<Integer,Integer>();
		this.accessFunctionGroupId = accessFunctionGroupId;
		this.name = name;
		this.systemName = systemName;
		this.description = description;
		this.displayOrder = displayOrder;
		this.addAccessByLevel(-1);
	}
	
	public AccessFunction(int accessFunctionGroupId)
	{
		super(null);
		access = new HashMap<Integer,HBAccess>();
		map = new HashMap<Integer,Integer>();
		this.accessFunctionGroupId = accessFunctionGroupId;
		this.displayOrder = 0;
		this.addAccessByLevel(-1);
	}
	
	@Override
	public int getBasicMetaDataIndex()
	{
		return VECTOR_ACCESS_FUNCTIONS;
	}
	
	public int getAccessFunctionGroupId()
	{
		return this.accessFunctionGroupId;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public String getSystemName()
	{
		return this.systemName;
	}
	
	public String getDescription()
	{
		return this.description;
	}
	
	public int getDisplayOrder()
	{
		return this.displayOrder;
	}

	public void setDisplayOrder(int displayOrder)
	{
		this.displayOrder = displayOrder;
	}
	
	public void setAccessFunctionGroupId(int accessFunctionGroupId)
	{
		this.accessFunctionGroupId = accessFunctionGroupId;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setSystemName(String systemName)
	{
		this.systemName = systemName;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * Puts a fresh HBAccess for the level, replacing any existing entry for that level.
	 */
	public void addAccessByLevel(int accessLevel)
	{
		this.access.put(accessLevel, new HBAccess());
	}
	
	public void removeAccessByLevel(int accessLevel)
	{
		this.access.remove(accessLevel);
	}
	
	@Override
	public String toString() 
	{	
		return this.name;
	}
	
	@Override
	public String getToolTip() 
	{	
		return String.valueOf(this.id);
	}
	
	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object>v = new Vector<Object>();
		
		// Column 0 is this object, and columns 1..n follow the iteration order of
		// SystemAccess.getAccessLevels().values(), the same order getMetaData uses for its
		// headers. For example, with level ids 0, 3 and 7 the map becomes {1→0, 2→3, 3→7}.
		if (vectorToGet == VECTOR_ACCESS_FUNCTIONS)
		{
			v.addElement(this);
			this.map = new HashMap<Integer,Integer>(); 
			HBAccess aa;
			int colIndex = 1;
			for (AccessLevel al : SystemAccess.getAccessLevels().values())
			{
				aa = this.access.get(al.getId());
				if (aa != null)
				{
					v.addElement(aa);
				}
				else
				{
					// A level with no entry gets a false access object, which is stored so that a
					// later toggle on this column finds it instead of null.
					aa = HBAccess.buildFalseAcccessObject((HBUser) SystemAccess.getSolvitorBAEUser(), this.id);
					v.addElement(aa);
					this.access.put(al.getId(), aa);
				}
				
				this.map.put(colIndex++, al.getId());
			}
			
		}
		else if (vectorToGet == VECTOR_ACCESS_FUNCTIONS_ONLY_ONE_ACCESS_LEVEL)
		{
			v.addElement(this);
			this.map = new HashMap<Integer,Integer>(); 
			HBAccess aa;
			int colIndex = 1;
			
			// Only the shown user's own level appears, always as column 1.
			aa = this.access.get(this.userToShow.getAccessLevel());
			
			if (aa == null)
			{
				aa = HBAccess.buildFalseAcccessObject((HBUser) SystemAccess.getSolvitorBAEUser(), this.id);
				this.access.put(this.userToShow.getAccessLevel(), aa);
			}
			
			v.addElement(aa);
			this.map.put(colIndex++, this.userToShow.getAccessLevel());
		}
		else if (vectorToGet == VECTOR_ACCESS_FUNCTIONS_NAME_SYSTEM_NAME_DESCRIPTION)
		{
			v.addElement(this);
			v.addElement(this.systemName);
			v.addElement(this.description);
		}
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex, HBUser userToShow)
	{
		if (metaDataIndex == VECTOR_ACCESS_FUNCTIONS)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("Function Name", AccessFunction.class, null, null, 400);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			for (AccessLevel al : SystemAccess.getAccessLevels().values())
			{
				HBTableColumn tAccessLevel = new HBTableColumn(al.getName(), HBBoolean.class, null, 0, 100);
				data.addColumn(tAccessLevel);
			}
			data.setFontSize(12);
			return data;
		}
		else if (metaDataIndex == VECTOR_ACCESS_FUNCTIONS_ONLY_ONE_ACCESS_LEVEL)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Access<br>Function<br>Name</html>", AccessFunction.class, null, null, 100);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			AccessLevel al = SystemAccess.getAccessLevels().get(userToShow.getAccessLevel());
			
			HBTableColumn tAccessLevel = new HBTableColumn("<html><center>"+al.getName()+"<br>Default<br>Accesses</html>", HBAccess.class, null, 0, 25);
			data.addColumn(tAccessLevel);
			data.setFontSize(12);
			return data;
		}
		else if (metaDataIndex == VECTOR_ACCESS_FUNCTIONS_NAME_SYSTEM_NAME_DESCRIPTION)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Access<br>Function<br>Name</html>", AccessFunction.class, null, null, null);
			HBTableColumn t1 = new HBTableColumn("<html><center>System<br>Name</html>", String.class, null, null, null);
			HBTableColumn t2 = new HBTableColumn("<html><center>Description</html>", String.class, null, null, null);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			return data;
		}
		
		return null;
	}

	/**
	 * The column must exist in the map from the last getV call. An unmapped column gives null,
	 * which fails when it is unboxed to int.
	 */
	public int toggleAccessByColumn(int col)
	{
		int accessLevel = this.map.get(col);
		return toggleAccessByAccessLevel(accessLevel);
	}

	/**
	 * The level must already have an entry in access, either from the constructor, from
	 * createFromResultSet or from getV. The new state of the flag decides whether SystemAccess
	 * gets an add or a remove, and the level id is returned to the caller.
	 */
	public int toggleAccessByAccessLevel(int accessLevelId)
	{
		HBAccess aa = this.access.get(accessLevelId);
		aa.toggle();
		if (aa.isTrue()) 
			SystemAccess.accessLevelFunctionAdd(accessLevelId, this.id);
		else 
			SystemAccess.accessLevelFunctionRemove(accessLevelId, this.id);
	
		return accessLevelId;
	}
	
	public void setUserToShow(HBUser userToShow)
	{
		this.userToShow = userToShow;
	}
	
	/**
	 * Reads one row by column name. Default access levels are loaded only when the connector is a
	 * DatabaseAccessLocal, so any other connector yields only the seeded -1 entry.
	 */
	public static AccessFunction createFromResultSet(DatabaseAccessConnector db, ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		int accessFunctionGroupId = rs.getInt("accessFunctionGroupId");
		String name = rs.getString("name");
		String systemName = rs.getString("systemName");
		String description = rs.getString("description");
		int displayOrder = rs.getInt("displayOrder");
		
		AccessFunction af = new AccessFunction(id, accessFunctionGroupId, name, systemName, description, displayOrder);
		
		if (db instanceof DatabaseAccessLocal)
		{
			DatabaseAccessLocal dbLocal = (DatabaseAccessLocal) db;
			HashSet<Integer> defaultAccessByLevel = dbLocal.accessLevelFunctionsGetForFunctionId(id);
			for (Integer level : defaultAccessByLevel)
			{
				af.addAccessByLevel(level);
			}
		}
		
		return af;
	}
}
