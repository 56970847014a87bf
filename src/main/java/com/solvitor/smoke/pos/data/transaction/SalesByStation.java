/*
 * Pairs a station with a sales total so it can be shown as a two-column table row; no database
 * statements are built here. Its toString labels the row with the station name or "UNKNOWN". A
 * station that has no id gets a gray background, which sets such rows apart from real stations.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

@SuppressWarnings("serial")
public class SalesByStation extends HBObject {

	public static final int MDI_BASIC  = SalesByStation.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private Station station	= null;
	private Double sales	= null;

	public SalesByStation(Station station, Double sales) {
		super(null);
		this.station	= station;
		this.sales	 	= sales;
	}
	
	@Override
	public String toString() {
		// Falls back to "UNKNOWN" only when there is no station at all.
		String s = "UNKNOWN";
		if(station!=null) {
			s = station.getStationName();
		}
		return s;
	}
	
	@Override
	public boolean makeBackgroundGray() {
		// A missing station stays white; only a present station with a null id turns gray.
		boolean gray = false;
		if(station!=null) {
			gray = (station.getId()==null);
		}
		return gray;
	}
	
	@Override
    public Vector<Object> getV(int vectorToGet) {		
		Vector<Object> v = new Vector<Object>();
		// The row object and then sales, matching the two columns in getMetaData.
		v.addElement(this);
		v.addElement(sales);
		return v;
	}
    
	public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback,int metaDataIndex) {
		HBTableMetaData data = null;
		if(metaDataIndex==SalesByStation.MDI_BASIC) {
			data = new HBTableMetaData(user,callback,metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("Station", SalesByStation.class, null, 2, 300);
			HBTableColumn t1 = new HBTableColumn("Sales", Double.class, 0, 4, 150);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			return data;
		}else {
			return null;
		}
	}
}
