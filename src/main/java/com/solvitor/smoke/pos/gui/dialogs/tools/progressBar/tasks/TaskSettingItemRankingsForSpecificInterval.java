/*
 * Runs ItemSalesPositionAlgorithm.set for a single interval in the background and logs how long it
 * took. It then copies the algorithm's sales map into the sales field. An exception is printed,
 * and setComplete runs either way.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.data.misc.reporting.ItemSales;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesPositionAlgorithm;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import java.util.HashMap;

public class TaskSettingItemRankingsForSpecificInterval extends TaskForProgressBar {

    private HBInterval interval = null;

    /**
     * Starts as an empty map, so it stays non-null if the algorithm throws before getSales is
     * reached.
     */
    private HashMap<ItemSales, Integer> sales = new HashMap<>();

    public TaskSettingItemRankingsForSpecificInterval(HBInterval interval) {
        super("Setting sales positions...");

        this.interval = interval;
    }

    @Override
    public Void doInBackground() {

        try {

            long start = System.currentTimeMillis();
            LOGGER.info("Setting Sales Positions...");

            ItemSalesPositionAlgorithm.set(this.interval);


            // Timing stops before getSales, so the logged milliseconds cover only the set call.
            long end = System.currentTimeMillis();
            this.sales = ItemSalesPositionAlgorithm.getSales();

            LOGGER.info("Sales position set [" + (end-start) + "ms]");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setComplete();

        return null;
    }



}
