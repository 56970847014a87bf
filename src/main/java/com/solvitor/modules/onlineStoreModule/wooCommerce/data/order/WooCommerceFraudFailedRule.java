/*
 * Database-backed record for a fraud-check rule with a lookup key, display text and weight, stored
 * in the woocommercefraudfailedrules table. getQueryBuilder names the columns, and
 * getPreparedStatement binds the fields in that same order, followed by the id.
 * createFromResultSet rebuilds an instance from a query row. getMetaData and getV together
 * describe and fill the four table columns for MDI_BASIC.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.order;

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

public class WooCommerceFraudFailedRule extends HBObjectDB {

	/**
	 * Both metadata indexes come from the class hash code, with the to-string-only index one
	 * higher, so the two differ from each other.
	 */
	public static final int MDI_BASIC =  WooCommerceFraudFailedRule.class.hashCode();;
	public static final int MDI_BASIC_TO_STRING_ONLY =  WooCommerceFraudFailedRule.class.hashCode()+1;
	
	public static final String PASSED_ALL = "passed_all";

	private String lookup = null;
	private String display = null;
	private Double weight = null;


	public WooCommerceFraudFailedRule(Integer id, String lookup, String display, Double weight) {
		super(id);
		this.lookup = lookup;
		this.display = display;
		this.weight = weight;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		int i = 1;

		// When updateOrInsert is 2, the data columns are skipped and the id helper gets index 1.
		// Otherwise lookup, display and weight fill parameters 1 to 3, and the id helper gets
		// index 4.
		if (updateOrInsert!=2) {
			Utils.psSetParam(ps, i++, this.lookup);
			Utils.psSetParam(ps, i++, this.display);
			Utils.psSetParam(ps, i++, this.weight);
		}
	
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("woocommercefraudfailedrules");
		qb.addColumn("lookup");
		qb.addColumn("display");
		qb.addColumn("weight");		
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();
		
		// For MDI_BASIC the order must match the getMetaData columns: the object itself, then
		// lookup, display and weight. Any unknown index yields an empty vector.
		if (metaDataIndex==MDI_BASIC) {
			v.addElement(this);
			v.addElement(this.lookup);
			v.addElement(this.display);
			v.addElement(this.weight);
		} else if (metaDataIndex==MDI_BASIC_TO_STRING_ONLY) {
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
	

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>",
				WooCommerceFraudFailedRule.class,
				null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>lookup</html>",
				String.class,
				null, 2, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>display</html>",
				String.class,
				null, 2, 50);
		
		HBTableColumn tc3 = new HBTableColumn("<html><center>weight</html>",
				Double.class,
				null, 2, 50);
		
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		// Marks column 0 as the one holding the row object, matching getV, which puts this first.
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}


	public static WooCommerceFraudFailedRule createFromResultSet(ResultSet rs) throws SQLException {
		// rs.getInt gives 0 when the id column is SQL NULL.
		int id = rs.getInt("id");
		String lookup = Utils.resultSetGetString(rs, "lookup");
		String display = Utils.resultSetGetString(rs, "display");
		Double weight = Utils.resultSetGetDouble(rs, "weight");
		
		return new WooCommerceFraudFailedRule(id, lookup, display, weight);
	}

	public String getLookup() {
		return lookup;
	}

	public String getDisplay() {
		return display;
	}

	public Double getWeight() {
		return weight;
	}
}
