/*
 * Represents one user's link to an issue report, with a role code, both as a database row and as a
 * table row. getQueryBuilder names the issueReportUserInformation table and its four data columns,
 * with id as the WHERE column. getPreparedStatement binds values in exactly that column order and
 * adds the id last for updates. getMetaData and getV together define a two-column,
 * single-selection table: role label, then the object itself. Entries sort by role code, then by
 * user.
 */
package com.solvitor.issueReport.data;

import com.solvitor.Utils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class IssueReportUserInformation extends HBObjectDB implements Comparable<IssueReportUserInformation>{
	/**
	 * The index is the class's identity hash, so it is stable within one JVM run but can differ
	 * between runs.
	 */
	public static final int MDI_BASIC = IssueReportUserInformation.class.hashCode();
	public @Override
	int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	//local fields
	private HBUserGlobal user					= null;
	private Integer issueReportId		= null;
	/**
	 * getV uses this as an index into IssueReport.USER_TYPES, so it must be a valid index there
	 * before the row is displayed.
	 */
	private int userType				= -1;
	
	//constructors
	public IssueReportUserInformation(Integer id, HBUserGlobal user, Integer issueReportId, int userType){
		super(id);
		this.user = user;
		this.issueReportId = issueReportId;
		this.userType = userType;
	}
	
	//accessors and mutators
	public int getStoreId(){
		return user.getStoreId();
	}
	
	public HBUserGlobal getUser() {
		return user;
	}
	public void setUser(HBUserGlobal user) {
		this.user = user;
	}
	public Integer getIssueReportId() {
		return issueReportId;
	}
	public void setIssueReportId(Integer issueReportId) {
		this.issueReportId = issueReportId;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	@Override
	public int compareTo(IssueReportUserInformation irui) {
		// Sorts by role code first; for example, role 0 sorts before role 2 whatever the users
		// are, and only equal roles fall back to the users' own ordering.
		int result = Integer.compare(userType, irui.getUserType());
		if(result == 0) {
			result = user.compareTo(irui.user);
		}
		return result;
	}
	public String getKey() {
		// A null user gives the fixed key UNKNOWN instead of failing.
		if(user == null) {
			return "UNKNOWN";
		}
		// The key is role, user id and store id joined by pipes; for example, role 1, user 42 and
		// store 3 give 1|42|3, the same format as both static buildKey overloads.
		return buildKey(userType, user.getId(), user.getStoreId());
	}
	public static String buildKey(int userType, HBUserGlobal user) {
		return userType + "|" + user.getId() + "|" + user.getStoreId();
	}
	public static String buildKey(int userType, int userId, int storeId) {
		return userType + "|" + userId + "|" + storeId;
	}
	public String toString() {
		return user.toString();
	}
	
	//Vector method
	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		// Element order must match the columns from getMetaData: the role label first, then this
		// object, which the object column shows through toString, that is, as the user.
		v.addElement(IssueReport.USER_TYPES[userType]);
		v.addElement(this);
		return v;
	}
	
	//Meta Data
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		// Any other index yields null, so callers must pass MDI_BASIC.
		if(metaDataIndex == MDI_BASIC){
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>User<br>Role</html>", String.class, null, 2, 100);
			HBTableColumn t1 = new HBTableColumn("<html><center>Name</html>", IssueReportUserInformation.class, null, 2, 100);
			t1.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if(updateOrInsert == 1){
			ps = db.prepareStatement(this.getQueryBuilder().getUpdateStatement());
		}
		else if(updateOrInsert == 0){
			// Inserts request generated keys so the new row id can be read back from the
			// statement.
			ps = db.prepareStatement(this.getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		int i = 1;
		// Parameters follow getQueryBuilder's column order (issuereportid, userid, storeid, type);
		// for an update, the id fills the WHERE placeholder as the fifth parameter.
		Utils.psSetParam(ps, i++, getIssueReportId());
		ps.setInt(i++, getUser().getId());
		ps.setInt(i++, getUser().getStoreId());
		ps.setInt(i++,getUserType());
		if(updateOrInsert == 1){
			ps.setInt(i++, getId());
		}
		return ps;
	}

	@Override
	public QueryBuilder getQueryBuilder() {
		QueryBuilder qb = new QueryBuilder("issueReportUserInformation");
		qb.setTableName("issueReportUserInformation");
		qb.addColumn("issuereportid");
		qb.addColumn("userid");
		qb.addColumn("storeid");
		qb.addColumn("type");
		// id is only the WHERE column and is not among the bound data columns.
		qb.setWhereColumn("id");
		return qb;
	}
}
