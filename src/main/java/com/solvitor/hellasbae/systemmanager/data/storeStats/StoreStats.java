/*
 * Represents one statistic value reported by one store, kept as a row in the storestat table with
 * a timestamp, stat key, value and store id. Saving first deletes existing rows for the same store
 * and stat key, then delegates to the base save, so each save replaces the earlier value rather
 * than adding a second row. getQueryBuilder, getPreparedStatement, getV and getMetaData share one
 * column order.
 */
package com.solvitor.hellasbae.systemmanager.data.storeStats;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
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

public class StoreStats extends HBObjectDB
{
	public static final int	MDI_BASIC						= StoreStats.class.hashCode();
	public static final int	MDI_BASIC_TO_STRING_ONLY		= StoreStats.class.hashCode() + 1;
	
	/**
	 * These match the definition ids 15 and 16 that TaskForStoreStats fills with opted-in SMS
	 * account counts instead of running a query.
	 */
	public static final int	STAT_KEY_SMS_ACCOUNT			= 15;
	public static final int	STAT_KEY_SMS_ACCOUNT_TMOBILE	= 16;
	
	private DateTime		dt								= null;
	private Integer			statKey							= null;
	private Integer			statValue						= 0;
	private Integer			sId								= null;
	
	/** CONSTRUCTOR FOR A NEW OBJECT */
	public StoreStats(Integer statKey, Integer statValue, Integer sId)
	{
		// A new row gets a null id and the current time as its timestamp.
		this(null, new DateTime(), statKey, statValue, sId);
	}
	
	/** CONSTRUCTOR FOR AN EXISTING OBJECT */
	public StoreStats(Integer id, DateTime dt, Integer statKey, Integer statValue, Integer sId)
	{
		super(id);
		this.dt = dt;
		this.statKey = statKey;
		this.statValue = statValue;
		this.sId = sId;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert);
		
		int i = 1;
		// When updateOrInsert is 2 only the id is bound, at position 1; otherwise dt as a
		// timestamp, statKey, statValue and sId take positions 1 to 4 and the id follows.
		if (updateOrInsert != 2)
		{
			Utils.psSetParamAsTimestamp(ps, i++, this.dt);
			Utils.psSetParam(ps, i++, this.statKey);
			Utils.psSetParam(ps, i++, this.statValue);
			Utils.psSetParam(ps, i++, this.sId);
		}
		
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("storestat");
		qb.addColumn("dt");
		qb.addColumn("statKey");
		qb.addColumn("statValue");
		qb.addColumn("sId");
		
		qb.addWhereColumn("id");
		return qb;
	}
	
	@Override
	public Vector<Object> getV(final int metaDataIndex)
	{
		Vector<Object> v = new Vector<>();
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(this.dt);
			v.addElement(this.statKey);
			v.addElement(this.statValue);
			v.addElement(this.sId);
		}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}
		return v;
	}
	
	@Override
	public String toString()
	{
		// The first table column holds this object, so rows display only their id.
		return String.valueOf(this.id);
	}
	
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData(final HBUser user, final CallbackHBTable callback, final int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", StoreStats.class, null, Integer.valueOf(0), 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>dt</html>", DateTime.class, 70, Integer.valueOf(2), 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>statKey</html>", Integer.class, null, Integer.valueOf(0), 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>statValue</html>", String.class, null, Integer.valueOf(2), 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>sId</html>", Integer.class, null, Integer.valueOf(0), 50);
		
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		tc0.setAsObjectColumn();
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	public static StoreStats createFromResultSet(final ResultSet rs) throws SQLException
	{
		final int id = rs.getInt("id");
		final DateTime dt = Utils.resultSetGetDateTimeFromTimestamp(rs, "dt");
		final Integer statKey = Utils.resultSetGetInteger(rs, "statKey");
		final Integer statValue = Utils.resultSetGetInteger(rs, "statValue");
		final Integer sId = Utils.resultSetGetInteger(rs, "sId");
		
		return new StoreStats(id, dt, statKey, statValue, sId);
	}
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		//WE ARE ONLY ALLOWING FOR ONE STAT PER STORE PER STATKEY
		QueryBuilderNew qb = this.getQueryBuilder();
		// Clears this store's earlier rows for the same stat key before the save; for sId 42 and
		// statKey 15 it deletes rows where sId = 42 and statKey = 15 and id > 0.
		String sql = "delete from " + qb.getTableName() + " where sId = " + sId + " and statKey = " + this.statKey + " and id > 0";
		db.executeUpdateOrDelete(sql);
		
		return super.updateOrInsert(db);
	}
	
	public Integer getStatKey()
	{
		return statKey;
	}
	
	public int getValue()
	{
		// A null value is replaced by 0 and stored back, so later getV output shows 0 too.
		if (this.statValue == null) {
			this.statValue = 0;
		}
		return this.statValue;
	}
}
