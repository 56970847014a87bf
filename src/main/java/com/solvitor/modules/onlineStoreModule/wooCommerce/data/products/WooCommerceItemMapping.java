/*
 * Records which WooCommerce product id corresponds to a local item and item SKU, together with a
 * retail price, as one row of the woocommerceitemmapping table. getQueryBuilder lists four columns
 * plus the id condition. getPreparedStatement binds the fields in the same order, and
 * createFromResultSet rebuilds an object from a row. getV and getMetaData feed a five-column table
 * whose first cell is the object, shown as its own database id. getItemId and getItemSkuId
 * override base-class accessors to return the mapped values.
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

public class WooCommerceItemMapping extends HBObjectDB {

	/**
	 * Both indexes come from the class's identity hash code, so they hold only within one run and
	 * must not be persisted; the to-string-only index is one higher.
	 */
	public static final int MDI_BASIC = WooCommerceItemMapping.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = WooCommerceItemMapping.class.hashCode() + 1;
	
	/**
	 * This id is an Integer here, while WooCommerceCategory keeps its WooCommerce id as a Long.
	 */
	private Integer woocommerceProductId = null;
	private Double retail = null;
	private Integer itemId = null;
	private Integer itemSkuId = null;
	
	public WooCommerceItemMapping(
			Integer id,
			Integer woocommerceProductId,
			Double retail,
			Integer itemId,
			Integer itemSkuId
	) {
		super(id);
		this.woocommerceProductId = woocommerceProductId;
		this.retail = retail;
		this.itemId = itemId;
		this.itemSkuId = itemSkuId;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if (updateOrInsert != 2) {
			// The order must stay in step with getQueryBuilder: product id, retail, item id and
			// SKU id are parameters 1 to 4, and the id is 5. When updateOrInsert is 2, only the id
			// is bound, as parameter 1.
			Utils.psSetParam(ps, i++, this.woocommerceProductId);
			Utils.psSetParam(ps, i++, this.retail);
			Utils.psSetParam(ps, i++, this.itemId);
			Utils.psSetParam(ps, i++, this.itemSkuId);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("woocommerceitemmapping");
		qb.addColumn("woocommerceProductId");
		qb.addColumn("retail");
		qb.addColumn("itemId");
		qb.addColumn("itemSkuId");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// Only MDI_BASIC supplies all five values. The to-string-only index yields the object
		// alone, and an unknown index gives an empty vector.
		if (metaDataIndex == WooCommerceItemMapping.MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(this.woocommerceProductId);
			v.addElement(this.retail);
			v.addElement(this.itemId);
			v.addElement(this.itemSkuId);
		} else if (metaDataIndex == WooCommerceItemMapping.MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString() {
		// Shows the record's own id from the base class, not the WooCommerce product id.
		return String.valueOf(this.id);
	}

	@Override
	public int getBasicMetaDataIndex() {
		return WooCommerceItemMapping.MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData metaData = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", WooCommerceItemMapping.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>woocommerceProductId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>retail</html>", Double.class, null, 2, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>itemId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>itemSkuId</html>", Integer.class, null, 0, 50);
		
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

	public static WooCommerceItemMapping createFromResultSet(ResultSet rs) throws SQLException {
		// getInt gives 0 for a SQL NULL id.
		int id = rs.getInt("id");
		Integer woocommerceProductId = Utils.resultSetGetInteger(rs, "woocommerceProductId");
		Double retail = Utils.resultSetGetDouble(rs, "retail");
		Integer itemId = Utils.resultSetGetInteger(rs, "itemId");
		Integer itemSkuId = Utils.resultSetGetInteger(rs, "itemSkuId");
		return new WooCommerceItemMapping(id, woocommerceProductId, retail, itemId, itemSkuId);
	}

	public Integer getWoocommerceProductId() {
		return woocommerceProductId;
	}

	public void setWoocommerceProductId(Integer woocommerceProductId) {
		this.woocommerceProductId = woocommerceProductId;
	}

	public Double getRetail() {
		return retail;
	}

	public void setRetail(Double retail) {
		this.retail = retail;
	}

	@Override
	public Integer getItemId() {
		return itemId;
	}

	@Override
	public Integer getItemSkuId() {
		return itemSkuId;
	}

}
