/*
 * Holds one payment line of a settled batch and saves it to hbPaymentBatchEntry through the
 * HBObjectDB update/insert machinery. An import builds an entry with the short constructor, sets
 * its fields and amounts, and saves it with saveAndExtract. That call reports how much the line
 * received. createPayment then books the entry as a store payment and stores that payment's id
 * back on the entry. setDeclined reverses this: it deletes the linked payment and lowers the batch
 * totals. getV, getMetaData, getPreparedStatement and getQueryBuilder each list the columns in a
 * fixed order, and these orders must stay in step with one another.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/**
 * One payment of a settled batch report (a row of hbPaymentBatchEntry in the global database):
 * who paid, the amount received and, once matched, the store payment it was booked as.
 */
public class HBPaymentBatchEntry extends HBObjectDB {

	/**
	 * Taken from the class object's hash code, so the value is the same for every entry within one
	 * run; getBasicMetaDataIndex returns it for table metadata lookups.
	 */
	public static final int MDI_BASIC = HBPaymentBatchEntry.class.hashCode();

	/**
	 * The kinds of payer the report names after the email address.
	 */
	public static final String[] TYPES = { "Unknown", "Customer" };

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private Integer hbPaymentBatchId = null;
	private DateTime dateSettled = null;
	private String name = null;
	private String email = null;
	private String orderNumber = null;
	private String status = null;
	private int type = 0;
	private Double amount = null;
	private Double paymentAmount = null;
	private Integer hbPaymentId = null;

	/**
	 * Starts an entry with no id. The name is stripped of surrounding whitespace, and a null name
	 * stays null. Type starts at 0 and amounts stay null until setAmount.
	 */
	public HBPaymentBatchEntry(DateTime dateSettled, String name, Integer hbPaymentBatchId) {
		super(null);
		this.dateSettled = dateSettled;
		this.name = name == null ? null : name.strip();
		this.hbPaymentBatchId = hbPaymentBatchId;
	}

	/**
	 * Used when reading a saved row; the name is kept exactly as stored.
	 */
	public HBPaymentBatchEntry(Integer id, Integer hbPaymentBatchId, DateTime dateSettled, String name, String email, String orderNumber, String status,
			int type, Double amount, Double paymentAmount, Integer hbPaymentId) {
		super(id);
		this.hbPaymentBatchId = hbPaymentBatchId;
		this.dateSettled = dateSettled;
		this.name = name;
		this.email = email;
		this.orderNumber = orderNumber;
		this.status = status;
		this.type = type;
		this.amount = amount;
		this.paymentAmount = paymentAmount;
		this.hbPaymentId = hbPaymentId;
	}

	public Integer getHbPaymentBatchId() {
		return hbPaymentBatchId;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public String getEmail() {
		return email == null ? "" : email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The amount booked against the store: what was received, less the card fee for a credit
	 * batch.
	 */
	public Double getAmount() {
		return amount;
	}

	/**
	 * The amount received, as the report lists it.
	 */
	public Double getPaymentAmount() {
		return paymentAmount;
	}

	/**
	 * Sets the amount received; for a credit batch the booked amount is that less the card fee,
	 * e.g. 103.00 received books -100.00: payments are booked negative (see DialogPaymentEdit),
	 * which is also what HBPaymentBatch.match compares payment totals with.
	 */
	public void setAmount(boolean credit, double amountReceived) {
		this.paymentAmount = amountReceived;
		if (credit) {
			// Divides out the fee factor, rounds, then negates, so the booked amount is always the
			// negative of a value no larger than what was received.
			this.amount = -Utils.round(amountReceived / (1 + HBPaymentBatch.CC_FEE));
		} else {
			// Without the card fee, the received amount is booked as it is with its sign flipped,
			// e.g. 50.00 received books -50.00.
			this.amount = -amountReceived;
		}
	}

	public Integer getHbPaymentId() {
		return hbPaymentId;
	}

	public void setHbPaymentId(Integer hbPaymentId) {
		this.hbPaymentId = hbPaymentId;
	}

	private boolean isReceived() {
		// Prefix match, so a status that starts with either marker counts as received; a null
		// status never does.
		return status != null && (status.startsWith(HBPaymentBatch.LINE_ACCEPTED) || status.startsWith(HBPaymentBatch.LINE_APPROVED));
	}

	/**
	 * Saves the entry and returns the amount it received (key, 0 unless accepted or approved)
	 * with a line describing it for the import summary (value).
	 */
	public KeyValuePair saveAndExtract(DatabaseAccessGlobal dbG) {
		// The entry is saved first, whatever its status, so a line that received nothing is still
		// stored.
		updateOrInsert(dbG);
		double received = 0;
		if (isReceived() && paymentAmount != null) {
			received = paymentAmount;
		}
		// Each line ends in <br> so the lines can be joined straight into an HTML summary; a
		// missing amount reads NO AMOUNT.
		String line = getName() + " | " + getEmail() + " | Order: " + orderNumber + " | " + status + " | "
				+ (paymentAmount == null ? "NO AMOUNT" : Constants.CURRENCY.format(paymentAmount)) + "<br>";
		return new KeyValuePair(Double.valueOf(received), line);
	}

	/**
	 * Books the entry as a payment of the store and links it to that payment.
	 */
	public void createPayment(DatabaseAccessGlobal dbG, Integer storeId, Integer paymentType, String statusForNotes) {
		String notes = "Batch " + hbPaymentBatchId + " | Order Number: " + orderNumber + " | " + statusForNotes;
		// The payment is built with no id and carries the entry's booked amount, which is
		// negative, and its settle date.
		HBPayment p = new HBPayment(null, paymentType, storeId, HBInvoice.convertLocalDate(dateSettled), "Payment", amount, notes, null);
		HBResults results = p.updateOrInsert(dbG);
		// If saving the payment gives back no id, the entry stays unlinked and is not saved again.
		if (results != null && results.getId() != null) {
			this.hbPaymentId = results.getId();
			// Saves the entry a second time, this time with the new payment id.
			updateOrInsert(dbG);
		}
	}

	/**
	 * Marks the entry declined after the user confirms: the store payment it was booked as is
	 * removed and the batch amounts are lowered by what the entry had received. Returns the batch.
	 */
	public HBPaymentBatch setDeclined(HBUser user, HBPaymentBatch batch) {
		String q = "Mark the " + (paymentAmount == null ? "" : Constants.CURRENCY.format(paymentAmount) + " ") + "payment from " + getName()
				+ " as declined?<br><br>The store payment it was booked as is removed.";
		// If the user answers no, nothing is changed or saved and the batch is returned as it was.
		if (Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "Declined?", q)) {
			DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
			if (hbPaymentId != null) {
				HBPayment p = dbG.hbPaymentGetById(hbPaymentId);
				if (p != null) {
					p.delete(dbG);
				}
				hbPaymentId = null;
			}
			// Read before the status is overwritten, because afterwards isReceived would test the
			// declined status instead.
			boolean wasReceived = isReceived();
			status = HBPaymentBatch.LINE_DECLINED;
			updateOrInsert(dbG);
			// The batch is lowered only if the entry had counted as received, so declining a line
			// that never received anything leaves the batch totals alone.
			if (wasReceived && paymentAmount != null) {
				batch.adjustForDecline(dbG, paymentAmount);
			}
			LOGGER.info("Batch entry " + id + " marked declined by " + user);
		}
		return batch;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public boolean makeBackgroundRed() {
		// Rows not yet linked to a store payment are shown red.
		return hbPaymentId == null;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// Values follow the column order of getMetaData: the entry itself for Name, then email,
		// order number, status, amount received, amount booked and payment id.
		v.addElement(this);
		v.addElement(email);
		v.addElement(orderNumber);
		v.addElement(status);
		v.addElement(paymentAmount);
		v.addElement(amount);
		v.addElement(hbPaymentId);
		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("Name", HBPaymentBatchEntry.class, null, Integer.valueOf(0), Integer.valueOf(150));
		HBTableColumn tc1 = new HBTableColumn("Email", String.class, null, Integer.valueOf(0), Integer.valueOf(150));
		HBTableColumn tc2 = new HBTableColumn("<html><center>Order<br>Number</html>", String.class, null, Integer.valueOf(0), Integer.valueOf(80));
		HBTableColumn tc3 = new HBTableColumn("Status", String.class, null, Integer.valueOf(0), Integer.valueOf(100));
		HBTableColumn tc4 = new HBTableColumn("<html><center>Amount<br>Received</html>", Double.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
		HBTableColumn tc5 = new HBTableColumn("<html><center>Amount<br>Booked</html>", Double.class, Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(70));
		HBTableColumn tc6 = new HBTableColumn("<html><center>Payment<br>Id</html>", Integer.class, null, Integer.valueOf(0), Integer.valueOf(60));
		// The Name column holds the entry object itself, filled from getV.
		tc0.setAsObjectColumn();
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// 2 is a delete, which only needs the id
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, hbPaymentBatchId);
			Utils.psSetParamAsTimestamp(ps, i++, dateSettled);
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, email);
			Utils.psSetParam(ps, i++, orderNumber);
			Utils.psSetParam(ps, i++, status);
			Utils.psSetParam(ps, i++, Integer.valueOf(type));
			Utils.psSetParam(ps, i++, amount);
			Utils.psSetParam(ps, i++, paymentAmount);
			Utils.psSetParam(ps, i++, hbPaymentId);
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("hbPaymentBatchEntry");
		qb.addColumn("hbPaymentBatchId");
		qb.addColumn("dateSettled");
		qb.addColumn("name");
		qb.addColumn("email");
		qb.addColumn("orderNumber");
		qb.addColumn("status");
		qb.addColumn("type");
		qb.addColumn("amount");
		qb.addColumn("paymentAmount");
		qb.addColumn("hbPaymentId");
		qb.addWhereColumn("id");
		return qb;
	}

	public static HBPaymentBatchEntry createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		Integer hbPaymentBatchId = Utils.resultSetGetInteger(rs, "hbPaymentBatchId");
		DateTime dateSettled = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateSettled");
		String name = Utils.resultSetGetString(rs, "name");
		String email = Utils.resultSetGetString(rs, "email");
		String orderNumber = Utils.resultSetGetString(rs, "orderNumber");
		String status = Utils.resultSetGetString(rs, "status");
		// A null type in the database reads as 0, the first entry of TYPES.
		int type = rs.getInt("type");
		Double amount = Utils.resultSetGetDouble(rs, "amount");
		Double paymentAmount = Utils.resultSetGetDouble(rs, "paymentAmount");
		Integer hbPaymentId = Utils.resultSetGetInteger(rs, "hbPaymentId");
		return new HBPaymentBatchEntry(id, hbPaymentBatchId, dateSettled, name, email, orderNumber, status, type, amount, paymentAmount, hbPaymentId);
	}
}
