/*
 * Represents one internal message as a database-backed object with its thread id, timestamp, text,
 * sender, recipients, subject, read, flag and archive state, and an optional typed reference. It
 * supplies rows for a message list table: getV produces values in the same order as the four
 * columns built by getMetaData. It also supplies row colours, and the insert and update statements
 * whose parameter order must follow the column order in getQueryBuilder. The sender is looked up
 * again from the global database on every getFromUser call instead of using the stored object
 * directly.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.messages;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;

import org.joda.time.DateTime;

public class MessageInternal
		extends HBObjectDB
{

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	/**
	 * Derived from the class object's hash code, so it is not a fixed constant and may differ
	 * between runs; it only works as an in-process key that is compared against getMetaData's
	 * argument.
	 */
	public static final int		MDI_BASIC				= MessageInternal.class.hashCode();

	/**
	 * Positions line up with the REFERENCE_* constants below: index 0 is the personal inbox, 1
	 * issue reports, 2 release notes and 3 invoices.
	 */
	public static final String[]	REFERENCE_STRINGS		= { "Personal Inbox", "Issue Reports", "Release Notes", SMoKEMetaData.getSystemName() + " Invoices" };

	/**
	 * These values are stored in referenceIdType. getPreparedStatement gives only types 1 and 2
	 * their own dedicated columns.
	 */
	public static final int			REFERENCE_NULL			= 0;
	public static final int			REFERENCE_ISSUE_REPORT	= 1;
	public static final int			REFERENCE_RELEASE		= 2;
	public static final int			REFERENCE_INVOICE		= 3;

	private Integer					threadId				= null;
	private DateTime				dateTime				= null;
	private String					text					= null;
	private HBUserGlobal			fromUser				= null;
	private boolean isRead = false;
	private boolean isFlagged = false;
	private boolean isArchived = false;
	/**
	 * No constructor sets this field, so it stays false unless setSendAsIndividualMessages is
	 * called.
	 */
	private boolean sendAsIndividualMessages=false;
	private LinkedHashMap<String, HBUserGlobal> toUsers = new LinkedHashMap<String, HBUserGlobal>();
	private String subject = null;
	private Integer referenceIdType = null;
	private Integer referenceId = null;


	/**
	 * For a new message that is not yet stored: it has no id or thread id, the timestamp is the
	 * current time, all flags are false and there is no reference, until setIds assigns the ids.
	 */
	public MessageInternal(HBUserGlobal fromUser, LinkedHashMap<String, HBUserGlobal> toUsers, String subject, String text)
	{
		this(null, null, DateTime.now(), toUsers, subject, text, fromUser, false, false, false, null, null);
	}


	public MessageInternal(final Integer id, final Integer threadId, final DateTime dateTime, LinkedHashMap<String, HBUserGlobal> toUsers, String subject, final String text,
			final HBUserGlobal fromUser, final boolean isRead, final boolean isFlagged, final boolean isArchived)
	{
		this(id, threadId, dateTime, toUsers, subject, text, fromUser, isRead, isFlagged, isArchived, null, null);
	}

	/**
	 * Keeps the caller's recipient map object itself, so later changes made through either
	 * reference show up in both.
	 */
	public MessageInternal(final Integer id, final Integer threadId, final DateTime dateTime, LinkedHashMap<String, HBUserGlobal> toUsers, String subject, final String text,
			final HBUserGlobal fromUser, final boolean isRead, final boolean isFlagged, final boolean isArchived, final Integer referenceIdType, final Integer referenceId)
	{
		super(id);
		this.threadId = threadId;
		this.dateTime = dateTime;
		this.toUsers=toUsers;
		this.subject=subject;
		this.text = text;
		this.fromUser = fromUser;
		this.isRead = isRead;
		this.isFlagged = isFlagged;
		this.isArchived = isArchived;
		this.referenceIdType = referenceIdType;
		this.referenceId = referenceId;
	}


	public boolean isSendAsIndividualMessages()
	{
		return this.sendAsIndividualMessages;
	}


	public void setSendAsIndividualMessages(boolean sendAsIndividualMessages)
	{
		this.sendAsIndividualMessages=sendAsIndividualMessages;
	}
	

	public Integer getThreadId()
	{
		return threadId;
	}


	public void setThreadId(final Integer threadId)
	{
		this.threadId = threadId;
	}


	public DateTime getDateTime()
	{
		return this.dateTime;
	}


	public void setDateTime(final DateTime dateTime)
	{
		this.dateTime = dateTime;
	}


	public String getText()
	{
		return this.text;
	}


	public void setText(final String text)
	{
		this.text = text;
	}


	/**
	 * Fetches the sender again by its stored id and store id on every call, so each call costs one
	 * database lookup. Callers in these files check the result for null.
	 */
	public HBUserGlobal getFromUser()
	{
		return SmokeUtils.getDatabaseGlobal().userGet(this.fromUser.getId(), this.fromUser.getStoreId());
	}


	public void setFromUser(final HBUserGlobal fromUser)
	{
		this.fromUser = fromUser;
	}


	public boolean isRead()
	{
		return this.isRead;
	}


	public void setRead(final boolean isRead)
	{
		this.isRead = isRead;
	}


	public boolean isFlagged()
	{
		return this.isFlagged;
	}


	public void setFlagged(final boolean isFlagged)
	{
		this.isFlagged = isFlagged;
	}


	/**
	 * Builds one row for the table described by getMetaData. The elements are the message itself
	 * for the hidden ID column, the timestamp, the sender as "Last, First" or "UNKNOWN", and the
	 * flag cell. The argument does not change the row.
	 */
	@Override
	public Vector<Object> getV(final int vectorToGet)
	{
		final Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(this.dateTime);
		String userString = "UNKNOWN";
		final HBUserGlobal user = getFromUser();
		if (null != user)
		{
			userString = user.getLastName()+", "+user.getFirstName();
		}
		v.addElement(userString);
		final HBBoolean flagged = new HBBoolean(isFlagged, null, true);
		// A flagged message shows "XXX" in the Flagged column, and an unflagged one shows an empty
		// cell.
		flagged.setTrueFalseNullStrings("XXX", "", "");
		v.addElement(flagged);
		return v;
	}


	@Override
	public String toString()
	{
		// An unread message renders its id in bold HTML; for example, id 42 becomes
		// "<html><b>42</html>", while a read message gives plain "42".
		if (!this.isRead)
		{
			return "<html><b>" + this.id + "</html>";
		}
		return String.valueOf(id);
	}


	public void toggleFlag()
	{
		this.isFlagged = !this.isFlagged;
	}


	public void toggleRead()
	{
		this.isRead = !this.isRead;
	}


	/**
	 * Sets the thread id and the inherited id together in one call.
	 */
	public void setIds(final int messageThreadId, final int messageId)
	{
		this.threadId = messageThreadId;
		this.id = messageId;
	}


	public LinkedHashMap<String, HBUserGlobal> getToUsers()
	{
		return toUsers;
	}


	public String getSubject()
	{
		return subject;
	}


	public Integer getReferenceIdType()
	{
		return referenceIdType;
	}


	public Integer getReferenceId()
	{
		return referenceId;
	}


	public boolean isArchived()
	{
		return isArchived;
	}


	// updateOrInsert: 1 = update, 0 = insert
	@Override
	public PreparedStatement getPreparedStatement(final Connection db, final int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;
		if (updateOrInsert == 1)
		{
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		else if (updateOrInsert == 0)
		{
			// An insert asks the driver for generated keys, so the caller can read the new row's
			// id from the statement after executing it.
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		// The parameter indexes follow getQueryBuilder's column order: threadId is 1, datetime 2,
		// text 3, fromStoreId 4, fromUserId 5, issueReportId 6, releaseId 7, referenceIdType 8 and
		// referenceId 9.
		int i = 1;
		ps.setInt(i++, this.threadId);
		Utils.psSetParamAsTimestamp(ps, i++, getDateTime());
		ps.setString(i++, getText());
		// Each of these two getFromUser calls is a separate database lookup of the sender.
		ps.setInt(i++, getFromUser().getStoreId());
		ps.setInt(i++, getFromUser().getId());
		Integer nullInteger = null;
		// Type 1 puts referenceId into issueReportId, and type 2 puts it into releaseId. Any other
		// type, or no type at all, leaves both of those columns null. For example, type 2 with id
		// 57 binds null, 57, 2, 57 to parameters 6 to 9.
		if (getReferenceIdType()!=null) {
			if (REFERENCE_ISSUE_REPORT==getReferenceIdType().intValue()) {
				Utils.psSetParam(ps,i++, getReferenceId());
				Utils.psSetParam(ps, i++, nullInteger);
			} else if (REFERENCE_RELEASE==getReferenceIdType().intValue()) {
				Utils.psSetParam(ps,i++, nullInteger);
				Utils.psSetParam(ps, i++, getReferenceId());
			} else {
				Utils.psSetParam(ps,i++, nullInteger);
				Utils.psSetParam(ps, i++, nullInteger);
			}
		} else {
			Utils.psSetParam(ps,i++, nullInteger);
			Utils.psSetParam(ps, i++, nullInteger);
		}
		// The generic pair is always written, so a reference type without a dedicated column, such
		// as invoices (3), is kept only here.
		Utils.psSetParam(ps,i++, getReferenceIdType());
		Utils.psSetParam(ps, i++, getReferenceId());
		
		if (updateOrInsert == 1)
		{
			// An update binds the id last, as parameter 10, for the WHERE clause on the id column.
			ps.setInt(i++, getId());
		}
		return ps;
	}


	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// The order of the addColumn calls fixes the parameter order that getPreparedStatement
		// binds, so the two methods must change together.
		QueryBuilderNew qb = new QueryBuilderNew("message");
		qb.addColumn("threadId");
		qb.addColumn("datetime");
		qb.addColumn("text");
		qb.addColumn("fromStoreId");
		qb.addColumn("fromUserId");
		qb.addColumn("issueReportId"); // either null/null or one is set to the reference id
		qb.addColumn("releaseId");
		qb.addColumn("referenceIdType");
		qb.addColumn("referenceId"); // id of the referenced object of type referenceIdType
		qb.setWhereColumn("id");
		return qb;
	}


	/**
	 * Returns null when there is no user or when the index is not MDI_BASIC; otherwise it returns
	 * a four-column layout that matches getV element by element.
	 */
	public static HBTableMetaData getMetaData(final HBUser user, final CallbackHBTable callback, final int metaDataIndex)
	{
		if (user == null)
		{
			return null;
		}

		if (metaDataIndex == MDI_BASIC)
		{

			final HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			final HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;", MessageInternal.class, null, null, 50);
			final HBTableColumn t1 = new HBTableColumn("<html><center>Timestamp", DateTime.class, 72, null, 260);
			final HBTableColumn t2 = new HBTableColumn("<html><center>From", String.class, null, DefaultTableCellRenderer.LEFT, 350);
			final HBTableColumn t3 = new HBTableColumn("<html><center>Flagged", HBBoolean.class, null, JLabel.CENTER, 100);

			data.setFontSize(12);
			// The first column holds the MessageInternal object itself, the first element of getV,
			// and is hidden from view.
			t0.setAsObjectColumn();
			t0.setHidden();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);

			return data;
		}
		return null;
	}

	@Override
	public boolean makeBackgroundYellow()
	{
		return (!isRead());
	}
	
	@Override
	public boolean makeBackgroundGreen()
	{
		return (isFlagged());
	}


	/**
	 * Unread is checked first, so an unread message that is also flagged is yellow. Only read
	 * messages that are flagged turn purple.
	 */
	@Override
	public Color getBackgroundColor()
	{
		if (!this.isRead) {
			return Constants.YELLOW;
		}
		if (this.isFlagged) {
			return Constants.PURPLE;
		}
		return null;
	}
}
