/*
 * Pairs an item with one of its skus as a row in a single-selection table built for reviewing cost
 * changes. getMetaData declares six columns: brand, item, sku, current price, new price and
 * change. getV supplies the brand name, this object and the packaging text. The item column holds
 * this object, and toString shows it as the item name.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

public class ItemCostChangeVerification extends HBObject {
	
	public static final int MDI_BASIC = ItemCostChangeVerification.class.hashCode();
	
	private HBItem item = null;
	private ItemSku itemSku = null;
	
	public ItemCostChangeVerification(HBItem item, ItemSku itemSku) {
		this.item = item;
		this.itemSku = itemSku;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// Only MDI_BASIC fills the row, and any other index gives an empty vector. Both item and
		// itemSku must be non-null here.
		if (metaDataIndex == MDI_BASIC) {
			v.add(item.getBrandName());
			v.add(this);
			v.add(itemSku.getPackagingTypeWithQuantity());
		}
		return v;
	}

	@Override
	public String toString() {
		return item.getName();
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData(final HBUser user, CallbackHBTable callback, final int metaDataIndex) {
		// Any index other than MDI_BASIC returns null, so callers must check for it.
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn tBrand = new HBTableColumn("Brand Name", String.class, null, DefaultTableCellRenderer.LEFT, 300);
			HBTableColumn tItem = new HBTableColumn("Item Name", ItemCostChangeVerification.class, null, DefaultTableCellRenderer.LEFT, 300);
			HBTableColumn tItemSku = new HBTableColumn("Item Sku", String.class, null, DefaultTableCellRenderer.LEFT, 300);
			HBTableColumn currentPriceColumn = new HBTableColumn("Current Price", Double.class, DefaultTableCellRenderer.CENTER, DefaultTableCellRenderer.RIGHT, 100);
			HBTableColumn newPriceColumn = new HBTableColumn("New Price", Double.class, DefaultTableCellRenderer.CENTER, DefaultTableCellRenderer.RIGHT, 100);
			HBTableColumn changeColumn = new HBTableColumn("Change", Double.class, DefaultTableCellRenderer.CENTER, DefaultTableCellRenderer.RIGHT, 100);
			// Marks the item column as the object column, matching getV, which puts this object at
			// position 1.
			tItem.setAsObjectColumn();
			data.addColumn(tBrand);
			data.addColumn(tItem);
			data.addColumn(tItemSku);
			data.addColumn(currentPriceColumn);
			data.addColumn(newPriceColumn);
			data.addColumn(changeColumn);
			data.setFontSize(16);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}
	
	
}
