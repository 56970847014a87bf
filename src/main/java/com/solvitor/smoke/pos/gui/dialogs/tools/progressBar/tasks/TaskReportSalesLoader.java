/*
 * Fills three sales tables, by product type, by brand and by item, for a date range on a
 * background task. The constructor only stores the tables and filters. doInBackground calls go,
 * which brackets SmokeUtils.buildTablesForSales between progress values 1 and 100. Any exception
 * is printed and setComplete still runs.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.ProductType;

import org.joda.time.DateTime;

public class TaskReportSalesLoader extends TaskForProgressBar {

    private HBTable tableSalesProductType = null;
    private HBTable tableSalesBrand = null;
    private HBTable tableSalesItem = null;
    private DateTime start = null;
    private DateTime end = null;
    private ProductType ptFilter = null;
    private Integer rankByField = null;
    private boolean showQOH = false;
    private boolean showActiveOnly = false;

    public TaskReportSalesLoader(HBTable tableSalesProductType, HBTable tableSalesBrand, HBTable tableSalesItem, DateTime start, DateTime end, ProductType ptFilter, Integer rankByField, boolean showQOH, boolean showActiveOnly) {

        super("Loading Items...");

        this.tableSalesProductType = tableSalesProductType;
        this.tableSalesBrand = tableSalesBrand;
        this.tableSalesItem = tableSalesItem;
        this.start = start;
        this.end = end;
        this.ptFilter = ptFilter;
        this.rankByField = rankByField;
        this.showQOH = showQOH;
        this.showActiveOnly = showActiveOnly;
    }

    @Override
    public Void doInBackground() {

        try {


            go();


        } catch(Exception ex) {
            ex.printStackTrace();
        }

        setComplete();

        return null;
    }

    private void go() {

        LOGGER.info("Loading Transactions " + super.getMajorTaskDescription());
        // Starting at 1 rather than 0 shows the bar moving before the table builder reports
        // anything itself.
        setProgressBarValue(1);

        // This task is passed in so the builder can report its own progress on the same bar while
        // it fills the tables.
        SmokeUtils.buildTablesForSales(tableSalesProductType, tableSalesBrand, tableSalesItem, start, end, ptFilter,rankByField, showQOH, showActiveOnly, this);

        setProgressBarValue(100);

    }

    @Override
    public boolean getShowPercentage() {
        return true;
    }
}
