/*
 * Holds one JDBC connection to a MySQL schema and offers helpers that run parameterized selects,
 * updates and deletes, turning rows into integers, maps, sets, dates and domain objects such as
 * stores, station configs, access functions, report queries, properties and brands. The
 * constructors open the connection through setup, which on failure may ask the user for another
 * host and retry, or else throws ExceptionInInitializerError. Most helpers prepare a statement on
 * the shared db field, bind up to two parameters chosen by their runtime type, read the rows, and
 * close the statement and result set in finally. SQL errors are printed and the helper returns its
 * empty collection, null, false or error-bearing result instead of throwing. A static store cache
 * is filled by storeGetAll and read by storeGetById, and two methods change behaviour when the
 * instance is a DatabaseAccessLocal.
 */
package com.solvitor.smoke.pos.common.database.connection;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.SuccessOrError;
import com.solvitor.smoke.pos.common.database.helpers.DatabaseCredentials;
import com.solvitor.smoke.pos.common.database.helpers.DatabaseProperties;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.database.helpers.ReportQuery;
import com.solvitor.smoke.pos.common.database.helpers.ReportQueryColumn;
import com.solvitor.smoke.pos.common.database.helpers.ReportQueryGroup;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.properties.SMoKEPropertyGroup;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.misc.DigitalSignature;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.user.UserPreference;
import com.solvitor.smoke.pos.data.user.access.AccessFunction;
import com.solvitor.smoke.pos.data.user.access.AccessFunctionGroup;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIpInputHostOnly;
import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DatabaseAccessConnector {

	/**
	 * Log4j logger; setup's connection trace and several error paths write here, while most query
	 * failures go to standard error via printStackTrace instead.
	 */
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * The one connection that every helper on this instance prepares statements on; setup assigns
	 * it and sets it to null before throwing when no working host is found. It is protected so
	 * subclasses run their own queries on the same connection, and the helpers assume it is
	 * non-null when called.
	 */
	protected Connection db = null;

	/**
	 * Static cache of stores keyed by store id, shared by all instances in the process;
	 * storeGetAll writes every store it reads, storeGetById reads it first, and this class never
	 * removes an entry, so a cached store keeps the values it had when it was read.
	 */
	private static HashMap<Integer, Store>               storesAlreadyRetrieved = new HashMap<Integer, Store>();

	/**
	 * Schema name constants that callers can use when choosing which schema to connect to.
	 */
	public static final String DATABASE_POS     = "pos";
	public static final String DATABASE_WEBSITE = "website";
	
	/**
	 * Static flag set to true at the start of each connection attempt, before the driver call, so
	 * it becomes true even when that attempt fails.
	 */
	private static boolean connectedOnce = false;
	/**
	 * Host of the connection attempt, taken from the credentials at the start of setup and again
	 * at its end, so after a retry with a user-entered host it holds that new host.
	 */
	private String ipAddress = null;

	/**
	 * Reads the string stored in column local of table ligero for this station's store id and
	 * station id. Returns null when no row matches or the query fails; station.getStore() must be
	 * non-null or the id lookup throws NullPointerException before any query runs.
	 */
	public String getLigero(Station station) {
		
		int storeId = station.getStore().getId();
		int stationId = station.getStationId();
		
		PreparedStatement ps   = null;
		ResultSet         rs   = null;

		String enc = null;
		try {
			String query = "select * from ligero where store = ? and station = ?";
			ps = db.prepareStatement(query);
			ps.setInt(1, storeId);
			ps.setInt(2, stationId);
			rs = ps.executeQuery();
			// If several rows match the store and station, the loop overwrites enc each time, so
			// the last row returned wins.
			while (rs.next()) {
				enc = rs.getString("local");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		
		return enc;
	}

	/**
	 * Replaces the stored string for one station by deleting any existing ligero rows for its
	 * store and station and then inserting one new row, so afterwards at most one row per store
	 * and station comes from this method.
	 */
	public void setLigero(Station station, String encryptedLicense) {

		PreparedStatement ps = null;
		
		int storeId = station.getStore().getId();
		int stationId = station.getStationId();

		try {
			// The ids are ints, so concatenating them yields plain numeric SQL; the SuccessOrError
			// returned by the delete is not inspected, and the insert runs either way.
			executeUpdateOrDelete("delete from ligero where store = " + storeId + " and station = " + stationId);
			String query = "insert into ligero (store, station, local) values (?, ?, ?)";
			ps = db.prepareStatement(query);
			ps.setInt(1, storeId);
			ps.setInt(2, stationId);
			ps.setString(3, encryptedLicense);
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setup(String callingFunction, DatabaseCredentials dc) {

		ipAddress = dc.getIpAddress();

		// The URL is built from host and schema alone, so a port, if needed, has to be part of the
		// host string the credentials return.
		String connectionString = "jdbc:mysql://" + ipAddress + "/" + dc.getSchema();
		String error = null;
		try {
			LOGGER.info(callingFunction + " is obtaining connection.");
			// Loading the driver class by name registers it with DriverManager; if the class is
			// missing, the ClassNotFoundException branch below turns this into the same
			// connection-error path.
			Class.forName("com.mysql.cj.jdbc.Driver");
			LOGGER.info("Connecting to database...");
			LOGGER.info("  IP Address=" + ipAddress);
			LOGGER.info("  Schema=" + dc.getSchema());
			LOGGER.info("  Username=" + dc.getUn());
			LOGGER.info("  Password=****************");
			connectedOnce = true;
			db = DriverManager.getConnection(connectionString, dc.getUn(), dc.getPw());
			LOGGER.info("    Database Connected [User:" + dc.getUn() + "]");
		} catch (CommunicationsException e) {
			LOGGER.error("CommunicationsException");
			error = "Could not connect to database.<br><br>Current IP Address = " + ipAddress + "<br><br>" + e.getMessage();
		} catch (SQLException e) {
			LOGGER.error("SQLException");
			error = "Could not connect to database.<br><br>IP Address = " + ipAddress + "<br><br>" + e.getMessage();
			LOGGER.error(error);
		} catch (ClassNotFoundException e) {
			LOGGER.error("ClassNotFoundException");
			e.printStackTrace();
			error = "Could not connect to database.<br><br>IP Address = " + ipAddress + "<br><br>" + e.getMessage();
		} finally {
			// The finally block runs after success and failure alike, so this line is logged on
			// every connection attempt; only a non-null error triggers the retry or throw logic.
			LOGGER.error("'FINALLY' BLOCK REACHED");
			if (error != null) {
				String newIpAddress = null;
				// For localhost and the master host, no dialog is shown, newIpAddress stays null,
				// and the flow goes straight to the throw below.
				if (ipAddress.equals("localhost") || ipAddress.equals(DatabaseCredentials.getDatabaseCredentialsMaster().getIpAddress())) {
					// do nothing
				} else {
					DialogIpInputHostOnly d = new DialogIpInputHostOnly();
					d.setVisible(true);
					newIpAddress = d.getIPAddress();
				}
				// A null or empty answer from the dialog is treated as giving up, not as a host to
				// try.
				if (newIpAddress != null && newIpAddress.length() > 0) {
					DatabaseProperties.setMainStationIpAddress(newIpAddress);
					dc.setIpAddress(newIpAddress);
					// The updated dc carries the new host into the recursive call; if that call
					// fails and the user again gives up, its throw propagates out through this
					// frame as well.
					setup(callingFunction, dc);
				} else {
					db = null;
					LOGGER.error("connectionString = " + connectionString);
					// ExceptionInInitializerError is an Error, not an Exception, so callers
					// catching Exception will not catch a failed connection; callers that want to
					// survive it must catch this error or Throwable.
					throw new java.lang.ExceptionInInitializerError(error);
				}
			}
		}
		// Re-read after any retry so the field matches the host stored in dc, which the recursive
		// call may have changed.
		ipAddress = dc.getIpAddress();
	}

	/**
	 * Connects with the credentials returned by DatabaseCredentials.getDatabaseCredentialsLocal;
	 * callingFunction is used only in the log line setup writes.
	 */
	public DatabaseAccessConnector(String callingFunction) throws java.lang.ExceptionInInitializerError {
		this(callingFunction, DatabaseCredentials.getDatabaseCredentialsLocal());
	}

	/**
	 * Connects with the given credentials; dc may be modified if the user enters a new host during
	 * setup.
	 */
	public DatabaseAccessConnector(String callingFunction, DatabaseCredentials dc) throws java.lang.ExceptionInInitializerError {
		setup(callingFunction, dc);
	}

	/**
	 * Reads the persisted main station host, the same value setup writes after the user enters a
	 * new address.
	 */
	public static String getIpAddressFromProperty() {
		return DatabaseProperties.getMainStationIpAddress();
	}

	/**
	 * Exposes the shared connection; closing it or changing its auto-commit mode affects every
	 * helper on this instance.
	 */
	public Connection getConnection() {
		return this.db;
	}

	public String getIpAddress() {
		return this.ipAddress;
	}

	/**
	 * Reports whether a statement can be prepared on db. The check query is only prepared, never
	 * executed, so the result reflects whether preparation succeeds rather than a round trip that
	 * returns a row. A null db gives false without trying, and any SQLException or
	 * NullPointerException during preparation also gives false.
	 */
	public boolean isDbConnected() {
		
		boolean isConnected = false;
		if (null != db) {
			
			PreparedStatement ps   = null;
		     
			// Kept as the probe text only; execution is not part of the check.
			String CHECK_SQL_QUERY = "SELECT 1";
			try {
				ps = db.prepareStatement(CHECK_SQL_QUERY);
				isConnected = true;
			} catch (SQLException | NullPointerException e) {
			} finally {
				if (null != ps) {
					try {
						ps.close();
						ps = null;
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return isConnected;
	
	}

	/**
	 * Binds one DateTime as a Timestamp parameter and runs an update or delete; returns true when
	 * it executes without SQLException.
	 */
	public boolean executeUpdateOrDeleteProcessAsTimestamp(String query, DateTime firstParam) {
		return executeUpdateOrDelete(query, firstParam, null, true, false);
	}

	/**
	 * Same as the Timestamp form, but binds the DateTime as a java.sql.Date.
	 */
	public boolean executeUpdateOrDeleteProcessAsDate(String query, DateTime firstParam) {
		return executeUpdateOrDelete(query, firstParam, null, false, true);
	}

	public boolean executeUpdateOrDeleteProcessAsTimestamp(String query, DateTime firstParam, DateTime secondParam) {
		return executeUpdateOrDelete(query, firstParam, secondParam, true, false);
	}

	public boolean executeUpdateOrDeleteProcessAsDate(String query, DateTime firstParam, DateTime secondParam) {
		return executeUpdateOrDelete(query, firstParam, secondParam, false, true);
	}

	/**
	 * Runs an update or delete with up to two DateTime parameters, bound as Timestamp when
	 * timeStamp is true, otherwise as Date when dateStamp is true. If both flags are false, no
	 * parameter is bound, so a query with placeholders then fails and returns false. The public
	 * wrappers always pass exactly one flag as true.
	 */
	private boolean executeUpdateOrDelete(String query, DateTime firstParam, DateTime secondParam, boolean timeStamp, boolean dateStamp) {
		
		boolean success = false;
		PreparedStatement ps = null;
		try {
			ps = db.prepareStatement(query);
			
			// The index advances only for non-null parameters, so with firstParam null and
			// secondParam set, the second value binds to placeholder 1.
			int i = 1;
			if (firstParam != null) {
				if (timeStamp) {
					Utils.psSetParamAsTimestamp(ps, i++, firstParam);
				} else if (dateStamp) {
					Utils.psSetParamAsDate(ps, i++, firstParam);
				}
			}
			if (secondParam != null) {
				if (timeStamp) {
					Utils.psSetParamAsTimestamp(ps, i++, secondParam);
				} else if (dateStamp) {
					Utils.psSetParamAsDate(ps, i++, secondParam);
				}
			}
			int result = ps.executeUpdate();
			// executeUpdate returns the affected row count, which is zero or more on success, so a
			// statement that matches no rows still counts as success; failure is signalled only by
			// the SQLException path.
			success = result >= 0;
		} catch (SQLException e) {
			System.err.println("QUERY: " + query + " | param1 = " + firstParam + " | param2 = " + secondParam);
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return success;
	}

	/**
	 * Runs a complete SQL string without parameters and without logging it.
	 */
	public SuccessOrError executeUpdateOrDelete(String query) {
		return executeUpdateOrDelete(query, false);
	}
	
	/**
	 * Runs a complete SQL string with no bound parameters and reports the outcome as a
	 * SuccessOrError. The result is set to true when executeUpdate returns, and the exception
	 * message becomes the error on SQLException; callers should check both.
	 */
	public SuccessOrError executeUpdateOrDelete(String query, boolean outputQuery) {

		SuccessOrError se = new SuccessOrError();

		PreparedStatement psUpdate = null;
		try {
			psUpdate = db.prepareStatement(query);
			// Logs the driver's toString of the prepared statement, not the raw query argument.
			if (outputQuery) {
				LOGGER.info("EXECUTING QUERY -> " + psUpdate.toString());
			}
			int result = psUpdate.executeUpdate();
			boolean success = result >= 0;
			se.setResult(success);
		} catch (SQLException e) {
			System.err.println("QUERY: " + query);
			e.printStackTrace();
			se.setError(e.getMessage());
		} finally {
			if (null != psUpdate) {
				try {
					psUpdate.close();
					psUpdate = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return se;
	}

	/**
	 * Delegates to the Integer pair overload with no second parameter.
	 */
	public void executeUpdateOrDelete(String query, Integer param1) {
		executeUpdateOrDelete(query, param1, null);
	}

	/**
	 * Runs an update or delete binding up to two Integers, skipping nulls so the next non-null
	 * value takes the next placeholder; the row count is discarded and errors are only printed. A
	 * call with two Integer arguments resolves to this overload rather than the Object one, since
	 * it is more specific.
	 */
	public void executeUpdateOrDelete(String query, Integer firstParam, Integer secondParam) {
	
		PreparedStatement ps = null;
		try {
			ps = db.prepareStatement(query);
			
			int i = 1;
			if (firstParam != null) {
				ps.setInt(i++, firstParam);
			}
			if (secondParam != null) {
				ps.setInt(i++, secondParam);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			System.err.println("QUERY: " + query + " | param1 = " + firstParam + " | param2 = " + secondParam);
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs an update or delete with up to two parameters, binding only Integer or Double values
	 * through Utils.psSetParam. A parameter of any other type is skipped without advancing the
	 * index, so the next bound value shifts down one placeholder.
	 */
	public void executeUpdateOrDelete(String query, Object firstParam, Object secondParam) {
		
		PreparedStatement ps = null;
		try {
			ps = db.prepareStatement(query);
			
			int i = 1;
			if (firstParam != null) {
				// The instanceof chain picks the typed psSetParam overload at compile time; the
				// Object argument must be cast for the right overload to be chosen.
				if (firstParam instanceof Integer) {
					Utils.psSetParam(ps, i++, (Integer)firstParam);
				} else if (firstParam instanceof Double) {
					Utils.psSetParam(ps, i++, (Double)firstParam);
				}
			}
			if (secondParam != null) {
				if (secondParam instanceof Integer) {
					Utils.psSetParam(ps, i++, (Integer)secondParam);
				} else if (secondParam instanceof Double) {
					Utils.psSetParam(ps, i++, (Double)secondParam);
				}
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			System.err.println("QUERY: " + query + " | param1 = " + firstParam + " | param2 = " + secondParam);
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Collects the first column of every row into a set, so duplicate values collapse to one and
	 * row order is lost; param, if non-null, binds to placeholder 1.
	 */
	public HashSet<Integer> getIntegersHashSet(String query, Integer param) {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashSet<Integer> integers = new HashSet<Integer>();
		try {
			ps = db.prepareStatement(query);
			// With a null param nothing is bound, so the query must then have no placeholders or
			// executeQuery fails and the empty set is returned.
			if (null != param) {
				ps.setInt(1, param);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				integers.add(Utils.resultSetGetInteger(rs, 1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return integers;
	}

	/**
	 * Same as the Integer form, but the single parameter is a DateTime bound as Timestamp when
	 * asTimestamp is true, or as Date otherwise.
	 */
	public HashSet<Integer> getIntegersHashSet(String query, DateTime param, boolean asTimestamp) {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashSet<Integer> integers = new HashSet<Integer>();
		try {
			ps = db.prepareStatement(query);
			if (null != param) {
				if (asTimestamp) {
					Utils.psSetParamAsTimestamp(ps, 1, param);
				} else {
					Utils.psSetParamAsDate(ps, 1, param);
				}
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				integers.add(Utils.resultSetGetInteger(rs, 1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return integers;
	}

	/**
	 * Builds a map from column 1 to column 2 of each row; when two rows share a key, the later
	 * row's value replaces the earlier one, and HashMap keeps no row order.
	 */
	public HashMap<Integer, Integer> getIntegersHashMap(String query, Integer param) {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<Integer, Integer> integers = new HashMap<Integer, Integer>();
		try {
			ps = db.prepareStatement(query);
			if (null != param) {
				ps.setInt(1, param);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				// Both columns are read through Utils.resultSetGetInteger, so whatever that helper
				// returns for SQL NULL becomes the key or value as is.
				integers.put(Utils.resultSetGetInteger(rs, 1), Utils.resultSetGetInteger(rs, 2));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return integers;
	}

	/**
	 * Maps column 1 as Integer to column 2 as String; duplicate keys keep the last row's value.
	 */
	public HashMap<Integer, String> getIntegerStringHashMap(String query, Integer param) {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<Integer, String> o = new HashMap<Integer, String>();
		try {
			ps = db.prepareStatement(query);
			if (null != param) {
				ps.setInt(1, param);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				Integer i = Utils.resultSetGetInteger(rs, 1);
				String s = Utils.resultSetGetString(rs, 2);
				o.put(i, s);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return o;
	}

	/**
	 * Maps column 1 as String to column 2 as Integer, the reverse layout of
	 * getIntegerStringHashMap; duplicate keys keep the last row's value.
	 */
	public HashMap<String, Integer> getStringIntegerHashMap(String query, Integer param) {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<String, Integer> o = new HashMap<String, Integer>();
		try {
			ps = db.prepareStatement(query);
			if (null != param) {
				ps.setInt(1, param);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				String s = Utils.resultSetGetString(rs, 1);
				Integer i = Utils.resultSetGetInteger(rs, 2);
				o.put(s, i);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return o;
	}

	/**
	 * Maps column 1 as Integer to column 2 as Long, with the same binding and duplicate-key rules
	 * as the other map helpers.
	 */
	public HashMap<Integer, Long> getIntegerLongHashMap(String query, Integer param) {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<Integer, Long> o = new HashMap<Integer, Long>();
		try {
			ps = db.prepareStatement(query);
			if (null != param) {
				ps.setInt(1, param);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				Integer i = Utils.resultSetGetInteger(rs, 1);
				// Reading as Long avoids overflow when the second column holds values outside the
				// int range.
				Long l = Utils.resultSetGetLong(rs, 2);
				o.put(i, l);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return o;
	}

	/**
	 * Maps column 1 as Integer to column 2 as Double, with the same binding and duplicate-key
	 * rules as the other map helpers.
	 */
	public HashMap<Integer, Double> getIntegerDoubleHashMap(String query, Integer param) {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<Integer, Double> o = new HashMap<Integer, Double>();
		try {
			ps = db.prepareStatement(query);
			if (null != param) {
				ps.setInt(1, param);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				Integer i = Utils.resultSetGetInteger(rs, 1);
				Double d = Utils.resultSetGetDouble(rs, 2);
				o.put(i, d);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return o;
	}

	/**
	 * Treats each row's first column as a comma-separated list and merges every parsed integer
	 * into one insertion-ordered set. A value seen again keeps its first position; for example, if
	 * the helper yields 3,5 for the first row and 5,7 for the second, the result is 3,5,7.
	 */
	public LinkedHashSet<Integer> getIntegersLinkedHashSetFromString(String query, Integer param) {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		LinkedHashSet<Integer> integers = new LinkedHashSet<Integer>();
		try {
			ps = db.prepareStatement(query);
			if (null != param) {
				ps.setInt(1, param);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				String s = Utils.resultSetGetString(rs, 1);
				if (s != null) {
					// Rows whose column is null are skipped rather than passed to the converter.
					integers.addAll(Utils.convertStringListToIntegerLinkedHashSet(s, ","));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return integers;
	}

	/**
	 * Returns the first column of each row in query order, keeping duplicates, unlike the set
	 * helpers.
	 */
	public LinkedList<Integer> getIntegersLinkedList(String query, Integer param) {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		LinkedList<Integer> integers = new LinkedList<Integer>();
		try {
			ps = db.prepareStatement(query);
			if (null != param) {
				ps.setInt(1, param);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				// getInt returns 0 for SQL NULL, so wasNull is checked to drop NULLs instead of
				// adding a false 0.
				Integer i = rs.getInt(1);
				if (!rs.wasNull()) {
					integers.add(i);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return integers;
	}

	/**
	 * Reads an integer with getIntegerResult and converts it with BooleanUtils.toBooleanObject,
	 * which gives false for 0 and true for any other value; no row, a NULL or a query error gives
	 * null.
	 */
	public Boolean getBooleanResult(String query, Integer param) {
		Boolean b = null;
		Integer i = getIntegerResult(query, param, null);
		if (i != null) {
			// Only the first column of the first row is used, as getIntegerResult reads it.
			b = BooleanUtils.toBooleanObject(i);
		}
		return b;
	}

	/**
	 * Runs a query with no parameters and returns the first column of the first row, or null.
	 */
	public Integer getIntegerResult(String query) {
		return getIntegerResult(query, null, null);
	}

	public Integer getIntegerResult(String query, DateTime param, boolean processDateTimeAsTimestamps) {
		return getIntegerResult(query, param, null, processDateTimeAsTimestamps);
	}

	/**
	 * The String, Long and Integer overloads all pass a null second parameter into the Object pair
	 * form, so with one argument the value always binds to placeholder 1.
	 */
	public Integer getIntegerResult(String query, String param) {
		return getIntegerResult(query, param, null);
	}

	public Integer getIntegerResult(String query, Long param) {
		return getIntegerResult(query, param, null);
	}

	public Integer getIntegerResult(String query, Integer param) {
		return getIntegerResult(query, param, null);
	}

	public Integer getIntegerResult(String query, Object firstParam, Object secondParam) {
		return getIntegerResult(query, firstParam, secondParam, false);
	}

	/**
	 * Binds up to two parameters by runtime type and returns the first column of the first row as
	 * an Integer, or null when there is no row, the value is null per Utils.resultSetGetInteger,
	 * or the query fails. Supported types are Integer, String, java.sql.Date, Timestamp, Long,
	 * Boolean and Joda DateTime; any other type is left unbound. A DateTime becomes a Timestamp
	 * when processDateTimeAsTimestamps is true, otherwise a java.sql.Date built from the same
	 * millis.
	 */
	public Integer getIntegerResult(String query, Object firstParam, Object secondParam, boolean processDateTimeAsTimestamps) {

		Integer result = null;

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			ps = db.prepareStatement(query);
			// Positions here are fixed: the first parameter always goes to placeholder 1 and the
			// second to 2, so a null first with a non-null second leaves placeholder 1 unbound,
			// unlike the update helpers that shift the index.
			if (firstParam != null) {
				if (firstParam instanceof Integer) {
					ps.setInt(1, (Integer)firstParam);
				} else if (firstParam instanceof String) {
					ps.setString(1, (String)firstParam);
				} else if (firstParam instanceof Date) {
					ps.setDate(1, (Date)firstParam);
				} else if (firstParam instanceof Timestamp) {
					ps.setTimestamp(1, (Timestamp)firstParam);
				} else if (firstParam instanceof Long) {
					ps.setLong(1, (Long)firstParam);
				} else if (firstParam instanceof Boolean) {
					ps.setBoolean(1, (Boolean)firstParam);
				} else if (firstParam instanceof DateTime) {
					DateTime firstDate = (DateTime)firstParam;
					if (processDateTimeAsTimestamps) {
						ps.setTimestamp(1, new Timestamp(firstDate.getMillis()));
					} else {
						ps.setDate(1, new Date(firstDate.getMillis()));
					}
				}
			}
			// Same type dispatch as the first parameter, fixed at placeholder 2.
			if (secondParam != null) {
				if (secondParam instanceof Integer) {
					ps.setInt(2, (Integer)secondParam);
				} else if (secondParam instanceof String) {
					ps.setString(2, (String)secondParam);
				} else if (secondParam instanceof Date) {
					ps.setDate(2, (Date)secondParam);
				} else if (secondParam instanceof Timestamp) {
					ps.setTimestamp(2, (Timestamp)secondParam);
				} else if (secondParam instanceof Long) {
					ps.setLong(2, (Long)secondParam);
				} else if (secondParam instanceof Boolean) {
					ps.setBoolean(2, (Boolean)secondParam);
				} else if (secondParam instanceof DateTime) {
					DateTime secondDate = (DateTime)secondParam;
					if (processDateTimeAsTimestamps) {
						ps.setTimestamp(2, new Timestamp(secondDate.getMillis()));
					} else {
						ps.setDate(2, new Date(secondDate.getMillis()));
					}
				}
			}
			rs = ps.executeQuery();
			// Only the first row is read; any further rows are ignored.
			if (rs.next()) {
				result = Utils.resultSetGetInteger(rs, 1);
			}
		} catch (SQLException e) {
			// Logs the statement itself so the failing SQL and bound values appear in the log, as
			// far as the driver's toString shows them.
			LOGGER.error(ps);
			e.printStackTrace();
		} finally {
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
		return result;
	}

	/**
	 * Runs a query without parameters; the flag controls only how the result column is read, as a
	 * timestamp or as a date.
	 */
	public DateTime getDateTimeResultFromTimestamp(String query, boolean processDateTimeResultAsTimestamp) {
		return getDateTimeResultFromTimestamp(query, null, null, processDateTimeResultAsTimestamp);
	}

	public DateTime getDateTimeResultFromTimestamp(String query, Object param, boolean processDateTimeResultAsTimestamp) {
		return getDateTimeResultFromTimestamp(query, param, null, processDateTimeResultAsTimestamp);
	}

	/**
	 * Despite the name, the parameters are always bound with DateTime as Date because false is
	 * passed for parameter handling; processDateTimeResultAsTimestamp alone decides how the result
	 * is read.
	 */
	public DateTime getDateTimeResultFromTimestamp(String query, Object firstParam, Object secondParam, boolean processDateTimeResultAsTimestamp) {
		return getDateTimeResult(query, firstParam, secondParam, false, processDateTimeResultAsTimestamp);
	}

	/**
	 * Same parameter binding as getIntegerResult, with separate flags for how DateTime parameters
	 * are bound and how the first column of the first row is turned into a DateTime; returns null
	 * on no row or error.
	 */
	public DateTime getDateTimeResult(String query, Object firstParam, Object secondParam, boolean processDateTimeParamsAsTimestamps, boolean processDateTimeResultAsTimestamp) {

		DateTime result = null;

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			ps = db.prepareStatement(query);
			if (firstParam != null) {
				if (firstParam instanceof Integer) {
					ps.setInt(1, (Integer)firstParam);
				} else if (firstParam instanceof String) {
					ps.setString(1, (String)firstParam);
				} else if (firstParam instanceof Date) {
					ps.setDate(1, (Date)firstParam);
				} else if (firstParam instanceof Timestamp) {
					ps.setTimestamp(1, (Timestamp)firstParam);
				} else if (firstParam instanceof Long) {
					ps.setLong(1, (Long)firstParam);
				} else if (firstParam instanceof Boolean) {
					ps.setBoolean(1, (Boolean)firstParam);
				} else if (firstParam instanceof DateTime) {
					DateTime firstDate = (DateTime)firstParam;
					if (processDateTimeParamsAsTimestamps) {
						ps.setTimestamp(1, new Timestamp(firstDate.getMillis()));
					} else {
						ps.setDate(1, new Date(firstDate.getMillis()));
					}
				}
			}
			if (secondParam != null) {
				if (secondParam instanceof Integer) {
					ps.setInt(2, (Integer)secondParam);
				} else if (secondParam instanceof String) {
					ps.setString(2, (String)secondParam);
				} else if (secondParam instanceof Date) {
					ps.setDate(2, (Date)secondParam);
				} else if (secondParam instanceof Timestamp) {
					ps.setTimestamp(2, (Timestamp)secondParam);
				} else if (secondParam instanceof Long) {
					ps.setLong(2, (Long)secondParam);
				} else if (secondParam instanceof Boolean) {
					ps.setBoolean(2, (Boolean)secondParam);
				} else if (secondParam instanceof DateTime) {
					DateTime secondDate = (DateTime)secondParam;
					if (processDateTimeParamsAsTimestamps) {
						ps.setTimestamp(2, new Timestamp(secondDate.getMillis()));
					} else {
						ps.setDate(2, new Date(secondDate.getMillis()));
					}
				}
			}
			rs = ps.executeQuery();
			if (rs.next()) {
				// The two Utils readers interpret the column as a timestamp or as a date, so the
				// flag must match the column's SQL type.
				if (processDateTimeResultAsTimestamp) {
					result = Utils.resultSetGetDateTimeFromTimestamp(rs, 1);
				} else {
					result = Utils.resultSetGetDateTimeFromDate(rs, 1);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return result;
	}

	/**
	 * Returns getDoubleResult with no second parameter, replacing the value with 0 whenever
	 * Utils.isValidDouble rejects it.
	 */
	public Double getDoubleResultZeroIfNull(String query, Object firstParam) {
		Double d = getDoubleResult(query, firstParam, null);
		if (!Utils.isValidDouble(d)) {
			d = 0d;
		}
		return d;
	}

	/**
	 * Returns 0 when getIntegerResult yields null, so a missing row, a NULL value and a query
	 * error all look the same as a real 0.
	 */
	public Integer getIntegerResultZeroIfNull(String query, Object firstParam) {
		Integer i = getIntegerResult(query, firstParam, null);
		if (i == null) {
			i = 0;
		}
		return i;
	}

	public Double getDoubleResult(String query, Object firstParam) {
		return getDoubleResult(query, firstParam, null);
	}

	/**
	 * Binds up to two parameters at fixed positions 1 and 2 and returns the first column of the
	 * first row as a Double. Supported types are Integer, java.sql.Date, Timestamp, Long, Boolean
	 * and DateTime; unlike getIntegerResult there is no String branch, so a String parameter is
	 * left unbound.
	 */
	public Double getDoubleResult(String query, Object firstParam, Object secondParam) {

		Double result = null;

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			ps = db.prepareStatement(query);
			if (firstParam != null) {
				if (firstParam instanceof Integer) {
					ps.setInt(1, (Integer)firstParam);
				} else if (firstParam instanceof Date) {
					ps.setDate(1, (Date)firstParam);
				} else if (firstParam instanceof Timestamp) {
					ps.setTimestamp(1, (Timestamp)firstParam);
				} else if (firstParam instanceof Long) {
					ps.setLong(1, (Long)firstParam);
				} else if (firstParam instanceof Boolean) {
					ps.setBoolean(1, (Boolean)firstParam);
				} else if (firstParam instanceof DateTime) {
					// Here a DateTime is always bound as a Timestamp; there is no flag to bind it
					// as a Date.
					DateTime firstDate = (DateTime)firstParam;
					Utils.psSetParamAsTimestamp(ps, 1, firstDate);
				}
			}
			if (secondParam != null) {
				if (secondParam instanceof Integer) {
					ps.setInt(2, (Integer)secondParam);
				} else if (secondParam instanceof Date) {
					ps.setDate(2, (Date)secondParam);
				} else if (secondParam instanceof Timestamp) {
					ps.setTimestamp(2, (Timestamp)secondParam);
				} else if (secondParam instanceof Long) {
					ps.setLong(2, (Long)secondParam);
				} else if (secondParam instanceof Boolean) {
					ps.setBoolean(2, (Boolean)secondParam);
				} else if (secondParam instanceof DateTime) {
					DateTime secondDate = (DateTime)secondParam;
					Utils.psSetParamAsTimestamp(ps, 2, secondDate);
				}
			}
			rs = ps.executeQuery();
			if (rs.next()) {
				// getDouble returns 0.0 for SQL NULL, so wasNull turns that case back into null to
				// keep it distinct from a stored zero.
				result = rs.getDouble(1);
				if (rs.wasNull()) {
					result = null;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return result;
	}

	/**
	 * Writes a property with no store id, so the update matches by name alone.
	 */
	public void setProperty(String name, Object value) {
		setProperty(name, value, null);
	}

	/**
	 * Upserts a row in table properties: it first runs an UPDATE matching on name, and on storeId
	 * when given, and if no row was affected it runs an INSERT with the same columns. The value is
	 * stored as String.valueOf(value), so a null value is written as the text "null".
	 */
	public void setProperty(String name, Object value, Integer storeId) {

		PreparedStatement ps = null;

		try {
			// The column and where lists added here drive both generated statements, so the
			// binding order below must follow the order of these add calls.
			QueryBuilderNew qb = new QueryBuilderNew("properties");
			qb.addColumn("name");
			qb.addColumn("value");
			qb.addWhereColumn("name");
			if (storeId != null) {
				qb.addColumn("storeId");
				qb.addWhereColumn("storeId");
			}
			ps = db.prepareStatement(qb.getUpdateStatement());
			int i = 1;
			Utils.psSetParam(ps, i++, name);
			// When storeId is set it is both a column and a where term, so it is bound twice in
			// the update: once as the third column value and once after name in the where clause.
			Utils.psSetParam(ps, i++, String.valueOf(value));                   // columns in update statement, in order
			if (storeId != null) {
				Utils.psSetParam(ps, i++, storeId);
			}
			// Example with storeId 4: update parameters are name, value, 4, name, 4; without a
			// store they are name, value, name.
			Utils.psSetParam(ps, i++, name);                                    // where clauses, in order
			if (storeId != null) {
				Utils.psSetParam(ps, i++, storeId);
			}
			int complete = ps.executeUpdate();
	
			// Zero affected rows is taken to mean no matching row, which triggers the insert.
			if (complete == 0) {
				ps = db.prepareStatement(qb.getInsertStatement());
				i = 1;
				Utils.psSetParam(ps, i++, name);
				Utils.psSetParam(ps, i++, String.valueOf(value));               // columns in insert statement, in order
				if (storeId != null) {
					Utils.psSetParam(ps, i++, storeId);
				}
				ps.executeUpdate();
			}	
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes every properties row with this name, regardless of storeId, so per-store copies are
	 * removed too.
	 */
	public void deleteProperty(SMoKEProperty prop) {

		PreparedStatement ps = null;

		try {
			ps = db.prepareStatement("delete from properties where name = ?");
			ps.setString(1, prop.getName());
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the first properties row with the given name, or null; with per-store rows of the
	 * same name, which one comes first depends on the database, since there is no ORDER BY.
	 */
	public SMoKEProperty propertyGetByName(String propertyName) {

		SMoKEProperty prop = null;

		PreparedStatement ps = null;
		ResultSet rs       = null;
			
		try {
			String query = "select * from properties where name = ?";
			ps = db.prepareStatement(query);
			int i = 1;
			Utils.psSetParam(ps, i++, propertyName);
			rs = ps.executeQuery();
			// Only the first matching row is turned into a property;
			// SMoKEProperty.createFromResultSet reads the current row.
			if (rs.next()) {
				prop = SMoKEProperty.createFromResultSet(rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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

		return prop;
	}

	/**
	 * Returns all property groups ordered by displayorder and then groupname; a group is active
	 * only when its active column is exactly 1.
	 */
	public LinkedList<SMoKEPropertyGroup> getPropertyGroups() {

		LinkedList<SMoKEPropertyGroup> props = new LinkedList<SMoKEPropertyGroup>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String query = "select * from propertygroup order by displayorder, groupname";
			ps = db.prepareStatement(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				String groupName = rs.getString("groupName");
				String description = rs.getString("description");
				int displayOrder = rs.getInt("displayOrder");
				int activeInt = rs.getInt("active");
				// Any active value other than 1, including 2 or -1, maps to inactive.
				SMoKEPropertyGroup pg = new SMoKEPropertyGroup(groupName, description, displayOrder, activeInt == 1);
				props.add(pg);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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

		return props;
	}

	/**
	 * Loads all properties ordered by group, display order and name into a map keyed by name. When
	 * several rows share a name, the later row replaces the earlier value but keeps the position
	 * where that name was first inserted, as LinkedHashMap does on re-put.
	 */
	public LinkedHashMap<String, SMoKEProperty> getProperties() {

		LinkedHashMap<String, SMoKEProperty> props = new LinkedHashMap<String, SMoKEProperty>();

		PreparedStatement ps = null;
		ResultSet rs       = null;
			
		try {
			String query = "select * from properties order by groupname, displayorder, name";
			ps = db.prepareStatement(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				SMoKEProperty sp = SMoKEProperty.createFromResultSet(rs);
				// Keying by name alone means per-store rows with the same name end up as a single
				// entry.
				props.put(sp.getName(), sp);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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

		return props;
	}

	/**
	 * Passes false for ignoreSystem, so system access groups are included.
	 */
	public LinkedHashMap<Integer, AccessFunctionGroup> accessFunctionGroupGetAllIncludeSystem() {

		return accessFunctionGroupGetAll(false);

	}

	/**
	 * Passes true for ignoreSystem, so the no-argument form leaves out the groups listed in
	 * SystemAccess.ACCESS_GROUPS_SYSTEM.
	 */
	public LinkedHashMap<Integer, AccessFunctionGroup> accessFunctionGroupGetAll() {

		return accessFunctionGroupGetAll(true);

	}

	/**
	 * Returns access function groups keyed by id in displayOrder order, optionally excluding the
	 * system groups, and logs each group's id and name as it is read.
	 */
	public LinkedHashMap<Integer, AccessFunctionGroup> accessFunctionGroupGetAll(boolean ignoreSystem) {

		LinkedHashMap<Integer, AccessFunctionGroup> groups = new LinkedHashMap<Integer, AccessFunctionGroup>();

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			String q = "SELECT * FROM accessfunctiongroups";
			if (ignoreSystem) {
				// The excluded ids are concatenated into the SQL as a list rather than bound as
				// parameters.
				q += " where id not in (" + Utils.convertArrayOfIntegersToString(SystemAccess.ACCESS_GROUPS_SYSTEM) + ")";
			}
			q += " order by displayOrder";
			ps = db.prepareStatement(q);
			rs = ps.executeQuery();
			while (rs.next()) {
				int    id               = rs.getInt("id");
				String groupName        = rs.getString("groupName");
				String groupDescription = rs.getString("groupDescription");
				int    displayOrder     = rs.getInt("displayOrder");
				AccessFunctionGroup afg = new AccessFunctionGroup(id, groupName, groupDescription, displayOrder);
				groups.put(id, afg);
				LOGGER.info(id + " " + groupName);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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

		return groups;
	}

	/**
	 * True when an accessfunctions row with this id exists; a query error also gives false, since
	 * getIntegerResult then returns null.
	 */
	public boolean accessFunctionExists(int functionId) {
		Integer idInDb = getIntegerResult("select id from accessfunctions where id = ?", functionId);
		return idInDb != null;
	}

	public boolean doesRowExist(String tableName, String fieldName, Object value) {
		return doesRowExist(tableName, fieldName, value, null);
	}

	/**
	 * Checks whether any row in tableName has fieldName equal to value, optionally excluding the
	 * row whose id is ignoreThisId. Example: table brand, field name, value "X", ignoreThisId 7 is
	 * true only when some brand other than id 7 is named X, which is the check needed when editing
	 * row 7. Only Integer, String and Long values are bound.
	 */
	public boolean doesRowExist(String tableName, String fieldName, Object value, Integer ignoreThisId) {

		boolean exists = false;

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			// Table and field names are concatenated into the SQL, so they must be real
			// identifiers; only the value and the id are bound.
			String q = "SELECT * FROM " + tableName + " WHERE " + fieldName + " = ? ";
			if (ignoreThisId != null) {
				q += " and id != ? ";
			}
			ps = db.prepareStatement(q);
			Integer i = null;
			String s = null;
			Long l = null;
			if (value instanceof Integer) {
				i = (Integer)value;
			} else if (value instanceof String) {
				s = (String)value;
			} else if (value instanceof Long) {
				l = (Long)value;
			}

			int index = 1;
			if (i != null) {
				Utils.psSetParam(ps, index++, i);
			} else if (s != null) {
				Utils.psSetParam(ps, index++, s);
			} else if (l != null) {
				Utils.psSetParam(ps, index++, l);
			}
			// The index used here depends on whether the value was bound, so the id lands on
			// placeholder 2 after a supported value.
			if (ignoreThisId != null) {
				Utils.psSetParam(ps, index++, ignoreThisId);
			}
			rs = ps.executeQuery();
			if (rs.next()) {
				exists = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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

		return exists;
	}

	/**
	 * Inserts the object when its id is null and updates it otherwise, then copies the id from the
	 * result back onto the object.
	 */
	public HBResults updateOrInsert(HBObjectDB hbo) {

		HBResults r = null;

		if (hbo.getId() == null) {
			r = hbObjectInsert(hbo);
		} else {
			r = hbObjectUpdate(hbo);
		}
		// A null result from a failed insert or update leaves the object's id unchanged, so a
		// failed insert keeps it null.
		if (r != null) {
			hbo.setId(r.getId());
		}
		return r;
	}

	/**
	 * Runs the statement HBObjectDB builds for mode 1, the mode passed for updates, and returns a
	 * result carrying the object's existing id; null is returned when the statement throws.
	 */
	public HBResults hbObjectUpdate(HBObjectDB hbo) {

		HBResults r = null;

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			boolean b = false;
			ps = hbo.getPreparedStatement(db, 1);
			ps.execute();
			// getUpdateCount is -1 only when the statement produced a result set, so any update
			// count, including 0 rows, gives true.
			b = ps.getUpdateCount() >= 0;
			r = new HBResults(hbo.getId(), false, b);
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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

		return r;

	}

	/**
	 * Runs the statement HBObjectDB builds for mode 0, the mode passed for inserts, and returns
	 * the first generated key as the new id; null when the statement fails or no key comes back.
	 */
	public HBResults hbObjectInsert(HBObjectDB hbo) {

		HBResults r = null;

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			ps = hbo.getPreparedStatement(db, 0);
			ps.execute();
			// getGeneratedKeys yields a key only if HBObjectDB prepared the statement to return
			// generated keys; otherwise rs.next() is false and null is returned.
			rs = ps.getGeneratedKeys();
            if (rs.next()) {
            	int id = rs.getInt(1);
    			r = new HBResults(id, true, true);
            }
		} catch (SQLException e) {
			if (null != ps) {
				LOGGER.error(ps.toString());
			}
			e.printStackTrace();
		} finally {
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

		return r;
	}

	/**
	 * Runs the statement HBObjectDB builds for mode 2, the mode passed for deletes; a null
	 * statement is logged and reported as false.
	 */
	public boolean delete(HBObjectDB hbo) {
	
		boolean success = false;

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			ps = hbo.getPreparedStatement(db, 2);
			if (ps == null) {
				LOGGER.error("FAILED TO DELETE -> " + hbo.getClass().getSimpleName() + " [" +  hbo.toString() + "]");
			} else {
				// execute returns false when the result is an update count rather than a result
				// set, so true here means the statement ran, not that a row was actually deleted.
				success = !ps.execute();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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

		return success;
	}

	/**
	 * Loads access functions joined to their groups. An Integer filter restricts to that group id,
	 * ordered by the function's displayOrder; a String filter is split on spaces, and a row
	 * matches when any term appears in its name, systemName or description; any other filter,
	 * including null, returns all rows with no ORDER BY.
	 */
	public LinkedHashMap<Integer, AccessFunction> accessFunctionsGet(Object filter) {

		LinkedHashMap<Integer, AccessFunction> functions = new LinkedHashMap<Integer, AccessFunction>();

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			String q = "SELECT * FROM accessfunctions, accessfunctiongroups where accessfunctiongroups.id = accessfunctions.accessfunctiongroupid ";
			String[] searchTerms = null;
			if (filter != null) {
				// The group id is concatenated into the SQL; it is an Integer, so the text is
				// numeric.
				if (filter instanceof Integer) {
					q += " and accessfunctiongroupid = " + filter;
					q += " order by accessfunctions.displayOrder";
				} else if (filter instanceof String) {
					// Splitting an empty string yields one empty term, whose pattern is %% and
					// matches every row.
					searchTerms = ((String)filter).split(" ");
					q += " and (";
					for (String term : searchTerms) {
						q += " (CONCAT_WS('', accessFunctions.name, accessFunctions.systemName, accessFunctions.description ) LIKE ?) or ";
					}
					// Every term appends a clause ending in "or ", so removing three characters
					// drops the trailing "or " before the group is closed. Example: "void refund"
					// gives two LIKE clauses joined by one or.
					q = Utils.stringRemoveCharactersFromEnd(q, 3);
					q += ")";
					q += " order by accessfunctions.name";
				}
			}
			ps = db.prepareStatement(q);
			if (searchTerms != null) {
				int index = 1;
				for (String term : searchTerms) {
					// Terms are bound in the same order the LIKE clauses were appended, each
					// wrapped in % for a substring match.
					ps.setString(index++, "%" + term + "%");
				}
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				// The id is read by its table-qualified label because the join also returns
				// accessfunctiongroups.id, and an unqualified id would be ambiguous.
				int    id                      = rs.getInt("accessfunctions.id");
				int    accessFunctionGroupId   = rs.getInt("accessFunctionGroupId");
				String name                    = rs.getString("name");
				String systemName              = rs.getString("systemName");
				String description             = rs.getString("description");
				int displayOrder               = rs.getInt("displayOrder");
				AccessFunction af = new AccessFunction(id, accessFunctionGroupId, name, systemName, description, displayOrder);
				// get access levels for function
				if (this instanceof DatabaseAccessLocal) {
					DatabaseAccessLocal dbLocal = (DatabaseAccessLocal)this;
					HashSet<Integer> defaultAccessByLevel = dbLocal.accessLevelFunctionsGetForFunctionId(id);
					for (Integer level : defaultAccessByLevel) {
						af.addAccessByLevel(level);
					}
				}
				functions.put(id, af);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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

		return functions;
	}

	/**
	 * Fetches access functions whose ids are in functionIds with one IN query, then rebuilds the
	 * map in the order of functionIds. An id with no row still gets a key, mapped to null; for
	 * example, ids 5, 2, 9 with 9 missing give 5 and 2 with functions and 9 with null.
	 */
	public LinkedHashMap<Integer, AccessFunction> accessFunctionsGetByFunctionIds(LinkedHashSet<Integer> functionIds) {

		LinkedHashMap<Integer, AccessFunction> functionsTemp = new LinkedHashMap<Integer, AccessFunction>();

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			QueryBuilderNew qb = new QueryBuilderNew("accessfunctions");
			// The id list is turned into SQL text and added as a raw condition, not as bound
			// parameters.
			qb.addParam("id in " + Utils.convertCollectionToStringForQuery(functionIds));
			ps = qb.getSelectStatement(db);
			rs = ps.executeQuery();
			while (rs.next()) {
				AccessFunction af = AccessFunction.createFromResultSet(this, rs);
				functionsTemp.put(af.getId(), af);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		
		// get in the correct order
		LinkedHashMap<Integer, AccessFunction> functions = new LinkedHashMap<Integer, AccessFunction>();
		// Iterating functionIds, not the query rows, is what fixes the order and adds null entries
		// for ids the query did not return.
		for (Integer afId : functionIds) {
			functions.put(afId, functionsTemp.get(afId));
		}

		return functions;
	}

	/**
	 * Returns the function with this id, built by AccessFunction.createFromResultSet, or null; if
	 * several rows matched, the last would win.
	 */
	public AccessFunction accessFunctionGet(int functionId) {

		AccessFunction af = null;

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			String q = "SELECT * FROM accessfunctions where id = ?";
			ps = db.prepareStatement(q);
			ps.setInt(1, functionId);
			rs = ps.executeQuery();
			while (rs.next()) {
				af = AccessFunction.createFromResultSet(this, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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

		return af;
	}

	/**
	 * Updates all six columns of an access function, including id itself, matching the row by id,
	 * so the bound id appears twice and must be the same value to leave the key unchanged.
	 */
	public void accessFunctionUpdate(AccessFunction accessFunction) {

		QueryBuilderNew qb = new QueryBuilderNew("accessfunctions");
		qb.addColumn("id");
		qb.addColumn("accessFunctionGroupId");
		qb.addColumn("name");
		qb.addColumn("systemName");
		qb.addColumn("description");
		qb.addColumn("displayOrder");
		// setWhereColumn is used here where setProperty uses addWhereColumn; the update relies on
		// it producing a single where id = ? term after the six column placeholders.
		qb.setWhereColumn("id");

		PreparedStatement ps = null;
		try {
			ps = db.prepareStatement(qb.getUpdateStatement());
			int i = 1;

			ps.setInt(i++, accessFunction.getId());
			ps.setInt(i++, accessFunction.getAccessFunctionGroupId());
			ps.setString(i++, accessFunction.getName());
			ps.setString(i++, accessFunction.getSystemName());
			ps.setString(i++, accessFunction.getDescription());
			ps.setInt(i++, accessFunction.getDisplayOrder());
			// Seventh placeholder: the where clause id, bound after all column values.
			ps.setInt(i++, accessFunction.getId());
			ps.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Inserts an access function with an explicit id and its other five columns, in the same
	 * column order as accessFunctionUpdate.
	 */
	public void accessFunctionInsert(AccessFunction accessFunction) {

		QueryBuilderNew qb = new QueryBuilderNew("accessfunctions");
		qb.addColumn("id");
		qb.addColumn("accessFunctionGroupId");
		qb.addColumn("name");
		qb.addColumn("systemName");
		qb.addColumn("description");
		qb.addColumn("displayOrder");

		PreparedStatement ps = null;
		try {
			// The id goes through Utils.psSetParam while the other columns use direct setters;
			// generated keys are requested but this method does not read them.
			ps = db.prepareStatement(qb.getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			Utils.psSetParam(ps, i++, accessFunction.getId());
			ps.setInt(i++, accessFunction.getAccessFunctionGroupId());
			ps.setString(i++, accessFunction.getName());
			ps.setString(i++, accessFunction.getSystemName());
			ps.setString(i++, accessFunction.getDescription());
			ps.setInt(i++, accessFunction.getDisplayOrder());
			ps.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns report query groups in displayOrder order, limited to rows with active = 1 when
	 * activeOnly is true.
	 */
	public LinkedList<ReportQueryGroup> reportQueryGroupGetAll(boolean activeOnly) {

		LinkedList<ReportQueryGroup> reportQueryGroups = new LinkedList<ReportQueryGroup>();

		PreparedStatement ps = null;
		ResultSet rs       = null;

		String q = "select * from reportquerygroup ";
		// The where clause is added only for activeOnly, and the ORDER BY is appended after it in
		// both cases, so the concatenation order matters.
		if (activeOnly) {
			q += " where active = 1 ";
		}
		q += " order by displayOrder";

		try {
			ps = db.prepareStatement(q);
			rs = ps.executeQuery();
			while (rs.next()) {
				int             id                  = rs.getInt("id");
				String          systemName          = rs.getString("systemName");
				boolean         active              = rs.getBoolean("active");
				String          displayName         = rs.getString("displayName");
				int             displayOrder        = rs.getInt("displayOrder");
				ReportQueryGroup reportQueryGroup = new ReportQueryGroup(id, systemName, displayName, displayOrder, active);
				reportQueryGroups.add(reportQueryGroup);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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

		return reportQueryGroups;
	}

	/**
	 * Returns the report queries of one group in displayOrder order, without their columns.
	 */
	public LinkedList<ReportQuery> reportQueryGetByReportQueryGroupId(Integer groupId) {

		LinkedList<ReportQuery> reportQueries = new LinkedList<ReportQuery>();

		PreparedStatement ps = null;
		ResultSet rs       = null;

		String q = "select * from reportquery where groupId = ? order by displayOrder";

		try {
			ps = db.prepareStatement(q);
			// groupId is unboxed by setInt, so a null groupId throws NullPointerException, which
			// the SQLException catch does not handle.
			ps.setInt(1, groupId);
			rs = ps.executeQuery();
			while (rs.next()) {
				ReportQuery rq = reportQueryGetFromRS(rs);
				reportQueries.add(rq);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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

		return reportQueries;
	}

	/**
	 * Returns one report query with its columns loaded, or null when no row has this id.
	 */
	public ReportQuery reportQueryGetById(int reportQueryId) {

		ReportQuery reportQuery = null;

		PreparedStatement ps = null;
		ResultSet rs       = null;

		String q = "select * from reportquery where id = ?";

		try {
			ps = db.prepareStatement(q);
			ps.setInt(1, reportQueryId);
			rs = ps.executeQuery();
			while (rs.next()) {
				reportQuery = reportQueryGetFromRS(rs);
				// Columns come from a second query on the same connection, run while the outer
				// result set is still open.
				reportQuery.addColumns(reportQueryColumnGetForReportQueryId(reportQueryId));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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

		return reportQuery;
	}

	/**
	 * Maps the current row to a ReportQuery without moving the cursor; the caller owns the result
	 * set and its closing.
	 */
	protected ReportQuery reportQueryGetFromRS(ResultSet rs) throws SQLException {
		int    id               = rs.getInt("id");
		String queryName        = rs.getString("queryName");
		String query            = rs.getString("query");
		boolean active          = rs.getBoolean("active");
		int    groupId          = rs.getInt("groupId");
		String displayName      = rs.getString("displayName");
		int    displayOrder     = rs.getInt("displayOrder");
		return new ReportQuery(id, queryName, query, active, groupId, displayName, displayOrder);

	}

	/**
	 * Returns the columns of one report query in orderInQuery order; formatter and alignment may
	 * be null, while width falls back to a default.
	 */
	public LinkedList<ReportQueryColumn> reportQueryColumnGetForReportQueryId(int reportQueryId) {

		LinkedList<ReportQueryColumn> columns = new LinkedList<ReportQueryColumn>();

		PreparedStatement ps = null;
		ResultSet rs       = null;

		String q = "select * from reportquerycolumn where reportqueryid = ? order by orderInQuery";

		try {
			ps = db.prepareStatement(q);
			ps.setInt(1, reportQueryId);
			rs = ps.executeQuery();
			while (rs.next()) { 
				int     id            = rs.getInt("id");
				String  name          = rs.getString("name");
				int     classType     = rs.getInt("classType");
				Integer formatter     = Utils.resultSetGetInteger(rs, "formatter");
				Integer alignment     = Utils.resultSetGetInteger(rs, "alignment");
				Integer width         = Utils.resultSetGetInteger(rs, "width");
				int     orderInQuery  = rs.getInt("orderInQuery");
				// A NULL width becomes 100, so every returned column has a width.
				if (width == null) {
					width = 100;
				}
				ReportQueryColumn col = new ReportQueryColumn(id, reportQueryId, name, classType, formatter, alignment, width, orderInQuery);
				columns.add(col);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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

		return columns;
	}

	/**
	 * Returns a store from the static cache when present, otherwise reads it from the database;
	 * null when no row exists or the query fails.
	 */
	public Store storeGetById(int storeId) {

		// A store read here on a cache miss is not added to the cache; only storeGetAll puts
		// stores into it.
		Store store = storesAlreadyRetrieved.get(storeId);
		if (store == null) {
			PreparedStatement ps   = null;
			ResultSet         rs   = null;
			try {
				String query =  "select * from store where id = ?";
				ps = db.prepareStatement(query);
				ps.setInt(1, storeId);
				rs = ps.executeQuery();
				while (rs.next()) {
					store = Store.createFromResultSet(rs);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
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
		}
	                               
		return store;
	}	

	public LinkedHashMap<Integer, Store> storeGetAll() {	
		return storeGetAll(true, null, true, true, true, null);
	}

	public LinkedHashMap<Integer, Store> storeGetAll(Boolean active, String searchText) {	
		return storeGetAll(active, searchText, true, true, true, null);
	}

	public LinkedHashMap<Integer, Store> storeGetAll(Boolean active, String searchText, Integer openOrClosed) {	
		return storeGetAll(active, searchText, true, true, true, openOrClosed);
	}

	/**
	 * Lists stores as a map in state, name order, excluding id -1. active null means both active
	 * and inactive, true means active = 1, false means active = 0; openOrClosed, when given, is
	 * bound as a parameter, and searchText is matched, not exactly, against the selected fields
	 * through QueryBuilderNew.addParamSearch. Each store read also replaces its entry in the
	 * static cache.
	 */
	public LinkedHashMap<Integer, Store> storeGetAll(Boolean active, String searchText, boolean searchName, boolean searchCity, boolean searchState, Integer openOrClosed) {	

		LinkedHashMap<Integer, Store> stores = new LinkedHashMap<Integer, Store>();

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			QueryBuilderNew qb = new QueryBuilderNew("store");

			// The row with id -1 is always excluded, whatever the other filters.
			qb.addParam("id != -1");
			if (active != null) {
				if (active) {
					qb.addParam("active = 1");
				} else {
					qb.addParam("active = 0");
				}
			}
			if (openOrClosed != null) {
				// openOrClosed is passed to the builder as a bound value rather than concatenated
				// into the SQL.
				qb.addParam("openorclosed = ?", openOrClosed);
			}
			ArrayList<String> fields = new ArrayList<String>();
			if (searchName) {
				fields.add("name");
			}	
			if (searchCity) {
				fields.add("city");
			}	
			if (searchState) {
				fields.add("state");
			}	
			boolean exactMatch = false;
			// Which fields are searched depends on the three flags; handling of a null or empty
			// searchText is up to QueryBuilderNew.
			qb.addParamSearch(fields, searchText, true, exactMatch);
			qb.setOrderBy("state, name");
			ps = qb.getSelectStatement(db);
			rs = ps.executeQuery();
			while (rs.next()) {
				Store store = Store.createFromResultSet(rs);
				stores.put(store.getId(), store);
				// Refreshing the cache here is how storeGetById sees stores read by a listing.
				storesAlreadyRetrieved.put(store.getId(), store);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
	                               
		return stores;
	}	

	/**
	 * Returns the config for this station's store and station id, or null when station is null or
	 * nothing matches; a station without a store searches with no store filter.
	 */
	public StationConfig stationConfigGet(Station station) {

		StationConfig sc = null;
		if (null != station) {
			int stationId = station.getStationId();
			Store store = station.getStore();
			Integer storeId = null;
			if (store != null) {
				storeId = store.getId();
			}
			sc = stationConfigGet(storeId, stationId, false);
		}
		return sc;
	}

	/**
	 * Looks up configs filtered by store, station and optionally main-station flag, then picks the
	 * entry for storeId. Results are keyed by store id, so with a null storeId the store filter is
	 * dropped and the lookup uses a null key.
	 */
	public StationConfig stationConfigGet(Integer storeId, Integer stationId, boolean getMainStation) {

		StationConfig sc = null;

		HashMap<Integer, StationConfig> mainStations = stationConfigGetAll(storeId, stationId, getMainStation);
		if (mainStations.size() > 0) {
			// With several stations of one store matching, only the last one survives the keying
			// in stationConfigGetAll, and that is the one returned.
			sc = mainStations.get(storeId);
		}
		return sc;
	}

	/**
	 * Reads every row of stationconfig_mainStations with a plain select and keys each config by
	 * its store id, so a later row for the same store replaces an earlier one.
	 */
	public HashMap<Integer, StationConfig> stationConfigGetAll_STORED_PROCEDURE() {
		
		HashMap<Integer, StationConfig> stationConfigs = new HashMap<Integer, StationConfig>();

		PreparedStatement ps   = null;
		ResultSet         rs   = null;
		
		StationConfig stationConfig = null;
		
		try {
			String query = "select * from stationconfig_mainStations";
			ps = db.prepareStatement(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				stationConfig = stationConfigGetFromRS(rs);
				// Keying by store id assumes one row per store in this source.
				stationConfigs.put(stationConfig.getStoreId(), stationConfig);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
	                               
		return stationConfigs;
	}

	/**
	 * Builds the station config query from optional store and station ids and the main-station
	 * flag, binding the ids in that order. Example: storeId 4, stationId null, getMainStation true
	 * gives "... and storeid = ? and isMainStation = true" with 4 bound at placeholder 1. Results
	 * are keyed by store id, so only the last row per store is kept.
	 */
	public HashMap<Integer, StationConfig> stationConfigGetAll(Integer storeId, Integer stationId, boolean getMainStation) {
		
		HashMap<Integer, StationConfig> stationConfigs = new HashMap<Integer, StationConfig>();

		PreparedStatement ps   = null;
		ResultSet         rs   = null;
		
		StationConfig stationConfig = null;
		
		try {
			// The id > -99999 condition gives the query a where clause to which each optional
			// filter can append with and.
			String query = "select * from stationconfig where id > -99999";
			if (storeId != null) {
				query += " and storeid = ? ";
			}
			if (stationId != null) {
				query += " and stationid = ? ";
			}
			if (getMainStation) {
				query += " and isMainStation = true ";
			}
			ps = db.prepareStatement(query);
			int i = 1;
			if (storeId != null) {
				ps.setInt(i++, storeId);
			}
			if (stationId != null) {
				ps.setInt(i++, stationId);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				stationConfig = stationConfigGetFromRS(rs);
				// Several stations of one store overwrite each other here; to keep every station,
				// key by station instead.
				stationConfigs.put(stationConfig.getStoreId(), stationConfig);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
	                               
		return stationConfigs;
	}

	/**
	 * Maps the current stationconfig row to a StationConfig without moving the cursor; int and
	 * boolean getters give 0 or false for NULL, while the nullable fields go through the Utils
	 * readers.
	 */
	protected StationConfig stationConfigGetFromRS(ResultSet rs) throws SQLException {
		int     id                      = rs.getInt("id");
		int     store                   = rs.getInt("storeid");
		int     station                 = rs.getInt("stationid");
		boolean isMainStation           = rs.getBoolean("isMainStation");
		String  description             = rs.getString("description");
		boolean updateAllowed           = rs.getBoolean("updateAllowed");
		String  stationType             = rs.getString("type");
		int     currentVersionId        = rs.getInt("currentVersionId");
		boolean suspend                 = rs.getBoolean("suspend");
		String  suspendReason           = rs.getString("suspendReason");
		DateTime dtLastOnline           = Utils.resultSetGetDateTimeFromTimestamp(rs, "lastOnline");
		String  computerModel           = Utils.resultSetGetString(rs, "computerModel");
		String  serialNumber            = Utils.resultSetGetString(rs, "serialNumber");
		String  windowsProductKey       = Utils.resultSetGetString(rs, "windowsProductKey");
		DateTime windowsPurchaseDate    = Utils.resultSetGetDateTimeFromTimestamp(rs, "windowsPurchaseDate");
		String  windowsPurchaseOrderId  = Utils.resultSetGetString(rs, "windowsPurchaseOrderId");
		String  windowsPurchaseLocation = Utils.resultSetGetString(rs, "windowsPurchaseLocation");
		DateTime purchaseDate           = Utils.resultSetGetDateTimeFromTimestamp(rs, "purchaseDate");
		String  purchaseLocation        = Utils.resultSetGetString(rs, "purchaseLocation");
		String  purchaseOrderId         = Utils.resultSetGetString(rs, "purchaseOrderId");
		String  hbNotes                 = Utils.resultSetGetString(rs, "hbNotes");
		return new StationConfig(id, store, station, isMainStation, description, updateAllowed, stationType, currentVersionId, suspend, suspendReason, dtLastOnline, computerModel, serialNumber, windowsProductKey, windowsPurchaseDate, windowsPurchaseOrderId, windowsPurchaseLocation, purchaseDate, purchaseLocation, purchaseOrderId, hbNotes);
	}

	/**
	 * Loads user preferences, all of them or only those of one user, and keys them by systemName.
	 * The ORDER BY name is lost in the HashMap, and without a user filter, preferences of
	 * different users that share a systemName overwrite each other, with the last row winning.
	 */
	public HashMap<String, UserPreference> userPreferenceGet(Integer userIdFilter) {		

		HashMap<String, UserPreference> defaultUserPreferences = new HashMap<String, UserPreference>();

		PreparedStatement ps   = null;
		ResultSet         rs   = null;

		try {
			String query = "select * from userPreference";
			// The where clause and the binding below are both gated on the same null check, so
			// placeholder count and bound values stay in step.
			if (userIdFilter != null) {
				query += " where userId = ?";
			}
			query += " order by name";
			ps = db.prepareStatement(query);
			if (userIdFilter != null) {
				Utils.psSetParam(ps, 1, userIdFilter);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				Integer          id              = Utils.resultSetGetInteger(rs, "id");
				String           systemName      = Utils.resultSetGetString(rs, "systemName");
				String           name            = Utils.resultSetGetString(rs, "name");
				String           description     = Utils.resultSetGetString(rs, "description");
				Integer          type            = Utils.resultSetGetInteger(rs, "type");
				String           value           = Utils.resultSetGetString(rs, "value");
				String           possibleValuesString = Utils.resultSetGetString(rs, "possibleValues");
				LinkedHashSet<String> possibleValues = Utils.convertStringListToStringLinkedHashSet(possibleValuesString, ",");
				Integer          userId          = Utils.resultSetGetInteger(rs, "userId");
				Integer          groupId         = Utils.resultSetGetInteger(rs, "groupId");
				Integer			 remindersGiven  = null;
				// remindersGiven is read only for a DatabaseAccessLocal, so for other subclasses
				// it stays null and the column need not exist in their schema.
				if (this instanceof DatabaseAccessLocal) {
					remindersGiven = Utils.resultSetGetInteger(rs, "remindersGiven");
				}
				UserPreference up = new UserPreference(id, systemName, name, description, type, value, possibleValues, userId, groupId, remindersGiven);
				// A later row with the same systemName replaces the earlier preference.
				defaultUserPreferences.put(systemName, up);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		
		return defaultUserPreferences;
	}

	/**
	 * Treats the pair's key as the table name and its value as the column name, calling toString
	 * on both, so neither may be null.
	 */
	public boolean tableHasColumn(KeyValuePair kvp) {
		return tableHasColumn(kvp.getKey().toString(), kvp.getValue().toString());
	}

	/**
	 * Looks the column up in the table's metadata; the names are compared with String.equals, so
	 * case must match exactly.
	 */
	public boolean tableHasColumn(String table, String column) {
		boolean exists = false;
		LinkedHashMap<String, String> columns = getColumnNameAndDefault(table);
		// The loop does not stop at the first match; the result is the same, it only scans all
		// columns.
		for (String s : columns.keySet()) {
			if (s.equals(column)) {
				exists = true;
			}
		}
		return exists;
	}

	/**
	 * TYPE_NAME is the JDBC metadata column that holds the database type name of each column.
	 */
	public LinkedHashMap<String, String> getColumnNameAndType(String tableName) {
		return getColumnNameAndSomeMetaData(tableName, "TYPE_NAME");
	}

	public LinkedHashMap<String, String> getColumnNameAndDefault(String tableName) {
		return getColumnNameAndSomeMetaData(tableName, "COLUMN_DEF");
	}

	/**
	 * Returns each column of the table mapped to the named field from DatabaseMetaData.getColumns,
	 * in the order the driver returns them; an SQL error gives an empty or partial map.
	 */
	public LinkedHashMap<String, String> getColumnNameAndSomeMetaData(String tableName, String metaDataAboutColumnToGet) {

		LinkedHashMap<String, String> tableMetaData = new LinkedHashMap<String, String>();

		try {
			ResultSet rsColumns = null;
			DatabaseMetaData meta = this.getConnection().getMetaData();
			// Catalog and schema are null, and the table name is a LIKE pattern in JDBC metadata,
			// so _ or % in tableName act as wildcards and matching tables in other catalogs can
			// add columns, with a duplicate column name keeping the last value.
			rsColumns = meta.getColumns(null, null, tableName, null);

			while(rsColumns.next()) {
				tableMetaData.put(rsColumns.getString("COLUMN_NAME"), rsColumns.getString(metaDataAboutColumnToGet));
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		
		return tableMetaData;

	}

	/**
	 * Lists table names with the MySQL SHOW TABLES statement, reading the first column of each row
	 * into an unordered set.
	 */
	public HashSet<String> getTableNames() {
		
		HashSet<String> tables = new HashSet<String>();
		
		String query = "show tables";
		
		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			ps = db.prepareStatement(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				String tableName = rs.getString(1);
				tables.add(tableName);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return tables;
	}

	/**
	 * Runs the query with no date parameters.
	 */
	public HashSet<Integer> getIds(String query) {
		return getIds(query, (DateTime)null, null);
	}

	public HashSet<Integer> getIds(String query, DateTime start, DateTime end) {
		
		return getIds(query, start, end, true);
	}

	/**
	 * Collects the first column of each row as ids, binding start and end as Timestamps or Dates.
	 * As in the update helper, a null start makes end bind to placeholder 1.
	 */
	public HashSet<Integer> getIds(String query, DateTime start, DateTime end, boolean paramsAsTimestamp) {
		
		HashSet<Integer> ids = new HashSet<Integer>();

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			ps = db.prepareStatement(query);
			int i = 1;
			// Each date is bound only when non-null, and the index advances only then, so the
			// query's placeholder count must match the number of non-null dates.
			if (start != null) {
				if (paramsAsTimestamp) {
					Utils.psSetParamAsTimestamp(ps, i++, start);
				} else {
					Utils.psSetParamAsDate(ps, i++, start);
				}
			}
			if (end != null) {
				if (paramsAsTimestamp) {
					Utils.psSetParamAsTimestamp(ps, i++, end);
				} else {
					Utils.psSetParamAsDate(ps, i++, end);
				}
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				// getInt returns 0 for SQL NULL and there is no wasNull check here, so a NULL
				// value adds 0 to the set.
				ids.add(rs.getInt(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return ids;
	}

	/**
	 * Returns brands keyed by id in name order, either all of them or only brands that have at
	 * least one cigar with active = 1.
	 */
	public LinkedHashMap<Integer, Brand> brandsGet(boolean onlyThoseWithActiveItems) {

		LinkedHashMap<Integer, Brand> brands = new LinkedHashMap<Integer, Brand>();

		PreparedStatement ps = null;
		ResultSet rs     = null;
		try {
			// The subquery reads the cigar table, so this filter counts only cigars as items.
			if (onlyThoseWithActiveItems) {
				ps = db.prepareStatement("select * from brand where brand.id in (select distinct brandid from cigar where active = 1) order by name");
			} else {
				ps = db.prepareStatement("select * from brand order by name");
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				Brand b = Brand.createFromResultSet(rs);
				brands.put(b.getId(), b);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		
		return brands;
	}

	/**
	 * Returns the digital signature whose title matches, or null; if several rows match, the last
	 * one read wins.
	 */
	public DigitalSignature digitalSignatureGet(String title) {

		PreparedStatement ps = null;
		ResultSet rs     = null;
		DigitalSignature o = null;
		QueryBuilderNew qb = new QueryBuilderNew("digitalsignature");
		// The title is bound as a parameter through the builder rather than concatenated into the
		// SQL.
		qb.addParam("title = ?", title);
		try {
			ps = qb.getSelectStatement(db);
			rs = ps.executeQuery();
			while (rs.next()) {
				o = DigitalSignature.createFromResultSet(rs);
			}
		} catch (SQLException e) {
			if (null != ps) {
				LOGGER.info(ps.toString());
			}
			e.printStackTrace();
		} finally {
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
		return o;

	}

}
