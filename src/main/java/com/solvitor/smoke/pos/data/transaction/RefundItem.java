/*
 * Extends a sale line item with a refund id, a resellable flag and a reason, shown in a refund
 * table and stored to the refundItem table. It is built by copying an existing TransactionItem and
 * then adding the refund-specific values. getV emits sixteen values in the same order as the
 * sixteen columns from getMetaData, and getPreparedStatement binds ten values in the order of the
 * columns in getQueryBuilder. The refund id is set by the owning Refund just before the item is
 * saved.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * object which imports selected data from transaction items of the sale price/item, but allows storing which specific items were resellable and why
 */
public class RefundItem extends TransactionItem
{

	/**
	 * Identity hash of the class object, used only as the table key that getMetaData checks.
	 */
	public static final int VECTOR_REFUND_ITEM = RefundItem.class.hashCode();

	private Integer refundId = null;
	/**
	 * Defaults to resellable and no reason, but the constructor always overwrites both.
	 */
	private boolean isResellable = true;
	private String reason = null;

	public RefundItem(TransactionItem ti, boolean isResellable, String reason)
	{
		super(ti);
		this.isResellable = isResellable;
		this.reason = reason;
	}

	@Override
	public Vector<Object> getV(int metadataIndex)
	{
		Vector<Object> v = new Vector<Object>();

		// An unsaved item has no id yet, so an empty string fills the first column instead of
		// null.
		if (this.getId() != null)
		{
			v.addElement(this.getId());// transaction line item id
		}
		else
		{
			v.addElement("");
		}

		// The item itself fills the object column, and toString makes it show its item id.
		v.addElement(this);// displayed as the item id
		v.addElement(this.getItemSkuId());
		v.addElement(this.getBrandName());
		v.addElement(this.getItemName());

		v.addElement(this.getPackagingTypeWithQuantity());
		v.addElement(this.getItemSkuRetail());
		v.addElement(this.getQuantity());
		v.addElement(this.getItemRetail());
		v.addElement(this.getDiscountPercentage());
		// total, salesTax, totalWithTax and salesEmployeeId are fields inherited from the parent
		// classes, read directly.
		v.addElement(total);
		v.addElement(salesTax);
		v.addElement(totalWithTax);
		v.addElement(SMoKEMetaData.getUserNameShort(salesEmployeeId));
		v.addElement(isResellable);
		v.addElement(reason);

		return v;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		// Any other index returns null, so callers must pass VECTOR_REFUND_ITEM to get a column
		// layout.
		if (metaDataIndex == VECTOR_REFUND_ITEM)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn refundItemIdColumn = new HBTableColumn("<html><center>Refund<br>Item<br>Id</html>", String.class, null, 0, 1);
			HBTableColumn itemIdColumn = new HBTableColumn("<html><center>Item<br>Id</html>", RefundItem.class, null, 0, 1);
			HBTableColumn itemSkuIdColumn = new HBTableColumn("<html><center>Item<br>Sku<br>Id</html>", Integer.class, null, null, 1);
			HBTableColumn brandNameColumn = new HBTableColumn("Brand Name", String.class, null, 2, 345);
			HBTableColumn itemNameColumn = new HBTableColumn("Item Name", String.class, null, 2, 200);
			HBTableColumn itemSkuColumn = new HBTableColumn("Item Sku", String.class, null, 0, 200);
			HBTableColumn skuRetailColumn = new HBTableColumn("Sku Retail", Double.class, 0, 4, 145);
			HBTableColumn quantityColumn = new HBTableColumn("Quantity", Integer.class, 1, 0, 70);
			HBTableColumn totalRetailColumn = new HBTableColumn("Total Retail", Double.class, 0, 4, 165);
			HBTableColumn discountColumn = new HBTableColumn("Discount", String.class, 2, 4, 75);
			HBTableColumn subTotalColumn = new HBTableColumn("Sub Total", Integer.class, 0, 4, 165);
			HBTableColumn salesTaxColumn = new HBTableColumn("Sales Tax", Double.class, 0, 4, 165);
			HBTableColumn totalColumn = new HBTableColumn("Total", Double.class, 0, 4, 165);
			HBTableColumn salesEmployeeColumn = new HBTableColumn("Sales Employee", String.class, null, 0, 145);
			HBTableColumn resellableColumn = new HBTableColumn("Resellable", Boolean.class, null, 0, 145);
			HBTableColumn reasonColumn = new HBTableColumn("Reason", String.class, null, 2, 145);

			itemIdColumn.setAsObjectColumn();

			// Columns are added in the order getV fills each row; moving one here without moving
			// its value in getV puts data under the wrong header.
			data.addColumn(refundItemIdColumn);
			data.addColumn(itemIdColumn);
			data.addColumn(itemSkuIdColumn);
			data.addColumn(brandNameColumn);
			data.addColumn(itemNameColumn);
			data.addColumn(itemSkuColumn);
			data.addColumn(skuRetailColumn);
			data.addColumn(quantityColumn);
			data.addColumn(totalRetailColumn);
			data.addColumn(discountColumn);
			data.addColumn(subTotalColumn);
			data.addColumn(salesTaxColumn);
			data.addColumn(totalColumn);
			data.addColumn(salesEmployeeColumn);
			data.addColumn(resellableColumn);
			data.addColumn(reasonColumn);

			return data;
		}

		return null;
	}

	@Override
	public String toString()
	{
		return String.valueOf(getItemId());
	}

	public boolean isResellable()
	{
		return isResellable;
	}

	public String getReason()
	{
		return reason;
	}

	/**
	 * Refund.updateOrInsert calls this with the freshly saved refund's id before saving the item,
	 * so the refundId column points at the parent row.
	 */
	public void setRefundId(Integer refundId)
	{
		this.refundId = refundId;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;

		// 1 means update and 0 insert; the 1 in the insert call is Statement.RETURN_GENERATED_KEYS
		// so the new id can be read back.
		if (updateOrInsert == 1)
		{
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		else if (updateOrInsert == 0)
		{
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), 1);
		}

		int i = 1;

		// Order must match getQueryBuilder: refundId, transactionLineItemId, itemId, itemSkuId,
		// quantity, amount, discount, total, isResellable, reason.
		Utils.psSetParam(ps, i++, refundId);
		Utils.psSetParam(ps, i++, getId());
		Utils.psSetParam(ps, i++, getItemId());
		Utils.psSetParam(ps, i++, getItemSkuId());
		Utils.psSetParam(ps, i++, getQuantity());
		Utils.psSetParam(ps, i++, getItemRetail());
		Utils.psSetParam(ps, i++, getDiscountPercentage());
		Utils.psSetParam(ps, i++, getTotal());
		Utils.psSetParam(ps, i++, isResellable());
		Utils.psSetParam(ps, i++, getReason());

		// An update binds the id once more for the WHERE column after the ten SET values.
		if (updateOrInsert == 1)
		{
			Utils.psSetParam(ps, i++, getId());
		}

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("refundItem");
		qb.addColumn("refundId");
		qb.addColumn("transactionLineItemId");
		qb.addColumn("itemId");
		qb.addColumn("itemSkuId");
		qb.addColumn("quantity");
		qb.addColumn("amount");
		qb.addColumn("discount");
		qb.addColumn("total");
		qb.addColumn("isResellable");
		qb.addColumn("reason");
		qb.setWhereColumn("id");
		
		return qb;
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		// Delegates saving entirely to the connector, passing this item as the object to write.
		return db.updateOrInsert(this);
	}
}
