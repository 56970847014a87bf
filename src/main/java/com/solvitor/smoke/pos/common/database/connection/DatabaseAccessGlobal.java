package com.solvitor.smoke.pos.common.database.connection;

import com.solvitor.hellasbae.crm.data.CRMColdLead;
import com.solvitor.hellasbae.crm.data.CRMDiscoveryMethod;
import com.solvitor.hellasbae.crm.data.CRMLeadStore;
import com.solvitor.hellasbae.crm.data.CRMLeadStoreContact;
import com.solvitor.hellasbae.crm.data.CRMLog;
import com.solvitor.hellasbae.crm.data.CRMLogType;
import com.solvitor.hellasbae.crm.data.CRMPreviousCompany;
import com.solvitor.hellasbae.crm.data.CRMPriority;
import com.solvitor.hellasbae.crm.data.CRMStatus;
import com.solvitor.hellasbae.crm.data.CRMStatusProfile;
import com.solvitor.hellasbae.crm.data.CRMTask;
import com.solvitor.hellasbae.crm.data.CRMTaskNotice;
import com.solvitor.hellasbae.crm.data.CRMTaskPriority;
import com.solvitor.hellasbae.crm.data.CRMTaskType;
import com.solvitor.hellasbae.crm.data.CRMTitle;
import com.solvitor.hellasbae.crm.data.RegionToTimezone;
import com.solvitor.hellasbae.crm.data.Timezone;
import com.solvitor.hellasbae.issueReport.data.IssueReport;
import com.solvitor.hellasbae.issueReport.data.IssueReportLastNoteInformation;
import com.solvitor.hellasbae.issueReport.data.IssueReportNote;
import com.solvitor.hellasbae.issueReport.data.IssueReportUserInformation;
import com.solvitor.hellasbae.issueReport.data.QueryToRunForUpdate;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.hellasbae.systemmanager.data.contact.Contact;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBLineItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPayment;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPaymentBatch;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPaymentBatchEntry;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPurchaseOrder;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlanInvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.StoreSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.StoreSupportPlanDiscount;
import com.solvitor.hellasbae.systemmanager.data.marketplace.Vendor;
import com.solvitor.hellasbae.systemmanager.data.storeStats.Residual;
import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualAccount;
import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualPayment;
import com.solvitor.hellasbae.systemmanager.data.storeStats.StoreStatDefinition;
import com.solvitor.hellasbae.systemmanager.data.storeStats.StoreStats;
import com.solvitor.modules.LicenseAgreement;
import com.solvitor.modules.LicenseAgreementAcknowledgement;
import com.solvitor.modules.Module;
import com.solvitor.modules.ModuleForStore;
import com.solvitor.modules.backupModule.BackupRequest;
import com.solvitor.modules.smsModule.billing.SmsMDR;
import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.modules.smsModule.data.SmsRegisteredStoreIpAddress;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.DatabaseCredentials;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.UserPreferenceGroup;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.MessageInternal;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.MessageThread;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.ReadReceipt;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.ReadReceiptCount;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemMetaData;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemSuggestion;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * The global database shared by all stores: station configs and licences, modules and support
 * plans, versions and update queries, issue reports, the master catalogue, SMS billing, CRM,
 * invoices and payments, messages between stores and support, and the users known to all stores.
 * Reached through the connection and helpers of DatabaseAccessConnector.
 *
 * Where it is found comes from ./data/hb.properties, read like the pos_database_* lines:
 * global_database_ip (host or host:port), global_database_schema, global_database_username and
 * global_database_password (an empty or missing password means none).
 */
public class DatabaseAccessGlobal extends DatabaseAccessConnector {

	private static final Logger LOGGER = LogManager.getLogger(DatabaseAccessGlobal.class);

	private static final String PROPERTIES_FILE = "./data/hb.properties";

	public static final String PROPERTY_NAME_IP       = "global_database_ip";
	public static final String PROPERTY_NAME_SCHEMA   = "global_database_schema";
	public static final String PROPERTY_NAME_USERNAME = "global_database_username";
	public static final String PROPERTY_NAME_PASSWORD = "global_database_password";

	/**
	 * Connects with the global database settings of ./data/hb.properties.
	 */
	public DatabaseAccessGlobal(String callingFunction) throws java.lang.ExceptionInInitializerError {
		super(callingFunction, requireAddress(getDatabaseCredentialsGlobal()));
	}

	/**
	 * Connects to the global database's address and schema with the user and password given, for
	 * the administrators' tools.
	 */
	public DatabaseAccessGlobal(String callingFunction, String username, String password) throws java.lang.ExceptionInInitializerError {
		super(callingFunction, requireAddress(withLogin(getDatabaseCredentialsGlobal(), username, password)));
	}

	public DatabaseAccessGlobal(String callingFunction, DatabaseCredentials dc) throws java.lang.ExceptionInInitializerError {
		super(callingFunction, requireAddress(dc));
	}

	/**
	 * Returns a new connection, or null when it cannot be made (the reason is logged).
	 */
	public static DatabaseAccessGlobal getConnectionToDatabase(String reasonForConnection) {
		try {
			return new DatabaseAccessGlobal(reasonForConnection);
		} catch (ExceptionInInitializerError e) {
			LOGGER.error("Global database not connected [" + reasonForConnection + "]: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Reads the global_database_* lines of ./data/hb.properties. Lines split on the first '=';
	 * a name missing from the file leaves its value null, and a missing password is empty.
	 */
	public static DatabaseCredentials getDatabaseCredentialsGlobal() {
		String ip = null;
		String schema = null;
		String un = null;
		String pw = "";
		File propsFile = new File(PROPERTIES_FILE);
		if (propsFile.exists()) {
			ArrayList<String> lines = Utils.loadFileToArray(propsFile);
			for (String s : lines) {
				int split = s.indexOf('=');
				if (split > 0) {
					String name = s.substring(0, split).strip();
					String value = s.substring(split + 1).strip();
					if (name.equals(PROPERTY_NAME_IP)) {
						ip = value;
					} else if (name.equals(PROPERTY_NAME_SCHEMA)) {
						schema = value;
					} else if (name.equals(PROPERTY_NAME_USERNAME)) {
						un = value;
					} else if (name.equals(PROPERTY_NAME_PASSWORD)) {
						pw = value;
					}
				}
			}
		} else {
			LOGGER.error("Global database settings not found: " + propsFile.getAbsolutePath());
		}
		return new DatabaseCredentials(un, pw, schema, ip);
	}

	private static DatabaseCredentials withLogin(DatabaseCredentials dc, String username, String password) {
		return new DatabaseCredentials(username, password, dc.getSchema(), dc.getIpAddress());
	}

	/**
	 * Without an address or schema there is nothing to connect to: the constructors then fail the
	 * way a failed connection does.
	 */
	private static DatabaseCredentials requireAddress(DatabaseCredentials dc) {
		if (dc == null || dc.getIpAddress() == null || dc.getIpAddress().length() == 0 || dc.getSchema() == null || dc.getSchema().length() == 0) {
			throw new ExceptionInInitializerError("Global database address or schema not set (" + PROPERTY_NAME_IP + ", " + PROPERTY_NAME_SCHEMA + " in " + PROPERTIES_FILE + ").");
		}
		return dc;
	}

	// ------------------------------------------------------------------------------------------
	// query helpers
	// ------------------------------------------------------------------------------------------

	/**
	 * Reads one row of a result set.
	 */
	private interface RowReader {
		void read(ResultSet rs) throws SQLException;
	}

	/**
	 * Binds a value by its type; a DateTime is bound as a timestamp and null as SQL NULL.
	 */
	private static void bind(PreparedStatement ps, int i, Object value) throws SQLException {
		if (value == null) {
			ps.setNull(i, Types.NULL);
		} else if (value instanceof DateTime) {
			ps.setTimestamp(i, new Timestamp(((DateTime) value).getMillis()));
		} else {
			ps.setObject(i, value);
		}
	}

	private static void close(Statement ps, ResultSet rs) {
		if (null != ps) {
			try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (null != rs) {
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs a select with its values as parameters and hands each row to the reader. A failed
	 * query is printed and leaves whatever the reader collected so far.
	 */
	private void select(String query, Collection<?> params, RowReader reader) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = db.prepareStatement(query);
			int i = 1;
			if (params != null) {
				for (Object p : params) {
					bind(ps, i++, p);
				}
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				reader.read(rs);
			}
		} catch (SQLException e) {
			System.err.println("QUERY: " + query + " | params = " + params);
			e.printStackTrace();
		} finally {
			close(ps, rs);
		}
	}

	/**
	 * Runs an insert, update or delete with its values as parameters. Returns the update count, or
	 * -1 when the statement failed.
	 */
	private int update(String query, Object... params) {
		int count = -1;
		PreparedStatement ps = null;
		try {
			ps = db.prepareStatement(query);
			int i = 1;
			for (Object p : params) {
				bind(ps, i++, p);
			}
			count = ps.executeUpdate();
		} catch (SQLException e) {
			System.err.println("QUERY: " + query);
			e.printStackTrace();
		} finally {
			close(ps, null);
		}
		return count;
	}

	private static ArrayList<Object> params(Object... values) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (Object v : values) {
			list.add(v);
		}
		return list;
	}

	/**
	 * Returns "?, ?, ?" for the given number of values, for an "in (...)" list whose values are
	 * bound as parameters.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * Calls a stored procedure that takes no arguments and returns no rows.
	 */
	public void executeStoredProcedure(String procedureName) {
		CallableStatement cs = null;
		try {
			cs = db.prepareCall("{call " + procedureName + "()}");
			cs.execute();
		} catch (SQLException e) {
			System.err.println("PROCEDURE: " + procedureName);
			e.printStackTrace();
		} finally {
			close(cs, null);
		}
	}

	/**
	 * Calls a stored procedure that takes no arguments and hands each row it returns to the
	 * reader.
	 */
	private void callStoredProcedure(String procedureName, RowReader reader) {
		CallableStatement cs = null;
		ResultSet rs = null;
		try {
			cs = db.prepareCall("{call " + procedureName + "()}");
			rs = cs.executeQuery();
			while (rs.next()) {
				reader.read(rs);
			}
		} catch (SQLException e) {
			System.err.println("PROCEDURE: " + procedureName);
			e.printStackTrace();
		} finally {
			close(cs, rs);
		}
	}

	// ------------------------------------------------------------------------------------------
	// stations, versions and updates
	// ------------------------------------------------------------------------------------------

	/**
	 * The station config with this id, or null.
	 */
	public StationConfig stationConfigGet(int stationConfigId) {
		ArrayList<StationConfig> found = new ArrayList<StationConfig>();
		select("select * from stationconfig where id = ?", params(stationConfigId), rs -> found.add(stationConfigGetFromRS(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * The stations of the stores given, filtered by the caller's suspend condition (a fixed
	 * "suspend = 0/1" fragment, or null or empty for none), leaving out the matrix machines when
	 * asked, of the station types listed (null: all; empty: none) and, when activeOnly is true,
	 * not suspended.
	 */
	public LinkedList<StationConfig> stationConfigGet(LinkedHashMap<Integer, Store> stores, String suspendFilter, boolean ignoreMatrixMachines, Collection<String> stationTypes,
			Boolean activeOnly) {
		LinkedList<StationConfig> stations = new LinkedList<StationConfig>();
		if (stores == null || stores.size() == 0 || (stationTypes != null && stationTypes.size() == 0)) {
			return stations;
		}
		ArrayList<Object> p = new ArrayList<Object>(stores.keySet());
		String q = "select * from stationconfig where storeid in (" + placeholders(stores.size()) + ")";
		if (suspendFilter != null && suspendFilter.strip().length() > 0) {
			q += " and " + suspendFilter;
		}
		if (ignoreMatrixMachines) {
			q += " and coalesce(computerModel, '') not like '%matrix%'";
		}
		if (stationTypes != null) {
			q += " and type in (" + placeholders(stationTypes.size()) + ")";
			p.addAll(stationTypes);
		}
		if (activeOnly != null && activeOnly) {
			q += " and coalesce(suspend, false) = false";
		}
		q += " order by storeid, stationid";
		select(q, p, rs -> stations.add(stationConfigGetFromRS(rs)));
		return stations;
	}

	/**
	 * Number of stations of each store, keyed by store id, from the table that
	 * buildMainStationAndStationCountTables fills.
	 */
	public HashMap<Integer, Integer> getStationCount_STORED_PROCEDURE() {
		HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
		callStoredProcedure("getStationCount", rs -> counts.put(rs.getInt("storeId"), rs.getInt("stationCount")));
		return counts;
	}

	/**
	 * The latest successful update of each main station, keyed by station config id.
	 */
	public HashMap<Integer, StationUpdateSchedule> stationUpdateScheduleGetMainStationLatestSuccess_STORED_PROCEDUE() {
		HashMap<Integer, StationUpdateSchedule> schedules = new HashMap<Integer, StationUpdateSchedule>();
		callStoredProcedure("stationUpdateScheduleGetMainStationLatestSuccess", rs -> {
			StationUpdateSchedule sus = StationUpdateSchedule.createFromResultSet(rs);
			schedules.put(sus.getConfigId(), sus);
		});
		return schedules;
	}

	/**
	 * The most recent update schedule of every station, keyed by station config id.
	 */
	public HashMap<Integer, StationUpdateSchedule> stationUpdateScheduleLatestForAll_STORED_PROCEDUE() {
		HashMap<Integer, StationUpdateSchedule> schedules = new HashMap<Integer, StationUpdateSchedule>();
		callStoredProcedure("stationUpdateScheduleLatestForAll", rs -> {
			StationUpdateSchedule sus = StationUpdateSchedule.createFromResultSet(rs);
			schedules.put(sus.getConfigId(), sus);
		});
		return schedules;
	}

	/**
	 * The latest schedule of this station for this version, or null.
	 */
	public StationUpdateSchedule stationUpdateScheduleGet(StationConfig stationConfig, Integer versionId) {
		ArrayList<StationUpdateSchedule> found = new ArrayList<StationUpdateSchedule>();
		select("select * from updateSchedule where configId = ? and versionId = ? order by id desc limit 1", params(stationConfig.getId(), versionId),
				rs -> found.add(StationUpdateSchedule.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * The update schedules of the store's stations, newest first, at most limit of them (all when
	 * null); latestOnly keeps the newest schedule of each station.
	 */
	public LinkedList<StationUpdateSchedule> stationUpdateScheduleGetForStore(Integer storeId, Integer limit, boolean latestOnly) {
		LinkedList<StationUpdateSchedule> schedules = new LinkedList<StationUpdateSchedule>();
		String q = "select * from updateSchedule where configId in (select id from stationconfig where storeid = ?)";
		ArrayList<Object> p = params(storeId);
		if (latestOnly) {
			q += " and id in (select max(id) from updateSchedule group by configId)";
		}
		q += " order by id desc";
		if (limit != null) {
			q += " limit ?";
			p.add(limit);
		}
		select(q, p, rs -> schedules.add(StationUpdateSchedule.createFromResultSet(rs)));
		return schedules;
	}

	/**
	 * Records the version a station now runs.
	 */
	public void stationVersionUpdate(Station station, Integer versionId) {
		update("update stationconfig set currentVersionId = ? where storeid = ? and stationid = ?", versionId, station.getStoreId(), station.getStationId());
	}

	public Version versionGet(Integer versionId) {
		ArrayList<Version> found = new ArrayList<Version>();
		select("select * from version where id = ?", params(versionId), rs -> found.add(Version.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * The newest versions first, at most limit of them (all when limit is null); releasedOnly
	 * leaves out versions whose release date is still to come or not set.
	 */
	public LinkedHashMap<Integer, Version> versionGet(boolean releasedOnly, Integer limit) {
		LinkedHashMap<Integer, Version> versions = new LinkedHashMap<Integer, Version>();
		String q = "select * from version";
		ArrayList<Object> p = new ArrayList<Object>();
		if (releasedOnly) {
			q += " where releaseDate is not null and releaseDate <= ?";
			p.add(new DateTime());
		}
		q += " order by id desc";
		if (limit != null) {
			q += " limit ?";
			p.add(limit);
		}
		select(q, p, rs -> {
			Version v = Version.createFromResultSet(rs);
			versions.put(v.getId(), v);
		});
		return versions;
	}

	/**
	 * The newest version, or only the newest released one.
	 */
	public Version versionGetLast(boolean releasedOnly) {
		LinkedHashMap<Integer, Version> versions = versionGet(releasedOnly, 1);
		return versions.size() > 0 ? versions.values().iterator().next() : null;
	}

	public LinkedHashMap<Integer, Version> versionsGetAll() {
		LinkedHashMap<Integer, Version> versions = new LinkedHashMap<Integer, Version>();
		select("select * from version order by id desc", null, rs -> {
			Version v = Version.createFromResultSet(rs);
			versions.put(v.getId(), v);
		});
		return versions;
	}

	/**
	 * The versions from firstVersionId to lastVersionId, oldest first.
	 */
	public LinkedHashMap<Integer, Version> versionsGetRange(Integer firstVersionId, Integer lastVersionId) {
		LinkedHashMap<Integer, Version> versions = new LinkedHashMap<Integer, Version>();
		select("select * from version where id >= ? and id <= ? order by id", params(firstVersionId, lastVersionId), rs -> {
			Version v = Version.createFromResultSet(rs);
			versions.put(v.getId(), v);
		});
		return versions;
	}

	/**
	 * The version the store's main station runs, or null.
	 */
	public Version versionGetVersionForStore(Integer storeId) {
		Integer versionId = getIntegerResult("select currentVersionId from stationconfig where isMainStation is true and storeid = ?", storeId);
		return versionId == null ? null : versionGet(versionId);
	}

	public LinkedList<QueryToRunForUpdate> queryToRunForUpdateGetAllForVersion(Integer versionId) {
		LinkedList<QueryToRunForUpdate> queries = new LinkedList<QueryToRunForUpdate>();
		select("select * from updateQueries where versionId = ? order by orderToRun, updateId", params(versionId), rs -> queries.add(QueryToRunForUpdate.createFromResultSet(rs)));
		return queries;
	}

	/**
	 * The queries of every version up to versionId whose update ids are not in the comma
	 * separated list (null or empty: none left out), in the order they must run.
	 */
	public LinkedList<QueryToRunForUpdate> queryToRunForUpdateGetAllExceptIdsPassedIn(String updateIdsAlreadyDownloaded, int versionId) {
		LinkedList<QueryToRunForUpdate> queries = new LinkedList<QueryToRunForUpdate>();
		ArrayList<Object> p = params(versionId);
		String q = "select * from updateQueries where versionId <= ?";
		if (updateIdsAlreadyDownloaded != null && updateIdsAlreadyDownloaded.strip().length() > 0) {
			String[] ids = updateIdsAlreadyDownloaded.split(",");
			for (String id : ids) {
				p.add(Integer.valueOf(id.strip()));
			}
			q += " and updateId not in (" + placeholders(ids.length) + ")";
		}
		q += " order by versionId, orderToRun, updateId";
		select(q, p, rs -> queries.add(QueryToRunForUpdate.createFromResultSet(rs)));
		return queries;
	}

	/**
	 * The highest update id used so far by versions up to this one (by all versions for a release
	 * not saved yet), 0 when there is none.
	 */
	public int queryToRunForUpdateGetLastUpdateId(Integer versionId) {
		Integer max = getIntegerResult("select max(updateId) from updateQueries where ? is null or versionId <= ?", params(versionId, versionId));
		return max == null ? 0 : max;
	}

	public void queryToRunForUpdateRemove(Integer queryToRunForUpdateId) {
		update("delete from updateQueries where id = ?", queryToRunForUpdateId);
	}

	/**
	 * Saves the version's queries under the version id; queries of the version no longer in the
	 * map are removed.
	 */
	public void queriesUpdate(Integer versionId, LinkedHashMap<Integer, QueryToRunForUpdate> queries) {
		ArrayList<Object> keep = params(versionId);
		for (QueryToRunForUpdate q : queries.values()) {
			q.setVersionId(versionId);
			q.updateOrInsert(this);
			keep.add(q.getId());
		}
		String delete = "delete from updateQueries where versionId = ?";
		if (keep.size() > 1) {
			delete += " and id not in (" + placeholders(keep.size() - 1) + ")";
		}
		update(delete, keep.toArray());
	}

	// ------------------------------------------------------------------------------------------
	// issue reports
	// ------------------------------------------------------------------------------------------

	public IssueReport api_issueReportGet(Integer issueReportId) {
		ArrayList<IssueReport> found = new ArrayList<IssueReport>();
		select("select * from issueReports where id = ?", params(issueReportId), rs -> found.add(IssueReport.createFromResultSet(rs, this)));
		return found.size() > 0 ? found.get(0) : null;
	}

	public LinkedList<IssueReportNote> api_issueReportNotesGetForIssueId(Integer issueReportId) {
		LinkedList<IssueReportNote> notes = new LinkedList<IssueReportNote>();
		select("select * from issueReportNotes where issueReportId = ? order by datetime, id", params(issueReportId), rs -> notes.add(IssueReportNote.createFromResultSet(this, rs)));
		return notes;
	}

	/**
	 * Who wrote the last note of the report and when, or null when it has no notes.
	 */
	public IssueReportLastNoteInformation api_issueReportLastNoteInformationGetForIssueReportId(Integer issueReportId) {
		ArrayList<IssueReportLastNoteInformation> found = new ArrayList<IssueReportLastNoteInformation>();
		select("select userid, storeid, datetime from issueReportNotes where issueReportId = ? order by datetime desc, id desc limit 1", params(issueReportId),
				rs -> found.add(IssueReportLastNoteInformation.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	public IssueReportUserInformation issueReportUserInformationGet(int issueReportUserInformationId) {
		ArrayList<IssueReportUserInformation> found = new ArrayList<IssueReportUserInformation>();
		select("select * from issueReportUserInformation where id = ?", params(issueReportUserInformationId), rs -> found.add(IssueReportUserInformation.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	public ArrayList<IssueReportUserInformation> issueReportUserInformationGetAllForIssueReport(int issueReportId) {
		ArrayList<IssueReportUserInformation> users = new ArrayList<IssueReportUserInformation>();
		select("select * from issueReportUserInformation where issuereportid = ? order by id", params(issueReportId), rs -> users.add(IssueReportUserInformation.createFromResultSet(rs)));
		return users;
	}

	/**
	 * The reports the user's store created or that the user is recorded on, newest first.
	 */
	public LinkedHashSet<IssueReport> issueReportsGetForUser(HBUser user) {
		LinkedHashSet<IssueReport> reports = new LinkedHashSet<IssueReport>();
		select("select * from issueReports where id in (select issuereportid from issueReportUserInformation where storeid = ? and (type = ? or userid = ?)) order by id desc",
				params(user.getStoreId(), IssueReport.USER_TYPE_CREATOR, user.getId()), rs -> reports.add(IssueReport.createFromResultSet(rs, this)));
		return reports;
	}

	/**
	 * Reports of the types, statuses and priorities selected (empty: none), created in the date
	 * range, with hours to complete between min and max, whose subject and/or content contain the
	 * text. Developers see every store's reports; anyone else those their store is recorded on.
	 */
	public LinkedHashSet<IssueReport> issueReportsGet(ArrayList<Integer> types, ArrayList<Integer> statuses, ArrayList<Integer> priorities, DateTime start, DateTime end,
			double hoursMin, double hoursMax, boolean searchContent, boolean searchSubject, String searchText, HBUser user, Integer storeId) {
		LinkedHashSet<IssueReport> reports = new LinkedHashSet<IssueReport>();
		if (types.size() == 0 || statuses.size() == 0 || priorities.size() == 0) {
			return reports;
		}
		ArrayList<Object> p = new ArrayList<Object>();
		String q = "select * from issueReports where type in (" + placeholders(types.size()) + ")";
		p.addAll(types);
		q += " and status in (" + placeholders(statuses.size()) + ")";
		p.addAll(statuses);
		q += " and priority in (" + placeholders(priorities.size()) + ")";
		p.addAll(priorities);
		if (start != null) {
			q += " and datetime >= ?";
			p.add(start);
		}
		if (end != null) {
			q += " and datetime <= ?";
			p.add(end);
		}
		q += " and coalesce(hoursToComplete, 0) >= ? and coalesce(hoursToComplete, 0) <= ?";
		p.add(hoursMin);
		p.add(hoursMax);
		ArrayList<String> or = new ArrayList<String>();
		if (searchSubject) {
			or.add("subject like ?");
			p.add("%" + searchText + "%");
		}
		if (searchContent) {
			or.add("content like ?");
			p.add("%" + searchText + "%");
		}
		if (or.size() > 0) {
			q += " and (" + String.join(" or ", or) + ")";
		}
		if (!SystemAccess.userIsDev(user)) {
			q += " and id in (select issuereportid from issueReportUserInformation where storeid = ?)";
			p.add(storeId);
		}
		q += " order by id desc";
		select(q, p, rs -> reports.add(IssueReport.createFromResultSet(rs, this)));
		return reports;
	}

	/**
	 * Reports marked available in the next release and not yet given a release, by release order.
	 */
	public LinkedHashSet<IssueReport> issueReportsGetAvailableNextRelease() {
		LinkedHashSet<IssueReport> reports = new LinkedHashSet<IssueReport>();
		select("select * from issueReports where status = ? and releaseId is null order by releaseOrder, id", params(IssueReport.STATUS_AVAILABLE_IN_NEXT_RELEASE),
				rs -> reports.add(IssueReport.createFromResultSet(rs, this)));
		return reports;
	}

	public LinkedList<IssueReport> issuesGetAllForVersion(Integer versionId) {
		LinkedList<IssueReport> reports = new LinkedList<IssueReport>();
		select("select * from issueReports where releaseId = ? order by releaseOrder, id", params(versionId), rs -> reports.add(IssueReport.createFromResultSet(rs, this)));
		return reports;
	}

	/**
	 * Links the reports to the release in the order given; reports that were linked to it before
	 * and are no longer in the map are released from it.
	 */
	public void issueReportsAssignToRelease(Integer versionId, LinkedHashMap<Integer, LinkedHashMap<Integer, IssueReport>> issueReports) {
		ArrayList<Object> keep = params(versionId);
		int order = 0;
		for (LinkedHashMap<Integer, IssueReport> reportsOfType : issueReports.values()) {
			for (IssueReport ir : reportsOfType.values()) {
				update("update issueReports set releaseId = ?, releaseOrder = ? where id = ?", versionId, order++, ir.getId());
				keep.add(ir.getId());
			}
		}
		String release = "update issueReports set releaseId = null where releaseId = ?";
		if (keep.size() > 1) {
			release += " and id not in (" + placeholders(keep.size() - 1) + ")";
		}
		update(release, keep.toArray());
	}

	/**
	 * The reports of a version that is now out are marked available now.
	 */
	public void issueReportsSetToNowAvailableForVersionId(Integer versionId) {
		update("update issueReports set status = ? where releaseId = ? and status = ?", IssueReport.STATUS_AVAILABLE_NOW, versionId, IssueReport.STATUS_AVAILABLE_IN_NEXT_RELEASE);
	}

	/**
	 * Once a store has installed the release, the reports it created that are now available need
	 * its verification.
	 */
	public void issueReportsSetToNeedsVerifiedForStore(Integer storeId) {
		update("update issueReports set status = ? where status = ? and id in (select issuereportid from issueReportUserInformation where storeid = ? and type = ?)",
				IssueReport.STATUS_NEEDS_VERIFICATION, IssueReport.STATUS_AVAILABLE_NOW, storeId, IssueReport.USER_TYPE_CREATOR);
	}

	// ------------------------------------------------------------------------------------------
	// modules, licence agreements and support plans
	// ------------------------------------------------------------------------------------------

	/**
	 * Modules whose name or display name contains the search text, or the one module with this
	 * id; both null returns every module. Keyed by module id.
	 */
	public HashMap<Integer, Module> getModules(String search, Integer moduleId) {
		HashMap<Integer, Module> modules = new LinkedHashMap<Integer, Module>();
		String q = "select * from module where id > -99999";
		ArrayList<Object> p = new ArrayList<Object>();
		if (moduleId != null) {
			q += " and id = ?";
			p.add(moduleId);
		}
		if (search != null && search.length() > 0) {
			q += " and (moduleName like ? or moduleDisplayName like ?)";
			p.add("%" + search + "%");
			p.add("%" + search + "%");
		}
		q += " order by id";
		select(q, p, rs -> {
			Module m = Module.createFromResultSet(this, rs);
			modules.put(m.getId(), m);
		});
		return modules;
	}

	/**
	 * The modules that make up this module, keyed by module id.
	 */
	public HashMap<Integer, Module> getSubModules(Integer moduleId) {
		HashMap<Integer, Module> modules = new LinkedHashMap<Integer, Module>();
		select("select module.* from module, moduleSubModule where moduleSubModule.subModuleId = module.id and moduleSubModule.moduleId = ? order by module.id", params(moduleId), rs -> {
			Module m = Module.createFromResultSet(this, rs);
			modules.put(m.getId(), m);
		});
		return modules;
	}

	/**
	 * The modules the store subscribes to, keyed by module id. A store without rows here has no
	 * paid module.
	 */
	public LinkedHashMap<Integer, ModuleForStore> getModulesForStore(Integer storeId) {
		LinkedHashMap<Integer, ModuleForStore> modules = new LinkedHashMap<Integer, ModuleForStore>();
		select("select * from moduleForStore where storeId = ? order by moduleId, id", params(storeId), rs -> {
			ModuleForStore mfs = ModuleForStore.createFromResultSet(rs);
			modules.put(mfs.getModuleId(), mfs);
		});
		return modules;
	}

	/**
	 * The active agreements of a module, keyed by id.
	 */
	public LinkedHashMap<Integer, LicenseAgreement> getLicenseAgreements(Integer moduleId) {
		LinkedHashMap<Integer, LicenseAgreement> agreements = new LinkedHashMap<Integer, LicenseAgreement>();
		select("select * from licenseAgreements where moduleId = ? and active = true order by id", params(moduleId), rs -> {
			LicenseAgreement la = LicenseAgreement.createFromResultSet(rs);
			agreements.put(la.getId(), la);
		});
		return agreements;
	}

	public LicenseAgreement getLicenseAgreementById(Integer licenseAgreementId) {
		ArrayList<LicenseAgreement> found = new ArrayList<LicenseAgreement>();
		select("select * from licenseAgreements where id = ?", params(licenseAgreementId), rs -> found.add(LicenseAgreement.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * The store's latest acknowledgement of the agreement, or null when it has none.
	 */
	public LicenseAgreementAcknowledgement licenseAgreementAcknowledgementsGetForStore(LicenseAgreement licenseAgreement, Integer storeId) {
		ArrayList<LicenseAgreementAcknowledgement> found = new ArrayList<LicenseAgreementAcknowledgement>();
		select("select * from licenseAgreementAcknowledgements where agreementId = ? and storeId = ? order by id desc limit 1", params(licenseAgreement.getId(), storeId),
				rs -> found.add(LicenseAgreementAcknowledgement.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	public HBSupportPlan hbSupportPlanGet(Integer hbSupportPlanId) {
		ArrayList<HBSupportPlan> found = new ArrayList<HBSupportPlan>();
		select("select * from hbSupportPlan where id = ?", params(hbSupportPlanId), rs -> found.add(HBSupportPlan.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	public LinkedList<HBSupportPlan> hbSupportPlanForModule(Integer moduleId) {
		LinkedList<HBSupportPlan> plans = new LinkedList<HBSupportPlan>();
		select("select * from hbSupportPlan where moduleId = ? order by id", params(moduleId), rs -> plans.add(HBSupportPlan.createFromResultSet(rs)));
		return plans;
	}

	/**
	 * The invoice items of a support plan, or of every plan when the id is null.
	 */
	public LinkedList<HBSupportPlanInvoiceItem> hbSupportPlanInvoiceItemsGet(Integer hbSupportPlanId) {
		LinkedList<HBSupportPlanInvoiceItem> items = new LinkedList<HBSupportPlanInvoiceItem>();
		String q = "select * from hbSupportPlanInvoiceItem";
		ArrayList<Object> p = new ArrayList<Object>();
		if (hbSupportPlanId != null) {
			q += " where hbSupportPlanId = ?";
			p.add(hbSupportPlanId);
		}
		q += " order by hbSupportPlanId, id";
		select(q, p, rs -> items.add(HBSupportPlanInvoiceItem.createFromResultSet(rs)));
		return items;
	}

	public ArrayList<StoreSupportPlan> storeSupportPlansGetForStoreId(int storeId) {
		ArrayList<StoreSupportPlan> plans = new ArrayList<StoreSupportPlan>();
		select("select * from storeSupportPlan where storeId = ? order by startDate, id", params(storeId), rs -> plans.add(StoreSupportPlan.createFromResultSet(rs)));
		return plans;
	}

	public ArrayList<StoreSupportPlan> storeSupportPlansGetForStoreIdForModuleId(Integer storeId, Integer moduleId) {
		ArrayList<StoreSupportPlan> plans = new ArrayList<StoreSupportPlan>();
		select("select storeSupportPlan.* from storeSupportPlan, hbSupportPlan where hbSupportPlan.id = storeSupportPlan.hbSupportPlanId and storeSupportPlan.storeId = ? and hbSupportPlan.moduleId = ? order by storeSupportPlan.startDate, storeSupportPlan.id",
				params(storeId, moduleId), rs -> plans.add(StoreSupportPlan.createFromResultSet(rs)));
		return plans;
	}

	/**
	 * The discounts the store has on the items of one of its support plans, keyed by invoice item
	 * id.
	 */
	public LinkedHashMap<Integer, StoreSupportPlanDiscount> storeSupportPlanDiscountsGet(Integer storeId, Integer storeSupportPlanId) {
		LinkedHashMap<Integer, StoreSupportPlanDiscount> discounts = new LinkedHashMap<Integer, StoreSupportPlanDiscount>();
		select("select * from storeSupportPlanDiscount where storeId = ? and storeSupportPlanId = ?", params(storeId, storeSupportPlanId), rs -> {
			StoreSupportPlanDiscount d = StoreSupportPlanDiscount.createFromResultSet(rs);
			discounts.put(d.getInvoiceItemId(), d);
		});
		return discounts;
	}

	// ------------------------------------------------------------------------------------------
	// invoices, items, payments and purchase orders
	// ------------------------------------------------------------------------------------------

	private static InvoiceItem invoiceItemGetFromRS(ResultSet rs) throws SQLException {
		Integer id = Utils.resultSetGetInteger(rs, "id");
		String lookupString = Utils.resultSetGetString(rs, "lookupString");
		String usageUnit = Utils.resultSetGetString(rs, "usageUnit");
		Double costPerItem = Utils.resultSetGetDouble(rs, "costPerItem");
		Double pricePerItem = Utils.resultSetGetDouble(rs, "pricePerItem");
		String customerDescription = Utils.resultSetGetString(rs, "customerDescription");
		boolean active = rs.getBoolean("active");
		boolean orderable = rs.getBoolean("orderable");
		Integer vendorId = Utils.resultSetGetInteger(rs, "vendorId");
		return new InvoiceItem(id, lookupString, usageUnit, costPerItem, pricePerItem, customerDescription, active, orderable, vendorId);
	}

	private static HBInvoice invoiceGetFromRS(ResultSet rs) throws SQLException {
		Integer id = Utils.resultSetGetInteger(rs, "id");
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
		String creationDate = rs.getString("creationDate");
		String start = rs.getString("start");
		String end = rs.getString("end");
		String notes = Utils.resultSetGetString(rs, "notes");
		String dueDateTime = rs.getString("dueDateTime");
		Integer invoiceType = Utils.resultSetGetInteger(rs, "invoiceType");
		double cost = rs.getDouble("cost");
		double subtotal = rs.getDouble("subtotal");
		double discount = rs.getDouble("discount");
		double totalPreTax = rs.getDouble("totalPreTax");
		double salesTax = rs.getDouble("salesTax");
		double total = rs.getDouble("total");
		double profit = rs.getDouble("profit");
		String shippingService = Utils.resultSetGetString(rs, "shippingService");
		String trackingNumber = Utils.resultSetGetString(rs, "trackingNumber");
		DateTime expectedDate = Utils.resultSetGetDateTimeFromDate(rs, "expectedDate");
		Integer vendorId = Utils.resultSetGetInteger(rs, "vendorId");
		String internalReferenceNumber = Utils.resultSetGetString(rs, "internalReferenceNumber");
		String internalNotes = Utils.resultSetGetString(rs, "internalNotes");
		return new HBInvoice(id, storeId, creationDate, start, end, notes, dueDateTime, invoiceType, cost, subtotal, discount, totalPreTax, salesTax, total, profit,
				shippingService, trackingNumber, expectedDate, vendorId, internalReferenceNumber, internalNotes);
	}

	private HBPurchaseOrder purchaseOrderGetFromRS(ResultSet rs) throws SQLException {
		Integer id = Utils.resultSetGetInteger(rs, "id");
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
		DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		String notes = Utils.resultSetGetString(rs, "notes");
		Integer orderType = Utils.resultSetGetInteger(rs, "orderType");
		double cost = rs.getDouble("cost");
		double subtotal = rs.getDouble("subtotal");
		double discount = rs.getDouble("discount");
		double totalPreTax = rs.getDouble("totalPreTax");
		double salesTax = rs.getDouble("salesTax");
		double total = rs.getDouble("total");
		double profit = rs.getDouble("profit");
		Integer invoiceId = Utils.resultSetGetInteger(rs, "invoiceId");
		Integer vendorId = Utils.resultSetGetInteger(rs, "vendorId");
		String shippingService = Utils.resultSetGetString(rs, "shippingService");
		String trackingNumber = Utils.resultSetGetString(rs, "trackingNumber");
		return new HBPurchaseOrder(id, storeId, dateTime, notes, orderType, cost, subtotal, discount, totalPreTax, salesTax, total, profit, invoiceId, vendorId,
				shippingService, trackingNumber, new LinkedList<HBLineItem>());
	}

	public HBInvoice invoiceGetById(Integer invoiceId) {
		ArrayList<HBInvoice> found = new ArrayList<HBInvoice>();
		select("select * from hbInvoice where id = ?", params(invoiceId), rs -> found.add(invoiceGetFromRS(rs)));
		if (found.size() > 0) {
			HBInvoice invoice = found.get(0);
			invoice.setLineItems(hbLineItemGet(HBInvoice.TABLE_NAME, invoice.getId()));
			return invoice;
		}
		return null;
	}

	/**
	 * The store's invoices, newest first, optionally only those of one type and only those
	 * created on or after a date.
	 */
	public LinkedList<HBInvoice> invoiceGet(Integer storeId, Integer invoiceType, DateTime createdOnOrAfter) {
		LinkedList<HBInvoice> invoices = new LinkedList<HBInvoice>();
		String q = "select * from hbInvoice where storeId = ?";
		ArrayList<Object> p = params(storeId);
		if (invoiceType != null) {
			q += " and invoiceType = ?";
			p.add(invoiceType);
		}
		if (createdOnOrAfter != null) {
			q += " and creationDate >= ?";
			p.add(createdOnOrAfter);
		}
		q += " order by creationDate desc, id desc";
		select(q, p, rs -> invoices.add(invoiceGetFromRS(rs)));
		return invoices;
	}

	/**
	 * The store's latest invoice, of one type when the type is given, or null.
	 */
	public HBInvoice invoiceGetLastForStore(Integer storeId, Integer invoiceType) {
		ArrayList<HBInvoice> found = new ArrayList<HBInvoice>();
		String q = "select * from hbInvoice where storeId = ?";
		ArrayList<Object> p = params(storeId);
		if (invoiceType != null) {
			q += " and invoiceType = ?";
			p.add(invoiceType);
		}
		q += " order by end desc, id desc limit 1";
		select(q, p, rs -> found.add(invoiceGetFromRS(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * Whether the store already has an invoice of this type for this period.
	 */
	public boolean doesInvoiceExist(Integer storeId, Integer invoiceType, String start, String end) {
		Integer count = getIntegerResult("select count(*) from hbInvoice where storeId = ? and invoiceType = ? and start = ? and end = ?",
				params(storeId, invoiceType, start, end));
		return count != null && count > 0;
	}

	private Integer getIntegerResult(String query, ArrayList<Object> p) {
		ArrayList<Integer> found = new ArrayList<Integer>();
		select(query, p, rs -> found.add(Utils.resultSetGetInteger(rs, 1)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * Whether the invoice item was billed to the store on an invoice whose period overlaps start
	 * to end.
	 */
	public boolean invoiceItemExistForStoreForDateRange(Integer invoiceItemId, Integer storeId, DateTime start, DateTime end) {
		Integer count = getIntegerResult("select count(*) from hbInvoiceLineItem, hbInvoice where hbInvoice.id = hbInvoiceLineItem.pid and hbInvoiceLineItem.itemId = ? and hbInvoice.storeId = ? and hbInvoice.start <= ? and hbInvoice.end >= ?",
				params(invoiceItemId, storeId, HBInvoice.convertLocalDate(end), HBInvoice.convertLocalDate(start)));
		return count != null && count > 0;
	}

	/**
	 * The line items of an invoice or purchase order; the table says which.
	 */
	public LinkedList<HBLineItem> hbLineItemGet(String tableName, Integer parentId) {
		LinkedList<HBLineItem> items = new LinkedList<HBLineItem>();
		if (!HBInvoice.TABLE_NAME.equals(tableName) && !HBPurchaseOrder.TABLE_NAME.equals(tableName)) {
			LOGGER.error("Not a line item table: " + tableName);
			return items;
		}
		select("select * from " + tableName + " where pid = ? order by id", params(parentId), rs -> items.add(HBLineItem.createFromRS(rs, tableName)));
		return items;
	}

	/**
	 * The last invoice line the store was billed for this invoice item, or null when it never
	 * was.
	 */
	public HBLineItem hbLineItemGetForStore(Integer invoiceItemId, Integer storeId) {
		ArrayList<HBLineItem> found = new ArrayList<HBLineItem>();
		select("select hbInvoiceLineItem.* from hbInvoiceLineItem, hbInvoice where hbInvoice.id = hbInvoiceLineItem.pid and hbInvoiceLineItem.itemId = ? and hbInvoice.storeId = ? order by hbInvoiceLineItem.id desc limit 1",
				params(invoiceItemId, storeId), rs -> found.add(HBLineItem.createFromRS(rs, HBInvoice.TABLE_NAME)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * The item whose lookup string is exactly this, or null.
	 */
	public InvoiceItem invoiceItemGet(String lookupString) {
		ArrayList<InvoiceItem> found = new ArrayList<InvoiceItem>();
		select("select * from invoiceItem where lookupString = ? order by id limit 1", params(lookupString), rs -> found.add(invoiceItemGetFromRS(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * Items whose lookup string or description contains the search text (all when null),
	 * optionally only the active or inactive ones.
	 */
	public LinkedList<InvoiceItem> invoiceItemGet(String search, Boolean active) {
		LinkedList<InvoiceItem> items = new LinkedList<InvoiceItem>();
		String q = "select * from invoiceItem where id > -99999";
		ArrayList<Object> p = new ArrayList<Object>();
		if (search != null && search.length() > 0) {
			q += " and (lookupString like ? or customerDescription like ?)";
			p.add("%" + search + "%");
			p.add("%" + search + "%");
		}
		if (active != null) {
			q += " and active = ?";
			p.add(active);
		}
		q += " order by lookupString";
		select(q, p, rs -> items.add(invoiceItemGetFromRS(rs)));
		return items;
	}

	public InvoiceItem invoiceItemGetById(Integer invoiceItemId) {
		ArrayList<InvoiceItem> found = new ArrayList<InvoiceItem>();
		select("select * from invoiceItem where id = ?", params(invoiceItemId), rs -> found.add(invoiceItemGetFromRS(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * The discount in percent the store gets on this item, or null.
	 */
	public Double itemDiscountsGetForStoreForItem(int storeId, int invoiceItemId) {
		ArrayList<Double> found = new ArrayList<Double>();
		select("select discount from itemDiscounts where storeId = ? and invoiceItemId = ? order by id desc limit 1", params(storeId, invoiceItemId),
				rs -> found.add(Utils.resultSetGetDouble(rs, "discount")));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * What the store owes: its invoices plus its payments (stored as negative amounts, see
	 * DialogPaymentEdit), counting only invoices due by the date when one is given.
	 */
	public double hbBalanceGet(Integer storeId) {
		return hbBalanceGet(storeId, null);
	}

	public double hbBalanceGet(Integer storeId, DateTime dueBy) {
		String q = "select coalesce((select sum(total) from hbInvoice where storeId = ?" + (dueBy != null ? " and dueDateTime <= ?" : "") + "), 0)"
				+ " + coalesce((select sum(paymentAmount) from hbPayment where storeId = ?), 0) as balance";
		ArrayList<Object> p = params(storeId);
		if (dueBy != null) {
			p.add(HBInvoice.convertLocalDate(dueBy));
		}
		p.add(storeId);
		ArrayList<Double> found = new ArrayList<Double>();
		select(q, p, rs -> found.add(rs.getDouble("balance")));
		return found.size() > 0 ? found.get(0) : 0.0;
	}

	/**
	 * The year of the store's first invoice, or this year when it has none.
	 */
	public int storeGetFirstInvoiceYear(Integer storeId) {
		Integer year = getIntegerResult("select year(min(creationDate)) from hbInvoice where storeId = ?", storeId);
		return year == null ? new DateTime().getYear() : year;
	}

	private static HBPayment paymentsAdd(LinkedList<HBPayment> payments, ResultSet rs) throws SQLException {
		HBPayment payment = HBPayment.createFromResultSet(rs);
		payments.add(payment);
		return payment;
	}

	public HBPayment hbPaymentGetById(Integer hbPaymentId) {
		LinkedList<HBPayment> found = new LinkedList<HBPayment>();
		select("select * from hbPayment where id = ?", params(hbPaymentId), rs -> paymentsAdd(found, rs));
		return found.size() > 0 ? found.getFirst() : null;
	}

	public LinkedList<HBPayment> hbPaymentGet(Integer storeId) {
		return hbPaymentGet(null, storeId, null, null, false, false);
	}

	/**
	 * Payments, newest first, filtered by type, store, date range, those not yet cleared, and
	 * those no batch entry points to yet; null or false filters are left out.
	 */
	public LinkedList<HBPayment> hbPaymentGet(Integer paymentType, Integer storeId, DateTime start, DateTime end, boolean unclearedOnly, boolean notInABatchOnly) {
		LinkedList<HBPayment> payments = new LinkedList<HBPayment>();
		String q = "select * from hbPayment where id > -99999";
		ArrayList<Object> p = new ArrayList<Object>();
		if (paymentType != null) {
			q += " and paymentType = ?";
			p.add(paymentType);
		}
		if (storeId != null) {
			q += " and storeId = ?";
			p.add(storeId);
		}
		if (start != null) {
			q += " and dateTime >= ?";
			p.add(HBInvoice.convertLocalDate(start));
		}
		if (end != null) {
			q += " and dateTime <= ?";
			p.add(HBInvoice.convertLocalDate(end));
		}
		if (unclearedOnly) {
			q += " and clearedDate is null";
		}
		if (notInABatchOnly) {
			q += " and id not in (select hbPaymentId from hbPaymentBatchEntry where hbPaymentId is not null)";
		}
		q += " order by dateTime desc, id desc";
		select(q, p, rs -> paymentsAdd(payments, rs));
		return payments;
	}

	private static void batchesPut(LinkedHashMap<String, HBPaymentBatch> batches, ResultSet rs) throws SQLException {
		HBPaymentBatch batch = HBPaymentBatch.createFromResultSet(rs);
		batches.put(batch.getReference(), batch);
	}

	/**
	 * Batches settled in the date range (either end may be null), keyed by reference; clearedHidden
	 * leaves out the batches already cleared.
	 */
	public LinkedHashMap<String, HBPaymentBatch> hbPaymentBatchGetAll(DateTime start, DateTime end, boolean clearedHidden) {
		LinkedHashMap<String, HBPaymentBatch> batches = new LinkedHashMap<String, HBPaymentBatch>();
		String q = "select * from hbPaymentBatch where id > -99999";
		ArrayList<Object> p = new ArrayList<Object>();
		if (start != null) {
			q += " and dateSettled >= ?";
			p.add(start);
		}
		if (end != null) {
			q += " and dateSettled <= ?";
			p.add(end);
		}
		if (clearedHidden) {
			q += " and dateCleared is null";
		}
		q += " order by dateSettled, id";
		select(q, p, rs -> batchesPut(batches, rs));
		return batches;
	}

	public LinkedHashMap<String, HBPaymentBatch> hbPaymentBatchGetWithIds(ArrayList<Integer> ids) {
		LinkedHashMap<String, HBPaymentBatch> batches = new LinkedHashMap<String, HBPaymentBatch>();
		if (ids.size() > 0) {
			select("select * from hbPaymentBatch where id in (" + placeholders(ids.size()) + ") order by dateSettled, id", ids, rs -> batchesPut(batches, rs));
		}
		return batches;
	}

	/**
	 * Entries of a batch (of every batch when null), keyed by id; unmappedOnly keeps those not
	 * linked to a payment yet.
	 */
	public LinkedHashMap<Integer, HBPaymentBatchEntry> hbPaymentBatchEntryGetAll(Integer hbPaymentBatchId, boolean unmappedOnly) {
		LinkedHashMap<Integer, HBPaymentBatchEntry> entries = new LinkedHashMap<Integer, HBPaymentBatchEntry>();
		String q = "select * from hbPaymentBatchEntry where id > -99999";
		ArrayList<Object> p = new ArrayList<Object>();
		if (hbPaymentBatchId != null) {
			q += " and hbPaymentBatchId = ?";
			p.add(hbPaymentBatchId);
		}
		if (unmappedOnly) {
			q += " and hbPaymentId is null";
		}
		q += " order by id";
		select(q, p, rs -> {
			HBPaymentBatchEntry e = HBPaymentBatchEntry.createFromResultSet(rs);
			entries.put(e.getId(), e);
		});
		return entries;
	}

	public int hbPaymentBatchEntryCount(Integer hbPaymentBatchId, boolean unmappedOnly) {
		Integer count = getIntegerResult("select count(*) from hbPaymentBatchEntry where hbPaymentBatchId = ?" + (unmappedOnly ? " and hbPaymentId is null" : ""), hbPaymentBatchId);
		return count == null ? 0 : count;
	}

	/**
	 * The stores a name or email seen on a batch belongs to, keyed by that text in upper case.
	 */
	public HashMap<String, ArrayList<Integer>> hbPaymentBatchStoreMappings() {
		HashMap<String, ArrayList<Integer>> mappings = new HashMap<String, ArrayList<Integer>>();
		select("select mapping, storeId from hbPaymentStoreMappings order by id", null, rs -> {
			String mapping = rs.getString("mapping").toUpperCase();
			ArrayList<Integer> storeIds = mappings.get(mapping);
			if (storeIds == null) {
				storeIds = new ArrayList<Integer>();
				mappings.put(mapping, storeIds);
			}
			storeIds.add(rs.getInt("storeId"));
		});
		return mappings;
	}

	/**
	 * The store whose email address this is, or null.
	 */
	public Integer getStoreIdByEmail(String email) {
		return getIntegerResult("select min(id) from store where email = ?", params(email));
	}

	/**
	 * The store with this name, or null.
	 */
	public Integer getStoreIdByName(String name) {
		return getIntegerResult("select min(id) from store where name = ?", params(name));
	}

	/**
	 * Purchase orders that have no invoice yet, oldest first.
	 */
	public LinkedList<HBPurchaseOrder> hbPurchaseOrderGetNew() {
		LinkedList<HBPurchaseOrder> orders = new LinkedList<HBPurchaseOrder>();
		select("select * from hbPurchaseOrder where invoiceId is null order by dateTime, id", null, rs -> orders.add(purchaseOrderGetFromRS(rs)));
		for (HBPurchaseOrder order : orders) {
			order.setLineItems(hbLineItemGet(HBPurchaseOrder.TABLE_NAME, order.getId()));
		}
		return orders;
	}

	public LinkedList<HBPurchaseOrder> hbPurchaseOrderGetForStore(Integer storeId, boolean withoutInvoiceOnly) {
		LinkedList<HBPurchaseOrder> orders = new LinkedList<HBPurchaseOrder>();
		select("select * from hbPurchaseOrder where storeId = ?" + (withoutInvoiceOnly ? " and invoiceId is null" : "") + " order by dateTime desc, id desc", params(storeId),
				rs -> orders.add(purchaseOrderGetFromRS(rs)));
		return orders;
	}

	public Vendor vendorGet(Integer vendorId) {
		ArrayList<Vendor> found = new ArrayList<Vendor>();
		select("select * from vendor where id = ?", params(vendorId), rs -> found.add(new Vendor(Utils.resultSetGetInteger(rs, "id"), Utils.resultSetGetString(rs, "name"),
				Utils.resultSetGetLong(rs, "phone"), Utils.resultSetGetString(rs, "email"), Utils.resultSetGetString(rs, "contactName"),
				Utils.resultSetGetString(rs, "accountNumber"), rs.getBoolean("emailableOrder"))));
		return found.size() > 0 ? found.get(0) : null;
	}

	// ------------------------------------------------------------------------------------------
	// residuals
	// ------------------------------------------------------------------------------------------

	public ResidualAccount residualAccountGet(Integer residualAccountId) {
		ArrayList<ResidualAccount> found = new ArrayList<ResidualAccount>();
		select("select * from residAccount where id = ?", params(residualAccountId), rs -> found.add(ResidualAccount.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * Accounts filtered by stores, processor, account type and alias or account number (the text
	 * matches anywhere); null filters are left out.
	 */
	public LinkedList<ResidualAccount> residualAccountGet(Collection<Integer> storeIds, Integer processorId, Integer accountTypeId, String nameOrAccountNumber) {
		LinkedList<ResidualAccount> accounts = new LinkedList<ResidualAccount>();
		String q = "select * from residAccount where id > -99999";
		ArrayList<Object> p = new ArrayList<Object>();
		if (storeIds != null && storeIds.size() > 0) {
			q += " and storeId in (" + placeholders(storeIds.size()) + ")";
			p.addAll(storeIds);
		}
		if (processorId != null) {
			q += " and processorId = ?";
			p.add(processorId);
		}
		if (accountTypeId != null) {
			q += " and accountTypeId = ?";
			p.add(accountTypeId);
		}
		if (nameOrAccountNumber != null && nameOrAccountNumber.length() > 0) {
			q += " and (alias like ? or accountNumber like ?)";
			p.add("%" + nameOrAccountNumber + "%");
			p.add("%" + nameOrAccountNumber + "%");
		}
		q += " order by alias, id";
		select(q, p, rs -> accounts.add(ResidualAccount.createFromResultSet(rs)));
		return accounts;
	}

	/**
	 * The filter on the residuals' accounts: stores (null for all), processor and account type.
	 */
	private String residualAccountFilter(Collection<Integer> storeIds, Integer processorId, Integer accountTypeId, ArrayList<Object> p) {
		String q = "";
		if (storeIds != null || processorId != null || accountTypeId != null) {
			q += " and accountId in (select id from residAccount where id > -99999";
			if (storeIds != null) {
				if (storeIds.size() == 0) {
					q += " and 1 = 0";
				} else {
					q += " and storeId in (" + placeholders(storeIds.size()) + ")";
					p.addAll(storeIds);
				}
			}
			if (processorId != null) {
				q += " and processorId = ?";
				p.add(processorId);
			}
			if (accountTypeId != null) {
				q += " and accountTypeId = ?";
				p.add(accountTypeId);
			}
			q += ")";
		}
		return q;
	}

	/**
	 * The residuals paid out by a payment (every residual when the payment is null), for the
	 * accounts that pass the filter.
	 */
	public LinkedList<Residual> residualGetForPaymentId(Collection<Integer> storeIds, Integer processorId, Integer accountTypeId, Integer residualPaymentId) {
		LinkedList<Residual> residuals = new LinkedList<Residual>();
		ArrayList<Object> p = new ArrayList<Object>();
		String q = "select * from resid where id > -99999";
		if (residualPaymentId != null) {
			q += " and residualPaymentId = ?";
			p.add(residualPaymentId);
		}
		q += residualAccountFilter(storeIds, processorId, accountTypeId, p);
		q += " order by datetime, id";
		select(q, p, rs -> residuals.add(Residual.createFromResultSet(rs)));
		return residuals;
	}

	/**
	 * Residuals of an account (of all when null) that pass the filter; unassignedOnly keeps those
	 * no payment pays out yet.
	 */
	public LinkedList<Residual> residualGetUnassigned(Integer residualAccountId, Collection<Integer> storeIds, Integer processorId, Integer accountTypeId, boolean unassignedOnly) {
		LinkedList<Residual> residuals = new LinkedList<Residual>();
		ArrayList<Object> p = new ArrayList<Object>();
		String q = "select * from resid where id > -99999";
		if (residualAccountId != null) {
			q += " and accountId = ?";
			p.add(residualAccountId);
		}
		if (unassignedOnly) {
			q += " and residualPaymentId is null";
		}
		q += residualAccountFilter(storeIds, processorId, accountTypeId, p);
		q += " order by datetime, id";
		select(q, p, rs -> residuals.add(Residual.createFromResultSet(rs)));
		return residuals;
	}

	public LinkedList<Residual> residualGetForResidualAccountId(Integer residualAccountId) {
		return residualGetUnassigned(residualAccountId, null, null, null, false);
	}

	/**
	 * Payments of a processor (of all when null), newest first, keyed by id.
	 */
	public LinkedHashMap<Integer, ResidualPayment> residualPaymentGet(Integer processorId) {
		LinkedHashMap<Integer, ResidualPayment> payments = new LinkedHashMap<Integer, ResidualPayment>();
		String q = "select * from residPayment";
		ArrayList<Object> p = new ArrayList<Object>();
		if (processorId != null) {
			q += " where processorId = ?";
			p.add(processorId);
		}
		q += " order by depositDate desc, id desc";
		select(q, p, rs -> {
			ResidualPayment rp = ResidualPayment.createFromResultSet(rs);
			payments.put(rp.getId(), rp);
		});
		return payments;
	}

	/**
	 * The sum of the residuals a payment pays out.
	 */
	public double residualPaymentGetTotal(Integer residualPaymentId) {
		Double total = getDoubleResultZeroIfNull("select sum(myResidual) from resid where residualPaymentId = ?", residualPaymentId);
		return total == null ? 0.0 : total;
	}

	// ------------------------------------------------------------------------------------------
	// store statistics and backups
	// ------------------------------------------------------------------------------------------

	public LinkedHashMap<Integer, StoreStatDefinition> storeStatDefinitionsGet(boolean activeOnly) {
		LinkedHashMap<Integer, StoreStatDefinition> definitions = new LinkedHashMap<Integer, StoreStatDefinition>();
		select("select * from storestatdefinitions" + (activeOnly ? " where active = true" : "") + " order by id", null, rs -> {
			StoreStatDefinition ssd = StoreStatDefinition.createFromResultSet(rs);
			definitions.put(ssd.getId(), ssd);
		});
		return definitions;
	}

	/**
	 * The values recorded for one statistic, newest first.
	 */
	public ArrayList<StoreStats> storeStatGet(Integer storeStatDefinitionId) {
		ArrayList<StoreStats> stats = new ArrayList<StoreStats>();
		select("select * from storestat where statKey = ? order by dt desc, id desc", params(storeStatDefinitionId), rs -> stats.add(StoreStats.createFromResultSet(rs)));
		return stats;
	}

	/**
	 * The oldest backup the support team asked of this store that is not done yet, or null.
	 */
	public BackupRequest getBackupRequestForStore() {
		ArrayList<BackupRequest> found = new ArrayList<BackupRequest>();
		select("select * from backupRequest where storeId = ? and complete is null order by request, id limit 1", params(com.solvitor.smoke.pos.common.SmokeUtils.getStoreId()),
				rs -> found.add(BackupRequest.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	// ------------------------------------------------------------------------------------------
	// users shared by all stores
	// ------------------------------------------------------------------------------------------

	public HBUserGlobal userGet(Integer userId, int storeId) {
		ArrayList<HBUserGlobal> found = new ArrayList<HBUserGlobal>();
		select("select * from userglobal where id = ? and storeId = ?", params(userId, storeId), rs -> found.add(HBUserGlobal.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * The stored copy of this user, or null.
	 */
	public HBUserGlobal userGet(HBUserGlobal user) {
		if (user == null) {
			return null;
		}
		return userGet(user.getId(), user.getStoreId());
	}

	public boolean userExists(Integer storeId, Integer userId) {
		Integer count = getIntegerResult("select count(*) from userglobal where storeId = ? and id = ?", params(storeId, userId));
		return count != null && count > 0;
	}

	/**
	 * The users of a store keyed by id; accessLevelLeftOut (when not null) leaves out the users of
	 * that access level.
	 */
	public LinkedHashMap<Integer, HBUserGlobal> userGetAll(int storeId, boolean activeOnly, Integer accessLevelLeftOut) {
		LinkedHashMap<Integer, HBUserGlobal> users = new LinkedHashMap<Integer, HBUserGlobal>();
		String q = "select * from userglobal where storeId = ?";
		ArrayList<Object> p = params(storeId);
		if (activeOnly) {
			q += " and active = true";
		}
		if (accessLevelLeftOut != null) {
			q += " and accessLevel != ?";
			p.add(accessLevelLeftOut);
		}
		q += " order by firstname, lastname, id";
		select(q, p, rs -> {
			HBUserGlobal u = HBUserGlobal.createFromResultSet(rs);
			users.put(u.getId(), u);
		});
		return users;
	}

	/**
	 * The groups the default user preferences fall in, in their order.
	 */
	public LinkedHashMap<Integer, UserPreferenceGroup> userPreferenceGroupGet() {
		LinkedHashMap<Integer, UserPreferenceGroup> groups = new LinkedHashMap<Integer, UserPreferenceGroup>();
		select("select * from userPreferenceGroup order by orderIndex, id", null, rs -> {
			UserPreferenceGroup g = new UserPreferenceGroup(Utils.resultSetGetInteger(rs, "id"), Utils.resultSetGetString(rs, "name"),
					Utils.resultSetGetString(rs, "description"), Utils.resultSetGetInteger(rs, "orderIndex"));
			groups.put(g.getId(), g);
		});
		return groups;
	}

	// ------------------------------------------------------------------------------------------
	// messages between stores and support
	// ------------------------------------------------------------------------------------------

	public int getUnreadMessageCount(HBUserGlobal user) {
		Integer count = getIntegerResult("select count(*) from messagerecipient where userId = ? and storeId = ? and isRead = false", params(user.getId(), user.getStoreId()));
		return count == null ? 0 : count;
	}

	/**
	 * The filter on the threads a user receives messages in: only unread, only flagged, archived
	 * or not, messages sent in the date range, and the reference type of the thread (null: all).
	 */
	private String threadFilter(HBUserGlobal user, boolean unreadOnly, boolean flaggedOnly, boolean showArchived, DateTime start, DateTime end, Integer referenceIdType,
			ArrayList<Object> p) {
		String q = " from messagethreads where id in (select message.threadId from message, messagerecipient where messagerecipient.messageid = message.id"
				+ " and messagerecipient.userId = ? and messagerecipient.storeId = ?";
		p.add(user.getId());
		p.add(user.getStoreId());
		if (unreadOnly) {
			q += " and messagerecipient.isRead = false";
		}
		if (flaggedOnly) {
			q += " and messagerecipient.isFlagged = true";
		}
		if (!showArchived) {
			q += " and messagerecipient.isArchived = false";
		}
		if (start != null) {
			q += " and message.datetime >= ?";
			p.add(start);
		}
		if (end != null) {
			q += " and message.datetime <= ?";
			p.add(end);
		}
		q += ")";
		if (referenceIdType != null) {
			q += " and id in (select threadId from message where coalesce(referenceIdType, 0) = ?)";
			p.add(referenceIdType);
		}
		return q;
	}

	public int getThreadCountForUser(HBUserGlobal user, boolean unreadOnly, boolean flaggedOnly, boolean showArchived, DateTime start, DateTime end, Integer referenceIdType) {
		ArrayList<Object> p = new ArrayList<Object>();
		Integer count = getIntegerResult("select count(*)" + threadFilter(user, unreadOnly, flaggedOnly, showArchived, start, end, referenceIdType, p), p);
		return count == null ? 0 : count;
	}

	/**
	 * The user's threads, latest message first, each with the user's view of its messages.
	 */
	public LinkedList<MessageThread> getThreadsForUser(HBUserGlobal user, boolean unreadOnly, boolean flaggedOnly, boolean showArchived, DateTime start, DateTime end,
			Integer referenceIdType) {
		LinkedList<MessageThread> threads = new LinkedList<MessageThread>();
		ArrayList<Object> p = new ArrayList<Object>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		select("select id" + threadFilter(user, unreadOnly, flaggedOnly, showArchived, start, end, referenceIdType, p)
				+ " order by (select max(datetime) from message where message.threadId = messagethreads.id) desc", p, rs -> ids.add(rs.getInt("id")));
		for (Integer id : ids) {
			MessageThread mt = loadThread(user, id);
			if (mt != null) {
				threads.add(mt);
			}
		}
		return threads;
	}

	/**
	 * A thread with its recipients and the user's view of its messages, or null.
	 */
	public MessageThread loadThread(HBUserGlobal user, Integer threadId) {
		ArrayList<MessageThread> found = new ArrayList<MessageThread>();
		LinkedHashMap<String, HBUserGlobal> recipients = new LinkedHashMap<String, HBUserGlobal>();
		select("select distinct messagerecipient.userId, messagerecipient.storeId from messagerecipient, message where messagerecipient.messageid = message.id and message.threadId = ?",
				params(threadId), rs -> {
					HBUserGlobal u = new HBUserGlobal(rs.getInt("userId"), rs.getInt("storeId"));
					recipients.put(u.getKey(), u);
				});
		select("select * from messagethreads where id = ?", params(threadId), rs -> found.add(new MessageThread(rs.getInt("id"), Utils.resultSetGetString(rs, "subject"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime"), recipients, false, false)));
		if (found.size() == 0) {
			return null;
		}
		MessageThread mt = found.get(0);
		for (MessageInternal m : getMessagesForThread(user, threadId).values()) {
			mt.addMessage(m);
		}
		return mt;
	}

	/**
	 * The messages of a thread in the order sent, each read, flagged and archived as the user
	 * left it, keyed by id.
	 */
	public LinkedHashMap<Integer, MessageInternal> getMessagesForThread(HBUserGlobal user, Integer threadId) {
		LinkedHashMap<Integer, MessageInternal> messages = new LinkedHashMap<Integer, MessageInternal>();
		LinkedHashMap<Integer, LinkedHashMap<String, HBUserGlobal>> toUsers = new LinkedHashMap<Integer, LinkedHashMap<String, HBUserGlobal>>();
		select("select messagerecipient.messageid, messagerecipient.userId, messagerecipient.storeId from messagerecipient, message where messagerecipient.messageid = message.id and message.threadId = ? order by messagerecipient.id",
				params(threadId), rs -> {
					LinkedHashMap<String, HBUserGlobal> to = toUsers.get(rs.getInt("messageid"));
					if (to == null) {
						to = new LinkedHashMap<String, HBUserGlobal>();
						toUsers.put(rs.getInt("messageid"), to);
					}
					HBUserGlobal u = new HBUserGlobal(rs.getInt("userId"), rs.getInt("storeId"));
					to.put(u.getKey(), u);
				});
		select("select message.*, messagethreads.subject, messagerecipient.isRead, messagerecipient.isFlagged, messagerecipient.isArchived from message"
				+ " join messagethreads on messagethreads.id = message.threadId"
				+ " left join messagerecipient on messagerecipient.messageid = message.id and messagerecipient.userId = ? and messagerecipient.storeId = ?"
				+ " where message.threadId = ? order by message.datetime, message.id", params(user.getId(), user.getStoreId(), threadId), rs -> {
					int id = rs.getInt("id");
					LinkedHashMap<String, HBUserGlobal> to = toUsers.get(id);
					if (to == null) {
						to = new LinkedHashMap<String, HBUserGlobal>();
					}
					// A message the user sent and is no recipient of counts as read.
					Boolean isRead = Utils.resultSetGetBoolean(rs, "isRead");
					MessageInternal m = new MessageInternal(id, rs.getInt("threadId"), Utils.resultSetGetDateTimeFromTimestamp(rs, "datetime"), to,
							Utils.resultSetGetString(rs, "subject"), Utils.resultSetGetString(rs, "text"), new HBUserGlobal(rs.getInt("fromUserId"), rs.getInt("fromStoreId")),
							isRead == null || isRead, rs.getBoolean("isFlagged"), rs.getBoolean("isArchived"), Utils.resultSetGetInteger(rs, "referenceIdType"),
							Utils.resultSetGetInteger(rs, "referenceId"));
					messages.put(id, m);
				});
		return messages;
	}

	/**
	 * Adds the user as a recipient of the message.
	 */
	public void messageRecipientInsert(Integer messageId, HBUserGlobal user, boolean isRead, boolean isFlagged) {
		update("insert into messagerecipient (messageid, userId, storeId, isRead, isFlagged, isArchived, readDateTime) values (?, ?, ?, ?, ?, false, ?)", messageId, user.getId(),
				user.getStoreId(), isRead, isFlagged, isRead ? new DateTime() : null);
	}

	/**
	 * Marks the message read or unread for the user; the time it was read is kept for the read
	 * receipts.
	 */
	public void setMessageRead(Integer messageId, HBUserGlobal user, boolean isRead) {
		update("update messagerecipient set isRead = ?, readDateTime = ? where messageid = ? and userId = ? and storeId = ?", isRead, isRead ? new DateTime() : null, messageId,
				user.getId(), user.getStoreId());
	}

	/**
	 * Who received the message and who has read it.
	 */
	public ReadReceiptCount readReceiptsGet(Integer messageId, HBUserGlobal fromUser) {
		LinkedList<ReadReceipt> receipts = new LinkedList<ReadReceipt>();
		select("select * from messagerecipient where messageid = ? order by id", params(messageId), rs -> receipts.add(new ReadReceipt(rs.getInt("id"), rs.getInt("messageid"),
				rs.getBoolean("isRead") ? Utils.resultSetGetDateTimeFromTimestamp(rs, "readDateTime") : null, new HBUserGlobal(rs.getInt("userId"), rs.getInt("storeId")))));
		return new ReadReceiptCount(fromUser, receipts);
	}

	/**
	 * Removes a message with its recipients.
	 */
	public void messageRemove(MessageInternal message) {
		update("delete from messagerecipient where messageid = ?", message.getId());
		update("delete from message where id = ?", message.getId());
	}

	/**
	 * Archives or restores a thread for this user.
	 */
	public void threadArchive(boolean archive, HBUser user, Integer threadId) {
		update("update messagerecipient set isArchived = ? where userId = ? and storeId = ? and messageid in (select id from message where threadId = ?)", archive, user.getId(),
				user.getStoreId(), threadId);
	}

	/**
	 * A reply brings the thread back into every recipient's inbox.
	 */
	public void unarchiveThreadForAllDueToAReply(Integer threadId) {
		update("update messagerecipient set isArchived = false where messageid in (select id from message where threadId = ?)", threadId);
	}

	// ------------------------------------------------------------------------------------------
	// master catalogue
	// ------------------------------------------------------------------------------------------

	private static void brandsPut(LinkedHashMap<Integer, MasterBrand> brands, ResultSet rs) throws SQLException {
		MasterBrand mb = MasterBrand.createFromResultSet(rs);
		brands.put(mb.getId(), mb);
	}

	public MasterBrand api_masterBrandGetById(Integer masterBrandId) {
		LinkedHashMap<Integer, MasterBrand> brands = new LinkedHashMap<Integer, MasterBrand>();
		select("select * from masterBrand where id = ?", params(masterBrandId), rs -> brandsPut(brands, rs));
		return brands.size() > 0 ? brands.values().iterator().next() : null;
	}

	public MasterBrand api_masterBrandGetByLookupName(String lookupName) {
		LinkedHashMap<Integer, MasterBrand> brands = new LinkedHashMap<Integer, MasterBrand>();
		select("select * from masterBrand where lookupName = ? order by id limit 1", params(lookupName), rs -> brandsPut(brands, rs));
		return brands.size() > 0 ? brands.values().iterator().next() : null;
	}

	public LinkedHashMap<Integer, MasterBrand> api_masterBrandGetAll(boolean availableOnly) {
		LinkedHashMap<Integer, MasterBrand> brands = new LinkedHashMap<Integer, MasterBrand>();
		select("select * from masterBrand" + (availableOnly ? " where available = true" : "") + " order by brandName", null, rs -> brandsPut(brands, rs));
		return brands;
	}

	/**
	 * Every brand keyed by its lookup name.
	 */
	public HashMap<String, MasterBrand> api_masterBrandGetAllLookupName() {
		HashMap<String, MasterBrand> brands = new HashMap<String, MasterBrand>();
		select("select * from masterBrand where lookupName is not null", null, rs -> {
			MasterBrand mb = MasterBrand.createFromResultSet(rs);
			brands.put(rs.getString("lookupName"), mb);
		});
		return brands;
	}

	/**
	 * Brands whose brandName or lookupName (the field) equals the value, or contains it when not
	 * exact; availableOnly keeps the available brands.
	 */
	public LinkedHashMap<Integer, MasterBrand> api_masterBrandGetAllX(String field, String value, boolean exactMatch, boolean availableOnly) {
		LinkedHashMap<Integer, MasterBrand> brands = new LinkedHashMap<Integer, MasterBrand>();
		if (!"brandName".equals(field) && !"lookupName".equals(field)) {
			LOGGER.error("Not a brand field: " + field);
			return brands;
		}
		// no value: every brand
		String q = "select * from masterBrand where " + (value == null ? "id > 0" : field + (exactMatch ? " = ?" : " like ?"));
		ArrayList<Object> p = value == null ? params() : params(exactMatch ? value : "%" + value + "%");
		if (availableOnly) {
			q += " and available = true";
		}
		q += " order by brandName";
		select(q, p, rs -> brandsPut(brands, rs));
		return brands;
	}

	/**
	 * The filter of the catalogue browser: a brand, available items, a text found in the name,
	 * SKU or barcodes, and a set of item ids.
	 */
	private String masterItemFilter(Integer brandId, boolean availableOnly, String search, HashSet<Integer> masterItemIds, ArrayList<Object> p) {
		String q = " from masterItem where id > -99999";
		if (brandId != null) {
			q += " and brandId = ?";
			p.add(brandId);
		}
		if (availableOnly) {
			q += " and available = true";
		}
		if (search != null && search.length() > 0) {
			for (String term : search.split(" ")) {
				if (term.length() > 0) {
					q += " and concat_ws(' ', name, manfSku, manfBarcode, manfBarcodeSingle, lookupId) like ?";
					p.add("%" + term + "%");
				}
			}
		}
		if (masterItemIds != null) {
			if (masterItemIds.size() == 0) {
				q += " and 1 = 0";
			} else {
				q += " and id in (" + placeholders(masterItemIds.size()) + ")";
				p.addAll(masterItemIds);
			}
		}
		return q;
	}

	public LinkedHashMap<Integer, MasterItem> masterItemGet(Integer brandId, boolean availableOnly, String search, HashSet<Integer> masterItemIds) {
		LinkedHashMap<Integer, MasterItem> items = new LinkedHashMap<Integer, MasterItem>();
		ArrayList<Object> p = new ArrayList<Object>();
		select("select *" + masterItemFilter(brandId, availableOnly, search, masterItemIds, p) + " order by name, id", p, rs -> {
			MasterItem mi = MasterItem.createFromResultSet(rs);
			items.put(mi.getId(), mi);
		});
		return items;
	}

	public Integer searchItemsGetCountOnly(boolean availableOnly, String search, Integer brandId, HashSet<Integer> masterItemIds) {
		ArrayList<Object> p = new ArrayList<Object>();
		return getIntegerResult("select count(*)" + masterItemFilter(brandId, availableOnly, search, masterItemIds, p), p);
	}

	public MasterItem masterItemGetById(Integer masterItemId) {
		ArrayList<MasterItem> found = new ArrayList<MasterItem>();
		select("select * from masterItem where id = ?", params(masterItemId), rs -> found.add(MasterItem.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	public MasterItem masterItemGetByLookupId(Integer lookupId) {
		ArrayList<MasterItem> found = new ArrayList<MasterItem>();
		select("select * from masterItem where lookupId = ? order by id limit 1", params(lookupId), rs -> found.add(MasterItem.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	public Integer masterItemIdGetByLookupId(Integer lookupId) {
		return getIntegerResult("select min(id) from masterItem where lookupId = ?", lookupId);
	}

	public int masterItemGetCount(Integer masterBrandId) {
		Integer count = getIntegerResult("select count(*) from masterItem where brandId = ?", masterBrandId);
		return count == null ? 0 : count;
	}

	/**
	 * Items that share the manufacturer's SKU or one of the barcodes given; null values are not
	 * looked for.
	 */
	public LinkedList<MasterItem> masterItemLookup(String manfSku, Long manfBarcode, Long manfBarcodeSingle) {
		LinkedList<MasterItem> items = new LinkedList<MasterItem>();
		ArrayList<String> or = new ArrayList<String>();
		ArrayList<Object> p = new ArrayList<Object>();
		if (manfSku != null && manfSku.length() > 0) {
			or.add("manfSku = ?");
			p.add(manfSku);
		}
		if (manfBarcode != null) {
			or.add("manfBarcode = ?");
			or.add("manfBarcodeSingle = ?");
			p.add(manfBarcode);
			p.add(manfBarcode);
		}
		if (manfBarcodeSingle != null) {
			or.add("manfBarcode = ?");
			or.add("manfBarcodeSingle = ?");
			p.add(manfBarcodeSingle);
			p.add(manfBarcodeSingle);
		}
		if (or.size() > 0) {
			select("select * from masterItem where " + String.join(" or ", or) + " order by id", p, rs -> items.add(MasterItem.createFromResultSet(rs)));
		}
		return items;
	}

	/**
	 * The meta data of an item keyed by meta data id.
	 */
	public LinkedHashMap<Integer, MasterItemMetaData> masterItemMetaDataGet(Integer masterItemId) {
		LinkedHashMap<Integer, MasterItemMetaData> metaData = new LinkedHashMap<Integer, MasterItemMetaData>();
		select("select * from masterItemMetaData where itemId = ? order by metaDataId, id", params(masterItemId), rs -> {
			MasterItemMetaData mimd = MasterItemMetaData.createFromResultSet(rs);
			metaData.put(rs.getInt("metaDataId"), mimd);
		});
		return metaData;
	}

	/**
	 * Suggestions filtered by value key, store, item, user, a set of items and whether handled
	 * yet. For one item they are keyed by their value key (one per key, the latest reported
	 * wins); otherwise by id.
	 */
	public LinkedHashMap<Integer, MasterItemSuggestion> masterItemSuggestionGetKeyAsKey2(Integer valueKey, Integer storeId, Integer masterItemId, Integer userId,
			HashSet<Integer> masterItemIds, boolean unhandledOnly) {
		LinkedHashMap<Integer, MasterItemSuggestion> suggestions = new LinkedHashMap<Integer, MasterItemSuggestion>();
		String q = "select * from masterItemSuggestion where id > -99999";
		ArrayList<Object> p = new ArrayList<Object>();
		if (valueKey != null) {
			q += " and valueKey = ?";
			p.add(valueKey);
		}
		if (storeId != null) {
			q += " and storeId = ?";
			p.add(storeId);
		}
		if (masterItemId != null) {
			q += " and masterItemId = ?";
			p.add(masterItemId);
		}
		if (userId != null) {
			q += " and userId = ?";
			p.add(userId);
		}
		if (masterItemIds != null) {
			if (masterItemIds.size() == 0) {
				q += " and 1 = 0";
			} else {
				q += " and masterItemId in (" + placeholders(masterItemIds.size()) + ")";
				p.addAll(masterItemIds);
			}
		}
		if (unhandledOnly) {
			q += " and handled = false";
		}
		q += " order by masterItemId, valueKey, lastReported, id";
		select(q, p, rs -> {
			MasterItemSuggestion mis = MasterItemSuggestion.createFromResultSet(rs);
			suggestions.put(masterItemId != null ? rs.getInt("valueKey") : mis.getId(), mis);
		});
		return suggestions;
	}

	/**
	 * The store's brand ids that take part in the manufacturer's retail program.
	 */
	public LinkedHashSet<Integer> getDrewEstateBrands() {
		LinkedHashSet<Integer> brands = new LinkedHashSet<Integer>();
		select("select brandId from drewEstateBrands where storeId = ? order by id", params(com.solvitor.smoke.pos.common.SmokeUtils.getStoreId()), rs -> brands.add(rs.getInt("brandId")));
		return brands;
	}

	public void addDrewEstateBrand(Integer brandId) {
		Integer storeId = com.solvitor.smoke.pos.common.SmokeUtils.getStoreId();
		update("insert into drewEstateBrands (storeId, brandId) select ?, ? from dual where not exists (select id from drewEstateBrands where storeId = ? and brandId = ?)", storeId, brandId,
				storeId, brandId);
	}

	/**
	 * The store's item ids in the manufacturer's retail program.
	 */
	public HashSet<Integer> getDrewEstateDDRPItems() {
		HashSet<Integer> items = new HashSet<Integer>();
		select("select itemId from drewEstateDDRPItems where storeId = ?", params(com.solvitor.smoke.pos.common.SmokeUtils.getStoreId()), rs -> items.add(rs.getInt("itemId")));
		return items;
	}

	public void addDrewEstateDDRPItem(int itemId) {
		Integer storeId = com.solvitor.smoke.pos.common.SmokeUtils.getStoreId();
		update("insert into drewEstateDDRPItems (storeId, itemId) select ?, ? from dual where not exists (select id from drewEstateDDRPItems where storeId = ? and itemId = ?)", storeId, itemId,
				storeId, itemId);
	}

	public void removeDrewEstateDDRPItem(int itemId) {
		update("delete from drewEstateDDRPItems where storeId = ? and itemId = ?", com.solvitor.smoke.pos.common.SmokeUtils.getStoreId(), itemId);
	}

	// ------------------------------------------------------------------------------------------
	// SMS
	// ------------------------------------------------------------------------------------------

	/**
	 * The SMS status of a store, or null.
	 */
	public SmsStoreStatus smsStoreStatusGetById(Integer storeId) {
		ArrayList<SmsStoreStatus> found = new ArrayList<SmsStoreStatus>();
		select("select * from smsStoreStatus where storeId = ? order by id limit 1", params(storeId), rs -> found.add(SmsStoreStatus.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * Every store's SMS status keyed by store id; the filter (when not null) keeps the stores whose
	 * registration is or is not complete.
	 */
	public HashMap<Integer, SmsStoreStatus> smsStoreStatusGetAll(Boolean registrationComplete) {
		HashMap<Integer, SmsStoreStatus> statuses = new LinkedHashMap<Integer, SmsStoreStatus>();
		String q = "select * from smsStoreStatus";
		ArrayList<Object> p = new ArrayList<Object>();
		if (registrationComplete != null) {
			q += " where coalesce(bwRegistrationComplete, false) = ?";
			p.add(registrationComplete);
		}
		q += " order by storeName, storeId";
		select(q, p, rs -> {
			SmsStoreStatus sss = SmsStoreStatus.createFromResultSet(rs);
			statuses.put(rs.getInt("storeId"), sss);
		});
		return statuses;
	}

	public SmsRegisteredStore smsRegisteredStoreGetById(Integer storeId) {
		ArrayList<SmsRegisteredStore> found = new ArrayList<SmsRegisteredStore>();
		select("select * from smsRegisteredStore where storeId = ? order by id limit 1", params(storeId), rs -> found.add(SmsRegisteredStore.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * The registered stores keyed by store id; the filter (when not null) keeps the stores whose
	 * number is or is not linked.
	 */
	public HashMap<Integer, SmsRegisteredStore> smsRegisteredStoreGetAll(Boolean numberLinked) {
		HashMap<Integer, SmsRegisteredStore> stores = new LinkedHashMap<Integer, SmsRegisteredStore>();
		String q = "select * from smsRegisteredStore";
		ArrayList<Object> p = new ArrayList<Object>();
		if (numberLinked != null) {
			q += " where coalesce(numberLinked, false) = ?";
			p.add(numberLinked);
		}
		q += " order by storeName, storeId";
		select(q, p, rs -> {
			SmsRegisteredStore srs = SmsRegisteredStore.createFromResultSet(rs);
			stores.put(rs.getInt("storeId"), srs);
		});
		return stores;
	}

	public LinkedList<SmsRegisteredStoreIpAddress> smsRegisteredStoreIpAddressGet(Integer smsRegisteredStoreId) {
		LinkedList<SmsRegisteredStoreIpAddress> addresses = new LinkedList<SmsRegisteredStoreIpAddress>();
		select("select * from smsRegisteredStoreIpAddress where smsRegisteredStoreId = ? order by id", params(smsRegisteredStoreId),
				rs -> addresses.add(SmsRegisteredStoreIpAddress.createFromResultSet(rs)));
		return addresses;
	}

	public SmsRegisteredStoreIpAddress smsRegisteredStoreIpAddressGet(Integer smsRegisteredStoreId, String ipAddress) {
		ArrayList<SmsRegisteredStoreIpAddress> found = new ArrayList<SmsRegisteredStoreIpAddress>();
		select("select * from smsRegisteredStoreIpAddress where smsRegisteredStoreId = ? and ipAddress = ? order by id limit 1", params(smsRegisteredStoreId, ipAddress),
				rs -> found.add(SmsRegisteredStoreIpAddress.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * Billable message segments of one type (1 SMS, 2 MMS) and direction that the store sent or
	 * received in the month, from the month's detail records.
	 */
	public int smsNeedingBilled(int year, int month, Integer storeId, int type, String direction) {
		Integer count = getIntegerResult("select coalesce(sum(coalesce(smsMDRDetails.messageSegments, 1)), 0) from smsMDRDetails, smsMDR where smsMDR.id = smsMDRDetails.smsMDRId"
				+ " and smsMDR.year = ? and smsMDR.month = ? and smsMDRDetails.storeId = ? and smsMDRDetails.type = ? and smsMDRDetails.direction = ? and smsMDRDetails.billable = true",
				params(year, month, storeId, type, direction));
		return count == null ? 0 : count;
	}

	public SmsMDR smsMDRGet(int smsMDRId) {
		ArrayList<SmsMDR> found = new ArrayList<SmsMDR>();
		select("select * from smsMDR where id = ?", params(smsMDRId), rs -> found.add(SmsMDR.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * The message detail record of a month, or null.
	 */
	public SmsMDR smsMDRGet(int year, int month) {
		ArrayList<SmsMDR> found = new ArrayList<SmsMDR>();
		select("select * from smsMDR where year = ? and month = ? order by id desc limit 1", params(year, month), rs -> found.add(SmsMDR.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * The message ids already stored for a detail record.
	 */
	public HashSet<String> getMDRDetailsMessageIds(Integer smsMDRId) {
		HashSet<String> ids = new HashSet<String>();
		select("select messageId from smsMDRDetails where smsMDRId = ?", params(smsMDRId), rs -> ids.add(rs.getString("messageId")));
		return ids;
	}

	/**
	 * The store of each messaging location id.
	 */
	public HashMap<Integer, Integer> locationIdToStoreIdMap() {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		select("select bwLocationId, storeId from smsStoreStatus where bwLocationId is not null", null, rs -> map.put(rs.getInt("bwLocationId"), rs.getInt("storeId")));
		return map;
	}

	/**
	 * Addresses that system text messages are not sent to.
	 */
	public HashSet<String> getBlockedEmailsForSystemSms() {
		HashSet<String> emails = new HashSet<String>();
		select("select email from blockedEmailsForSystemSms", null, rs -> emails.add(rs.getString("email")));
		return emails;
	}

	// ------------------------------------------------------------------------------------------
	// CRM and contacts
	// ------------------------------------------------------------------------------------------

	private static void leadStoresPut(LinkedHashMap<Integer, CRMLeadStore> stores, ResultSet rs) throws SQLException {
		CRMLeadStore s = CRMLeadStore.createFromResultSet(rs);
		stores.put(s.getId(), s);
	}

	/**
	 * Lead stores filtered by active, the three statuses, priorities and discovery methods (each a
	 * set of ids), a text (found anywhere when partialMatch, else equal; in the name only or also
	 * in city, state and notes) and an open task due by a date; null filters are left out.
	 */
	public LinkedHashMap<Integer, CRMLeadStore> crmLeadStoreGet(boolean activeOnly, Collection<Integer> status1, Collection<Integer> status2, Collection<Integer> status3,
			Collection<Integer> priorities, Collection<Integer> discoveryMethods, String search, boolean partialMatch, boolean nameOnly, DateTime taskDatesBeforeThisDate) {
		LinkedHashMap<Integer, CRMLeadStore> stores = new LinkedHashMap<Integer, CRMLeadStore>();
		String q = "select * from crmLeadStore where id > -99999";
		ArrayList<Object> p = new ArrayList<Object>();
		if (activeOnly) {
			q += " and active = true";
		}
		String[] columns = { "status1", "status2", "status3", "priority", "discoveryMethod" };
		ArrayList<Collection<Integer>> values = new ArrayList<Collection<Integer>>();
		values.add(status1);
		values.add(status2);
		values.add(status3);
		values.add(priorities);
		values.add(discoveryMethods);
		for (int i = 0; i < columns.length; i++) {
			if (values.get(i) != null && values.get(i).size() > 0) {
				q += " and " + columns[i] + " in (" + placeholders(values.get(i).size()) + ")";
				p.addAll(values.get(i));
			}
		}
		if (taskDatesBeforeThisDate != null) {
			q += " and id in (select crmLeadStoreId from crmTask where coalesce(complete, false) = false and taskDate <= ?)";
			p.add(taskDatesBeforeThisDate);
		}
		if (search != null && search.length() > 0) {
			String value = partialMatch ? "%" + search + "%" : search;
			String op = partialMatch ? " like ?" : " = ?";
			if (nameOnly) {
				q += " and storeName" + op;
				p.add(value);
			} else {
				q += " and (storeName" + op + " or city" + op + " or state" + op + " or notes" + op + ")";
				p.add(value);
				p.add(value);
				p.add(value);
				p.add(value);
			}
		}
		q += " order by storeName, id";
		select(q, p, rs -> leadStoresPut(stores, rs));
		return stores;
	}

	public CRMLeadStore crmLeadStoreGetById(Integer crmLeadStoreId) {
		LinkedHashMap<Integer, CRMLeadStore> stores = new LinkedHashMap<Integer, CRMLeadStore>();
		select("select * from crmLeadStore where id = ?", params(crmLeadStoreId), rs -> leadStoresPut(stores, rs));
		return stores.size() > 0 ? stores.values().iterator().next() : null;
	}

	/**
	 * The lead linked to a store of the program, or null.
	 */
	public CRMLeadStore crmLeadStoreGetByStoreId(Integer storeId) {
		LinkedHashMap<Integer, CRMLeadStore> stores = new LinkedHashMap<Integer, CRMLeadStore>();
		select("select * from crmLeadStore where storeId = ? order by id limit 1", params(storeId), rs -> leadStoresPut(stores, rs));
		return stores.size() > 0 ? stores.values().iterator().next() : null;
	}

	/**
	 * Lead stores that use this status.
	 */
	public LinkedHashMap<Integer, CRMLeadStore> crmLeadStoreUsingStatus(Integer id) {
		LinkedHashMap<Integer, CRMLeadStore> stores = new LinkedHashMap<Integer, CRMLeadStore>();
		select("select * from crmLeadStore where status1 = ? or status2 = ? or status3 = ? order by storeName, id",
				params(id, id, id), rs -> leadStoresPut(stores, rs));
		return stores;
	}

	/**
	 * Lead stores filed under this previous company.
	 */
	public LinkedHashMap<Integer, CRMLeadStore> crmLeadStoreUsingPreviousCompany(Integer id) {
		LinkedHashMap<Integer, CRMLeadStore> stores = new LinkedHashMap<Integer, CRMLeadStore>();
		select("select * from crmLeadStore where previousCompany = ? order by storeName, id", params(id), rs -> leadStoresPut(stores, rs));
		return stores;
	}

	/**
	 * Lead stores filed under this discovery method.
	 */
	public LinkedHashMap<Integer, CRMLeadStore> crmLeadStoreUsingDiscoveryMethod(Integer id) {
		LinkedHashMap<Integer, CRMLeadStore> stores = new LinkedHashMap<Integer, CRMLeadStore>();
		select("select * from crmLeadStore where discoveryMethod = ? order by storeName, id", params(id), rs -> leadStoresPut(stores, rs));
		return stores;
	}

	/**
	 * Contacts of a lead store (of all when null) keyed by id, or by lead store id when only the
	 * default contacts are asked for.
	 */
	public LinkedHashMap<Integer, CRMLeadStoreContact> crmLeadStoreContactGet(Integer crmLeadStoreId, boolean activeOnly, boolean defaultOnly) {
		LinkedHashMap<Integer, CRMLeadStoreContact> contacts = new LinkedHashMap<Integer, CRMLeadStoreContact>();
		String q = "select * from crmLeadStoreContact where id > -99999";
		ArrayList<Object> p = new ArrayList<Object>();
		if (crmLeadStoreId != null) {
			q += " and crmLeadStoreId = ?";
			p.add(crmLeadStoreId);
		}
		if (activeOnly) {
			q += " and coalesce(active, true) = true";
		}
		if (defaultOnly) {
			q += " and defaultContact = true";
		}
		q += " order by lastName, firstName, id";
		select(q, p, rs -> {
			CRMLeadStoreContact c = CRMLeadStoreContact.createFromResultSet(rs);
			contacts.put(defaultOnly ? rs.getInt("crmLeadStoreId") : c.getId(), c);
		});
		return contacts;
	}

	public CRMLeadStoreContact crmLeadStoreContactGet(Integer crmLeadStoreContactId) {
		ArrayList<CRMLeadStoreContact> found = new ArrayList<CRMLeadStoreContact>();
		select("select * from crmLeadStoreContact where id = ?", params(crmLeadStoreContactId), rs -> found.add(CRMLeadStoreContact.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * Makes the contact the default one of its lead store.
	 */
	public void crmLeadStoreContactSetDefault(CRMLeadStoreContact contact) {
		update("update crmLeadStoreContact set defaultContact = (id = ?) where crmLeadStoreId = (select crmLeadStoreId from (select crmLeadStoreId from crmLeadStoreContact where id = ?) c)",
				contact.getId(), contact.getId());
	}

	private static final int LEVEL_ANY = -1;

	private LinkedHashMap<Integer, CRMStatus> crmStatusGet(String table, int level, boolean activeOnly) {
		LinkedHashMap<Integer, CRMStatus> statuses = new LinkedHashMap<Integer, CRMStatus>();
		String q = "select * from " + table + " where id > -99999";
		ArrayList<Object> p = new ArrayList<Object>();
		if (level != LEVEL_ANY) {
			q += " and level = ?";
			p.add(level);
		}
		if (activeOnly) {
			q += " and coalesce(active, true) = true";
		}
		q += " order by displayOrder, name";
		select(q, p, rs -> {
			CRMStatus s = CRMStatus.createFromResultSet(rs);
			statuses.put(s.getId(), s);
		});
		return statuses;
	}

	/**
	 * The statuses of one of the three levels, in display order.
	 */
	public LinkedHashMap<Integer, CRMStatus> crmStatusGet(int level, boolean activeOnly) {
		return crmStatusGet("crmStatus", level, activeOnly);
	}

	/**
	 * Makes the status the default one of its level.
	 */
	public void crmStatusSetDefault(CRMStatus status) {
		update("update crmStatus set defaultOption = (id = ?) where level = (select level from (select level from crmStatus where id = ?) s)", status.getId(), status.getId());
	}

	public LinkedHashMap<Integer, CRMDiscoveryMethod> crmDiscoveryMethodGet(boolean activeOnly) {
		LinkedHashMap<Integer, CRMDiscoveryMethod> methods = new LinkedHashMap<Integer, CRMDiscoveryMethod>();
		select("select * from crmDiscoveryMethod" + (activeOnly ? " where coalesce(active, true) = true" : "") + " order by displayOrder, name", null, rs -> {
			CRMDiscoveryMethod m = CRMDiscoveryMethod.createFromResultSet(rs);
			methods.put(m.getId(), m);
		});
		return methods;
	}

	public LinkedHashMap<Integer, CRMPreviousCompany> crmPreviousCompanyGet(boolean activeOnly) {
		LinkedHashMap<Integer, CRMPreviousCompany> companies = new LinkedHashMap<Integer, CRMPreviousCompany>();
		select("select * from crmPreviousCompany" + (activeOnly ? " where coalesce(active, true) = true" : "") + " order by displayOrder, name", null, rs -> {
			CRMPreviousCompany c = CRMPreviousCompany.createFromResultSet(rs);
			companies.put(c.getId(), c);
		});
		return companies;
	}

	public LinkedHashMap<Integer, CRMStatusProfile> crmStatusProfileGet(boolean activeOnly) {
		LinkedHashMap<Integer, CRMStatusProfile> profiles = new LinkedHashMap<Integer, CRMStatusProfile>();
		select("select * from crmStatusProfile" + (activeOnly ? " where coalesce(active, true) = true" : "") + " order by displayOrder, name", null, rs -> {
			CRMStatusProfile sp = CRMStatusProfile.createFromResultSet(rs);
			profiles.put(sp.getId(), sp);
		});
		return profiles;
	}

	/**
	 * Makes the profile the default one.
	 */
	public void crmStatusProfileSetDefault(CRMStatusProfile profile) {
		update("update crmStatusProfile set defaultOption = (id = ?)", profile.getId());
	}

	/**
	 * The statuses of a level linked to the profile, in display order.
	 */
	public LinkedHashMap<Integer, CRMStatus> crmStatusProfileLinks(int level, Integer crmStatusProfileId) {
		LinkedHashMap<Integer, CRMStatus> statuses = new LinkedHashMap<Integer, CRMStatus>();
		select("select crmStatus.* from crmStatus, crmStatusProfileLink where crmStatusProfileLink.crmStatusId = crmStatus.id and crmStatus.level = ? and crmStatusProfileLink.crmStatusProfileId = ? order by crmStatus.displayOrder, crmStatus.name",
				params(level, crmStatusProfileId), rs -> {
					CRMStatus s = CRMStatus.createFromResultSet(rs);
					statuses.put(s.getId(), s);
				});
		return statuses;
	}

	/**
	 * The profiles the status is linked to.
	 */
	public LinkedHashMap<Integer, CRMStatusProfile> crmStatusProfileUsingStatus(Integer crmStatusId) {
		LinkedHashMap<Integer, CRMStatusProfile> profiles = new LinkedHashMap<Integer, CRMStatusProfile>();
		select("select * from crmStatusProfile where id in (select crmStatusProfileId from crmStatusProfileLink where crmStatusId = ?) order by displayOrder, name", params(crmStatusId),
				rs -> {
					CRMStatusProfile sp = CRMStatusProfile.createFromResultSet(rs);
					profiles.put(sp.getId(), sp);
				});
		return profiles;
	}

	/**
	 * Logs of a contact and/or a lead store, newest first.
	 */
	public LinkedList<CRMLog> crmLogGet(Integer crmLeadStoreContactId, Integer crmLeadStoreId) {
		LinkedList<CRMLog> logs = new LinkedList<CRMLog>();
		String q = "select * from crmLog where id > -99999";
		ArrayList<Object> p = new ArrayList<Object>();
		if (crmLeadStoreContactId != null) {
			q += " and crmLeadStoreContactId = ?";
			p.add(crmLeadStoreContactId);
		}
		if (crmLeadStoreId != null) {
			q += " and crmLeadStoreId = ?";
			p.add(crmLeadStoreId);
		}
		q += " order by start desc, id desc";
		select(q, p, rs -> logs.add(CRMLog.createFromResultSet(rs)));
		return logs;
	}

	public LinkedHashMap<Integer, CRMLogType> crmLogTypeGet() {
		LinkedHashMap<Integer, CRMLogType> types = new LinkedHashMap<Integer, CRMLogType>();
		select("select * from crmLogType order by id", null, rs -> {
			CRMLogType t = CRMLogType.createFromResultSet(rs);
			types.put(t.getId(), t);
		});
		return types;
	}

	public LinkedHashMap<Integer, CRMPriority> crmPriorityGet() {
		LinkedHashMap<Integer, CRMPriority> priorities = new LinkedHashMap<Integer, CRMPriority>();
		select("select * from crmPriority order by id", null, rs -> {
			CRMPriority pr = CRMPriority.createFromResultSet(rs);
			priorities.put(pr.getId(), pr);
		});
		return priorities;
	}

	public LinkedHashMap<Integer, CRMTaskPriority> crmTaskPriorityGet() {
		LinkedHashMap<Integer, CRMTaskPriority> priorities = new LinkedHashMap<Integer, CRMTaskPriority>();
		select("select * from crmTaskPriority order by id", null, rs -> {
			CRMTaskPriority pr = CRMTaskPriority.createFromResultSet(rs);
			priorities.put(pr.getId(), pr);
		});
		return priorities;
	}

	public LinkedHashMap<Integer, CRMTaskType> crmTaskTypeGet() {
		LinkedHashMap<Integer, CRMTaskType> types = new LinkedHashMap<Integer, CRMTaskType>();
		select("select * from crmTaskType order by id", null, rs -> {
			CRMTaskType t = CRMTaskType.createFromResultSet(rs);
			types.put(t.getId(), t);
		});
		return types;
	}

	public LinkedHashMap<Integer, CRMTitle> crmTitleGet() {
		LinkedHashMap<Integer, CRMTitle> titles = new LinkedHashMap<Integer, CRMTitle>();
		select("select * from crmTitle order by id", null, rs -> {
			CRMTitle t = CRMTitle.createFromResultSet(rs);
			titles.put(t.getId(), t);
		});
		return titles;
	}

	/**
	 * Tasks of every lead store, complete or not (null: both), of the given priorities (null or
	 * empty: all).
	 */
	public LinkedHashMap<Integer, CRMTask> crmTaskGet(Boolean complete, Collection<Integer> priorities) {
		return crmTaskGet(null, null, complete, null, null, priorities, false);
	}

	/**
	 * Tasks filtered by lead store, contact, complete or not, task date range and priorities; null
	 * filters are left out. Oldest task date first, or newest first when asked.
	 */
	public LinkedHashMap<Integer, CRMTask> crmTaskGet(Integer crmLeadStoreId, Integer crmLeadStoreContactId, Boolean complete, DateTime start, DateTime end,
			Collection<Integer> priorities, boolean newestFirst) {
		LinkedHashMap<Integer, CRMTask> tasks = new LinkedHashMap<Integer, CRMTask>();
		String q = "select * from crmTask where id > -99999";
		ArrayList<Object> p = new ArrayList<Object>();
		if (crmLeadStoreId != null) {
			q += " and crmLeadStoreId = ?";
			p.add(crmLeadStoreId);
		}
		if (crmLeadStoreContactId != null) {
			q += " and crmLeadStoreContactId = ?";
			p.add(crmLeadStoreContactId);
		}
		if (complete != null) {
			q += " and coalesce(complete, false) = ?";
			p.add(complete);
		}
		if (start != null) {
			q += " and taskDate >= ?";
			p.add(start);
		}
		if (end != null) {
			q += " and taskDate <= ?";
			p.add(end);
		}
		if (priorities != null && priorities.size() > 0) {
			q += " and priority in (" + placeholders(priorities.size()) + ")";
			p.addAll(priorities);
		}
		q += " order by taskDate" + (newestFirst ? " desc" : "") + ", id";
		select(q, p, rs -> {
			CRMTask t = CRMTask.createFromResultSet(rs);
			tasks.put(t.getId(), t);
		});
		return tasks;
	}

	/**
	 * Tasks not complete yet whose date falls in the range (either end may be null).
	 */
	public LinkedHashMap<Integer, CRMTask> crmTaskGetIncompleteForDateRange(DateTime start, DateTime end) {
		return crmTaskGet(null, null, false, start, end, null, false);
	}

	/**
	 * The lead store's oldest task not complete yet, or null.
	 */
	public CRMTask crmTaskGetOldestNotComplete(Integer crmLeadStoreId) {
		LinkedHashMap<Integer, CRMTask> tasks = crmTaskGet(crmLeadStoreId, null, false, null, null, null, false);
		return tasks.size() > 0 ? tasks.values().iterator().next() : null;
	}

	/**
	 * The latest notice given for a task, or null.
	 */
	public CRMTaskNotice crmTaskNoticeGetLatest(Integer crmTaskId) {
		ArrayList<CRMTaskNotice> found = new ArrayList<CRMTaskNotice>();
		select("select * from crmTaskNotice where crmTaskId = ? order by dateTime desc, id desc limit 1", params(crmTaskId), rs -> found.add(CRMTaskNotice.createFromResultSet(rs)));
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * Cold leads filtered by active, a text (in the company names only or also in the names,
	 * email, city and state; found anywhere or equal) and a last contact before a date.
	 */
	public LinkedHashMap<Integer, CRMColdLead> crmColdLeadGet(boolean activeOnly, String search, boolean companyNameOnly, boolean exactMatch, DateTime lastContactBefore) {
		LinkedHashMap<Integer, CRMColdLead> leads = new LinkedHashMap<Integer, CRMColdLead>();
		String q = "select * from contact where id > -99999";
		ArrayList<Object> p = new ArrayList<Object>();
		if (activeOnly) {
			q += " and coalesce(active, true) = true";
		}
		if (search != null && search.length() > 0) {
			String value = exactMatch ? search : "%" + search + "%";
			String op = exactMatch ? " = ?" : " like ?";
			String[] columns = companyNameOnly ? new String[] { "companyName", "companyNameDBA" }
					: new String[] { "companyName", "companyNameDBA", "firstName", "lastName", "email", "city", "state" };
			ArrayList<String> or = new ArrayList<String>();
			for (String c : columns) {
				or.add(c + op);
				p.add(value);
			}
			q += " and (" + String.join(" or ", or) + ")";
		}
		if (lastContactBefore != null) {
			q += " and (lastContact is null or lastContact <= ?)";
			p.add(lastContactBefore);
		}
		q += " order by companyName, id";
		select(q, p, rs -> {
			CRMColdLead l = CRMColdLead.createFromResultSet(rs);
			leads.put(l.getId(), l);
		});
		return leads;
	}

	/**
	 * The contacts with this email address.
	 */
	public ArrayList<Contact> contactGet(String email) {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		select("select * from contact where email = ? order by id", params(email), rs -> contacts.add(Contact.createFromResultSet(rs)));
		return contacts;
	}

	/**
	 * Each state's time zone keyed by state.
	 */
	public LinkedHashMap<String, RegionToTimezone> regionToTimezoneGet() {
		LinkedHashMap<String, RegionToTimezone> regions = new LinkedHashMap<String, RegionToTimezone>();
		select("select * from regionToTimezone order by state", null, rs -> regions.put(rs.getString("state"), RegionToTimezone.createFromResultSet(rs)));
		return regions;
	}

	public LinkedHashMap<Integer, Timezone> timezoneGet() {
		LinkedHashMap<Integer, Timezone> timezones = new LinkedHashMap<Integer, Timezone>();
		select("select * from timezone order by id", null, rs -> {
			Timezone t = Timezone.createFromResultSet(rs);
			timezones.put(t.getId(), t);
		});
		return timezones;
	}

}
