/*
 * Progress-bar task that performs a backup with the given reason, but only when ModuleFactory
 * allows module 1. It passes itself to backupDatabase. setComplete() runs even when the module is
 * not allowed or the backup throws, so the progress dialog always ends.
 */
package com.solvitor.modules.backupModule;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

public class TaskForBackup extends TaskForProgressBar {
	private String backupReason = null;

	public TaskForBackup(String backupReason) {
		super("Backing up " + SMoKEMetaData.getSystemName() + "...");
		this.backupReason = backupReason;
	}

	@Override
	public Void doInBackground() {
		try {
			// module id 1 is the backup module
			if (ModuleFactory.allowModuleToBeUsed(Integer.valueOf(1))) {
				BackupModule.backupDatabase(backupReason, this);	
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		setComplete();
		return null;
	}
}
