/*
 * Opens the cash drawer by printing an open-drawer receipt on this station's receipt printer. init
 * only checks that a receipt printer is configured, logging and showing a dialog when none is set.
 * openDrawer lets the superclass log the opening, then prints a ReceiptOpenCashDrawer built from
 * the same parameters, and shows the change dialog only if printing succeeded.
 */
package com.solvitor.smoke.apgCashDrawer;

import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.printer.ReceiptPrinter;
import com.solvitor.smoke.printer.printableObjects.ReceiptOpenCashDrawer;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Attempts to open the cash drawer via the receipt printer.
 * 
 *
 */
public class CashDrawerOpenedViaPrinter extends SolvitorBAECashDrawerSuper {
	private static final Logger LOGGER = LogManager.getLogger();

	public CashDrawerOpenedViaPrinter() {
		super(CASH_DRAWER_OPENED_VIA_PRINTER);
	}

	@Override
	public boolean init() {
		boolean initialized = false;
		// A null printer name makes init return false.
		String printerName = SmokeUtils.getStation().getPrinterReceipt();
		if (printerName != null) {
			initialized = true;
			LOGGER.info("Cash drawer will be opened by triggering this printer: " + printerName);
		} else {
			LOGGER.error("Unable to open cash drawer.  No receipt printer is set for this station.");
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(),
					"<html>Unable to open cash drawer.<br><br>No receipt printer is set for this station.</html>");
		}
		return initialized;
	}

	@Override
	public boolean openDrawer(OpenDrawerParams openDrawerParams) {
		boolean success = false;
		// Logging runs before the print attempt, so a failed print still leaves a logged opening.
		super.openDrawer(openDrawerParams);
		try {
			ReceiptOpenCashDrawer r = new ReceiptOpenCashDrawer(openDrawerParams);
			ReceiptPrinter.print(r);
			super.showChangeDialog(openDrawerParams);
			success = true;
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			LOGGER.error(e);

			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(),
					"<html>Unable to open cash drawer.<br><br>" + e.getMessage() + "</html>");
		}
		return success;
	}

}
