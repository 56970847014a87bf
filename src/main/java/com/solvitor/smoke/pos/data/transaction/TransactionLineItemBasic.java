package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * TransactionLineItem are line items INSIDE a transaction - Tab and Trace classes are separate.
 */
public class TransactionLineItemBasic extends HBObject{

	// MetaData Index levels:
	final static int
		MDI_BASIC = TransactionLineItemBasic.class.hashCode();

	private Integer transactionId = null, salesEmployeeId = null;
	private DateTime timestamp = null;
	private Double tip = null, totalWithTip = null;
	
	/**
	 * Create a Basic Transaction Line Item.
	 * @param transactionId
	 * @param salesEmployeeId
	 * @param timestamp
	 * @param tip
	 * @param totalWithTip
	 */
	public TransactionLineItemBasic(Integer transactionId, Integer salesEmployeeId, DateTime timestamp, Double tip, Double totalWithTip) {
		this.transactionId = transactionId;
		this.salesEmployeeId = salesEmployeeId;
		this.timestamp = timestamp;
		this.tip = tip;
		this.totalWithTip = totalWithTip;
	}
	

	@Override
	public Integer getTransactionId() {
		return transactionId;
	}

	public Integer getSalesEmployeeId() {
		return salesEmployeeId;
	}

	public DateTime getTimestamp() {
		return timestamp;
	}

	public Double getTip(){
		return this.tip;
	}

	public Double getTotalWithTip(){
		return this.totalWithTip;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Element order must match getMetaData: timestamp, the line item (shown as its transaction
		// id), tip, total with tip.
		Vector<Object> v = new Vector<Object>();
		v.add(this.timestamp);
			v.add(this);
			v.add(this.tip);
			v.add(this.totalWithTip);		
		return v;
	}

	@Override
	public String toString() {
		// The text shown in the object column t1.
		return String.valueOf(transactionId);
	}

	public static HBTableMetaData getMetaData(
				HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = null;
		if(metaDataIndex == MDI_BASIC){
			data = new HBTableMetaData(user, callback, metaDataIndex);
			int 
				small = 75,
				medium = 150;		
			// Column order defines the table layout and must follow getV's order.
			HBTableColumn
				t0 = new HBTableColumn("<html><center>Date<br>&<br>Time</html>", DateTime.class, 70, 0, medium),
				t1 = new HBTableColumn("<html><center>&nbsp;<br>Transaction<br>ID</html>", TransactionLineItemBasic.class, null, 0, small),
				t2 = new HBTableColumn("<html><center>Tip<br>Amount</html>", Double.class, 0, 4, small),
				t3 = new HBTableColumn("<html><center>Total<br>with<br>Tip</html>", Double.class, 0, 4, small);		
			// The transaction id column, not the first one, is marked as the object column here.
			t1.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			// Rows can be sorted by clicking headers, and only one row can be selected at a time.
			data.setSetAutoCreateRowSorter(true);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return data;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

}
