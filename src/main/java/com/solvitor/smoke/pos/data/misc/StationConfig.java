/*
 * Holds one station's configuration row from the stationconfig table, writes it back through a
 * QueryBuilder-generated insert or update, and turns it into table rows for two layouts.
 * getQueryBuilder and getPreparedStatement list the same columns in the same order, and both leave
 * out storeId when stationId is not positive. Callers attach display-only state (version, update
 * schedule, whenToUpdate) through setters before asking getV for a row, and getMetaData supplies
 * the headers for the same metadata index. The station type is kept as text and mapped back to an
 * index on demand by getStationType.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class StationConfig extends HBObjectDB
{   
    /**
     * Metadata indexes come from the identity hash of the class object, so their values are not
     * fixed between runs and only mean something inside the running program; MDI_VERSION is the
     * next integer, which keeps the two layouts apart.
     */
    public static final int MDI_VERSION_AND_SUS     = StationConfig.class.hashCode();
    public static final int MDI_VERSION             = MDI_VERSION_AND_SUS + 1;
    
    /**
     * The fuller layout, with update schedule and suspension columns, is this type's default table
     * layout.
     */
    @Override public int getBasicMetaDataIndex()
    {
        return MDI_VERSION_AND_SUS;
    }
    
    private static final Logger LOGGER = LogManager.getLogger();
    
    /**
     * These defaults hold only until the constructor runs, which overwrites every field below
     * except stationTypeId.
     */
    private Integer storeId = null;
    private Integer stationId = null;
    private boolean isMainStation = false;
    private String description = null;
    private boolean updateAllowed = false;
    private String stationType = "STATION TYPE UNKNOWN";
    /**
     * Cached index of stationType, filled lazily by getStationType; it stays null until then, or
     * when no known name matches.
     */
    private Integer stationTypeId = null;
    private Integer currentVersionId = 0;
    private boolean suspend = true;
    private String suspendReason = "Station not registered! Contact Support!";
    private DateTime lastOnline = null;
    
    /**
     * Instantiates a new station config object.
     *
     * @param id the config id
     * @param storeId the store id
     * @param stationId the station id
     * @param isMainStation is the main station
     * @param computerName the computer name to use as the description of the station
     * @param updateAllowed if we allow updates for this station
     * @param stationType the type of station
     * @param currentVersionId the current version id of this station
     * @param suspended is this station suspended?
     * @param suspendedDetails the details why this station is suspended
     * @param lastOnline the last time this station was online
     */
    public StationConfig(Integer id, int storeId, int stationId, boolean isMainStation, String computerName, 
            boolean updateAllowed, String stationType, int currentVersionId, boolean suspended, String suspendedDetails,
            DateTime lastOnline)
    {
        // id is null for a config that has not been saved yet, as createNew passes it.
        super(id);
        this.storeId = storeId;
        this.stationId = stationId;
        this.isMainStation = isMainStation;
        // The computer name becomes the description, which toString, getDisplayString and
        // getStationIdentifyingString build on.
        this.description = computerName;
        this.updateAllowed = updateAllowed;
        this.stationType = stationType;
        this.currentVersionId = currentVersionId;
        this.suspend = suspended;
        this.suspendReason = suspendedDetails;
        this.lastOnline = lastOnline;
    }
    
    /**
     * Gets the configuration id
     *
     * @return the config id
     */
    public Integer getConfigId()
    {
        return id;    
    }
    
    /**
     * Gets the store id.
     *
     * @return the store id
     */
    public int getStoreId()
    {
        return storeId;    
    }
    
    /**
     * Gets the station id.
     *
     * @return the station id
     */
    public int getStationId()
    {
        return stationId;    
    }
    
    /**
     * Is this station the main station?
     *
     * @return the main station true or false
     */
    public boolean isMainStation()
    {
        return isMainStation;    
    }
    
    /**
     * Gets the description.
     *
     * @return the descripton of the station
     */
    public String getDescription()
    {
        return description;    
    }
    
    /**
     * Gets the is update allowed true or false
     *
     * @return true, if updates are allowed
     */
    public boolean isUpdateAllowed()
    {
        return updateAllowed;    
    }

    /**
     * Gets the station type.
     *
     * @return the station type
     */
    public String getStationTypeText()
    {
        return stationType;
    }
    
    public DateTime getLastOnline()
    {
        return lastOnline;
    }
    
    public void setLastOnline(DateTime lastOnline)
    {
        this.lastOnline = lastOnline;
    }
    
    /**
     * Gets the station type text.
     *
     * @param stationType the station type in int form
     * @return the station type text
     */
    public static String getStationTypeText(int stationType)
    {
        return SMoKEMetaData.getStationType(stationType);
    }
    
    /**
     * Gets the station type.
     *
     * @return the station type
     */
    public Integer getStationType()
    {
        // The first call scans every known station type index and keeps the last one whose text
        // equals stationType, because the loop does not stop at a match.
        if(stationTypeId == null)
        {
            for(int i=0;i<SMoKEMetaData.STATION_TYPES.length;i++)
            {
                if(SMoKEMetaData.getStationType(i).equals(stationType))
                {
                    stationTypeId = i;
                }
            }
        }
        // Fallback for text that is not among the current type names: two fixed names map to 0 and
        // 1, and any other text leaves the result null, so callers that unbox it must handle null.
        if(stationTypeId == null)
        {
            if(stationType.equals("Solvitor BAE"))
            {
                stationTypeId = 0;
            }
            else if(stationType.equals("Solvitor BAE Dashboard"))
            {
                stationTypeId = 1;
            }
        }
        return stationTypeId;
    }
    
    /**
     * Get the current version id.
     *
     * @return the version id
     */
    public int getCurrentVersionId()
    {
        return currentVersionId;    
    }
    
    /**
     * Is this station suspended?
     *
     * @return true, if suspended
     */
    public boolean isSuspended()
    {
        return suspend;    
    }
    
    /**
     * Gets the suspended details
     *
     * @return the suspended details
     */
    public String getSuspendedDetails()
    {
        return suspendReason;    
    }
    
    /**
     * Planned update time kept for display only; getPreparedStatement does not write it, and only
     * the MDI_VERSION row shows it.
     */
    private DateTime whenToUpdate = null;
    
    public DateTime getWhenToUpdate()
    {
        return whenToUpdate;   
    }
    
    public void setWhenToUpdate(DateTime whenToUpdate)
    {
        this.whenToUpdate = whenToUpdate;   
    }
    
    /**
     * Gets the display string which is how the station config will render in text in a list
     *
     * @return the display string
     */
    public String getDisplayString()
    {
        // For example, description Till 1 with config 7, store 2 and station 3 gives "Till 1
        // [Config ID: 7 | Store ID: 2 | Station ID: 3]".
        return description + " [Config ID: " + id + " | Store ID: " + storeId + " | Station ID: " + stationId + "]";
    }
    
    @Override
    public String toString()
    {
        // Returns only the description; getV puts this object itself into the Description column
        // of both layouts.
        return description;    
    }
    
    /**
     * Gets the station identifying string.
     *
     * @return the store id, station id and station type string
     */
    public String getStationIdentifyingString()
    {
        return "Store Id=" + getStoreId() + " - Station Id = " + getStationId() + " - Station Type: " + stationType;
    }
    
    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
    {
        PreparedStatement ps = null;
        // updateOrInsert 1 prepares an UPDATE and 0 prepares an INSERT that reports generated
        // keys; the binding order below must follow getQueryBuilder's column order.
        if(updateOrInsert == 1)
        {
            ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
        }
        else if(updateOrInsert == 0) 
        {
            ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), PreparedStatement.RETURN_GENERATED_KEYS);
        }
        int i = 1;
        // storeId is bound only when stationId is positive, matching the conditional column in
        // getQueryBuilder; with stationId 5 the values fill parameters 1 to 10, and with stationId
        // 0 they fill 1 to 9.
        if(stationId > 0)
        {
            Utils.psSetParam(ps, i++, storeId);
        }
        Utils.psSetParam(ps, i++, stationId);
        Utils.psSetParam(ps, i++, isMainStation);
        Utils.psSetParam(ps, i++, description);
        Utils.psSetParam(ps, i++, updateAllowed);
        Utils.psSetParam(ps, i++, stationType);
        Utils.psSetParam(ps, i++, currentVersionId);
        Utils.psSetParam(ps, i++, suspend);
        Utils.psSetParam(ps, i++, suspendReason);
        Utils.psSetParamAsTimestamp(ps, i++, lastOnline);
        
        // An update then binds the WHERE values storeId and stationId, at 11 and 12 when stationId
        // is 5, so the row is found by store and station rather than by config id.
        if(updateOrInsert == 1)
        {
            Utils.psSetParam(ps, i++, storeId);
            Utils.psSetParam(ps, i++, stationId);
        }
        return ps;
    }
    
    @Override public QueryBuilder getQueryBuilder()
    {
        // This column list must stay in step with getPreparedStatement; adding, removing or
        // reordering a column here without the same change there shifts every later parameter.
        QueryBuilder qb = new QueryBuilder("stationconfig");
        if(stationId > 0) {qb.addColumn("storeId");}
        qb.addColumn("stationId");
        qb.addColumn("isMainStation");
        qb.addColumn("description");
        qb.addColumn("updateAllowed");
        // The type column stores the station type text, not its index.
        qb.addColumn("type");
        qb.addColumn("currentVersionId");
        qb.addColumn("suspend");
        qb.addColumn("suspendReason");
        qb.addColumn("lastOnline");
        // Both WHERE columns are bound last by getPreparedStatement, store before station.
        qb.setWhereColumn("storeid");
        qb.addWhereColumn("stationid");
        return qb;
    }
    
    public void setGlobalValues(StationConfig sc)
    {
        // Copies every persisted field from sc but keeps this object's own id, the attached
        // version and schedule, whenToUpdate and the cached stationTypeId.
        this.storeId = sc.getStoreId();
        this.stationId = sc.getStationId();
        this.isMainStation = sc.isMainStation();
        this.description = sc.getDescription();
        this.updateAllowed = sc.isUpdateAllowed();
        this.stationType = sc.getStationTypeText();
        this.currentVersionId = sc.getCurrentVersionId();
        this.suspend = sc.isSuspended();
        this.suspendReason = sc.getSuspendedDetails();
        this.lastOnline = sc.getLastOnline();
    }
    
    public static StationConfig createNew()
    {
        // A new, unsaved config for this machine: not the main station, updates not allowed, type
        // text for index 1, version 0, suspended with the reason NEW STATION, and last online set
        // to now.
        StationConfig sc = new StationConfig(null, SmokeUtils.getStoreId(), SmokeUtils.getStationDatabaseId(), false, 
                Utils.getComputerName(), false, getStationTypeText(1), 0, true, "NEW STATION", new DateTime());
        return sc;
    }
    
    /**
     * Display-only state set by setVersionSUSAndIsUpToDate or setVersion; getV reads version and
     * sus, and getPreparedStatement writes none of it.
     */
    Version version = null;
    StationUpdateSchedule sus = null;
    boolean atLatestVersion = false;
    
    public void setVersionSUSAndIsUpToDate(Version version, StationUpdateSchedule sus, boolean atLatestVersion)
    {
        this.version = version;
        this.sus = sus;
        this.atLatestVersion = atLatestVersion;
    }
    
    public void setVersion(Version version)
    {
        this.version = version;
    }
    
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
    {   
        if(metaDataIndex == MDI_VERSION_AND_SUS)
        {
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
            
            // The column order here must match the order in which getV adds values for the same
            // index.
            HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>Station<br>Config ID</html>", Integer.class, null, 0, 60);
            HBTableColumn t1 = new HBTableColumn("<html><center>Store<br>ID</html>", Integer.class, null, 0, 50);
            HBTableColumn t2 = new HBTableColumn("<html><center>Station<br>ID</html>", Integer.class, null, 0, 60);
            HBTableColumn t3 = new HBTableColumn("<html><center>Description</html>", StationConfig.class, null, 2, 400);
            HBTableColumn t4 = new HBTableColumn("<html><center>Type</html>", String.class, null, 2, 325);
            HBTableColumn t5 = new HBTableColumn("<html><center>Last<br>Online</html>", DateTime.class, 70, 0, 325);
            HBTableColumn t6 = new HBTableColumn("<html><center>Current<br>Version ID</html>", Integer.class, null, 0, 100);
            HBTableColumn t7 = new HBTableColumn("<html><center>Current<br>Version<br>Name</html>", String.class, null, 0, 200);
            HBTableColumn t8 = new HBTableColumn("<html><center>Updates<br>Allowed</html>", Boolean.class, null, 0, 200);
            HBTableColumn t9 = new HBTableColumn("<html><center>Update<br>Available</html>", Boolean.class, null, 0, 200);
            HBTableColumn t10 = new HBTableColumn("<html><center>Update<br>Available<br>On</html>", String.class, null, 0, 200);
            HBTableColumn t11 = new HBTableColumn("<html><center>Suspended</html>", Boolean.class, null, 0, 200);
            HBTableColumn t12 = new HBTableColumn("<html><center>Suspend<br>Details</html>", String.class, null, 0, 200);
            HBTableColumn t13 = new HBTableColumn("<html><center>License<br>Expires<br>On</html>", DateTime.class, null, 0, 200);
            
            // The Description column holds the StationConfig object itself, which matches the this
            // entry that getV adds fourth.
            t3.setAsObjectColumn();
            
            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);
            data.addColumn(t5);
            data.addColumn(t6);
            data.addColumn(t7);
            data.addColumn(t8);
            data.addColumn(t9);
            data.addColumn(t10);
            data.addColumn(t11);
            data.addColumn(t12);
            data.addColumn(t13);
            data.setFontSize(12);
            data.setSelectionMode(2);
            
            return data;
        }
        else if(metaDataIndex == MDI_VERSION)
        {
            // Shorter layout: identity, type, current version id and name, and the planned update
            // time.
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
            
            HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>Station<br>Config ID</html>", Integer.class, null, 0, 60);
            HBTableColumn t1 = new HBTableColumn("<html><center>Store<br>ID</html>", Integer.class, null, 0, 50);
            HBTableColumn t2 = new HBTableColumn("<html><center>Station<br>ID</html>", Integer.class, null, 0, 60);
            HBTableColumn t3 = new HBTableColumn("<html><center>Description</html>", StationConfig.class, null, 2, 400);
            HBTableColumn t4 = new HBTableColumn("<html><center>Type</html>", String.class, null, 2, 325);
            HBTableColumn t5 = new HBTableColumn("<html><center>Current<br>Version ID</html>", Integer.class, null, 0, 100);
            HBTableColumn t6 = new HBTableColumn("<html><center>Current<br>Version<br>Name</html>", String.class, null, 0, 200);
            HBTableColumn t7 = new HBTableColumn("<html><center>Update<br>Available<br>On</html>", DateTime.class, 70, 0, 200);
            
            t3.setAsObjectColumn();
            
            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);
            data.addColumn(t5);
            data.addColumn(t6);
            data.addColumn(t7);
            data.setFontSize(12);
            data.setSelectionMode(2);
            
            return data;
        }
        else
        {
            // Any index other than the two defined layouts yields null.
            return null;
        }
    }
    
    @Override
    public Vector<Object> getV(int metaDataIndex)
    {
        System.out.print(this.id + " - " + this.description + " - ");
        Vector<Object> v = new Vector<Object>();
        if(metaDataIndex == MDI_VERSION_AND_SUS)
        {
            // Values are added in the same order as the MDI_VERSION_AND_SUS headers, starting with
            // config id, store, station, this object and type text.
            v.add(this.id);
            v.add(this.storeId);
            v.add(this.stationId);
            v.add(this);
            v.add(this.stationType);
            
            v.addElement(this.lastOnline);
            
            
            v.add(currentVersionId);
            // Without an attached Version, the version name column shows UNKNOWN.
            if(version != null)
            {
                v.add(version.getVersion());
            }
            else
            {
                v.add("UNKNOWN");
            }
            v.add(updateAllowed);
            // The schedule decides two values, the update-available flag and its text, and each
            // branch below adds exactly one of each.
            if(sus != null)
            {
                System.out.print("SUS ID " + sus.getId() + " ");
                // A recorded updatedOn means the scheduled update has finished, so the row shows
                // no update available.
                if(sus.getUpdatedOn() != null)
                {
                    v.add(false);
                    v.add("UP TO DATE!");
                    LOGGER.info("SUS NOT NULL & UPDATED ON NOT NULL");
                }
                else
                {
                    v.add(true);
                    // A pending schedule is available once whenToUpdate has passed; for example,
                    // version id 42 due yesterday shows 42 followed by the now-available text,
                    // while a future time is shown formatted as full date and time.
                    if(sus.isAvailable())
                    {
                        LOGGER.info("SUS NOT NULL & UPDATED ON IS NULL & IS AVAIL IS TRUE");
                        v.add(sus.getVersion().getId() + " AVAIALBLE NOW!");
                    }
                    else
                    {
                        LOGGER.info("SUS NOT NULL & UPDATED ON IS NULL & IS AVAIL IS FALSE");
                        v.add(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(sus.getWhenToUpdate().getMillis()));
                    }
                }
            }
            else
            {
                // No attached schedule is shown the same way as a finished update.
                LOGGER.info("SUS IS NULL");
                v.add(false);
                v.add("UP TO DATE!");
            }
            v.add(suspend);
            v.add(suspendReason);
        }
        else if(metaDataIndex == MDI_VERSION)
        {
            v.add(this.id);
            v.add(this.storeId);
            v.add(this.stationId);
            v.add(this);
            v.add(this.stationType);
            // This layout reads version without a null check, so setVersion has to be called
            // before a row is built with this index.
            v.add(version.getId());
            v.add(version.getVersion());
            v.add(getWhenToUpdate());
        }
        return v;    
    }
    
    /**
     * Is this a dev computer?
     *
     * @return true or false
     */
    public boolean isDev()
    {
        // Maps a MAC address to the computer name expected on that machine.
        HashMap<String, String> devComputers = new HashMap<String, String>();
        devComputers.put("00-00-5E-00-53-01", "DEV-STATION");
        
        String mac = Utils.getMacAddress();
        String computerName = Utils.getComputerName();
        String computerNameInMap = devComputers.get(mac);
        
        // True only when this machine's MAC is a key in the map and the machine's current name
        // equals the mapped name; an unknown MAC gives false.
        return computerNameInMap != null && computerNameInMap.equals(computerName);
    }

    public void setDescriptionAndMainStation(String stationName, boolean isMainStation)
    {
        // Only the in-memory values change; they reach the database when this object is written
        // again.
        this.description = stationName;
        this.isMainStation = isMainStation;
    }
}
