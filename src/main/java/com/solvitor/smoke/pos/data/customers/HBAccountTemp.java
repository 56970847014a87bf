/*
 * Holds a customer account being built one text reply at a time, keyed by phone number. Each call
 * to setValue fills the first empty field in the order first name, last name, email, saves the row
 * and returns the next question to send. getQueryBuilder and getPreparedStatement write the row to
 * the accounttemp table.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.SmokeUtils;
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
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class HBAccountTemp extends HBObjectDB {
	
	public static final int MDI_BASIC = HBAccountTemp.class.hashCode();
	/**
	 * If this is in email field, there is no email provided.
	 */
	public static final String NO_EMAIL_PROVIDED = "none";
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private Long phoneNumber = null;
	private String firstName = null;
	private String lastName = null;
	private String email = null;
	
	/**
	 * @param id = The id of the object in the database.
	 * @param phoneNumber = the phone number the text was sent from.
	 * @param firstName = The firstName that was sent in the last text. If null, no text has been sent yet.
	 * @param lastName = The lastName that was sent in the last text. If null, no text has been sent yet.
	 * @param email = The email that was sent in the last text. If null, no text has been sent yet.
	 */
	public HBAccountTemp(Integer id, Long phoneNumber, String firstName, String lastName, String email) {
		super(id);
		this.phoneNumber = phoneNumber;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
	}
	
	public Long getPhoneNumber() {
		return phoneNumber;
	}
	
	public void setPhoneNumber(Long phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * Returns null when no further question is needed: after a valid email or "none", or when all
	 * three fields are already set. An invalid email leaves email null, so the next reply is
	 * checked as an email again. The row is saved on every call, including calls that changed
	 * nothing.
	 */
	public String setValue(String value) {
		String nextSMS = null;
		if(getFirstName() == null) {
			firstName = value;
			nextSMS = "What is your last name?";
		}else if(getLastName() == null) {
			lastName = value;
			nextSMS = "What is your email? Reply 'none' if you do not have one.";
		}else if(getEmail() == null) {
			if(value.toLowerCase().trim().equals(NO_EMAIL_PROVIDED)) {
				email = NO_EMAIL_PROVIDED;
			}else {
				boolean emailValid = Utils.validateEmail(value);
				if(emailValid) {
					email = value;
				}else {
					nextSMS = "Sorry, this doesn't appear to be a valid email. Try again! Reply 'none' if you do not have one.";
				}
			}
		}
		updateOrInsert(SmokeUtils.getDB());
		return nextSMS;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Any mode other than 0 or 1 leaves ps null. The parameters follow the order of
		// getQueryBuilder's columns.
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if(updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}else if(updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		int i = 1;
		Utils.psSetParam(ps, i++, phoneNumber);
		Utils.psSetParam(ps, i++, firstName);
		Utils.psSetParam(ps, i++, lastName);
		Utils.psSetParam(ps, i++, email);
		// Only updates bind the id, as the WHERE id value; for inserts the database generates the
		// key.
		if(updateOrInsert == 1) {
			Utils.psSetParam(ps, i++, getId());
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("accounttemp");
		qb.addColumn("phoneNumber");
		qb.addColumn("firstName");
		qb.addColumn("lastName");
		qb.addColumn("email");
		qb.setWhereColumn("id");
		return qb;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The object itself fills the Phone Number column, which is declared below as an object
		// column.
		v.addElement(this);
		v.addElement(firstName);
		v.addElement(lastName);
		v.addElement(email);
		return v;
	}
	
	/**
	 * Only MDI_BASIC has a layout; any other index returns null.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if(metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Phone Number</html>", HBAccountTemp.class, null, 0, 200);
			HBTableColumn t1 = new HBTableColumn("<html><center>First Name</html>", String.class, null, 2, 200);
			HBTableColumn t2 = new HBTableColumn("<html><center>Last Name</html>", String.class, null, 2, 1000);
			HBTableColumn t3 = new HBTableColumn("<html><center>Email</html>", String.class, null, 2, 150);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}
	
}
