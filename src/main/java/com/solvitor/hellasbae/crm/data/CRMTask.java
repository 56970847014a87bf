/*
 * Holds one follow-up task for a lead store and an optional contact, with a due date, a completion
 * flag, type and priority ids, and notes, and maps it to the crmTask table. createFromResultSet
 * reads rows, and getQueryBuilder and getPreparedStatement write them; those two must agree on
 * column order. getV and getMetaData shape two table views, and for each metadata index the cell
 * order must match the column order. Store, contact and latest notice are loaded lazily and cached
 * on the instance. The reminder checks compare taskDate with the current time and with the latest
 * notice.
 */
package com.solvitor.hellasbae.crm.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBColorForRangeFinder;
import com.solvitor.smoke.pos.data.components.HBDateTime;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.bytedeco.javacpp.opencv_core;
import org.joda.time.DateTime;

public class CRMTask extends HBObjectDB
{
/**
 * Both indexes come from the class hash code, so their values are not fixed numbers; the second is
 * the first plus one, and callers compare against these constants.
 */
static final public int MDI_BASIC = CRMTask.class.hashCode();
static final public int MDI_BASIC_STORE_VIEW = CRMTask.class.hashCode() + 1;

static final public int ID_DEMO = 4;

static final public int DEFAULT_DAYS_UNTIL_NEW_TASK = 3;

private Integer crmLeadStoreId = null;
private Integer crmLeadStoreContactId = null;
private DateTime taskDate = null;
private boolean complete = false;
private Integer type = null;
private Integer priority = null;
private String notes = null;

public CRMTask(Integer id, Integer crmLeadStoreId, Integer crmLeadStoreContactId, DateTime taskDate, boolean complete, Integer type, Integer priority, String notes)
{
    super(id);
    this.crmLeadStoreId = crmLeadStoreId;
    this.crmLeadStoreContactId = crmLeadStoreContactId;
    this.taskDate = taskDate;
    this.complete = complete;
    this.type = type;
    this.priority = priority;
    this.notes = notes;
}

/**
 * Builds an unsaved task (null id) that follows up a log entry, copying the log's store and
 * contact ids. A null daysUntilNewTask becomes 3, so the task falls due three days from now. It
 * starts incomplete with the given type, the default priority (null if no priority is flagged
 * default) and null notes.
 */
public CRMTask(CRMLog crmLog, Integer crmTaskTypeId, Integer daysUntilNewTask)
{
    super(null);
    this.crmLeadStoreId = crmLog.getCrmLeadStoreId();
    this.crmLeadStoreContactId = crmLog.getCrmLeadStoreContactId();
    if (daysUntilNewTask == null) daysUntilNewTask = DEFAULT_DAYS_UNTIL_NEW_TASK;
    this.taskDate = new DateTime().plusDays(daysUntilNewTask);
    this.complete = false;
    this.type = crmTaskTypeId;
    this.priority = CRMTaskPriority.getDefault();
}

/**
 * Unsaved task for a store and contact with the default type and priority, due
 * DEFAULT_DAYS_UNTIL_NEW_TASK days from now.
 */
public CRMTask(Integer crmLeadStoreId, Integer crmLeadStoreContactId)
{
    super(null);
    this.crmLeadStoreId = crmLeadStoreId;
    this.crmLeadStoreContactId = crmLeadStoreContactId;
    this.taskDate = new DateTime().plusDays(DEFAULT_DAYS_UNTIL_NEW_TASK);
    this.complete = false;
    this.type = CRMTaskType.getDefault();
    this.priority = CRMTaskPriority.getDefault();
}

public CRMTask()
{
    super(null);
}

@Override
public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
{
	PreparedStatement ps;
	ps = buildPreparedStatement(db, updateOrInsert);

	// Parameters are 1-based. In any mode other than 2, the seven fields fill indexes 1 to 7 in
	// getQueryBuilder's column order and index 8 is passed on for the id; mode 2 passes index 1
	// straight to setIdToPreparedSet.
	int i = 1;
	if (updateOrInsert != 2)
	{
		Utils.psSetParam(ps, i++, this.crmLeadStoreId);
		Utils.psSetParam(ps, i++, this.crmLeadStoreContactId);
		Utils.psSetParamAsTimestamp(ps, i++, this.taskDate);
		Utils.psSetParam(ps, i++, this.complete);
		Utils.psSetParam(ps, i++, this.type);
		Utils.psSetParam(ps, i++, this.priority);
		Utils.psSetParam(ps, i++, this.notes);
	}
	super.setIdToPreparedSet(ps, i++, updateOrInsert);
	return ps;
}

@Override
public QueryBuilderNew getQueryBuilder()
{
    // The column order here fixes the bind order in getPreparedStatement, so adding or moving a
    // column needs the same change there; id, the where column, is bound last.
    QueryBuilderNew qb = new QueryBuilderNew("crmTask");
	qb.addColumn("crmLeadStoreId");
	qb.addColumn("crmLeadStoreContactId");
	qb.addColumn("taskDate");
	qb.addColumn("complete");
	qb.addColumn("type");
	qb.addColumn("priority");
	qb.addColumn("notes");
	qb.addWhereColumn("id");

	return qb;
}

@Override
public Vector<Object> getV(int metaDataIndex)
{
	// Each branch's cell order must match the columns getMetaData adds for the same index; any
	// other index gives an empty row.
	Vector<Object> v = new Vector();
	if (metaDataIndex == MDI_BASIC)
	{
	    // The task itself fills the status cell, shown through toString as Complete or Not
	    // Complete.
	    v.addElement(this);
	    v.addElement(CRMTaskPriority.get(priority));
	    v.addElement(CRMTaskType.get(type));
	    v.addElement(getStore());
	    // A missing contact still adds a null cell, so the date stays in the last position.
	    CRMLeadStoreContact c = getContact();
	    if (c != null) v.addElement(getContact().toStringForIndex(2));
	    else v.addElement(null);
	    v.addElement(new HBDateTime(taskDate, 72));
	}

	else if (metaDataIndex == MDI_BASIC_STORE_VIEW)
	{
	    v.addElement(this);
	    v.addElement(new HBDateTime(taskDate, 72));
	    v.addElement(CRMTaskPriority.get(priority));
        v.addElement(CRMTaskType.get(type));
	}

	return v;
}

static public HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
{
	HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

	// The columns are built once and shared by both views. An unknown index gets no columns but
	// still gets the font, sorting and selection settings.
	HBTableColumn tcStatus = new HBTableColumn("<html><center>Status</html>", CRMTask.class, null, 2, 100);
	HBTableColumn tcPriority = new HBTableColumn("<html><center>Priority</html>", CRMTaskPriority.class, null, 0, 100);
	HBTableColumn tcType = new HBTableColumn("<html><center>Type</html>", CRMTaskType.class, null, 0, 100);
	HBTableColumn tcStore = new HBTableColumn("<html><center>Store</html>", String.class, null, 2, 200);
    HBTableColumn tcContact = new HBTableColumn("<html><center>Contact</html>", opencv_core.RefOrVoid.type.class, null, 2, 200);
    HBTableColumn tcDate = new HBTableColumn("<html><center>Date</html>", HBDateTime.class, 72, 0, 150);
	
	// The status cell holds the task object and takes its background from getBackgroundColor; the
	// priority and type cells likewise take colours from their objects.
	tcStatus.setAsObjectColumn();
	tcStatus.setBackgroundColorForColumnFromObject();
	tcPriority.setBackgroundColorForColumnFromObject();
	tcType.setBackgroundColorForColumnFromObject();

	if (metaDataIndex == MDI_BASIC)
	{		    
	    data.addColumn(tcStatus);
	    data.addColumn(tcPriority);
	    data.addColumn(tcType);
	    data.addColumn(tcStore);
	    data.addColumn(tcContact);
	    data.addColumn(tcDate);
	}

	else if (metaDataIndex == MDI_BASIC_STORE_VIEW)
    {
        data.addColumn(tcStatus);
        data.addColumn(tcDate);
        data.addColumn(tcPriority);
        data.addColumn(tcType);
    }
	
	data.setFontSize(12);
	data.setSortable();
	data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	return data;
}


CRMLeadStoreContact contact = null;
/**
 * Looks the contact up by id in the store's contact map, only when the store is found. A null id,
 * a missing store or an absent id returns null, and the lookup is tried again on the next call.
 */
public CRMLeadStoreContact getContact()
{
    if (crmLeadStoreContactId != null && contact == null)
    {
        CRMLeadStore store = this.getStore();
        if (store != null) 
            contact = store.getContacts(false, true).get(crmLeadStoreContactId);
    }
    
    return contact;
}

private CRMLeadStore store = null;
/**
 * Fetched by id on first need and cached; a null id yields null.
 */
public CRMLeadStore getStore()
{
    if (crmLeadStoreId != null && store == null) store = CRMLeadStore.get(crmLeadStoreId);
    return store;
}

/**
 * store must be non-null; both the id and the cached object are replaced, so getStore returns it
 * without a lookup.
 */
public void setStore(CRMLeadStore store)
{
    this.crmLeadStoreId = store.getId();
    this.store = store;
}

/**
 * Sets the contact and its id, then takes the store id from the contact's own store and drops the
 * cached store, so getStore fetches the matching one.
 */
public void setContact(CRMLeadStoreContact contact)
{
    this.crmLeadStoreContactId = contact.getId();
    this.contact = contact;
    
    if (crmLeadStoreId != contact.getCrmLeadStoreId())
    {
        crmLeadStoreId = contact.getCrmLeadStoreId();
        store = null; // reset so it gets re-got
    }
}


@Override
public String toString()
{
    return getComplete().toString();
}

/**
 * Wraps the flag so it renders as Complete or Not Complete; the empty null label never applies
 * because complete is a primitive.
 */
private HBBoolean getComplete()
{
    HBBoolean completeBoolean = new HBBoolean(this.complete);
    completeBoolean.setTrueFalseNullStrings("Complete", "Not Complete", "");
    return completeBoolean;
}


@Override
public int getBasicMetaDataIndex()
{
	return MDI_BASIC;
}

static public CRMTask createFromResultSet(ResultSet rs) throws SQLException
{
	int id = rs.getInt("id");
	Integer crmLeadStoreId = Utils.resultSetGetInteger(rs, "crmLeadStoreId");
	Integer crmLeadStoreContactId = Utils.resultSetGetInteger(rs, "crmLeadStoreContactId");
	DateTime taskDate = Utils.resultSetGetDateTimeFromTimestamp(rs, "taskDate");
	// A null complete column reads as false.
	boolean complete = Utils.resultSetGetBooleanFalseIfNull(rs, "complete");
	Integer type = Utils.resultSetGetInteger(rs, "type");
	Integer priority = Utils.resultSetGetInteger(rs, "priority");
	String notes = Utils.resultSetGetString(rs, "notes");

	return new CRMTask(id, crmLeadStoreId, crmLeadStoreContactId, taskDate, complete, type, priority, notes);
}

public Integer getCrmLeadStoreId()
{
	return crmLeadStoreId;
}

/**
 * Changes only the id; a store or contact that is already cached is kept, so getStore and
 * getContact still return the earlier objects.
 */
public void setCrmLeadStoreId(Integer crmLeadStoreId)
{
	this.crmLeadStoreId = crmLeadStoreId;
}

public Integer getCrmLeadStoreContactId()
{
	return crmLeadStoreContactId;
}

public void setCrmLeadStoreContactId(Integer crmLeadStoreContactId)
{
	this.crmLeadStoreContactId = crmLeadStoreContactId;
}

public DateTime getTaskDate()
{
	return taskDate;
}

public void setTaskDate(DateTime taskDate)
{
	this.taskDate = taskDate;
}

public boolean isComplete()
{
	return complete;
}

public void setComplete(boolean complete)
{
	this.complete = complete;
}

public Integer getType()
{
	return type;
}

public void setType(Integer type)
{
	this.type = type;
}

public Integer getPriority()
{
	return priority;
}

public void setPriority(Integer priority)
{
	this.priority = priority;
}

public String getNotes()
{
	return notes;
}

public void setNotes(String notes)
{
	this.notes = notes;
}

@Override
public Color getBackgroundColor()
{
    // The colour is chosen only from complete, and it colours the status cell.
    return HBColorForRangeFinder.getBackgroundColorRedIsTrue(this.complete);
}

/**
 * True once taskDate has passed, unless Utils.minutesBetweenDates from the latest notice to
 * taskDate is under 240; taskDate must be non-null. For example, a task due at 10:00 with a notice
 * at 09:00 gives a measured gap below 240, so no reminder is due.
 */
public boolean needsReminderPastDue()
{
    boolean pastDue = this.getTaskDate().isBefore(new DateTime());
            
    if (pastDue)
    {
        CRMTaskNotice lastNotice = getLastNotice();
        if (lastNotice != null && Utils.minutesBetweenDates(lastNotice.getDateTime(), taskDate) < 240) pastDue = false;
    }
    
    return pastDue;
}

public boolean needsReminderUpcoming()
{
    // Same 240-minute notice rule as the past-due check; a taskDate exactly equal to now counts as
    // neither past nor upcoming.
    boolean upcoming = this.getTaskDate().isAfter(new DateTime());
    
    if (upcoming)
    {
        CRMTaskNotice lastNotice = getLastNotice();
        if (lastNotice != null && Utils.minutesBetweenDates(lastNotice.getDateTime(), taskDate) < 240) upcoming = false;
    }
    
    return upcoming;
}

/**
 * Once a notice is found it is never reloaded, so notices saved later are not seen here; a null
 * result is queried again on each call.
 */
CRMTaskNotice lastNotice = null;
private CRMTaskNotice getLastNotice()
{
    if (lastNotice == null)
        lastNotice = SmokeUtils.getDatabaseGlobal().crmTaskNoticeGetLatest(this.id);
    return lastNotice;
}

@Override
public void log()
{
    // The store is fetched afresh through the database, not from the cache, and its result is
    // dereferenced, so taskDate must be set and the store must exist.
    LOGGER.info("[" + this.id + "] " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(this.taskDate.getMillis()) + " " + SmokeUtils.getDatabaseGlobal().crmLeadStoreGetById(crmLeadStoreId).getStoreName() + " -> " + CRMTaskPriority.get(this.priority) + " -> " + CRMTaskType.get(this.type));
}
}
