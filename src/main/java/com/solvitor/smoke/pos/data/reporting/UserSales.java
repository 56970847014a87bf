/*
 * Accumulates one user's sales from SalesForItem records, keeping running totals per item, per
 * product type, per brand within each product type, and overall quantity and amount. Each addSale
 * updates all of these in one pass. The getters for items, brands and product types return maps
 * sorted by value in descending order; the item and product type getters also replace the stored
 * map with the sorted one.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.item.ProductType;

import java.util.HashMap;

public class UserSales {
	private int userId = -1;
	private HashMap<Integer, SalesForItem> salesByItem = new HashMap<Integer, SalesForItem>();
	private HashMap<Integer, HashMap<Integer, SalesForBrand>> salesByBrand = new HashMap<Integer, HashMap<Integer, SalesForBrand>>();
	private HashMap<Integer, SalesForProductType> salesByProductType = new HashMap<Integer, SalesForProductType>();
	private int totalItemsSold = 0;
	private double totalSales = 0;

	/**
	 * Only active product types get buckets up front; addSale makes the bucket of an inactive or
	 * unknown type when a sale of it comes.
	 */
	public UserSales(int userId) {
		this.userId = userId;
		for (ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
			salesByProductType.put(pt.getId(), new SalesForProductType(pt.getId(), 0, 0));
			salesByBrand.put(pt.getId(), new HashMap<Integer, SalesForBrand>());
		}
	}

	public void addSale(SalesForItem sfi) {
		// The first sale of an item is stored as given; each later sale with the same item id is
		// merged into that first object.
		SalesForItem sfiInMap = salesByItem.get(sfi.getItemId());
		if (sfiInMap != null) {
			// Folds this sale into the earlier entry, which stays in the map; the incoming sfi keeps
			// only this sale's figures for the totals below.
			sfiInMap.addSalesForItem(sfi);
		}

		// Product type and brand buckets receive only this sale's quantity and amount, so each
		// sale counts once there even when it was also merged into the item entry.
		SalesForProductType sfpt = salesByProductType.computeIfAbsent(sfi.getProductType(), k -> new SalesForProductType(k, 0, 0));
		sfpt.addSalesForProductType(sfi.getQuantity(), sfi.getAmount());

		HashMap<Integer, SalesForBrand> salesForBrand = salesByBrand.computeIfAbsent(sfi.getProductType(), k -> new HashMap<Integer, SalesForBrand>());
		SalesForBrand sfb = salesForBrand.get(sfi.getBrandId());
		if (sfb == null) {
			sfb = new SalesForBrand(sfi.getBrandName(), sfi.getBrandId());
		}

		sfb.addSalesForBrand(sfi);
		// Putting the entry back keeps a newly created brand; for an existing one it changes
		// nothing.
		salesForBrand.put(sfi.getBrandId(), sfb);
		salesByBrand.put(sfi.getProductType(), salesForBrand);

		totalItemsSold += sfi.getQuantity();
		totalSales += sfi.getAmount();
		// Keeps the merged first entry when there is one, so the object stored for an item stays
		// the same after its first sale.
		salesByItem.put(sfi.getItemId(), sfiInMap != null ? sfiInMap : sfi);

	}

	/**
	 * An item with no recorded sales gives 0.
	 */
	public Integer getQuantitySold(int itemId) {
		SalesForItem sfi = salesByItem.get(itemId);
		if (sfi != null) {
			return sfi.getQuantity();
		} else {
			return 0;
		}
	}

	public int getTotalItemsSold() {
		return totalItemsSold;
	}

	public double getTotalSales() {
		return totalSales;
	}

	public HashMap<Integer, SalesForItem> getSalesForItems() {
		// The field is reassigned to the sorted result, so later addSale calls write into that
		// map.
		salesByItem = (HashMap<Integer, SalesForItem>) Utils.sortByValueDescending(salesByItem);
		return salesByItem;
	}

	/**
	 * An unknown product type gives an empty map; unlike the other getters, this one leaves the
	 * stored map as it was.
	 */
	public HashMap<Integer, SalesForBrand> getSalesForBrand(int productType) {
		HashMap<Integer, SalesForBrand> sfbMap = salesByBrand.get(productType);
		if (sfbMap == null) {
			sfbMap = new HashMap<Integer, SalesForBrand>();
		}
		sfbMap = (HashMap<Integer, SalesForBrand>) Utils.sortByValueDescending(sfbMap);
		return sfbMap;
	}

	public HashMap<Integer, SalesForProductType> getSalesForProductType() {
		salesByProductType = (HashMap<Integer, SalesForProductType>) Utils.sortByValueDescending(salesByProductType);

		return salesByProductType;
	}

	@Override
	public String toString() {
		return "UserSales [userId=" + userId + " -  totalSales=" + totalItemsSold + "]";
	}

}
