/*
 * Models one row of the trace table, which records a sale an employee has started, along with its
 * optional tab and transaction ids, its closed and flagged states and its total. Building a Trace
 * from a user id saves it at once, and on a fresh insert the overridden updateOrInsert also writes
 * a transaction-started TraceLog entry. The static insertLog overloads all funnel into one method,
 * which can create a Trace on demand before writing a TraceLog. The getQueryBuilder column order
 * must match the getPreparedStatement bind order, and getV must match the column order in
 * getMetaData.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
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

import org.joda.time.DateTime;

public class Trace extends HBObjectDB {
	
	// Basic MetaDataIndex
	public static final int MDI_BASIC = Trace.class.hashCode();
	@Override public int getBasicMetaDataIndex() { return MDI_BASIC; }
	
	/**
	 * Defaults to the moment of construction; the database constructor overwrites it with the
	 * stored timestamp.
	 */
	private DateTime dateTime = new DateTime();
	private Integer userId = null;
	private Integer tabId = null;
	private Integer transactionId = null;
	private boolean closed = false;
	private boolean flagged = false;
	private Double total = null;
	
	/**
	 * Starts with a null id and persists itself immediately, so insertLog can read getId()
	 * straight after construction.
	 */
	public Trace(Integer userId) {
		super(null);
		this.userId = userId;
		// userId is assigned before this call, so both the saved row and the TraceLog entry
		// written in updateOrInsert carry it.
		this.updateOrInsert(SmokeUtils.getDB());
	}
	
	// From DB
	public Trace(Integer id, DateTime dateTime, Integer userId, Integer tabId, Integer transactionId, boolean closed, boolean flagged, Double total) {
		super(id);
		this.dateTime = dateTime;
		this.userId = userId;
		this.tabId = tabId;
		this.transactionId = transactionId;
		this.closed = closed;
		this.flagged = flagged;
		this.total = total;
	}
	
	@Override
	public String toString() {
		// Only the id is shown because getV puts this object itself in the first table cell, and
		// that column is marked as an object column.
		return String.valueOf(this.id);
	}

	// Custom Methods: OPTIONAL
	public DateTime getDateTime() { return this.dateTime; }
	public Integer getUser() { return this.userId; }
	public Integer getTabId() { return this.tabId; }
	@Override public Integer getTransactionId() { return this.transactionId; }
	public boolean isClosed() { return this.closed; }
	public void flag(boolean flagged) { this.flagged = flagged; }
	public boolean isFlagged() { return this.flagged; }

	// Get Database Stuff
	@Override
	public Vector<Object> getV(int vectorToGet) {
		// Any index other than MDI_BASIC yields an empty row. The eight elements follow the column
		// order built in getMetaData.
		Vector<Object> row = new Vector<Object>();
		if (vectorToGet == MDI_BASIC) {
			row.addElement(this);
			row.addElement(this.dateTime);
			row.addElement(SMoKEMetaData.getUserById(this.userId));
			if (this.tabId != null) { row.addElement(this.tabId); } 
			else { row.addElement(null); }
			if (this.transactionId != null) { row.addElement(this.transactionId); } 
			else { row.addElement(null); }
			// Flags are wrapped in HBBoolean to match the class declared for the closed and
			// flagged columns.
			row.addElement(new HBBoolean(this.closed));
			row.addElement(new HBBoolean(this.flagged));
			row.addElement(this.total);
		}
		return row;
	}
	
	// NewQueryBuilder: REQUIRED
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = this.buildPreparedStatement(db, updateOrInsert);
		// JDBC parameters are 1-based. In normal modes the seven fields take 1 to 7 and the id
		// takes 8; in mode 2 the id takes 1.
		int index = 1;
		// Mode 2 binds only the id
		if (updateOrInsert != 2) {
			Utils.psSetParamAsTimestamp(ps, index++, this.dateTime);
			Utils.psSetParam(ps, index++, this.userId);
			Utils.psSetParam(ps, index++, this.tabId);
			Utils.psSetParam(ps, index++, this.transactionId);
			Utils.psSetParam(ps, index++, this.closed);
			Utils.psSetParam(ps, index++, this.flagged);
			Utils.psSetParam(ps, index++, this.total);
		}
		super.setIdToPreparedSet(ps, index++, updateOrInsert); // <<< ALWAYS In order
		return ps;
	}
	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Columns are listed in the same order the fields are bound, and the userId field is
		// written to the employeeId column.
		QueryBuilderNew qb = new QueryBuilderNew("trace");
		qb.addColumn("timestamp");
		qb.addColumn("employeeId");
		qb.addColumn("tabId");
		qb.addColumn("transactionId");
		qb.addColumn("closed");
		qb.addColumn("flagged");
		qb.addColumn("total");
		qb.setWhereColumn("id"); // <<< ALWAYS LAST
		return qb;
	}
	
	/////////////////////////
	// UPDATE OR INSERT OVERRIDE (extra step on insert only)
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		// For example, new Trace(5) inserts a row, the result reports it as new, and a
		// transaction-started log is written for the new id and user 5. Later saves of the same
		// trace write no such log.
		HBResults hbr = super.updateOrInsert(db);
		if (hbr.isNew()) { // Create a new trace log 
			Integer traceId = hbr.getId();
			TraceLog.createTransactionStarted(traceId, this.getUser());
		}
		return hbr;
	}
	
	
	// CUSTOM: Static Methods
	public static HBTableMetaData getMetaData(HBUser currentUser, CallbackHBTable callback, int metaDataIndex) {
		// Callers must handle null, which is returned for any metadata index other than MDI_BASIC.
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(currentUser, callback, MDI_BASIC);
			HBTableColumn idColumn = new HBTableColumn("<html>ID<br>&nbsp;</html>", Transaction.class, null, 0, 40);
			HBTableColumn timestampColumn = new HBTableColumn("Timestamp", DateTime.class, 70, 0, 150);
			HBTableColumn employeeColumn = new HBTableColumn("<html><center>Employee who<br>Started Trans</html>", String.class, null, 2, 200);
			HBTableColumn tabIdColumn = new HBTableColumn("<html><center>Tab<br>Id</html>", Integer.class, null, 0, 40);
			HBTableColumn transactionIdColumn = new HBTableColumn("<html><center>Transaction<br>Id</html>", Integer.class, null, 0, 40);
			HBTableColumn closedColumn = new HBTableColumn("<html><center>Closed<br>Properly", HBBoolean.class, null, 0, 40);
			HBTableColumn flaggedColumn = new HBTableColumn("Flagged", HBBoolean.class, null, 0, 40);
			HBTableColumn totalColumn = new HBTableColumn("Total", Double.class, 0, 4, 40);
			idColumn.setAsObjectColumn();
			data.setFontSize(12);
			data.addColumn(idColumn);
			data.addColumn(timestampColumn);
			data.addColumn(employeeColumn);
			data.addColumn(tabIdColumn);
			data.addColumn(transactionIdColumn);
			data.addColumn(closedColumn);
			data.addColumn(flaggedColumn);
			data.addColumn(totalColumn);
			data.setSelectionModeSingle();
			data.setSetAutoCreateRowSorter(true);
			return data;
		}
		return null;
	}
	
	// Trace Log
	public static Integer insertLog(Integer traceId, int code, int employeeId, Double transactionTotal, String details) {
		// Each shorter overload fills the fields it lacks with null and delegates to the full
		// version.
		return insertLog(traceId, code, employeeId, null, null, null, null, null, null, null, null, transactionTotal, details);
	}
	public static Integer insertLog(Integer traceId, int code, int employeeId, String description, Double transactionTotal, String details) {
		return insertLog(traceId, code, employeeId, null, null, description, null, null, null, null, null, transactionTotal, details);
	}
	/**
	 * item must be non-null because its getters are dereferenced to fill the line-item fields.
	 */
	public static Integer insertLog(Integer traceId, int code, int employeeId, Integer lineItemNumber, TransactionItem item, Double transactionTotal, String details) {
		return insertLog(traceId, code, employeeId, lineItemNumber, item.getItemId(), item.getItemName(), item.getQuantity(), item.getDiscountType(), 
				item.getDiscountDollars(), item.getDiscountPercentage(), item.getTotalWithTax(), transactionTotal, details);
	}
	public static Integer insertLog(Integer traceId, int code, Integer employeeId, Integer lineItemNumber, Integer itemId, String description, 
			Integer quantity, String discountType, Double discountDollars, Double discountPercentage, Double lineItemTotal, Double transactionTotal, String details) {
		// For example, code CODE_ITEM_ADDED with a null traceId and employee 7 inserts new
		// Trace(7), which also logs transaction-started, then logs the item under the new id and
		// returns it. Any other code with a null traceId writes nothing and returns null.
		if (code == TraceLog.CODE_ITEM_ADDED && traceId == null) {
			Trace trace = new Trace(employeeId);
			traceId = trace.getId();
		}
		if (traceId != null) {
			TraceLog.create(traceId, code, employeeId, lineItemNumber, itemId, description, quantity, discountType, discountDollars, discountPercentage, lineItemTotal, transactionTotal, details);
		} return traceId;
	}
	
	// ResultSet Methods:
	public static Trace createFromResultSet(ResultSet rs) throws SQLException {
		// Expects the result set to expose table-qualified labels trace.id and user.id, as a join
		// would give. getInt turns a null id into 0.
		int traceid = rs.getInt("trace.id");
		DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "timestamp");
		Integer userId = Utils.resultSetGetInteger(rs, "user.id");
		Integer tabId = Utils.resultSetGetInteger(rs, "tabId");
		Integer transactionId = Utils.resultSetGetInteger(rs, "transactionId");
		Boolean closed = Utils.resultSetGetBooleanFalseIfNull(rs, "closed");
		// The defaults differ on purpose: a null closed value reads as false, while a null flagged
		// value reads as true.
		Boolean flagged = Utils.resultSetGetBooleanTrueIfNull(rs, "flagged");
		Double total = Utils.resultSetGetDouble(rs, "total");
		return new Trace(traceid, dateTime, userId, tabId, transactionId, closed, flagged, total);
	}

	// Get Total
	public Double getTotal() {
		// May be null when no total was stored or set.
		return total;
	}

	
	
}
