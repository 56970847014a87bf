/*
 * Opens the cash drawer by printing a ReceiptOpenCashDrawer to the station's receipt printer. init
 * only checks that the station has a receipt printer name set; when there is none, it logs an
 * error, shows a dialog and returns false. openDrawer first lets the superclass log the opening,
 * then prints and shows the change dialog.
 */
package com.solvitor.smoke.pos.common.cashdrawer;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptOpenCashDrawer;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CashDrawerOpenedViaPrinter extends SolvitorBAECashDrawerSuper {

	private final static Logger LOGGER = LogManager.getLogger();

	public CashDrawerOpenedViaPrinter() {
		super(CASH_DRAWER_OPENED_VIA_PRINTER);
	}

	public boolean init() {
		String printerName = SmokeUtils.getStation().getPrinterReceipt();
		boolean initialized = true;
		if (printerName != null) {
			LOGGER.info("Cash drawer will be opened by triggering this printer: " + printerName);

		} else {
			LOGGER.error("Unable to open cash drawer.  No receipt printer is set for this station.");
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(),
					"<html>Unable to open cash drawer.<br><br>No receipt printer is set for this station.</html>");
			initialized = false;
		}
		return initialized;
	}

	public boolean openDrawer(OpenDrawerParams openDrawerParams) {
		boolean success = false;
		super.openDrawer(openDrawerParams);
		try {
			ReceiptOpenCashDrawer receipt = new ReceiptOpenCashDrawer(openDrawerParams);
			ReceiptPrinter.printX(receipt);
			super.showChangeDialog(openDrawerParams);			
			success = true;
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
		return success;
	}
}
