/*
 * Represents one row of the wishlistrecipient table: a named contact tied to an account, with
 * phone, email and the SMS consent details for messaging them. getQueryBuilder and
 * getPreparedStatement build the insert or update with matching column order, and
 * createFromResultSet rebuilds an instance from a query row. For table display, getV fills two
 * columns: the name and whether a consent message id is stored. Rows are colored green or red on
 * that same test. Static helpers look up a phone's latest consent. getConsentSMS resolves the
 * stored consent into its message, upgrading legacy rows that only hold an SMS id by saving the
 * message id back.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.modules.smsModule.data.twilSMS;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class WishListRecipient extends HBObjectDB {
	
	/**
	 * The class's own hash code serves as this type's basic meta data index, returned by
	 * getBasicMetaDataIndex.
	 */
	public static int MDI_BASIC = WishListRecipient.class.hashCode();

	public int getBasicMetaDataIndex(){
		return MDI_BASIC;
	}
	
	/**
	 * A non-null messageIdForConsent is what counts as having consent throughout this class;
	 * smsIdForConsent is only consulted for legacy rows.
	 */
	private String firstName = null, lastName = null, email = null, messageIdForConsent = null;
	private Long phoneNumber = null;
	private Integer accountId = null, smsIdForConsent = null;
	private boolean legacy = false;

	// Constructor used to get ready for DB
	public WishListRecipient(Integer accountId){
		// Leaves id and every contact field null and legacy false, so only the account link is set
		// until the setters fill in the rest.
		this(null, null, null, null, null, null, null, accountId, false);
	}
	
	public WishListRecipient(Integer id, String firstName, String lastName, String email, Long phoneNumber, String messageIdForConsent, Integer smsIdForConsent, Integer accountId, boolean legacy){
		super(id);
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.phoneNumber = phoneNumber;
		this.messageIdForConsent = messageIdForConsent;
		this.smsIdForConsent = smsIdForConsent;
		this.accountId = accountId;
		this.legacy = legacy;	
	}
	
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName){ this.firstName = firstName; }
	
	public String getLastName() { return lastName; }
	public void setLastName(String lastName){ this.lastName = lastName; }
	
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	
	public Long getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumber(Long phoneNumber) { this.phoneNumber = phoneNumber; }
	
	public String getMessageIdForConsent() { return messageIdForConsent; }
	public void setMessageIdForConsent(String messageIdForConsent) { this.messageIdForConsent = messageIdForConsent; }
	
	public Integer getAccountId() { return accountId; }
	public void setAccountId(Integer accountId){ this.accountId = accountId; }

	@Override
	public String toString(){
		// The last name is appended after a single space only when present; a first name alone is
		// returned unchanged.
		String s = firstName;
		if(lastName != null){
			s += " "+lastName;
		}
		return s;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert)  throws SQLException {
		PreparedStatement ps = null;
		// A value of 1 selects update and 0 selects insert; inserts request generated keys so the
		// new id can be read back.
		if(updateOrInsert == 1)
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		else if (updateOrInsert == 0)	
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), PreparedStatement.RETURN_GENERATED_KEYS);
		
		// Binding order must match the column order in getQueryBuilder, or values land in the
		// wrong columns.
		int i = 1;
		
		Utils.psSetParam(ps, i++, firstName);
		Utils.psSetParam(ps, i++, lastName);
		Utils.psSetParam(ps, i++, email);
		Utils.psSetParam(ps, i++, phoneNumber);
		Utils.psSetParam(ps, i++, messageIdForConsent);
		Utils.psSetParam(ps, i++, smsIdForConsent);
		Utils.psSetParam(ps, i++, accountId);
		Utils.psSetParam(ps, i++, legacy);
		
		// For updates the id is bound last, filling the where column set by setWhereColumn.
		if(updateOrInsert == 1)
			ps.setInt(i++, getId());
		
		return ps;
	}

	public QueryBuilderNew getQueryBuilder(){
		QueryBuilderNew qb = new QueryBuilderNew("wishlistrecipient");
		qb.addColumn("firstName");
		qb.addColumn("lastName");
		qb.addColumn("email");
		qb.addColumn("phoneNumber");
		qb.addColumn("messageIdForConsent");
		qb.addColumn("smsIdForConsent");
		qb.addColumn("accountId");
		qb.addColumn("legacy");
		qb.setWhereColumn("id");
		return qb;
	}
	
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// Values match getMetaData's two columns: the recipient itself, rendered by toString, and
		// true when a consent message id is stored.
		v.add(this);
		v.add(messageIdForConsent != null);
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn t0 = new HBTableColumn("<html><center>Recipient<br>Name</html>", WishListRecipient.class, null, SwingConstants.LEFT, 100);
		HBTableColumn t1 = new HBTableColumn("<html><center>SMS<br>Consent</html>", Boolean.class, null, SwingConstants.CENTER, 60);
		// Marks the name column as holding the WishListRecipient object itself rather than a plain
		// value.
		t0.setAsObjectColumn();
		
		data.addColumn(t0);
		data.addColumn(t1);
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}
	
	@Override
	public boolean makeBackgroundRed(){ return  !makeBackgroundGreen(); }
	
	@Override
	public boolean makeBackgroundGreen(){ return messageIdForConsent != null; }

	public static SMSConsent getLatestConsent(Long phone){
		SMSConsent smsConsent = null;
		// A null phone skips the lookup entirely and returns null.
		if(phone != null){
			LinkedList<SMSConsent> consents = SmokeUtils.getDB().smsConsentGet(null, phone, true);
			// A consent is returned only when exactly one record comes back; no records or several
			// records both yield null.
			if(consents != null && consents.size() == 1) {
				smsConsent = consents.get(0);
			} 
		}
		return smsConsent;
	}

	public ToroSmsMessage getConsentSMS(){
		// Non-legacy rows use the stored message id as it is, even when it is null.
		String messageIdForSms = messageIdForConsent;
		// Legacy records may only hold the stored SMS id; look up its message id and save it
		if(messageIdForSms == null && legacy){
			if(messageIdForConsent != null){
				messageIdForSms = messageIdForConsent;
			} else if (smsIdForConsent != null){
				// The fetched legacy record's message sid becomes the message id. It is stored on
				// this object and the row is written back, so later calls skip this lookup.
				twilSMS twil = SmokeUtils.getDB().legacy_smsGetById(smsIdForConsent);
				messageIdForSms = twil.getMessageSid();
				setMessageIdForConsent(messageIdForSms);
				updateOrInsert(SmokeUtils.getDB());
			}
		}
		
		// The legacy flag is passed along with the id; when no id was found, the lookup receives
		// null.
		return SMSModule.messageGetByMessageId(messageIdForSms, legacy);
	}

	public static String getOptInConsentIfExists(Long phone){
		String messageId = null;
		SMSConsent smsConsent = getLatestConsent(phone);
		// Status 4 marks an opt-in consent
		if(null != smsConsent && smsConsent.getStatus().intValue() == 4){
			// Returns the consent's message id, and null otherwise: for a null phone, when there
			// is not exactly one consent, or when the status is not 4.
			messageId = smsConsent.getMessageId();
		}
		return messageId;
	}
	
	public static WishListRecipient createFromResultSet(ResultSet rs) throws SQLException {
		// The id is read with plain getInt, which yields 0 for SQL NULL, while the other columns
		// go through the Utils helpers.
		int id = rs.getInt("id");
		String firstName = Utils.resultSetGetString(rs, "firstName");
		String lastName = Utils.resultSetGetString(rs, "lastName");
		String email = Utils.resultSetGetString(rs, "email");
		Long phoneNumber = Utils.resultSetGetLong(rs, "phoneNumber");
		String messageIdForConsent = Utils.resultSetGetString(rs, "messageIdForConsent");
		Integer smsIdForConsent = Utils.resultSetGetInteger(rs, "smsIdForConsent");
		Integer accountId = Utils.resultSetGetInteger(rs, "accountId");
		// A null legacy column reads as false.
		boolean legacy = Utils.resultSetGetBooleanFalseIfNull(rs, "legacy");
				
		return new WishListRecipient(id, firstName, lastName, email, phoneNumber, messageIdForConsent, smsIdForConsent, accountId, legacy);
	}

	
}
