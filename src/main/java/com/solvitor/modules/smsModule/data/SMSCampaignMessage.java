/*
 * Maps one recipient of an SMS campaign: a row linking a campaign id, held in campaignMessageId,
 * to a phone number, plus the message id, which is null until the message is known to have been
 * sent. The SMS account and the sent message are fetched only when first requested and then kept.
 * process handles an outgoing message: it reads the campaign id from the message tag and stamps
 * the matching row. refresh instead looks up the sent record by this row's phone number and
 * campaign tag. Both act only on exactly one match, and then save the row.
 */
package com.solvitor.modules.smsModule.data;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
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

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;

public class SMSCampaignMessage extends HBObjectDB {

	static public int MDI_BASIC = SMSCampaignMessage.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Details layout key, one above MDI_BASIC; it adds a Sent element in getV and a Sent column in
	 * getMetaData.
	 */
	static public int MDI_SMS_CAMPAIGN_MESSAGE_WITH_DETAILS = SMSCampaignMessage.class.hashCode() + 1;

	/**
	 * Holds the owning campaign's id, set by SMSCampaign.updateOrInsert and used to build the
	 * campaign tag.
	 */
	private Integer campaignMessageId = null;

	private Long phoneNumber = null;

	/**
	 * Null until matched to a sent record; isSent and makeBackgroundRed depend on it.
	 */
	private String messageId = null;

	private boolean mms = false;

	private boolean legacy = false;

	private SMSAccount smsAccount = null;

	private ToroSmsMessage sms = null;

	public SMSCampaignMessage(Integer id, Integer campaignMessageId, Long phoneNumber, String messageId, boolean mms, boolean legacy) {
		super(id);
		this.campaignMessageId = campaignMessageId;
		this.phoneNumber = phoneNumber;
		this.messageId = messageId;
		this.mms = mms;
		this.legacy = legacy;
	}

	/**
	 * New unsaved recipient: the id is null, the phone number is copied from the account, and the
	 * account is kept so getSmsAccount skips its lookup; mms and legacy start false and messageId
	 * starts null.
	 */
	public SMSCampaignMessage(Integer campaignMessageId, SMSAccount smsAccount) {
		super(null);
		this.campaignMessageId = campaignMessageId;
		this.phoneNumber = smsAccount.getPhoneNumber();
		this.smsAccount = smsAccount;
	}

	public Integer getCampaignMessageId() {
		return campaignMessageId;
	}

	public Long getPhoneNumber() {
		return phoneNumber;
	}

	public String getMessageId() {
		return messageId;
	}

	public SMSAccount getSmsAccount() {
		// Looked up by phone number when not yet held; a null result leaves the field null, so the
		// lookup runs again on the next call.
		if (null == smsAccount) {
			smsAccount = SmokeUtils.getDB().smsAccountsGetForPhoneNumber(phoneNumber);
		}
		return smsAccount;
	}

	@Override
	public Integer getAccountIdInteger() {
		Integer accountId = null;
		SMSAccount smsA = getSmsAccount();
		if (smsA != null) {
			accountId = smsA.getAccountIdInteger();
		}
		return accountId;
	}

	public ToroSmsMessage getSms() {
		if (null == sms) {
			// The legacy flag is passed along with the message id; once the result is non-null it
			// is kept and not fetched again.
			sms = SMSModule.messageGetByMessageId(messageId, legacy);
		}
		return sms;
	}

	public void setCampaignMessageId(Integer campaignMessageId) {
		this.campaignMessageId = campaignMessageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Values are bound in getQueryBuilder column order, then the id through
		// setIdToPreparedSet; for a delete the id is the only parameter, at index 1.
		PreparedStatement ps = this.buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// 2 is a delete, which only needs the id
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, campaignMessageId);
			Utils.psSetParam(ps, i++, phoneNumber);
			Utils.psSetParam(ps, i++, messageId);
			Utils.psSetParam(ps, i++, mms);
			Utils.psSetParam(ps, i++, legacy);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("smscampaignmessage");
		qb.addColumn("campaignMessageId");
		qb.addColumn("phoneNumber");
		qb.addColumn("messageId");
		qb.addColumn("mms");
		qb.addColumn("legacy");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public String toString() {
		return String.valueOf(phoneNumber);
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		// A phone number with no SMS account still yields a row, with UNKNOWN in the name and
		// email cells.
		SMSAccount account = getSmsAccount();
		if (account != null) {
			v.addElement(account.getFirstName());
			v.addElement(account.getLastName());
		} else {
			v.addElement("UNKNOWN");
			v.addElement("UNKNOWN");
		}
		// The object sits in the phone column and shows as the phone number through toString.
		v.addElement(this);
		if (account != null) {
			v.addElement(account.getEmail());
		} else {
			v.addElement("UNKNOWN");
		}
		// Only the details layout gets a fifth element, the sent flag, matching its extra column.
		if (vectorToGet == MDI_SMS_CAMPAIGN_MESSAGE_WITH_DETAILS) {
			v.addElement(this.isSent());
		}
		return v;
	}

	public boolean isSent() {
		return null != this.messageId;
	}

	/**
	 * Off by default, so rows are highlighted only after applyColor is called.
	 */
	private boolean applyColor = false;

	public void applyColor() {
		this.applyColor = true;
	}

	@Override
	public boolean makeBackgroundRed() {
		// Red marks a message that is still unsent, and only once coloring has been switched on.
		if (applyColor) {
			return !this.isSent();
		}
		return false;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		final HBTableColumn firstNameColumn = new HBTableColumn(
				"<html><center>First<br>Name</html>",
				String.class,
				null,
				JLabel.LEFT,
				200);

		final HBTableColumn lastNameColumn = new HBTableColumn(
				"<html><center>Last<br>Name</html>",
				String.class,
				null,
				JLabel.LEFT,
				200);

		final HBTableColumn phoneColumn = new HBTableColumn(
				"<html><center>Phone<br>Number</html>",
				SMSCampaignMessage.class,
				null,
				JLabel.CENTER,
				200);

		final HBTableColumn emailColumn = new HBTableColumn(
				"<html><center>Email</html>",
				String.class,
				null,
				JLabel.LEFT,
				400);

		phoneColumn.setAsObjectColumn();
		data.addColumn(firstNameColumn);
		data.addColumn(lastNameColumn);
		data.addColumn(phoneColumn);
		data.addColumn(emailColumn);

		if (metaDataIndex == MDI_SMS_CAMPAIGN_MESSAGE_WITH_DETAILS) {

			final HBTableColumn sentColumn = new HBTableColumn(
					"<html><center>Sent</html>",
					Boolean.class,
					null,
					JLabel.CENTER,
					100);
			data.addColumn(sentColumn);
		}

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return data;

	}

	public static SMSCampaignMessage createFromResultSet(ResultSet rs) throws SQLException {

		final Integer id = Utils.resultSetGetInteger(rs, "id");
		final Integer campaignMessageId = Utils.resultSetGetInteger(rs, "campaignMessageId");
		final Long phoneNumber = Utils.resultSetGetLong(rs, "phoneNumber");
		final String messageId = Utils.resultSetGetString(rs, "messageId");
		final boolean mms = Utils.resultSetGetBooleanFalseIfNull(rs, "mms");
		final boolean legacy = Utils.resultSetGetBooleanFalseIfNull(rs, "legacy");

		return new SMSCampaignMessage(id, campaignMessageId, phoneNumber, messageId, mms, legacy);
	}

	public static void process(DatabaseAccessLocal db, ToroSmsMessage message) {
		final Long phoneNumber = message.getTo();
		// A tag that yields no campaign id means the message is not part of a campaign, and it is
		// ignored.
		final Integer campaignId = SmsSent.getCampaignIdFromTag(message.getTag());
		if (campaignId != null) {
			processCampaignMessage(db, phoneNumber, campaignId, message.getMessageId());
		}
	}

	/**
	 * Built from campaignMessageId on first use and then kept, so it reflects that value as it
	 * stood at the first call.
	 */
	String campaignTag = null;

	private String campaignTagGet() {
		if (campaignTag == null) {
			campaignTag = SmsSent.createCampaignTagForCampaignId(this.campaignMessageId);
		}
		return campaignTag;
	}

	public void refresh(DatabaseAccessLocal db) {
		final String tag = campaignTagGet();
		LinkedList<SmsSent> sentMessages = db.smsGetMessageForCampaignForPhoneNumber(phoneNumber, tag);
		// Zero or several matches leave the row unchanged; only a single match that is sent copies
		// its message id and saves the row.
		if (sentMessages.size() == 1) {
			SmsSent sms = sentMessages.get(0);
			if (sms.isSent()) {
				this.setMessageId(sms.getMessageId());
				this.updateOrInsert(db);
			}
		}
	}

	private static void processCampaignMessage(DatabaseAccessLocal db, Long phoneNumber, Integer campaignId, String messageId) {

		final LinkedList<SMSCampaignMessage> smsCampaignMessages = db.smsCampaignMessageGetForCampaignId(campaignId, phoneNumber);

		// The row is updated only when exactly one recipient matches the campaign and phone
		// number; no match or duplicates leave every row unchanged.
		if (smsCampaignMessages.size() == 1) {
			final SMSCampaignMessage smsCampaignMessage = smsCampaignMessages.get(0);
			smsCampaignMessage.setMessageId(messageId);
			smsCampaignMessage.updateOrInsert(db);
		}
	}

	public void setMMS(boolean mms) {
		this.mms = mms;
	}

	public boolean sendAsMMS() {
		return this.mms;
	}
}
