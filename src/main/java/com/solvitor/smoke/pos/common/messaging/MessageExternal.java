/*
 * Holds one outgoing e-mail or text message and the database row that records it in the
 * messageexternal table. Text messages are built from one phone number plus a service provider
 * suffix, e-mails from recipient sets, and stored rows are rebuilt through createFromResultSet.
 * setSent stamps the sender and time, saves through the inherited updateOrInsert, and then tags
 * the message text with the saved id. getQueryBuilder, getPreparedStatement, getV and getMetaData
 * all walk the same thirteen fields in the same order, so a field added to one must be added to
 * all. updateReferenceTable writes the send result back to a referenced purchase order.
 */
package com.solvitor.smoke.pos.common.messaging;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

public class MessageExternal extends HBObjectDB 
{

	// MDI types
	public static final int MDI_BASIC = MessageExternal.class.hashCode() ;
	
	/**
	 * Codes stored in the type column; type stays -1 until a constructor sets one of these.
	 */
	public static final int TYPE_EMAIL	= 0; 
	public static final int TYPE_TXT	= 1;
	
	/**
	 * Values for tableName: getMessageType acts only on the first, updateReferenceTable only on
	 * the second.
	 */
	public static final String TABLE_MESSAGE_TYPES	= "messageTypes";
	public static final String TABLE_PURCHASE_ORDER = "purchaseorder";
	
	/**
	 * The default session is read once, when the object is built. Later changes to the default
	 * don't reach messages that already exist. With no default session yet (no e-mail account set
	 * up) it is 0, which names no session: sending then reports that no session could be loaded.
	 */
	private int sessionToUse = Objects.requireNonNullElse(Email.getDefaultSession(), 0) ;
	private int type = -1 ; // email or txt
	
	private boolean isMessageToDev = false;
	
	private boolean html = false ;
	/**
	 * Insertion-ordered sets that drop duplicate addresses; they can be null after the e-mail
	 * constructor, and addTo and addCC create them on first use.
	 */
	private LinkedHashSet<String> recipientTo  = null ; 
	private LinkedHashSet<String> recipientCc  = null ;
	private LinkedHashSet<String> recipientBcc = null ;
	private String subject = null ;
	private String messageText = null ;
	private String serviceProvider = null ;
	
	/**
	 * Only the attachment flag is stored, not these files, so a message loaded from the database
	 * starts with an empty list.
	 */
	private LinkedList<File> attachmentFiles = new LinkedList<File>() ;

	private boolean attachment = false ;
	
	private String tableName = null ;
	private Integer referenceId = null ;

	public boolean isMessageToDev() {
		return isMessageToDev;
	}

	public void setMessageToDev(boolean isMessageToDev) {
		this.isMessageToDev = isMessageToDev;
	}
	
	/**
	 * Text-message constructor: the single recipient is a phone number that getAddresses later
	 * joins with serviceProvider. The body is prefixed with a store line, so "Hi<br>there" becomes
	 * "Store: " + store text + "\nHi\nthere" once the markup below is converted.
	 */
	public MessageExternal(String phoneNumber, String serviceProvider, String subject, String messageText) {
		super(null) ;
		type = TYPE_TXT ;
		html = false ;
		recipientTo = new LinkedHashSet<String>() ;
		recipientTo.add(phoneNumber) ;
		this.serviceProvider = serviceProvider ;
		this.subject = subject ;
		
		// Build store id, name and state text
		messageText = "Store: " + SmokeUtils.getStore().getIdStateName() + "\n" + messageText ;
		
		if (html) {
			messageText = messageText.replaceAll(Utils.NEWLINE, "<br>") ;
			messageText = messageText.replaceAll("\n", "<br>") ;
			messageText = "<html>" + messageText + "</html>" ;
		}
		else {
			// Turns HTML line breaks back into newlines and drops the html wrapper tags, because a
			// text message is sent as plain text.
			messageText = messageText.replaceAll("<br>", "\n") ;
			messageText = messageText.replaceAll("<html>", "") ;
			messageText = messageText.replaceAll("</html>", "") ;
		}
		this.messageText = messageText ;
	}
	
	/**
	 * The three sets are kept as passed, not copied, so later changes the caller makes to them
	 * show up in this message.
	 */
	public MessageExternal(boolean html, LinkedHashSet<String> to, LinkedHashSet<String> cc, LinkedHashSet<String> bcc, String subject, String messageText) {
		super(null) ;
		type = TYPE_EMAIL ;
		this.html = html ;
		recipientTo  = to  ; 
		recipientCc  = cc  ;
		recipientBcc = bcc ;
		this.subject = subject ;
		this.messageText = messageText ;
	}
		
	/**
	 * Rebuilds a stored message; the recipient strings are split on commas, matching how
	 * getPreparedStatement joins them. attachment, sessionToUse, html and type are unboxed into
	 * primitive fields, so a null value for any of them throws NullPointerException.
	 */
	public MessageExternal(Integer id, DateTime sent, String subject, String message, String from, String to, String cc, String bcc, Boolean attachment, Integer sessionToUse, Boolean html, Integer type, String tableName, Integer referenceId) {
		super(id) ;
		this.sent = sent ;
		this.subject = subject ;
		this.messageText = message ;
		this.recipientTo = Utils.convertStringListToStringLinkedHashSet(to, "," ) ;
		this.recipientCc = Utils.convertStringListToStringLinkedHashSet(cc, "," ) ;
		this.recipientBcc = Utils.convertStringListToStringLinkedHashSet(bcc,"," ) ;
		this.attachment = attachment ;
		this.sessionToUse = sessionToUse ;
		this.html = html ;
		this.type = type ;
		this.tableName = tableName ;
		this.referenceId = referenceId ;
	}
	
	public int     getSessionToUse() {return sessionToUse ;} 
	public int     getType()         {return type ;} 
	public boolean isHtml()          {return html ;}

	public LinkedHashSet<String> getToList()  {return recipientTo ;}
	public LinkedHashSet<String> getBCCList() {return recipientBcc ;}
	public LinkedHashSet<String> getCCList()  {return recipientCc ;}
	
	public String getSubject()         {return subject ;}
	public String getMessageText()     {return messageText ;}
	public String getServiceProvider() {return serviceProvider ;}
	
	public void setSessionToUse(int session) {
		 sessionToUse = session ; 
	}
	
	public void useSuspendedStation() {
		sessionToUse = -1 ;
	}

	public LinkedHashSet<String> getAddresses() {
		if (type == TYPE_EMAIL) {
			return recipientTo ;
		}
		else {
			if (recipientTo.size() ==  1) {
				LinkedHashSet<String> cellAddress = new LinkedHashSet<String>() ;
				cellAddress.add(recipientTo.iterator().next() + serviceProvider) ;
				return cellAddress;
			}
			return null ;
		}
	}

	public void setServiceProvider(String serviceProvider) {
		this.serviceProvider = serviceProvider;
	}
	
	public void addTo(String address) {
		if (null == recipientTo) {
			recipientTo = new LinkedHashSet<String>() ;
		}
		recipientTo.add(address) ;
	}
	
	public void addCC(String address) {
		if (null == recipientCc) {
			recipientCc = new LinkedHashSet<String>() ;
		}
		recipientCc.add(address) ;
	}
	
	public LinkedList<File> getAttachmentFiles() {		
		return attachmentFiles ;
	}
	
	/**
	 * A path with no existing file is ignored, and the attachment flag is left unchanged.
	 */
	public void setAttachmentLocation(String attachmentPath) {
		File attachmentFile = new File(attachmentPath) ;
		if (attachmentFile.exists()) {
			this.attachmentFiles.add(attachmentFile) ;
			attachment = true ;
		}
	}
	
	/**
	 * Adds the files without checking them and sets the flag even for an empty list, so the flag
	 * can be true while hasAttachment is false.
	 */
	public void setAttachmentLocation(LinkedList<File> files) {
		attachmentFiles.addAll(files) ;
		attachment = true ;
	}

	/**
	 * Goes by the file list, not the stored attachment flag.
	 */
	public boolean hasAttachment() {
		return attachmentFiles.size() > 0 ;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer() ;
		sb.append("To: " + recipientTo + "\n") ;
		sb.append("Subject: " + subject + "\n") ;
		sb.append(messageText) ;
		return sb.toString() ;
	}
	
	public void setReferences(String tableName, Integer referenceId) {
		this.tableName = tableName ;
		this.referenceId = referenceId ;
	}
	
	/**
	 * Only a reference into the message-types table yields a type; any other reference, or none,
	 * gives null.
	 */
	public MessageType getMessageType() {
		MessageType mt = null ;
		if (getReferenceId() != null) {
			if (tableName != null) {
				if (tableName.equals(MessageExternal.TABLE_MESSAGE_TYPES)) {
					mt = SMoKEMetaData.getMessageTypeById(getReferenceId()) ;
				}
			}
		}
		return mt ;
	}
	
	public String getTableName() { return tableName ;}
	
	public Integer getReferenceId() { return referenceId ;}
	
	private String sender = null ;
	private DateTime sent = null ;

	/**
	 * Records who sent the message and when, then saves it; the returned id is null when
	 * updateOrInsert gives no result.
	 */
	public Integer setSent(DatabaseAccessLocal db, String from) {		
		Integer idSaved = null ;
		sender = from ;
		sent = new DateTime() ;
		HBResults hbr = updateOrInsert(db) ;
		if (hbr != null) {
			idSaved = hbr.getId() ;
		}
		
		// add the saved ID to messageText unless the session is -7
		if (getSessionToUse() != -7) {
			if (idSaved != null) {
				messageText += "\n[ID:" + idSaved + "]" ;
			}
			else {
				messageText += "\n[TOO LONG TO SAVE IN DATABASE]" ;					
			}
		}
		return idSaved ;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Parameters are bound in the column order of getQueryBuilder, starting at 1, so the id
		// lands at position 14. When updateOrInsert is 2 the column values are skipped and the id
		// is bound at position 1.
		PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert) ;
		int i = 1 ;
		if (updateOrInsert != 2) {
			Utils.psSetParamAsTimestamp(ps, i++, sent) ;
			Utils.psSetParam(ps, i++, subject) ;
			Utils.psSetParam(ps, i++, messageText) ;
			Utils.psSetParam(ps, i++, sender) ;
			// Recipient sets are joined with commas; an address that itself contains a comma comes
			// back as two addresses on reload.
			Utils.psSetParam(ps, i++, Utils.convertCollectionToString(recipientTo, ",")) ;
			Utils.psSetParam(ps, i++, Utils.convertCollectionToString(recipientCc, ",")) ;
			Utils.psSetParam(ps, i++, Utils.convertCollectionToString(recipientBcc, ",")) ;
			Utils.psSetParam(ps, i++, attachment) ;
			Utils.psSetParam(ps, i++, sessionToUse) ;
			Utils.psSetParam(ps, i++, html) ;
			Utils.psSetParam(ps, i++, type) ;
			Utils.psSetParam(ps, i++, tableName) ;
			Utils.psSetParam(ps, i++, referenceId) ;
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert) ;
		return ps ;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Column order here defines the parameter order that getPreparedStatement must follow.
		QueryBuilderNew qb = new QueryBuilderNew("messageexternal") ;
		qb.addColumn("sent") ;
		qb.addColumn("subject") ;
		qb.addColumn("message") ;
		qb.addColumn("sender") ;
		qb.addColumn("recipientTo") ;
		qb.addColumn("recipientCc") ;
		qb.addColumn("recipientBcc") ;
		qb.addColumn("attachment") ;
		qb.addColumn("sessionToUse") ;
		qb.addColumn("html") ;
		qb.addColumn("type") ;
		qb.addColumn("tableName") ;
		qb.addColumn("referenceId") ;
		qb.addWhereColumn("id") ;
		return qb ;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>() ;
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this) ;
			v.addElement(sent) ;
			v.addElement(subject) ;
			v.addElement(messageText) ;
			v.addElement(sender) ;
			v.addElement(recipientTo) ;
			v.addElement(recipientCc) ;
			v.addElement(recipientBcc) ;
			v.addElement(attachment) ;
			v.addElement(sessionToUse) ;
			v.addElement(html) ;
			v.addElement(type) ;
			v.addElement(tableName) ;
			v.addElement(referenceId) ;
		}
		return v ;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC ;
	}

	/**
	 * Fourteen columns, one per element of getV; the first holds the message object and is marked
	 * as the object column.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex) ;

		HBTableColumn tc0  = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", MessageExternal.class, null, 0, 50) ;
		HBTableColumn tc1  = new HBTableColumn("<html><center>sent</html>", DateTime.class, 70, 2, 50) ;
		HBTableColumn tc2  = new HBTableColumn("<html><center>subject</html>", String.class, null, 2, 50) ;
		HBTableColumn tc3  = new HBTableColumn("<html><center>message</html>", String.class, null, 2, 50) ;
		HBTableColumn tc4  = new HBTableColumn("<html><center>from</html>", String.class, null, 2, 50) ;
		HBTableColumn tc5  = new HBTableColumn("<html><center>to</html>", String.class, null, 2, 50) ;
		HBTableColumn tc6  = new HBTableColumn("<html><center>cc</html>", String.class, null, 2, 50) ;
		HBTableColumn tc7  = new HBTableColumn("<html><center>bcc</html>", String.class, null, 2, 50) ;
		HBTableColumn tc8  = new HBTableColumn("<html><center>attachment</html>", Boolean.class, null, 0, 50) ;
		HBTableColumn tc9  = new HBTableColumn("<html><center>sessionToUse</html>", Integer.class, null, 0, 50) ;
		HBTableColumn tc10 = new HBTableColumn("<html><center>html</html>", Boolean.class, null, 0, 50) ;
		HBTableColumn tc11 = new HBTableColumn("<html><center>type</html>", Boolean.class, null, 0, 50) ;
		HBTableColumn tc12 = new HBTableColumn("<html><center>tableName</html>", String.class, null, 2, 50) ;
		HBTableColumn tc13 = new HBTableColumn("<html><center>referenceId</html>", Integer.class, null, 0, 50) ;

		data.addColumn(tc0) ;
		data.addColumn(tc1) ;
		data.addColumn(tc2) ;
		data.addColumn(tc3) ;
		data.addColumn(tc4) ;
		data.addColumn(tc5) ;
		data.addColumn(tc6) ;
		data.addColumn(tc7) ;
		data.addColumn(tc8) ;
		data.addColumn(tc9) ;
		data.addColumn(tc10) ;
		data.addColumn(tc11) ;
		data.addColumn(tc12) ;
		data.addColumn(tc13) ;

		tc0.setAsObjectColumn() ;
		
		data.setFontSize(12) ;
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION) ;

		return data ;
	}
	
	/**
	 * id is read with getInt, so a SQL NULL id becomes 0; the other columns go through the Utils
	 * readers.
	 */
	public static MessageExternal createFromResultSet(ResultSet rs) throws SQLException {

		int 	id 			= rs.getInt("id") ;
		DateTime sent 		= Utils.resultSetGetDateTimeFromTimestamp(rs, "sent") ;
		String  subject 	= Utils.resultSetGetString(rs,"subject") ;
		String  message 	= Utils.resultSetGetString(rs,"message") ;
		String  from 		= Utils.resultSetGetString(rs,"sender") ;
		String  to 			= Utils.resultSetGetString(rs,"recipientTo") ;
		String  cc 			= Utils.resultSetGetString(rs,"recipientCc") ;
		String  bcc 		= Utils.resultSetGetString(rs,"recipientBcc") ;
		Boolean attachment 	= Utils.resultSetGetBoolean(rs,"attachment") ;
		Integer sessionToUse= Utils.resultSetGetInteger(rs,"sessionToUse") ;
		Boolean html 		= Utils.resultSetGetBoolean(rs,"html") ;
		Integer type 		= Utils.resultSetGetInteger(rs,"type") ;
		String tableName 	= Utils.resultSetGetString(rs,"tableName") ;
		Integer referenceId = Utils.resultSetGetInteger(rs,"referenceId") ;
		
		return new MessageExternal(id,
				  				   sent, 
				  				   subject, 
				  				   message, 
				  				   from, 
				  				   to, 
				  				   cc, 
				  				   bcc, 
				  				   attachment, 
				  				   sessionToUse, 
				  				   html, 
				  				   type,
				  				   tableName, 
				  				   referenceId) ;
	}

	/**
	 * Only purchase-order references are updated. The success flag becomes 1 or 0, so success with
	 * referenceId 17 runs "update purchaseorder set emailSent = 1 where id = 17".
	 */
	public void updateReferenceTable(boolean success) {
		if (tableName != null && referenceId != null) {
			if (tableName.equals(TABLE_PURCHASE_ORDER)) {
				SmokeUtils.getDB().executeUpdateOrDelete("update " + tableName + " set emailSent = " + BooleanUtils.toInteger(success) + " where id = " + referenceId);
			}
		}
	}

	/**
	 * Puts "<br>" after every address, so two addresses give "a<br>b<br>". It throws
	 * NullPointerException when getAddresses returns null.
	 */
	public String getToEmails() {
		String to = "" ;
		for (String email : getAddresses()) {
			to += email + "<br>" ;
		}		
		return to ;
	}
}
