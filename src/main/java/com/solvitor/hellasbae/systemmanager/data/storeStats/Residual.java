/*
 * Represents one monthly residual record for a card-processing account, stored in the resid table
 * and shown as a row in a sortable, multi-select Swing table. The row stores only an account id;
 * the linked ResidualAccount and Store are fetched lazily through the global database handle and
 * cached, and the store name, account number, processor and account type shown in the table all
 * come from that account. setTotalResidual derives myResidual and percentage from the total and
 * processed. getBackgroundColor flags rows that lack a payment, account or store, and rebuilds the
 * tooltip text that getToolTip appends.
 */
package com.solvitor.hellasbae.systemmanager.data.storeStats;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class Residual extends HBObjectDB {
	/**
	 * Both indexes come from the class object's hash code, so they are only compared to each
	 * other; the second, one higher, yields a row with just the object.
	 */
	public final static int MDI_BASIC, MDI_BASIC_TO_STRING_ONLY;
	static {
		MDI_BASIC = Residual.class.hashCode();
		MDI_BASIC_TO_STRING_ONLY = MDI_BASIC + 1;
	}

	private DateTime datetime = null;
	private Double processed = null;
	private Double hbProcessed = null;
	private Double totalResidual = null;
	private Double myResidual = null;
	private Double percentage = null;
	private String notes = null;
	private Integer residualPaymentId = null;
	private Integer accountId = null;

	/**
	 * Leaves the id and every field null; callers fill it through the setters.
	 */
	public Residual() {
		super(null);

	}

	public Residual(Integer id, DateTime datetime, Double processed, Double hbProcessed, Double totalResidual,
			Double myResidual, Double percentage, String notes, Integer residualPaymentId,
			Integer accountId) {
		super(id);
		this.datetime = datetime;
		this.processed = processed;
		this.hbProcessed = hbProcessed;
		this.totalResidual = totalResidual;
		this.myResidual = myResidual;
		this.percentage = percentage;
		this.notes = notes;
		this.residualPaymentId = residualPaymentId;
		this.accountId = accountId;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		// Binding mirrors getQueryBuilder: datetime (as a date) at 1 through accountId at 9, then
		// index 10 goes to setIdToPreparedSet for an update, while a delete passes index 1
		// straight there.
		int i = 1;
		// 2 = delete, which only needs the id
		if (updateOrInsert != 2) {
			Utils.psSetParamAsDate(ps, i++, datetime);
			Utils.psSetParam(ps, i++, processed);
			Utils.psSetParam(ps, i++, hbProcessed);
			Utils.psSetParam(ps, i++, totalResidual);
			Utils.psSetParam(ps, i++, myResidual);
			Utils.psSetParam(ps, i++, percentage);
			Utils.psSetParam(ps, i++, notes);
			Utils.psSetParam(ps, i++, residualPaymentId);
			Utils.psSetParam(ps, i++, accountId);
		}

		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("resid");
		qb.addColumn("datetime");
		qb.addColumn("processed");
		qb.addColumn("hbProcessed");
		qb.addColumn("totalResidual");
		qb.addColumn("myResidual");
		qb.addColumn("percentage");
		qb.addColumn("notes");
		qb.addColumn("residualPaymentId");
		qb.addColumn("accountId");
		qb.addWhereColumn("id");
		return qb;
	}

	/**
	 * Lazily filled caches for the linked store and account; they are not columns and
	 * getPreparedStatement does not write them.
	 */
	private Store store = null;
	private ResidualAccount account = null;

	/**
	 * Needs a non-null account, because its id is copied into accountId so that a later save
	 * writes the new link.
	 */
	public void setResidualAccount(ResidualAccount account) {
		this.account = account;
		accountId = account.getId();
	}

	public ResidualAccount getResidualAccount() {
		// A null lookup result is not kept, so each call for a missing account queries the
		// database again.
		if (account == null) {
			account = SmokeUtils.getDatabaseGlobal().residualAccountGet(accountId);
		}
		return account;
	}

	public Store getStore() {
		// The store is resolved through the account's store id; if the account or its store id is
		// missing the store stays null and the lookup repeats on the next call, while setStore
		// fills the cache directly.
		if (store == null) {
			ResidualAccount ra = getResidualAccount();
			if (ra != null && ra.getStoreId() != null) {
				store = SmokeUtils.getDatabaseGlobal().storeGetById(ra.getStoreId());
			}
		}
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	@Override
	public String toString() {
		// String.valueOf turns a null store name into the text null rather than throwing.
		return String.valueOf(getStoreName());
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		// Nine elements in the order of getMetaData's columns: the hidden object cell, month,
		// store name, account number, processor, type, processed, my residual and percentage.
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(datetime);
			v.addElement(getStoreName());
			v.addElement(getAccountNumber());
			// getProcessor() is used as an array index, so a missing account or processor id
			// leaves the processor cell empty.
			Integer processor = getProcessor();
			v.addElement(processor != null ? CreditCardProcessingConstants.GATEWAYS[processor] : null);
			v.addElement(getAccountTypeString());
			v.addElement(processed);
			v.addElement(myResidual);
			v.addElement(percentage);

		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}

		return v;
	}

	private String getAccountTypeString() {
		String at = null;
		// The account type id indexes CREDIT_CARD_ACCOUNT_TYPE_NAMES directly; a missing account
		// or type id gives a null cell.
		if (getAccountType() != null) {
			at = CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES[getAccountType()];
		}
		return at;
	}

	/**
	 * Falls back to the account number when there is no store or it has no name; getAccountNumber
	 * itself returns null when the account is missing.
	 */
	private String getStoreName() {
		String storeName = null;
		if (getStore() != null) {
			storeName = getStore().getName();
		}
		if (storeName == null) {
			return getAccountNumber();
		}
		return storeName;
	}

	private String getAccountNumber() {
		ResidualAccount ra = getResidualAccount();
		return ra != null ? ra.getAccountNumber() : null;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// Columns must stay aligned with the element order in getV; column 0 carries the Residual
		// itself and is hidden, and row sorting is turned on below.
		HBTableColumn tc0 = new HBTableColumn("<html><center>Residual<br>Id</html>", Residual.class, null, 0, 200);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Month</html>", DateTime.class, 67, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Store</html>", Store.class, null, 2, 200);
		HBTableColumn tc2a = new HBTableColumn("<html><center>Account<br>Number</html>", String.class, null, 2, 100);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Processor</html>", String.class, null, 0, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>Type</html>", String.class, null, 0, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>Processed</html>", Double.class, 0, 4, 50);
		HBTableColumn tc6 = new HBTableColumn("<html><center>Residual $</html>", Double.class, 0, 4, 50);
		HBTableColumn tc7 = new HBTableColumn("<html><center>Residual %</html>", Double.class, 4, 4, 50);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc2a);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		data.addColumn(tc7);

		tc0.setAsObjectColumn();
		tc0.setHidden();
		data.setFontSize(12);
		data.setSetAutoCreateRowSorter(true);

		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		return data;
	}

	public static Residual createFromResultSet(ResultSet rs) throws SQLException {
		// The id comes from getInt, which returns 0 for SQL NULL; the other columns are read
		// through Utils helpers in the order of the constructor's parameters.
		int id = rs.getInt("id");
		DateTime datetime = Utils.resultSetGetDateTimeFromDate(rs, "datetime");
		Double processed = Utils.resultSetGetDouble(rs, "processed");
		Double hbProcessed = Utils.resultSetGetDouble(rs, "hbProcessed");
		Double totalResidual = Utils.resultSetGetDouble(rs, "totalResidual");
		Double myResidual = Utils.resultSetGetDouble(rs, "myResidual");
		Double percentage = Utils.resultSetGetDouble(rs, "percentage");
		String notes = Utils.resultSetGetString(rs, "notes");
		Integer residualPaymentId = Utils.resultSetGetInteger(rs, "residualPaymentId");
		Integer accountId = Utils.resultSetGetInteger(rs, "accountId");

		return new Residual(id, datetime, processed, hbProcessed, totalResidual, myResidual, percentage, notes, residualPaymentId,
				accountId);
	}

	/**
	 * @return the datetime
	 */
	public DateTime getDatetime() {
		return datetime;
	}

	/**
	 * @param datetime the datetime to set
	 */
	public void setDatetime(DateTime datetime) {
		this.datetime = datetime;
	}

	public Integer getProcessor() {
		// Returns the linked account's processor id, or null when no account is found; getV uses
		// it as an index into GATEWAYS.
		Integer processorId = null;
		ResidualAccount ra = getResidualAccount();
		if (ra != null) {
			processorId = ra.getProcessorId();
		}
		return processorId;
	}

	/**
	 * @return the processed
	 */
	public Double getProcessed() {
		return processed;
	}

	/**
	 * @param processed the processed to set
	 */
	public void setProcessed(Double processed) {
		this.processed = processed;
	}

	/**
	 * @return the hbProcessed
	 */
	public Double getHbProcessed() {
		return hbProcessed;
	}

	/**
	 * @param hbProcessed the hbProcessed to set
	 */
	public void setHbProcessed(Double hbProcessed) {
		this.hbProcessed = hbProcessed;
	}

	/**
	 * @return the account type of the linked residual account
	 */
	public Integer getAccountType() {
		Integer accountType = null;
		ResidualAccount ra = getResidualAccount();
		if (ra != null) {
			accountType = ra.getAccountTypeId();
		}
		return accountType;
	}

	/**
	 * @return the totalResidual
	 */
	public Double getTotalResidual() {
		return totalResidual;
	}

	/**
	 * @param totalResidual the totalResidual to set
	 */
	public void setTotalResidual(Double totalResidual) {
		this.totalResidual = totalResidual;
		// Sets myResidual to half the total through Utils.round and, only when processed is
		// already set, recomputes percentage as myResidual / processed, or 0 when processed is
		// zero or negative. Example: a total of 100 and processed of 1000 give a half of 50 before
		// rounding and a percentage near 0.05. Set processed first or percentage keeps its old
		// value; a null total throws when it is unboxed for the division.
		myResidual = Utils.round(totalResidual / 2d);
		if (processed != null) {
			if (processed > 0d) {
				percentage = myResidual / processed;
			} else {
				percentage = 0d;
			}
		}
	}

	/**
	 * @return the myResidual
	 */
	public Double getMyResidual() {
		return myResidual;
	}

	/**
	 * @param myResidual the myResidual to set
	 */
	public void setMyResidual(Double myResidual) {
		this.myResidual = myResidual;
	}

	/**
	 * @return the percentage
	 */
	public Double getPercentage() {
		return percentage;
	}

	/**
	 * @param percentage the percentage to set
	 */
	public void setPercentage(Double percentage) {
		this.percentage = percentage;
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getKey() {
		// Returns the key that ResidualTotals.buildKey makes from the account, or the literal
		// UNKNOWN after logging an error when no account is found.
		ResidualAccount ra = getResidualAccount();
		if (ra == null) {
			LOGGER.error("RESIDUAL ACCOUNT IS NULL.");
			return "UNKNOWN";
		}
		return ResidualTotals.buildKey(ra);
	}

	/**
	 * @return the residualPaymentId
	 */
	public Integer getResidualPaymentId() {
		return residualPaymentId;
	}

	/**
	 * @param residualPaymentId the residualPaymentId to set
	 */
	public void setResidualPaymentId(Integer residualPaymentId) {
		this.residualPaymentId = residualPaymentId;
	}

	/**
	 * Rebuilt on every getBackgroundColor call and appended by getToolTip, so the tooltip shows
	 * the state as of the last colour request.
	 */
	private String tooltip = "";

	@Override
	public String getToolTip() {
		return super.getToolTip() + tooltip;
	}

	@Override
	public Color getBackgroundColor() {
		// Checks run in order and only the first problem is reported: no payment link, then no
		// account, then an account without a store; the colour is null when none applies, and the
		// payment id line is appended in every case.
		Color c = null;
		tooltip = "";
		if (residualPaymentId == null) {
			c = Constants.RED;
			tooltip += "<br><br>ERROR: Residual is not linked to a payment.";
		} else if (getResidualAccount() == null) {
			c = Constants.RED;
			tooltip += "<br><br>ERROR: Residual is not linked to a Residual Account.";
		} else if (getResidualAccount().getStoreId() == null) {
			c = Constants.RED;
			tooltip += "<br><br>ERROR: Residual Account is not linked to a Store.";
		}
		tooltip += "<br><br>Payment Id: " + residualPaymentId;
		return c;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public Integer getStoreId() {
		// Unlike getStore, returns only the account's store id without loading the store, and logs
		// an error with this residual's id when the account is missing.
		ResidualAccount ra = getResidualAccount();
		if (ra == null) {
			LOGGER.error("RESIDUAL ACCOUNT MISSING FOR RESIDUAL ID #" + id);
			return null;
		}
		return ra.getStoreId();
	}
}
