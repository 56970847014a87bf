/*
 * Downloads text messages on a background progress-bar task and then fills the bar to 100. When
 * the module check fails it does nothing. Unlike ThreadSMSDownloader, it passes this task rather
 * than null into SMSModule.downloadMessages.
 */
package com.solvitor.modules.smsModule.interfaces;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskForProgressBarSMSDownloader extends TaskForProgressBar {
	private static final Logger LOGGER = LogManager.getLogger();

	public TaskForProgressBarSMSDownloader() {
		super("Downloading Text Messages...");
	}

	@Override
	public Void doInBackground() {
		if ( ModuleFactory.allowModuleToBeUsed(2) ) {
			DatabaseAccessLocal db = new DatabaseAccessLocal("DOWNLOADING TEXT MESSAGES");
			
			SMSModule.downloadMessages(db, this);
			
			this.setProgressBarValue(100);
		}

		return null;
	}
}
