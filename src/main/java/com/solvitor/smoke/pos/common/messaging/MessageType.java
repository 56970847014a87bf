/*
 * Loads, saves and lists message types, each a row of the message types table whose subscribers
 * are held in messagetypetouser. createFromResultSet builds an object from a row. getQueryBuilder
 * and getPreparedStatement bind its four columns for saving, and updateOrInsert then rewrites the
 * subscriber links. getUsers reads the subscribers lazily and caches them on the object, and the
 * static helpers turn them into address or phone-number maps to count or reach recipients. getV
 * and getMetaData together describe the three-column table the types are listed in.
 */
package com.solvitor.smoke.pos.common.messaging;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * A kind of system message (a row of messageTypes, found by its tag), the session it is sent
 * through and the users subscribed to it (messagetypetouser). A session of -99 sends through
 * the SMS module.
 */
public class MessageType extends HBObjectDB {

	/**
	 * Identity hash of the class, which is not guaranteed to be the same in another run, so it
	 * only tells this metadata layout apart while the program is running.
	 */
	public static final int MDI_BASIC = MessageType.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String tag = null;
	private String prettyText = null;
	private String description = null;
	private Integer sessionToUse = null;
	/**
	 * Null means not loaded yet; getUsers fills it, and updateOrInsert touches the link table only
	 * when it is not null.
	 */
	private LinkedHashMap<Integer, HBUser> users = null;

	public MessageType(Integer id, String tag, String prettyText, String description, Integer sessionToUse) {
		super(id);
		this.tag = tag;
		this.prettyText = prettyText;
		this.description = description;
		this.sessionToUse = sessionToUse;
	}

	public String getTag() {
		return tag;
	}

	public String getPrettyText() {
		return prettyText;
	}

	public String getDescription() {
		return description;
	}

	public Integer getSessionToUse() {
		return sessionToUse;
	}

	public void setSessionToUse(Integer sessionToUse) {
		this.sessionToUse = sessionToUse;
	}

	/**
	 * The subscribed users, read from messagetypetouser on first use.
	 */
	public LinkedHashMap<Integer, HBUser> getUsers() {
		// Read once and cached, so later changes to messagetypetouser are not seen until
		// setUsers(null) clears the map. An unsaved type with a null id gets an empty map, and
		// user ids that getUserById does not resolve are skipped.
		if (users == null) {
			users = new LinkedHashMap<Integer, HBUser>();
			if (id != null) {
				for (Integer userId : SmokeUtils.getDB().getIntegersLinkedList("select userId from messagetypetouser where messageTypeId = ?", id)) {
					HBUser u = SMoKEMetaData.getUserById(userId);
					if (u != null) {
						users.put(userId, u);
					}
				}
			}
		}
		return users;
	}

	/**
	 * Any map, even an empty one, makes the next updateOrInsert replace every stored link with its
	 * keys; null makes getUsers read them again.
	 */
	public void setUsers(LinkedHashMap<Integer, HBUser> users) {
		this.users = users;
	}

	/**
	 * Saves the row, then replaces the subscribed users when they were loaded or set.
	 */
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		HBResults results = super.updateOrInsert(db);
		// Links are rewritten only when the users were loaded or set and the row has an id, so
		// saving a type whose users were never read leaves its subscriptions unchanged.
		if (users != null && getId() != null) {
			// Delete then insert replaces the whole set: a user removed from the map loses its
			// link, and because map keys are unique no link is inserted twice.
			db.executeUpdateOrDelete("delete from messagetypetouser where messageTypeId = ?", getId());
			for (Integer userId : users.keySet()) {
				db.executeUpdateOrDelete("insert into messagetypetouser (messageTypeId, userId) values (?, ?)", getId(), userId);
			}
		}
		return results;
	}

	/**
	 * The addresses of the subscribed users (text-message gateway when messageTextOrEmail is 1,
	 * email when 0), each with its user. Users without an address are left out.
	 */
	public static HashMap<String, HBUser> getEmailsForMessageTypes(MessageType mt, String subject, String messageText, int messageTextOrEmail) {
		// Keyed by address, so two users with the same address give one entry, whichever is met
		// last.
		HashMap<String, HBUser> map = new HashMap<String, HBUser>();
		if (mt != null) {
			for (HBUser u : mt.getUsers().values()) {
				String address = u.getEmailForReport(subject, messageText, messageTextOrEmail);
				if (address != null && address.length() > 0) {
					map.put(address, u);
				}
			}
		}
		return map;
	}

	/**
	 * The phone numbers of the given users, or of the subscribed users when map is null.
	 */
	public static HashMap<Long, HBUser> getPhoneNumbersForMessageTypes(MessageType mt, HashMap<String, HBUser> map) {
		HashMap<Long, HBUser> phoneNumbers = new HashMap<Long, HBUser>();
		Iterable<HBUser> users = null;
		// A given map wins over mt, so a caller can pass users already collected by
		// getEmailsForMessageTypes; with both null the result is empty.
		if (map != null) {
			users = map.values();
		} else if (mt != null) {
			users = mt.getUsers().values();
		}
		if (users != null) {
			for (HBUser u : users) {
				// Numbers of zero or below count as none, and users sharing a number collapse into
				// one entry.
				if (u.getPhoneNumber() > 0) {
					phoneNumbers.put(u.getPhoneNumber(), u);
				}
			}
		}
		return phoneNumbers;
	}

	/**
	 * How many users a message of this tag would reach.
	 */
	public static int getUserCountForMessageType(String messageTag, String messageText, int messageTextOrEmail) {
		MessageType mt = SMoKEMetaData.getMessageType(messageTag);
		// An unknown tag counts as 0.
		if (mt == null) {
			return 0;
		}
		// The null check keeps the comparison from unboxing a null session. SMS sessions count
		// distinct phone numbers and other sessions count distinct addresses, so users without
		// that contact detail are not counted; for example, three subscribers where two share an
		// email give 2.
		if (mt.getSessionToUse() != null && mt.getSessionToUse() == MessageSession.SMS_MODULE_SESSION_ID) {
			return getPhoneNumbersForMessageTypes(mt, null).size();
		}
		return getEmailsForMessageTypes(mt, messageTag, messageText, messageTextOrEmail).size();
	}

	@Override
	public String toString() {
		// This text fills the Message column, since getV puts the object itself there; without
		// pretty text the tag is shown.
		return prettyText != null ? prettyText : tag;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Row order matches the columns of getMetaData: the type, its description, then its
		// subscriber count. Reading the count loads the links the first time a row is built.
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(description);
		v.addElement(Integer.valueOf(getUsers().size()));
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("Message", MessageType.class, null, SwingConstants.LEFT, 250);
		HBTableColumn tc1 = new HBTableColumn("Description", String.class, null, SwingConstants.LEFT, 400);
		HBTableColumn tc2 = new HBTableColumn("Users", Integer.class, null, SwingConstants.CENTER, 60);
		tc0.setAsObjectColumn();
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.setFontSize(15);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// mode 2 binds only the id
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, tag);
			Utils.psSetParam(ps, i++, prettyText);
			Utils.psSetParam(ps, i++, description);
			Utils.psSetParam(ps, i++, sessionToUse);
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew(MessageExternal.TABLE_MESSAGE_TYPES);
		qb.addColumn("tag");
		qb.addColumn("prettyText");
		qb.addColumn("description");
		qb.addColumn("sessionToUse");
		qb.setWhereColumn("id");
		return qb;
	}

	public static MessageType createFromResultSet(ResultSet rs) throws SQLException {
		// getInt gives 0 for a NULL id, as JDBC does.
		int id = rs.getInt("id");
		String tag = rs.getString("tag");
		String prettyText = rs.getString("prettyText");
		String description = rs.getString("description");
		Integer sessionToUse = Utils.resultSetGetInteger(rs, "sessionToUse");
		return new MessageType(id, tag, prettyText, description, sessionToUse);
	}
}
