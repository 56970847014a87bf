/*
 * Builds a per-account summary of what a customer bought over a date range, for display at the
 * point of sale. The constructor does the database work up front: it loads the purchased items,
 * totals quantity, spend and item discounts, and counts visits. When loadEverything is set, it
 * also loads takeout versus stay counts and coupon usage. Most getters derive averages or HTML
 * fragments from those stored totals. The price-keyed item map, the top item's retail and the
 * reminder-item recommendation are computed lazily by setRecommendedItem, which runs when
 * getRecommendation or getItemsRankedByPrice finds its result unset; until then topItem,
 * topItemRetail and itemRecommend stay null.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class SmokeListItemModel {
    protected static final Logger LOGGER = LogManager.getLogger();
    private String periodLabel = "";
    private Integer accountId = null;
    private DateTime start = null, end = null;
    private int days = 1;
    private int transactionCount = 0;
    private Integer transactionCountTakeout = 0;
    private Integer transactionCountStay = 0;
    private Double transactionCountTakeoutRatio = null;
    private Double transactionCountStayRatio = null;
    private Integer limit = null;
    private ArrayList<Integer> productTypeIds = null;
    private LinkedList<SmokeListItem> items = null;
    private int quantity = 0;
    private double total = 0, averageTransaction = 0;
    /**
     * Placeholder only; the constructor replaces it with the last purchase time or, if there is
     * none, the current time.
     */
    private DateTime lastVisit = new DateTime().minusYears(10);
    private int daysSinceLastVisit = 0;
    private int visitsThisMonth = 0;
    private int visitsAllTime = 0;
    private double itemDiscounts = 0;
    private int couponCount = 0;
    private double couponDollarDiscount = 0;
    private double totalDiscounts = 0;

    private SmokeListItem topItem = null;
    private Double topItemRetail = null;
    private SmokeListItem itemRecommend = null;
    private Double itemRecommendRetail = null;

    /**
     * Bounds on how far above the customer's average retail a recommended item may be priced; read
     * from properties in the constructor, with defaults of 0.50 and 1.50 when missing.
     */
    private Double amountUpsaleOnRecommendationMin = null, amountUpsaleOnRecommendationMax = null;
    /**
     * Cache for getTopThreeMostExpensiveCigars; filled on its first call and never refreshed
     * afterwards.
     */
    private HashMap<Double, Integer> top3MostExpensiveItems = null;

    private boolean loadEverything = false;

    /**
     * Delegates to the full constructor with loadEverything set to true, so takeout/stay counts,
     * coupon usage and the active-and-sellable filter for recommendations are loaded.
     */
    public SmokeListItemModel(String periodLabel, Integer accountId, DateTime start, DateTime end, Integer limit, ArrayList<Integer> productTypeIds, boolean onlyIncludeActiveItems, boolean onlyIncludeSellableItems) {
        this(periodLabel, accountId, start, end, limit, productTypeIds, onlyIncludeActiveItems, true, true);
    }

    public SmokeListItemModel(String periodLabel, Integer accountId, DateTime start, DateTime end, Integer limit, ArrayList<Integer> productTypeIds, boolean onlyIncludeActiveItems, boolean onlyIncludeSellableItems, boolean loadEverything) {
        this.loadEverything = loadEverything;
        DatabaseAccessLocal db = SmokeUtils.getDB();
        amountUpsaleOnRecommendationMin = SMoKEProperties.getDoubleValueSpecifyValueIfMissing("PROPERTY_AMOUNT_UPSALE_ON_RECOMMENDATION_MIN", 0.50);
        amountUpsaleOnRecommendationMax = SMoKEProperties.getDoubleValueSpecifyValueIfMissing("PROPERTY_AMOUNT_UPSALE_ON_RECOMMENDATION_MAX", 1.50);
        this.periodLabel = periodLabel;
        this.accountId = accountId;
        this.start = start;
        this.end = end;
        // Counts whole days between the two instants, so a start and end on the same day give 0;
        // the per-day averages then return 0 instead of dividing by zero.
        this.days = Days.daysBetween(start, end).getDays();
        this.limit = limit;
        this.productTypeIds = productTypeIds;
        items = db.getSmokeListItems(accountId, start, end, limit, productTypeIds, onlyIncludeActiveItems, onlyIncludeSellableItems);
        // Totals come only from the items the query returned, so any limit or product-type filter
        // applied there also narrows quantity, total and itemDiscounts.
        for (SmokeListItem sli : items) {
            quantity += sli.getQuantity();
            total += sli.getTotalSpent();
            itemDiscounts += sli.getTotalDiscount();
        }

        // With no purchase on record, the last visit is taken as now, so daysSinceLastVisit
        // becomes 0 instead of failing on null.
        lastVisit = db.getLastTimePurchased(accountId, null);
        if (lastVisit == null) {
            lastVisit = new DateTime();
        }
        daysSinceLastVisit = Days.daysBetween(lastVisit, new DateTime()).getDays();

        // Counts transactions in the trailing 30 days rather than in the calendar month.
        visitsThisMonth = db.getIntegerResult("select count(*) as c from transaction where accountId = ? and dateTime >= ?", accountId, DateTime.now().minusDays(30), true);
        visitsAllTime = db.getIntegerResult("select count(*) as c from transaction where accountId = ?", accountId, null);
        if (loadEverything) {
            HashMap<Integer, Integer> in = db.getTakeOutStayTransactionForAccount(accountId, start, end);
            // The query result is keyed by the integer form of the takeout flag:
            // BooleanUtils.toInteger gives 1 for takeout and 0 for stay. A missing key means no
            // such transactions, hence the zero defaults below.
            transactionCountTakeout = in.get(BooleanUtils.toInteger(true));
            transactionCountStay = in.get(BooleanUtils.toInteger(false));
            if (transactionCountTakeout == null) {
                transactionCountTakeout = 0;
            }
            if (transactionCountStay == null) {
                transactionCountStay = 0;
            }
            transactionCount = transactionCountStay + transactionCountTakeout;
            // Average spend per transaction: for example, a total of 120.00 over 8 transactions
            // gives 15.00. It stays 0 when there were no transactions or when loadEverything is
            // false.
            if (transactionCount > 0) {
                averageTransaction = Utils.round(total / transactionCount);
            }

            // The pair's key holds the number of coupons used and its value their dollar discount;
            // the casts throw if the stored types differ.
            KeyValuePair kvp = db.getCouponUsage(start, end, accountId);
            couponCount = (Integer) kvp.getKey();
            couponDollarDiscount = (Double) kvp.getValue();
            totalDiscounts = Utils.round(itemDiscounts + couponDollarDiscount);
        }
    }

    public String getPeriodLabel() {
        return periodLabel;
    }

    public double getItemDiscounts() {
        return itemDiscounts;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public double getCouponDollarDiscount() {
        return couponDollarDiscount;
    }

    public double getTotalDiscounts() {
        return totalDiscounts;
    }

    public double getAverageTransaction() {
        return averageTransaction;
    }

    public LinkedList<SmokeListItem> getItems() {
        return items;
    }

    public int getItemCount() {
        return quantity;
    }

    public double getTotal() {
        return total;
    }

    public int getDays() {
        return days;
    }

    public int getTransactionCount() {
        return transactionCount;
    }

    /**
     * Produces the count followed by its share of all transactions in brackets, formatted with
     * Constants.PERCENTAGE.
     */
    public String getTransactionCountStayLabel() {
        transactionCountStayRatio = getRatio(transactionCountStay, transactionCountStayRatio);
        return getTransactionCountRatioLabel(transactionCountStay, transactionCountStayRatio);
    }

    public String getTransactionCountTakeoutLabel() {
        transactionCountTakeoutRatio = getRatio(transactionCountTakeout, transactionCountTakeoutRatio);
        return getTransactionCountRatioLabel(transactionCountTakeout, transactionCountTakeoutRatio);
    }

    public Integer getTransactionCountTakeout() {
        return transactionCountTakeout;
    }

    public Integer getTransactionCountStay() {
        return transactionCountStay;
    }

    public Double getTransactionCountTakeoutRatio() {
        transactionCountTakeoutRatio = getRatio(transactionCountTakeout, transactionCountTakeoutRatio);

        return transactionCountTakeoutRatio;
    }

    public Double getTransactionCountStayRatio() {
        transactionCountStayRatio = getRatio(transactionCountStay, transactionCountStayRatio);

        return transactionCountStayRatio;
    }

    /**
     * Returns the cached ratio if one was already computed; otherwise returns count over
     * transactionCount rounded to four places, so 3 stays out of 4 transactions gives 0.75.
     * Callers store the result back into their field, so the first value is kept for every later
     * call, including 0.0 when transactionCount is 0.
     */
    private double getRatio(int count, Double ratio) {
        if (ratio == null) {
            ratio = 0.0;
            if (transactionCount > 0) {
                ratio = Utils.round(count / (double) transactionCount, 4);
            }
        }
        return ratio;
    }

    private String getTransactionCountRatioLabel(int count, double ratio) {
        return count + " [" + Constants.PERCENTAGE.format(ratio) + "]";
    }

    public double getAverageItemsPerDay() {
        if (days == 0) {
            return 0;
        }
        return Utils.round((double) quantity / days);
    }

    /**
     * Returns 0 when the period spans zero days, even if there were transactions. Otherwise, 10
     * items over 4 transactions gives 2.5.
     */
    public double getAverageItemsPerTransaction() {
        if (days == 0 || transactionCount == 0) {
            return 0;
        }
        return Utils.round((double) quantity / transactionCount);
    }

    /**
     * Average price per unit over the period: a total of 45.00 across 6 units gives 7.50. This is
     * also the baseline for topIsMoreThanAverage.
     */
    public double getAverageRetailPerItem() {
        if (quantity == 0) {
            return 0;
        }
        return Utils.round(total / quantity);
    }

    public double getAverageRetailPerDay() {
        if (days == 0) {
            return 0;
        }
        return Utils.round(total / days);
    }

    public int getDaysSinceLastVisit() {
        return daysSinceLastVisit;
    }

    /**
     * Splits daysSinceLastVisit into 365-day years, 30-day months and leftover days, joined with
     * "- ". For example, 400 days abbreviated gives "1 Y - 1 M - 5 D ": 365 go to the year,
     * leaving 35, and one month takes 30, leaving 5. When no days are left over, a "- 0 D " or "-
     * 0 Days " tail is appended instead, so 30 days becomes "1 M - 0 D ".
     */
    public String getDaysSinceLastVisitDisplay(boolean abbreviateUnit) {
        String s = "";

        int days = daysSinceLastVisit;
        int years = days / 365;
        if (years > 0) {
            s += years;
            if (abbreviateUnit) {
                s += " Y ";
            } else {
                if (years == 1) {
                    s += " Year ";
                } else {
                    s += " Years ";
                }
            }
            days = days - (years * 365);
        }

        int months = days / 30;

        if (s.length() > 0) {
            s = s += "- ";
        }

        if (months > 0) {
            s += months;
            if (abbreviateUnit) {
                s += " M ";
            } else {
                if (months == 1) {
                    s += " Month ";
                } else {
                    s += " Months ";
                }
            }

            days = days - (months * 30);
        }
        if (days > 0) {
            if (s.length() > 0) {
                s = s += "- ";
            }

            s += days;
            if (abbreviateUnit) {
                s += " D ";
            } else {
                if (days == 1) {
                    s += " Day ";
                } else {
                    s += " Days ";
                }
            }
        } else {
            if (abbreviateUnit) {
                s += "- 0 D ";
            } else {
                s += "- 0 Days ";
            }
        }
        return s;
    }

    /**
     * topItem and topItemRetail are filled only by setRecommendedItem, so before that has run this
     * shows "UNKNOWN" under the heading.
     */
    public String getTopItemDisplay(boolean employee, boolean showQOH) {
        return "#1 Item:<br>" + getItemDisplay(topItem, topItemRetail, employee, showQOH);
    }

    /**
     * Computes the recommendation on demand with the given connection. If no candidate qualifies,
     * itemRecommend stays null, so each call reruns the queries and shows "UNKNOWN".
     */
    public String getRecommendation(DatabaseAccessLocal db, boolean employee, boolean showQOH) {
        if (itemRecommend == null) {
            setRecommendedItem(db);
        }

        String s = "Reminder Item:<br>";
        s += getItemDisplay(itemRecommend, itemRecommendRetail, employee, showQOH);
        return s;
    }

    private HashMap<Double, Integer> itemsKeyedByPrice = null;

    /**
     * Runs setRecommendedItem through the shared connection from SmokeUtils, which also fills the
     * top item and recommendation fields as a side effect.
     */
    public HashMap<Double, Integer> getItemsRankedByPrice() {
        if (itemsKeyedByPrice == null) {
            DatabaseAccessLocal db = SmokeUtils.getDB();
            setRecommendedItem(db);
        }
        return itemsKeyedByPrice;
    }

    /**
     * Rebuilds the price map and picks the reminder item: the highest-retail item priced above the
     * account's six-month average cigar retail. The search makes four passes, relaxing the rules
     * only while nothing has been found. Pass one needs quantity over 1 and a gap within the
     * min–max band; pass two drops the max, pass three drops the min, and pass four also allows
     * items bought once. With avg 10.00 and a band of 0.50–1.50, an item at 11.20 wins in pass
     * one, while one at 12.00 can only win from pass two on.
     */
    private HashMap<Double, Integer> setRecommendedItem(DatabaseAccessLocal db) {
        itemsKeyedByPrice = new HashMap<>();

        if (amountUpsaleOnRecommendationMin == null) {
            amountUpsaleOnRecommendationMin = 0.50;
        }
        if (amountUpsaleOnRecommendationMax == null) {
            amountUpsaleOnRecommendationMax = 1.50;
        }

        topItem = getTopItem();
        double avg = getAccount().getAverageCigarRetailForLast6Months();

        itemRecommendRetail = 0.0;

        HashSet<Integer> activeSellables = new HashSet<>();
        LinkedList<SmokeListItem> potentials = items;
        ArrayList<Integer> ids = new ArrayList<>();
        for (SmokeListItem item : items) {
            // Keys are average prices paid, so two items with the same average collide, and the
            // later item in the list overwrites the earlier one.
            itemsKeyedByPrice.put(item.getAveragePricePaidForItem(), item.getItemId());
            ids.add(item.getItemId());
        }
        // Only with loadEverything are candidates limited to items still active and sellable in
        // the cigar table; otherwise every loaded item is a candidate.
        if (loadEverything) {
            activeSellables = db.getIntegersHashSet("select id from cigar where active = 1 and sellable = 1 and id in " + Utils.convertCollectionToStringForQuery(ids), null);
            potentials = new LinkedList<>();
            for (SmokeListItem item : items) {
                if (activeSellables.contains(item.getItemId())) {
                    potentials.add(item);
                }
            }
        }

        // get the retails for all of the items
        HashMap<Integer, Double> retails = db.getIntegerDoubleHashMap("select itemId, retail from itemSku where mastersku = 1 and itemId in " + Utils.convertCollectionToStringForQuery(ids), null);
        // For an item that has both rows, the retail from its one-per-SKU row overrides the master
        // SKU retail.
        retails.putAll(db.getIntegerDoubleHashMap("select itemId, retail from itemSku where itemsPerSku = 1 and itemId in " + Utils.convertCollectionToStringForQuery(ids), null));

        // Filled once; later runs keep the first value found.
        if (topItemRetail == null && topItem != null) {
            topItemRetail = retails.get(topItem.getItemId());
        }

        // Items with no retail in either SKU query cannot be compared, so they are not candidates.
        potentials = new LinkedList<>(potentials);
        // Filtering the copy made just above leaves items unchanged, even when loadEverything is
        // false and potentials had pointed at the same list.
        potentials.removeIf(item -> retails.get(item.getItemId()) == null);

        /**
         * We want to find the item that is spaced between
         * amountUpsaleOnRecommendationMin and amountUpsaleOnRecommendationMax
         */
        for (SmokeListItem item : potentials) {
            if (item.getQuantity() > 1) {
                // Every candidate left here has a retail from one of the SKU queries.
                double retail = retails.get(item.getItemId());
                double diff = Utils.round(retail - avg);

                if (retail > avg && (diff >= amountUpsaleOnRecommendationMin && diff <= amountUpsaleOnRecommendationMax)) {
                    // Keeps the highest retail seen so far. itemRecommendRetail is reset to 0.0 at
                    // the start of each run, so the first qualifying item with a positive retail
                    // replaces it.
                    if (retail > itemRecommendRetail) {
                        itemRecommend = item;
                        itemRecommendRetail = retail;
                    }
                }
            }
        }
        if (itemRecommend == null) {
            /**
             * We want to get the maximum variance if we didn't have the perfect
             * price.
             */
            for (SmokeListItem item : potentials) {
                if (item.getQuantity() > 1) {
                    double retail = retails.get(item.getItemId());
                    double diff = Utils.round(retail - avg);

                    if (retail > avg) {
                        if (diff >= amountUpsaleOnRecommendationMin) {
                            if (retail > itemRecommendRetail) {
                                itemRecommend = item;
                                itemRecommendRetail = retail;
                            }
                        }
                    }
                }
            }
        }

        if (itemRecommend == null) {
            /**
             * Drop the minimum difference requirement.
             */
            for (SmokeListItem item : potentials) {
                if (item.getQuantity() > 1) {
                    double retail = retails.get(item.getItemId());

                    if (retail > avg) {
                        if (retail > itemRecommendRetail) {
                            itemRecommend = item;
                            itemRecommendRetail = retail;
                        }
                    }
                }
            }
        }

        if (itemRecommend == null) {
            /**
             * Also allow items bought only once.
             */
            for (SmokeListItem item : potentials) {
                double retail = retails.get(item.getItemId());

                if (retail > avg) {
                    if (retail > itemRecommendRetail) {
                        itemRecommend = item;
                        itemRecommendRetail = retail;
                    }
                }
            }
        }
        return itemsKeyedByPrice;
    }

    /**
     * Takes the first three entries in the iteration order of the map returned by Utils.sortByKey,
     * then stores them in a HashMap, which does not keep that order. The cast requires sortByKey
     * to return a HashMap. The result is computed once and cached.
     */
    public HashMap<Double, Integer> getTopThreeMostExpensiveCigars() {
        HashMap<Double, Integer> itemsByPrice = getItemsRankedByPrice();

        if (top3MostExpensiveItems == null) {
            itemsByPrice = (HashMap<Double, Integer>) Utils.sortByKey(itemsByPrice);

            top3MostExpensiveItems = new HashMap<>();
            for (Map.Entry<Double, Integer> e : itemsByPrice.entrySet()) {
                if (top3MostExpensiveItems.size() < 3) {
                    top3MostExpensiveItems.put(e.getKey(), e.getValue());
                } else {
                    break;
                }
            }
        }
        return top3MostExpensiveItems;
    }

    /**
     * Returns the first item in the order the database query returned them, or null when the
     * account bought nothing matching in the range.
     */
    public SmokeListItem getTopItem() {
        if (items.size() > 0) {
            return getItems().get(0);
        }
        return null;
    }

    /**
     * Builds an HTML fragment. Employees see the price and days since last purchase before the
     * name, plus the exact quantity on hand; customers see the name first and a stock message. For
     * customers, a negative count reads as out of inventory, 0 to 9 reads "Only n remaining!", and
     * 10 or more reads as fully stocked.
     */
    public String getItemDisplay(SmokeListItem sli, Double retail, boolean employee, boolean showQOH) {
        if (sli != null) {

            String sPriceAndDaysSince = "";

            if(retail != null) {
                sPriceAndDaysSince += Constants.CURRENCY.format(retail) + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
            }

            sPriceAndDaysSince += sli.getDaysSinceLastTime() + " Days Since Last Purchase<br>";

            String sItem = sli.getItemName() + "<br>";
            String qohString = "";
            if (showQOH) {
                QOH qohObject = new QOH(sli.getItemId(), null);
                int qoh = qohObject.getQOH();

                if (employee) {
                    qohString = "Quantity on Hand: " + qoh;
                } else {
                    if (qoh < 0) {
                        qohString = "Out of Inventory! Sorry!";
                    } else if (qoh < 10) {
                        qohString = "Only " + qoh + " remaining!";
                    } else {
                        qohString = "Fully Stocked!";
                    }
                }
            }

            String s = "";

            if (employee) {
                s += sPriceAndDaysSince + sItem;
            } else {
                s += sItem + sPriceAndDaysSince;
            }
            s += qohString;

            return s;
        }
        return "UNKNOWN";
    }

    /**
     * Compares average price paid rather than retail; returns false until setRecommendedItem has
     * set both items.
     */
    public boolean topIsRecommendedOrMoreExpensiveOption() {
        if (topItem == null || itemRecommend == null) {
            return false;
        }

        if (topItem.getItemId().equals(itemRecommend.getItemId())) {
            return true;
        }

        if (topItem.getAveragePricePaidForItem() >= itemRecommend.getAveragePricePaidForItem()) {
            return true;
        }

        return false;
    }

    /**
     * Compares the top item's retail with the average spend per unit over the period: a retail of
     * 9.00 against 45.00 over 6 units (7.50) gives true. Returns false until setRecommendedItem
     * has set topItemRetail.
     */
    public boolean topIsMoreThanAverage() {
        if (topItemRetail != null) {
            return (topItemRetail) > getAverageRetailPerItem();
        }
        return false;
    }

    /**
     * Switches to abbreviated units once the gap passes 250 days; the all-time visit count is
     * shown only to admin or dev users.
     */
    public String getLastVisitFullDisplay(HBUser user) {
        String s = "Last Visit: " + getDaysSinceLastVisitDisplay(daysSinceLastVisit > 250);
        s += "<br>Last 30 Days Visits: " + visitsThisMonth;
        if (SystemAccess.userIsAdminOrDev(user)) {
            s += "<br>Total Visits: " + visitsAllTime;
        }
        return s;
    }

    public DateTime getStart() {
        return start;
    }

    public DateTime getEnd() {
        return end;
    }

    /**
     * Loaded lazily and cached.
     */
    private HBAccount account = null;

    /**
     * Lets a caller supply an already loaded account so that getAccount skips its lookup.
     */
    public void setAccount(HBAccount account) {
        this.account = account;
    }

    /**
     * setRecommendedItem dereferences this result directly, so it needs a non-null account loaded
     * for accountId.
     */
    public HBAccount getAccount() {
        if (account == null) {
            this.account = SmokeUtils.getDB().accountGetById(accountId);
        }
        return this.account;
    }
}
