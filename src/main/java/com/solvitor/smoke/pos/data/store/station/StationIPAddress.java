/*
 * Records one IP address seen for a station, with the time it was recorded, in the
 * stationipaddress table keyed by id. The two-argument constructor makes a new record with a null
 * id and the current time, while stored records are rebuilt through createFromResultSet.
 * getPreparedStatement binds the fields in the order getQueryBuilder lists them and then the id.
 * getMetaData and getV describe how a record appears as a table row.
 */
package com.solvitor.smoke.pos.data.store.station;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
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
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * Keeps track of when and which IPs a station had
 *
 */
public class StationIPAddress extends HBObjectDB {
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	/**
	 * Layout keys taken from the class's identity hash; their values hold only within one run.
	 */
	public static final int MDI_BASIC = StationIPAddress.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = StationIPAddress.class.hashCode() + 1;
	
	private Integer stationId = null;
	private String ipAddress = null;
	private DateTime dateTime = null;

	/**
	 * New, unsaved record: the id is null and the timestamp is taken at construction.
	 */
	public StationIPAddress(int stationId, String ipAddress) {
		super(null);
		this.stationId = stationId;
		this.ipAddress = ipAddress;
		this.dateTime = DateTime.now();
	}

	public StationIPAddress(Integer id, Integer stationId, String ipAddress, DateTime dateTime) {
		super(id);
		this.stationId = stationId;
		this.ipAddress = ipAddress;
		this.dateTime = dateTime;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Column values are bound only when the mode is not 2. The base class then binds the id at
		// the next index, so it lands at position 4 for modes that bind columns and at position 1
		// for mode 2.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if ( updateOrInsert != 2 ){
			Utils.psSetParam(ps, i++, stationId);
			Utils.psSetParam(ps, i++, ipAddress);
			Utils.psSetParamAsTimestamp(ps, i++, dateTime);
			
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("stationipaddress");
		qb.addColumn("stationId");
		qb.addColumn("ipAddress");
		qb.addColumn("dateTime");
		// The id is the only where column, which matches the id bound last in
		// getPreparedStatement.
		qb.addWhereColumn("id");
		return qb;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// MDI_BASIC yields three cells in the order of getMetaData's columns, and the other key
		// yields only the object itself.
		if ( metaDataIndex == MDI_BASIC ){
			v.addElement( this );
			v.addElement( this.ipAddress );
			v.addElement( this.dateTime );
		}else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY){
			v.addElement( this );
		}
		return v;
	}
	
	private String stationName = null;
	public String toString(){ 
		// The station name is looked up on the first call and cached, so later changes to the
		// metadata are not seen by this instance.
		if (stationName == null){
			stationName = SMoKEMetaData.getStationName(stationId);
		}
		return stationName; 
	}
	
	/**
	 * The same three-column layout is built whatever metaDataIndex is passed; the first column
	 * holds the record itself and shows its toString.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData( user, callback, metaDataIndex);
		
		HBTableColumn tc0 = new HBTableColumn("<html><center>Station</html>",StationIPAddress.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>IP Address</html>",String.class, null, 2, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Date Initiated</html>",DateTime.class, 70, 2, 50);
		
		data.addColumn(tc0);
		data.addColumn(tc2);
		data.addColumn(tc3);
		
		tc0.setAsObjectColumn();
		
		data.setFontSize(12);
	    data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	public static StationIPAddress createFromResultSet( ResultSet rs ) throws SQLException{
		// getInt returns 0 for an SQL NULL id, whereas the other columns are read through the
		// helper methods.
		int id = rs.getInt("id");
		Integer stationId = Utils.resultSetGetInteger(rs, "stationId");
		String ipAddress = Utils.resultSetGetString(rs, "ipAddress");
		DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		
		return new StationIPAddress(id, stationId, ipAddress, dateTime);
	}

	public String getIPAddress() {
		return ipAddress;
	}
	
	

}
