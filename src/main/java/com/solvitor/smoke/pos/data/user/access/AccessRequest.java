/*
 * Holds one request for access to a function: who asked, for which function and access level, why
 * and when, and the decision once it is processed. Persistence goes through HBObjectDB:
 * getQueryBuilder names the accessfunctionrequest table and its columns, and getPreparedStatement
 * binds the fields in that same order, with the id last. For display, getMetaDataa builds a
 * seven-column table layout for MDI_BASIC, and getV supplies each row's values in the matching
 * order. The group and function names are not among the persisted columns, so
 * setGroupAndFunctionName must be called before display or those cells show null. setProcessed
 * records the decision, which then drives isProcessed and the green or red background.
 */
package com.solvitor.smoke.pos.data.user.access;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import org.joda.time.DateTime;

public class AccessRequest extends HBObjectDB
{
	/**
	 * getV and getMetaDataa produce content only when given this index; any other value yields an
	 * empty row or a null layout.
	 */
	public static final int MDI_BASIC = AccessRequest.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex(){return MDI_BASIC;}
	
	private String accessKey = null;

	private int functionId = -1;
	
	private int accessLevelToReceiveAccess = -1;
	private int userIdThatRequested = -1;
	private String reason = null;
	
	private DateTime dateRequested = null;
	private DateTime dateProcessed = null;
	/**
	 * Stays null until setProcessed runs; getV checks it for null before looking up a user.
	 */
	private Integer userIdThatProcessed = null;
	/**
	 * Three states: null means pending, true means granted, false means rejected; isProcessed and
	 * both background methods read only this field.
	 */
	private Boolean result = null;
	private String resultReason = null;

	/**
	 * Set only through setGroupAndFunctionName, because neither name is a persisted column.
	 */
	private String groupName = null;
	private String functionName = null;
	
	/**
	 * Constructor for a new request: the processing fields stay null, so isProcessed returns false
	 * until setProcessed is called.
	 */
	public AccessRequest(Integer id, String accessKey, int functionId
			, int accessLevelToReceiveAccess, int userIdThatRequested
			, DateTime dateRequested, String reason)
	{
		super(id);
		
		this.accessKey = accessKey;
		this.functionId = functionId;
		this.accessLevelToReceiveAccess = accessLevelToReceiveAccess;
		this.userIdThatRequested = userIdThatRequested;
		this.dateRequested = dateRequested;
		this.reason = reason;
	}
	
	/**
	 * Full constructor that includes the processing outcome; note that reason comes before
	 * dateRequested here, unlike in the shorter constructor.
	 */
	public AccessRequest(Integer id, String accessKey, int functionId, int accessLevelToReceiveAccess, int userIdThatRequested, String reason, DateTime dateRequested, DateTime dateProcessed, Integer userIdThatProcessed, Boolean result, String resultReason)
	{
		super(id);
		
		this.accessKey = accessKey;
		this.functionId = functionId;
		this.accessLevelToReceiveAccess = accessLevelToReceiveAccess;
		this.userIdThatRequested = userIdThatRequested;
		this.reason = reason;
		this.dateRequested = dateRequested;
		this.dateProcessed = dateProcessed;
		this.userIdThatProcessed = userIdThatProcessed;
		this.result = result;
		this.resultReason = resultReason;
	} 

	public String getAccessKey() {return accessKey;}
	public int getFunctionId() {return functionId;}
	public int getAccessLevelToReceiveAccess() {return accessLevelToReceiveAccess;}
	public int getUserIdThatRequested() {return userIdThatRequested;}
	public String getReason() {return reason;}
	
	public DateTime getDateRequested() {return dateRequested;}
	public DateTime getDateProcessed() {return dateProcessed;}
	public int getUserIdThatProcessed() {return userIdThatProcessed;}
	/** @return null : not set<br>true : result was set to true<br>false : result was set to false*/
	public Boolean getResult() {return result;}
	public String getResultReason() {return resultReason;}
	
	/**
	 * The function-name column holds this object itself, so this text is what that cell shows; it
	 * is null until setGroupAndFunctionName runs.
	 */
	public String toString()
	{
		return functionName;
	}
	
	
	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();
		
		// Values are added in the same order as the columns in getMetaDataa: group, function (this
		// object), requester, date requested, date processed, processor, result.
		if(vectorToGet == MDI_BASIC)
		{
			v.addElement(groupName);
			v.addElement(this);
			v.addElement(SMoKEMetaData.getUserById(userIdThatRequested));
			v.addElement(dateRequested);
			v.addElement(dateProcessed);
			// An empty string fills the processor slot when none is set, so every row still has
			// seven values.
			if(null != userIdThatProcessed)
			{
				v.addElement(SMoKEMetaData.getUserById(userIdThatProcessed));
			}
			else
			{
				v.addElement("");
			}
			// For example, a null result gives "", true gives "Granted" and false gives
			// "Rejected".
			if(null == result)
			{
				v.addElement("");
			}
			else if(result)
			{
				v.addElement("Granted");
			}
			else
			{
				v.addElement("Rejected");
			}
		}
		
		return v;
	}
	
	/**
	 * Returns null for any index other than MDI_BASIC.
	 */
	public static HBTableMetaData getMetaDataa(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if(metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			data.setSelectionModeMultiple();
			
			// Both name columns get width 300 and the other five get 150.
			int large = 300;
			int small = 150;
			
			HBTableColumn groupNameColumn = new HBTableColumn("Group Name", String.class, null, null, large);
			HBTableColumn functionNameColumn = new HBTableColumn("Function Name", AccessRequest.class, null, null, large);
			HBTableColumn userColumn = new HBTableColumn("User", String.class, null, null, small);
			HBTableColumn dateRequestedColumn = new HBTableColumn("DateRequested", DateTime.class, Integer.valueOf(72), Integer.valueOf(0), small);
			HBTableColumn dateProcessedColumn = new HBTableColumn("Date Processed", DateTime.class, Integer.valueOf(72), Integer.valueOf(0), small);
			HBTableColumn userThatProcessedColumn = new HBTableColumn("User That Processed", String.class, null, null, small);
			HBTableColumn resultColumn = new HBTableColumn("Result", String.class, null, Integer.valueOf(0), small);
			
			// Marks this column as holding the AccessRequest object that getV adds, not a string.
			functionNameColumn.setAsObjectColumn();
			
			data.addColumn(groupNameColumn);
			data.addColumn(functionNameColumn);
			data.addColumn(userColumn);
			data.addColumn(dateRequestedColumn);
			data.addColumn(dateProcessedColumn);
			data.addColumn(userThatProcessedColumn);
			data.addColumn(resultColumn);
			
			data.setFontSize(12);
			
			
			return data;
			
		}
		
		return null;
	}
	
	
	/**
	 * Only the result decides this; dateProcessed and the processor are not checked.
	 */
	public boolean isProcessed()
	{
		return null != result;
	}
	
	/**
	 * <ul><li>Sets result to true/false</li>
	 * <li>Sets dateProcessed to current time</li>
	 * <li>Sets userThatProcessed to userId</li></ul>
	 * @param userIdThatProcessed
	 */
	public void setProcessed(int userIdThatProcessed, boolean result, String resultReason)
	{
		// The processing time comes from the clock when this is called, not from the caller.
		this.dateProcessed = new DateTime();
		this.userIdThatProcessed = userIdThatProcessed;
		this.result = result;
		this.resultReason = resultReason;
	}

	/**
	 * Used to set the Function and Group names
	 * @param groupName
	 * @param functionName
	 */
	public void setGroupAndFunctionName(String groupName, String functionName)
	{
		this.functionName = functionName;
		this.groupName = groupName;
	}
	
	public String getFunctionName(){return functionName;}
	public String getGroupName(){return groupName;}

	@Override
	public boolean makeBackgroundGreen()
	{
		// A pending request is neither green nor red; a granted one is green.
		if(isProcessed())
		{
			// result cannot be null here because isProcessed checked it, so unboxing it does not
			// fail.
			return result;
		}
		
		return false;
	}

	@Override
	public boolean makeBackgroundRed()
	{
		
		if(isProcessed())
		{
			return !result;
		}
		
		return false;
	}
	

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		// JDBC parameters are 1-based; after the ten field binds i is 11, so the id goes into
		// parameter 11, while a delete leaves i at 1.
		int i = 1;
		
		// 2 marks a delete, which only binds the id
		if(updateOrInsert != 2)
		{
			
			// This order must match the column order in getQueryBuilder exactly, or values land in
			// the wrong columns.
			Utils.psSetParam(ps, i++, Integer.valueOf(functionId));
			Utils.psSetParam(ps, i++, accessKey);
			Utils.psSetParam(ps, i++, Integer.valueOf(accessLevelToReceiveAccess));
			Utils.psSetParam(ps, i++, Integer.valueOf(userIdThatRequested));
			Utils.psSetParam(ps, i++, reason);
			Utils.psSetParamAsTimestamp(ps, i++, dateRequested);
			Utils.psSetParamAsTimestamp(ps, i++, dateProcessed);
			Utils.psSetParam(ps, i++, userIdThatProcessed);
			Utils.psSetParam(ps, i++, result);
			Utils.psSetParam(ps, i++, resultReason);
		}

		// The id is bound after the fields to match the id where-column set in getQueryBuilder.
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// The column order here is the binding order used by getPreparedStatement.
		QueryBuilderNew qb = new QueryBuilderNew("accessfunctionrequest");
		qb.addColumn("functionId");
		qb.addColumn("accessKey");
		qb.addColumn("accessLevelToReceiveAccess");
		qb.addColumn("userIdThatRequested");
		qb.addColumn("reason");
		qb.addColumn("dateRequested");
		qb.addColumn("dateProcessed");
		qb.addColumn("userIdThatProcessed");
		qb.addColumn("result");
		qb.addColumn("resultReason");
		qb.setWhereColumn("id");
		
		return qb;
	}


	
}
