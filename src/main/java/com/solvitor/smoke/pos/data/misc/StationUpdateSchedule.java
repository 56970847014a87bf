package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import org.joda.time.DateTime;

/**
 * Object to manage the scheduling of a station update
 */
public class StationUpdateSchedule extends HBObjectDB
{
    /** Meta data index of the basic table layout */
    public static final int MDI_BASIC = StationUpdateSchedule.class.hashCode();
    
    /**
     * Derived from the class hash code, so the value varies between runs and is compared only
     * within a run.
     */
    @Override
    public int getBasicMetaDataIndex()
    {
        return MDI_BASIC;
    }
    
    private int configId = -1;
    private Version version = null;
    private DateTime whenToUpdate = null;
    private DateTime updatedOn = null;
    private String status = null;
    
    /**
     * Instantiates a new station update schedule object for a station to be scheduled for updates.
     *
     * @param id the id
     * @param configId the station configuration to update
     * @param version the version to update to
     * @param whenToUpdate when to update the station
     * @param updatedOn when the station was updated, null when the station has not been updated
     * @param status the status of the update
     */
    public StationUpdateSchedule(Integer id, int configId, Version version, DateTime whenToUpdate, DateTime updatedOn, String status)
    {
        super(id);
        this.configId = configId;
        this.version = version;
        this.whenToUpdate = whenToUpdate;
        this.updatedOn = updatedOn;
        this.status = status;
    }
    
    /**
     * Gets the configuration that is registered for this update schedule object
     *
     * @return the config id
     */
    public int getConfigId()
    {
        return configId;    
    }
    
    /**
     * Gets the version that a station will be updated to
     *
     * @return the version
     */
    public Version getVersion()
    {
        return version;    
    }
    
    /**
     * Sets the version
     *
     * @param version the version this station update schedule represents
     */
    public void setVersion(Version version)
    {
        this.version = version;    
    }
    
    /**
     * Time the station should be updated at in Joda DateTime
     *
     * @return the time to update
     */
    public DateTime getWhenToUpdate()
    {
        return whenToUpdate;    
    }
    
    /**
     * Time the station completed the update in Joda DateTime
     *
     * @return the time the station updated
     */
    public DateTime getUpdatedOn()
    {
        return updatedOn;    
    }
    
    /**
     * Gets the option as to whether the update for the station record is available. True/False
     *
     * @return true, if not yet updated and the time to update has passed
     */
    public boolean isAvailable()
    {
        // Available only while no completion time is recorded and the scheduled time has passed. A
        // null whenToUpdate throws here.
        return updatedOn == null && whenToUpdate.isBefore(System.currentTimeMillis());    
    }
    
    /**
     * Gets the status of the station update process.
     *
     * @return the status
     */
    public String getStatus()
    {
        return status;    
    }

    
    /**
     * Checks to see if it is time to update
     *
     * @return true, if is time to update
     */
    public boolean isTimeToUpdate()
    {
        // Unlike isAvailable, this ignores updatedOn, so it stays true after the update has
        // completed.
        return getWhenToUpdate().isBefore(System.currentTimeMillis());
    }
    
    /**
     * Get the system name with the version being updated to. If no version is set, the system name with [Version Unknown] is returned
     *
     * @return the station type name with version
     */
    public String getStationTypeNameWithVersion()
    {
        if(getVersion() != null)
        {
            return SMoKEMetaData.getSystemName() + " v" + getVersion().getVersion();
        }
        return SMoKEMetaData.getSystemName() + " [Version Unknown]";
    }
    
    /**
     * Get the name of the Jar file to be used by the update script
     *
     * @return the Jar file Name without any versioning information
     */
    public String getJarToUpdate()
    {
        return "hellasbae";
    }
    
    /**
     * Get the name of the Jar file as it is downloaded from the server, i.e. hellasbae-{versionId}
     *
     * @return the HB Jar version id
     */
    public String getJarToDownload()
    {
        if(getVersion() != null)
        {
            // For example, version id 42 gives "hellasbae-42".
            return getJarToUpdate() + "-" + getVersion().getId();
        }
        else
        {
            return getJarToUpdate();
        }
    }
    
    @Override
    public Vector<Object> getV(int vectorToGet)
    {
        // This class provides no table row, so any table using it would get null.
        return null;
    }

    @Override
    public String toString()
    {
        return "StationUpdateSchedule [configId=" + configId + ", version=" + version + ", whenToUpdate=" + whenToUpdate + ", updatedOn=" + updatedOn + ", status=" + status
                 + "]";
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
    {
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int i = 1;
        // Mode 2 binds only the id, which is presumably a delete. Inserts and updates bind the
        // five columns first in the query builder order, and getVersion must then be non-null.
        if(updateOrInsert != 2)
        {
            Utils.psSetParam(ps, i++, getConfigId());
            Utils.psSetParam(ps, i++, getVersion().getId());
            Utils.psSetParamAsTimestamp(ps, i++, getWhenToUpdate());
            Utils.psSetParamAsTimestamp(ps, i++, getUpdatedOn());
            Utils.psSetParam(ps, i++, status);
        }
        // The id goes last because it fills the WHERE id parameter that follows the column values.
        super.setIdToPreparedSet(ps, i++, updateOrInsert);
        
        return ps;
    }
    
    /**
     * Sets the updated on time and status and saves this update schedule, unless saving has been disabled.
     *
     * @param updatedOn the updated on time
     * @param status the status of the update process
     */
    public void update(DateTime updatedOn, String status)
    {
        // Once dontSave has been called, the values are not even changed in memory.
        if(allowSave)
        {
            this.updatedOn = updatedOn;
            this.status = status;
            updateOrInsert(SmokeUtils.getDatabaseSupport());
        }
    }

    @Override
    public QueryBuilder getQueryBuilder()
    {
        QueryBuilder qb = new QueryBuilder("updateSchedule");
        qb.addColumn("configId");
        qb.addColumn("versionId");
        qb.addColumn("whenToUpdate");
        qb.addColumn("updatedOn");
        qb.addColumn("status");
        qb.setWhereColumn("id");
        return qb;
    }

    /**
     * Create an update schedule object from a result set from the database.
     *
     * @param rs the result set of the update schedule bject to create
     * @return the update schedule object
     * @throws SQLException the sQL exception
     */
    public static StationUpdateSchedule createFromResultSet(ResultSet rs) throws SQLException
    {
        int id = rs.getInt("id");
        // getInt returns 0 for a SQL NULL, so a missing versionId is looked up as id 0.
        int versionId = rs.getInt("versionId");
        int configId = rs.getInt("configId");
        
        Timestamp whenToUpdateTS = rs.getTimestamp("whenToUpdate");
        Timestamp updatedOnTS = rs.getTimestamp("updatedOn");
        String status = rs.getString("status");
        
        DateTime whenToUpdate = null;
        DateTime updatedOn = null;
        
        // A null timestamp stays null, and a null updatedOn means the update is still pending.
        if(null != whenToUpdateTS){whenToUpdate = new DateTime(whenToUpdateTS.getTime());}
        if(null != updatedOnTS){updatedOn = new DateTime(updatedOnTS.getTime());}
        
        Version version = SmokeUtils.getDatabaseSupport().versionGet(versionId);
        
        return new StationUpdateSchedule(id, configId, version, whenToUpdate, updatedOn, status);
    }
    
    boolean allowSave = true;
    
    /**
     * Disables saving, so later calls to update neither change nor save this update schedule
     */
    public void dontSave()
    {
        allowSave = false;    
    }
}
