/*
 * Runs the file-server sync step as a progress-bar dialog task. doInBackground resets progress to
 * 0, runs a FileServerSyncThread on the worker thread and logs completion. It sets progress to 100
 * whether or not the step threw. main opens the dialog with this task for the user from
 * SystemAccess, placed relative to the active window.
 */
package com.solvitor.hellasbae.systemmanager.updater.fileServer;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileServerSyncTask extends TaskForProgressBar {
	private static final Logger LOGGER = LogManager.getLogger();

	public static void main(String... strings) {
		FileServerSyncTask task = new FileServerSyncTask();
		DialogProgressBar d = new DialogProgressBar((HBUser)SystemAccess.getSolvitorBAEUser(),task);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
	}
	public FileServerSyncTask() {
		super("Syncing " + SMoKEMetaData.getSystemName() + " data folder...");
	}

	@Override
	public Void doInBackground() {
		setProgressBarValue(0);
		try {
			FileServerSyncThread t = new FileServerSyncThread(this);
			// run() is called directly rather than through start(), so the step executes on this
			// background thread and blocks until it returns; progress goes straight from 0 to 100
			// with no steps between.
			t.run();
			LOGGER.info("DONE.");
		} catch (Exception ex) {
			// The exception is printed and swallowed, so the bar still reaches 100 after a failure
			// and the caller is not told.
			ex.printStackTrace();
		}
		setProgressBarValue(100);
		return null;
	}

}
