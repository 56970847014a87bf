/*
 * Accumulates one representative's interactions with one company over a date range. Each call to
 * add stores the allotment and folds in the interaction's share of dollar value, its allotted
 * minutes and its rating, and the four-argument constructor fetches the purchase-order total for
 * the range and derives a commission estimate from it. getV and getMetaData define matching
 * nine-cell rows and nine columns. The two-argument constructor leaves rep and company null;
 * toString then shows TOTALS, and getKey must not be called.
 */
package com.solvitor.smoke.pos.data.ordering;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;
import org.joda.time.Days;

/***
 * Summarizes the interactions of a Representative for a Company over a period of time.
 *
 */
public class RepInteractionSummary extends HBObject {
  //***************************************************************
  //*** Meta Data Indices/Constants Variables *********************
  //***************************************************************
  public static final int MDI_BASIC = RepInteractionSummary.class.hashCode();
  public static final int MDI_BASIC_TO_STRING_ONLY = MDI_BASIC + 1;

  /**
   * Commission rate applied to the purchase-order total; 2000.00 in orders gives an estimate of
   * 300.00.
   */
  private static final double COMMISSION = .15;

  //************************
  //*** Basic Properties
  //************************
  private Representative rep = null;
  private Company company = null;
  private DateTime start = null;
  private DateTime end = null;
  private Double dollarValue = 0.0;
  private double purchaseOrderTotal = 0.00;
  private double commissionEstimate = 0.00;
  private double minutes = 0.0;
  /**
   * One rating is appended per add and getRating averages them.
   */
  private ArrayList<Integer> rating = new ArrayList<Integer>();

  //********************************************
  //*** Meta-Data for property, "Times" *********
  //********************************************
  private LinkedHashMap<Integer,RepInteractionTimeAllotment> timeAllotmentsByCompanyId = new LinkedHashMap<Integer,RepInteractionTimeAllotment>();


  public RepInteractionSummary(Representative rep,Company company,DateTime start,DateTime end) {
    // Delegating first replaces a null start or end before the purchase-order query below reads
    // this.start and this.end.
    this(start,end);
    this.rep = rep;
    this.company = company;
    // Requires a non-null company; the trailing null is passed through to the purchase-order query
    // unchanged.
    this.purchaseOrderTotal = SmokeUtils.getDB().getTotalForPurchaseOrders(this.start,this.end,company.getId(),null);
    this.commissionEstimate = (this.purchaseOrderTotal*COMMISSION);
  } //end constructor

  public RepInteractionSummary(DateTime start,DateTime end) {
    // A null start means from the first day of sales and a null end means now.
    if (start == null) {start = SmokeUtils.getFirstDayOfSales();}
    if (end == null) {end = new DateTime();}
    this.start = start;
    this.end = end;
  } //end constructor

  @Override
  public Vector<Object> getV(int metaDataIndex) {
    Vector<Object> v = new Vector<Object>();
    if (metaDataIndex == MDI_BASIC) {
      v.addElement(this);                              //Caching Reasons
      v.addElement(this.company);
      v.addElement(this.getDays());
      v.addElement(this.getDollarsTotal());
      v.addElement(this.getRating());
      v.addElement(this.getMinutesTotal());
      // The interaction count is the number of map entries, and entries are keyed by allotment id,
      // so allotments sharing an id, null included, count once.
      v.addElement(this.timeAllotmentsByCompanyId.size());
      v.addElement(this.purchaseOrderTotal);
      v.addElement(this.commissionEstimate);
    } else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
      v.addElement(this);
    }
    return v;
  } //end

  @Override
  public String toString() {
    if (this.rep == null) {return "TOTALS";}
    return this.rep.toString();
  } //end

  @Override
  public int getBasicMetaDataIndex() {
    return MDI_BASIC;
  } //end getBasicMetaDataIndex

  public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback,int metaDataIndex) {
    HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
    int colSmall = 50;
    int colMedium = 100;
    int colLarge = 150;
    // The first column holds the summary itself and shows its toString, the rep name or TOTALS.
    HBTableColumn tc1  = new HBTableColumn("<html><center>Representative<br>Name</html>"       ,RepInteractionSummary.class        ,null,2,colLarge);
    HBTableColumn tc2  = new HBTableColumn("<html><center>Company<br>Name</html>"              ,Company.class        ,null,2,colLarge);
    HBTableColumn tc3  = new HBTableColumn("<html><center>Number of<br>Days</html>"            ,Integer.class      ,null,0       ,colSmall);

    HBTableColumn tc4  = new HBTableColumn("<html><center>Dollar<br>Value</html>"             ,Double.class        ,0,2,colLarge);
    HBTableColumn tc5  = new HBTableColumn("<html><center>Average<br>Rating</html>"            ,Double.class        ,8,2,colLarge);
    HBTableColumn tc6  = new HBTableColumn("<html><center>Total<br>Minutes</html>"             ,Double.class        ,8,2,colLarge);
    HBTableColumn tc7  = new HBTableColumn("<html><center>Interaction<br>Count</html>"         ,Integer.class      ,null,0       ,colSmall);
    HBTableColumn tc8  = new HBTableColumn("<html><center>Total<br>Purchase Orders</html>"  ,Double.class        ,0,2,colLarge);
    HBTableColumn tc9  = new HBTableColumn("<html><center>Estimated<br>Commission</html>"  ,Double.class        ,0,2,colLarge);
    data.addColumn(tc1);
    data.addColumn(tc2);
    data.addColumn(tc3);
    data.addColumn(tc4);
    data.addColumn(tc5);
    data.addColumn(tc6);
    data.addColumn(tc7);
    data.addColumn(tc8);
    data.addColumn(tc9);

    tc1.setAsObjectColumn();

    data.setFontSize(12);
    data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    return data;
  } //end

  public int getDays() {
    // Joda counts whole days and drops partial days, so a 36-hour range gives 1.
    return Days.daysBetween(this.start,this.end).getDays();
  } //end

  public double getRating() {
    return Utils.listIntegerAverage(this.rating);
  } //end

  public double getDollarsTotal() {
    return this.dollarValue;
  } //end

  public double getMinutesTotal() {
    return this.minutes;
  } //end

  public static String getKey(Integer repId,Integer companyId) {
    // Rep 7 and company 3 give "7|3"; a null id appears in the key as "null".
    return repId + "|" + companyId;
  } //end
  public String getKey() {
    // Needs both rep and company to be set, which only the four-argument constructor does.
    return getKey(rep.getId(),company.getId());
  } //end

  public void add(RepInteraction repInteraction,RepInteractionTimeAllotment rita) {
    this.timeAllotmentsByCompanyId.put(rita.getId(), rita);
    if (repInteraction.getDollarValue() != null && repInteraction.getCompaniesInvolved() > 0) {
      // The dollar value is split evenly across the companies with time allotted, e.g. 300.00 over
      // three companies adds 100.00 here; an interaction with no positive allotment adds no
      // dollar value.
      this.dollarValue = this.dollarValue + (repInteraction.getDollarValue()/repInteraction.getCompaniesInvolved());
    }
    // A null allotment adds no minutes, but the rating and map entry are still recorded.
    if (rita.getTimeAllotment() != null) {
      this.minutes = this.minutes + rita.getTimeAllotment();
    }
    this.rating.add(repInteraction.getRating());
  } //end add

  public double getPurchaseOrdersTotal() {
    return this.purchaseOrderTotal;
  } //end

  public void setPurchaseOrdersTotal(double purchaseOrderTotalParam) {
    this.purchaseOrderTotal = purchaseOrderTotalParam;
    // Recomputes the commission so it stays in step with the new total.
    this.commissionEstimate = (this.purchaseOrderTotal*COMMISSION);
  }

} //end class
