/*
 * Recalculates tax on one transaction and saves it as a background task. Either constructor
 * resolves the Transaction up front, doInBackground calls recalculateTaxAndSave on it, and
 * getTransaction returns the same object afterwards. With no transaction, the task only marks
 * itself complete.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.transaction.Transaction;

public class TaskTransactionAllCompsRemoveTax extends TaskForProgressBar {

    private Integer transactionId = null;

    private Transaction trans = null;

    /**
     * Loads the transaction by id during construction, on whichever thread creates the task. A
     * null id leaves trans null, so doInBackground does no work.
     */
    public TaskTransactionAllCompsRemoveTax(Integer transactionId) {

        super("Adjusting Fully Comped Transaction");

        if (transactionId != null) {

            this.transactionId = transactionId;
            super.setMajorTaskDescription("Loading Transaction #" + transactionId);
            super.setMinorTaskDescription("Gathering Items & Payments");

            this.trans = SmokeUtils.getTransactionById(transactionId);
        }
    }

    /**
     * Uses an already loaded transaction and takes the id for the description from it; a null
     * transaction leaves both fields null.
     */
    public TaskTransactionAllCompsRemoveTax(Transaction transaction) {
        super("Adjusting Fully Comped Transaction");

        if (transaction != null) {

            this.transactionId = transaction.getId();
            super.setMajorTaskDescription("Loading Transaction #" + this.transactionId);
            super.setMinorTaskDescription("Gathering Items & Payments");

            this.trans = transaction;

        }
    }

    @Override
    public Void doInBackground() {

        // With no transaction the recalculation is skipped, but setComplete below still runs.
        if (this.trans != null) {

            try {

                super.setMinorTaskDescription("Removing Sales Tax & Adjusting Comp Amounts");
                this.trans.recalculateTaxAndSave();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        super.setComplete();

        return null;
    }

    @Override
    public boolean getShowPercentage() {
        // No percentage is shown, since the task makes a single recalculate-and-save call with no
        // per-step progress.
        return false;
    }

    public Transaction getTransaction() {
        return this.trans;
    }
}
