/*
 * Downloads what a DownloadProfile describes while showing a progress dialog. Failed attempts are
 * retried, and the application shuts down after the third failure. Both constructors do all the
 * work, so creating the object performs the download. go runs one attempt and records its outcome
 * in fields read through the accessors.
 */
package com.solvitor.smoke.pos.common.digitalOcean.download;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DigitalOceanDownloader {
	
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Attempt limit: failures 1 and 2 log attempt #1 and #2 and retry, and failure 3 logs the
	 * closing message and exits with status -1.
	 */
	private static final int ATTEMPTS = 3;
	
	public DigitalOceanDownloader(HBUser user, int profileId, Integer versionId) {
		
		// A null profile means the id and version gave nothing to download, so the user is told
		// and no attempt is made.
		DownloadProfile downloadProfile = DownloadProfile.buildProfile(profileId, versionId);
		if (downloadProfile != null) {
			boolean success = false;
			int count = 0;
			
			while (!success) {
				success = go(user, downloadProfile);    
				count++;
				if (!success) {
					if (count == ATTEMPTS) {
						LOGGER.error("Failed "+ATTEMPTS+" times. Closing "+SMoKEMetaData.getSystemName()+". Check your internet and then contact Support.");
						System.exit(-1);
					}
					else {
						LOGGER.error("Failed to download. Will attempt again. Will attempt "+ATTEMPTS+" times. This is attempt #"+count);
					}
				}
			}
		}
		else {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "Not sure what you are looking for?!");
		}
		
	}
	
	public DigitalOceanDownloader(HBUser user, DownloadProfile downloadProfile) {
		boolean success = false;
		int count = 0;
		
		while (!success) {
			success = go(user, downloadProfile);    
			count++;
			if (!success) {
				if (count == ATTEMPTS) {
					LOGGER.error("Failed "+ATTEMPTS+" times. Closing "+SMoKEMetaData.getSystemName()+". Check your internet and then contact Support.");
					System.exit(-1);
				}
				else {
					LOGGER.error("Failed to download. Will attempt again. Will attempt "+ATTEMPTS+" times. This is attempt #"+count);
				}
			}
		}
	}

	private boolean go(HBUser user, DownloadProfile downloadProfile) {
		DigitalOceanDownloaderTaskForProgressBar task;
		try {
			// A failure to build the task counts as a failed attempt instead of propagating.
			task = new DigitalOceanDownloaderTaskForProgressBar(downloadProfile);
		} catch (ExceptionSmokeBasic e) {
			LOGGER.error(e.getMessageWithOutHTML());
			return false;
		}
		DialogProgressBar dialog = new DialogProgressBar(user, task);
		dialog.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		dialog.setVisible(true);
		// Results are read from the task once setVisible returns, and they overwrite those of any
		// earlier attempt.
		this.originalFileCouldNotBeDeleted = task.originalFileCouldNotBeDeleted();
		this.success = task.isSuccessful();
		
		return this.success;
	}
	
	/**
	 * Outcome of the latest attempt; only go sets these.
	 */
	boolean originalFileCouldNotBeDeleted = false;
	boolean success = false;
	
	public boolean originalFileCouldNotBeDeleted() {
		return originalFileCouldNotBeDeleted;
	}

	public boolean isSuccess() {
		return success;
	}
}
