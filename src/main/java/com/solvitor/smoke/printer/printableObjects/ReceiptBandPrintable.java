/*
 * Adapts a ReceiptBand to SMoKEPrintableObject. Its lines are whatever getOutput returns on each
 * call. It asks for no logo, open-tab or tip header, so MyPrintable prints only those lines.
 */
package com.solvitor.smoke.printer.printableObjects;

import com.solvitor.smoke.pos.data.misc.ReceiptBand;

import java.util.LinkedList;

public class ReceiptBandPrintable implements SMoKEPrintableObject {

	public static int ITEM_NAME_LENGTH = 18;

	private ReceiptBand receiptBand = null;

	public ReceiptBandPrintable(ReceiptBand receiptBand) {
		this.receiptBand = receiptBand;
	}

	@Override
	public LinkedList<String> getPrinterArrayList() {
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
