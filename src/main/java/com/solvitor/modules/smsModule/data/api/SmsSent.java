/*
 * Represents one outgoing SMS or MMS as a row of the "smssent" table. It maps that row to and from
 * JDBC, builds the Swing table layout for listing rows, and tracks the send lifecycle through the
 * status, sentDate and lastAttempt fields. The main constructor rewrites certain incoming tags and
 * fills in a missing provider. updateOrInsert recomputes urgency from the current tag before each
 * save. A send moves from setSent (status 3, not saved) to serverNotificationSuccess (status 1,
 * saved), while failures only stamp lastAttempt, which attemptAgain uses to space retries 15
 * seconds apart.
 */
package com.solvitor.modules.smsModule.data.api;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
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

/**
 * SmsSent - database record of an SMS message to be sent
 */
public class SmsSent extends HBObjectDB {
	/**
	 * Built from the class's identity hash code, so the value can change from one run to the next
	 * and is only compared within the running process; the second constant is always one above the
	 * first.
	 */
	public static final int MDI_BASIC = SmsSent.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = SmsSent.class.hashCode() + 1;

	private DateTime createdDate = DateTime.now();
	private Long phoneNumber = null;
	private String text = null;
	private String tag = null;
	/**
	 * New records start at STATUS_NOT_SENT.
	 */
	private Integer status = 0;
	private String messageId = null;
	private Integer provider = null;
	private Integer segmentCount = null;
	private String json = null;
	private DateTime lastAttempt = null;
	private DateTime sentDate = null;
	private Integer whoSentInviteMessage = null; // from Users table
	private boolean mms = false;  // whether we are sending a MMS
	/**
	 * This starting value never reaches the database through this class's updateOrInsert, because
	 * setUrgency overwrites it before every save.
	 */
	private Integer urgency = 9; // default urgency

	public static final int STATUS_NOT_SENT = 0;
	public static final int STATUS_SENT= 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_SENT_SERVER_NOT_UPDATED = 3;
	public static final int STATUS_BAD_CHARACTER_NEEDS_RESENT = 4;
	public static final int STATUS_BAD_CHARACTER_ERROR_WITH_STACKTRACE_INFORMATION = 5;
	
	/** Main Constructor
	 * 
	 * @param provider null to look it up with CellProvider.getProviderForPhoneNumber(phoneNumber)
	 */
	public SmsSent(Long phoneNumber, String text, String tag, Integer provider, boolean mms) {
		super(null);
		this.phoneNumber = phoneNumber;
		this.text = text;
		this.tag = tag;
		this.mms = mms;
		// Only three tag values are rewritten: "panic_alert" becomes "PANIC", and "access_request"
		// or "access_attempt" become "URGENT" (not "ACCESS"). Any other tag, including null, is
		// kept unchanged.
		if(tag != null) {
			if(tag.equals("panic_alert")) {
				tagAsPanicMessage();
			} else if(tag.equals("access_request") || tag.equals("access_attempt")) {
				tagAsUrgentMessage();
			}
		}
		this.provider = provider;
		// The lookup runs only when no provider was passed, so an explicit provider always wins.
		if(this.provider == null) {
			this.provider = CellProvider.getProviderForPhoneNumber(phoneNumber);
		}
	}

	/** Shortcut constructor - passes a null provider so it is looked up from the phone number
	 */
	public SmsSent(Long phoneNumber, String text, String tag, boolean mms) {
		this(phoneNumber, text, tag, null, mms);
	}

	/** Constructor for reading a DB resultset
	 */
	public SmsSent(Integer id, DateTime createdDate, Long phoneNumber, String text, String tag, boolean mms, Integer status, String messageId, Integer provider, Integer segmentCount, String json, DateTime lastAttempt, DateTime sentDate, Integer whoSentInviteMessage, Integer urgency) {
		// Takes stored values as they are, with no tag rewriting and no provider lookup, so a
		// loaded row keeps exactly what was saved.
		super(id);
		this.createdDate = createdDate;
		this.phoneNumber = phoneNumber;
		this.text = text;
		this.tag = tag;
		this.mms = mms;
		this.status = status;
		this.messageId = messageId;
		this.provider = provider;
		this.segmentCount = segmentCount;
		this.json = json;
		this.lastAttempt = lastAttempt;
		this.sentDate = sentDate;
		this.whoSentInviteMessage = whoSentInviteMessage;
		this.urgency = urgency;
	}

	/**
	 * For any mode other than 2, the 14 field values are bound to parameters 1 to 14 and the id
	 * goes in parameter 15. For mode 2, no field is bound and the id goes in parameter 1.
	 */
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if(updateOrInsert != 2) {
			// The binding order must match the addColumn order in getQueryBuilder exactly, or
			// values would land in the wrong columns.
			Utils.psSetParamAsTimestamp(ps, i++, createdDate);
			Utils.psSetParam(ps, i++, phoneNumber);
			Utils.psSetParam(ps, i++, text);
			Utils.psSetParam(ps, i++, tag);
			Utils.psSetParam(ps, i++, Boolean.valueOf(mms));
			Utils.psSetParam(ps, i++, status);
			Utils.psSetParam(ps, i++, messageId);
			Utils.psSetParam(ps, i++, provider);
			Utils.psSetParam(ps, i++, segmentCount);
			Utils.psSetParam(ps, i++, json);
			Utils.psSetParamAsTimestamp(ps, i++, lastAttempt);
			Utils.psSetParamAsTimestamp(ps, i++, sentDate);
			Utils.psSetParam(ps, i++, whoSentInviteMessage);
			Utils.psSetParam(ps, i++, urgency);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	public QueryBuilderNew getQueryBuilder() {
		// Defines 14 data columns plus an id filter; createFromResultSet reads the same column
		// names back.
		QueryBuilderNew qb = new QueryBuilderNew("smssent");
		qb.addColumn("createdDate");
		qb.addColumn("phoneNumber");
		qb.addColumn("text");
		qb.addColumn("tag");
		qb.addColumn("mms");
		qb.addColumn("status");
		qb.addColumn("messageId");
		qb.addColumn("provider");
		qb.addColumn("segmentCount");
		qb.addColumn("json");
		qb.addColumn("lastAttempt");
		qb.addColumn("sentDate");
		qb.addColumn("whoSentInviteMessage");
		qb.addColumn("urgency");		
		qb.addWhereColumn("id");
		return qb;
	}

	/**
	 * MDI_BASIC yields 14 cells: the object itself, then 13 fields. mms is left out so the cells
	 * line up one-to-one with the 14 columns of getMetaData. MDI_BASIC_TO_STRING_ONLY yields only
	 * the object, and any other index yields an empty vector.
	 */
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		if(metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(createdDate);
			v.addElement(phoneNumber);
			v.addElement(text);
			v.addElement(tag);
			v.addElement(status);
			v.addElement(messageId);
			v.addElement(provider);
			v.addElement(segmentCount);
			v.addElement(json);
			v.addElement(lastAttempt);
			v.addElement(sentDate);
			v.addElement(whoSentInviteMessage);
			v.addElement(urgency);
		} else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		// The first column holds the SmsSent object itself and is marked as the object column
		// below, so the header reads Id while the cell shows the object.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", SmsSent.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>createdDate</html>", DateTime.class, 70, 2, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>phoneNumber</html>", Long.class, null, 2, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>text</html>", String.class, null, 2, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>tag</html>", String.class, null, 2, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>status</html>", Integer.class, null, 0, 50);
		HBTableColumn tc6 = new HBTableColumn("<html><center>messageId</html>", String.class, null, 2, 50);
		HBTableColumn tc7 = new HBTableColumn("<html><center>Cell<br>Provider</html>", Integer.class, null, 2, 50);
		HBTableColumn tc8 = new HBTableColumn("<html><center>Segment<br>Count</html>", Integer.class, null, 2, 50);
		HBTableColumn tc9 = new HBTableColumn("<html><center>json</html>", String.class, null, 2, 50);
		HBTableColumn tc10 = new HBTableColumn("<html><center>lastAttempt</html>", DateTime.class, 70, 2, 50);
		HBTableColumn tc11 = new HBTableColumn("<html><center>sentDate</html>", DateTime.class, 70, 2, 50);
		HBTableColumn tc12 = new HBTableColumn("<html><center>whoSentInviteMessage</html>", Integer.class, null, 0, 50);
		HBTableColumn tc13 = new HBTableColumn("<html><center>urgency</html>", Integer.class, null, 0, 50);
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
		data.addColumn(tc10);
		data.addColumn(tc11);
		data.addColumn(tc12);
		data.addColumn(tc13);
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	/**
	 * getInt returns 0 for a SQL NULL id. A NULL mms column is read as false, and the other
	 * nullable columns come back as null objects.
	 */
	public static SmsSent createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		DateTime createdDate = Utils.resultSetGetDateTimeFromTimestamp(rs, "createdDate");
		Long phoneNumber = Utils.resultSetGetLong(rs, "phoneNumber");
		String text = Utils.resultSetGetString(rs, "text");
		String tag = Utils.resultSetGetString(rs, "tag");
		boolean mms = Utils.resultSetGetBooleanFalseIfNull(rs, "mms");
		Integer status = Utils.resultSetGetInteger(rs, "status");
		String messageId = Utils.resultSetGetString(rs, "messageId");
		Integer provider = Utils.resultSetGetInteger(rs, "provider");
		Integer segmentCount = Utils.resultSetGetInteger(rs, "segmentCount");
		String json = Utils.resultSetGetString(rs, "json");
		DateTime lastAttempt = Utils.resultSetGetDateTimeFromTimestamp(rs, "lastAttempt");
		DateTime sentDate = Utils.resultSetGetDateTimeFromTimestamp(rs, "sentDate");
		Integer whoSentInviteMessage = Utils.resultSetGetInteger(rs, "whoSentInviteMessage");
		Integer urgency = Utils.resultSetGetInteger(rs, "urgency");
		return new SmsSent(id, createdDate, phoneNumber, text, tag, mms, status, messageId, provider, segmentCount, json, lastAttempt, sentDate, whoSentInviteMessage, urgency);
	}

	// GETTERS
	public Long getPhoneNumber() {
		return phoneNumber;
	}
	public Integer getWhoSentInviteMessage() {
		return whoSentInviteMessage;
	}
	public String getText() {
		// Replaces the no-break space (160), figure space (8199) and narrow no-break space (8239)
		// with plain spaces. The result is written back to the field, so a later save stores the
		// normalized text. Text must be non-null here.
		text = text.replace((char) 160, ' ');
		text = text.replace((char) 8199, ' ');
		text = text.replace((char) 8239, ' ');
		return text;
	}
	public String getTag() {
		return tag;
	}
	public String toString() {
		// Returns the literal "null" when there is no phone number.
		return String.valueOf(phoneNumber);
	}

	// SETTERS
	public void tagAsPanicMessage() {
		tag = "PANIC";
	}

	public void tagAsAccessMessage() {
		tag = "ACCESS";
	}

	public void tagAsUrgentMessage() {
		tag = "URGENT";
	}

	/**
	 * Besides tagging, this records which user sent the invite; the value is saved in the
	 * whoSentInviteMessage column.
	 */
	public void tagAsWelcomeMessage(Integer userId) {
		this.whoSentInviteMessage = userId;
		tag = "INVITE";
	}

	public void tagAsRewards() {
		tag = "REWARDS";
	}

	public void tagAsMenuConversation() {
		tag = "MENU";
	}

	public void tagAsCustomerConversation() {
		tag = "CONVERSATION";
	}

	public void setAsCampaignMessage(String tag) {
		// The tag is stored exactly as given. Any tag starting with "CAMPAIGN" counts for
		// isCampaign and gets urgency 8 at save time.
		this.tag = tag;
	}

	/** Sets the urgency from the tag, then saves to the database
	 */
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		// Recomputing here means a tag changed after construction still sets the stored urgency.
		setUrgency();
		return super.updateOrInsert(db);
	}

	public Integer getUrgency() {
		return urgency;
	}

	/**
	 * null and "STOP_HELP" keep 100. Known tags map from 1 (PANIC) to 7 (MENU), and RECEIPT and
	 * REWARDS share 5. Any other tag, such as a campaign tag, gets 8.
	 */
	private void setUrgency() {
		this.urgency = 100;
		if(tag != null) {
			if(tag.equals("PANIC")) {
				urgency = 1;
			} else if(tag.equals("ACCESS")) {
				urgency = 2;
			} else if(tag.equals("URGENT")) {
				urgency = 3;
			} else if(tag.equals("INVITE")) {
				urgency = 4;
			} else if(tag.equals("RECEIPT")) { // same urgency as REWARDS
				urgency = 5;
			} else if(tag.equals("REWARDS")) {
				urgency = 5;
			} else if(tag.equals("CONVERSATION")) {
				urgency = 6;
			} else if(tag.equals("MENU")) {
				urgency = 7;
			} else if(!tag.equals("STOP_HELP")) {
				urgency = 8;
			}
		}
	}

	public Integer whoSentInviteMessage() {
		return whoSentInviteMessage;
	}


	public void tagAsStopHelp() {
		tag = "STOP_HELP";
	}

	public boolean hasInformation() {
		return this.messageId != null;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getJSON() {
		return json;
	}

	public void serverNotificationFailed(DatabaseAccessLocal db) {
		// Status is left as it was; only the attempt time changes before saving.
		lastAttempt = DateTime.now();
		updateOrInsert(db);
	}

	public boolean attemptAgain() {
		// Example: with lastAttempt at 12:00:00, a call at 12:00:10 compares 11:59:55, which is
		// not after 12:00:00, so it returns false. A call at 12:00:16 compares 12:00:01 and
		// returns true. With no attempt yet, it always returns true.
		return lastAttempt == null || DateTime.now().minusSeconds(15).isAfter(lastAttempt);
	}

	public void serverNotificationSuccess(DatabaseAccessLocal db) {
		this.lastAttempt = DateTime.now();
		// This is the only place in this class that sets STATUS_SENT.
		status = STATUS_SENT;
		updateOrInsert(db);
	}

	public boolean isInviteMessage() {
		return tag != null && tag.equals("INVITE");
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isSent() {
		// Depends on sentDate rather than status, so it becomes true as soon as setSent runs, even
		// before the server update.
		return sentDate != null;
	}
	
	/**
	 * Changes only the fields and does not save; a later updateOrInsert must persist them.
	 */
	public void setSent(String messageId, int segmentCount, String json) {
		this.status = STATUS_SENT_SERVER_NOT_UPDATED;
		this.messageId = messageId;
		this.segmentCount = segmentCount;
		this.json = json;
		this.sentDate = DateTime.now();
	}

	public static String createCampaignTagForCampaignId(Integer campaignId) {
		// The tag is "CAMPAIGN_", then this store's id, then "_", then the campaign id, with both
		// ids passed through Utils.padLeftInt with width 5.
		return getCampaignTag() + Utils.padLeftInt(campaignId, 5);
	}

	private static String getCampaignTag() {
		return "CAMPAIGN_" + Utils.padLeftInt(SmokeUtils.getStoreId(), 5) + "_";
	}

	public static Integer getCampaignIdFromTag(String tag) {
		Integer campaignId = null;
		if(tag != null && tag.startsWith("CAMPAIGN")) {
			try {
				// The prefix length is taken from the current store's id, so parsing assumes the
				// tag was built with a store id of the same padded length. A tail that is not
				// numeric is swallowed and gives null, and tags not starting with "CAMPAIGN" also
				// give null.
				campaignId = Integer.parseInt(tag.substring(getCampaignTag().length()));
			} catch(NumberFormatException nfe) {}
		}
		return campaignId;
	}

	public boolean isMMS() {
		return mms;
	}

	public void setMMS() {
		this.mms = true;
	}

	public boolean isCampaign() {
		// A null tag is never a campaign.
		if(tag == null) {
			return false;
		} else {
			return tag.startsWith("CAMPAIGN");
		}
	}

	public void setBadCharacter(DatabaseAccessLocal db, String characters) {
		// Records the characters in a separate SmsError row linked to this record's id, then saves
		// this record with status 4.
		this.status = STATUS_BAD_CHARACTER_NEEDS_RESENT;
		SmsError smsBadCharacter = new SmsError(null, id, characters, false);
		smsBadCharacter.updateOrInsert(db);
		updateOrInsert(db);
	}

	public void setError(DatabaseAccessLocal db, String printStackTrace) {
		// Stores the given stack-trace text as an SmsError row linked to this id, then saves this
		// record. It sets the same status value as setBadCharacter.
		this.status = STATUS_BAD_CHARACTER_NEEDS_RESENT;
		SmsError smsBadCharacter = new SmsError(null, id, printStackTrace, false);
		smsBadCharacter.updateOrInsert(db);
		updateOrInsert(db);
	}

}
