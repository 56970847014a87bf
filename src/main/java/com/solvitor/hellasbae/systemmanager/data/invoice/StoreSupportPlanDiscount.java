/*
 * Holds one discount amount tied to a single invoice item within one store support plan, read from
 * a result set row. Invoice building looks up a discount by invoiceItemId and passes getDiscount
 * on as the line's discount amount. Its row, statement and query builder overrides return null and
 * its metadata index is 0, so it is only built by createFromResultSet.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class StoreSupportPlanDiscount extends HBObjectDB
{
	private Integer	storeId				= null;
	private Integer	storeSupportPlanId	= null;
	private Integer	invoiceItemId		= null;
	private Double	discount			= null;

	public StoreSupportPlanDiscount( Integer id, Integer storeId, Integer storeSupportPlanId, Integer invoiceItemId, Double discount )
	{
		super( id );
		this.storeId = storeId;
		this.storeSupportPlanId = storeSupportPlanId;
		this.invoiceItemId = invoiceItemId;
		this.discount = discount;
	}

	public Integer getInvoiceItemId()
	{
		return invoiceItemId;
	}

	public Double getDiscount()
	{
		return discount;
	}

	@Override
	public Vector<Object> getV( int metaDataIndex )
	{
		return null;
	}

	@Override
	public PreparedStatement getPreparedStatement( Connection db, int updateOrInsert ) throws SQLException
	{
		return null;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		return null;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return 0;
	}

	/**
	 * Reads the columns id, storeId, storeSupportPlanId, invoiceItemId and discount from the
	 * current row.
	 */
	public static StoreSupportPlanDiscount createFromResultSet( ResultSet rs ) throws SQLException
	{
		Integer id = Utils.resultSetGetInteger( rs, "id" );

		Integer storeId = Utils.resultSetGetInteger( rs, "storeId" );
		Integer storeSupportPlanId = Utils.resultSetGetInteger( rs, "storeSupportPlanId" );
		Integer invoiceItemId = Utils.resultSetGetInteger( rs, "invoiceItemId" );

		Double discount = Utils.resultSetGetDouble( rs, "discount" );

		return new StoreSupportPlanDiscount( id, storeId, storeSupportPlanId, invoiceItemId, discount );
	}

	@Override
	public String toString()
	{
		return "StoreSupportPlanDiscount [storeId=" + storeId + ", storeSupportPlanId=" + storeSupportPlanId + ", invoiceItemId=" + invoiceItemId + ", discount=" + discount + "]";
	}
}
