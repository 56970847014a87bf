/*
 * Records a birthday keyed in by hand for a transaction, with how it was acquired, the transaction
 * id and date, and the employee id. getStringForBatchReceipt formats a short receipt line. getV
 * ignores its index and always returns five values, matching the five columns getMetaData builds
 * for MDI_BASIC. For any other index, getMetaData builds only the object column.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class ManuallyKeyedBirthdayData extends HBObject {
	
	public static final int MDI_BASIC = ManuallyKeyedBirthdayData.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() { return MDI_BASIC; }
	
	private DateTime birthday = null;
	private String birthdayAcquiredBy = null;
	private int transactionId = -1;
	private DateTime transactionDate = null;
	private int employeeId = -1;
	
	public ManuallyKeyedBirthdayData(DateTime birthday, String birthdayAcquiredBy, int transactionId, DateTime transactionDate, int employeeId) {
		this.birthday = birthday;
		this.birthdayAcquiredBy = birthdayAcquiredBy;
		this.transactionId  = transactionId;
		this.transactionDate  = transactionDate; 
		this.employeeId = employeeId;
	}
	
	public String getStringForBatchReceipt() {
		// birthday must be non-null. For transaction 42, this gives "Trans #42 - " followed by the
		// birthday in the dashed date format.
		return "Trans #"+transactionId+" - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(birthday.getMillis());
	}

	public int getUserId() { return employeeId; }
	@Override
	public Integer getTransactionId() { return transactionId; }

	@Override
	public String toString() {
		return String.valueOf(transactionId);
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		// The object itself goes in the first column, where toString shows the transaction id.
		v.addElement(this);
		v.addElement(transactionDate);
		v.addElement(birthdayAcquiredBy);
		v.addElement(birthday);
		// employeeId must resolve through SMoKEMetaData.getUserById, since toString is called on
		// the result.
		v.addElement(SMoKEMetaData.getUserById(employeeId).toString());

		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// Added for every index, and marked so the table can return this object from its row.
		HBTableColumn transactionIdColumn = new HBTableColumn("<html><center>Transaction<br>ID", ManuallyKeyedBirthdayData.class, null, 0, 200);
		transactionIdColumn.setAsObjectColumn();
		
		data.addColumn(transactionIdColumn);

		if(metaDataIndex == MDI_BASIC) {
			
			HBTableColumn transactionDateColumn = new HBTableColumn("<html><center>Transaction<br>Date", DateTime.class, 72, 0, 300);
			HBTableColumn acquiredByColumn = new HBTableColumn("Acquired By", String.class, null, 0, 200);
			// This column receives the fourth value from getV, which is the keyed-in birthday.
			HBTableColumn inputtedColumn = new HBTableColumn("<html><center>Date<br>Inputted", DateTime.class, 67, 2, 300);
			// Shows the employee text produced in getV.
			HBTableColumn employeeColumn = new HBTableColumn("Employee", String.class, null, 0, 200);
			
			data.addColumn(transactionDateColumn);
			data.addColumn(acquiredByColumn);
			data.addColumn(inputtedColumn);
			data.addColumn(employeeColumn);
		} 

		data.setFontSize(12);

		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	public DateTime getTransactionDate() {
		return transactionDate;
	}
}
