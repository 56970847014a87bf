/*
 * Builds an HTML analytics report for one company from the brand reports added to it, and also
 * gives a summary row and a sort order for comparing companies. Brand reports come in through
 * addBrandReport, which adds each brand's sold count, cost and retail to running totals. getReport
 * calls getCompanyReport, which merges every brand's item reports, writes one table row per item,
 * passes each item to the top/bottom collections and to irStats, and loads purchase-order shipping
 * and discounts from the database. The item statistics, the inventory sums and the merged item map
 * are filled only by that pass. Until a report has been built, the comparison row, getIRStats,
 * compareTo outside case 0, getMapOfItems and the inventory getters see zeros or empty data.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyPurchaseOrders;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Ordering comes from compareTo, which picks its measure from CompanyReportGenerator.HOW_TO_SORT.
 */
public class CompanyReport implements Comparable<CompanyReport>{
	private static final Logger LOGGER = LogManager.getLogger();
	// The list of report types
	public static int REPORT_COMPANY = 1;
	/**
	 * These constants and REPORT_COMPANY are the keys of the map getReport returns; only
	 * REPORT_COMPANY is ever put into it here.
	 */
	public static int REPORT_BRAND = 2;
	public static int REPORT_BRAND_LINE = 3;
	
	private Company company = null;
	private CompanyPurchaseOrders cpo = null;
	/**
	 * Both are loaded from the database for the start-end window while getCompanyReport runs, and
	 * are only used in the "Actual Cost" line.
	 */
	private double totalShipping = 0;
	private double totalDiscounts = 0;
	/**
	 * Filled one item at a time during getCompanyReport; it supplies the totals, average, min and
	 * max rows, the company comparison columns and the sums that compareTo sorts on.
	 */
	private ItemReportStats irStats = new ItemReportStats();
	private HashMap<Integer, ItemReport>allItemsForCompany = new HashMap<Integer, ItemReport>();
	private DateTime start = null;
	private DateTime end = null;
	/**
	 * Running totals fed by addBrandReport; the item rows divide by them to get each item's share
	 * of the company.
	 */
	private int totalItemsSold = 0;
	private double totalCost = 0;
	private double totalRetail = 0;
	private double totalProfit = 0;
	/**
	 * Set once in the constructor from database counts for this company.
	 */
	private int numberOfSkusAllTime = 0;
	private int numberOfSkusActive = 0;
	private double percentOfHumidorCurrently = 0;
	private double percentOfSales = 0;
	private double amountInInventory = 0;
	private int itemsInInventory = 0;
	
	private LinkedHashMap<HBItem, Double> topItemsProfit = null;
	private LinkedHashMap<HBItem, Integer> topItemsQuantity = null;
	private LinkedHashMap<HBItem, Double> bottomItemsProfit = null;
	private LinkedHashMap<HBItem, Integer> bottomItemsQuantity = null;
	private LinkedHashMap<Integer, Double> allItemsProfit = null;
	private LinkedHashMap<Integer, Integer> allItemsQuantity = null;
	
	/**
	 * Keyed by brand id; getRowDataForIR and getRowDataForIRSimple look up the brand name here for
	 * each item.
	 */
	private HashMap<Integer, BrandReport> brandReports = new HashMap<Integer, BrandReport>();
	/**
	 * Each construction runs two database counts: the false argument gives the all-time SKU count
	 * and the true argument the active count shown as "Total active items".
	 */
	public CompanyReport(Company company, DateTime start, DateTime end){
		this.company = company;
		this.start = start;
		this.end =end;
		numberOfSkusAllTime = SmokeUtils.getDB().getItemCountForCompany(company.getId(), false);
		numberOfSkusActive = SmokeUtils.getDB().getItemCountForCompany(company.getId(), true);
	}
	
	public void addBrandReport(BrandReport br){
		brandReports.put(br.getId(), br);
		totalItemsSold += br.getNumberOfItemsSold();
		totalCost += br.getTotalCost();
		totalRetail += br.getTotalRetail();
		// Profit is recomputed from the running sums on each call, so per-brand rounding does not
		// build up: retail 150.25 and cost 100.10 give 50.15.
		totalProfit = Utils.round(totalRetail - totalCost);
	}
	
	/**
	 * The result holds an entry under REPORT_COMPANY only when company is true and
	 * getCompanyReport returns non-null; otherwise the map is empty.
	 */
	public HashMap<Integer, String> getReport(boolean company, boolean companyShowItems, boolean brand, boolean brandShowItems, boolean brandLine, boolean brandLineShowItems){
		HashMap<Integer, String> reports = new HashMap<Integer, String>();
		
		if(company){
			String report = getCompanyReport(companyShowItems);
			if(report != null){
				reports.put(REPORT_COMPANY, report);
			}
		}
		return reports;
	}
	private String getCompanyReport(boolean companyShowItems){
		HTMLEmail report = new HTMLEmail();
		report.addLineCenter(SmokeUtils.getStore().getName() + " Analytics", "h3");
		report.addLineCenter(company.getName(), "h1");
		report.addLineBreak();
		report.addLineCenter("Analytics Provided by " + SMoKEMetaData.getSystemName(), "h7");
		report.addLineCenter("Based on sales between " +
				Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(start.getMillis()) + " & " +
				Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(end.getMillis()),
				"h7");
		
		// Two-column key/value header used for the summary tables built by getTable(header, map).
		LinkedList<String> headerSuperSimple = new LinkedList<String>();
		headerSuperSimple.add("Measure");
		headerSuperSimple.add("Value");
		
		// These fifteen columns must stay in the same order as the values getRowDataForIR appends.
		LinkedList<String> header = new LinkedList<String>();
				header.add("Brand");
		header.add("Item Name");
		header.add("QOH");
		header.add("QOH Value");
		header.add("Item Cost");
		header.add("Item Retail");
		header.add("Quantity Sold");
		header.add("% of Company Sold");
		header.add("Total Cost");
		header.add("% of Company Cost");
		header.add("Total Retail");
		header.add("% of Company Retail");
		header.add("Total Profit");
		header.add("Profit %");
		header.add("% of Company Profit");
		
		LinkedList<Integer> columnWidths = new LinkedList<Integer>();
		
		// Create Lists of Item reports.
		for(BrandReport br : brandReports.values()){
			// Items from all brands go into one map; a key found in more than one brand ends up as
			// a single entry.
			allItemsForCompany.putAll(br.getMapOfItems());
		}
		// The cast needs Utils.sortByValue to return a HashMap or a subclass; any other map type
		// throws ClassCastException here.
		allItemsForCompany = (HashMap<Integer, ItemReport>)Utils.sortByValue(allItemsForCompany);
		
		// Collect the top and bottom reports on profit and quantity
		ItemCollection2 icProfit = new ItemCollection2(10, 4);
		ItemCollection2 icQuantity = new ItemCollection2(10, 2);
		
		HTMLTable table = new HTMLTable(header, columnWidths, 1000);
		// Run through all the reports
		for(ItemReport ir : allItemsForCompany.values()){
			// Figure out the bottom/top items
			icProfit.addData(ir);
			icQuantity.addData(ir);
			// Each item adds one full row to the table and one set of values to irStats, so the
			// summary rows below cover exactly these items.
			LinkedList<Object> row = getRowDataForIR(ir);
			table.addRow(row);
			irStats.addData(ir);
			// The inventory sums are built only here, so the "Item Statistics" table and the
			// inventory getters depend on this loop having run.
			itemsInInventory += ir.getItemsInInventory();
			amountInInventory += ir.getAmountInInventory();
		}
		// The header is repeated so the totals, average, min and max rows that follow sit under
		// labelled columns.
		table.printHeaderAgain();
		table.addRow(irStats.getTotalsRow());
		table.addRow(irStats.getAverageRow());
		table.addRow(irStats.getMinRow());
		table.addRow(irStats.getMaxRow());
		
		totalShipping = SmokeUtils.getDB().getShippingForPurchaseOrders(start, end, getCompanyId());
		totalDiscounts = SmokeUtils.getDB().getDiscountsForPurchaseOrders(start, end, getCompanyId());
		// Create the report
		LinkedHashMap<Object, Object> items = new LinkedHashMap<Object, Object>();
		items.put("Total Items Sold", totalItemsSold);
		items.put("Total Cost", Constants.CURRENCY.format(totalCost));
		items.put("Total Shipping", Constants.CURRENCY.format(totalShipping));
		items.put("Total Discounts", Constants.CURRENCY.format(totalDiscounts));
		// Shipping is taken off and discounts are added back: cost 1000, shipping 50 and discounts
		// 20 give 970.
		items.put("Actual Cost", Constants.CURRENCY.format(totalCost - totalShipping + totalDiscounts));
		items.put("Total Retail", Constants.CURRENCY.format(totalRetail));
		items.put("Total Profit", Constants.CURRENCY.format(totalProfit));
		report.addLineBold("Sales Statistics");
		report.addTable(getTable(headerSuperSimple, items));
		report.addLineBreak();
		report.addLineBreak();
		
		// Create the report
		LinkedHashMap<Object, Object> items2 = new LinkedHashMap<Object, Object>();
		items2.put("Total active items", numberOfSkusActive);
		items2.put("Total items active at some point", numberOfSkusAllTime);
		items2.put("Total QOH of items", itemsInInventory);
		items2.put("Total Inventory Value", Constants.CURRENCY.format(amountInInventory));
		report.addLineBold("Item Statistics");
		report.addTable(getTable(headerSuperSimple, items2));
		report.addLineBreak();
		report.addLineBreak();
		
		// Create the table for purchase orders
		report.addLineBold("Purchase Order Statistics");
		// Purchase-order statistics start at CompanyReportGenerator.FIRST_YEAR_OF_SALES, not at
		// the report's start date.
		HTMLTable poStatsTable = SmokeUtils.getPOStatisticsForCompany(CompanyReportGenerator.FIRST_YEAR_OF_SALES, getCompanyId());
		report.addTable(poStatsTable);
		report.addLineBreak();
		report.addLineBreak();
		report.addLineBold("NOTES:");
		
		
		report.addPageBreak();
		
		// These ten columns match the order of getRowDataForIRSimple.
		LinkedList<String> headerSimple = new LinkedList<String>();
		headerSimple.add("Brand");
		headerSimple.add("Item Name");
		headerSimple.add("QOH");
		headerSimple.add("QOH Value");
		headerSimple.add("Item Cost");
		headerSimple.add("Item Retail");
		headerSimple.add("Quantity Sold");
		headerSimple.add("Total Cost");
		headerSimple.add("Total Retail");
		headerSimple.add("Total Profit");
		report.addLineBold("Lowest Profiting Items");
		report.addTable(getTable(headerSimple, icProfit.getLowItems()));
		report.addLineBreak();
		report.addLineBreak();
		report.addLineBold("Highest Profiting Items");
		report.addTable(getTable(headerSimple, icProfit.getHighItems()));
		report.addLineBreak();
		report.addLineBreak();
		report.addLineBold("Lowest Selling Items");
		report.addTable(getTable(headerSimple, icQuantity.getLowItems()));
		report.addLineBreak();
		report.addLineBreak();
		report.addLineBold("Highest Selling Items");
		report.addTable(getTable(headerSimple, icQuantity.getHighItems()));
		report.addLineBreak();
		report.addLineBreak();
		
		report.addPageBreak();
		report.addLineBold("All " + company.getName() + " Items");
		report.addTable(table);
		// The check runs only after the whole report is built, so irStats, the inventory sums and
		// the database loads are already updated; returning null makes getReport leave out the
		// company entry.
		if((totalItemsSold == 0) && (totalCost == 0) && (allItemsForCompany.size() == 0)){
			return null;
		}
		return report.getEmailContent();
	}
	private HTMLTable getTable(LinkedList<String> headerSimple, LinkedHashMap<Object, Object> items){
		// Used for the two-column summary tables; each map entry becomes one key/value row in the
		// map's insertion order.
		HTMLTable table = new HTMLTable(headerSimple, new LinkedList<Integer>(), 500);
		for(Map.Entry<Object, Object> entry : items.entrySet()){
			LinkedList<Object> row = new LinkedList<Object>();
			row.add(entry.getKey());
			row.add(entry.getValue());
			table.addRow(row);
		}
		return table;
	}
	private HTMLTable getTable(LinkedList<String> headerSimple, LinkedList<ItemReport> items){
		// Used for the four ranking tables; each ItemReport becomes one row from
		// getRowDataForIRSimple.
		HTMLTable table = new HTMLTable(headerSimple, 1000, 80);
		for(ItemReport ir : items){
			LinkedList<Object> row = getRowDataForIRSimple(ir);
			table.addRow(row);
		}
		return table;
	}
	private LinkedList<Object> getRowDataForIR(ItemReport ir){
		// Logs each item with its sold count at info level, once per item row.
		LOGGER.info(ir.getItemName()+"["+ir.getItem().getId()+"] SOLD="+ir.getTotalSold());
		LinkedList<Object> row = new LinkedList<Object>();
		// Every item's brand id must be a key of brandReports; otherwise get returns null and
		// getName throws NullPointerException.
		row.add(brandReports.get(ir.getBrandId()).getName());
		row.add(ir.getItemName());
		if(CompanyReportGenerator.INCLUDE_QOH){
			row.add(ir.getItem().getQOH());
			double avgCost = ir.getAverageCost();
			// QOH value is the QOH's int value times the average cost: QOH 12 at an average cost
			// of 3.50 gives 42.00.
			row.add(Constants.CURRENCY.format(ir.getItem().getQOH().intValue() * avgCost));
		}else{
			row.add("---");
			row.add("---");
		}
		ItemSku transactionSku = ir.getItem().getTransactionSku(false);
		// With no transaction SKU, both price columns show 9999.99 formatted as currency.
		if(transactionSku != null){
			row.add(Constants.CURRENCY.format(transactionSku.getCostPerItem()));
			row.add(Constants.CURRENCY.format(ir.getItem().getTransactionSku(false).getRetailPerItem()));
		}else{
			row.add(Constants.CURRENCY.format(9999.99));
			row.add(Constants.CURRENCY.format(9999.99));
		}
		row.add(ir.getTotalSold());
		// The share is the item's sold count over the company total times 100; 5 of 200 gives 2.5
		// before rounding. With a zero total, double division gives NaN or Infinity and throws no
		// exception.
		row.add(Utils.round((((double)ir.getTotalSold() / (double)totalItemsSold)*100))+"%");
		row.add(Constants.CURRENCY.format(ir.getTotalCost()));
		row.add(Utils.round((ir.getTotalCost() / totalCost * 100) )+ "%");
		row.add(Constants.CURRENCY.format(ir.getTotalRetail()));
		row.add(Utils.round(ir.getTotalRetail() / totalRetail * 100)+"%");
		row.add(Constants.CURRENCY.format(ir.getTotalProfit()));
		// This column uses the item's own profit percentage, while the next column is its share of
		// company profit.
		row.add(Utils.round(ir.getProfitPercentage())+"%");
		// A zero company profit gives NaN or Infinity, and a negative company profit flips the
		// sign of the share.
		row.add(Utils.round(ir.getTotalProfit() / totalProfit * 100)+"%");
		return row;
	}
	
	private LinkedList<Object> getRowDataForIRSimple(ItemReport ir){
		LinkedList<Object> row = new LinkedList<Object>();
		row.add(brandReports.get(ir.getBrandId()).getName());
		row.add(ir.getItemName());
		if(CompanyReportGenerator.INCLUDE_QOH){
			row.add(ir.getItem().getQOH());
			// Same QOH value as in the full row, with the average cost unboxed through
			// doubleValue.
			row.add(Constants.CURRENCY.format(ir.getItem().getQOH().intValue() * ir.getAverageCost().doubleValue()));
		}else{
			row.add("N/A");
			row.add("N/A");
		}
		// In this shorter row the item cost and item retail columns hold a formatted zero, not SKU
		// prices.
		row.add(Constants.CURRENCY.format(0.0));
		row.add(Constants.CURRENCY.format(0.0));
		row.add(ir.getTotalSold());
		row.add(Constants.CURRENCY.format(ir.getTotalCost()));
		row.add(Constants.CURRENCY.format(ir.getTotalRetail()));
		row.add(Constants.CURRENCY.format(ir.getTotalProfit()));
		return row;
	}
	
	public String getCompanyName(){
		return company.getName();
	}
	
	public Integer getCompanyId(){
		return company.getId();
	}
	
	/**
	 * Columns: company name, active SKUs, all-time SKUs, previous-year, current-year and all-time
	 * purchase-order totals, then the irStats comparison columns.
	 */
	public LinkedList<Object> getTotalsRowForCompanyComparison(int currentYear){
		LinkedList<Object> row = new LinkedList<Object>();
		row.add(company.getName());
		row.add(numberOfSkusActive);
		row.add(numberOfSkusAllTime);
		// The purchase orders are loaded once and cached in cpo; a null result leaves cpo null, so
		// the load is tried again on the next call.
		if(null == cpo){
			cpo =  SmokeUtils.getPurchaseOrdersForCompany(2013, getCompanyId());
		}
		
		if(cpo == null){
			// Without purchase orders the three columns hold the integer 0, not currency strings.
			row.add(0);
			row.add(0);
			row.add(0);
		}else{
			row.add(Constants.CURRENCY.format(cpo.getTotalForYear(currentYear - 1)));
			row.add(Constants.CURRENCY.format(cpo.getTotalForYear(currentYear)));
			row.add(Constants.CURRENCY.format(cpo.getAllTimeTotalWithoutShippingAndDiscount()));
		}
		
		row.addAll(irStats.getTotalsRowForCompanyComparison());
		return row;
	}
	
	public ItemReportStats getIRStats(){
		return irStats;
	}

	@Override
	public int compareTo(CompanyReport o) {
		int compareResult = 0;
		// Case 0 sorts by name ascending; cases 1 to 5 compare the other report against this one,
		// which sorts largest first.
		switch(CompanyReportGenerator.HOW_TO_SORT){
			case 0: compareResult = getCompanyName().compareTo(o.getCompanyName());
					break;
			// With this QOH sum at 50 and the other at 20, 20 compareTo 50 is negative, so this
			// report sorts first.
			case 1: compareResult = new Integer(o.getIRStats().getQOHStats().getSumIntValue()).compareTo(new Integer(this.getIRStats().getQOHStats().getSumIntValue())); 
					break;
			case 2: compareResult = new Integer(o.getIRStats().getSoldStats().getSumIntValue()).compareTo(new Integer(this.getIRStats().getSoldStats().getSumIntValue()));
					break;
			case 3: compareResult = new Double(o.getIRStats().getRetailStats().getSumDoubleValue()).compareTo(new Double(this.getIRStats().getRetailStats().getSumDoubleValue()));
					break;
			case 4: compareResult = new Double(o.getIRStats().getProfitStats().getSumDoubleValue()).compareTo(new Double(this.getIRStats().getProfitStats().getSumDoubleValue()));
					break;
			case 5: compareResult = new Double(o.getIRStats().getProfitPercentageStats().getAvgDoubleValue()).compareTo(new Double(this.getIRStats().getProfitPercentageStats().getAvgDoubleValue()));
					break;
		}
		// Any HOW_TO_SORT value outside 0 to 5 leaves the result at 0, so all reports compare as
		// equal.
		return compareResult;
	}
	public int getNumberOfItemsSold() {
		return totalItemsSold;
	}

	public double getTotalCost() {
		return totalCost;
	}

	/**
	 * Neither setter recomputes totalProfit; it keeps the value from the last addBrandReport.
	 */
	public void setTotalCost(double totalCost) {
		this.totalCost = totalCost;
	}

	public double getTotalRetail() {
		return totalRetail;
	}

	public void setTotalRetail(double totalRetail) {
		this.totalRetail = totalRetail;
	}
	
	/**
	 * Returns the live merged map, which stays empty until getCompanyReport has run.
	 */
	public HashMap<Integer, ItemReport> getMapOfItems(){
		return allItemsForCompany;
	}

	public int getNumberOfSkusAllTime() {
		return numberOfSkusAllTime;
	}

	public int getNumberOfSkusActive() {
		return numberOfSkusActive;
	}

	public double getAmountInInventory() {
		return amountInInventory;
	}

	public int getItemsInInventory() {
		return itemsInInventory;
	}
}
