/*
 * TraceLog keeps an audit row for one user action on a trace: an action code from the constant
 * table, the user, a time, and optional line-item, discount and total values. Rows come either
 * from a ResultSet or from the static factories, which stamp the current time and save at once.
 * getQueryBuilder fixes the column order that getPreparedStatement must bind in. getV and
 * getMetaData build a table row and its twelve matching columns. Saving a row that carries a
 * transaction total also pushes that total to its trace when the connector is a local database.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.joda.time.DateTime;

/**
 * TraceLog entries document user actions specific to a trace id.
 * 
 * Examples: Create a tab --> {create a tab: create a TraceLog} 
 * Adding item --> {adding item: get objects. increase quantity of item. update db (ok) ->
 *  create a TraceLog}
 */
public class TraceLog extends HBObjectDB {

	/**
	 * getMetaData builds columns only when given this exact index. It comes from the class
	 * object's hash code, so compare it only within the running program.
	 */
	public static final int MDI_BASIC = TraceLog.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	// Codes for different actions
	public static int 
		CODE_TRANSACTION_STARTED = 1,
		CODE_TRANSACTION_COMPLETED = 2,
		CODE_TRANSACTION_ATTEMPTED_TO_END_ILLEGALLY = 3,
		CODE_TRANSACTION_CANCELED = 4,
		CODE_TRANSACTION_STARTING_CLOSE = 5,
		CODE_TRANSACTION_NEW_TOTAL = 6,
		
		CODE_TAB_CREATED = 90,
		CODE_TAB_SAVED = 91,
		CODE_TAB_ACCESSED = 92,
		CODE_TAB_CLOSED = 93,
		CODE_TAB_CREATED_BY_SYSTEM = 94,
		CODE_TAB_CLOSED_ILLEGALLY = 95,
		
		CODE_ITEM_ADDED = 20,
		CODE_ITEM_REMOVED = 21,
		CODE_ITEM_QUANTITY_CHANGED = 22,
		CODE_ITEM_DISCOUNTED = 23,
		CODE_ITEM_DISCOUNTED_WITH_EMPLOYEE_POINTS = 24,
		
		CODE_PAYMENT_SELECTED = 200,
		CODE_PAYMENT_CURRENCY_CLICKED = 201,
		CODE_PAYMENT_AMOUNT_DUE = 202,
		CODE_PAYMENT_AMOUNT = 203,
		CODE_PAYMENT_CASH_TOTAL_GIVEN = 204,
		CODE_PAYMENT_CASH_CHANGE_EXPECTED = 205,
		CODE_PAYMENT_DETAILS = 206,
		
		CODE_ITEM_SAVING_TRANSACTION = 300,
		CODE_ITEM_SAVED_TRANSACTION = 301,
		
		CODE_ITEM_SAVING_TRANSACTION_LINE_ITEM = 310,
		CODE_ITEM_SAVED_TRANSACTION_LINE_ITEM = 311,
		
		CODE_ITEM_SAVING_TRANSACTION_PAYMENT = 320,
		CODE_ITEM_SAVED_TRANSACTION_PAYMENT = 321,
		CODE_ITEM_CHANGING_TRANSACTION_PAYMENT = 322;
	
	/**
	 * A code of 0 and a userId of -1 match none of the action codes or real users; the constructor
	 * overwrites both.
	 */
	private int code = 0;
	private Integer traceId = null;
	private int userId = -1;
	private DateTime timestamp = null;
	private Integer lineItemNumber = null, itemId = null;
	private String description = null;
	private Integer quantity = null;
	private String discountType = null;
	private Double discountDollars = null, discountPercentage = null;
	private Double lineItemTotal = null, transactionTotal = null;
	private String details = null;

	/**
	 * An id of null marks a row not yet saved; each static factory passes null so updateOrInsert
	 * inserts.
	 */
	public TraceLog(Integer id, Integer code, Integer traceId, DateTime timestamp, Integer userId,
			Integer lineItemNumber, Integer itemId,
			String description, Integer quantity, String discountType,
			Double discountDollars, Double discountPercentage,
			Double lineItemTotal, Double transactionTotal, String details) {
		super(id);
		this.traceId = traceId;
		// code and userId are Integer parameters stored in int fields, so a null for either throws
		// NullPointerException on unboxing.
		this.code = code;
		this.userId = userId;
		this.timestamp = timestamp;
		this.lineItemNumber = lineItemNumber;
		this.itemId = itemId;
		this.description = description;
		this.quantity = quantity;
		this.discountType = discountType;
		this.discountDollars = discountDollars;
		this.discountPercentage = discountPercentage;
		this.lineItemTotal = lineItemTotal;
		this.transactionTotal = transactionTotal;
		this.details = details;
	}
	
	public int getCode(){
		return this.code;
	}
	
	public int getEmployeeId(){
		return userId;
	}
	
	public DateTime getTimestamp(){
		return timestamp;
	}
	
	@Override
	public Integer getItemId(){
		return itemId;
	}
	
	public Integer getQuantity(){
		return this.quantity;
	}
	
	public String getDiscountType(){
		return this.discountType;
	}
	
	public Double getDiscountDollars(){
		return this.discountDollars;
	}
	
	public Double getDiscountPercentage(){
		return this.discountPercentage;
	}
	
	public String getDetails(){
		return details;
	}
	
	/**
	 * Fills the description lazily from the item's name when it is null or empty and itemId is
	 * positive. The name is kept in the field, so a later save writes it. getV reads the field
	 * directly and shows it only once it is filled.
	 */
	public String getDescription(){
		if((this.description == null || this.description.length() == 0) 
				&& this.itemId != null && itemId > 0){
			HBItem item = SmokeUtils.getDB().itemGetFromId(itemId);
			if(item != null){
				description = item.getName();
			}
		}
		return this.description;
	}

	@Override
	public String toString() {
		// The ID column holds the TraceLog object itself, so this id is the text that column
		// shows.
		return String.valueOf(id);
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db,
			int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if(updateOrInsert == 1){
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		else	if(updateOrInsert == 0){
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		
		// Binding order must match the column order in getQueryBuilder. The fourteen columns take
		// parameters 1 to 14.
		int i = 1;
		
		Utils.psSetParam(ps, i++, code);
		Utils.psSetParam(ps, i++, this.traceId);
		Utils.psSetParamAsTimestamp(ps, i++, this.timestamp);
		Utils.psSetParam(ps, i++, this.userId);
		Utils.psSetParam(ps, i++, this.lineItemNumber);
		Utils.psSetParam(ps, i++, itemId);
		Utils.psSetParam(ps, i++, description);
		Utils.psSetParam(ps, i++, quantity);
		Utils.psSetParam(ps, i++, discountType);
		Utils.psSetParam(ps, i++, discountDollars);
		Utils.psSetParam(ps, i++, discountPercentage);
		Utils.psSetParam(ps, i++, lineItemTotal);
		Utils.psSetParam(ps, i++, transactionTotal);
		Utils.psSetParam(ps, i++, this.details);
		// An update has one more parameter, the id at position 15, for the WHERE id clause set by
		// setWhereColumn.
		if(updateOrInsert == 1){
			Utils.psSetParam(ps, i++, getId());
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Column names here feed both the insert and update statements; adding or moving one means
		// changing getPreparedStatement in the same order.
		QueryBuilderNew qb = new QueryBuilderNew("tracelog");
		qb.addColumn("code");
		qb.addColumn("traceId");
		qb.addColumn("dateTime");
		qb.addColumn("employeeid");
		qb.addColumn("lineItemNumber");
		qb.addColumn("itemId");
		qb.addColumn("description");
		qb.addColumn("quantity");
		qb.addColumn("discountType");
		qb.addColumn("discountDollars");
		qb.addColumn("discountPercentage");
		qb.addColumn("lineItemTotal");
		qb.addColumn("transactionTotal");
		qb.addColumn("details");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Elements must line up with getMetaData's twelve columns: object, user, timestamp,
		// action, item, line number, quantity, discount dollars, discount percentage, line total,
		// transaction total, details.
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
			v.addElement(SMoKEMetaData.getUserById(userId).toString());
			v.addElement(timestamp);
			String action = SMoKEMetaData.getTraceLogAction(this.code);
			v.addElement(action);
			v.addElement(this.description);
			// Item codes 20 to 24 fall in the range, and the line-item save codes 310 and 311 are
			// listed separately. For example, code 22 (quantity changed) shows its quantity, but
			// code 202 (payment amount due) or 300 does not.
			boolean showQuantityAndDiscount = (code >= CODE_ITEM_ADDED && code <= CODE_ITEM_DISCOUNTED_WITH_EMPLOYEE_POINTS)
					|| code == CODE_ITEM_SAVING_TRANSACTION_LINE_ITEM
					|| code == CODE_ITEM_SAVED_TRANSACTION_LINE_ITEM; 
			// When hidden, nulls still fill the slots so every later column keeps its position.
			if(showQuantityAndDiscount){
				v.add(lineItemNumber);
				v.addElement(quantity);
			}
			else{
				v.addElement(null);
				v.addElement(null);
			}
			if(showQuantityAndDiscount){
				v.addElement(discountDollars);
				v.addElement(discountPercentage);
			}
			else{
				v.addElement(null);
				v.addElement(null);
			}
			if(showQuantityAndDiscount){
				v.addElement(this.lineItemTotal);
			}
			else{
				v.addElement(null);
			}
			// Transaction total and details are shown for every code.
			v.addElement(this.transactionTotal);
			v.addElement(details);
		return v;
	}

	public static HBTableMetaData getMetaData(
				HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = null;
		// Any other index returns null.
		if(metaDataIndex == MDI_BASIC){
			data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn 
				t0 = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;", TraceLog.class, null, null, 60),
				t1 = new HBTableColumn("<html><center>User", String.class, null, 2, 220),
				t2 = new HBTableColumn("<html><center>Timestamp", DateTime.class, 70, null, 220),
				t3 = new HBTableColumn("<html><center>Action", String.class, null, 2, 170),
				t4 = new HBTableColumn("Item", String.class, null, 2, 400),
				t5a = new HBTableColumn("<html><center>Line<br>#", Integer.class, 1, 0, 75),
				t5 = new HBTableColumn("Quantity", Integer.class, 1, 0, 75),
				t6 = new HBTableColumn("<html><center>Discount<br>Dollars", Double.class, 0, 4, 75),
				t7 = new HBTableColumn("<html><center>Discount<br>Percentage", Double.class, 6, 4, 75),
				t8 = new HBTableColumn("<html><center>Line Item<br>Total", Double.class, 0, 4, 75),
				t9a = new HBTableColumn("<html><center>Transaction<br>Total", Double.class, 0, 4, 75),
				tA = new HBTableColumn("Details", String.class, null, 2, 500);
			data.setFontSize(12);
			// Column t0 receives the TraceLog object placed first by getV and displays it through
			// toString.
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5a);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);
			data.addColumn(t8);
			data.addColumn(t9a);
			data.addColumn(tA);
			
		}
		return data;
	}

	/**
	 * Reads each column by name. The constructor unboxes code and employeeid, so a row with either
	 * one null cannot be loaded.
	 */
	public static TraceLog createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		Integer code = Utils.resultSetGetInteger(rs, "code");
		Integer traceid = Utils.resultSetGetInteger(rs, "traceid");
		DateTime datetime = Utils.resultSetGetDateTimeFromTimestamp(rs, "datetime");
		Integer employeeid = Utils.resultSetGetInteger(rs, "employeeid");
		Integer lineItemNumber = Utils.resultSetGetInteger(rs, "lineItemNumber");
		Integer itemid = Utils.resultSetGetInteger(rs, "itemid");
		String description = Utils.resultSetGetString(rs, "description");
		Integer quantity = Utils.resultSetGetInteger(rs, "quantity");
		String discountType = Utils.resultSetGetString(rs, "discountType");
		Double discountDollars = Utils.resultSetGetDouble(rs, "discountDollars");
		Double discountPercentage = Utils.resultSetGetDouble(rs, "discountPercentage");
		Double lineItemTotal = Utils.resultSetGetDouble(rs, "lineItemTotal");
		Double transactionTotal = Utils.resultSetGetDouble(rs, "transactionTotal");
		String details = Utils.resultSetGetString(rs, "details");
		return new TraceLog(id, code, traceid, datetime, employeeid, lineItemNumber, itemid, description, quantity, discountType, 
				discountDollars, discountPercentage, lineItemTotal, transactionTotal, details);
	}

	/**
	 * Static method to create a TraceLog for a newly created tab.
	 * @param traceId
	 * @param userId
	 * @param description
	 */
	public static void createTabStarted(Integer traceId, Integer userId, String description) {
		// Only the caller's description is set. transactionTotal stays null, so saving leaves the
		// trace's total untouched.
		Integer id = null;		int code = CODE_TAB_CREATED;	DateTime timestamp = DateTime.now();	
		Integer lineItemNumber = null, itemId = null;		Integer quantity = null;
		String discountType = null;		Double discountDollars = null, discountPercentage = null;
		Double lineItemTotal = null, transactionTotal = null;		String details = null;
		TraceLog tl = new TraceLog(id, code, traceId, timestamp, userId, lineItemNumber, itemId, description, 
			quantity, discountType, discountDollars, discountPercentage, lineItemTotal, transactionTotal, details);
		// Saves at once through the shared database connector returned by SmokeUtils.getDB.
		tl.updateOrInsert(SmokeUtils.getDB());
	}

	/**
	 * Static method to create a TraceLog for a newly created transaction.
	 * @param traceId
	 * @param userId
	 */
	public static void createTransactionStarted(Integer traceId, Integer userId) {
		Integer id = null;		int code = CODE_TRANSACTION_STARTED;	DateTime timestamp = DateTime.now();	
		// The description is fixed text; all item and total fields stay null.
		Integer lineItemNumber = null, itemId = null;		String description = "Transaction Started";
		Integer quantity = null;		String discountType = null;		Double discountDollars = null, discountPercentage = null;
		Double lineItemTotal = null, transactionTotal = null;		String details = null;
		TraceLog tl = new TraceLog(id, code, traceId, timestamp, userId, lineItemNumber, itemId, description, 
			quantity, discountType, discountDollars, discountPercentage, lineItemTotal, transactionTotal, details);
		tl.updateOrInsert(SmokeUtils.getDB());
	}

	/**
	 * General factory for any action code. If transactionTotal is not null, the save also updates
	 * the trace's total on a local database.
	 */
	public static void create(Integer traceId, int code, Integer userId, Integer lineItemNumber, Integer itemId, String description, 
			Integer quantity, String discountType, Double discountDollars, Double discountPercentage, 
			Double lineItemTotal, Double transactionTotal, String details) {
		TraceLog tl = new TraceLog(null, code, traceId, DateTime.now(), userId, lineItemNumber, itemId, description, 
			quantity, discountType, discountDollars, discountPercentage, lineItemTotal, transactionTotal, details);
		tl.updateOrInsert(SmokeUtils.getDB());		
	}

	/**
	 * Writes two rows with the same timestamp: a removal on the source tab's trace and an addition
	 * on the target tab's trace. Each detail text names the other tab's id.
	 */
	public static void createItemMovedFromOneTabToAnother(DatabaseAccessLocal db, Integer userId, int transactionLineNumber, TransactionItem item,
			Tab tab, Tab tabToMoveItemsTo) {
		DateTime timestamp = DateTime.now();
		// lineItemNumber takes the caller's value as passed in.
		Integer lineItemNumber = transactionLineNumber++;
		Integer itemId = item.getItemId();		
		String description = item.getItemName();
		Integer quantity = item.getQuantity();
		String discountType = item.getDiscountType();		
		Double discountDollars = item.getDiscountDollars();
		Double discountPercentage = item.getDiscountPercentage();
		Double lineItemTotal = item.getTotal();		
		// With no transaction total, neither save changes a trace's total.
		Double transactionTotal = null;
		
		// Create a trace for this tab by removing the item with the given line number. total: null 
		TraceLog tl = new TraceLog(null, CODE_ITEM_REMOVED, tab.getTraceId(), timestamp, userId, lineItemNumber, itemId, description, 
				quantity, discountType, discountDollars, discountPercentage, lineItemTotal, transactionTotal, "Item Removed - moved to tab #" + tabToMoveItemsTo.getId());
		tl.updateOrInsert(db);

		// Create a trace to link the item to the tab it moved to:
		TraceLog tlToMoveTo = new TraceLog(null, CODE_ITEM_ADDED, tabToMoveItemsTo.getTraceId(), timestamp, userId, 1, itemId, description, 
			quantity, discountType, discountDollars, discountPercentage, lineItemTotal, transactionTotal, "Item Added - moved from tab #" + tab.getId());
		tlToMoveTo.updateOrInsert(db);
	}
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db){
		// The row is saved first. If a total is present and the connector is a
		// DatabaseAccessLocal, the trace's total is then set to it. On any other connector only
		// the row is saved.
		HBResults hbr = super.updateOrInsert(db);
		// If a new total was provided, we must update the transaction in which this tracelog resides:
		if(this.transactionTotal != null && db instanceof DatabaseAccessLocal){
			DatabaseAccessLocal dbLocal = (DatabaseAccessLocal) db;
			dbLocal.traceUpdateTotal(traceId, transactionTotal);
		}
		return hbr;
	}
}
