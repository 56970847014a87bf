/*
 * Models a titled store note with free text, tags and an optional group id, stored in the
 * storenotes table and listed in a one-column, single-selection table. getPreparedStatement binds
 * values in the same order that getQueryBuilder lists the columns, adding the id last for updates.
 * Tags travel to the database as one comma-joined string, and the set keeps them in insertion
 * order.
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

import javax.swing.ListSelectionModel;

public class StoreNotes extends HBObjectDB {
	public static final int MDI_BASIC = StoreNotes.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private String title = null;
	private String notes = null;
	/**
	 * The empty set is overwritten by the constructor argument, so after construction tags may be
	 * null.
	 */
	private LinkedHashSet<String> tags = new LinkedHashSet<String>();
	private Integer storeNotesGroupId = null;
		
	public StoreNotes(Integer id, String title,
			String notes, LinkedHashSet<String> tags, Integer storeNotesGroupId) {
		super(id);
		
		this.title = title;
		this.notes = notes;
		this.tags = tags;
		this.storeNotesGroupId = storeNotesGroupId;
	}


	public String getTitle() {
		return title;
	}
	public String getNotes() {
		return notes;
	}
	public LinkedHashSet<String> getStoreNoteTags() {
		return tags;
	}
	public Integer getStoreNotesGroupId() {
		return storeNotesGroupId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public void setTags(LinkedHashSet<String> tags) {
		this.tags = tags;
	}
	public void setStoreNotesGroupId(Integer storeNotesGroupId) {
		this.storeNotesGroupId = storeNotesGroupId;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Only mode 1 (update) and mode 0 (insert, asking for generated keys) prepare a statement.
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if ( updateOrInsert == 1 ) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if ( updateOrInsert == 0 ) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), PreparedStatement.RETURN_GENERATED_KEYS);
		}
		int i = 1;
		Utils.psSetParam(ps, i++, title);
		Utils.psSetParam(ps, i++, notes);
		// All tags are joined with a comma into a single column value, in the set's insertion
		// order.
		Utils.psSetParam(ps, i++, Utils.convertCollectionToString(tags, ","));
		Utils.psSetParam(ps, i++, storeNotesGroupId);
		// The id fills the where-clause parameter at index 5, after the four columns; an insert
		// binds only the four column values.
		if ( updateOrInsert == 1 ) {
			Utils.psSetParam(ps, i++, this.getId());
		}
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("storenotes");
		qb.addColumn("title");
		qb.addColumn("notes");
		qb.addColumn("tags");
		qb.addColumn("storeNotesGroupId");
		qb.addWhereColumn("id");
		return qb;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The single cell is the object itself for every index, rendered through toString as the
		// title.
		v.addElement(this);
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn t0 = new HBTableColumn("<html><center>Title</html>", StoreNotes.class, null, 2, 200);
		data.addColumn(t0);
		t0.setAsObjectColumn();
		data.setFontSize(22);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	@Override
	public String toString() {
		return title;
	}
	
}
