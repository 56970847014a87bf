/*
 * Represents a wholesale payment: a dated amount on a wholesale account, with a payment type, an
 * optional card account id, transaction and batch keys, and notes. It is stored in the
 * "wholesalepayment" table, and getPreparedStatement binds values in the same column order that
 * getQueryBuilder lists. A second constructor turns an order into a trade entry whose amount is
 * the negated order total. For table display it supplies row vectors and column metadata for two
 * layouts, one of which starts with an account column. The payment's invoice links are loaded once
 * and summed to decide whether the amount is fully allotted, and a row that is not fully allotted
 * is drawn with a red background.
 */
package com.solvitor.smoke.pos.data.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.VendorCompanyWholesaleAccountSuperClass;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class WholesalePayment extends HBObjectDB implements Comparable<WholesalePayment> {

	/**
	 * Both metadata indices come from the class hash code, and the second is one more than the
	 * first, so getV and getMetaData can tell the two layouts apart.
	 */
	public static final int MDI_BASIC = WholesalePayment.class.hashCode();
	public static final int MDI_BASIC_WITH_ACCOUNT = WholesalePayment.class.hashCode() + 1;

	/**
	 * The order constructor assigns this payment type, and getV then looks it up in the
	 * payment-type names like any other type.
	 */
	public static final int TYPE_TRADE = 500;

	private Integer wholesaleAccountId = null;
	private DateTime date = null;
	private Integer paymentType = null;
	private Integer creditCardAccountId = null;
	private String batchKey = null;
	private String tranKey = null;
	/**
	 * Sign convention used by balanceFullyAllotted: the payment balances when its links sum to the
	 * negation of this value.
	 */
	private Double amount = 0d;
	private String notes = null;

	/**
	 * The order constructor sets this directly; otherwise getWholesaleAccount loads it from
	 * wholesaleAccountId on first use.
	 */
	private VendorCompanyWholesaleAccountSuperClass companyOrWholesaleAccount = null;

	public WholesalePayment(Integer id, Integer wholesaleAccountId, DateTime date, Integer creditCardAccountId, String batchKey, String tranKey,
			Integer paymentType, Double amount, String notes) {
		super(id);
		this.wholesaleAccountId = wholesaleAccountId;
		this.date = date;
		this.creditCardAccountId = creditCardAccountId;
		this.batchKey = batchKey;
		this.tranKey = tranKey;
		this.paymentType = paymentType;
		this.amount = amount;
		this.notes = notes;
	}

	/**
	 * Reuses the order's id and stores the amount with the opposite sign, so an order total of
	 * 120.50 gives -120.5. The wholesale account id is left null, and the account comes from the
	 * argument.
	 */
	public WholesalePayment(OrderSuperClass o, VendorCompanyWholesaleAccountSuperClass companyOrWholesaleAccount) {
		super(o.getId());
		this.companyOrWholesaleAccount = companyOrWholesaleAccount;
		date = o.getDateToUseForCalculatingInventory();
		paymentType = TYPE_TRADE;
		amount = -1.0 * o.getTotal();
		notes = "Purchase Order #" + o.getId();
	}

	@Override
	public String toString() {
		// This text is what the object column shows, so date must be non-null whenever the row is
		// rendered.
		return Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(date.getMillis());
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getWholesaleAccountId() {
		return wholesaleAccountId;
	}

	public DateTime getDate() {
		return date;
	}

	public String getNotes() {
		return notes;
	}

	public Integer getPaymentType() {
		return paymentType;
	}

	public Double getAmount() {
		return amount;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {

		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		// Parameters are 1-based; after the eight fields below, i is 9, and it is 1 when only the
		// id is bound.
		int i = 1;

		// 2 = delete: only the id is bound
		if (updateOrInsert != 2) {
			// This order must match the addColumn order in getQueryBuilder; swapping two lines
			// here writes values into the wrong columns.
			Utils.psSetParam(ps, i++, wholesaleAccountId);
			Utils.psSetParamAsTimestamp(ps, i++, date);
			Utils.psSetParam(ps, i++, paymentType);
			Utils.psSetParam(ps, i++, amount);
			Utils.psSetParam(ps, i++, notes);
			Utils.psSetParam(ps, i++, creditCardAccountId);
			Utils.psSetParam(ps, i++, tranKey);
			Utils.psSetParam(ps, i++, batchKey);
		}

		// The id goes last because it fills the WHERE id placeholder, or takes the place of the
		// fields when only the id is bound.
		super.setIdToPreparedSet(ps, i, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {

		QueryBuilderNew qb = new QueryBuilderNew("wholesalepayment");

		qb.addColumn("wholesaleaccountid");
		qb.addColumn("date");
		qb.addColumn("paymenttype");
		qb.addColumn("amount");
		qb.addColumn("notes");
		qb.addColumn("creditCardAccountId");
		qb.addColumn("tranKey");
		qb.addColumn("batchKey");

		qb.setWhereColumn("id");

		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		// The account layout has five values and the basic layout four, one for each column that
		// getMetaData adds for the same index.
		if (MDI_BASIC_WITH_ACCOUNT == metaDataIndex) {
			// May query the database the first time, through getWholesaleAccount.
			v.addElement(getWholesaleAccount().getName());
		}

		// The payment itself fills the object column, which displays it through toString as its
		// date.
		v.addElement(this);
		// Turns the numeric payment type into its display name.
		v.addElement(SMoKEMetaData.getPaymentTypes().get(paymentType));
		v.addElement(amount);
		v.addElement(notes);
		return v;
	}

	public String getDisplayString1() {
		return getWholesaleAccount().getName() + " [" + getWholesaleAccount().getId() + "] ";
	}

	public String getDisplayString2() {
		return Utils.padLeft(12, Constants.CURRENCY.format(amount));
	}

	/**
	 * Caches the account on first call, so later calls skip the database. The cast expects the
	 * cached object to be a WholesaleAccount.
	 */
	private WholesaleAccount getWholesaleAccount() {
		if (companyOrWholesaleAccount == null) {
			companyOrWholesaleAccount = SmokeUtils.getDB().getWholesaleAccount(wholesaleAccountId);
		}
		return (WholesaleAccount) companyOrWholesaleAccount;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

		// Indices other than the two layouts of this class get no metadata.
		if (metaDataIndex != MDI_BASIC && metaDataIndex != MDI_BASIC_WITH_ACCOUNT) {
			return null;
		}

		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tAccount = new HBTableColumn("<html><center>Account</html>", String.class, null, 2,
				300);

		HBTableColumn t0 = new HBTableColumn("<html><center>Date & Time</html>", WholesalePayment.class, null, 2,
				75);
		HBTableColumn t1 = new HBTableColumn("<html><center>Payment Type</html>", String.class, null, 0,
				70);
		HBTableColumn t2 = new HBTableColumn("<html><center>Payment Amount</html>", Double.class, 0,
				4, 70);
		HBTableColumn t3 = new HBTableColumn("<html><center>Notes</html>", String.class, null, 2, 500);

		// Marks the date column as holding the WholesalePayment object that getV places there.
		t0.setAsObjectColumn();

		if (MDI_BASIC_WITH_ACCOUNT == metaDataIndex) {
			data.addColumn(tAccount);
		}

		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);
		data.addColumn(t3);

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	/**
	 * getLinks fills this cache once; nothing in this class clears it, so allotment totals reflect
	 * the links as first loaded.
	 */
	LinkedList<WholesalePaymentInvoice> wpis = null;

	@Override
	public boolean makeBackgroundRed() {
		return !balanceFullyAllotted();
	}

	/**
	 * Example: amount 100 with links of -60 and -40 sums to 0, so the payment is fully allotted
	 * and not shown red.
	 */
	public boolean balanceFullyAllotted() {
		double allotted = getAllotted();

		// The sum passes through Utils.round before the exact comparison with zero.
		return Utils.round(allotted + amount) == 0;
	}

	public Double getUnallotted() {
		// Unlike balanceFullyAllotted, this result is not rounded; amount 100 with links totalling
		// -60 gives 40.
		double unallotted = getAllotted() + amount;

		return unallotted;
	}

	public Double getAllotted() {
		LinkedList<WholesalePaymentInvoice> wpis = getLinks();
		double allotted = 0;
		for (WholesalePaymentInvoice wpi : wpis) {
			allotted += wpi.getAmount();
		}

		return Utils.round(allotted);
	}

	public LinkedList<WholesalePaymentInvoice> getLinks() {
		if (wpis == null) {
			// Loads the links filtered by this payment's id, which is passed as the second
			// argument.
			wpis = SmokeUtils.getDB().getInvoicePaymentLinks(null, getId(), null);
		}

		return wpis;
	}

	public static WholesalePayment createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		Integer wholesaleAccountId = Utils.resultSetGetInteger(rs, "wholesaleAccountId");
		DateTime date = Utils.resultSetGetDateTimeFromTimestamp(rs, "date");
		Integer paymentType = Utils.resultSetGetInteger(rs, "paymentType");
		Double amount = Utils.resultSetGetDouble(rs, "amount");
		String notes = Utils.resultSetGetString(rs, "notes");
		String tranKey = Utils.resultSetGetString(rs, "tranKey");
		String batchKey = Utils.resultSetGetString(rs, "batchKey");
		Integer creditCardAccountId = Utils.resultSetGetInteger(rs, "creditCardAccountId");

		// The constructor's argument order (card account, batch key, transaction key, type)
		// differs from the column order, so arguments are matched by name here.
		return new WholesalePayment(id, wholesaleAccountId, date, creditCardAccountId, batchKey, tranKey, paymentType, amount, notes);
	}

	public String getBatchKey() {
		return batchKey;
	}

	public String getTranKey() {
		return tranKey;
	}

	public Integer getCreditCardAccountId() {
		return creditCardAccountId;
	}

	@Override
	public int compareTo(WholesalePayment o) {
		// Orders payments by date alone, and both dates must be non-null.
		return date.compareTo(o.date);
	}
}
