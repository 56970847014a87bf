/*
 * Holds one station's configuration row from the stationconfig table, serving both as the
 * persisted record and as a row model for table views. Values come in through the constructor or
 * createNew, and missing hardware details and a creation note are filled in then. getQueryBuilder
 * and getPreparedStatement must list and bind the same columns in the same order, and updates are
 * keyed by store and station id. For display, getMetaData defines the columns for one of two
 * layout keys and getV supplies the matching row values. getV reads the version and update
 * schedule set earlier through setVersionSUSAndIsUpToDate or setVersion.
 */
package com.solvitor.smoke.pos.data.store.station;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class StationConfig extends HBObjectDB{
	/**
	 * Layout keys for getMetaData and getV; they come from the class's identity hash, so their
	 * values only hold within one run and are meant to be compared against these constants.
	 */
	public static final int MDI_VERSION_AND_SUS = StationConfig.class.hashCode();
	public static final int MDI_VERSION = StationConfig.class.hashCode() + 1;
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_VERSION_AND_SUS;
	}
	
	private Integer storeId = null;
	private Integer stationId = null;
	private boolean isMainStation = false;
	private String description = null;
	private boolean updateAllowed = false;
	/**
	 * The defaults on these fields are all overwritten by the only constructor, so no constructed
	 * instance keeps them; stationTypeId is the one field the constructor never sets.
	 */
	private String stationType = "STATION TYPE UNKNOWN";
	/**
	 * Cache for getStationType, resolved from the stationType text on the first call rather than
	 * passed in.
	 */
	private Integer stationTypeId = null;
	private Integer currentVersionId = 711;
	private boolean suspend = true;
	private String suspendReason = "Station not registered! Contact Support!";
	private DateTime lastOnline = null;
	private String computerModel = null;
	private String serialNumber = null;
	private String windowsProductKey = null;
	private DateTime windowsPurchaseDate = null;
	private String windowsPurchaseOrderId = null;
	private String windowsPurchaseLocation = null;
	private DateTime purchaseDate = null;
	private String purchaseLocation = null;
	private String purchaseOrderId = null;
	private String hbNotes = null;
	
	/**
	 * storeId, stationId and currentVersionId are primitives here, so a null Integer passed in
	 * fails when it is unboxed; null hardware fields or notes are filled by
	 * setupMissingInformation as the last step.
	 */
	public StationConfig(Integer id, int storeId, int stationId, boolean isMainStation, String description, boolean updateAllowed,
				String stationType, int currentVersionId, boolean suspended, String suspendedDetails, DateTime lastOnline, String computerModel,
				String serialNumber, String windowsProductKey, DateTime windowsPurchaseDate, String windowsPurchaseOrderId, String windowsPurchaseLocation,
				DateTime purchaseDate, String purchaseLocation, String purchaseOrderId, String hbNotes){
		super(id);
		this.storeId = storeId;
		this.stationId = stationId;
		this.isMainStation = isMainStation;
		this.description = description;
		this.updateAllowed = updateAllowed;
		this.stationType = stationType;
		this.currentVersionId = currentVersionId;
		this.suspend = suspended;
		this.suspendReason = suspendedDetails;
		this.lastOnline = lastOnline;
		this.computerModel = computerModel;
		this.serialNumber = serialNumber;
		this.windowsProductKey = windowsProductKey;
		this.windowsPurchaseDate = windowsPurchaseDate;
		this.windowsPurchaseOrderId = windowsPurchaseOrderId;
		this.windowsPurchaseLocation = windowsPurchaseLocation;
		this.purchaseDate = purchaseDate;
		this.purchaseLocation = purchaseLocation;
		this.purchaseOrderId = purchaseOrderId;
		this.hbNotes = hbNotes;
		setupMissingInformation();
		
	}
	
	/**
	 * Fills only null fields, so values supplied by the caller or loaded from the database are
	 * kept; hbNotes gets a creation stamp with the current time to the second.
	 */
	private void setupMissingInformation(){
		if (computerModel == null){
			computerModel = Utils.getComputerModel();
		}
		if (serialNumber == null){
			serialNumber = Utils.getSerialNumber();
		}
		if (hbNotes == null){
			hbNotes = "Created on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis());
		}
	}
	
	public Integer getConfigId(){ return id; }
	public int getStoreId(){ return storeId; }
	public int getStationId(){ return stationId; }
	public boolean isMainStation() { return isMainStation; }
	public String getDescription(){ return description; }
	public boolean isUpdateAllowed(){ return updateAllowed; }
	public String getStationTypeText(){ return stationType; }
	public DateTime getLastOnline(){ return lastOnline; }
	public void setLastOnline(DateTime lastOnline){ this.lastOnline = lastOnline;}
	public static String getStationTypeText(int stationType){ return SMoKEMetaData.getStationType(stationType);}
	
	/**
	 * Resolves the numeric type from the stored text once and caches it. The loop checks every
	 * index, so if two indexes share the same text the last one wins. When none matches, three
	 * fixed text values are mapped to fixed numbers, and any other text leaves the result null.
	 */
	public Integer getStationType(){
		if (stationTypeId == null){
			//try to recreate based on the string value in the database
			for(int i = 0; i < SMoKEMetaData.STATION_TYPES.length; i++){
				if (SMoKEMetaData.getStationType(i).equals(stationType)){
					stationTypeId = i;
				}
			}
		}
		if (stationTypeId == null){
			if ( stationType.equals("Distributor") ){ stationTypeId = 3; }
			else if ( stationType.equals("Solvitor BAE") ){ stationTypeId = 0; }
			else if ( stationType.equals("Solvitor BAE Dashboard") ){ stationTypeId = 1; }
		}
		return stationTypeId;
	}
	
	public int getCurrentVersionId(){ return currentVersionId; }
	public boolean isSuspended(){ return suspend; }
	
	public static final String DISPLAY_SUSPENSION = "<center>Station Suspended! Contact " + SMoKEMetaData.getSystemName() + "!<br>Reason: ";
	/**
	 * Returns null when no reason is set, otherwise the HTML prefix followed by the reason; for
	 * example, a reason of NEW STATION gives the prefix with NEW STATION appended.
	 */
	public String getSuspendedDetails(){
		if (suspendReason != null){
			return DISPLAY_SUSPENSION + this.suspendReason;
		}else{
			return suspendReason;
		}
	}
	
	/**
	 * Display-only value read by getV for the MDI_VERSION layout; in this class only its setter
	 * writes it.
	 */
	private DateTime whenToUpdate = null;
	public DateTime getWhenToUpdate(){ return whenToUpdate; }
	public void setWhenToUpdate(DateTime whenToUpdate){ this.whenToUpdate = whenToUpdate; }
	
	
	public String getDisplayString(){
		return description + " [Config ID: " + id + " | Store ID: " + storeId + " | Station ID: " + stationId + "]";
	}

	public String toString(){ return description; }
	public String getStationIdentifyingString(){ return "Store Id=" + this.getStoreId() + " - Station Id = " + this.getStationId() + " - Station Type: " + stationType; }
	
	/**
	 * Mode 1 prepares an update and mode 0 an insert that returns generated keys; any other mode
	 * leaves ps null before binding starts. Parameters must be bound in exactly the order
	 * getQueryBuilder adds columns.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		
		PreparedStatement ps = null;
		if ( updateOrInsert == 1 ){
			ps = db.prepareStatement( getQueryBuilder().getUpdateStatement());
		}else if (updateOrInsert == 0){
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), PreparedStatement.RETURN_GENERATED_KEYS);
		}
		
		// Worked count: with stationId 5 an insert binds 20 values and an update 22, that is the
		// 20 columns plus storeId and stationId for the where clause; with stationId 0 the storeId
		// column is left out, giving 19 and 21.
		int i = 1;
		
		// This must use the same condition as getQueryBuilder, or every later parameter shifts by
		// one position.
		if (stationId>0){//storeId is only written for stations with an id above 0
			Utils.psSetParam(ps, i++, storeId);
		}
		Utils.psSetParam(ps, i++, stationId);
		Utils.psSetParam(ps, i++, isMainStation);
		Utils.psSetParam(ps, i++, description);
		Utils.psSetParam(ps, i++, updateAllowed);
		// The text form goes into the type column; the numeric stationTypeId is not persisted.
		Utils.psSetParam(ps, i++, stationType);
		Utils.psSetParam(ps, i++, currentVersionId);
		Utils.psSetParam(ps, i++, suspend);
		Utils.psSetParam(ps, i++, suspendReason);
		Utils.psSetParamAsTimestamp(ps, i++, lastOnline);
		Utils.psSetParam(ps, i++, computerModel);
		Utils.psSetParam(ps, i++, serialNumber);
		Utils.psSetParam(ps, i++, windowsProductKey);
		Utils.psSetParamAsTimestamp(ps, i++, windowsPurchaseDate);
		Utils.psSetParam(ps, i++, windowsPurchaseOrderId);
		Utils.psSetParam(ps, i++, windowsPurchaseLocation);
		Utils.psSetParamAsTimestamp(ps, i++, purchaseDate);
		Utils.psSetParam(ps, i++, purchaseLocation);
		Utils.psSetParam(ps, i++, purchaseOrderId);
		Utils.psSetParam(ps, i++, hbNotes);
		
		// These bind the where columns storeid and stationid, in the order set in getQueryBuilder;
		// storeId is bound here even when it was left out of the column list.
		if ( updateOrInsert == 1){
			Utils.psSetParam(ps, i++, storeId);
			Utils.psSetParam(ps, i++, stationId);
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Built fresh on each call, so the conditional storeId column follows the current
		// stationId.
		QueryBuilderNew qb = new QueryBuilderNew("stationconfig");
		if (stationId>0){//storeId is only written for stations with an id above 0
			qb.addColumn("storeId");
		}
		qb.addColumn("stationId");
		qb.addColumn("isMainStation");
		qb.addColumn("description");
		qb.addColumn("updateAllowed");
		qb.addColumn("type");
		qb.addColumn("currentVersionId");
		qb.addColumn("suspend");
		qb.addColumn("suspendReason");
		qb.addColumn("lastOnline");
		qb.addColumn("computerModel");
		qb.addColumn("serialNumber");
		qb.addColumn("windowsProductKey");
		qb.addColumn("windowsPurchaseDate");
		qb.addColumn("windowsPurchaseOrderId");
		qb.addColumn("windowsPurchaseLocation");
		qb.addColumn("purchaseDate");
		qb.addColumn("purchaseLocation");
		qb.addColumn("purchaseOrderId");
		qb.addColumn("hbNotes");
		// Updates target the row by store and station id, not by the config id.
		qb.setWhereColumn("storeid");
		qb.addWhereColumn("stationid");
		return qb;
	}
	
	/**
	 * Copies the global values of the given config into this one
	 */
	public void setGlobalValues(StationConfig sc){		
		// Copies field by field from sc. The id, stationTypeId, the Windows purchase date, order
		// id and location, whenToUpdate, version and schedule keep this instance's values.
		this.storeId = sc.getStoreId();
		this.stationId = sc.getStationId();
		this.isMainStation = sc.isMainStation();
		this.description = sc.getDescription();
		this.updateAllowed = sc.isUpdateAllowed();
		this.stationType = sc.getStationTypeText();
		this.currentVersionId = sc.getCurrentVersionId();
		this.suspend = sc.isSuspended();
		this.suspendReason =  sc.suspendReason;
		this.lastOnline = sc.getLastOnline();
		
		this.computerModel = sc.computerModel;
		this.serialNumber = sc.serialNumber;
		this.windowsProductKey = sc.windowsProductKey;
		
		this.purchaseDate = sc.purchaseDate;
		this.purchaseLocation = sc.purchaseLocation;
		this.purchaseOrderId = sc.purchaseOrderId;
		
		this.hbNotes = sc.hbNotes;
	}

	/**
	 * Builds an unsaved config with a null id for the running station. It is suspended with reason
	 * NEW STATION, uses the type text of index 1, takes its version from the store's database
	 * version and sets last online to now. The null hardware fields make the constructor fill in
	 * computer model and serial number, while hbNotes is already set and so is kept.
	 */
	public static StationConfig createNew() {
		return new  StationConfig(
				null, //Integer id, 
				SmokeUtils.getStoreId(), 
				SmokeUtils.getStationDatabaseId(), 
				false, //isMainStation
				Utils.getComputerName(),  //description
				false, 
				getStationTypeText(1), //stationType
				Store.getDatabaseUpdatedTo(SmokeUtils.getStore()), //currentVersionId
				true, //suspend
				"NEW STATION", //suspendedDetails
				new DateTime(), //lastOnline
				null, //computerModel
				null, //serialNumber
				null, //windowsProductKey
				null, //windowsPurcaseDate
				null, //windowsPurchaseOrderId
				null, //windowsPurchaseLocation
				null, //purchaseDate
				null, //purchaseLocation
				null, //purchaseOrderId
				"Created on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis()) //hbNotes
		);
	}

	
	/**
	 * Display-only state that is not persisted; getV reads version and sus when it builds rows.
	 */
	Version version = null;
	StationUpdateSchedule sus = null;
	boolean atLatestVersion = false;
	/**
	 * Call this before getV with MDI_VERSION_AND_SUS for the version name and update columns to
	 * show real values; without it they show UNKNOWN and UP TO DATE!.
	 */
	public void setVersionSUSAndIsUpToDate(Version version, StationUpdateSchedule sus, boolean atLatestVersion){
		this.version = version;
		this.sus = sus;
		this.atLatestVersion  = atLatestVersion;
	}
	
	public void setVersion(Version version){
		this.version = version;
	}
	
	/**
	 * Returns null for any index other than the two layout keys. Rows are matched to columns by
	 * position, so the column order here follows the element order getV adds for the same index.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		if (metaDataIndex == MDI_VERSION_AND_SUS){
			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>Station<br>Config ID</html>", Integer.class, null, 0, 60);
			HBTableColumn t1 = new HBTableColumn("<html><center>Store<br>ID</html>", Integer.class, null, 0, 50);
			HBTableColumn t2 = new HBTableColumn("<html><center>Station<br>ID</html>", Integer.class, null, 0, 60);
			HBTableColumn t3 = new HBTableColumn("<html><center>Description</html>", StationConfig.class, null, 2, 400);
			HBTableColumn t4 = new HBTableColumn("<html><center>Type</html>", String.class, null, 2, 325);
			HBTableColumn t5 = new HBTableColumn("<html><center>Last<br>Online</html>", DateTime.class, 72, 0, 325);
			HBTableColumn t6 = new HBTableColumn("<html><center>Current<br>Version ID</html>", Integer.class, null, 0, 100);
			HBTableColumn t7 = new HBTableColumn("<html><center>Current<br>Version<br>Name</html>", String.class, null, 0, 200);
			HBTableColumn t8 = new HBTableColumn("<html><center>Updates<br>Allowed</html>", Boolean.class, null, 0, 200);
			HBTableColumn t9 = new HBTableColumn("<html><center>Update<br>Available</html>", Boolean.class, null, 0, 200);
			HBTableColumn t10 = new HBTableColumn("<html><center>Update<br>Available<br>On</html>", String.class, null, 0, 200);
			HBTableColumn t11 = new HBTableColumn("<html><center>Suspended</html>", Boolean.class, null, 0, 200);
			HBTableColumn t12 = new HBTableColumn("<html><center>Suspend<br>Details</html>", String.class, null, 0, 200);
			HBTableColumn t13 = new HBTableColumn("<html><center>License<br>Expires<br>On</html>", DateTime.class, null, 0, 200);
			
			// The description column holds the StationConfig itself, because getV adds this
			// object, so the cell shows its toString, which is the description.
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
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else if (metaDataIndex == MDI_VERSION){
			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>Station<br>Config ID</html>", Integer.class, null, 0, 60);
			HBTableColumn t1 = new HBTableColumn("<html><center>Store<br>ID</html>", Integer.class, null, 0, 50);
			HBTableColumn t2 = new HBTableColumn("<html><center>Station<br>ID</html>", Integer.class, null, 0, 60);
			HBTableColumn t3 = new HBTableColumn("<html><center>Description</html>", StationConfig.class, null, 2, 400);
			HBTableColumn t4 = new HBTableColumn("<html><center>Type</html>", String.class, null, 2, 325);
			HBTableColumn t5 = new HBTableColumn("<html><center>Current<br>Version ID</html>", Integer.class, null, 0, 100);
			HBTableColumn t6 = new HBTableColumn("<html><center>Current<br>Version<br>Name</html>", String.class, null, 0, 200);
			HBTableColumn t7 = new HBTableColumn("<html><center>Update<br>Available<br>On</html>", DateTime.class, 72, 0, 200);
			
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
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else {
			return null;
		}
		return data;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		System.out.print(id + " - " + description + " - ");
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_VERSION_AND_SUS){
			v.add(this.id);
			v.add(this.storeId);
			v.add(this.stationId);
			// The object itself fills the description column.
			v.add(this);
			v.add(this.stationType);
			v.addElement(this.lastOnline);
			v.add(this.currentVersionId);
			if (this.version != null){
				v.add(this.version.getVersion());
			}else{
				v.add("UNKNOWN");
			}
			v.add(this.updateAllowed);
			if (this.sus != null){
				System.out.print("SUS ID " + this.sus.getId() + " ");
				if (this.sus.getUpdatedOn() != null ){
					v.add(false); //no update available
					v.add("UP TO DATE!");
					LOGGER.info("SUS NOT NULL & UPDATED ON NOT NULL");
				}else{
					v.add(true);
					if (sus.isAvailable()) {
						LOGGER.info("SUS NOT NULL & UPDATED ON IS NULL & IS AVAIL IS TRUE");
						v.add(sus.getVersion().getId() + " AVAIALBLE NOW!");
					} else {
						LOGGER.info("SUS NOT NULL & UPDATED ON IS NULL & IS AVAIL IS FALSE");
						// Reached only when the schedule is not yet available; it formats the
						// schedule's own update time, not this config's whenToUpdate.
						v.add(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(this.sus.getWhenToUpdate().getMillis()));
					}
				}
			}else{
				LOGGER.info("SUS IS NULL");
				v.add(false); //no update available
				v.add("UP TO DATE!");
			}
			
			v.add(this.suspend);
			v.add(this.suspendReason);
		} else if (metaDataIndex == MDI_VERSION){
			v.add(this.id);
			v.add(this.storeId);
			v.add(this.stationId);
			v.add(this);
			v.add(this.stationType);
			v.add(this.version.getId());
			v.add(this.version.getVersion());
			// Uses this config's own whenToUpdate, a DateTime, which matches the DateTime type of
			// that column in getMetaData.
			v.add(this.getWhenToUpdate());
		}
		return v;
	}

	/**
	 * Builds a fixed lookup from MAC address to computer name. It returns true only when the local
	 * MAC is a key and the local computer name equals that entry exactly, so an unknown MAC gives
	 * false.
	 */
	public boolean isDev(){
		HashMap<String, String> devComputers = new HashMap<String, String>();
		devComputers.put("00-00-5E-00-53-01", "devstation.example");
		
		String mac = Utils.getMacAddress();
		String computerName = Utils.getComputerName();
		String computerNameInMap = devComputers.get(mac);
		
		return (computerNameInMap != null && computerNameInMap.equals(computerName));
	}

	public void setDescriptionAndMainStation(String stationName, boolean isMainStation) {
		// Changes only the in-memory values; they reach the database only through a later prepared
		// statement.
		this.description = stationName;
		this.isMainStation = isMainStation;
	}
}
