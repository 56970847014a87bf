/*
 * Holds the settings of one SMTP account, saves and loads them as a messagesession row, shows them
 * in a Swing table and turns them into a javax.mail Session. A row becomes an object through
 * createFromResultSet, and the mail session is built from the fields by init, or lazily by
 * getSession on first use. The columns named in getQueryBuilder and the values bound in
 * getPreparedStatement must stay in the same order. getV must in turn match the columns declared
 * in getMetaData.
 */
package com.solvitor.smoke.pos.common.messaging;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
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
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * One SMTP account messages are sent through (a row of messagesession). The store's own sessions
 * have positive ids; the system sessions (negative ids) are read from the global database.
 */
public class MessageSession extends HBObjectDB {

	/**
	 * The identity hash of the class object: it tells this class's table metadata apart within one
	 * run and is what getBasicMetaDataIndex returns.
	 */
	public static final int MDI_BASIC = MessageSession.class.hashCode();

	public static final String TABLE_NAME = "messagesession";

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String name = null;
	private String description = null;
	private String emailSignIn = null;
	private String password = null;
	private boolean auth = true;
	private boolean startTLSEnable = true;
	private String smtpHost = null;
	private int smtpPort = 587;
	private String emailFrom = null;
	private boolean isDefault = false;
	private boolean active = true;

	/**
	 * Derived from the fields and never stored; being transient it is null after deserialisation,
	 * and getSession then rebuilds it.
	 */
	private transient Session session = null;

	/**
	 * The session id of messages sent as text messages through the SMS module.
	 */
	public static final int SMS_MODULE_SESSION_ID = -99;

	public MessageSession(Integer id) {
		super(id);
	}

	/**
	 * When smsModule, the choice of sending through the SMS module (id -99) instead of an email
	 * account.
	 */
	public MessageSession(boolean smsModule) {
		// Without smsModule the id is null and the fields keep their defaults, as for a session
		// not yet saved.
		super(smsModule ? Integer.valueOf(SMS_MODULE_SESSION_ID) : null);
		if (smsModule) {
			this.name = "Text Message (SMS Module)";
			this.description = "Sent as a text message through the SMS module.";
		}
	}

	/**
	 * A store's first session, as Setup Store Email starts it for the owner: the store's email,
	 * its default session (the one for purchase orders and wholesale invoices).
	 */
	public static MessageSession createStoreSession() {
		// The Integer constructor with a null id makes an unsaved record. The fields not set here
		// keep their defaults: auth and STARTTLS on, port 587, active.
		MessageSession ms = new MessageSession((Integer) null);
		ms.name = "Store Email";
		ms.description = "Purchase Order & Wholesale Invoice Session";
		ms.isDefault = true;
		return ms;
	}

	public MessageSession(Integer id, String name, String description, String emailSignIn, String password, boolean auth, boolean startTLSEnable,
			String smtpHost, int smtpPort, String emailFrom, boolean isDefault, boolean active) {
		super(id);
		this.name = name;
		this.description = description;
		this.emailSignIn = emailSignIn;
		this.password = password;
		this.auth = auth;
		this.startTLSEnable = startTLSEnable;
		this.smtpHost = smtpHost;
		this.smtpPort = smtpPort;
		this.emailFrom = emailFrom;
		this.isDefault = isDefault;
		this.active = active;
	}

	/**
	 * Builds the mail session from the SMTP settings; called again after the settings change.
	 */
	public void init() {
		Properties props = new Properties();
		// JavaMail reads these settings as strings, so the booleans are stored as "true" or
		// "false".
		props.put("mail.smtp.auth", String.valueOf(auth));
		props.put("mail.smtp.starttls.enable", String.valueOf(startTLSEnable));
		// Skipped when null because Properties, being a Hashtable, throws on a null value.
		if (smtpHost != null) {
			props.put("mail.smtp.host", smtpHost);
		}
		props.put("mail.smtp.port", String.valueOf(smtpPort));

		if (auth) {
			// The sign-in and password are captured when init runs. Later changes to the fields
			// reach the authenticator only after init is called again.
			final String signIn = emailSignIn;
			final String pass = password;
			session = Session.getInstance(props, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(signIn, pass);
				}
			});
		} else {
			session = Session.getInstance(props);
		}
	}

	public Session getSession() {
		// Built on first use, so objects that are never sent through do not create a session.
		if (session == null) {
			init();
		}
		return session;
	}

	/**
	 * The system sessions: the rows of messagesession with a negative id in the global database,
	 * each initialised. Empty when the global database cannot be reached.
	 */
	public static HashMap<Integer, MessageSession> createSystemSessions() {
		HashMap<Integer, MessageSession> sessions = new HashMap<>();
		DatabaseAccessConnector db = SmokeUtils.getDatabaseGlobal();
		// Returns the empty map instead of throwing, so callers work without system sessions.
		if (db == null || db.getConnection() == null) {
			LOGGER.error("No global database, no system message sessions loaded.");
			return sessions;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Negative ids mark the system sessions; inactive rows are left out.
			ps = db.getConnection().prepareStatement("select * from " + TABLE_NAME + " where id < 0 and active = 1");
			rs = ps.executeQuery();
			while (rs.next()) {
				MessageSession ms = createFromResultSet(rs);
				// Each session is initialised here, so those in the map can send at once.
				ms.init();
				// Keyed by id; a repeated id would replace the earlier entry.
				sessions.put(ms.getId(), ms);
			}
		} catch (SQLException e) {
			// On a query error the method still returns the sessions already read, which may be
			// none.
			e.printStackTrace();
		} finally {
			// Each close has its own catch, so a failure closing the statement does not stop the
			// result set from being closed.
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (null != rs) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return sessions;
	}

	public String getName() {
		return name;
	}

	/**
	 * For example, "Store Email [5]", or "Store Email [null]" before the record is saved.
	 */
	public String getNameWithId() {
		return name + " [" + id + "]";
	}

	public String getDescription() {
		return description;
	}

	public String getEmailSignIn() {
		return emailSignIn;
	}

	public String getPassword() {
		return password;
	}

	public boolean isAuth() {
		return auth;
	}

	public boolean isStartTLSEnable() {
		return startTLSEnable;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public int getSmtpPort() {
		return smtpPort;
	}

	public String getEmailFrom() {
		return emailFrom;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// One value per column of getMetaData, in the same order. The object itself comes first;
		// its toString gives the name.
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(description);
		v.addElement(emailFrom);
		v.addElement(smtpHost);
		v.addElement(Boolean.valueOf(isDefault));
		v.addElement(Boolean.valueOf(active));
		return v;
	}

	@Override
	public boolean makeBackgroundGray() {
		// Inactive sessions are drawn with a gray background.
		return !active;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("Name", MessageSession.class, null, SwingConstants.LEFT, 150);
		HBTableColumn tc1 = new HBTableColumn("Description", String.class, null, SwingConstants.LEFT, 300);
		HBTableColumn tc2 = new HBTableColumn("From Email", String.class, null, SwingConstants.LEFT, 200);
		HBTableColumn tc3 = new HBTableColumn("SMTP Host", String.class, null, SwingConstants.LEFT, 150);
		// The isDefault flag, labelled as the session used for purchase orders and invoices.
		HBTableColumn tc4 = new HBTableColumn("<html><center>PO & Invoice<br>Session</html>", Boolean.class, null, SwingConstants.CENTER, 90);
		HBTableColumn tc5 = new HBTableColumn("Active", Boolean.class, null, SwingConstants.CENTER, 60);
		// The first column holds the MessageSession itself rather than a plain value.
		tc0.setAsObjectColumn();
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.setFontSize(15);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Parameters are bound in the order of the columns in getQueryBuilder, and the id comes
		// last.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// mode 2 binds only the id
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, description);
			Utils.psSetParam(ps, i++, emailSignIn);
			Utils.psSetParam(ps, i++, password);
			Utils.psSetParam(ps, i++, Boolean.valueOf(auth));
			Utils.psSetParam(ps, i++, Boolean.valueOf(startTLSEnable));
			Utils.psSetParam(ps, i++, smtpHost);
			Utils.psSetParam(ps, i++, Integer.valueOf(smtpPort));
			Utils.psSetParam(ps, i++, emailFrom);
			Utils.psSetParam(ps, i++, Boolean.valueOf(isDefault));
			Utils.psSetParam(ps, i++, Boolean.valueOf(active));
		}
		// When the eleven fields are bound the id goes to parameter 12; in mode 2 it goes to
		// parameter 1.
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Eleven columns, in the order getPreparedStatement binds them, with id as the key in the
		// where clause.
		QueryBuilderNew qb = new QueryBuilderNew(TABLE_NAME);
		qb.addColumn("name");
		qb.addColumn("description");
		qb.addColumn("emailSignIn");
		qb.addColumn("password");
		qb.addColumn("auth");
		qb.addColumn("startTLSEnable");
		qb.addColumn("smtpHost");
		qb.addColumn("smtpPort");
		qb.addColumn("emailFrom");
		qb.addColumn("isDefault");
		qb.addColumn("active");
		qb.setWhereColumn("id");
		return qb;
	}

	public static MessageSession createFromResultSet(ResultSet rs) throws SQLException {
		// A SQL NULL reads as 0 for the numbers and false for the flags, so a missing port becomes
		// 0.
		int id = rs.getInt("id");
		String name = rs.getString("name");
		String description = rs.getString("description");
		String emailSignIn = rs.getString("emailSignIn");
		String password = rs.getString("password");
		boolean auth = rs.getBoolean("auth");
		boolean startTLSEnable = rs.getBoolean("startTLSEnable");
		String smtpHost = rs.getString("smtpHost");
		int smtpPort = rs.getInt("smtpPort");
		String emailFrom = rs.getString("emailFrom");
		boolean isDefault = rs.getBoolean("isDefault");
		boolean active = rs.getBoolean("active");
		// The mail session is not built here; createSystemSessions calls init, and other callers
		// rely on getSession.
		return new MessageSession(id, name, description, emailSignIn, password, auth, startTLSEnable, smtpHost, smtpPort, emailFrom, isDefault, active);
	}
}
