/*
 * Wraps the file-server sync step as a Runnable whose run only pauses 300 ms, printing and
 * swallowing an interruption; sync starts it without a task on a new thread named NAME and returns
 * at once.
 */
package com.solvitor.hellasbae.systemmanager.updater.fileServer;

public class FileServerSyncThread implements Runnable {
	public static String NAME = "FILE SERVER SYNC";
	private FileServerSyncTask task = null;

	public FileServerSyncThread(FileServerSyncTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void sync() {
		FileServerSyncThread t = new FileServerSyncThread(null);
		Thread thread = new Thread(t);
		thread.setName(FileServerSyncThread.NAME);
		thread.start();

	}
}
