/*
 * Maps rows of the regionToTimezone table, each pairing a state string with a timezone id, to
 * objects and back. It uses the same read, write and display pattern as the other record types.
 * The static lookup get goes through getAll(true), so every call reloads the shared map from the
 * global database before looking up the key.
 */
package com.solvitor.hellasbae.crm.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class RegionToTimezone extends HBObjectDB {
	
	public static final int MDI_BASIC = RegionToTimezone.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = RegionToTimezone.class.hashCode()+1;
	
	private String state = null;
	private Integer timezoneId;
	
	public RegionToTimezone(Integer id, String state, Integer timezoneId) {
		super(id);
		this.state = state;
		this.timezoneId = timezoneId;
	}



	@Override
	public PreparedStatement getPreparedStatement(Connection connectionDB,	int updateOrInsert) throws SQLException {
		PreparedStatement ps = super.buildPreparedStatement(connectionDB, updateOrInsert);
		// state binds to 1 and timezoneId to 2, in getQueryBuilder's order. The id follows at 3,
		// or at 1 when updateOrInsert is 2.
		int i = 1;
				
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps,i++, state);
			Utils.psSetParam(ps,i++, timezoneId);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("regionToTimezone");
		qb.addColumn("state");
		qb.addColumn("timezoneId");
				
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// Three elements, matching the three columns of getMetaData. Other indexes give an empty
		// vector.
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);	// 0
			v.addElement(state);// 1
			v.addElement(timezoneId);// 2
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}
	
	@Override
	public String toString() {
		// Shows the numeric id rather than the state, so id 5 appears as "5" wherever the object
		// is rendered.
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}
	

	public String getState() {return state;}
	public Integer getTimezoneId() {return timezoneId;}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback,metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", RegionToTimezone.class,null, 0, 50);// 0
		HBTableColumn tc1 = new HBTableColumn("<html><center>state</html>", String.class,null, 2, 50);// 1
		HBTableColumn tc2 = new HBTableColumn("<html><center>timezoneId</html>", Integer.class,null, 0, 50);// 2
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		// Column 0 holds the object itself, so its text comes from toString, which is the id.
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}



	public static RegionToTimezone createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String state = Utils.resultSetGetString(rs, "state");
		Integer timezoneId = Utils.resultSetGetInteger(rs, "timezoneId");
		
		return new RegionToTimezone(id, state, timezoneId);
	}
	
	private static LinkedHashMap<String, RegionToTimezone> REGIONS = null;
	public static RegionToTimezone get(String region) {
		RegionToTimezone o = null;
		if (region != null) {
			// Passing true reloads from the database on every call and replaces the cached map.
			// The key is a String, and a null region returns null without any load.
			LinkedHashMap<String, RegionToTimezone> regions = getAll(true);
			o  = regions.get(region);
		}
		return o;
	}

	public static LinkedHashMap<String, RegionToTimezone> getAll(boolean reload) {
		// With reload false, the map loaded by the previous call is reused.
		if (reload || REGIONS == null ) {
			REGIONS  = SmokeUtils.getDatabaseGlobal().regionToTimezoneGet();
		}
		return REGIONS;
	}
}
