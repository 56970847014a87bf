/*
 * Looks up the date of one file in an S3 bucket folder on a background thread and exposes flags
 * that the caller polls. run stores the date, then sets success and completion, so isProcessing
 * stays true until run has finished.
 */
package com.solvitor.smoke.pos.common.digitalOcean.download;

import com.solvitor.smoke.pos.common.digitalOcean.main.S3Bucket;

import org.joda.time.DateTime;

public class DOThreadCheckStatus implements Runnable {
	
	public static final String NAME = "S3 SERVICE - CHECK FILE STATUS";
	
	private DateTime dateTime = null;

	private String subFolder = null;
	private String filename = null;
	private S3Bucket s3Bucket = new S3Bucket();
	
	private boolean complete = false;
	private boolean success = true;
	
	public DOThreadCheckStatus(String subFolder, String filename) {
		super();
		this.subFolder = subFolder;
		this.filename = filename;
	}

	@Override
	public void run() {
		this.dateTime = this.s3Bucket.getDateOfFile(this.subFolder, this.filename);
		this.success = true;
		this.complete = true;
	}
	
	public boolean isComplete() {
		return this.complete;
	}
	
	public boolean isSuccess() {
		return this.success;
	}
	
	public boolean isProcessing() {
		return !isComplete() && isSuccess();
	}

	/**
	 * Null until run has finished.
	 */
	public DateTime getDateTime() {
		return dateTime;
	}
	
	
}
