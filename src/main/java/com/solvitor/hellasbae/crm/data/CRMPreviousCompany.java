/*
 * Maps one row of the crmPreviousCompany table to an object and back, using the same read, bind
 * and table-view pattern with six columns. Its setters keep each RGB integer and its Color in
 * step. compareTo orders companies by display order. get, getDefault and getHighest go through
 * getAll(true), so each call reloads the static map from the database. getId uses getAll(false)
 * and reloads only while the map is still null. isNotUsed checks the lead stores filed under this
 * company before it is deleted.
 */
package com.solvitor.hellasbae.crm.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBColor;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class CRMPreviousCompany extends HBObjectDB implements Comparable<CRMPreviousCompany>
{
	/**
	 * MDI_DETAILED is one higher than MDI_BASIC, so getV and getMetaData can tell the two views
	 * apart.
	 */
	public static final int MDI_BASIC = CRMPreviousCompany.class.hashCode();
	public static final int MDI_DETAILED = CRMPreviousCompany.class.hashCode() + 1;

	private String name = null;
	private Integer displayOrder = 0;
	private boolean active = true;
	private boolean defaultOption = false;
	private Color backgroundColor = null;
	private Color foregroundColor = null;
	private Integer backgroundRGB = null;
	private Integer foregroundRGB = null;

	public CRMPreviousCompany(	Integer id, String name, Integer displayOrder, boolean active, boolean defaultOption,
								Integer backgroundRGB, Integer foregroundRGB)
	{
		super(id);
		this.name = name;
		this.displayOrder = displayOrder;
		this.active = active;
		this.defaultOption = defaultOption;

		this.backgroundRGB = backgroundRGB;
		if (this.backgroundRGB != null)
		{
			backgroundColor = new Color(this.backgroundRGB);
		}

		this.foregroundRGB = foregroundRGB;
		if (this.foregroundRGB != null)
		{
			foregroundColor = new Color(this.foregroundRGB);
		}
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert)
			throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// Outside mode 2, the six fields are bound in the order of the getQueryBuilder columns, so
		// the id lands at index 7. In mode 2 the id lands at index 1.
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, this.name);
			Utils.psSetParam(ps, i++, this.displayOrder);
			Utils.psSetParam(ps, i++, this.active);
			Utils.psSetParam(ps, i++, this.defaultOption);
			Utils.psSetParam(ps, i++, this.backgroundRGB);
			Utils.psSetParam(ps, i++, this.foregroundRGB);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("crmPreviousCompany");
		qb.addColumn("name");
		qb.addColumn("displayOrder");
		qb.addColumn("active");
		qb.addColumn("defaultOption");
		qb.addColumn("backgroundRGB");
		qb.addColumn("foregroundRGB");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		// The basic view has a single cell. The detailed view adds four wrapped values, which must
		// match the four extra columns that getMetaData adds for MDI_DETAILED.
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
		}
		else if (metaDataIndex == MDI_DETAILED)
		{
			v.addElement(this);
			v.addElement(new HBBoolean(this.active));
			v.addElement(new HBBoolean(this.defaultOption));
			v.addElement(new HBColor(this.backgroundColor));
			v.addElement(new HBColor(this.foregroundColor));
		}
		return v;
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return CRMPreviousCompany.MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(	HBUser user, CallbackHBTable callback, int metaDataIndex, int level)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn(	"<html><center>Previous Company", CRMPreviousCompany.class, null,
												Integer.valueOf(2), Integer.valueOf(250));
		data.addColumn(tc0);

		tc0.setAsObjectColumn();

		// The Active, Default, Background and Foreground columns, and drag and drop, exist only in
		// the detailed view. The settings after this block apply to both views.
		if (metaDataIndex == MDI_DETAILED)
		{
			HBTableColumn tcActive = new HBTableColumn(	"<html><center>Active", HBBoolean.class, null, Integer.valueOf(0),
														Integer.valueOf(50));
			data.addColumn(tcActive);
			HBTableColumn tcDefault = new HBTableColumn("<html><center>Default", HBBoolean.class, null, Integer.valueOf(0),
														Integer.valueOf(50));
			data.addColumn(tcDefault);
			HBTableColumn tcBackground = new HBTableColumn(	"<html><center>Background", HBColor.class, null, Integer.valueOf(0),
															Integer.valueOf(50));
			data.addColumn(tcBackground);
			HBTableColumn tcForeground = new HBTableColumn(	"<html><center>Foreground", HBColor.class, null, Integer.valueOf(0),
															Integer.valueOf(50));
			data.addColumn(tcForeground);
			tcBackground.setBackgroundColorForColumnFromObject();
			tcForeground.setBackgroundColorForColumnFromObject();
			data.setDragAndDropEnabled(true);
		}

		data.setSortable(false);
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return data;
	}

	public static CRMPreviousCompany createFromResultSet(ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		String name = Utils.resultSetGetString(rs, "name");
		Integer displayOrder = Utils.resultSetGetInteger(rs, "displayOrder");
		boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");
		boolean defaultOption = Utils.resultSetGetBooleanFalseIfNull(rs, "defaultOption");
		Integer backgroundRGB = Utils.resultSetGetInteger(rs, "backgroundRGB");
		Integer foregroundRGB = Utils.resultSetGetInteger(rs, "foregroundRGB");
		return new CRMPreviousCompany(id, name, displayOrder, active, defaultOption, backgroundRGB, foregroundRGB);
	}

	private static LinkedHashMap<Integer, CRMPreviousCompany> OBJECTS = null;

	public static CRMPreviousCompany get(Integer id)
	{
		CRMPreviousCompany object = null;
		if (id != null)
		{
			// Each lookup goes through getAll(true), so it queries the database again instead of
			// using the cached map.
			LinkedHashMap<Integer, CRMPreviousCompany> objects = getAll(true);
			object = objects.get(id);
		}
		return object;
	}

	public static LinkedHashMap<Integer, CRMPreviousCompany> getAll(boolean reload)
	{
		// With reload false, the database is read only while OBJECTS is still null.
		if (reload || (OBJECTS == null))
		{
			OBJECTS = SmokeUtils.getDatabaseGlobal().crmPreviousCompanyGet(true);
		}
		return OBJECTS;
	}

	public static Integer getDefault()
	{
		// Returns the id of the first company with defaultOption set, in the map's iteration
		// order. Returns null when no company is marked as default.
		for (CRMPreviousCompany p : getAll(true).values())
		{
			if (p.defaultOption)
			{
				return p.getId();
			}
		}
		return null;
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

	public static Integer getHighest()
	{
		Integer highestId = null;
		// Starting at -1 means a company whose displayOrder is below 0 is never picked. A strict
		// greater-than keeps the earlier of two equal orders. For orders 3, 7, 7, the id of the
		// first 7 is returned.
		Integer highestDisplayOrder = -1;
		for (CRMPreviousCompany p : getAll(true).values())
		{
			if (p.displayOrder > highestDisplayOrder)
			{
				highestId = p.getId();
				highestDisplayOrder = p.displayOrder;
			}
		}
		return highestId;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Integer getDisplayOrder()
	{
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder)
	{
		this.displayOrder = displayOrder;
	}

	public boolean isDefaultOption()
	{
		return defaultOption;
	}

	public void setDefaultOption(boolean defaultOption)
	{
		this.defaultOption = defaultOption;
	}

	public Integer getBackgroundRGB()
	{
		return backgroundRGB;
	}

	public void setBackgroundRGB(Integer backgroundRGB)
	{
		this.backgroundRGB = backgroundRGB;
		// The Color is rebuilt from the new RGB value so that getBackgroundColor and the stored
		// column value agree.
		this.backgroundColor = new Color(backgroundRGB);
	}

	public Integer getForegroundRGB()
	{
		return foregroundRGB;
	}

	public void setForegroundRGB(Integer foregroundRGB)
	{
		this.foregroundRGB = foregroundRGB;
		this.foregroundColor = new Color(foregroundRGB);
	}

	public void setBackgroundColor(Color backgroundColor)
	{
		this.backgroundColor = backgroundColor;
		// getRGB includes the alpha bits, so opaque red is stored as 0xFFFF0000, which is -65536.
		// The constructor's new Color(int) drops that alpha again when the value is read back.
		this.backgroundRGB = backgroundColor.getRGB();
	}

	public void setForegroundColor(Color foregroundColor)
	{
		this.foregroundColor = foregroundColor;
		this.foregroundRGB = foregroundColor.getRGB();
	}

	/**
	 * Returns true only when no lead store is filed under this previous company (profiles hold
	 * statuses only). The message listing each store is shown only when a dialog is supplied.
	 */
	public boolean isNotUsed(DatabaseAccessGlobal dbSystemManager, SMoKEDialogNoSecurity d)
	{
		// An empty s after the loop is what makes the method return true.
		String s = "";
		LinkedHashMap<Integer, CRMLeadStore> stores = dbSystemManager.crmLeadStoreUsingPreviousCompany(this.id);
		if (stores.size() > 0)
		{
			for (CRMLeadStore p : stores.values())
			{
				// The <br> after each store name matches the <br> breaks used in the error message
				// below.
				s += "Store: " + p.getStoreName() + "<br>";
			}
		}
		// When no dialog is passed, the check runs silently and only the result is returned.
		if (s.length() > 0)
		{
			if (d != null)
			{
				String message = "The following stores are using this previous company. Must remove associations before deleting.<br><br>"
						+ s;
				Utils.showMessageError(d, message);
			}
		}
		return (s.length() == 0);
	}

	@Override
	public int compareTo(CRMPreviousCompany o)
	{
		// Sorts by displayOrder in ascending order, so order 2 comes before order 5.
		return this.displayOrder.compareTo(o.displayOrder);
	}

	public static Integer getId(String companyToFind)
	{
		// Reads the cached map and reloads only while it is still null.
		LinkedHashMap<Integer, CRMPreviousCompany> companies = CRMPreviousCompany.getAll(false);
		for (CRMPreviousCompany company : companies.values())
		{
			// Both sides are lower-cased, so "ACME" and "acme" match. The first company whose name
			// matches returns its id, and null comes back if none matches.
			if (company.getName().toLowerCase().equals(companyToFind.toLowerCase()))
			{
				return company.getId();
			}
		}
		return null;
	}
}
