/*
 * Base commission rule stored in the commission table. It holds a type string, a target id with
 * the kind of target, three numeric values, an active flag and a start/end window. getQueryBuilder
 * lists the columns in the same order that getPreparedStatement binds them, so the two must change
 * together. createFromResultSet reads a row and picks the concrete rule class from its type
 * string. getV and getMetaData feed the same six columns to a table view, and CommissionAmount
 * overrides getCommTotals to compute results for a transaction.
 */
package com.solvitor.smoke.pos.data.transaction.commission;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class Commission extends HBObjectDB implements CommissionInterface {

	/** MD */
	public static final int MDI_BASIC = Commission.class.hashCode();
	/**
	 * Both metadata indexes come from the class hash code, and the to-string-only index is one
	 * above the basic index. getV tells them apart by exact match.
	 */
	public static final int MDI_BASIC_TO_STRING_ONLY = Commission.class.hashCode() + 1;

	/** TYPES */
	public static final String COMMISSION_PERCENT = "PERCENT";
	/**
	 * These are the values stored in the type column, and createFromResultSet compares the column
	 * against them.
	 */
	public static final String COMMISSION_AMOUNT = "AMOUNT";

	/** ID TYPES */
	public static final int ID_TYPE_PRODUCT_TYPE = 0;
	public static final int ID_TYPE_BRAND = 1;
	public static final int ID_TYPE_BRAND_LINE = 2;
	public static final int ID_TYPE_ITEM = 3;

	/**
	 * Display names are indexed by the ID_TYPE values, 0 for product type through 3 for item, so
	 * this order must match those constants.
	 */
	public static final String[] ID_TYPES = {"Product Type", "Brand", "Brand Line", "Item"};

	private String type = null;
	/**
	 * The id of the product type, brand, brand line or item that the rule targets;
	 * idForCommissionType says which one it is.
	 */
	protected Integer idForCommission = null;
	protected Integer idForCommissionType = null;
	/**
	 * The subclass decides what the three values mean; CommissionAmount reads them as the per-unit
	 * amount, the discount threshold and the amount used above that threshold.
	 */
	protected Double value = null;
	protected Double value2 = null;
	protected Double value3 = null;
	private boolean active = true;
	private DateTime start = null;
	private DateTime end = null;
	/**
	 * The interval is built once in the constructor from start and end. setStart and setEnd do not
	 * rebuild it, so validForTimestamp keeps using the window given at construction.
	 */
	private HBInterval interval = null;

	public Commission(Integer id, String type, Integer idForCommission, Integer idForCommissionType, Double value, Double value2, Double value3, boolean active, DateTime start,
		DateTime end) {
		super(id);
		this.type = type;
		this.idForCommission = idForCommission;
		this.idForCommissionType = idForCommissionType;
		this.value = value;
		this.value2 = value2;
		this.value3 = value3;
		this.active = active;
		this.start = start;
		this.end = end;
		interval = new HBInterval(start, end);
	}

	/**
	 * Copies every field but passes a null id. The start and end references are shared, and Joda
	 * DateTime is immutable.
	 */
	public Commission(Commission c) {
		this(null, c.type, c.idForCommission, c.idForCommissionType, c.value, c.value2, c.value3, c.active, c.start, c.end);
	}

	/**
	 * Binds the nine column values from parameter 1 in the order getQueryBuilder lists them, then
	 * lets the parent bind the id at the next index, 10. When updateOrInsert is 2 the column
	 * values are skipped and the id goes to parameter 1.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		int i = 1;
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, type);
			Utils.psSetParam(ps, i++, idForCommission);
			Utils.psSetParam(ps, i++, idForCommissionType);
			Utils.psSetParam(ps, i++, value);
			Utils.psSetParam(ps, i++, value2);
			Utils.psSetParam(ps, i++, value3);
			Utils.psSetParam(ps, i++, active);
			Utils.psSetParamAsTimestamp(ps, i++, start);
			Utils.psSetParamAsTimestamp(ps, i++, end);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps; // CALLER WILL NEED TO INCLUDE CLOSE CODE FOR PS
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// The column order here must match the binding order in getPreparedStatement, and id is
		// the where column.
		QueryBuilderNew qb = new QueryBuilderNew("commission");
		qb.addColumn("type");
		qb.addColumn("idForCommission");
		qb.addColumn("idForCommissionType");
		qb.addColumn("value");
		qb.addColumn("value2");
		qb.addColumn("value3");
		qb.addColumn("active");
		qb.addColumn("start");
		qb.addColumn("end");
		qb.addWhereColumn("id");
		return qb;

	}

	/**
	 * For the basic index this returns six cells matching the columns from getMetaData. They are
	 * the rule itself (shown as its id through toString), the description, the target label and
	 * the active flag. The start cell is flagged when start is already past, and the end cell is
	 * flagged when end is still ahead. start and end must be non-null here, and any other index
	 * gives an empty vector.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(getDescription());
			v.addElement(getItemDescriptionThatCommissionWillApplyTo());
			v.addElement(new HBBoolean(active));
			v.addElement(new HBBoolean(start.isBefore(System.currentTimeMillis()), Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(start.getMillis())));
			v.addElement(new HBBoolean(end.isAfter(System.currentTimeMillis()), Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(end.getMillis())));
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}

		return v;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * The column order matches the basic vector from getV, and the first column holds the
	 * Commission object itself and is marked as the object column. Only one row can be selected at
	 * a time.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>Id</html>", Commission.class, null, 0, 50);
		HBTableColumn tc7 = new HBTableColumn("<html><center>Commission</html>", String.class, null, 2, 900);
		HBTableColumn tc7b = new HBTableColumn("<html><center>Commission Applied To...</html>", String.class, null, 2, 400);
		HBTableColumn tc8 = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null, 0, 50);
		HBTableColumn tcStart = new HBTableColumn("<html><center>Start</html>", HBBoolean.class, null, 0, 200);
		HBTableColumn tcEnd = new HBTableColumn("<html><center>End</html>", HBBoolean.class, null, 0, 200);

		data.addColumn(tc0);
		data.addColumn(tc7);
		data.addColumn(tc7b);
		data.addColumn(tc8);
		data.addColumn(tcStart);
		data.addColumn(tcEnd);
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public CommTotals getCommTotals(Transaction t) {
		return null;
	}

	/**
	 * Reads every column, then picks the class from the type. AMOUNT yields a CommissionAmount,
	 * while PERCENT or any other value returns null, so callers must handle null. The type column
	 * must not be null because equals is called on it.
	 */
	public static Commission createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String type = Utils.resultSetGetString(rs, "type");
		Integer idForCommission = Utils.resultSetGetInteger(rs, "idForCommission");
		Integer idForCommissionType = Utils.resultSetGetInteger(rs, "idForCommissionType");
		Double value = Utils.resultSetGetDouble(rs, "value");
		Double value2 = Utils.resultSetGetDouble(rs, "value2");
		Double value3 = Utils.resultSetGetDouble(rs, "value3");
		boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");
		DateTime start = Utils.resultSetGetDateTimeFromTimestamp(rs, "start");
		DateTime end = Utils.resultSetGetDateTimeFromTimestamp(rs, "end");

		if (type.equals(COMMISSION_PERCENT)) {
			return null;
		} else if (type.equals(COMMISSION_AMOUNT)) {
			return new CommissionAmount(id, type, idForCommission, idForCommissionType, value, value2, value3, active, start, end);
		} else {
			return null;
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getIdForCommission() {
		return idForCommission;
	}

	public void setIdForCommission(Integer idForCommission) {
		this.idForCommission = idForCommission;
	}

	public Integer getIdForCommissionType() {
		return idForCommissionType;
	}

	public void setIdForCommissionType(Integer idForCommissionType) {
		this.idForCommissionType = idForCommissionType;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public Double getValue2() {
		return value2;
	}

	public void setValue2(Double value2) {
		this.value2 = value2;
	}

	public Double getValue3() {
		return value3;
	}

	public void setValue3(Double value3) {
		this.value3 = value3;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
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

	/**
	 * True when the timestamp falls in the interval built from the start and end given at
	 * construction.
	 */
	public boolean validForTimestamp(DateTime timestamp) {
		return this.interval.contains(timestamp);
	}

	@Override
	public String getItemDescriptionThatCommissionWillApplyTo() {
		return "CLOSE WINDOW AND REOPEN TO SEE DETAILS";
	}

	@Override
	public String getDescription() {
		return "CLOSE WINDOW AND REOPEN TO SEE DETAILS";
	}

}
