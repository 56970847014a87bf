package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A class for handling all Printable Objects that will be sent to a POS printer
 * (thermal printer).
 */
public class POSPrinterObject implements SMoKEPrintableObject {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LogManager.getLogger();
	
	/** The lines. */
	LinkedList<String> lines = new LinkedList<>();
	
	/** The Constant CENTER. */
	public static final int CENTER = 0;
	
	/** The Constant RIGHT. */
	public static final int RIGHT = 1;
	
	/** The Constant LEFT. */
	public static final int LEFT = 2;
	
	/**
	 * Adds the line, aligned within a line of 44 characters.
	 *
	 * @param align the align
	 * @param s the s
	 */
	public void addLine(int align, String s) {
		// Any align value other than the three constants adds no line.
		if (align == CENTER) {
			// Lines are fitted to a 44-character width, matching the wrapping width used by the
			// receipt texts.
			lines.add(Utils.centerText(44, s));
		} else if (align == RIGHT) {
			lines.add(Utils.padLeft(44, s));
		} else if (align == LEFT) {
			lines.add(Utils.padRight(44, s));
		}
	}
	
	/**
	 * Adds the blank line.
	 */
	public void addBlankLine() {
		lines.add("");
	}
	
	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.common.printer.printableObjects.SMoKEPrintableObject#getPrinterArrayList()
	 */
	@Override
	public LinkedList<String> getPrinterArrayList() {
		return lines;
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.common.printer.printableObjects.SMoKEPrintableObject#isOpenTab()
	 */
	@Override
	public boolean isOpenTab() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.common.printer.printableObjects.SMoKEPrintableObject#isTipReceipt()
	 */
	@Override
	public boolean isTipReceipt() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.common.printer.printableObjects.SMoKEPrintableObject#printStoreLogo()
	 */
	@Override
	public boolean printStoreLogo() {
		return true;
	}

	/**
	 * Adds the lines.
	 *
	 * @param lines the lines
	 */
	public void addLines(ArrayList<String> lines) {
		// Lines are appended as given, without alignment or padding.
		this.lines.addAll(lines);
	}
	
	/**
	 * Adds the lines.
	 *
	 * @param align the align
	 * @param lines the lines
	 */
	public void addLines(int align, ArrayList<String> lines) {
		for (String s : lines) {
			addLine(align, s);
		}
	}
	
	/**
	 * Output.
	 */
	public void output() {
		for (String s : this.lines) {
			LOGGER.info(s);
		}
	}
		
}
