/*
 * Holds one point-of-sale station's settings (computer name, store, numbering, cash drawer setup,
 * default printers, credit card device and share path) and maps them onto the station table.
 * getQueryBuilder names ten columns in the same order that getPreparedStatement binds them, so the
 * two must change together. updateOrInsert saves the row through the parent class. On a local
 * database it then deletes and re-adds the station's printer rows, and for any connector it
 * refreshes the station config. An unset store is filled in from the current store the first time
 * getStore is called.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.common.DatabaseAccessConnector;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBResults;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Station info
 * 
 */
public class Station extends HBObjectDB {

	private final static Logger LOGGER = LogManager.getLogger();

	/**
	 * Derived from the class object's hash code, so the value is fixed within one run but is not
	 * guaranteed to be the same across runs.
	 */
	public static final int MDI_BASIC = (Station.class.hashCode());
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String computerName = null;
	
	private Store store = null;

	private String stationName = null;
	/**
	 * Stays -1 unless the constructor sets it; this is a separate column value from the database
	 * id passed to the parent.
	 */
	private int stationId = -1;
	private String stationDescription = null;
	private boolean mainStation = false;
	/**
	 * Other stations are compared against codes 0 and 1 in
	 * getStationIdsAssociatedWithThisCashDrawer; no range check is made on this field.
	 */
	private int cashDrawerType = 0;
	private int hidAddressAdjustForUSBCashDrawer = 0;


	//some default printers for this station - can be null
	//Default receipt printer
	private String printerReceipt = null;
	//Default order printer (where online orders will print to)
	private String printerOnlineOrder = null;
	//Printer that will print medium sized labels
	private String printerMediumLabel = null;
	//Printer that will print small labels
	private String printerSmallLabel = null;
	//printer that will print hookah orders
	private String printerHookah = null;
	//8x11 printer name
	private String printer8x11 = null;

	//default credit card device for this station - can be null
	private Integer defaultCreditCardDeviceId = null;

	/**
	 * Returned by getSharePath and written to the defaultPath column; may be null.
	 */
	private String defaultPath = null;


	/**
	 * Takes every field at once; id goes to the parent as the row id, and a null store is allowed
	 * because getStore resolves it later.
	 */
	public Station(Integer id, String computerName, Store store, String stationName, int stationId,
			String stationDescription, boolean mainStation, Integer defaultCreditCardDeviceId, String defaultPath,
			int cashDrawerType, int hidAddressAdjustForUSBCashDrawer,
			String printerReceipt, String printerOnlineOrder, String printerMediumLabel, String printerSmallLabel,
			String printerHookah, String printer8x11) {
		super(id);
		this.computerName = computerName;
		this.store = store;
		this.stationName = stationName;
		this.stationId = stationId;
		this.stationDescription = stationDescription;
		this.mainStation = mainStation;
		this.defaultCreditCardDeviceId = defaultCreditCardDeviceId;
		this.defaultPath = defaultPath;
		
		this.cashDrawerType = cashDrawerType;
		this.hidAddressAdjustForUSBCashDrawer = hidAddressAdjustForUSBCashDrawer;
		this.printerReceipt = printerReceipt;
		this.printerOnlineOrder = printerOnlineOrder;
		this.printerMediumLabel = printerMediumLabel;
		this.printerSmallLabel = printerSmallLabel;
		this.printerHookah = printerHookah;
		this.printer8x11 = printer8x11;
	}

	public String getComputerName () {
		return this.computerName;
	}


	public Store getStore () {
		// The fallback is cached, so the station keeps that store even if the current store
		// changes later, and the next save writes its id as storeId.
		if (this.store == null) {
			//not set, so fall back to the current store
			this.store = SmokeUtils.getStore();
		}

		return this.store;
	}
	
	/**
	 * get the store id for this station, null if no store is set
	 * @return
	 */
	public Integer getStoreId () {
		// Reads the field directly without getStore's fallback, so this returns null for a station
		// built with a null store until getStore has been called.
		Integer storeId = null;
		if (this.store != null) {
			storeId = this.store.getId();
		}

		return storeId;
	}


	public String getStationName () {
		return this.stationName;
	}

	public int getStationId () {
		return this.stationId;
	}

	public String getStationDescription () {
		return this.stationDescription;
	}

	
	public int getCashDrawerType () {
		return this.cashDrawerType;
	}
	
	
	public String getPrinterMediumLabel () {
		return this.printerMediumLabel;
	}

	public String getPrinterSmallLabel () {
		return this.printerSmallLabel;
	}

	public String getPrinterReceipt () {
		return this.printerReceipt;
	}

	public String getPrinterOnlineOrder () {
		return this.printerOnlineOrder;
	}
	
	public String getPrinterHookah () {
		return this.printerHookah;
	}

	public String getPrinter8x11() {
		return this.printer8x11;
	}

	public void setPrinterReceipt (String printerReceipt) {
		this.printerReceipt = printerReceipt;
	}

	public void setPrinterOnlineOrder (String printerOnlineOrder) {
		this.printerOnlineOrder = printerOnlineOrder;
	}

	
	public void setPrinterMediumLabel (String printerMediumLabel) {
		this.printerMediumLabel = printerMediumLabel;
	}

	public void setPrinterSmallLabel (String printerSmallLabel) {
		this.printerSmallLabel = printerSmallLabel;
	}
	
	public void setPrinterHookah (String printerHookah) {
		this.printerHookah = printerHookah;
	}

	public void setPrinter8x11(String printer8x11) {
		this.printer8x11 = printer8x11;
	}

	public boolean isMainStation () {
		return this.mainStation;
	}


	public String getStationIdentifyingString () {
		// Calls getStore, so an unset store is replaced by the current store before its name and
		// id are printed.
		return "Store: "+ this.getStore().getName() +" [id=" + this.getStore().getId() + "] - Station: "+ this.getStationName() + " [id=" + this.getStationId() + "] - Computer Name: " + this.getComputerName() + "";
	}

	public String getStringForIdentifyingStationInTextMessage () {
		// Carries the same facts as getStationIdentifyingString plus the description, one per
		// line, starting with a newline so it can be appended to a message body.
		return "\nStore: "+ this.getStore().getName() +" [id=" + this.getStore().getId() + "]"
		+ "\nStation: "+ this.getStationName() + " [id=" + this.getStationId() + "]"
		+ "\nComputer Name: " + this.getComputerName()
		+ "\nDescription: " + this.getStationDescription()
		+ "";
	}

	public Integer getDefaultCreditCardDeviceId () {
		return this.defaultCreditCardDeviceId;
	}

	public void setDefaultCreditCardDeviceId (Integer defaultCreditCardDeviceId) {
		this.defaultCreditCardDeviceId = defaultCreditCardDeviceId;
	}


	@Override
	public Vector<Object> getV(int vectorToGet) {
		return null;
	}


	@Override
	public PreparedStatement getPreparedStatement(Connection db,
			int updateOrInsert) throws SQLException {

		// Prepared statement handles all the escape characters etc.
		PreparedStatement ps = null;
		// Callers pass 1 for update and 0 for insert; the insert asks the JDBC driver to return
		// generated keys so the new row id can be read back.
		final int UPDATE = 1;
		final int INSERT = 0;
		if (updateOrInsert == UPDATE) {
			ps = db
					.prepareStatement(this.getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == INSERT) {
			ps = db
					.prepareStatement(this.getQueryBuilder().getInsertStatement(),
							Statement.RETURN_GENERATED_KEYS);
		}
		// Parameters are bound in the exact column order of getQueryBuilder. The ten values take
		// indexes 1 to 10, which leaves i at 11, and on update that index binds the row id for the
		// where clause on id.
		int i = 1;
		ps.setString(i++, getComputerName());
		// Uses getStore, so an unset store is replaced by the current store before its id is
		// written.
		ps.setInt(i++, getStore().getId());
		ps.setString(i++, getStationName());
		ps.setInt(i++, getStationId());
		ps.setString(i++, getStationDescription());
		ps.setInt(i++, getCashDrawerType());
		ps.setInt(i++, getHidAddressAdjustForUSBCashDrawer());
		
		ps.setBoolean(i++, isMainStation());
		// These two fields can hold null, and they are bound through Utils.psSetParam rather than
		// a primitive setter.
		Utils.psSetParam(ps, i++, getDefaultCreditCardDeviceId());
		Utils.psSetParam(ps, i++, this.defaultPath);
		
		if (updateOrInsert == UPDATE) {
			// Update is set to where ID = the following
			ps.setInt(i++, getId());
		}

		return ps;
	}

	@Override
	public QueryBuilder getQueryBuilder() {
		// Only the ten station columns are listed; printer names are not columns here and are
		// handled through stationprinter rows in updateOrInsert.
		QueryBuilder qb = new QueryBuilder("station");
		qb.addColumn("computerName");
		qb.addColumn("storeId");
		qb.addColumn("stationName");
		qb.addColumn("stationId");
		qb.addColumn("stationDescription");
		qb.addColumn("cashDrawerType");
		qb.addColumn("hidAddressAdjustForUSBCashDrawer");
		qb.addColumn("isMainStationForStore");
		qb.addColumn("defaultCreditCardDeviceId");
		qb.addColumn("defaultPath");
		qb.setWhereColumn("id");
		return qb;
	}


	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		HBResults r = super.updateOrInsert(db);

		// Printer rows are only rewritten against a local database; other connectors save just the
		// station row.
		if (db instanceof DatabaseAccessLocal) {
			DatabaseAccessLocal dbLocal = (DatabaseAccessLocal)db;

			//the device we are updating needs to have ALL of their printers deleted, they will be added in next
			dbLocal.executeUpdateOrDelete("delete from stationprinter where stationid = " + r.getId());

			// Runs after the delete, so the stationprinter rows match the printers set on this
			// object, keyed by the id returned from the save.
			dbLocal.setPrintersForStation(this);
		}

		// Runs for every connector type after the save, so the station config reflects the values
		// just written.
		SmokeUtils.updateStationConfig(this);

		return r;
	}
	
	
	

	public int getHidAddressAdjustForUSBCashDrawer() {
		return this.hidAddressAdjustForUSBCashDrawer;
	}

	public void setHidAddressAdjustForUSBCashDrawer(int hidAddressAdjustForUSBCashDrawer) {
		this.hidAddressAdjustForUSBCashDrawer = hidAddressAdjustForUSBCashDrawer;
	}
	
	@Override
	public String toString () {
		// Example: a station named Front on computer PC1 gives Front[PC1]; null fields print as
		// null.
		return this.stationName +"["+ this.computerName +"]";
	}

	/**
	 * Returns the defaultPath field; there is no separate share path field.
	 */
	public String getSharePath () {
		return this.defaultPath;
	}

	public void setDefaultPath(String defaultPath) {
		this.defaultPath = defaultPath;
	}

	/**
	 * Get a list of ALL stations that should share cash drawer with this station - including this station
	 * Uses the configured cash drawer type to determine the list
	 * this is NULL if there are no stations to include
	 * @return
	 */
	public ArrayList<Integer> getStationIdsAssociatedWithThisCashDrawer () {
		ArrayList<Integer> stationIds = null;
		
		// The cash drawer type comes from SmokeUtils rather than from this object's cashDrawerType
		// field.
		int thisStationCashDrawer = SmokeUtils.getCashDrawerType();
		Integer mainStationId = SmokeUtils.getStationIdMain();
		// Compares the main station id with this row's database id, not with stationId; equals is
		// called on the value returned by SmokeUtils.
		if (mainStationId.equals(this.id)) {
			stationIds = new ArrayList<Integer>();
			stationIds.add(this.id);
			
			//this is main - include every station with cash drawer type 0 or 1
			LinkedList<Station> stations = SmokeUtils.getDB().stationGetAll();
			for (Station s:stations) {

				// Example: stations with types 0, 1 and 2 contribute the first two ids, and the
				// type 2 station is left out.
				if (s.getCashDrawerType() == 0 || s.getCashDrawerType() == 1) {
					stationIds.add(s.getId());
				}
			}
		} else {
			// A non-main station with type 0 or 1 gets null, since those drawers are listed under
			// the main station. Types 2, 3, 5 and 6 get a list holding only this id, and any other
			// type, such as 4, also gets null.
			if (thisStationCashDrawer == 0 || thisStationCashDrawer == 1) {
				//cash drawer type 0 or 1 - return NULL
			} else if (thisStationCashDrawer == 2 || thisStationCashDrawer == 3 
					|| thisStationCashDrawer == 6 || thisStationCashDrawer == 5) {
				//if either of these, only include this station
				stationIds = new ArrayList<Integer>();
				stationIds.add(this.id);
			}
		}
		
		
		return stationIds;
	}

	public void setMainStation(boolean mainStation) {
		this.mainStation = mainStation;
	}
	
	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}
}
