/*
 * Holds one CRM status profile (name, display order, default flag, active flag, optional user id)
 * and maps it to and from the crmStatusProfile table and a Swing table view. getQueryBuilder lists
 * the columns, and getPreparedStatement binds values in that same order. getMetaData and getV give
 * matching table columns and row cells. A static cache of all profiles, loaded through getAll,
 * backs the default lookups. updateOrInsert also rewrites the profile's crmStatusProfileLink rows
 * for its three status levels.
 */
package com.solvitor.hellasbae.crm.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

public class CRMStatusProfile extends HBObjectDB{
	/**
	 * Uses the class's identity hash as a view index, so the value can differ between runs; the
	 * basic index is always the next integer.
	 */
	public static final int MDI_DETAILED = CRMStatusProfile.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = MDI_DETAILED + 1;
	private String name = null;
	private Integer displayOrder = null;
	private boolean defaultOption = false;
	private boolean active = true;
	private Integer userId = null;

	/**
	 * Per-level status maps filled only by setStatus; null means getStatus loads that level from
	 * the database.
	 */
	private LinkedHashMap<Integer, CRMStatus> status1 = null;
	private LinkedHashMap<Integer, CRMStatus> status2 = null;
	private LinkedHashMap<Integer, CRMStatus> status3 = null;

	public CRMStatusProfile(Integer id, String name, Integer displayOrder, boolean defaultOption, boolean active,
			Integer userId) {
		super(id);
		this.name = name;
		this.displayOrder = displayOrder;
		this.defaultOption = defaultOption;
		this.active = active;
		this.userId =userId;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {

		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// For any mode other than 2, the five fields are bound in the order the columns are added
		// in getQueryBuilder. The id then takes the next index, which is 6 here or 1 in mode 2.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, displayOrder);
			Utils.psSetParam(ps, i++, defaultOption);
			Utils.psSetParam(ps, i++, active);
			Utils.psSetParam(ps, i++, userId);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("crmStatusProfile");
		qb.addColumn("name");
		qb.addColumn("displayOrder");
		qb.addColumn("defaultOption");
		qb.addColumn("active");
		qb.addColumn("userId");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The cells follow the column order of getMetaData: the profile itself, then Default, then
		// Active; any other index gives an empty row.
		if (metaDataIndex == MDI_DETAILED) {
			v.addElement(this);
			v.addElement(new HBBoolean(this.defaultOption));
			v.addElement(new HBBoolean(this.active));
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_DETAILED;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Status</html>", CRMStatusProfile.class, null,
				Integer.valueOf(2), Integer.valueOf(290));
		HBTableColumn tc3 = new HBTableColumn("<html><center>Default</html>", HBBoolean.class, null,
				Integer.valueOf(DefaultTableCellRenderer.CENTER), Integer.valueOf(50));
		HBTableColumn tc4 = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null,
				Integer.valueOf(DefaultTableCellRenderer.CENTER), Integer.valueOf(50));

		data.addColumn(tc1);
		// Only the detailed view gets the Default and Active columns; every other index shows just
		// the status column.
		if (metaDataIndex == MDI_DETAILED) {
			data.addColumn(tc3);
			data.addColumn(tc4);
		}
		tc1.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static CRMStatusProfile createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String name = Utils.resultSetGetString(rs, "name");
		Integer displayOrder = Utils.resultSetGetInteger(rs, "displayOrder");
		// Both flags are unboxed into the constructor's boolean parameters, so these columns must
		// not read as null.
		Boolean defaultOption = Utils.resultSetGetBoolean(rs, "defaultOption");
		Boolean active = Utils.resultSetGetBoolean(rs, "active");
		Integer userId = Utils.resultSetGetInteger(rs, "userId");
		return new CRMStatusProfile(id, name, displayOrder, defaultOption, active,userId);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public boolean isDefaultOption() {
		return defaultOption;
	}

	public void setDefaultOption(boolean defaultOption) {
		this.defaultOption = defaultOption;
	}
	
	/**
	 * Gets the id of the profile assigned to the given userId.
	 * If the user is not assigned to a profile, it will return the default profile.
	 */
	public static Integer getDefaultForUser(Integer userId) {
		// Both this call and the loop below reload the cache, so one lookup reads the profiles
		// twice. A null userId never matches, because profiles with no user are skipped.
		Integer defaultOption = getDefault();
		for(CRMStatusProfile p : CRMStatusProfile.getAll(true).values()) {
			// The first matching profile in the map's order wins. With no match the default id is
			// kept, and that id is null if no profile is flagged as default.
			if(p.userId!=null && p.userId.equals(userId)) {
				defaultOption = p.getId();
				break;
			}
		}
		return defaultOption;
	}
	
	private static Integer getDefault() {
		// Returns the first profile flagged as default in the map's order, even if more than one
		// is flagged.
		for(CRMStatusProfile p : CRMStatusProfile.getAll(true).values()) {
			if(p.defaultOption) {
				return p.getId();
			}
		}
		return null;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * A static cache shared by every caller; it stays filled until a call passes reload=true.
	 */
	private static LinkedHashMap<Integer,CRMStatusProfile> STATUS_PROFILE = null;
	public static LinkedHashMap<Integer,CRMStatusProfile> getAll(boolean reload){
		if(reload) {
			STATUS_PROFILE = null;
		}
		if(STATUS_PROFILE==null) {
			STATUS_PROFILE = SmokeUtils.getDatabaseGlobal().crmStatusProfileGet(true);
		}
		return STATUS_PROFILE;
	}

	/**
	 * Gets status by level for this status profile
	 */
	public LinkedHashMap<Integer,CRMStatus> getStatus(int level,  boolean reload) {
		LinkedHashMap<Integer,CRMStatus> status = null;
		// A level other than 1 to 3 leaves status null, so it is always read from the database
		// with that level.
		if(level==1) {
			status = status1;
		}else if(level==2) {
			status = status2;
		}else if(level==3) {
			status = status3;
		}

		if(reload) {
			status = null;
		}
		if(status==null) {
			// The loaded map is returned but not stored in the level field, so each later call
			// without setStatus reads again.
			status = SmokeUtils.getDatabaseGlobal().crmStatusProfileLinks(level, this.id);
		}
		return status;
	}

	public void setStatus(int level, LinkedHashMap<Integer, CRMStatus> statuses) {
		if(level==1) {
			status1 = statuses;
		}else if(level==2) {
			status2 = statuses;
		}else if(level==3) {
			status3 = statuses;
		}
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		// The profile row is saved first so that its id is available for the link rows.
		HBResults hbr = super.updateOrInsert(db);
		// All three levels are read before the delete below, because reading any later would find
		// the links already gone.
		LinkedHashMap<Integer, CRMStatus> levels1 = getStatus(1, false);
		LinkedHashMap<Integer, CRMStatus> levels2 = getStatus(2, false);
		LinkedHashMap<Integer, CRMStatus> levels3 = getStatus(3, false);
		db.executeUpdateOrDelete("delete from crmStatusProfileLink where crmStatusProfileId = " + hbr.getId());
		// With nothing set for a level, getStatus read the stored links before they were deleted,
		// so that level is saved as it was stored unless setStatus was called beforehand.
		for(CRMStatus status : levels1.values()) {
			// Each status from each level becomes its own link row tied to this profile, so a
			// status listed in two levels is written twice.
			CRMStatusProfileLink spl = new CRMStatusProfileLink(null, status.getId(), this.id);
			spl.updateOrInsert(db);
		}
		for(CRMStatus status : levels2.values()) {
			CRMStatusProfileLink spl = new CRMStatusProfileLink(null, status.getId(), this.id);
			spl.updateOrInsert(db);
		}
		for(CRMStatus status : levels3.values()) {
			CRMStatusProfileLink spl = new CRMStatusProfileLink(null, status.getId(), this.id);
			spl.updateOrInsert(db);
		}
		return hbr;
	}

	public Integer getUserId() {
		return userId;
	}

}
