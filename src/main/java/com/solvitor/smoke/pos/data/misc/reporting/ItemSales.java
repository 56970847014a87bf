/*
 * Holds one item's sales history and stock figures and turns them into table rows for sales and
 * performance reports. A constructor either reads the figures for an HBItem from metadata and the
 * database, or takes them directly. Callers then feed each sale through addSale, which keeps
 * running totals and a list of timestamped quantities. getVector and getVectorForPerformance turn
 * that list into a total and a daily average for each configured interval, followed by stock
 * columns.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import java.util.LinkedList;
import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class ItemSales implements Comparable<ItemSales>
{
    private int                        position                    = -1;
    private String                     itemName                    = null;
    private int                        itemId                      = -1;
    private int                        brandId                     = -1;
    private String                     brandName                   = null;
    /**
     * Each recorded sale, kept in the order addSale received them; interval totals rescan this
     * list each time.
     */
    private LinkedList<TransactionLineItemSimple> transactions = new LinkedList<TransactionLineItemSimple>();
    private int                        itemsPerSku                 = 0;
    private double                     cost                        = 0;
    private int                        itemQOH                     = 0;
    private int                        onUnreceivedOrders          = 0;
    private int                        onBackOrders                = 0;
    private double                     desiredBackstock            = 0;
    private double                     desiredDisplay              = 0;
    private long                       firstSale                   = 0;
    /**
     * The list is shared, not copied, with the caller; each entry produces one total column and
     * one average column.
     */
    private LinkedList<HBInterval>         intervalsForColumns         = new LinkedList<HBInterval>();
                                                                       
    public ItemSales(HBItem i, LinkedList<HBInterval> intervalsForColumns)
    {
        this.position = i.getPosition();
        this.itemName = i.getName();
        this.itemId = i.getItemId();
        this.brandId = i.getBrandId();
        // Throws if the brand id has no entry in the brand metadata map.
        brandName = SMoKEMetaData.getBrands().get(i.getBrandId()).getName();
        this.itemsPerSku = i.getMasterSku().getItemsPerSku();
        this.cost = SmokeUtils.getAverageCostForItem(itemId, i.getQOH(), null, true).getAverageCost();
        itemQOH = i.getQOH();
        // A null result from the database counts as zero on order, as does the backorder lookup
        // below.
        Integer onUnreceivedOrdersObject = SmokeUtils.getDB().onUnreceivedOrdersGetForItemId(i.getItemId());
        if (onUnreceivedOrdersObject == null)
            onUnreceivedOrders = 0;
        else
            onUnreceivedOrders = onUnreceivedOrdersObject;
        
        Integer onBackOrdersObject = SmokeUtils.getDB().backordersGetForItemId(i.getItemId());
        if (onBackOrdersObject == null)
            onBackOrders = 0;
        else
            onBackOrders = onBackOrdersObject;
        
        // Placeholder value -999 for both desired levels; only the second constructor sets real
        // values.
        desiredBackstock = -999;
        desiredDisplay = -999;
        firstSale = 0;
        this.intervalsForColumns = intervalsForColumns;
    }
    /**
     * The brand id is the last parameter, unlike its field order.
     */
    public ItemSales(int position, String itemName, int itemId, String brandName, int itemsPerSku, double cost, int itemQOH, int unreceivedOrderQuantity, int onBackOrders, double desiredBackstock, double desiredDisplay, long firstSale, LinkedList<HBInterval> intervalsForColumns, int brandID)
    {
        this.position = position;
        this.itemName = itemName;
        this.itemId = itemId;
        this.brandId = brandID;
        this.brandName = brandName;
        this.itemsPerSku = itemsPerSku;
        this.cost = cost;
        this.itemQOH = itemQOH;
        this.onUnreceivedOrders = unreceivedOrderQuantity;
        this.onBackOrders = onBackOrders;
        this.desiredBackstock = desiredBackstock;
        this.desiredDisplay = desiredDisplay;
        this.firstSale = firstSale;
        this.intervalsForColumns = intervalsForColumns;
        
    }
    
    private int    totalSold  = 0;
    private double totalRetail = 0;
    
    /**
     * Each call adds to the running totals and also records the time and quantity for later
     * interval sums.
     */
    public void addSale(long time, int qty, double retail)
    {
        totalSold += qty;
        totalRetail += retail;
        transactions.add(new TransactionLineItemSimple(time, qty));
        if (time < firstSale)
            firstSale = time;
    }
    
    /**
     * @return the totalSold
     */
    public int getTotalSold()
    {
        return totalSold;
    }
    
    /**
     * @return the totalRetail
     */
    public double getTotalRetail()
    {
        return totalRetail;
    }
    
    private int getDaysSinceFirstSale()
    {
        return 0;
    }
    
    private int getDaysSinceFirstSaleForLargestPeriod()
    {
        return 0;
    }
    
    private int getTotalInInterval(HBInterval interval)
    {
        int quantity = 0;
        
        for (TransactionLineItemSimple t : transactions)
                if (interval.contains(t.getDate()))
                    quantity += t.getQuantity();
                    
        return quantity;
    }
    
    public String getItemName()
    {
        return itemName;
    }
    /**
     * Counts days with both ends included, starting at the later of the first sale and the
     * interval start. A first sale exactly 3 × 24 hours before the interval end gives 3 + 1 = 4; a
     * first sale after the end gives 0.
     */
    private int getDaysOfSalesInInterval(HBInterval interval)
    {
        if (firstSale < interval.getStartMillis())
            return (int) interval.toDuration().getStandardDays() + 1;
        if (firstSale > interval.getEndMillis())
            return 0;
        HBInterval i = new HBInterval(firstSale, interval.getEndMillis());
        return (int) i.toDuration().getStandardDays() + 1;
    }
    
    /**
     * The average divides by the whole days in the interval as counted by Joda's Days.daysIn, not
     * by the days since the first sale. For example, 30 sold over a 10-day interval averages 3.0;
     * a zero-day interval averages 0.
     */
    public TotalAndAverage getTotalAndAverage(HBInterval interval)
    {
        int total = getTotalInInterval(interval);
        int daysOfSalesInInterval = Days.daysIn(interval).getDays();
        double average = 0;
        if (daysOfSalesInInterval > 0)
            average = Utils.round((double) total / (double) daysOfSalesInInterval);
        else if (daysOfSalesInInterval == 0)
            average = 0;
        else if (daysOfSalesInInterval < 0)
        {
            average = -3;
            System.err.println("WTF JUST HAPPENED.");
        }
        return new TotalAndAverage(total, average);
    }
    
    public String getBrandName()
    {
        return brandName;
    }
    public int getItemQOH()
    {
        return itemQOH;
    }
    
    public int getOnUnreceivedOrders()
    {
        return onUnreceivedOrders;
    }
    
    public int getOnBackOrders()
    {
        return onBackOrders;
    }
    
    @Override
    public String toString()
    {
        return brandName + " " + itemName;
    }
    
    /**
     * Compares the other name against this one, so sorting puts item names in reverse order; a
     * null item name throws.
     */
    @Override
    public int compareTo(ItemSales o)
    {
        return o.getItemName().compareTo(itemName);
    }
    
    /**
     * Row layout: position, an empty cell, this object, two day counts, a total and average per
     * interval, two 999 placeholders, quantity on hand, unreceived, backordered, items per SKU,
     * desired display, desired backstock, and a final 0. Column order must match the table
     * definition that shows it.
     */
    public Vector<Object> getVector()
    {
        Vector<Object> v = new Vector<Object>();
        v.add(position);
        v.add("");
        v.add(this);
        v.add(getDaysSinceFirstSale());
        v.add(getDaysSinceFirstSaleForLargestPeriod());
        for (HBInterval i : intervalsForColumns)
        {
            TotalAndAverage ta = getTotalAndAverage(i);
            v.add(ta.getTotal());
            v.add(ta.getAverage());
        }
        v.add(999);
        v.add(999);
        v.add(itemQOH);
        v.add(onUnreceivedOrders);
        v.add(onBackOrders);
        v.add(itemsPerSku);
        v.add(desiredDisplay);
        v.add(desiredBackstock);
        v.add(0);
        return v;
    }
    
    /**
     * Shorter row, starting with the given row number: per-interval pairs and placeholders, then
     * only quantity on hand and items per SKU.
     */
    public Vector<Object> getVectorForPerformance(int count)
    {
        Vector<Object> v = new Vector<Object>();
        DateTime dt = new DateTime();
        v.add(count);
        v.add(this);
        v.add(getDaysSinceFirstSale());
        v.add(getDaysSinceFirstSaleForLargestPeriod());
        for (HBInterval i : intervalsForColumns)
        {
            TotalAndAverage ta = getTotalAndAverage(i);
            v.add(ta.getTotal());
            v.add(ta.getAverage());
        }
        v.add(999);
        v.add(999);
        v.add(itemQOH);
        v.add(itemsPerSku);
        return v;
    }
    
    /**
     * Inner class, so each instance holds a reference to the ItemSales that created it.
     */
    public class TotalAndAverage
    {
        int    total   = 0;
        double average = 0;
        
        /**
         * @param total
         * @param average
         */
        public TotalAndAverage(int total, double average)
        {
            super();
            this.total = total;
            this.average = average;
        }
        
        /**
         * @return the total
         */
        public int getTotal()
        {
            return total;
        }
        
        /**
         * @return the average
         */
        public double getAverage()
        {
            return average;
        }
        
        @Override
        public String toString()
        {
            return "[total=" + total + ", average=" + average + "]";
        }
    }
    
    /**
     * One recorded sale: epoch milliseconds and quantity.
     */
    public class TransactionLineItemSimple
    {
        long date     = 0;
        int  quantity = 0;
        
        public TransactionLineItemSimple(long date, int quantity)
        {
            super();
            this.date = date;
            this.quantity = quantity;
        }
        
        /**
         * @return the date
         */
        public long getDate()
        {
            return date;
        }
        
        /**
         * @return the quantity
         */
        public int getQuantity()
        {
            return quantity;
        }
        
        @Override
        public String toString()
        {
            return Constants.TIME_FORMAT_FULL_DATE.format(date) + " Q=" + quantity;
        }
    }
    
    /**
     * The average cost found by the HBItem constructor, or the cost passed to the direct one.
     */
    public double getBoxCost()
    {
        return cost;
    }
    
    public int getBrandId()
    {
        return brandId;
    }
    
    public int getPosition()
    {
        return position;
    }
    
    public Integer getItemId()
    {
        return itemId;
    }
    
}
