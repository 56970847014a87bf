/*
 * Downloads the MDR for the previous calendar month and imports its CSV rows as SmsMDRDetails
 * records, reporting to a progress-bar dialog. The constructor fixes the target year and month.
 * doInBackground then finds or creates the MDR, waits while its status says it is being created,
 * and keeps polling until it is downloaded or imported. The file is loaded only when the MDR is
 * not yet imported. Rows whose message id is already stored for that MDR are skipped, and the MDR
 * is marked imported only when the run was not canceled.
 */
package com.solvitor.modules.smsModule.data.threads;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.billing.SmsMDR;
import com.solvitor.modules.smsModule.billing.SmsMDRDetails;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;

import org.joda.time.DateTime;

public class TaskForProgressBarMDR_Retrieve extends TaskForProgressBar {

    public static void main(final String... args) {
        final HBUser user = SystemAccess.getKosta();
        final DialogProgressBar d = new DialogProgressBar(user, new TaskForProgressBarMDR_Retrieve(), true);
        d.setVisible(true);
    }

    /**
     * Used in dialog text; the constructor replaces it with a year-month string.
     */
    private String dateString = "<UNKNOWN DATE>";
    private int year = 0, month = 0;
    /**
     * When true, doInBackground skips the download prompt; if no MDR exists for the month, it asks
     * the user for a local file instead.
     */
    private boolean skipDownload = false;

    public TaskForProgressBarMDR_Retrieve() {
        super("Downloading MDR");
        final DateTime dt = DateTime.now();
        year = dt.getYear();
        month = dt.getMonthOfYear();
        // Targets the month before the current one; for example, running in month 5 gives month 4
        // of the same year.
        month--;
        // January rolls back to December of the previous year
        if (month == 0) {
            month = 12;
            year--;
        }
        // The month is zero-padded to two digits, so year Y with month 3 gives Y-03.
        dateString = year + "-" + Utils.padLeftInt(month, 2, "0");
        super.setMajorTaskDescription("Retrieving " + dateString + " MDR");
        super.setShowPercentage(true);
    }

    @Override
    public Void doInBackground() {
        try {
            super.setShowPercentage(false);
            SmsMDR mdr = null;
            if (!skipDownload) {
                mdr = SmokeUtils.getDatabaseGlobal().smsMDRGet(year, month);
                // The prompt appears when no MDR exists yet or the existing one is not downloaded;
                // an MDR that is already downloaded goes straight to the import checks.
                if (mdr == null || mdr.isAlreadyDownloaded() == false) {
                    final boolean iWantToMakeNewMDR = Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(),
                            "?", "Do you want to download the " + dateString + " MDR?");
                    if (iWantToMakeNewMDR) {
                        super.setMinorTaskDescription("Creating " + dateString + " MDR");
                        // Only a missing MDR is created; an existing MDR that is not yet
                        // downloaded is kept and polled below. If creation fails, the error is
                        // shown, mdr stays null, and nothing more happens.
                        if (mdr == null) {
                            try {
                                mdr = SMSModule.mdrCreate(year, month);
                            } catch (final ToroExceptionSMSBasic ex) {
                                Utils.showMessageError(ex);
                            }
                        }
                    } else {
                        // Declining also drops an existing MDR, so the task ends without
                        // importing.
                        mdr = null;
                    }
                }
            } else {
                mdr = SmokeUtils.getDatabaseGlobal().smsMDRGet(year, month);
                if (mdr == null) {
                    final File file = Utils.fileChooseSelectFile(SmokeUtils.getActiveWindow(),
                            "MDR for " + year + "-" + month, "C:/Users/operator/My Drive/BUSINESS/Company/MDRs/" + year + "-" + month);
                    // The month in the chooser title and folder is not zero-padded, unlike
                    // dateString.
                    mdr = new SmsMDR(year, month, file.getAbsolutePath());
                }
            }
            if (mdr != null) {
                super.setMinorTaskDescription(dateString + " MDR is being constructed");
                // Polls every half second and replaces mdr with the refreshed object each time.
                while (mdr.isBeingCreated()) {
                    Thread.sleep(500);
                    mdr = SMSModule.mdrUpdateStatus(mdr);
                }
                super.setMinorTaskDescription("Downloading " + dateString + " MDR");
                // These status refreshes have no pause between them; the loop ends once the MDR
                // reports either downloaded or imported.
                while (mdr.isAlreadyDownloaded() == false && mdr.isAlreadyImported() == false) {
                    mdr = SMSModule.mdrUpdateStatus(mdr);
                }
                super.setMinorTaskDescription("Loading MDR Records");
                if (!mdr.isAlreadyImported()) {
                    final DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
                    final LinkedList<String[]> lines = Utils.loadCSV(new File(mdr.getFilename()), 100, this);
                    // The first CSV line is dropped as a header; on an empty file this throws, and
                    // the outer catch prints the exception.
                    lines.remove(0);
                    super.setMinorTaskDescription("Saving MDR Records");
                    super.setTotalToProcess(lines.size());

                    int i = 0;
                    // Message ids already saved for this MDR are read once so that rows from an
                    // earlier partial import are not added again; column 2 of each row holds the
                    // id that is compared.
                    final HashSet<String> messageIds = dbG.getMDRDetailsMessageIds(mdr.getId());
                    for (final String[] line : lines) {
                        // After a cancel the loop keeps iterating but does nothing, and progress
                        // stops updating.
                        if (canceled == false) {
                            final String messageId = Utils.getString(line, 2);
                            if (!messageIds.contains(messageId)) {
                                // The new object is not kept; its constructor receives the
                                // database handle, the MDR id and the raw row.
                                new SmsMDRDetails(dbG, mdr.getId(), line);
                            }
                            // Progress is reported on every 50th row, starting with row 0, so the
                            // value passed counts the rows before this one.
                            if (i % 50 == 0) {
                                super.setAmountProcessed("Saving MDR Records", true, i);
                            }
                            i++;
                        }
                    }
                    if (!canceled) {
                        // Because the MDR is marked imported only after a full pass, a canceled
                        // import can resume on a later run, with the message-id check skipping
                        // rows already saved.
                        mdr.setImported(dbG);
                    }
                }
                if (!canceled) {
                    super.setMinorTaskDescription("RECORDS IMPORTED!");
                    // Keeps the completion text on screen for half a second before the bar is set
                    // to 100.
                    Thread.sleep(500);

                }
            }
        } catch (final Exception ex) {
            // Errors are only printed, so the bar still reaches 100 and the task returns normally.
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
