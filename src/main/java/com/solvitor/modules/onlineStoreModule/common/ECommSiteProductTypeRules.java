/*
 * Holds one product type's rules for one site: a stock quantity threshold, sets of tag ids to
 * include or exclude, two selling flags and two inventory values, and persists them through the
 * HBObjectDB machinery. getQueryBuilder names the columns of the woocommercesiteproducttyperules
 * table, getPreparedStatement binds the fields in the same order, and createFromResultSet rebuilds
 * an object from a row. getV and getMetaData feed a one-column table whose cells display the
 * object through toString, which gives the product type's name. checkTaggedItemsToExclude and
 * checkTaggedItemsToInclude decide from an item's tag ids whether it passes the tag filters.
 */
package com.solvitor.modules.onlineStoreModule.common;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ECommSiteProductTypeRules extends HBObjectDB {
	/**
	 * Both metadata indexes come from the class's identity hash code and differ by exactly 1, so
	 * they are fixed only within one JVM run and must be compared, never stored.
	 */
	public static final int MDI_BASIC = ECommSiteProductTypeRules.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = ECommSiteProductTypeRules.class.hashCode() + 1;
	private Integer productTypeId = null;
	private Integer wooCommerceSiteId = null;
	/**
	 * These defaults apply only through the two-argument constructor; the full constructor
	 * overwrites every one of them, with null if null is passed.
	 */
	private Integer qohRequired = 5;
	private Set<Integer> tagsToExclude = new HashSet<>();
	private Set<Integer> tagsToInclude = new HashSet<>();
	private boolean sellSingles = true;
	private boolean sellXPack = false;
	private Integer inventoryUnderQOHThreshold = 0;
	private Integer inventoryZeroQOH = 1;
	
	/**
	 * Passes a null id to HBObjectDB and keeps the field defaults above.
	 */
	public ECommSiteProductTypeRules(Integer productTypeId, Integer wooCommerceSiteId) {
		super(null);
		this.productTypeId = productTypeId;
		this.wooCommerceSiteId = wooCommerceSiteId;
	}
	/**
	 * The given sets are stored as they are, without a copy, and the Boolean flags are unboxed
	 * into primitives, so a null sellSingles or sellXPack throws NullPointerException.
	 */
	public ECommSiteProductTypeRules(Integer id, Integer productTypeId, Integer wooCommerceSiteId,Integer qohRequired,Set<Integer> tagsToExclude, Set<Integer> tagsToInclude,Integer inventoryUnderQOHThreshold,Integer inventoryZeroQOH,Boolean sellSingles, Boolean sellXPack) {
		super(id);
		this.productTypeId = productTypeId;
		this.wooCommerceSiteId = wooCommerceSiteId;
		this.qohRequired = qohRequired;
		this.tagsToExclude = tagsToExclude;
		this.tagsToInclude = tagsToInclude;
		this.inventoryUnderQOHThreshold = inventoryUnderQOHThreshold;
		this.inventoryZeroQOH = inventoryZeroQOH;
		this.sellSingles = sellSingles;
		this.sellXPack = sellXPack;
	}

	@Override
	public PreparedStatement getPreparedStatement(java.sql.Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		
		// For mode 2 no field is bound and the id takes index 1; in every other mode the nine
		// fields take indices 1 to 9 and the id goes to 10. The order mirrors getQueryBuilder's
		// column order, so a new column must be added in both places at the same position.
		int i = 1;
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, productTypeId);
			Utils.psSetParam(ps, i++, wooCommerceSiteId);
			Utils.psSetParam(ps, i++, qohRequired);
			Utils.psSetParam(ps, i++, tagsToExclude);
			Utils.psSetParam(ps, i++, tagsToInclude);
			Utils.psSetParam(ps, i++, inventoryUnderQOHThreshold);
			Utils.psSetParam(ps, i++, inventoryZeroQOH);
			Utils.psSetParam(ps, i++, sellSingles);
			Utils.psSetParam(ps, i++, sellXPack);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}
	
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("woocommercesiteproducttyperules");
		qb.addColumn("productTypeId");
		qb.addColumn("wooCommerceSiteId");
		qb.addColumn("qohRequired");
		qb.addColumn("tagsToExclude");
		qb.addColumn("tagsToInclude");
		qb.addColumn("inventoryUnderQOHThreshold");
		qb.addColumn("inventoryZeroQOH");
		qb.addColumn("sellSingles");
		qb.addColumn("sellXPack");
		
		qb.addWhereColumn("id");
		return qb;
	}

	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// MDI_BASIC gives ten elements, the object itself first and then the nine fields;
		// MDI_BASIC_TO_STRING_ONLY gives only the object; any other index gives an empty vector.
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(productTypeId);
			v.addElement(wooCommerceSiteId);
			v.addElement(qohRequired);
			v.addElement(tagsToExclude);
			v.addElement(tagsToInclude);
			v.addElement(inventoryUnderQOHThreshold);
			v.addElement(inventoryZeroQOH);
			v.addElement(sellSingles);
			v.addElement(sellXPack);
		} 
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this); 
		}
		return v;
	}

	public String toString() {
		return ProductType.getProductTypeFromId(productTypeId).getName();
	}

	
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// The column's value class is this class and it is marked as an object column, so each
		// cell holds the row object and shows its toString.
		HBTableColumn tc0 = new HBTableColumn("<html><center>Product Type</html>", ECommSiteProductTypeRules.class, null, 2, 150);
		data.addColumn(tc0);
		tc0.setAsObjectColumn();
		data.setFontSize(22);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}
	
	public static ECommSiteProductTypeRules createFromResultSet(ResultSet rs ) throws SQLException {
		int id = rs.getInt("id");
		Integer productTypeId = Utils.resultSetGetInteger(rs, "productTypeId");
		Integer wooCommerceSiteId = Utils.resultSetGetInteger(rs, "wooCommerceSiteId");
		Integer qohRequired = Utils.resultSetGetInteger(rs, "qohRequired");
		LinkedHashSet<Integer> tagsToExclude = Utils.resultSetGetLinkedHashSetInteger(rs, "tagsToExclude", true);
		LinkedHashSet<Integer> tagsToInclude = Utils.resultSetGetLinkedHashSetInteger(rs, "tagsToInclude", true);
		// A null column becomes false here, even though a new object defaults sellSingles to true.
		boolean sellSingles = Utils.resultSetGetBooleanFalseIfNull(rs, "sellSingles");
		boolean sellXPack = Utils.resultSetGetBooleanFalseIfNull(rs, "sellXPack");
		Integer inventoryUnderQOHThreshold = Utils.resultSetGetInteger(rs, "inventoryUnderQOHThreshold");
		Integer inventoryZeroQOH = Utils.resultSetGetInteger(rs, "inventoryZeroQOH");
		return new ECommSiteProductTypeRules(id,productTypeId,wooCommerceSiteId,qohRequired,tagsToExclude,tagsToInclude,inventoryUnderQOHThreshold,inventoryZeroQOH,sellSingles,sellXPack);
	}
	public Integer getProductTypeId() {
		return productTypeId;
	}
	
	public boolean hasTagFiltering() {
		// True when either set is non-null and has at least one tag id.
		return ((tagsToExclude != null && tagsToExclude.size() > 0) || (tagsToInclude != null && tagsToInclude.size() > 0));
	}
	
	/**
	 * Returns false if any of the item's tags is in tagsToExclude, and true when that set is
	 * empty. The loop keeps running after a match, so each matching tag logs a line; for
	 * exclusions {4} and item tags {2, 4} it logs once and returns false. Unlike hasTagFiltering,
	 * it does not check the set for null.
	 */
	public boolean checkTaggedItemsToExclude(String eCommSiteNameShort, HBItem item,HashSet<Integer> itemTags) {
		boolean add = true;
		if (tagsToExclude.size() > 0) {
			for (Integer tagId : itemTags) {
				if (tagsToExclude.contains(tagId)) {
					LOGGER.info(eCommSiteNameShort + " | ITEM TAGGED WITH AN EXCLUSION TAG");
					add = false;
				}
			}
		}
		return add;
	}
	
	/**
	 * Returns true if at least one item tag is in tagsToInclude. For inclusions {7} and item tags
	 * {2, 4} it returns false, and an item with no tags fails whenever the inclusion set is
	 * non-empty.
	 */
	public boolean checkTaggedItemsToInclude(String nameShort, HBItem item,HashSet<Integer> itemTags) {
		boolean add = false;
		if (tagsToInclude.size() > 0) {
			for (Integer tagId : itemTags) {
				if (tagsToInclude.contains(tagId)) {
					add = true;
				}
			}
		}
		else {
			add = true; // no inclusion tags, so every item qualifies
		}
		return add;
	}
	public Integer getWooCommerceSiteId() {
		return wooCommerceSiteId;
	}
	public void setWooCommerceSiteId(Integer wooCommerceSiteId) {
		this.wooCommerceSiteId = wooCommerceSiteId;
	}
	public Integer getQohRequired() {
		return qohRequired;
	}
	public void setQohRequired(Integer qohRequired) {
		this.qohRequired = qohRequired;
	}
	public Set<Integer> getTagsToExclude() {
		return tagsToExclude;
	}
	public void setTagsToExclude(Set<Integer> tagsToExclude) {
		this.tagsToExclude = tagsToExclude;
	}
	public Set<Integer> getTagsToInclude() {
		return tagsToInclude;
	}
	public void setTagsToInclude(Set<Integer> tagsToInclude) {
		this.tagsToInclude = tagsToInclude;
	}
	public boolean isSellSingles() {
		return sellSingles;
	}
	public void setSellSingles(boolean sellSingles) {
		this.sellSingles = sellSingles;
	}
	public boolean isSellXPack() {
		return sellXPack;
	}
	
	public void setSellXPack(boolean sellXPack) {
		this.sellXPack = sellXPack;
	}
	
	public Integer getInventoryUnderQOHThreshold() {
		return inventoryUnderQOHThreshold;
	}
	
	public void setInventoryUnderQOHThreshold(Integer inventoryUnderQOHThreshold) {
		this.inventoryUnderQOHThreshold = inventoryUnderQOHThreshold;
	}
	
	public Integer getInventoryZeroQOH() {
		return inventoryZeroQOH;
	}
	
	public void setInventoryZeroQOH(Integer inventoryZeroQOH) {
		this.inventoryZeroQOH = inventoryZeroQOH;
	}
	public void setProductTypeId(Integer productTypeId) {
		this.productTypeId = productTypeId;
	}
}
