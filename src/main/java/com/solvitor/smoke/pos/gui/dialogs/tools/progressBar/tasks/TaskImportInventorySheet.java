/*
 * Runs one of two inventory-sheet steps, chosen by the constructor used. The file constructor
 * leaves irsComplete null, so doInBackground parses a comma-separated sheet into InventoryEntry
 * objects with expected QOH, counted QOH and difference. The entry-list constructor sets
 * irsComplete, so doInBackground saves those entries under a newly inserted Inventory record. In
 * the usual flow the caller runs the file step, reads getIrsComplete and isEntriesAvailable, then
 * passes the entries, a user, a date and a reason to a second task.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class TaskImportInventorySheet extends TaskForProgressBar {

    /**
     * Sheet to parse; used only by the file constructor's mode.
     */
    private File f = null;

    // columns
    private Integer colItemId = null;
    /**
     * Optional column; when null, each row's expected QOH is the item's current QOH instead.
     */
    private Integer colQOHExpected = null;
    private Integer colQOH = null;

    /**
     * Stays null after the file constructor; that null is what sends doInBackground into parse
     * mode.
     */
    private ArrayList<InventoryEntry> irsComplete = null;

    private ArrayList<InventoryEntry> irsIncomplete = new ArrayList<>();

    /**
     * Set true once at least one row has parsed, even if a later row fails.
     */
    private boolean entriesAvailable = false;

    /**
     * Row count in parse mode, or entry count in save mode; returned by getTotalEntryCount.
     */
    private int total = 0;

    private DateTime date = null;

    private String reason = null;

    private HBUser user = null;

    /**
     * The column arguments are zero-based indexes into each row after splitting on commas.
     */
    public TaskImportInventorySheet(File f, Integer colItemId,
                                    Integer colQOHExpected, Integer colQOH) {
        super("Loading Inventory Sheet");
        setShowPercentage(true);
        this.f = f;
        this.colItemId = colItemId;
        this.colQOHExpected = colQOHExpected;
        this.colQOH = colQOH;
    }// constructor

    public TaskImportInventorySheet(HBUser user,
                                    ArrayList<InventoryEntry> irsComplete, DateTime date,
                                    String reason) {
        super("Importing Inventory Sheet");
        setShowPercentage(true);
        this.user = user;
        this.irsComplete = irsComplete;
        this.date = date;
        this.reason = reason;
    }// constructor

    @Override
    public Void doInBackground() {
        try {
            setProgressBarValue(1);

            // A non-null list means the entry-list constructor was used, so the entries are saved
            // instead of parsed.
            if (null != irsComplete) {

                DatabaseAccessLocal db = SmokeUtils.getDB();

                total = irsComplete.size();

                Inventory inventory = new Inventory(date, user.getId(),
                    "[INVENTORY IMPORT - BATCH REASON - " + reason);
                // The inventory header is saved first so its id exists before it is copied into
                // each entry below.
                inventory.updateOrInsert(db);

                int count = 1;
                // Every entry is tied to this one inventory and saved in list order; an exception
                // part-way leaves the earlier entries saved.
                for (InventoryEntry ir : irsComplete) {
                    setProgressBarValue(count++, total);
                    ir.setInventoryId(inventory.getId());
                    ir.updateOrInsert(db);
                }

            }
            else {
                // load the complete inventory sheet
                irsComplete = new ArrayList<>();

                setMinorTaskDescription("Loading File...");
                ArrayList<String> rows = Utils.loadFileToArray(f);

                // get rid of first row for column headings
                rows.remove(0);

                int count = 1;

                // for each row check details
                total = rows.size();
                // The row count is known only after loading, so the progress maximum is set here.
                setProgressBarValue(count + 1, total);
                try {
                    for (String row : rows) {
                        setProgressBarValue(count, total);
                        // With an expected-QOH column the label updates every tenth row; without
                        // one it updates on each row. The count is padded to the digit width of
                        // total, as in 007/250.
                        if (colQOHExpected != null) {
                            if (count % 10 == 0) {
                                setMinorTaskDescription(Utils
                                    .padLeftInt(count, String.valueOf(total).length(), "0")
                                    + "/" + total + " Items Loaded");
                            }
                        }
                        else {
                            setMinorTaskDescription(Utils.padLeftInt(count,
                                String.valueOf(total).length(), "0")
                                + "/" + total + " Items Loaded");
                        }

                        // break up the line
                        String[] columns = row.split(",");

                        Integer itemId = null;
                        Integer qohExpected = null;
                        Integer qoh = null;
                        Integer difference = null;

                        try {
                            itemId = Integer
                                .parseInt(columns[colItemId]);
                        } catch (NumberFormatException ex) {
                            // Count is the 1-based data row, not counting the header, so row #1 is
                            // the file's second line.
                            throw new ExceptionSaveProblem("Row #" + count
                                + " has an invalid value in the 'Item Id' field. Must be an integer."
                                + "<br><br>Value = "
                                + columns[colItemId]);
                        }

                        // expected QOH from the sheet, otherwise the current QOH
                        if (colQOHExpected != null) {
                            try {
                                qohExpected = Integer
                                    .parseInt(columns[colQOHExpected]);
                            } catch (NumberFormatException ex) {
                                throw new ExceptionSaveProblem(
                                    "Row #"
                                        + count
                                        + " has an invalid value in the 'Expected QOH' field. Must be an integer."
                                        + "<br><br>Value = "
                                        + columns[colQOHExpected]);
                            }
                        }
                        else {
                            // Looks up the current QOH for the item as of now.
                            qohExpected = new QOH(itemId,
                                new DateTime()).getQOH();
                        }

                        try {
                            // make sure it's a whole number only
                            String qohString = columns[colQOH];
                            qoh = Integer.parseInt(qohString);
                        } catch (NumberFormatException ex) {
                            throw new ExceptionSaveProblem(
                                "Row #"
                                    + count
                                    + " has an invalid value in the 'QOH' field. Must be an integer."
                                    + "<br><br>Value = "
                                    + columns[colQOH]);
                        }

                        // Positive when more was counted than expected; expected 12 and counted 9
                        // gives -3.
                        difference = qoh - qohExpected;

                        InventoryEntry ir = new InventoryEntry(null, itemId,
                            null, qohExpected, qoh, difference);

                        irsComplete.add(ir);

                        // declare that we have entries
                        entriesAvailable = true;

                        count++;
                    }
                } catch (ExceptionSaveProblem e) {
                    // A bad or short row is reported to the user here instead of failing
                    // silently; any other exception only prints a stack trace.
                    Utils.showMessageError(e);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Thrown when a row has fewer fields than the largest selected column index
                    // needs.
                    Utils.showMessageError(new ExceptionSaveProblem("Row #" + count
                        + " has fewer columns than the selected column indexes."));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setComplete();
        return null;
    }// doInBackground

    @Override
    public String toString() {
        return "TASK - Import Contacts";
    }

    // -------------------------------------------------------------------------
    // GETTERS
    // -------------------------------------------------------------------------

    /**
     * @return the irsComplete
     */
    public ArrayList<InventoryEntry> getIrsComplete() {
        return irsComplete;
    }// getIrsComplete

    /**
     * @return the irsIncomplete
     */
    public ArrayList<InventoryEntry> getIrsIncomplete() {
        return irsIncomplete;
    }// getIrsIncomplete

    /**
     * @return the entriesAvailable
     */
    public boolean isEntriesAvailable() {
        return entriesAvailable;
    }// isEntriesAvailable

    /**
     * @return the total entry count
     */
    public int getTotalEntryCount() {
        return total;
    }// getTotalEntryCount

    @Override
    public boolean showCancel() {
        return false;
    }// showCancel

}// TaskImportInventorySheet
