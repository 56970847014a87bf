/*
 * Stores one person that calls may be forwarded to and lists contacts in a table. Each contact has
 * an active flag, a name, a phone number, an optional linked account and a flag limiting calls to
 * times the linked user is clocked in. getQueryBuilder, getPreparedStatement and
 * createFromResultSet move these fields to and from the database, while getV and getMetaData build
 * matching table rows and columns. isReceivingCalls combines the flags with the current clock-ins,
 * and decides whether a row is colored green or red.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class CallForwardingContact extends HBObjectDB {
	
	/**
	 * Metadata index accepted by getV and getMetaData; any other index yields an empty row or null
	 * metadata. It comes from the class hash code, so it only has meaning inside the running
	 * program.
	 */
	public static final int MDI_BASIC = CallForwardingContact.class.hashCode();

	private boolean active = true;
	private String name = null;
	private Long phoneNumber = null;
	private Integer accountId = null;
	private boolean onlyWhenClockedIn = false;
	
	public CallForwardingContact(Integer id, boolean active, String name, Long phoneNumber, Integer accountId, boolean onlyWhenClockedIn) {
		super(id);
		this.active = active;
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.accountId = accountId;
		this.onlyWhenClockedIn = onlyWhenClockedIn;
	}
	
	/**
	 * The name is what the first table column shows, since that column holds the contact itself.
	 */
	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		
		int i = 1;
		
		// When updateOrInsert is 2 no field values are bound and the id goes to parameter 1;
		// otherwise the five fields fill parameters 1 to 5 in getQueryBuilder column order and the
		// id follows at 6.
		if(updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, this.active);
			Utils.psSetParam(ps, i++, this.name);
			Utils.psSetParam(ps, i++, this.phoneNumber);
			Utils.psSetParam(ps, i++, this.accountId);
			Utils.psSetParam(ps, i++, this.onlyWhenClockedIn);
		}
		
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}

	public static CallForwardingContact createFromResultSet(ResultSet rs) throws SQLException {
		Integer id = Utils.resultSetGetInteger(rs, "id");
		boolean active = Utils.resultSetGetBoolean(rs, "active");
		String name = Utils.resultSetGetString(rs, "name");
		Long phoneNumber = Utils.resultSetGetLong(rs, "phoneNumber");
		Integer accountId = Utils.resultSetGetInteger(rs, "accountId");
		boolean onlyWhenClockedIn = Utils.resultSetGetBoolean(rs, "onlyWhenClockedIn");
		
		return new CallForwardingContact(id, active, name, phoneNumber, accountId, onlyWhenClockedIn);
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("callforwardingcontact");
		qb.addColumn("active");
		qb.addColumn("name");
		qb.addColumn("phoneNumber");
		qb.addColumn("accountId");
		qb.addColumn("onlyWhenClockedIn");
		qb.setWhereColumn("id");
		
		return qb;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Element order must match the five columns built in getMetaData: contact, phone number,
		// linked account, clocked-in flag, active flag.
		Vector<Object> v = new Vector<Object>();
		
		if(metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(this.phoneNumber);
			// The account is fetched from the database on each call, so building a table issues
			// one lookup per contact row.
			v.addElement(SmokeUtils.getDB().getAccountById(this.accountId));
			v.addElement(this.onlyWhenClockedIn);
			v.addElement(this.active);
		}
		
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		
		if(metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Contact<br>Name</html>", CallForwardingContact.class, null, SwingConstants.LEFT, 500);
			HBTableColumn t1 = new HBTableColumn("<html><center>Phone Number</html>", Long.class, null, SwingConstants.CENTER, 200);
			HBTableColumn t2 = new HBTableColumn("<html><center>Account Linked</html>", HBAccount.class, null, SwingConstants.CENTER, 500);
			HBTableColumn t3 = new HBTableColumn("<html><center>Only When<br>Clocked In</html>", Boolean.class, null, SwingConstants.CENTER, 200);
			HBTableColumn t4 = new HBTableColumn("<html><center>Active</html>", Boolean.class, null, SwingConstants.CENTER, 150);
			
			// The first column holds the CallForwardingContact itself, which toString renders as
			// its name.
			t0.setAsObjectColumn();
			data.addColumn(t0); data.addColumn(t1); data.addColumn(t2); data.addColumn(t3); data.addColumn(t4);
				
			data.setSetAutoCreateRowSorter(true);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			data.setFontSize(12);
			
			return data;
		}
		
		return null;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public boolean isActive() { return active; }
	public String getName() { return name; }
	public Long getPhoneNumber() { return phoneNumber; }
	public Integer getAccountId() { return accountId; }
	public boolean isOnlyWhenClockedIn() { return onlyWhenClockedIn; }
	
	public void setActive(boolean active) { this.active = active; }
	public void setName(String name) { this.name = name; }
	public void setPhoneNumber(Long phoneNumber) { this.phoneNumber = phoneNumber; }
	public void setAccountId(Integer accountId) { this.accountId = accountId; }
	public void setOnlyWhenClockedIn(boolean onlyWhenClockedIn) { this.onlyWhenClockedIn = onlyWhenClockedIn; }
	
	public boolean isReceivingCalls() {
		// Inactive contacts never receive calls; clocked-in-only contacts with a linked user receive them only while that user is clocked in.
		boolean receiving = true;

		if(!active) receiving = false;
		else if(isOnlyWhenClockedIn()) {
			// Clocked-in employees keyed by user id, matched against the user id found from the
			// linked account.
			LinkedHashMap<Integer, HBUser> clockedIn = SmokeUtils.getEmployeesClockedInCurrently();
			Integer userId = getUserIdFromAccountId();
			// With no linked account, or an account with no user, the clocked-in limit is not
			// checked and the contact keeps receiving calls; e.g. active, onlyWhenClockedIn true
			// and accountId null gives true.
			if(userId != null) {
				if(!clockedIn.containsKey(userId)) {
					receiving = false;
				}
			}
		}
		
		return receiving;
	}
	
	/**
	 * Returns null when no account is linked; otherwise asks the database for the user tied to
	 * that account, which may also be null.
	 */
	public Integer getUserIdFromAccountId() {
		Integer userId = null;
		
		if(getAccountId() != null) {
			userId = SmokeUtils.getDB().getDatabaseUserIdFromAccountId(getAccountId());
		}

		return userId;
	}

	@Override
	public boolean makeBackgroundRed() {
		// Red is always the opposite of green, so every row gets exactly one of the two colors.
		return !makeBackgroundGreen();
	}

	@Override
	public boolean makeBackgroundGreen() {
		return isReceivingCalls();
	}
}
