/*
 * Models an IP address linked to an SMS registered store record and tracks when it was added,
 * submitted and approved. It maps that state to and from a database row and a table view.
 * createFromResultSet builds an instance from a query row, and getQueryBuilder and
 * getPreparedStatement use the same five columns in the same order, with the id bound last. getV
 * fills table rows in the column order that getMetaData declares. getStatus and getExistsMessage
 * work out the current phase from which timestamps are still null.
 */
package com.solvitor.modules.smsModule.data;

import com.solvitor.smoke.pos.common.Constants;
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

@SuppressWarnings("serial")
public class SmsRegisteredStoreIpAddress extends HBObjectDB {

	/**
	 * getV matches on these two indexes, and any other index returns an empty vector; the +1 keeps
	 * the second index distinct from the first.
	 */
	public static final int MDI_BASIC = SmsRegisteredStoreIpAddress.class.hashCode(); 
	public static final int MDI_BASIC_TO_STRING_ONLY = SmsRegisteredStoreIpAddress.class.hashCode() + 1;
	
	/**
	 * Both limits are compared with <=, so a day count equal to the limit is still reported as on
	 * time.
	 */
	public static final int daysToSubmit = 7;
	public static final int daysToApprove = 14;
	
	// Class data.
	private String ipAddress = null;
	/**
	 * A null value means that phase has not been reached yet; getStatus, getExistsMessage and
	 * isRegistered all depend on this.
	 */
	private DateTime added = null;
	private DateTime submitted = null;
	private DateTime approved = null;
	private Integer smsRegisteredStoreId = null;
	
	// From database.
	public SmsRegisteredStoreIpAddress(Integer id, String ipAddress, DateTime added, DateTime submitted,
									   DateTime approved, Integer smsRegisteredStoreId) {
		super(id);
		this.ipAddress = ipAddress;
		this.added = added;
		this.submitted = submitted;
		this.approved = approved;
		this.smsRegisteredStoreId = smsRegisteredStoreId;
	}

	// New in memory, to insert into datbase.
	public SmsRegisteredStoreIpAddress(String ipAddress, Integer smsRegisteredStoreId) {
		// The id stays null until the row is inserted, and submitted and approved stay null, so a
		// new record starts in the NEEDS SUBMITTED phase.
		super(null);
		this.ipAddress = ipAddress;
		this.added = DateTime.now();
		this.smsRegisteredStoreId = smsRegisteredStoreId;
	}
		
	/********************/
	/** DATABASE  	*/
	/********************/
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {

		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		// JDBC parameters are 1-based; after the five columns i is 6, so the id lands at 6, or at
		// 1 in mode 2.
		int i = 1; // SQL Parameter index	
		
		// Mode 2 binds only the id.
		if (updateOrInsert != 2) {

			// Set prepared statement columns.
			Utils.psSetParam(ps, i++, ipAddress);
			// The binding order must match the column order in getQueryBuilder, or the values are
			// written to the wrong columns.
			Utils.psSetParamAsTimestamp(ps, i++, added);
			Utils.psSetParamAsTimestamp(ps, i++, submitted);
			Utils.psSetParamAsTimestamp(ps, i++, approved);
			Utils.psSetParam(ps, i++, smsRegisteredStoreId);
		}
		
		// Built final prepared statement.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		
		QueryBuilderNew qb = new QueryBuilderNew("smsRegisteredStoreIpAddress");
		qb.addColumn("ipAddress");
		qb.addColumn("added");
		qb.addColumn("submitted");
		qb.addColumn("approved");
		qb.addColumn("smsRegisteredStoreId");
		// The id in the WHERE clause is filled by the last parameter that getPreparedStatement
		// binds.
		qb.addWhereColumn("id");
		return qb;
	}
	
	/*******************/
	/** DATA 		*/
	/*******************/
	@Override
	public Vector<Object> getV(int metaDataIndex) {

 		// we indicate the columns and types.
		Vector<Object> v = new Vector<Object>();

		if (metaDataIndex == MDI_BASIC) {

			// The object goes first because getMetaData declares the first column as a hidden
			// object column.
			v.addElement(this); // to keep track of the current object. 
			
			v.addElement(ipAddress);

			// Status
			HBBoolean status = getStatus();
			// The third element fills the HBBoolean Status column declared in getMetaData.
			v.addElement(status);

		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}

		return v;
	}

	@Override
	public String toString() {
		// A record that has not been saved yet has a null id, so it prints as "null".
		return String.valueOf(this.id);
	}
	
	@Override
	public int getBasicMetaDataIndex() {

		return MDI_BASIC;
	}
	
	/*******************/
	/** VISUAL 		*/
	/*******************/
	// It is static as it do not depend on any object data.
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

		// we indicate the columns and types
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// The columns must follow the element order that getV produces for MDI_BASIC: object, then
		// address, then status.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", SmsRegisteredStoreIpAddress.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>IP Address</html>", String.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Status</html>", HBBoolean.class, null, 0, 50);

		//////////////////
		// META DATA 	//
		//////////////////
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);

		//////////////////////
		// SPECIAL COLUMN  	//
		//////////////////////
		tc0.setAsObjectColumn();
		tc0.setHidden();

		//////////////////
		//  PROPERTIES //
		//////////////////
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;

	}
	
	/*******************/
	/** DATA OUTPUT  	*/
	/*******************/
	public static SmsRegisteredStoreIpAddress createFromResultSet(ResultSet rs) throws SQLException {
		
		// getInt returns 0 when the id is SQL NULL, rather than failing.
		int id = rs.getInt("id");
		String ipAddress = Utils.resultSetGetString(rs, "ipAddress");
		DateTime added = Utils.resultSetGetDateTimeFromTimestamp(rs, "added");
		DateTime submitted = Utils.resultSetGetDateTimeFromTimestamp(rs, "submitted");
		DateTime approved = Utils.resultSetGetDateTimeFromTimestamp(rs, "approved");
		Integer smsRegisteredStoreId = Utils.resultSetGetInteger(rs, "smsRegisteredStoreId");
		
		return new SmsRegisteredStoreIpAddress(id, ipAddress, added, submitted, approved, smsRegisteredStoreId);
	}
	
	/******************************
	 *	ToolTip
	 */
	public String getExistsMessage() {
		
		String s = "IP Address of " + this.ipAddress + " is already added to your store.<br><br>";
		
		// SUBMITTED or not.
		if (this.submitted == null) {

			// If the helper returns 5, then 5 <= 7 and the message reads Awaiting Submission, Day
			// #5; if it returns 8, the message reads Delayed Submission.
			int days = Utils.getDaysComparedToToday(this.added);
			if (days <= daysToSubmit) {
				s = s + ("Status: Awaiting Submission. This process takes up to " + daysToSubmit + 
						" days. You are on Day #" + days + ".");
			}
			else {
				s =  s +  ("Status: Delayed Submission. Message on WhatsApp to get status.");
			}
		}
		else {
			// We know it has been submitted
			int days = Utils.getDaysComparedToToday(this.submitted);
			
			// Approval is checked only after a submission time exists, so a row with an approval
			// time but no submission time still takes the Awaiting Submission branch above.
			if (this.approved == null) {
				if (days <= daysToApprove) {
						s = s + ("Status: IP Address was submitted on " 
								+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(this.submitted.getMillis()) + ""
								+ ".<br>It can take up to " + daysToApprove + " days to be approved. You are on Day #" + days + ".");
				}
				else {
					s =   s +  ("Status: IP Address was submitted on " 
							+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(this.submitted.getMillis()) + "" 
							+ ".<br>This should be completed by now. Message on WhatsApp to get status.");
				}
			}
			else {
				// We know it has been submitted and approved.
				s = s + ("Status: IP Address is approved already.");
			}
		}

		return s;
	}
	
	/*******************************
	 * Widget Customized Status.
	 * What phase is in.
	 */
	private HBBoolean getStatus() {
	
		HBBoolean s = new HBBoolean(false, "", "IP Address is added.", "");
		
		// SUBMITTED or not.
		if (this.submitted == null) {

			// Submission is tested first, so a record that has an approval time but no submission
			// time still shows NEEDS SUBMITTED.
			s = new HBBoolean(false, "", "NEEDS SUBMITTED", "");
		}
		else if (this.approved == null) {
			// Submitted but not approved. If get here means it has been submitted.
	
			s = new HBBoolean(false, "", "AWAITING APPROVAL", "");
		}
		else {
			// We know it has been submitted and approved.
			s = new HBBoolean(true, "APPROVED", "", "");
		}

		return s;
	}

	/**
	 * Only the approval time counts here, whether or not a submission time is set.
	 */
	public boolean isRegistered() {
		return (this.approved != null);
	}

	@Override
	public String getToolTip() {
		// The tooltip text is an HTML fragment that uses br tags for line breaks.
		return this.getExistsMessage();
	}
	
	
}
