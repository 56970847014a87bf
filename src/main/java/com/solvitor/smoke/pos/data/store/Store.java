/*
 * Represents one store as a database-backed record that is saved first to the global database and
 * then to a local one, using a fixed column order shared by getQueryBuilder, getPreparedStatement
 * and createFromResultSet. It also feeds a store list table: getMetaData defines the columns for a
 * display mode, and getV returns one row's values in the same order. The row's station, version
 * and update-status values are loaded lazily through SystemManagerDataFactory and cached in
 * fields; reloadStatusAndUpdateInformation clears most of those caches so the next getV queries
 * again. The remaining methods format addresses and labels, validate required fields, read
 * balances and SMS records from the global database, and answer feature checks keyed on fixed
 * store ids.
 */
package com.solvitor.smoke.pos.data.store;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solvitor.hellasbae.crm.data.CRMLeadStore;
import com.solvitor.hellasbae.crm.data.CRMPriority;
import com.solvitor.hellasbae.crm.data.CRMStatus;
import com.solvitor.hellasbae.systemmanager.data.SystemManagerDataFactory;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBStore;
import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.common.tools.LatLong;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBDateTime;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class Store extends HBObjectDB implements Comparable<Store> {

    /**
     * Display-mode keys for getV, getMetaData and toString. They are built from
     * Store.class.hashCode(), which is an identity hash that can change from one JVM run to the
     * next, so they are only meaningful within a single run; the +1 and +2 keep the three keys
     * distinct from each other.
     */
    public static final int MDI_BASIC = Store.class.hashCode();
    public static final int MDI_BASIC_STATE_AND_NAME_ONLY = Store.class.hashCode() + 1;
    public static final int MDI_BASIC_STORE_DETAILS_ONLY = Store.class.hashCode() + 2;

    public static final int INDUSTRY_UNKNOWN = 0;
    public static final int INDUSTRY_TOBACCO = 1;
    public static final int INDUSTRY_FIREARM = 2;
    public static final int INDUSTRY_TOBACCO_WHOLESALE = 3;
    public static final int INDUSTRY_TOBACCO_ONLINE = 4;
    /**
     * The array is indexed by the INDUSTRY_ constants above, so INDUSTRY_NAMES[INDUSTRY_FIREARM]
     * is "Firearm"; a new industry code needs a matching entry at the same position.
     */
    public static final String[] INDUSTRY_NAMES = {"Unknown", "Tobacco", "Firearm", "Wholesale Tobacco", "Online Tobacco"};

    //variables
    private String name = null;
    private String description = null;
    private String streetAddress = null;
    private String city = null;
    private String state = null;
    private String zip = null;
    private String storePhoneNumber = null;
    private String storeCellNumber = null;
    private String website = null;
    private String email = null;
    private String facebook = null;
    private String instagram = null;
    private String twitter = null;

    @JsonIgnore
    private String emailSignature = null;

    @JsonIgnore
    private String logoForEmail = null;

    private String lat = null;
    private String lon = null;
    /**
     * The industry defaults to tobacco, and isIndustryTobacco and isIndustrySMSApproved read this
     * value.
     */
    private int industry = Store.INDUSTRY_TOBACCO;

    @JsonIgnore
    private boolean trackWeatherOnTransactions = true;

    @JsonIgnore
    private String floorplanClass = null;

    @JsonIgnore
    private int databaseUpdatedTo = 0;

    private DateTime lastBackup = null;
    /**
     * Open/closed state: null means a new store (shown as "NEW"), 0 means open, and any other
     * value means closed; setOpen writes 0 and setClosed writes 1.
     */
    private Integer openOrClosedX = null;
    private boolean active = false;
    /**
     * Used in getTag and required by isValid; cleanSuffix normalizes raw input for it.
     */
    private String suffix = null;

    @JsonIgnore
    private static final Long MINUTE = (60L * 1000L);
    @JsonIgnore
    private static final Long HOUR = (60L * 60L * 1000L);

    /**
     * Millisecond age thresholds passed to HBDateTime for the backup and heartbeat cells; green is
     * 30 * 60,000 = 1,800,000 ms, and greenYellow is 24 * 3,600,000 = 86,400,000 ms.
     */
    @JsonIgnore
    private static final Long green = 30L * MINUTE;
    @JsonIgnore
    private static final Long greenYellow = 24L * HOUR;
    @JsonIgnore
    private static final Long yellow = 28L * HOUR;
    @JsonIgnore
    private static final Long orange = 32L * HOUR;
    @JsonIgnore
    private static final Long orangeRed = 36L * HOUR;

    @JsonIgnore
    public static final int SUFFIX_MIN = 5;

    @JsonIgnore
    public static final int SUFFIX_MAX = 10;

    /**
     * The fields from here down are per-instance caches for the status columns of getV; null means
     * the value has not been loaded yet.
     */
    @JsonIgnore
    private StationUpdateSchedule updateScheduleNext = null;

    @JsonIgnore
    private StationUpdateSchedule updateScheduleLastSuccessful = null;

    @JsonIgnore
    private DateTime mainStationLastUpdate = null;

    @JsonIgnore
    private DateTime mainStationLastHeartbeat = null;

    @JsonIgnore
    private Integer stationCount = null;

    @JsonIgnore
    private StationConfig mainStationConfig = null;

    @JsonIgnore
    private Integer latestVersionOfSystem = null;

    @JsonIgnore
    private Integer nextVersion = null;

    @JsonIgnore
    private HBBoolean updateAvailable = null;

    @JsonIgnore
    private String toroApiKey = null;

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    public Store() {
        super(null);
    }

    /**
     * Sets up a new store for creation: it has no id yet, it is marked active, and a null
     * open/closed state makes getOpenClosedNew show it as "NEW".
     */
    public Store(String name, String suffix, int databaseUpdatedTo, String storeCellNumber, String toroApiKey) {
        super(null);
        this.name = name;
        this.storeCellNumber = storeCellNumber;
        this.databaseUpdatedTo = databaseUpdatedTo;
        this.suffix = suffix;
        this.openOrClosedX = null;
        this.active = true;
        this.toroApiKey = toroApiKey;
    }

    public Store(Integer id, String name, String description, String streetAddress, String city, String state, String zip,
            String storePhoneNumber, String storeCellNumber, String website, String email, String facebook, String instagram,
            String twitter, String emailSignature, String logoForEmail, String lat, String lon, int industry, boolean trackWeatherOnTransactions,
            String floorplanClass, int databaseUpdatedTo, DateTime lastBackup, Integer openOrClosed, boolean active, String suffix, String toroApiKey) {
        super(id);
        this.name = name;
        this.description = description;
        this.streetAddress = streetAddress;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.storePhoneNumber = storePhoneNumber;
        this.storeCellNumber = storeCellNumber;
        this.website = website;
        this.email = email;
        this.facebook = facebook;
        this.instagram = instagram;
        this.twitter = twitter;
        this.emailSignature = emailSignature;
        this.logoForEmail = logoForEmail;
        this.lat = lat;
        this.lon = lon;
        this.industry = industry;
        this.trackWeatherOnTransactions = trackWeatherOnTransactions;
        this.floorplanClass = floorplanClass;
        this.databaseUpdatedTo = databaseUpdatedTo;
        this.lastBackup = lastBackup;
        this.openOrClosedX = openOrClosed;
        this.active = active;
        this.suffix = suffix;
        this.toroApiKey = toroApiKey;
    }

    public String getName() {
        return name;
    }

    public String getWebsite() {
        return website;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getTwitter() {
        return twitter;
    }

    /**
     * Returns an empty string instead of null, so callers can append the signature to message text
     * without a null check.
     */
    public String getEmailSignature() {

        if (emailSignature == null) {
            return "";
        }

        return emailSignature;
    }

    public String getLogoForEmail() {
        return logoForEmail;
    }

    public String getDescription() {
        return description;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public LatLong getLatLong() {
        return new LatLong(lat, lon);
    }

    @Override
    public String toString() {
        // toStringIndex is inherited; when it is set to MDI_BASIC_STATE_AND_NAME_ONLY, a store in
        // state "TX" named "Main" prints as "TX | Main", and in every other case only the name is
        // printed.
        if (toStringIndex != null) {
            int i = toStringIndex.intValue();
            if (i == MDI_BASIC_STATE_AND_NAME_ONLY) {
                return state + " | " + name;
            }
        }
        return name;
    }

    public String getNameCityState() {
        return name + " (" + getCityState() + ")";
    }

    public String getCityState() {
        return city + ", " + state;
    }

    public String getDisplayString() {
        //builds a multi-line display string of the store's address and contact details
        String s = name + "\n"
                + streetAddress + "\n"
                + city + ", " + state + " " + zip + "\n"
                + website + "\n"
                + "Business: " + storePhoneNumber + "\n"
                + "Cell: ";
        // A null or empty cell number prints as "Unavailable"; the other fields are concatenated
        // as they are, so a null field prints as "null".
        if (storeCellNumber != null && storeCellNumber.length() > 0) {
            s += storeCellNumber;
        } else {
            s += "Unavailable";
        }
        return s;
    }

    /**
     * Uses "|" as the separator between the street line and the city line, while getAddressForSMS
     * uses a newline in the same place.
     */
    public String getFullAddress() {
        return streetAddress + "|" + city + ", " + state + " " + zip;
    }

    public String getAddressForSMS() {
        return streetAddress + "\n" + city + ", " + state + " " + zip;
    }

    public String getGoogleMapsLink() {
        String link = "https://www.google.com/maps/place/" + streetAddress + "," + city + "," + state + " " + zip;
        // Every space becomes "+", so "12 Main St" ends up as "12+Main+St" in the URL; the commas
        // between fields are left as they are.
        link = link.replace(" ", "+");
        return link;
    }

    public String getEmail() {
        return email;
    }

    public String getStorePhoneNumber() {
        return storePhoneNumber;
    }

    public String getStoreCellNumber() {
        return storeCellNumber;
    }

    public String getFloorplanClass() {
        return floorplanClass;
    }

    public boolean isTrackingWeather() {
        return trackWeatherOnTransactions;
    }

    public int getDatabaseUpdatedTo() {
        return databaseUpdatedTo;
    }

    public void setDatabaseUpdatedTo(int databaseUpdatedTo) {
        this.databaseUpdatedTo = databaseUpdatedTo;
    }

    public DateTime getLastBackup() {
        return lastBackup;
    }

    public void setLastBackup(DateTime lastBackup) {
        this.lastBackup = lastBackup;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Sorts stores by name alone, so two stores with the same name compare as equal.
     */
    @Override
    public int compareTo(Store o) {
        return name.compareTo(o.getName());
    }

    /**
     * Joins the id, padded by Utils.padLeftInt to width 5, with the state and the suffix,
     * separated by underscores; for example, id 42, state "TX" and suffix "MAIN" give the padded
     * id followed by "_TX_MAIN".
     */
    public String getTag() {
        String id = Utils.padLeftInt(getId(), 5);
        return id + "_" + state + "_" + suffix;
    }

    @Override
    public PreparedStatement getPreparedStatement(java.sql.Connection db, int updateOrInsert) throws SQLException {

        PreparedStatement ps = null;

        // An updateOrInsert value of 1 prepares the UPDATE, and 0 prepares the INSERT with
        // generated keys requested so the new id can be read back.
        if (updateOrInsert == 1) {
            ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
        } else if (updateOrInsert == 0) {
            ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), PreparedStatement.RETURN_GENERATED_KEYS);
        }

        //parameter order must match the column order in getQueryBuilder()
        int i = 1;
        Utils.psSetParam(ps, i++, id);
        Utils.psSetParam(ps, i++, name);
        Utils.psSetParam(ps, i++, description);
        Utils.psSetParam(ps, i++, streetAddress);
        Utils.psSetParam(ps, i++, city);
        Utils.psSetParam(ps, i++, state);
        Utils.psSetParam(ps, i++, zip);
        Utils.psSetParam(ps, i++, storePhoneNumber);
        Utils.psSetParam(ps, i++, storeCellNumber);
        Utils.psSetParam(ps, i++, website);
        Utils.psSetParam(ps, i++, email);
        Utils.psSetParam(ps, i++, facebook);
        Utils.psSetParam(ps, i++, instagram);
        Utils.psSetParam(ps, i++, twitter);
        Utils.psSetParam(ps, i++, emailSignature);
        Utils.psSetParam(ps, i++, logoForEmail);
        Utils.psSetParam(ps, i++, lat);
        Utils.psSetParam(ps, i++, lon);
        Utils.psSetParam(ps, i++, industry);
        Utils.psSetParam(ps, i++, trackWeatherOnTransactions);
        Utils.psSetParam(ps, i++, floorplanClass);
        Utils.psSetParam(ps, i++, databaseUpdatedTo);
        Utils.psSetParamAsTimestamp(ps, i++, lastBackup);
        Utils.psSetParam(ps, i++, openOrClosedX);
        Utils.psSetParam(ps, i++, active);
        Utils.psSetParam(ps, i++, suffix);
        Utils.psSetParam(ps, i++, toroApiKey);

        // An update binds the id again after the 27 column values, as parameter 28, to fill the
        // WHERE on the id column that getQueryBuilder sets with setWhereColumn.
        if (updateOrInsert == 1) {
            ps.setInt(i++, getId());
        }

        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        // The columns listed here and the parameters bound in getPreparedStatement must stay in
        // the same order; a column added in one place and not the other shifts every later
        // parameter by one.
        QueryBuilderNew qb = new QueryBuilderNew("store");
        qb.addColumn("id");
        qb.addColumn("name");
        qb.addColumn("description");
        qb.addColumn("streetAddress");
        qb.addColumn("city");
        qb.addColumn("state");
        qb.addColumn("zip");
        qb.addColumn("storePhoneNumber");
        qb.addColumn("storeCellNumber");
        qb.addColumn("website");
        qb.addColumn("email");
        qb.addColumn("facebook");
        qb.addColumn("instagram");
        qb.addColumn("twitter");
        qb.addColumn("emailSignature");
        qb.addColumn("logoForEmail");
        qb.addColumn("lat");
        qb.addColumn("lon");
        qb.addColumn("industry");
        qb.addColumn("trackWeatherOnTransactions");
        qb.addColumn("floorplanClass");
        qb.addColumn("databaseUpdatedTo");
        qb.addColumn("lastBackup");
        qb.addColumn("openOrClosed");
        qb.addColumn("active");
        qb.addColumn("suffix");
        qb.addColumn("toroApiKey");
        qb.setWhereColumn("id");
        return qb;
    }

    @Override
    public HBResults updateOrInsert(DatabaseAccessConnector db) {
        LOGGER.info("Saving store to global database...");
        // Saves to the global database first; whether that save created a new row decides whether
        // the local copy is inserted or updated.
        HBResults globalResults = SmokeUtils.getDatabaseGlobal().updateOrInsert(this);
        LOGGER.info("Global ID: " + globalResults.getId() + " [NEW:" + globalResults.isNew() + "]");

        HBResults resultsLocal = null;
        // With no local connector, the method still saves globally but returns null, because only
        // the local results are returned to the caller.
        if (db != null) {
            if (globalResults.isNew()) {
                LOGGER.info("Inserting store to local database...");
                resultsLocal = db.hbObjectInsert(this);
            } else {
                LOGGER.info("Updating store in local database...");
                resultsLocal = db.hbObjectUpdate(this);
            }
        }

        return resultsLocal;
    }

    /**
     * Builds a sentinel store for an "all stores" choice. It has a null id, the name "ALL STORES",
     * the suffix "ALL_STORES", is active, and has open/closed state 0, which reads as open.
     */
    public static final Store getAllStoreObject() {
        return new Store(null, "ALL STORES", null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, 0, false, null, 0, null,
                0, true, "ALL_STORES", null);
    }

    /**
     * Clearing these caches makes the next getV call query SystemManagerDataFactory again.
     * mainStationLastHeartbeat is not cleared, so the heartbeat keeps its cached value.
     */
    public void reloadStatusAndUpdateInformation() {
        updateScheduleNext = null;
        updateScheduleLastSuccessful = null;
        mainStationLastUpdate = null;
        stationCount = null;
        mainStationConfig = null;
        latestVersionOfSystem = null;
        nextVersion = null;
        updateAvailable = null;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {

        Vector<Object> v = new Vector<>();

        // Values are added in the same order as the columns added in getMetaData for the same
        // index; changing one without the other puts values under the wrong headers.
        if (metaDataIndex == MDI_BASIC || metaDataIndex == MDI_BASIC_STORE_DETAILS_ONLY) {
            v.add(id);
            v.add(state);
            v.add(this);
            v.add(getCityState());
            v.add(storePhoneNumber);
            v.add(storeCellNumber);

            // The station count is loaded and cached on the first call; a count above zero makes
            // an empty backup cell purple instead of gray.
            int sCount = getStationCount();
            v.add(sCount);
            if (metaDataIndex == MDI_BASIC) {
                int mainStationVersionNumber = getMainStationVersionNumber();
                Integer nextVersion = getNextVersion();
                // Hides the next version when the main station already runs it; for example, a
                // main station on 120 with next version 120 shows an empty Next Version cell. The
                // local variable shadows the nextVersion field, so the cache is not changed.
                if (nextVersion != null) {
                    if (mainStationVersionNumber == nextVersion) {
                        nextVersion = null;
                    }
                }

                v.add(getMainStationLastUpdateTime());
                v.add(getMainStationLastHeartbeat());

                v.add(mainStationVersionNumber);
                v.add(nextVersion);
                v.add(getOnLatestVersion());

                Color nullColor = Constants.GRAY;
                if (sCount > 0) {
                    nullColor = Constants.PURPLE;
                }
                v.add(getUpdateAvailable());

                // The backup cell is colored by the age of lastBackup against the
                // green-to-orangeRed thresholds, and shows "NEVER" when lastBackup is null.
                HBDateTime backupDate = new HBDateTime(lastBackup, 72, green, greenYellow, yellow, orange, orangeRed, "NEVER", nullColor);

                // When the main station config was loaded, the backup age is measured against the
                // station's last online time instead of the default reference.
                if (mainStationConfig != null) {
                    backupDate.setCompareToDate(mainStationConfig.getLastOnline());
                }

                v.add(backupDate);
            }
            v.add(getOpenClosedNew());
        } else if (metaDataIndex == MDI_BASIC_STATE_AND_NAME_ONLY) {
            v.add(state);
            v.add(this);
        }

        return v;
    }

    public HBBoolean getOpenClosedNew() {
        // Maps the open/closed state to a three-way cell: 0 shows "O", any other number shows "C",
        // and null shows "NEW".
        HBBoolean openClosedNew = new HBBoolean(null);
        openClosedNew.setTrueFalseNullStrings("O", "C", "NEW");
        if (openOrClosedX != null) {
            openClosedNew.setBoolean(openOrClosedX == 0);
        } else {
            openClosedNew.setBoolean(null);
        }
        return openClosedNew;
    }

    /**
     * Computes the Update Status cell. For example, latest 125 and current 122 give diff 3, so
     * onLatest is false with the text "3 BEHIND". If an update is also marked available, onLatest
     * becomes null instead of false.
     */
    private HBBoolean getOnLatestVersion() {

        Integer currentVersion = getMainStationVersionNumber();
        Integer latestVersionOfHB = getLatestVersionOfSystem();

        // A missing station version is treated as 0, so the text then shows the whole latest
        // version number as "BEHIND".
        if (currentVersion == null) {
            currentVersion = 0;
        }

        int diff = latestVersionOfHB - currentVersion;
        Boolean onLatest = diff == 0;
        String s = "";
        if (onLatest == false) {
            s = diff + " BEHIND";
        }
        HBBoolean isUpdateAvailable = getUpdateAvailable();
        boolean updateAvailable = false;
        if (isUpdateAvailable != null) {
            updateAvailable = isUpdateAvailable.isTrue();
        }
        if (onLatest == false && updateAvailable) {
            onLatest = null; //all good
        }
        return new HBBoolean(onLatest, s);
    }

    /**
     * Looks up the main station config by store id once and caches it. A null result is not
     * cached, so a store without a main station is looked up again on every call.
     */
    private StationConfig getMainStationConfig() {
        if (mainStationConfig == null) {
            mainStationConfig = SystemManagerDataFactory.getMainStation(id);
        }
        return mainStationConfig;
    }

    public Integer getLatestVersionOfSystem() {
        if (latestVersionOfSystem == null) {
            latestVersionOfSystem = SystemManagerDataFactory.getLatestVersionOfSystem();
        }
        return latestVersionOfSystem;
    }

    /**
     * Sets updateAvailable and nextVersion together from the most recent update schedule of the
     * main station. A schedule that has been applied gives "ALL GOOD". A pending schedule gives
     * false, with its formatted date while it lies in the future and "WAITING" once that time has
     * passed.
     */
    private void loadNextVersion() {
        StationConfig scMain = getMainStationConfig();
        if (scMain != null) {
            StationUpdateSchedule sus = getLatestUpdateSchedule();
            if (sus != null) {
                if (sus.getUpdatedOn() != null) {
                    updateAvailable = new HBBoolean(true, "ALL GOOD");
                } else {
                    //not executed yet
                    if (sus.getWhenToUpdate().isAfter(System.currentTimeMillis())) {
                        updateAvailable = new HBBoolean(false, Constants.TIME_FORMAT_FULL_DATE_AND_TIME.format(sus.getWhenToUpdate().getMillis()));
                    } else {
                        updateAvailable = new HBBoolean(false, "WAITING");
                    }
                }
                // The next version comes from the schedule's version id, whether or not the
                // schedule has already been applied.
                nextVersion = sus.getVersion().getId();
            } else {
                //scheduled update is null, so no more updates
                updateAvailable = new HBBoolean(true, "ALL GOOD");
                nextVersion = null;
            }
        } else {
            //no main station found, so no more updates
            updateAvailable = new HBBoolean(true, "ALL GOOD");
            nextVersion = null;
        }
    }

    /**
     * Both of these getters call loadNextVersion, which fills both fields. Because nextVersion is
     * legitimately null when there is no schedule, getNextVersion runs the load again on every
     * call in that case.
     */
    private HBBoolean getUpdateAvailable() {
        if (updateAvailable == null) {
            loadNextVersion();
        }
        return updateAvailable;
    }

    private Integer getNextVersion() {
        if (nextVersion == null) {
            loadNextVersion();
        }
        return nextVersion;
    }

    /**
     * Loads the last successful update schedule for the main station. As a side effect it also
     * fills mainStationLastUpdate from that schedule's updatedOn.
     */
    private StationUpdateSchedule loadLastSuccesfulUpdate() {

        if (updateScheduleLastSuccessful == null) {

            StationConfig scMain = getMainStationConfig();

            if (scMain != null) {

                updateScheduleLastSuccessful = SystemManagerDataFactory.getMainStationLastSuccess(scMain.getId());

                if (updateScheduleLastSuccessful != null) {
                    if (updateScheduleLastSuccessful.getUpdatedOn() != null) {
                        mainStationLastUpdate = updateScheduleLastSuccessful.getUpdatedOn();
                    }
                }
            } else {
                // Logs an error on every call while no main station exists, because the cache
                // stays null in that case.
                LOGGER.error("Unable to find main station for store. " + name + " [" + id + "]");
            }
        }

        return updateScheduleLastSuccessful;
    }

    /**
     * Returns the main station's most current update schedule, cached after the first non-null
     * result; loadNextVersion relies on it.
     */
    public StationUpdateSchedule getLatestUpdateSchedule() {

        if (updateScheduleNext == null) {
            StationConfig scMain = getMainStationConfig();
            if (scMain != null) {
                updateScheduleNext = SystemManagerDataFactory.getUpdateScheduleMostCurrent(scMain.getId());
            }
        }

        return updateScheduleNext;
    }

    /**
     * The Last Update Executed On cell is the updatedOn time of the last successful schedule, or
     * null when there is none.
     */
    private DateTime getMainStationLastUpdateTime() {
        if (mainStationLastUpdate == null) {
            StationUpdateSchedule sus = loadLastSuccesfulUpdate();

            if (sus != null) {
                mainStationLastUpdate = sus.getUpdatedOn();
            }
        }
        return mainStationLastUpdate;
    }

    private HBDateTime getMainStationLastHeartbeat() {
        if (mainStationLastHeartbeat == null) {
            StationConfig scMain = getMainStationConfig();
            if (scMain != null) {
                mainStationLastHeartbeat = scMain.getLastOnline();
            }
        }

        // The heartbeat age is colored with only the green threshold set, and 1 ms for the others.
        // The age is measured against the first day of the current month, and the cell shows
        // "NEVER" when no heartbeat is known.
        HBDateTime dt = new HBDateTime(mainStationLastHeartbeat, 72, green, 1L, 1L, 1L, 1L, "NEVER", null);
        dt.setCompareToDate(Utils.getFirstDateOfCurrentMonth());
        return dt;
    }

    /**
     * A store with no stations reports the latest system version, so getOnLatestVersion computes a
     * difference of 0 for it. A store with stations reports its main station's current version. If
     * no main station is found, the method returns its initial value unchanged.
     */
    private Integer getMainStationVersionNumber() {
        Integer i = 69;
        if (getStationCount() == 0) {
            i = getLatestVersionOfSystem();
        } else {
            StationConfig scMain = getMainStationConfig();
            if (scMain != null) {
                i = scMain.getCurrentVersionId();
            }
        }
        return i;
    }

    /**
     * A null count from the factory is stored as 0, so the lookup runs only once per cache reset
     * and getV can safely unbox the result.
     */
    private Integer getStationCount() {
        if (stationCount == null) {
            stationCount = SystemManagerDataFactory.getStationCount(id);
            if (stationCount == null) {
                stationCount = 0;
            }
        }
        return stationCount;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, final int metaDataIndex) {

        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        // The state and store-name columns are shared by both display modes. The store-name column
        // holds the Store object itself and is marked as an object column, so toString supplies
        // the text shown in the cell.
        HBTableColumn tState = new HBTableColumn("<html><center>State</html>", String.class, null, 0, 60);
        HBTableColumn t1 = new HBTableColumn("<html><center>Store Name</html>", Store.class, null, 2, 450);

        t1.setAsObjectColumn();

        if (metaDataIndex == MDI_BASIC || metaDataIndex == MDI_BASIC_STORE_DETAILS_ONLY) {

            HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>Store<br>ID</html>", Integer.class, null, 0, 50);

            HBTableColumn t2 = new HBTableColumn("<html><center>Store<br>Location</html>", String.class, null, 2, 350);
            HBTableColumn t3 = new HBTableColumn("<html><center>Store<br>Phone</html>", String.class, null, 0, 175);
            HBTableColumn t4 = new HBTableColumn("<html><center>Contact<br>Cell Phone</html>", String.class, null, 0, 175);
            HBTableColumn t5 = new HBTableColumn("<html><center>Station<br>Count</html>", Integer.class, null, 0, 100);

            HBTableColumn t5a = new HBTableColumn("<html><center>Last Update<br>Executed On</html>", DateTime.class, 74, 0, 300);
            HBTableColumn t5b = new HBTableColumn("<html><center>Main Station<br>Last Heartbeat</html>", HBDateTime.class, 74, 0, 300);

            HBTableColumn t6 = new HBTableColumn("<html><center>Current<br>Version\t</html>", Integer.class, null, 0, 100);
            HBTableColumn t7 = new HBTableColumn("<html><center>Next<br>Version</html>", Integer.class, null, 0, 100);
            HBTableColumn t8 = new HBTableColumn("<html><center>Update<br>Status</html>", HBBoolean.class, null, 0, 100);
            HBTableColumn t9 = new HBTableColumn("<html><center>Update<br>Available</html>", HBBoolean.class, null, 0, 100);

            HBTableColumn t10 = new HBTableColumn("<html><center>Last DB<br>Backup</html>", HBDateTime.class, 74, 0, 250);

            HBTableColumn tStoreIsOpen = new HBTableColumn("<html><center>Open</html>", HBBoolean.class, null, 0, 50);

            // These columns take their background color from the cell object, which is how the
            // colors of HBBoolean and HBDateTime values appear in the table.
            t8.setBackgroundColorForColumnFromObject();
            t9.setBackgroundColorForColumnFromObject();
            t10.setBackgroundColorForColumnFromObject();
            tStoreIsOpen.setBackgroundColorForColumnFromObject();

            data.addColumn(t0);
            data.addColumn(tState);
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);
            data.addColumn(t5);

            if (metaDataIndex == MDI_BASIC) {
                data.addColumn(t5a);
                t5b.setBackgroundColorForColumnFromObject();
                data.addColumn(t5b);
                data.addColumn(t6);
                data.addColumn(t7);
                data.addColumn(t8);
                data.addColumn(t9);
                data.addColumn(t10);
            }
            data.addColumn(tStoreIsOpen);

            // Only developer users get the "View Store in CRM" menu item. Its listener opens the
            // CRM view only when the table returns an Integer for the event, and ignores any other
            // result.
            if (user.isDev()) {
                JMenuItem menuStoreViewCRM = new JMenuItem("View Store in CRM");

                menuStoreViewCRM.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Object i = HBTable.getObjectForHBTableToReturnWhenMenuItemIsEmbeddedInTableMetaData(e);
                        if (i != null && i instanceof Integer) {
                            HBStore.loadCRM(user, (Integer) i);
                        }
                    }
                });
                data.addMenuItem(menuStoreViewCRM);
            }

        } else if (metaDataIndex == MDI_BASIC_STATE_AND_NAME_ONLY) {
            data.addColumn(tState);
            data.addColumn(t1);
        } else {
            // Any other display index has no layout here, so the method returns null.
            return null;
        }
        data.setSetAutoCreateRowSorter(true);
        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        return data;
    }

    public static Store createFromResultSet(ResultSet rs) throws SQLException {

        // Column names are looked up by label; a store whose industry column is NULL fails at
        // industry.intValue() below, and a NULL trackWeatherOnTransactions is read as false.
        int storeId = rs.getInt("id");
        String name = Utils.resultSetGetString(rs, "name");
        String description = Utils.resultSetGetString(rs, "description");
        String streetAddress = Utils.resultSetGetString(rs, "streetaddress");
        String city = Utils.resultSetGetString(rs, "city");
        String state = Utils.resultSetGetString(rs, "state");
        String zip = Utils.resultSetGetString(rs, "zip");
        String businessPhoneNumber = Utils.resultSetGetString(rs, "storephonenumber");
        String cellPhoneNumber = Utils.resultSetGetString(rs, "storecellnumber");
        String website = Utils.resultSetGetString(rs, "website");
        String email = Utils.resultSetGetString(rs, "email");
        String facebook = Utils.resultSetGetString(rs, "facebook");
        String instagram = Utils.resultSetGetString(rs, "instagram");
        String twitter = Utils.resultSetGetString(rs, "twitter");
        String emailSignature = Utils.resultSetGetString(rs, "emailSignature");
        String logoForEmail = Utils.resultSetGetString(rs, "logoForEmail");
        String lat = Utils.resultSetGetString(rs, "lat");
        String lon = Utils.resultSetGetString(rs, "lon");
        Integer industry = Utils.resultSetGetInteger(rs, "industry");
        Boolean trackWeather = Utils.resultSetGetBooleanFalseIfNull(rs, "trackWeatherOnTransactions");
        String floorplan = Utils.resultSetGetString(rs, "floorplanClass");
        int databaseUpdatedTo = rs.getInt("databaseUpdatedTo");
        DateTime lastBackup = Utils.resultSetGetDateTimeFromTimestamp(rs, "lastBackup");
        boolean active = rs.getBoolean("active");
        Integer openOrClosed = Utils.resultSetGetInteger(rs, "openOrClosed");
        String suffix = Utils.resultSetGetString(rs, "suffix");
        String toroApiKey = null;
        // The toroApiKey column is read inside a try block, so when the column cannot be read the
        // load still succeeds, with an error logged and a null key.
        try {
            toroApiKey = Utils.resultSetGetString(rs, "toroApiKey");
        } catch (SQLException e) {
            LOGGER.error("****************");
            LOGGER.error("****************");
            LOGGER.error("****************");
            LOGGER.error("****************");
            LOGGER.error("****************");
            LOGGER.error("****************");
            LOGGER.error("NO TORO API KEY!");
            LOGGER.error("****************");
            LOGGER.error("****************");
            LOGGER.error("****************");
            LOGGER.error("****************");
            LOGGER.error("****************");
            LOGGER.error("****************");
        }

        // The generated key is only set on the returned object; it reaches the database only when
        // that store is saved later.
        if (active && toroApiKey == null) {
            //store is active and missing an API key. Auto generate one.
            toroApiKey = SmokeUtils.generateToroApiKey();
        }

        return new Store(storeId, name, description, streetAddress, city, state, zip, businessPhoneNumber, cellPhoneNumber, website,
                email, facebook, instagram, twitter, emailSignature, logoForEmail, lat, lon, industry.intValue(), trackWeather,
                floorplan, databaseUpdatedTo, lastBackup, openOrClosed, active, suffix, toroApiKey);
    }

    /**
     * Beta access is limited to a fixed list of store ids, plus every id that isUSDS accepts. The
     * id must be non-null, because equals is called on it.
     */
    public boolean betaProgramAvailableForStore() {
        return id.equals(1)
                || id.equals(3)
                || id.equals(4)
                || id.equals(14)
                || id.equals(9)
                || id.equals(35)
                || id.equals(41)
                || id.equals(5)
                || id.equals(38)
                || id.equals(20)
                || id.equals(42)
                || id.equals(59)
                || isUSDS();
    }

    public boolean isPaymentDiscountOrFeeAvailable() {
        return id.equals(1)
                || id.equals(28);
    }

    public boolean isUSDS() {
        return (id.equals(13)
                || id.equals(18)
                || id.equals(28)
                || id.equals(40));
    }

    public int getIndustry() {
        return industry;
    }

    public boolean isIndustryTobacco() {
        return INDUSTRY_TOBACCO == industry;
    }

    public boolean isIndustryFirearms() {
        return INDUSTRY_FIREARM == industry;
    }

    /**
     * Returns true only for the tobacco and firearm industries; the wholesale and online tobacco
     * codes return false here, even though isIndustryTobaccoRelatedForNamingPurposes counts them.
     */
    public Boolean isIndustrySMSApproved() {
        return isIndustryFirearms() || isIndustryTobacco();
    }

    public boolean isIndustryTobaccoRelatedForNamingPurposes() {
        return INDUSTRY_TOBACCO == industry
                || INDUSTRY_TOBACCO_ONLINE == industry
                || INDUSTRY_TOBACCO_WHOLESALE == industry;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Stores the cell number as formatted by Utils.formatPhoneNumber rather than as the raw Long.
     */
    public void setCellNumber(Long cell) {
        this.storeCellNumber = Utils.formatPhoneNumber(cell);
    }

    public boolean isValid() {

        LOGGER.info("CHECKING STORE VALIDITY...");
        LOGGER.info("name = " + name);
        LOGGER.info("suffix = " + suffix);
        LOGGER.info("streetAddress = " + streetAddress);
        LOGGER.info("city = " + city);
        LOGGER.info("state = " + state);
        LOGGER.info("zip = " + zip);

        // The null checks run first, so the length checks below can never throw; a field that is
        // empty but not null still makes the store invalid.
        boolean valid = (name != null
                && suffix != null
                && streetAddress != null
                && city != null
                && state != null
                && zip != null);

        if (valid) {
            valid = (name.length() > 0
                    && suffix.length() > 0
                    && streetAddress.length() > 0
                    && city.length() > 0
                    && state.length() > 0
                    && zip.length() > 0);
        }

        return valid;
    }

    public String getAreaCode(boolean showErrorMessage) throws ExceptionSmokeBasic {
        //returns first 3 digits of input string only as store area code
        if (storePhoneNumber == null || storePhoneNumber.length() == 0) {

            String message = "Store Phone Number is not set to a valid phone number.<br>"
                    + "<br>"
                    + "Must have area code with no dashes.<br>"
                    + "<br>"
                    + "Value=" + storePhoneNumber;

            LOGGER.error(message);
            if (showErrorMessage) {
                Utils.showMessageError(message);
            }

            SmokeUtils.sendTextMessageToSupport("INVALID STORE PHONE NUMBER",
                    getName() + " does not have a store number set. Auto purchasing SMS numbers is failing.");

            throw new ExceptionSmokeBasic(message);

        }

        // The area code is the phone string shortened to 3 characters, so the stored number must
        // start with the area code.
        return Utils.stringShorten(storePhoneNumber, 3);
    }

    public KeyValuePair getKVP() {
        return new KeyValuePair(id, name);
    }

    /**
     * The suffix must not be null. For example, "main st 2" becomes "main_st_2" after the space
     * replacement and "MAIN_ST_2" after upper-casing. Characters other than letters, digits and
     * "_" are removed between those two steps.
     */
    public static String cleanSuffix(String suffix) {
        LOGGER.info("SUFFIX = " + suffix);
        suffix = suffix.replaceAll(" ", "_");
        LOGGER.info("SUFFIX = " + suffix);
        suffix = Utils.alphaNumericOnly(suffix, "_"); //strip out non-alphanumeric characters, allowing "_"
        LOGGER.info("SUFFIX = " + suffix);
        suffix = suffix.toUpperCase();
        LOGGER.info("SUFFIX = " + suffix);
        return suffix;
    }

    public double getTotalDue() {
        return SmokeUtils.getDatabaseGlobal().hbBalanceGet(id);
    }

    public double getPastDue() {
        // The past-due amount is the global balance as of one month before now. A negative
        // balance, which is a credit, is reported as 0.00.
        double pastDue = SmokeUtils.getDatabaseGlobal().hbBalanceGet(id, new DateTime().minusMonths(1));
        if (pastDue < 0.00) {
            pastDue = 0.00;
        }
        return pastDue;
    }

    public CRMLeadStore getCRMLeadStore() {
        return SmokeUtils.getDatabaseGlobal().crmLeadStoreGetByStoreId(id);
    }

    public LinkedHashMap<Integer, HBUserGlobal> getAdminUsers() {
        return SmokeUtils.getAdminUsers(getId());
    }

    public LinkedHashMap<Integer, HBUserGlobal> getTopManagers() {
        return SmokeUtils.getTopManagers(getId());
    }

    public LinkedHashMap<Integer, HBUserGlobal> getInvoiceUsers() {
        return SmokeUtils.getInvoiceUsers(getId());
    }

    /**
     * These look up the CRM status and priority ids that count as "live" by fixed names within
     * status groups 1, 2 and 3.
     */
    public static int getLiveStatusCRM() {
        return CRMStatus.getStatusId(1, "WINNER");
    }

    public static int getLiveStatusToro() {
        return CRMStatus.getStatusId(2, "Live");
    }

    public static int getLiveStatusPaya() {
        return CRMStatus.getStatusId(3, "Live");
    }

    public static int getLivePriority() {
        return CRMPriority.getPriorityId("COMPLETE");
    }

    public void setClosed(DatabaseAccessLocal dbLocal) {
        setOpenOrClosed(dbLocal, 1);
    }

    public void setOpen(DatabaseAccessLocal dbLocal) {
        setOpenOrClosed(dbLocal, 0);
    }

    public void setNew(DatabaseAccessLocal dbLocal) {
        setOpenOrClosed(dbLocal, null);
    }

    /**
     * Changing the open/closed state saves at once through updateOrInsert, which writes to the
     * global database as well as to the given local one.
     */
    public void setOpenOrClosed(DatabaseAccessLocal dbLocal, Integer openOrClosed) {
        this.openOrClosedX = openOrClosed;
        updateOrInsert(dbLocal);
    }

    public Integer getOpenOrClosedNullIsOkay() {
        return openOrClosedX;
    }

    /**
     * Unlike getOpenOrClosedNullIsOkay, this maps a new store (null) to 1, so new stores are
     * reported as closed.
     */
    public int getOpenOrClosed() {
        if (openOrClosedX == null) {
            return 1;
        } else {
            return openOrClosedX;
        }
    }

    public String getBalanceDueDate() {
        return " Due By " + (Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(Utils.getLastDayOfCurrentMonth(true).getMillis()));
    }

    public Color getBalanceDueColor() {
        Color c = null;
        // The color depends only on today's day of the month: days 1 to 14 are green, 15 to 24
        // yellow, and 25 onward red, so the 20th gives yellow.
        int dayOfMonth = DateTime.now().getDayOfMonth();
        if (dayOfMonth < 15) {
            c = Constants.GREEN;
        } else if (dayOfMonth < 25) {
            c = Constants.YELLOW;
        } else {
            c = Constants.RED;
        }
        return c;
    }

    public SmsRegisteredStore getSMSRegisteredStore(boolean createIfDoesntExist) {
        SmsRegisteredStore smsRS = null;
        // Returns null when there is no internet connection. A record created here is not saved,
        // while getSMSStoreStatus saves the record it creates to the global database.
        if (SmokeUtils.isConnectedToInternet()) {
            smsRS = SmokeUtils.getDatabaseGlobal().smsRegisteredStoreGetById(id);
            if (createIfDoesntExist && smsRS == null) {
                smsRS = new SmsRegisteredStore(this);
            }
        }
        return smsRS;
    }

    public SmsStoreStatus getSMSStoreStatus(boolean createIfDoesntExist) {
        SmsStoreStatus sssRS = null;
        if (SmokeUtils.isConnectedToInternet()) {
            DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
            sssRS = dbG.smsStoreStatusGetById(id);
            if (createIfDoesntExist && sssRS == null) {
                sssRS = new SmsStoreStatus(this);
                sssRS.updateOrInsert(dbG);
            }
        }
        return sssRS;
    }

    public String getIdStateNameWithoutBrackets() {
        return id + "-" + state + "-" + name;
    }

    public String getIdStateName() {
        return "[" + id + "-" + state + "] " + name;
    }

    public static int getDatabaseUpdatedTo(Store store) {

        Integer dbUpdatedTo = null;
        if (store != null) {
            // A stored value of 10 or less is ignored, and the version is then derived from the
            // local updatequeries table instead.
            if (store.getDatabaseUpdatedTo() > 10) {
                dbUpdatedTo = store.getDatabaseUpdatedTo();
            }
        }

        if (dbUpdatedTo == null) {
            String qLastSuccessful = "select * from updatequeries where updatedOn is not null order by updateId desc limit 1";
            String qLastFailed = "select * from updatequeries where updatedOn is null order by updateId desc limit 1";
            Integer lastSuccess = SmokeUtils.getDB().getIntegerResult(qLastSuccessful);
            Integer lastFailed = SmokeUtils.getDB().getIntegerResult(qLastFailed);
            dbUpdatedTo = lastSuccess;
            // The newest failed update takes priority: with a last success of 700 and a last
            // failure of 705 the result is 704, so the update that failed runs again.
            if (lastFailed != null) {
                dbUpdatedTo = lastFailed - 1;
            }
        }

        if (dbUpdatedTo == null) {
            //force the database to update all the way with a default minimum version
            dbUpdatedTo = 650;
        }
        return dbUpdatedTo;
    }

    public String getToroApiKey() {
        return toroApiKey;
    }

    public void setToroApiKey(String toroApiKey) {
        this.toroApiKey = toroApiKey;
    }

    public boolean allowManualEntryGiftCards() {
        // The manual-entry check is null-safe: a store with no id gets false.
        return id != null && id.equals(85);
    }

    public boolean allowUseOfOwnGiftCards() {
        boolean b = false;
        if (id != null) {
            // Both gift card checks are keyed on fixed store ids, and a null id gives false.
            b = id.equals(85) || id.equals(75);
        }
        return b;
    }
}
