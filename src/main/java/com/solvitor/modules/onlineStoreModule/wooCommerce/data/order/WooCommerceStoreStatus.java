/*
 * Maps one row of the woocommercestorestatus table to an object that can be saved and shown in a
 * table; the row holds a status text, a display order and an active flag. getQueryBuilder names
 * the columns, getPreparedStatement binds the field values in that same order, and
 * createFromResultSet reads a row back by column name. getV and getMetaData supply the cell values
 * and the column layout for a table view, in which the object appears as its status text.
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

public class WooCommerceStoreStatus extends HBObjectDB {

	/**
	 * Both indexes come from the class's identity hash code, which can differ from one run to the
	 * next, so they identify a layout only within a run and must not be stored; the second is the
	 * first plus one.
	 */
	public static final int MDI_BASIC = WooCommerceStoreStatus.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = WooCommerceStoreStatus.class.hashCode() + 1;
	
	private String status = null;
	private Integer displayOrder = null;
	private Boolean active = null;
	
	public WooCommerceStoreStatus(
			Integer id,
			String status,
			Integer displayOrder,
			Boolean active
	) {
		super(id);
		this.status = status;
		this.displayOrder = displayOrder;
		this.active = active;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// When updateOrInsert is 2 no column values are bound and the id is the only parameter.
		// For other modes the id is bound last, after the three columns.
		if (updateOrInsert != 2) {
			// Binding order must match the addColumn order in getQueryBuilder: status is parameter
			// 1, displayOrder 2 and active 3, so the id follows as parameter 4.
			Utils.psSetParam(ps, i++, status);
			Utils.psSetParam(ps, i++, displayOrder);
			Utils.psSetParam(ps, i++, active);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("woocommercestorestatus");
		qb.addColumn("status");
		qb.addColumn("displayOrder");
		qb.addColumn("active");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// An index other than these two yields an empty vector.
		if (metaDataIndex == WooCommerceStoreStatus.MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(status);
			v.addElement(displayOrder);
			v.addElement(active);
		} else if (metaDataIndex == WooCommerceStoreStatus.MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString() {
		return this.status;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return WooCommerceStoreStatus.MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData metaData = new HBTableMetaData(user, callback, metaDataIndex);
		
		// The only column holds the object itself, so its cell text is the status from toString;
		// multiple interval selection lets several statuses be picked at once as a filter.
		HBTableColumn tc1 = new HBTableColumn("<html><center>In Store<br>Status Filter", WooCommerceStoreStatus.class, null, 2, 50);
		
		metaData.addColumn(tc1);
		
		tc1.setAsObjectColumn();
		
		metaData.setFontSize(12);
		metaData.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return metaData;
	}

	public static WooCommerceStoreStatus createFromResultSet(ResultSet rs) throws SQLException {
		// rs.getInt returns 0 when the id column is SQL NULL.
		int id = rs.getInt("id");
		String status = Utils.resultSetGetString(rs, "status");
		Integer displayOrder = Utils.resultSetGetInteger(rs, "displayOrder");
		Boolean active = Utils.resultSetGetBoolean(rs, "active");
		return new WooCommerceStoreStatus(id, status, displayOrder, active);
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

}
