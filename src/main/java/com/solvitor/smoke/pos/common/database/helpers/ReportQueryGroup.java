/*
 * Represents a report query group stored in one of two tables. A system group has a non-null
 * systemName, lives in reportquerygroup and includes that column. A user group lives in
 * reportqueryusergroup without it. getQueryBuilder picks the table and column list,
 * getPreparedStatement binds values in that same order, and getV and getMetaData produce matching
 * rows and columns. Both include the system name column only for the MDI_BASIC index, and system
 * groups are drawn with a gray background.
 */
package com.solvitor.smoke.pos.common.database.helpers;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ReportQueryGroup extends HBObjectDB {

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public static final int MDI_BASIC = 
			ReportQueryGroup.class.hashCode();
	
	/**
	 * Second metadata index, one above MDI_BASIC; with it, getV and getMetaData leave out the
	 * system name column.
	 */
	public static final int VECTOR_GROUP_USER = 
			ReportQueryGroup.class.hashCode() + 1;

	private String systemName = null;
	private String displayName = null;
	private Integer displayOrder = null;
	private boolean active = false;
	
	public ReportQueryGroup(Integer id, String systemName, String displayName,
			Integer displayOrder, boolean active) {
		super(id);
		this.systemName = systemName;
		this.displayName = displayName;
		this.displayOrder = displayOrder;
		this.active = active;
	}
	
	/**
	 * User-group constructor: systemName stays null, so the group maps to the user table and gets
	 * a normal background.
	 */
	public ReportQueryGroup(Integer id, String displayName,
			Integer displayOrder, boolean active) {
		this(id, null, displayName, displayOrder, active);
		
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		// Row order matches getMetaData: the system name (MDI_BASIC only), then the group itself
		// for the display name column, then active.
		Vector<Object> v = new Vector<Object>();
		
		if (vectorToGet == MDI_BASIC) {
			v.addElement(this.systemName);
		}
		
		v.addElement(this);
		v.addElement(this.active);
		
		return v;
	}
	
	@Override
	public String toString() {
		return this.displayName;
	}
	
	/**
	 * Placeholder row for selection lists. With systemGroup true it gets a system name, so it is
	 * treated as a system group in every method that checks systemName.
	 */
	public static ReportQueryGroup getEmpty(boolean systemGroup) {
		if (systemGroup) {
			return new ReportQueryGroup(null, "Make a selection", "Make a selection", 0, true);
		}
		else {
			return new ReportQueryGroup(null, "Make a selection", 0, true);
		}
	}
	
	@Override
	public boolean makeBackgroundGray() {
		return this.systemName != null;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db,
			int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		
		// 1 = update, 0 = insert
		switch (updateOrInsert) {
		
			case 1 : {
				ps = db.prepareStatement(this.getQueryBuilder().getUpdateStatement());
			}
			break;
			
			case 0 : {
				// The insert asks for generated keys so the caller can read the new id.
				ps = db.prepareStatement(this.getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
			}
			break;
		}
		
		// Parameters are bound in the order getQueryBuilder adds columns, so both must change
		// together. For an update, the id fills the final where parameter; for example, a
		// user-group update binds displayName to 1, displayOrder to 2, active to 3 and id to 4.
		// displayOrder and the id are unboxed, so neither may be null here.
		int i = 1;
		
		if (this.systemName != null) {
			ps.setString(i++, this.systemName);
		}
		ps.setString(i++, this.displayName);
		ps.setInt(i++, this.displayOrder);
		ps.setBoolean(i++, this.active);
		
		if (updateOrInsert == 1) {
			ps.setInt(i++, this.getId());
		}
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		String tableName = "reportqueryusergroup";
		
		if (this.systemName != null) {
			tableName = "reportquerygroup";
		}
		
		QueryBuilderNew qb = new QueryBuilderNew(tableName);
		if (this.systemName != null) {
			qb.addColumn("systemName");
		}
		qb.addColumn("displayName");
		qb.addColumn("displayOrder");
		qb.addColumn("active");
		qb.setWhereColumn("id");
		return qb;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn systemNameColumn = new HBTableColumn("<html><center>System<br>Name</html>", String.class, null, 0, 100);
		// The display name column holds the group object itself, which is rendered through
		// toString as displayName.
		HBTableColumn displayNameColumn = new HBTableColumn("<html><center>Display<br>Name</html>", ReportQueryGroup.class, null, 0, 100);
		HBTableColumn activeColumn = new HBTableColumn("<html><center>Active</html>", Boolean.class, null, 0, 20);
		displayNameColumn.setAsObjectColumn();
		
		if (metaDataIndex == MDI_BASIC) {
			data.addColumn(systemNameColumn);
		}
		data.addColumn(displayNameColumn);
		data.addColumn(activeColumn);
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void toggleActive() {
		this.active = !this.active;
		
	}

	
}
