/*
 * Models one SMS campaign: a named message text with an MMS flag, notes, a send time that stays
 * null until the campaign is sent, and its list of per-recipient SMSCampaignMessage rows. The
 * recipient list is loaded from the local database only on first use. updateOrInsert saves the
 * campaign row first so its id can be stamped onto every recipient, then saves each recipient.
 * getV and getMetaData together describe a four-column table row: campaign, send time, progress
 * text and total. The static send method builds an unsaved campaign from account ids, keeps only
 * opted-in accounts, can show who was skipped, and hands the campaign to the editor dialog.
 */
package com.solvitor.modules.smsModule.data;

import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.modules.smsModule.gui.DialogSMSCampaignEditor;
import com.solvitor.modules.smsModule.gui.DialogSMSFailed;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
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
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * Used to create a campaign list of users.<br>
 * 
 */
public class SMSCampaign extends HBObjectDB {

	public final static int LEGACY_CAMPAIGN_ID = -1;
	
	/**
	 * Key for the basic table layout; getMetaData builds columns only for this value, and
	 * getBasicMetaDataIndex returns it.
	 */
	static public int MDI_BASIC = SMSCampaign.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static int QUERY_FILTER_NOT_YET_SENT = -1;

	public static int QUERY_FILTER_ALL = 0;

	public static int QUERY_FILTER_ALREADY_SENT = 1;

	private String name = null;

	private String message = null;

	private boolean mms = false;

	/**
	 * Send time of the campaign; null means not yet sent, which is exactly what isSent reports.
	 */
	private DateTime dateTime = null;

	private String notes = null;

	/**
	 * Note this may be null unless set with {@link #campaignMessagesSetX}. In
	 * the case where it is null we can call {@link #campaignMessagesGet} which
	 * will retrieve them if needed.
	 */
	private LinkedList<SMSCampaignMessage> campaignMessagesList = null;

	public SMSCampaign(Integer id, String name, String message, boolean mms,
			DateTime dateTime, String notes) {
		super(id);
		this.name = name;
		this.message = message;
		this.mms = mms;
		this.dateTime = dateTime;
		this.notes = notes;
	}

	/**
	 * Note: creates EMPTY object.
	 */
	public SMSCampaign() {
		super(null);
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public String getNotes() {
		return notes;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Loads the recipient list if needed and returns true at the first message with no message id;
	 * an empty list gives false.
	 */
	public boolean hasUnsentMessages() {
		for (SMSCampaignMessage sms : campaignMessagesGet()) {
			boolean notSent = !sms.isSent();
			if (notSent) {
				return notSent;
			}
		}
		return false;
	}

	/**
	 * Copies the campaign's MMS flag into each recipient, then lets each one look up its sent
	 * record and save a message id it finds; returns the same cached list rather than a fresh
	 * query.
	 */
	public LinkedList<SMSCampaignMessage> campaignMessagesRefresh() {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		for (SMSCampaignMessage sms : campaignMessagesGet()) {
			sms.setMMS(mms);
			sms.refresh(db);
		}
		return campaignMessagesGet();
	}

	public void campaignMessagesSetX(LinkedList<SMSCampaignMessage> campaignMessages) {
		this.campaignMessagesList = campaignMessages;
	}

	/**
	 * Gets the list of {@link SMSCampaignMessage}
	 * <p>
	 * Checks to see if the field {@link #campaignMessagesList} is set, if it is
	 * just returns it, if not retrieves and sets it with the database and
	 * returns that list.
	 * 
	 * @return the list of {@link SMSCampaignMessage}
	 */
	public LinkedList<SMSCampaignMessage> campaignMessagesGet() {
		// Only a null field triggers the query, so a list set by campaignMessagesSetX or
		// initilizeMapSoItDoesntLoad is returned as is, even when empty.
		if (campaignMessagesList == null) {
			campaignMessagesList = SmokeUtils.getDB().smsCampaignMessageGetForCampaignId(getId());
		}
		return campaignMessagesList;
	}

	/**
	 * Total recipient count, filled on the first getTotalCount call and not reset on this object
	 * afterwards.
	 */
	private Integer total = null;

	private int getTotalCount() {
		if (total == null) {
			total = SmokeUtils.getDB().smsCampaignMessageGetCountForCampaignId(
					this.id,
					false);
		}
		return total;
	}

	/**
	 * Not cached, so each table refresh recounts completed messages while the total stays at its
	 * first value.
	 */
	private int getCompletedCount() {
		return SmokeUtils.getDB().smsCampaignMessageGetCountForCampaignId(
				this.id,
				/* completed */true);
	}

	/**
	 * Note this change will not be saved to the DB.
	 * 
	 * @param smsAccount
	 */
	public void addAccount(SMSAccount smsAccount) {
		// Uses this campaign's id, which is null for a campaign not yet saved; updateOrInsert
		// later overwrites it with the saved id.
		SMSCampaignMessage sms = new SMSCampaignMessage(id, smsAccount);
		sms.setMMS(mms);
		campaignMessagesGet().add(sms);
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Mode 1 prepares an update and mode 0 an insert that returns the generated key;
		// parameters are bound in the column order of getQueryBuilder.
		PreparedStatement ps = null;
		if (updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), java.sql.Statement.RETURN_GENERATED_KEYS);
		}
		int i = 1;
		ps.setString(i++, name);
		ps.setString(i++, message);
		Utils.psSetParam(ps, i++, mms);
		Utils.psSetParamAsTimestamp(ps, i++, dateTime);
		ps.setString(i++, notes);
		// Only the update has a WHERE on id, so the id is bound last, after the five column
		// values.
		if (updateOrInsert == 1) {
			Utils.psSetParam(ps, i++, getId());
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("smscampaign");
		qb.addColumn("name");
		qb.addColumn("message");
		qb.addColumn("mms");
		qb.addColumn("dateTime");
		qb.addColumn("notes");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		// The campaign row goes first so result.getId() holds its id, which each recipient stores
		// as its campaign reference before being saved through the same connector.
		final HBResults result = super.updateOrInsert(db);
		for (SMSCampaignMessage sms : campaignMessagesGet()) {
			sms.setMMS(mms);
			sms.setCampaignMessageId(result.getId());
			sms.updateOrInsert(db);
		}
		return result;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(dateTime);
		// Example: 3 of 4 sent shows 3/4 followed, in brackets, by 0.75 rounded with Utils.round
		// and formatted by Constants.PERCENTAGE, while 4 of 4 shows "4 Sent Messages". With no
		// recipients both counts are 0, so the equal branch runs and no division takes place.
		final int total = getTotalCount();
		final int complete = getCompletedCount();
		if (total == complete) {
			v.addElement(complete + " Sent Messages");
		} else {
			v.addElement(complete + "/" + total + " [" + Constants.PERCENTAGE.format(Utils.round((double) complete
					/ (double) total)) + "]");
		}
		// The element order must match the four columns added in getMetaData for MDI_BASIC.
		v.addElement(total);
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		// Any other index returns null, so callers must pass MDI_BASIC.
		if (metaDataIndex == MDI_BASIC) {
			final HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			final HBTableColumn nameColumn = new HBTableColumn(
					"<html><center>Campaign<br>Name</html>",
					SMSCampaign.class,
					null,
					JLabel.LEFT,
					200);

			final HBTableColumn sentColumn = new HBTableColumn(
					"<html><center>Campaign Sent</html>",
					DateTime.class,
					72,
					JLabel.CENTER,
					200);

			final HBTableColumn messagesSentColumn = new HBTableColumn(
					"<html><center>Messages<br>Sent</html>",
					String.class,
					null,
					JLabel.CENTER,
					200);

			final HBTableColumn totalColumn = new HBTableColumn(
					"<html><center>Total<br>Messages</html>",
					Integer.class,
					null,
					JLabel.CENTER,
					200);

			// The name column's class is SMSCampaign, matching the object getV puts first; its
			// text comes from toString, the campaign name.
			nameColumn.setAsObjectColumn();
			data.addColumn(nameColumn);
			data.addColumn(sentColumn);
			data.addColumn(messagesSentColumn);
			data.addColumn(totalColumn);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	/**
	 * A null db falls back to the shared local database.
	 */
	public static void send(Component c, HBUser user, DatabaseAccessLocal db, String campaignName, String smsMessage, LinkedList<Integer> accountIds) {
		if (db == null) {
			db = SmokeUtils.getDB();
		}
		// The campaign starts with no id and no send time, so it is unsaved and isSent is false.
		SMSCampaign smsCampaign = new SMSCampaign();
		smsCampaign.setName(campaignName);
		smsCampaign.setMessage(smsMessage);

		smsCampaign.setNotes(campaignName + "\n\nAuto campaign created by  " + SMoKEMetaData.getSystemName() + ".");

		final LinkedList<SMSCampaignMessage> campaignMessages = new LinkedList<SMSCampaignMessage>();

		/**
		 * Used to tell the user about details
		 */
		final LinkedList<HBAccount> success = new LinkedList<HBAccount>();
		final LinkedList<HBAccount> failed = new LinkedList<HBAccount>();

		// Ids with no matching account are dropped without being counted anywhere; each found
		// account goes into exactly one of the two lists, according to its opt-in flag.
		for (Integer accountId : accountIds) {
			final HBAccount account = db.accountGetById(accountId);
			if (account != null) {
				if (account.isOptedIn()) {
					final SMSAccount smsA = new SMSAccount(
							account.getId(),
							account.getFirstName(),
							account.getLastName(),
							account.getPhoneNumber(),
							account.getCellProvider(),
							account.numberIsMobile(),
							account.getEmail(),
							account.getAccountLevel());
					// The null campaign id is replaced when the campaign is saved through
					// updateOrInsert.
					final SMSCampaignMessage sms = new SMSCampaignMessage(null, smsA);
					campaignMessages.add(sms);
					success.add(account);
				} else {
					failed.add(account);
				}
			}
		}

		if (campaignMessages.size() > 0) {
			/**
			 * Result from asking the user if they would like to see more
			 * information.
			 */
			int fb = 1;
			// fb starts at 1, the value of JOptionPane.NO_OPTION, so when no account opted out the
			// details dialog is skipped without asking.
			if (failed.size() > 0) {

				fb = 0;
				String messageToUser = "Do you want to see more on who will receive messages?<br><br>";
				if (success.size() > 0) {
					messageToUser += success.size() + " accounts OPTED IN!";
				}
				if (failed.size() > 0) {
					if (messageToUser.length() > 0) {
						messageToUser += "<br><br>";
					}
					messageToUser += failed.size() + " OPTED OUT.";
				}

				// The user can pick YES_OPTION only here, which opens the dialog listing both
				// groups.
				fb = Utils.getUserResponseYesOrNo(c, "See details?", messageToUser);
			}

			if (fb == JOptionPane.YES_OPTION) {

				final DialogSMSFailed d = new DialogSMSFailed(user, success, failed);
				d.setLocationRelativeTo(c);
				d.setVisible(true);
			}

			// Setting the list before the editor opens keeps campaignMessagesGet from querying the
			// database with the campaign's null id.
			smsCampaign.campaignMessagesSetX(campaignMessages);

			try {
				final DialogSMSCampaignEditor d = new DialogSMSCampaignEditor(user, smsCampaign);
				d.setLocationRelativeTo(c);
				d.setVisible(true);
			} catch (ToroExceptionSMSBasic e) {
				Utils.showMessageError(e);
			}

		} else {
			// Reached when no account was opted in, including when no id matched an account at
			// all.
			Utils.showMessageError("None of the selected accounts are OPTED IN.");
		}
	}

	public boolean isSent() {
		// Sent state comes only from the presence of a send time, not from the state of the
		// recipients.
		return dateTime != null;
	}

	public static SMSCampaign createFromResultSet(ResultSet rs) throws SQLException {
		final Integer id = Utils.resultSetGetInteger(rs, "id");
		final String name = Utils.resultSetGetString(rs, "name");
		final String message = Utils.resultSetGetString(rs, "message");
		// A NULL mms column reads as false.
		final boolean mms = Utils.resultSetGetBooleanFalseIfNull(rs, "mms");
		final DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		final String notes = Utils.resultSetGetString(rs, "notes");
		return new SMSCampaign(id, name, message, mms, dateTime, notes);
	}

	public void setMMS(boolean mms) {
		this.mms = mms;
	}

	public boolean isMMS() {
		return mms;
	}

	/**
	 * Sets an empty list so that later campaignMessagesGet calls skip the database query.
	 */
	public void initilizeMapSoItDoesntLoad() {
		this.campaignMessagesList = new LinkedList<SMSCampaignMessage>();
	}
}
