/*
 * Describes one custom attribute defined for a product type (its name, description, value kind,
 * owning product type, sort position and active flag) and maps it to the ProductTypeMetaData table
 * and to a grid view. getQueryBuilder and getPreparedStatement must list the same six columns in
 * the same order. getV must produce cells in the order that getMetaData declares its columns.
 * createFromResultSet builds an instance from a query row, and hasBeenUsed checks whether any row
 * in producttypemetadataoptions points at this record.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductTypeMetaData extends HBObjectDB
	{
	private static final Logger		LOGGER								= LogManager.getLogger();
	
	/**
	 * Row-layout selectors for getV, derived from the class's hash code, so their values are not
	 * fixed between runs; compare them only against these constants, which differ by exactly one.
	 */
	public static final int			MDI_BASIC							= ProductTypeMetaData.class.hashCode();
	public static final int			MDI_BASIC_TO_STRING_ONLY			= ProductTypeMetaData.class.hashCode() + 1;
	
	public static final int			TYPE_TEXT							= 0;																					// Any string over 200 characters
	public static final int			TYPE_STRING							= 1;																					// Any string < 200 characters
	public static final int			TYPE_INTEGER						= 2;																					// integer
	public static final int			TYPE_LONG							= 3;																					// long
	public static final int			TYPE_DOUBLE							= 4;																					// double
	public static final int			TYPE_BOOLEAN						= 5;																					// booleans
	
	/**
	 * Display labels indexed by the TYPE_ codes above, so the order must stay in step with them: a
	 * dataType of 4 (TYPE_DOUBLE) shows "Number with Decimals".
	 */
	public static final String[]	TYPES								=
			{
					"Text over 200 Characters",
					"Text up to 200 Characters",
					"Number with no decimals (Up to 2,147,483,647)",
					"Number with no decimals (Over 2,147,483,647)",
					"Number with Decimals",
					"True or False",
			};
	
	private String					name								= null;
	private String					description							= null;
	/**
	 * Defaults to 0, which is TYPE_TEXT, when no value is supplied.
	 */
	private Integer					dataType							= 0;
	private Integer					productTypeId						= 0;
	private Integer					sortOrder							= null;
	private boolean					active								= true;
	
	public ProductTypeMetaData(Integer id, String name, String description, Integer dataType, Integer productTypeId,
			Integer sortOrder, boolean active)
		{
		super(id);
		this.id = id;
		this.name = name;
		this.description = description;
		this.dataType = dataType;
		this.productTypeId = productTypeId;
		this.sortOrder = sortOrder;
		this.active = active;
		
		} // END Constructor
		
	/**
	 * Binds values to the statement from buildPreparedStatement in getQueryBuilder's column order:
	 * name takes index 1 through active at index 6, then setIdToPreparedSet receives index 7 for
	 * the id. When updateOrInsert is 2 the whole block is skipped and nothing is bound here.
	 */
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
		{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		
		int i = 1;
		if (2 != updateOrInsert) // Mode 2 takes no column parameters
			{
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, description);
			Utils.psSetParam(ps, i++, dataType);
			Utils.psSetParam(ps, i++, productTypeId);
			Utils.psSetParam(ps, i++, sortOrder);
			Utils.psSetParam(ps, i++, active);
			
			super.setIdToPreparedSet(ps, i++, updateOrInsert);
			}
		return ps;
		}
		
	public QueryBuilderNew getQueryBuilder()
		{
		QueryBuilderNew qb = new QueryBuilderNew("ProductTypeMetaData");
		qb.addColumn("name");
		qb.addColumn("description");
		qb.addColumn("dataType");
		qb.addColumn("productTypeId");
		qb.addColumn("sortOrder");
		qb.addColumn("active");
		
		qb.addWhereColumn("id");
		return qb;
		}
		
	public Vector<Object> getV(int metaDataIndex)
		{
		Vector<Object> v = new Vector<>();
		// Cells follow getMetaData's column order: the object itself (shown through toString as
		// its id), name, description, the TYPES label, the product type, sort order and active.
		// dataType must be non-null and within 0 to 5, or the TYPES lookup throws.
		if (metaDataIndex == MDI_BASIC)
			{
			v.addElement(this);
			v.addElement(name);
			v.addElement(description);
			v.addElement(TYPES[dataType]);
			// A null productTypeId shows the object from ProductType.getAllProductTypeObject
			// instead of a lookup by id.
			if (null != productTypeId)
				v.addElement(ProductType.getProductTypeFromId(productTypeId));
			else
				v.addElement(ProductType.getAllProductTypeObject());
			v.addElement(sortOrder);
			v.addElement(active);
			}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
			{ // Just the object itself
			v.addElement(this);
			}
		return v;
		}
		
	/**
	 * Serves as the display text of the object column; a record without an id shows "null".
	 */
	public String toString()
		{
		return String.valueOf(id);
		}
		
	public int getBasicMetaDataIndex()
		{
		return MDI_BASIC;
		}
		
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
		{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		// Each column's class tells the grid how to treat the matching getV cell; tc0 holds the
		// row object itself and is marked as the object column below.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", ProductTypeMetaData.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Name</html>", String.class, null, 2, 300);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Description</html>", String.class, null, 2, 500);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Data<br>Type</html>", Integer.class, null, 0, 300);
		HBTableColumn tc4 = new HBTableColumn("<html><center>Product Type</html>", ProductType.class, null, 0, 200);
		HBTableColumn tc5 = new HBTableColumn("<html><center>Sort<br>Order</html>", Integer.class, null, 0, 50);
		HBTableColumn tc6 = new HBTableColumn("<html><center>Active</html>", Boolean.class, null, 0, 50);
		
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
		}
		
	public static ProductTypeMetaData createFromResultSet(ResultSet rs) throws SQLException
		{
		// getInt yields 0 when the id column is SQL NULL.
		int id = rs.getInt("id");
		String name = Utils.resultSetGetString(rs, "name");
		String description = Utils.resultSetGetString(rs, "description");
		Integer dataType = Utils.resultSetGetInteger(rs, "dataType");
		Integer productTypeId = Utils.resultSetGetInteger(rs, "productTypeId");
		Integer sortOrder = Utils.resultSetGetInteger(rs, "sortOrder");
		Boolean active = Utils.resultSetGetBoolean(rs, "active");
		
		// active is unboxed into the constructor's boolean parameter, so a null from
		// resultSetGetBoolean would throw NullPointerException here.
		return new ProductTypeMetaData(id, name, description, dataType, productTypeId, sortOrder, active);
		}
		
	public boolean makeBackgroundGray()
		{
		return isSystem();
		}
		
	/**
	 * Negative ids mark system records; null (unsaved), zero and positive ids do not. Example: id
	 * -3 counts as system, so makeBackgroundGray returns true and the row is drawn gray.
	 */
	public boolean isSystem()
		{
		return id != null && id < 0;
		}
		
	public String getName()
		{
		return name;
		}
		
	public void setName(String name)
		{
		this.name = name;
		}
		
	public String getDescription()
		{
		return description;
		}
		
	public void setDescription(String description)
		{
		this.description = description;
		}
		
	public Integer getDataType()
		{
		return dataType;
		}
		
	public void setDataType(Integer dataType)
		{
		this.dataType = dataType;
		}
		
	public Integer getProductTypeId()
		{
		return productTypeId;
		}
		
	public void setProductTypeId(Integer productTypeId)
		{
		this.productTypeId = productTypeId;
		}
		
	public Integer getSortOrder()
		{
		return sortOrder;
		}
		
	public void setSortOrder(Integer sortOrder)
		{
		this.sortOrder = sortOrder;
		}
		
	public boolean getActive()
		{
		return active;
		}
		
	public void setActive(boolean active)
		{
		this.active = active;
		}
	
	public boolean hasBeenUsed()
		{
		boolean used = false;
		// A record without an id returns false without running a query.
		if (id != null) // New records can't be referenced yet
			{
			Integer itemsReferencing = 0;
			// The query result for this id counts as option references.
			Integer valuesReferencing = SmokeUtils.getDB()
					.getIntegerResult("select * from producttypemetadataoptions where producttypemetadataId = ?", id);
			
			// Null results from either count are treated as 0, and the record counts as used when
			// the sum is above zero.
			if (itemsReferencing == null)
				itemsReferencing = 0;
			if (valuesReferencing == null)
				valuesReferencing = 0;
				
			used = (valuesReferencing + itemsReferencing) > 0;
			}
		return used;
		}
		
	} // END Class
