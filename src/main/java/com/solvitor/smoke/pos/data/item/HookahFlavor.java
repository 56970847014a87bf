/*
 * Keeps one flavor entry linked to an item, with a brand, image, active flag and an optional
 * upcharge item. Brand, flavor and image come only from the result set; getQueryBuilder and
 * getPreparedStatement write back just itemId, active and upcharge. getV fills a four-column row
 * to match getMetaData, and the upcharge column shows the retail price of the upcharge item, which
 * the code looks up once and then caches.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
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

public class HookahFlavor extends HBObjectDB {

	/**
	 * Based on the class's identity hash code, so the value holds only within one run of the
	 * program.
	 */
	public static final int MDI_BASIC = HookahFlavor.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private Integer itemId = null;
	private String brand = null;
	/**
	 * Also the text shown in the Flavor column, through toString.
	 */
	protected String flavor = null;
	private String image = null;
	protected boolean active = true;
	/**
	 * The item whose retail price getUpgradeFee shows as the upcharge.
	 */
	protected Integer upchargeItemId = null;
	
	public HookahFlavor(Integer id, Integer itemId, String brand, String flavor, String image, boolean active, Integer upchargeItemId) {
		super(id);
		
		this.itemId = itemId;
		this.brand = brand;
		this.flavor = flavor;
		this.image = image;
		this.active = active;
		this.upchargeItemId = upchargeItemId;
	}

	public String getBrand() {
		return brand;
	}
	
	public void setBrand(String brand) {
		this.brand = brand;
	}
	
	public String getFlavor() {
		return flavor;
	}

	public boolean isActive() {
		return active;
	}
	
	public Integer getUpchargeItemId() {
		return upchargeItemId;
	}

	@Override
	public String toString() {
		return flavor;
	}
	
	@Override
	public Integer getItemId() {
		return itemId;
	}
	
	public String getImage() {
		return image;
	}

	public void setUpchargeItemId(Integer upchargeItemId) {
		this.upchargeItemId = upchargeItemId;
	}
	
	public void setFlavor(String flavor) {
		this.flavor = flavor;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * Cache for getUpgradeFee; null means not yet looked up. setUpchargeItemId does not clear it.
	 */
	Double upgradeFee = null;
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Cell order must match the columns in getMetaData: active, brand, the flavor object, then
		// the upcharge.
		Vector<Object> v = new Vector<Object>();
		v.addElement(new HBBoolean(active));
		v.addElement(brand);
		v.addElement(this);
		v.addElement(getUpgradeFee());
		
		return v;
	}

	// Lazily looks up the retail price of the upcharge item; 0 when there is none.
	private Double getUpgradeFee() {
		if (upgradeFee == null) {
			upgradeFee = 0d;
			if (upchargeItemId != null) {
				// Only the first call reaches the database. With no upcharge item, or an id the
				// database does not return, the fee stays 0.0.
				HBItem item = SmokeUtils.getDB().itemGetFromId(upchargeItemId);
				if (item != null) {
					upgradeFee = item.getMasterSku().getRetailPerItem();
				}
			}
		}
		return upgradeFee;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn activeColumn = new HBTableColumn("Active", HBBoolean.class, null, 0, 20);
		HBTableColumn brandColumn = new HBTableColumn("Brand", String.class, null, 2, 300);
		// The flavor column holds the HookahFlavor itself, as setAsObjectColumn marks, so the
		// table can reach the record from a row, and it displays through toString.
		HBTableColumn flavorColumn = new HBTableColumn("Flavor", HookahFlavor.class, null, 2, 300);
		HBTableColumn upchargeColumn = new HBTableColumn("Upcharge", Double.class, 0, 4, 75);

		flavorColumn.setAsObjectColumn();
		
		data.addColumn(activeColumn);
		data.addColumn(brandColumn);
		data.addColumn(flavorColumn);
		data.addColumn(upchargeColumn);
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static HookahFlavor createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		Integer itemId = Utils.resultSetGetInteger(rs, "itemId");
		// brandName is not one of the columns that getQueryBuilder writes, so it comes only from
		// the query that produced this result set.
		String brandName = rs.getString("brandName");
		String flavor = rs.getString("flavor");
		String image = rs.getString("image");
		// A null active column reads as true.
		Boolean active =  Utils.resultSetGetBooleanTrueIfNull(rs, "active");
		Integer upcharge =  Utils.resultSetGetInteger(rs, "upcharge");
			
		return new HookahFlavor(id, itemId, brandName, flavor, image, active, upcharge);
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// Binds only the three written columns, in getQueryBuilder order, so the id is parameter
		// 4. In mode 2 the id alone is parameter 1.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, itemId);
			Utils.psSetParam(ps, i++, active);
			Utils.psSetParam(ps, i++, upchargeItemId);
		}
		
		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Only itemId, active and upcharge are saved, so changes made through setBrand or
		// setFlavor are not written by this builder.
		QueryBuilderNew qb = new QueryBuilderNew("hookahflavors");
		qb.addColumn("itemId");
		qb.addColumn("active");
		qb.addColumn("upcharge");

		qb.addWhereColumn("id");
		return qb;
	}
	
}
