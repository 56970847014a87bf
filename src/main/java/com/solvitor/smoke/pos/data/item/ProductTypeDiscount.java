/*
 * Models one row of the accountdiscount table: an account's whole-number percent discount for a
 * product type, applied per item or per master SKU. A row is identified by account, product type
 * and unit type together, so getQueryBuilder uses all three as where columns and getKey builds a
 * lookup key from the last two. getMetaData and getV define a three-column table view of product
 * type, unit type name and discount.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductTypeDiscount extends HBObjectDB implements Serializable
{
	private static final long serialVersionUID = -3239767581816114949L;
	
	/**
	 * The only table layout this class builds; getMetaData returns null for any other index.
	 */
	public static final int 	MDI_BASIC		= ProductTypeDiscount.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	private static final Logger LOGGER = LogManager.getLogger( );
	
	public static final int		UNIT_ITEM		= 0;
	public static final int		UNIT_MASTER_SKU	= 1;

	/**
	 * Indexed by unitType, so unitType must be UNIT_ITEM or UNIT_MASTER_SKU for getV to find a
	 * name.
	 */
	public static String[] UNIT_TYPES = {"Item" , "Master Sku"};

	private Integer		accountId									= null;
	private ProductType	productType								= null;
	private int			unitType								= UNIT_ITEM;// 0-item, 1-masterSku
	private int			discount								= 0;

	public ProductTypeDiscount(Integer accountId, ProductType productType, int unitType, int discount)
	{
		// The id passed up is null; an update finds the row by its three where columns instead.
		super(null);

		this.accountId = accountId;
		this.productType = productType;
		this.unitType = unitType;
		this.discount = discount;
	}

	public ProductType getProductType()
	{
		return productType;
	}

	public void setProductType(ProductType productType)
	{
		this.productType = productType;
	}

	public int getUnitType()
	{
		return unitType;
	}

	public void setUnitType(int unitType)
	{
		this.unitType = unitType;
	}

	public double getDiscountPercentage()
	{
		// Converts the whole-number percent to a fraction rounded to six places, for example 15
		// becomes 0.15.
		double d = (double) discount / (double) 100;
		d = Utils.round(d, 6);
		return d;
	}
	
	public int getDiscount()
	{
		return discount;
	}

	public void setDiscount(int discount)
	{
		this.discount = discount;
	}

	public String getKey()
	{
		// Needs a non-null product type, as do toString and getPreparedStatement.
		return getKey(productType.getId(), unitType);
	}

	public static String getKey(int productTypeId, int unitType)
	{
		// Product type 7 with UNIT_MASTER_SKU gives "7-1".
		return productTypeId + "-" + unitType;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<>();

		if (vectorToGet == MDI_BASIC)
		{
			v.add(this);

			v.add(UNIT_TYPES[unitType]);
			v.add(discount);
		}

		return v;
	}

	// ********************************* META DATA METHOD **************************************************
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("Product Type", ProductTypeDiscount.class, null, 2, 300);
			HBTableColumn t1 = new HBTableColumn("Unit Type", ProductTypeDiscount.class, null, 0, 100);
			HBTableColumn t2 = new HBTableColumn("Discount", ProductTypeDiscount.class, null, 0, 100);

			t0.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);

			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}

		return null;
	}

	@Override
	public String toString()
	{
		return productType.toString();
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;
		// Only 1 (update) and 0 (insert, asking for generated keys) prepare a statement.
		if (updateOrInsert == 1)
		{
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		else if (updateOrInsert == 0)
		{
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		
		int i = 1;
		// The four values follow the column order of getQueryBuilder, and the discount goes into
		// the discountLevel column.
		Utils.psSetParam(ps, i++, accountId);
		Utils.psSetParam(ps, i++, productType.getId());
		Utils.psSetParam(ps, i++, unitType);
		Utils.psSetParam(ps, i++, discount);
		if (updateOrInsert == 1)
		{
			// An update binds the three where values after the set values, in the order account,
			// product type, unit type.
			Utils.psSetParam(ps, i++, accountId);
			Utils.psSetParam(ps, i++, productType.getId());
			Utils.psSetParam(ps, i++, unitType);
		}

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("accountdiscount");

		qb.addColumn("accountId");
		qb.addColumn("productType");
		qb.addColumn("unitType");
		qb.addColumn("discountLevel");

		qb.setWhereColumn("accountId");
		qb.addWhereColumn("productType");
		qb.addWhereColumn("unitType");

		return qb;
	}

	public void setAccountId(Integer accountId)
	{
		this.accountId = accountId;
		
	}
	
	
}
