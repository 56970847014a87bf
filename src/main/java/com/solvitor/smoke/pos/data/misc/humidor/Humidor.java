/*
 * Holds the settings for one climate-controlled environment of a store: which readings to capture,
 * the allowed humidity and temperature ranges, and the instructions for when a reading falls
 * outside them. createFromResultSet turns rows of the humidors table into objects.
 * getPreparedStatement writes them back, binding values in exactly the column order that
 * getQueryBuilder declares. getV and getMetaData describe the same four-column list view, so the
 * order of values in one must match the columns in the other. The no-argument constructor and
 * duplicate both produce objects with no id.
 */
package com.solvitor.smoke.pos.data.misc.humidor;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

// A Humidor is just what its name implies: A box or other controlled environment to maintain and store 
// regular cigars and other humidity-based products.
public class Humidor extends HBObjectDB
	{
	@Override public int getBasicMetaDataIndex() { return MDI_BASIC; }
	public static final int MDI_BASIC = Humidor.class.hashCode();
	
	/**
	 * New environments start with placeholder text and a range of 62 to 72 for both humidity and
	 * temperature, for the user to overwrite.
	 */
	private String name= "NEW CLIMATE CONTROLLED ENVIRONMENT";
	private int storeId = -1;
	private String description= "Input a description of this environment. Ex. Where it is located or what identifies it.";
	private boolean captureHumidity = true;
	private boolean captureTemp = true;
	private int minHumidity = 62;
	private int maxHumidity = 72;
	private int minTemperature = 62;
	private int maxTemperature = 72;
	private boolean isActive = true;
	private boolean onlyWarnIfOutOfMinMax = true;
	private String minHumidityWarningDirections = "Tell your employee what to do if the Humidity is lower than your setting.";
	private String maxHumidityWarningDirections = "Tell your employee what to do if the Humidity is higher than your setting.";
	private String minTemperatureWarningDirections = "Tell your employee what to do if the Temperature is lower than your setting.";
	private String maxTemperatureWarningDirections = "Tell your employee what to do if the Temperature is higher than your setting.";
	
	public Humidor()
		{
		super(null);
		// A new environment is assigned to the store this session is running for.
		storeId = SmokeUtils.getStoreId();
		}
	
	public Humidor(Integer id, String name, int storeId, String description, boolean captureHumidity,
			boolean captureTemp, int minHumidity, int maxHumidity, int minTemperature,
			int maxTemperature, boolean isActive, boolean onlyWarnIfOutOfMinMax,
			String minHumidityWarningDirections, String maxHumidityWarningDirections,
			String minTemperatureWarningDirections, String maxTemperatureWarningDirections)
		{
		super(id);
		this.id = id;
		this.name = name;
		this.storeId = storeId;
		this.description= description;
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
		this.maxTemperatureWarningDirections= maxTemperatureWarningDirections;
		}
	
	public String toString() { return name; }
	public String getDescription() { return description; }
	public boolean isCaptureHumidity() { return captureHumidity; }
	public boolean isCaptureTemp() { return captureTemp; }
	public void setId(int id) { this.id = id; }
	public void setName(String name) { this.name = name; }
	public void setStoreId(int storeId) { this.storeId = storeId; }
	public void setDescription(String description) { this.description= description; }
	public void setCaptureHumidity(boolean captureHumidity) { this.captureHumidity = captureHumidity; }
	public void setCaptureTemp(boolean captureTemp) { this.captureTemp = captureTemp; }
	public void setMinHumidity(int minHumidity) { this.minHumidity = minHumidity; }
	public void setMaxHumidity(int maxHumidity) { this.maxHumidity = maxHumidity; }
	public void setMinTemperature(int minTemperature) { this.minTemperature = minTemperature; }
	public void setMaxTemperature(int maxTemperature) { this.maxTemperature = maxTemperature; }
	public String getName() { return name; }
	public int getStoreId() { return storeId; }
	public int getMinHumidity() { return minHumidity; }
	public int getMaxHumidity() { return maxHumidity; }
	public int getMinTemperature() { return minTemperature; }
	public int getMaxTemperature() { return maxTemperature; }
	/**
	 * Joins the store's name and this environment's name with " - ", so a store named "Downtown"
	 * and an environment named "Walk-in" give "Downtown - Walk-in".
	 */
	public String getFullName() { return SmokeUtils.getStore(storeId).getName() + " - " + toString(); }
	public boolean isActive() { return isActive; }
	public String getMinHumidityWarningDirections() { return minHumidityWarningDirections; }
	public String getMaxHumidityWarningDirections() { return maxHumidityWarningDirections; }
	public String getMinTemperatureWarningDirections() { return minTemperatureWarningDirections; }
	public String getMaxTemperatureWarningDirections() { return maxTemperatureWarningDirections; }
	
	@Override
	public QueryBuilderNew getQueryBuilder()
		{
		// The fifteen data columns here are bound by position in getPreparedStatement, so adding,
		// removing or reordering one must be done in both places.
		QueryBuilderNew qb = new QueryBuilderNew("humidors");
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
		// The update's conditions are id and storeId, and they match the two extra parameters that
		// getPreparedStatement binds after the data values.
		qb.setWhereColumn("id");
		qb.addWhereColumn("storeId");
		return qb;
		}

	public boolean onlyWarnIfOutOfMinMax()
		{
		return onlyWarnIfOutOfMinMax;
		}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
		{
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if (updateOrInsert == 1)
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		else if (updateOrInsert == 0)
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		// Parameters start at 1 and follow getQueryBuilder's column order: name is 1, storeId is
		// 2, and so on through maxTemperatureWarningDirections at 15.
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
		// Only an update has the where conditions, so id goes to parameter 16 and storeId to 17.
		// An insert stops at 15 and the new id comes back through the generated keys requested
		// above.
		if (updateOrInsert == 1)
			{
			ps.setInt(i++, getId());
			ps.setInt(i++, getStoreId());
			}
		return ps;
		}
	
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
		{
		// Values follow the order of getMetaData's columns: id, active flag, store name, then the
		// object itself for the environment column.
		Vector<Object> v = new Vector<>();
		v.addElement(id);
		v.addElement(isActive);
		// The store name is looked up afresh on every call rather than kept on the object.
		v.addElement(SmokeUtils.getStore(storeId).getName());
		v.addElement(this);
		return v;
		}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
		{
		if (metaDataIndex ==  MDI_BASIC)
			{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			// Headers use HTML so Swing can center them and break them across lines with <br>.
			HBTableColumn idColumn = new HBTableColumn("<html><center>&nbsp;<br>ID</html>", Integer.class, null, 0, 20);
			HBTableColumn activeColumn = new HBTableColumn("<html><center>Active</html>", Store.class, null, 2, 40);
			HBTableColumn storeNameColumn = new HBTableColumn("<html><center>Store<br>Name</html>", String.class, null, 2, 300);
			HBTableColumn humidorColumn = new HBTableColumn("<html><center>Climate Controlled<br>Environment</html>", Humidor.class, null, 0, 500);
			// The environment column carries the Humidor object itself, which getV places last in
			// each row.
			humidorColumn.setAsObjectColumn();
			data.addColumn(idColumn);
			data.addColumn(activeColumn);
			data.addColumn(storeNameColumn);
			data.addColumn(humidorColumn);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
			}
		// Any other index has no layout and returns null.
		return null;
		}

	public Humidor duplicate()
		{
		// The copy gets a null id and " <DUPLICATE>" appended to its name. Every other setting is
		// carried over unchanged.
		return new Humidor(null, name + " <DUPLICATE>", storeId, description, captureHumidity, captureTemp, minHumidity,
				maxHumidity, minTemperature,
				maxTemperature, isActive, onlyWarnIfOutOfMinMax,
				minHumidityWarningDirections, maxHumidityWarningDirections,
				minTemperatureWarningDirections,
				maxTemperatureWarningDirections);
		}

	public static Humidor createFromResultSet(ResultSet rs) throws SQLException
		{
		// The id is read with getInt, which turns a NULL into 0.
		int id = rs.getInt("id");
		String name = Utils.resultSetGetString(rs, "name");
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
		String description = Utils.resultSetGetString(rs, "description");
		Boolean captureHumidity = Utils.resultSetGetBoolean(rs, "captureHumidity");
		Boolean captureTemp = Utils.resultSetGetBoolean(rs, "captureTemp");
		Integer minHumidity = Utils.resultSetGetInteger(rs, "minHumidity");
		Integer maxHumidity = Utils.resultSetGetInteger(rs, "maxHumidity");
		Integer minTemperature = Utils.resultSetGetInteger(rs, "minTemperature");
		Integer maxTemperature = Utils.resultSetGetInteger(rs, "maxTemperature");
		Boolean isActive = Utils.resultSetGetBoolean(rs, "isActive");
		Boolean onlyWarnIfOutOfMinMax = Utils.resultSetGetBoolean(rs, "onlyWarnIfOutOfMinMax");
		String minHumidityWarningDirections = Utils.resultSetGetString(rs, "minHumidityWarningDirections");
		String maxHumidityWarningDirections = Utils.resultSetGetString(rs, "maxHumidityWarningDirections");
		String minTemperatureWarningDirections = Utils.resultSetGetString(rs, "minTemperatureWarningDirections");
		String maxTemperatureWarningDirections = Utils.resultSetGetString(rs, "maxTemperatureWarningDirections");
		// The Integer and Boolean values read above are unboxed into the constructor's int and
		// boolean parameters, so a null from any of those columns would throw NullPointerException
		// here.
		return new Humidor(id, name, storeId, description, captureHumidity, captureTemp, minHumidity,
				maxHumidity, minTemperature, maxTemperature, isActive, onlyWarnIfOutOfMinMax,
				minHumidityWarningDirections, maxHumidityWarningDirections, minTemperatureWarningDirections,
				maxTemperatureWarningDirections);
		}
	}
