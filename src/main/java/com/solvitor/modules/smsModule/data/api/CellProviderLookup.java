/*
 * Holds one phone-number carrier lookup as a database row: the number, account, request id,
 * status, provider name, mobile flag, order and fulfil times, and the requesting user. An object
 * is built from a lookup response, from a result set via createFromResultSet, or from a bare
 * number, and update records the answer and stamps fulfilled. getQueryBuilder and
 * getPreparedStatement together describe and fill a row of table cellproviderlookup. getV and
 * getMetaData give matching row values and columns for a Swing table view. The integer status
 * indexes STATUS_STRINGS for display and logging.
 */
package com.solvitor.modules.smsModule.data.api;

import com.solvitor.modules.smsModule.data.api.phoneNumberLookup.NumberLookupResponse;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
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

public class CellProviderLookup extends HBObjectDB
{	
	/**
	 * Display indexes come from the class's hash code, so their values are not fixed literals;
	 * callers should pass these constants back rather than stored numbers, and the +1 keeps the
	 * two indexes distinct.
	 */
	public static final int MDI_BASIC = CellProviderLookup.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CellProviderLookup.class.hashCode()+1;
	
	/**
	 * Positions here match the STATUS_ constants below, so STATUS_FAILED, 3, displays as "FAILED";
	 * a new status needs both a constant and a string at the same position.
	 */
	public static final String [] STATUS_STRINGS = {"IN_PROGRESS", "COMPLETE", "PARTIAL_COMPLETE", "FAILED"};
	public static final int STATUS_IN_PROGRESS = 0;
	public static final int STATUS_COMPLETE = 1;
	public static final int STATUS_PARTIAL_COMPLETE = 2;
	public static final int STATUS_FAILED = 3;
	
	public static final String MOBILE = "Mobile";
	
	private Long phoneNumber = null;
	private Integer accountId = null;
	private String requestId = null;
	private Integer status = null;
	private String provider = null;
	private boolean mobile = false;
	/**
	 * Defaults to the creation time, which becomes the order time for the phone-number and
	 * response constructors, since neither of them sets it.
	 */
	private DateTime ordered = DateTime.now();
	private DateTime fulfilled = null;
	private Integer userId = null;
	
	/**
	 * Builds an unsaved lookup for a bare number that is already marked complete, with no
	 * provider, not mobile, user -1 and no account or request id.
	 */
	public CellProviderLookup(Long phoneNumber)
	{
		super(null);
		this.phoneNumber = phoneNumber;
		status = STATUS_COMPLETE;
		provider = null;
		mobile = false;
		userId = -1;
	}
	
	/**
	 * Restores every field exactly as given; createFromResultSet uses this for rows read back.
	 */
	public CellProviderLookup(Integer id, Long phoneNumber, Integer accountId, String requestId, Integer status, String provider,
			boolean mobile, DateTime ordered, DateTime fulfilled, Integer userId)
	{
		super(id);
		this.phoneNumber = phoneNumber;
		this.accountId = accountId;
		this.requestId = requestId;
		this.status = status;
		this.provider = provider;
		this.mobile = mobile;
		this.ordered = ordered;
		this.fulfilled = fulfilled;
		this.userId = userId;
	}
	/**
	 * Starts an unsaved lookup as in progress, with no provider or fulfil time, and takes the
	 * request id from the response.
	 */
	public CellProviderLookup(Long phoneNumber, Integer accountId, Integer userId, NumberLookupResponse nlr)
	{
		super(null);
		this.phoneNumber = phoneNumber;
		this.accountId = accountId;
		this.userId = userId;
		this.requestId = nlr.getRequestId();
		status = STATUS_IN_PROGRESS;
		// no request id means the lookup could not be placed, so it is closed as failed right away
		if (this.requestId == null)
		{
			status = STATUS_FAILED;
			mobile = false;
			provider = "UNKNOWN";
			fulfilled = DateTime.now();
		}
	}
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i=1;		
		// For mode 2 only the id is bound, at position 1. Otherwise the nine fields fill positions
		// 1 to 9 in the same order as the columns added in getQueryBuilder, and the id follows at
		// 10 through setIdToPreparedSet.
		if (updateOrInsert!=2)
		{
			Utils.psSetParam(ps, i++, phoneNumber);
			Utils.psSetParam(ps, i++, accountId);
			Utils.psSetParam(ps, i++, requestId);
			Utils.psSetParam(ps, i++, status);
			Utils.psSetParam(ps, i++, provider);
			Utils.psSetParam(ps, i++, mobile);
			Utils.psSetParamAsTimestamp(ps, i++, ordered);
			Utils.psSetParamAsTimestamp(ps, i++, fulfilled);
			Utils.psSetParam(ps, i++, userId);
		}		
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}
	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("cellproviderlookup");
		qb.addColumn("phoneNumber");
		qb.addColumn("accountId");
		qb.addColumn("requestId");
		qb.addColumn("status");
		qb.addColumn("provider");
		qb.addColumn("mobile");
		qb.addColumn("ordered");
		qb.addColumn("fulfilled");
		qb.addColumn("userId");
		
		qb.addWhereColumn("id");
		return qb;
	}
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		// Element order matches the columns in getMetaData: the object itself for the Id column,
		// then the fields. Status is turned into its name, mobile is wrapped in HBBoolean and the
		// user id is resolved to a user; any other index yields an empty vector.
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex==MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(phoneNumber);
			v.addElement(accountId);
			v.addElement(requestId);
			// Status must be non-null and between 0 and 3 here, whereas log prints a null status
			// as is.
			v.addElement(STATUS_STRINGS[status]);
			v.addElement(provider);
			v.addElement(new HBBoolean(mobile));
			v.addElement(ordered);
			v.addElement(fulfilled);
			v.addElement(SMoKEMetaData.getUserById(userId));
		}
		else if (metaDataIndex==MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}
		return v;
	}
	@Override
	public String toString()
	{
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
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CellProviderLookup.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>phoneNumber</html>", Long.class, null, 2, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>accountId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>requestId</html>", String.class, null, 2, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>status</html>", String.class, null, 0, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>provider</html>", String.class, null, 2, 50);
		HBTableColumn tc6 = new HBTableColumn("<html><center>mobile</html>", HBBoolean.class, null, 0, 50);
		HBTableColumn tc7 = new HBTableColumn("<html><center>ordered</html>", DateTime.class, 70, 2, 50);
		HBTableColumn tc8 = new HBTableColumn("<html><center>fulfilled</html>", DateTime.class, 70, 2, 50);
		HBTableColumn tc9 = new HBTableColumn("<html><center>User</html>", HBUser.class, null, 2, 50);
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		data.addColumn(tc7);
		data.addColumn(tc8);
		data.addColumn(tc9);
		// Column 0 holds the lookup object itself, as getV supplies it, and its toString shows the
		// id.
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	public static CellProviderLookup createFromResultSet(ResultSet rs) throws SQLException
	{
		// getInt returns 0 for a NULL id. The nullable columns go through Utils helpers, and a
		// NULL mobile becomes false.
		int id = rs.getInt("id");
		Long phoneNumber = Utils.resultSetGetLong(rs, "phoneNumber");
		Integer accountId = Utils.resultSetGetInteger(rs, "accountId");
		String requestId = Utils.resultSetGetString(rs, "requestId");
		Integer status = Utils.resultSetGetInteger(rs, "status");
		String provider = Utils.resultSetGetString(rs, "provider");
		boolean mobile = Utils.resultSetGetBooleanFalseIfNull(rs, "mobile");
		DateTime ordered = Utils.resultSetGetDateTimeFromTimestamp(rs, "ordered");
		DateTime fulfilled = Utils.resultSetGetDateTimeFromTimestamp(rs, "fulfilled");
		Integer userId = Utils.resultSetGetInteger(rs, "userId");
		return new CellProviderLookup(id, phoneNumber, accountId, requestId, status, provider, mobile, ordered,
				fulfilled, userId);
	}	

	public Integer getStatus()
	{
		return status;
	}
	public String getProvider()
	{
		return provider;
	}
	public Long getPhoneNumber()
	{
		return phoneNumber;
	}
	public Integer getAccountId()
	{
		return accountId;
	}
	public String getRequestId()
	{
		return requestId;
	}

	public boolean isMobile()
	{
		return mobile;
	}
	/**
	 * Records the answer in memory only and stamps fulfilled with the current time; saving the row
	 * is left to the caller.
	 */
	public void update(Integer status, String provider, boolean mobile)
	{
		this.status = status;
		this.provider = provider;
		this.mobile = mobile;
		this.fulfilled = DateTime.now();
	}
	
	@Override
	public void log()
	{
		LOGGER.info("phoneNumber -> "+phoneNumber);
		LOGGER.info("accountId -> "+accountId);
		LOGGER.info("requestId -> "+requestId);
		if (status==null)
			LOGGER.info("status -> "+status);
		else
			LOGGER.info("status -> "+STATUS_STRINGS[status]);
		LOGGER.info("provider -> "+provider);
		LOGGER.info("mobile -> "+mobile);
		LOGGER.info("userId -> "+userId);
		LOGGER.info("ordered -> "+ordered);
		LOGGER.info("fulfilled -> "+fulfilled);
	}
	public boolean isComplete()
	{
		// Both success and failure end a lookup, so status 1 or 3 gives true, while 0, 2 or null
		// gives false.
		return (status!=null && (status==STATUS_COMPLETE || status==STATUS_FAILED));
	}
}
