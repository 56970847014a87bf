/*
 * Collects per-item figures from item reports into parallel lists and turns them into summary
 * statistics and table rows. addData appends one value per list for each report. Each stats getter
 * builds a NumberStatistics from its list through Utils on first call and caches it, so every
 * addData call has to come before the first getter or row call. The row builders read those cached
 * stats to produce totals, minimum, maximum and average rows that line up column for column, plus
 * a shorter unlabelled totals row for comparing companies.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.tools.NumberStatistics;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItemReportStats {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * QOH and QOH value are filled only while CompanyReportGenerator.INCLUDE_QOH is set; when it
     * is not, their getters return zero statistics.
     */
    private ArrayList<Integer> qoh = new ArrayList<Integer>();
    private ArrayList<Double> qohValue = new ArrayList<Double>();
    /**
     * itemCost and itemRetail hold per-unit figures and the later lists hold per-report totals;
     * itemRetail can be shorter than the others when a master SKU is missing.
     */
    private ArrayList<Double> itemCost = new ArrayList<Double>();
    private ArrayList<Double> itemRetail = new ArrayList<Double>();
    private ArrayList<Integer> sold = new ArrayList<Integer>();
    private ArrayList<Double> cost = new ArrayList<Double>();
    private ArrayList<Double> retail = new ArrayList<Double>();
    private ArrayList<Double> profit = new ArrayList<Double>();
    private ArrayList<Double> profitPercentage = new ArrayList<Double>();

    /**
     * Each is null until its getter first builds it, and is reused after that.
     */
    private NumberStatistics nsQOH = null;
    private NumberStatistics nsQOHValue = null;
    private NumberStatistics nsItemCost = null;
    private NumberStatistics nsItemRetail = null;
    private NumberStatistics nsSold = null;
    private NumberStatistics nsCost = null;
    private NumberStatistics nsRetail = null;
    private NumberStatistics nsProfit = null;
    private NumberStatistics nsProfitPercentage = null;

    public void addData(ItemReport ir) {

        Double cost = ir.getAverageCost();
        if (cost == null) {
            // A missing average cost is replaced by 9999.99, which then feeds itemCost and the QOH
            // value.
            cost = 9999.99;
        }
        if (CompanyReportGenerator.INCLUDE_QOH) {
            qoh.add(ir.getItem().getQOH());
            // For example, a QOH of 12 at a cost of 1.5 adds 18.0.
            qohValue.add(ir.getItem().getQOH() * cost);
        }
        itemCost.add(cost);
        try {
            // A NullPointerException anywhere in this chain skips only the retail-per-item value;
            // the lists below still get this report's entry.
            itemRetail.add(ir.getItem().getMasterSku().getRetailPerItem());
        } catch (NullPointerException ex) {
            LOGGER.info("Unable to find Master Sku for " + ir.getItem().getName() + " [ID:" + ir.getItem().getId() + "]");
        }
        sold.add(ir.getTotalSold());
        // These four are read from the report's derived getters, which compute and cache cost,
        // profit and margin on first use.
        this.cost.add(ir.getTotalCost());
        retail.add(ir.getTotalRetail());
        profit.add(ir.getTotalProfit());
        profitPercentage.add(ir.getProfitPercentage());
    }

    public NumberStatistics getQOHStats() {
        if (nsQOH == null) {
            if (CompanyReportGenerator.INCLUDE_QOH) {
                nsQOH = Utils.getStatisticsInteger(qoh);
            } else {
                // With QOH excluded, the stats are fixed zeros rather than built from the list
                // that stayed empty.
                nsQOH = new NumberStatistics(0,0,0.0,0,0);
            }
        }
        return nsQOH;
    }

    public NumberStatistics getQOHValueStats() {
        if (nsQOHValue == null) {
            if (CompanyReportGenerator.INCLUDE_QOH) {
                nsQOHValue = Utils.getStatisticsDouble(qohValue);
            } else {
                nsQOHValue = new NumberStatistics(0.0,0.0,0.0,0.0,0);
            }
        }
        return nsQOHValue;
    }

    public NumberStatistics getItemCostStats() {
        if (nsItemCost == null) {
            nsItemCost = Utils.getStatisticsDouble(itemCost);
        }
        return nsItemCost;
    }

    public NumberStatistics getItemRetailStats() {
        if (nsItemRetail == null) {
            nsItemRetail = Utils.getStatisticsDouble(itemRetail);
        }
        return nsItemRetail;
    }

    public NumberStatistics getSoldStats() {
        if (nsSold == null) {
            nsSold = Utils.getStatisticsInteger(sold);
        }
        return nsSold;
    }

    public NumberStatistics getCostStats() {
        if (nsCost == null) {
            nsCost = Utils.getStatisticsDouble(cost);
        }
        return nsCost;
    }

    public NumberStatistics getRetailStats() {
        if (nsRetail == null) {
            nsRetail = Utils.getStatisticsDouble(retail);
        }
        return nsRetail;
    }

    public NumberStatistics getProfitStats() {
        if (nsProfit == null) {
            nsProfit = Utils.getStatisticsDouble(profit);
        }
        return nsProfit;
    }

    public NumberStatistics getProfitPercentageStats() {
        if (nsProfitPercentage == null) {
            nsProfitPercentage = Utils.getStatisticsDouble(profitPercentage);
        }
        return nsProfitPercentage;
    }

    /**
     * Fifteen cells in the same column order as the minimum, maximum and average rows: label,
     * blank, QOH, QOH value, item cost, item retail, sold, blank, cost, blank, retail, blank,
     * profit, profit percentage, blank. The totals row leaves the per-unit and percentage columns
     * blank.
     */
    public LinkedList<Object> getTotalsRow() {
        LinkedList<Object> row = new LinkedList<Object>();


        row.add("TOTALS");
        row.add("");
        row.add(getQOHStats().getSumIntValue());
        row.add(Constants.CURRENCY.format(getQOHValueStats().getSumDoubleValue()));
        row.add("");
        row.add("");
        row.add(getSoldStats().getSumIntValue());
        row.add("");
        row.add(Constants.CURRENCY.format(getCostStats().getSumDoubleValue()));
        row.add("");
        row.add(Constants.CURRENCY.format(getRetailStats().getSumDoubleValue()));
        row.add("");
        row.add(Constants.CURRENCY.format(getProfitStats().getSumDoubleValue()));
        row.add("");
        row.add("");

        return row;
    }

    /**
     * Seven unlabelled cells: QOH, QOH value, sold, cost, retail, profit percentage and profit, in
     * that order.
     */
    public LinkedList<Object> getTotalsRowForCompanyComparison() {
        LinkedList<Object> row = new LinkedList<Object>();


        row.add(getQOHStats().getSumIntValue());
        row.add(Constants.CURRENCY.format(getQOHValueStats().getSumDoubleValue()));
        row.add(getSoldStats().getSumIntValue());
        row.add(Constants.CURRENCY.format(getCostStats().getSumDoubleValue()));
        row.add(Constants.CURRENCY.format(getRetailStats().getSumDoubleValue()));
        // The average of per-item profit percentages, rounded, not an overall margin.
        row.add(Utils.round(getProfitPercentageStats().getAvgDoubleValue()));
        row.add(Constants.CURRENCY.format(getProfitStats().getSumDoubleValue()));

        return row;
    }

    public LinkedList<Object> getMinRow() {
        LinkedList<Object> row = new LinkedList<Object>();

        row.add("MINIMUM");
        row.add("");
        row.add(getQOHStats().getMinIntValue());
        row.add(Constants.CURRENCY.format(getQOHValueStats().getMinDoubleValue()));
        row.add(Constants.CURRENCY.format(getItemCostStats().getMinDoubleValue()));
        row.add(Constants.CURRENCY.format(getItemRetailStats().getMinDoubleValue()));
        row.add(getSoldStats().getMinIntValue());
        row.add("");
        row.add(Constants.CURRENCY.format(getCostStats().getMinDoubleValue()));
        row.add("");
        row.add(Constants.CURRENCY.format(getRetailStats().getMinDoubleValue()));
        row.add("");
        row.add(Constants.CURRENCY.format(getProfitStats().getMinDoubleValue()));
        // Percentages get a trailing % sign here, while money columns go through
        // Constants.CURRENCY.
        row.add(Utils.round(getProfitPercentageStats().getMinDoubleValue()) + "%");
        row.add("");

        return row;
    }

    public LinkedList<Object> getMaxRow() {
        LinkedList<Object> row = new LinkedList<Object>();

        row.add("MAXIMUM");
        row.add("");
        row.add(getQOHStats().getMaxIntValue());
        row.add(Constants.CURRENCY.format(getQOHValueStats().getMaxDoubleValue()));
        row.add(Constants.CURRENCY.format(getItemCostStats().getMaxDoubleValue()));
        row.add(Constants.CURRENCY.format(getItemRetailStats().getMaxDoubleValue()));
        row.add(getSoldStats().getMaxIntValue());
        row.add("");
        row.add(Constants.CURRENCY.format(getCostStats().getMaxDoubleValue()));
        row.add("");
        row.add(Constants.CURRENCY.format(getRetailStats().getMaxDoubleValue()));
        row.add("");
        row.add(Constants.CURRENCY.format(getProfitStats().getMaxDoubleValue()));
        row.add(Utils.round(getProfitPercentageStats().getMaxDoubleValue()) + "%");
        row.add("");

        return row;
    }
    
    public LinkedList<Object> getAverageRow() {
        LinkedList<Object> row = new LinkedList<Object>();

        row.add("AVERAGE");
        row.add("");
        // Counts are averaged as doubles and rounded, so the QOH and sold averages can be
        // fractional.
        row.add(Utils.round(getQOHStats().getAvgDoubleValue()));
        row.add(Constants.CURRENCY.format(getQOHValueStats().getAvgDoubleValue()));
        row.add(Constants.CURRENCY.format(getItemCostStats().getAvgDoubleValue()));
        row.add(Constants.CURRENCY.format(getItemRetailStats().getAvgDoubleValue()));
        row.add(Utils.round(getSoldStats().getAvgDoubleValue()));
        row.add("");
        row.add(Constants.CURRENCY.format(getCostStats().getAvgDoubleValue()));
        row.add("");
        row.add(Constants.CURRENCY.format(getRetailStats().getAvgDoubleValue()));
        row.add("");
        row.add(Constants.CURRENCY.format(getProfitStats().getAvgDoubleValue()));
        row.add(Utils.round(getProfitPercentageStats().getAvgDoubleValue()) + "%");
        row.add("");

        return row;
    }
}
