/*
 * Represents one SMS consent record for a phone number, stored in the smsconsent table through the
 * HBObjectDB persistence methods and shown as a row in a Swing table. getQueryBuilder and
 * getPreparedStatement must list the same eight columns in the same order, and createFromResultSet
 * reads them back by name. The account name and id, the last invitation and its matching
 * transaction are loaded lazily from the database on first use and cached in fields. Static
 * factories create invited, opted-in, opted-out and graylisted records, and getSMS resolves the
 * message id, back-filling it for legacy rows.
 */
package com.solvitor.modules.smsModule.data;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.transaction.TransactionSimple;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class SMSConsent extends HBObjectDB implements Comparable<SMSConsent>{

    public int getBasicMetaDataIndex()                          {   return MDI_BASIC;   }
    /**
     * The hash code of the Class object identifies the basic table layout; getMetaData only builds
     * columns for this index, and the value holds only within one running JVM.
     */
    public static final int MDI_BASIC   =SMSConsent.class.hashCode();
    
    /**
     * Status codes stored in the status column; the makeBackground methods colour rows from them.
     */
    public static final int STATUS_UNKNOWN                      = -1;
    public static final int STATUS_NOT_INVITED_YET              = 0;
    public static final int STATUS_INVITED                      = 1;
    public static final int STATUS_OPT_OUT                      = 2;
    
    public static final int STATUS_GRAYLIST                     = 3;
    public static final int STATUS_OPT_IN                       = 4;
    
	/**
	 * Labels indexed by status code 0 to 4, so STATUS[STATUS_INVITED] is "INVITED"; STATUS_UNKNOWN
	 * (-1) has no label.
	 */
	public static final String [] STATUS = {"NOT INVITED","INVITED","OPT OUT","GRAYLIST","OPT IN"};

	private Long phoneNumber=null;
    private Integer status=null;
    private DateTime statusDate=null;
    private Integer statusSetByUserId=null;
    private String messageId=null;
    private Integer smsId=null;
    private String notes=null;
    private String aName=null;
    private Integer aId=null;
    private boolean legacy=false;
    
    /**
     * Leaves smsId null and legacy false; createConsentInvited uses this form for new records.
     */
    public SMSConsent(Integer id, Long phoneNumber, Integer status, DateTime statusDate, Integer statusSetByUserId, String messageId, String notes) {
        super(id);
        this.phoneNumber=phoneNumber;
        this.status=status;
        this.statusDate=statusDate;
        this.statusSetByUserId=statusSetByUserId;
        this.messageId=messageId;
        this.notes=notes;
    }
    
    /**
     * Full constructor used when loading rows; the final flag only selects this overload and is
     * not stored.
     */
    public SMSConsent(Integer id, Long phoneNumber, Integer status, DateTime statusDate, Integer statusSetByUserId, String messageId, Integer smsId, String notes, boolean legacy, boolean DO_NOT_USE) {
    	super(id);
    	this.phoneNumber=phoneNumber;
    	this.status=status;
    	this.statusDate=statusDate;
    	this.statusSetByUserId=statusSetByUserId;
    	this.messageId=messageId;
    	this.smsId=smsId;
    	this.notes=notes;
    	this.legacy=legacy;
    }
    
    public Long getPhoneNumber() {
        return phoneNumber;
    }

    public Integer getStatus() {
        return status;
    }
    
    public void setStatus(int status) {
    	this.status=status;
    }

    public DateTime getStatusDateDT() {
        return statusDate;
    }

    public Integer getStatusSetByUserId() {
        return statusSetByUserId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes=notes;
    }

    public void setSMSId(Integer smsId) {
        this.smsId=smsId;
    }


    // HBObjectDB methods

    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        // The mode picks the statement: the insert form requests generated keys, and any value
        // other than 0 or 1 prepares nothing.
        PreparedStatement ps=null;
        // 1 = update, 0 = insert
        if (updateOrInsert==1) ps=db.prepareStatement(getQueryBuilder().getUpdateStatement());
        else if (updateOrInsert==0) ps=db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);

        // Parameters are bound in the order of the columns added in getQueryBuilder; for an update
        // the id is bound last to fill the WHERE id placeholder.
        int i=1;
        Utils.psSetParam(ps, i++, phoneNumber);
        Utils.psSetParam(ps, i++, status);
        Utils.psSetParamAsTimestamp(ps, i++, statusDate);
        Utils.psSetParam(ps, i++, statusSetByUserId);
        Utils.psSetParam(ps, i++, messageId);
        Utils.psSetParam(ps, i++, smsId);
        Utils.psSetParam(ps, i++, notes);
        Utils.psSetParam(ps, i++, legacy);
        
        if (updateOrInsert==1) Utils.psSetParam(ps, i++, getId());
        
        return ps;
    }

    

    /**
     * Column order here defines the placeholder order used by getPreparedStatement, so adding or
     * moving a column needs the same change there and a matching read in createFromResultSet.
     */
    public QueryBuilderNew getQueryBuilder() {
        String tableName="smsconsent";
        QueryBuilderNew qb=new QueryBuilderNew(tableName);
        qb.addColumn("phoneNumber");
        qb.addColumn("status");
        qb.addColumn("statusDate");
        qb.addColumn("statusSetByUserId");
        qb.addColumn("messageId");
        qb.addColumn("smsId");
        qb.addColumn("notes");
        qb.addColumn("legacy");
        qb.setWhereColumn("id");
        return qb;
    }

    public HBResults updateOrInsert(DatabaseAccessConnector db) {
        return db.updateOrInsert(this);
    }


    // HBTableRow methods

    public boolean makeBackgroundGray() {
    	// A null status yields false for every colour check; gray maps to graylist, red to opt-out
    	// and green to opt-in.
    	return status!=null && status==STATUS_GRAYLIST;
    }
    public boolean makeBackgroundRed() {
        return status!=null && status==STATUS_OPT_OUT;
    }
    public boolean makeBackgroundGreen() {
        return status!=null && (status==STATUS_OPT_IN);
    }

    // static methods

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        // Three columns: phone, which holds the SMSConsent object itself, then name and notes; any
        // other index returns null.
        if (metaDataIndex==MDI_BASIC) {
            HBTableMetaData data=new HBTableMetaData(user, callback, metaDataIndex);
            HBTableColumn phoneColumn=new HBTableColumn("<html><center>Phone<br>Number</html>", SMSConsent.class, null, SwingConstants.LEFT, 100);
            HBTableColumn nameColumn=new HBTableColumn("<html>Name</html>", String.class, null, SwingConstants.LEFT, 200);
            HBTableColumn notesColumn=new HBTableColumn("<html>Notes</html>",String.class, null, SwingConstants.LEFT, 200);
            
            phoneColumn.setAsObjectColumn();
            data.addColumn(phoneColumn);
            data.addColumn(nameColumn);
            data.addColumn(notesColumn);
            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            return data;
        }
        return null;
    }



    /**
     * Returns one row in the column order of getMetaData, whatever index is passed; the object
     * itself fills the phone column and its toString gives the phone number.
     */
    public Vector<Object> getV(int vectorToGet) {
        Vector<Object> vector=new Vector<Object>();

        vector.addElement(this);
        vector.addElement(getName());
        vector.addElement(notes);

        return vector;
    }




    // processing methods
    
    public Integer getAccountId()
    {
    	// Triggers the one-time lookup; returns null when no account matched the phone number.
    	loadNameAndId();
    	return aId;
    	
    }

    private void loadNameAndId()
    {
        // aName is set to "UNKNOWN" before the lookup so a failed lookup is not repeated; aName
        // then stays "UNKNOWN" and aId stays null.
        if (aName==null) {
            aName="UNKNOWN";
            // The pair's key is the account id and its value the account name.
            KeyValuePair kvp=SmokeUtils.getDB().XaccountGetIdAndNameForPhoneNumber(phoneNumber);
            if (kvp!=null) {
                aName=(String) kvp.getValue();
                aId=((Integer) kvp.getKey());
            }
        }
    }

    public String getName() {
        loadNameAndId();
        return aName;
    }
    
	public void print()
	{
		// These two fields are filled only by setTakeoutAndTransactionTotal on an object returned
		// as a last invite, so elsewhere they log as null.
		LOGGER.info("transactionAmount = "+transactionAmount);
		LOGGER.info("takeout = "+takeout);
		LOGGER.info("employeeWhoInvited = "+statusSetByUserId);
	}

	/**
	 * Cache for getLastInvite: the flag records that the lookup ran, so a missing invite (null) is
	 * not queried again.
	 */
	boolean lastInvitationLoaded=false;
    Double transactionAmount=null;		// HACK. to be refactored
    Boolean takeout=null;				// HACK. to be refactored
    SMSConsent lastInvite=null;
    /**
     * The amount and takeout values are written onto the returned invite, not onto this object;
     * the getInvite methods below read them from there.
     */
    public SMSConsent getLastInvite()   {
    	if (!lastInvitationLoaded)
    	{
            lastInvitationLoaded=true;
    	    
    		DatabaseAccessLocal db=SmokeUtils.getDB();
            this.lastInvite=db.smsConsentGetLastInvite(phoneNumber);
            if (lastInvite!=null) setTakeoutAndTransactionTotal(db);
    	}
    
    	return lastInvite;
    }

    /**
     * Matches a transaction to the invitation:
     *  1. it looks for transactions around the invitation, around = 12 hours before or after.
     *  2. in case we cannot find any transaction in the 12 hour range, then we just get the very last transaction by this customer.
     */
    private void setTakeoutAndTransactionTotal(DatabaseAccessLocal db)  
    {
    	TransactionSimple t=null;

    	LinkedList<TransactionSimple> transactions = getTransactions(db, true);	// find transactions around the invitation date
    	if (transactions.size()==0)	// nothing around the invitation
    	{
    		transactions = getTransactions(db, false);	// try again, but this time with just the account id. 
    	}
    	// Each query is ordered newest first and limited to one row, so the first element is the
    	// latest matching transaction.
    	if (transactions.size()>0)  t=transactions.get(0);

	    if (t!=null) {
	        lastInvite.transactionAmount=t.getTotal();
	        lastInvite.takeout=t.isTakeout();
	    } else {
	        // With no transaction found by either query, the invite gets this fixed amount and
	        // takeout set to true.
	        lastInvite.transactionAmount=99999999.99d;
	        lastInvite.takeout=true;
	    }
	}

	private LinkedList<TransactionSimple> getTransactions(DatabaseAccessLocal db, boolean constrainWithTime)
	{
		QueryBuilderNew qb= new QueryBuilderNew("transaction");
		// With no account id there is no customer to match, so no transactions are returned.
		Integer accountId = getAccountId();
		if (accountId==null) return new LinkedList<TransactionSimple>();
		// The account comes from this consent's phone number, while the time window uses
		// lastInvite's status date, which must already be set; for an invite at 18:00 the window
		// runs from 06:00 that day to 06:00 the next.
		qb.addParam("accountId = ?", accountId);
		if (constrainWithTime)
		{
			qb.addParamAsTimestamp("dateTime >= ?", lastInvite.getStatusDateDT().minusHours(12));
			qb.addParamAsTimestamp("dateTime <= ?", lastInvite.getStatusDateDT().plusHours(12));
		}
		qb.setOrderBy("dateTime desc");
		qb.setLimit(1);
		return db.transactionSimpleGet(qb);
	}

    /**
     * Overwrites status, date and setter, and appends the new note after a blank line; nothing is
     * saved until updateOrInsert is called.
     */
    public void changeStatus(Integer status, DateTime statusDate, Integer statusSetByUserId, String notesToAppend) {
        this.status=status;
        this.statusDate=statusDate;
        this.statusSetByUserId=statusSetByUserId;
        
        notes+="\n\n"+notesToAppend;
    }


	@Override
	public String toString() {
		return String.valueOf(phoneNumber);
	}

    public int compareTo(SMSConsent o) {
        // Orders by name, then by status date for equal names, with a missing date sorted first.
        if (getName().equals(o.getName())) {
            if (getStatusDateDT() == null || o.getStatusDateDT() == null)
                return getStatusDateDT() == null ? (o.getStatusDateDT() == null ? 0 : -1) : 1;
            return getStatusDateDT().compareTo(o.getStatusDateDT());
        }
        // Names come from the lazy account lookup, so sorting may query the database once per
        // object not yet loaded.
        return getName().compareTo(o.getName());
    }

	/**
	 * Non-legacy rows pass messageId as is, even when null. A legacy row without an id recovers
	 * one and saves it back. The id comes first from the legacy SMS record referenced by smsId.
	 * Failing that, it comes from notes that begin with "SM", which are moved into messageId and
	 * cleared.
	 */
	public ToroSmsMessage getSMS() {
		
		String messageIdForSms = messageId;
		if (messageIdForSms == null && legacy) {
			if (messageId != null) {
				messageIdForSms = messageId;
			} else if (smsId != null) {
				twilSMS twil = SmokeUtils.getDB().legacy_smsGetById(smsId);
				messageIdForSms = twil.getMessageSid();
				messageId = messageIdForSms;
				// Saving persists the recovered id so later calls skip the legacy lookup.
				updateOrInsert(SmokeUtils.getDB());
			} else if (getNotes() != null && getNotes().startsWith("SM")) {
				messageIdForSms = getNotes();
				messageId = messageIdForSms;
				notes = null;
				updateOrInsert(SmokeUtils.getDB());
			}
		}

		return SMSModule.messageGetByMessageId(messageIdForSms, legacy);
	}

	public String getMessageId() {
		return messageId;
	}
	
	public void setMessageId(String messageId) {
		this.messageId=messageId;
	}
	
	
	// STATIC method for creating consent using message
	public static SMSConsent createConsentOptOut(int userId, ToroSmsMessage m, Long phoneNumber, String userNotes)
	{
		// These wrappers fix the status code and delegate creation to
		// ToroSmsMessage.createConsentStatus with a null first argument.
		return createConsentStatus(userId, STATUS_OPT_OUT, m, phoneNumber, userNotes);
	}
	
	public static SMSConsent createConsentOptIn(int userId, ToroSmsMessage m, Long phoneNumber, String userNotes)
	{
		return createConsentStatus(userId, STATUS_OPT_IN, m, phoneNumber, userNotes);
	}
	
	public static SMSConsent createConsentGrayList(int userId, ToroSmsMessage m, Long phoneNumber, String userNotes)
	{
		return createConsentStatus(userId, STATUS_GRAYLIST, m, phoneNumber, userNotes);	
	}
	
	private static SMSConsent createConsentStatus(int userId, int statusType, ToroSmsMessage m, Long phoneNumber, String userNotes)
	{
		return ToroSmsMessage.createConsentStatus(null, userId, statusType, m, phoneNumber, userNotes);
	}

	// STATIC method for creating consent using phone number
	public static void createConsentInvited(DatabaseAccessLocal db, String messageId, Long phoneNumber, Integer userId)
	{	
		// Builds the note as "SMS Consent [Status: INVITED]" plus the inviting user when given,
		// stamps the current time and saves at once; a null db falls back to the shared SmokeUtils
		// database.
		int statusType = STATUS_INVITED;
		String notes = "SMS Consent [Status: "+STATUS[statusType]+"]";
		if (userId != null) notes+=" [User: "+SMoKEMetaData.getUserById(userId);
		SMSConsent smsConsent = new SMSConsent(null, phoneNumber, statusType, new DateTime(System.currentTimeMillis()), userId, messageId, notes);
		
		if (db==null) db=SmokeUtils.getDB();
		smsConsent.updateOrInsert(db);
	}
	
	/**
	 * Columns are read by name, so their order in the result set does not matter; a null legacy
	 * column reads as false.
	 */
	public static SMSConsent createFromResultSet(ResultSet rs) throws SQLException	{
		Integer id = Utils.resultSetGetInteger(rs, "id");
		Long phoneNumber = Utils.resultSetGetLong(rs, "phoneNumber");
		Integer status = Utils.resultSetGetInteger(rs, "status");
		DateTime statusDate = Utils.resultSetGetDateTimeFromTimestamp(rs, "statusDate");
		Integer statusSetByUserId = Utils.resultSetGetInteger(rs, "statusSetByUserId");
		Integer smsId = Utils.resultSetGetInteger(rs, "smsId");
		String messageId = Utils.resultSetGetString(rs, "messageId");
		String notes = Utils.resultSetGetString(rs, "notes");
		boolean legacy = Utils.resultSetGetBooleanFalseIfNull(rs, "legacy");

		return new SMSConsent(id, phoneNumber, status, statusDate, statusSetByUserId, messageId, smsId, notes, legacy, true);
	}

	/**
	 * Cached inviting user; with no invite the SystemAccess user is used, and when the invite has
	 * no user id the field stays null and the lookup reruns on the next call.
	 */
	HBUser userWhoInvited=null;
	public HBUser getInviteUser()
	{
		if (userWhoInvited==null)
		{
	    	SMSConsent lastInvite=getLastInvite();
	    	if (lastInvite==null)
	    	{
	    		LOGGER.info("invite not found for "+phoneNumber);
				userWhoInvited=(HBUser) SystemAccess.getSolvitorBAEUser();
	    	}
	    	else
	    	{
	    		Integer userId = lastInvite.getStatusSetByUserId();
	    		if (userId!=null) userWhoInvited=SMoKEMetaData.getUserById(userId);
	    	}
		}
		return userWhoInvited;
	}
	
	public Double getInviteTransactionAmount()
	{
		// With no invite found, the amount is 0.0, and the takeout methods below default to true
		// and "Takeout".
		if (getLastInvite()==null) return 0.0;
		
		return getLastInvite().transactionAmount;
	}
	
	public boolean getInviteTakeout()	
	{
		if (getLastInvite()==null) return true;
		
		return getLastInvite().takeout;
	}
	
	public String getInviteTakeoutString()
	{
		if (getLastInvite()==null) return "Takeout";
		
		// Maps the invite's takeout flag to "Takeout" or "Stay".
		if (getLastInvite().takeout) return "Takeout";
		return "Stay";
	}

	public boolean isLegacy()
	{
		return legacy;
	}
	
}
