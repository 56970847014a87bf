/*
 * Models one row of the bank table: a dated amount tied to a station, with a description, type,
 * notes, tag, an optional payroll user and the user who recorded it. getV and getMetaData lay it
 * out as a nine-column table row. getPreparedStatement binds the nine values in the column order
 * from getQueryBuilder, for either an insert (code 0) or an update (code 1); an update also binds
 * the id for the where column. isBankDeposit classifies the row from the end of its tag.
 */
package com.solvitor.smoke.pos.data.transaction;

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
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.joda.time.DateTime;

@SuppressWarnings("serial")
public class SafeTransaction extends HBObjectDB {

	public static final int MDI_BASIC  = SafeTransaction.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private DateTime 	date 				= null;
	private Integer 	stationId 				= null;
	private String 		description 	= null;
	/**
	 * Under the no-arg constructor, -1 and -1.0 stay the type and amount until the setters are
	 * called.
	 */
	private int 		type 			= -1;
	private double 		amount 			= -1.0;
	private String 		notes 			= null;
	private Integer 	payrollUserId 	= null;
	private Integer 	recordingUserId = null;
	private String 		tag 			= null;
	
	public SafeTransaction(Integer id, DateTime date, Integer stationId, String description, int type, double amount, String notes, Integer payrollUserId, Integer recordingUserId, String tag) {
		super(id);
		this.date = date;
		this.stationId = stationId;
		this.description = description;
		this.type = type;
		this.amount = amount;
		this.notes = notes;
		this.payrollUserId = payrollUserId;
		this.recordingUserId = recordingUserId;
		this.tag = tag;
	}
	
	/**
	 * Creates an object with a null id, to be filled through the setters.
	 */
	public SafeTransaction() {
		super(null);
	}

	public DateTime getDate() {
		return date;
	}

	public void setDate(DateTime date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public Integer getPayrollUserId() {
		return payrollUserId;
	}

	public void setPayrollUserId(Integer payrollUserId) {
		this.payrollUserId = payrollUserId;
	}

	public Integer getRecordingUserId() {
		return recordingUserId;
	}

	public void setRecordingUserId(int recordingUserId) {
		this.recordingUserId = recordingUserId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

    @Override
    public String toString() {
        // Shows the id, or the text "null" for an object built with the no-arg constructor.
        return String.valueOf(id);
    }
    
    public boolean isBankDeposit() {
        // Example: tag "Station 1 Sales" is a deposit; plain "Sales" is not, because the leading
        // space is required.
        return tag != null && tag.endsWith(" Sales");
    }

	@Override
	public Vector<Object> getV(int vectorToGet) {
		// The nine elements must match the column order in getMetaData; the station name and users
		// are looked up through SMoKEMetaData at display time.
		Vector<Object> v = new Vector<Object>();
		v.add(this);
		v.addElement(date);
		v.addElement(SMoKEMetaData.getStationName(stationId));
		v.add(description);
		v.add(amount);
		v.add(tag);
		v.add(notes);
		
		// The payroll user is optional and shows as empty; the recording user is always looked up.
		if(payrollUserId != null) {
		    v.add(SMoKEMetaData.getUserById(payrollUserId));
		} else {
		    v.add("");
		}
		
		v.add(SMoKEMetaData.getUserById(recordingUserId));		
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback,int metaDataIndex) {
		HBTableMetaData data = null;
		if(metaDataIndex==SafeTransaction.MDI_BASIC) {
			data = new HBTableMetaData(user,callback,metaDataIndex);
						
			// Column 0 holds the SafeTransaction itself and renders its id through toString.
			HBTableColumn t0 = new HBTableColumn("ID", SafeTransaction.class, null, 0, 20);
			HBTableColumn t1 = new HBTableColumn("Date", DateTime.class, 70, 0, 230);
			HBTableColumn tStation =	new HBTableColumn("Station", String.class, null, 2, 180);			
			HBTableColumn t2 = new HBTableColumn("Description", String.class, null, 2, 180);
			HBTableColumn t3 = new HBTableColumn("Amount", Double.class, 0, 4, 150);
			HBTableColumn t4 = new HBTableColumn("Tag", String.class, null, 2, 200);
			HBTableColumn t5 = new HBTableColumn("Notes", String.class, null, 2, 200);
			HBTableColumn t6 = new HBTableColumn("Payroll User Id", String.class, null, 2, 50);
			HBTableColumn t7 = new HBTableColumn("Recording User Id", String.class, null, 2, 50);
	
			t0.setAsObjectColumn();
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(tStation);			
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);
			
			return data;
		}else {
			return null;
		}
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db,int updateOrInsert) throws SQLException {
		PreparedStatement ps=null;
		
        // 1 = update, 0 = insert
        if(updateOrInsert==1){
            ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
            
        }else if(updateOrInsert==0){
            ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
        }
        
		// The order here must match the addColumn order in getQueryBuilder, since the parameters
		// are positional; the date is bound as a timestamp.
		int i=1; 
		Utils.psSetParamAsTimestamp(ps,i++,getDate());		
		Utils.psSetParam(ps,i++,stationId);
		Utils.psSetParam(ps,i++,getDescription());
		Utils.psSetParam(ps,i++,getType());
		Utils.psSetParam(ps,i++,getAmount());
		Utils.psSetParam(ps,i++,getNotes());
		Utils.psSetParam(ps,i++,getPayrollUserId());		
		Utils.psSetParam(ps,i++,getRecordingUserId());
		Utils.psSetParam(ps,i++,getTag());
		
        // For an update, the id comes after the nine data values and fills the where column named
        // by setWhereColumn.
        if(updateOrInsert==1){
            Utils.psSetParam(ps,i++,getId());
        }
                
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		// The payroll and recording user ids are stored in the payrollEmployeeId and
		// recordingEmployeeId columns.
		QueryBuilderNew qb = new QueryBuilderNew("bank");
		qb.addColumn("dateTime");
		qb.addColumn("stationId");
		qb.addColumn("description");
		qb.addColumn("type");
		qb.addColumn("amount");
		qb.addColumn("notes");
		qb.addColumn("payrollEmployeeId");
		qb.addColumn("recordingEmployeeId");
		qb.addColumn("tag");
		qb.setWhereColumn("id");
		return qb;
	}
}
