/*
 * Caches, in static maps loaded from the global database, each store's main station and station
 * count, the latest successful and most current update schedule per station config, and the id of
 * the latest released version. Every public getter first calls getInstance, which constructs the
 * single instance on first use. Construction runs init, so the data loads lazily on the first
 * lookup. reload drops the main-station map and builds a new instance, which makes init fetch
 * everything again.
 */
package com.solvitor.hellasbae.systemmanager.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.station.StationConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemManagerDataFactory
{
	private static final Logger LOGGER = LogManager.getLogger();
	private static SystemManagerDataFactory instance = null;
	
	private static HashMap<Integer, StationConfig> mainStations = null;
	private static HashMap<Integer, Integer> stationCount = null;
	private static Integer latestVersionOfSystem = null;
	/**
	 * init replaces these initial maps wholesale with the maps the stored procedures return.
	 */
	private static HashMap<Integer, StationUpdateSchedule> lastScheduledSuccess = new LinkedHashMap<Integer, StationUpdateSchedule>();
	private static HashMap<Integer, StationUpdateSchedule> updateScheduleMostCurrent = new LinkedHashMap<Integer, StationUpdateSchedule>();
    
    protected SystemManagerDataFactory()
    {
    	init();
    }
    
    private static SystemManagerDataFactory getInstance()
    {
    	if(instance == null)
    		reload();
		return instance;
    }
    public static void reload()
    {
    	// Clearing this is what makes the new instance's init refetch; init skips all reads while
    	// mainStations is non-null.
    	mainStations = null;
    	instance = new SystemManagerDataFactory();
    }
    
    public void init() 
    {
    	DatabaseAccessGlobal db = SmokeUtils.getDatabaseGlobal();
    	// Runs on each init call before the reads, even when the maps are already loaded and the
    	// reads are skipped.
    	db.executeStoredProcedure("buildMainStationAndStationCountTables");
    	
    	if (mainStations == null)
    	{
    		long s = System.currentTimeMillis();
    		
    		mainStations = db.stationConfigGetAll_STORED_PROCEDURE();
    		stationCount = db.getStationCount_STORED_PROCEDURE();
    		lastScheduledSuccess = db.stationUpdateScheduleGetMainStationLatestSuccess_STORED_PROCEDUE();
    		updateScheduleMostCurrent = db.stationUpdateScheduleLatestForAll_STORED_PROCEDUE();
    		// 0 until a first version is released
    		Version latestVersion = SmokeUtils.getDatabaseGlobal().versionGetLast(true);
    		latestVersionOfSystem = latestVersion == null ? 0 : latestVersion.getId();
    		
    		LOGGER.info("---------------------------------------------------");
    		LOGGER.info("---------------------------------------------------");
    		LOGGER.info("---------------------------------------------------");
    		LOGGER.info("---  LOADING STATION COUNT AND UPDATE PROGRESS  ---");
    		// Logs the time spent since s, which covers the four map reads and the version lookup.
    		Utils.printHowLongSince("LOADING STATION COUNT AND UPDATE PROGRESS", s);
    		LOGGER.info("---------------------------------------------------");
    		LOGGER.info("---------------------------------------------------");
    		LOGGER.info("---------------------------------------------------");
    	}
    }

    /**
     * Each getter triggers the lazy load and returns null for an id missing from its map.
     */
    public static StationConfig getMainStation(int storeId)
	{
    	getInstance();
		return mainStations.get(storeId);
	}
    public static Integer getStationCount(int storeId)
	{
    	getInstance();
		return stationCount.get(storeId);
	}
    public static Integer getLatestVersionOfSystem()
	{
    	getInstance();
		return latestVersionOfSystem;
	}
    public static StationUpdateSchedule getMainStationLastSuccess(int stationConfigId)
    {
    	getInstance();
    	return lastScheduledSuccess.get(stationConfigId);
    }
    public static StationUpdateSchedule getUpdateScheduleMostCurrent(int stationConfigId)
    {
    	getInstance();
    	return updateScheduleMostCurrent.get(stationConfigId);
    }
}
