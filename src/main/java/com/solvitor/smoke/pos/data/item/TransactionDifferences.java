/*
 * Pairs one transaction's total with the payments received for it and stores payments minus total,
 * so that mismatches can be listed as rows of a single-selection Swing table. The difference is
 * computed once in the constructor, and no setters exist, so it always matches the two amounts.
 * getMetaData defines five columns and getV fills them in the same order. The two background tests
 * sort the mismatch into small, large or neither.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class TransactionDifferences extends HBObject
{
	public static final int MDI_BASIC = TransactionDifferences.class.hashCode();
	public int getBasicMetaDataIndex() { return MDI_BASIC; }

	private DateTime dateTime = null;
	private double paymentsReceived = 0.00d;
	private double transactionTotal = 0.00d;
	private double difference = 0.00d;
	
	/**
	 * Takes the total before the payments. For example, total 20.00 with payments 19.50 gives a
	 * difference of -0.50, while a positive difference means more was paid than the total.
	 */
	public TransactionDifferences(Integer transactionId, DateTime dateTime, double transactionTotal, double paymentsReceived)
	{
		super(transactionId);

		this.dateTime = dateTime;
		this.transactionTotal = transactionTotal;
		this.paymentsReceived = paymentsReceived;
		difference = paymentsReceived - transactionTotal;
	}

	public double getPaymentsReceived() { return paymentsReceived; }
	public double getTransactionTotal() { return transactionTotal; }
	public double getDifference() { return difference; }

	public boolean makeBackgroundGray()
	{
		// Gray when the mismatch is at most 0.06 in either direction, e.g. -0.05 or 0.06.
		return (Utils.convertToAbsoluteValue(difference) <= .06d);
	}

	public boolean makeBackgroundRed()
	{
		// Red when the mismatch is 0.50 or more in either direction; values strictly between 0.06
		// and 0.50 get neither color.
		return (Utils.convertToAbsoluteValue(difference) >= .50d);
	}

	/**
	 * Returns null for any index but MDI_BASIC, and the column order must match getV.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if(metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn tDate = new HBTableColumn("<html><center>Transaction<br>Date</html>", DateTime.class,
				70, 0, 200);
			HBTableColumn t0 = new HBTableColumn("<html><center>Transaction<br>ID</html>", TransactionDifferences.class,
				null, 0, 100);
			HBTableColumn t1 = new HBTableColumn("<html>Transaction<br>Total</html>", Double.class, 
				0, 4, 200);
			HBTableColumn t2 = new HBTableColumn("<html>Payments<br>Received</html>", Double.class, 
				0, 4, 200);
			HBTableColumn t3 = new HBTableColumn("<html>Difference</html>", Double.class, 
				0, 4, 200);

			t0.setAsObjectColumn();

			data.addColumn(tDate);
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	public Integer getTransactionId() { return getId(); }
	
	public String toString() { return String.valueOf(getId()); }
	
	/**
	 * Ignores metaDataIndex and always returns the five values in column order, with this object
	 * filling the ID column.
	 */
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement(dateTime);
		v.addElement(this);
		v.addElement(transactionTotal);
		v.addElement(paymentsReceived);
		v.addElement(difference);
		return v;
	}
}
