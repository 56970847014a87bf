/*
 * Runnable that runs a database backup with a given reason. When a BackupRequest is supplied, the
 * backup is wrapped in starting() and complete() calls on it. The one-argument constructor passes
 * null, which skips both notifications.
 */
package com.solvitor.modules.backupModule;

public class ThreadBackup implements Runnable {
	public static String NAME = "DATABASE BACKUP";
	private String backupReason = null;
	private BackupRequest backupRequest = null;
	
	public ThreadBackup(String backupReason) {
		this(backupReason, null);
	}
	
	public ThreadBackup(String backupReason, BackupRequest backupRequest) {
		this.backupReason = backupReason;
		this.backupRequest = backupRequest;
	}
	
	@Override
	public void run() {
		if (backupRequest != null) {
			backupRequest.starting();
		}
		BackupModule.backupDatabase(backupReason);
		// If backupDatabase throws, this line is not reached and complete() is never sent.
		if (backupRequest != null) {
			backupRequest.complete();
		}
		
	}
}
