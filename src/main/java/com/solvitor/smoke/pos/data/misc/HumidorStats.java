/*
 * Records one humidity and temperature reading for a humidor, taken by a given user, with optional
 * notes. isComplete checks that every value the humidor is set to capture has been entered. That
 * result drives the asterisk in toString and the red or green row background. getPreparedStatement
 * writes the reading to the humidorStatistics table in the column order of getQueryBuilder,
 * storing the humidor's id and full name alongside the values.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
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

import org.joda.time.DateTime;

public class HumidorStats extends HBObjectDB {
	
	
	/**
	 * Identity hash of the class, compared only within one run to pick the table layout in
	 * getMetaData.
	 */
	public static final int MDI_BASIC 		= HumidorStats.class.hashCode(); // Used for index in HBTableMetaData
	
	@Override
	public int getBasicMetaDataIndex() {
		return HumidorStats.MDI_BASIC;
	}

	
	private Humidor			humidor			= null;
	/**
	 * Defaults to the moment the object is created; setDateTime replaces it.
	 */
	private DateTime		dateTime		= new DateTime();
	private Integer			userId			= null;
	/**
	 * Boxed so that null means the value was not entered, which isComplete relies on.
	 */
	private Integer			humidity		= null;
	private Integer			temperature		= null;
	private String			notes		= null;
	
	/**
	 * The user must not be null, because its id is read at once; the record starts with no id,
	 * humidity or temperature.
	 */
	public HumidorStats(Humidor humidor, HBUser user) {
		super(null);
		this.humidor = humidor;
		
		userId = user.getId();
	}
	
	public Humidor getHumidor() {
		return humidor;
	}
	
	public DateTime getDateTime() {
		return dateTime;
	}
	
	public Integer getHumidity() {
		return humidity;
	}
	
	public Integer getTemp() {
		return temperature;
	}
	
	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}
	
	public void setHumidity(Integer humidity) {
		this.humidity = humidity;
	}
	
	public void setTemperature(Integer temperature) {
		this.temperature = temperature;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public String getNotes() {
		return notes;
	}
	
	/**
	 * A reading is complete when each enabled capture has a value. For example, with both captures
	 * enabled, humidity 70 and temperature null give false. With neither enabled, the result is
	 * always true.
	 */
	public boolean isComplete() {
		boolean complete = true;
		if (humidor.isCaptureHumidity()) {
			complete = (this.humidity != null);
		}
		if (complete && humidor.isCaptureTemp()) {
			complete = (this.temperature != null);
		}
		return complete;
	}
	private String isCompleteString() {
		boolean complete = isComplete();
		String s = "";
		if (!complete) {
			// The asterisk marks an incomplete reading in the name cell, as in "* Walk-in".
			s = "* ";
		}
		return s;
	}
	
	@Override
	public boolean makeBackgroundRed() {
		// Red and green are exact opposites, so every row gets exactly one of the two backgrounds.
		return !isComplete();
	}
	@Override
	public boolean makeBackgroundGreen() {
		return isComplete();
	}

	@Override
	public String toString() {
		String s = isCompleteString();
		
		if (humidor != null) {
			s = s + humidor.toString(); 
		}
		
		return s;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert ) throws SQLException {
		PreparedStatement ps = null;
		
		// 1 = update, 0 = insert
		if (updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		else if (updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		int i = 1;
		Utils.psSetParamAsTimestamp(ps, i++, dateTime);
		Utils.psSetParam(ps, 	i++, humidor.getId());
		// The full name is stored as text next to humidorId, so each reading keeps the store and
		// humidor names current when it was written.
		Utils.psSetParam(ps, 	i++, humidor.getFullName());
		Utils.psSetParam(ps, 	i++, humidity);
		Utils.psSetParam(ps, 	i++, temperature);
		Utils.psSetParam(ps,	i++, notes);
		// The user id bound here fills the employeeId column.
		Utils.psSetParam(ps, 	i++, userId);
		
		if (updateOrInsert == 1) {
			// An update matches on id only, the single where column in getQueryBuilder.
			ps.setInt(i++, getId());
		}
		
		return ps;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The object itself fills the name column, shown through toString with the asterisk when
		// incomplete.
		v.add(this);
		v.add(this.humidity);
		v.add(this.temperature);
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == HumidorStats.MDI_BASIC ) {
			HBTableMetaData d = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn c0 = new HBTableColumn("<html><center>Name</html>", Integer.class,  null, 2, 200);
			HBTableColumn c1 = new HBTableColumn("<html><center>Humidity</html>", Integer.class, null, 0, 100);
			HBTableColumn c2 = new HBTableColumn("<html><center>Temp</html>", Integer.class, null, 0, 100);
			
			c0.setAsObjectColumn();
			
			d.addColumn(c0);
			d.addColumn(c1);
			d.addColumn(c2);
			d.setFontSize(30);
			d.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return d;		
		}
		
		return null;

	}

	@Override
	public QueryBuilder getQueryBuilder() {
		QueryBuilder qb = new QueryBuilder("humidorStatistics");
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

}
