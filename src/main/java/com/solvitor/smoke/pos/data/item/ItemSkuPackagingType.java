/*
 * Represents one packaging type row of the itemskupackagingtype table and shows it in a table
 * view. getQueryBuilder names the four data columns and the id filter, and getPreparedStatement
 * binds values in that same order, with the id bound last by the superclass. getMetaData defines
 * five display columns, and getV fills them in the same order, including a count of item SKUs per
 * type. Packaging types and SKU counts are read through SmokeUtils.getDB(). The counts sit in a
 * static map shared by all instances until reloadCounts clears it.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ItemSkuPackagingType extends HBObjectDB
{
	/**
	 * Table layout ids: MDI_BASIC comes from the class hash code and the string-only layout is the
	 * next integer, so the two always differ.
	 */
	public static final int		MDI_BASIC						= ItemSkuPackagingType.class.hashCode();
	public static final int		MDI_BASIC_TO_STRING_ONLY		= MDI_BASIC + 1;

	public static final int		PACKAGING_OUNCE					= -1;
	public static final int		PACKAGING_OUNCES				= -2;
	public static final int		PACKAGING_CASE					= -3;
	public static final int		PACKAGING_SINGLE				= -4;
	public static final int		PACKAGING_BOX					= -5;
	public static final int		PACKAGING_PACK					= -6;

	private String				description						= null;
	private Integer				displayOrder					= null;
	private boolean				active							= true;
	private boolean				systemType						= false;

	/**
	 * Builds an unsaved type with a null id, an empty description and order 0, active and not a
	 * system type.
	 */
	public ItemSkuPackagingType()
	{
		super(null);
		description = "";
		displayOrder = 0;
	}

	public ItemSkuPackagingType(Integer id, String description, Integer displayOrder, boolean active,
			boolean systemType)
	{
		super(id);

		this.description = description;
		this.displayOrder = displayOrder;
		this.active = active;
		this.systemType = systemType;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		// Parameters are bound by position, so the four values must stay in the column order of
		// getQueryBuilder, and the id always follows them.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		int i = 1;
		// column values are not bound for a delete
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, description);
			Utils.psSetParam(ps, i++, displayOrder);
			Utils.psSetParam(ps, i++, active);
			Utils.psSetParam(ps, i++, systemType);
		}
		// id
		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("itemskupackagingtype");

		qb.addColumn("description");
		qb.addColumn("displayOrder");
		qb.addColumn("active");
		qb.addColumn("systemType");

		// where
		qb.addWhereColumn("id");

		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<>();

		// MDI_BASIC returns five values, one per column of getMetaData: the object itself for the
		// hidden id column, the description, the SKU count, and the two flags wrapped as
		// HBBoolean. Any other index not handled here yields an empty vector.
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(description);
			v.addElement(getItemSkuCount());
			v.addElement(new HBBoolean(active));
			v.addElement(new HBBoolean(systemType));
		}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}

		return v;
	}

	@Override
	public String toString()
	{
		return description;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	// ********************************* META DATA METHOD **************************************************
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn(
				"<html><center>&nbsp;<br>Id</html>",
				ItemSkuPackagingType.class, null,
				0, 50);

		HBTableColumn tc1 = new HBTableColumn("<html><center>Packaging Type</html>",
				String.class,
				null,
				2,
				200);

		HBTableColumn tc2 = new HBTableColumn(
				"<html><center>Count</html>",
				Integer.class, null,
				0, 50);

		HBTableColumn tc3 = new HBTableColumn(
				"<html><center>Active</html>",
				HBBoolean.class,
				null,
				0,
				50);

		HBTableColumn tc4 = new HBTableColumn(
				"<html><center>System Type</html>",
				HBBoolean.class,
				null,
				0,
				50);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);

		// The id column carries the object itself and stays hidden, so each row keeps its object
		// without showing it.
		tc0.setHidden();
		tc0.setAsObjectColumn();

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	// ********************************************************************************************************
	public static ItemSkuPackagingType createFromResultSet(ResultSet rs) throws SQLException
	{
		// active and systemType are unboxed into the constructor's boolean parameters, so the
		// helper must return non-null values for them.
		int id = rs.getInt("id");
		String description = Utils.resultSetGetString(rs, "description");
		Integer displayOrder = Utils.resultSetGetInteger(rs, "displayOrder");
		Boolean active = Utils.resultSetGetBoolean(rs, "active");
		Boolean systemType = Utils.resultSetGetBoolean(rs, "systemType");

		return new ItemSkuPackagingType(id, description, displayOrder, active, systemType);
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Integer getDisplayOrder()
	{
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder)
	{
		this.displayOrder = displayOrder;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isSystemType()
	{
		return systemType;
	}

	@Override
	public boolean makeBackgroundGray()
	{
		// System types are drawn with a gray background.
		return isSystemType();
	}

	// *************************************Static Methods**************************************************************************
	private static LinkedHashMap<Integer, ItemSkuPackagingType> PACKAGING_TYPES = null;

	/**
	 * Uses no instance state; it resets the shared map and returns a fresh read from the database.
	 */
	public LinkedHashMap<Integer, ItemSkuPackagingType> reloadPackagingTypes()
	{
		PACKAGING_TYPES = null;
		return getPackagingTypes();

	}

	public static LinkedHashMap<Integer, ItemSkuPackagingType> getPackagingTypes()
	{
		// the cache is cleared on every call, so the types are always read from the database
		PACKAGING_TYPES = null;
		if (PACKAGING_TYPES == null)
		{
			PACKAGING_TYPES = SmokeUtils.getDB().packagingTypesGetAll();
		}

		return PACKAGING_TYPES;
	}

	public static Integer getPackagingTypeId(String packagingTypeString)
	{
		// Returns the id of the first type whose description matches exactly and case-sensitively,
		// or null when none does. Each call reads all types again.
		for (ItemSkuPackagingType pt : getPackagingTypes().values())
		{
			if (pt.getDescription().equals(packagingTypeString))
			{
				return pt.getId();
			}
		}
		return null;
	}

	private Integer				count		= null;
	private static HashMap<Integer, Integer>	COUNTS	= null;

	// *****************************************************************************************************************

	public Integer getItemSkuCount()
	{
		// The count is cached per instance, so reloadCounts refreshes only instances that have not
		// read theirs yet.
		if (count == null)
		{
			count = getCount(id);
		}
		return count;
	}

	// *****************************************************************************************************************

	public static void reloadCounts()
	{
		COUNTS = null;
		// Any id works here; the call only forces the shared map to be fetched again.
		getCount(1);
	}

	private static Integer getCount(Integer typeId)
	{
		if (COUNTS == null)
		{
			COUNTS = SmokeUtils.getDB().packagingTypesGetCounts();
		}

		// Types with no SKU are absent from the map and report 0 rather than null.
		Integer countForID = COUNTS.get(typeId);
		if (countForID == null)
		{
			countForID = 0;
		}

		return countForID;
	}

	public LinkedHashMap<Integer, ItemSku> getItemSkus(DatabaseAccessLocal db)
	{
		LinkedHashMap<Integer, ItemSku> itemSkus = new LinkedHashMap<>();
		// An unsaved type with a null id gets an empty map instead of a query.
		if (id != null)
		{
			itemSkus = db.itemSkusGetWithQuery("select * from itemSku where packagingTypeId = ?", id);
		}

		return itemSkus;
	}
}
