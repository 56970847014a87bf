/*
 * Holds one or two text pieces for a printed line. Both constructors log the text at info level.
 * singleLine is true only after the one-argument constructor, which sets the second text to an
 * empty string.
 */
package com.solvitor.smoke.printer.printableObjects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrintableLine {

	private static final Logger LOGGER = LogManager.getLogger();

	private String text1;
	private String text2;
	private boolean singleLine = true;

	public PrintableLine(String text1) {
		this.text1 = text1;
		this.text2 = "";
		LOGGER.info(text1);
		singleLine = true;
	}

	public PrintableLine(String text1, String text2) {
		this.text1 = text1;
		this.text2 = text2;
		LOGGER.info(text1 + " " + text2);
		singleLine = false;
	}

	/**
	 * Changing the first text leaves singleLine as it was.
	 */
	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText1() {
		return text1;
	}

	public String getText2() {
		return text2;
	}

	public boolean isSingleLine() {
		return this.singleLine;
	}
}
