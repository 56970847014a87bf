/*
 * Holds an item, one of its skus, a barcode and a print quantity, and shows the first three in a
 * four-column single-selection table with this object in the first column. Printing code reads the
 * parts back through the getters.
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

public class ItemForPrintingBarcode extends HBObject {

	public static final int MDI_BASIC = ItemForPrintingBarcode.class.hashCode();

	private HBItem item = null;
	private ItemSku itemSku = null;
	private ItemSkuBarcode barcode = null;
	/**
	 * Not shown in any column; read only through getQuantity.
	 */
	private int quantity = 0;
	
	public ItemForPrintingBarcode(HBItem item, ItemSku itemSku, ItemSkuBarcode barcode, int quantity) {
		this.item = item;
		this.itemSku = itemSku;
		this.barcode = barcode;
		this.quantity = quantity;
	}
	
	public HBItem getItem() {
		return item;
	}
	
	public ItemSku getItemSku() {
		return itemSku;
	}

	public int getQuantity() { 
		return quantity; 
	}

	public ItemSkuBarcode getBarcode() {
		return barcode;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// This class does not override toString, so the first column's text comes from the base
		// class. The item, sku and barcode cells use their own values.
		v.add(this);
		v.add(item);
		v.add(itemSku);
		v.add(barcode);
		return v;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData(final HBUser user, CallbackHBTable callback, final int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn brandNameColumn = new HBTableColumn("<html><center>Brand Name</html>", ItemForPrintingBarcode.class, null, DefaultTableCellRenderer.CENTER, 20);
		HBTableColumn itemNameColumn = new HBTableColumn("<html><center>Item Name</html>", HBItem.class, null, DefaultTableCellRenderer.CENTER, 20);
		HBTableColumn itemSkuColumn = new HBTableColumn("<html><center>Item Sku</html>", ItemSku.class, null, DefaultTableCellRenderer.CENTER, 20);
		HBTableColumn barcodeColumn = new HBTableColumn("Barcode", Long.class, null, DefaultTableCellRenderer.CENTER, 100);
		brandNameColumn.setAsObjectColumn();
		data.addColumn(brandNameColumn);
		data.addColumn(itemNameColumn);
		data.addColumn(itemSkuColumn);
		data.addColumn(barcodeColumn);
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
}
