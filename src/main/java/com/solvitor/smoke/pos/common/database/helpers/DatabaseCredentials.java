/*
 * Holds one database login (user, password, schema, address) and caches two shared instances in
 * static fields. Local credentials are loaded once from DatabaseProperties. Master credentials are
 * built on first use from DatabaseAccessGlobal's settings. The schema overload hands out a copy,
 * and reloadDatabaseCredentialsMaster clears the master cache so the next call rebuilds it.
 */
package com.solvitor.smoke.pos.common.database.helpers;

import com.solvitor.modules.apiProperties.APIProperty;
import com.solvitor.modules.apiProperties.PropertiesRestAPI;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;

import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseCredentials {
	private static final Logger LOGGER = LogManager.getLogger();
	
	// Database fields
	private String un = null;
	private String pw = null;
	private String schema = null;
	private String ipAddress = null;
	
	// constructor
	public DatabaseCredentials(String un, String pw, String schema, String ipAddress)
	{
		this.un = un;
		this.pw = pw;
		this.schema = schema;
		this.ipAddress = ipAddress;
	}
	
	// getters
	public String getUn()
	{
		return this.un;
	}
	public String getPw()
	{
		return this.pw;
	}
	public String getSchema()
	{
		return this.schema;
	}
	public String getIpAddress()
	{
		return this.ipAddress;
	}
	
	// setters
	public void setSchema(String schema)
	{
		this.schema = schema;
	}
	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}
	
	/**
	 * Both start null and are filled on first request; a null result from the loader leaves the
	 * cache empty, so the next call loads again.
	 */
	private static DatabaseCredentials dcLocal = null;
	private static DatabaseCredentials dcMaster = null;

	public static DatabaseCredentials getDatabaseCredentialsLocal() 
	{
		if(dcLocal == null)
		{
			dcLocal = DatabaseProperties.getDatabaseCredentialsLocal();
		}
		return dcLocal;
	}
	
	/**
	 * Returns a copy of the cached master credentials with the given schema; the shared cached
	 * instance is not changed.
	 */
	public static DatabaseCredentials getDatabaseCredentialsMaster(String schema)
	{
		// If the master lookup returned null after an initializer error, the next line throws
		// NullPointerException.
		DatabaseCredentials dc = DatabaseCredentials.getDatabaseCredentialsMaster();
		return new DatabaseCredentials(dc.getUn(), dc.getPw(), schema, dc.getIpAddress());
	}
	public static DatabaseCredentials getDatabaseCredentialsMaster()
	{
		try 
		{
			if(dcMaster == null)
			{
				String un= null;
				String pw = null;
				String ip = null;
				String schema = null;
				
				// Fixed switch: the REST API lookup is disabled and the ./data settings are used
				boolean useAPI = false;
				
				if(useAPI)
				{
					// Any key absent from the returned map leaves its field null, and the
					// credentials are still built and cached.
					LinkedHashMap<String, APIProperty> props = PropertiesRestAPI.getGlobalProperties("MASTER_DB");
					
					APIProperty propUN = props.get("master_db_username");
					APIProperty propPW = props.get("master_db_password");
					APIProperty propIP = props.get("master_db_ip");
					APIProperty propSCHEMA = props.get("master_db_schema");
					
					if(propUN != null) {
						un = propUN.getValue();
					}
					if(propPW != null) {
						pw = propPW.getValue();
					}
					if(propIP != null) {
						ip = propIP.getValue();
					}
					if(propSCHEMA != null) {
						schema = propSCHEMA.getValue();
					}
				}
				else
				{
					// The global database settings of ./data (see DatabaseAccessGlobal).
					DatabaseCredentials dcGlobal = DatabaseAccessGlobal.getDatabaseCredentialsGlobal();
					un = dcGlobal.getUn();
					pw = dcGlobal.getPw();
					schema = dcGlobal.getSchema();
					ip = dcGlobal.getIpAddress();
				}
				dcMaster = new DatabaseCredentials(un, pw, schema, ip);
			}
			return dcMaster;
		}
		catch (ExceptionInInitializerError e) {
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	public static void reloadDatabaseCredentialsMaster()
	{
		// Objects already handed out keep their old values; only later calls see the rebuilt
		// credentials.
		dcMaster = null;
	}

}
