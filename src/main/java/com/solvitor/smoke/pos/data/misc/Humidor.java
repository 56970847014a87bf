/*
 * Represents one climate-controlled humidor of a store. It holds the humidity and temperature
 * limits, which readings to capture, and a warning text for each limit. getQueryBuilder names the
 * columns of the humidors table, and getPreparedStatement binds the fields in that same order,
 * adding id and storeId for the where clause on update. getV builds a table row whose positions
 * match the columns declared in getMetaData, so the two must change together.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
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
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class Humidor extends HBObjectDB {

	/**
	 * Identity hash of the class object, so its value can differ between runs; it only serves as a
	 * key compared within one run, as in getMetaData.
	 */
	public static final int MDI_BASIC = Humidor.class.hashCode(); // Used for index in HBTableMetaData

	@Override
	public int getBasicMetaDataIndex() {
		return Humidor.MDI_BASIC;
	}

	private String	name				= null;
	private int	storeId					= -1;
	private String	description			= null;

	private boolean	captureHumidity		= false;
	private boolean captureTemp			= false;

	private int		minHumidity			= 0;
	private int		maxHumidity			= 0;
	private int		minTemperature		= 0;
	private int		maxTemperature		= 0;

	private boolean isActive			= false;
	private boolean onlyWarnIfOutOfMinMax = false;
	private String minHumidityWarningDirections = null;
	private String maxHumidityWarningDirections = null;
	private String minTemperatureWarningDirections = null;
	private String maxTemperatureWarningDirections = null;

	/**
	 * Takes every persisted field after the id, in the same order as the columns listed in
	 * getQueryBuilder.
	 */
	public Humidor(Integer id, String name, int storeId, String description, boolean captureHumidity, boolean captureTemp, int minHumidity, int maxHumidity,
			int minTemperature, int maxTemperature, boolean isActive, boolean onlyWarnIfOutOfMinMax, String minHumidityWarningDirections,
			String maxHumidityWarningDirections, String minTemperatureWarningDirections, String maxTemperatureWarningDirections) {
		super(id);

		this.id = id;
		this.name = name;
		this.storeId = storeId;
		this.description = description;
		this.captureHumidity = captureHumidity;
		this.captureTemp = captureTemp;
		this.minHumidity = minHumidity;
		this.maxHumidity = maxHumidity;
		this.minTemperature = minTemperature;
		this.maxTemperature = maxTemperature;
		this.isActive = isActive;
		this.onlyWarnIfOutOfMinMax = onlyWarnIfOutOfMinMax;
		this.minHumidityWarningDirections = minHumidityWarningDirections;
		this.maxHumidityWarningDirections = maxHumidityWarningDirections;
		this.minTemperatureWarningDirections = minTemperatureWarningDirections;
		this.maxTemperatureWarningDirections = maxTemperatureWarningDirections;
	}

	@Override
	public String toString() {
		// The name alone is the display text for this object; getFullName and
		// HumidorStats.toString both build on it.
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isCaptureHumidity() {
		return captureHumidity;
	}

	public boolean isCaptureTemp() {
		return captureTemp;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCaptureHumidity(boolean captureHumidity) {
		this.captureHumidity = captureHumidity;
	}

	public void setCaptureTemp(boolean captureTemp) {
		this.captureTemp = captureTemp;
	}

	public void setMinHumidity(int minHumidity) {
		this.minHumidity = minHumidity;
	}

	public void setMaxHumidity(int maxHumidity) {
		this.maxHumidity = maxHumidity;
	}

	public void setMinTemperature(int minTemperature) {
		this.minTemperature = minTemperature;
	}

	public void setMaxTemperature(int maxTemperature) {
		this.maxTemperature = maxTemperature;
	}

	public String getName() {
		return name;
	}

	public int getStoreId() {
		return storeId;
	}

	public int getMinHumidity() {
		return minHumidity;
	}

	public int getMaxHumidity() {
		return maxHumidity;
	}

	public int getMinTemperature() {
		return minTemperature;
	}

	public int getMaxTemperature() {
		return maxTemperature;
	}

	/**
	 * Prefixes the owning store's name, so store "Downtown" and name "Walk-in" give "Downtown -
	 * Walk-in". The result of getStore is dereferenced directly, so storeId must resolve to a
	 * store.
	 */
	public String getFullName() {
		return SmokeUtils.getStore(storeId).getName() + " - " + toString();
	}

	public boolean isActive() {
		return isActive;
	}

	public String getMinHumidityWarningDirections() {
		return minHumidityWarningDirections;
	}

	public String getMaxHumidityWarningDirections() {
		return maxHumidityWarningDirections;
	}

	public String getMinTemperatureWarningDirections() {
		return minTemperatureWarningDirections;
	}

	public String getMaxTemperatureWarningDirections() {
		return maxTemperatureWarningDirections;
	}

	@Override
	public QueryBuilder getQueryBuilder() {
		// The order of columns here fixes the parameter order in getPreparedStatement, so adding
		// or moving a column means changing both.
		QueryBuilder qb = new QueryBuilder("humidors");
		qb.addColumn("name");
		qb.addColumn("storeId");
		qb.addColumn("description");
		qb.addColumn("captureHumidity");
		qb.addColumn("captureTemp");
		qb.addColumn("minHumidity");
		qb.addColumn("maxHumidity");
		qb.addColumn("minTemperature");
		qb.addColumn("maxTemperature");
		qb.addColumn("isActive");
		qb.addColumn("onlyWarnIfOutOfMinMax");
		qb.addColumn("minHumidityWarningDirections");
		qb.addColumn("maxHumidityWarningDirections");
		qb.addColumn("minTemperatureWarningDirections");
		qb.addColumn("maxTemperatureWarningDirections");

		// Updates match on both id and storeId, which getPreparedStatement binds last, in this
		// order.
		qb.setWhereColumn("id");
		qb.addWhereColumn("storeId");
		return qb;
	}

	public boolean onlyWarnIfOutOfMinMax() {
		return onlyWarnIfOutOfMinMax;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;

		// 1 = update, 0 = insert
		if (updateOrInsert == 1) {
			// An update binds the fifteen value columns first, then id and storeId for the where
			// clause.
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		else if (updateOrInsert == 0) {
			// Generated keys are requested so the caller can read the id the database assigns to a
			// new humidor.
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		// JDBC parameter indexes start at 1. Each i++ moves to the next placeholder, so this
		// sequence must stay aligned with the columns in getQueryBuilder.
		int i = 1;
		Utils.psSetParam(ps, i++, name);
		Utils.psSetParam(ps, i++, storeId);
		Utils.psSetParam(ps, i++, description);
		Utils.psSetParam(ps, i++, captureHumidity);
		Utils.psSetParam(ps, i++, captureTemp);
		Utils.psSetParam(ps, i++, minHumidity);
		Utils.psSetParam(ps, i++, maxHumidity);
		Utils.psSetParam(ps, i++, minTemperature);
		Utils.psSetParam(ps, i++, maxTemperature);
		Utils.psSetParam(ps, i++, isActive);
		Utils.psSetParam(ps, i++, onlyWarnIfOutOfMinMax);
		Utils.psSetParam(ps, i++, minHumidityWarningDirections);
		Utils.psSetParam(ps, i++, maxHumidityWarningDirections);
		Utils.psSetParam(ps, i++, minTemperatureWarningDirections);
		Utils.psSetParam(ps, i++, maxTemperatureWarningDirections);

		// Only updates have where parameters; an insert stops after the fifteen value columns.
		if (updateOrInsert == 1) {
			ps.setInt(i++, getId());
			ps.setInt(i++, getStoreId());
		}

		return ps;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Element order is id, active flag, store name, then the humidor itself, matching columns
		// c0 to c3 in getMetaData.
		Vector<Object> v = new Vector<Object>();
		v.addElement(id);
		v.addElement(isActive);
		v.addElement(SmokeUtils.getStore(storeId).getName());
		// The object itself, not its name, fills the last cell; c3 is marked with
		// setAsObjectColumn, and toString returns the name.
		v.addElement(this);
		return v;

	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		// Only the basic index is handled here; any other index returns null, so callers must
		// check the result.
		if (metaDataIndex == Humidor.MDI_BASIC) {
			HBTableMetaData d = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn c0 = new HBTableColumn("<html><center>&nbsp;<br>ID</html>", Integer.class, null, 0, 20);
			HBTableColumn c1 = new HBTableColumn("<html><center>Active</html>", Store.class, null, 2, 40);
			HBTableColumn c2 =  new HBTableColumn("<html><center>Store<br>Name</html>", String.class, null, 2, 300);
			HBTableColumn c3 = new HBTableColumn("<html><center>Climate Controlled<br>Environment</html>", Humidor.class, null, 0, 500);
			// This column receives the Humidor object that getV places last in each row.
			c3.setAsObjectColumn();

			d.addColumn(c0);
			d.addColumn(c1);
			d.addColumn(c2);
			d.addColumn(c3);
			d.setFontSize(12);
			d.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return d;
		}

		return null;

	}

}
