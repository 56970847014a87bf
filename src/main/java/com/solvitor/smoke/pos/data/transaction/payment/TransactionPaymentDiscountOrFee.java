/*
 * Models a discount or fee for one payment type as a row of the transactionpaymentdiscountorfee
 * table, and keeps a static cache of all such rows. getQueryBuilder names the columns, and
 * getPreparedStatement binds the fields in that same order with the id last for the where clause.
 * createFromResultSet rebuilds an instance from a query row. getV and getMetaData describe the
 * same three display columns. The static helpers reload the cache from the database and use it to
 * find the entry for a payment type, or the payment types that have no entry yet.
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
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
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class TransactionPaymentDiscountOrFee extends HBObjectDB{

	/**
	 * The two display modes differ by one, so getV can tell them apart. MDI_BASIC is also what
	 * getBasicMetaDataIndex reports.
	 */
	public static final int MDI_BASIC = TransactionPaymentDiscountOrFee.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = TransactionPaymentDiscountOrFee.class.hashCode()+1;
	
	private Integer paymentTypeId = null; 
	private double discountOrFee = 0.0d;
	private String description = null;
	/**
	 * This default receipt label applies only to instances made with the no-argument constructor;
	 * the full constructor replaces it with whatever it is given, null included.
	 */
	private String receiptName = "Service Fee";
	private boolean active = true;
	
	public TransactionPaymentDiscountOrFee() {
		super(null);
	}
	
	public TransactionPaymentDiscountOrFee(Integer id, Integer paymentTypeId, Double discountOrFee, String description, String receiptName, boolean active) {
		super(id);
		this.paymentTypeId = paymentTypeId;
		this.discountOrFee = discountOrFee;
		this.description = description;
		this.receiptName = receiptName;
		this.active = active;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// Mode 2 binds only the id, through setIdToPreparedSet. Any other mode binds the five
		// columns at positions 1 to 5 in getQueryBuilder order, which puts the id at position 6,
		// so a new column must be added in both methods in the same order.
		if (updateOrInsert!=2){
			Utils.psSetParam(ps, i++, this.paymentTypeId);
			Utils.psSetParam(ps, i++, this.discountOrFee);
			Utils.psSetParam(ps, i++, this.description);
			Utils.psSetParam(ps, i++, this.receiptName);
			Utils.psSetParam(ps, i++, this.active); 
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("transactionpaymentdiscountorfee");
		qb.addColumn("paymentTypeId");
		qb.addColumn("discountOrFee");
		qb.addColumn("description");
		qb.addColumn("receiptName");
		qb.addColumn("active");
		// The id is the where column, which matches the last parameter that getPreparedStatement
		// binds.
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();
		// MDI_BASIC yields one value for each column built in getMetaData: the object itself for
		// the hidden id column, the payment type looked up by its id, and the raw rate.
		// MDI_BASIC_TO_STRING_ONLY yields only the object, and any other index yields an empty
		// vector.
		if (metaDataIndex==MDI_BASIC){
			v.addElement(this);
			v.addElement(SMoKEMetaData.getPaymentTypes().get(paymentTypeId));
			v.addElement(discountOrFee);
		} else if (metaDataIndex==MDI_BASIC_TO_STRING_ONLY){
			v.addElement(this);
		}
		return v;
	}
	
	@Override
	public String toString(){
		return String.valueOf(id);
	}
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	static public HBTableMetaData getMetaData (HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn ("<html><center>&nbsp;<br>Id</html>", TransactionPaymentDiscountOrFee.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn ("<html><center>Payment<br>Type</html>", Integer.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn ("<html><center>Discount<br> or Fee</html>", Double.class, 3, 2, 50);
		

		data.addColumn(tc0);
		data.addColumn (tc1);
		data.addColumn (tc2);
		tc0.setHidden();
		// Column 0 carries the row object itself, as getV supplies it, and stays hidden, so only
		// the payment type and the rate are visible.
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static TransactionPaymentDiscountOrFee createFromResultSet(ResultSet rs) throws SQLException{
		int id = rs.getInt("id");
		// If these helpers return null for an SQL NULL, the constructor's unboxing of
		// discountOrFee and active throws NullPointerException, so both columns need values.
		Integer paymentTypeId = Utils.resultSetGetInteger(rs, "paymentTypeId");
		Double discountOrFee = Utils.resultSetGetDouble(rs, "discountOrFee");
		String description = Utils.resultSetGetString(rs, "description");
		String receiptName = Utils.resultSetGetString(rs, "receiptName");
		Boolean active = Utils.resultSetGetBoolean(rs, "active");
		
		return new TransactionPaymentDiscountOrFee(id, paymentTypeId, discountOrFee, description, receiptName, active);
	}

	public Integer getPaymentTypeId() {
		return paymentTypeId;
	}

	public void setPaymentTypeId(Integer paymentTypeId) {
		this.paymentTypeId = paymentTypeId;
	}

	public double getDiscountOrFee() {
		return discountOrFee;
	}

	public void setDiscountOrFee(double discountOrFee) {
		this.discountOrFee = discountOrFee;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReceiptName() {
		return receiptName;
	}

	public void setReceiptName(String receiptName) {
		this.receiptName = receiptName;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	public String getDisplay(){
		// Joins the payment type name and the rate, formatted as a percentage, with an HTML line
		// break.
		return SMoKEMetaData.getPaymentTypes().get(paymentTypeId) + "<br>" + Utils.formatPercentage(4,discountOrFee);
	}
	/**
	 * The map starts empty rather than null, so getDiscountsOrFees(false) returns it empty until
	 * some call passes reload true. The callers below treat its keys as payment type ids.
	 */
	private static HashMap<Integer,TransactionPaymentDiscountOrFee> discountsOrFees = new HashMap<>();
	
	public static HashMap<Integer,TransactionPaymentDiscountOrFee> getDiscountsOrFees(boolean reload){
		// Each reload replaces the whole map with a fresh database read; a map handed out earlier
		// is not updated.
		if (discountsOrFees==null || reload){
			discountsOrFees = SmokeUtils.getDB().transactionPaymentDiscountOrFee(true);
		}
		return discountsOrFees;
	}
	
	public static HashMap<Integer, String> getAvailablePaymentTypesToAdd(){
		HashMap<Integer,TransactionPaymentDiscountOrFee> used =	getDiscountsOrFees(true);
		HashMap<Integer, String> paymentsAllowed = new HashMap<>();
		// Builds a fixed candidate list of thirteen named payment types, keyed by the ids
		// SMoKEMetaData maps their names to. The loop below removes every key already in the
		// reloaded cache, which leaves the types that have no discount or fee row yet.
		paymentsAllowed.put(SMoKEMetaData.getPaymentTypeIDs().get("Cash"),"Cash");
		paymentsAllowed.put(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"),"Credit Card [Retail]");
		paymentsAllowed.put(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [CNP]"),"Credit Card [CNP]");
		paymentsAllowed.put(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card On File [Retail]"),"Credit Card On File [Retail]");
		paymentsAllowed.put(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card On File [CNP]"),"Credit Card On File [CNP]");
		paymentsAllowed.put(SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"),"Gift Card");
		paymentsAllowed.put(SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"),"Virtual Gift Card");
		paymentsAllowed.put(SMoKEMetaData.getPaymentTypeIDs().get("Swipe Simple"),"Swipe Simple");
		paymentsAllowed.put(SMoKEMetaData.getPaymentTypeIDs().get("Check"),"Check");
		paymentsAllowed.put(SMoKEMetaData.getPaymentTypeIDs().get("PayPal"),"PayPal");
		paymentsAllowed.put(SMoKEMetaData.getPaymentTypeIDs().get("Venmo"),"Venmo");
		paymentsAllowed.put(SMoKEMetaData.getPaymentTypeIDs().get("Cash App"),"Cash App");
		paymentsAllowed.put(SMoKEMetaData.getPaymentTypeIDs().get("Other"),"Other");
		for (Integer i : used.keySet()){
			paymentsAllowed.remove(i);
		}
		return paymentsAllowed;
	}

	public static TransactionPaymentDiscountOrFee getDiscountOrFee(Integer paymentType) {
		TransactionPaymentDiscountOrFee tpdf = null;
		// A null type returns null without touching the database. Otherwise each call reloads the
		// whole cache before the lookup, and a type with no row also gives null.
		if (paymentType!=null){
			HashMap<Integer,TransactionPaymentDiscountOrFee> tpdfs = getDiscountsOrFees(true);
			tpdf = tpdfs.get(paymentType);
		}
		return tpdf;
	}
	
	public boolean isValid(){
		// An entry counts only when it is active and its rate is non-zero: an active row with rate
		// 0.0 is not valid, and neither is an inactive row with 2.5.
		return active && discountOrFee!=0.0d;
	}
}
