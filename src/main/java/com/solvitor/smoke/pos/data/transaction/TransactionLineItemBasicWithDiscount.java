/*
 * Holds one read-only row of a discounted line-item report. createFromResultSet builds it from a
 * query row, getMetaData describes eighteen table columns, and getV returns eighteen values in
 * that same column order. The sales person and product type are looked up on the first getV call
 * and kept in the instance. After construction, setAccount is the only mutator; it fills the last
 * column.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class TransactionLineItemBasicWithDiscount extends HBObject 
{
	/**
	 * The value is the identity hash of the class object, so it can change between JVM runs. It
	 * only identifies this layout within one process: compare callers against this constant and
	 * never store the number.
	 */
	public final static int MDI_BASIC = TransactionLineItemBasicWithDiscount.class.hashCode();

	private Integer transactionId = null; //note: this is the TRANSACTION ID, not the transaction line item id
	private Integer salesEmployeeId = null;
	private DateTime timestamp = null;
	private Integer productTypeId = null;
	private Integer itemId = null;
	private Integer itemSkuId = null;
	private Integer itemSkuItemsPerSku = null;
	private Double itemSkuRetail = null;
	private Integer itemSkuQuantity = null;
	private Double itemRetail = null;
	private Integer quantity = null;
	private String itemName = null;
	/**
	 * The only constructor overwrites these three defaults with whatever it is passed, including
	 * null.
	 */
	private String discountType = "%";
	private Double discountPercentage = 0.0;
	private Double discountAmount = 0.0;
	private String discountReason = null;
	private Double cost = null;
	private Double profit = null;
	private Double total = null;
	private HBAccount account = null;
	
	public TransactionLineItemBasicWithDiscount(Integer transactionId,
												Integer salesEmployeeId,
												DateTime timestamp,
												Integer productTypeId,
												Integer itemId,
												Integer itemSkuId,
												Integer itemSkuItemsPerSku, 
												Double itemSkuRetail,
												Integer itemSkuQuantity,
												Double itemRetail,
												Integer quantity,
												String itemName,
												String discountType,
												Double discountPercentage,
												Double discountAmount,
												String discountReason,
												Double cost,
												Double profit,
												Double total)
	{
		this.transactionId = transactionId;
		this.salesEmployeeId = salesEmployeeId;
		this.timestamp = timestamp;
		this.productTypeId = productTypeId;
		this.itemId = itemId;
		this.itemSkuId = itemSkuId;
		this.itemSkuItemsPerSku = itemSkuItemsPerSku;
		this.itemSkuRetail = itemSkuRetail;
		this.itemSkuQuantity = itemSkuQuantity;
		this.itemRetail = itemRetail;
		this.quantity = quantity;
		this.itemName = itemName;
		this.discountType = discountType;
		this.discountPercentage = discountPercentage;
		this.discountAmount = discountAmount;
		this.discountReason = discountReason;
		this.cost = cost;
		this.profit = profit;
		this.total = total;
	}
	
	@Override
	public Integer getTransactionId()
	{
		return transactionId;
	}
	
	public Integer getSalesEmployeeId()
	{
		return salesEmployeeId;
	}
	
	public DateTime getTimestamp()
	{
		return timestamp;
	}
	
	public Double getDiscountAmount()
	{
		return discountAmount;
	}
	
	/**
	 * metaDataIndex is ignored. Element 0 is this object, so the Transaction ID column shows
	 * toString, which is transactionId. Each position must match the column at the same index in
	 * getMetaData; adding or moving a value needs the matching column change there.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		v.add(this);
		v.add(timestamp);
		v.add(getUser());
		v.add(getProductType());
		// Both ids go into one cell, so itemId 12 and itemSkuId 5 give "12|5". A null id prints as
		// "null".
		v.add(itemId+"|"+itemSkuId);
		v.add(itemName);
		v.add(itemSkuItemsPerSku);
		v.add(itemSkuRetail);
		// itemSkuQuantity fills the "Quantity" column, and itemRetail fills "Total Retail". The
		// quantity field appears in no column.
		v.add(itemSkuQuantity);		
		v.add(itemRetail);
		v.add(discountType);
		v.add(discountPercentage);
		v.add(discountAmount);
		v.add(discountReason);
		v.add(cost);
		v.add(profit);
		v.add(total);
		v.add(account);
		return v;
	}

	/**
	 * Package-visible cache, filled by getUser. If the lookup returns null, it is repeated on
	 * every later call.
	 */
	HBUser user = null;
	
	private HBUser getUser() {
		if (user==null) { user = SMoKEMetaData.getUserById(salesEmployeeId); }
		return user;
	}
	
	ProductType pt = null;
	private ProductType getProductType() {
		if (pt==null) { pt = ProductType.getProductTypeFromId(productTypeId);	}
		return pt;
	}

	@Override
	public String toString()
	{
		return String.valueOf(transactionId);
	}

	/**
	 * Returns null for any index other than MDI_BASIC. The last argument of each column takes one
	 * of the four width constants, from 60 up to 300.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = null;
		if (metaDataIndex == MDI_BASIC) {
			data = new HBTableMetaData(user, callback, metaDataIndex);
	
			int	small = 60,
				smedium = 90,
				medium = 170,
				large = 300;
			
			HBTableColumn 	t0 = new HBTableColumn("<html><center>&nbsp;<br>Transaction<br>ID</html>",		Integer.class,		null, 				0, 			small),
							t1 = new HBTableColumn("<html><center>Date<br>&<br>Time</html>",	DateTime.class, 	Integer.valueOf(70), 	0, 			large),
							t2 = new HBTableColumn("Sales Person",				HBUser.class,					null, 	0,			smedium + 10),
							t3 = new HBTableColumn("Product Type",				ProductType.class, 				null, 				2, 			medium),
							t4 = new HBTableColumn("<html><center>Item ID<br>Item Sku Id",				String.class, 				null, 				0, 			medium),
							t5 = new HBTableColumn("Item Name",					String.class, 				null, 				2, 			large),
							t6 = new HBTableColumn("<html><center>Items<br>/Sku", String.class,																				null,				0,			small),
							t7 = new HBTableColumn("Sku Retail",				Double.class,				Integer.valueOf(0),	4,			smedium),
							t8 = new HBTableColumn("Quantity", 					Integer.class, 				Integer.valueOf(1), 0, 			small),
							t9 = new HBTableColumn("<html><center>Total<br>Retail",					Double.class,				Integer.valueOf(0),		4,			smedium),
							t10 = new HBTableColumn("<html><center>Discount<br>Type", String.class 	, 																						null, 				0, 			small),
							t11 = new HBTableColumn("<html><center>Discount<br>%",			Double.class,				Integer.valueOf(3),		4,			smedium),
							t12 = new HBTableColumn("<html><center>Discount<br>$",			Double.class,				Integer.valueOf(0),		4,			smedium),
							t13 = new HBTableColumn("<html><center>Discount<br>Reason", String.class , 																						null, 				2, 			medium),
							t14 = new HBTableColumn("Cost",						Double.class,				Integer.valueOf(0),	4,			smedium),
							t15 = new HBTableColumn("Profit",					Double.class,				Integer.valueOf(0),	4,			smedium),
							t16 = new HBTableColumn("Total",					Double.class,				Integer.valueOf(0),	4,			smedium),
							t17 = new HBTableColumn("Account",					HBAccount.class, 																						null,				2,						large);

			// The add order sets the column indexes, and getV fills values by those same indexes.
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);
			data.addColumn(t8);
			data.addColumn(t9);
			data.addColumn(t10);
			data.addColumn(t11);
			data.addColumn(t12);
			data.addColumn(t13);
			data.addColumn(t14);
			data.addColumn(t15);
			data.addColumn(t16);
			data.addColumn(t17);

			// This pairs with getV putting the object itself in element 0.
			t0.setAsObjectColumn();
			data.setSetAutoCreateRowSorter(true);
			data.setFontSize(12);					
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return data;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Columns are read by label. rs.getInt and rs.getDouble return 0 for SQL NULL, so a missing
	 * id, quantity or amount arrives as 0 rather than null. dateTime and productTypeId are read
	 * through Utils helpers instead.
	 */
	public static TransactionLineItemBasicWithDiscount createFromResultSet(ResultSet rs) throws SQLException
	{
		DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		Integer productTypeId = Utils.resultSetGetInteger(rs, "productTypeId");
		int itemId = rs.getInt("itemId");
		String itemName = rs.getString("itemName");
		int itemSkuId = rs.getInt("itemSkuId");

		int itemSkuItemsPerSku = rs.getInt("itemSkuItemsPerSku");
		double itemSkuRetail = rs.getDouble("itemSkuRetail");
		int itemSkuQuantity = rs.getInt("itemSkuQuantity");
		double itemRetail = rs.getDouble("itemRetail");
		int quantity = rs.getInt("quantity");
		String discountType = rs.getString("discountType");
		Double discountPercentage = rs.getDouble("discountPercentage");
		Double discountAmount = rs.getDouble("discountAmount");
		double cost = rs.getDouble("cost");
		double profit = rs.getDouble("profit");
		double total = rs.getDouble("total");
		String discountReason = rs.getString("discountReason");
		// A NULL employee becomes 0, and getUser then looks up user 0.
		int salesEmployeeId =  rs.getInt("salesEmployeeId");
        int pId =  rs.getInt("pId");

		// The row's "pId" column becomes transactionId, which toString and the first column
		// display.
		return new TransactionLineItemBasicWithDiscount(pId, salesEmployeeId, dateTime, productTypeId, itemId, itemSkuId, itemSkuItemsPerSku, itemSkuRetail, itemSkuQuantity, itemRetail, quantity, itemName, discountType, discountPercentage, discountAmount, discountReason, cost, profit, total);
	}

	/**
	 * The account is not read from the result set. Callers attach it after createFromResultSet so
	 * that the Account column is filled.
	 */
	public void setAccount(HBAccount account) {
		this.account = account;		
	}
}
