/*
 * A flat row read from a joined item, sku, brand and barcode query for a sortable barcode-printing
 * table. createFromResultSet reads table-qualified columns and turns packaging type and count into
 * one text value. getV places this object first, shown as the brand name by toString, then the
 * item name, packaging text and barcode. getKey combines the same fields into a string key.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

public class ItemForPrintingBarcodeSimple extends HBObject {

	public static final int MDI_BASIC = ItemForPrintingBarcodeSimple.class.hashCode();

	private Integer itemId = null;
	private Integer itemSkuId = null;
	private String brandName = null;
	private String itemName = null;
	private String itemSkuPackaging = null;
	private Long barcode = null;

	public ItemForPrintingBarcodeSimple(Integer itemId, Integer itemSkuId, String brandName, String itemName, String itemSkuPackaging, Long barcode) {
		this.itemId = itemId;
		this.itemSkuId = itemSkuId;
		this.brandName = brandName;
		this.itemName = itemName;
		this.itemSkuPackaging = itemSkuPackaging;
		this.barcode = barcode;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// This object fills the Brand Name object column and is shown through toString as
		// brandName.
		v.add(this);
		v.add(itemName);
		v.add(itemSkuPackaging);
		v.add(barcode);
		return v;
	}

	@Override
	public String toString() {
		return brandName;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(final HBUser user, CallbackHBTable callback, final int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn brandNameColumn = new HBTableColumn("<html><center>Brand Name</html>", ItemForPrintingBarcodeSimple.class, null, DefaultTableCellRenderer.CENTER, 20);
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
		// Unlike ItemForPrintingBarcode, this table is sortable.
		data.setSortable();
		return data;
	}

	public static ItemForPrintingBarcodeSimple createFromResultSet(ResultSet rs) throws SQLException {
		// The column labels are table-qualified, with "cigar" as the item table, so the query must
		// return exactly these labels.
		Integer itemId = Utils.resultSetGetInteger(rs, "cigar.id");
		Integer itemSkuId = Utils.resultSetGetInteger(rs, "itemSku.id");
		String brandName = Utils.resultSetGetString(rs, "brand.name");
		String itemName = Utils.resultSetGetString(rs, "cigar.name");
		Integer itemsPerSku = Utils.resultSetGetInteger(rs, "itemSku.itemsPerSku");
		Integer packagingTypeId = Utils.resultSetGetInteger(rs, "itemSku.packagingTypeId");
		// Packaging is formatted once when the row is loaded, so the type id and count are not
		// kept.
		String itemSkuPackaging = SmokeUtils.getPackagingTypeWithQuantity(packagingTypeId, itemsPerSku);
		Long barcode = Utils.resultSetGetLong(rs, "itemSkuBarcode.barcode");
		return new ItemForPrintingBarcodeSimple(itemId, itemSkuId, brandName, itemName, itemSkuPackaging, barcode);
	}

	public String getKey() {
		// Fields are joined with no separators, and any null field appears as "null" in the key.
		return brandName + itemName + itemSkuPackaging + itemSkuId + barcode;
	}

	@Override
	public Integer getItemId() {
		return itemId;
	}

	@Override
	public Integer getItemSkuId() {
		return itemSkuId;
	}

	/**
	 * Replacing the barcode changes both the Barcode cell and getKey.
	 */
	public void setBarcode(Long barcodeParam) {
		this.barcode = barcodeParam;
	}

}
