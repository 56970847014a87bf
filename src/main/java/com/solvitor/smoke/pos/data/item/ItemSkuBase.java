/*
 * Holds the bare identity of an item SKU: its id, the item it belongs to and a manufacturer-SKU
 * flag. The inherited id serves as the SKU id, so getItemSkuId and setItemSkuId read and write
 * that same value. The table and statement methods return null, so this class supplies no row,
 * query or statement of its own.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

public class ItemSkuBase extends HBObjectDB
{
	public static final int MDI_BASIC                 = ItemSkuBase.class.hashCode();

	protected Integer itemId;
	protected boolean isManfSku;

	public ItemSkuBase(Integer itemSkuId, Integer itemId, boolean isManfSku)
	{
		super(itemSkuId);
		this.itemId = itemId;
		this.isManfSku = isManfSku;
	}
	
	@Override
	public Integer getItemSkuId()
	{
		return getId();
	}
	public void setItemSkuId(Integer itemSkuId)
	{
		setId(itemSkuId);
	}
	
	@Override
	public Integer getItemId()
	{
		return itemId;
	}
	public void setItemId(Integer itemId)
	{
		this.itemId = itemId;
	}
	
	public boolean isManfSku()
	{
		return isManfSku;
	}
	public void setIsManfSku(boolean isManfSku)
	{
		this.isManfSku = isManfSku;
	}
	
	@Override
	public int getBasicMetaDataIndex() { return MDI_BASIC; }

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		return null;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		return null;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		return null;
	}
}
