/*
 * Holds one admin password override as a row of the adminpasswordrequests table. It records who
 * requested it, why, when and for which function, then who used it, for which function and whether
 * the use was valid, plus free-text notes. A new request is built with the four-argument
 * constructor, which stamps the current time, and setUsed later fills the use fields in one call.
 * The query builder lists eleven columns and getPreparedStatement binds the fields in that same
 * order, so the two must change together.
 */
package com.solvitor.smoke.pos.data.misc.security;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import org.joda.time.DateTime;

public class AdminPasswordOverride extends HBObjectDB
{
	/**
	 * Taken from the class object's hash code, so every instance in one run reports the same basic
	 * meta-data index.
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
	 * Starts empty rather than null so appendNotes can concatenate; the loading constructor keeps
	 * this default when the stored notes are null.
	 */
	private String notes = "";
	
	/**
	 * For retrieving from the DB
	 * @param id
	 * @param password
	 * @param requestedReason
	 * @param requestedUserId
	 * @param requestedDate
	 * @param requestedFunctionId
	 * @param usedReason
	 * @param usedUserId
	 * @param usedDate
	 * @param usedFunctionId
	 * @param validUse
	 * @param notes
	 */
	public AdminPasswordOverride(Integer id, Integer password, String requestedReason, Integer requestedUserId, DateTime requestedDate, Integer requestedFunctionId, String usedReason, Integer usedUserId, DateTime usedDate, Integer usedFunctionId, Boolean validUse, String notes)
	{
		// Passes the stored row id to the base object, while the new-request constructor passes
		// null.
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
		if (notes != null)
			this.notes = notes;		
	}
	
	/**
	 * for creating a new password
	 * sets the requested date as the current date/time
	 * @param password
	 * @param requestedReason
	 * @param requestedUserId
	 * @param requestedFunctionId
	 */
	public AdminPasswordOverride(Integer password, String requestedReason, Integer requestedUserId, Integer requestedFunctionId)
	{
		// No id yet, so the row is unsaved until an insert runs; the used fields and validUse stay
		// null and notes stays empty.
		super(null);
		this.password = password;
		this.requestedReason = requestedReason;
		this.requestedUserId = requestedUserId;
		// The request time is the moment of construction, taken by Joda's no-argument DateTime in
		// the default time zone.
		this.requestedDate = new DateTime();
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
	 * Records a use in one call; validUse is boxed from the primitive argument, so after this call
	 * it is never null.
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
		// The base class builds the statement for the given mode, and the parameters below must
		// follow the column order of getQueryBuilder.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int paramIndex = 1;
        
        // 2 = delete, which only needs the id
        if (updateOrInsert != 2)
        {
            // Binds indexes 1 to 11, one for each addColumn call in the same order; moving a line
            // on either side shifts every later value into the wrong column.
            Utils.psSetParam(ps, paramIndex++, password);
            Utils.psSetParam(ps, paramIndex++, requestedReason);
            Utils.psSetParam(ps, paramIndex++, requestedUserId);
            Utils.psSetParamAsTimestamp(ps, paramIndex++, requestedDate);
            Utils.psSetParam(ps, paramIndex++, requestedFunctionId);
            Utils.psSetParam(ps, paramIndex++, usedReason);
            Utils.psSetParam(ps, paramIndex++, usedUserId);
            Utils.psSetParamAsTimestamp(ps, paramIndex++, usedDate);
            Utils.psSetParam(ps, paramIndex++, usedFunctionId);
            Utils.psSetParam(ps, paramIndex++, validUse);
            Utils.psSetParam(ps, paramIndex++, notes);
        	
        }

        // The next free index is 12 after the eleven fields, or 1 for a delete, and it is handed
        // to the base class with the mode so the id can be bound there.
        super.setIdToPreparedSet(ps, paramIndex, updateOrInsert);

        return ps;		
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("adminpasswordrequests");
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
		// Update and delete statements pick out the row by its id column.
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
		// Each addition is separated by a blank line: from the default empty notes, appending
		// "checked" gives "\n\nchecked", and then appending "ok" gives "\n\nchecked\n\nok".
		notes += "\n\n" + newNotes;
	}
	
}
