/*
 * Collects receipt lines aligned to a 44-character width and hands them to MyPrintable through
 * SMoKEPrintableObject. It reports no open tab and no tip receipt, and asks for the store logo.
 * Lines are kept in insertion order in a list that getPrinterArrayList returns directly, so lines
 * added afterwards are visible through that reference.
 */
package com.solvitor.smoke.printer.printableObjects;

import com.solvitor.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class POSPrinterObject implements SMoKEPrintableObject {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * lines to be printed,  use "" for blank lines
	 */
	LinkedList<String> lines = new LinkedList<>();
	public final static int CENTER = 0;
	public final static int RIGHT = 1;
	public final static int LEFT = 2;

	/**
	 * An align value other than the three constants adds nothing. Padding to 44 characters is done
	 * by the Utils helpers.
	 */
	public void addLine(int align, String text) {
		if (align == CENTER) {
			lines.add(Utils.centerText(44, text));
		} else if (align == RIGHT) {
			lines.add(Utils.padLeft(44, text));
		} else if (align == LEFT) {
			lines.add(Utils.padRight(44, text));
		}
	}

	public void addBlankLine() {
		lines.add("");
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.printer.printableObjects.SMoKEPrintableObject#getPrinterArrayList()
	 */
	@Override
	public LinkedList<String> getPrinterArrayList() {
		return this.lines;
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.printer.printableObjects.SMoKEPrintableObject#isOpenTab()
	 */
	@Override
	public boolean isOpenTab() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.printer.printableObjects.SMoKEPrintableObject#isTipReceipt()
	 */
	@Override
	public boolean isTipReceipt() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.printer.printableObjects.SMoKEPrintableObject#printStoreLogo()
	 */
	@Override
	public boolean printStoreLogo() {
		return true;
	}

	/**
	 * Adds the strings as given, with no alignment, unlike the overload that takes an align value.
	 */
	public void addLines(ArrayList<String> lines) {
		this.lines.addAll(lines);
	}

	public void addLines(int align, ArrayList<String> lines) {
		for (String s : lines) {
			addLine(align, s);
		}
	}

	/**
	 * Logs each line at info level, in order.
	 */
	public void output() {
		for (String s : lines) {
			LOGGER.info(s);
		}
	}

}
