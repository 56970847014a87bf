/*
 * Represents one rewards-account ledger entry: an amount or points tied to an account, a date, a
 * type and an optional reference. It maps the entry both to the rewardtracking table and to rows
 * of a single-selection table view. getQueryBuilder lists the columns that getPreparedStatement
 * binds, in the same order, for inserts and for updates by id. getV builds one row per entry whose
 * cells line up with the columns getMetaData declares for the same metadata index. The background
 * methods color each row by its type.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class RewardsTracking extends HBObjectDB
{
	/**
	 * Both layout indexes come from this class's hash code, so they are fixed only within one run.
	 * The second is one above the first so the two differ. getV and getMetaData compare against
	 * them to decide whether the extra reference column exists.
	 */
	public static int MDI_BASIC = RewardsTracking.class.hashCode();
	public static int MDI_BASIC_WITH_TRANSACTION_AND_COUPON_REFERENCE = RewardsTracking.class.hashCode() + 1;

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private int accountId = -1;
	private DateTime date = null;
	private Double amount = null;
	private int type = 0;
	private Integer referenceId = null;
	private int pointsReceived = 0;
	private double pointsMultiplier = 0.0;
	private String notes = "";

	public RewardsTracking(Integer id, int accountId, DateTime date, Double amount, int type, Integer referenceId, int pointsReceived, double pointsMultiplier, String notes)
	{
		super(id);
		this.accountId = accountId;
		this.date = date;
		this.amount = amount;
		this.type = type;
		this.referenceId = referenceId;
		this.pointsReceived = pointsReceived;
		this.pointsMultiplier = pointsMultiplier;
		this.notes = notes;
	}

	public int getAccountId()
	{
		return accountId;
	}

	public DateTime getDate()
	{
		return date;
	}

	public Double getAmount()
	{
		return amount;
	}

	public int getType()
	{
		return type;
	}

	public Integer getReferenceId()
	{
		return referenceId;
	}

	public int getPointsReceived()
	{
		return pointsReceived;
	}

	public double getPointsMultiplier()
	{
		return pointsMultiplier;
	}

	public String getNotes()
	{
		return notes;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if(1 == updateOrInsert) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if(0 == updateOrInsert) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		// Parameters are bound from index 1 in exactly the column order of getQueryBuilder.
		// Adding, removing or reordering a column there must be mirrored here, or values land in
		// the wrong columns.
		int i = 1;
		Utils.psSetParam(ps, i++, accountId);
		Utils.psSetParamAsTimestamp(ps, i++, date);
		Utils.psSetParam(ps, i++, amount);
		Utils.psSetParam(ps, i++, type);
		Utils.psSetParam(ps, i++, referenceId);
		Utils.psSetParam(ps, i++, pointsReceived);
		Utils.psSetParam(ps, i++, pointsMultiplier);
		Utils.psSetParam(ps, i++, notes);

		// For an update, the id fills the one placeholder after the eight value columns, matching
		// the where column id.
		if(1 == updateOrInsert) {
			Utils.psSetParam(ps, i++, getId());
		}

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("rewardtracking");
		qb.addColumn("accountId");
		qb.addColumn("date");
		qb.addColumn("amount");
		qb.addColumn("type");
		qb.addColumn("referenceId");
		qb.addColumn("pointsReceived");
		qb.addColumn("pointMultiplier");
		qb.addColumn("notes");
		// Only the update statement uses the id where column, and getPreparedStatement binds it
		// last.
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> row = new Vector<Object>();
		// The entry itself fills the first cell. getMetaData marks that cell as an object column
		// headed Date & Time, so it shows toString's formatted date.
		row.addElement(this);
		// type indexes RewardsProgram.TYPES, so it must be a valid index into that array. For type
		// 0 the reference id is appended; for example, reference 42 gives the type label followed
		// by " #42".
		String typeString = RewardsProgram.TYPES[type];
		if(0 == type) {
			typeString += " #" + referenceId;
		}
		row.addElement(typeString);
		// types 1 and 2 show no amount or multiplier
		if(1 == type || 2 == type) {
			row.addElement(null);
			row.addElement(null);
		} else {
			row.addElement(amount);
			row.addElement(pointsMultiplier);
		}
		row.addElement(pointsReceived);
		// Only this layout adds a sixth cell, matching the extra column getMetaData adds for the
		// same index.
		if(metaDataIndex == MDI_BASIC_WITH_TRANSACTION_AND_COUPON_REFERENCE) {
			row.addElement(referenceId);
		}
		return row;
	}

	@Override
	public boolean makeBackgroundGreen()
	{
		return 1 == type;
	}

	@Override
	public boolean makeBackgroundYellow()
	{
		return 2 == type;
	}

	@Override
	public boolean makeBackgroundGray()
	{
		return 3 == type;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn dateColumn = new HBTableColumn("<html><center>&nbsp;<br>Date & Time</html>", RewardsTracking.class, null, 2, 150);
		HBTableColumn typeColumn = new HBTableColumn("<html><center>Type</html>", String.class, null, 2, 300);
		HBTableColumn amountColumn = new HBTableColumn("<html><center>Amount</html>", Double.class, 0, 4, 200);
		HBTableColumn pointsPerDollarColumn = new HBTableColumn("<html><center>Points<br>Per $</html>", Double.class, null, 0, 200);
		HBTableColumn pointsReceivedColumn = new HBTableColumn("<html><center>Points<br>Received/Used</html>", Integer.class, null, 0, 200);
		
		data.addColumn(dateColumn);
		data.addColumn(typeColumn);
		data.addColumn(amountColumn);
		data.addColumn(pointsPerDollarColumn);
		data.addColumn(pointsReceivedColumn);
		if(metaDataIndex == MDI_BASIC_WITH_TRANSACTION_AND_COUPON_REFERENCE) {
			HBTableColumn tTransCouponIdReference = new HBTableColumn("<html><center>Transaction/Coupon<br>Id</html>", Integer.class, null, 2, 200);
			data.addColumn(tTransCouponIdReference);
		}
		dateColumn.setAsObjectColumn();
		data.setFontSize(25);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	@Override
	public String toString()
	{
		// Requires date to be set, since this formatted value is what the first table cell shows.
		return Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(date.getMillis());
	}
}
