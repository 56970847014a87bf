/*
 * Imports a prepared list of vendors into the local database one at a time through
 * VendorForImport.importToSolvitorBAE. It updates the progress bar and minor description for each
 * vendor and counts successful imports for getImported. Any exception stops the remaining vendors,
 * and the task is then marked complete.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.customers.VendorForImport;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.util.ArrayList;

public class TaskImportVendors extends TaskForProgressBar {

    private int imported = 0;

    private String source = "UNKNOWN";
    /**
     * Defaults to the system user's id; the constructor replaces it with the given userId.
     */
    private int userId = SystemAccess.getSolvitorBAEUser().getId();
    private DatabaseAccessLocal db = null;
    private ArrayList<VendorForImport> vendors = new ArrayList<>();

    public TaskImportVendors(int userId, DatabaseAccessLocal db, String source,
            ArrayList<VendorForImport> customers) {
        // Reads customers.size() for the title, so the list must not be null.
        super("Importing " + customers.size() + " Vendors");
        super.turnoffDoneChime();
        setShowPercentage(true);
        setLogTaskUpdates(false);
        setMinorTaskDescription("Initializing...");

        this.userId = userId;
        this.db = db;
        this.source = source;
        this.vendors = customers;
    }

    // The "doInBackground" method is your main method that will be launched when
    // your task is run...
    @Override
    public Void doInBackground() {
        try {
            // The first progress call uses i = 1, so calls inside the loop start at 2.
            int total = vendors.size() - 1;

            int i = 1;
            setProgressBarValue(i++);
            for (VendorForImport vfi : this.vendors) {
                setProgressBarValue(i++, total);
                setMinorTaskDescription("Customer #" + Utils.padLeft(6, i));
                LOGGER.info(i + " -> " + vfi.getVendorName() +" -> " + vfi.toString());
                // A false result only leaves the count unchanged; a thrown exception ends the
                // whole loop through the catch below.
                boolean success = vfi.importToSolvitorBAE(db, this.source, this.userId);

                if (success)
                    imported++;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Outside the try, so completion is signalled even after a failure.
        setComplete();

        return null;
    }

    @Override
    public String toString() {
        return "TASK - Import Contacts";
    }

    /**
     * Number of vendors whose import returned true.
     */
    public int getImported() {
        return imported;
    }

}
