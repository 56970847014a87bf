/*
 * Represents one brand line row: its name, brand id, factory id and description. It binds these
 * into the prepared statement built by the parent class, rebuilds instances from a query result
 * and describes a two-column, single-selection table. getTableMetaData and getV both key on
 * MDI_BASIC, so the declared columns line up with the values getV returns. The first of those
 * values is the object itself, shown through toString as the line name. getItemIds asks the local
 * database for the items tied to this line's id.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class BrandLine extends HBObjectDB {
	
	//--Static Variables
	public final static int MDI_BASIC = BrandLine.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}
	
	private String lineName = null;
	private Integer brandId = null;
	private Integer factoryId = null;
	private String description = null;
	
	//--Constructors
	public BrandLine(Integer id, String lineName, Integer brandId, Integer factoryId, String description) {
		super(id);
		this.lineName 		= lineName;
		this.brandId 		= brandId;
		this.factoryId 		= factoryId;
		this.description 	= description;
	}

	//--Getters
	public String getLineName() {return lineName;}
	public int getBrandId() {return brandId;}

	//--Overrides
	@Override
	public String toString() {return lineName;}

	//--JTable / JTree
	@Override
	public Vector<Object> getV(int mdi) {
		Vector<Object> v = new Vector<Object>();
		// Any other index yields an empty vector. For MDI_BASIC the two entries fill the Brand
		// Line and Description columns in that order.
		if (mdi == MDI_BASIC) {
			v.addElement(this);
			v.addElement(description);
		}
		return v;
	}
	public static HBTableMetaData getTableMetaData(HBUser user, CallbackHBTable callback, int mdi) {
		if (mdi == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, mdi);
			HBTableColumn t0 = new HBTableColumn("<html><center>Brand Line</html>", BrandLine.class		, null, null, 300);
			HBTableColumn t1 = new HBTableColumn("<html><center>Description</html>", String.class		, null, null, 500);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			data.setFontSize(20);
			return data;
		}
		// Unknown indices get no layout, so callers must pass MDI_BASIC.
		return null;
	}

	//--Database
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws java.sql.SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// mode 2 binds only the id
		if (updateOrInsert != 2) {
			// Parameters are bound in the same order as the columns listed in getQueryBuilder. i
			// is then handed to setIdToPreparedSet: 5 after all four fields, or 1 in mode 2.
			ps.setString(i ++, lineName);
			Utils.psSetParam(ps, i ++, brandId);
			Utils.psSetParam(ps, i ++, factoryId);
			Utils.psSetParam(ps, i ++, description);
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("brandLine");
		qb.addColumn("lineName");
		qb.addColumn("brandId");
		qb.addColumn("factoryId");
		qb.addColumn("description");
		qb.setWhereColumn("id");
		return qb;
	}
	public static BrandLine createFromResultSet(ResultSet rs) throws SQLException {
		// rs.getInt turns a SQL NULL id into 0.
		int id 				= rs.getInt("id");
		String lineName 	= Utils.resultSetGetString(		rs, "lineName");
		Integer brandId 	= Utils.resultSetGetInteger(	rs, "brandId");
		Integer factoryId 	= Utils.resultSetGetInteger(	rs, "factoryId");
		String description 	= Utils.resultSetGetString(		rs, "description");
		return new BrandLine(id, lineName, brandId, factoryId, description);
	}
	
	//--Methods:Other
	@Override
	public Collection<Integer> getItemIds() {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		return db.getItemIdsForBrandLine(id);
	}
}
