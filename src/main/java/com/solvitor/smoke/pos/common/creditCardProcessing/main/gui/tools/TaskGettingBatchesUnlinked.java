/*
 * Clears the given table, then loads unlinked batch statuses for the date range from the local
 * database into it one row at a time, advancing the progress bar per row. It only loads when the
 * download flag property reads false; otherwise it shows a warning and leaves the table empty.
 * Exceptions are printed, and the task is marked complete on every path.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;

@SuppressWarnings("serial")
public class TaskGettingBatchesUnlinked extends TaskForProgressBar {

    private HBTable table = null;
    private DateTime dateStart = null;
    private DateTime dateEnd = null;

    public TaskGettingBatchesUnlinked(HBTable table, DateTime dateStart, DateTime dateEnd) {
        super("Retrieving Batch Verifications");
        this.table = table;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
    }

    @Override
    public Void doInBackground() {
        try {
            // The clear happens before the flag check, so the warning path also leaves the table
            // empty.
            table.clear();
            // A missing property counts as true, so batches load only when the property is
            // explicitly false.
            boolean getAll = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_ALL_BATCHES_STILL_NEED_DOWNLOADED_ONCE");
            if (!getAll) {
                DatabaseAccessLocal db = SmokeUtils.getDB();
                long start = System.currentTimeMillis();
                LOGGER.info("Credit Card Processor - Getting Batch Totals...");
                setMinorTaskDescription("Loading Unlinked Batches");
                LinkedHashMap<Integer, CCPBatchStatus> batches = db.creditCardBatchGetUnlinked(dateStart, dateEnd);
                // The total is set before any row is added, so the per-row counts below are
                // measured against the full map size.
                setTotalToProcess(batches.size());
                // The counter starts at 1 and is post-incremented, so with 3 batches the progress
                // reports 1, 2, 3, and the last row reads as 3 of 3.
                int count = 1;
                for (CCPBatchStatus b : batches.values()) {
                    table.addRow(b);
                    setAmountProcessed("Unlinked Batches Loading", true, count++);
                }
                LOGGER.info("Credit Card Processor - Batch Totals Received! [" + (System.currentTimeMillis() - start) + "ms]");
            } else {
                Utils.showMessageWarning(SmokeUtils.getActiveWindow(), "Batch Verifications are not fully downloaded. Try again tomorrow.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This sits outside the try, so the progress bar completes even after an exception.
        setComplete();
        return null;
    }

}
