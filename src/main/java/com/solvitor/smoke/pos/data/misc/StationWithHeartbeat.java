/*
 * Wraps a station's id, name and last heartbeat time for a single-layout table that shows the
 * name, the heartbeat and the whole minutes since it. The minutes value is recomputed against the
 * current time each time getV builds a row and is stored in a field, so
 * getMinutesSinceLastHeartbeat reports the value from the most recent getV call, or 0 before any
 * call.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class StationWithHeartbeat extends HBObject
{
    /**
     * Derived from the identity hash of the class object, so the value is only meaningful within
     * one run of the program.
     */
    public static int MDI_BASIC = StationWithHeartbeat.class.hashCode();
    
    private Integer stationId = null;
    private String stationName = null;
    private DateTime heartbeat = null;
    private int minutesSinceLastHeartbeat = 0;
    
    public StationWithHeartbeat(Integer stationId, String stationName, DateTime heartbeat)
    {
        super();
        this.stationId = stationId;
        this.stationName = stationName;
        this.heartbeat = heartbeat;
    }
    
    @Override
    public Vector<Object> getV(int vectorToGet)
    {
        Vector<Object> v = new Vector<Object>();
        // The row order matches getMetaData: the object itself for the name column, then the
        // heartbeat, then the minutes.
        v.addElement(this);
        v.addElement(heartbeat);
        // Joda counts whole minutes and drops the remainder, so a heartbeat at 10:00:00 read at
        // 10:02:59 gives 2; a heartbeat later than now gives a negative count.
        minutesSinceLastHeartbeat = Minutes.minutesBetween(heartbeat, new DateTime()).getMinutes();
        v.addElement(minutesSinceLastHeartbeat);
        return v;
    }
    
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
    {   
        if(metaDataIndex == MDI_BASIC)
        {
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
            
            HBTableColumn t0 = new HBTableColumn("<html><center>Station<br>Name</html>", StationWithHeartbeat.class, null, 2, 1000);
            HBTableColumn t1 = new HBTableColumn("<html><center>Last<br>Heartbeat</html>", DateTime.class, 69, 0, 500);
            HBTableColumn t2 = new HBTableColumn("<html><center>Minutes Since<br>Last Heartbeat</html>", Integer.class, null, 0, 200);
            
            // The first column holds the object itself, since getV adds this first.
            t0.setAsObjectColumn();
            
            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            
            data.setFontSize(30);
            data.setSelectionMode(2);
            
            return data;
        }
        else
        {
            // Any index other than MDI_BASIC yields null.
            return null;
        }
    }

    @Override
    public int getBasicMetaDataIndex()
    {
        return MDI_BASIC;
    }

    @Override
    public String toString()
    {
        // The station name is the object's text form.
        return stationName;
    }

    /**
     * Gets the value of stationId
     *
     * @return the stationId
     */
    public Integer getStationId()
    {
        return stationId;
    }

    /**
     * @return the minutesSinceLastHeartbeat
     */
    public int getMinutesSinceLastHeartbeat()
    {
        // Returns the value stored by the last getV call, not a fresh count.
        return minutesSinceLastHeartbeat;
    }
}
