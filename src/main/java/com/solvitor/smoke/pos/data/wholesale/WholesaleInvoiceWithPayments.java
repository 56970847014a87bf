/*
 * Represents one invoice row with its total, status and the payments applied to it, for selecting
 * invoices when applying payments. The load methods fetch invoices for an account with a status
 * filter and an id set, then attach payment links through the database. The displayed remaining
 * balance is the total minus the running payment total.
 */
package com.solvitor.smoke.pos.data.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class WholesaleInvoiceWithPayments extends HBObject{
	
	public static final int MDI_BASIC = WholesaleInvoiceWithPayments.class.hashCode();
	
	private Double total = 0.0;
	private Double paymentTotal = 0.0;
	private String status = null;
	
	private LinkedHashMap<Integer, Double> payments = new LinkedHashMap<Integer, Double>();

	public WholesaleInvoiceWithPayments(Integer id, 
			Double total,
			String status) {
		super(id);
		this.total = total;
		this.status = status;
		
	}
	
	/**
	 * The running total grows on every call, while the map keeps only the last amount per payment
	 * id, so a repeated id is counted twice in paymentTotal.
	 */
	public void addPayment(Integer paymentId, Double amount) {
		
		paymentTotal += amount;
		
		payments.put(paymentId, amount);
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();
		
		// Only MDI_BASIC produces cells, in the same order as getMetaData's columns; any other
		// index yields an empty vector.
		if(metaDataIndex == MDI_BASIC) {
			v.addElement(status);
			v.addElement(this);
			v.addElement(total);
			v.addElement(paymentTotal);
			v.addElement(getRemaining());
		}
		
		return v;
	}
	
	/**
	 * Can go negative when payments exceed the total, e.g. 100 less 120 gives -20.
	 */
	public double getRemaining() {
		
		return total - paymentTotal;
	}
	
	@Override
	public String toString() {
		
		// Id -1 matches WholesaleInvoice.INITIAL_BALANCE_ID; other ids show the order-type prefix
		// at index 2 followed by the id.
		if(id.equals(-1)) {
			return "Initial Balance";
		}
		return Constants.ORDER_TYPES[2] + id;
	}
	
	@Override
	public int getBasicMetaDataIndex() {
		
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn statusColumn = new HBTableColumn("<html><center>Invoice<br>Status</html>", String.class, null, 0, 50);
		HBTableColumn invoiceIdColumn = new HBTableColumn("<html><center>Invoice<br>Id</html>", WholesalePaymentInvoice.class, null, 0, 50);
		HBTableColumn totalColumn = new HBTableColumn("<html><center>Invoice<br>Total</html>", Double.class, 0, 2, 50);
		HBTableColumn paymentsColumn = new HBTableColumn("<html><center>Applied<br>Payments</html>", Double.class, 0, 2, 50);
		HBTableColumn remainingColumn = new HBTableColumn("<html><center>Remaining<br>Balance</html>", Double.class, 0, 2, 50);
		
		data.addColumn(statusColumn);
		data.addColumn(invoiceIdColumn);
		data.addColumn(totalColumn);
		data.addColumn(paymentsColumn);
		data.addColumn(remainingColumn);
		
		invoiceIdColumn.setAsObjectColumn();
		
		data.setFontSize(12);
		// Multiple-interval selection lets several invoices be picked at once.
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return data;
	}
	
	/**
	 * Given a specific invoice, load the "with payments" data
	 */
	public static WholesaleInvoiceWithPayments load(WholesaleAccount wholesaleAccount, Integer invoiceId) {
		
		HashSet<Integer> invoiceIds = new HashSet<>();
		invoiceIds.add(invoiceId);
		
		LinkedHashMap<Integer, WholesaleInvoiceWithPayments> invoices = load(wholesaleAccount, null, invoiceIds);
		
		return invoices.get(invoiceId);
	}
	
	/**
	 * Given a wholesale account, filters for status, and a set of included ids, 
	 * load the invoices with their corresponding payments
	 */
	public static LinkedHashMap<Integer, WholesaleInvoiceWithPayments> load(WholesaleAccount wholesaleAccount, String statusFilter, HashSet<Integer> invoiceIds) {
		
		LinkedHashMap<Integer, WholesaleInvoiceWithPayments> invoices = SmokeUtils.getDB().getWholesaleInvoiceWithPayments(wholesaleAccount, statusFilter, invoiceIds);
		// The account must be non-null, since its id is read here.
		return SmokeUtils.getDB().getInvoicePaymentLinks(wholesaleAccount.getId().intValue(), invoices);
	}

	public String getStatus() {
		return status;
	}

	public double getPaymentTotal() {
		return paymentTotal;
	}
}
