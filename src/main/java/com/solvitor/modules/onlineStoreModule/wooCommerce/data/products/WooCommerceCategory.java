/*
 * Links a local record to a WooCommerce category id for one e-commerce site, stored in the
 * woocommercecategory table; referenceType tells which kind of record referenceId names.
 * getQueryBuilder fixes the column order that getPreparedStatement binds, and createFromResultSet
 * reads the same columns by name. getV and getMetaData give a five-column table whose first cell
 * is the object itself, displayed as its WooCommerce id.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.products;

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

public class WooCommerceCategory extends HBObjectDB {

	/**
	 * Derived from the class's identity hash code, so it is valid only within one run; the
	 * to-string-only index is one higher.
	 */
	public static final int MDI_BASIC = WooCommerceCategory.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = WooCommerceCategory.class.hashCode() + 1;
	
	/**
	 * These are the codes stored in referenceType, telling which kind of record referenceId points
	 * at.
	 */
	public static final Integer TYPE_PRODUCT_TYPE = 0;
	public static final Integer TYPE_BRAND = 1;
	
	private Integer referenceType = null;
	private Integer referenceId = null;
	/**
	 * Unlike the other ids this one is a Long, so it is bound as a Long and read with
	 * resultSetGetLong.
	 */
	private Long wooCommerceId = null;
	private Integer eCommSiteId = null;
	
	public WooCommerceCategory(
			Integer id,
			Integer referenceType,
			Integer referenceId,
			Long wooCommerceId,
			Integer eCommSiteId
	) {
		super(id);
		this.referenceType = referenceType;
		this.referenceId = referenceId;
		this.wooCommerceId = wooCommerceId;
		this.eCommSiteId = eCommSiteId;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if (updateOrInsert != 2) {
			// Parameters 1 to 4 follow the column order in getQueryBuilder. The id is then bound
			// as parameter 5, or as parameter 1 when updateOrInsert is 2.
			Utils.psSetParam(ps, i++, this.referenceType);
			Utils.psSetParam(ps, i++, this.referenceId);
			Utils.psSetParam(ps, i++, this.wooCommerceId);
			Utils.psSetParam(ps, i++, this.eCommSiteId);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("woocommercecategory");
		qb.addColumn("referenceType");
		qb.addColumn("referenceId");
		qb.addColumn("wooCommerceId");
		qb.addColumn("eCommSiteId");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// MDI_BASIC fills all five columns of getMetaData in order. The to-string-only index gives
		// just the object, and any other index gives an empty vector.
		if (metaDataIndex == WooCommerceCategory.MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(this.referenceType);
			v.addElement(this.referenceId);
			v.addElement(this.wooCommerceId);
			v.addElement(this.eCommSiteId);
		} else if (metaDataIndex == WooCommerceCategory.MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString() {
		// String.valueOf turns a missing id into the text null instead of throwing.
		return String.valueOf(this.wooCommerceId);
	}

	@Override
	public int getBasicMetaDataIndex() {
		return WooCommerceCategory.MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData metaData = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", WooCommerceCategory.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>referenceType</html>", Integer.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>referenceId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>wooCommerceId</html>", Long.class, null, 2, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>eCommSiteId</html>", Integer.class, null, 0, 50);
		
		metaData.addColumn(tc0);
		metaData.addColumn(tc1);
		metaData.addColumn(tc2);
		metaData.addColumn(tc3);
		metaData.addColumn(tc4);
		
		tc0.setAsObjectColumn();
		
		metaData.setFontSize(12);
		metaData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return metaData;
	}

	public static WooCommerceCategory createFromResultSet(ResultSet rs) throws SQLException {
		// A SQL NULL id comes back as 0 from getInt.
		int id = rs.getInt("id");
		Integer referenceType = Utils.resultSetGetInteger(rs, "referenceType");
		Integer referenceId = Utils.resultSetGetInteger(rs, "referenceId");
		Long wooCommerceId = Utils.resultSetGetLong(rs, "wooCommerceId");
		Integer eCommSiteId = Utils.resultSetGetInteger(rs, "eCommSiteId");
		return new WooCommerceCategory(id, referenceType, referenceId, wooCommerceId, eCommSiteId);
	}

	public Long getWooCommerceId() {
		return wooCommerceId;
	}

	public void setWooCommerceId(Long wooCommerceId) {
		this.wooCommerceId = wooCommerceId;
	}

	public Integer getECommSiteId() {
		return eCommSiteId;
	}

}
