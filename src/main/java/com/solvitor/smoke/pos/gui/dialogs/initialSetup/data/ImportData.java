/*
 * Holds the settings for importing items from an external file: which file, which column index
 * feeds each item field, and how external product type, brand and item text map onto ProductType,
 * Brand and ExternalCigar objects. A column index is an Integer so that null can mean no column
 * chosen; resetColumns puts every index back to null while keeping the file and the mappings. save
 * writes the settings as plain key=value lines, with the file path and column indexes first, then
 * one line per product type mapping and per brand mapping. The maps are handed out and replaced as
 * live objects, so callers change them in place.
 */
package com.solvitor.smoke.pos.gui.dialogs.initialSetup.data;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.ProductType;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImportData implements Serializable {

	private static final long serialVersionUID = 1948683586851272611L;
	private File file = null;
	/**
	 * Index of the column holding each field in the source rows; null means no column is chosen,
	 * and save then writes the text null.
	 */
	private Integer colId = null;
	private Integer colBrand = null;
	private Integer colCigar = null;
	private Integer colProductType = null;
	private Integer colSticksPerBox = null;
	private Integer colStickCost = null;
	private Integer colStickRetail = null;
	private Integer colBoxCost = null;
	private Integer colBoxRetail = null;
	private Integer colInventory = null;
	private Integer colBarcodeStick = null;
	private Integer colBarcodeBox = null;
	private Integer colTaxable = null;
	/**
	 * Keys are strings that save writes verbatim before the mapped object's id and name.
	 */
	private HashMap<String, ProductType> productTypeMappings = new HashMap<>();
	private HashMap<String, Brand> brandMappings = new HashMap<>();
	/**
	 * A linked map, so iteration yields entries in insertion order, unlike the two HashMaps, whose
	 * order is not fixed.
	 */
	private LinkedHashMap<String, ExternalCigar> cigarMappings = new LinkedHashMap<>();
	/**
	 * Keys of the saved lines. Several differ from the field names: COLUMN_ITEM_NAME holds
	 * colCigar and COLUMN_ITEM_PER_MASTER_SKU holds colSticksPerBox. The TRANSACTION_ITEM keys
	 * hold the stick columns and the MASTER keys hold the box columns.
	 */
	private static final String SOURCE_FILE = "SOURCE_FILE";
	private static final String COLUMN_ID = "COLUMN_ID";
	private static final String COLUMN_BRAND = "COLUMN_BRAND";
	private static final String COLUMN_ITEM_NAME = "COLUMN_ITEM_NAME";
	private static final String COLUMN_PRODUCT_TYPE = "COLUMN_PRODUCT_TYPE";
	private static final String COLUMN_ITEM_PER_MASTER_SKU = "COLUMN_ITEM_PER_MASTER_SKU";
	private static final String COLUMN_TRANSACTION_ITEM_COST = "COLUMN_TRANSACTION_ITEM_COST";
	private static final String COLUMN_TRANSACTION_ITEM_RETAIL = "COLUMN_TRANSACTION_ITEM_RETAIL";
	private static final String COLUMN_MASTER_COST = "COLUMN_MASTER_COST";
	private static final String COLUMN_MASTER_RETAIL = "COLUMN_MASTER_RETAIL";
	private static final String COLUMN_INVENTORY = "COLUMN_INVENTORY";
	private static final String COLUMN_TRANSACTION_ITEM_BARCODE = "COLUMN_TRANSACTION_ITEM_BARCODE";
	private static final String COLUMN_MASTER_BARCODE = "COLUMN_MASTER_BARCODE";
	private static final String COLUMN_TAXABLE = "COLUMN_TAXABLE";
	private static final String PRODUCT_TYPE_MAPPING = "PRODUCT_TYPE_MAPPING";
	private static final String BRAND_MAPPING = "BRAND_MAPPING";
	private static final String ITEM_MAPPING = "ITEM_MAPPING";
	
	
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public Integer getColId() {
		return colId;
	}
	public void setColId(Integer colId) {
		this.colId = colId;
	}
	public Integer getColBrand() {
		return colBrand;
	}
	public void setColBrand(Integer colBrand) {
		this.colBrand = colBrand;
	}
	public Integer getColCigar() {
		return colCigar;
	}
	public void setColCigar(Integer colCigar) {
		this.colCigar = colCigar;
	}
	public Integer getColProductType() {
		return colProductType;
	}
	public void setColProductType(Integer colProductType) {
		this.colProductType = colProductType;
	}
	public Integer getColSticksPerBox() {
		return colSticksPerBox;
	}
	public void setColSticksPerBox(Integer colSticksPerBox) {
		this.colSticksPerBox = colSticksPerBox;
	}
	public Integer getColStickCost() {
		return colStickCost;
	}
	public void setColStickCost(Integer colStickCost) {
		this.colStickCost = colStickCost;
	}
	public Integer getColStickRetail() {
		return colStickRetail;
	}
	public void setColStickRetail(Integer colStickRetail) {
		this.colStickRetail = colStickRetail;
	}
	public Integer getColBoxCost() {
		return colBoxCost;
	}
	public void setColBoxCost(Integer colBoxCost) {
		this.colBoxCost = colBoxCost;
	}
	public Integer getColBoxRetail() {
		return colBoxRetail;
	}
	public void setColBoxRetail(Integer colBoxRetail) {
		this.colBoxRetail = colBoxRetail;
	}
	public Integer getColInventory() {
		return colInventory;
	}
	public void setColInventory(Integer colInventory) {
		this.colInventory = colInventory;
	}
	public Integer getColBarcodeStick() {
		return colBarcodeStick;
	}
	public void setColBarcodeStick(Integer barcodeStick) {
		this.colBarcodeStick = barcodeStick;
	}
	public Integer getColBarcodeBox() {
		return colBarcodeBox;
	}
	public void setColBarcodeBox(Integer barcodeBox) {
		this.colBarcodeBox = barcodeBox;
	}
	public Integer getColTaxable() {
		return colTaxable;
	}
	public void setColTaxable(Integer colTaxable) {
		this.colTaxable = colTaxable;
	}
	/**
	 * Returns the live map, so changes made by the caller are what save later writes.
	 */
	public HashMap<String, ProductType> getProductTypeMappings() {
		return productTypeMappings;
	}
	public void setProductTypeMappings(HashMap<String, ProductType> productTypeMappings) {
		this.productTypeMappings = productTypeMappings;
	}
	public HashMap<String, Brand> getBrandMappings() {
		return brandMappings;
	}
	public void setBrandMappings(HashMap<String, Brand> brandMappings) {
		this.brandMappings = brandMappings;
	}
	public LinkedHashMap<String, ExternalCigar> getCigarMappings() {
		return cigarMappings;
	}
	public void setCigarMappings(LinkedHashMap<String, ExternalCigar> cigarMappings) {
		this.cigarMappings = cigarMappings;
	}
	/**
	 * Clears only the column indexes; the file and all three maps are left as they are.
	 */
	public void resetColumns() {
		colId = null;
		colBrand = null;
		colCigar = null;
		colProductType = null;
		colSticksPerBox = null;
		colStickCost = null;
		colStickRetail = null;
		colBoxCost = null;
		colBoxRetail = null;
		colInventory = null;
		colBarcodeStick = null;
		colBarcodeBox = null;
		colTaxable = null;
	}


	/**
	 * setFile must have been called first, since the first line reads the file's absolute path.
	 * Each setting becomes one KEY=value line ending in a newline, so a colBrand of 2 with colId
	 * unset gives COLUMN_ID=null and then COLUMN_BRAND=2. Returns true once the text has been
	 * passed to Utils.writeString.
	 */
	public boolean save(File f) {
		StringBuffer sb = new StringBuffer();
		sb.append(SOURCE_FILE);
		sb.append("=");
		sb.append(file.getAbsolutePath());
		sb.append("\n");
		sb.append(COLUMN_ID);
		sb.append("=");
		sb.append(this.colId);
		sb.append("\n");
		sb.append(COLUMN_BRAND);
		sb.append("=");
		sb.append(this.colBrand);
		sb.append("\n");
		sb.append(COLUMN_ITEM_NAME);
		sb.append("=");
		sb.append(this.colCigar);
		sb.append("\n");
		sb.append(COLUMN_PRODUCT_TYPE);
		sb.append("=");
		sb.append(this.colProductType);
		sb.append("\n");
		sb.append(COLUMN_ITEM_PER_MASTER_SKU);
		sb.append("=");
		sb.append(this.colSticksPerBox);
		sb.append("\n");
		sb.append(COLUMN_TRANSACTION_ITEM_COST);
		sb.append("=");
		sb.append(this.colStickCost);
		sb.append("\n");
		sb.append(COLUMN_TRANSACTION_ITEM_RETAIL);
		sb.append("=");
		sb.append(this.colStickRetail);
		sb.append("\n");
		sb.append(COLUMN_MASTER_COST);
		sb.append("=");
		sb.append(this.colBoxCost);
		sb.append("\n");
		sb.append(COLUMN_MASTER_RETAIL);
		sb.append("=");
		sb.append(this.colBoxRetail);
		sb.append("\n");
		sb.append(COLUMN_INVENTORY);
		sb.append("=");
		sb.append(this.colInventory);
		sb.append("\n");
		sb.append(COLUMN_TRANSACTION_ITEM_BARCODE);
		sb.append("=");
		sb.append(this.colBarcodeStick);
		sb.append("\n");
		sb.append(COLUMN_MASTER_BARCODE);
		sb.append("=");
		sb.append(this.colBarcodeBox);
		sb.append("\n");
		sb.append(COLUMN_TAXABLE);
		sb.append("=");
		sb.append(this.colTaxable);
		sb.append("\n");
		
		// One line per entry in key;id;name form, so a key Robusto mapped to id 3 named Cigar
		// gives PRODUCT_TYPE_MAPPING=Robusto;3;Cigar. HashMap order is not fixed, so these lines
		// may come out in any order between saves.
		for (Map.Entry<String, ProductType> e : productTypeMappings.entrySet()) {
			sb.append(PRODUCT_TYPE_MAPPING);
			sb.append("=");
			sb.append(e.getKey());
			sb.append(";");
			sb.append(e.getValue().getId());
			sb.append(";");
			sb.append(e.getValue().getName());
			sb.append("\n");
		}
		
		// Brand mappings use the same key;id;name layout under BRAND_MAPPING.
		for (Map.Entry<String, Brand> e : brandMappings.entrySet()) {
			sb.append(BRAND_MAPPING);
			sb.append("=");
			sb.append(e.getKey());
			sb.append(";");
			sb.append(e.getValue().getId());
			sb.append(";");
			sb.append(e.getValue().getName());
			sb.append("\n");
		}
		
		for (Map.Entry<String, ExternalCigar> e : cigarMappings.entrySet()) {
		}
		

		// The whole text is built in memory and written in a single call at the end.
		Utils.writeString(f, sb.toString());
		
		return true;
	}
	
}
