/*
 * Serves a station whose cash goes into a drawer at another station. init always succeeds.
 * openDrawer logs through the superclass, then shows a dialog telling the employee how much cash
 * to place there and how much change to hand over.
 */
package com.solvitor.smoke.pos.common.cashdrawer;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CashDrawerUseAnotherMachine extends SolvitorBAECashDrawerSuper {

	private final static Logger LOGGER = LogManager.getLogger();

	public CashDrawerUseAnotherMachine() {
		super(CASH_DRAWER_USE_DRAWER_AT_ANOTHER_MACHINE);
	}

	@Override
	public boolean init() {
		return true;
	}

	@Override
	public boolean openDrawer(OpenDrawerParams openDrawerParams) {
		super.openDrawer(openDrawerParams);

		// Without a payment amount, no dialog appears and the call still reports success.
		if (openDrawerParams == null || openDrawerParams.getPaymentAmount() == null)
			return true;

		String message = "<html>Please place "  + Constants.CURRENCY.format(openDrawerParams.getPaymentAmount()) + " cash in drawer at other station.";
		// Change is optional; when it is null, only the payment line is shown.
		if (openDrawerParams.getChange() != null) {
			message += "<br><br>Get the customer " + Constants.CURRENCY.format(openDrawerParams.getChange()) + " for change.";
		}
		JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), message, "Change Due", JOptionPane.INFORMATION_MESSAGE);

		return true;
	}
}
