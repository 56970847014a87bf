/*
 * Holds one row of the callforwardingcontact table: a named phone number that may be linked to an
 * account and limited to the times its user is clocked in. Rows are read with createFromResultSet
 * and saved through getQueryBuilder and getPreparedStatement, whose column order must agree.
 * getMetaData and getV together describe a five-column table view. isReceivingCalls checks the
 * employees currently clocked in and decides whether a row is drawn green or red.
 */
package com.solvitor.modules.voiceModule.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class CallForwardingContact extends HBObjectDB {

	private boolean 			active							= true;
	private String 				name							= null;
	private Long 				phoneNumber						= null;
	private Integer 			accountId						= null;
	/**
	 * When true, isReceivingCalls also requires the linked user to be clocked in.
	 */
	private boolean 			onlyWhenClockedIn				= false;
	
	public CallForwardingContact(Integer id, boolean active, String name, Long phoneNumber, Integer accountId, boolean onlyWhenClockedIn) 
	{
		super(id);
		this.active = active;
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.accountId = accountId;
		this.onlyWhenClockedIn = onlyWhenClockedIn;
	}
	
	@Override public String toString(){return name;}
	
	//=================================
	// QUERY BUILDER AND PREPARED STATEMENT
	//=================================
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException 
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		
		int i = 1;
		// For updateOrInsert 2 no data values are bound and the id setter starts at index 1;
		// otherwise the five values fill indexes 1 to 5 in getQueryBuilder order and the id
		// follows at 6.
		if(updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, active);
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, phoneNumber);
			Utils.psSetParam(ps, i++, accountId);
			Utils.psSetParam(ps, i++, onlyWhenClockedIn);
		}
		
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}
	
	public static CallForwardingContact createFromResultSet(ResultSet rs) throws SQLException
	{
		Integer 			id								= Utils.resultSetGetInteger(rs,	"id");
		boolean 			active							= Utils.resultSetGetBoolean(rs,	"active");
		String 				name							= Utils.resultSetGetString(rs,	"name");
		Long 				phoneNumber						= Utils.resultSetGetLong(rs,	"phoneNumber");
		Integer 			accountId						= Utils.resultSetGetInteger(rs,	"accountId");
		boolean 			onlyWhenClockedIn				= Utils.resultSetGetBoolean(rs,	"onlyWhenClockedIn");
		
		return new CallForwardingContact(id, active, name, phoneNumber, accountId, onlyWhenClockedIn);
	}

	@Override
	public QueryBuilderNew getQueryBuilder() 
	{
		QueryBuilderNew qb = new QueryBuilderNew("callforwardingcontact");
		
		qb.addColumn("active");
		qb.addColumn("name");
		qb.addColumn("phoneNumber");
		qb.addColumn("accountId");
		qb.addColumn("onlyWhenClockedIn");
		
		qb.setWhereColumn("id");
		
		return qb;
	}

	//=================================
	// META DATA
	//=================================
	public static final int MDI_BASIC	= CallForwardingContact.class.hashCode();
	
	/**
	 * Element order must match the columns built in getMetaData: the contact itself (displayed
	 * through toString as its name), phone, the linked account fetched from the database for each
	 * row, the clocked-in flag, then active. Any other index yields an empty vector.
	 */
	@Override public Vector<Object> getV(int metaDataIndex) 
	{
		Vector<Object> v = new Vector<Object>();
		if(metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(phoneNumber);
			v.addElement(SmokeUtils.getDB().accountGetById(accountId));
			v.addElement(onlyWhenClockedIn);
			v.addElement(active);
		}
		
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		// MDI_BASIC comes from the Class object's identity hashCode, so it is fixed only within
		// one JVM run; any other index returns null.
		if(metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn t0 = new HBTableColumn("<html><center>Contact<br>Name</html>", CallForwardingContact.class, null, 	2, 	500); 
			HBTableColumn t1 = new HBTableColumn("<html><center>Phone Number</html>", Long.class, null, 						0, 	200); 
			HBTableColumn t2 = new HBTableColumn("<html><center>Account Linked</html>", HBAccount.class, null, 				0, 	500); 
			HBTableColumn t3 = new HBTableColumn("<html><center>Only When<br>Clocked In</html>", Boolean.class, null, 		0, 	200);
			HBTableColumn t4 = new HBTableColumn("<html><center>Active</html>", Boolean.class, null, 				0, 	150);
			
			t0.setAsObjectColumn();
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			
			data.setSetAutoCreateRowSorter(true);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			data.setFontSize(12);
			
			return data;
		}
		return null;
	}
	
	@Override public int getBasicMetaDataIndex() {return MDI_BASIC;}
	
	//=================================
	// GETTERS AND SETTERS
	//=================================
	public boolean isActive()							{return active;}
	public String getName()								{return name;}
	public Long getPhoneNumber()						{return phoneNumber;}
	public Integer getAccountId()						{return accountId;}
	public boolean isOnlyWhenClockedIn()				{return onlyWhenClockedIn;}

	public void setActive(boolean active)								{this.active = active;}
	public void setName(String name)									{this.name = name;}
	public void setPhoneNumber(Long phoneNumber)						{this.phoneNumber = phoneNumber;}
	public void setAccountId(Integer accountId)							{this.accountId = accountId;}
	public void setOnlyWhenClockedIn(boolean onlyWhenClockedIn)			{this.onlyWhenClockedIn = onlyWhenClockedIn;}

	//=================================
	// OTHER METHODS
	//=================================
	public boolean isReceivingCalls()
	{
		// Defaults to true, so an active contact that is not limited to clock-in times, or whose
		// account maps to no user, counts as receiving. E.g. an active contact limited to clock-in
		// times whose user 7 is absent from the clocked-in map gives false; with user 7 present it
		// gives true.
		boolean receiving = true;
		if(!active) receiving = false;
		else if(isOnlyWhenClockedIn())
		{
			LinkedHashMap<Integer, HBUser> clockedIn = SmokeUtils.getEmployeesClockedInCurrently();
			Integer userId = getUserIdFromAccountId();
			
			if(userId != null && !clockedIn.containsKey(userId))
			{
				receiving = false;
			}
		}
		return receiving;
	}
	
	public Integer getUserIdFromAccountId()
	{
		// Null when no account is linked; otherwise whatever the database lookup returns for that
		// account, which may itself be null.
		Integer userId = null;
		if(getAccountId() != null)
		{
			userId = SmokeUtils.getDB().getDatabaseUserIdFromAccountId(getAccountId());
		}
		return userId;
	}

	//=================================
	// EXTRA FORMATTING
	//=================================
	@Override public boolean makeBackgroundRed() 	{return !makeBackgroundGreen();}
	/**
	 * Each row is either green or red, since red is defined as not green; each call runs
	 * isReceivingCalls, which for clock-in-limited contacts queries both the clocked-in list and
	 * the database.
	 */
	@Override public boolean makeBackgroundGreen()	{return isReceivingCalls();}
}
