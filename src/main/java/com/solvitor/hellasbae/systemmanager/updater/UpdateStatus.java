package com.solvitor.hellasbae.systemmanager.updater;

/**
 * Why an update cannot go ahead, as two lines of text for the progress display.
 */
public class UpdateStatus {

	private String line1 = null;
	private String line2 = null;

	public UpdateStatus(String line1, String line2) {
		this.line1 = line1;
		this.line2 = line2;
	}

	public String getLine1() {
		return line1;
	}

	public String getLine2() {
		return line2;
	}

	@Override
	public String toString() {
		// Joins both lines with a space; a missing line prints as "null".
		return line1 + " " + line2;
	}
}
