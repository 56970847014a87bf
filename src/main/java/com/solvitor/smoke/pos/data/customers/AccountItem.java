/*
 * A transaction line item as seen from an account's history, carrying the date, transaction id and
 * line item id of the transaction it came from. Everything else is handed to TransactionItem; only
 * what getTransactionId returns and what one table view shows are changed.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.data.item.SerializedItem;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemTax;

import java.util.LinkedHashMap;
import java.util.Vector;

import org.joda.time.DateTime;

public class AccountItem extends TransactionItem
{
	/**
	 * These three fields are set only by the constructor, since the class has no setters.
	 */
	private DateTime transactionDate = null;	
	private Integer transactionId = null;
	private Integer transactionLineItemId = null;
	public AccountItem(Integer id,
			   DateTime dateTime,
			   Integer productType,
			   Integer itemId,
			   String itemName,
			   Integer itemSkuId,
			   Integer itemSkuItemsPerSku,
			   Double itemSkuRetail,
			   Integer itemSkuQuantity,
			   Double itemRetail,
			   int quantity,
			   String discountType,
			   Double discountPercentage,
			   Double discountAmount,
			   Double cost,
			   Double profit,
			   Double total,
			   Double salesTax,
			   Double totalWithTax,
			   String discountReason,
			   String notes,
			   Integer salesEmployeeId,
			   Integer pointsUsed,
			   int accountId,
			   boolean taxExempt,
			   LinkedHashMap<Integer, TransactionLineItemTax> transactionLineItemTax,
			   DateTime transactionDate,
			   Integer transactionId,
			   Integer transactionLineItemId, 
			   SerializedItem serializedItem,
			   boolean updated
			   )
	{
		// Passes cost in two consecutive positions and null in place of one argument, so this list
		// must stay in step with the TransactionItem constructor's parameter order.
		super(id, dateTime, productType, itemId, itemName, itemSkuId, itemSkuItemsPerSku, itemSkuRetail, itemSkuQuantity, itemRetail, quantity, discountType, discountPercentage, discountAmount, cost, cost, profit,
			total, salesTax, totalWithTax, discountReason, notes, salesEmployeeId, pointsUsed, accountId, taxExempt, transactionLineItemTax, serializedItem, null, updated);
		this.transactionDate = transactionDate;
		this.transactionId = transactionId;
		this.transactionLineItemId = transactionLineItemId;
	}
	@Override
	public Integer getTransactionId()
	{
		return transactionId;
	}
	@Override
	public Vector<Object> getV(int vectorIndex)
	{
		Vector<Object> v = super.getV(vectorIndex);
		// Only the dated brand view gets an extra cell; when the date is missing a null is still
		// added so each row keeps one cell per column.
		if (vectorIndex == MDI_TRANSACTION_LINE_ITEM_WITH_BRAND_WITH_DATE)
		{
			if (transactionDate != null)
			{				
				v.addElement(transactionDate);
			}
			else
			{
				v.addElement(null);
			}
		}
		return v;
	}

}
