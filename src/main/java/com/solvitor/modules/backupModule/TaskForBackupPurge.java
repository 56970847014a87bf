/*
 * Progress-bar task that purges backup archives, but only when forced or when enough days have
 * passed since the last purge. It clears fileTag on every record whose status is not 20, purges
 * the store's archives and then resets the day counter to 0.
 */
package com.solvitor.modules.backupModule;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

public class TaskForBackupPurge extends TaskForProgressBar{
	static final String NAME = "BACKUP PURGING";
	/**
	 * A null value means the purge is due, either because it was forced or because the property is
	 * missing.
	 */
	Integer daysSinceLastCleanUp = null;
	
	public TaskForBackupPurge(boolean forcePurge) {
		super("Purging " + SMoKEMetaData.getSystemName() + " Backup Archives...");
		if (!forcePurge) {
			try {
				// When the property is missing, the exception is ignored and the value stays null,
				// which also makes the purge run.
				daysSinceLastCleanUp = SMoKEProperties.getIntegerValue("backup_days_since_last_purge");
			} catch (ExceptionPropertyMissing e) {
			}
		}
	}
	
	@Override
	public Void doInBackground() {		
		try {
			// For example, a stored value of 14 skips everything, while 15 or null runs the purge.
			if (daysSinceLastCleanUp == null || daysSinceLastCleanUp >= 15) {
				SmokeUtils.getDB().executeUpdateOrDelete("update backups set fileTag = null where status != 20 and id > -1");
				BackupModule.purgeArchives(SmokeUtils.getStore());	
				// The counter is reset only after both steps succeed; if either throws, it keeps
				// its old value.
				SMoKEProperties.setValue("backup_days_since_last_purge", 0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		setProgressBarValue(100);
		return null;
	}
}
