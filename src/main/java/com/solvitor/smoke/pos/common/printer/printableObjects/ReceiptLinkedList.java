package com.solvitor.smoke.pos.common.printer.printableObjects;

import java.util.LinkedList;

/**
 * The Class ReceiptLinkedList, made for the purpose of being able to shove a list of lines out to a ReceiptPrinter.
 */
public class ReceiptLinkedList implements SMoKEPrintableObject {

	/** The list of lines that will be printed. */
	private LinkedList<String> lines = new LinkedList<String>();
	
	/**
	 * Instantiates a new receipt linked list.
	 * 
	 * @param lines
	 *            the lines to print
	 */
	public ReceiptLinkedList(LinkedList<String> lines) {
		this.lines = lines;
	}
	
	@Override
	public LinkedList<String> getPrinterArrayList() {
		// The list is returned as given, not copied, so later changes by the caller show up in the
		// printout.
		return lines;
	}
	
	@Override
	public boolean isOpenTab() {
		return false;
	}

	@Override
	public boolean isTipReceipt() {
		return false;
	}

	@Override
	public boolean printStoreLogo() {
		return false;
	}

	@Override
	public String toString() {
		// Only the line count is shown, not the text itself; a null list fails here.
		return lines.size() + " LINES OF TEXT";
	}
}
