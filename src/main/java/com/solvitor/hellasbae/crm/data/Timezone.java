/*
 * Holds one timezone row (id, a name and an integer adjustment) and maps it to and from the
 * database and to a table view. getQueryBuilder and getPreparedStatement must agree on parameter
 * order: timezone, then adjustment, then the id in the where clause. getMetaData defines three
 * table columns that line up with the three values getV returns for MDI_BASIC. A static map caches
 * every timezone by id; getAll fills it from the global database, and get looks ids up in it.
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

public class Timezone extends HBObjectDB {

	/**
	 * The two metadata indexes come from the class hash code at runtime and differ by exactly 1,
	 * so getV can tell them apart.
	 */
	public static final int MDI_BASIC=Timezone.class.hashCode();
	public final static int MDI_BASIC_TO_STRING_ONLY=Timezone.class.hashCode()+1;
	
	private String timezone=null;
	private Integer adjustment=null;
	
	public Timezone(Integer id, String timezone, Integer adjustment) { 
		super(id);
		this.timezone=timezone;
		this.adjustment=adjustment;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db,int updateOrInsert) throws SQLException {
		PreparedStatement ps=buildPreparedStatement(db,updateOrInsert);
		int i=1;
		
		// a delete only binds the id
		if(updateOrInsert!=2) {
			Utils.psSetParam(ps, i++, timezone);
			Utils.psSetParam(ps, i++, adjustment);
		}
		
		// The id is bound last because the where column comes after the data columns in
		// getQueryBuilder.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb=new QueryBuilderNew("timezone");
		qb.addColumn("timezone");
		qb.addColumn("adjustment");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		
		Vector<Object> v=new Vector<Object>();
		
		// Each element lines up with one column from getMetaData: the object itself for the Id
		// column, then timezone, then adjustment. Any other index yields an empty vector.
		if(metaDataIndex==MDI_BASIC) {
			v.addElement(this);
			v.addElement(this.timezone);
			v.addElement(this.adjustment);
		} else if(metaDataIndex==MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		
		return v;
	}
	
	@Override
	public String toString() {
		// The Id column is an object column showing this object, so its text is the id rather than
		// the timezone name.
		return String.valueOf(id);
	}


	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	
	public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback,int metaDataIndex) {
		
		HBTableMetaData data=new HBTableMetaData(user,callback,metaDataIndex);
		
		HBTableColumn tc0=new HBTableColumn("<html><center>&nbsp;<br>Id</html>", Timezone.class, null, 0, 50);
		HBTableColumn tc1=new HBTableColumn("<html><center>timezone</html>", String.class, null, 2, 50);
		HBTableColumn tc2=new HBTableColumn("<html><center>adjustment</html>", Integer.class, null, 0, 50);
		
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		
		tc0.setAsObjectColumn();
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				
		return data;

	}

	public static Timezone createFromResultSet(ResultSet rs) throws SQLException {
		
		// JDBC getInt gives 0 for a SQL NULL id.
		int id=rs.getInt("id");
		String timezone=Utils.resultSetGetString(rs, "timezone");
		Integer adjustment=Utils.resultSetGetInteger(rs, "adjustment");

		return new Timezone(id, timezone, adjustment);
	}

	public String getTimezone() {
		return timezone;
	}

	public Integer getAdjustment() {
		return adjustment;
	}
	
	/**
	 * Filled lazily by getAll and shared by all callers.
	 */
	private static LinkedHashMap<Integer,Timezone> TIMEZONES=null;
	
	/**
	 * A null id returns null without touching the database. Otherwise the cache is reloaded first,
	 * so every call costs a database read.
	 */
	public static Timezone get(Integer tz) {
		Timezone tzObject=null;
		
		if(tz!=null) {
			LinkedHashMap<Integer,Timezone> tzes=Timezone.getAll(true);
			
			tzObject=tzes.get(tz);
		}
		
		return tzObject;
	}

	public static LinkedHashMap<Integer,Timezone> getAll(boolean reload) {

		// Passing reload as false reuses the cached map after the first load.
		if(reload || TIMEZONES==null) {
			TIMEZONES=SmokeUtils.getDatabaseGlobal().timezoneGet();
		}
			
		return TIMEZONES;
	}

}
