/*
 * Represents a row of the tag table (a label, description, type and website flag), read through
 * createFromResultSet and written through the inherited database machinery. getQueryBuilder lists
 * the columns that getPreparedStatement binds, in the same order, before the next index is handed
 * to setIdToPreparedSet for the id. The TAG_* type values index TAG_TYPES, and negative ids mark
 * the predefined tags declared as constants, which makeBackgroundGray flags for display. Deleting
 * a tag first issues a delete of the taglink rows that point to it, then deletes the tag row
 * itself.
 */
package com.solvitor.smoke.pos.data.misc.tag;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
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

public class Tag extends HBObjectDB
{
	private String tag = null;
	private String description = null;
	private int tagType = 0;
	private boolean showOnWebsite = false;
	
	/**
	 * Type codes stored in tagType; each value is the index of its label in TAG_TYPES, so the
	 * constants and the array must change together.
	 */
	public static final int TAG_ITEM = 0;
	public static final int TAG_ACCOUNT = 1;
	public static final int TAG_BRAND = 2;
	public static final int TAG_BRAND_LINE = 3;
	public static final int TAG_WHOLESALE_ACCOUNT = 4;
	public static final int TAG_INVENTORY_ENTRY = 5;
	
	public static final String[] TAG_TYPES =
	{
		"Item Tags",
		"Account Tags",
		"Brand Tags",
		"Brand Line Tags",
		"Wholesale Account Tags",
		"Inventory Entry Tags"
	};
	
	/**
	 * Ids of predefined tags; all are negative, so makeBackgroundGray returns true for each of
	 * them.
	 */
	public static final int TAG_ITEM_AVAILABLE_ON_WEBSITE = -1;
	public static final int TAG_ACCOUNT_ONLINE_STORE_CUSTOMER = -4;
	public static final int TAG_ACCOUNT_ONLINE_STORE_PICKUP = -5;
	public static final int TAG_ACCOUNT_ONLINE_STORE_DELIVERY = -6;
	public static final int TAG_ACCOUNT_ONLINE_STORE_LOCAL = -7;
	public static final int TAG_ACCOUNT_ONLINE_STORE_DISTANT = -8;
	
	public Tag(Integer id, String tag, String description, int tagType, boolean showOnWebsite)
	{
		super(id);
		
		this.tag = tag;
		this.description = description;
		this.tagType = tagType;
		this.showOnWebsite = showOnWebsite;
	}
	
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		// Bind order must match the column order in getQueryBuilder: tag, description, tagType,
		// showOnWebsite.
		PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		
		// In mode 2 no field values are bound and the index handed to setIdToPreparedSet is 1; in
		// any other mode it is 5, after the four fields.
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, tag);
			Utils.psSetParam(ps, i++, description);
			Utils.psSetParam(ps, i++, Integer.valueOf(tagType));
			Utils.psSetParam(ps, i++, Boolean.valueOf(showOnWebsite));
		}
		
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}
	
	public boolean delete(DatabaseAccessConnector db)
	{
		boolean deleted = false;
		
		// The link rows go first and the outcome of that statement is not checked; only the result
		// of the tag's own delete is returned.
		db.executeUpdateOrDelete("delete from taglink where tagId = " + getId());
		deleted = super.delete(db);
		
		return deleted;
	}
	
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("tag");
		qb.addColumn("tag");
		qb.addColumn("description");
		qb.addColumn("tagType");
		qb.addColumn("showOnWebsite");
		qb.setWhereColumn("id");
		
		return qb;
	}
	
	public static final int MDI_BASIC = Tag.class.hashCode();
	public int getBasicMetaDataIndex()
	{return MDI_BASIC;}
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		
		if (metaDataIndex == MDI_BASIC)
		{v.addElement(this);}
		
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			// The single column holds the Tag object itself, as getV supplies it, and its toString
			// yields the tag text.
			HBTableColumn t0 = new HBTableColumn("<html><center>Tag</html>", Tag.class, null, Integer.valueOf(2), Integer.valueOf(200));
			t0.setAsObjectColumn();
			
			data.addColumn(t0);
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}
		return null;
	}
	
	public String toString()
	{return tag;}
	
	public String getTag()
	{return tag;}
	
	public int getTagType()
	{return tagType;}
	
	public String getDescription()
	{return description;}
	
	public boolean isShowOnWebsite()
	{return showOnWebsite;}
	
	/**
	 * True for ids below zero, which covers the predefined tag constants such as
	 * TAG_ITEM_AVAILABLE_ON_WEBSITE (-1).
	 */
	public boolean makeBackgroundGray()
	{return getId() < 0;}
	
	public void setTag(String tag)
	{this.tag = tag;}
	
	public void setTagType(int tagType)
	{this.tagType = tagType;}
	
	public void setDescription(String description)
	{this.description = description;}
	
	public void setShowOnWebsite(boolean showOnWebsite)
	{this.showOnWebsite = showOnWebsite;}
	
	public static Tag createFromResultSet(ResultSet rs) throws SQLException
	{
		Integer id = Utils.resultSetGetInteger(rs, "id");
		String tag = Utils.resultSetGetString(rs, "tag");
		String description = Utils.resultSetGetString(rs, "description");
		Integer tagType = Utils.resultSetGetInteger(rs, "tagType");
		// A null showOnWebsite reads as false, so the flag always has a value.
		boolean showOnWebsite = Utils.resultSetGetBooleanFalseIfNull(rs, "showOnWebsite");
		
		// tagType has no such fallback: if resultSetGetInteger returns null for it, the intValue
		// call throws a NullPointerException.
		return new Tag(id, tag, description, tagType.intValue(), showOnWebsite);
	}
}
