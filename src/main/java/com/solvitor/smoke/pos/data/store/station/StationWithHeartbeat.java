/*
 * Displays a station with the time of its last heartbeat as one row of a table. getMetaData builds
 * the three-column layout for index MDI_BASIC, and getV fills a row in the same column order: the
 * station object itself, its heartbeat time, and the whole minutes elapsed since then. The minutes
 * value is worked out on each getV call and kept in a field, so getMinutesSinceLastHeartbeat
 * reports the figure from the most recent row build.
 */
package com.solvitor.smoke.pos.data.store.station;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class StationWithHeartbeat extends HBObject
{
	private Integer stationId = null;
	private String stationName = null;
	private DateTime heartbeat = null;
	private int minutesSinceLastHeartbeat = 0;
	
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	/**
	 * The class's hash code serves as the metadata key for the basic layout, and getMetaData
	 * compares against it to choose a layout.
	 */
	public static int MDI_BASIC = StationWithHeartbeat.class.hashCode();
	
	public StationWithHeartbeat(Integer stationId, String stationName, DateTime heartbeat)
	{
		super();
		
		this.stationId = stationId;
		this.stationName = stationName;
		this.heartbeat = heartbeat;
	}
	
	/**
	 * Builds a new row on each call; vectorToGet is not read, so every request gets the same
	 * three-element row.
	 */
	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();
		
		// The first cell holds the row object itself, which the object column shows through
		// toString, that is, the station name.
		v.addElement(this);
		v.addElement(heartbeat);

		// The result is stored in the field as well as added to the row. For example, a heartbeat
		// at 10:00 and a call at 10:47:30 store 47, because only whole minutes count.
		minutesSinceLastHeartbeat = Minutes.minutesBetween(heartbeat, new DateTime()).getMinutes();
		
		v.addElement(minutesSinceLastHeartbeat);
		
		return v;
	}
	
	/**
	 * Returns null for any index other than MDI_BASIC. The columns are added in the same order as
	 * the cells that getV adds.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn stationNameColumn = new HBTableColumn("<html><center>Station<br>Name</html>", StationWithHeartbeat.class, null, 2, 1_000);
			HBTableColumn heartbeatColumn = new HBTableColumn("<html><center>Last<br>Heartbeat</html>", DateTime.class, 70, 0, 500);
			HBTableColumn minutesColumn = new HBTableColumn("<html><center>Minutes Since<br>Last Heartbeat</html>", Integer.class, null, 0, 200);
			
			stationNameColumn.setAsObjectColumn();
			
			data.addColumn(stationNameColumn);
			data.addColumn(heartbeatColumn);
			data.addColumn(minutesColumn);
			
			data.setFontSize(30);
			
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			
			return data;
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public String toString()
	{
		return this.stationName;
	}

	public Integer getStationId()
	{
		return this.stationId;
	}

	/**
	 * Gives the value saved by the last getV call, or 0 if getV has not run yet.
	 */
	public int getMinutesSinceLastHeartbeat()
	{
		return minutesSinceLastHeartbeat;
	}
}
