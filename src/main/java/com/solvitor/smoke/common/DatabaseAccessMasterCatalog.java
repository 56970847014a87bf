package com.solvitor.smoke.common;

import com.solvitor.smoke.common.exceptions.ExceptionPropertyMissing;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class used to manage the database of the entire master catalog if there are multiple calling functions. (managing multiple pages or populating a dialog with page data that
 * doesn't need a page to exist.)
 *
 */
public class DatabaseAccessMasterCatalog extends DatabaseAccessLocal {
  /**
   * One logger for the whole class, named after it.
   */
  private static final Logger LOGGER = LogManager.getLogger();

  /**
   * Open a connection to the master catalog database.
   *
   * @param callingFunction
   *          - creator of this DAO
   * @param ipAddress
   *          - address of the database server
   * @param schema
   *          - schema to connect to
   * @param username
   *          - database user
   * @param password
   *          - database password
   * @throws ExceptionInInitializerError
   *           - could not connect to the database
   */
  public DatabaseAccessMasterCatalog(String callingFunction, String ipAddress, String schema, String username, String password) throws ExceptionInInitializerError {
    // The parent constructor opens the connection and throws ExceptionInInitializerError when it
    // cannot connect.
    super(callingFunction, ipAddress, schema, username, password);
  }

  /**
   * Get a new connection to the DB for inserts and updates from master
   * ctalog. (since valid rows are loaded into item for update here too)
   *
   * @param reasonForConnection
   *          - setting the interested party owning this connection
   * @return the connection to the master catalog data to pull from, or null on failure
   */
  public static com.solvitor.smoke.common.DatabaseAccessMasterCatalog getConnectionToDatabase(String reasonForConnection) {
    // Callers must check for null, because both failure kinds are logged and swallowed here.
    try {
      SMoKEProperty propUN = SMoKEProperties.getProperty("hellasbae_system_username");
      SMoKEProperty propPW = SMoKEProperties.getProperty("hellasbae_system_password");
      String UN = propUN.getStringValue();
      String PW = propPW.getStringValue();
      // The schema is fixed; only the user, password and address come from configuration.
      String SCHEMA = "hellasbae_new";
      DatabaseAccessMasterCatalog db;
      // The address comes from SmokeUtils rather than from Constants, so online and offline
      // selection happens there.
      String IP = SmokeUtils.SUPPORT_LICENSING_MAIL_IP;
      db = new DatabaseAccessMasterCatalog(reasonForConnection, IP, SCHEMA, UN, PW);
      return db;
    } catch (ExceptionInInitializerError e) {
      LOGGER.error(e.getMessage());
    } catch (ExceptionPropertyMissing e) {
      LOGGER.error(e.getMessage());
    }
    // Reached only after one of the caught failures.
    return null;
  }

}
