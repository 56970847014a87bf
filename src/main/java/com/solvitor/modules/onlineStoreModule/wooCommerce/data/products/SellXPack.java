/*
 * Holds a pack discount rule for one product type, stored in the sellxpack table: how many items
 * make a pack, the quantity on hand required, a fixed discount, a percentage discount and an
 * active flag. The constructor and setItemsPerPack raise the pack size to at least 3 through
 * adjustItemsPerPack, and getItemsPerPack checks again before returning. getQueryBuilder,
 * getPreparedStatement and createFromResultSet share one column order. getV and getMetaData lay
 * out the same values for a table whose first column shows the product type name.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.products;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class SellXPack extends HBObjectDB {

	/**
	 * Comes from the class's identity hash code, so the value holds only within one run.
	 */
	public static final int MDI_BASIC = SellXPack.class.hashCode();
	/**
	 * The initial values of itemsPerPack and active are replaced by the only constructor, which
	 * assigns every field.
	 */
	private Integer itemsPerPack = 5;
	private Integer productType = null;
	private Integer qohRequired = null;
	private Double discountAmount = null;
	private Double discountPercentage = null;

	private Boolean active = true;

	public SellXPack(
			Integer id,
			Integer itemsPerPack,
			Integer productType,
			Integer qohRequired,
			Double discountAmount,
			Double discountPercentage,
			Boolean active) {
		super(id);
		this.itemsPerPack = itemsPerPack;
		this.productType = productType;
		this.qohRequired = qohRequired;
		this.discountAmount = discountAmount;
		this.discountPercentage = discountPercentage;
		this.active = active;
		// Runs after the assignments so that a pack size below 3, whether passed in or read from
		// the database, is raised; for example, 2 becomes 3 while 6 stays 6.
		adjustItemsPerPack();
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if (updateOrInsert != 2) {
			// Uses the getter rather than the field so the saved size has passed the minimum
			// check; these six values follow getQueryBuilder's column order, with the id bound
			// seventh.
			Utils.psSetParam(ps, i++, this.getItemsPerPack());
			Utils.psSetParam(ps, i++, this.productType);
			Utils.psSetParam(ps, i++, this.qohRequired);
			Utils.psSetParam(ps, i++, this.discountAmount);
			Utils.psSetParam(ps, i++, this.discountPercentage);
			Utils.psSetParam(ps, i++, this.active);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("sellxpack");
		qb.addColumn("itemsPerPack");
		qb.addColumn("productType");
		qb.addColumn("qohRequired");
		qb.addColumn("discountAmount");
		qb.addColumn("discountPercentage");
		qb.addColumn("active");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(itemsPerPack);
		v.addElement(qohRequired);
		v.addElement(discountAmount);
		v.addElement(discountPercentage);
		v.addElement(active);
		return v;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return SellXPack.MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataType) {
		HBTableMetaData metaData = new HBTableMetaData(user, callback, metaDataType);

		HBTableColumn t0 = new HBTableColumn("<html><center>Product<br>Type</html>", SellXPack.class, null, 2, 500);
		HBTableColumn t0a = new HBTableColumn("<html><center>Items<br>Per Pack</html>", Integer.class, null, 0, 200);
		HBTableColumn t1 = new HBTableColumn("<html><center>Only if QOH<br>is at least</html>", Integer.class, null, 0, 200);
		HBTableColumn t2 = new HBTableColumn("<html><center>Discount<br>$</html>", Double.class, 0, 0, 200);
		HBTableColumn t3 = new HBTableColumn("<html><center>Discount<br>%</html>", Double.class, 4, 0, 200);
		HBTableColumn t4 = new HBTableColumn("<html><center>Active</html>", Boolean.class, null, 0, 200);

		metaData.addColumn(t0);
		metaData.addColumn(t0a);
		metaData.addColumn(t1);
		metaData.addColumn(t2);
		metaData.addColumn(t3);
		metaData.addColumn(t4);

		t0.setAsObjectColumn();

		metaData.setFontSize(12);
		metaData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return metaData;
	}

	public static SellXPack createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		Integer itemsPerPack = Utils.resultSetGetInteger(rs, "itemsPerPack");
		Integer productType = Utils.resultSetGetInteger(rs, "productType");
		Integer qohRequired = Utils.resultSetGetInteger(rs, "qohRequired");
		Double discountAmount = Utils.resultSetGetDouble(rs, "discountAmount");
		Double discountPercentage = Utils.resultSetGetDouble(rs, "discountPercentage");
		Boolean active = Utils.resultSetGetBoolean(rs, "active");
		return new SellXPack(id, itemsPerPack, productType, qohRequired, discountAmount, discountPercentage, active);
	}

	// A pack holds at least 3 items
	private void adjustItemsPerPack() {
		// Example: 0 or 2 becomes 3, while 3 and above are kept.
		if (itemsPerPack < 3) {
			itemsPerPack = 3;
		}
	}
	
	public Integer getItemsPerPack() {
		// Checks again before returning, so callers such as getPreparedStatement never receive a
		// size below 3.
		adjustItemsPerPack();
		return itemsPerPack;
	}

	public void setItemsPerPack(Integer itemsPerPack) {
		this.itemsPerPack = itemsPerPack;
		adjustItemsPerPack();
	}

	public Integer getProductType() {
		return productType;
	}

	public void setProductType(Integer productType) {
		this.productType = productType;
	}

	public Integer getQohRequired() {
		return qohRequired;
	}

	public void setQohRequired(Integer qohRequired) {
		this.qohRequired = qohRequired;
	}

	public Double getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(Double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public Double getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(Double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	@Override
	public String toString() {
		// Looks up the name from the stored type id through ProductType, so the displayed text
		// follows any change made with setProductType.
		return ProductType.getProductTypeFromId(productType).getName();
	}

}
