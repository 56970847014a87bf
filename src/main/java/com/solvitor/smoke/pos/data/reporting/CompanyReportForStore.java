/*
 * Collects the per-company reports for one store over a date range and renders one HTML comparison
 * report to disk. Callers first add CompanyReport objects with addCompanyReport. It merges each
 * company's item map into one store-wide map, adds up SKU counts, and feeds two collections that
 * track items by profit and by quantity. writeReport then sums totals across the merged items. The
 * per-item share columns divide by those totals, so item rows must be built after the summing
 * loop. writeReport also feeds every item into irStats, which compareTo and
 * getTotalsRowForCompanyComparison read, so those reflect data only after writeReport has run.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.data.inventory.CompanyPurchaseOrders;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class CompanyReportForStore implements Comparable<CompanyReportForStore> {

	private static final Logger			LOGGER					= LogManager.getLogger();

	/**
	 * Loaded lazily by getTotalsRowForCompanyComparison and kept for later calls once the lookup
	 * returns non-null.
	 */
	CompanyPurchaseOrders				cpo						= null;
	ItemReportStats						irStats					= new ItemReportStats();
	DateTime start = null;
	DateTime end = null;
	/**
	 * Store-wide merge of every company's items, keyed by the item map's Integer key; a key seen
	 * again from a later company replaces the earlier entry.
	 */
	private HashMap<Integer, ItemReport> allItemsForCompany = new HashMap<Integer, ItemReport>();
	/**
	 * Given the same item maps as allItemsForCompany; writeReport reads its low and high lists for
	 * the lowest and highest profiting tables.
	 */
	private ItemCollection2				icProfit				= new ItemCollection2(10, 4);
	/**
	 * Same input as icProfit; its low and high lists feed the lowest and highest selling tables.
	 */
	private ItemCollection2				icQuantity				= new ItemCollection2(10, 2);
	/**
	 * These totals start at zero and are filled only by the summary loop in writeReport;
	 * getRowDataForIR divides by them.
	 */
	int totalItemsSold = 0;
	double totalCost = 0;
	double totalRetail = 0;
	double totalProfit = 0;
	int							numberOfSkusAllTime		= 0;
	int							numberOfSkusActive		= 0;
	double percentOfHumidorCurrently = 0.0;
	double percentOfSales = 0.0;
	
	double amountInInventory = 0.0;
	int itemsInInventory = 0;

	LinkedHashMap<HBItem, Double>		topItemsProfit			= null;
	LinkedHashMap<HBItem, Integer>		topItemsQuantity		= null;
	LinkedHashMap<HBItem, Double>		bottomItemsProfit		= null;
	LinkedHashMap<HBItem, Integer>		bottomItemsQuantity		= null;

	LinkedHashMap<Integer, Double>		allItemsProfit			= null;
	LinkedHashMap<Integer, Integer>		allItemsQuantity		= null;

	/**
	 * Keyed by company id, so adding a second report with the same id replaces the first in the
	 * comparison table.
	 */
	HashMap<Integer, CompanyReport>		companyReports			= new HashMap<Integer, CompanyReport>();

	public CompanyReportForStore(DateTime start, DateTime end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * The company's item map is used three times: merged into the store map and added to both
	 * ranking collections. Its all-time SKU count is added to the store total.
	 */
	public void addCompanyReport(CompanyReport cr) {
		companyReports.put(cr.getCompanyId(), cr);

		allItemsForCompany.putAll(cr.getMapOfItems());
		
		numberOfSkusAllTime += cr.getNumberOfSkusAllTime();

		icProfit.addLotsOfData(cr.getMapOfItems());
		icQuantity.addLotsOfData(cr.getMapOfItems());
	}

	/**
	 * Builds a two-column Measure/Value table with one row per entry. Rows come out in the map's
	 * insertion order, which is why callers pass a LinkedHashMap.
	 */
	private HTMLTable getTable(LinkedList<String> headerSimple, LinkedHashMap<Object, Object> items) {
		LinkedList<Integer> columnWidths = new LinkedList<Integer>();
		HTMLTable ret = new HTMLTable(headerSimple, columnWidths, 500);

		for (Map.Entry<Object, Object> entry : items.entrySet()) {
			LinkedList<Object> row = new LinkedList<Object>();
			row.add(entry.getKey());
			row.add(entry.getValue());
			ret.addRow(row);
		}

		return ret;
	}

	/**
	 * Builds an item table from the ten-column simple row layout, with rows in list order; used
	 * for the top and bottom item lists.
	 */
	private HTMLTable getTable(LinkedList<String> headerSimple, LinkedList<ItemReport> items) {
		HTMLTable ret = new HTMLTable(headerSimple, 1000, 80);

		for (ItemReport ir : items) {
			LinkedList<Object> row = getRowDataForIRSimple(ir);
			ret.addRow(row);
		}

		return ret;
	}

	/**
	 * Produces the fifteen cells matching the full header, in the same order. The share columns
	 * need writeReport's totals already summed; with a zero total the double division yields NaN
	 * or Infinity instead of throwing.
	 */
	private LinkedList<Object> getRowDataForIR(ItemReport ir) {
		LinkedList<Object> row = new LinkedList<Object>();
		row.add(SMoKEMetaData.getBrands().get(ir.getBrandId()).getName());
		row.add(ir.getItemName());
		// Average cost is computed against the item's current QOH. The QOH value cell multiplies
		// the two, e.g. QOH 4 at an average cost of 2.50 gives 10.00.
		double cost = SmokeUtils.getAverageCostForItem(ir.getItem().getItemId(), ir.getItem().getQOH(), null, true).getAverageCost();
		// When QOH is excluded, two "N/A" cells keep the row the same width as the header.
		if (CompanyReportGenerator.INCLUDE_QOH) {
			row.add(ir.getItem().getQOH());
			row.add(Constants.CURRENCY.format(ir.getItem().getQOH() * cost));
		} else {
			row.add("N/A");
			row.add("N/A");
		}
		row.add(Constants.CURRENCY.format(cost));
		ItemSku master = ir.getItem().getMasterSku();
		if (master != null) {
			row.add(Constants.CURRENCY.format(master.getRetailPerItem()));
		} else {
			// Placeholder retail when the item has no master SKU
			row.add(Constants.CURRENCY.format(9999.99));
		}
		row.add(ir.getTotalSold());
		// Share of store units sold, e.g. 5 sold out of 200 store-wide gives 5 / 200 * 100 = 2.5
		// before rounding.
		row.add(Utils.round(((double) ir.getTotalSold() / totalItemsSold) * 100) + "%");
		row.add(Constants.CURRENCY.format(ir.getTotalCost()));
		row.add(Utils.round((ir.getTotalCost() / totalCost) * 100) + "%");
		row.add(Constants.CURRENCY.format(ir.getTotalRetail()));
		row.add(Utils.round((ir.getTotalRetail() / totalRetail) * 100) + "%");
		row.add(Constants.CURRENCY.format(ir.getTotalProfit()));
		// Unlike the neighbouring share cells, this margin comes from the item report itself and
		// not from the store totals.
		row.add(Utils.round(ir.getProfitPercentage()) + "%");
		row.add(Utils.round((ir.getTotalProfit() / totalProfit) * 100) + "%");
		return row;
	}
	/**
	 * Produces the ten cells of headerSimple: the first six match getRowDataForIR, with raw totals
	 * and no share columns, so it does not depend on the store totals.
	 */
	private LinkedList<Object> getRowDataForIRSimple(ItemReport ir) {
		LinkedList<Object> row = new LinkedList<Object>();
		row.add(SMoKEMetaData.getBrands().get(ir.getBrandId()).getName());
		row.add(ir.getItemName());
		double cost = SmokeUtils.getAverageCostForItem(ir.getItem().getItemId(), ir.getItem().getQOH(), null, true).getAverageCost();
		if (CompanyReportGenerator.INCLUDE_QOH) {
			row.add(ir.getItem().getQOH());
			row.add(Constants.CURRENCY.format(ir.getItem().getQOH() * cost));
		} else {
			row.add("N/A");
			row.add("N/A");
		}
		row.add(Constants.CURRENCY.format(cost));
		ItemSku master = ir.getItem().getMasterSku();
		if (master != null) {
			row.add(Constants.CURRENCY.format(master.getRetailPerItem()));
		} else {
			// Placeholder retail when the item has no master SKU
			row.add(Constants.CURRENCY.format(9999.99));
		}
		row.add(ir.getTotalSold());
		row.add(Constants.CURRENCY.format(ir.getTotalCost()));
		row.add(Constants.CURRENCY.format(ir.getTotalRetail()));
		row.add(Constants.CURRENCY.format(ir.getTotalProfit()));
		return row;
	}

	/**
	 * Cell order matches headerCompanyComparison: store name, active and all-time SKU counts,
	 * three PO cells, then the irStats totals.
	 */
	public LinkedList<Object> getTotalsRowForCompanyComparison(int currentYear) {
		LinkedList<Object> row = new LinkedList<Object>();
		row.add(SmokeUtils.getStore().getName());
		row.add(numberOfSkusActive);
		row.add(numberOfSkusAllTime);
		
		if (null == cpo) {
			// The lookup uses the fixed arguments shown, and its result is cached in cpo for later
			// calls.
			cpo = SmokeUtils.getPurchaseOrdersForCompany(2013, null);
		}
		
		// With no purchase orders, three zeros keep the PO columns aligned; otherwise it shows the
		// previous year, the given year and the all-time total.
		if (cpo == null) {
			row.add(0);
			row.add(0);
			row.add(0);
		} else {
			row.add(Constants.CURRENCY.format(cpo.getTotalForYear(currentYear - 1)));
			row.add(Constants.CURRENCY.format(cpo.getTotalForYear(currentYear)));
			row.add(Constants.CURRENCY.format(cpo.getAllTimeTotalWithoutShippingAndDiscount()));
		}
		// irStats is filled only inside writeReport, so calling this earlier appends totals
		// computed from no items.
		row.addAll(irStats.getTotalsRowForCompanyComparison());

		return row;
	}

	public String getStoreName() {
		return SmokeUtils.getStore().getName();
	}

	public ItemReportStats getIRStats() {
		return irStats;
	}

	// Sort key is chosen by HOW_TO_SORT; numeric keys sort in descending order
	public int compareTo(CompanyReportForStore o) {
		int compareResult = 0;

		// Name order is ascending; the numeric cases pass o's value first to reverse the order.
		// Any other setting leaves 0, so all stores compare as equal.
		switch (CompanyReportGenerator.HOW_TO_SORT) {
			case 0 :
				compareResult = getStoreName().compareTo(o.getStoreName());
				break;
			case 1 :
				compareResult = new Integer(o.getIRStats().getQOHStats().getSumIntValue()).compareTo(new Integer(getIRStats().getQOHStats().getSumIntValue()));
				break;
			case 2 :
				compareResult = new Integer(o.getIRStats().getSoldStats().getSumIntValue()).compareTo(new Integer(getIRStats().getSoldStats().getSumIntValue()));
				break;
			case 3 :
				compareResult = new Double(o.getIRStats().getRetailStats().getSumDoubleValue()).compareTo(new Double(getIRStats().getRetailStats().getSumDoubleValue()));
				break;
			case 4 :
				compareResult = new Double(o.getIRStats().getProfitStats().getSumDoubleValue()).compareTo(new Double(getIRStats().getProfitStats().getSumDoubleValue()));
				break;
			case 5 :
				compareResult = new Double(o.getIRStats().getProfitPercentageStats().getAvgDoubleValue()).compareTo(new Double(getIRStats().getProfitPercentageStats().getAvgDoubleValue()));
				break;
			default :
				break;
		}

		return compareResult;
	}

	public void writeReport() {
		LOGGER.info("  Dumping store report for all companies");
		DateTime dt = new DateTime();
		
		// The row order of the all-items table below follows the iteration order of the map
		// returned here.
		allItemsForCompany = (HashMap<Integer, ItemReport>) Utils.sortByValue(allItemsForCompany); //Before summary stats
		
		//Gather summary items
		for (ItemReport ir : allItemsForCompany.values()) {
			amountInInventory += ir.getAmountInInventory();
			itemsInInventory += ir.getItemsInInventory();
			totalItemsSold 	+= ir.getTotalSold();
			totalCost 	+= ir.getTotalCost();
			totalRetail += ir.getTotalRetail();
			// Recomputed from the running totals on every pass, so only the final pass counts,
			// e.g. retail 150.00 minus cost 100.00 gives 50.0.
			totalProfit = Utils.round(totalRetail - totalCost);

			// This loop is the only place numberOfSkusActive grows, so the active count is zero
			// until writeReport runs.
			if (ir.getItem().isActive()) {
				numberOfSkusActive++;
			}
		}

		// Sets the order of company rows in the comparison table built further down.
		companyReports = (HashMap<Integer, CompanyReport>) Utils.sortByValue(companyReports);

		HTMLEmail allCompanies = new HTMLEmail();
		allCompanies.addLineCenter(SmokeUtils.getStore().getName() + " Analytics", "h3");
		allCompanies.addLineCenter(("Company Comparison"), "h1");
		allCompanies.addLineBreak();
		allCompanies.addLineCenter(("Analytics Provided by " + SMoKEMetaData.getSystemName()), "h7");
		allCompanies.addLineCenter(("Based on sales between " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(start.getMillis()) + " & " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(end.getMillis())), "h7");
		LinkedList<String> headerSuperSimple = new LinkedList<String>();
		headerSuperSimple.add("Measure");
		headerSuperSimple.add("Value");

		// Each header list must have exactly as many entries as the row builder that fills its
		// table: fifteen for getRowDataForIR, ten for getRowDataForIRSimple.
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
		
		LinkedList<String> headerCompanyComparison = new LinkedList<String>();
		headerCompanyComparison.add("Company");
		headerCompanyComparison.add("Total active items");
		headerCompanyComparison.add("Total items active at some point");
		headerCompanyComparison.add((dt.getYear() - 1) + " PO Total");
		headerCompanyComparison.add(dt.getYear() + " PO Total");
		headerCompanyComparison.add("All Time PO Total");
		headerCompanyComparison.add("Total QOH of items");
		headerCompanyComparison.add("Total Inventory Value");
		headerCompanyComparison.add("Sold");
		headerCompanyComparison.add("Cost");
		headerCompanyComparison.add("Retail");
		headerCompanyComparison.add("Profit %");
		headerCompanyComparison.add("Profit");

		LinkedList<Integer> columnWidths = new LinkedList<Integer>();

		HTMLTable table = new HTMLTable(header, columnWidths, 1000);

		// Runs after the totals loop because getRowDataForIR divides by those totals; the same
		// pass fills irStats for the summary rows.
		for (ItemReport ir : allItemsForCompany.values()) {
			LinkedList<Object> row = getRowDataForIR(ir);
			table.addRow(row);
			irStats.addData(ir);
		}

		// Repeats the header under the item rows, then appends the totals, average, minimum and
		// maximum rows that irStats collected in the loop above.
		table.printHeaderAgain();
		table.addRow(irStats.getTotalsRow());
		table.addRow(irStats.getAverageRow());
		table.addRow(irStats.getMinRow());
		table.addRow(irStats.getMaxRow());

		// The summary tables show the totals summed at the top of this method.
		LinkedHashMap<Object, Object> items = new LinkedHashMap<Object, Object>();
		items.put("Total Items Sold", totalItemsSold);
		items.put("Total Cost", Constants.CURRENCY.format(totalCost));
		items.put("Total Retail", Constants.CURRENCY.format(totalRetail));
		items.put("Total Profit", Constants.CURRENCY.format(totalProfit));
		allCompanies.addLineBold("Sales Statistics");
		allCompanies.addTable(getTable(headerSuperSimple,  items));
		allCompanies.addLineBreak();
		allCompanies.addLineBreak();
		
		LinkedHashMap<Object, Object> items2 = new LinkedHashMap<Object, Object>();
		items2.put("Total active items", numberOfSkusActive);
		items2.put("Total items active at some point", numberOfSkusAllTime);
		items2.put("Total QOH of items", itemsInInventory);
		items2.put("Total Inventory Value", Constants.CURRENCY.format(amountInInventory));
		allCompanies.addLineBold("Item Statistics");
		allCompanies.addTable(getTable(headerSuperSimple, items2));
		allCompanies.addLineBreak();
		allCompanies.addLineBreak();
		
		allCompanies.addLineBold("Purchase Order Statistics");
		// The PO statistics table comes from a shared helper, starting at the first year of sales.
		HTMLTable poStatsTable = SmokeUtils.getPOStatisticsForCompany(CompanyReportGenerator.FIRST_YEAR_OF_SALES, null);
		allCompanies.addTable(poStatsTable);
		allCompanies.addLineBreak();
		allCompanies.addLineBreak();
		allCompanies.addLineBold("NOTES:");
		
		allCompanies.addPageBreak();
		HTMLTable tableForAllCompanies = new HTMLTable(headerCompanyComparison, new LinkedList<Integer>(), 1000);
		// One row per company, with PO columns for the current and previous year to match the
		// header built from dt.
		for (CompanyReport cr : companyReports.values()) {
			LinkedList<Object> row = cr.getTotalsRowForCompanyComparison(dt.getYear());
			tableForAllCompanies.addRow(row);
		}
		allCompanies.addTable(tableForAllCompanies);
		allCompanies.addPageBreak();

		allCompanies.addLineBold("Lowest Profiting Items");
		allCompanies.addTable(getTable(headerSimple, icProfit.getLowItems()));

		allCompanies.addLineBreak();
		allCompanies.addLineBreak();
		allCompanies.addLineBold("Highest Profiting Items");
		allCompanies.addTable(getTable(headerSimple, icProfit.getHighItems()));

		allCompanies.addLineBreak();
		allCompanies.addLineBreak();
		allCompanies.addLineBold("Lowest Selling Items");
		allCompanies.addTable(getTable(headerSimple, icQuantity.getLowItems()));

		allCompanies.addLineBreak();
		allCompanies.addLineBreak();
		allCompanies.addLineBold("Highest Selling Items");
		allCompanies.addTable(getTable(headerSimple, icQuantity.getHighItems()));

		allCompanies.addLineBreak();
		allCompanies.addLineBreak();
		allCompanies.addPageBreak();
		allCompanies.addLineBold("All " + SmokeUtils.getStore().getName() + " Items");
		allCompanies.addTable(table);

		// mkdirs creates any missing parent folders under the relative reports directory before
		// the file is written.
		String path = "./data/reports/company/" + "COMPANY-" + CompanyReportGenerator.REPORT_FOLDER_PATH; 
		File file = new File(path);
		file.mkdirs();

		File allCompanyFile = new File(file.getAbsolutePath() + "/" + "_ALL_COMPANIES_REPORT" + ".html");
		LOGGER.info("  All Companies Report Location -> " + allCompanyFile.getAbsolutePath());

		// The whole HTML document assembled above is written to the file as one string.
		Utils.writeString(allCompanyFile, allCompanies.getEmailContent());
	}

}
