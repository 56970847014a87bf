/*
 * Holds one JDBC connection to a MySQL schema and runs common reads and writes over it, from
 * properties and access functions to stores, station configs and column metadata. Constructors
 * take host, schema and credentials either from property keys or directly. setup then connects; on
 * failure it prompts for a new host and retries, or else throws ExceptionInInitializerError. Query
 * methods generally prepare a statement on db, bind arguments, map rows to objects and close
 * statements in finally; most print an SQLException and return null, false or an empty collection.
 * A static store cache, filled by storeGetAll and read by storeGetById, is shared by all
 * instances.
 */
package com.solvitor.smoke.common;

import com.solvitor.Utils;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.SuccessOrError;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.database.ReportQuery;
import com.solvitor.smoke.database.ReportQueryColumn;
import com.solvitor.smoke.database.ReportQueryGroup;
import com.solvitor.smoke.pos.data.misc.Station;
import com.solvitor.smoke.pos.data.misc.StationConfig;
import com.solvitor.smoke.pos.data.misc.Store;
import com.solvitor.smoke.pos.data.user.UserPreference;
import com.solvitor.smoke.pos.data.user.access.AccessFunction;
import com.solvitor.smoke.pos.data.user.access.AccessFunctionGroup;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIpInputHostOnly;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBResults;
import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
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
    private final static Logger LOGGER = LogManager.getLogger();

    /*
     * DATABASE CONNECTION
     */
    protected Connection db = null;

    /**
     * Store objects keyed by store id, static so every instance shares them. storeGetAll puts each
     * store it reads here, replacing older entries; storeGetById returns a hit without touching
     * the database.
     */
    private static HashMap<Integer, Store> storesAlreadyRetrieved = new HashMap<>();
    /**
     * Property-key prefix for the main database; the one-argument constructor passes the same
     * literal, giving keys such as pos_database_ip.
     */
    public static final String DATABASE_POS = "pos";
    /**
     * Passed as databaseToUse, it makes the constructor read keys such as website_database_schema
     * instead of the pos ones.
     */
    public static final String DATABASE_WEBSITE = "website";

    /**
     * Set to true in setup just before each connection attempt, whether or not that attempt then
     * succeeds; being static, one attempt by any instance sets it for all.
     */
    private static boolean connectedOnce = false;

    /**
     * Host this instance was set up with; stays null until setup completes without throwing.
     */
    private String ipAddress = null;

    @SuppressWarnings("unused")

    /*
     * Constructor for use when calling an explicit ip address. This is used
     * when we've found the database and need to call up the details specific
     * for this POS from within that database itself.
     */
    public DatabaseAccessConnector(String callingFunction, String ipAddress,
                                   String schema, String username, String password) throws ExceptionInInitializerError {
        // Connects at once; if every attempt fails and no new host is given, setup throws
        // ExceptionInInitializerError, so construction never finishes without a connection having
        // been opened.
        setup(callingFunction, ipAddress, schema, username, password);
    }

    boolean firstTime = true;

    /**
     * Builds a MySQL JDBC URL, loads the driver and opens the connection into db. A failed connect
     * is turned into a message and handled in the finally block, which may retry through a
     * recursive call with a host typed by the user. Each failed retry prompts again, so this
     * repeats until a connection opens or the prompt returns nothing.
     */
    private void setup(String callingFunction, String ipAddress, String schema,
                       String username, String password) {
        if (firstTime) {
            firstTime = false;
        }

        String connectionString = "jdbc:mysql://" + ipAddress + "/" + schema;

        String error = null;

        // Load the driver
        try {
            LOGGER.info(callingFunction + " is obtaining connection.");

            // Loads the Connector/J driver class so DriverManager can find it; if the class is
            // missing, the ClassNotFoundException branch below builds the error message.
            Class.forName("com.mysql.cj.jdbc.Driver");

            LOGGER.info("Connecting to database...");
            LOGGER.info("  IP Address=" + ipAddress);
            LOGGER.info("  Schema=" + schema);
            LOGGER.info("  Username=" + username);
            LOGGER.info("  Password=****************");

            connectedOnce = true;

            // Connect to the database using the driver
            this.db = DriverManager.getConnection(connectionString, username,
                    password);
            LOGGER.info("    Database Connected [User:" + username + "]");

        } catch (CommunicationsException e) {
            // CommunicationsException is caught before SQLException because it is a subclass of
            // it; both branches produce a message holding the host and the driver's text.
            LOGGER.error("CommunicationsException");

            error = "Could not connect to database.<br><br>Current IP Address = " + ipAddress + "<br><br>" + e.getMessage();
        } catch (SQLException e) {
            LOGGER.error("SQLException");
            error = "Could not connect to database.<br><br>IP Address = " + ipAddress + "<br><br>" + e.getMessage();
        } catch (ClassNotFoundException e) {
            LOGGER.error("ClassNotFoundException");
            e.printStackTrace();
            error = "Could not connect to database.<br><br>IP Address = " + ipAddress + "<br><br>" + e.getMessage();
        } finally {
            LOGGER.error("'FINALLY' BLOCK REACHED");

            // error stays null on success, so nothing here runs then; a non-null error means one
            // of the catches ran and db was not assigned.
            if (error != null) {
                // Ask the user for another address unless connecting locally
                String newIpAddress = null;
                // No prompt for localhost or for SmokeUtils.SUPPORT_LICENSING_MAIL_IP: for these
                // newIpAddress stays null and control goes straight to the throw below.
                if (!ipAddress.equals("localhost")
                        && !ipAddress.equals(SmokeUtils.SUPPORT_LICENSING_MAIL_IP)) {
                    // Shows the host dialog, then reads the address from it with getIPAddress.
                    DialogIpInputHostOnly d = new DialogIpInputHostOnly();
                    d.setVisible(true);
                    newIpAddress = d.getIPAddress();
                }

                // Both null and an empty string count as no answer and end the retries.
                if ((newIpAddress != null) && (newIpAddress.length() > 0)) {
                    // The new host is saved under the pos_database_ip key, so later constructors
                    // that read that key start from it.
                    DatabaseProperties.setProperty("pos_database_ip",
                            newIpAddress, true);
                    // Retries with the same schema and credentials; that call's own finally block
                    // handles a further failure, so the prompt repeats until a connection opens or
                    // the user gives no host.
                    setup(callingFunction, newIpAddress, schema, username,
                            password);
                } else {
                    db = null;
                    LOGGER.error("connectionString = " + connectionString);
                    // Throwing from finally ends construction; the message carries the host and
                    // driver text joined with <br> tags.
                    throw new ExceptionInInitializerError(error);
                }
            }
        }

        // Reached only after a connection opened, either directly or through a retry; an
        // unrecovered failure has already thrown.
        this.ipAddress = ipAddress;
    }

    /*
     * Constructor for use when wanting to access a specific database. We pass
     * in the string that will denote which properties to return to connect.
     */
    public DatabaseAccessConnector(String callingFunction, String databaseToUse)
            throws ExceptionInInitializerError {
        // Reads four settings named by the prefix, e.g. prefix pos reads pos_database_ip,
        // pos_database_schema, pos_database_username and pos_database_password, then delegates to
        // the explicit-host constructor.
        this(callingFunction, DatabaseProperties.getProperty(databaseToUse
                        + "_database_ip"), DatabaseProperties.getProperty(databaseToUse
                        + "_database_schema"), DatabaseProperties
                .getProperty(databaseToUse + "_database_username"),
                DatabaseProperties.getProperty(databaseToUse
                        + "_database_password"));
    }

    /*
     * Default constructor uses the pos database properties.
     */
    public DatabaseAccessConnector(String callingFunction)
            throws ExceptionInInitializerError {
        // Same as passing DATABASE_POS as databaseToUse.
        this(callingFunction, "pos");
    }

    /*
     * GENERIC DATABASE ACCESS METHODS
     */
    public Connection getConnection() {
        return this.db;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    /**
     * Returns true only when db is non-null and preparing a SELECT 1 statement succeeds; the
     * statement is closed without being executed, so the answer rests on the driver accepting the
     * prepare call.
     */
    public boolean isDbConnected() {
        boolean isConnected = false;
        if (null != db) {
            PreparedStatement ps = null;
            // @formatter:off
			final String CHECK_SQL_QUERY = "SELECT 1";
			try {
				// A NullPointerException is caught along with SQLException, and either leaves
				// isConnected false.
				ps = db.prepareStatement(CHECK_SQL_QUERY);
				isConnected = true;
			} catch (SQLException | NullPointerException e) {
				// not connected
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

            // @formatter:on
        }
        return isConnected;
    }

    /*
     * Updating OR Deleting for up to 2 parameters using a datetime as a sql timestamp
     */
    public boolean executeUpdateOrDeleteProcessAsTimestamp(final String query,
                                                           final DateTime param1, final DateTime param2) {
        // Passes timeStamp true, so each non-null DateTime is bound through
        // Utils.psSetParamAsTimestamp.
        return executeUpdateOrDelete(query, param1, param2, true, false);
    }

    /*
     * Updating OR Deleting for up to 2 parameters using a datetime as a sql date
     */
    public boolean executeUpdateOrDeleteProcessAsDate(final String query,
                                                      final DateTime param1, final DateTime param2) {
        // Passes dateStamp true, so each non-null DateTime is bound through
        // Utils.psSetParamAsDate.
        return executeUpdateOrDelete(query, param1, param2, false, true);
    }

    /**
     * Shared body of the two DateTime variants. Returns true when executeUpdate completes and
     * false when it throws; on failure the query text and both values are printed to standard
     * error.
     */
    private boolean executeUpdateOrDelete(final String query,
                                          final DateTime param1, final DateTime param2,
                                          final boolean timeStamp, final boolean dateStamp) {
        boolean success = false;

        PreparedStatement ps = null;

        try {
            ps = db.prepareStatement(query);

            // The placeholder index advances only when a value is bound, so a null param1 moves
            // param2 to position 1: with param1 null and param2 set, the query's single ? receives
            // param2.
            int i = 1;

            // If neither flag is set the value is not bound and the index does not move; the two
            // public wrappers always set exactly one flag.
            if (param1 != null) {
                if (timeStamp) {
                    Utils.psSetParamAsTimestamp(ps, i++, param1);
                } else if (dateStamp) {
                    Utils.psSetParamAsDate(ps, i++, param1);

                }
            }

            if (param2 != null) {
                if (timeStamp) {
                    Utils.psSetParamAsTimestamp(ps, i++, param2);
                } else if (dateStamp) {
                    Utils.psSetParamAsDate(ps, i++, param2);

                }
            }

            int result = ps.executeUpdate();

            // executeUpdate returns a row count that is never negative, so any run that does not
            // throw counts as success, including one that changed zero rows.
            success = result < 0 ? false : true;
        } catch (SQLException e) {
            System.err.println("QUERY: " + query + " | param1 = " + param1
                    + " | param2 = " + param2);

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
     * Runs a parameterless update or delete without logging the statement.
     */
    public SuccessOrError executeUpdateOrDelete(final String query) {
        return executeUpdateOrDelete(query, false);
    }

    /**
     * Reports the outcome in a SuccessOrError: setResult(true) after executeUpdate returns, or
     * setError with the driver message when it throws, so callers can show the reason.
     */
    public SuccessOrError executeUpdateOrDelete(final String query,
                                                boolean outputQuery) {
        SuccessOrError se = new SuccessOrError();

        PreparedStatement psUpdate = null;

        try {
            psUpdate = db.prepareStatement(query);

            // When asked, logs the prepared statement's toString before running it.
            if (outputQuery) {
                LOGGER.info("EXECUTING QUERY -> " + psUpdate.toString());
            }

            int result = psUpdate.executeUpdate();

            boolean success = result < 0 ? false : true;

            se.setResult(success);
        } catch (SQLException e) {
            System.err.println("QUERY: " + query);
            e.printStackTrace();

            // On failure setResult is never called; only the error message is recorded.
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

    /*
     * Updating for 2 parameter that are integers.
     */
    public void executeUpdate(final String query, final Integer param1,
                              final Integer param2) {
        // Binds two optional integers, skipping nulls and shifting later values forward as the
        // DateTime variant does; returns nothing, and a failure is only printed with the query and
        // values.
        PreparedStatement ps = null;

        try {
            ps = db.prepareStatement(query);

            int i = 1;

            if (param1 != null) {
                ps.setInt(i++, param1);
            }

            if (param2 != null) {
                ps.setInt(i++, param2);
            }

            ps.executeUpdate();

        } catch (SQLException e) {
            System.err.println("QUERY: " + query + " | param1 = " + param1
                    + " | param2 = " + param2);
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
     * Run a SELECT query that returns one column of integers
     */
    public HashSet<Integer> getIntegersHashSet(final String query,
                                               final Integer param) {
        // Collects column 1 of every row into a set, so repeated values appear once. getInt turns
        // SQL NULL into 0, so NULLs appear as 0 here, unlike in getIntegersLinkedList. A non-null
        // param fills the first placeholder, and a failure returns whatever was read before it.
        PreparedStatement ps = null;
        ResultSet rs = null;

        HashSet<Integer> integers = new HashSet<>();

        try {
            ps = db.prepareStatement(query);

            if (null != param) {
                ps.setInt(1, param);
            }

            rs = ps.executeQuery();

            while (rs.next()) {
                integers.add(rs.getInt(1));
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
     * Keeps row order and duplicates; a failure returns the values collected before it, or an
     * empty list if none.
     */
    public LinkedList<Integer> getIntegersLinkedList(final String query,
                                                     final Integer param) {
        PreparedStatement ps = null;
        ResultSet rs = null;

        LinkedList<Integer> integers = new LinkedList<>();

        try {
            ps = db.prepareStatement(query);

            if (null != param) {
                ps.setInt(1, param);
            }

            rs = ps.executeQuery();

            while (rs.next()) {
                Integer i = rs.getInt(1);

                // NULL values are skipped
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

    /*
     * RESULTS FROM THE DATABASE METHODS
     */
    /**
     * Run a SELECT query that returns one Boolean result.
     */
    public Boolean getBooleanResult(final String query, final Integer param1) {
        // Maps the integer with BooleanUtils.toBooleanObject: 0 gives FALSE and any other value
        // TRUE, e.g. 2 gives TRUE; no row, SQL NULL or an error gives null.
        Boolean b = null;

        Integer i = getIntegerResult(query, param1, null);

        if (i != null) {
            b = BooleanUtils.toBooleanObject(i);
        }

        return b;
    }

    /**
     * Run a SELECT query that returns one integer result.
     */
    public Integer getIntegerResult(final String query, final Integer param) {
        // The Integer reaches the Object overload and is bound with setInt.
        return getIntegerResult(query, param, null);
    }

    /**
     * Run a SELECT query that returns one integer result.
     */
    public Integer getIntegerResult(final String query, final Object param1,
                                    final Object param2) {
        // DateTime values are bound as java.sql.Date here rather than as timestamps.
        return getIntegerResult(query, param1, param2, false);
    }

    /**
     * Run a SELECT query that returns one integer result.
     */
    public Integer getIntegerResult(final String query, final Object param1,
                                    final Object param2, boolean processDateTimeAsTimestamps) {
        // Binds param1 to placeholder 1 and param2 to placeholder 2 by fixed position, unlike the
        // update helpers, so a null param1 leaves placeholder 1 unbound rather than shifting
        // param2. Handled types are Integer, String, java.sql.Date, Timestamp, Long, Boolean and
        // Joda DateTime; a value of any other type is not bound. Only the first row's first column
        // is read, and no row, SQL NULL or an error all give null.
        Integer result = null;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = db.prepareStatement(query);

            if (null != param1) {
                if (param1 instanceof Integer) {
                    ps.setInt(1, (Integer) param1);
                } else if (param1 instanceof String) {
                    ps.setString(1, (String) param1);
                } else if (param1 instanceof java.sql.Date) {
                    ps.setDate(1, (java.sql.Date) param1);
                } else if (param1 instanceof java.sql.Timestamp) {
                    ps.setTimestamp(1, (java.sql.Timestamp) param1);
                } else if (param1 instanceof Long) {
                    ps.setLong(1, (Long) param1);

                } else if (param1 instanceof Boolean) {
                    ps.setBoolean(1, (Boolean) param1);

                } else if (param1 instanceof DateTime) {
                    DateTime date1 = (DateTime) param1;

                    // The flag picks the SQL type: true sends the full instant as a Timestamp,
                    // false wraps the same millis in a java.sql.Date.
                    if (processDateTimeAsTimestamps) {
                        ps.setTimestamp(1,
                                new java.sql.Timestamp(date1.getMillis()));
                    } else {
                        ps.setDate(1, new java.sql.Date(date1.getMillis()));
                    }
                }
            }

            if (null != param2) {
                if (param2 instanceof Integer) {
                    ps.setInt(2, (Integer) param2);
                } else if (param2 instanceof String) {
                    ps.setString(2, (String) param2);
                } else if (param2 instanceof java.sql.Date) {
                    ps.setDate(2, (java.sql.Date) param2);
                } else if (param2 instanceof java.sql.Timestamp) {
                    ps.setTimestamp(2, (java.sql.Timestamp) param2);
                } else if (param2 instanceof Long) {
                    ps.setLong(2, (Long) param2);

                } else if (param2 instanceof Boolean) {
                    ps.setBoolean(2, (Boolean) param2);

                } else if (param2 instanceof DateTime) {
                    DateTime date2 = (DateTime) param2;

                    if (processDateTimeAsTimestamps) {
                        ps.setTimestamp(2,
                                new java.sql.Timestamp(date2.getMillis()));
                    } else {
                        ps.setDate(2, new java.sql.Date(date2.getMillis()));
                    }
                }

            }

            rs = ps.executeQuery();

            if (rs.next()) {
                Integer i = rs.getInt(1);

                // wasNull separates a real 0 from SQL NULL, which getInt also returns as 0.
                if (rs.wasNull()) {
                    result = null;
                } else {
                    result = i;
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
     * Run a SELECT query that returns one double result.
     */
    public Double getDoubleResult(final String query, final Object param1) {
        return getDoubleResult(query, param1, null);
    }

    /**
     * Run a SELECT query that returns one double result.
     */
    public Double getDoubleResult(final String query, final Object param1,
                                  final Object param2) {
        // Same fixed-position binding as getIntegerResult, but the handled types are Integer,
        // java.sql.Date, Timestamp, Long, Boolean and DateTime, so a String argument is not bound;
        // DateTime always goes through Utils.psSetParamAsTimestamp. Returns the first column of
        // the first row, or null for no row, SQL NULL or an error.
        Double result = null;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = db.prepareStatement(query);

            if (null != param1) {
                if (param1 instanceof Integer) {
                    ps.setInt(1, (Integer) param1);
                } else if (param1 instanceof java.sql.Date) {
                    ps.setDate(1, (java.sql.Date) param1);
                } else if (param1 instanceof java.sql.Timestamp) {
                    ps.setTimestamp(1, (java.sql.Timestamp) param1);
                } else if (param1 instanceof Long) {
                    ps.setLong(1, (Long) param1);

                } else if (param1 instanceof Boolean) {
                    ps.setBoolean(1, (Boolean) param1);

                } else if (param1 instanceof DateTime) {
                    Utils.psSetParamAsTimestamp(ps, 1, (DateTime) param1);
                }

            }

            if (null != param2) {
                if (param2 instanceof Integer) {
                    ps.setInt(2, (Integer) param2);
                } else if (param2 instanceof java.sql.Date) {
                    ps.setDate(2, (java.sql.Date) param2);
                } else if (param2 instanceof java.sql.Timestamp) {
                    ps.setTimestamp(2, (java.sql.Timestamp) param2);
                } else if (param2 instanceof Long) {
                    ps.setLong(2, (Long) param2);

                } else if (param2 instanceof Boolean) {
                    ps.setBoolean(2, (Boolean) param2);

                } else if (param2 instanceof DateTime) {
                    Utils.psSetParamAsTimestamp(ps, 2, (DateTime) param2);
                }

            }

            rs = ps.executeQuery();

            if (rs.next()) {
                Double d = rs.getDouble(1);

                if (rs.wasNull()) {
                    result = null;
                } else {
                    result = d;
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

    /*
     * PROPERTIES METHODS
     */
    private boolean propertyInDatabase(final String name) {
        // True when a properties row with the given name exists and its name column reads back
        // non-null; a query error is printed and reported as false.
        boolean exists = false;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String query = "select * from properties where name = ?";

            ps = db.prepareStatement(query);
            ps.setString(1, name);

            rs = ps.executeQuery();

            if (rs.next()) {
                String nameFound = rs.getString("name");

                if (nameFound != null) {
                    exists = true;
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

        return exists;
    }

    /**
     * Removes every properties row whose name equals prop.getName(); a failure is printed and
     * otherwise ignored.
     */
    public void deleteProperty(final SMoKEProperty prop) {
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
     * Returns groups in displayorder, then groupname. A group is active only when its active
     * column is exactly 1; 0, any other number and NULL, which getInt reads as 0, all give false.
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

                SMoKEPropertyGroup pg = new SMoKEPropertyGroup(groupName,
                        description, displayOrder, activeInt == 1);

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
     * Builds a map keyed by name, in the order groupname, displayorder, name. If two rows share a
     * name, the later row replaces the value but the key keeps its first position, as
     * LinkedHashMap does.
     */
    public LinkedHashMap<String, SMoKEProperty> getProperties() {
        LinkedHashMap<String, SMoKEProperty> props = new LinkedHashMap<String, SMoKEProperty>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String query = "select * from properties order by groupname, displayorder, name";

            ps = db.prepareStatement(query);
            rs = ps.executeQuery();

            while (rs.next()) {
                String name = rs.getString("name");
                String value = rs.getString("value");
                String notes = rs.getString("notes");
                int displayOrder = rs.getInt("displayOrder");
                String groupName = rs.getString("groupName");

                int activeInt = rs.getInt("active");

                SMoKEProperty sp = new SMoKEProperty(groupName, name, value,
                        notes, displayOrder, activeInt == 1);

                props.put(name, sp);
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

    /*
     * ACCESS METHODS
     */
    public LinkedHashMap<Integer, AccessFunctionGroup> accessFunctionGroupGetAllIncludeSystem() {
        // Passes false to accessFunctionGroupGetAll, so system groups are included.
        return accessFunctionGroupGetAll(false);
    }

    public LinkedHashMap<Integer, AccessFunctionGroup> accessFunctionGroupGetAll() {
        // Passes true, leaving out the ids listed in SystemAccess.ACCESS_GROUPS_SYSTEM.
        return accessFunctionGroupGetAll(true);
    }

    /**
     * Reads access function groups ordered by displayOrder into a map keyed by id that keeps that
     * order. With ignoreSystem set, the ids in SystemAccess.ACCESS_GROUPS_SYSTEM are written into
     * the SQL text by Utils.convertArrayOfIntegersToString and excluded with NOT IN. Each group
     * read is also logged.
     */
    public LinkedHashMap<Integer, AccessFunctionGroup> accessFunctionGroupGetAll(
            boolean ignoreSystem) {
        LinkedHashMap<Integer, AccessFunctionGroup> groups = new LinkedHashMap<Integer, AccessFunctionGroup>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            String q = "SELECT * FROM accessfunctiongroups";

            if (ignoreSystem) {
                q += " where id not in ("
                        + Utils.convertArrayOfIntegersToString(SystemAccess.ACCESS_GROUPS_SYSTEM)
                        + ")";
            }
            q += " order by displayOrder";

            ps = db.prepareStatement(q);

            rs = ps.executeQuery();

            while (rs.next()) {
                int id = rs.getInt("id");
                String groupName = rs.getString("groupName");
                String groupDescription = rs.getString("groupDescription");
                int displayOrder = rs.getInt("displayOrder");

                AccessFunctionGroup afg = new AccessFunctionGroup(id,
                        groupName, groupDescription, displayOrder);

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

    public boolean accessFunctionExists(int functionId) {
        // Passes the int through the Integer overload; any row with a non-null id counts as
        // existing.
        Integer idInDb = getIntegerResult("select id from accessfunctions where id = ?",
                functionId);

        return idInDb != null;
    }

    /**
     * Builds SELECT * FROM table WHERE field = ?, with tableName and fieldName inserted as text
     * and only value bound. Integer, String and Long values are bound; any other type, null
     * included, leaves the placeholder unbound. Returns true if at least one row comes back, and
     * false on error.
     */
    public boolean doesRowExist(String tableName, String fieldName, Object value) {
        boolean exists = false;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String q = "SELECT * FROM " + tableName + " WHERE " + fieldName
                    + " = ?";

            ps = db.prepareStatement(q);

            Integer i = null;
            String s = null;
            Long l = null;

            if (value instanceof Integer) {
                i = (Integer) value;
            } else if (value instanceof String) {
                s = (String) value;
            } else if (value instanceof Long) {
                l = (Long) value;
            }

            if (i != null) {
                Utils.psSetParam(ps, 1, i);
            } else if (s != null) {
                Utils.psSetParam(ps, 1, s);
            } else if (l != null) {
                Utils.psSetParam(ps, 1, l);
            }

            rs = ps.executeQuery();

            // Only whether a first row exists matters; its contents are not read.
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

    /*
     * Generic methods for Insert, Update, Delete.
     */

    public HBResults updateOrInsert(HBObjectDB hbo) {
        // Chooses the statement by id: a null id means the object is new and is inserted,
        // otherwise it is updated. The id from the result is written back, so after a successful
        // insert hbo carries the generated key; when r is null the id is left as it was.
        HBResults r = null;

        if (hbo.getId() == null) {
            r = hbObjectInsert(hbo);
        } else {
            r = hbObjectUpdate(hbo);
        }

        if (r != null) {
            hbo.setId(r.getId());
        }

        return r;
    }

    /**
     * Runs hbo's update statement and wraps the object's own id and the success flag in HBResults;
     * an SQLException gives null.
     */
    public HBResults hbObjectUpdate(HBObjectDB hbo) {
        HBResults r = null;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // 1 = update statement
            ps = hbo.getPreparedStatement(db, 1);

            // execute returns false for an update, so a false result counts as success.
            boolean success = ps.execute() ? false : true;

            r = new HBResults(hbo.getId(), false, success);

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
     * Runs hbo's insert statement and reads the first generated key as the new id, wrapped in
     * HBResults. If no key row is returned or the insert throws, the result is null, and
     * updateOrInsert then leaves the id unchanged.
     */
    public HBResults hbObjectInsert(HBObjectDB hbo) {
        HBResults r = null;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // 0 = insert statement
            ps = hbo.getPreparedStatement(db, 0);
            ps.execute();

            rs = ps.getGeneratedKeys();

            if (rs.next()) {
                int id = rs.getInt(1);

                r = new HBResults(id, true, true);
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

        return r;
    }

    /**
     * Runs hbo's delete statement and returns true when it ran and produced no result set. A null
     * statement from hbo is logged with the object's class name and toString and reported as
     * false; an SQLException also gives false.
     */
    public boolean delete(HBObjectDB hbo) {
        boolean success = false;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // 2 = delete statement
            ps = hbo.getPreparedStatement(db, 2);

            if (ps == null) {
                LOGGER.error("FAILED TO DELETE -> "
                        + hbo.getClass().getSimpleName() + " ["
                        + hbo.toString() + "]");
            } else {
                success = ps.execute() ? false : true;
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
     * Joins access functions with their groups. A null filter, or one that is neither Integer nor
     * String, returns every function with no ORDER BY. An Integer keeps one group, ordered by
     * displayOrder, and a String is split into search terms. When this is a DatabaseAccessLocal,
     * each function also gets its default access levels, at one extra query per row.
     */
    public LinkedHashMap<Integer, AccessFunction> accessFunctionsGet(
            final Object filter) {
        LinkedHashMap<Integer, AccessFunction> functions = new LinkedHashMap<Integer, AccessFunction>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            String q = "SELECT * FROM accessfunctions, accessfunctiongroups where accessfunctiongroups.id = accessfunctions.accessfunctiongroupid ";

            String[] s = null;

            if (filter != null) {
                if (filter instanceof Integer) {
                    // The Integer is written into the SQL text rather than bound.
                    q += " and accessfunctiongroupid = " + filter;
                    q += " order by accessfunctions.displayOrder";
                } else if (filter instanceof String) {
                    // Splitting on single spaces means two spaces in a row give an empty term,
                    // whose %% pattern matches every row.
                    s = ((String) filter).split(" ");
                    q += " and (";

                    // One OR clause per term, each testing name, systemName and description joined
                    // by CONCAT_WS with an empty separator, so a term can match across the
                    // boundary of two fields.
                    for (int t = 0; t < s.length; t++) {
                        q += " (CONCAT_WS('', accessFunctions.name, accessFunctions.systemName, accessFunctions.description ) LIKE ?) or ";
                    }

                    // Removes the trailing or and its space left by the last clause. Example:
                    // terms cash and void give (clause1 or clause2), and a function matches if
                    // either term is found.
                    q = q.substring(0, q.length() - 3);
                    q += ")";
                    q += " order by accessfunctions.name";
                }
            }

            ps = db.prepareStatement(q);

            // Terms are bound in the same order as their clauses, each wrapped as %term%, e.g.
            // cash becomes %cash%.
            if (s != null) {
                int i = 1;
                for (String term : s) {
                    ps.setString(i++, "%" + term + "%");
                }
            }

            rs = ps.executeQuery();

            while (rs.next()) {
                // The id is read with a table-qualified label because both joined tables have an
                // id column.
                int id = rs.getInt("accessfunctions.id");
                int accessFunctionGroupId = rs.getInt("accessFunctionGroupId");
                String name = rs.getString("name");
                String systemName = rs.getString("systemName");
                String description = rs.getString("description");
                int displayOrder = rs.getInt("displayOrder");

                AccessFunction af = new AccessFunction(id,
                        accessFunctionGroupId, name, systemName, description,
                        displayOrder);

                if (this instanceof DatabaseAccessLocal) {
                    DatabaseAccessLocal dbLocal = (DatabaseAccessLocal) this;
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
     * Loads one access function by id, or null when no row matches; if several rows matched, the
     * last one read would be returned. A DatabaseAccessLocal instance also attaches the default
     * access levels, as in accessFunctionsGet.
     */
    public AccessFunction accessFunctionGet(int functionId) {
        AccessFunction af = null;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            String q = "SELECT * FROM accessfunctions where id = ?";

            ps = db.prepareStatement(q);

            ps.setInt(1, functionId);

            rs = ps.executeQuery();

            while (rs.next()) {
                int id = rs.getInt("id");
                int accessFunctionGroupId = rs.getInt("accessFunctionGroupId");
                String name = rs.getString("name");
                String systemName = rs.getString("systemName");
                String description = rs.getString("description");
                int displayOrder = rs.getInt("displayOrder");

                af = new AccessFunction(id, accessFunctionGroupId, name,
                        systemName, description, displayOrder);

                if (this instanceof DatabaseAccessLocal) {
                    DatabaseAccessLocal dbLocal = (DatabaseAccessLocal) this;
                    HashSet<Integer> defaultAccessByLevel = dbLocal.accessLevelFunctionsGetForFunctionId(id);

                    for (Integer level : defaultAccessByLevel) {
                        af.addAccessByLevel(level);
                    }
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

        return af;
    }

    /**
     * Writes every field of accessFunction to the row with its id, id included. The six values are
     * bound in addColumn order and the where-column id seventh, so adding a column needs a
     * matching setter in the same place.
     */
    public void accessFunctionUpdate(AccessFunction accessFunction) {
        QueryBuilder qb = new QueryBuilder("accessfunctions");
        qb.addColumn("id");
        qb.addColumn("accessFunctionGroupId");
        qb.addColumn("name");
        qb.addColumn("systemName");
        qb.addColumn("description");
        qb.addColumn("displayOrder");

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
     * Inserts a row with the same six columns, bound in addColumn order; the id goes through
     * Utils.psSetParam while the other ints use setInt. Errors are printed and not reported to the
     * caller.
     */
    public void accessFunctionInsert(AccessFunction accessFunction) {
        QueryBuilder qb = new QueryBuilder("accessfunctions");
        qb.addColumn("id");
        qb.addColumn("accessFunctionGroupId");
        qb.addColumn("name");
        qb.addColumn("systemName");
        qb.addColumn("description");
        qb.addColumn("displayOrder");

        PreparedStatement ps = null;

        try {
            ps = db.prepareStatement(qb.getInsertStatement(),
                    Statement.RETURN_GENERATED_KEYS);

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

    /*
     * Report Queries Methods
     */
    public LinkedList<ReportQueryGroup> reportQueryGroupGetAll(
            boolean activeOnly) {
        // Lists report query groups by displayOrder; activeOnly adds a filter on active = 1.
        LinkedList<ReportQueryGroup> reportQueryGroups = new LinkedList<ReportQueryGroup>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        String q = "select * from reportquerygroup ";

        if (activeOnly) {
            q += " where active = 1 ";
        }

        q += " order by displayOrder";

        try {
            ps = db.prepareStatement(q);

            rs = ps.executeQuery();

            while (rs.next()) {
                int id = rs.getInt("id");
                String systemName = rs.getString("systemName");
                boolean active = rs.getBoolean("active");
                String displayName = rs.getString("displayName");
                int displayOrder = rs.getInt("displayOrder");

                ReportQueryGroup reportQueryGroup = new ReportQueryGroup(id,
                        systemName, displayName, displayOrder, active);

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
     * Lists the queries of one group by displayOrder, without their columns; reportQueryGetById is
     * the lookup that attaches columns. groupId must be non-null because setInt unboxes it.
     */
    public LinkedList<ReportQuery> reportQueryGetByReportQueryGroupId(
            Integer groupId) {
        LinkedList<ReportQuery> reportQueries = new LinkedList<ReportQuery>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        String q = "select * from reportquery where groupId = ? order by displayOrder";

        try {
            ps = db.prepareStatement(q);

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
     * Loads one report query by id together with its columns, or null when no row matches. The
     * column lookup opens its own statement on the same connection while this result set is still
     * open.
     */
    public ReportQuery reportQueryGetById(int reportQueryId) {
        ReportQuery reportQuery = null;

        PreparedStatement ps = null;
        ResultSet rs = null;

        String q = "select * from reportquery where id = ?";

        try {
            ps = db.prepareStatement(q);

            ps.setInt(1, reportQueryId);

            rs = ps.executeQuery();

            while (rs.next()) {
                reportQuery = reportQueryGetFromRS(rs);

                // The columns are fetched by the argument id, the same id this row matched, so
                // they belong to the query just mapped.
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
     * Maps the current row without moving the cursor; used by both the list and single lookups and
     * open to subclasses.
     */
    protected ReportQuery reportQueryGetFromRS(ResultSet rs)
            throws SQLException {
        int id = rs.getInt("id");
        String queryName = rs.getString("queryName");
        String query = rs.getString("query");
        boolean active = rs.getBoolean("active");
        int groupId = rs.getInt("groupId");
        String displayName = rs.getString("displayName");
        int displayOrder = rs.getInt("displayOrder");

        ReportQuery reportQuery = new ReportQuery(id, queryName, query, active,
                groupId, displayName, displayOrder);

        return reportQuery;
    }

    /**
     * Lists a report query's columns in orderInQuery order. formatter, alignment and width are
     * read as nullable integers, and only width gets a default.
     */
    public LinkedList<ReportQueryColumn> reportQueryColumnGetForReportQueryId(
            int reportQueryId) {
        LinkedList<ReportQueryColumn> columns = new LinkedList<ReportQueryColumn>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        String q = "select * from reportquerycolumn where reportqueryid = ? order by orderInQuery";

        try {
            ps = db.prepareStatement(q);

            ps.setInt(1, reportQueryId);

            rs = ps.executeQuery();

            while (rs.next()) {
                int id = rs.getInt("id");
                String name = rs.getString("name");
                int classType = rs.getInt("classType");
                Integer formatter = Utils.resultSetGetInteger(rs, "formatter");
                Integer alignment = Utils.resultSetGetInteger(rs, "alignment");
                Integer width = Utils.resultSetGetInteger(rs, "width");
                int orderInQuery = rs.getInt("orderInQuery");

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
     * Returns the cached Store when storeGetAll has already loaded that id. On a miss it reads the
     * store row directly without adding it to the cache, and returns null if no row exists or the
     * query fails; if several rows matched, the last one read wins.
     */
    public Store storeGetById(final int storeId) {
        Store store = storesAlreadyRetrieved.get(storeId);

        if (store == null) {
            PreparedStatement ps = null;
            ResultSet rs = null;

            try {
                String query = "select * from store where id = ?";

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

    /**
     * Active stores only, with no name filter.
     */
    public LinkedHashMap<Integer, Store> storeGetAll() {
        return storeGetAll(true, null);
    }

    /**
     * active gives a three-way filter: true adds active = 1, false adds active = 0, null adds
     * nothing. The search text is split on spaces and every term must appear in the name, each
     * bound as %term%; e.g. north mall requires both %north% and %mall%. Results are ordered by
     * state then name, keyed by store id, and copied into the shared cache.
     */
    public LinkedHashMap<Integer, Store> storeGetAll(final Boolean active,
                                                     final String searchText) {
        LinkedHashMap<Integer, Store> stores = new LinkedHashMap<Integer, Store>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // The id > -100 condition excludes ids of -100 and below and gives the optional
            // filters a WHERE clause to append and-conditions to.
            String query = "select * from store where id > -100";

            if (active != null) {
                if (active) {
                    query += " and active = 1 ";
                } else {
                    query += " and active = 0 ";
                }
            }

            String[] s = null;

            if (searchText != null) {
                s = searchText.split(" ");

                for (int t = 0; t < s.length; t++) {
                    query += " and name LIKE ?  ";
                }
            }

            query += " order by state, name";

            ps = db.prepareStatement(query);

            if (s != null) {
                int i = 1;
                for (String term : s) {
                    ps.setString(i++, "%" + term + "%");
                }
            }

            rs = ps.executeQuery();

            while (rs.next()) {
                Store store = Store.createFromResultSet(rs);

                stores.put(store.getId(), store);

                // Each store read here replaces any cached entry with the same id, so storeGetById
                // then returns the copy from this call.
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

    // ////////////////////////////////
    // Station Methods
    public StationConfig stationConfigGet(final Station station) {
        // Looks up the config for a station's own store and id, never asking for the main station;
        // a null station gives null.
        if (null != station) {
            int stationId = station.getStationId();

            // getStore() is called before the negative check, so it must return a store even when
            // the station id is negative.
            Integer storeId = station.getStore().getId();

            // A negative station id drops the store filter, so the lookup matches on station id
            // alone: station -1 in store 5 queries stationid = -1 with no storeid condition.
            if (stationId < 0) {
                storeId = null;
            }

            return stationConfigGet(storeId, stationId, false);
        }

        return null;
    }

    /**
     * Each filter is optional: a null storeId or stationId adds no condition, and getMainStation
     * adds isMainStation = true. Only the first matching row is mapped, and with no ORDER BY the
     * database decides which row comes first; no match gives null.
     */
    public StationConfig stationConfigGet(final Integer storeId,
                                          final Integer stationId, final boolean getMainStation) {
        StationConfig stationConfig = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // The id > -99999 condition opens the WHERE clause so each optional filter can start
            // with and.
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
            // The index advances only for bound filters: storeId null and stationId 3 put 3 at
            // placeholder 1.
            int i = 1;

            if (storeId != null) {
                ps.setInt(i++, storeId);
            }

            if (stationId != null) {
                ps.setInt(i++, stationId);
            }

            rs = ps.executeQuery();

            if (rs.next()) {
                stationConfig = stationConfigGetFromRS(rs);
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

        return stationConfig;
    }

    /**
     * Maps the current row; integer columns read as 0 and boolean columns as false when NULL, and
     * a NULL lastOnline becomes a null DateTime rather than a time built from zero.
     */
    protected StationConfig stationConfigGetFromRS(ResultSet rs)
            throws SQLException {
        int id = rs.getInt("id");
        int store = rs.getInt("storeid");
        int station = rs.getInt("stationid");
        boolean isMainStation = rs.getBoolean("isMainStation");
        String description = rs.getString("description");
        boolean updateAllowed = rs.getBoolean("updateAllowed");
        String stationType = rs.getString("type");
        int currentVersionId = rs.getInt("currentVersionId");

        boolean suspend = rs.getBoolean("suspend");
        String suspendReason = rs.getString("suspendReason");
        Timestamp tsLastOnline = rs.getTimestamp("lastOnline");

        DateTime dtLastOnline = null;

        if (tsLastOnline != null) {
            dtLastOnline = new DateTime(tsLastOnline.getTime());
        }

        StationConfig stationDetails = new StationConfig(id, store, station,
                isMainStation, description, updateAllowed, stationType,
                currentVersionId, suspend, suspendReason, dtLastOnline);

        return stationDetails;
    }

    /**
     * Reads preferences into a map keyed by systemName, ordered by name, either for all users or
     * for one user. When two rows share a systemName, the later one in name order replaces the
     * earlier. possibleValues is split on commas into an ordered set. remindersGiven is read only
     * when this is a DatabaseAccessLocal and otherwise stays null.
     */
    public HashMap<String, UserPreference> userPreferenceGet(
            final Integer userIdFilter) {
        HashMap<String, UserPreference> defaultUserPreferences = new HashMap<String, UserPreference>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String query = "select * from userPreference";

            if (userIdFilter != null) {
                query += " where userId = ?";
            }

            query += " order by name";

            ps = db.prepareStatement(query);

            if (userIdFilter != null) {
                // userIdFilter fills the only placeholder, which was added above only when it is
                // non-null.
                Utils.psSetParam(ps, 1, userIdFilter);
            }

            rs = ps.executeQuery();

            while (rs.next()) {
                Integer id = Utils.resultSetGetInteger(rs, "id");
                String systemName = Utils.resultSetGetString(rs, "systemName");
                String name = Utils.resultSetGetString(rs, "name");
                String description = Utils.resultSetGetString(rs, "description");
                Integer type = Utils.resultSetGetInteger(rs, "type");
                String value = Utils.resultSetGetString(rs, "value");
                String possibleValuesString = Utils.resultSetGetString(rs, "possibleValues");
                LinkedHashSet<String> possibleValues = Utils.convertStringListToStringLinkedHashSet(possibleValuesString, ",");
                Integer userId = Utils.resultSetGetInteger(rs, "userId");
                Integer groupId = Utils.resultSetGetInteger(rs, "groupId");
                Integer remindersGiven = null;

                if (this instanceof DatabaseAccessLocal) {
                    remindersGiven = Utils.resultSetGetInteger(rs, "remindersGiven");
                }

                UserPreference up = new UserPreference(id, systemName, name, description, type, value, possibleValues, userId, groupId, remindersGiven);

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

    /*
     * GET THE COLUMNS AND THEIR METADATA FROM DATABASE
     */
    public LinkedHashMap<String, String> getColumnNameAndType(String tableName) {
        // TYPE_NAME is the standard getColumns label for a column's SQL type name.
        return getColumnNameAndSomeMetaData(tableName, "TYPE_NAME");
    }

    public LinkedHashMap<String, String> getColumnNameAndDefault(
            String tableName) {
        // COLUMN_DEF is the standard getColumns label for a column's default value, which may be
        // null.
        return getColumnNameAndSomeMetaData(tableName, "COLUMN_DEF");
    }

    /**
     * Maps each column name to one chosen getColumns field, in the order the metadata lists them.
     * Catalog and schema are null, so the search is not narrowed by them and same-named tables
     * elsewhere add their columns; tableName is treated as a pattern in which _ and % are
     * wildcards. An error returns what was collected so far.
     */
    public LinkedHashMap<String, String> getColumnNameAndSomeMetaData(
            String tableName, String metaDataAboutColumnToGet) {
        LinkedHashMap<String, String> tableMetaData = new LinkedHashMap<String, String>();

        try {
            ResultSet rsColumns = null;
            DatabaseMetaData meta = getConnection().getMetaData();
            // A null column pattern returns every column of the matching tables.
            rsColumns = meta.getColumns(null, null, tableName, null);

            while (rsColumns.next()) {
                // A column name seen twice keeps its first position but takes the later value.
                tableMetaData.put(rsColumns.getString("COLUMN_NAME"),
                        rsColumns.getString(metaDataAboutColumnToGet));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return tableMetaData;
    }
}
