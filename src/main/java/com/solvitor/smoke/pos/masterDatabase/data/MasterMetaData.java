/*
 * Represents one master-database metadata entry, an id plus a name, and maps it to the
 * masterMetaData table and to a table view. getQueryBuilder names the name column and then the id
 * where-column, and getPreparedStatement binds values in that same order, so the two must change
 * together. getV and getMetaData both put the object itself in the first cell, so that column
 * shows toString, which is the id. createFromResultSet builds instances from query rows.
 */
package com.solvitor.smoke.pos.masterDatabase.data;

import com.solvitor.smoke.pos.common.Utils;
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
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class MasterMetaData extends HBObjectDB {

	/**
	 * Both indices come from the class object's hash code, so their values hold only within one
	 * run. The second is always one above the first, and getV tells them apart by exact match.
	 */
	public static final int MDI_BASIC = MasterMetaData.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = MasterMetaData.class.hashCode() + 1;

	public static final int COLOR = 1;
	public static final int STRENGTH = 2;
	public static final int BODY = 3;
	public static final int SHAPE = 4;

	public static final int LENGTH = 5;
	public static final int RING_GAUGE = 6;

	public static final int COUNTRY_ORIGIN = 7;
	public static final int COUNTRY_WRAPPER = 8;
	public static final int COUNTRY_BINDER = 9;
	public static final int COUNTRY_FILLER = 10;

	/**
	 * Indexed by the type constants above, with slot 0 as "UNKNOWN"; for example,
	 * META_TYPES[COUNTRY_WRAPPER] is "WRAPPER".
	 */
	public static final String[] META_TYPES = new String[] {"UNKNOWN", "COLOR", "STRENGTH", "BODY", "SHAPE", "LENGTH", "RING GAUGE", "ORIGIN", "WRAPPER", "BINDER", "FILLER"};

	private String name = null;

	public MasterMetaData(Integer id, String name) {
		super(id);
		this.name = name;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {

		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		// Parameters are bound in query order. For an insert or update the name takes index 1 and
		// the id index 2; for a delete the id takes index 1.
		int i = 1;

		// The name is not bound for deletes
		if(updateOrInsert != 2)
			Utils.psSetParam(ps, i++, name);

		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("masterMetaData");
		qb.addColumn("name");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {

		Vector<Object> v = new Vector<Object>();

		// Any index other than the two basic ones yields an empty vector.
		if(metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(name);
		}

		else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
			v.addElement(this);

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

	// #######################################################
	// ## TABLE META DATA
	// #######################################################
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", MasterMetaData.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>name</html>", String.class, null, 2, 50);


		data.addColumn(tc0);
		data.addColumn(tc1);

		// Matches getV placing the object itself in the first cell, which this column renders
		// through toString as the id.
		tc0.setAsObjectColumn();

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	public static MasterMetaData createFromResultSet(ResultSet rs) throws SQLException {
		// getInt returns 0 when the id is SQL NULL.
		int id = rs.getInt("id");
		String name = Utils.resultSetGetString(rs, "name");
		return new MasterMetaData(id, name);
	}

}
