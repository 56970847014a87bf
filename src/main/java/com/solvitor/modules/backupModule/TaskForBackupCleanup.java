/*
 * Progress-bar task that cleans up the current store's backup archives. Any exception is printed,
 * and the bar is still set to 100, so the progress display always reaches full.
 */
package com.solvitor.modules.backupModule;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

public class TaskForBackupCleanup extends TaskForProgressBar {

	public TaskForBackupCleanup() {
		super("Cleaning up " + SMoKEMetaData.getSystemName() + " Backup Archives...");
	}

	@Override
	public Void doInBackground() {
		try {
			BackupModule.cleanUpArchives(SmokeUtils.getStore());	
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		setProgressBarValue(100);
		return null;
	}
}
