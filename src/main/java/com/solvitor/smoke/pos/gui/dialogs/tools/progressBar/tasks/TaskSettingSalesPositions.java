/*
 * Computes sales positions over a list of intervals in the background. It passes the sort field,
 * the brands to skip and the direction to ItemSalesPositionAlgorithm.set, then keeps the map from
 * getSales. A caller runs the task and reads the result through getSales once it completes.
 * Exceptions are printed, and setComplete runs in every case.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.data.misc.reporting.ItemSales;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesPositionAlgorithm;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskSettingSalesPositions extends TaskForProgressBar {

    private static final Logger LOGGER = LogManager.getLogger();

    private LinkedList<HBInterval> intervals = null;
    private int sortBy = 0;
    private ArrayList<Integer> brandsToIgnore = null;
    private boolean sortDescending = false;

    /**
     * Starts as an empty map, so getSales returns an empty map rather than null if the task has
     * not run or the algorithm throws before its result is fetched.
     */
    private HashMap<ItemSales, Integer> sales = new HashMap<>();

    public TaskSettingSalesPositions(LinkedList<HBInterval> intervals, int sortBy, ArrayList<Integer> brandsToIgnore, boolean sortDescending) {
        super("Loading sales positions...");

        this.intervals = intervals;
        this.sortBy = sortBy;
        this.brandsToIgnore = brandsToIgnore;
        this.sortDescending = sortDescending;
    }

    @Override
    public Void doInBackground() {

        try {

            long start = System.currentTimeMillis();
            LOGGER.info("Setting Sales Positions...");

            ItemSalesPositionAlgorithm.set(this.intervals, this.sortBy, this.brandsToIgnore, this.sortDescending);


            // Timing stops before getSales, so the logged duration covers only the set call.
            long end = System.currentTimeMillis();
            this.sales = ItemSalesPositionAlgorithm.getSales();

            LOGGER.info("Sales position set [" + (end-start) + "ms]");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setComplete();

        return null;
    }

    /**
     * Holds the algorithm's result only after doInBackground has finished; before that it is the
     * empty initial map.
     */
    public HashMap<ItemSales, Integer> getSales() {
        return this.sales;
    }

}
