/*
 * Rebuilds the three selling-assistant rows (mild 16, medium 32, full 64) from stored
 * recommendations without rerunning the full analysis. It loads only the item ids that
 * ItemSkuSalesRecommendationRow reports, using the static loader of
 * TaskBuildAnalyticSellingAdvanced. Each row is then built from that one shared item map and the
 * selling mode held by the ordering mode. Results go to the table when one is given, and are
 * exposed through the getters and print.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptAnalyticSellingAssistant;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.AnalyticSellingMode;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSales;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSalesRecommendationRow;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;

public class TaskBuildAnalyticSellingAdvancedLoadLastCompiled
extends TaskForProgressBar {
    /**
     * Unlike the full analysis task, this one looks up no default database, so db is used exactly
     * as passed.
     */
    private DatabaseAccessLocal db = null;
    private HBTable table = null;
    private ItemSkuSalesRecommendationRow issStrengthLow = null;
    private ItemSkuSalesRecommendationRow issStrengthMid = null;
    private ItemSkuSalesRecommendationRow issStrengthHigh = null;

    public TaskBuildAnalyticSellingAdvancedLoadLastCompiled() {
        this(null, null);
    }

    public TaskBuildAnalyticSellingAdvancedLoadLastCompiled(DatabaseAccessLocal db, HBTable table) {
        super("Analytic Selling Assistant");
        super.turnoffDoneChime();
        this.setShowPercentage(true);
        this.db = db;
        this.table = table;
        this.setMinorTaskDescription("Initializing...");
    }

    @Override
    public Void doInBackground() {
        try {
            this.setProgressBarValue(1);
            // This description is replaced at once by the next line, so only the low-grouping text
            // is seen.
            this.setMinorTaskDescription("Loading " + 9 + " Items...");
            this.setMinorTaskDescription("Loading 3 Items for Low Grouping...");
            CompanyAnalyticOrderMode orderMode = SmokeUtils.getAnalyticModeOrdering();
            LinkedHashMap<Integer, ItemSkuSales> items = TaskBuildAnalyticSellingAdvanced.loadTheseItems(this.db, orderMode, ItemSkuSalesRecommendationRow.getIdsToLoad());
            LOGGER.info(items.size() + " Items Loaded...");
            // The selling mode here comes from the ordering mode, not from
            // SmokeUtils.getAnalyticModeSelling as in the full analysis.
            AnalyticSellingMode asm = orderMode.getAnalyticSellingMode();
            Integer sellingMode = asm.getAnalyticSellingMode();
            this.issStrengthLow = new ItemSkuSalesRecommendationRow(this.db, orderMode, items, "Mild<br>Strength", 16, sellingMode);
            // Progress advances in thirds of ten (3, 6 and 9) after each row; setComplete finishes
            // the bar.
            this.setProgressBarValue(3, 10);
            this.setMinorTaskDescription("Loading 3 Items for Mid Grouping...");
            this.issStrengthMid = new ItemSkuSalesRecommendationRow(this.db, orderMode, items, "Medium<br>Strength", 32, sellingMode);
            this.setProgressBarValue(6, 10);
            this.setMinorTaskDescription("Loading 3 Items for High Grouping...");
            this.issStrengthHigh = new ItemSkuSalesRecommendationRow(this.db, orderMode, items, "Full<br>Strength", 64, sellingMode);
            this.setProgressBarValue(9, 10);
            LOGGER.info("LOW = " + this.issStrengthLow);
            LOGGER.info("MID = " + this.issStrengthMid);
            LOGGER.info("HIGH = " + this.issStrengthHigh);
            if (this.table != null) {
                this.table.clear();
                this.table.addRow(this.issStrengthLow);
                this.table.addRow(this.issStrengthMid);
                this.table.addRow(this.issStrengthHigh);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.setComplete();
        return null;
    }

    @Override
    public String toString() {
        return "TASK - Build Analytic Sales Assistant loading last compiled";
    }

    public Integer getTaskId() {
        // A fixed id, unlike the full analysis task, which reports its selling mode's id.
        return 22;
    }

    /**
     * Each getter returns null until doInBackground has built its row, or when an exception
     * stopped it first.
     */
    public ItemSkuSalesRecommendationRow getIssStrengthLow() {
        return this.issStrengthLow;
    }

    public ItemSkuSalesRecommendationRow getIssStrengthMid() {
        return this.issStrengthMid;
    }

    public ItemSkuSalesRecommendationRow getIssStrengthHigh() {
        return this.issStrengthHigh;
    }

    /**
     * Passes the current three rows to the receipt; before a successful run, those are nulls.
     */
    public void print(HBUser user) {
        new ReceiptAnalyticSellingAssistant(user, this.issStrengthLow, this.issStrengthMid, this.issStrengthHigh);
    }
}
