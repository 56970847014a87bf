/*
 * Reports a missing printer by writing the lines that would have been printed, headed by an
 * explanation and a help link, to a timestamped text file in the shared temp folder. It then opens
 * that file with the system's default program, optionally after showing an error dialog.
 */
package com.solvitor.smoke.pos.common.exceptions;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;

import java.io.File;
import java.util.LinkedList;

public class ExceptionPrinterMissing extends ExceptionSmokeBasic {
	private static final long serialVersionUID = -847774832178484777L;

	private LinkedList<String> linesToPrint = null;
	
	public ExceptionPrinterMissing(String message, LinkedList<String> linesToPrint) {
		super(message);
		this.linesToPrint  = linesToPrint;
	}

	/**
	 * Leaves linesToPrint null, so handle() writes only the header lines; addHTML sets whether
	 * getMessage adds html tags.
	 */
	public ExceptionPrinterMissing(String message, boolean addHTML) {
		super(message);
		this.addHTML  = addHTML;
	}
	
	public void handle() {
		handle(false);
	}
	public void handle(boolean showError) {
		if (showError) {
			Utils.showMessageError(this);
		}
		if (linesToPrint == null) {
			linesToPrint = new LinkedList<String>();
		}
		// Each insert goes to index 0, so these lines end up in reverse order: the file starts
		// with the not-found line and ends with two blank lines before the caller's lines. The
		// caller's list is changed in place, so a second handle() adds the header again.
		linesToPrint.add(0, "");
		linesToPrint.add(0, "");
		linesToPrint.add(0, "www.support-site.example/printermissing");
		linesToPrint.add(0, "Go to this link to resolve this problem:");
		linesToPrint.add(0, "");
		linesToPrint.add(0, "When this happens, we print it to the screen.");
		linesToPrint.add(0, "");
		linesToPrint.add(0, "Your printer was not found!");
		
		File temp = ShareDriveFactory.getFolder("temp");
		File tempFile = new File(temp.getAbsolutePath() + "/printerMissing-" + System.currentTimeMillis() + ".txt");
		Utils.writeCollection(tempFile, linesToPrint);
		
		Utils.openAFileWithSystemDefaultProgram(tempFile);
	}
	
}
