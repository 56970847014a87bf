/*
 * Describes one task priority level: a name, a display order, active and default flags, and
 * optional colours, kept in the crmTaskPriority table. All rows load once into a static map that
 * get, getDefault and getHighest read, and CRMTask resolves its priority ids through it. Colours
 * are built from the stored RGB integers at construction. compareTo sorts by display order, then
 * by name.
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

public class CRMTaskPriority extends HBObjectDB implements Comparable<CRMTaskPriority>
{
static final public int MDI_BASIC = CRMTaskPriority.class.hashCode();
static final public int MDI_BASIC_TO_STRING_ONLY = CRMTaskPriority.class.hashCode() + 1;

private String priority = null;
/**
 * The constructor overwrites this start value with whatever it is given.
 */
private Integer displayOrder = 0;
private boolean active = true;
private boolean defaultOption = false;
private Color backgroundColor = null;
private Color foregroundColor = null;
private Integer backgroundRGB = null;
private Integer foregroundRGB = null;

public CRMTaskPriority(Integer id, String priority, Integer displayOrder, boolean active, boolean defaultOption, Integer backgroundRGB, Integer foregroundRGB)
{
    super(id);
    this.priority = priority;
    this.displayOrder = displayOrder;
    this.active = active;
    this.defaultOption = defaultOption;
    this.backgroundRGB = backgroundRGB;
    // java.awt.Color(int) takes the low 24 bits as opaque RGB, so 0xFF0000 becomes red; a null RGB
    // leaves the colour null.
    if (this.backgroundRGB != null)
        this.backgroundColor = new Color(this.backgroundRGB);

    this.foregroundRGB = foregroundRGB;
    if (this.foregroundRGB != null)
        this.foregroundColor = new Color(this.foregroundRGB);
}

@Override
public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
{
	PreparedStatement ps;
	ps = buildPreparedStatement(db, updateOrInsert);

	// The six fields fill indexes 1 to 6 and index 7 is passed on for the id; mode 2 passes index
	// 1 straight to setIdToPreparedSet.
	int i = 1;
	if (updateOrInsert != 2)
	{
		Utils.psSetParam(ps, i++, this.priority);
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
    // The bind order in getPreparedStatement follows these columns.
    QueryBuilderNew qb = new QueryBuilderNew("crmTaskPriority");
	qb.addColumn("priority");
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
	Vector<Object> v = new Vector();
	// Both indexes give a one-cell row holding the priority, which shows its name through
	// toString.
	if (metaDataIndex == MDI_BASIC)
	{
	    v.addElement(this);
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
    return priority;
}

@Override
public int getBasicMetaDataIndex()
{
	return MDI_BASIC;
}

static public HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
{
	HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

	// The single column holds the object itself, and several rows may be selected at once.
	HBTableColumn tcPriority = new HBTableColumn("<html><center>Priority ", CRMTaskPriority.class, null, 2, 50);

	data.addColumn(tcPriority);
	
	tcPriority.setAsObjectColumn();

	data.setFontSize(12);
	data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

	return data;
}

static public CRMTaskPriority createFromResultSet(ResultSet rs) throws SQLException
{
	int id = rs.getInt("id");
	String priority = Utils.resultSetGetString(rs, "priority");
	Integer displayOrder = Utils.resultSetGetInteger(rs, "displayOrder");
	// A null active reads as true and a null defaultOption as false, so a row without flags is an
	// active, non-default priority.
	boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");
	boolean defaultOption = Utils.resultSetGetBooleanFalseIfNull(rs, "defaultOption");
    Integer backgroundRGB = Utils.resultSetGetInteger(rs, "backgroundRGB");
    Integer foregroundRGB = Utils.resultSetGetInteger(rs, "foregroundRGB");

	return new CRMTaskPriority(id, priority, displayOrder, active, defaultOption, backgroundRGB, foregroundRGB);
}

/**
 * Filled on the first getAll call and never refreshed, so rows changed later are not seen through
 * this map.
 */
private static LinkedHashMap<Integer, CRMTaskPriority> PRIORITY = null;
/**
 * A null id returns null without loading the map; an unknown id returns null after loading it.
 */
public static CRMTaskPriority get(Integer priority)
{
    CRMTaskPriority priorityObject = null;
    if (priority != null)
    {
        LinkedHashMap<Integer, CRMTaskPriority> priorities = CRMTaskPriority.getAll();
        priorityObject = priorities.get(priority);
    }
    
    return priorityObject;
}

public static LinkedHashMap<Integer, CRMTaskPriority> getAll()
{
    if (PRIORITY == null)
        PRIORITY = SmokeUtils.getDatabaseGlobal().crmTaskPriorityGet();
    return PRIORITY;
}

/**
 * Returns the first priority flagged default in the map's iteration order, or null if none is
 * flagged; with two defaults only the earlier one counts.
 */
public static Integer getDefault()
{
    for (CRMTaskPriority p : getAll().values())
        if (p.defaultOption)
            return p.getId();
    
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

/**
 * Picks the largest displayOrder, and a tie keeps the first one seen. Because the start value is
 * -1, orders of -1 or below are never picked. With orders 1, 3, 3 the first 3 wins; an empty map
 * gives null.
 */
public static Integer getHighest()
{
    Integer highestId = null;
    
    Integer highestDisplayOrder = -1;
    for (CRMTaskPriority p : getAll().values())
    {
        if (p.displayOrder > highestDisplayOrder)
        {
            highestId = p.getId();
            highestDisplayOrder = p.displayOrder;
        }
    }
    
    return highestId;
}

@Override
public int compareTo(CRMTaskPriority o)
{
    // Ties on display order fall back to the name's string order: (1, High) sorts before (2, Low),
    // and (2, Low) before (2, Normal).
    Integer c = displayOrder.compareTo(o.displayOrder);
    if (c == 0)
        c = priority.compareTo(o.priority);
        
    return c;
}

}
