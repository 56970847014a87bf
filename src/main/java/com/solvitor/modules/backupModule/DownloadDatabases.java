/*
 * Downloads each given store's backup file at the same time, starting one downloader thread per
 * store. The calling thread then polls every half second and shows a dialog naming the stores
 * whose downloads have finished. Finished stores leave the map. The loop ends only after stop()
 * has been called and the map is empty, and complete() turns true only after that.
 */
package com.solvitor.modules.backupModule;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.digitalOcean.download.ThreadS3DownloaderS3Inside;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.store.Store;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DownloadDatabases implements Runnable{
	private static final Logger LOGGER = LogManager.getLogger();
	public static final String NAME = "DIGITAL OCEAN DB DOWNLOADER";
	private boolean go = true;
	private boolean complete = false;
	private LinkedList<Store> stores = new LinkedList<Store>();

	public DownloadDatabases(LinkedList<Store> stores) {
		this.stores = stores;
    }
	
	@Override
	public void run() {
		int sleepTime = 500;
		HashMap<Store, ThreadS3DownloaderS3Inside> threads = new HashMap<Store, ThreadS3DownloaderS3Inside>();
		
		DateTime dt =  new DateTime();
        for (Store store : stores) {
			// Each store gets its own local folder under a fixed root, named from its backup tag
			// at the moment run() started. mkdirs() creates that folder before the download
			// begins.
			File downloadTo = new File("c:/hellasbae_" + BackupModule.getBackupTag_DO_NOT_USE_ONLY_FOR_SYSTEM_MANAGER(dt, store));
			downloadTo.mkdirs();
			ThreadS3DownloaderS3Inside downThread;
			try {
				downThread = new ThreadS3DownloaderS3Inside(BackupModule.getBackupTag(store), BackupModule.getBackupWithExtension(store, false, null).getFileTag(), downloadTo.getAbsolutePath(), true);
			} catch (ExceptionSmokeBasic e) {
				LOGGER.error(store.getTag() + ": " + e.getMessageWithOutHTML());
				continue;
			}
			Thread t = new Thread (downThread);
			t.setName("DIGITAL OCEAN DB DOWNLOADER- " + store.getTag());
			t.start();
			threads.put(store, downThread);
        }

		// Until stop() is called, this keeps polling even when no downloads are left.
		while(go || threads.size() > 0) {
			ArrayList<Store> storesComplete = new ArrayList<Store>();
			for (Map.Entry<Store, ThreadS3DownloaderS3Inside> e : threads.entrySet()) {
				if (e.getValue().isComplete()) {
					storesComplete.add(e.getKey());
				}
			}
			
			// Finished stores are gathered first and removed afterwards, because removing from the
			// map while iterating its entrySet would throw ConcurrentModificationException.
			if (storesComplete.size() > 0) {
				StringBuffer sb = new StringBuffer("<html>Download complete for the following stores:<br>" + "<br>");
				for (Store s : storesComplete) {
					sb.append(s.getName());
					sb.append("<br>");
					threads.remove(s);
				}
				// A single message lists every store that finished during this poll interval.
				JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), sb.toString());
			}			
			
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
		complete = true;
	}
	
	public void stop() {
		go = false;
	}
	
	public boolean complete() {
		return complete;
	}
}
