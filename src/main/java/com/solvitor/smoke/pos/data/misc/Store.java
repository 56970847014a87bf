/*
 * Represents one row of the store table. getPreparedStatement binds its fields to SQL parameters
 * in the same column order that getQueryBuilder lists, and createFromResultSet rebuilds a Store
 * from a row. updateOrInsert asks the global database support whether the row is new, then inserts
 * or updates locally. For tables, getMetaData defines the columns of two layouts and getV fills
 * one row in the same order, both chosen by the MDI_ index. The station count, version and
 * update-status cells are fetched lazily through SmokeUtils.getDatabaseSupport() and cached on the
 * instance after their first non-null fetch.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.DatabaseAccessConnector;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBBoolean;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBDateTime;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBResults;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;
import com.solvitor.smoke.pos.common.tools.LatLong;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.joda.time.DateTime;

public class Store extends HBObjectDB implements Comparable<Store>
{
	/**
	 * Layout index for the full store table. It comes from the Class object's identity hash, so
	 * its value can differ between JVM runs and is only meaningful when compared with these
	 * constants.
	 */
	public static final int MDI_BASIC = Store.class.hashCode();
	/**
	 * Two-column layout of state and name, kept at MDI_BASIC + 1 so the two indexes differ.
	 */
	public static final int MDI_BASIC_STATE_AND_NAME_ONLY = MDI_BASIC + 1;
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	/**
	 * Codes held in the industry column; each code is the index of its label in INDUSTRY_NAMES,
	 * e.g. INDUSTRY_FIREARM (2) gives "Firearm".
	 */
	public static final int INDUSTRY_UNKNOWN = 0;
	public static final int INDUSTRY_TOBACCO = 1;
	public static final int INDUSTRY_FIREARM = 2;
	public static final String[] INDUSTRY_NAMES = {"Unknown", "Tobacco", "Firearm"};
	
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
	private String emailSignature = null;
	private String logoForEmail = null;
	/**
	 * Latitude and longitude stay strings, exactly as read from and written to the lat and lon
	 * columns; getLatLong wraps them.
	 */
	private String lat = null;
	private String lon = null;
	private int industry = 0;
	private boolean trackWeatherOnTransactions = false;
	private String floorplanClass = null;
	private int databaseUpdatedTo = 0;
	private DateTime lastBackup = null;
	/**
	 * getV shows the store as open when this is 0.
	 */
	private int openOrClosed = 0;
	private boolean active = false;
	private String suffix = null;
	
	public Store()
	{
		super(null);
	}
	public Store(Integer id, String name, String description, String streetAddress, String city, String state, String zip,
			String storePhoneNumber, String storeCellNumber, String website, String email, 
			String facebook, String instagram, String twitter, String emailSignature, String logoForEmail,
			String lat, String lon, int industry, boolean trackWeatherOnTransactions, String floorplanClass, 
			int databaseUpdatedTo, DateTime lastBackup, int openOrClosed, boolean active, String suffix)
	{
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
		this.openOrClosed = openOrClosed;
		this.active = active;
		this.suffix = suffix;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getWebsite()
	{
		return website;
	}
	
	public String getFacebook()
	{
		return facebook;
	}
	
	public String getInstagram()
	{
		return instagram;
	}
	
	public String getTwitter()
	{
		return twitter;
	}
	
	public String getEmailSignature()
	{
		return emailSignature;
	}
	
	public String getLogoForEmail()
	{
		return logoForEmail;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getStreetAddress()
	{
		return streetAddress;
	}
	
	public String getCity()
	{
		return city;
	}
	
	public String getState()
	{
		return state;
	}
	
	public String getZip()
	{
		return zip;
	}
	
	public String getLat()
	{
		return lat;
	}
	
	public String getLon()
	{
		return lon;
	}
	
	/**
	 * Builds a new LatLong on every call from the two string fields.
	 */
	public LatLong getLatLong()
	{
		return new LatLong(lat, lon);
	}
	
	@Override
	public String toString()
	{
		return name;
	}
	
	public String getNameCityState()
	{
		return name + " (" + getCityState() + ")";
	}
	
	public String getCityState()
	{
		return city + ", " + state;
	}
	
	/**
	 * Multi-line block: name, street, city/state/zip, website, then labeled business and cell
	 * numbers.
	 */
	public String getDisplayString()
	{
		return name + "\n" + streetAddress + "\n" + city + ", " + state + " " + zip + "\n" + website + "\nBusiness: " + storePhoneNumber + "\nCell: " + storeCellNumber;
	}
	
	/**
	 * Street and the city line are joined with a pipe character rather than a newline.
	 */
	public String getFullAddress()
	{
		return streetAddress + "|" + city + ", " + state + " " + zip;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public String getStorePhoneNumber()
	{
		return storePhoneNumber;
	}
	
	public String getStoreCellNumber()
	{
		return storeCellNumber;
	}
	
	public String getFloorplanClass()
	{
		return floorplanClass;
	}
	
	public boolean isTrackingWeather()
	{
		return trackWeatherOnTransactions;
	}
	
	public int getDatabaseUpdatedTo()
	{
		return databaseUpdatedTo;
	}
	public void setDatabaseUpdatedTo(int databaseUpdatedTo)
	{
		this.databaseUpdatedTo = databaseUpdatedTo;
	}
	public DateTime getLastBackup()
	{
		return lastBackup;
	}
	public void setLastBackup(DateTime lastBackup)
	{
		this.lastBackup = lastBackup;
	}
	
	public int getOpenOrClosed()
	{
		return openOrClosed;
	}
	public void setOpenOrClosed(int openOrClosed)
	{
		this.openOrClosed = openOrClosed;
	}
	
	public boolean isActive()
	{
		return active;
	}
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	/**
	 * Orders by name using String.compareTo, so ordering is case-sensitive and uppercase letters
	 * sort before lowercase.
	 */
	@Override
	public int compareTo(Store o)
	{
		return name.compareTo(o.getName());
	}
	
	/**
	 * Joins the id, padded to width 5 by Utils.padLeftInt, with the state and the suffix,
	 * separated by underscores.
	 */
	public String getTag()
	{
		String id = Utils.padLeftInt(getId().intValue(), 5);
		return id + "_" + state + "_" + suffix;
	}
	
	/**
	 * Binds all fields in the exact column order of getQueryBuilder, so adding or moving a column
	 * means changing both methods together. An updateOrInsert value of 1 prepares the update
	 * statement; 0 prepares the insert and asks the driver for generated keys.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;
		if (updateOrInsert == 1)
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		else if (updateOrInsert == 0)
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		
		// JDBC parameter positions start at 1, and i advances after each bind, so the 26 columns
		// take positions 1 to 26.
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
		// lastBackup goes through the timestamp helper, matching how createFromResultSet reads it
		// back with resultSetGetDateTimeFromTimestamp.
		Utils.psSetParamAsTimestamp(ps, i++, lastBackup);
		Utils.psSetParam(ps, i++, openOrClosed);
		Utils.psSetParam(ps, i++, active);
		Utils.psSetParam(ps, i++, suffix);
		// For an update, the id is bound once more at position 27 for the where column set by
		// setWhereColumn("id").
		if (updateOrInsert == 1)
			ps.setInt(i++, getId());
		
		return ps;
	}
	
	/**
	 * The order of these columns is the parameter order getPreparedStatement relies on; id is also
	 * the where column for updates.
	 */
	@Override
	public QueryBuilder getQueryBuilder()
	{
		QueryBuilder qb = new QueryBuilder("store");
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
		qb.setWhereColumn("id");
		
		return qb;
	}
	/**
	 * Saves in two places. The global database support is called first, and only its isNew flag is
	 * used here, to choose between a local insert and a local update. The local result is what is
	 * returned.
	 */
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		HBResults globalResults = SmokeUtils.getDatabaseSupport().updateOrInsert(this);
		
		HBResults resultsLocal = null;
		if (globalResults.isNew())
			resultsLocal = db.hbObjectInsert(this);
		else
			resultsLocal = db.hbObjectUpdate(this);
		
		return resultsLocal;
	}
	
	/**
	 * The returned store is not to be used for Foreign Keys but only for purposes of displaying
	 * information for all stores.
	 */
	public static final Store getAllStoreObject()
	{
		// Uses a null id, the label "ALL STORES" and the suffix "ALL_STORES", and is marked
		// active.
		return new Store(null, "ALL STORES", null, null, null, null, null, null, null, null, null, null, null, 
				null, null, null, null, null, INDUSTRY_UNKNOWN, false, null, 0, null, 0, true, "ALL_STORES");
	}
	
	/**
	 * Display-only caches, null until first fetched. They are not part of the saved row and are
	 * never cleared, so a Store instance keeps the values from its first render.
	 */
	private Integer stationCount = null;
	private Integer mainStationVersionNumber = null;
	private Integer latestVersionOfSystem = null;
	private Integer nextVersion = null;
	private HBBoolean updateAvailable = null;
	/**
	 * Durations in milliseconds: MINUTE is 60,000 and HOUR is 3,600,000. The five thresholds run
	 * from 30 minutes (1,800,000) through 24, 28 and 32 hours up to 36 hours (129,600,000), and
	 * are handed to HBDateTime in that order for the last backup cell.
	 */
	private static final Long MINUTE = 60000L;
	private static final Long HOUR = MINUTE * 60L;
	private static final Long green = MINUTE * 30L;
	private static final Long greenYellow = (HOUR * 24L);
	private static final Long yellow = (HOUR * 28L);
	private static final Long orange = (HOUR * 32L);
	private static final Long orangeRed = (HOUR * 36L);
	/**
	 * Fills one table row whose value order must match the columns getMetaData adds for the same
	 * index. Any other index yields an empty vector.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<>();
		if (metaDataIndex == MDI_BASIC)
		{
			v.add(id);
			v.add(state);
			// The Store itself fills the name column, which getMetaData declares with Store.class
			// as an object column.
			v.add(this);
			v.add(getCityState());
			v.add(storePhoneNumber);
			v.add(storeCellNumber);
			// These getters run their database queries on the first render of the row and reuse
			// the cached results afterwards.
			v.add(getStationCount());
			v.add(getMainStationVersionNumber());
			v.add(getNextVersion());
			v.add(getOnLatestVersion());
			v.add(getUpdateAvailable());
			v.add(new HBDateTime(lastBackup, 70,
					green, greenYellow, yellow, orange, orangeRed));
			// Open shows true when openOrClosed is 0.
			v.add(new HBBoolean(openOrClosed == 0));
		}
		else if (metaDataIndex == MDI_BASIC_STATE_AND_NAME_ONLY)
		{
			v.add(state);
			v.add(this);
		}
		return v;
	}
	
	/**
	 * Cached after the first fetch of the last version's id from the global database support.
	 */
	public Integer getLatestVersionOfSystem()
	{
		if (latestVersionOfSystem == null)
			latestVersionOfSystem = SmokeUtils.getDatabaseSupport().versionGetLast(true).getId();
		return latestVersionOfSystem;
	}
	
	/**
	 * Three-state result: true when the main station's version equals the latest, false with text
	 * such as "2 BEHIND" when behind, and null when behind while getUpdateAvailable reports true.
	 */
	private HBBoolean getOnLatestVersion()
	{
		Integer currentVersion = getMainStationVersionNumber();
		Integer latestVersionOfHB = getLatestVersionOfSystem();
		// A store with no main station version counts as version 0, so with a latest version of 42
		// it shows "42 BEHIND".
		if (currentVersion == null)
			currentVersion = 0;
		// Example: latest 42 and current 40 give diff 2, onLatest false and the text "2 BEHIND".
		int diff = latestVersionOfHB - currentVersion;
		Boolean onLatest = diff == 0;
		String s = "";
		if (! onLatest)
			s = diff + " BEHIND";
		HBBoolean isUpdateAvailable = getUpdateAvailable();
		boolean updateAvailable = false;
		if (isUpdateAvailable != null)
			updateAvailable = isUpdateAvailable.isTrue();
		// Being behind while an update is reported available counts as neither state, so the flag
		// becomes null.
		if (! onLatest && updateAvailable == true)
			onLatest = null;
		return new HBBoolean(onLatest, s);
	}
	private HBBoolean getUpdateAvailable()
	{
		if (updateAvailable == null)
			loadNextVersion();
		return updateAvailable;
	}
	private Integer getNextVersion()
	{
		if (nextVersion == null)
			loadNextVersion();
		return nextVersion;
	}
	/**
	 * Fills updateAvailable and nextVersion from the latest update schedule of this store's
	 * station config. When no config is found, both stay null, so later calls query again.
	 */
	private void loadNextVersion()
	{
		StationConfig sc = SmokeUtils.getDatabaseSupport().stationConfigGet(id, null, true);
		if (sc != null)
		{
			StationUpdateSchedule sus = SmokeUtils.getLatestUpdateScheduleForConfig(sc);
			if (sus != null)
			{
				// An applied schedule (updatedOn set) counts as all good. An unapplied one shows
				// its planned time while that time is in the future, and WAITING once it has
				// passed.
				if (sus.getUpdatedOn() != null)
					updateAvailable = new HBBoolean(true, "ALL GOOD");
				else if (sus.getWhenToUpdate().isAfter(System.currentTimeMillis()))
					updateAvailable = new HBBoolean(false, Constants.TIME_FORMAT_FULL_DATE_AND_TIME.format(sus.getWhenToUpdate().getMillis()));
				else
					updateAvailable = new HBBoolean(false, "WAITING");
				nextVersion = sus.getVersion().getId();
			}
			else
			{
				// With no schedule the store is reported all good; nextVersion stays null, so
				// getNextVersion reloads on every call.
				updateAvailable = new HBBoolean(true, "ALL GOOD");
				nextVersion = null;
			}
		}
	}
	/**
	 * Reads currentVersionId of this store's main station. A null result is not cached and is
	 * queried again on the next call.
	 */
	private Integer getMainStationVersionNumber()
	{
		if (mainStationVersionNumber == null)
			mainStationVersionNumber = SmokeUtils.getDatabaseSupport().getIntegerResult("select currentVersionId from stationconfig where isMainStation is true and storeId = ?", id);
		return mainStationVersionNumber;
	}
	private Integer getStationCount()
	{
		if (stationCount == null)
			stationCount = SmokeUtils.getDatabaseSupport().getStationCount(id);
		return stationCount;
	}
	
	/**
	 * Builds the columns for the layout chosen by metaDataIndex, with the state and name columns
	 * shared by both layouts. Returns null for any other index.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn tState = new HBTableColumn("<html><center>State</html>", String.class, null, 0, 60);
		HBTableColumn t1 = new HBTableColumn("<html><center>Store Name</html>", Store.class, null, 2, 400);
		// Marks the name column as holding the Store object itself, matching getV, which adds
		// this.
		t1.setAsObjectColumn();
		
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>Store<br>ID</html>", Integer.class, null, 0, 50);
			HBTableColumn t2 = new HBTableColumn("<html><center>Store<br>Location</html>", String.class, null, 2, 400);
			HBTableColumn t3 = new HBTableColumn("<html><center>Store<br>Phone</html>", String.class, null, 0, 175);
			HBTableColumn t4 = new HBTableColumn("<html><center>Contact<br>Cell Phone</html>", String.class, null, 0, 175);
			HBTableColumn t5 = new HBTableColumn("<html><center>Number of<br>Stations</html>", Integer.class, null, 0, 100);
			HBTableColumn t6 = new HBTableColumn("<html><center>Main Station<br>Version<br>Number</html>", Integer.class, null, 0, 100);
			HBTableColumn t7 = new HBTableColumn("<html><center>Main Station<br>Next Update<br>Version Number</html>", Integer.class, null, 0, 100);
			HBTableColumn t8 = new HBTableColumn("<html><center>On Latest<br>Version</html>", HBBoolean.class, null, 0, 100);
			HBTableColumn t9 = new HBTableColumn("<html><center>Update<br>Available</html>", HBBoolean.class, null, 0, 100);
			HBTableColumn t10 = new HBTableColumn("<html><center>Last DB<br>Backup</html>", HBDateTime.class, null, 0, 250);
			HBTableColumn t11 = new HBTableColumn("<html><center>Open</html>", HBBoolean.class, null, 0, 50);
			
			// The four status columns take their background color from each cell's object.
			t8.setBackgroundColorForColumnFromObject();
			t9.setBackgroundColorForColumnFromObject();
			t10.setBackgroundColorForColumnFromObject();
			t11.setBackgroundColorForColumnFromObject();
			
			// Column order here must match the value order in getV: id, state, name, location, the
			// two phones, station count, the two versions, the two status flags, backup and open.
			data.addColumn(t0);
			data.addColumn(tState);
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
			
			data.setSetAutoCreateRowSorter(true);
			data.setFontSize(12);
			data.setSelectionMode(2);
			
			return data;
		}
		else if (metaDataIndex == MDI_BASIC_STATE_AND_NAME_ONLY)
		{
			data.addColumn(tState);
			data.addColumn(t1);
			
			return data;
		}
			
		return null;
	}
	
	/**
	 * Reads each column by name into the constructor. rs.getInt and rs.getBoolean give 0 and false
	 * for SQL NULL, while a null trackWeatherOnTransactions is replaced by false explicitly.
	 */
	public static Store createFromResultSet(ResultSet rs) throws SQLException
	{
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
		Boolean trackWeather = Utils.resultSetGetBoolean(rs, "trackWeatherOnTransactions");
		if (trackWeather == null)
			trackWeather = false;
		String floorplan = Utils.resultSetGetString(rs, "floorplanClass");
		int databaseUpdatedTo = rs.getInt("databaseUpdatedTo");
		DateTime lastBackup = Utils.resultSetGetDateTimeFromTimestamp(rs, "lastBackup");
		boolean active = rs.getBoolean("active");
		Integer openOrClosed = Utils.resultSetGetInteger(rs, "openOrClosed");
		String suffix = Utils.resultSetGetString(rs, "suffix");
		Store store = new Store(storeId, name, description, streetAddress, 
				city, state, zip, businessPhoneNumber, cellPhoneNumber, website, email, 
				facebook, instagram, twitter, emailSignature, logoForEmail, lat, lon, industry, trackWeather, floorplan, 
				databaseUpdatedTo, lastBackup, openOrClosed, active, suffix);
		return store;
	}
	/**
	 * True only for six fixed store ids.
	 */
	public boolean betaProgramAvailableForStore()
	{
		return id.equals(1) || id.equals(3) || id.equals(4) || id.equals(14)
				|| id.equals(9) || id.equals(13);
	}
	public int getIndustry()
	{
		return industry;
	}
	public String getSuffix()
	{
		return suffix;
	}
	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
	}
	public void setName(String name) 
	{
		this.name = name;
	}
}
