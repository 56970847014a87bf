/*
 * Builds the selling recommendations. It loads cigar items with a year of sales and keeps those
 * with stock on hand. Each kept item goes into one of nine buckets keyed by a strength code plus a
 * retail code. In selling mode 0 a bucket is keyed further by supply days, and in mode 2 by units
 * sold in the last 12 months. Three ItemSkuSalesRecommendationRow objects (mild 16, medium 32,
 * full 64) are then built from the whole bucket map and put into the table when one was given.
 * removeItem edits the same buckets and rebuilds the rows, so it depends on doInBackground having
 * filled them first.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.AnalyticSellingMode;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSales;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSalesRecommendationRow;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class TaskBuildAnalyticSellingAdvanced
extends TaskForProgressBar {
    public static final boolean SHOW_LOGGING_OF_PROGRESS_IN_CONSOLE = false;
    public static final int MONTHS = 12;
    /**
     * Outer key is a strength code (16, 32 or 64) plus a retail code (2, 4 or 8). The middle key
     * is the sort value for the selling mode, and the inner key is the item id.
     */
    private HashMap<Integer, HashMap<Double, HashMap<Integer, ItemSkuSales>>> mapForSellingRecommendations = new HashMap();
    private ItemSkuSalesRecommendationRow issGroupingLow = null;
    private ItemSkuSalesRecommendationRow issGroupingMid = null;
    private ItemSkuSalesRecommendationRow issGroupingHigh = null;
    private DatabaseAccessLocal db = null;
    private HBTable table = null;
    private CompanyAnalyticOrderMode orderMode = null;
    private AnalyticSellingMode sellingMode = null;
    /**
     * The codes are distinct powers of two, so each strength plus retail sum is unique (32 + 8 =
     * 40), and getGrouping and getRetail can split a key back apart by thresholds.
     */
    public static final int LOW_RETAIL = 2;
    public static final int MID_RETAIL = 4;
    public static final int HIGH_RETAIL = 8;
    public static final int LOW_STRENGTH = 16;
    public static final int MID_STRENGTH = 32;
    public static final int HIGH_STRENGTH = 64;
    /**
     * Each constant is one strength code plus one retail code, e.g. 34 = MID_STRENGTH 32 +
     * LOW_RETAIL 2; only the nine sums appear as bucket keys.
     */
    public static final int LOW_RETAIL_LOW_GROUPING = 18;
    public static final int LOW_RETAIL_MID_GROUPING = 34;
    public static final int LOW_RETAIL_HIGH_GROUPING = 66;
    public static final int MID_RETAIL_MID_GROUPING = 20;
    public static final int MID_RETAIL_LOW_GROUPING = 36;
    public static final int MID_RETAIL_HIGH_GROUPING = 68;
    public static final int HIGH_RETAIL_LOW_GROUPING = 24;
    public static final int HIGH_RETAIL_MID_GROUPING = 40;
    public static final int HIGH_RETAIL_HIGH_GROUPING = 72;
    /**
     * Default retail band edges, replaced by the selling mode's values when there is one. Prices
     * from retailMin to retailMax inclusive are kept: below retailMid is low, below retailHigh is
     * mid, and the rest is high.
     */
    private double retailMin = 6.0;
    private double retailMid = 11.0;
    private double retailHigh = 15.0;
    private double retailMax = 23.0;
    /**
     * Default strength cutoffs: a grouping value at or below the first goes low, at or above the
     * second goes high, and anything between goes mid.
     */
    private double cStrengthLessThanEqualGoesToLow = 2.0;
    private double cStrengthGreaterThanEqualGoesToHigh = 4.0;
    /**
     * Turns on per-item logging of the grouping and retail decisions made in the evaluation loop.
     */
    private boolean outputDetails = true;

    public TaskBuildAnalyticSellingAdvanced() {
        this(null, null);
    }

    /**
     * A null db falls back to SmokeUtils.getDB(). The table may stay null, and then results live
     * only in the bucket map and the three rows. When a selling mode exists, its bands and cutoffs
     * replace the field defaults before any evaluation.
     */
    public TaskBuildAnalyticSellingAdvanced(DatabaseAccessLocal db, HBTable table) {
        super("Analytic Selling Assistant");
        super.turnoffDoneChime();
        this.setLogTaskUpdates(false);
        this.setMinorTaskDescription("Initializing...");
        this.db = db;
        this.table = table;
        if (this.db == null) {
            this.db = SmokeUtils.getDB();
        }
        this.orderMode = SmokeUtils.getAnalyticModeOrdering();
        this.sellingMode = SmokeUtils.getAnalyticModeSelling();
        if (this.sellingMode != null) {
            this.retailMin = this.sellingMode.getRetailMin();
            this.retailMid = this.sellingMode.getRetailMid();
            this.retailHigh = this.sellingMode.getRetailHigh();
            this.retailMax = this.sellingMode.getRetailMax();
            this.cStrengthLessThanEqualGoesToLow = this.sellingMode.getLessThanEqualGoesToLow();
            this.cStrengthGreaterThanEqualGoesToHigh = this.sellingMode.getGreaterThanEqualGoesToHigh();
            this.sellingMode.outputParams();
        }
    }

    @Override
    public Void doInBackground() {
        try {
            this.setShowPercentage(false);
            // Progress starts at 1 so the bar shows movement once loading finishes; per-item
            // progress then uses the issCount/totalSize form.
            int progress = 1;
            if (this.table != null) {
                this.table.clear();
            }
            this.setMinorTaskDescription("Loading Items for Analysis...");
            // Percentage display is off during the load because the item count is unknown until it
            // returns.
            LinkedHashMap<Integer, ItemSkuSales> items = TaskBuildAnalyticSellingAdvanced.buildItems(this.db, this.orderMode);
            this.setShowPercentage(true);
            this.setProgressBarValue(progress++);
            this.setMinorTaskDescription("Loaded " + items.size() + " Items for Analysis...");
            int issCount = 0;
            // each key is a strength grouping plus a retail level
            this.mapForSellingRecommendations.put(18, new HashMap());
            // Together with the put just above, these nine seeds cover every strength-plus-retail
            // sum, so the bucket lookup in the item loop never gets null.
            this.mapForSellingRecommendations.put(34, new HashMap());
            this.mapForSellingRecommendations.put(66, new HashMap());
            this.mapForSellingRecommendations.put(36, new HashMap());
            this.mapForSellingRecommendations.put(20, new HashMap());
            this.mapForSellingRecommendations.put(68, new HashMap());
            this.mapForSellingRecommendations.put(24, new HashMap());
            this.mapForSellingRecommendations.put(40, new HashMap());
            this.mapForSellingRecommendations.put(72, new HashMap());
            // Logs each bucket's size before evaluation. The key is split strength-first, then
            // retail from the remainder: 40 gives getGrouping 32, then getRetail(8) gives 8.
            for (Map.Entry<Integer, HashMap<Double, HashMap<Integer, ItemSkuSales>>> e : this.mapForSellingRecommendations.entrySet()) {
                int grouping = this.getGrouping(e.getKey());
                int retail = this.getRetail(e.getKey() - grouping);
                String s = "";
                s = grouping == 64 ? s + " HIGH GROUPING | " : (grouping == 32 ? s + " MID GROUPING | " : (grouping == 16 ? s + " LOW GROUPING | " : s));
                s = retail == 8 ? s + "HIGH RETAIL | " : (retail == 4 ? s + "MID RETAIL | " : (retail == 2 ? s + "LOW RETAIL | " : s));
                LOGGER.info(s + e.getKey() + " | " + e.getValue().size() + " Entries");
            }
            int totalSize = items.size();
            for (CigarStrength cs : SMoKEMetaData.getStrengths().values()) {
                LOGGER.info(cs.log());
            }
            LOGGER.info("LOW LIMIT -> " + this.cStrengthLessThanEqualGoesToLow);
            LOGGER.info("HIGH LIMIT -> " + this.cStrengthGreaterThanEqualGoesToHigh);
            for (ItemSkuSales iss : items.values()) {
                // keepGoing is always true here, so only a cancel skips work. Once canceled, each
                // remaining item is passed over cheaply and the task still reaches setComplete.
                boolean keepGoing = true;
                if (this.canceled || !keepGoing) continue;
                String s = "Evaluating Item " + ++issCount + " of " + totalSize;
                this.setMinorTaskDescription(s);
                this.setProgressBarValue(issCount, totalSize);
                if (issCount % 10 == 0) {
                    LOGGER.info(s);
                }
                // Items with zero or negative quantity on hand are dropped, so they never appear
                // in any recommendation row.
                int qoh = new QOH(iss.getItemId(), null).getQOH();
                if (qoh <= 0) continue;
                // The four order counts are passed as zero, so the item's inventory data reflects
                // only quantity on hand.
                int onUnreceivedOrders = 0;
                int onBackOrders = 0;
                int onWholesaleDraft = 0;
                int onWholesaleBackOrders = 0;
                iss.setInventoryData(qoh, onUnreceivedOrders, onBackOrders, onWholesaleDraft, onWholesaleBackOrders);
                if (this.outputDetails) {
                    LOGGER.info(iss.getItemId() + " -> GROUPING VALUE: " + iss.getGroupingValue() + " | RETAIL: " + iss.getTransactionItemSkuRetail());
                }
                // An item with no grouping value defaults to low strength. intValue drops any
                // fraction before the compare: with cutoffs 2 and 4, a value of 3.9 counts as 3
                // and goes mid, while 4.2 counts as 4 and goes high.
                int groupingValue = 16;
                if (iss.getGroupingValue() != null) {
                    if (iss.getGroupingValue().intValue() <= this.cStrengthLessThanEqualGoesToLow) {
                        if (this.outputDetails) {
                            LOGGER.info("LOW_GROUPING = 16");
                        }
                        groupingValue = 16;
                    } else if (iss.getGroupingValue().intValue() >= this.cStrengthGreaterThanEqualGoesToHigh) {
                        if (this.outputDetails) {
                            LOGGER.info("HIGH_GROUPING = 64");
                        }
                        groupingValue = 64;
                    } else {
                        if (this.outputDetails) {
                            LOGGER.info("MID_GROUPING = 32");
                        }
                        groupingValue = 32;
                    }
                    if (this.outputDetails) {
                        LOGGER.info(iss.getGroupingValue() + " -> " + groupingValue);
                    }
                }
                if (this.outputDetails) {
                    LOGGER.info("Transaction Item Sku Retail = " + iss.getTransactionItemSkuRetail());
                }
                // retailLevel stays null when retail is missing or outside retailMin..retailMax,
                // and the item is then skipped. With defaults 6, 11, 15 and 23: 10.99 is low, 11
                // is mid, 15 and 23 are high, and 23.5 is skipped.
                Integer retailLevel = null;
                if (iss.getTransactionItemSkuRetail() != null && iss.getTransactionItemSkuRetail() >= this.retailMin && iss.getTransactionItemSkuRetail() <= this.retailMax) {
                    if (iss.getTransactionItemSkuRetail() < this.retailMid) {
                        if (this.outputDetails) {
                            LOGGER.info("LOW_RETAIL = 2");
                        }
                        retailLevel = 2;
                    } else if (iss.getTransactionItemSkuRetail() < this.retailHigh) {
                        if (this.outputDetails) {
                            LOGGER.info("MID_RETAIL = 4");
                        }
                        retailLevel = 4;
                    } else {
                        if (this.outputDetails) {
                            LOGGER.info("HIGH_RETAIL = 8");
                        }
                        retailLevel = 8;
                    }
                }
                if (retailLevel == null) continue;
                // Combines the two codes into the bucket key, e.g. mid strength 32 + high retail 8
                // = 40.
                int grouping = groupingValue + retailLevel;
                HashMap<Double, HashMap<Integer, ItemSkuSales>> mapForGrouping = this.mapForSellingRecommendations.get(grouping);
                // Items with equal sort values share one inner map keyed by item id. In a selling
                // mode other than 0 or 2, the item is put in no bucket at all.
                if (this.sellingMode.getAnalyticSellingMode() == 0) {
                    double supply = iss.getSupplyDaysAsDouble();
                    HashMap<Integer, ItemSkuSales> mapOfItemsWithThisGroupingValue = mapForGrouping.get(supply);
                    if (mapOfItemsWithThisGroupingValue == null) {
                        mapOfItemsWithThisGroupingValue = new HashMap();
                    }
                    mapOfItemsWithThisGroupingValue.put(iss.getItemId(), iss);
                    mapForGrouping.put(supply, mapOfItemsWithThisGroupingValue);
                } else if (this.sellingMode.getAnalyticSellingMode() == 2) {
                    // Mode 2 runs a database query per item for units sold over the last 12
                    // months. The count is stored on the item as an int, while the bucket key
                    // keeps the full double.
                    double soldInXMonths = this.db.itemSkuSalesGetTotalSoldForInterval(iss, Utils.getIntervalForLastXMonths(12));
                    iss.soldInLastXMonths(12, (int)soldInXMonths);
                    HashMap<Integer, ItemSkuSales> mapOfItemsWithThisGroupingValue = mapForGrouping.get(soldInXMonths);
                    if (mapOfItemsWithThisGroupingValue == null) {
                        mapOfItemsWithThisGroupingValue = new HashMap();
                    }
                    mapOfItemsWithThisGroupingValue.put(iss.getItemId(), iss);
                    mapForGrouping.put(soldInXMonths, mapOfItemsWithThisGroupingValue);
                }
                this.mapForSellingRecommendations.put(grouping, mapForGrouping);
            }
            LOGGER.info(this.sellingMode.getAnalyticSellingMode());
            for (Map.Entry<Integer, HashMap<Double, HashMap<Integer, ItemSkuSales>>> e : this.mapForSellingRecommendations.entrySet()) {
                int grouping = this.getGrouping(e.getKey());
                int retail = this.getRetail(e.getKey() - grouping);
                String s = "";
                s = grouping == 64 ? s + " HIGH GROUPING | " : (grouping == 32 ? s + " MID GROUPING | " : (grouping == 16 ? s + " LOW GROUPING | " : s));
                s = retail == 8 ? s + "HIGH RETAIL | " : (retail == 4 ? s + "MID RETAIL | " : (retail == 2 ? s + "LOW RETAIL | " : s));
                LOGGER.info(s + e.getValue().size() + " Entries");
            }
            // Each row gets the whole bucket map plus one strength code; which buckets it reads is
            // decided inside ItemSkuSalesRecommendationRow. Rows are built even after a cancel,
            // from whatever was bucketed so far.
            this.issGroupingLow = new ItemSkuSalesRecommendationRow("Mild<br>Strength", 16, this.mapForSellingRecommendations, this.sellingMode.getAnalyticSellingMode());
            this.issGroupingMid = new ItemSkuSalesRecommendationRow("Medium<br>Strength", 32, this.mapForSellingRecommendations, this.sellingMode.getAnalyticSellingMode());
            this.issGroupingHigh = new ItemSkuSalesRecommendationRow("Full<br>Strength", 64, this.mapForSellingRecommendations, this.sellingMode.getAnalyticSellingMode());
            LOGGER.info("LOW = " + this.issGroupingLow);
            LOGGER.info("MID = " + this.issGroupingMid);
            LOGGER.info("HIGH = " + this.issGroupingHigh);
            if (this.table != null) {
                this.table.clear();
                this.table.addRow(this.issGroupingLow);
                this.table.addRow(this.issGroupingMid);
                this.table.addRow(this.issGroupingHigh);
            }
            // The completion time is recorded only when the whole run got this far without an
            // exception.
            SMoKEProperties.setValue("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_TIMESTAMP", new DateTime());
            LOGGER.info("ANALYTIC SELLING ASSISTANT UPDATED.");
        }
        catch (Exception ex) {
            // Failures are only printed. setComplete still runs so the progress dialog finishes,
            // and the table may be left empty after the clear at the start.
            ex.printStackTrace();
        }
        this.setComplete();
        return null;
    }

    /**
     * Returns null for any key other than the nine sums; otherwise it returns the live bucket map
     * held by this task.
     */
    public HashMap<Double, HashMap<Integer, ItemSkuSales>> getItemsForGroupingAndRetail(int strengthPlusRetail) {
        return this.mapForSellingRecommendations.get(strengthPlusRetail);
    }

    /**
     * Within each bucket it stops at the first inner map holding the id. An item sits under one
     * sort value per bucket, so one removal per bucket clears it. The rows and table are then
     * rebuilt from the changed buckets.
     */
    public void removeItem(int itemId) {
        for (Map.Entry<Integer, HashMap<Double, HashMap<Integer, ItemSkuSales>>> e : this.mapForSellingRecommendations.entrySet()) {
            HashMap<Double, HashMap<Integer, ItemSkuSales>> map = e.getValue();
            for (HashMap<Integer, ItemSkuSales> mapForGroupingValue : map.values()) {
                if (!mapForGroupingValue.containsKey(itemId)) continue;
                mapForGroupingValue.remove(itemId);
                break;
            }
        }
        this.issGroupingLow = new ItemSkuSalesRecommendationRow("Mild<br>Strength", 16, this.mapForSellingRecommendations, this.sellingMode.getAnalyticSellingMode());
        this.issGroupingMid = new ItemSkuSalesRecommendationRow("Medium<br>Strength", 32, this.mapForSellingRecommendations, this.sellingMode.getAnalyticSellingMode());
        this.issGroupingHigh = new ItemSkuSalesRecommendationRow("Full<br>Strength", 64, this.mapForSellingRecommendations, this.sellingMode.getAnalyticSellingMode());
        LOGGER.info("LOW = " + this.issGroupingLow);
        LOGGER.info("MID = " + this.issGroupingMid);
        LOGGER.info("HIGH = " + this.issGroupingHigh);
        if (this.table != null) {
            this.table.clear();
            this.table.addRow(this.issGroupingLow);
            this.table.addRow(this.issGroupingMid);
            this.table.addRow(this.issGroupingHigh);
        }
    }

    /**
     * Expects a key with its strength part already removed: 8 or more gives 8, 4 to 7 gives 4, and
     * anything lower, including 0, gives 2.
     */
    private int getRetail(int key) {
        if (key >= 8) {
            return 8;
        }
        if (key >= 4) {
            return 4;
        }
        return 2;
    }

    /**
     * Takes the full key and returns its strength part, e.g. 66 gives 64, 40 gives 32 and 18 gives
     * 16.
     */
    private int getGrouping(Integer key) {
        if (key >= 64) {
            return 64;
        }
        if (key >= 32) {
            return 32;
        }
        return 16;
    }

    /**
     * Returns true as soon as any inner map is empty, and false for an empty outer map.
     */
    private boolean mapIsNotReady(HashMap<Integer, HashMap<Integer, ItemSkuSales>> mapForSellingRecommendations) {
        boolean notReady = false;
        for (HashMap<Integer, ItemSkuSales> map : mapForSellingRecommendations.values()) {
            if (map.size() != 0) continue;
            notReady = true;
            break;
        }
        return notReady;
    }

    /**
     * Static cache shared by every instance, filled on first use from the db passed to that call.
     */
    private static HashMap<Integer, Integer> brandToCompanyMap = null;

    /**
     * When the bulk map has no entry for the brand, this falls back to the company on the
     * highest-numbered purchase order holding any item of that brand. Found fallbacks are cached;
     * misses are not, so they are queried again on each call. Returns null when neither source
     * names a company.
     */
    public static Integer getCompanyForBrandId(DatabaseAccessLocal db, int brandId) {
        Integer companyId = null;
        if (brandToCompanyMap == null) {
            brandToCompanyMap = db.getCompanyForBrands();
        }
        if ((companyId = brandToCompanyMap.get(brandId)) == null) {
            String query = "select companyId from purchaseOrder where id = (select max(parentId) from orderdetails where itemId in (select id from cigar where brandId = ?))";
            companyId = db.getIntegerResult(query, Integer.valueOf(brandId));
            if (companyId != null) {
                brandToCompanyMap.put(brandId, companyId);
            }
        }
        return companyId;
    }

    @Override
    public String toString() {
        // Both toString and getTaskId read the selling mode's id, so they need a selling mode to
        // have been found in the constructor.
        return "TASK - Build Analytic Sales Assistant for Selling Mode #" + this.sellingMode.getId();
    }

    public Integer getTaskId() {
        return this.sellingMode.getId();
    }

    /**
     * Differs from loadTheseItems only in passing no id list to loadItems.
     */
    public static LinkedHashMap<Integer, ItemSkuSales> buildItems(DatabaseAccessLocal db, CompanyAnalyticOrderMode orderingMode) {
        return TaskBuildAnalyticSellingAdvanced.loadItems(db, orderingMode, null);
    }

    public static LinkedHashMap<Integer, ItemSkuSales> loadTheseItems(DatabaseAccessLocal db, CompanyAnalyticOrderMode orderingMode, ArrayList<Integer> idsToLoad) {
        return TaskBuildAnalyticSellingAdvanced.loadItems(db, orderingMode, idsToLoad);
    }

    /**
     * Runs one database query per cigar product type and merges the results in type order; putAll
     * lets a later type replace an earlier entry with the same id. Each item gets its company mode
     * and its retail and wholesale sales over the past year, with the interval's day count (365 or
     * 366).
     */
    private static LinkedHashMap<Integer, ItemSkuSales> loadItems(DatabaseAccessLocal db, CompanyAnalyticOrderMode orderingMode, ArrayList<Integer> itemIdsToLoad) {
        boolean useProductTypeForSkuRankings = orderingMode.isProductTypeRanking();
        ArrayList<Integer> cigarProductTypes = ProductType.getCigarProductTypes();
        LinkedHashMap<Integer, ItemSkuSales> items = new LinkedHashMap<Integer, ItemSkuSales>();
        for (Integer cigarProductType : cigarProductTypes) {
            LinkedHashMap<Integer, ItemSkuSales> itemsForBrand = db.itemSkuSalesBuildListForBrandId(useProductTypeForSkuRankings, null, cigarProductType, true, itemIdsToLoad);
            for (ItemSkuSales iss : itemsForBrand.values()) {
                HBInterval analyticInterval;
                Integer companyId;
                Integer reorderGroup = iss.getReorderGroup();
                // A missing reorder group becomes 3, so the null check below never skips an item.
                if (reorderGroup == null) {
                    reorderGroup = 3;
                }
                if (reorderGroup == null) continue;
                companyId = TaskBuildAnalyticSellingAdvanced.getCompanyForBrandId(db, iss.getBrandId());
                // The year window is rebuilt from now for each item, so each window ends at a
                // slightly later instant than the one before.
                analyticInterval = new HBInterval(DateTime.now().minusYears(1), DateTime.now());
                iss.setCompanyMode(companyId, orderingMode);
                iss.setQuantitySold(db.itemSkuSalesGetTotalSoldForInterval(iss, analyticInterval), QOH.getWholesaledInventorySold(iss.getItemId(), analyticInterval), Days.daysIn(analyticInterval).getDays());
            }
            items.putAll(itemsForBrand);
        }
        return items;
    }
}
