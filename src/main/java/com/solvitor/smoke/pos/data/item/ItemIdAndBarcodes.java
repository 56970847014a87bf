/*
 * Carries one item SKU's descriptive fields, retail price and barcode, all set once through the
 * constructor; only the search terms change afterwards, by appending. getV turns the object into a
 * table row whose second cell is the object itself, so that cell shows the item name through
 * toString. isPrintable defers entirely to the held barcode.
 */
package com.solvitor.smoke.pos.data.item;

import java.util.Vector;

public class ItemIdAndBarcodes {

	private int itemId = -1;
	private int itemSkuId = -1;
	private String brand = null;
	private String itemName = null;
	private int packagingType = -1;
	private int itemsPerSku = 0;
	private Double length = null;
	private Integer ringGauge = null;
	private String strength = null;
	private String country = null;
	private double retail = 0.0d;
	private ItemSkuBarcode barcode = null;
	private String searchTerms = null;
	private boolean reprintLabel = false;
	
	public ItemIdAndBarcodes(
			int itemId,
			int itemSkuId,
			String brand,
			String itemName,
			int packagingType,
			int itemsPerSku,
			Double length,
			Integer ringGauge,
			String strength,
			String country,
			double retail,
			ItemSkuBarcode barcode,
			String searchTerms,
			boolean reprintLabel
	) {
		this.itemId = itemId;
		this.itemSkuId = itemSkuId;
		this.brand = brand;
		this.itemName = itemName;
		this.packagingType = packagingType;
		this.itemsPerSku = itemsPerSku;
		this.length = length;
		this.ringGauge = ringGauge;
		this.strength = strength;
		this.country = country;
		this.barcode = barcode;
		this.retail = retail;
		this.searchTerms = searchTerms;
		this.reprintLabel = reprintLabel;
	}

	public void addSearchTerms(String searchTerm) {
		// The trim drops the joining space when the current terms are empty, so "" plus "maduro"
		// gives "maduro" rather than " maduro".
		searchTerms = (searchTerms + " " + searchTerm).trim();
	}
	
	public String getBrand() {
		return brand;
	}
	public int getItemId() {
		return this.itemId;
	}
	public int getItemSkuId() {
		return this.itemSkuId;
	}
	
	public String getItemName() {
		return itemName;
	}
	
	/**
	 * Returns the per-SKU item count, which is stored under the field name itemsPerSku.
	 */
	public int getSticksPerBox() {
		return this.itemsPerSku;
	}
	
	/**
	 * Unboxes the Double field, so this throws NullPointerException when the object was built with
	 * a null length.
	 */
	public double getLength() {
		return length;
	}

	/**
	 * Unboxes the Integer field, so a null ring gauge from the constructor makes this throw
	 * NullPointerException.
	 */
	public int getRingGauge() {
		return ringGauge;
	}

	public String getStrength() {
		return strength;
	}

	public String getCountry() {
		return country;
	}
	public double getRetail() {
		return retail;
	}

	public String getSearchTerms() {
		return searchTerms;
	}

	public ItemSkuBarcode getBarcode() {
		return barcode;
	}
	
	public boolean isReprintLabel() {
		return reprintLabel;
	}

	/**
	 * Cell positions are fixed by this order: brand, the object itself, items per SKU, length,
	 * ring gauge, retail, barcode and reprint flag. Unlike the getters, this passes a null length
	 * or ring gauge into the row without unboxing it.
	 */
	public Vector<Object> getV() {

		Vector<Object> v = new Vector<>();
		v.addElement(brand);
		v.addElement(this);
		v.addElement(itemsPerSku);
		v.addElement(length);
		v.addElement(ringGauge);
		v.addElement(retail);
		v.addElement(barcode);
		v.addElement(reprintLabel);
		return v;
	}

	public boolean isPrintable() {
		// Dereferences barcode directly, so a null barcode from the constructor makes this throw
		// NullPointerException.
		return barcode.isPrintable();
	}
	
	@Override
	public String toString() {
		return itemName;
	}
	
	public int getPackagingType() {
		return this.packagingType;
	}
}
