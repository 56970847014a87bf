/*
 * Sums item counts, cost and retail for one company from ItemSalesWithBrandAndCompany rows, and
 * tracks its purchase orders through a CompanyPurchaseOrders object. getV turns these totals into
 * a table row whose cells must follow the column order built by getMetaData. setTotalAndBudget
 * splits a budget by this company's share of a total object of the same type, so the totals should
 * be complete before it runs.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBDouble;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyPurchaseOrders;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

@SuppressWarnings("serial")
public class ItemSalesForCompany extends HBObject {

	/**
	 * Both indexes come from the class's identity hash code, so they stay fixed within one JVM run
	 * but differ between runs; the analytic index is the basic one plus one.
	 */
	public static final int MDI_BASIC = ItemSalesForCompany.class.hashCode();
	public static final int MDI_ANALYTIC = ItemSalesForCompany.class.hashCode() + 1;
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	
	public static final int COMPARE_COUNT = 0;
	public static final int COMPARE_COST = 1;
	public static final int COMPARE_SALES = 2;
	public static final int COMPARE_PROFIT = 3;
	public static final int COMPARE_PROFIT_TO_PURCHASE_RATIO = 4;
	
	private String companyName = null;
	private int itemCount = 0;
	private double cost = 0;
	private double retail = 0;
	private double profit = 0;
	private double profitPercentage = 0;
	/**
	 * Orders passed to addPurchaseOrder feed the PO count, PO total and purchase-to-profit ratio
	 * cells.
	 */
	private CompanyPurchaseOrders cpo = new CompanyPurchaseOrders(null, 2013);
	private Company company = null;
	
	public ItemSalesForCompany(
			Integer companyId,
			String companyName
			) 
	{
		super(companyId);
		this.companyName = companyName;
	}

	public void addPurchaseOrder(OrderSuperClass order, boolean calculateStats) {
		this.cpo.addPurchaseOrder(order, calculateStats);
	}
	
	/**
	 * Profit and margin are recomputed from the running sums after each add, so profit is the
	 * rounded difference of the totals: retail 10 then 5 and cost 6 then 3 give profit 15 - 9 = 6.
	 */
	public void addItemData(ItemSalesWithBrandAndCompany is) {
		this.retail += is.getRetail();
		this.cost += is.getCost();
		this.itemCount += is.getItemCount();
		this.profit = Utils.round(retail - cost);
		this.profitPercentage = SmokeUtils.calculatProfitMargin(cost, retail);
	}

	/**
	 * The first cell is the object itself, shown through toString as the company id; the two
	 * budget cells are added only for the analytic index.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>(); 
		v.addElement(this);
		v.addElement(companyName);
		v.addElement(getPurchaseToProfitRatio());
		v.addElement(cpo.getTotalPOCount());
		v.addElement(cpo.getAllTimeTotalWithShippingAndDiscount());
		v.addElement(itemCount);
		v.addElement(cost);
		v.addElement(retail);
		v.addElement(profit);
		v.addElement(profitPercentage);
		if (MDI_ANALYTIC == metaDataIndex) {
			v.addElement(percentOfTotalBudget);
			v.addElement(allocatedBudget);
		}
		return v;
	}

	/**
	 * Works out a percentage from the all-time purchase order total and the profit, and wraps it
	 * in an HBDouble that turns red below zero and green above zero; the ratio column takes its
	 * background from that object.
	 */
	private HBDouble getPurchaseToProfitRatio() {
		double purchaseOrders = cpo.getAllTimeTotalWithShippingAndDiscount();
		HBDouble d = new HBDouble("Purchase to Profit Ratio", SmokeUtils.calculatProfitPercentage(purchaseOrders, profit), false, 5);
		d.makeRedIfLessThanThis(0.0);
		d.makeGreenIfMoreThanThis(0.0);
		return d;
	}
	
	@Override
	public String toString() {
		return String.valueOf(id);
	}
	
	/**
	 * Returns null for any index other than the two defined here; the analytic index appends
	 * Comparison and Budget columns that match the two extra cells from getV, and sets default
	 * sorting on column index 2.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex != MDI_BASIC && metaDataIndex != MDI_ANALYTIC)
			return null;
		
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn t1 = new HBTableColumn("<html><center>&nbsp;<br>Company<br>Id", Integer.class, null, 0, 20);
		HBTableColumn t4 = new HBTableColumn("<html><center>Company<br>Name", String.class, null, null, 200);
		HBTableColumn tPurchaseProfitRatio = new HBTableColumn("<html><center>Purchase<br>Profit<br>Ratio", HBDouble.class, 5, 4, 100);
		HBTableColumn t5 = new HBTableColumn("<html><center>PO<br>Count", Integer.class, null, 0, 100);
		HBTableColumn t6 = new HBTableColumn("<html><center>PO<br>Total", Double.class, 0, 4, 100);
		HBTableColumn t7 = new HBTableColumn("<html><center>Items Sold<br>Count", Integer.class, null, 0, 100);
		HBTableColumn t8 = new HBTableColumn("<html><center>Cost", Double.class, 0, 4, 100);
		HBTableColumn t9 = new HBTableColumn("<html><center>Retail", Double.class, 0, 4, 100);
		HBTableColumn t10 = new HBTableColumn("<html><center>Profit", Double.class, 0, 4, 100);
		HBTableColumn t11 = new HBTableColumn("<html><center>Profit<br>Percentage", Double.class, 3, 4, 100);

		t1.setAsObjectColumn();
		tPurchaseProfitRatio.setBackgroundColorForColumnFromObject();
		
		data.addColumn(t1);
		data.addColumn(t4);
		data.addColumn(tPurchaseProfitRatio);
		data.addColumn(t5);
		data.addColumn(t6);
		data.addColumn(t7);
		data.addColumn(t8);
		data.addColumn(t9);
		data.addColumn(t10);
		data.addColumn(t11);

		if (MDI_ANALYTIC == metaDataIndex) {
			HBTableColumn tComparison = new HBTableColumn("<html><center>Comparison", Double.class, 3, 4, 100);
			HBTableColumn tBudget = new HBTableColumn("<html><center>Budget", Double.class, 0, 4, 100);
			data.addColumn(tComparison);
			data.addColumn(tBudget);
			data.setDefaultSortColumn(2, true);
		}
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return data;
	}

	private double percentOfTotalBudget = 0;  //Share of the total, as a fraction
	private double allocatedBudget = 0;
	private Double manualBudgetCalculation = null;
	/**
	 * Scales the budget by this company's share under the chosen measure: 25 items out of a total
	 * of 100 with a budget of 1000 gives 0.25 and 250. For a method value outside the four handled
	 * ones, the share stays unchanged but the budget is still recomputed from it. A zero total
	 * gives Infinity or NaN from double division, not an exception.
	 */
	public void setTotalAndBudget(int method, double budget, ItemSalesForCompany total) {
		if (method == COMPARE_COUNT) {
			this.percentOfTotalBudget = (double)this.itemCount / total.itemCount;
		} else if (method == COMPARE_COST) {
			this.percentOfTotalBudget = this.cost / total.cost;
		} else if (method == COMPARE_SALES) {
			this.percentOfTotalBudget = this.retail / total.retail; 
		} else if (method == COMPARE_PROFIT) {
			this.percentOfTotalBudget = this.profit / total.profit;
		}
		
		this.allocatedBudget = Utils.round(percentOfTotalBudget * budget);
	}

	/**
	 * Loads the company by this object's id on the first call and caches it; a null result is
	 * looked up again on the next call.
	 */
	public Company getCompany() {
		if (company == null) {
			company = SmokeUtils.getDB().getCompany(this.id);
		}
		return company;
	}

	public double getPercentOfTotalBudget() {
		return percentOfTotalBudget;
	}

	public Double getAllocatedBudget() {
		return allocatedBudget;
	}

	public double getProfit() {
		return this.profit;
	}

	/**
	 * Sets both values directly, with no rounding and no total involved.
	 */
	public void setTotalAndBudget(double totalPercentage, double totalDollars) {
		this.allocatedBudget = totalDollars;
		this.percentOfTotalBudget = totalPercentage;
		
	}
	
}
