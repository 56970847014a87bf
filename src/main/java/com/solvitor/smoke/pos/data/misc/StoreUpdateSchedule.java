/*
 * Collects, for one store, the target version, the users to notify and each station's update time,
 * all kept in insertion order by LinkedHashMap.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;

public class StoreUpdateSchedule
{
	private int storeId = -1;
	private Version version = null;
	private LinkedHashMap<String, HBUserGlobal> users = new LinkedHashMap<>();
	private LinkedHashMap<String, DateTime> stations = new LinkedHashMap<>();
	
	/**
	 * The users map passed in replaces the empty default and is kept by reference.
	 */
	public StoreUpdateSchedule(int storeId, Version version, LinkedHashMap<String, HBUserGlobal> users)
	{
		this.storeId = storeId;
		this.version = version;
		this.users = users;
	}
	
	public int getStoreId()
	{
		return storeId;
	}

	public Version getVersion()
	{
		return version;
	}
	
	public LinkedHashMap<String, DateTime> getStations()
	{
		return stations;
	}
	
	public LinkedHashMap<String, HBUserGlobal> getUsersToNotify()
	{
		return users;
	}
	
	public void setVersion(Version version)
	{
		this.version = version;
	}
	
	/**
	 * Adding a station name already present replaces its time but keeps its original position.
	 */
	public void addStation(String stationName, DateTime dateToUpdate)
	{
		stations.put(stationName, dateToUpdate);
	}
}
