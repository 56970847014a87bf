/*
 * Holds a country's abbreviation, name and system flag and binds them into the prepared statement
 * built by the parent class. It also describes a two-column table of abbreviation and name.
 * getV(int) returns values matching those two columns, with the object itself first, shown through
 * toString as its abbreviation. System countries are drawn with a gray background in the table.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class Country extends HBObjectDB {

	//--Static Variables
	public static int MDI_BASIC = Country.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}
	
	private String abbv = null;
	private String name = null;
	private boolean systemCountry = false;
	
	//--Constructors
	public Country(Integer id, String abbv, String name, boolean systemCountry) {
		super(id);
		this.abbv = abbv;
		this.name = name;
		this.systemCountry = systemCountry;
	}
	
	//--Getters
	public String getAbbv() {return abbv;}
	public String getName() {return name;}
	public boolean isSystemCountry() {return systemCountry;}
	
	//--Setters
	public void setAbbv(String abbv) {this.abbv = abbv;}
	public void setName(String name) {this.name = name;}
	
	//--Overrides
	@Override
	public String toString() {return abbv;}
	
	/**
	 * Returns a single-entry row holding just the object, unlike getV(int).
	 */
	public Vector<Object> getV() {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		return v;
	}
	
	//--JTable
	@Override
	public boolean makeBackgroundGray() {return systemCountry;}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		v.add(this);
		// A null name is shown as an empty string, so the Name column never receives null.
		if (name != null)
			{v.add(name);}
		else
			{v.add("");}
		return v;
	}
	
	/**
	 * Builds the layout for whatever index is passed in and, unlike the other table classes here,
	 * never returns null.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn t0 = new HBTableColumn("Abbreviation" , Country.class	, null, 2,	100);
		HBTableColumn t1 = new HBTableColumn("Name" , String.class			, null, 2,	200);
		t0.setAsObjectColumn();
		data.addColumn(t0);
		data.addColumn(t1);
		data.setFontSize(15);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	//--Database
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws java.sql.SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// mode 2 binds only the id
		if (updateOrInsert != 2) {
			// Bound in the same order as the columns of getQueryBuilder; the flag is boxed to a
			// Boolean before binding.
			Utils.psSetParam(ps, i ++, abbv);
			Utils.psSetParam(ps, i ++, name);
			Utils.psSetParam(ps, i ++, Boolean.valueOf(systemCountry));
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("country");
		qb.addColumn("abbreviation");
		qb.addColumn("name");
		qb.addColumn("systemCountry");
		qb.setWhereColumn("id");
		return qb;
	}
	
}
