package com.solvitor.smoke.pos.common.printer.printableObjects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A printable line, holding either one text or two texts.
 */
public class PrintableLine {
	
	/** The Constant LOGGER. */
	private static final Logger LOGGER = LogManager.getLogger();
	
	/** The text 1. */
	private String text1;

	/** The text 2. */
	private String text2;

	/** The single line. */
	private boolean singleLine = true;

	/**
	 * Constructor for a single text line.
	 *
	 * @param text1 the text 1
	 */
	public PrintableLine(String text1) {
		// A single-text line stores an empty second text rather than null.
		this.text1 = text1;
		this.text2 = "";
		LOGGER.info(text1);
		this.singleLine = true;
	}
	
	/**
	 * Constructor for a line with two texts.
	 *
	 * @param text1 the text 1
	 * @param text2 the text 2
	 */
	public PrintableLine(String text1, String text2) {
		// Marks the line as two-part; callers check isSingleLine to choose layout.
		this.text1 = text1;
		this.text2 = text2;
		LOGGER.info(text1 + " " + text2);
		this.singleLine = false;
	}
	
	/**
	 * Sets the text 1.
	 *
	 * @param text1 the new text 1
	 */
	public void setText1(String text1) {
		this.text1 = text1;
	}
	
	/**
	 * Gets the text 1.
	 *
	 * @return the text 1
	 */
	public String getText1() {
		return text1;
	}
	
	/**
	 * Gets the text 2.
	 *
	 * @return the text 2
	 */
	public String getText2() {
		return text2;
	}
	
	/**
	 * Checks if is single line.
	 *
	 * @return true, if is single line
	 */
	public boolean isSingleLine() {
		return singleLine;
	}
}
