/*
 * Groups one store's pending rollout of a version: the users to notify, and each station name
 * mapped to the time that station should update. It is a plain in-memory holder with no
 * persistence. Callers fill the stations through addStation and read both maps back directly.
 */
package com.solvitor.smoke.pos.data.misc.updates;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;

public class StoreUpdateSchedule
{
	//--------------------------------------------------------------------------
	//Members
	//--------------------------------------------------------------------------
	
	private int storeId=-1;
	
	private Version version=null;
	
	private LinkedHashMap<String, HBUserGlobal> users= new LinkedHashMap<String, HBUserGlobal>();
	/**
	 * Insertion order is kept, so stations come back in the order they were added.
	 */
	private LinkedHashMap<String, DateTime> stations=new LinkedHashMap<String, DateTime>();// Name to time
	
	//--------------------------------------------------------------------------
	//Constructors
	//--------------------------------------------------------------------------
	
	public StoreUpdateSchedule(int storeId, Version version, LinkedHashMap<String, HBUserGlobal> users)
	{
		this.storeId=storeId;
		this.version=version;
		// The caller's map is kept by reference and replaces the default empty map, so later
		// changes by the caller are visible here.
		this.users=users;
	}
	
	//--------------------------------------------------------------------------
	//Getters & Setters
	//--------------------------------------------------------------------------
	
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
		// Returns the live map, not a copy.
		return stations;
	}
	
	public LinkedHashMap<String, HBUserGlobal> getUsersToNotify()
	{
		return users;
	}
	
	public void setVersion(Version version)
	{
		this.version=version;
	}

	//--------------------------------------------------------------------------
	//Other
	//-------------------------------------------------------------------------
	
	public void addStation(String stationName, DateTime dateToUpdate)
	{
		// Adding a station name a second time replaces its earlier update time.
		this.stations.put(stationName, dateToUpdate);
	}

}
