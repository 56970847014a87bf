/*
 * Models a store payment as a transaction row in the hbPayment table. It adds a cleared date: a
 * null cleared date marks the payment as not cleared. For dev viewers an uncleared payment gets a
 * marked description in getV and a red background. Rows are read by createFromResultSet and
 * written through getQueryBuilder and getPreparedStatement in matching column order. send builds
 * an HBPaymentEmail and texts support if sending throws.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.store.Store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.joda.time.DateTime;

public class HBPayment extends HBTransaction {

	private DateTime clearedDate=null;

	public HBPayment() {
		this(null);
	}

	public HBPayment(Integer storeId) {
		// A new payment defaults to type 7, the current date converted by
		// HBInvoice.convertLocalDate, a total of 0.00 and no cleared date.
		this(null, 7, storeId, HBInvoice.convertLocalDate(new DateTime()), null, 0.00,null,null);
	}
	
	public HBPayment(Integer id, Integer type, Integer storeId, String dateString, String description, Double total, String notes,DateTime clearedDate) {
		super(id, 1, type,storeId, dateString, description, total, notes);
		this.clearedDate=clearedDate;
	}

	/**
	 * Marks uncleared payments in the description for dev viewers and
	 * adds an empty trailing column.
	 *
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Index 2 is treated as the description. Uncleared rows always get that element rewritten,
		// but the marker is added only for dev viewers. The trailing null gives the extra empty
		// column.
		Vector<Object> v = super.getV(metaDataIndex);
		
		if(clearedDate==null) {
			String desc = v.get(2).toString();
			
			if(isDevViewing()) {
				desc=desc+" [NOT CLEARED]";
			}
			
			v.remove(2);
			v.insertElementAt(desc,2);
		}
		v.addElement(null);
		return v;
	}


	public DateTime getPaymentDate() {
		return this.date;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps=this.buildPreparedStatement(db, updateOrInsert);

		int i=1;
		// 2 is a delete, which only needs the id
		if(updateOrInsert!=2){
			// The order matches getQueryBuilder: date, type, amount, store, notes, cleared date,
			// then the id. The description is not stored.
			Utils.psSetParam(ps, i++, HBInvoice.convertLocalDate(date));
			Utils.psSetParam(ps, i++, this.getType());
			Utils.psSetParam(ps, i++, total);

			Utils.psSetParam(ps, i++, storeId);
			Utils.psSetParam(ps, i++, notes);
			Utils.psSetParamAsDate(ps, i++, clearedDate);
		}

		super.setIdToPreparedSet(ps,i, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb= new QueryBuilderNew("hbPayment");

		qb.setTableName("hbPayment");


		qb.addColumn("dateTime");
		qb.addColumn("paymentType");
		qb.addColumn("paymentAmount");
		qb.addColumn("storeId");
		qb.addColumn("notes");
		qb.addColumn("clearedDate");

		qb.setWhereColumn("id");
		return qb;
	}

	Store store=null;
	
	/**
	 * Looks the store up once and caches it in the field above. A null storeId, or a failed
	 * lookup, returns null, and a failed lookup is tried again on the next call.
	 */
	public Store getStore() {
		if(this.store==null && storeId!=null) {
			store=SmokeUtils.getDatabaseGlobal().storeGetById(storeId);
		}
		return store;
	}

	public static HBPayment createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String dateTime = Utils.resultSetGetString(rs, "dateTime");
		Integer paymentType = Utils.resultSetGetInteger(rs, "paymentType");
		Double paymentAmount = Utils.resultSetGetDouble(rs, "paymentAmount");
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
		String notes = Utils.resultSetGetString(rs, "notes");
		DateTime clearedDate = Utils.resultSetGetDateTimeFromDate(rs, "clearedDate");

		// The description is not a column, so every loaded payment is labelled "Payment".
		return new HBPayment(id,paymentType,storeId,dateTime,"Payment",paymentAmount,notes,clearedDate);
	}

	@Override
	public boolean makeBackgroundRed() {
		boolean red=false;
		if(this.isDevViewing()) {
			red=this.clearedDate==null;
		}
		return red;
	}

	public DateTime getClearedDate() {
		return clearedDate;
	}
	
	public void setClearedDate(DateTime clearedDate){
		this.clearedDate=clearedDate;
	}

	public HBPaymentEmail getPaymentEmail() {
		return new HBPaymentEmail(this);
	}

	/**
	 * Sends through the HB session. A failure is not rethrown; support gets a text message naming
	 * the store instead.
	 */
	public void send() {
		HBPaymentEmail email = getPaymentEmail();
		try {
			email.send(true);
		} catch (ExceptionSmokeBasic e) {
			SmokeUtils.sendTextMessageToSupport("INVOICE NOT EMAILED", "Invoice "+toString()+" was not emailed to "+email.getStore().getName());
		}
	}
}
