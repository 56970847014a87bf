/*
 * Records one CRM interaction with a lead store: store and contact ids, a start and end time, the
 * initiator, a log type, notes and an optional task id. It is saved through HBObjectDB, with
 * getPreparedStatement binding values in getQueryBuilder's column order and createFromResultSet
 * rebuilding a log from a row. The contact and store objects are fetched from the global database
 * on first use and cached. The notes also feed the tooltip, the plain-text line, line and tag
 * extraction, and grey row shading.
 */
package com.solvitor.hellasbae.crm.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class CRMLog 
extends HBObjectDB 
{
	public static final int MDI_BASIC = CRMLog.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CRMLog.class.hashCode() + 1;
	
	private Integer crmLeadStoreId = null;
	private Integer crmLeadStoreContactId = null;
	private DateTime start = null;
	private DateTime end = null;
	private Integer initiatedBy = null;
	private Integer logType = null;
	private String notes = null;
	private Integer taskId = null;

	/**
	 * A new log points at the store's default contact and covers the five minutes ending now. The
	 * initiator stays null when no user is given, and logType and notes also stay null.
	 */
	public CRMLog(HBUser user, CRMLeadStore leadStore) 
	{
		super(null);

		crmLeadStoreId = leadStore.getId();
		crmLeadStoreContactId = leadStore.getDefaultContactId();
		
		this.end = new DateTime();
		this.start = this.end.minusMinutes(5);
		this.taskId = null;
		if (user != null)
			this.initiatedBy = user.getId();
	}

	public CRMLog(Integer id, 
				  Integer crmLeadStoreId, 
				  Integer crmLeadStoreContactId, 
				  DateTime start, 
				  DateTime end, 
				  Integer initiatedBy, 
				  Integer logType, 
				  String notes,
				  Integer taskId) 
	{
		super(id);
		this.crmLeadStoreId = crmLeadStoreId;
		this.crmLeadStoreContactId = crmLeadStoreContactId;
		this.start = start;
		this.end = end;
		this.initiatedBy = initiatedBy;
		this.logType = logType;
		this.notes = notes;
		this.taskId = taskId;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException 
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		
		// As in the other entities, updateOrInsert 2 binds only the id. Otherwise eight fields
		// come first in getQueryBuilder's column order, and the id is bound at index 9.
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, crmLeadStoreId);
			Utils.psSetParam(ps, i++, crmLeadStoreContactId);
			// The two DateTime values are bound as SQL timestamps, and createFromResultSet reads
			// them back the same way.
			Utils.psSetParamAsTimestamp(ps, i++, start);
			Utils.psSetParamAsTimestamp(ps, i++, end);
			Utils.psSetParam(ps, i++, initiatedBy);
			Utils.psSetParam(ps, i++, logType);
			Utils.psSetParam(ps, i++, notes);
			Utils.psSetParam(ps, i++, taskId);
		}
		
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() 
	{
		QueryBuilderNew qb = new QueryBuilderNew("crmLog");
		qb.addColumn("crmLeadStoreId");
		qb.addColumn("crmLeadStoreContactId");
		qb.addColumn("start");
		qb.addColumn("end");
		qb.addColumn("initiatedBy");
		qb.addColumn("logType");
		qb.addColumn("notes");
		qb.addColumn("taskId");

		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) 
	{
		Vector<Object> v = new Vector<Object>();
		
		// The five values match the five columns added in getMetaData. The contact shows its title
		// and full name, and the last column is true whenever a task id is set. The first call per
		// log may query the database for the contact.
		if (metaDataIndex == CRMLog.MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(start);
			v.addElement(getCrmLeadStoreContact().toStringForIndex(CRMLeadStoreContact.TOSTRING_INDEX_TITLE_AND_FULLNAME));
			v.addElement(CRMLogType.get(getLogType()));
			v.addElement(new HBBoolean(taskId != null));
		}
		else if (metaDataIndex == CRMLog.MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}
		
		return v;
	}
	
	public String toString()
	{
		// The hidden object column and default text show just the id.
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex() 
	{
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		// Only five columns are added, matching the five values in an MDI_BASIC row, and the
		// object column is hidden from view.
		HBTableColumn tcObject = new HBTableColumn("<html><center>Object</html>", CRMLog.class, null, 2, 50);
		
		HBTableColumn tc1 = new HBTableColumn("<html><center>TimeStamp</html>", DateTime.class, 72, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Contact</html>", CRMLeadStoreContact.class, null, 2, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Type</html>", CRMLogType.class, null, 0, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>Task Assigned</html>", HBBoolean.class, null, 0, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>notes</html>", String.class, null, 2, 50);
		
		data.addColumn(tcObject);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);

		tcObject.setAsObjectColumn();
		tcObject.setHidden();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}

	public static CRMLog createFromResultSet(ResultSet rs) throws SQLException 
	{
		int id = rs.getInt("id");
		Integer crmLeadStoreId = Utils.resultSetGetInteger(rs, "crmLeadStoreId");
		Integer crmLeadStoreContactId = Utils.resultSetGetInteger(rs, "crmLeadStoreContactId");
		DateTime start = Utils.resultSetGetDateTimeFromTimestamp(rs, "start");
		DateTime end = Utils.resultSetGetDateTimeFromTimestamp(rs, "end");
		Integer initiatedBy = Utils.resultSetGetInteger(rs, "initiatedBy");
		Integer logType = Utils.resultSetGetInteger(rs, "logType");
		String notes = Utils.resultSetGetString(rs, "notes");
		Integer taskId = Utils.resultSetGetInteger(rs, "taskId");
		
		return new CRMLog(id, crmLeadStoreId, crmLeadStoreContactId, start, end, initiatedBy, logType, notes, taskId);
	}

	public Integer getCrmLeadStoreId()
	{
		return crmLeadStoreId;
	}

	public void setCrmLeadStoreId(Integer crmLeadStoreId) 
	{
		this.crmLeadStoreId = crmLeadStoreId;
	}

	public Integer getCrmLeadStoreContactId() 
	{
		return crmLeadStoreContactId;
	}

	/**
	 * Sets the cached contact and its id together so they stay consistent; the contact must not be
	 * null.
	 */
	public void setCrmLeadStoreContact(CRMLeadStoreContact contact) 
	{
		this.contact = contact;
		this.crmLeadStoreContactId = contact.getId();
	}

	public DateTime getStart()
	{
		return start;
	}

	public void setStart(DateTime start) 
	{
		this.start = start;
	}

	public DateTime getEnd()
	{
		return end;
	}

	public void setEnd(DateTime end) 
	{
		this.end = end;
	}

	public Integer getInitiatedByY() 
	{
		return initiatedBy;
	}

	public void setInitiatedByY(Integer initiatedBy) 
	{
		this.initiatedBy = initiatedBy;
	}

	public Integer getLogType()
	{
		return logType;
	}

	public void setLogType(Integer logType)
	{
		this.logType = logType;
	}

	public String getNotes() 
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}
	
	/**
	 * Filled on first call to getCrmLeadStoreContact or by setCrmLeadStoreContact. A null lookup
	 * result is not cached, so the lookup repeats.
	 */
	private CRMLeadStoreContact contact = null;
	public CRMLeadStoreContact getCrmLeadStoreContact()
	{
		if (contact == null)
		{
			contact = SmokeUtils.getDatabaseGlobal().crmLeadStoreContactGet(crmLeadStoreContactId);
		}
		return contact;
	}

	/**
	 * Cached the same way as the contact, looked up by crmLeadStoreId.
	 */
	private CRMLeadStore store = null;
	public CRMLeadStore getCrmLeadStore() 
	{
		if (store == null)
		{
			store = SmokeUtils.getDatabaseGlobal().crmLeadStoreGetById(crmLeadStoreId);
		}
		return store;
	}

	public void setTaskId(Integer taskId)
	{
		this.taskId = taskId;
	}

	public Integer getTaskId() 
	{
		return taskId;
	}

    /**
     * Appends the notes to the base tooltip after two HTML breaks.
     */
    public String getToolTip()
    {
    	// Line breaks in the notes become HTML breaks for the tooltip; null notes add nothing.
    	return super.getToolTip() + "<br><br>" + (notes == null ? "" : notes.replaceAll("\r\n", "<br>"));
    }
    
    /**
     * Uses Utils to pick the lines of the notes that start with the given text.
     */
    public String getLinesStartingWith(String startingWithCharacter)
    {
    	String line = Utils.getLinesStartingWith(startingWithCharacter, notes);
    	return line;
    }
    
    public String getTagsInNotes()
    {
    	return Utils.getTagsInText(notes);
    }
    
    /**
     * Produces three lines ending in "\r\n": the log type's text, the start time in the full
     * human-readable format, and the notes. The start time must be non-null.
     */
    public String getLine()
    {
    	String s = CRMLogType.get(getLogType()).toString();
    	
    	s += "\r\n";
    	
    	s += Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(start.getMillis());
    	
    	s += "\r\n";
    	
    	s += notes;
    	
    	s += "\r\n";
    	
    	return s;
    }
    
	/**
	 * Log rows whose notes contain an asterisk are shaded grey; rows with null notes are not.
	 */
	public boolean makeBackgroundGray()
	{
    	return notes != null && notes.contains("*");
	}
}
