/*
 * One row of a sales-by-SKU table: item and SKU ids, name, packaging type code, items per SKU, SKU
 * and item quantities, cost per SKU and total. getV fills nine values in the same order as the
 * nine columns getMetaData defines. The object itself sits in the SKU id column, marked as the
 * object column, and its toString shows the SKU id there. Only MDI_BASIC is handled: any other
 * index gives an empty vector from getV and null from getMetaData.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.ItemSkuPackagingType;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ItemsSkusSold extends HBObject {

	public static final int MDI_BASIC = ItemsSkusSold.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private int productType = -1;
	private int itemId = -1;
	private int itemSkuId = -1;
	private String name = null;
	private int packagingType = 0;
	private int itemsPerSku = 0;
	private int itemSkuQuantity = 0;
	private int itemQuantity = 0;
	private double costPerSku = 0.0;
	private double totalCost = 0.0;
	
	/**
	 * cost and total are stored as passed, and nothing here derives total from the quantities. No
	 * id is passed to the superclass.
	 */
	public ItemsSkusSold(int productType, int itemId, int itemSkuId, String name, int packagingType, int itemsPerSku, int itemSkuQuantity, int itemQuantity, double cost, double total) {
		this.productType = productType;
		this.itemId = itemId;
		this.itemSkuId = itemSkuId;
		this.name = name;
		this.packagingType = packagingType;
		this.itemsPerSku = itemsPerSku;
		this.itemSkuQuantity = itemSkuQuantity;
		this.itemQuantity = itemQuantity;
		this.costPerSku = cost;
		this.totalCost = total;
	}

	/**
	 * Returns the number of SKUs sold, not the number of items.
	 */
	public int getQuantity() { return itemSkuQuantity; }
	public double getTotal() { return totalCost; }
	public int getProductType() { return productType; }
	
	@Override
	public Integer getItemId() { return itemId; }
	@Override
	public String getItemName() { return name; }
	
	@Override
	public String toString() {
		return String.valueOf(itemSkuId);
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		if(metaDataIndex == MDI_BASIC) {
			v.addElement(itemId);
			v.addElement(this);
			v.addElement(name);
			// The stored packagingType code is passed to get on the packaging types collection to
			// obtain the label shown in the Type column.
			v.addElement(ItemSkuPackagingType.getPackagingTypes().get(packagingType));
			v.addElement(itemsPerSku);
			v.addElement(costPerSku);
			v.addElement(itemSkuQuantity);
			v.addElement(itemQuantity);
			v.addElement(totalCost);
		}

		return v;
	}
	
	/**
	 * Column order here must match the value order in getV, or values land under the wrong
	 * headers.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if(metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			// The HTML headers break titles across lines. The trailing &nbsp; gives this header
			// three lines, like the SKU ID header beside it.
			HBTableColumn idColumn = new HBTableColumn("<html><center>Item<br>ID<br>&nbsp;</html>", Integer.class, null, 0, 75);
			HBTableColumn skuIdColumn = new HBTableColumn("<html><center>Item<br>Sku<br>ID</html>", ItemsSkusSold.class, null, 0, 75);
			HBTableColumn nameColumn = new HBTableColumn("Item Name", String.class, null, 2, 500);
			HBTableColumn typeColumn = new HBTableColumn("Type", String.class, null, 0, 100);
			HBTableColumn itemsPerSkuColumn = new HBTableColumn("Items/Sku", Integer.class, null, 0, 100);
			HBTableColumn costPerSkuColumn = new HBTableColumn("Cost/Sku", Double.class, 0, 4, 100);
			HBTableColumn skusSoldColumn = new HBTableColumn("Item Skus Sold", Integer.class, null, 0, 100);
			HBTableColumn itemsSoldColumn = new HBTableColumn("Items Sold", Integer.class, null, 0, 100);
			HBTableColumn totalColumn = new HBTableColumn("Total", Double.class, 0, 4, 100);
			
			skuIdColumn.setAsObjectColumn();
			
			data.addColumn(idColumn);
			data.addColumn(skuIdColumn);
			data.addColumn(nameColumn);
			data.addColumn(typeColumn);
			data.addColumn(itemsPerSkuColumn);
			data.addColumn(costPerSkuColumn);
			data.addColumn(skusSoldColumn);
			data.addColumn(itemsSoldColumn);
			data.addColumn(totalColumn);
			
			data.setSetAutoCreateRowSorter(true);
			
			data.setFontSize(12);
			
			// Swing's SINGLE_SELECTION constant lets one row be selected at a time.
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}
		return null;
	}
}
