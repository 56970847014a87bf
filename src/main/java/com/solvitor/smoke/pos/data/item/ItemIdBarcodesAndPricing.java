/*
 * Holds an item's pricing and barcode data as a read-only record: per-SKU count, cost, box and
 * single-item retail, four nullable barcodes (store and manufacturer, each for item and box),
 * manufacturer SKU and item and box discount limits. Every value arrives through the constructor
 * and is only read back through getters.
 */
package com.solvitor.smoke.pos.data.item;

public class ItemIdBarcodesAndPricing {


	private int itemId = -1;
	private int itemsPerSku = 0;
	private double cost = 0.0D;
	private double retail = 0.0D;
	private double retailItem = 0.0D;
	/**
	 * Barcodes, manufacturer SKU and discount limits are object types, so null can stand for a
	 * value that is absent, which the primitive fields cannot express.
	 */
	private Long barcodeStoreItem = null;
	private Long barcodeStoreBox = null;
	private Long barcodeManfItem = null;
	private Long barcodeManfBox = null;
	private String manfSku = null;
	private Integer maxDiscountItem = null;
	private Integer maxDiscountBox = null;
	
	public ItemIdBarcodesAndPricing(
			int itemId, 
			int sticksPerBox, 
			double cost,
			double retail,
			double retailItem,
			Long barcodeStoreItem, 
			Long barcodeStoreBox, 
			Long barcodeManfItem, 
			Long barcodeManfBox,
			String manfSku, 
			Integer maxDiscountItem, 
			Integer maxDiscountBox) {
		
		this.itemId = itemId;
		// The sticksPerBox parameter is stored as itemsPerSku and read back through
		// getItemsPerSku.
		this.itemsPerSku = sticksPerBox;
		this.cost = cost;
		this.retail = retail;
		this.retailItem = retailItem;
		this.barcodeStoreItem = barcodeStoreItem;
		this.barcodeStoreBox = barcodeStoreBox;
		this.barcodeManfItem = barcodeManfItem;
		this.barcodeManfBox = barcodeManfBox;
		this.manfSku = manfSku;
		this.maxDiscountItem = maxDiscountItem;
		this.maxDiscountBox = maxDiscountBox;
	}
	
	public int getItemId() {
		return itemId;
	}

	public int getItemsPerSku() {
		return itemsPerSku;
	}

	public double getCost() {
		return cost;
	}

	public double getRetail() {
		return retail;
	}

	public double getRetailItem() {
		return retailItem;
	}

	public Long getBarcodeStoreItem() {
		return barcodeStoreItem;
	}

	public Long getBarcodeStoreBox() {
		return barcodeStoreBox;
	}

	public Long getBarcodeManfItem() {
		return barcodeManfItem;
	}

	public Long getBarcodeManfBox() {
		return barcodeManfBox;
	}

	public String getManfSku() {
		return manfSku;
	}

	public Integer getMaxDiscountItem() {
		return maxDiscountItem;
	}

	public Integer getMaxDiscountBox() {
		return maxDiscountBox;
	}
}
