/*
 * Lightweight transaction row for table display: an id, timestamp and total, plus account and
 * takeout fields read from a query row. getV and getMetaData are paired by the same index, one
 * building a row's values and the other the matching columns, so their orders must agree. The
 * transaction object itself fills the ID cell, and toString renders it as the id.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class TransactionSimple extends HBObject {
	
	private DateTime timestamp = null;
	private Double total = 0d;
	private Integer accountId = null;
	private boolean takeout = false;
	
	/**
	 * Indices derive from the class hash code, with the id-first variant one greater; identity
	 * hash codes can differ between runs, so these values identify layouts only within one
	 * process.
	 */
	public static final int MDI_BASIC = TransactionSimple.class.hashCode();
	public static final int MDI_BASIC_ID_FIRST = TransactionSimple.class.hashCode() + 1;

	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}

	public TransactionSimple(Integer id, DateTime timestamp, Double total) {
		super(id);
		this.timestamp = timestamp;
		this.total = total;
	}
	public TransactionSimple(Integer id, DateTime timestamp, Double total, Integer accountId, boolean takeout) {
		super(id);
		this.timestamp = timestamp;
		this.total = total;
		this.accountId = accountId;
		this.takeout = takeout;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		
		// Any other index yields a row holding only the total, matching getMetaData, which then
		// adds only the Amount column.
		if(metaDataIndex == MDI_BASIC_ID_FIRST){
			v.add(this);
			v.add(timestamp);
		}
		else if(metaDataIndex == MDI_BASIC){
			v.add(timestamp);
			v.add(this);
		}
	
		// Total always comes last, in line with the Amount column added last in getMetaData.
		v.add(total);
		
		return v;
	}
	
	@Override
	public String toString(){
		return String.valueOf(id);
	}
	
	public double getTotal(){
		return total;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableColumn tId = new HBTableColumn("ID", TransactionSimple.class, null, null, null);
		HBTableColumn tDate = new HBTableColumn("Date & Time", DateTime.class, Integer.valueOf(70), Integer.valueOf(SwingConstants.CENTER), Integer.valueOf(185));
		HBTableColumn tAmount = new HBTableColumn("Amount", Double.class, Integer.valueOf(SwingConstants.CENTER), Integer.valueOf(SwingConstants.RIGHT), null); 
		tId.setAsObjectColumn();
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		if(metaDataIndex == MDI_BASIC){
			data.addColumn(tDate);
			data.addColumn(tId);
		}
		else if(metaDataIndex == MDI_BASIC_ID_FIRST){
			data.addColumn(tId);
			data.addColumn(tDate);
		}
		data.addColumn(tAmount);
		data.setFontSize(14);
		return data;
	}

	@Override
	public Integer getTransactionId() {
		return id;
	}
	
	/**
	 * Reads the id, total, dateTime, accountId and takeout columns from the current row; the
	 * takeout column is read through the true-if-null helper.
	 */
	public static TransactionSimple createFromResultSet(ResultSet rs) throws SQLException {
		Integer id = Utils.resultSetGetInteger(rs, "id");
		Double total = Utils.resultSetGetDouble(rs, "total");
		DateTime timestamp = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		Integer accountId = Utils.resultSetGetInteger(rs, "accountId");
		boolean takeout = Utils.resultSetGetBooleanTrueIfNull(rs, "takeout");
		return new TransactionSimple(id, timestamp, total, accountId, takeout);
	}

	public boolean isTakeout() {
		return takeout;
	}
}
