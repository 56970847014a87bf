/*
 * Represents one dated occurrence of an event type, with a tag, notes and an optional company,
 * stored as a row of the eventdayoccurrence table through HBObjectDB. getQueryBuilder names the
 * columns, getPreparedStatement binds values in the same order, and createFromResultSet rebuilds
 * an object from a row. Event names come from a static map loaded once from the database, and the
 * company is loaded lazily from its id. getMetaData and getV describe the same four table columns
 * for display.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class EventOccurrence extends HBObjectDB {
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	/**
	 * Class hashCode is an identity hash, so this index is stable within one JVM run but can
	 * differ between runs.
	 */
	public static final int MDI_BASIC = EventOccurrence.class.hashCode();
	public static final int SMS_CAMPAIGN = -1;
	public static final int HOLIDAY_FATHERS_DAY = -2;
	public static final int HOLIDAY_MOTHERS_DAY = -3;
	private DateTime date = null;
	private int eventId = -1;
	private String tag = null;
	private String notes = null;
	private Integer companyId = null;
	private Company c = null;

	public EventOccurrence(Integer id, DateTime date, int eventId, String tag, String notes, Integer companyId) {
		super(id);
		this.date = date;
		this.eventId = eventId;
		this.tag = tag;
		this.notes = notes;
		this.companyId = companyId;
	}
	
	public DateTime getDateTime(){
		return date;
	}
	
	public int getEventId(){
		return eventId;
	}
	
	/**
	 * Returns null when eventId has no entry in the cached map, and toString then falls back to
	 * the tag.
	 */
	public String getEvent(){
		return EventOccurrence.getEvents().get(eventId);
	}
	
	/**
	 * Loaded on first use and never refreshed, so event types added to the database later are not
	 * seen while this class stays loaded.
	 */
	private static HashMap<Integer, String> EVENTS = null;
	
	private static HashMap<Integer, String> getEvents(){
		if( EVENTS == null ){
			EventOccurrence.EVENTS = SmokeUtils.getDB().eventDayGetAll();
		}
		return EventOccurrence.EVENTS;
		
	}
	
	public String getTag(){
		return tag;
	}
	
	public String getNotes(){
		return notes;
	}
	
	public Company getCompany(){
		// The company is cached after the first non-null lookup. A null result is retried on the
		// next call, and a null companyId never queries.
		if( c == null && companyId != null ){
			c = SmokeUtils.getDB().getCompany(companyId);
		}
		return c;
	}

	/**
	 * Keeps companyId in step with the object so the next save binds the matching id.
	 */
	public void setCompany(Company c){
		this.c = c;
		if( null == c ){
			this.companyId = null;
		}else{
			this.companyId = c.getId();
		}
	}
	
	
	public String toString(){
		String event = this.getEvent();
		if( event == null ){
			event = this.tag;
		}
		return event;
	}
	
	/**
	 * Element order must match the columns in getMetaData: the object itself for the Type column,
	 * shown through toString, then tag, notes and company. getCompany may query the database once
	 * for each row.
	 */
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(tag);
		v.addElement(notes);
		v.add(this.getCompany());
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>Type</html>", EventOccurrence.class, null, 2, 100);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Tag</html>", String.class, null, 2, 140);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Notes</html>", String.class, null, 2, 140);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Company</html>", Company.class, null, 2, 140);
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);

		tc0.setAsObjectColumn();

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {			
		// Make the Prepared Statement.
		PreparedStatement ps = this.buildPreparedStatement(db, updateOrInsert);
		// Parameter positions follow the column order in getQueryBuilder. After the five values, i
		// is 6 and is passed on so the id binds after them.
		int i = 1;
		// Mode 2 binds only the id.
		if (updateOrInsert != 2) {
			Utils.psSetParamAsDate(ps, i++, date);
			Utils.psSetParam(ps, i++, this.eventId);
			Utils.psSetParam(ps, i++, this.tag);
			Utils.psSetParam(ps, i++, this.notes);
			Utils.psSetParam(ps, i++, this.companyId);
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}
		
	
	
	@Override
	public QueryBuilderNew getQueryBuilder() {		
			QueryBuilderNew qb = new QueryBuilderNew("eventdayoccurrence");
			qb.addColumn("date");
			qb.addColumn("eventId");
			qb.addColumn("tag");
			qb.addColumn("notes");
			qb.addColumn("companyId");
			qb.setWhereColumn("id");
			return qb;
	}
	
	public static EventOccurrence createFromResultSet(ResultSet rs) throws SQLException{
		int id = Utils.resultSetGetInteger(rs, "id");
		DateTime date = Utils.resultSetGetDateTimeFromDate(rs, "date");
		// eventId is read as Integer but unboxed by the constructor's int parameter, so a null
		// eventId throws a NullPointerException, while companyId stays nullable.
		Integer eventId = Utils.resultSetGetInteger(rs, "eventId");
		String tag = Utils.resultSetGetString(rs, "tag");
		String notes = Utils.resultSetGetString(rs, "notes");
		Integer companyId = Utils.resultSetGetInteger(rs, "companyId");
		return new EventOccurrence(id, date, eventId, tag, notes, companyId);
	}	
}
