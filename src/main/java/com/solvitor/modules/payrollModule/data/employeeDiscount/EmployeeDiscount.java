/*
 * Represents one employee discount rule, which targets an item, a brand or a product type and
 * carries a discount type, an amount, a retail range and a number of points required. The
 * constructor looks up a display name for the target right away. getV and getMetaData must give
 * the same column layout for each of the three metadata indices. The class is saved through
 * getQueryBuilder and getPreparedStatement, which bind columns in the same order, and is read back
 * through createFromResultSet.
 */
package com.solvitor.modules.payrollModule.data.employeeDiscount;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class EmployeeDiscount extends HBObjectDB {

	/**
	 * The three indices come from the class's identity hash plus 0, 1 or 2. They choose the first
	 * column's label and whether the Min Retail and Max Retail columns appear.
	 */
	public static final int MDI_BASIC_SPECIFIC_ITEM = EmployeeDiscount.class.hashCode(); 
	public static final int MDI_BASIC_SPECIFIC_PRODUCT_TYPE = EmployeeDiscount.class.hashCode() + 1; 
	public static final int MDI_BASIC_SPECIFIC_BRAND = EmployeeDiscount.class.hashCode() + 2; 
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC_SPECIFIC_ITEM;
	}

	/**
	 * The stored type is compared with these strings using equals in getV, so a value that matches
	 * none of them gets no Amount cell.
	 */
	public static String DISCOUNT_COST = "Cost";
	public static String DISCOUNT_PERCENT = "Percentage";
	public static String DISCOUNT_AMOUNT = "Set Unit Price";

	private Integer productTypeId = null;
	private Integer brandId = null;
	private Integer itemId = null;
	private String type = null;
	private double amount = 0;
	private double minRetail = 0;
	private double maxRetail = 0;
	private int pointsRequired = 0;
	private String display = null;

	public EmployeeDiscount(Integer id, Integer productTypeId, Integer brandId, Integer itemId, String type, double amount, double minRetail, double maxRetail, int pointsRequired) {
		super(id);
		this.productTypeId = productTypeId;
		this.brandId = brandId;
		this.itemId = itemId;
		this.type = type;
		this.minRetail = minRetail;
		this.maxRetail = maxRetail;
		this.amount = amount;
		this.pointsRequired = pointsRequired;
		
		// The checks run from product type to brand to item, so a name that resolves later
		// replaces an earlier one: the item name wins over the brand name, and the brand name wins
		// over the product type name. "INVALID" stays only if no id resolves.
		display = "INVALID";
		if (productTypeId != null) {
			ProductType productType = ProductType.getProductTypeFromId(productTypeId);
			if (productType != null) {
				display = productType.getName();
			}
		}
		if (brandId != null) {
			Brand brand = SMoKEMetaData.getBrands().get(brandId);
			if (brand != null) {
				display = brand.getName();
			}
		}
		if (itemId != null) {
			HBItem item = SmokeUtils.getDB().itemGetFromId(itemId);
			if (item != null) {
				display = item.getName();
			}
		}
	}

	public Integer getProductTypeId() {
		return productTypeId;
	}

	public Integer getBrandId() {
		return brandId;
	}

	public Integer getItemId() {
		return itemId;
	}

	public String getType() {
		return type;
	}

	public double getAmount() {
		return amount;
	}

	public double getMinRetail() {
		return minRetail;
	}

	public double getMaxRetail() {
		return maxRetail;
	}

	public int getPointsRequired() {
		return pointsRequired;
	}

	@Override
	public String toString() {
		return display;
	}

	public String getDisplay() {
		return display;
	}

	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> t = new Vector<Object>();
		t.addElement(this);
		t.addElement(type);
		// Min and max retail are left out for the item index, just as getMetaData leaves out those
		// columns, so the cells stay lined up with their headers.
		if (MDI_BASIC_SPECIFIC_ITEM != metaDataIndex) {
		t.addElement(minRetail);
		t.addElement(maxRetail);
		}
		t.addElement(pointsRequired);
		// A Cost discount shows fixed text instead of a number. A Set Unit Price amount is
		// formatted as currency, and a Percentage amount as a percentage.
		if (type.equals(DISCOUNT_COST)) {
			t.addElement("AT CURRENT COST");
		} else if (type.equals(DISCOUNT_AMOUNT)) {
			t.addElement(Constants.CURRENCY.format(Double.valueOf(amount)));
		} else if (type.equals(DISCOUNT_PERCENT)) {
			t.addElement(Constants.PERCENTAGE.format(Double.valueOf(amount)));
		}
		return t;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		int currencyWidth = 75;
		HBTableMetaData tmd = new HBTableMetaData(user, callback, metaDataIndex);
		
		String s = "Item";
		// The three indices share one layout, and only the header of the first column changes.
		if (MDI_BASIC_SPECIFIC_BRAND == metaDataIndex) {
			s = "Brand";
		} else if (MDI_BASIC_SPECIFIC_PRODUCT_TYPE == metaDataIndex) {
			s = "Product Type";
		}

		/* 00 */HBTableColumn t1 = new HBTableColumn("<html><center>&nbsp;<br>" + s + "</html>", EmployeeDiscount.class, null, 2, 100);
		/* 01 */HBTableColumn t2 = new HBTableColumn("<html><center>Discount<br>Type", String.class, null, 0, 200);
		tmd.addColumn(t1);
		tmd.addColumn(t2);
		if (MDI_BASIC_SPECIFIC_ITEM != metaDataIndex) {
			HBTableColumn tMinRetail = new HBTableColumn("<html><center>Min Retail", Double.class, 0, 4, currencyWidth);
			HBTableColumn tMaxRetail = new HBTableColumn("<html><center>Max Retail", Double.class, 0, 4, currencyWidth);
			tmd.addColumn(tMinRetail);
			tmd.addColumn(tMaxRetail);
		}
		HBTableColumn t3 = new HBTableColumn("<html><center>Points Required", Integer.class, null, 0, currencyWidth);
		HBTableColumn t4 = new HBTableColumn("<html><center>Amount</html>", String.class, null, 4, 100);
		
		
		// Column t1 holds the EmployeeDiscount itself from getV, which shows as its display name
		// through toString.
		t1.setAsObjectColumn();
		tmd.addColumn(t3);
		tmd.addColumn(t4);
		tmd.setFontSize(12);
		tmd.setSelectionModeSingle();
		tmd.setSetAutoCreateRowSorter(true);
		return tmd;
	}
	/**
	 * Parameter positions follow the column order in getQueryBuilder, with the id for the where
	 * clause bound last. That is position 9 for insert or update and position 1 for delete.
	 * Reordering either method without the other puts values into the wrong columns.
	 */
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws java.sql.SQLException {
		java.sql.PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i  = 1;
		// 2 = delete: only the id is bound
		if (updateOrInsert != 2) {
			// The three target ids are Integers that may be null, so they go through
			// Utils.psSetParam instead of setInt.
			Utils.psSetParam(ps, i++, getItemId());
			Utils.psSetParam(ps, i++, getBrandId());
			Utils.psSetParam(ps, i++, getProductTypeId());
			ps.setString(i++,getType());
			ps.setDouble(i++,getAmount());
			ps.setDouble(i++,getMinRetail());
			ps.setDouble(i++,getMaxRetail());
			ps.setDouble(i++,getPointsRequired());
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("employeeDiscounts");
		qb.addColumn("itemId");	
		qb.addColumn("brandId");
		qb.addColumn("productTypeId");
		qb.addColumn("type");
		qb.addColumn("amount");
		qb.addColumn("minRetail");
		qb.addColumn("maxretail");
		qb.addColumn("pointsRequired");
		qb.addWhereColumn("id");
		return qb;
	}
	/**
	 * The values are read by column name but passed to the constructor as productTypeId, brandId,
	 * itemId, which is not the order they are read. By the JDBC standard, getDouble and getInt
	 * return 0 for SQL NULL, so missing amounts or points become 0.
	 */
	public static EmployeeDiscount createFromResultSet(ResultSet rs) throws java.sql.SQLException {
		int id = rs.getInt("id");
		Integer itemId = Utils.resultSetGetInteger(rs, "itemId");	
		Integer brandId = Utils.resultSetGetInteger(rs, "brandId");
		Integer productTypeId = Utils.resultSetGetInteger(rs, "productTypeId");
		String type = rs.getString("type");
		double amount = rs.getDouble("amount");
		double minRetail = rs.getDouble("minRetail");
		double maxRetail = rs.getDouble("maxRetail");
		int pointsRequired = rs.getInt("pointsRequired");
		// Building the object runs the constructor's name lookups, so each row loaded calls the
		// product type, brand and item lookups again.
		return new EmployeeDiscount(id, productTypeId, brandId, itemId, type, amount, minRetail, maxRetail, pointsRequired);
	}
}
