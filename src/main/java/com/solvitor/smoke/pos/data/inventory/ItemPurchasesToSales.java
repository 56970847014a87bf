/*
 * Holds one item's totals of units sold, purchased and counted, for a report that compares
 * purchases, sales and inventory. getV turns them into a row of counts and box estimates, and
 * compareTo sorts rows by brand name, then item name.
 */
package com.solvitor.smoke.pos.data.inventory;

import java.util.Vector;

/**
 * For a report. Lists the products to compare purchases, sales and
 * inventory.
 * 
 * <pre>
 * Brand / Name / Units Per Box / Boxes Purchased / Units Purchased / Units Sold / Units Remaining Calculated / 
 * 		Units Remaining Actual / Remaining Units Actual - Remaining Units Calculated / Boxes Purchased - Estimated / 
 * 		Boxes Purchased Estimated - Boxes Purchased Actual
 * </pre>
 * 
 */
public class ItemPurchasesToSales implements Comparable<ItemPurchasesToSales> {
	int id = -1;
	int sales = -1;
	int purchases = -1;
	int inventory = -1;
	String brandName = null;
	String itemName = null;

	/**
	 * Zero means the box size is unknown; getV then shows "UNKNOWN" in every box-based cell and
	 * never divides.
	 */
	int sticksPerBox = -1;

	public ItemPurchasesToSales(int id, int sales, int purchases,
			int inventory, String brandName, String itemName, int sticksPerBox) {
		super();
		this.id = id;
		this.sales = sales;
		this.purchases = purchases;
		this.inventory = inventory;
		this.brandName = brandName;
		this.itemName = itemName;
		this.sticksPerBox = sticksPerBox;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSales() {
		return sales;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	public int getPurchases() {
		return purchases;
	}

	public void setPurchases(int purchases) {
		this.purchases = purchases;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}

	public Vector<Object> getV() {
		Vector<Object> v = new Vector<Object>();
		v.add(this);
		v.add(brandName);
		v.add(itemName);
		int actualPurchased = 0;
		// Integer division drops partial boxes: 95 units at 20 per box gives 4.
		if (sticksPerBox != 0)
			actualPurchased = purchases / sticksPerBox;

		if (sticksPerBox == 0) {
			v.add("UNKNOWN");
			v.add("UNKNOWN");
		} else {
			v.add(sticksPerBox);
			v.add(actualPurchased);
		}

		v.add(purchases);
		v.add(sales);
		// Example: 95 purchased and 60 sold gives 35 expected. A count of 30 then shows a
		// difference of -5.
		int calculatedInventory = purchases - sales;
		v.add(calculatedInventory);
		v.add(inventory);
		v.add(inventory - calculatedInventory);
		if (sticksPerBox == 0) {
			v.add("UNKNOWN");
			v.add("UNKNOWN");
		} else {
			// Boxes implied by what was sold plus what remains: (30 + 60) / 20 = 4, so the last
			// cell is 4 - 4 = 0.
			int estimatedBoxesPurchased = (inventory + sales) / sticksPerBox;
			v.add(estimatedBoxesPurchased);
			v.add(estimatedBoxesPurchased - actualPurchased);
		}
		return v;
	}

	@Override
	public int compareTo(ItemPurchasesToSales other) {

		int i = brandName.compareTo(other.getBrandName());
		if (i == 0)
			i = itemName.compareTo(other.getItemName());
		return i;
	}

	public int getSticksPerBox() {
		return sticksPerBox;
	}
}
