/*
 * Represents a taglink row that attaches a tag (tagId) to another record (linkId), optionally
 * carrying the tag's text when the query joined it in. Rows are read through createFromResultSet
 * and written through the inherited database machinery, with getPreparedStatement binding fields
 * in getQueryBuilder's column order. updateOrInsert first asks a local database for an existing
 * link with the same pair and returns that link's id without writing; other connectors go straight
 * to their normal insert or update.
 */
package com.solvitor.smoke.pos.data.misc.tag;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class TagLink extends HBObjectDB
{
	private Integer linkId = null;
	private Integer tagId = null;
	private String tagText = null;
	
	public TagLink(Integer id, Integer linkId, Integer tagId, String tagText)
	{
		super(id);
		
		this.linkId = linkId;
		this.tagId = tagId;
		this.tagText = tagText;
	}
	
	/**
	 * Builds an unsaved link with a null id and no tag text, so toString returns null for it.
	 */
	public TagLink(Integer linkId, Integer tagId)
	{
		super(null);
		
		this.linkId = linkId;
		this.tagId = tagId;
	}
	
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		
		// Mode 2 binds no fields and passes index 1 on to setIdToPreparedSet; other modes bind
		// linkId then tagId and pass 3.
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, linkId);
			Utils.psSetParam(ps, i++, tagId);
		}
		
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}
	
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("taglink");
		qb.addColumn("linkId");
		qb.addColumn("tagId");
		qb.setWhereColumn("id");
		
		return qb;
	}

	public static final int MDI_BASIC = TagLink.class.hashCode();
	public int getBasicMetaDataIndex()
	{return MDI_BASIC;}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Tag</html>", TagLink.class, null, Integer.valueOf(2), Integer.valueOf(200));

			t0.setAsObjectColumn();

			data.addColumn(t0);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}
		return null;
	}
	
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		
		if (metaDataIndex == MDI_BASIC)
		{v.addElement(this);}
		
		return v;
	}
	
	public String toString()
	{return tagText;}
	
	/**
	 * Negative tag ids are the predefined tags from Tag; tagId must be non-null here, because
	 * intValue would otherwise throw.
	 */
	public boolean makeBackgroundGray()
	{return tagId.intValue() < 0;}
	
	
	public Integer getTagId()
	{return tagId;}
	
	public String getTagText()
	{return tagText;}
	
	/**
	 * hasTagText tells whether the query included a tag column; without it tagText stays null and
	 * toString returns null.
	 */
	public static TagLink createFromResultSet(ResultSet rs, boolean hasTagText) throws SQLException
	{
		Integer id = Utils.resultSetGetInteger(rs, "id");
		Integer linkId = Utils.resultSetGetInteger(rs, "linkId");
		Integer tagId = Utils.resultSetGetInteger(rs, "tagId");
		String tagText = null;
		
		if (hasTagText)
		{
			tagText = Utils.resultSetGetString(rs, "tag");
		}
		
		return new TagLink(id, linkId, tagId, tagText);
	}
	
	public Integer getLinkId()
	{return linkId;}

	/**
	 * Pairs tag and record ids, e.g. tagId -7 and linkId 695 give "-7|695"; a null id appears as
	 * the text "null".
	 */
	public String getKey()
	{return tagId + "|" + linkId;}

	/**
	 * Standalone entry point that saves a link with linkId 695 and tagId -7 through
	 * SmokeUtils.getDB() and logs the returned HBResults.
	 */
	public static void main(String... strings)
	{
		TagLink tl = new TagLink(null, Integer.valueOf(695), Integer.valueOf(-7), null);
		HBResults hbr = tl.updateOrInsert(SmokeUtils.getDB());
		
		LOGGER.info(hbr);
	}

	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		HBResults results = null;

		// reuse an existing link with the same tag and link id instead of inserting a duplicate
		if (db instanceof DatabaseAccessLocal)
		{
			DatabaseAccessLocal dbLocal = (DatabaseAccessLocal)db;
			// When a match is found, the results carry the existing row's id, while this object's
			// own id is left unchanged.
			TagLink tl = dbLocal.tagLinkGetSpecific(linkId, tagId);

			if (tl != null)
			{results = new HBResults(tl.getId(), false, false);}
		}

		// Non-local connectors, and local ones with no match, fall through to the connector's own
		// updateOrInsert for this object.
		if (results == null)
		{
			results = db.updateOrInsert(this);
		}
		return results;
	}
}
