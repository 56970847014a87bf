/*
 * Holds one outgoing email or text message and stores it as a row of the messageexternal table
 * through the HBObjectDB base class. A message is built by one of two sending constructors (a text
 * to one phone number, or an email with To, Cc and Bcc lists), or rebuilt from a database row by
 * createFromResultSet through the third constructor. setSent records the sender and time and hands
 * the row to the base class's updateOrInsert. getQueryBuilder and getPreparedStatement describe
 * and bind that row. Those two methods, getV and getMetaData all list the same thirteen columns in
 * the same order, so adding or moving a column means changing all four.
 */
package com.solvitor.smoke.pos.tools;

import com.solvitor.Utils;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBResults;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class MessageExternal extends HBObjectDB {
	/**
	 * Identifier for the one table layout this class supports; getV fills a row only when it is
	 * given this value.
	 */
	public final static int MDI_BASIC = MessageExternal.class.hashCode();
	public final static int TYPE_EMAIL = 0;
	public final static int TYPE_TXT = 1;

	/**
	 * Starts at the default session. It can later be replaced by setSessionToUse, by
	 * useSuspendedStation (which sets -1), or by the value loaded from the database.
	 */
	private int sessionToUse = Email.getDefaultSession();
	private int type = -1;
	private boolean html = false;
	private LinkedList<String> recipientTo = null;
	private LinkedList<String> recipientCc = null;
	private LinkedList<String> recipientBcc = null;
	private String subject = null;
	private String messageText = null;
	private String serviceProvider = null;
	private File attachmentFile = null;
	private boolean attachment = false;
	private String tableName = null;
	private Integer referenceId = null;

	/**
	 * Builds a text message: the phone number becomes the only To entry, and getAddresses later
	 * joins it to serviceProvider.
	 */
	public MessageExternal(String phoneNumber, String serviceProvider, String subject, String messageText) {
		super(null);
		this.type = TYPE_TXT;
		this.html = false;
		this.recipientTo = new LinkedList<String>();
		this.recipientTo.add(phoneNumber);
		this.serviceProvider = serviceProvider;
		this.subject = subject;
		this.messageText = messageText;
		if (html) {
			messageText = messageText.replaceAll(Utils.NEWLINE, "<br>");
			messageText = messageText.replaceAll("\n", "<br>");
			messageText = "<html>" + messageText + "</html>";
		}
	}

	/**
	 * Builds an email. Any of the three lists may be null; addTo creates the To list on demand,
	 * and convertCollectionToString is given whatever list is held.
	 */
	public MessageExternal(boolean html, LinkedList<String> recipientTo, LinkedList<String> recipientCc, LinkedList<String> recipientBcc, String subject, String messageText) {
		super(null);
		this.type = TYPE_EMAIL;
		this.html = html;
		this.recipientTo = recipientTo;
		this.recipientCc = recipientCc;
		this.recipientBcc = recipientBcc;
		this.subject = subject;
		this.messageText = messageText;
	}

	/**
	 * Rebuilds a stored message. attachment, sessionToUse, html and type are unboxed into
	 * primitive fields, so a null in any of them throws a NullPointerException here. The recipient
	 * strings are split on commas back into lists.
	 */
	public MessageExternal(Integer id,
			DateTime sent,
			String subject,
			String message,
			String from,
			String to, String cc, String bcc, Boolean attachment,
			Integer sessionToUse, Boolean html, Integer type, String tableName, Integer referenceId) {
		super(id);
		this.sent = sent;
		this.subject = subject;
		this.messageText = message;
		this.sender = from;
		this.recipientTo = Utils.convertStringListToStringLinkedList(to, ",");
		this.recipientCc = Utils.convertStringListToStringLinkedList(cc, ",");
		this.recipientBcc = Utils.convertStringListToStringLinkedList(bcc, ",");
		this.attachment = attachment;
		this.sessionToUse = sessionToUse;
		this.html = html;
		this.type = type;
		this.tableName = tableName;
		this.referenceId = referenceId;
	}

	public int getSessionToUse() {
		return sessionToUse;
	}

	public int getType() {
		return type;
	}

	public boolean isHtml() {
		return html;
	}

	public LinkedList<String> getToList() {
		return recipientTo;
	}

	public LinkedList<String> getBCCList() {
		return recipientBcc;
	}

	public LinkedList<String> getCCList() {
		return recipientCc;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessageText() {
		return messageText;
	}

	public String getServiceProvider() {
		return serviceProvider;
	}

	public void setSessionToUse(int sessionToUse) {
		this.sessionToUse = sessionToUse;
	}

	public void useSuspendedStation() {
		this.sessionToUse = -1;
	}

	/**
	 * For email this returns only the To list, not Cc or Bcc. For a text with exactly one number
	 * it returns a new one-element list holding the number followed by serviceProvider, for
	 * example "5550100" plus the provider string. Zero or several numbers give null.
	 */
	public LinkedList<String> getAddresses() {
		if (type == TYPE_EMAIL) {
			return recipientTo;
		} else if (recipientTo.size() == 1) {
			LinkedList<String> cellAddress = new LinkedList<String>();
			cellAddress.add(recipientTo.get(0) + serviceProvider);
			return cellAddress;
		} else {
			return null;
		}
	}

	public void setServiceProvider(String serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	/**
	 * Creates the To list on first use, so an email built with a null To list can still collect
	 * recipients.
	 */
	public void addTo(String address) {
		if (null == recipientTo) {
			recipientTo = new LinkedList<String>();
		}
		recipientTo.add(address);
	}

	public File getAttachmentFile() {
		return attachmentFile;
	}

	/**
	 * Changes nothing when the path does not exist, so a caller cannot tell from this method
	 * whether the attachment was accepted.
	 */
	public void setAttachmentLocation(String attachmentPath) {
		File attachmentFile = new File(attachmentPath);
		if (attachmentFile.exists()) {
			this.attachmentFile = attachmentFile;
			attachment = true;
		}
	}

	/**
	 * Checks the File, not the stored attachment flag. A message loaded from the database has the
	 * flag but no File, so it reports false here.
	 */
	public boolean hasAttachment() {
		return attachmentFile != null;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The list prints in LinkedList form, for example "[a@x, b@y]", and a null list prints as
		// "null".
		sb.append("To: " + recipientTo + "\n");
		sb.append("Subject: " + subject + "\n");
		sb.append(messageText);
		return sb.toString();
	}

	/**
	 * Stores the table name and id that are saved with the message in the tableName and
	 * referenceId columns.
	 */
	public void setEntryToUpdate(String tableName, Integer referenceId) {
		this.tableName = tableName;
		this.referenceId = referenceId;
	}

	public String getTableName() {
		return tableName;
	}

	public Integer getReferenceId() {
		return referenceId;
	}

	// =============================================================================================
	private String sender = null;
	/**
	 * sender and sent are set only by setSent or by the loading constructor, so a new message
	 * saved any other way stores nulls for them.
	 */
	private DateTime sent = null;

	/**
	 * The row is written first, with sender and time, so that its id is known. The "\n[ID:n]" tag,
	 * for example "\n[ID:42]", is then appended to the in-memory text only, so the saved message
	 * column lacks it unless the row is written again.
	 */
	public Integer setSent(DatabaseAccessLocal db, String from) {
		sender = from;
		sent = new DateTime();
		HBResults hbr = updateOrInsert(db);
		messageText += "\n" + "[ID:" + hbr.getId() + "]";
		return hbr.getId();
	}

	/**
	 * In every mode except 2, the thirteen values are bound at indexes 1 to 13 in the order of
	 * getQueryBuilder, and the id goes to index 14 for the where clause. In mode 2 the values are
	 * skipped and the id is bound at index 1.
	 */
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if (updateOrInsert != 2) {
			Utils.psSetParamAsTimestamp(ps, i++, sent);
			Utils.psSetParam(ps, i++, subject);
			Utils.psSetParam(ps, i++, messageText);
			Utils.psSetParam(ps, i++, sender);
			Utils.psSetParam(ps, i++, Utils.convertCollectionToString(recipientTo, ","));
			Utils.psSetParam(ps, i++, Utils.convertCollectionToString(recipientCc, ","));
			Utils.psSetParam(ps, i++, Utils.convertCollectionToString(recipientBcc, ","));
			Utils.psSetParam(ps, i++, attachment);
			Utils.psSetParam(ps, i++, sessionToUse);
			Utils.psSetParam(ps, i++, html);
			Utils.psSetParam(ps, i++, type);
			Utils.psSetParam(ps, i++, tableName);
			Utils.psSetParam(ps, i++, referenceId);
		}

		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	public QueryBuilder getQueryBuilder() {
		// The column order here sets the parameter order in getPreparedStatement, and
		// createFromResultSet reads these same names.
		QueryBuilder qb = new QueryBuilder("messageexternal");
		qb.addColumn("sent");// 1
		qb.addColumn("subject");// 2
		qb.addColumn("message");// 3
		qb.addColumn("sender");// 4
		qb.addColumn("recipientTo");// 5
		qb.addColumn("recipientCc");// 6
		qb.addColumn("recipientBcc");// 7
		qb.addColumn("attachment");// 8
		qb.addColumn("sessionToUse");// 9
		qb.addColumn("html");// 10
		qb.addColumn("type");// 11
		qb.addColumn("tableName");// 12
		qb.addColumn("referenceId");// 13
		qb.addWhereColumn("id");
		return qb;
	}

	public Vector<Object> getV(int metaDataIndex) {
		// Element 0 is the object itself, matching the object column tc0 in getMetaData. An
		// unknown index returns an empty vector.
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(sent);// 1
			v.addElement(subject);// 2
			v.addElement(messageText);// 3
			v.addElement(sender);// 4
			// The recipient lists go in as LinkedLists, not as the comma strings that are stored
			// in the database.
			v.addElement(recipientTo);// 5
			v.addElement(recipientCc);// 6
			v.addElement(recipientBcc);// 7
			v.addElement(attachment);// 8
			v.addElement(sessionToUse);// 9
			v.addElement(html);// 10
			v.addElement(type);// 11
			v.addElement(tableName);// 12
			v.addElement(referenceId);// 13
		}
		return v;
	}

	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		// Columns tc0 to tc13 line up one-to-one with the elements getV adds, so both must change
		// together.
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", MessageExternal.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>sent</html>", DateTime.class, 69, 2, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>subject</html>", String.class, null, 2, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>message</html>", String.class, null, 2, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>from</html>", String.class, null, 2, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>to</html>", String.class, null, 2, 50);
		HBTableColumn tc6 = new HBTableColumn("<html><center>cc</html>", String.class, null, 2, 50);
		HBTableColumn tc7 = new HBTableColumn("<html><center>bcc</html>", String.class, null, 2, 50);
		HBTableColumn tc8 = new HBTableColumn("<html><center>attachment</html>", Boolean.class, null, 0, 50);
		HBTableColumn tc9 = new HBTableColumn("<html><center>sessionToUse</html>", Integer.class, null, 0, 50);
		HBTableColumn tc10 = new HBTableColumn("<html><center>html</html>", Boolean.class, null, 0, 50);
		HBTableColumn tc11 = new HBTableColumn("<html><center>type</html>", Integer.class, null, 0, 50);
		HBTableColumn tc12 = new HBTableColumn("<html><center>tableName</html>", String.class, null, 2, 50);
		HBTableColumn tc13 = new HBTableColumn("<html><center>referenceId</html>", Integer.class, null, 0, 50);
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
		// Marks column 0 as the one holding the MessageExternal itself rather than a displayed
		// value.
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	/**
	 * Columns are read by name, so they must match the names in getQueryBuilder. The sender column
	 * is read and passed on to the constructor, which assigns it.
	 */
	public static MessageExternal createFromResultSet(ResultSet rs) throws SQLException {
		// id is read as a primitive, so a SQL NULL id becomes 0.
		int id = rs.getInt("id");
		DateTime sent = Utils.resultSetGetDateTimeFromTimestamp(rs, "sent");
		String subject = Utils.resultSetGetString(rs, "subject");
		String message = Utils.resultSetGetString(rs, "message");
		String from = Utils.resultSetGetString(rs, "sender");
		String to = Utils.resultSetGetString(rs, "recipientTo");
		String cc = Utils.resultSetGetString(rs, "recipientCc");
		String bcc = Utils.resultSetGetString(rs, "recipientBcc");
		Boolean attachment = Utils.resultSetGetBoolean(rs, "attachment");
		Integer sessionToUse = Utils.resultSetGetInteger(rs, "sessionToUse");
		Boolean html = Utils.resultSetGetBoolean(rs, "html");
		Integer type = Utils.resultSetGetInteger(rs, "type");
		String tableName = Utils.resultSetGetString(rs, "tableName");
		Integer referenceId = Utils.resultSetGetInteger(rs, "referenceId");
		return new MessageExternal(id, sent, subject, message, from, to, cc, bcc, attachment, sessionToUse, html, type, tableName, referenceId);
	}
}
