/*
 * Models a named list of hashtags that can be switched on or off, stored in the
 * instagramhashtaglist table. The constructor parses a space-separated string into an ordered set
 * of tags, and the edit methods change that set. getPreparedStatement joins the set back into one
 * string for the hashTags column. getQueryBuilder fixes the column order that getPreparedStatement
 * must bind in, and getV feeds the two columns that getMetaData declares.
 */
package com.solvitor.modules.instagramModule.data;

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
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Vector;

public class HashTagList extends HBObjectDB {

	/**
	 * Taken from the class object's identity hash, so the value can differ between runs;
	 * getMetaData builds columns only for this index.
	 */
	public static final int MDI_BASIC = HashTagList.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String name = null;
	private String description = null;
	/**
	 * Insertion-ordered and free of duplicates, so tags keep the order in which they were first
	 * seen and each is stored once.
	 */
	private LinkedHashSet<String> hashTagList = new LinkedHashSet<>();
	private boolean active = true;
	
	public HashTagList (Integer id, String name, String description, String hashTags, boolean active) {
		super(id);
		this.name = name;
		this.description = description;
		
		// Splitting on a single space leaves empty tokens where spaces repeat. Those, and any word
		// without a leading '#', are dropped, so "#a word  #b #a" yields #a, #b. hashTags must not
		// be null.
		String[] tags = hashTags.split(" ");
		for (String tag : tags) {
			if (tag.startsWith("#")) {
				hashTagList.add(tag);
			}
		}
		this.active = active;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;

		// 1 prepares the update, and 0 prepares the insert that asks for generated keys.
		if (updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		// Parameters follow the column order in getQueryBuilder; for updates the id comes last,
		// for the id where column.
		int i = 1;
		Utils.psSetParam(ps, i++, name);
		Utils.psSetParam(ps, i++, description);
		Utils.psSetParam(ps, i++, getHashTagListAsString());
		Utils.psSetParam(ps, i++, active);	
		
		if (updateOrInsert == 1) {
			Utils.psSetParam(ps, i++, getId());
		}
		return ps;
	}
	
	private String getHashTagListAsString () {
		StringBuffer list = new StringBuffer();
		
		for (String s : hashTagList) {
			list.append(s + " ");
		}
		
		// trim drops the trailing space after the last tag, so {#a, #b} gives "#a #b". An empty
		// set gives an empty string, which the constructor reads back as no tags.
		return list.toString().trim();
	}


	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("instagramhashtaglist");
		qb.addColumn("name");
		qb.addColumn("description");
		qb.addColumn("hashTags");
		qb.addColumn("active");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();
		// The first cell is the object itself, matching the object column declared in getMetaData;
		// toString supplies its name.
		v.addElement(this);
		v.addElement(description);
		return v;
	}
	
	@Override
	public String toString() {
		return name;
	}

	  ////////////////////////////////////////////////
	 //////// META_DATA & Getter Methods ////////
	////////////////////////////////////////////////

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

		if (metaDataIndex == MDI_BASIC) {

			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("List Name", HashTagList.class, null, 2, 200);
			HBTableColumn t1 = new HBTableColumn("Description", String.class, null, 2, 200);

			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);

			return data;
		}
		// Any other index has no meta data.
		return null;

	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the live set, so changes made through it are saved with the next statement.
	 */
	public LinkedHashSet<String> getHashTagList() {
		return hashTagList;
	}
	
	public boolean isActive () {
		return active;
	}
	
	/**
	 * Unlike the constructor, this makes no '#' check; it returns false when the tag is already
	 * present.
	 */
	public boolean addHashTag(String hashTag) {
		return hashTagList.add(hashTag);
	}
	
	public void updateHashTag(String oldHashTag, String newHashTag) {
		// The new tag goes to the end of the order; if it was already present, the set shrinks by
		// one.
		hashTagList.remove(oldHashTag);
		hashTagList.add(newHashTag);
	}
	
	public void removeHashTag(String hashTag) {
		hashTagList.remove(hashTag);
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	
}
