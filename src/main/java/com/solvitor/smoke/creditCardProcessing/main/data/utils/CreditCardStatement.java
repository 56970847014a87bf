/*
 * Keeps a card statement's figures beside the system's own totals for the same account and period,
 * saves and loads them through the base database object, and shows each statement as one row of a
 * twelve-column comparison table. getQueryBuilder fixes the column order that getPreparedStatement
 * binds in and createFromResultSet reads by name, so the three must change together. getV returns
 * the row values in the same order as the columns that getMetaData adds. A statement comes either
 * from a stored row or from the two-argument constructor, which leaves the statement dates,
 * figures and notes null for the setters to fill.
 */
package com.solvitor.smoke.creditCardProcessing.main.data.utils;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

/**
 * Persisted row of the creditcardstatement table that pairs figures from a card statement with the
 * SolvitorBAE revenue and transaction count for the same period.
 */
public class CreditCardStatement extends HBObjectDB {
	/**
	 * Class identity hash, valid only within one JVM run; getMetaData returns a layout only for
	 * this value.
	 */
	public static final int MDI_BASIC = CreditCardStatement.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * creditCardAccountId has no setter, so a statement stays tied to the account it was built
	 * with.
	 */
	private Integer creditCardAccountId = null;
	private Integer userIdRecorded = null;
	/**
	 * dateRecorded has no setter either; it is read from the stored row or set to the construction
	 * time.
	 */
	private DateTime dateRecorded = null;
	private DateTime dateStatement = null;
	private DateTime dateStart = null;
	private DateTime dateEnd = null;
	/**
	 * Figures are boxed types so that a value not yet entered can be held as null instead of zero.
	 */
	private Double statementRevenue = null;
	private Double statementFees = null;
	private Double statementFeePercentage = null;
	private Integer statementTransactionCount = null;
	private Double hbRevenue = null;
	private Integer hbTransactionCount = null;
	private String notes = null;

	public CreditCardStatement(Integer id, Integer creditCardAccountId,
			Integer userIdRecorded, DateTime dateRecorded,
			DateTime dateStatement, DateTime dateStart, DateTime dateEnd,
			Double statementRevenue, Double statementFees,
			Double statementFeePercentage, Integer statementTransactionCount,
			Double hbRevenue, Integer hbTransactionCount, String notes) {
		super(id);
		this.creditCardAccountId = creditCardAccountId;
		this.userIdRecorded = userIdRecorded;
		this.dateRecorded = dateRecorded;
		this.dateStatement = dateStatement;
		this.dateStart = dateStart;
		this.dateEnd = dateEnd;
		this.statementRevenue = statementRevenue;
		this.statementFees = statementFees;
		this.statementFeePercentage = statementFeePercentage;
		this.statementTransactionCount = statementTransactionCount;
		this.hbRevenue = hbRevenue;
		this.hbTransactionCount = hbTransactionCount;
		this.notes = notes;
	}

	/**
	 * Starts an unsaved record: id is null and dateRecorded is the current time, while every
	 * statement field stays null until set.
	 */
	public CreditCardStatement(Integer creditCardAccountId, Integer userIdRecorded) {
		super(null);
		this.creditCardAccountId = creditCardAccountId;
		this.userIdRecorded = userIdRecorded;
		this.dateRecorded = new DateTime();
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db,
			int updateOrInsert) throws SQLException {
		PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// Thirteen data parameters are bound in getQueryBuilder's column order; in mode 2 none are
		// bound and the id takes position 1, otherwise i is 14 when setIdToPreparedSet runs.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, creditCardAccountId);
			Utils.psSetParam(ps, i++, userIdRecorded);
			// dateRecorded is bound as a timestamp while the three statement dates are bound as
			// dates; createFromResultSet reads them back the same way, so both sides must change
			// together.
			Utils.psSetParamAsTimestamp(ps, i++, dateRecorded);
			Utils.psSetParamAsDate(ps, i++, dateStatement);
			Utils.psSetParamAsDate(ps, i++, dateStart);
			Utils.psSetParamAsDate(ps, i++, dateEnd);
			Utils.psSetParam(ps, i++, statementRevenue);
			Utils.psSetParam(ps, i++, statementFees);
			Utils.psSetParam(ps, i++, statementFeePercentage);
			Utils.psSetParam(ps, i++, statementTransactionCount);
			Utils.psSetParam(ps, i++, hbRevenue);
			Utils.psSetParam(ps, i++, hbTransactionCount);
			Utils.psSetParam(ps, i++, notes);
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilder getQueryBuilder() {
		QueryBuilder qb = new QueryBuilder("creditcardstatement");
		qb.addColumn("creditCardAccountId");
		qb.addColumn("userIdRecorded");
		qb.addColumn("dateRecorded");
		qb.addColumn("dateStatement");
		qb.addColumn("dateStart");
		qb.addColumn("dateEnd");
		qb.addColumn("statementRevenue");
		qb.addColumn("statementFees");
		qb.addColumn("statementFeePercentage");
		qb.addColumn("statementTransactionCount");
		qb.addColumn("hbRevenue");
		qb.addColumn("hbTransactionCount");
		qb.addColumn("notes");
		// id is left out of the data columns and serves only as the WHERE key, bound separately by
		// the base class.
		qb.setWhereColumn("id");
		return qb;
	}

	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The account column shows a name looked up from the id rather than the id itself,
		// matching the String type of column t0.
		v.addElement(CreditCardAccount.getName(creditCardAccountId));
		v.addElement(dateStatement);
		v.addElement(dateStart);
		v.addElement(dateEnd);
		// The SolvitorBAE count is placed before the statement count, and SolvitorBAE revenue before
		// statement revenue, so each pair sits side by side for comparison.
		v.addElement(hbTransactionCount);
		v.addElement(statementTransactionCount);
		v.addElement(hbRevenue);
		v.addElement(statementRevenue);
		v.addElement(statementFees);
		v.addElement(statementFeePercentage);
		v.addElement(dateRecorded);
		// The statement itself goes last to fill object column t11; its toString yields the
		// recording user, which fits that column's Recorded By heading.
		v.addElement(this);

		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user,
			CallbackHBTable callback, int metaDataIndex) {
		// Only the index from getBasicMetaDataIndex yields a layout; any other index returns null,
		// which callers have to handle.
		if (metaDataIndex == MDI_BASIC) { // Create
			HBTableMetaData data = new HBTableMetaData(user, callback,
					metaDataIndex);

			// Add Columns
			HBTableColumn t0 = new HBTableColumn(
					"<html><center>Credit<br>Card<br>Account</html>",
					String.class, null, SwingConstants.CENTER, 400);
			// The three statement date columns share the same settings; Date Recorded differs only
			// in its third argument and its width.
			HBTableColumn t1 = new HBTableColumn(
					"<html><center>&nbsp;<br>Statement<br>Date<br></html>",
					DateTime.class, 67, SwingConstants.CENTER, 200);
			HBTableColumn t2 = new HBTableColumn(
					"<html><center>Period<br>Start<br>Date</html>",
					DateTime.class, 67, SwingConstants.CENTER, 200);
			HBTableColumn t3 = new HBTableColumn(
					"<html><center>Period<br>End<br>Date</html>",
					DateTime.class, 67, SwingConstants.CENTER, 200);
			HBTableColumn t4 = new HBTableColumn(
					"<html><center>SolvitorBAE<br>Transaction<br>Count</html>",
					Integer.class, null, SwingConstants.CENTER, 200);
			HBTableColumn t5 = new HBTableColumn(
					"<html><center>Statement<br>Transaction<br>Count</html>",
					Integer.class, null, SwingConstants.CENTER, 200);
			// The four Double columns pass 4 where the other columns pass a SwingConstants value;
			// 4 equals SwingConstants.RIGHT. The fee percentage column differs from the other
			// three only in its third argument.
			HBTableColumn t6 = new HBTableColumn(
					"<html><center>HellasBAE<br>Revenue<br></html>",
					Double.class, 0, 4, 200);
			HBTableColumn t7 = new HBTableColumn(
					"<html><center>Statement<br>Revenue<br></html>",
					Double.class, 0, 4, 200);
			HBTableColumn t8 = new HBTableColumn(
					"<html><center>Statement<br>Fees<br></html>", Double.class,
					0, 4, 200);
			HBTableColumn t9 = new HBTableColumn(
					"<html><center>Statement<br>Fee<br>Percentage</html>",
					Double.class, 4, 4, 200);
			HBTableColumn t10 = new HBTableColumn(
					"<html><center>Date<br>Recorded<br></html>",
					DateTime.class, 70,
					SwingConstants.CENTER, 300);
			HBTableColumn t11 = new HBTableColumn(
					"<html><center>Statement<br>Recorded<br>By</html>",
					CreditCardStatement.class, null, SwingConstants.CENTER, 400);
			// t11 is the only object column; it holds the CreditCardStatement that getV appends
			// last.
			t11.setAsObjectColumn();

			// Add order sets the display order and must match getV element by element: account,
			// three dates, the two counts, the two revenues, fees, fee percentage, date recorded,
			// then the statement object.
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);
			data.addColumn(t8);
			data.addColumn(t9);
			data.addColumn(t10);
			data.addColumn(t11);

			// Set some formatting properties for this table
			data.setFontSize(12);
			// Single selection lets one statement at a time be picked from the table.
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		} else {
			return null;
		}
	}

	public Integer getUserIdRecorded() {
		return userIdRecorded;
	}

	public DateTime getDateRecorded() {
		return dateRecorded;
	}

	public DateTime getDateStatement() {
		return dateStatement;
	}

	public DateTime getDateStart() {
		return dateStart;
	}

	public DateTime getDateEnd() {
		return dateEnd;
	}

	public Double getStatementRevenue() {
		return statementRevenue;
	}

	public Double getStatementFees() {
		return statementFees;
	}

	public Double getStatementFeePercentage() {
		return statementFeePercentage;
	}

	public Integer getStatementTransactionCount() {
		return statementTransactionCount;
	}

	public Double getHbRevenue() {
		return hbRevenue;
	}

	public Integer getHbTransactionCount() {
		return hbTransactionCount;
	}

	public String getNotes() {
		return notes;
	}

	public void setUserIdRecorded(Integer userIdRecorded) {
		this.userIdRecorded = userIdRecorded;
	}
	
	public void setDateStatement(DateTime dateStatement) {
		this.dateStatement = dateStatement;
	}

	public void setDateStart(DateTime dateStart) {
		this.dateStart = dateStart;
	}

	public void setDateEnd(DateTime dateEnd) {
		this.dateEnd = dateEnd;
	}

	public void setStatementRevenue(Double statementRevenue) {
		this.statementRevenue = statementRevenue;
	}

	public void setStatementFees(Double statementFees) {
		this.statementFees = statementFees;
	}

	public void setStatementFeePercentage(Double statementFeePercentage) {
		this.statementFeePercentage = statementFeePercentage;
	}

	public void setStatementTransactionCount(Integer statementTransactionCount) {
		this.statementTransactionCount = statementTransactionCount;
	}

	public void setHbRevenue(Double hbRevenue) {
		this.hbRevenue = hbRevenue;
	}

	public void setHbTransactionCount(Integer hbTransactionCount) {
		this.hbTransactionCount = hbTransactionCount;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	@Override
	public String toString() {
		// Shows who recorded the statement by looking up userIdRecorded, so the text depends on
		// SMoKEMetaData knowing that user.
		return SMoKEMetaData.getUserById(userIdRecorded).toString();
	}
	
	/**
	 * Reads the column names getQueryBuilder writes, plus id, and mirrors getPreparedStatement's
	 * types: dateRecorded from a timestamp and the other three dates from date columns.
	 */
	public static CreditCardStatement createFromResultSet(ResultSet rs) throws SQLException {
		Integer id = Utils.resultSetGetInteger(rs, "id");
		Integer creditCardAccountId = Utils.resultSetGetInteger(rs, "creditCardAccountId");
		Integer userIdRecorded = Utils.resultSetGetInteger(rs, "userIdRecorded");
		DateTime dateRecorded = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateRecorded");
		DateTime dateStatement = Utils.resultSetGetDateTimeFromDate(rs, "dateStatement");
		DateTime dateStart = Utils.resultSetGetDateTimeFromDate(rs, "dateStart");
		DateTime dateEnd = Utils.resultSetGetDateTimeFromDate(rs, "dateEnd");
		Double statementRevenue = Utils.resultSetGetDouble(rs, "statementRevenue");
		Double statementFees = Utils.resultSetGetDouble(rs, "statementFees");
		Double statementFeePercentage = Utils.resultSetGetDouble(rs, "statementFeePercentage");
		Integer statementTransactionCount = Utils.resultSetGetInteger(rs, "statementTransactionCount");
		Double hbRevenue = Utils.resultSetGetDouble(rs, "hbRevenue");
		Integer hbTransactionCount = Utils.resultSetGetInteger(rs, "hbTransactionCount");
		String notes = Utils.resultSetGetString(rs, "notes");
		
		return new CreditCardStatement(	id, creditCardAccountId, userIdRecorded,
										dateRecorded, dateStatement, dateStart, dateEnd,
										statementRevenue, statementFees, statementFeePercentage,
										statementTransactionCount, hbRevenue, hbTransactionCount,
										notes);
	}
}
