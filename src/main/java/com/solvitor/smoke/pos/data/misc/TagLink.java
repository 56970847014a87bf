/*
 * A link between a tag and another record, read from and written to the taglink table and shown in
 * a one-column table. Only linkId and tagId are written. The tag text is read from a tag column of
 * the result set, and it is what toString and the table cell show.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class TagLink extends HBObjectDB {
	/**
	 * This is the Object hashCode of the class object, so the index stays fixed within one run but
	 * may differ between runs and should not be stored.
	 */
	public static final int MDI_BASIC = TagLink.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private Integer linkId = null;
	private Integer tagId = null;
	
	private String tagText = null;
	
	public TagLink(Integer id , Integer linkId,  Integer tagId, String tagText) {
		super(id);
		this.linkId = linkId;
		this.tagId = tagId;
		this.tagText = tagText;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db , int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		// Parameters follow the QueryBuilder column order: linkId at 1, tagId at 2, then the id
		// from index 3. With mode 2, the id is bound at index 1.
		int i = 1;
		// 2 means only the id is set
		if(updateOrInsert != 2) {
		
		Utils.psSetParam(ps, i++, linkId);
		Utils.psSetParam(ps, i++, tagId);
		
		

		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}

	@Override
	public QueryBuilder getQueryBuilder() {
		QueryBuilder qb = new QueryBuilder("taglink");
		qb.addColumn("linkId");
		qb.addColumn("tagId");

		qb.setWhereColumn("id");

		return qb;
	}

	public static HBTableMetaData getMetaData(HBUser user,
			CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback,
					metaDataIndex);
			// The column holds the TagLink itself, so the cell renders through toString as the tag
			// text.
			HBTableColumn t0 = new HBTableColumn("<html><center>Tag</html>", 	TagLink.class , null,Integer.valueOf(2),		200);

			
			t0.setAsObjectColumn();

			data.addColumn(t0);

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			
			return data;
		}
		// Any other index yields null.
		return null;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
		}
		return v;
	}


	@Override
	public String toString() {
		return tagText;
	}

	@Override
	public boolean makeBackgroundGray() {
		// A negative tag id greys the row. A null tagId throws on unboxing.
		return (tagId.intValue()<0);
	}

	public Integer getTagId() {
		return tagId;
	}

	public String getTagText() {
		return tagText;
	}

	public static TagLink createFromResultSet(ResultSet rs) throws SQLException {
		// The result set must carry id, linkId, tagId and tag columns.
		Integer id  = Utils.resultSetGetInteger(rs, "id");
		Integer linkId = Utils.resultSetGetInteger(rs, "linkId");
		Integer tagId = Utils.resultSetGetInteger(rs, "tagId");
		String tagText = Utils.resultSetGetString(rs, "tag");
		TagLink t = new TagLink(id,linkId,tagId,tagText);
		return t;
	}

	
}
