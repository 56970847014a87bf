/*
 * Records one humidity and temperature reading from a Humidor, with when it was taken, who took it
 * and any notes. The Humidor is kept as an id plus a stored copy of its full name, and getHumidor
 * fetches the object itself from the database the first time it is needed. isComplete checks the
 * reading against what that Humidor asks to capture, and its result drives the row colours and the
 * "* " marker in toString. getQueryBuilder and getPreparedStatement must list the seven data
 * columns in the same order. getV must match the column order of whichever layout getMetaData
 * builds.
 */
package com.solvitor.smoke.pos.data.misc.humidor;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBInteger;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class HumidorStats extends HBObjectDB
	{
	@Override public int getBasicMetaDataIndex() { return MDI_BASIC; }
	public static final int MDI_BASIC = HumidorStats.class.hashCode();
	/**
	 * The report index is derived from the basic one by adding one.
	 */
	public static final int MDI_REPORT = HumidorStats.class.hashCode()+1;
	
	private Humidor humidorObjects= null;
	/**
	 * A new reading is stamped with the time this object is created.
	 */
	private DateTime dateTime = new DateTime();
	private Integer humidorId = null;
	/**
	 * Holds the Humidor's full name as it was when the reading was taken. It is saved in its own
	 * column and shown by toString without loading the Humidor.
	 */
	private String humidor = null;
	private Integer  humidity = null;
	private Integer temperature = null;
	private String notes = null;
	private Integer  employeeId = null;

	public HumidorStats(Integer id, DateTime dateTime, Integer humidorId, String humidor, Integer humidity, Integer temperature, String notes, Integer employeeId)
		{
		super(id);
		this.dateTime= dateTime;
		this.humidorId = humidorId;
		this.humidor = humidor;
		this.humidity = humidity;
		this.temperature = temperature;
		this.notes= notes;
		this.employeeId = employeeId;
		}
	public HumidorStats(Humidor humidor, HBUser user)
		{
		super(null);
		setHumidor(humidor);
		// The reading is attributed to the given user, which must not be null.
		employeeId = user.getId();
		}
	
	private void setHumidor(Humidor humidor)
		{
		this.humidorObjects= humidor;
		// A null humidor leaves humidorId and the name unset, so getHumidor later looks up a null
		// id.
		if (humidorObjects != null)
			{
			this.humidorId = humidorObjects.getId();
			this.humidor = humidorObjects.getFullName();
			}
		}
	
	public Humidor getHumidor()
		{
		if (humidorObjects == null)
			this.setHumidor(SmokeUtils.getDB().humidorsGetForStore(SmokeUtils.getStoreId(), humidorId));
		return humidorObjects;
		}
	public DateTime getDateTime() { return dateTime; }
	public Integer getHumidity() { return humidity; }
	public Integer getTemp() { return temperature; }
	public void setDateTime(DateTime dateTime) { this.dateTime= dateTime; }
	public void setHumidity(Integer humidity) { this.humidity = humidity; }
	public void setTemperature(Integer temperature) { this.temperature = temperature; }
	public void setNotes(String notes) { this.notes = notes; }
	public String getNotes() { return notes; }
	
	public boolean isComplete()
		{
		boolean complete = false;  
		Humidor h = getHumidor();
		// Without a matching Humidor a reading is never complete. For example, a Humidor that
		// captures humidity but not temperature makes a reading with humidity 65 and no
		// temperature complete.
		if (h != null)
			{
			complete = true;
			if (h.isCaptureHumidity())
				complete = humidity != null;
			if (complete && h.isCaptureTemp())
				complete = temperature!= null;
			}
		return complete;
		}
	
	private String isCompleteString() 
		{
		boolean complete = isComplete();
		String s = "";
		if (!complete)
			s = "* "; 
		return s;
		}
	
	@Override public boolean makeBackgroundRed() { return !isComplete(); }
	@Override public boolean makeBackgroundGreen() { return isComplete(); }
	/**
	 * Gray marks readings whose label was changed by addHumidorTextSuffix.
	 */
	@Override public boolean makeBackgroundGray() { return hasSuffix; }
	
	public String toString()
		{
		String s = isCompleteString();
		s += humidor;
		return s; 
		}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
		{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// 2 = delete, which only needs the id
		if (updateOrInsert != 2)
			{
			// Binds the seven columns in getQueryBuilder's order, as parameters 1 to 7.
			Utils.psSetParamAsTimestamp(ps, i++, dateTime);
			Utils.psSetParam(ps, i++, humidorId);
			Utils.psSetParam(ps, i++, humidor);
			Utils.psSetParam(ps, i++, humidity);
			Utils.psSetParam(ps, i++, temperature);
			Utils.psSetParam(ps, i++, notes);
			Utils.psSetParam(ps, i++, employeeId);
			}
		// The id step receives position 8 after the data, or position 1 for a delete, together
		// with the mode.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
		}

	@Override
	public Vector<Object> getV(int metaDataIndex)
		{
		Vector<Object> v = new Vector<>();
		if (metaDataIndex == MDI_BASIC)
			{
			v.add(this);
			v.add(humidity);
			v.add(temperature);
			}
		else if (metaDataIndex == MDI_REPORT)
			{
			v.add(this);
			v.add(dateTime);
			Humidor hum = getHumidor();
			// Each value carries the Humidor's min and max so the report can colour its cell,
			// which the column setup below enables. With no Humidor found, the value carries no
			// range.
			HBInteger h = new HBInteger(humidity);
			if (hum != null)
				h.setRangeMinMax(hum.getMinHumidity(), hum.getMaxHumidity());
			HBInteger t = new HBInteger(temperature);
			if (hum != null)
				t.setRangeMinMax(hum.getMinTemperature(), hum.getMaxTemperature());
			v.add(h);
			v.add(t);
			v.add(notes);
			}
		return v;
		}
		
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
		{
		if (metaDataIndex ==  MDI_BASIC)
			{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn nameColumn = new HBTableColumn("<html><center>Name</html>", HumidorStats.class, null, 2, 800);
			HBTableColumn humidityColumn = new HBTableColumn("<html><center>Humidity</html>", Integer.class, null, 0, 100);
			HBTableColumn tempColumn = new HBTableColumn("<html><center>Temp</html>", Integer.class, null, 0, 100);
			nameColumn.setAsObjectColumn();
			data.addColumn(nameColumn);
			data.addColumn(humidityColumn);
			data.addColumn(tempColumn);
			data.setFontSize(30);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
			}
		else if (metaDataIndex ==  MDI_REPORT)
			{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn nameColumn = new HBTableColumn("<html><center>Name</html>", HumidorStats.class, null, 2, 200);
			HBTableColumn timestampColumn = new HBTableColumn("<html><center>Timestamp</html>", DateTime.class, 72, 0, 100);
			HBTableColumn humidityColumn = new HBTableColumn("<html><center>Humidity</html>", HBInteger.class, null, 0, 100);
			HBTableColumn tempColumn = new HBTableColumn("<html><center>Temp</html>", HBInteger.class, null, 0, 100);
			HBTableColumn notesColumn = new HBTableColumn("<html><center>Notes</html>", String.class, null, 0, 100);
			nameColumn.setAsObjectColumn();
			// The name column stays first but hidden, so getV's values still line up with the
			// visible timestamp, humidity, temperature and notes columns.
			nameColumn.setHidden();
			humidityColumn.setBackgroundColorForColumnFromObject();
			tempColumn.setBackgroundColorForColumnFromObject();
			data.addColumn(nameColumn);
			data.addColumn(timestampColumn);
			data.addColumn(humidityColumn);
			data.addColumn(tempColumn);
			data.addColumn(notesColumn);
			data.setFontSize(30);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
			}
		return null;
		}

	@Override
	public QueryBuilderNew getQueryBuilder()
		{
		QueryBuilderNew qb = new QueryBuilderNew("humidorStatistics");
		qb.addColumn("date");
		qb.addColumn("humidorId");
		qb.addColumn("humidor");
		qb.addColumn("humidity");
		qb.addColumn("temperature");
		qb.addColumn("notes");
		qb.addColumn("employeeId");
		qb.setWhereColumn("id");
		return qb;
		}
	
	public static HumidorStats createFromResultSet(ResultSet rs) throws SQLException
		{
		int id = rs.getInt("id");
		DateTime date = Utils.resultSetGetDateTimeFromTimestamp(rs, "date");
		Integer humidorId = Utils.resultSetGetInteger(rs, "humidorId");
		String humidor = Utils.resultSetGetString(rs, "humidor");
		Integer humidity = Utils.resultSetGetInteger(rs, "humidity");
		Integer temperature = Utils.resultSetGetInteger(rs, "temperature");
		String notes = Utils.resultSetGetString(rs, "notes");
		Integer employeeId = Utils.resultSetGetInteger(rs, "employeeId");
		return new HumidorStats(id, date, humidorId, humidor, humidity, temperature, notes, employeeId);
		}

	private boolean hasSuffix = false;
	/**
	 * The suffix is appended to the stored name, so saving after this call writes the changed text
	 * to the humidor column too.
	 */
	public void addHumidorTextSuffix(String humidorTextSuffix)
		{
		this.humidor += humidorTextSuffix;
		this.hasSuffix = true;
		}

	}
