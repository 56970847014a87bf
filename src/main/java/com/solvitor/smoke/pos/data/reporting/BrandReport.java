/*
 * Accumulates one brand's sales for a report. Each addItem call merges a quantity and a total into
 * a per-item ItemReport and, when a brand line is given, files the same ItemReport under that
 * line. It also adds to the brand's running item count, cost and retail totals.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.item.HBItem;

import java.util.HashMap;

public class BrandReport {

    int id = -1;
    String name = null;

    HashMap<Integer, ItemReport> mapOfItems = new HashMap<Integer, ItemReport>();
    /**
     * Both maps hold the same ItemReport instances, so an entry added through one map is visible
     * through the other.
     */
    HashMap<Integer, HashMap<Integer, ItemReport>> mapOfItemsByBrandLine = new HashMap<Integer, HashMap<Integer, ItemReport>>();

    double totalCost = 0.0;
    double totalRetail = 0.0;

    int numberOfItemsSold = 0;

    public BrandReport(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public HashMap<Integer, ItemReport> getMapOfItems() {
        return mapOfItems;
    }

    public HashMap<Integer, HashMap<Integer, ItemReport>> getMapOfItemsByBrandLine() {
        return mapOfItemsByBrandLine;
    }

    public void addItem(String brandName, int brandId, Integer brandLineId, HBItem item, int quantity, double total, double averageCost) {
        ItemReport ir = mapOfItems.get(item.getItemId());
        if (ir == null) {
            // brandName and brandId are used only when an item is first seen; later calls reuse
            // the existing report.
            ir = new ItemReport(brandName, brandId, item);
        }
        ir.addEntry(quantity, total);
        mapOfItems.put(item.getItemId(), ir);

        // Items with a null brand line appear only in mapOfItems.
        if (brandLineId != null) {
            HashMap<Integer, ItemReport> brandLineMap = mapOfItemsByBrandLine.get(brandLineId);
            if (brandLineMap == null) {
                brandLineMap = new HashMap<Integer, ItemReport>();
            }
            brandLineMap.put(item.getItemId(), ir);
            mapOfItemsByBrandLine.put(brandLineId, brandLineMap);
        }

        numberOfItemsSold += quantity;
        // Each call's cost is rounded before it is added, so totalCost is a sum of rounded
        // per-call costs. totalRetail adds total unrounded.
        totalCost += Utils.round(quantity * averageCost);
        totalRetail += total;

    }

    public double getTotalCost() {
        return totalCost;
    }

    public double getTotalRetail() {
        return totalRetail;
    }

    public int getNumberOfItemsSold() {
        return numberOfItemsSold;
    }
}
