package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.twilio.rest.api.v2010.account.Message;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * One text message of the older provider, sent or received, stored in the sms table. In memory
 * the status is the ordinal of the provider's message status (Message.Status); the table keeps
 * its name.
 */
public class SMS extends HBObjectDB
{
	private static final Logger LOGGER = LogManager.getLogger(SMS.class);

	/**
	 * Derived from the class hash code, so only meaningful while the program runs.
	 */
	public static final int MDI_BASIC = SMS.class.hashCode();

	/**
	 * The line the older module's invitations end with.
	 */
	private static final String INVITATION_MESSAGE_SUFFIX = "Reply with START to join.";

	private String messageSid = null;
	private Timestamp ts = null;
	private Long to = null;
	private Long from = null;
	private String message = null;
	/**
	 * 0 is the first Message.Status, the same value that a missing or unknown stored name gives.
	 */
	private int status = 0;
	private boolean isRead = false;
	private Integer messageServiceId = null;
	private boolean incoming = true;
	private Integer errorCode = null;
	private String errorMessage = null;

	/**
	 * Incoming messages carry no error, so the error code and message passed are dropped for them.
	 */
	public SMS(Integer id, String messageSid, Timestamp ts, Long to, Long from, String message, int status, boolean isRead, Integer messageServiceId,
			boolean incoming, Integer errorCode, String errorMessage)
	{
		super(id);
		this.messageSid = messageSid;
		this.ts = ts;
		this.to = to;
		this.from = from;
		this.message = message;
		this.status = status;
		this.isRead = isRead;
		this.messageServiceId = messageServiceId;
		this.incoming = incoming;
		if (!incoming)
		{
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
		}
	}

	/**
	 * The column names here must match those in getQueryBuilder; the status is read by name and
	 * turned back into an ordinal.
	 */
	public static SMS createFromResultSet(ResultSet rs) throws SQLException
	{
		Integer id = Utils.resultSetGetInteger(rs, "id");
		String messageSid = Utils.resultSetGetString(rs, "messageSid");
		Timestamp ts = Utils.resultSetGetTimestamp(rs, "sentDate");
		Long to = Utils.resultSetGetLong(rs, "toNumber");
		Long from = Utils.resultSetGetLong(rs, "fromNumber");
		String message = Utils.resultSetGetString(rs, "message");
		int status = getStatusOrdinal(Utils.resultSetGetString(rs, "status"));
		// getBoolean gives false for SQL NULL, so a row without isread reads as unread, and one
		// without incoming reads as outgoing.
		boolean isRead = rs.getBoolean("isread");
		Integer messageServiceId = Utils.resultSetGetInteger(rs, "messageServiceId");
		boolean incoming = rs.getBoolean("incoming");
		Integer errorCode = Utils.resultSetGetInteger(rs, "errorCode");
		String errorMessage = Utils.resultSetGetString(rs, "errorMessage");
		return new SMS(id, messageSid, ts, to, from, message, status, isRead, messageServiceId, incoming, errorCode, errorMessage);
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// The bind order follows the columns of getQueryBuilder; the id comes last for the where
		// clause of an update.
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, messageSid);
			ps.setTimestamp(i++, ts);
			Utils.psSetParam(ps, i++, to);
			Utils.psSetParam(ps, i++, from);
			Utils.psSetParam(ps, i++, message);
			// Saved by name rather than ordinal, so stored rows do not depend on the order of
			// Message.Status.
			Utils.psSetParam(ps, i++, getStatusName());
			Utils.psSetParam(ps, i++, isRead);
			Utils.psSetParam(ps, i++, messageServiceId);
			Utils.psSetParam(ps, i++, incoming);
			Utils.psSetParam(ps, i++, errorCode);
			Utils.psSetParam(ps, i++, errorMessage);
		}
		// Always bound last; when updateOrInsert is 2 no column is bound, so the id is then
		// parameter 1.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("sms");
		qb.addColumn("messageSid");
		qb.addColumn("sentDate");
		qb.addColumn("toNumber");
		qb.addColumn("fromNumber");
		qb.addColumn("message");
		qb.addColumn("status");
		qb.addColumn("isread");
		qb.addColumn("messageServiceId");
		qb.addColumn("incoming");
		qb.addColumn("errorCode");
		qb.addColumn("errorMessage");
		// The only where column, matching the id bound last in getPreparedStatement.
		qb.addWhereColumn("id");
		return qb;
	}

	/**
	 * Column order matches getMetaData: the message itself (shown as its time), from, to, text,
	 * status name and error.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<>();
		v.addElement(this);
		v.addElement(from);
		v.addElement(to);
		v.addElement(message);
		v.addElement(getStatusName());
		v.addElement(errorMessage);
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = null;
		// Only MDI_BASIC has a layout; any other index gives null.
		if (metaDataIndex == MDI_BASIC)
		{
			data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Timestamp</html>", SMS.class, null, SwingConstants.LEFT, 200);
			HBTableColumn t1 = new HBTableColumn("<html><center>From</html>", Long.class, null, SwingConstants.CENTER, 120);
			HBTableColumn t2 = new HBTableColumn("<html><center>To</html>", Long.class, null, SwingConstants.CENTER, 120);
			HBTableColumn t3 = new HBTableColumn("<html><center>Message</html>", String.class, null, SwingConstants.LEFT, 1000);
			HBTableColumn t4 = new HBTableColumn("<html><center>Status</html>", String.class, null, SwingConstants.LEFT, 150);
			HBTableColumn t5 = new HBTableColumn("<html><center>Error</html>", String.class, null, SwingConstants.LEFT, 150);
			// The first column holds the SMS itself, matching the first element of getV.
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			data.setFontSize(12);
		}
		return data;
	}

	@Override
	public String toString()
	{
		// A message with no time shows as an empty cell rather than throwing.
		return ts == null ? "" : Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(ts.getTime());
	}

	@Override
	public boolean makeBackgroundGray()
	{
		// Read messages are drawn on gray.
		return isRead;
	}

	public String getMessageSid()
	{
		return messageSid;
	}

	public Timestamp getTimestamp()
	{
		return ts;
	}

	public Long getTo()
	{
		return to;
	}

	public Long getFrom()
	{
		return from;
	}

	public String getMessage()
	{
		return message;
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * The sms table keeps the status by name, as the current legacy reader (twilSMS) does; a
	 * name not known, or none, reads as the first status.
	 */
	private static int getStatusOrdinal(String statusName)
	{
		int ordinal = 0;
		if (statusName != null)
		{
			for (Message.Status s : Message.Status.values())
			{
				// Case is ignored, so a name saved in lower case still matches; the names are
				// unique, so at most one matches.
				if (s.name().equalsIgnoreCase(statusName))
				{
					ordinal = s.ordinal();
				}
			}
		}
		return ordinal;
	}

	private String getStatusName()
	{
		Message.Status[] statuses = Message.Status.values();
		// An ordinal outside the enum is saved as its number, e.g. 99 as "99", which
		// getStatusOrdinal then reads back as 0.
		return status >= 0 && status < statuses.length ? statuses[status].name() : String.valueOf(status);
	}

	public boolean isRead()
	{
		return isRead;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * The store's end of the message: the number an incoming message was sent to, or the number an
	 * outgoing one was sent from.
	 */
	public Long getStorePhoneNumber()
	{
		return incoming ? to : from;
	}

	/**
	 * The customer's end of the message.
	 */
	public Long getCustomerPhoneNumber()
	{
		return incoming ? from : to;
	}

	/**
	 * Only saved messages in a final state (delivered, sent or received) may be removed from the
	 * provider's account; a dev station never removes them.
	 */
	public boolean deleteFromSMSModuleOnline()
	{
		// status is compared as a Message.Status ordinal; a null id means the row was never saved.
		boolean delete = id != null && (status == Message.Status.DELIVERED.ordinal() || status == Message.Status.SENT.ordinal() || status == Message.Status.RECEIVED.ordinal());
		if (SystemAccess.isThisStationDev())
		{
			delete = false;
		}
		return delete;
	}

	/**
	 * Incoming messages are set back to received with no error; outgoing ones take the provider's
	 * error and status. The row is saved either way.
	 */
	public void updateMessage(DatabaseAccessLocal db, Integer errorCode, String errorMessage, int status)
	{
		if (incoming)
		{
			this.errorCode = null;
			this.errorMessage = null;
			this.status = Message.Status.RECEIVED.ordinal();
		}
		else
		{
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
			this.status = status;
		}
		updateOrInsert(db);
	}

	/**
	 * Records the consent this message gives for the customer's number (see SMSConsent.STATUS_*),
	 * linked to this message as a message of the older provider.
	 */
	public SMSConsent setAsConsentSMS(DatabaseAccessLocal db, int consentStatus, Integer userId, String notes)
	{
		if (db == null)
		{
			// A null db is allowed; the default connection is used.
			db = SmokeUtils.getDB();
		}
		// A new row (null id) for the customer's end of the message, stamped with the current
		// time, not the message's own time.
		SMSConsent consent = new SMSConsent(null, getCustomerPhoneNumber(), consentStatus, DateTime.now(), userId, messageSid, getId(), notes, true, true);
		consent.updateOrInsert(db);
		// consentStatus must index SMSConsent.STATUS; an index outside it throws here, after the
		// consent is already saved.
		LOGGER.info("SMS " + getId() + " set as " + SMSConsent.STATUS[consentStatus]);
		return consent;
	}

	/**
	 * A message that ends with the invitation's reply line, i.e. an invitation the store sent.
	 */
	public static boolean isInvitationMessage(String body)
	{
		// Trimmed first, so trailing spaces or a newline after the reply line still match; the
		// check is case-sensitive.
		return body != null && body.trim().endsWith(INVITATION_MESSAGE_SUFFIX);
	}

	/**
	 * Callers pass the body already upper-cased; it is handed on unchanged.
	 */
	public static boolean isOptInMessage(String bodyUpperCase)
	{
		return SMSModule.isMessageOptIn(bodyUpperCase);
	}

	/**
	 * Same rule: the body must already be upper case.
	 */
	public static boolean isOptOutMessage(String bodyUpperCase)
	{
		return SMSModule.isMessageOptOut(bodyUpperCase);
	}

	/**
	 * Same rule: the body must already be upper case.
	 */
	public static boolean isGrayListMessage(String bodyUpperCase)
	{
		return SMSModule.isMessageGrayList(bodyUpperCase);
	}
}
