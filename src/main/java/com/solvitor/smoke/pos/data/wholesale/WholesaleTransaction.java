/*
 * Wraps either a wholesale invoice or a wholesale payment as one ledger row, with a date, a label,
 * an amount and a running balance. The constructors copy the values from the wrapped object, and
 * the caller must set the balance afterwards through setBalance. getV feeds the four columns
 * defined by getMetaData, getKey gives the date in milliseconds, and the red-background flag is
 * passed on to the wrapped object.
 */
package com.solvitor.smoke.pos.data.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class WholesaleTransaction extends HBObject {

	private static final Logger LOGGER = LogManager.getLogger();

	public static final int MDI_BASIC = WholesaleTransaction.class.hashCode();

	/**
	 * The invoice constructor sets TYPE_INVOICE and the payment constructor sets TYPE_PAYMENT.
	 */
	public static final int TYPE_PAYMENT = 0;
	public static final int TYPE_INVOICE = 1;
	public static final int TYPE_TRADE = 2;

	/**
	 * The invoice or payment this row was built from; getPayment, getInvoice and makeBackgroundRed
	 * use instanceof on it.
	 */
	private HBObject object = null;
	private Integer type = null;
	private String idString = null;
	private DateTime date = null;
	private Double amount = null;
	/**
	 * Stays null until setBalance is called.
	 */
	private Double balance = null;

	public WholesaleTransaction(WholesaleInvoice wi) {
		object = wi;
		type = TYPE_INVOICE;
		// Uses the same ORDER_TYPES[2] prefix as WholesalePaymentInvoice.toString, so an invoice
		// reads the same in both tables.
		idString = Constants.ORDER_TYPES[2] + wi.getId();
		date = wi.getDateToUseForCalculatingInventory();
		amount = wi.getTotal();
	}

	public WholesaleTransaction(WholesalePayment wp) {
		object = wp;
		type = TYPE_PAYMENT;
		// A payment with id 17 is labelled "Payment-17".
		idString = "Payment-" + wp.getId();
		date = wp.getDate();
		// The payment amount keeps its stored sign, and invoices use getTotal unchanged.
		amount = wp.getAmount();
	}

	public WholesalePayment getPayment() {
		if (object instanceof WholesalePayment)
			return (WholesalePayment) object;
		else
			return null;
	}

	public WholesaleInvoice getInvoice() {
		if (object instanceof WholesaleInvoice)
			return (WholesaleInvoice) object;
		else
			return null;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		// The four values line up with the Date, Description, Amount and Balance columns; any
		// other index yields an empty vector.
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(date);
			v.addElement(this);
			v.addElement(amount);
			v.addElement(balance);
		}

		return v;
	}

	@Override
	public String toString() {
		return idString;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn("<html><center>Date</html>", DateTime.class, 72, 0, 200);

		HBTableColumn tc1 = new HBTableColumn("<html><center>Description</html>", WholesaleTransaction.class, null, 2, 300);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Amount</html>", Double.class, 0, 4, 100);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Balance</html>", Double.class, 0, 4, 100);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);

		// The Description column holds the transaction itself, which is displayed through toString
		// as idString.
		tc1.setAsObjectColumn();

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	public Double getAmount() {
		return amount;
	}

	/**
	 * Returns the date in epoch milliseconds, so date must be non-null.
	 */
	public Long getKey() {
		return date.getMillis();
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	@Override
	public boolean makeBackgroundRed() {
		// Uses the wrapped object's own rule for the red background; for a payment, that means it
		// is not fully allotted.
		if (object instanceof WholesaleInvoice)
			return ((WholesaleInvoice) object).makeBackgroundRed();
		else if (object instanceof WholesalePayment)
			return ((WholesalePayment) object).makeBackgroundRed();
		else
			return false;
	}
}
