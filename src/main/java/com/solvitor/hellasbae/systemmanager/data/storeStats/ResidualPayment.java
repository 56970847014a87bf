/*
 * Models one residual payment deposit, saved to the residPayment table and shown in a
 * single-selection Swing table. A payment can also be built from one input line: a line starting
 * with "MerchID" sets processor 1 and asks the user for the month, and any other line sets
 * processor 0 and has its reference number and month parsed from the text. Dates read back from
 * the database are moved forward one day. The row colour compares the amount with the total of the
 * residuals assigned to the payment, and it writes the tooltip text that getToolTip then returns.
 * delete unlinks the residuals, while clear removes them.
 */
package com.solvitor.hellasbae.systemmanager.data.storeStats;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ResidualPayment extends HBObjectDB {
	/*
	 * META DATA INDEXES
	 */
	public static final int MDI_BASIC = ResidualPayment.class.hashCode();
	/**
	 * This index produces a row with a single cell, the payment itself, shown as its id.
	 */
	public static final int MDI_BASIC_TO_STRING_ONLY = ResidualPayment.class.hashCode() + 1;

	/*
	 * VARIABLES
	 */
	private static final DateTimeFormatter DTF_RAW_USAEPAY = DateTimeFormat.forPattern("MMMM yyyy").withLocale(Locale.ENGLISH);
	private DateTime depositDate = null;
	private DateTime start = null;
	private DateTime end = null;
	private Double amount = null;
	/**
	 * When set, this date is shown in the Reference Date column; otherwise the deposit date is
	 * shown there.
	 */
	private DateTime referenceDateTime = null;
	private String referenceNumber = null;
	private Integer processorId = null;

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param depositDate
	 * @param start
	 * @param end
	 * @param amount
	 * @param referenceDateTime
	 * @param referenceNumber
	 * @param processorId
	 */
	public ResidualPayment(Integer id, DateTime depositDate, DateTime start, DateTime end, Double amount,
			DateTime referenceDateTime, String referenceNumber, Integer processorId) {
		super(id);
		this.depositDate = depositDate;
		this.start = start;
		this.end = end;
		this.amount = amount;
		this.referenceDateTime = referenceDateTime;
		this.referenceNumber = referenceNumber;
		this.processorId = processorId;
	}

	/**
	 * Builds a payment from a line of processor input
	 * 
	 * @param string
	 */
	public ResidualPayment(String string) {
		// Only the processor, period and reference number are filled from the line; amount and
		// dates other than the period stay null.
		super(null);

		if (string.startsWith("MerchID")) {
			/*
			 * MERCHID FILE: the period is asked from the user
			 */
			LOGGER.info(string);
			
			// The month and year picked in the dialog become the period, from the first to the
			// last day of that month; if the dialog gives back null, start and end stay null.
			processorId = 1;

			DialogSelectDateTime d = new DialogSelectDateTime((HBUser) SystemAccess.getSolvitorBAEUser(),
					"Residual Report Date<br>Month & Year Needed", new DateTime(), false, true, true, false);
			d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
			d.setVisible(true);
			DateTime residualReportDate = d.getDateTime();

			if (residualReportDate != null) {
				start = Utils.getFirstDateOfMonth(residualReportDate);
				end = Utils.getLastDayOfMonth(residualReportDate, true);
			}
		} else {
			/*
			 * USA EPAY
			 */

			LOGGER.info(string);

			// The text after the last "(" is read as the reference number, skipping one character,
			// and the text after the following ")" and one more character is read as a month and
			// year.
			processorId = 0;

			// For example, in "... (#12345) March 2024" the reference number is "12345" and "March
			// 2024" gives a period of March 2024; because lastIndexOf returns -1 when nothing is
			// found, refNumStart is never below 1, so the guard depends only on finding ")".
			int refNumStart = string.lastIndexOf("(") + 2;
			int refNumEnd = string.lastIndexOf(")");
			if (refNumEnd > -1 && refNumStart > -1) {
				this.referenceNumber = string.substring(refNumStart, refNumEnd);

				String dateString = string.substring(refNumEnd + 2).trim();
				// The text must be a full English month name and a four-digit year; anything else
				// makes Joda-Time throw IllegalArgumentException out of the constructor.
				LocalDate d = DTF_RAW_USAEPAY.parseLocalDate(dateString);
				start = Utils.getFirstDateOfMonth(d.toDateTimeAtStartOfDay());
				end = Utils.getLastDayOfMonth(d.toDateTimeAtStartOfDay(), true);
			}

		}
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// The binding order must match the column order in getQueryBuilder, with the id last for
		// the where column; when updateOrInsert is 2 only the id is bound.
		PreparedStatement ps = this.buildPreparedStatement(db, updateOrInsert);

		int i = 1;

		if (updateOrInsert != 2) {
			Utils.psSetParamAsDate(ps, i++, this.depositDate);
			Utils.psSetParamAsDate(ps, i++, this.start);
			Utils.psSetParamAsDate(ps, i++, this.end);
			Utils.psSetParam(ps, i++, this.amount);
			Utils.psSetParamAsDate(ps, i++, this.referenceDateTime);
			Utils.psSetParam(ps, i++, this.referenceNumber);
			Utils.psSetParam(ps, i++, this.processorId);
		}

		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("residPayment");
		qb.addColumn("depositDate");
		qb.addColumn("start");
		qb.addColumn("end");
		qb.addColumn("amount");
		qb.addColumn("referenceDateTime");
		qb.addColumn("referenceNumber");
		qb.addColumn("processorId");

		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		// The cells follow the columns from getMetaData: the payment (shown as its id), reference
		// date, period start, period end, amount, reference number and processor name.
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			if (referenceDateTime == null)
				v.addElement(this.depositDate);
			else
				v.addElement(this.referenceDateTime);
			v.addElement(this.start);
			v.addElement(this.end);
			v.addElement(this.amount);
			v.addElement(this.referenceNumber);
			// The processor id is used directly as the index into the gateway names.
			v.addElement(CreditCardProcessingConstants.GATEWAYS[this.processorId]);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}

		return v;
	}

	@Override
	public String toString() {
		// The id is the displayed text, so the first column shows the id of the payment object it
		// holds, and an unsaved payment shows "null".
		return String.valueOf(this.id);
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", ResidualPayment.class, null,
			Integer.valueOf(0), Integer.valueOf(30));
		HBTableColumn tc1 = new HBTableColumn("<html><center>Reference<br>Date</html>", DateTime.class,
			Integer.valueOf(67), Integer.valueOf(0), Integer.valueOf(100));
		HBTableColumn tcStart = new HBTableColumn("<html><center>Period<br>Start</html>", DateTime.class,
			Integer.valueOf(67), Integer.valueOf(0), Integer.valueOf(100));
		HBTableColumn tcEnd = new HBTableColumn("<html><center>Period<br>End</html>", DateTime.class,
			Integer.valueOf(67), Integer.valueOf(0), Integer.valueOf(100));
		HBTableColumn tc4 = new HBTableColumn("<html><center>Amount</html>", Double.class, Integer.valueOf(0),
			Integer.valueOf(4), Integer.valueOf(75));
		HBTableColumn tc5a = new HBTableColumn("<html><center>Ref Num</html>", String.class, null, Integer.valueOf(0),
			Integer.valueOf(100));
		HBTableColumn tc5b = new HBTableColumn("<html><center>Processor</html>", String.class, null, Integer.valueOf(0),
				Integer.valueOf(100));

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tcStart);
		data.addColumn(tcEnd);
		data.addColumn(tc4);
		data.addColumn(tc5a);
		data.addColumn(tc5b);

		// The Id column holds the payment object itself, matching the first cell from getV.
		tc0.setAsObjectColumn();
		data.setSortable();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	public static ResidualPayment createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		DateTime depositDate = Utils.resultSetGetDateTimeFromDate(rs, "depositDate");
		DateTime start = Utils.resultSetGetDateTimeFromDate(rs, "start");
		DateTime end = Utils.resultSetGetDateTimeFromDate(rs, "end");
		Double amount = Utils.resultSetGetDouble(rs, "amount");
		DateTime referenceDateTime = Utils.resultSetGetDateTimeFromDate(rs, "referenceDateTime");
		String referenceNumber = Utils.resultSetGetString(rs, "referenceNumber");
		Integer processorId = Utils.resultSetGetInteger(rs, "processorId");

		// Shift every loaded date forward by one day
		start = addADay(start);
		end = addADay(end);
		depositDate = addADay(depositDate);
		referenceDateTime = addADay(referenceDateTime);

		return new ResidualPayment(id, depositDate, start, end, amount, referenceDateTime, referenceNumber,
				processorId);
	}

	/**
	 * Add a day to the date, null stays null
	 */
	private static DateTime addADay(DateTime dt) {
		// Joda-Time DateTime is immutable, so plusDays returns a new value and the caller's date
		// is unchanged.
		if (dt != null) {
			dt = dt.plusDays(1);
		}
		return dt;
	}

	public DateTime getDepositDate() {
		return depositDate;
	}

	public void setDepositDate(DateTime depositDate) {
		this.depositDate = depositDate;
	}

	public DateTime getStart() {
		return start;
	}

	public void setStart(DateTime start) {
		this.start = start;
	}

	public DateTime getEnd() {
		return end;
	}

	public void setEnd(DateTime end) {
		this.end = end;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Integer getProcessorId() {
		return processorId;
	}

	public void setProcessorId(Integer processorId) {
		this.processorId = processorId;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public DateTime getReferenceDateTime() {
		return referenceDateTime;
	}

	public void setReferenceDateTime(DateTime referenceDateTime) {
		this.referenceDateTime = referenceDateTime;
	}

	/**
	 * CLEAR DELETING PAYMENT FROM RESIDUALS
	 */
	@Override
	public boolean delete(DatabaseAccessConnector db) {
		// Residuals that point at this payment first have that link set to null, so they are kept
		// but left unassigned, and only then is the payment row deleted.
		db.executeUpdateOrDelete("update resid set residualPaymentId = null where residualPaymentId = " + id);
		return super.delete(db);
	}

	/*
	 * TOTAL ASSIGNMENTS
	 */
	private Double totalAssigned = null;

	/**
	 * Gets total assigned residuals
	 */
	private Double getTotalAssigned() {
		// The total is fetched once and kept for this instance; a payment with no id counts as 0
		// without a database call.
		if (null == totalAssigned) {
			totalAssigned = 0d;
			if (id != null)
				totalAssigned = SmokeUtils.getDatabaseGlobal().residualPaymentGetTotal(id);
		}
		return totalAssigned;
	}

	/**
	 * Tooltip
	 */
	String tooltip = "";

	@Override
	public String getToolTip() {
		// The added text is whatever the last getBackgroundColor call built, so getBackgroundColor
		// must run before this returns any colour reasons.
		return super.getToolTip() + tooltip;
	}

	@Override
	public Color getBackgroundColor() {
		// For example, an amount of 500 with 480 assigned gives a diff of 20, under the 50 that is
		// ten percent, so yellow; with 499.50 assigned the diff is 0.50, so green.
		double totalAssigned = getTotalAssigned();

		Color c = null;
		tooltip = "";

		// A null amount is compared as 0, which makes the ten percent limit 0, so any assigned
		// total of 1 or more turns red.
		double amountForCompare = 0d;

		if (amount != null)
			amountForCompare = amount;

		double diff = Math.abs(totalAssigned - amountForCompare);
		double tenPercent = amountForCompare * 0.10d;

		/*
		 * PERFECT match within $1
		 */
		if (diff < 1d) {
			c = Constants.GREEN;
		}

		/*
		 * Not within a dollar, but with 10% => yellow
		 */
		else if (diff < tenPercent) {
			tooltip += "<br>YELLOW REASON: Missing Residuals. Uneven comparison of less than 10%. Diff = " + Constants.CURRENCY.format(Double.valueOf(diff)) + "<br>";
			c = Constants.YELLOW;
		}

		/***************
		 * NO sum of RESIDUAL OUTSIDE 10%
		 ***************/
		else {
			// Red also covers a zero or negative amount, since the ten percent limit is then not
			// above 0 and only a diff under 1 escapes it.
			tooltip += "<br>RED REASON: Missing Residuals. Uneven comparison of more than 10%. Diff = " + Constants.CURRENCY.format(Double.valueOf(diff)) + "<br>";
			c = Constants.RED;
		}

		/************
		 * IF THERE IS NO DEPOSIT DATE
		 ************/
		if (depositDate == null) {
			// A missing deposit date overrides whichever colour was chosen above, while the
			// tooltip keeps the earlier reason as well.
			tooltip += "<br>PURPLE REASON: Need deposit date!";
			c = Constants.PURPLE;
		}

		return c;
	}

	/**
	 * Deletes the residuals linked to this payment
	 */
	public void clear() {
		// Unlike delete, which only unlinks, this fetches the residuals for this payment id, with
		// the other three filters left null, and deletes each one through the global database.
		LinkedList<Residual> residuals = SmokeUtils.getDatabaseGlobal().residualGetForPaymentId(null, null, null, id);
		for (Residual r : residuals) {
			r.delete(SmokeUtils.getDatabaseGlobal());
		}
	}
}
