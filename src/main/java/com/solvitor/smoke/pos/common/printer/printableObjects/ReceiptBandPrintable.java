package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBand;

import java.util.LinkedList;

/**
 * The Class ReceiptBandPrintable.
 * 
 * Wraps a ReceiptBand, which puts all of the line logic together, so it can be printed.
 */
public class ReceiptBandPrintable implements SMoKEPrintableObject {

	/** The length of the item name. */
	public static int ITEM_NAME_LENGTH = 18;

	/** The receipt band that backs the Band Printable class. */
	private ReceiptBand receiptBand = null;
	
	/**
	 * Instantiates a new receipt band printable.
	 * 
	 * @param receiptBand
	 *            the receipt band to print
	 */
	public ReceiptBandPrintable(ReceiptBand receiptBand) {
		this.receiptBand = receiptBand;
	}

	@Override
	public LinkedList<String> getPrinterArrayList() {
		
		// The band builds its own lines; each call delegates to it, and a null band given to the
		// constructor fails here.
		return receiptBand.getOutput();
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
}
