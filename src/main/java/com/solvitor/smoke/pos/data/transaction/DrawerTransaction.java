/*
 * Binds one drawer transaction record (timestamp, type code and text, amount, notes, employee,
 * store and station ids) to the drawertransactions table. getPreparedStatement takes its SQL from
 * getQueryBuilder and binds fields in the same order the builder lists columns. getV returns null,
 * so this type supplies no table row.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.joda.time.DateTime;

public class DrawerTransaction extends HBObjectDB
{
	public static final int MDI_BASIC = DrawerTransaction.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}


	private DateTime timestamp = null;
	private int type = -1;
	private String typeString = null;
	private double amount = 0;
	private String notes = null;
	private Integer employeeId = null;
	private Integer storeId = null;
	private Integer stationId = null;

	public DrawerTransaction(Integer id, DateTime timestamp, int type, String typeString, double amount, String notes, 
								Integer employeeId, Integer storeId, Integer stationId)
	{
		super(id);

		this.timestamp = timestamp;
		this.type = type;
		this.typeString = typeString;
		this.amount = amount;
		this.notes = notes;
		this.employeeId = employeeId;
		this.storeId = storeId;
		this.stationId = stationId;
	}

	// queryType: 1 = update, 0 = insert
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int queryType) throws SQLException 
	{
		PreparedStatement ps = null;

		// Callers must pass 1 for update or 0 for insert. Any other value leaves ps null and
		// binding fails. Insert asks the driver for generated keys.
		if(queryType == 1) 
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		else if(queryType == 0)
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);

		// The parameter order must follow the addColumn order in getQueryBuilder. Reordering one
		// without the other writes values into the wrong columns.
		int i = 1;

		Utils.psSetParamAsTimestamp(ps, i++, timestamp);
		ps.setInt(i++, type);
		ps.setString(i++, typeString);
		ps.setDouble(i++, amount);
		Utils.psSetParam(ps, i++, notes);
		// setInt unboxes the Integer ids, so a null employeeId, storeId or stationId throws
		// NullPointerException here.
		ps.setInt(i++, employeeId);
		ps.setInt(i++, storeId);
		ps.setInt(i++, stationId);

		// For an update, the id is bound last, as parameter 9, after the eight data columns.
		if(queryType == 1)
			Utils.psSetParam(ps, i++, getId());

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() 
	{
		// A new builder is made on each call. Its column list defines both the SQL text and the
		// binding order above.
		QueryBuilderNew qb = new QueryBuilderNew("drawertransactions");
		qb.addColumn("dateTime");
		qb.addColumn("type");
		qb.addColumn("typeString");
		qb.addColumn("amount");
		qb.addColumn("notes");
		qb.addColumn("employeeId");
		qb.addColumn("storeId");
		qb.addColumn("stationId");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		return null;
	}

}
