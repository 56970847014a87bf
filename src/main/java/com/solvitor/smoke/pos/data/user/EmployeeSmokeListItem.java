/*
 * Represents one item on an employee's list of products, with its priority, price and points cost,
 * plus a timestamp, rating and review once it has been smoked. getMetaData defines the columns of
 * a single-selection table, and getV supplies each row's values in the same column order, so the
 * two must change together. The MDI_BASIC_WITHOUT_SUS index adds a smoked-date column and a rating
 * column to both. compareTo orders items by priority and then name, and getHTML writes an item's
 * summary into an HTML email.
 */
package com.solvitor.smoke.pos.data.user;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class EmployeeSmokeListItem extends HBObject implements Comparable<EmployeeSmokeListItem>
{
    // MetaDataIndexing ////////////////////////////////////////////////////
    public static final int MDI_BASIC = EmployeeSmokeListItem.class.hashCode() + 1;
    public static final int MDI_BASIC_WITHOUT_SUS = EmployeeSmokeListItem.class.hashCode() + 2;

    @Override public int getBasicMetaDataIndex() { return MDI_BASIC; }

    private int userId = -1;
    private int itemId = 0;
    private int itemSkuId = 0;
    private String brand = null;
    private String name = null;
    private int productType = -1;
    private int priority = 0;
    private double retail = 0;
    private double pointsRequired = 0;
    /**
     * Null while the item has not been smoked; getV and getHTML both handle that case.
     */
    private Timestamp timestamp = null;
    private int transactionId = -1;
    /**
     * -1 marks an unrated item, and getV shows any value not above zero as blank.
     */
    private double rating = -1;
    private String review = null;

    public EmployeeSmokeListItem(Integer ID,
                                 int userId,
                                 int itemId,
                                 int itemSkuId,
                                 String brand,
                                 String name,
                                 int productType,
                                 int priority,
                                 double retail,
                                 double pointsRequired,
                                 Timestamp timestamp,
                                 int transactionId,
                                 double rating,
                                 String review)
    {
        super(ID);

        this.userId = userId;
        this.itemId = itemId;
        this.itemSkuId = itemSkuId;
        this.brand = brand;
        this.name = name;
        this.productType = productType;
        this.priority = priority;
        this.retail = retail;
        this.pointsRequired = pointsRequired;
        this.timestamp = timestamp;
        this.transactionId = transactionId;
        this.rating = rating;
        this.review = review;
    }

    public int getUserId() { return userId; }
    @Override public Integer getItemId() { return itemId; }
    @Override public Integer getItemSkuId() { return itemSkuId; }
    public String getBrand() { return brand; }
    public String getName() { return name; }
    public int getProductType() { return productType; }
    public int getPriority() { return priority; }
    public Timestamp getTimestamp() { return timestamp; }
    @Override public Integer getTransactionId() { return transactionId; }

    public void setPriority(int priority) { this.priority = priority; }

    public double getRetail() { return retail; }
    public double getPointsRequired() { return pointsRequired; }
    public double getRating() { return rating; }
    public String getReview() { return review; }

    @Override public String toString()
    {
        // Returns the id inherited from HBObject as text.
        return String.valueOf(id);
    }

    /**
     * Compares by priority then by name.
     */
    @Override public int compareTo(EmployeeSmokeListItem compare)
    {
        // Lower priority numbers sort first, e.g. priority 1 before 2; equal priorities fall back
        // to name order, and a null name on the other item counts as equal.
        if(priority != compare.priority) return new Integer(priority).compareTo(new Integer(compare.priority));
        else if(compare.name == null) return 0;
        else return name.compareTo(compare.name);
    }

    @Override public Vector<Object> getV(int vectorToGet)
    {
        Vector<Object> v = new Vector<Object>();

        // The item itself fills the first cell, matching the ID column that getMetaData marks as
        // an object column; the next five cells line up one-to-one with columns t1 to t5.
        v.addElement(this);
        v.addElement(priority);
        v.addElement(brand);
        v.addElement(name);
        v.addElement(retail);
        v.addElement(pointsRequired);

        // Only the extended index adds the two extra cells, so a row has six or eight cells to
        // match the column count getMetaData builds for the same index.
        if(vectorToGet == MDI_BASIC_WITHOUT_SUS)
        {
            if(timestamp != null)
                v.addElement(new DateTime(timestamp.getTime()));
            else v.addElement(null);

            if(rating > 0)
                v.addElement(rating);
            else v.addElement("");
        }

        return v;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
    {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID</html>", EmployeeSmokeListItem.class, null, 0, 20);
        HBTableColumn t1 = new HBTableColumn("<html><center>&nbsp;<br>Priority</html>", Integer.class, null, 0, 50);
        HBTableColumn t2 = new HBTableColumn("<html><center>Brand</html>", String.class, null, 2, 350);
        HBTableColumn t3 = new HBTableColumn("<html><center>Item</html>", String.class, null, 2, 350);
        HBTableColumn t4 = new HBTableColumn("<html><center>Retail<br>Price<html>", Double.class, 0, 4, 50);
        HBTableColumn t5 = new HBTableColumn("<html><center>Points<br>Required<html>", Double.class, null, 0, 50);
        t0.setAsObjectColumn();

        data.addColumn(t0);
        data.addColumn(t1);
        data.addColumn(t2);
        data.addColumn(t3);
        data.addColumn(t4);
        data.addColumn(t5);

        // Must use the same index test as getV, or rows and columns would differ in length.
        if(metaDataIndex == MDI_BASIC_WITHOUT_SUS)
        {
            HBTableColumn t6 = new HBTableColumn("<html><center>Smoked</html>", DateTime.class, 70, 0, 170);
            HBTableColumn t7 = new HBTableColumn("<html><center>Review<html>", Double.class, null, 0, 50);

            data.addColumn(t6);
            data.addColumn(t7);
        }

        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return data;
    }

    public void setRating(double rating) { this.rating = rating; }
    public void setReview(String review) { this.review = review; }

    public HTMLEmail getHTML(HTMLEmail html)
    {
        html.addLine(brand + " " + name, 0, true, "h7", null);
        // timestamp is checked for null, as in getV, since an item may not be dated yet.
        html.addLineBold("Date smoked: " + (timestamp != null ? Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(timestamp.getTime()) : "Not smoked yet."));
        // Printed as stored, so an unrated item shows the -1 default.
        html.addLineBold("Rating: " + rating);

        if(review != null) html.addLine(review);
        else html.addLine("Not reviewed yet.");

        // Two breaks separate this item from the next when several are written into one email; the
        // same html object is returned for chaining.
        html.addLineBreak();
        html.addLineBreak();

        return html;
    }
}
