package com.solvitor.modules.smsModule.data.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.twilSMS;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * One text message as the SMS message server keeps it (JSON of the store/messages endpoint), sent
 * or received. Only the annotated fields are read from the JSON. Changes made here (read,
 * processed, visible) are collected in getChanges() and stored by SMSModule.messageApplyChanges.
 * A legacy message is one from the older provider, kept in the local sms table.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE,
		isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE,
		creatorVisibility = JsonAutoDetect.Visibility.NONE)
public class ToroSmsMessage extends HBObject
{
	private static final Logger LOGGER = LogManager.getLogger(ToroSmsMessage.class);

	/**
	 * Derived from the class hash code, so only meaningful while the program runs.
	 */
	public static final int MDI_BASIC = ToroSmsMessage.class.hashCode();

	public static final String STATUS_FAILED = "FAILED";
	public static final String STATUS_UNDELIVERED = "UNDELIVERED";

	@JsonProperty("messageId")
	private String messageId = null;
	@JsonProperty("from")
	private Long from = null;
	@JsonProperty("to")
	private Long to = null;
	@JsonProperty("text")
	private String text = null;
	@JsonProperty("incoming")
	private boolean incoming = false;
	@JsonProperty("read")
	private boolean read = false;
	@JsonProperty("processed")
	private boolean processed = false;
	@JsonProperty("visible")
	private boolean visible = true;
	@JsonProperty("tag")
	private String tag = null;
	@JsonProperty("status")
	private String status = null;
	@JsonProperty("errorCode")
	private Integer errorCode = null;
	@JsonProperty("errorMessage")
	private String errorMessage = null;
	@JsonProperty("sentDate")
	private Instant sentDate = null;
	@JsonProperty("legacy")
	private boolean legacy = false;

	/**
	 * These two fields have no annotation, so they never come from or go to JSON.
	 */
	private String customerName = null;
	private LinkedHashMap<String, Object> changes = new LinkedHashMap<>();

	public ToroSmsMessage()
	{
		super(null);
	}

	/**
	 * A message of the older provider, read from the local sms table, in this shape; it counts as
	 * processed, since the old module handled it when it arrived.
	 */
	public static ToroSmsMessage createFromLegacy(twilSMS legacySMS)
	{
		ToroSmsMessage m = new ToroSmsMessage();
		m.id = legacySMS.getId();
		m.messageId = legacySMS.getMessageSid();
		m.from = legacySMS.getFrom();
		m.to = legacySMS.getTo();
		m.text = legacySMS.getMessage();
		m.incoming = legacySMS.isIncoming();
		m.read = legacySMS.isRead();
		m.processed = true;
		m.status = legacySMS.getStatus();
		m.errorCode = legacySMS.getErrorCode();
		m.errorMessage = legacySMS.getErrorMessage();
		if (legacySMS.getTimestamp() != null)
		{
			m.sentDate = Instant.ofEpochMilli(legacySMS.getTimestamp().getTime());
		}
		m.legacy = true;
		return m;
	}

	/**
	 * The server's "id" reaches the inherited id only through this setter, because auto detection
	 * is off and id has no annotation here.
	 */
	@JsonSetter("id")
	private void setServerId(Integer id)
	{
		this.id = id;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public Long getFrom()
	{
		return from;
	}

	public Long getTo()
	{
		return to;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * The text trimmed and in upper case, as the keyword checks compare it; null without text.
	 */
	public String getBodyUpperCase()
	{
		String s = null;
		if (text != null)
		{
			// Example: " stop " becomes "STOP". Upper case follows the default locale.
			s = text.toUpperCase().trim();
		}
		return s;
	}

	public boolean getIncoming()
	{
		return incoming;
	}

	public boolean getRead()
	{
		return read;
	}

	public boolean isProcessed()
	{
		return processed;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public String getTag()
	{
		return tag;
	}

	public String getStatus()
	{
		return status;
	}

	public Integer getErrorCode()
	{
		return errorCode;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * The sent time in milliseconds; 0 when the server gave none.
	 */
	public long getTimeMillis()
	{
		long millis = 0;
		if (sentDate != null)
		{
			millis = sentDate.toEpochMilli();
		}
		return millis;
	}

	public boolean isLegacy()
	{
		return legacy;
	}

	public boolean isUndeliveredOrFailed()
	{
		// A null status is neither, because equalsIgnoreCase(null) is false.
		return STATUS_UNDELIVERED.equalsIgnoreCase(status) || STATUS_FAILED.equalsIgnoreCase(status);
	}

	/**
	 * The customer's end of the message: the sender of an incoming message, the recipient of an
	 * outgoing one.
	 */
	public Long getCustomerPhoneNumber()
	{
		return incoming ? from : to;
	}

	/**
	 * The store's end of the message: the number an incoming message was sent to, or the number an
	 * outgoing one was sent from.
	 */
	public Long getStorePhoneNumber()
	{
		return incoming ? to : from;
	}

	public void setCustomerName(String customerName)
	{
		this.customerName = customerName;
	}

	/**
	 * The name of the account with the customer's number, looked up once; the number itself when no
	 * account has it.
	 */
	public String getCustomerName()
	{
		// Once set, the name is kept, even if an account with the number is added later.
		// setCustomerName overrides it.
		if (customerName == null)
		{
			Long phoneNumber = getCustomerPhoneNumber();
			if (phoneNumber == null)
			{
				customerName = "UNKNOWN";
			}
			else
			{
				KeyValuePair kvp = SmokeUtils.getDB().XaccountGetIdAndNameForPhoneNumber(phoneNumber);
				if (kvp != null)
				{
					customerName = String.valueOf(kvp.getValue());
				}
				else
				{
					customerName = String.valueOf(phoneNumber);
				}
			}
		}
		return customerName;
	}

	public HBAccount getAccount(DatabaseAccessLocal db)
	{
		return lookupAccountForPhoneNumber(db, getCustomerPhoneNumber());
	}

	public static HBAccount lookupAccountForPhoneNumber(DatabaseAccessLocal db, Long phoneNumber)
	{
		HBAccount account = null;
		// A null number returns null without touching the database.
		if (phoneNumber != null)
		{
			if (db == null)
			{
				db = SmokeUtils.getDB();
			}
			account = db.accountGetByPhoneNumber(phoneNumber);
		}
		return account;
	}

	public void setRead(boolean read)
	{
		this.read = read;
		// Keys are the JSON names sent back to the server. A second change of the same field
		// replaces the value but keeps the position of its first change.
		changes.put("read", read);
	}

	public void setProcessed(boolean processed)
	{
		this.processed = processed;
		changes.put("processed", processed);
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
		changes.put("visible", visible);
	}

	/**
	 * Processed, but left unread so that a person still sees it.
	 */
	public void setProcessedNotRead()
	{
		// Both calls are recorded in changes, processed first.
		setProcessed(true);
		setRead(false);
	}

	/**
	 * The fields changed since the message was read from the server, by JSON name.
	 */
	public LinkedHashMap<String, Object> getChanges()
	{
		return changes;
	}

	/**
	 * Records the consent this message gives for the customer's number (see SMSConsent.STATUS_*),
	 * set by the given user with the given reason.
	 */
	public SMSConsent setAsConsentSMS(DatabaseAccessLocal db, Integer status, Integer userId, String notes)
	{
		return createConsentStatus(db, userId, status, this, getCustomerPhoneNumber(), notes);
	}

	/**
	 * Saves a consent of the status for the phone number, linked to the message, and marks the
	 * message processed: read for an opt in or opt out, left unread for the gray list so that a
	 * person looks at it.
	 */
	public static SMSConsent createConsentStatus(DatabaseAccessLocal db, Integer userId, int statusType, ToroSmsMessage m, Long phoneNumber, String userNotes)
	{
		if (db == null)
		{
			db = SmokeUtils.getDB();
		}

		// statusType must be a valid index into SMSConsent.STATUS. setAsConsentSMS unboxes its
		// Integer status here, so a null status throws.
		String notes = "SMS Consent [Status: " + SMSConsent.STATUS[statusType] + "]";
		// The user is named only for a positive id.
		if (userId != null && userId > 0)
		{
			notes += " [User: " + SMoKEMetaData.getUserById(userId) + "]";
		}
		if (userNotes != null)
		{
			notes += "\n\n" + userNotes;
		}

		String messageId = null;
		boolean legacy = false;
		if (m != null)
		{
			messageId = m.getMessageId();
			legacy = m.isLegacy();
		}

		// The consent is saved before the message is marked, so if saving throws, the message
		// keeps its processed and read state.
		SMSConsent smsConsent = new SMSConsent(null, phoneNumber, statusType, DateTime.now(), userId, messageId, null, notes, legacy, true);
		smsConsent.updateOrInsert(db);

		if (m != null)
		{
			if (statusType == SMSConsent.STATUS_GRAYLIST)
			{
				SMSModule.messageSetProcessedNotRead(m);
			}
			else
			{
				SMSModule.messageSetProcessed(m);
			}
		}
		return smsConsent;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	@Override
	public boolean makeBackgroundGray()
	{
		// Read messages are drawn gray, unread ones normal.
		return read;
	}

	@Override
	public boolean makeBackgroundRed()
	{
		return isUndeliveredOrFailed();
	}

	@Override
	public String toString()
	{
		// The Timestamp column holds the object itself and shows it through this method. A message
		// without sentDate shows the time for 0 millis.
		return Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(getTimeMillis());
	}

	/**
	 * Column order matches getMetaData: the message itself (shown as its time), from, to, text,
	 * status and error. The store side shows the store name with its number.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<>();
		v.addElement(this);
		// The store name is read again for every row built.
		String store = SmokeUtils.getStore().getName() + " [" + getStorePhoneNumber() + "]";
		if (incoming)
		{
			v.addElement(getCustomerName());
			v.addElement(store);
		}
		else
		{
			v.addElement(store);
			v.addElement(getCustomerName());
		}
		v.addElement(text);
		v.addElement(status);
		// For example, errorCode 12 with errorMessage "Bad number" gives "12 - Bad number". It
		// gives only "12" without a message, and null when there is no code, even if a message is
		// set.
		v.addElement(errorCode == null ? null : errorCode + (errorMessage == null ? "" : " - " + errorMessage));
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = null;
		// Any other index returns null.
		if (metaDataIndex == MDI_BASIC)
		{
			data = new HBTableMetaData(user, callback, metaDataIndex);
			// Column order must match the order of getV.
			HBTableColumn t0 = new HBTableColumn("<html><center>Timestamp</html>", ToroSmsMessage.class, null, SwingConstants.LEFT, 150);
			HBTableColumn t1 = new HBTableColumn("<html><center>From</html>", String.class, null, SwingConstants.CENTER, 200);
			HBTableColumn t2 = new HBTableColumn("<html><center>To</html>", String.class, null, SwingConstants.CENTER, 200);
			HBTableColumn t3 = new HBTableColumn("<html><center>Message</html>", String.class, null, SwingConstants.LEFT, 1000);
			HBTableColumn t4 = new HBTableColumn("<html><center>Status</html>", String.class, null, SwingConstants.LEFT, 120);
			HBTableColumn t5 = new HBTableColumn("<html><center>Error</html>", String.class, null, SwingConstants.LEFT, 150);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.setSetAutoCreateRowSorter(true);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			data.setFontSize(12);
		}
		return data;
	}

	@Override
	public void log()
	{
		LOGGER.info("id -> " + id);
		LOGGER.info("messageId -> " + messageId);
		LOGGER.info("from -> " + from);
		LOGGER.info("to -> " + to);
		LOGGER.info("text -> " + text);
		LOGGER.info("incoming -> " + incoming);
		LOGGER.info("read -> " + read);
		LOGGER.info("processed -> " + processed);
		LOGGER.info("visible -> " + visible);
		LOGGER.info("tag -> " + tag);
		LOGGER.info("status -> " + status);
		LOGGER.info("errorCode -> " + errorCode);
		LOGGER.info("errorMessage -> " + errorMessage);
		LOGGER.info("sentDate -> " + sentDate);
		LOGGER.info("legacy -> " + legacy);
	}
}
