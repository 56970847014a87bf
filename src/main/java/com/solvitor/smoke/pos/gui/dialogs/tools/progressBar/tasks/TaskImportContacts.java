/*
 * Imports a list of customers in the background into the local database, Mailchimp, or both,
 * depending on two flags. The progress bar and minor description advance once per customer.
 * imported counts only successful local imports, because Mailchimp calls return nothing that is
 * checked. An exception stops the remaining customers, and the task is still marked complete.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.customers.CustomerForImport;

import java.util.ArrayList;

public class TaskImportContacts extends TaskForProgressBar {

	/**
	 * Incremented only when importToSolvitorBAE reports success; stays 0 when that import is
	 * switched off.
	 */
	private int imported = 0;

	private String source = "UNKNOWN";

	private DatabaseAccessLocal db = null;

	private boolean importSolvitorBAE = false;
	private boolean importMailchimp = false;

	private ArrayList<CustomerForImport> customers = new ArrayList<>();

	public TaskImportContacts(DatabaseAccessLocal db, String source,
			boolean importSolvitorBAE, boolean importMailchimp,
			ArrayList<CustomerForImport> customers) {
		super("Importing " + customers.size() + " Customers");
		// The done chime is turned off for this task.
		super.turnoffDoneChime();
		setShowPercentage(true);
		setLogTaskUpdates(false);
		setMinorTaskDescription("Initializing...");
		this.db = db;
		this.source = source;
		this.importSolvitorBAE = importSolvitorBAE;
		this.importMailchimp = importMailchimp;
		this.customers = customers;
	}

	@Override
	public Void doInBackground() {
		try {
			// Progress uses size minus one as its maximum.
			int total = customers.size() - 1;
			int i = 1;
			setProgressBarValue(i++);
			for (CustomerForImport cfi : customers) {
				setProgressBarValue(i++, total);
				setMinorTaskDescription("Customer #" + Utils.padLeft(6, i));
				LOGGER.info(i + " -> " + cfi.getFirstName() + " "
						+ cfi.getLastName() + " -> " + cfi.toString());
				// The two targets are independent, so a customer whose local import fails is still
				// sent to Mailchimp when that flag is set.
				if (importSolvitorBAE) {
					boolean success = cfi.importToSolvitorBAE(db, source);
					if (success) {
						imported++;
					}
				}
				if (importMailchimp) {
					cfi.importToMailchimp();
				}
			}
		} catch (Exception ex) {
			// Customers after the failing one are not processed; imported keeps the count reached
			// so far.
			ex.printStackTrace();
		}
		setComplete();
		return null;
	}

	@Override
	public String toString() {
		return "TASK - Import Contacts";
	}

	// -------------------------------------------------------------------------
	// GETTERS
	// -------------------------------------------------------------------------

	public int getImported() {
		return imported;
	}

}
