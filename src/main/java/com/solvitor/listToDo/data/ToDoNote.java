package com.solvitor.listToDo.data;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.joda.time.DateTime;

public class ToDoNote extends HBObjectDB {
	public static final int MDI_BASIC = ToDoNote.class.hashCode();
	@Override public int getBasicMetaDataIndex() { return MDI_BASIC; }
	
	private Integer toDoListItemId = null;
	private int userId = -1;
	private DateTime dateTime = null;
	private String note = null;
	
	public ToDoNote(Integer id, Integer toDoListItemId, int userId, DateTime dateTime, String note) {
		super(id);
		this.toDoListItemId = toDoListItemId;
		this.userId = userId;
		this.dateTime = dateTime;
		this.note = note;
	}
	
	/**
	 * Puts the author's name, a dash and the full date and time with seconds on one line, then the
	 * note text on the next. It needs dateTime to be set and userId to resolve to a user through
	 * SMoKEMetaData.getUserById.
	 */
	public String getNoteForDisplay() { 
		return SMoKEMetaData.getUserById(userId).getName() 
				+ " - " 
				+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(dateTime.getMillis()) + "\n" 
				+ note; 
	}

	public Integer getToDoListItemId() { return toDoListItemId; }
	public int getUserId() { return userId; }
	public DateTime getDateTime() { return dateTime; }
	public String getNote() { return note; }

	/**
	 * Takes an int, which is boxed into the Integer field, so once this is called the id is not
	 * null.
	 */
	public void setToDoListItemId(int toDoListItemId) { this.toDoListItemId = toDoListItemId; }

	@Override public Vector<Object> getV(int vectorToGet) { return null; }

	/**
	 * The column order must match the binding order in getPreparedStatement, and id is the where
	 * column for updates.
	 */
	@Override public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("todolistitemnote");
		qb.addColumn("toDoListItemId");
		qb.addColumn("userId");
		qb.addColumn("dateTime");
		qb.addColumn("note");
		qb.setWhereColumn("id");
		return qb;
	}
	
	/**
	 * A value of 1 prepares an update, and 0 prepares an insert that returns generated keys. The
	 * four fields fill parameters 1 to 4, with dateTime bound as a timestamp, and an update binds
	 * the id as parameter 5.
	 */
	@Override public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		if (updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		int i = 1;
		Utils.psSetParam(ps, i++, toDoListItemId);
		Utils.psSetParam(ps, i++, userId);
		Utils.psSetParamAsTimestamp(ps, i++, dateTime);
		Utils.psSetParam(ps, i++, note);
			
		if (updateOrInsert == 1) {
			ps.setInt(i++, getId());
		}			
		
		return ps;
	}
	
}
