/*
 * Holds one shisha product's stock figures, changed only by setInventory, and turns them into a
 * table row whose last value is how many cans to reorder.
 */
package com.solvitor.smoke.pos.data.item;

import java.util.Vector;

public class Shisha {
	int			id				= -1;
	int			itemSkuId		= -1;
	int			brandId			= -1;
	String		brandName		= null;
	String		name			= null;
	double		cost			= 0.0;
	int			inventoryCans	= -1;
	int			desiredCans		= -1;

	public Shisha(int id, int itemSkuId, int brandId, String brandName, String name, double cost, int inventoryCans, int desiredCans) {
		this.id = id;
		this.itemSkuId = itemSkuId;
		this.brandId = brandId;
		this.brandName = brandName;
		this.name = name;
		this.cost = cost;
		this.inventoryCans = inventoryCans;
		this.desiredCans = desiredCans;
	}

	public int getId() {
		return id;
	}

	public int getItemSkuId() {
		return itemSkuId;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getName() {
		return name;
	}

	public double getCost() {
		return cost;
	}

	public int getInventoryCans() {
		return inventoryCans;
	}

	public int getDesiredCans() {
		return desiredCans;
	}

	public Vector<Object> getV() {
		Vector<Object> v = new Vector<>();
		// The object itself fills the first cell and displays as its id through toString.
		v.add(this);
		v.add(brandName);
		v.add(name);
		v.add(cost);
		v.add(inventoryCans);
		v.add(desiredCans);
		int reorder = 0;
		// Reorder is the shortfall and is never negative: inventory 3 with desired 10 gives 7,
		// while inventory 12 gives 0.
		if (inventoryCans < desiredCans)
			reorder = desiredCans - inventoryCans;
		v.add(reorder);
		return v;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}

	/**
	 * A null argument throws when unboxed into the int field.
	 */
	public void setInventory(Integer calculatedInventory) {
		this.inventoryCans = calculatedInventory;
	}

	public int getBrandId() {
		return brandId;
	}
}
