/*
 * Builds monthly SMS usage invoices from MDR detail rows, as a background task that reports to a
 * progress-bar dialog. doInBackground gathers the ids of MDRs that still have detail rows with a
 * null hbInvoiceId. For each such MDR it walks the MDR's distinct stores and builds one invoice
 * per store covering the MDR's calendar month. Line items come from StoreSupportPlan, using a
 * support plan fetched once at the start. An invoice is written only when none with the same
 * store, type, start and end already exists. Any exception ends the whole run and is printed, and
 * the bar is then set to 100.
 */
package com.solvitor.modules.smsModule.data.threads;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBLineItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.StoreSupportPlan;
import com.solvitor.modules.smsModule.billing.SmsMDR;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.joda.time.DateTime;

public class TaskForProgressBarMDR_CreateInvoices extends TaskForProgressBar {

    /**
     * Shows this task inside a DialogProgressBar so it can be started by hand.
     */
    public static void main(final String... args) {
        final DialogProgressBar d = new DialogProgressBar(SystemAccess.getKosta(),
                new TaskForProgressBarMDR_CreateInvoices());
        d.setVisible(true);
    }

    public TaskForProgressBarMDR_CreateInvoices() {
        super("Building MDR Invoices");
        // Percentage display is turned on here, but doInBackground switches it off as its first
        // step.
        super.setShowPercentage(true);
    }

    @Override
    public Void doInBackground() {
        try {
            super.setShowPercentage(false);
            final DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
            // Fetched once and passed, with its module id, to every StoreSupportPlan call for
            // every MDR and store in this run.
            final HBSupportPlan hbSP = dbG.hbSupportPlanGet(Integer.valueOf(58));
            // Only MDRs with at least one detail row still lacking an hbInvoiceId are visited.
            // HashSet iteration order is unspecified, so MDRs are processed in no fixed order.
            final HashSet<Integer> mdrIds = dbG.getIds("select distinct(smsMDRId) from smsMDRDetails where hbInvoiceId is null");
            for (final Integer mdrId : mdrIds) {
                final SmsMDR mdr = SmokeUtils.getDatabaseGlobal().smsMDRGet(mdrId.intValue());
                // An id with no matching MDR record is skipped without any message.
                if (mdr != null) {
                    String major;
                    final int year = mdr.getYear(), month = mdr.getMonth();
                    // This query is not limited to rows lacking an invoice, so every store on the
                    // MDR is visited; the doesInvoiceExist check below stops an already-invoiced
                    // store from getting a second invoice.
                    final HashSet<Integer> storesForMDR = dbG.getIds("select distinct(storeId) from smsMDRDetails where smsMDRId = " + mdr.getId());
                    major = "MDR [ID: " + mdr.getId() + " | DATE: " + mdr.getYear() + "-" + mdr.getMonth() + "]";
                    super.setMajorTaskDescription(major);
                    // One more than the store count. For example, 3 stores give a total of 4, and
                    // the last store reports 3.
                    super.setTotalToProcess(storesForMDR.size() + 1);
                    StringBuilder notes;
                    int i = 0;
                    for (final Integer storeId : storesForMDR) {
                        i++;
                        final Store store = dbG.storeGetById(storeId);

                        // Both flags default to true and are overwritten when both lookups
                        // succeed; if either lookup throws, the exception is rethrown and the
                        // flags are never used.
                        boolean applySalesTaxPA = true;
                        boolean applySalesTaxPhiladelphia = true;
                        try {
                            applySalesTaxPA = SmokeUtils.applySalesTaxPA(store);
                            applySalesTaxPhiladelphia = SmokeUtils.applySalesTaxPhiladelphia(store);
                        } catch (final ExceptionSmokeBasic e) {
                            // Support is notified before the rethrow. The rethrown exception
                            // reaches the outer catch, so one store without tax setup stops
                            // processing of all remaining stores and MDRs.
                            SmokeUtils.sendTextMessageToSupport("Tax not setup for store!", "Tax not setup for store!\r\n" +
                                    "Store: " + SmokeUtils.getStore().getName() + "\r\n" +
                                    "Err TAX-223344");
                            throw new ExceptionSmokeBasic(e.getMessage());
                        }


                        super.setMajorTaskDescription(major + " [STORE ID: " + storeId + "]");
                        super.setAmountProcessed("Building Invoice", true, i);
                        // The period is the MDR's whole calendar month, not the month in which the
                        // task runs; for example, month 4 gives the first through the last day of
                        // month 4.
                        final DateTime invoiceStart = Utils.getFirstDateOfMonth(year, month);
                        final DateTime invoiceEnd = Utils.getLastDayOfMonth(invoiceStart, true);
                        // The creation date is the moment of running, and the due date below is
                        // one month after it.
                        final DateTime invoiceDate = DateTime.now();

                        final Integer id = null;
                        final String creationDate = HBInvoice.convertLocalDate(invoiceDate);
                        final String start = HBInvoice.convertLocalDate(invoiceStart);
                        final String end = HBInvoice.convertLocalDate(invoiceEnd);
                        final String notesInvoice;
                        {
                            notes = new StringBuilder();
                            // The notes name the system and the billing period, with both dates
                            // formatted as human-readable dates with slashes.
                            notes.append(SMoKEMetaData.getSystemName() + " SMS Usage Invoice - [");
                            notes.append(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(invoiceStart.getMillis()));
                            notes.append(" - ");
                            notes.append(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(invoiceEnd.getMillis()));
                            notes.append("]");
                            notesInvoice = notes.toString();
                        }
                        final String dueDateTime = HBInvoice.convertLocalDate(invoiceDate.plusMonths(1));
                        // The type takes part in the duplicate check below, so changing it would
                        // hide invoices made under the old type from that check.
                        final Integer type = 28;
                        final double cost = 0;
                        final double subtotal = 0;
                        final double discount = 0;
                        final double totalPreTax = 0;
                        final double salesTax = 0;
                        final double total = 0;
                        final double profit = 0;
                        final String shippingService = null;
                        final String trackingNumber = null;
                        final DateTime expectedDate = null;
                        final Integer vendorId = null;
                        final String internalReferenceNumber = null;
                        final String internalNotes = null;
                        final HBInvoice invoice = new HBInvoice(id, storeId, creationDate, start, end, notesInvoice,
                                dueDateTime, type, cost, subtotal, discount, totalPreTax, salesTax, total, profit, shippingService, trackingNumber,
                                expectedDate, vendorId, internalReferenceNumber, internalNotes);

                        // Duplicates are found by store, type and the formatted start and end
                        // strings, so running the task again for the same month adds nothing for a
                        // store that is already invoiced.
                        final boolean exists = dbG.doesInvoiceExist(storeId, invoice.getType(), invoice.getStart(), invoice.getEnd());
                        if (!exists) {
                            // A fresh empty LinkedHashMap is passed on each call, and the two tax
                            // flags come from this store's lookups above.
                            final LinkedList<HBLineItem> items = StoreSupportPlan.getHBInvoiceItemsForModule(
                                    storeId, hbSP.getModuleId(), invoiceStart, invoiceEnd, hbSP,
                                    new LinkedHashMap<>(), applySalesTaxPA, applySalesTaxPhiladelphia);
                            invoice.appendLineItems(items);
                            // Saved through the same global database handle used for the queries
                            // above.
                            invoice.updateOrInsert(dbG);
                        }
                    }
                }
            }

        } catch (final Exception ex) {
            // Errors are only printed, so a failed run still sets the bar to 100 and returns
            // normally.
            ex.printStackTrace();
        }
        super.setProgressBarValue(100);

        return null;
    }

    @Override
    public boolean getShowPercentage() {
        return true;
    }
}
