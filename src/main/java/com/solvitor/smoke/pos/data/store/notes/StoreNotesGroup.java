/*
 * Models a named group of store notes with a description, tags and an order index, stored in the
 * storenotesgroup table. Writing follows the same pattern as the notes themselves: getQueryBuilder
 * names four columns and getPreparedStatement binds them in that order, adding the id for updates.
 * Table display uses one object column, and it is available only for MDI_BASIC.
 */
package com.solvitor.smoke.pos.data.store.notes;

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
import java.util.LinkedHashSet;
import java.util.Vector;

public class StoreNotesGroup extends HBObjectDB {
	public static final int MDI_BASIC = StoreNotesGroup.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private String name = null;
	private String description = null;
	/**
	 * Starts as null, so a group built with null tags hands null to the comma-joining helper when
	 * saved.
	 */
	private LinkedHashSet<String> tags = null;
	/**
	 * Only set and written to the database here; there is no getter in this class.
	 */
	private Integer orderIndex = null;
	
	public StoreNotesGroup(Integer id,
			String name,
			String description,
			LinkedHashSet<String> tags,
			Integer orderIndex) {
		super(id);
		this.name = name;
		this.description = description;
		this.tags = tags;
		this.orderIndex = orderIndex;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTags(LinkedHashSet<String> tags) {
		this.tags = tags;
	}
	
	public void setOrderIndex(Integer orderIndex) {
		this.orderIndex = orderIndex;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		return v;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		// Any other index returns null, so callers must check the result before using it.
		if ( metaDataIndex == MDI_BASIC ) {
			HBTableMetaData data = new HBTableMetaData(user, callback, MDI_BASIC);
			HBTableColumn t0 = new HBTableColumn("Store Notes Group", StoreNotesGroup.class, null, null, null);
			t0.setAsObjectColumn();
			data.setFontSize(22);
			data.addColumn(t0);
			return data;
		} else {
			return null;
		}
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if ( updateOrInsert == 1 ) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if ( updateOrInsert == 0 ) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), PreparedStatement.RETURN_GENERATED_KEYS);
		}
		int i = 1;
		Utils.psSetParam(ps, i++, name);
		Utils.psSetParam(ps, i++, description);
		// Tags are stored as one comma-joined string in the set's insertion order.
		Utils.psSetParam(ps, i++, Utils.convertCollectionToString(tags, ","));
		Utils.psSetParam(ps, i++, orderIndex);
		if ( updateOrInsert == 1 ) {
			// Binds the id with setInt at index 5 as the where parameter.
			ps.setInt(i++, this.getId());
		}
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("storenotesgroup");
		qb.addColumn("name");
		qb.addColumn("description");
		qb.addColumn("tags");
		qb.addColumn("orderIndex");
		qb.setWhereColumn("id");
		return qb;
	}
	
}
