/*
 * Maps one row of the crmTaskType table to an object and back. createFromResultSet builds an
 * instance from a query row, while getQueryBuilder and getPreparedStatement together produce the
 * write statement, so their column orders must stay in step. getV and getMetaData describe the
 * same four display columns. The constructor turns the background and foreground RGB integers into
 * Color objects once. Static lookups share one cached map that getAll fills from the global
 * database on first use and then keeps.
 */
package com.solvitor.hellasbae.crm.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class CRMTaskType extends HBObjectDB {
	
	/**
	 * Both indexes come from the class object's runtime hash code rather than a literal, so
	 * callers must compare against these constants. The +1 keeps the two distinct within this
	 * class.
	 */
	public static final int MDI_BASIC = CRMTaskType.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CRMTaskType.class.hashCode()+1;
	
	private String taskType = null;
	private Integer displayOrder = 0;
	private boolean active = true;
	private boolean defaultOption = false;
	
	/** For display purposes */
	private Color backgroundColor = null;
	/** For display purposes */
	private Color foregroundColor = null;

	/** Database column - an RGB integer value, see {@link #backgroundColor}. */
	private Integer backgroundRGB = null;
	/** Database column - an RGB integer value, see {@link #foregroundColor}. */
	private Integer foregroundRGB = null;
	
	/**
	 * RGB values are converted here, and a null column leaves the matching Color null. Color(int)
	 * reads the low 24 bits as opaque red, green and blue, so 16711680 gives pure red.
	 */
	public CRMTaskType(Integer id, String taskType, Integer displayOrder, boolean active, boolean defaultOption, Integer backgroundRGB, Integer foregroundRGB) {
		super(id);
		this.taskType = taskType;
		this.displayOrder = displayOrder;
		this.active = active;
		this.defaultOption = defaultOption;
		
		this.backgroundRGB = backgroundRGB;
		if (this.backgroundRGB != null) {
			backgroundColor = new Color(this.backgroundRGB);
		}
		this.foregroundRGB = foregroundRGB;
		if (this.foregroundRGB != null) {
			foregroundColor = new Color(this.foregroundRGB);
		}
		
	}



	@Override
	public PreparedStatement getPreparedStatement(Connection connectionDB,	int updateOrInsert) throws SQLException {
		PreparedStatement ps = super.buildPreparedStatement(connectionDB, updateOrInsert);
		// Parameter positions follow the column order in getQueryBuilder. With the six values
		// bound at 1 to 6, the id lands at 7. When updateOrInsert is 2, nothing is bound first and
		// the id goes to 1.
		int i = 1;
				
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps,i++, taskType);
			Utils.psSetParam(ps,i++, displayOrder);
			Utils.psSetParam(ps,i++, active);
			Utils.psSetParam(ps,i++, defaultOption);
			Utils.psSetParam(ps,i++, backgroundRGB);
			Utils.psSetParam(ps,i++, foregroundRGB);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("crmTaskType");
		qb.addColumn("taskType");
		qb.addColumn("displayOrder");
		qb.addColumn("active");
		qb.addColumn("defaultOption");
		qb.addColumn("backgroundRGB");
		qb.addColumn("foregroundRGB");
				
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The four elements line up with columns 0 to 3 of getMetaData. Any other index yields an
		// empty vector.
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);// 0
			v.addElement(taskType);// 1
			v.addElement(displayOrder);// 2
			v.addElement(active);// 3
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}
	
	@Override
	public String toString() {
		return taskType;
	}

	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}
	

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback,metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CRMTaskType.class,null, 0, 50);// 0
		HBTableColumn tc1 = new HBTableColumn("<html><center>taskType</html>", String.class,null, 2, 50);// 1
		HBTableColumn tc2 = new HBTableColumn("<html><center>displayOrder</html>", Integer.class,null, 0, 50);// 2
		HBTableColumn tc3 = new HBTableColumn("<html><center>active</html>", Boolean.class,null, 0, 50);// 3
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		// Column 0 carries the CRMTaskType itself (see getV). That is why its class is CRMTaskType
		// and it is flagged as the object column.
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}



	public static CRMTaskType createFromResultSet(ResultSet rs) throws SQLException {
		// Columns are read by name, so the query must return id and all six mapped columns. Per
		// JDBC, getInt gives 0 for a SQL NULL id.
		int id = rs.getInt("id");
		String taskType = Utils.resultSetGetString(rs, "taskType");
		Integer displayOrder = Utils.resultSetGetInteger(rs, "displayOrder");
		boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");
		boolean defaultOption = Utils.resultSetGetBooleanFalseIfNull(rs, "defaultOption");
		Integer backgroundRGB = Utils.resultSetGetInteger(rs, "backgroundRGB");
		Integer foregroundRGB = Utils.resultSetGetInteger(rs, "foregroundRGB");

		
		return new CRMTaskType(id, taskType, displayOrder, active, defaultOption, backgroundRGB, foregroundRGB);
	}
	
	private static LinkedHashMap<Integer, CRMTaskType> TASK_TYPE = null;
	/**
	 * A null id returns null without touching the cache, and an id absent from the map also yields
	 * null.
	 */
	public static CRMTaskType get(Integer taskTypeId) {
		CRMTaskType taskTypeObject = null;
		if (taskTypeId != null) {
			LinkedHashMap<Integer,CRMTaskType> taskTypes = getAll();
			taskTypeObject  = taskTypes.get(taskTypeId);
		}
		return taskTypeObject;
	}

	public static LinkedHashMap<Integer, CRMTaskType> getAll() {
		// The map is loaded once and kept. Unlike CRMTitle.getAll there is no reload path, so rows
		// changed after the first load are not seen.
		if (TASK_TYPE == null ) {
			TASK_TYPE = SmokeUtils.getDatabaseGlobal().crmTaskTypeGet();
		}
		return TASK_TYPE;
	}
	
	public static Integer getDefault() {
		// Walks the cached map in insertion order and returns the first flagged type, so if
		// several rows are flagged the earliest loaded wins. Returns null when none is flagged.
		for (CRMTaskType type : getAll().values()) {
			if (type.defaultOption) {
				return type.getId();
			}
		}
		return null;
	}

	@Override
	public Color getBackgroundColor() {return backgroundColor;}
	@Override
	public Color getForegroundColor() {return foregroundColor;}
}
