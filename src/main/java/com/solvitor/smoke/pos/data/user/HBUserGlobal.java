/*
 * Maps a user to the userglobal table, where a row is located by id and storeId together.
 * getQueryBuilder lists ten columns and a two-part WHERE, getPreparedStatement binds values in
 * that order, and createFromResultSet reads the same columns back. updateOrInsert chooses update
 * or insert by checking whether the id and store pair already exists. For display it offers only
 * the MDI_USER_CORE layout, a single object column holding the user itself.
 */
package com.solvitor.smoke.pos.data.user;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class HBUserGlobal extends HBUserBase
{
	public static final int MDI_USER_CORE = HBUserGlobal.class.hashCode(); 	
	
	public HBUserGlobal(
		Integer id,
		int storeId,
		String firstName, 
		String lastName, 
		String email, 
		long phoneNumber, 
		String phoneServiceProvider,
		int accessLevel,
		boolean sendHBInvoices,
		boolean active
	)
	{
		super(id, storeId, firstName, lastName, email, phoneNumber, phoneServiceProvider, accessLevel, sendHBInvoices, active);
	}
	
	public HBUserGlobal(Integer id, int storeId)
	{
		super(id, storeId);
	}	
	
	/**
	 * Only MDI_USER_CORE yields a row; any other index gives an empty vector.
	 */
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();
		if (vectorToGet == MDI_USER_CORE) {		
			v.addElement(this);
		}
		return v;
	}
	
	/**
	 * Any index other than MDI_USER_CORE gets null instead of a layout.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) 
	{		
		if (metaDataIndex == MDI_USER_CORE) {
			HBTableMetaData data =  new HBTableMetaData(user, callback, MDI_USER_CORE);
			HBTableColumn t2 = new HBTableColumn("Name", HBUserGlobal.class, null,null,null);
			t2.setAsObjectColumn();
			data.setFontSize(12);
			data.addColumn(t2);
			return data;
		}
		return null;
	}
	
	/**
	 * updateOrInsert must be 1 (update) or 0 (insert with generated keys); any other value leaves
	 * ps null, and the first setInt throws NullPointerException. The ten values follow
	 * getQueryBuilder's column order, with active before accessLevel.
	 */
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException 
	{
		PreparedStatement ps = null;
		if (updateOrInsert == 1) {
			ps = db.prepareStatement(this.getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0) { 
			ps = db.prepareStatement(this.getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		int i = 1;
		ps.setInt(i++, getId());
		ps.setInt(i++, storeId);
		ps.setString(i++, getFirstName());
		ps.setString(i++, getLastName());
		ps.setString(i++, getEmail());
		ps.setLong(i++, getPhoneNumber());
		ps.setString(i++, getPhoneServiceProvider());
		ps.setBoolean(i++, isActive());
		ps.setInt(i++, getAccessLevel());
		ps.setBoolean(i++, sendHBInvoices());
		// For an update, the id and store are bound again at positions 11 and 12 as the two WHERE
		// parameters, in the order id then storeid.
		if (updateOrInsert == 1) {
			ps.setInt(i++, this.id);
			ps.setInt(i++, this.storeId);
		}
		return ps;
	}
	
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("userglobal");
		qb.addColumn("id");
		qb.addColumn("storeId");
		qb.addColumn("firstname");
		qb.addColumn("lastname");
		qb.addColumn("email");
		qb.addColumn("phonenumber");
		qb.addColumn("phoneserviceprovider");
		qb.addColumn("active");
		qb.addColumn("accessLevel");
		qb.addColumn("sendHBInvoices");		
		qb.setWhereColumn("id");
		qb.addWhereColumn("storeid");
		return qb;
	}
	
	/**
	 * True only for access level -1.
	 */
	public boolean makeBackgroundGreen() {
		return this.accessLevel == -1;
	}

	/**
	 * Against the global database it checks whether this id and store pair exists and updates or
	 * inserts accordingly; any other connector falls back to the base class behaviour.
	 */
	public HBResults updateOrInsert (DatabaseAccessConnector db) {
		if (db instanceof DatabaseAccessGlobal) {			
			DatabaseAccessGlobal dbas = (DatabaseAccessGlobal)db;
			boolean exists = dbas.userExists(this.storeId, getId());
			if (exists) {
				return db.hbObjectUpdate(this);
			} else {
				return db.hbObjectInsert(this);
			}
		}
		return super.updateOrInsert(db);
	}
		
	
	/**
	 * id, storeId and accessLevel are unboxed into ints, so a null in any of them throws
	 * NullPointerException. A null sendHBInvoices or active reads as false, so a null active marks
	 * the user inactive even though the field default is true.
	 */
	public static HBUserGlobal createFromResultSet(ResultSet rs) throws SQLException{
		
		int userId = Utils.resultSetGetInteger(rs, "id");
		int storeId = Utils.resultSetGetInteger(rs, "storeId");
		String firstName = Utils.resultSetGetString(rs, "firstname");
		String lastName = Utils.resultSetGetString(rs, "lastname");
		String email = Utils.resultSetGetString(rs, "email");
		long phoneNumber = Utils.resultSetGetLong(rs, "phonenumber");
		String phoneServiceProvider = Utils.resultSetGetString(rs, "phoneserviceprovider");
		int accessLevel = Utils.resultSetGetInteger(rs, "accessLevel");
		boolean sendHBInvoices = Utils.resultSetGetBooleanFalseIfNull(rs, "sendHBInvoices");
		boolean active = Utils.resultSetGetBooleanFalseIfNull(rs, "active");

		return new HBUserGlobal(userId, storeId, firstName, lastName, email, phoneNumber, phoneServiceProvider, accessLevel, sendHBInvoices, active);
	}
}
