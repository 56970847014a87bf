/*
 * Maps one row of the crmLogType table to an object and back. createFromResultSet reads a row, and
 * the constructor turns the optional RGB integers into Color objects. getQueryBuilder and
 * getPreparedStatement together bind the fields for writing. getV and getMetaData supply row
 * values and column definitions for a table view chosen by a metadata index. get and getAll answer
 * lookups from a static map that is filled from the global database on first use and is not
 * refreshed by any code here.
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

public class CRMLogType extends HBObjectDB
{
	/**
	 * View selectors for getV and getMetaData are taken from the class hash code, and the second
	 * one is one higher, so the two keys always differ.
	 */
	public static final int MDI_BASIC = CRMLogType.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CRMLogType.class.hashCode() + 1;
	public static final int ID_DEMO_SCHEDULED = 10;

	private String logType = null;
	private Integer displayOrder = 0;
	private boolean active = true;
	private boolean defaultOption = false;
	private Color backgroundColor = null;
	private Color foregroundColor = null;
	private Integer backgroundRGB = null;
	private Integer foregroundRGB = null;
	private Integer autoScheduleTaskTypeId = null;
	private Integer autoScheduleTaskDays = null;

	public CRMLogType(	Integer id, String logType, Integer displayOrder, boolean active, boolean defaultOption,
						Integer backgroundRGB, Integer foregroundRGB, Integer autoScheduleTaskTypeId,
						Integer autoScheduleTaskDays)
	{
		super(id);
		this.logType = logType;
		this.displayOrder = displayOrder;
		this.active = active;
		this.defaultOption = defaultOption;

		this.backgroundRGB = backgroundRGB;
		// A null RGB leaves the Color null, and getBackgroundColor then returns null. As an
		// example, 0xFF0000 becomes Color(255, 0, 0), because new Color(int) reads red from bits
		// 16 to 23.
		if (this.backgroundRGB != null)
		{
			backgroundColor = new Color(this.backgroundRGB);
		}

		this.foregroundRGB = foregroundRGB;
		if (this.foregroundRGB != null)
		{
			foregroundColor = new Color(this.foregroundRGB);
		}

		this.autoScheduleTaskTypeId = autoScheduleTaskTypeId;
		this.autoScheduleTaskDays = autoScheduleTaskDays;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert)
			throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// In mode 2 no field values are bound, so the id goes to index 1. In any other mode the
		// eight fields are bound in the same order as the columns in getQueryBuilder, which puts
		// the id at index 9. Both lists must change together.
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, this.logType);
			Utils.psSetParam(ps, i++, this.displayOrder);
			Utils.psSetParam(ps, i++, this.active);
			Utils.psSetParam(ps, i++, this.defaultOption);
			Utils.psSetParam(ps, i++, this.backgroundRGB);
			Utils.psSetParam(ps, i++, this.foregroundRGB);
			Utils.psSetParam(ps, i++, this.autoScheduleTaskTypeId);
			Utils.psSetParam(ps, i++, this.autoScheduleTaskDays);
		}
		// The id is bound last because addWhereColumn("id") is the last placeholder that
		// getQueryBuilder adds.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("crmLogType");
		qb.addColumn("logType");
		qb.addColumn("displayOrder");
		qb.addColumn("active");
		qb.addColumn("defaultOption");
		qb.addColumn("backgroundRGB");
		qb.addColumn("foregroundRGB");
		qb.addColumn("autoScheduleTaskTypeId");
		qb.addColumn("autoScheduleTaskDays");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC)
		{
			// The object itself comes first and is shown through toString. The four values line up
			// with the four columns that getMetaData builds.
			v.addElement(this);
			v.addElement(this.logType);
			v.addElement(this.displayOrder);
			v.addElement(this.active);
		}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString()
	{
		return this.logType;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return CRMLogType.MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(	HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn(	"<html><center>&nbsp;<br>Id</html>", CRMLogType.class, null, Integer.valueOf(0),
												Integer.valueOf(50));
		HBTableColumn tc1 = new HBTableColumn("<html><center>logType</html>", String.class, null, Integer.valueOf(2),
												Integer.valueOf(50));
		HBTableColumn tc2 = new HBTableColumn(	"<html><center>displayOrder</html>", Integer.class, null, Integer.valueOf(0),
												Integer.valueOf(50));
		HBTableColumn tc3 = new HBTableColumn(	"<html><center>active</html>", Boolean.class, null, Integer.valueOf(0),
												Integer.valueOf(50));
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);

		// The first column holds the CRMLogType object that getV puts at position 0, not a plain
		// id number.
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static CRMLogType createFromResultSet(ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		String logType = Utils.resultSetGetString(rs, "logType");
		Integer displayOrder = Utils.resultSetGetInteger(rs, "displayOrder");
		// A NULL in the database reads as active but not default, which matches the field
		// initialisers.
		boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");
		boolean defaultOption = Utils.resultSetGetBooleanFalseIfNull(rs, "defaultOption");
		Integer backgroundRGB = Utils.resultSetGetInteger(rs, "backgroundRGB");
		Integer foregroundRGB = Utils.resultSetGetInteger(rs, "foregroundRGB");
		Integer autoScheduleTaskTypeId = Utils.resultSetGetInteger(rs, "autoScheduleTaskTypeId");
		Integer autoScheduleTaskDays = Utils.resultSetGetInteger(rs, "autoScheduleTaskDays");
		return new CRMLogType(	id, logType, displayOrder, active, defaultOption, backgroundRGB, foregroundRGB,
								autoScheduleTaskTypeId, autoScheduleTaskDays);
	}

	/**
	 * This stays null until the first call to getAll. After that it keeps the first loaded map, so
	 * rows changed later are not seen.
	 */
	private static LinkedHashMap<Integer, CRMLogType> LOG_TYPE = null;

	public static CRMLogType get(Integer logType)
	{
		CRMLogType logTypeObject = null;
		// A null key returns null without loading anything from the database.
		if (logType != null)
		{
			LinkedHashMap<Integer, CRMLogType> statuses = getAll();
			logTypeObject = statuses.get(logType);
		}
		return logTypeObject;
	}

	public static LinkedHashMap<Integer, CRMLogType> getAll()
	{
		if (LOG_TYPE == null)
		{
			LOG_TYPE = SmokeUtils.getDatabaseGlobal().crmLogTypeGet();
		}
		return LOG_TYPE;
	}

	@Override
	public Color getBackgroundColor()
	{
		return backgroundColor;
	}

	@Override
	public Color getForegroundColor()
	{
		return foregroundColor;
	}

	public Integer getAutoScheduleTaskTypeId()
	{
		return autoScheduleTaskTypeId;
	}

	public Integer getAutoScheduleTaskDays()
	{
		return autoScheduleTaskDays;
	}

}
