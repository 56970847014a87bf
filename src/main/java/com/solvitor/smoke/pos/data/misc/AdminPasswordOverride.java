/*
 * Holds one admin password override as a database row: who asked for the password, for which
 * function and why, and later who used it, when, for what and whether the use was valid. A record
 * starts unsaved through the four-argument constructor, with no id and the request time set to
 * now, and is finished with setUsed. Rows loaded from the table come through the full constructor.
 * getQueryBuilder names the table and column order, and getPreparedStatement binds the field
 * values in that same order. The base class then adds the id.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import org.joda.time.DateTime;

public class AdminPasswordOverride extends HBObjectDB
{
	/**
	 * Comes from the hash code of the Class object, which Class does not override, so the value
	 * can differ from one run to the next and should only be compared within a run.
	 */
	public final int MDI_BASIC = AdminPasswordOverride.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{	
		return MDI_BASIC;
	}

	private Integer password = null;
	private String requestedReason = null;
	private Integer requestedUserId = null;
	private DateTime requestedDate = null;
	private Integer requestedFunctionId = null;
	
	private String usedReason = null;
	private Integer usedUserId = null;
	private DateTime usedDate = null;
	private Integer usedFunctionId = null;
	private Boolean validUse = null;
	
	/**
	 * Starts as an empty string rather than null so that appendNotes can concatenate onto it
	 * straight away.
	 */
	private String notes = "";
	
	public AdminPasswordOverride(Integer id, Integer password, String requestedReason, Integer requestedUserId, 
			DateTime requestedDate, Integer requestedFunctionId, String usedReason, Integer usedUserId, DateTime usedDate,
			Integer usedFunctionId, Boolean validUse, String notes)
	{
		super(id);
		this.password = password;
		this.requestedReason = requestedReason;
		this.requestedUserId = requestedUserId;
		this.requestedDate = requestedDate;
		this.requestedFunctionId = requestedFunctionId;
		
		this.usedReason = usedReason;
		this.usedUserId = usedUserId;
		this.usedDate = usedDate;
		this.usedFunctionId = usedFunctionId;
		this.validUse = validUse;
		
		// A null notes argument keeps the empty-string default.
		if (notes != null)
		{
			this.notes = notes;
		}
	}
	
	/**
	 * Creates an unsaved instance
	 * @param password
	 * @param requestedReason
	 * @param requestedUserId
	 * @param requestedFunctionId
	 */
	public AdminPasswordOverride(Integer password, String requestedReason, Integer requestedUserId, Integer requestedFunctionId)
	{
		super(null);
		this.password = password;
		this.requestedReason = requestedReason;
		this.requestedUserId = requestedUserId;
		// The request time is the moment the object is built. All of the "used" fields stay null
		// until setUsed is called.
		requestedDate = new DateTime();
		this.requestedFunctionId = requestedFunctionId;
	}
	
	public Integer getPassword()
	{
		return password;
	}
	public void setPassword(Integer password)
	{
		this.password = password;
	}
	public String getRequestedReason()
	{
		return requestedReason;
	}
	public void setRequestedReason(String requestedReason)
	{
		this.requestedReason = requestedReason;
	}
	public Integer getRequestedUserId()
	{
		return requestedUserId;
	}
	public void setRequestedUserId(Integer requestedUserId)
	{
		this.requestedUserId = requestedUserId;
	}
	public DateTime getRequestedDate()
	{
		return requestedDate;
	}
	public void setRequestedDate(DateTime requestedDate)
	{
		this.requestedDate = requestedDate;
	}
	public Integer getRequestedFunctionId()
	{
		return requestedFunctionId;
	}
	public void setRequestedFunctionId(Integer requestedFunctionId)
	{
		this.requestedFunctionId = requestedFunctionId;
	}

	public String getUsedReason()
	{
		return usedReason;
	}

	public Integer getUsedUserId()
	{
		return usedUserId;
	}

	public DateTime getUsedDate()
	{
		return usedDate;
	}

	public Integer getUsedFunctionId()
	{
		return usedFunctionId;
	}

	/**
	 * Fills in every "used" field in one call. The primitive validUse is boxed, so getValidUse
	 * returns non-null only after this call, setValidUse, or loading from the full constructor.
	 */
	public void setUsed(Integer usedUserId, Integer usedFunctionId, String usedReason, DateTime usedDate, boolean validUse)
	{
		this.usedUserId = usedUserId;
		this.usedFunctionId = usedFunctionId;
		
		this.usedReason = usedReason;
		this.usedDate = usedDate;
		this.validUse = validUse;
	}

	public Boolean getValidUse()
	{
		return validUse;
	}

	public void setValidUse(Boolean validUse)
	{
		this.validUse = validUse;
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
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		
		int i = 1;
		// Any mode other than 2 binds all eleven column values, from parameter 1 through 11. Mode
		// 2 binds none, so the id lands on parameter 1.
		if (updateOrInsert != 2)
		{
			// This order must match the addColumn order in getQueryBuilder exactly. Adding or
			// moving a column in one place without the other would shift every later parameter.
			Utils.psSetParam(ps, i++, password);
			Utils.psSetParam(ps, i++, requestedReason);
			Utils.psSetParam(ps, i++, requestedUserId);
			Utils.psSetParamAsTimestamp(ps, i++, requestedDate);
			Utils.psSetParam(ps, i++, requestedFunctionId);
			
			Utils.psSetParam(ps, i++, usedReason);
			Utils.psSetParam(ps, i++, usedUserId);
			Utils.psSetParamAsTimestamp(ps, i++, usedDate);
			Utils.psSetParam(ps, i++, usedFunctionId);
			Utils.psSetParam(ps, i++, validUse);
			
			Utils.psSetParam(ps, i++, notes);
		}
		
		// After the eleven columns, i is 12, which is the parameter the base class uses for the
		// id.
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}
	
	@Override
	public QueryBuilder getQueryBuilder()
	{
		QueryBuilder qb = new QueryBuilder("adminpasswordrequests");
		qb.addColumn("password");
		qb.addColumn("requestedReason");
		qb.addColumn("requestedUserId");
		qb.addColumn("requestedDate");
		qb.addColumn("requestedFunctionId");
		
		qb.addColumn("usedReason");
		qb.addColumn("usedUserId");
		qb.addColumn("usedDate");
		qb.addColumn("usedFunctionId");
		qb.addColumn("validUse");
		
		qb.addColumn("notes");
		
		// Rows are matched on the id column.
		qb.setWhereColumn("id");
		
		return qb;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		return null;
	}

	public void appendNotes(String newNotes)
	{
		// The new text always goes after two newlines. On the default empty notes,
		// appendNotes("x") gives "\n\nx", with leading blank lines.
		this.notes += "\n\n" + newNotes;
		
	}

}
